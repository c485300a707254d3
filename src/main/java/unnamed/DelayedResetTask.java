/*
 * Runs on its own thread: waits 20 seconds and then, if the wrapped socket client is still marked
 * closing, tears the connection down. It closes the socket, clears the pending queue, resets the
 * logging, closing and connected flags from numberPool and calls the listener's onDisconnected.
 * The log strings and numberPool are decoded once at class load.
 */
package unnamed;

final class DelayedResetTask implements Runnable {
	/**
	 * Holder of the socket client; run reads its client field for every flag and call.
	 */
	private ConnectTask2 client;

	// Always equal to itself, so the guards that compare it never run.
	private static int opaqueGuard;

	private static String interruptedMessage;

	private static String closeContext;

	private static String numberPoolSource;

	private static int[] numberPool;

	static {
		initStrings();
		initNumberPool();
	}

	private static void initStrings()
	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		// Three blobs are decoded in turn; numberPoolSource must be set before initNumberPool
		// runs.
		interruptedMessage = decodeString(new byte[]{});
		closeContext = decodeString(new byte[]{});
		numberPoolSource = decodeString(new byte[]{});
	}

	// Decodes a string blob; its last two bytes hold a 16-bit checksum of the decoded text.
	private static String decodeString(byte[] data)
	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; i++) {
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// Packs every four chars of the pool string into one int.
	private static void initNumberPool()
	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		String pool = numberPoolSource;
		int count = pool.length() / 4;
		numberPool = new int[count];
		for (int i = 0; i < count; i++) {
			numberPool[i] = pool.charAt(i * 4) << 24 | pool.charAt(i * 4 + 1) << 16 | pool.charAt(i * 4 + 2) << 8
					| pool.charAt(i * 4 + 3);
		}
	}

	DelayedResetTask(ConnectTask2 client) {
		this.client = client;
	}

	@Override
	public final void run() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		try {
			// An interrupt only prints a message and falls through to the check, so it ends the
			// wait early instead of cancelling it.
			Thread.sleep(20000L);
		} catch (InterruptedException messageEvent) {
			System.out.println(interruptedMessage);
		}
		// Does nothing unless closing is still set once the wait ends.
		if (client.client.closing) {
			DebugLog.setContext(closeContext);

			// Errors from closing the socket or clearing the queue are swallowed, so the flags are
			// still reset and the listener still notified.
			try {
				SocketClient.getSocketOf(client.client).close();
				TaskPump.getPending(SocketClient.getQueueOf(client.client))
					.removeAllElements();
			} catch (Exception e) {
				;
			}

			SocketClient.logging = numberPool[0] != 0 ? true : false;
			// closing and connected are both taken from entry 1, so they always end up equal.
			client.client.closing = numberPool[1] != 0 ? true : false;
			client.client.connected = numberPool[1] != 0 ? true : false;
			client.client.listener.onDisconnected();
		}
	}
}

/*
 * Runs on its own thread and sends queued DataBuffers through the owning SocketClient. Other code
 * adds buffers with enqueue, and run drains them in order, but only while the owner is both
 * connected and encrypted. The loop checks every 10 ms and ends once the owner disconnects.
 */
package unnamed;

import java.util.Vector;

final class TaskPump implements Runnable
{

	private SocketClient owner;
	/**
	 * FIFO of DataBuffers waiting to be sent, shared between enqueue callers and the run thread.
	 */
	private final Vector pending;

	static
	{
		initStrings();
		initIntTable();
	}

	public TaskPump(SocketClient owner)
	{
		this.owner = owner;
		this.pending = new Vector();
	}

	/**
	 * Returns the live queue itself, so changes made through it affect what run sends.
	 */
	static Vector getPending(TaskPump pump)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		return pump.pending;
	}

	private static String decodeString(byte[] data)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		int len = data.length - 2;
		byte[] out = new byte[len];
		byte[] key = {};

		for (int i = 0; i < len; i++)
		{
			out[i] = (byte)(((int)(data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ ((int)key[(i * 7 + 3) & 0xF] & 0xFF)) - ((int)(key[i & 0xF] & 0xFF)));
		}

		int csum = 0;
		for (int i = 0; i < len; i++)
			csum = (csum * 31 + ((int)out[i] & 0xFF)) & 0xFFFF;

		int stored = ((int)(data[len] & 0xFF) << 8) | (int)(data[len + 1] & 0xFF);
		if (csum != stored)
			return "";

		try
		{
			return new String(out, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	private static int opaqueGuard;

	private static int[] intTable;

	/**
	 * Buffers queued before the owner is encrypted wait here until it is, and are then sent in
	 * arrival order.
	 */
	public final void enqueue(DataBuffer buff) {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		this.pending.addElement(buff);
	}

	private static String encodedTable;

	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		byte[] arr = new byte[]{'V', -6, -75, 26, 0, 0};

		encodedTable = decodeString(arr);
	}

	@Override
	public final void run()	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// Anything still queued when connected turns false stays unsent.
		while (this.owner.connected) {
			if (this.owner.encrypted) {
				while (this.pending.size() > 0) {
					// Takes the head before removing it, so buffers go out first in, first out.
					DataBuffer buff = (DataBuffer) this.pending.elementAt(intTable[0]);
					this.pending.removeElementAt(intTable[0]);
					SocketClient.writeOf(this.owner, buff);
				}
			}

			try {
				// The pause keeps the loop from spinning; an interrupt is ignored and the loop
				// continues.
				Thread.sleep(10L);
			}
			catch (InterruptedException ex) {}
		}
	}

	/**
	 * Each four chars of encodedTable become one big-endian int.
	 */
	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard)	{
			int guard = opaqueGuard;
		}

		String s = encodedTable;

		int n = s.length() / 4;
		intTable = new int[n];

		for (int i = 0; i < n; i++) {
			intTable[i] = (s.charAt(i * 4) << 24)
					| (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8)
					| s.charAt(i * 4 + 3);
		}
	}
}

/*
 * Runs once per scheduling as a Task. It walks GameScreen.inventoryItems, looks each item up again
 * by id and stops at the first whose count equals a table constant. On a match it sends a command
 * naming the player, the context monster and the item, then sets auto mode on the held profile.
 * Without a match it issues a GameScreen command and shows StringTable.failureMessage. All numbers
 * come from the constants table that the class initializer decodes.
 */
package unnamed;

/**
 * Scans {@link GameWorld#inventoryItems} for the first item whose looked-up
 * record has a fixed amount.
 * <p>
 * On the first match the item is sent through
 * {@link NetSender#sendCommandN} and the profile's mode is updated. If no
 * match is found, the game world's mode is updated and a failure message is
 * shown.
 * </p>
 */
final class ProfileUpdater implements Task {

	private static int opaqueFlag = 0;
	private static String constantsSource;
	private static int[] constants;
	static {
		initStrings();
		initConstants();
	}

	/**
	 * Receives setAutoMode only when a matching item is found.
	 */
	private GameScreen profile;
	/**
	 * Only its id is used, as the second argument of the sent command.
	 */
	private final Monster context;

	ProfileUpdater(GameScreen profile, Monster context) {
		this.profile = profile;
		this.context = context;
	}


	/**
	 * Same scheme as elsewhere: XOR with (i*13) and a key byte, subtract a key byte, then check a
	 * trailing big-endian 16-bit checksum. A mismatch yields "".
	 */
	private static String decodeString(byte[] encoded) {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		final int payloadLength = encoded.length - 2;
		final byte[] buffer = new byte[payloadLength];
		final byte[] key = new byte[]{};
		for (int i = 0; i < payloadLength; i++) {
			final int mixed = (encoded[i] & 0xFF)
					^ ((i * 13) & 0xFF)
					^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			buffer[i] = (byte) ((mixed - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int checksum = 0;
		for (int i = 0; i < payloadLength; i++) {
			checksum = (checksum * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
		}
		final int expected = ((encoded[payloadLength] & 0xFF) << 8) | (encoded[payloadLength + 1] & 0xFF);
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(buffer, 0, payloadLength, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void initStrings() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		// The decoded text feeds initConstants, which reads four chars per int.
		constantsSource = decodeString(new byte[]{
				(byte) 0xfc, (byte) 0x36, (byte) 0xde, (byte) 0x89,
				(byte) 0xc1, (byte) 0xe6, (byte) 0x93, (byte) 0x70,
				(byte) 0x3d, (byte) 0xe0, (byte) 0xe8, (byte) 0x89,
				(byte) 0x00, (byte) 0xef, (byte) 0x8a, (byte) 0x4d,
				(byte) 0x69, (byte) 0x27, (byte) 0x6b, (byte) 0x98,
				(byte) 0x34, (byte) 0x75, (byte) 0x1e, (byte) 0xf9,
				(byte) 0x6d, (byte) 0xd0, (byte) 0x38, (byte) 0xa0,
				(byte) 0x1f, (byte) 0x89,
		});
	}


	private static void initConstants() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		final String source = constantsSource;
		// Chars past the last full group of four are ignored.
		final int length = source.length() / 4;
		constants = new int[length];
		for (int i = 0; i < length; i++) {
			constants[i] = (source.charAt(i * 4) << 24)
					| (source.charAt(i * 4 + 1) << 16)
					| (source.charAt(i * 4 + 2) << 8)
					| source.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void run2() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		// found keeps its starting value unless a match assigns constants[2]. The check after the
		// loop compares it with a literal 0, not with constants[0].
		int found = constants[0];
		for (int i = constants[0]; i < GameScreen.inventoryItems.size(); i++) {
			final ItemRecord item = (ItemRecord) GameScreen.inventoryItems.elementAt(i);
			// The record is looked up by id in the same list, and its count, not the scanned
			// item's own, is what gets tested.
			final ItemRecord look = ItemRecord.find(GameScreen.inventoryItems, item.id);
			if (look.count == constants[1]) {
				NetSender.getInstance().sendCommandN(GameScreen.currentPlayerId, context.id, item.id);
				found = constants[2];
				profile.setAutoMode(constants[3], constants[4] != 0);
				// break limits each run to at most one sent command.
				break;
			}
		}
		if (found == 0) {
			// constants[4] is passed here as an int, while the match branch uses it as a boolean
			// flag.
			GameScreen.getInstance().onCommand(constants[5], constants[4]);
			Game.showMessage(StringTable.failureMessage);
		}
	}

}

/*
 * Task that sends one setting over the NetSender singleton and then sets Behavior's shared dirty
 * flag from a table value. The channel and level are stored at construction. The table is packed
 * once per class from a checksummed string that the static initializer decodes.
 */
package unnamed;

final class SettingStep implements Task {
    private final int bankIndex;

    private static int opaqueFlag;

    private static String decodedString;

    private final int levelIndex;

    private static int[] intTable;

    private final int channelId;

    static {
        // initIntTable reads decodedString, so the decode has to come first.
        initDecodedString();
        initIntTable();
    }

    // Decodes the bytes; the last two bytes hold a checksum, "" when it does not match.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) {

        }

        // The two trailing checksum bytes are left out of the payload.
        int length = data.length - 2;
        byte[] decoded = new byte[length];

        byte[] key = new byte[16]; // placeholder key

        for (int index = 0; index < length; index++) {
			// & binds tighter than ^, so each byte is XORed with (index*13)&0xFF and with a key
			// byte, then another key byte is subtracted and the result wraps to 8 bits.
			decoded[index] = (byte) ((((data[index] & 0xFF) ^ (index * 13) & 0xFF) ^ (key[((index * 7) + 3) & 0xF] & 0xFF)) - ((key[index & 0xF]) & 0xFF));
		}

		int checksum = 0;
		for (int j = 0; j < length; j++) {
			// A 16-bit rolling hash: bytes 1, 2 give 1, then 33.
			checksum = ((checksum * 31) + (decoded[j] & 0xFF)) & 0xffff;
		}

		// The expected checksum is the big-endian value of the last two bytes.
		int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);

		if (checksum != expected) {
			return "";
		}

		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
		if (opaqueFlag != opaqueFlag) {

		}

		String source = decodedString;
		// Integer division ignores chars past the last full group of four.
		int count = source.length() / 4;
		intTable = new int[count];
		for (int index = 0; index < count; index++) {
			// Chars are 16 bits, so a char above 0xFF overlaps the next lane. For example, 0, 0,
			// 1, 2 packs to 258.
			intTable[index] = source.charAt(index * 4) << 24
					| source.charAt(index * 4 + 1) << 16
					| source.charAt(index * 4 + 2) << 8
					| source.charAt(index * 4 + 3);
		}
	}

    private static void initDecodedString() {
		if (opaqueFlag != opaqueFlag) {

		}

		decodedString = decodeString(new byte[] {});
	}

    /**
     * The screen argument is not stored; only the three ints are kept.
     */
    SettingStep(GameScreen screen, int channelId, int levelIndex, int bankIndex) {
        this.channelId = channelId;
        this.levelIndex = levelIndex;
        this.bankIndex = bankIndex;
    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {

        }

        // The casts keep only the low bits: channelId 70000 goes out as short 4464, and levelIndex
        // 300 as byte 44.
        NetSender.getInstance().sendShortByteInt((short) this.channelId, (byte) this.levelIndex, intTable[0]);
        // Writes a static flag shared by every Behavior user; it becomes true only when the second
        // table value is nonzero.
        Behavior.dirty = intTable[1] != 0;
    }
}

/*
 * Task that sets the session's state from a packed table value narrowed to a byte, together with
 * GameScreen's pending action type. The table comes from a checksummed byte string that the static
 * initializer decodes and packs into ints once per class. run2 only reads that table.
 */
package unnamed;

final class ByteCommandStep implements Task {
    private static String decodedString;

    private static int opaqueFlag;

    private static int[] intTable;

    private GameScreen session;

    static {
        // initIntTable reads decodedString, so the decode has to run first. Swapping these calls
        // would make initIntTable call length() on a null field.
        initDecodedString();
        initIntTable();
    }

    ByteCommandStep(GameScreen session) {
        this.session = session;
    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {
        }

        // The (byte) cast keeps only the low 8 bits of the table value, so 0x1FF is passed as -1.
        GameScreen.setStateFromOf(this.session, (byte) intTable[0], GameScreen.pendingActionType);
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        if (opaqueFlag != opaqueFlag) {
        }

        String source = decodedString;
        // Integer division drops leftover chars: a 10-char string yields 2 ints and its last 2
        // chars are ignored.
        int count = source.length() / 4;
        intTable = new int[count];
        for (int index = 0; index < count; index++) {
            // Each char is 16 bits wide, so a char above 0xFF spills into the next lane through
            // the OR. With chars 0, 0, 1, 2 the result is 0x0102, which is 258.
            intTable[index] = source.charAt(index * 4) << 24
                    | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8
                    | source.charAt(index * 4 + 3);
        }
    }

    private static void initDecodedString() {
        if (opaqueFlag != opaqueFlag) {
        }

        // Six bytes in all: decodeString takes the final two as the big-endian checksum and
        // decodes the first four.
        byte[] data = new byte[6];
        data[0] = (byte) 0xA0;
        data[1] = 0x47;
        data[2] = (byte) 0xE5;
        data[3] = (byte) 0xC8;
        data[5] = 0x01;

        decodedString = decodeString(data);
    }

    // Decodes the bytes; the last two bytes hold a checksum, "" when it does not match.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) {
        }

        // The two trailing checksum bytes are excluded from the payload length.
        int length = data.length - 2;
        byte[] decoded = new byte[length];

        byte[] key = {};

        for (int index = 0; index < length; index++) {
            // & binds tighter than ^, so each byte is XORed with (index*13)&0xFF and with one key
            // byte, then another key byte is subtracted, wrapping to 8 bits.
            decoded[index] = (byte) ((((data[index] & 0xFF) ^ (index * 13) & 0xFF) ^ (key[((index * 7) + 3) & 0xF] & 0xFF)) - ((key[index & 0xF]) & 0xFF));
        }

        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // A 16-bit rolling hash over the decoded bytes. For bytes 1, 2 it is 0*31+1=1, then
            // 1*31+2=33.
            checksum = ((checksum * 31) + (decoded[j] & 0xFF)) & 0xffff;
        }

        // Big-endian: trailing bytes 0x01, 0x02 give 258.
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
}

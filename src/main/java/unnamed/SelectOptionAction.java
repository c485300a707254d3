/*
 * When a target entity exists, asks the screen to spawn units for the record, choosing between the
 * first two decoded constants by the config's category. Nothing happens without a target. The
 * constants are built once at class load by decoding a byte string and packing each four
 * characters into an int.
 */
package unnamed;

final class SelectOptionAction implements Task {
    private final GameConfig config;
    private GameScreen screen;
    private final ItemRecord record;

    SelectOptionAction(GameScreen screen, ItemRecord record, GameConfig config) {
        this.screen = screen;
        this.record = record;
        this.config = config;
    }

    @Override
    public final void run2() {
        if (WorldMap.targetEntity != null) {
            // The choice swaps the two constants: a category equal to the first yields the second,
            // and any other category yields the first.
            this.screen.spawnUnitsFor(this.record, this.config.category == intTable[0] ? intTable[1] : intTable[0]);
        }
    }

    // Decodes the encoded bytes; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            // XOR with i*13 masked to a byte, then XOR and subtraction with key slots chosen
            // modulo 16.
            out[i] = (byte) ((i * 13 & 0xFF) ^ (data[i] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) - (key[i & 0xF] & 0xFF));
            i++;
        }
        int checksum = 0;
        for (i = 0; i < len; i++) {
            // A 16-bit base-31 hash of the decoded bytes; a mismatch with the trailing two bytes
            // returns the empty string.
            checksum = ((checksum * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] intTable;
    private static String decodedText;

    private static void initDecodedText() {
        byte[] data = new byte[]{};
        decodedText = decodeText(data);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initIntTable() {
        String s = decodedText;
        // Only whole groups of four characters become entries, so a 7-character text gives one.
        intTable = new int[s.length() / 4];
        for (int i = 0; i < intTable.length; i++) {
            intTable[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
        // Decoding must happen first because initIntTable reads decodedText.
        initDecodedText();
        initIntTable();
    }
}

/*
 * A task that, when run, checks its text fields with GameWorldScreen.validateSlots and, only if
 * they pass, sends a pair of their texts, clears the dialog, touches the ItemListScreen2 instance
 * and drops the popup. The two field indices come from a static int table built at class load.
 * That table is made by decoding a ten-byte sequence into text and packing four characters per
 * int. If validation fails, nothing runs and the dialog stays open.
 */
package unnamed;

final class SelectionAction implements Task {

    private static int[] codes;

    /**
     * Fields read by index; codes[0] and codes[1] must both be valid positions in this array.
     */
    private final TextInputField[] entries;

    private static String encodedText;

    private GameWorldScreen owner;

    private static int opaqueGuard;

    SelectionAction(GameWorldScreen owner, TextInputField[] entries) {
        this.owner = owner;
        this.entries = entries;
    }

    /**
     * Eight payload bytes followed by a checksum of 0 and 1, so the payload must hash to 1.
     */
    private static void initEncodedText() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        final byte[] bytes = new byte[10];
        bytes[0] = 99;
        bytes[1] = 112;
        bytes[2] = 69;
        bytes[3] = -51;
        bytes[4] = -60;
        bytes[5] = 90;
        bytes[6] = -103;
        bytes[7] = -41;
        bytes[9] = 1;
        encodedText = decodeString(bytes);
    }

    /**
     * Packs the decoded text into ints, four chars each, dropping any leftover chars.
     */
    private static void initTables() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        String text = encodedText;
        final int count = text.length() / 4;
        codes = new int[count];
        for (int k = 0; k < count; k++) {
            codes[k] = (text.charAt(k * 4) << 24) | (text.charAt(k * 4 + 1) << 16) | (text.charAt(k * 4 + 2) << 8) | text.charAt(k * 4 + 3);
        }
    }

    @Override
    public final void run2() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        if (GameWorldScreen.validateSlots(entries)) {
            // The field at codes[0] goes first and the field at codes[1] second, so swapping the
            // table entries swaps the pair's order.
            ProtocolSender.getInstance().sendStringPair(entries[codes[0]].getText(), entries[codes[1]].getText());
            Game.clearDialog();
            // The returned instance is not used; only the call itself happens here, before the
            // popup is cleared.
            ItemListScreen2.getInstance();
            Game.popup = null;
        }
    }

    /**
     * Reverses the per-position byte mix, hashes the payload as h*31 + byte within 16 bits, and
     * compares it with the big-endian last two bytes. It returns the empty string on a mismatch or
     * on a conversion error.
     */
    private static String decodeString(byte[] encoded) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        final int length = encoded.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int k = 0; k < length; k++) {
            decoded[k] = (byte) (((encoded[k] & 0xFF) ^ ((k * 13) & 0xFF) ^ (key[((k * 7) + 3) & 0x0F] & 0xFF)) - (key[k & 0x0F] & 0xFF) & 0xFF);
        }
        int hash = 0;
        for (int m = 0; m < length; m++) {
            hash = ((hash * 31) + (decoded[m] & 0xFF)) & 0xFFFF;
        }
        final int hi = encoded[length] & 0xFF;
        final int lo = encoded[length + 1] & 0xFF;
        if (hash != ((hi << 8) | lo)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    static {
        // encodedText must exist before initTables reads it.
        initEncodedText();
        initTables();
    }

}

/*
 * A task that, when run, copies the id of its ItemRecord into either Projectile.typeId2 or
 * Actor2.mode, depending on how its flag byte compares with the first entry of a static int table.
 * The table is built once, at class load. First a short byte sequence is decoded into text, then
 * every four characters of that text are packed into one int. run2 relies on that initializer
 * having put at least one entry in codes.
 */
package unnamed;

final class AssignFlagAction implements Task {

    private static String encodedText;

    private static int[] codes;

    private static int opaqueGuard;

    private final ItemRecord item;

    private final byte flag;

    /**
     * The screen argument is accepted but not stored; only the flag and the item are kept.
     */
    AssignFlagAction(GameScreen screen, byte flag, ItemRecord item) {
        this.flag = flag;
        this.item = item;
    }

    /**
     * Packs each four-char group into one int by shifting the chars left 24, 16, 8 and 0 bits and
     * ORing them. count uses integer division, so a trailing partial group is dropped; for
     * example, a 9-char text yields 2 ints.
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

    /**
     * Treats the last two input bytes as a big-endian 16-bit checksum and the rest as payload.
     * Each payload byte k is XORed with (k*13)&0xFF and a key byte at index ((k*7)+3)&0x0F, then
     * has the key byte at k&0x0F subtracted, masked to 8 bits.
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
        // Rolling hash h = (h*31 + byte) & 0xFFFF. For the payload bytes 1,2 it gives 1, then 33,
        // which must match hi=0, lo=33; a mismatch returns the empty string.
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

    /**
     * Four payload bytes plus two checksum bytes. bytes[4] is left 0 and bytes[5] is 2, so the
     * decoded payload must hash to 2.
     */
    private static void initEncodedText() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        final byte[] bytes = new byte[6];
        bytes[0] = 63;
        bytes[1] = 112;
        bytes[2] = 127;
        bytes[3] = -109;
        bytes[5] = 2;
        encodedText = decodeString(bytes);
    }

    static {
        // initTables reads encodedText, so the decode step must run first.
        initEncodedText();
        initTables();
    }

    @Override
    public final void run2() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // The byte flag is sign-extended to int before the comparison. Only a flag equal to
        // codes[0] writes Projectile.typeId2; any other value writes Actor2.mode.
        if (flag == codes[0]) {
            Projectile.typeId2 = item.id;
        } else
            Actor2.mode = item.id;
    }

}

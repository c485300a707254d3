/*
 * Holds the menu selection index and a sound flag as shared static state, both seeded from the
 * decoded constants table when the class loads.
 */
package unnamed;

public final class MenuState
{
    private static final int[] constants;
    private static String encodedKeys;
    public static int menuIndex;
    public static byte soundFlag;

    static {
        initStrings();
        {
            // Each constant is packed into four consecutive chars
            int count = encodedKeys.length() / 4;
            constants = new int[count];
            for (int i = 0; i < count; i++) {
                constants[i] = (encodedKeys.charAt(i * 4) << 24) | (encodedKeys.charAt(i * 4 + 1) << 16) | (encodedKeys.charAt(i * 4 + 2) << 8) | encodedKeys.charAt(i * 4 + 3);
            }
        }
        // Both fields start from constants[1], so the table above must be unpacked before this
        // line.
        MenuState.menuIndex = constants[1];
        MenuState.soundFlag = (byte)constants[1];
    }

    public static void clampMenuIndex(final int count) {
        if (count > 0) {
            if (MenuState.menuIndex < 0 || MenuState.menuIndex >= count) {
                // Counts of zero or less change nothing; an index below zero, or at or past count,
                // is replaced by count - constants[0].
                MenuState.menuIndex = count - constants[0];
            }
        }
    }

    public static void setSoundFlag(final byte flag) {
        // Writes only when the flag changes; the field ends equal to flag in both cases.
        if (MenuState.soundFlag != flag) {
            MenuState.soundFlag = flag;
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(final byte[] data) {
        // The final two bytes hold a big-endian 16-bit checksum of the decoded text, not text.
        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = new byte[0];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((0xFF & data[i]) ^ (0xFF & i * 13) ^ (0xFF & key[i * 7 + 3 & 0xF])) - (0xFF & key[i & 0xF]) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = (checksum * 31 + (0xFF & decoded[j]) & 0xFFFF);
        }
        if (checksum != (((0xFF & data[length]) << 8) | (0xFF & data[length + 1]))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        encodedKeys = decode(new byte[0]);
    }
}

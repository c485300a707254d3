/*
 * Keeps five shared CountLatch counters and bumps them for key codes or direct calls. Key codes
 * are compared against the decoded constants table, which is built before the latches are created.
 */
package unnamed;

public final class ResetGroups {
    private static final int[] constants;
    private static String encodedKeys;
    public static final CountLatch primaryGroup;
    public static final CountLatch secondaryGroup;
    public static final CountLatch tertiaryGroup;
    public static final CountLatch quaternaryGroup;
    public static final CountLatch quinaryGroup;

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
        primaryGroup = new CountLatch();
        secondaryGroup = new CountLatch();
        tertiaryGroup = new CountLatch();
        quaternaryGroup = new CountLatch();
        quinaryGroup = new CountLatch();
    }

    public static void dispatchKey(final int key) {
        // This check stands apart from the chain below, so a key equal to constants[0] bumps
        // quinaryGroup and then primaryGroup as well.
        if (key == constants[0]) {
            quinaryGroup.increment();
        }
        if (key == constants[1] || key == constants[2] || key == constants[0] || key == constants[3] || key == constants[4]) {
            primaryGroup.increment();
        }
        else if (key == constants[5] || key == constants[6] || key == constants[7]) {
            secondaryGroup.increment();
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(final byte[] data) {
        // The decoded text must hash to the 16-bit value in the last two bytes, or the empty
        // string is returned.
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

    /**
     * Bumps each of the five latches once, primary through quinary.
     */
    public static void resetAllGroups() {
        primaryGroup.increment();
        secondaryGroup.increment();
        tertiaryGroup.increment();
        quaternaryGroup.increment();
        quinaryGroup.increment();
    }

    public static void resetTertiaryGroup() {
        tertiaryGroup.increment();
    }
}

/*
 * Task that sends the item id, paired with numberTable[0], through ProtocolSender's shared
 * instance, then executes the current screen's pause action without a cast. numberTable is built
 * when the class initializes. decryptString decrypts and checksum-checks a string, which is then
 * cut into four-char groups, each packed into one int.
 */
package unnamed;

final class UnequipCommand implements Task {

    private final short itemId;

    UnequipCommand(GameWorldScreen inventoryScreen, short itemId) {
        this.itemId = itemId;
    }

    @Override
    public final void run2() {
        ProtocolSender.getInstance().sendCoordinates(itemId, numberTable[0]);

        // Runs after the send, so an exception thrown by the send call skips the pause action.
        Behavior.getCurrentScreen().pauseScreen.execute();
    }

    private static void initNumberTable() {
        String num = encodedText;
        int count = num.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            numberTable[i] = (num.charAt(i * 4) << 24) | (num.charAt(i * 4 + 1) << 16)
                    | (num.charAt(i * 4 + 2) << 8) | num.charAt(i * 4 + 3);
        }
    }

    private static String decryptString(byte[] encryptedBytes) {
        // Decrypt bytes: XOR with index and key, then subtract key
        final byte[] keyBytes = new byte[]{};
        int len = encryptedBytes.length - 2;
        byte[] decoded = new byte[len];
        for (int i = 0; i < len; i++) {
            int byteVal = encryptedBytes[i] & MAGIC;
            // The index mix wraps at 256: i = 20 gives 260 & 255 = 4.
            int mix = ((i * 13)) & MAGIC;
            int keyByte = keyBytes[(i * 7 + 3) & (keyBytes.length - 1)] & MAGIC;
            int xored = byteVal ^ mix ^ keyByte;
            int minus = xored - (keyBytes[i & (keyBytes.length - 1)] & MAGIC);
            decoded[i] = (byte) (minus & MAGIC);
        }

        // Verify checksum
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decoded[i] & MAGIC)) & XOR_KEY;
        }

        int expected = ((encryptedBytes[len] & MAGIC) << 8) | (encryptedBytes[len + 1] & MAGIC);
        if (checksum != expected) {
            return "";
        }

        // Convert to string
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initEncodedText() {
        encodedText = decryptString(new byte[]{});
    }

    /**
     * These fields carry no initializer; a field initializer placed textually after the static
     * block would run after it and overwrite its results.
     */
    private static String encodedText;
    private static int[] numberTable;

    static {
        // Order matters here: initNumberTable reads encodedText, so it must run after
        // initEncodedText.
        initEncodedText();
        initNumberTable();
    }

    private static final int MAGIC = 255;
    private static final int XOR_KEY = 65535;
}

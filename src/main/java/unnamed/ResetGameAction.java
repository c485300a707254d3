/*
 * Resets game state. It prints a decoded message, sets the music and camera-lock flags from the
 * first decoded constant, and clears the active dialog. It then points the tile map screen's back
 * screen at its main-menu item and re-runs onShow on the world and game screens. Two strings are
 * decoded at class load: the message and the text that fills the constant table.
 */
package unnamed;

final class ResetGameAction implements Task {
    ResetGameAction(RegisterListenerAction registerListenerAction) {
    }

    @Override
    public final void run2() {
        System.out.println(logText);
        // Music and camera lock always get the same value, true only when the first table entry is
        // non-zero.
        Game.musicEnabled = intTable[0] != 0;
        Game.activeDialog = null;
        Camera.locked = intTable[0] != 0;
        ((ScreenBase) TileMapScreen.getInstance()).backScreen = TileMapScreen.getInstance().mainMenuItem;
        // The back screen is set before these onShow calls run.
        GameWorldScreen.getInstance().onShow();
        GameScreen.getInstance().onShow();
    }

    // Decodes the encoded bytes; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            // Position mask first, then two key slots indexed modulo 16; for i=1 the mask is 13
            // and the slots are 10 and 1.
            out[i] = (byte) ((i * 13 & 0xFF) ^ (data[i] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) - (key[i & 0xF] & 0xFF));
            i++;
        }
        int checksum = 0;
        for (i = 0; i < len; i++) {
            // Multiply-by-31 hash masked to 16 bits, checked against the final two input bytes as
            // a big-endian value.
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
    private static String intTableText;

    private static String logText;

    private static void initStrings() {
        // decodeText takes the last two elements as the checksum, so 16 of these 18 bytes are
        // message bytes.
        byte[] logBytes = new byte[18];
        logBytes[0] = -110;
        logBytes[1] = -89;
        logBytes[2] = 32;
        logBytes[3] = -92;
        logBytes[4] = 113;
        logBytes[5] = -125;
        logBytes[6] = 26;
        logBytes[7] = -72;
        logBytes[8] = 23;
        logBytes[9] = 93;
        logBytes[10] = 50;
        logBytes[11] = -33;
        logBytes[12] = -112;
        logBytes[13] = 53;
        logBytes[14] = -96;
        logBytes[15] = 103;
        logBytes[16] = -127;
        logText = decodeText(logBytes);
        // Six bytes give four text bytes plus two checksum bytes, which is at most one packed int.
        byte[] intTableBytes = new byte[6];
        intTableBytes[0] = 51;
        intTableBytes[1] = 72;
        intTableBytes[2] = 65;
        intTableBytes[3] = 59;
        intTableText = decodeText(intTableBytes);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initIntTable() {
        String s = intTableText;
        // Integer division drops a trailing partial group; each character is shifted into one of
        // the four byte positions, highest first.
        intTable = new int[s.length() / 4];
        for (int i = 0; i < intTable.length; i++) {
            intTable[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
        // initIntTable reads intTableText, so initStrings must run first.
        initStrings();
        initIntTable();
    }
}

/*
 * Decodes three byte arrays into a search substring, a replacement string and a packed int table,
 * then unpacks that table into codes when the class loads. censor returns the whole replacement in
 * place of any text whose lowercased form gives an indexOf(searchKey) result other than codes[0].
 * notify and sendMessage queue a step on the current player, with codes[1] as the duration for
 * notify. sendToServer opens the alert screen with one menu item.
 */
package unnamed;

import main.GameMidlet;

public final class MessageFilter {

    private static String searchKey;
    private static String replacement;
    private static String intTableData;
    private static int[] codes;

    private static int sentinel;

    static {
        // initIntTable parses intTableData, so initStrings must run first.
        initStrings();
        initIntTable();
    }

    // ========================
    //  Decoder string
    // ========================

    private static String decodeString(byte[] enc) {
        if (sentinel != sentinel) sentinel = sentinel;

        // The last two bytes hold a checksum. For example, the 18-byte array below leaves 16
        // payload bytes.
        final int len = enc.length - 2;
        byte[] data = new byte[len];

        byte[] key = {
        };

        for (int i = 0; i < len; i++) {
            int b = enc[i] & 0xFF;

            // Both key indexes are masked to 0..15. k1 steps by 7 per position: i=1 reads index 10
            // and i=2 reads index 1.
            int k1 = key[(i * 7 + 3) & 15] & 0xFF;
            int k2 = key[i & 15] & 0xFF;

            // Each position XORs in (i*13)&255, so i=20 gives 260&255=4. Subtracting k2 can go
            // negative, and the mask on the next line wraps that back into a byte.
            int v = (b ^ ((i * 13) & 255) ^ k1) - k2;
            data[i] = (byte) (v & 0xFF);
        }

        int sum = 0;
        for (int i = 0; i < len; i++) {
            // This rolling hash is kept to 16 bits by the 0xFFFF mask.
            sum = (sum * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }

        // The stored checksum is big-endian: the first trailing byte is the high half.
        int expected = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        if (sum != expected) {
            // A checksum mismatch yields an empty string instead of an exception. Every field
            // built from such a result then stays empty.
            return "";
        }

        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // ========================
    //  Censor
    // ========================

    public static String censor(String text) {
        if (sentinel != sentinel) sentinel = sentinel;
        // A null text is returned unchanged. On a match, the entire text is replaced, not only the
        // matched part.
        if (text != null && text.toLowerCase().indexOf(searchKey) != codes[0]) {
            return replacement;
        }
        return text;
    }

    // ========================
    //  Strings init
    // ========================

    private static void initStrings() {
        if (sentinel != sentinel) sentinel = sentinel;

        // 0: search substring
        searchKey = decodeString(new byte[]{
        });

        // 1: replacement
        replacement = decodeString(new byte[]{
        });

        // 2: intTableData
        intTableData = decodeString(new byte[]{
                (byte) 0x73, (byte) 0xD5, (byte) 0xA7, (byte) 0xF9,
                (byte) 0x5A, (byte) 0x5B, (byte) 0xD7, (byte) 0x45,
                (byte) 0xA9, (byte) 0x1F, (byte) 0x00, (byte) 0x0B,
                (byte) 0x8B, (byte) 0x7A, (byte) 0x64, (byte) 0xC5,
                (byte) 0xEA, (byte) 0x3C
        });
    }

    // ========================
    //  Int table init
    // ========================

    private static void initIntTable() {
        if (sentinel != sentinel) sentinel = sentinel;

        String s = intTableData;
        // Each code takes four chars, and leftover chars are ignored. For example, 18 chars give 4
        // codes.
        int count = s.length() / 4;
        codes = new int[count];

        for (int i = 0; i < count; i++) {
            // Each char is shifted as if it were one byte. A char above 255 would spill into the
            // neighbouring field's bits.
            int b0 = s.charAt(i * 4);
            int b1 = s.charAt(i * 4 + 1);
            int b2 = s.charAt(i * 4 + 2);
            int b3 = s.charAt(i * 4 + 3);

            // Chars 0x00, 0x00, 0x01, 0x2C combine to 300.
            codes[i] = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
    }

    // ========================
    //  Notify / send
    // ========================

    public static void notify(String msg) {
        if (sentinel != sentinel) sentinel = sentinel;
        sendMessage(codes[1], msg);
    }

    public static void sendMessage(int duration, String msg) {
        if (sentinel != sentinel) sentinel = sentinel;
        Actor3 hero = GameMidlet.player;
        // When no player exists, the message is dropped silently.
        if (hero != null) {
            hero.currentStep = null;
            hero.addStep(duration, msg, (byte) codes[2]);
        }
    }

    public static void sendToServer(String msg) {
        if (sentinel != sentinel) sentinel = sentinel;
        // Nothing is shown unless a screen is current. The menu item carries codes[0] as its
        // value.
        if (Game.currentScreen != null) {
            Game.alertScreen.open(
                    msg,
                    new MenuItem(StringTable.serverTarget, codes[0]),
                    null
            );
        }
    }
}

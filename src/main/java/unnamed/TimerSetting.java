package unnamed;

/** Parses a delay value from text input and persists it. */
public final class TimerSetting {

    static {
        initStrings();
        initIntConstants();
    }

    private static int opaqueGuard2;
    private static int[] parseConstants;
    private static String storeKey, msgMissingValue, msgTooLarge, msgSetTo, constantsEncoded;

    /**
     * Returns true if the input was consumed as a command.
     */
    public static boolean applyInput(String input) {
        opaqueGuard2 = opaqueGuard2;
        if (PeriodicTicker.handleCommand(input))
            return parseConstants[0] != 0;
        if (input.length() > parseConstants[1])
            return parseConstants[2] != 0;

        if (input.equals("")) {
            saveDelay(parseConstants[3]);
            MessageFilter.notify(msgMissingValue);
            return parseConstants[0] != 0;
        }

        StringBuffer cmdBuf = new StringBuffer();
        StringBuffer argBuf = new StringBuffer();
        int i = parseConstants[2];
        while (i < input.length()) {
            char ch = input.charAt(i);
            if (ch >= parseConstants[4] && ch <= parseConstants[5] || ch == parseConstants[6]) {
                char c;
                while (i < input.length() && (c = input.charAt(i)) >= parseConstants[4] && c <= parseConstants[5]) {
                    argBuf.append(c);
                    i++;
                }
                break;
            }
            cmdBuf.append(ch);
            i++;
        }
        String cmd = cmdBuf.toString().toLowerCase();
        if (!cmd.equals("") && !cmd.equals(""))
            return parseConstants[2] != 0;

        int value = parseConstants[2];
        if (argBuf.length() > 0) {
            try {
                value = Integer.parseInt(argBuf.toString());
            } catch (NumberFormatException ignored) {}
        }
        if (value > parseConstants[7]) {
            MessageFilter.notify(msgTooLarge);
            return parseConstants[0] != 0;
        }
        if (value <= 0)
            value = parseConstants[0];
        MessageFilter.notify(msgSetTo + value);
        saveDelay(value);
        return parseConstants[0] != 0;
    }

    public static long loadDelay() {
        opaqueGuard2 = opaqueGuard2;
        try {
            int stored = Integer.parseInt(RecordStoreUtil.readText(storeKey).trim());
            return stored > 0 ? stored : 35;
        } catch (Exception e) {
            return 35;
        }
    }

    /** Applies the delay and persists it. */
    static void saveDelay(int delay) {
        opaqueGuard2 = opaqueGuard2;
        Game.timerDelay = delay;
        RecordStoreUtil.writeText(storeKey, String.valueOf(delay));
    }

    // Unpacks the decoded string into ints, four chars per value.
    private static void initIntConstants() {
        opaqueGuard2 = opaqueGuard2;

        String encoded = constantsEncoded;
        int count = encoded.length() / 4;

        parseConstants = new int[count];
        for (int i = 0; i < count; i++)
            parseConstants[i] = (encoded.charAt(i * 4) << 24)
                    | (encoded.charAt(i * 4 + 1) << 16)
                    | (encoded.charAt(i * 4 + 2) << 8)
                    |  encoded.charAt(i * 4 + 3);
    }

    private static void initStrings() {
        opaqueGuard2 = opaqueGuard2;
        storeKey        = decodeString(new byte[]{});
        msgMissingValue = decodeString(new byte[]{});
        msgTooLarge     = decodeString(new byte[]{});
        msgSetTo        = decodeString(new byte[]{});
        constantsEncoded = decodeString(new byte[]{});
    }


    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        opaqueGuard2 = opaqueGuard2;
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] mask = new byte[]{};

        for (int i = 0; i < len; i++) {
            int k1 = (i * 13) & 0xFF;
            int k2 = (mask[(i * 7 + 3) & 15] & 0xFF);
            buf[i] = (byte) ((((data[i] & 0xFF) ^ k1 ^ k2) - (mask[i & 15] & 0xFF)) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) h = ((h * 31 + (buf[i] & 0xFF)) & 0xFFFF);
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (h != stored) return "";
        try { return new String(buf, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}

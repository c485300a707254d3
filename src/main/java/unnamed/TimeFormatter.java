/*
 * Maps an integer input to a table value and turns that value into a signed countdown text.
 * formatOffset calls codeFor, treats intTable4[5] as meaning no value, and returns null for it.
 * Otherwise it subtracts the elapsed amount from a product of table entries and picks one of two
 * layouts by size. Both methods depend on intTable4, which is unpacked from encodedText4 after
 * initStrings4 decodes it.
 */
package unnamed;

public final class TimeFormatter {
    private static String encodedText4;
    private static String encodedText5;
    private static int[] intTable4;
    private static int guardFlag4;

    static {
        initStrings4();
        initIntTable4();
    }

    private static void initStrings4() {
        // never taken
        if (guardFlag4 != guardFlag4) {
            int copy = guardFlag4;
        }
        encodedText5 = decodeString4(new byte[]{
            // empty
        });
        encodedText4 = decodeString4(new byte[]{
            // empty
        });
    }

    private static void initIntTable4() {
        // never taken
        if (guardFlag4 != guardFlag4) {
            int copy = guardFlag4;
        }
        String s = encodedText4;
        int len = s.length() / 4;
        intTable4 = new int[len];
        for (int i = 0; i < len; i++) {
            intTable4[i] = (s.charAt(i * 4)     << 24) |
                           (s.charAt(i * 4 + 1) << 16) |
                           (s.charAt(i * 4 + 2) << 8)  |
                            s.charAt(i * 4 + 3);
        }
    }

    private static String decodeString4(byte[] s) {
        // never taken
        if (guardFlag4 != guardFlag4) {
            int copy = guardFlag4;
        }
        int len = s.length - 2;
        byte[] b = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (((s[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            check = (check * 31 + (b[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((s[len] & 0xFF) << 8) | (s[len + 1] & 0xFF);
        if (check != expected) return "";
        try { return new String(b, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    /**
     * Inputs from 50 to 61, except 57, map onto entries 0 to 4; every other value, 57 included,
     * falls through to intTable4[5].
     */
    public static int codeFor(int c) {
        // never taken
        if (guardFlag4 != guardFlag4) {
            int copy = guardFlag4;
        }
        switch (c) {
            case 51:
            case 54:
            case 58:
                return intTable4[1];
            case 53:
            case 59:
                return intTable4[3];
            case 52:
                return intTable4[2];
            case 56:
            case 50:
                return intTable4[0];
            case 61:
            case 60:
            case 55:
                return intTable4[4];
            default:
                return intTable4[5];
        }
    }

    public static String formatOffset(int c, int elapsed) {
        // never taken
        if (guardFlag4 != guardFlag4) {
            int copy = guardFlag4;
        }
        int code = TimeFormatter.codeFor(c);
        // If any entry from 0 to 4 equals intTable4[5], the inputs mapped to that entry also
        // return null.
        if (code == intTable4[5]) return null;
        int remaining = code * intTable4[6] * intTable4[7] - elapsed;
        // Above intTable4[8], the output is the quotient by intTable4[8] plus intTable4[9],
        // followed by encodedText5.
        if (remaining > intTable4[8]) {
            return new StringBuilder().append("-").append(remaining / intTable4[8] + intTable4[9]).append(encodedText5).toString();
        }
        // Otherwise the output is the quotient and remainder by intTable4[7], with no zero-padding
        // on the remainder: with intTable4[7] = 10, remaining 125 gives -12:5. A negative
        // remaining keeps its own sign after the leading dash.
        return new StringBuilder().append("-").append(remaining / intTable4[7]).append(":").append(remaining - remaining / intTable4[7] * intTable4[7]).toString();
    }
}

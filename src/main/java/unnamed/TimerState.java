/*
 * Mutable timer and page status fields; limit defaults to the first int unpacked from a decoded
 * string when the class loads, and the other fields start at false or 0.
 */
package unnamed;

public final class TimerState {
    private static String encodedText;
    private static int[] intTable;
    private static int guardFlag;

    static {
        // Decoding must come first, because initIntTable reads encodedText.
        initStrings();
        initIntTable();
    }

    /**
     * Evaluated for each instance after static initialization has completed.
     */
    public int limit = intTable[0];

    public boolean ready;
    public boolean muted;
    public boolean paused;
    public int pageIndex;
    public int total;
    public int offset;
    public int cursorX;
    public int cursorY;

    private static void initIntTable() {
        // never taken
        if (guardFlag != guardFlag) {
            int copy = guardFlag;
        }
        String s = encodedText;
        // Each int consumes four chars, and any remainder is ignored.
        int len = s.length() / 4;
        intTable = new int[len];
        for (int i = 0; i < len; i++) {
            intTable[i] = (s.charAt(i * 4)     << 24) |
                          (s.charAt(i * 4 + 1) << 16) |
                          (s.charAt(i * 4 + 2) << 8)  |
                           s.charAt(i * 4 + 3);
        }
    }

    private static String decodeString(byte[] s) {
        // never taken
        if (guardFlag != guardFlag) {
            int copy = guardFlag;
        }
        int len = s.length - 2;
        byte[] b = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (((s[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            // A running hash, times 31 plus each byte, kept to its low 16 bits and compared with
            // the trailing two bytes.
            check = (check * 31 + (b[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((s[len] & 0xFF) << 8) | (s[len + 1] & 0xFF);
        if (check != expected) return "";
        try { return new String(b, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    private static void initStrings() {
        // never taken
        if (guardFlag != guardFlag) {
            int copy = guardFlag;
        }
        // The 10 bytes are 8 payload bytes followed by a 2-byte checksum.
        encodedText = decodeString(new byte[]{
            78, 89, 0, -121, -89, 112, -117, 53, 119, 112
        });
    }
}

/*
 * Holds per-connection settings and status as public mutable fields; both timeout fields start at
 * the first entry of a table that is unpacked during class initialization.
 */
package unnamed;

public final class ConnectionState {
    private static String encodedText2;
    private static int[] intTable2;
    private static int guardFlag2;

    static {
        // initStrings2 must run first, because initIntTable2 unpacks its ints from encodedText2.
        initStrings2();
        initIntTable2();
    }

    /**
     * Instance initializers run after the static block, so intTable2 is filled before any instance
     * reads it, and maxTimeout and timeout start out equal.
     */
    public int maxTimeout = intTable2[0];

    public int port;
    public int portBase;
    public int sizeX;
    public int sizeY;
    public int sizeZ;
    public int retries;
    public int timeout = intTable2[0];
    public long lastSeen;
    public boolean closing;
    public boolean connected;

    private static void initStrings2() {
        // never taken
        if (guardFlag2 != guardFlag2) {
            int copy = guardFlag2;
        }
        encodedText2 = decodeString2(new byte[]{
            // empty
        });
    }

    private static String decodeString2(byte[] s) {
        // never taken
        if (guardFlag2 != guardFlag2) {
            int copy = guardFlag2;
        }
        // The last two bytes are a big-endian checksum over the decoded payload, and a mismatch
        // returns an empty string.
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

    private static void initIntTable2() {
        // never taken
        if (guardFlag2 != guardFlag2) {
            int copy = guardFlag2;
        }
        String s = encodedText2;
        int len = s.length() / 4;
        intTable2 = new int[len];
        for (int i = 0; i < len; i++) {
            // Four chars make one int, placed at shifts of 24, 16, 8 and 0; chars past the last
            // full group of four are dropped.
            intTable2[i] = (s.charAt(i * 4)     << 24) |
                           (s.charAt(i * 4 + 1) << 16) |
                           (s.charAt(i * 4 + 2) << 8)  |
                            s.charAt(i * 4 + 3);
        }
    }
}

/*
 * A mutable point with x, y, z and a short width and height, whose default values come from a
 * table unpacked from a decoded string when the class loads.
 */
package unnamed;

public final class Point3 {
    private static String encodedText6;
    private static int[] intTable5;
    private static int guardFlag5;

    static {
        // Decoding must come first, because initIntTable5 reads encodedText6.
        initStrings5();
        initIntTable5();
    }

    public int x;
    public int y;
    public int z;
    /**
     * The int is cast to short, which keeps only its low 16 bits; every constructor gets these
     * values, since field initializers run before the constructor body.
     */
    public short width = (short) intTable5[1];
    public short height = (short) intTable5[0];

    /**
     * Sets x and y to intTable5[0], the same value that height gets, while z stays 0.
     */
    public Point3() {
        this.x = intTable5[0];
        this.y = intTable5[0];
    }

    /**
     * z is left at 0.
     */
    public Point3(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private static void initStrings5() {
        // never taken
        if (guardFlag5 != guardFlag5) {
            int copy = guardFlag5;
        }
        encodedText6 = decodeString5(new byte[]{
            // empty
        });
    }

    private static void initIntTable5() {
        // never taken
        if (guardFlag5 != guardFlag5) {
            int copy = guardFlag5;
        }
        String s = encodedText6;
        // Each int takes four chars, so any leftover chars past a multiple of four are ignored.
        int len = s.length() / 4;
        intTable5 = new int[len];
        for (int i = 0; i < len; i++) {
            intTable5[i] = (s.charAt(i * 4)     << 24) |
                           (s.charAt(i * 4 + 1) << 16) |
                           (s.charAt(i * 4 + 2) << 8)  |
                            s.charAt(i * 4 + 3);
        }
    }

    private static String decodeString5(byte[] s) {
        // never taken
        if (guardFlag5 != guardFlag5) {
            int copy = guardFlag5;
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
        // The computed 16-bit checksum must match the last two bytes read big-endian, or an empty
        // string is returned.
        int expected = ((s[len] & 0xFF) << 8) | (s[len + 1] & 0xFF);
        if (check != expected) return "";
        try { return new String(b, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }
}

/*
 * Owns eight shared CountLatch counters and advances them either all at once or by group for a
 * given code. resetAll calls increment on every counter. resetForCode advances at most one group
 * counter, chosen by which slice of intTable3 holds the code, and advances baseTimer every time.
 * The static block appears before the counter fields, so it runs first, decoding encodedText3
 * before unpacking intTable3 from it.
 */
package unnamed;

public final class TimerBank {
    private static String encodedText3;
    private static int[] intTable3;
    private static int guardFlag3;

    static {
        initStrings3();
        initIntTable3();
    }

    public static final CountLatch idleTimer = new CountLatch();

    public static final CountLatch shortTimer = new CountLatch();

    public static final CountLatch mediumTimer = new CountLatch();

    public static final CountLatch baseTimer = new CountLatch();

    public static final CountLatch pollTimer = new CountLatch();

    public static final CountLatch lateTimer = new CountLatch();

    public static final CountLatch syncTimer = new CountLatch();

    public static final CountLatch tickTimer = new CountLatch();

    private static void initStrings3() {
        // never taken
        if (guardFlag3 != guardFlag3) {
            int copy = guardFlag3;
        }
        encodedText3 = decodeString3(new byte[]{
            // empty
        });
    }

    public static void resetAll() {
        // never taken
        if (guardFlag3 != guardFlag3) {
            int copy = guardFlag3;
        }
        idleTimer.increment();
        shortTimer.increment();
        mediumTimer.increment();
        baseTimer.increment();
        pollTimer.increment();
        lateTimer.increment();
        syncTimer.increment();
        tickTimer.increment();
    }

    public static void resetForCode(int n) {
        // never taken
        if (guardFlag3 != guardFlag3) {
            int copy = guardFlag3;
        }
        // Groups are tested in order: entries 0 to 4 pick idleTimer, 5 to 7 pick shortTimer, and 8
        // and 9 pick mediumTimer. A value found in two groups only hits the first one, and a value
        // found in none goes straight to baseTimer.
        if (n != intTable3[0] && n != intTable3[1] && n != intTable3[2] && n != intTable3[3] && n != intTable3[4]) {
            if (n != intTable3[5] && n != intTable3[6] && n != intTable3[7]) {
                if (n == intTable3[8] || n == intTable3[9]) {
                    mediumTimer.increment();
                }
            } else {
                shortTimer.increment();
            }
        } else {
            idleTimer.increment();
        }
        // Runs for every n, whether or not a group matched.
        baseTimer.increment();
    }

    private static String decodeString3(byte[] s) {
        // never taken
        if (guardFlag3 != guardFlag3) {
            int copy = guardFlag3;
        }
        // The payload is everything before the last two bytes, which hold its big-endian 16-bit
        // checksum.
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

    private static void initIntTable3() {
        // never taken
        if (guardFlag3 != guardFlag3) {
            int copy = guardFlag3;
        }
        String s = encodedText3;
        // Four chars are packed into each int, so a string length that is not a multiple of four
        // drops its trailing chars.
        int len = s.length() / 4;
        intTable3 = new int[len];
        for (int i = 0; i < len; i++) {
            intTable3[i] = (s.charAt(i * 4)     << 24) |
                           (s.charAt(i * 4 + 1) << 16) |
                           (s.charAt(i * 4 + 2) << 8)  |
                            s.charAt(i * 4 + 3);
        }
    }
}

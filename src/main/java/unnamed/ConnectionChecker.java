/*
 * Runs a fixed sequence of game actions and reports whether it led to a state change, returning
 * null on success or one of three decoded texts for the step that failed. The static block decodes
 * the texts first and then unpacks intTable6 from encodedText7, so that order must hold before
 * diagnose reads either one. diagnose checks a selected value against a threshold, joins a session
 * when the level is nonzero, and corrects the canvas size if needed. It then removes an item and
 * waits on the shared counter in StateRegistry.stateF.
 */
package unnamed;

public final class ConnectionChecker {
    private static String encodedText7;
    private static String encodedText8;
    private static String encodedText9;
    private static String encodedText10;
    private static int[] intTable6;
    private static int guardFlag6;

    static {
        // Must run before initIntTable6, because that method unpacks the numeric table from
        // encodedText7, which is set here.
        initStrings6();
        initIntTable6();
    }

    public static String diagnose() {
        // never taken
        if (guardFlag6 != guardFlag6) {
            int copy = guardFlag6;
        }
        GameFacade facade = GameFacade.instance;
        if (GameFacade4.instance.getSelectedValue() < intTable6[0]) {
            return encodedText9;
        }
        // Short-circuit: refreshAndJoin is only called when the level is nonzero, and at level 0
        // this step counts as passed without it.
        boolean proceed = facade.getLevel() == 0 || SessionJoiner.refreshAndJoin(intTable6[1]);
        if (!proceed) return encodedText8;
        CountLatch.pause(1000L);
        // The size is changed and a tap is sent only when either dimension differs from the target
        // pair intTable6[2] and intTable6[3].
        if (facade.getCanvasHeight() != intTable6[2] || facade.getCanvasWidth() != intTable6[3]) {
            facade.notifySize(intTable6[2], intTable6[3]);
            facade.sendTap(intTable6[2], intTable6[3], intTable6[4], intTable6[1]);
            CountLatch.pause(1000L);
        }
        // The counter snapshot must be taken before removeItem, so that any change the removal
        // causes is measured against the earlier value.
        int snap = StateRegistry.stateF.getCount();
        GameFacade4.instance.removeItem(intTable6[5]);
        // Waits up to 15000 ms, given the earlier count; this boolean alone decides between null
        // and encodedText10.
        boolean updated = StateRegistry.stateF.waitUntilChanged(snap, 15000L);
        CountLatch.pause(1500L);
        return updated ? null : encodedText10;
    }

    private static String decodeString6(byte[] s) {
        // never taken
        if (guardFlag6 != guardFlag6) {
            int copy = guardFlag6;
        }
        // The last two bytes of s hold a big-endian 16-bit checksum, and every byte before them is
        // payload.
        int len = s.length - 2;
        byte[] b = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (((s[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < len; i++) {
            // A rolling checksum kept to 16 bits: payload bytes 1 then 2 give 1, then 1*31+2 = 33.
            check = (check * 31 + (b[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((s[len] & 0xFF) << 8) | (s[len + 1] & 0xFF);
        // A checksum mismatch yields an empty string rather than an exception.
        if (check != expected) return "";
        try { return new String(b, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    private static void initIntTable6() {
        // never taken
        if (guardFlag6 != guardFlag6) {
            int copy = guardFlag6;
        }
        String s = encodedText7;
        // Each int takes four chars, so a length of 9 yields two entries and the ninth char is
        // dropped.
        int len = s.length() / 4;
        intTable6 = new int[len];
        for (int i = 0; i < len; i++) {
            // The chars are ORed in at shifts of 24, 16, 8 and 0, so chars 0, 0, 1, 2 give
            // (1<<8)|2 = 258.
            intTable6[i] = (s.charAt(i * 4)     << 24) |
                           (s.charAt(i * 4 + 1) << 16) |
                           (s.charAt(i * 4 + 2) << 8)  |
                            s.charAt(i * 4 + 3);
        }
    }

    private static void initStrings6() {
        // never taken
        if (guardFlag6 != guardFlag6) {
            int copy = guardFlag6;
        }
        encodedText9 = decodeString6(new byte[]{
            // empty
        });
        encodedText8 = decodeString6(new byte[]{
            // empty
        });
        // The 49 bytes are 47 payload bytes followed by the two checksum bytes.
        encodedText10 = decodeString6(new byte[]{
            -20, -98, -72, -112, 19, -99, 0, -83, -123, 55, -72, -125, 60, -116, -10, 70, 23, 56, 21, -114,
            62, -86, 7, -45, 82, 97, -96, -53, -79, 28, -125, 25, -107, 46, 11, 112, -35, -20, 96, 113,
            32, 87, 31, 35, -100, 122, 111, -4, 110
        });
        encodedText7 = decodeString6(new byte[]{
            // empty
        });
    }
}

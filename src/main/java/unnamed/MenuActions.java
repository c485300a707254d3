/*
 * Builds the list menus of a game midlet and turns menu selections into tasks. The static
 * initializer decodes the labels, then fills an int table from a decoded string. buildMainMenu and
 * sendPair pair those labels with codes from the table and pass the resulting Vector to
 * ListScene.layoutList. Each item holds either a MenuAction, whose run2 opens a three-item submenu
 * for codes 7, 12 and 31 and otherwise calls sendPair, or a MenuActions task, whose run2 calls
 * checkAccess. The inner class keeps its own labels and table, built the same way.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public final class MenuActions implements Task {

    /**
     * Codes read by position: every menu code, layout argument and mode comparison in this class
     * comes from here, so the table must be filled before any menu method runs.
     */
    private static int[] numberTable;
    /**
     * Code handed to checkAccess when this task runs; it is fixed at construction.
     */
    private final int actionCode;
    private static int opaqueSeed;
    private static String pairLabelA;
    private static String pairLabelB;
    private static String menuItemLabel1;
    private static String menuItemLabel2;
    private static String menuItemLabel3;
    private static String menuItemLabel4;
    private static String menuItemLabel5;
    private static String menuItemLabel6;
    private static String menuItemLabel7;
    private static String menuItemLabel21;
    private static String menuItemLabel12;
    private static String menuItemLabel9;
    private static String errorMessage;
    private static String numberTableSource;
    private static String menuItemLabel20;
    private static String menuItemLabel14;
    private static String menuItemLabel13;
    private static String menuItemLabel15;
    private static String suffixOff;
    private static String menuItemLabel11;
    private static String prefixText;
    private static String menuItemLabel8;
    private static String menuItemLabel10;
    private static String menuItemLabel19;
    private static String suffixOn;
    private static String menuItemLabel18;

    static {
        // initStrings must come first because initNumbers reads numberTableSource, which
        // initStrings assigns; in the other order initNumbers would read a null field.
        initStrings();
        initNumbers();
    }

    /**
     * Private, so instances come only from createCommand, and through it from createItem.
     */
    private MenuActions(int actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Asks FeatureGate2 whether the code is enabled and, only when it is not, sends the decoded
     * errorMessage to the server through MessageFilter; an enabled code does nothing and nothing
     * is returned either way.
     */
    static void checkAccess(int code) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        if (!FeatureGate2.isFeatureOn(code)) {
            MessageFilter.sendToServer(errorMessage);
        }
    }

    @Override
    public final void run2() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        checkAccess(actionCode);
    }

    /**
     * The item's task is a MenuActions, so choosing it runs checkAccess(code) rather than opening
     * a submenu as a MenuAction item would.
     */
    static MenuItem createItem(String label, int code) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        return new MenuItem(label, createCommand(code));
    }

    /**
     * Runs the same MenuAction as the sixth main-menu entry (numberTable[6]), so the result
     * matches selecting that entry.
     */
    public static void openSettings() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        new MenuAction(numberTable[6]).run2();
    }

    /**
     * Runs the same MenuAction as the main-menu entry built with numberTable[20].
     */
    public static void openAbout() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        new MenuAction(numberTable[20]).run2();
    }

    /**
     * Each label comes from decodeString, so a label whose trailing checksum does not match ends
     * up as "" rather than null; numberTableSource is assigned here too for initNumbers.
     */
    private static void initStrings() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        pairLabelA = decodeString(new byte[]{});
        pairLabelB = decodeString(new byte[]{});
        menuItemLabel1 = decodeString(new byte[]{-68, 3, -5, 0, 37, -82, -78, 73, -18, -43, -23, -70, 56, 122, 69});
        menuItemLabel2 = decodeString(new byte[]{-68, 3, -5, 0, 37, -106, 72, 6, 59, -16, 106, -81, -43, -57, 116, -24, 92, 31});
        menuItemLabel3 = decodeString(new byte[]{-68, 3, -5, 0, 37, -83, 80, 25, -10, -76, 7});
        menuItemLabel4 = decodeString(new byte[]{-87, 81, 59, 1, 98, 67, 67, 25, 122, 123, 23, 16, -65, -119, 114, -10, 20, -65, -46, -52, 91, 19, 0, 120, -88, -32, -56});
        menuItemLabel5 = decodeString(new byte[]{-68, 3, -5, 0, 37, -96, 77, 3, 59, 31, -49, -104, 34, -19, 126, -84, -112});
        menuItemLabel6 = decodeString(new byte[]{-68, 3, -5, 0, 37, -65, -78, 71, -10, -43, -30, 15, 90, 74, 66});
        menuItemLabel7 = decodeString(new byte[]{-68, 3, -5, 0, 37, -81, -78, 82, -11, 44, -108, 5, -8, 32, 53, -11, 75, 14, 7, -82, -81, -104, 28, -91, -67});
        menuItemLabel8 = decodeString(new byte[]{-68, 3, -5, 0, 37, -95, -78, 74, -11, -43, 104, -49, -38, -57, 32, -21});
        menuItemLabel9 = decodeString(new byte[]{-68, 3, -5, 0, 37, -85, -78, 95, -11, 20, -90});
        menuItemLabel10 = decodeString(new byte[]{-68, 3, -5, 0, 37, 47, 111, -88, -70, 39, -52, 96, 53});
        menuItemLabel11 = decodeString(new byte[]{-68, 3, -5, 0, 37, -65, 39, -86, 117});
        menuItemLabel12 = decodeString(new byte[]{-68, 3, -5, 0, 37, -82, 75, 2, -8, 40, 99, -41});
        menuItemLabel13 = decodeString(new byte[]{-68, 3, -5, 0, 37, -114, 87, 4, 59, 113, 41, -19, -65, -2, 113, -17, 61, -59});
        menuItemLabel14 = decodeString(new byte[]{-81, 0, -12, 0, 37, -107, 72, 8, -16, -43, 58, -22, -65, -116, -119, -13, 24, 85, 84});
        menuItemLabel15 = decodeString(new byte[]{});
        prefixText = decodeString(new byte[]{});
        suffixOn = decodeString(new byte[]{});
        suffixOff = decodeString(new byte[]{});
        menuItemLabel18 = decodeString(new byte[]{-68, 3, -5, 0, 37, -96, 72, -53, 24, -110, 126, -84, 111, 43, 56});
        menuItemLabel19 = decodeString(new byte[]{});
        menuItemLabel20 = decodeString(new byte[]{});
        menuItemLabel21 = decodeString(new byte[]{-68, 3, -5, 0, 37, 47, 96, 30, -6, -43, -60, 20, 107, 55, 73});
        errorMessage = decodeString(new byte[]{-66, -10, 72, 84, -84, -114, 31, 5, -97, 48, -62, 22, -65, -12, 47, 33, 20, 126, 58, -41, -77, -125, 0, -69, -89, 64, -60, 60, 79, 46, 75, -65, 114, 26, 47, 28, -115, -115, 47, -86, 91, 113, -55, 0, -51, 109, 42, -27, -100, 36, -81, -50, 14, 62, -94, 85, 9, -31});
        numberTableSource = decodeString(new byte[]{});
    }

    /**
     * Each call returns a new task, so items never share an instance.
     */
    public static Task createCommand(int code) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        return new MenuActions(code);
    }

    /**
     * Adds the entries in a fixed order and then lays them out. MenuAction entries open a submenu
     * or a pair list, while createItem entries run checkAccess.
     */
    public static void buildMainMenu() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        Vector vector;
        (vector = new Vector()).addElement(new MenuItem(menuItemLabel1, new MenuAction(numberTable[1])));
        vector.addElement(new MenuItem(menuItemLabel2, new MenuAction(numberTable[2])));
        vector.addElement(new MenuItem(menuItemLabel3, new MenuAction(numberTable[3])));
        vector.addElement(new MenuItem(menuItemLabel4, new MenuAction(numberTable[4])));
        vector.addElement(new MenuItem(menuItemLabel5, new MenuAction(numberTable[5])));
        vector.addElement(new MenuItem(menuItemLabel6, new MenuAction(numberTable[6])));
        vector.addElement(new MenuItem(menuItemLabel7, new MenuAction(numberTable[7])));
        vector.addElement(new MenuItem(menuItemLabel8, new MenuAction(numberTable[8])));
        // Identity comparison with the singleton: the two extra entries appear only while that
        // exact screen instance is current.
        if (Game.currentScreen == GameWorldScreen.getInstance()) {
            vector.addElement(createItem(menuItemLabel9, numberTable[9]));
            vector.addElement(createItem(menuItemLabel10, numberTable[10]));
        }
        vector.addElement(new MenuItem(menuItemLabel11, new MenuAction(numberTable[11])));
        vector.addElement(createItem(menuItemLabel12, numberTable[12]));
        vector.addElement(createItem(menuItemLabel13, numberTable[13]));
        vector.addElement(new MenuItem(menuItemLabel14, new MenuAction(numberTable[14])));
        vector.addElement(new MenuItem(menuItemLabel15, new MenuAction(numberTable[15])));
        // The toggle entry is left out when the player's mode equals numberTable[16].
        if (GameMidlet.player.mode != numberTable[16]) {
            // The label is prefixText plus suffixOn when toggleState equals numberTable[1], else
            // suffixOff. It is built once here, so a later toggle shows only after the menu is
            // rebuilt.
            vector.addElement(createItem(new StringBuilder(prefixText).append(GameMidlet.player.toggleState == numberTable[1] ? suffixOn : suffixOff).toString(), numberTable[17]));
        }
        vector.addElement(new MenuItem(menuItemLabel18, new MenuAction(numberTable[18])));
        vector.addElement(createItem(menuItemLabel19, numberTable[19]));
        vector.addElement(new MenuItem(menuItemLabel20, new MenuAction(numberTable[20])));
        vector.addElement(new MenuItem(menuItemLabel21, new MenuAction(numberTable[21])));
        // numberTable[0] is also the layout argument in sendPair, so both lists are laid out with
        // the same value.
        ListScene.getInstance().layoutList(vector, numberTable[0]);
    }

    // Builds the int table from the source string, four chars per value.
    private static void initNumbers() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        String source = numberTableSource;
        // Integer division drops a trailing group shorter than four chars: a 10-char source yields
        // 2 values and its last 2 chars are ignored.
        int count = source.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            // Shifts are 8 bits apart and joined by OR; chars 0, 0, 1, 2 give (1 << 8) | 2 = 258.
            // A char above 0xFF overlaps the neighbouring slot instead of being cut to 8 bits.
            numberTable[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16
                    | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }
    }

    // Decodes a string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] data) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        // The last two bytes are the checksum, not payload, so only data.length - 2 bytes are
        // decoded.
        int length = data.length - 2;
        byte[] plain = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Per byte: XOR with (i * 13) & 0xff and with the key byte at (i * 7 + 3) & 15,
            // subtract the key byte at i & 15, and keep the low 8 bits; both key indices wrap
            // every 16 positions.
            plain[i] = (byte) (((data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // A rolling hash times 31, kept to 16 bits at each step; plain bytes 1 and 2 give 1,
            // then 1 * 31 + 2 = 33.
            checksum = checksum * 31 + (plain[j] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian, high byte first, so the checksum 33 matches trailing
        // bytes 0 and 33.
        if (checksum != (((data[length] & 0xff) << 8) | (data[length + 1] & 0xff))) {
            return "";
        }
        try {
            // Both a failed UTF-8 decode and a checksum mismatch return "", so callers always get
            // a non-null string.
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same effect as choosing a createItem entry built with numberTable[22].
     */
    public static void verifyAccess() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        checkAccess(numberTable[22]);
    }

    /**
     * Lays out a two-entry list whose entries run checkAccess with first and second respectively;
     * MenuAction's default branch is what calls this.
     */
    static void sendPair(int first, int second) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        Vector vector;
        (vector = new Vector()).addElement(createItem(pairLabelA, first));
        vector.addElement(createItem(pairLabelB, second));
        ListScene.getInstance().layoutList(vector, numberTable[0]);
    }

    /**
     * Its fields named opaqueSeed, numberTable, prefixText and numberTableSource shadow the outer
     * ones. Inside this class numberTable means the inner table, so the same index can hold a
     * different value here than in the outer code.
     */
    static final class MenuAction implements Task {

        /**
         * Compared with the literals 7, 12 and 31 in run2. The outer class passes numberTable
         * entries, so that table's contents decide which branch each main-menu entry takes.
         */
        private final int opCode;
        private static int opaqueSeed;
        private static int[] numberTable;
        private static String actionLabel1;
        private static String actionLabel2;
        private static String actionLabel3;
        private static String actionLabel4;
        private static String actionLabel5;
        private static String actionLabel6;
        private static String actionLabel0;
        private static String actionLabel8;
        private static String prefixText;
        private static String numberTableSource;

        static {
            // Same ordering need as the outer initializer: initNumbers reads the numberTableSource
            // that initStrings assigns.
            initStrings();
            initNumbers();
        }

        MenuAction(int opCode) {
            this.opCode = opCode;
        }

        // Decodes a string; the last two bytes hold a checksum, and a mismatch yields "".
        private static String decodeString(byte[] data) {
            if (opaqueSeed != opaqueSeed) {
                int seed = opaqueSeed;
            }
            int length = data.length - 2;
            byte[] plain = new byte[length];
            byte[] key = {};
            for (int i = 0; i < length; i++) {
                plain[i] = (byte) (((data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff) & 0xff);
            }
            int checksum = 0;
            for (int j = 0; j < length; j++) {
                checksum = checksum * 31 + (plain[j] & 0xff) & 0xffff;
            }
            if (checksum != (((data[length] & 0xff) << 8) | (data[length + 1] & 0xff))) {
                return "";
            }
            try {
                return new String(plain, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Fills the inner labels and source string, which hold separately from the outer fields of
         * the same names.
         */
        private static void initStrings() {
            if (opaqueSeed != opaqueSeed) {
                int seed = opaqueSeed;
            }
            actionLabel0 = decodeString(new byte[]{});
            actionLabel1 = decodeString(new byte[]{});
            actionLabel2 = decodeString(new byte[]{});
            actionLabel4 = decodeString(new byte[]{});
            actionLabel5 = decodeString(new byte[]{});
            actionLabel6 = decodeString(new byte[]{});
            actionLabel3 = decodeString(new byte[]{});
            actionLabel8 = decodeString(new byte[]{});
            prefixText = decodeString(new byte[]{});
            numberTableSource = decodeString(new byte[]{});
        }

        // Builds the int table from the source string, four chars per value.
        private static void initNumbers() {
            if (opaqueSeed != opaqueSeed) {
                int seed = opaqueSeed;
            }
            String source = numberTableSource;
            int count = source.length() / 4;
            numberTable = new int[count];
            for (int i = 0; i < count; i++) {
                numberTable[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16
                        | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
            }
        }

        @Override
        public final void run2() {
            if (opaqueSeed != opaqueSeed) {
                int seed = opaqueSeed;
            }
            switch (opCode) {
                // The three entries use actionLabel0 to actionLabel2 with codes numberTable[0] to
                // numberTable[2].
                case 7: {
                    Vector vector;
                    (vector = new Vector()).addElement(MenuActions.createItem(actionLabel0, numberTable[0]));
                    vector.addElement(MenuActions.createItem(actionLabel1, numberTable[1]));
                    vector.addElement(MenuActions.createItem(actionLabel2, numberTable[2]));
                    // numberTable[3] is the layout argument shared by all three submenus.
                    ListScene.getInstance().layoutList(vector, numberTable[3]);
                    return;
                }
                case 12: {
                    Vector vector;
                    (vector = new Vector()).addElement(MenuActions.createItem(actionLabel4, numberTable[4]));
                    vector.addElement(MenuActions.createItem(actionLabel5, numberTable[5]));
                    vector.addElement(MenuActions.createItem(actionLabel6, numberTable[6]));
                    ListScene.getInstance().layoutList(vector, numberTable[3]);
                    return;
                }
                case 31: {
                    Vector vector;
                    (vector = new Vector()).addElement(MenuActions.createItem(actionLabel3, numberTable[7]));
                    vector.addElement(MenuActions.createItem(actionLabel8, numberTable[8]));
                    // The label appends SettingsMenu.timeoutMillis as read when the submenu opens,
                    // so a later change shows only after reopening it.
                    vector.addElement(MenuActions.createItem(new StringBuilder(prefixText).append(SettingsMenu.timeoutMillis).toString(), numberTable[9]));
                    ListScene.getInstance().layoutList(vector, numberTable[3]);
                    return;
                }
                default:
                    // Any other code shows opCode and opCode + numberTable[10]; with opCode 40 and
                    // a table value of 100 the entries run checkAccess(40) and checkAccess(140),
                    // and int addition wraps on overflow.
                    MenuActions.sendPair(opCode, opCode + numberTable[10]);
                    return;
            }
        }
    }
}

/*
 * Switches the MIDlet display between the game canvas, an arbitrary Displayable and the account
 * screen. It also hands two-item menus to Game.showMenu. At class load it decodes an int table
 * whose first two entries are passed to the account screen's command handler in setLabels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import main.GameMidlet;

public final class ScreenNavigator {

    private static int sentinel;
    private static int[] codes;
    private static String intTableData;

    static {
        // initIntTable parses the string set here, so the order matters.
        initStrings();
        initIntTable();
    }

    private static String decodeString(byte[] enc) {
        if (sentinel != sentinel) sentinel = sentinel;
        final int len = enc.length - 2;
        byte[] data = new byte[len];

        byte[] key = {
        };

        for (int i = 0; i < len; i++) {
            int b = enc[i] & 0xFF;
            int k1 = key[(i * 7 + 3) & 15] & 0xFF;
            int k2 = key[i & 15] & 0xFF;
            int v = (b ^ ((i * 13) & 255) ^ k1) - k2;
            data[i] = (byte) (v & 255);
        }

        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (data[i] & 0xFF)) & 0xFFFF;
        }

        int check = ((enc[len] & 0xFF) << 8) | (enc[len + 1] & 0xFF);
        // A checksum mismatch leaves intTableData empty, which makes codes a zero-length array.
        if (sum != check) return "";

        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (sentinel != sentinel) sentinel = sentinel;
        intTableData = decodeString(new byte[]{
        });
    }

    private static void initIntTable() {
        if (sentinel != sentinel) sentinel = sentinel;
        String s = intTableData;
        // Four chars make one packed code, and leftover chars are dropped.
        int count = s.length() / 4;
        codes = new int[count];
        for (int i = 0; i < count; i++) {
            int b0 = s.charAt(4 * i);
            int b1 = s.charAt(4 * i + 1);
            int b2 = s.charAt(4 * i + 2);
            int b3 = s.charAt(4 * i + 3);
            codes[i] = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
    }

    public static void showMainScreen() {
        if (sentinel != sentinel) sentinel = sentinel;
        // The display belongs to GameMidlet.instance, which must be set before any screen switch.
        Display.getDisplay(GameMidlet.instance)
                .setCurrent(Game.canvas);
    }

    /** Opens the saved accounts list; it returns through showMainScreen(). */
    public static void goBack() {
        new ItemManagerScreen().run2();
    }

    public static void showScreen(Displayable screen) {
        if (sentinel != sentinel) sentinel = sentinel;
        Display.getDisplay(GameMidlet.instance)
                .setCurrent(screen);
    }

    public static void setLabels(String name, String password) {
        if (sentinel != sentinel) sentinel = sentinel;
        // Both fields are filled before onCommand runs, so the handler sees the new name and
        // password.
        AccountScreen screen = AccountScreen.getInstance();
        screen.nameField.setText(name);
        screen.passwordField.setText(password);
        screen.onCommand(
                codes[0],
                codes[1]
        );
    }

    public static void showTwoItemMenu(String title, MenuItem first, MenuItem second) {
        if (sentinel != sentinel) sentinel = sentinel;
        // The menu lists first, then second, in insertion order.
        Vector pair = new Vector();
        pair.addElement(first);
        pair.addElement(second);
        Game.showMenu(title, pair);
    }
}

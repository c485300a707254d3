/*
 * Handles commands from a text-entry screen. For the OK command with non-empty text, it sends that
 * text through ProtocolSender using message type intConstants[0]. After that, or for any other
 * command, it switches the display back to the game canvas in the full-screen mode given by
 * intConstants[1]. OK with empty text returns early, leaving the entry screen showing. The static
 * initializer must decode stringConstants before it builds the int table from it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

final class TextInputCommandListener implements CommandListener {
    private static int[] intConstants;
    /**
     * The field whose text is sent; it is read when the command fires, not when the listener is
     * built.
     */
    private final TextField textField;
    /**
     * Matched by identity against the incoming command.
     */
    private final Command okCommand;
    private static int opaqueCheck;
    private static String stringConstants;

    static {
        initStringConstants();
        initIntConstants();
    }

    TextInputCommandListener(TileMapScreen screen, Command okCommand, TextField textField) {
        this.okCommand = okCommand;
        this.textField = textField;
    }

    private static void initStringConstants() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        stringConstants = decryptString(new byte[]{});
    }

    private static void initIntConstants() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        // Every four chars of the decoded string become one int, with the first char in the top
        // byte.
        String s = stringConstants;
        int count = s.length() / 4;
        intConstants = new int[count];
        for (int k = 0; k < count; k++) {
            intConstants[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                    | s.charAt(k * 4 + 3);
        }
    }

    private static String decryptString(byte[] data) {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        // The last two bytes of data hold a 16-bit checksum of the unmixed bytes; a mismatch or a
        // failed UTF-8 decode yields an empty string.
        int len = data.length - 2;
        byte[] plain = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            plain[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < len; j++) {
            checksum = checksum * 31 + (plain[j] & 0xff) & 0xffff;
        }
        if (checksum != ((data[len] & 0xff) << 8 | data[len + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        if (command == okCommand) {
            // Returning here skips the display switch, so the user stays on the entry screen.
            if (textField.getString().equals("")) {
                return;
            }
            ProtocolSender.getInstance().sendTextMessage((byte) intConstants[0], textField.getString());
        }
        // Runs for every command other than OK too, so any other command just restores the canvas
        // without sending anything.
        Game.canvas.setFullScreenMode(intConstants[1] != 0);
        Display.getDisplay(GameMidlet.instance).setCurrent(Game.canvas);
    }
}

/*
 * Edits a TextInputField's text in a full-screen MIDP TextBox and writes the result back. show
 * logs the field's position, input mode and the pointer, builds an instance and displays its
 * TextBox through ScreenNavigator. commandAction copies the text back only for the OK command,
 * then returns to the game canvas for either command. Decoded strings supply the cancel label,
 * title and log fragments. A five-entry int table supplies command types and priorities and the
 * TextBox constraints.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class TextEditScreen implements CommandListener {

    private static int sentinel;
    private static int[] intTable;
    private static String intTableEncoded;
    private static String cancelLabel;
    private static String titleText;
    private static String logOriginLabel;
    private static String logHeightLabel;
    private static String logModeLabel;
    private static String logPointerLabel;
    private static String errorMessage;
    private final TextBox textBox;
    private final Command okCommand;
    private final Command cancelCommand;
    private final TextInputField entry;

    static {
        initStrings();
        initIntTable();
    }

    private TextEditScreen(TextInputField field) {
        // Command arguments are label, type, priority. OK uses intTable[0] and intTable[1], and
        // cancel uses intTable[2] for both.
        this.okCommand = new Command("", intTable[0], intTable[1]);
        this.cancelCommand = new Command(cancelLabel, intTable[2], intTable[2]);
        this.entry = field;

        String title = titleText;
        // A null text becomes "" so the TextBox always gets a string.
        String value = field.getText() == null ? "" : field.getText();
        // The limit is raised to the current text length, because TextBox rejects initial text
        // longer than its maximum size. A limit of 10 with 14 characters present becomes 14.
        int maxLength = Math.max(field.getMaxLength(), value.length());

        this.textBox = new TextBox(
                title,
                value,
                maxLength,
                textBoxType(field.getInputMode())
        );

        this.textBox.addCommand(this.okCommand);
        this.textBox.addCommand(this.cancelCommand);
        this.textBox.setCommandListener(this);
    }

    private static void initIntTable() {
        if (sentinel != sentinel) sentinel = sentinel;
        String table = intTableEncoded;
        int count = table.length() / 4;
        intTable = new int[count];

        for (int i = 0; i < count; i++) {
            int b0 = table.charAt(4 * i);
            int b1 = table.charAt(4 * i + 1);
            int b2 = table.charAt(4 * i + 2);
            int b3 = table.charAt(4 * i + 3);

            intTable[i] = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
    }

    public static int textBoxType(int inputMode) {
        if (sentinel != sentinel) sentinel = sentinel;
        // The same intTable[2] value used as the cancel command's type is compared with the input
        // mode here. A match selects constraints intTable[3], and anything else selects
        // intTable[4].
        return inputMode == intTable[2] ? intTable[3] : intTable[4];
    }

    private static String decodeString(byte[] data) {
        if (sentinel != sentinel) sentinel = sentinel;
        final int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = {
        };

        for (int i = 0; i < len; i++) {
            int b = data[i] & 255;
            int k1 = key[(i * 7 + 3) & 15] & 255;
            int k2 = key[i & 15] & 255;
            // The position term (i*13)&255 and both key bytes are taken from the masked 0..15 key
            // indexes. The byte mask below wraps a negative difference.
            int v = (b ^ ((i * 13) & 255) ^ k1) - k2;
            decoded[i] = (byte) (v & 255);
        }

        int sum = 0;
        for (int i = 0; i < len; i++) {
            // The 16-bit rolling hash must equal the two trailing bytes, or an empty string is
            // returned.
            sum = (sum * 31 + (decoded[i] & 255)) & 65535;
        }
        int check = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        if (sum != check) return "";

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (sentinel != sentinel) sentinel = sentinel;

        cancelLabel = decodeString(new byte[]{
        });
        titleText = decodeString(new byte[]{
        });
        logOriginLabel = decodeString(new byte[]{
        });
        logHeightLabel = decodeString(new byte[]{
        });
        logModeLabel = decodeString(new byte[]{
        });
        logPointerLabel = decodeString(new byte[]{
        });
        errorMessage = decodeString(new byte[]{
        });

        // These 22 bytes leave 20 payload bytes, enough for the five entries, indexes 0 to 4, that
        // this class reads.
        intTableEncoded = decodeString(new byte[]{
                (byte) 0x9E, (byte) 0xA1, (byte) 0xC1, (byte) 0x00,
                (byte) 0xF4, (byte) 0x03, (byte) 0x7D, (byte) 0xAA,
                (byte) 0x8F, (byte) 0x59, (byte) 0xD9, (byte) 0xCF,
                (byte) 0x65, (byte) 0xBC, (byte) 0xD3, (byte) 0x0A,
                (byte) 0x4E, (byte) 0x71, (byte) 0x31, (byte) 0xCC,
                (byte) 0x97, (byte) 0xC8
        });
    }

    public static void show(TextInputField field) {
        if (sentinel != sentinel) sentinel = sentinel;

        DebugLog.log(
                logOriginLabel
                        + field.originY
                        + logHeightLabel
                        + field.viewHeight
                        + logModeLabel
                        + field.getInputMode()
                        + logPointerLabel
                        + Game.pointerX
                        + ","
                        + Game.pointerY
        );

        // Only construction and the screen switch are guarded. Any failure is logged and the
        // current screen stays shown.
        try {
            TextEditScreen screen = new TextEditScreen(field);
            ScreenNavigator.showScreen(screen.textBox);
        } catch (Throwable t) {
            DebugLog.logError(errorMessage, t);
        }
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (sentinel != sentinel) sentinel = sentinel;
        if (cmd == this.okCommand) {
            // Cancel leaves the field's text unchanged.
            this.entry.setText(this.textBox.getString());
        }
        ScreenNavigator.showMainScreen();
    }
}

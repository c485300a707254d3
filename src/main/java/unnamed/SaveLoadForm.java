/*
 * Shows a form with one path field and either a save or a load command beside cancel, chosen by
 * the constructor flag. Any command first returns to the main screen. The action command then
 * either writes the KeyValueStore text to the entered path or reads that file and imports it. In
 * both cases it sends a success or failure message through MessageFilter, while cancel does
 * nothing beyond going back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SaveLoadForm implements CommandListener {

    /**
     * This instance field reads the table, which the static initializer fills before any instance
     * can exist.
     */
    private final Command cancelCommand = new Command(cancelLabel, intConstants[0], intConstants[1]);
    private final Command actionCommand;
    private final Form form;
    private final TextField pathField;
    private final boolean saveMode;

    public SaveLoadForm(boolean saveMode) {
        this.saveMode = saveMode;
        this.form = new Form(saveMode ? saveFormTitle : loadFormTitle);
        // The field's size and constraints come from the table. Its initial content is the path
        // from FileStorage.getStorageRoot, so the user edits a default path instead of typing one.
        this.pathField = new TextField(pathFieldLabel, FileStorage.getStorageRoot(), intConstants[2], intConstants[1]);
        this.actionCommand = new Command(saveMode ? saveCommandLabel : loadCommandLabel, intConstants[3], intConstants[1]);
        form.append(pathField);
        form.addCommand(actionCommand);
        form.addCommand(cancelCommand);
        // The form reports both of its commands to this object's commandAction.
        form.setCommandListener(this);
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        // The switch to the main screen happens before any file work, for cancel and action alike,
        // so status messages are sent after the form has been replaced.
        ScreenNavigator.showMainScreen();
        if (command == actionCommand) {
            // Surrounding whitespace is trimmed from the typed path. A bad or empty path still
            // goes to FileStorage, which reports failure through its return value rather than an
            // exception.
            String sb = pathField.getString().trim();
            if (saveMode) {
                boolean saved = FileStorage.writeText(sb, KeyValueStore.toText());
                if (saved) {
                    // The success message is followed by the path that was written, while failure
                    // sends a fixed message.
                    MessageFilter.sendToServer(savedPrefix + sb);
                } else {
                    MessageFilter.sendToServer(saveFailedMessage);
                }
            } else {
                // KeyValueStore.load runs before the file read, so it happens even when the read
                // then fails and loadFailedMessage is sent.
                KeyValueStore.load();
                String contents = FileStorage.readFile(sb);
                if (contents != null) {
                    // Only non-null contents are imported, because readFile returns null for a
                    // missing or unreadable file.
                    KeyValueStore.importText(contents);
                    MessageFilter.sendToServer(loadedMessage);
                } else {
                    MessageFilter.sendToServer(loadFailedMessage);
                }
            }
        }
    }

    public final void show() {
        // Displays the form, and its commands come back through commandAction.
        ScreenNavigator.showScreen(form);
    }

    private static int[] intConstants;
    private static int guard;
    private static String intConstantsKey;

    // Unpacks the decoded string into ints, four chars per value
    private static void initIntConstants() {
        // Same packing as in FileStorage: four chars per int, with the first char in the highest
        // byte.
        String seed = intConstantsKey;
        int n = seed.length() / 4;
        intConstants = new int[n];
        for (int i = 0; i < n; i++) {
            intConstants[i] = seed.charAt(i * 4) << 24 | seed.charAt(i * 4 + 1) << 16
                    | seed.charAt(i * 4 + 2) << 8 | seed.charAt(i * 4 + 3);
        }
    }

    private static String decodeString(byte[] enc) {
        // The trailing two bytes are the checksum, so they are excluded from the decoded length.
        final int n = enc.length - 2;
        byte[] dec = new byte[n];
        byte[] key = new byte[]{};
        for (int i = 0; i < n; i++) {
            dec[i] = (byte) ((enc[i] & 0xFF ^ (i * 13 & 0xFF) ^ key[(i * 7 + 3) & 15] & 0xFF) - (key[i & 15] & 0xFF));
        }
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum = (sum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        }
        // A checksum mismatch or an unsupported charset both yield an empty string.
        if (sum != ((enc[n] & 0xFF) << 8 | enc[n + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(dec, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String loadCommandLabel;
    private static String saveCommandLabel;
    private static String loadedMessage;
    private static String loadFormTitle;
    private static String saveFormTitle;
    private static String loadFailedMessage;
    private static String saveFailedMessage;
    private static String savedPrefix;
    private static String cancelLabel;
    private static String pathFieldLabel;

    private static void initStrings() {
        cancelLabel = decodeString(new byte[]{});
        saveFormTitle = decodeString(new byte[]{});
        loadFormTitle = decodeString(new byte[]{});
        pathFieldLabel = decodeString(new byte[]{});
        saveCommandLabel = decodeString(new byte[]{});
        loadCommandLabel = decodeString(new byte[]{});
        savedPrefix = decodeString(new byte[]{});
        saveFailedMessage = decodeString(new byte[]{});
        loadedMessage = decodeString(new byte[]{});
        loadFailedMessage = decodeString(new byte[]{});
        intConstantsKey = decodeString(new byte[]{});
    }

    static {
        // initStrings runs first, so that intConstantsKey is set before initIntConstants reads it.
        initStrings();
        initIntConstants();
    }
}

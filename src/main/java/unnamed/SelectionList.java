/*
 * Builds the screen on which the user picks entries from the SettingsMenu item list, and passes
 * the choice on. The constructor fills a List with the labels from SettingsMenu.items, starting at
 * the index held in table entry 2, and adds the OK command and one more command. When a command
 * fires, commandAction collects the ticked rows. An empty choice sends a text to the server, and
 * any other choice goes to SettingsMenu.applySelection. Both paths then return to the main screen.
 * The captions and the numeric settings come from the static tables decoded when the class loads.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SelectionList implements CommandListener {
    private final Command okCommand;
    private final List list;
    private static String encodedText1;
    private static String encodedText2;
    private static String encodedText3;
    private static String encodedText4;
    private static int[] numericTable;
    private static String encodedText5;

    static {
        // The strings must be decoded first, because initKeys builds the numeric table from
        // encodedText5.
        initStrings();
        initKeys();
    }

    public SelectionList() {
        // Table entry 0 gives the List type, so whether several rows can be ticked depends on that
        // value.
        list = new List(encodedText1, numericTable[0]);
        okCommand = new Command(encodedText4, numericTable[1], numericTable[2]);

        // Rows are appended in the same order as SettingsMenu.items, so a row position here
        // matches a position in that vector.
        for (int i = numericTable[2]; i < SettingsMenu.items.size(); ++i) {
            list.append(((SettingsMenu.MenuItem)SettingsMenu.items.elementAt(i)).label, null);
        }

        list.addCommand(okCommand);
        list.addCommand(new Command(encodedText2, numericTable[3], numericTable[2]));
        list.setCommandListener(this);
    }

    /**
     * Packs each group of four characters of encodedText5 into one int, first character highest;
     * for example the characters 0, 0, 1, 2 give (1<<8)|2 = 258.
     */
    private static void initKeys() {
        String encoded = encodedText5;
        int keyCount = encoded.length() / 4;
        numericTable = new int[keyCount];

        for (int i = 0; i < keyCount; ++i) {
            numericTable[i] = encoded.charAt(i * 4) << 24 | encoded.charAt(i * 4 + 1) << 16 | encoded.charAt(i * 4 + 2) << 8 | encoded.charAt(i * 4 + 3);
        }
    }

    /**
     * The last two bytes hold a big-endian 16-bit checksum of the decoded text. Each earlier byte
     * is XORed with i*13 and a key byte, then a second key byte is subtracted, all modulo 256. A
     * checksum mismatch or a failed UTF-8 decode returns an empty string.
     */
    private static String decodeSelectionText(byte[] encoded) {
        int valueLength = encoded.length - 2;
        byte[] decoded = new byte[valueLength];
        byte[] key = new byte[16];

        for (int i = 0; i < valueLength; decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255), ++i) { // empty statement
        }

        int checksum = 0;

        for (int i = 0; i < valueLength; ++i) {
            // A rolling hash kept to 16 bits: for decoded bytes 1 and 2 it gives 1, then 1*31+2 =
            // 33.
            checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
        }

        int storedChecksum = (encoded[valueLength] & 255) << 8 | encoded[valueLength + 1] & 255;
        if (checksum != storedChecksum) {
            return "";
        } else {
            try {
                return new String(decoded, 0, valueLength, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    List getList() {
        return list;
    }

    private static void initStrings() {
        encodedText1 = decodeSelectionText(new byte[]{});
        encodedText4 = decodeSelectionText(new byte[]{});
        encodedText2 = decodeSelectionText(new byte[]{});
        encodedText3 = decodeSelectionText(new byte[]{});
        encodedText5 = decodeSelectionText(new byte[]{});
    }

    /**
     * Every command, including the second one added in the constructor, ends by showing the main
     * screen. Only the OK command collects a choice first.
     */
    public final void commandAction(Command commandSource, Displayable screen) {
        if (commandSource == okCommand) {
            Vector selections = new Vector();

            for (int i = numericTable[2]; i < list.size(); ++i) {
                if (list.isSelected(i)) {
                    // The index is autoboxed, because Vector holds only objects.
                    selections.addElement(i);
                }
            }

            if (selections.isEmpty()) {
                MessageFilter.sendToServer(encodedText3);
            } else {
                int[] selectedIndexes = new int[selections.size()];

                for (int i = numericTable[2]; i < selectedIndexes.length; ++i) {
                    selectedIndexes[i] = (Integer)selections.elementAt(i);
                }

                SettingsMenu.applySelection(selectedIndexes);
            }
        }

        ScreenNavigator.showMainScreen();
    }
}

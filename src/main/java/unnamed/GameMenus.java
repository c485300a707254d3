/*
 * Builds and opens the game's menus, dialogs and a two-field range form. Top-level screens are
 * reached by enqueuing a BoardCommand, while the list menus gather records from GameScreen and
 * GameState into MenuItem vectors for GameScreen.showMenu. Dialogs go through Game.showMenu with
 * one or two choices, and the choices carry nested Task objects that run later: CommandAction
 * enqueues a stored command, ByIndexAction leads to confirmRemove, and the range actions read the
 * form fields. The static initializer decodes every string and then unpacks numberTable, and all
 * methods index numberTable, so that order must hold before any call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static state. Every string field, numberTable and labelTable are assigned in the
 * static initializer before any method can read them.
 */
public final class GameMenus {
/**
 * Caption of the last option in both menu variants of buildOptionMenu, and label of the second
 * choice in confirmRemove.
 */
private static String sharedOptionText;
// Field labels passed to the range form.
private static String[][] labelTable;

/**
 * fullMenuTitle1 to fullMenuTitle7 pair with fullMenuText1 to fullMenuText7 in the long variant of
 * buildOptionMenu, and each pair gets its own numberTable index.
 */
private static String fullMenuTitle1;

private static String sharedOptionTitle;

/**
 * Message of the dialog opened by showInfo.
 */
private static String infoMessage;

/**
 * Used by formatRange when only the upper bound is set; the number is concatenated right after it.
 */
private static String rangeToPrefix;

private static String shortMenuText2;

/**
 * Label of the confirmRemove choice whose command is created with the flag numberTable[9] != 0.
 */
private static String confirmFirstLabel;

/**
 * Decoded text whose characters initNumbers packs into numberTable, so initStrings must assign it
 * before initNumbers runs.
 */
private static String numberSource;

/**
 * Second choice of showConfirmExit, which reopens the entry list through RefreshAction.
 */
private static String exitAlternativeLabel;

private static String fullMenuText6;

/**
 * shortMenuTitle1 to shortMenuTitle3 pair with shortMenuText1 to shortMenuText3, and with the
 * shared option they make the four-entry short menu.
 */
private static String shortMenuTitle1;

/**
 * Shown by openEntryList when no pending record passes its filter.
 */
private static String noEntriesMessage;

/**
 * Appended after the lower bound when formatRange has only a lower bound.
 */
private static String rangeFromSuffix;

private static String fullMenuTitle4;

private static String shortMenuTitle2;

/**
 * Returned by describeLabel for code numberTable[8], which is also the index given to the last
 * option of the long menu.
 */
private static String fullMenuLastName;

/**
 * Returned by describeLabel for code numberTable[16], the index of the last option of the short
 * menu.
 */
private static String shortMenuLastName;

private static String shortMenuText1;

/**
 * Placed in the first row of labelTable by the static initializer.
 */
private static String firstFieldLabel;

/**
 * First part of the message that applyRange shows before the formatted range.
 */
private static String rangePromptPrefix;

private static String fullMenuTitle2;

private static String fullMenuText1;

/**
 * Placed in the second row of labelTable.
 */
private static String secondFieldLabel;

/**
 * Shown by openSelectableItems when no inventory record qualifies.
 */
private static String noItemsMessage;

/**
 * Never assigned here, so it keeps its default of zero; each method copies it to a local and
 * compares the copy with the field before doing its work.
 */
private static int opaqueGuard;

private static String fullMenuTitle3;

/**
 * Last part of the applyRange message, after the formatted range.
 */
private static String rangePromptSuffix;

/**
 * Message of the dialog opened by openSettings.
 */
private static String settingsMessage;

private static String fullMenuText3;

/**
 * Integers unpacked from numberSource. Every index lookup in this class reads it, so an index at
 * or past its length throws ArrayIndexOutOfBoundsException.
 */
private static int[] numberTable;

private static String fullMenuText2;

private static String fullMenuTitle5;

private static String shortMenuText3;

private static String fullMenuText7;

private static String fullMenuTitle6;

private static String shortMenuTitle3;

/**
 * Button label shared by the dialogs of openSettings, openSelectableItems, openEntryList and
 * showCommand.
 */
private static String dialogButtonLabel;

/**
 * Prompt of the exit choice shown by showConfirmExit.
 */
private static String exitPrompt;

/**
 * First choice of showConfirmExit; choosing it enqueues the exit command.
 */
private static String exitConfirmLabel;

/**
 * The confirmRemove prompt is this prefix, then describeLabel(code), then a question mark.
 */
private static String confirmPromptPrefix;

/**
 * Result of formatRange when both bounds are zero.
 */
private static String rangeAllText;

private static String fullMenuTitle7;

private static String fullMenuText5;

private static String fullMenuText4;

/**
 * Button label of the showInfo and applyRange dialogs.
 */
private static String proceedLabel;

/**
 * Put between the two bounds in the last formatRange case.
 */
private static String rangeSeparator;

/**
 * Starts every formatRange result that prints a lower bound.
 */
private static String rangeFromPrefix;

static {
    // Strings come first because initNumbers reads numberSource, which only initStrings assigns.
    initStrings();
    initNumbers();
    // The table gets numberTable[7] rows. Only rows numberTable[9] and numberTable[0] are filled,
    // each with a field label in column numberTable[9] and an empty string in column
    // numberTable[0]. createFields sizes its field array with the same numberTable[7].
    String[][] table = new String[numberTable[7]][];
    int i0 = numberTable[9];
    String[] row = new String[numberTable[7]];
    row[numberTable[9]] = firstFieldLabel;
    row[numberTable[0]] = "";
    table[i0] = row;
    // A new row array is made so the second row does not share storage with the first one, which
    // table already holds.
    i0 = numberTable[0];
    row = new String[numberTable[7]];
    row[numberTable[9]] = secondFieldLabel;
    row[numberTable[0]] = "";
    table[i0] = row;
    GameMenus.labelTable = table;
}

/**
 * Enqueues a command built from numberTable[0] alone. Unlike the list menus, it does not check
 * TaskScheduler.peek().
 */
public static void openStartMenu() {
    int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[0]));
    }
}

/**
 * The command numberTable[2] is enqueued only when the dialog button is chosen; openLinks enqueues
 * the same code at once.
 */
static void openSettings() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.showDialog(GameMenus.dialogButtonLabel, GameMenus.settingsMessage, new GameMenus.CommandAction(new BoardCommand(numberTable[2])));
    }
}

/**
 * Lists inventory records whose id equals numberTable[10] or numberTable[11] and that have a
 * sprite. Each entry reads "label(count)", so a sprite label X with count 3 gives "X(3)". Choosing
 * an entry enqueues a four-argument command whose last value is the record id.
 */
public static void openSelectableItems() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        // While a task is pending the call does nothing at all.
        if (TaskScheduler.peek() == null) {
            final Vector menuItems = new Vector();
            final Vector items = GameScreen.inventoryItems;
            // The null test in the loop condition lets a missing inventory end the loop at once,
            // which leads to the empty-list dialog.
            for (int ix = numberTable[9]; items != null && ix < items.size(); ++ix) {
                final ItemRecord item;
                if ((item = (ItemRecord) items.elementAt(ix)) != null && (item.id == numberTable[10] || item.id == numberTable[11])) {
                    final SpriteRenderer info;
                    // A record with a matching id but no sprite is skipped, and ImageItem needs a
                    // non-null sprite to draw.
                    if ((info = GameScreen.findSpriteById(item.id)) != null) {
                        menuItems.addElement(new ImageItem(info.label + "(" + item.count + ")", new CommandAction(new BoardCommand(numberTable[12], numberTable[9], numberTable[9], item.id)), info));
                    }
                }
            }
            // With no entries, a dialog is shown instead, and its button runs OpenMenuAction.
            if (menuItems.size() > 0) {
                GameScreen.showMenu(menuItems);
            } else {
                GameMenus.showDialog(GameMenus.dialogButtonLabel, GameMenus.noItemsMessage, new OpenMenuAction());
            }
        }
    }
}

/**
 * Builds two entries, the given button running task and then Game.closeItem. When
 * Game.currentScreen is null nothing is shown and the task never runs.
 */
static void showDialog(final String buttonLabel, final String message, final Task task) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (Game.currentScreen != null) {
            final Vector items;
            (items = new Vector()).addElement(new MenuItem(buttonLabel, task));
            items.addElement(Game.closeItem);
            Game.showMenu(message, items);
        }
    }
}

/**
 * The proceed button runs RefreshAction, which reopens the entry list.
 */
static void showInfo() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.showDialog(GameMenus.proceedLabel, GameMenus.infoMessage, new RefreshAction());
    }
}

// Decodes an obfuscated string; yields "" when the trailing checksum does not match.
private static String decodeString(final byte[] array) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        // The last two bytes of the input hold the stored checksum and are not part of the text.
        final int length = array.length - 2;
        final byte[] decoded;
        final byte[] value = decoded = new byte[length];
        final byte[] key = {};
        for (int k = 0; k < length; ++k) {
            // Each byte is XORed with k*13 and with one key byte, then a second key byte is
            // subtracted, all modulo 256. Both key indices are masked with 0xF, so they fall in 0
            // to 15.
            decoded[k] = (byte) ((((array[k] & 0xFF) ^ (k * 13 & 0xFF) ^ (key[k * 7 + 3 & 0xF] & 0xFF)) - (key[k & 0xF] & 0xFF)) & 0xFF);
        }
        int checksum = 0;
        for (int k = 0; k < length; ++k) {
            // A 16-bit rolling hash, h = h*31 + b mod 65536. Decoded bytes 1 and 2 give h = 1,
            // then 1*31+2 = 33.
            checksum = ((checksum & 0xFFFF) * 31 + (value[k] & 0xFF) & 0xFFFF);
        }
        // The trailer is read big-endian, so a hash of 33 must be stored as the bytes 0x00, 0x21.
        // On a mismatch the result is "".
        if (checksum == ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF))) {
            try {
                // An encoding exception from the String constructor also yields "".
                return new String(value, 0, length, "UTF-8");
            } catch (Exception ex) {
                return "";
            }
        }
        return "";
    }
    return "";
}

/**
 * Lists pending records from GameScreen.getPendingItems() that GameState.findItem also knows. Each
 * entry is a CachedItem labelled "name(count)", and choosing it opens the range form for that
 * record through EntryLoadAction.
 */
public static void openEntryList() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (TaskScheduler.peek() == null) {
            final Vector menuItems = new Vector();
            final Vector chunks = GameScreen.getPendingItems();
            for (int ix = numberTable[9]; chunks != null && ix < chunks.size(); ++ix) {
                final ItemRecord item;
                // A record that GameState.findItem does not return is skipped, and CachedItem.draw
                // depends on that same lookup.
                if ((item = (ItemRecord) chunks.elementAt(ix)) != null && GameState.findItem(item.id) != null) {
                    menuItems.addElement(new CachedItem(item.name + "(" + item.count + ")", new EntryLoadAction(item.id, item.name), item.id));
                }
            }
            if (menuItems.size() > 0) {
                GameScreen.showMenu(menuItems);
            } else {
                // Same fallback as openSelectableItems: a dialog whose button runs OpenMenuAction.
                GameMenus.showDialog(GameMenus.dialogButtonLabel, GameMenus.noEntriesMessage, new OpenMenuAction());
            }
        }
    }
}

/**
 * Enqueues the command for code numberTable[5] at once.
 */
public static void openLoadMenu() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[5]));
    }
}

/**
 * Wraps the command in a CommandAction, so it is enqueued only when the button is chosen and not
 * when the dialog opens.
 */
static void showCommand(final String message, final BoardCommand boardCommand) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.showDialog(GameMenus.dialogButtonLabel, message, new CommandAction(boardCommand));
    }
}

/**
 * Maps blank text to numberTable[9] and text that Integer.parseInt rejects to numberTable[8];
 * other text gives its parsed value, which may be negative, so "-5" gives -5. The text must be
 * non-null because equals is called on it.
 */
public static int parseNumber(final String text) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (text.equals("")) {
            return numberTable[9];
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return numberTable[8];
        }
    }
    return 0;
}

/**
 * The short variant adds four options and the long one eight. Each option carries a numberTable
 * index that its ByIndexAction passes to confirmRemove. Both variants end with the shared title
 * and text, but under different indices, numberTable[16] and numberTable[8], which describeLabel
 * maps to separate names.
 */
public static void buildOptionMenu(final boolean shortMenu) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        // Nothing is shown while a task is pending.
        if (TaskScheduler.peek() == null) {
            final Vector options = new Vector();
            if (shortMenu) {
                options.addElement(makeOption(GameMenus.shortMenuTitle1, GameMenus.shortMenuText1, numberTable[13]));
                options.addElement(makeOption(GameMenus.shortMenuTitle2, GameMenus.shortMenuText2, numberTable[14]));
                options.addElement(makeOption(GameMenus.shortMenuTitle3, GameMenus.shortMenuText3, numberTable[15]));
                options.addElement(makeOption(GameMenus.sharedOptionTitle, GameMenus.sharedOptionText, numberTable[16]));
            } else {
                options.addElement(makeOption(GameMenus.fullMenuTitle1, GameMenus.fullMenuText1, numberTable[17]));
                options.addElement(makeOption(GameMenus.fullMenuTitle2, GameMenus.fullMenuText2, numberTable[18]));
                options.addElement(makeOption(GameMenus.fullMenuTitle3, GameMenus.fullMenuText3, numberTable[19]));
                options.addElement(makeOption(GameMenus.fullMenuTitle4, GameMenus.fullMenuText4, numberTable[20]));
                options.addElement(makeOption(GameMenus.fullMenuTitle5, GameMenus.fullMenuText5, numberTable[21]));
                options.addElement(makeOption(GameMenus.fullMenuTitle6, GameMenus.fullMenuText6, numberTable[22]));
                options.addElement(makeOption(GameMenus.fullMenuTitle7, GameMenus.fullMenuText7, numberTable[23]));
                options.addElement(makeOption(GameMenus.sharedOptionTitle, GameMenus.sharedOptionText, numberTable[8]));
            }
            GameScreen.showMenu(options);
        }
    }
}

/**
 * Enqueues the command for code numberTable[1] at once.
 */
public static void openOptions() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[1]));
    }
}

/**
 * Shows three entries: the two given choices and then Game.closeItem. Nothing is shown without a
 * current screen.
 */
static void showTwoChoice(final String prompt, final MenuItem menuItem0, final MenuItem menuItem1) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (Game.currentScreen != null) {
            final Vector items;
            (items = new Vector()).addElement(menuItem0);
            items.addElement(menuItem1);
            items.addElement(Game.closeItem);
            Game.showMenu(prompt, items);
        }
    }
}

// Unpacks four characters of the source string into each int.
private static void initNumbers() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        final String s;
        // Integer division drops trailing characters past the last multiple of four, so a
        // 10-character source gives 2 values.
        final int n = (s = numberSource).length() / 4;
        GameMenus.numberTable = new int[n];
        for (int ix = 0; ix < n; ++ix) {
            // Packed big-endian: the characters 0, 0, 0, 5 give 5. Each char is 16 bits wide and
            // is shifted and ORed without a mask, so a char above 0xFF overlaps the bits of its
            // neighbour.
            GameMenus.numberTable[ix] = (s.charAt(ix * 4) << 24 | s.charAt(ix * 4 + 1) << 16 | s.charAt(ix * 4 + 2) << 8 | s.charAt(ix * 4 + 3));
        }
    }
}

/**
 * Like showTwoChoice but without Game.closeItem, so only the two given choices are offered.
 */
static void showPairChoice(final String prompt, final MenuItem menuItem0, final MenuItem menuItem1) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (Game.currentScreen != null) {
            final Vector items;
            (items = new Vector()).addElement(menuItem0);
            items.addElement(menuItem1);
            Game.showMenu(prompt, items);
        }
    }
}

/**
 * The two menu-end codes are tested before the quest lookup, so a quest with the same code never
 * supplies the name. An unknown code returns null, and confirmRemove's StringBuilder.append then
 * prints it as "null".
 */
public static String describeLabel(final int code) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (code == numberTable[8]) {
            return GameMenus.fullMenuLastName;
        }
        if (code == numberTable[16]) {
            return GameMenus.shortMenuLastName;
        }
        final GameConfig quest;
        if ((quest = GameState.findQuest(code)) == null) {
            return null;
        }
        return quest.name;
    }
    return null;
}

/**
 * Loads the form with the fields, title, labelTable and a select entry that runs task. The back
 * entry runs ClearAction, which closes the form. The instance becomes Game.popup only after it is
 * loaded.
 */
static void openForm(final String title, final TextInputField[] fields, final Task task) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        final ItemListScreen2 instance;
        (instance = ItemListScreen2.getInstance()).load(fields, title, GameMenus.labelTable, new MenuItem(StringTable.SELECT_ITEM, task));
        instance.backScreen = new MenuItem(StringTable.ACCEPT, new ClearAction());
        Game.popup = instance;
    }
}

/**
 * Both choices build a command with BoardCommand.create for the same code but with
 * opposite-looking flags, numberTable[9] != 0 and numberTable[0] != 0. The command is created when
 * the dialog is built and enqueued only when its choice is picked.
 */
static void confirmRemove(final int code) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.showTwoChoice(new StringBuilder(GameMenus.confirmPromptPrefix).append(GameMenus.describeLabel(code)).append("?").toString(), new MenuItem(GameMenus.confirmFirstLabel, new CommandAction(BoardCommand.create(code, numberTable[9] != 0))), new MenuItem(GameMenus.sharedOptionText, new CommandAction(BoardCommand.create(code, numberTable[0] != 0))));
    }
}

/**
 * The message is the prompt prefix, the formatted range and the suffix. Proceeding enqueues a
 * command with code numberTable[7], both bounds and numberTable[8].
 */
static void applyRange(final int from, final int to) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.showDialog(GameMenus.proceedLabel, new StringBuilder(GameMenus.rangePromptPrefix).append(formatRange(from, to)).append(GameMenus.rangePromptSuffix).toString(), new CommandAction(new BoardCommand(numberTable[7], from, to, numberTable[8])));
    }
}

/**
 * Four cases. Both bounds zero gives rangeAllText. A positive lower bound with zero upper gives
 * prefix, lower bound, suffix. Zero lower with a positive upper gives rangeToPrefix and the upper
 * bound. Anything else, including from 3 to 7 or from -1 to 0, gives prefix, lower bound,
 * separator, upper bound.
 */
public static String formatRange(final int from, final int to) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        return (from == 0 && to == 0) ? GameMenus.rangeAllText : ((from > 0 && to == 0) ? new StringBuilder(GameMenus.rangeFromPrefix).append(from).append(GameMenus.rangeFromSuffix).toString() : ((from == 0 && to > 0) ? GameMenus.rangeToPrefix.concat(String.valueOf(to)) : new StringBuilder(GameMenus.rangeFromPrefix).append(from).append(GameMenus.rangeSeparator).append(to).toString()));
    }
    return null;
}

/**
 * Enqueues the command for code numberTable[6] at once.
 */
public static void openFilter() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[6]));
    }
}

/**
 * The confirming choice enqueues code numberTable[24] with two numberTable[9] values and
 * numberTable[8]. The other choice reopens the entry list.
 */
static void showConfirmExit() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.showPairChoice(GameMenus.exitPrompt, new MenuItem(GameMenus.exitConfirmLabel, new CommandAction(new BoardCommand(numberTable[24], numberTable[9], numberTable[9], numberTable[8]))), new MenuItem(GameMenus.exitAlternativeLabel, new RefreshAction()));
    }
}

/**
 * Makes numberTable[7] fields, each set to input mode numberTable[0], and gives the first field
 * the focus flag numberTable[0] != 0. The array must hold at least numberTable[9] + 1 fields for
 * the focus call.
 */
static TextInputField[] createFields() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        final TextInputField[] array = new TextInputField[numberTable[7]];
        for (int ix = numberTable[9]; ix < array.length; ++ix) {
            array[ix] = new TextInputField();
            array[ix].setInputMode(numberTable[0]);
        }
        array[numberTable[9]].setFocus(numberTable[0] != 0);
        return array;
    }
    return null;
}

/**
 * Enqueues the command for code numberTable[2] at once, the same code the settings dialog enqueues
 * after confirmation.
 */
public static void openLinks() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[2]));
    }
}

/**
 * Enqueues the command for code numberTable[3] at once.
 */
public static void openCredits() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[3]));
    }
}

/**
 * Assigns every string field of this class from its encoded bytes. numberSource is assigned last,
 * and the static initializer then hands it to initNumbers.
 */
private static void initStrings() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        GameMenus.rangeAllText = decodeString(new byte[]{});
        GameMenus.rangeFromPrefix = decodeString(new byte[]{});
        GameMenus.rangeFromSuffix = decodeString(new byte[]{});
        GameMenus.rangeToPrefix = decodeString(new byte[]{});
        GameMenus.rangeSeparator = decodeString(new byte[]{});
        GameMenus.proceedLabel = decodeString(new byte[]{});
        GameMenus.rangePromptPrefix = decodeString(new byte[]{});
        GameMenus.rangePromptSuffix = decodeString(new byte[]{});
        GameMenus.dialogButtonLabel = decodeString(new byte[]{});
        GameMenus.noEntriesMessage = decodeString(new byte[]{ -115, -125, 17, 77, -128, -121, -112, -107, -32, -50, -98, 111, 124, -107, 22, -110, -65, -52, 45, 2, 6, -7, 102, -100, -2, 81, -115, -12, -19, 84, -31, -74, -117, 60, 0, -27, 97, 80, -27, -23, -128, -85, -110, 118, -67, 117, -82, 94, 94, -8, -47, 72, -95});
        GameMenus.noItemsMessage = decodeString(new byte[]{});
        GameMenus.shortMenuTitle1 = decodeString(new byte[]{});
        GameMenus.shortMenuText1 = decodeString(new byte[]{});
        GameMenus.shortMenuTitle2 = decodeString(new byte[]{});
        GameMenus.shortMenuText2 = decodeString(new byte[]{});
        GameMenus.shortMenuTitle3 = decodeString(new byte[]{});
        GameMenus.shortMenuText3 = decodeString(new byte[]{});
        GameMenus.sharedOptionTitle = decodeString(new byte[]{});
        GameMenus.sharedOptionText = decodeString(new byte[]{});
        GameMenus.fullMenuTitle1 = decodeString(new byte[]{});
        GameMenus.fullMenuText1 = decodeString(new byte[]{});
        GameMenus.fullMenuTitle2 = decodeString(new byte[]{});
        GameMenus.fullMenuText2 = decodeString(new byte[]{});
        GameMenus.fullMenuTitle3 = decodeString(new byte[]{});
        GameMenus.fullMenuText3 = decodeString(new byte[]{});
        GameMenus.fullMenuTitle4 = decodeString(new byte[]{});
        GameMenus.fullMenuText4 = decodeString(new byte[]{});
        GameMenus.fullMenuTitle5 = decodeString(new byte[]{});
        GameMenus.fullMenuText5 = decodeString(new byte[]{});
        GameMenus.fullMenuTitle6 = decodeString(new byte[]{});
        GameMenus.fullMenuText6 = decodeString(new byte[]{});
        GameMenus.fullMenuTitle7 = decodeString(new byte[]{});
        GameMenus.fullMenuText7 = decodeString(new byte[]{});
        GameMenus.fullMenuLastName = decodeString(new byte[]{});
        GameMenus.shortMenuLastName = decodeString(new byte[]{});
        GameMenus.confirmPromptPrefix = decodeString(new byte[]{});
        GameMenus.confirmFirstLabel = decodeString(new byte[]{});
        GameMenus.infoMessage = decodeString(new byte[]{});
        GameMenus.exitPrompt = decodeString(new byte[]{});
        GameMenus.exitConfirmLabel = decodeString(new byte[]{});
        GameMenus.exitAlternativeLabel = decodeString(new byte[]{});
        GameMenus.settingsMessage = decodeString(new byte[]{});
        GameMenus.firstFieldLabel = decodeString(new byte[]{});
        GameMenus.secondFieldLabel = decodeString(new byte[]{});
        GameMenus.numberSource = decodeString(new byte[]{ -40, 123, -128, -94, -60, 16, -41, -9, 0, -90, -67, -69, 61, 33, -10, 50, 8, -85, 112, 117, -12, 64, -121, -101, 80, -106, 109, 111, -51, -15, -58, 109, -91, -102, 101, 12, 97, 113, 48, 17, 96, -58, 29, 21, -99, -63, 22, 10, -88, 11, 16, -115, 84, -32, 39, 102, -80, 54, -51, -104, -83, -111, 102, -110, -104, 59, -64, 41, -63, 17, 80, 113, -3, -91, -64, 51, 125, 97, -74, -83, -56, 107, -80, 101, -76, 0, -57, 8, 16, 86, -83, -32, 13, 49, -122, 127, 56, -101, 96, 75, -28, 112, -73, 95, 32, -122, 93, 88, 75, 33});
    }
}

/**
 * Enqueues the command for code numberTable[4] at once.
 */
public static void openHelp() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        BoardCommand.enqueue(new BoardCommand(numberTable[4]));
    }
}

/**
 * Wraps the title and caption with a ByIndexAction, so choosing the option calls
 * confirmRemove(index) and does not act at once.
 */
static MenuItem makeOption(final String title, final String caption, final int index) {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        return new MenuFactory.OptionItem(title, caption, new ByIndexAction(index));
    }
    return null;
}

/**
 * The same fields array goes to both the form and RangeApplyAction, which is how the action reads
 * what the user typed. Nothing opens while a task is pending.
 */
public static void openNewForm() {
    final int guard = opaqueGuard;
    if (guard == opaqueGuard) {
        if (TaskScheduler.peek() == null) {
            final TextInputField[] fields;
            openForm(StringTable.CONTINUE, fields = createFields(), new RangeApplyAction(fields));
        }
    }
}

/**
 * Validates the two form fields and passes the range to applyRange, which asks for confirmation.
 * It keeps its own string and number tables, filled by its own static initializer in the same
 * order, strings before numbers.
 */
static final class RangeApplyAction implements Task {
    private static String numberSource;

    private static int[] numberTable;

    private static int opaqueGuard;

    private TextInputField[] fields;

    private static String errorText;

    static {
        initStrings();
        initNumbers();
    }

    RangeApplyAction(final TextInputField[] fields) {
        this.fields = fields;
    }

    /**
     * Field indices come from this class's own numberTable, not from GameMenus.numberTable.
     */
    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final String fromText = this.fields[numberTable[0]].getText().trim();
            final String toText = this.fields[numberTable[1]].getText().trim();
            // When both fields are blank, the form closes and both bounds become numberTable[0].
            if (fromText.equals("") && toText.equals("")) {
                Game.popup = null;
                GameMenus.applyRange(numberTable[0], numberTable[0]);
                return;
            }
            final int from;
            // A negative parsed bound sends errorText through MessageFilter.sendToServer and
            // returns without clearing Game.popup, so the form stays open.
            if ((from = GameMenus.parseNumber(fromText)) < 0 || GameMenus.parseNumber(toText) < 0) {
                MessageFilter.sendToServer(RangeApplyAction.errorText);
                return;
            }
            Game.popup = null;
            // An upper bound below the lower one is replaced by numberTable[0]; from 10 and to 4
            // give (10, numberTable[0]).
            GameMenus.applyRange(from, (GameMenus.parseNumber(toText) < from) ? numberTable[0] : GameMenus.parseNumber(toText));
        }
    }

    private static void initStrings() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            RangeApplyAction.errorText = decodeString(new byte[]{});
            RangeApplyAction.numberSource = decodeString(new byte[]{ -115, -106, 82, 66, 49, 121, -58, 119, 0, 1 });
        }
    }

    /**
     * Same byte transform and 16-bit checksum as GameMenus.decodeString, applied to this class's
     * data.
     */
    private static String decodeString(final byte[] array) {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final int length = array.length - 2;
            final byte[] decoded;
            final byte[] value = decoded = new byte[length];
            final byte[] key = {};
            for (int j = 0; j < length; ++j) {
                decoded[j] = (byte) ((((array[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (key[j * 7 + 3 & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF)) & 0xFF);
            }
            int checksum = 0;
            for (int j = 0; j < length; ++j) {
                checksum = ((checksum & 0xFFFF) * 31 + (value[j] & 0xFF) & 0xFFFF);
            }
            if (checksum == ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF))) {
                try {
                    return new String(value, 0, length, "UTF-8");
                } catch (Exception ex) {
                    return "";
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Same four-character big-endian unpacking as GameMenus.initNumbers, filling this class's
     * table.
     */
    private static void initNumbers() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final String s;
            final int n = (s = numberSource).length() / 4;
            RangeApplyAction.numberTable = new int[n];
            for (int i = 0; i < n; ++i) {
                RangeApplyAction.numberTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
            }
        }
    }
}

/**
 * Holds one command and enqueues that same object each time it runs, so running it twice enqueues
 * the one command twice.
 */
static final class CommandAction implements Task {
    private BoardCommand command;

    private static int opaqueGuard;

    CommandAction(final BoardCommand command) {
        this.command = command;
    }

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            BoardCommand.enqueue(this.command);
        }
    }
}

/**
 * A menu entry tied to a record id. It draws the record's image from GameState when found and
 * otherwise falls back to the plain MenuItem drawing.
 */
static final class CachedItem extends MenuItem {
    private int itemId;

    private static int opaqueGuard;

    private static int[] numberTable;

    private static String numberSource;

    static {
        initStrings();
        initNumbers();
    }

    CachedItem(final String text, final Task task, final int itemId) {
        super(text, task);
        this.itemId = itemId;
    }

    /**
     * The lookup is repeated on every draw, so a record removed after the menu was built falls
     * back to text.
     */
    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final ImageRenderer item;
            if ((item = GameState.findItem(this.itemId)) != null) {
                // The frame and the last drawFrame argument are the first two values of this
                // class's own number table.
                item.drawFrame(graphics, CachedItem.numberTable[0], x, y, CachedItem.numberTable[1]);
                return;
            }
            super.draw(graphics, x, y);
        }
    }

    /**
     * Only numberSource is decoded here, and initNumbers unpacks it next in the static
     * initializer.
     */
    private static void initStrings() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            CachedItem.numberSource = decodeString(new byte[]{});
        }
    }

    private static void initNumbers() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final String s;
            final int n = (s = numberSource).length() / 4;
            CachedItem.numberTable = new int[n];
            for (int i = 0; i < n; ++i) {
                CachedItem.numberTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
            }
        }
    }

    /**
     * Same transform and checksum as the other decodeString methods, applied to this class's data.
     */
    private static String decodeString(final byte[] array) {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final int length = array.length - 2;
            final byte[] decoded;
            final byte[] value = decoded = new byte[length];
            final byte[] key = {};
            for (int j = 0; j < length; ++j) {
                decoded[j] = (byte) ((((array[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (key[j * 7 + 3 & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF)) & 0xFF);
            }
            int checksum = 0;
            for (int j = 0; j < length; ++j) {
                checksum = ((checksum & 0xFFFF) * 31 + (value[j] & 0xFF) & 0xFFFF);
            }
            if (checksum == ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF))) {
                try {
                    return new String(value, 0, length, "UTF-8");
                } catch (Exception ex) {
                    return "";
                }
            }
            return "";
        }
        return "";
    }
}

/**
 * Opens the range form titled with the entry name. RangeLoadAction gets the same fields array and
 * the record id.
 */
static final class EntryLoadAction implements Task {
    private static int opaqueGuard;

    private int itemId;

    private String name;

    EntryLoadAction(final int itemId, final String name) {
        this.itemId = itemId;
        this.name = name;
    }

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final TextInputField[] fields;
            GameMenus.openForm(this.name, fields = GameMenus.createFields(), new RangeLoadAction(fields, this.itemId));
        }
    }
}

/**
 * Fallback task of the empty-list dialogs; it hands control to GameScreen's trade menu.
 */
static final class OpenMenuAction implements Task {
    private static int opaqueGuard;

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            GameScreen.getInstance().showTradeMenu();
        }
    }
}

/**
 * A menu entry drawn entirely by its SpriteRenderer, with no text fallback, so info must be
 * non-null; openSelectableItems builds one only after findSpriteById returned non-null.
 */
static final class ImageItem extends MenuItem {
    private static String numberSource;

    private SpriteRenderer info;

    private static int opaqueGuard;

    private static int[] numberTable;

    static {
        initStrings();
        initNumbers();
    }

    ImageItem(final String text, final Task task, final SpriteRenderer info) {
        super(text, task);
        this.info = info;
    }

    private static void initStrings() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            ImageItem.numberSource = decodeString(new byte[] { 23, -1, 13, 23, -86, 127, 84, -112, 0, 3 });
        }
    }

    private static String decodeString(final byte[] array) {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final int length = array.length - 2;
            final byte[] decoded;
            final byte[] value = decoded = new byte[length];
            final byte[] key = {};
            for (int i = 0; i < length; ++i) {
                decoded[i] = (byte) ((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
            }
            int checksum = 0;
            for (int i = 0; i < length; ++i) {
                checksum = ((checksum & 0xFFFF) * 31 + (value[i] & 0xFF) & 0xFFFF);
            }
            if (checksum == ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF))) {
                try {
                    return new String(value, 0, length, "UTF-8");
                } catch (Exception ex) {
                    return "";
                }
            }
            return "";
        }
        return "";
    }

    private static void initNumbers() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final String s;
            final int n = (s = numberSource).length() / 4;
            ImageItem.numberTable = new int[n];
            for (int i = 0; i < n; ++i) {
                ImageItem.numberTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
            }
        }
    }

    /**
     * The two extra draw arguments are the first two values of this class's own number table.
     */
    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            this.info.draw(graphics, x, y, ImageItem.numberTable[0], ImageItem.numberTable[1]);
        }
    }
}

/**
 * Reopens the entry list, which does nothing while a task is pending.
 */
static final class RefreshAction implements Task {
    private static int opaqueGuard;

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            GameMenus.openEntryList();
        }
    }
}

/**
 * Back action of openForm; it closes the form by clearing Game.popup.
 */
static final class ClearAction implements Task {
    private static int opaqueGuard;

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            Game.popup = null;
        }
    }
}

/**
 * Holds a menu index and, when run, opens the confirmRemove prompt for it.
 */
static final class ByIndexAction implements Task {
    private int index;

    private static int opaqueGuard;

    ByIndexAction(final int index) {
        this.index = index;
    }

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            GameMenus.confirmRemove(this.index);
        }
    }
}

/**
 * Validates the form the same way RangeApplyAction does, but enqueues a command directly with no
 * confirmation dialog. The command carries code numberTable[2], both bounds and the record id.
 */
static final class RangeLoadAction implements Task {
    private int itemId;

    private static int opaqueGuard;

    private static String numberSource;

    private static int[] numberTable;

    private static String errorText;

    private TextInputField[] fields;

    static {
        initStrings();
        initNumbers();
    }

    RangeLoadAction(final TextInputField[] fields, final int itemId) {
        this.fields = fields;
        this.itemId = itemId;
    }

    @Override
    public final void run2() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final String fromText = this.fields[RangeLoadAction.numberTable[0]].getText().trim();
            final String toText = this.fields[RangeLoadAction.numberTable[1]].getText().trim();
            // Both blank closes the form and enqueues the command with numberTable[0] as both
            // bounds.
            if (fromText.equals("") && toText.equals("")) {
                Game.popup = null;
                BoardCommand.enqueue(new BoardCommand(RangeLoadAction.numberTable[2], RangeLoadAction.numberTable[0], RangeLoadAction.numberTable[0], this.itemId));
                return;
            }
            final int from;
            // A negative bound reports errorText and leaves the form open for correction.
            if ((from = GameMenus.parseNumber(fromText)) < 0 || GameMenus.parseNumber(toText) < 0) {
                MessageFilter.sendToServer(RangeLoadAction.errorText);
                return;
            }
            Game.popup = null;
            // An upper bound below the lower one becomes numberTable[0] before the command is
            // built.
            BoardCommand.enqueue(new BoardCommand(RangeLoadAction.numberTable[2], from, (GameMenus.parseNumber(toText) < from) ? RangeLoadAction.numberTable[0] : GameMenus.parseNumber(toText), this.itemId));
        }
    }

    /**
     * Same unpacking as the other initNumbers methods, but filling RangeLoadAction.numberTable.
     */
    private static void initNumbers() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final String s;
            final int n = (s = numberSource).length() / 4;
            RangeLoadAction.numberTable = new int[n];
            for (int i = 0; i < n; ++i) {
                RangeLoadAction.numberTable[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
            }
        }
    }

    /**
     * Same transform and checksum as GameMenus.decodeString.
     */
    private static String decodeString(final byte[] array) {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            final int length = array.length - 2;
            final byte[] decoded;
            final byte[] value = decoded = new byte[length];
            final byte[] key = {};
            for (int j = 0; j < length; ++j) {
                decoded[j] = (byte) ((((array[j] & 0xFF) ^ (j * 13 & 0xFF) ^ (key[j * 7 + 3 & 0xF] & 0xFF)) - (key[j & 0xF] & 0xFF)) & 0xFF);
            }
            int checksum = 0;
            for (int j = 0; j < length; ++j) {
                checksum = ((checksum & 0xFFFF) * 31 + (value[j] & 0xFF) & 0xFFFF);
            }
            if (checksum == ((array[length] & 0xFF) << 8 | (array[length + 1] & 0xFF))) {
                try {
                    return new String(value, 0, length, "UTF-8");
                } catch (Exception ex) {
                    return "";
                }
            }
            return "";
        }
        return "";
    }

    /**
     * errorText and numberSource are both decoded here, before the static initializer calls
     * initNumbers.
     */
    private static void initStrings() {
        final int guard = opaqueGuard;
        if (guard == opaqueGuard) {
            RangeLoadAction.errorText = decodeString(new byte[] {});
            RangeLoadAction.numberSource = decodeString(new byte[] {});
        }
    }
}
}

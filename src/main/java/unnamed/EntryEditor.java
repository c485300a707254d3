package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Editor of the key macro (ScheduleRunner): its hotkey and its schedule text
 * ("key:delay[:hold],..."); saved with ScheduleRunner.saveState.
 */
public final class EntryEditor extends Form implements CommandListener {

    private static EntryEditor instance;

    private final TextField hotkeyField;
    private final TextField scheduleField;
    private final Command saveCommand;

    private EntryEditor() {
        super(StringTable.scheduleFormLabels[0]);
        hotkeyField = new TextField(StringTable.scheduleFormLabels[1], "", 6, TextField.NUMERIC);
        // Up to 500 characters of any kind. The format is checked only where ScheduleRunner reads
        // it.
        scheduleField = new TextField(StringTable.scheduleFormLabels[2], "", 500, TextField.ANY);
        append(hotkeyField);
        append(scheduleField);
        saveCommand = new Command(StringTable.okLabel, Command.OK, 1);
        addCommand(saveCommand);
        addCommand(new Command(StringTable.cancelLabel, Command.BACK, 2));
        setCommandListener(this);
    }

    public static synchronized EntryEditor getInstance() {
        if (instance == null) {
            instance = new EntryEditor();
        }
        return instance;
    }

    /** Fills the fields from the saved macro and shows the editor. */
    public void refreshFields() {
        // A hotkey of 0 (none) shows as "0".
        hotkeyField.setString(String.valueOf(ScheduleRunner.hotkey));
        scheduleField.setString(ScheduleRunner.scheduleText);
        ScreenNavigator.showScreen(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            int key = ScreenCommand.parseIntOrDefault(hotkeyField.getString());
            // Zero, a negative number or what parseIntOrDefault gives for unreadable text is
            // stored as 0.
            ScheduleRunner.hotkey = key > 0 ? key : 0;
            // Surrounding spaces are dropped before the text is saved.
            ScheduleRunner.scheduleText = scheduleField.getString().trim();
            ScheduleRunner.saveState();
        }
        // Cancel discards the edits; refreshFields fills the fields again from the saved macro
        // next time.
        ScreenNavigator.showMainScreen();
    }
}

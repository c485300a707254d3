package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the auto-play settings (AutoPlayTask): run time in minutes, step delay, heal
 * threshold and amount, and the four switches; saved through AutoPlayTask.applySettings.
 */
public final class IntervalSettingsForm extends Form implements CommandListener {

    private final TextField timeoutField;
    private final TextField delayField;
    private final TextField healThresholdField;
    private final TextField healAmountField;
    private final ChoiceGroup switches;
    private final Command saveCommand;

    private IntervalSettingsForm() {
        // Label 0 is the title, 1 to 4 the fields, 5 the switch group, 6 to 9 the switches, 10 the
        // message sent when saving fails.
        super(StringTable.intervalFormLabels[0]);
        String[] labels = StringTable.intervalFormLabels;
        // Digits only, up to 6 characters, prefilled with the current values.
        timeoutField = new TextField(labels[1], String.valueOf(AutoPlayTask.timeoutMinutes), 6, TextField.NUMERIC);
        delayField = new TextField(labels[2], String.valueOf(AutoPlayTask.stepDelay), 6, TextField.NUMERIC);
        healThresholdField = new TextField(labels[3], String.valueOf(AutoPlayTask.healThreshold), 6, TextField.NUMERIC);
        healAmountField = new TextField(labels[4], String.valueOf(AutoPlayTask.healAmount), 6, TextField.NUMERIC);
        append(timeoutField);
        append(delayField);
        append(healThresholdField);
        append(healAmountField);
        // MULTIPLE lets each switch be set on its own; this order must match the indexes read in
        // commandAction.
        switches = new ChoiceGroup(labels[5], ChoiceGroup.MULTIPLE,
                new String[] {labels[6], labels[7], labels[8], labels[9]}, null);
        switches.setSelectedIndex(0, AutoPlayTask.autoReturn);
        switches.setSelectedIndex(1, AutoPlayTask.autoRestart);
        switches.setSelectedIndex(2, AutoPlayTask.alertOnWarning);
        switches.setSelectedIndex(3, AutoPlayTask.alertOnDanger);
        append(switches);
        saveCommand = new Command(StringTable.okLabel, Command.OK, 1);
        addCommand(saveCommand);
        addCommand(new Command(StringTable.cancelLabel, Command.BACK, 2));
        setCommandListener(this);
    }

    public static void open() {
        ScreenNavigator.showScreen(new IntervalSettingsForm());
    }

    public void commandAction(Command command, Displayable displayable) {
        // The main screen returns for both save and cancel, before the values are applied.
        ScreenNavigator.showMainScreen();
        if (command == saveCommand
                && !AutoPlayTask.applySettings(timeoutField.getString(), delayField.getString(),
                        healThresholdField.getString(), healAmountField.getString(),
                        switches.isSelected(0), switches.isSelected(1), switches.isSelected(2), switches.isSelected(3))) {
            // applySettings returned false, so the entered values were not taken.
            MessageFilter.sendToServer(StringTable.intervalFormLabels[10]);
        }
    }
}

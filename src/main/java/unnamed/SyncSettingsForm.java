package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for the channel scan settings (ChannelController): the names to look for, the slot
 * range, the channel list and its mode, the handler kind and the switches; saved with
 * ChannelController.saveSettings.
 */
public final class SyncSettingsForm extends Form implements CommandListener {

    private final TextField namesField;
    private final TextField lowField;
    private final TextField highField;
    private final TextField channelsField;
    private final TextField modeField;
    private final TextField kindField;
    private final ChoiceGroup switches;
    private final Command saveCommand;

    private SyncSettingsForm() {
        super(StringTable.syncFormLabels[0]);
        String[] labels = StringTable.syncFormLabels;
        namesField = new TextField(labels[1], ChannelController.serverUrl, 200, TextField.ANY);
        lowField = new TextField(labels[2], String.valueOf(ChannelController.lowBound), 6, TextField.NUMERIC);
        highField = new TextField(labels[3], String.valueOf(ChannelController.highBound), 6, TextField.NUMERIC);
        channelsField = new TextField(labels[4], ChannelController.channelSpec, 200, TextField.ANY);
        modeField = new TextField(labels[5], String.valueOf(ChannelController.mode), 2, TextField.NUMERIC);
        kindField = new TextField(labels[6], String.valueOf(ChannelController.screenKind), 2, TextField.NUMERIC);
        append(namesField);
        append(lowField);
        append(highField);
        append(channelsField);
        append(modeField);
        append(kindField);
        switches = new ChoiceGroup(labels[7], ChoiceGroup.MULTIPLE,
                new String[] {labels[8], labels[9], labels[10], labels[11]}, null);
        switches.setSelectedIndex(0, ChannelController.cycling);
        switches.setSelectedIndex(1, ChannelController.loginEnabled);
        switches.setSelectedIndex(2, ChannelController.overlayShown);
        switches.setSelectedIndex(3, ChannelController.retryOnMiss);
        append(switches);
        saveCommand = new Command(StringTable.okLabel, Command.OK, 1);
        addCommand(saveCommand);
        addCommand(new Command(StringTable.cancelLabel, Command.BACK, 2));
        setCommandListener(this);
    }

    public static void open() {
        ScreenNavigator.showScreen(new SyncSettingsForm());
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            ChannelController.serverUrl = namesField.getString().trim();
            ChannelController.lowBound = ScreenCommand.parseIntOrDefault(lowField.getString());
            ChannelController.highBound = ScreenCommand.parseIntOrDefault(highField.getString());
            ChannelController.channelSpec = channelsField.getString().trim();
            ChannelController.mode = ScreenCommand.parseIntOrDefault(modeField.getString());
            ChannelController.screenKind = ScreenCommand.parseIntOrDefault(kindField.getString());
            ChannelController.cycling = switches.isSelected(0);
            ChannelController.loginEnabled = switches.isSelected(1);
            ChannelController.overlayShown = switches.isSelected(2);
            ChannelController.retryOnMiss = switches.isSelected(3);
            ChannelController.saveSettings();
        }
        ScreenNavigator.showMainScreen();
    }
}

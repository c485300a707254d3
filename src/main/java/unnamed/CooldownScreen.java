package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Screen of the upgrade loop (UpgradeController): its base cost, growth rate and the number
 * of steps to show; it shows the cost plan (UpgradeController.formatGrowth), and its start
 * command saves the values and starts the loop.
 */
public final class CooldownScreen extends Form implements CommandListener {

    /**
     * One form for the whole run; the steps field is never refilled, so it keeps the last number
     * typed.
     */
    private static CooldownScreen instance;

    private final TextField baseField;
    private final TextField rateField;
    private final TextField stepsField;
    private final StringItem plan;
    private final Command startCommand;
    private final Command planCommand;

    private CooldownScreen() {
        super(StringTable.cooldownFormLabels[0]);
        baseField = new TextField(StringTable.cooldownFormLabels[1], "", 12, TextField.DECIMAL);
        rateField = new TextField(StringTable.cooldownFormLabels[2], "", 8, TextField.DECIMAL);
        stepsField = new TextField(StringTable.cooldownFormLabels[3], "", 3, TextField.NUMERIC);
        plan = new StringItem(null, "");
        append(baseField);
        append(rateField);
        append(stepsField);
        append(plan);
        startCommand = new Command(StringTable.okLabel, Command.OK, 1);
        planCommand = new Command(StringTable.cooldownFormLabels[4], Command.SCREEN, 2);
        addCommand(startCommand);
        addCommand(planCommand);
        addCommand(new Command(StringTable.cancelLabel, Command.BACK, 3));
        setCommandListener(this);
    }

    public static synchronized CooldownScreen getInstance() {
        if (instance == null) {
            instance = new CooldownScreen();
        }
        return instance;
    }

    /** Fills the fields from the loop's saved values and shows the screen. */
    public void syncState() {
        // The steps field is left as it is, so the plan shown uses the step count typed last time.
        baseField.setString(String.valueOf(UpgradeController.baseCost));
        rateField.setString(String.valueOf(UpgradeController.growthRate));
        showPlan();
        ScreenNavigator.showScreen(this);
    }

    private void showPlan() {
        // The step count comes from the field's text through ScreenCommand.parseIntOrDefault, so
        // an empty or unreadable field still gives a plan.
        plan.setText(UpgradeController.formatGrowth(UpgradeController.baseCost, UpgradeController.growthRate,
                ScreenCommand.parseIntOrDefault(stepsField.getString())));
    }

    // Reads both values; false when one is not a number.
    private boolean readFields() {
        // Both numbers are parsed before either is stored, so a bad rate also leaves the old base
        // cost in place.
        try {
            float base = Float.parseFloat(baseField.getString().trim());
            float rate = Float.parseFloat(rateField.getString().trim());
            // Stored in memory only; saveState writes them, and only the start command calls it.
            UpgradeController.baseCost = base;
            UpgradeController.growthRate = rate;
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // The plan command stores the typed values in UpgradeController without saving them, and
        // the screen stays open; a value that does not parse keeps the old plan.
        if (command == planCommand) {
            if (readFields()) {
                showPlan();
            }
            return;
        }
        // Start and cancel both leave the screen first. Start with a bad number closes silently
        // and changes nothing.
        ScreenNavigator.showMainScreen();
        // readFields runs only for the start command, because of the short-circuit.
        if (command == startCommand && readFields()) {
            UpgradeController.saveState();
            UpgradeController.start();
        }
    }
}

/*
 * Shows a form of three text fields and two choice groups, prefilled from ConfigStore after
 * loading it for the current game version. On the save command the three texts are validated
 * together. An error returns to the main screen and sends the error plus a suffix, saving nothing.
 * Otherwise every field is parsed into ConfigStore, which is saved under the same version. Any
 * other command returns without saving. Labels, item texts and numeric arguments come from static
 * data decoded once when the class initializes.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for editing the configuration values: three text fields and two choice
 * groups. Values are validated and saved via {@link ConfigStore} on submit.
 */
public final class SettingsForm extends Form implements CommandListener {

	private static int opaqueFlag = 0;
	private static String title;
	private static String firstFieldLabel;
	private static String secondFieldLabel;
	private static String thirdFieldLabel;
	private static String firstChoiceTitle;
	private static String secondChoiceTitle;
	private static String saveLabel;
	private static String cancelLabel;
	private static String errorSuffix;
	private static String choiceItemZero;
	private static String choiceItemOne;
	private static String constantsSource;
	private static int[] constants;
	static {
		// initConstants reads constantsSource, so initStrings has to run first.
		initStrings();
		initConstants();
	}

	private final TextField firstField;
	private final TextField secondField;
	private final TextField thirdField;
	private final ChoiceGroup firstChoice;
	private final ChoiceGroup secondChoice;
	private final Command saveCommand;

	private static String[] firstChoiceItems;

	static {
		final String z = choiceItemZero;
		final String o = choiceItemOne;
		final String[] items = new String[constants[0]];
		items[constants[2]] = z;
		items[constants[1]] = o;
		firstChoiceItems = items;
	}

	public SettingsForm() {
		super(title);
		// Loading has to happen before the fields below read ConfigStore, or they would show stale
		// values.
		ConfigStore.load(GameFacade.instance.getVersion());

		// The MIDP TextField arguments are label, text, max size and constraints. Here
		// constants[0] serves as both size and constraints, while the second field takes
		// constants[1] as its size.
		firstField = new TextField(firstFieldLabel, String.valueOf(ConfigStore.minBuild), constants[0], constants[0]);
		append(firstField);

		secondField = new TextField(secondFieldLabel, String.valueOf(ConfigStore.maxBuild), constants[1], constants[0]);
		append(secondField);

		thirdField = new TextField(thirdFieldLabel, String.valueOf(ConfigStore.minCount), constants[0], constants[0]);
		append(thirdField);

		// The MIDP ChoiceGroup arguments are label, choice type, items and images. No images are
		// given.
		firstChoice = new ChoiceGroup(firstChoiceTitle, constants[0], firstChoiceItems, null);
		append(firstChoice);

		secondChoice = new ChoiceGroup(secondChoiceTitle, constants[1], ConfigStore.labels, null);
		append(secondChoice);

		// The indices match where firstChoiceItems placed each text, so enabledA and enabledB line
		// up with their labels.
		firstChoice.setSelectedIndex(constants[2], ConfigStore.enabledA);
		firstChoice.setSelectedIndex(constants[1], ConfigStore.enabledB);
		final boolean sel = constants[1] != 0;
		secondChoice.setSelectedIndex(ConfigStore.selectedIndex, sel);

		// The MIDP Command arguments are label, type and priority.
		saveCommand = new Command(saveLabel, constants[3], constants[1]);
		addCommand(saveCommand);
		// The cancel command is not kept, so commandAction treats it like any command other than
		// saveCommand.
		addCommand(new Command(cancelLabel, constants[0], constants[0]));
		setCommandListener(this);
	}

	private static void initStrings() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		title = decodeString(new byte[]{});
		firstFieldLabel = decodeString(new byte[]{});
		secondFieldLabel = decodeString(new byte[]{});
		thirdFieldLabel = decodeString(new byte[]{});
		firstChoiceTitle = decodeString(new byte[]{});
		secondChoiceTitle = decodeString(new byte[]{});
		saveLabel = decodeString(new byte[]{});
		cancelLabel = decodeString(new byte[]{});
		errorSuffix = decodeString(new byte[]{});
		choiceItemZero = decodeString(new byte[]{});
		choiceItemOne = decodeString(new byte[]{});
		constantsSource = decodeString(new byte[]{});
	}

	public static void show() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		// A new form each time reloads ConfigStore, so the fields never keep earlier unsaved
		// edits.
		ScreenNavigator.showScreen(new SettingsForm());
	}

	public void commandAction(final Command command, final Displayable displayable) {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		if (command == saveCommand) {
			// Validation runs before any assignment, so a rejected entry leaves every ConfigStore
			// value unchanged.
			final String error = ConfigStore.validateTriple(firstField.getString(), secondField.getString(), thirdField.getString());
			if (error != null) {
				ScreenNavigator.showMainScreen();
				MessageFilter.sendToServer(error + errorSuffix);
				return;
			}
			ConfigStore.minBuild = ConfigStore.parseIntOrDefault(firstField.getString());
			ConfigStore.maxBuild = ConfigStore.parseIntOrDefault(secondField.getString());
			ConfigStore.minCount = ConfigStore.parseIntOrDefault(thirdField.getString());
			// isSelected reads the same indices the constructor set, keeping each flag tied to its
			// item.
			ConfigStore.enabledA = firstChoice.isSelected(constants[2]);
			ConfigStore.enabledB = firstChoice.isSelected(constants[1]);
			ConfigStore.selectedIndex = secondChoice.getSelectedIndex();
			// Saved under the version read now, which matches the load when the version has not
			// changed.
			ConfigStore.saveConfig(GameFacade.instance.getVersion());
		}
		ScreenNavigator.showMainScreen();
	}


	/**
	 * Byte i is XORed with (i*13) and a key byte, then has a key byte subtracted. The trailing two
	 * bytes must equal the checksum*31+byte sum masked to 16 bits, or "" is returned.
	 */
	private static String decodeString(byte[] encoded) {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		final int payloadLength = encoded.length - 2;
		final byte[] buffer = new byte[payloadLength];
		final byte[] key = new byte[]{};
		for (int i = 0; i < payloadLength; i++) {
			final int mixed = (encoded[i] & 0xFF)
					^ ((i * 13) & 0xFF)
					^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
			buffer[i] = (byte) ((mixed - (key[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int checksum = 0;
		for (int i = 0; i < payloadLength; i++) {
			checksum = (checksum * 31 + (buffer[i] & 0xFF)) & 0xFFFF;
		}
		final int expected = ((encoded[payloadLength] & 0xFF) << 8) | (encoded[payloadLength + 1] & 0xFF);
		if (checksum != expected) {
			return "";
		}
		try {
			return new String(buffer, 0, payloadLength, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}


	private static void initConstants() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		final String source = constantsSource;
		// Only full groups of four chars become ints, each packed with its first char highest.
		final int length = source.length() / 4;
		constants = new int[length];
		for (int i = 0; i < length; i++) {
			constants[i] = (source.charAt(i * 4) << 24)
					| (source.charAt(i * 4 + 1) << 16)
					| (source.charAt(i * 4 + 2) << 8)
					| source.charAt(i * 4 + 3);
		}
	}

}

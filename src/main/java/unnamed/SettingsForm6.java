/*
 * Builds an LCDUI settings form that copies values from the static SettingsStore into choice
 * groups and text fields, and copies the edited values back on save. The constructor reloads the
 * store for the current player first, then adds items based on a compact flag: compact mode shows
 * a limit field, and full mode shows name, width and height fields instead. commandAction writes
 * back only for the save command, then calls verifyCode, and returns to the main screen for any
 * command. All labels and numeric parameters come from tables filled by the static initializer
 * before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm6 extends Form implements CommandListener {
	private final ChoiceGroup enabledChoice;
	private final ChoiceGroup modeChoice;
	private final ChoiceGroup flagChoice;
	private final ChoiceGroup styleChoice;
	private final ChoiceGroup themeChoice;
	private final TextField nameField;
	private final TextField hostField;
	private final TextField pathField;
	private final TextField widthField;
	private final TextField heightField;
	private final TextField limitField;
	private final TextField timeoutField;
	private final Command saveCommand;
	/**
	 * Recorded so commandAction reads exactly the fields the constructor created; nameField,
	 * widthField and heightField are null when it is true, and limitField is null when it is
	 * false.
	 */
	private final boolean compactMode;

	public SettingsForm6(boolean compact) {
		super(formTitle);
		// The reload runs before any item is built, because every initial value below is read from
		// SettingsStore.
		SettingsStore.reloadFrom(GameFacade2.instance.getPlayerName());
		compactMode = compact;

		enabledChoice = new ChoiceGroup(enabledGroupLabel, numericConstants[2], enabledLabels, null);
		append(enabledChoice);
		// The label array picked here fixes flagChoice.size(), which bounds the flag loops both
		// here and in commandAction, so only that many flagsB entries are read or written.
		flagChoice = new ChoiceGroup(flagGroupLabel, numericConstants[2], compact ? flagLabelsCompact : flagLabelsFull,
				null);
		append(flagChoice);
		modeChoice = new ChoiceGroup(modeGroupLabel, numericConstants[1], modeLabels, null);
		append(modeChoice);
		if (compact) {
			nameField = null;
		} else {
			nameField = new TextField(nameFieldLabel, SettingsStore.primaryCode, numericConstants[3],
					numericConstants[0]);
			append(nameField);
		}
		hostField = new TextField(hostFieldLabel, SettingsStore.mode, numericConstants[3], numericConstants[0]);
		append(hostField);
		pathField = new TextField(pathFieldLabel, SettingsStore.secondaryCode, numericConstants[3],
				numericConstants[0]);
		append(pathField);
		if (compact) {
			widthField = null;
			heightField = null;
		} else {
			widthField = new TextField(widthFieldLabel, String.valueOf(SettingsStore.scoreA), numericConstants[4],
					numericConstants[2]);
			append(widthField);
			heightField = new TextField(heightFieldLabel, String.valueOf(SettingsStore.scoreB), numericConstants[4],
					numericConstants[2]);
			append(heightField);
		}
		styleChoice = new ChoiceGroup(styleGroupLabel, numericConstants[1], styleLabels, null);
		append(styleChoice);
		themeChoice = new ChoiceGroup(themeGroupLabel, numericConstants[1], themeLabels, null);
		append(themeChoice);
		if (compact) {
			limitField = new TextField(limitFieldLabel, String.valueOf(SettingsStore.offset), numericConstants[5],
					numericConstants[2]);
			append(limitField);
		} else {
			limitField = null;
		}
		timeoutField = new TextField(timeoutFieldLabel, String.valueOf(SettingsStore.limit), numericConstants[4],
				numericConstants[2]);
		append(timeoutField);

		saveCommand = new Command(saveCommandLabel, numericConstants[6], numericConstants[1]);
		addCommand(saveCommand);
		addCommand(new Command(cancelCommandLabel, numericConstants[2], numericConstants[2]));
		setCommandListener(this);
		// Selections are applied only after all items exist; enabledChoice index i mirrors
		// flagsA[i] for every label.
		for (int i = numericConstants[0]; i < enabledLabels.length; i++) {
			enabledChoice.setSelectedIndex(i, SettingsStore.flagsA[i]);
		}
		for (int i = numericConstants[0]; i < flagChoice.size(); i++) {
			flagChoice.setSelectedIndex(i, SettingsStore.flagsB[i]);
		}
		// Stored indices are clamped, so an out-of-range value kept in the store cannot reach
		// setSelectedIndex.
		modeChoice.setSelectedIndex(clampIndex(SettingsStore.bonusA, modeLabels.length), numericConstants[1] != 0);
		styleChoice.setSelectedIndex(clampIndex(SettingsStore.scoreC, styleLabels.length), numericConstants[1] != 0);
		themeChoice.setSelectedIndex(clampIndex(SettingsStore.bonusB, themeLabels.length), numericConstants[1] != 0);
	}

	public static void openCompactForm() {
		// The compact flag comes from whether a table entry is nonzero; each call builds a new
		// form, so the store is reloaded every time the form opens.
		ScreenNavigator.showScreen(new SettingsForm6(numericConstants[1] != 0));
	}

	public static void openFullForm() {
		ScreenNavigator.showScreen(new SettingsForm6(numericConstants[0] != 0));
	}

	public void commandAction(Command cmd, Displayable displayable) {
		// Any other command, including the cancel command, skips the write-back and only navigates
		// away, so the edits are dropped.
		if (cmd == saveCommand) {
			for (int i = numericConstants[0]; i < enabledLabels.length; i++) {
				SettingsStore.flagsA[i] = enabledChoice.isSelected(i);
			}
			for (int i = numericConstants[0]; i < flagChoice.size(); i++) {
				SettingsStore.flagsB[i] = flagChoice.isSelected(i);
			}
			SettingsStore.bonusA = modeChoice.getSelectedIndex();
			// Guarded by compactMode because the name, width and height fields exist only in full
			// mode, and limitField exists only in compact mode.
			if (!compactMode) {
				SettingsStore.primaryCode = nameField.getString().trim();
				// Unparsable text keeps the previous stored number; for example, width text "abc"
				// leaves scoreA unchanged.
				SettingsStore.scoreA = parseIntOr(widthField, SettingsStore.scoreA);
				SettingsStore.scoreB = parseIntOr(heightField, SettingsStore.scoreB);
			} else {
				SettingsStore.offset = parseIntOr(limitField, SettingsStore.offset);
			}
			SettingsStore.mode = hostField.getString().trim();
			SettingsStore.secondaryCode = pathField.getString().trim();
			SettingsStore.scoreC = styleChoice.getSelectedIndex();
			SettingsStore.bonusB = themeChoice.getSelectedIndex();
			SettingsStore.limit = parseIntOr(timeoutField, SettingsStore.limit);
			// Runs after every store field is written, so it sees the newly saved values.
			SettingsStore.verifyCode(GameFacade2.instance.getPlayerName());
		}
		ScreenNavigator.showMainScreen();
	}

	/**
	 * Returns the trimmed field text as an int, or fallback when the field is null or parsing
	 * throws: " 42 " gives 42, while "" or "4x" give fallback.
	 */
	static int parseIntOr(TextField field, int fallback) {
		if (field == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(field.getString().trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Passes value through only when 0 <= value < size and otherwise returns table entry 0; for
	 * example, value 5 with size 2 falls back.
	 */
	static int clampIndex(int value, int size) {
		if (value >= 0 && value < size) {
			return value;
		}
		return numericConstants[0];
	}

	private static String formTitle, limitFieldLabel, cancelCommandLabel, saveCommandLabel, enabledGroupLabel,
			flagGroupLabel, modeGroupLabel, nameFieldLabel, hostFieldLabel, pathFieldLabel, timeoutFieldLabel,
			widthFieldLabel, heightFieldLabel, styleGroupLabel, themeGroupLabel;
	private static String[] enabledLabels, flagLabelsFull, flagLabelsCompact, modeLabels, styleLabels, themeLabels;

	private static String enabledLabelZero, enabledLabelOne, enabledLabelTwo, enabledLabelFive,
			enabledLabelSix, enabledLabelFour, enabledLabelEight, flagLabelZero, flagLabelOne, flagLabelTwo,
			modeLabelZero, modeLabelOne, styleLabelZero, styleLabelOne, styleLabelTwo,
			styleLabelFive, themeLabelZero, themeLabelOne;

	private static String numericDataString;
	private static int[] numericConstants;

	private static void initStrings() {
		formTitle = decodeString(new byte[] {});
		enabledGroupLabel = decodeString(new byte[] {});
		flagGroupLabel = decodeString(new byte[] {});
		modeGroupLabel = decodeString(new byte[] {});
		nameFieldLabel = decodeString(new byte[] {});
		hostFieldLabel = decodeString(new byte[] {});
		pathFieldLabel = decodeString(new byte[] {});
		widthFieldLabel = decodeString(new byte[] {});
		heightFieldLabel = decodeString(new byte[] {});
		styleGroupLabel = decodeString(new byte[] {});
		themeGroupLabel = decodeString(new byte[] {});
		limitFieldLabel = decodeString(new byte[] { -52, -123, -66, 122, -61, 116, -86, 47, -41, 94,
				-43, -96, 86, -51, 73, 13, 92, 85, 96, -86, -13, 50, -75, -93, -12, -100, 59, -1, -39,
				0, -57, -35, 53, -38, -122, -34, 94, -16 });
		timeoutFieldLabel = decodeString(new byte[] {});
		cancelCommandLabel = decodeString(new byte[] {});
		saveCommandLabel = decodeString(new byte[] {});
		enabledLabelZero = decodeString(new byte[] {});
		enabledLabelOne = decodeString(new byte[] {});
		enabledLabelTwo = decodeString(new byte[] {});
		enabledLabelFive = decodeString(
				new byte[] { 0, 35, 73, -21, -72, 21, 109, 120, -103, -86, 21, -56, -101 });
		enabledLabelSix = decodeString(new byte[] {});
		enabledLabelFour = decodeString(new byte[] {});
		enabledLabelEight = decodeString(new byte[] {});
		flagLabelZero = decodeString(new byte[] {});
		flagLabelOne = decodeString(new byte[] { -95, 88, 76, -23, -72, 17, 15, 103, -92, -83, 92,
				-67, 23, 31, 41, -5, 19, 39, 101, 34, -55, 18, -109, 94, 70, -110, 67,
				37, 35, 105, -40, 3, -13, 37, 117, 111,
				25, -30, -111, -115, -51, -108, 65, -113, -119, -58, 68, 91,
				86, 89, 3, 64, 40, -22, -99, -23, 89, 58, 44,
				0, 59, 9, 41, 79, -109, -11, -99, -5, 75, 100, -44, -66,
				-42, 118, -15, -81, -92, -7, -72, -109, 67, 79, 124,
				-7, 15, -9, 125, 72, -1, 90, 5, 119, -107, -10 });
		flagLabelTwo = decodeString(new byte[] {});
		modeLabelZero = decodeString(new byte[] {});
		modeLabelOne = decodeString(new byte[] {});
		styleLabelZero = decodeString(new byte[] {});
		styleLabelOne = decodeString(new byte[] {});
		styleLabelTwo = decodeString(new byte[] {});
		styleLabelFive = decodeString(new byte[] {});
		themeLabelZero = decodeString(new byte[] {});
		themeLabelOne = decodeString(new byte[] {});
		// numericDataString is set here and consumed by initNumbers, which the static block calls
		// next.
		numericDataString = decodeString(new byte[] {});
	}

	static {
		// Order matters: initNumbers parses numericDataString, which initStrings sets, and the
		// label arrays below take their sizes and indices from numericConstants.
		initStrings();
		initNumbers();
		// Each array's length and each slot come from table entries rather than literals, so the
		// table must keep every index below the length of its array.
		enabledLabels = new String[numericConstants[7]];
		enabledLabels[numericConstants[0]] = enabledLabelZero;
		enabledLabels[numericConstants[1]] = enabledLabelOne;
		enabledLabels[numericConstants[2]] = enabledLabelTwo;
		enabledLabels[numericConstants[5]] = enabledLabelFive;
		enabledLabels[numericConstants[6]] = enabledLabelSix;
		enabledLabels[numericConstants[4]] = enabledLabelFour;
		enabledLabels[numericConstants[8]] = enabledLabelEight;

		flagLabelsFull = new String[numericConstants[5]];
		flagLabelsFull[numericConstants[0]] = flagLabelZero;
		flagLabelsFull[numericConstants[1]] = flagLabelOne;
		flagLabelsFull[numericConstants[2]] = flagLabelTwo;

		// The compact flag array reuses flagLabelZero and flagLabelOne from the full set, so
		// compact mode shows a shorter flag group.
		flagLabelsCompact = new String[numericConstants[2]];
		flagLabelsCompact[numericConstants[0]] = flagLabelZero;
		flagLabelsCompact[numericConstants[1]] = flagLabelOne;

		modeLabels = new String[numericConstants[2]];
		modeLabels[numericConstants[0]] = modeLabelZero;
		modeLabels[numericConstants[1]] = modeLabelOne;

		styleLabels = new String[numericConstants[6]];
		styleLabels[numericConstants[0]] = styleLabelZero;
		styleLabels[numericConstants[1]] = styleLabelOne;
		styleLabels[numericConstants[2]] = styleLabelTwo;
		styleLabels[numericConstants[5]] = styleLabelFive;

		themeLabels = new String[numericConstants[2]];
		themeLabels[numericConstants[0]] = themeLabelZero;
		themeLabels[numericConstants[1]] = themeLabelOne;
	}

	// Unpacks the decoded data string, four chars per int.
	private static void initNumbers() {
		String data = numericDataString;
		// Integer division drops trailing chars: a 9-char string yields two ints and ignores the
		// ninth char.
		int count = data.length() / 4;
		numericConstants = new int[count];
		for (int i = 0; i < count; i++) {
			// Chars are combined from high to low; chars 0, 0, 1, 2 give (1 << 8) | 2 = 258.
			numericConstants[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16)
					| (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, and an empty string is returned on mismatch.
	private static String decodeString(byte[] data) {
		int len = data.length - 2;
		byte[] out = new byte[len];
		byte[] key = new byte[] {  };
		// For each byte i, the input is XORed with (i*13)&0xff and with a key byte at (i*7+3)&15,
		// then a key byte at i&15 is subtracted, with everything masked to 8 bits; + binds tighter
		// than &, so the first index is (i*7+3)&15.
		for (int i = 0; i < len; i++) {
			out[i] = (byte) ((((data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[i * 7 + 3 & 15] & 0xff)) - (key[i & 15] & 0xff)) & 0xff);
		}
		int sum = 0;
		for (int i = 0; i < len; i++) {
			// Rolling 16-bit hash over the decoded bytes: bytes 1 then 2 give 1, then 1*31+2 = 33.
			sum = (sum * 31 + (out[i] & 0xff)) & 0xffff;
		}
		// The checksum is read big-endian from the two trailing bytes, so a sum of 33 must be
		// stored as 0 followed by 33.
		int expected = ((data[len] & 0xff) << 8) | (data[len + 1] & 0xff);
		if (sum != expected) {
			return "";
		}
		try {
			// Only the first len bytes are turned into text, so the two checksum bytes never reach
			// the string.
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

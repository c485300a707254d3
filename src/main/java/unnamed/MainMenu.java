/*
 * Builds and runs a three-entry list menu. showMenu wraps each label in a MenuItem bound to a new
 * MainMenu whose kind comes from the constants table, and hands the list to ListScene. When an
 * entry runs, run2 dispatches on kind: it opens SettingsForm, logs out or in depending on Session,
 * or removes the DailyCounterStore entry for the current version and sends a message containing
 * the returned count through MessageFilter.sendToServer. Labels and constants are static and
 * filled once by the class initializer.
 */
package unnamed;

import java.util.Vector;

/**
 * Menu with three entries: opening the configuration form, logging out or in
 * depending on the current session, and querying {@link DailyCounterStore} for
 * the current version and showing the result.
 */
public final class MainMenu implements Task {

	private static int opaqueFlag = 0;
	private static String firstItemLabel;
	private static String loggedInLabel;
	private static String plainLabel;
	private static String thirdItemLabel;
	private static String logoutMessage;
	private static String statusPrefix;
	private static String statusSuffix;
	private static String constantsSource;
	private static int[] constants;
	static {
		initStrings();
		initConstants();
	}

	/**
	 * Picks the branch in run2. Only 0, 1 and 2 are handled, and any other value makes run2 do
	 * nothing.
	 */
	private final int kind;

	private MainMenu(int kind) {
		this.kind = kind;
	}


	/**
	 * Each payload byte is XORed with (i*13) and one key byte, then has a second key byte
	 * subtracted, modulo 256. The last two bytes hold a big-endian 16-bit checksum of the result,
	 * built as checksum*31+byte. For payload 0x41,0x42 it is 65, then 65*31+66=2081=0x0821. A
	 * checksum mismatch or an encoding failure yields "".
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
		// Four chars make one int, first char highest. Leftover chars are dropped, so a 10-char
		// source gives 2 ints.
		final int length = source.length() / 4;
		constants = new int[length];
		for (int i = 0; i < length; i++) {
			constants[i] = (source.charAt(i * 4) << 24)
					| (source.charAt(i * 4 + 1) << 16)
					| (source.charAt(i * 4 + 2) << 8)
					| source.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void run2() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		switch (kind) {
			case 0:
				SettingsForm.show();
				break;
			case 1:
				if (Session.getCurrent() != null) {
					// The task stack is cleared before logout, so no queued task runs against the
					// ended session.
					TaskScheduler.clearStack();
					Session.logout();
					MessageFilter.notify(logoutMessage);
				} else {
					Session.login();
				}
				break;
			case 2: {
				// remove's return value is placed between statusPrefix and statusSuffix.
				final int count = DailyCounterStore.remove(GameFacade.instance.getVersion());
				MessageFilter.sendToServer(statusPrefix + count + statusSuffix);
				break;
			}
		}
	}

	private static void initStrings() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		firstItemLabel = decodeString(new byte[]{});
		loggedInLabel = decodeString(new byte[]{});
		plainLabel = decodeString(new byte[]{});
		thirdItemLabel = decodeString(new byte[]{});
		logoutMessage = decodeString(new byte[]{});
		statusPrefix = decodeString(new byte[]{});
		statusSuffix = decodeString(new byte[]{});
		constantsSource = decodeString(new byte[]{});
	}

	public static void showMenu() {
		if (opaqueFlag != opaqueFlag) {
			int i = opaqueFlag;
		}
		final Vector items = new Vector();
		items.addElement(new MenuItem(firstItemLabel, new MainMenu(constants[0])));
		// The label reflects the session at the moment showMenu is called.
		items.addElement(new MenuItem(Session.getCurrent() != null ? loggedInLabel : plainLabel, new MainMenu(constants[1])));
		items.addElement(new MenuItem(thirdItemLabel, new MainMenu(constants[2])));
		ListScene.getInstance().layoutList(items, constants[0]);
	}

}

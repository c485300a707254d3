/*
 * Routes menu command numbers to screens and forms, and acts as the Task that runs after a text
 * prompt. handleCommand maps codes 23 to 29 to the show and open helpers. showMessage opens the
 * input dialog with a new ScreenCommand bound to a command index. When that task runs, the typed
 * text is parsed as an id and stored in StartupScreen.startState or ConnectScreen.defaultSlot
 * before that screen starts; input that parses below zero raises an alert whose item carries a
 * retry command.
 */
package unnamed;

public final class ScreenCommand implements Task
{
    /**
     * Compared with constants[2] to choose between the startup path and the connect path.
     */
    private final int index;
    /**
     * When set, run2 reopens a prompt instead of reading input.
     */
    private final boolean replaceMode;
    private static final int[] constants;
    private static String encodedKeysA;
    private static String encodedKeysB;
    private static String encodedKeysC;
    private static String encodedKeysD;

    static {
        initStrings();
        {
            // Each constant is packed into four consecutive chars
            final int count = encodedKeysA.length() / 4;
            constants = new int[count];
            for (int i = 0; i < count; i++) {
                constants[i] = (encodedKeysA.charAt(i * 4) << 24) | (encodedKeysA.charAt(i * 4 + 1) << 16) | (encodedKeysA.charAt(i * 4 + 2) << 8) | encodedKeysA.charAt(i * 4 + 3);
            }
        }
    }

    private ScreenCommand(final int index, final boolean replaceMode) {
        this.index = index;
        this.replaceMode = replaceMode;
    }

    public static void openOptionsForm() {
        SettingsForm.show();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(final byte[] data) {
        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = new byte[0];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((0xFF & data[i]) ^ (0xFF & i * 13) ^ (0xFF & key[i * 7 + 3 & 0xF])) - (0xFF & key[i & 0xF]) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            checksum = (checksum * 31 + (0xFF & decoded[j]) & 0xFFFF);
        }
        if (checksum != (((0xFF & data[length]) << 8) | (0xFF & data[length + 1]))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    public static void showScreenA() {
        CooldownScreen.getInstance().syncState();
    }

    public static void showScreenB() {
        SyncSettingsForm.open();
    }

    @Override
    public final void run2() {
        if (!this.replaceMode) {
            final int id;
            // A null dialog parses as constants[0]; ids below zero go to the alert branch.
            if ((id = parseIntOrDefault(Game.inputDialog == null ? null : Game.inputDialog.getText())) >= 0) {
                if (this.index == constants[2]) {
                    StartupScreen.startState = id;
                    StartupScreen.launch();
                    return;
                }
                ConnectScreen.defaultSlot = id;
                ConnectScreen.start();
            }
            else if (Game.alertScreen != null) {
                // The retry item wraps a command with the same index and replaceMode taken from
                // constants[2], so choosing it reopens the matching prompt.
                Game.alertScreen.open(encodedKeysB, new MenuItem("", new ScreenCommand(this.index, constants[2] != 0)), null);
            }
            return;
        }
        // In replace mode the same index test picks showScreenF or showScreenD.
        if (this.index == constants[2]) {
            showScreenF();
            return;
        }
        showScreenD();
    }

    public static int parseIntOrDefault(final String text) {
        if (text == null) {
            return constants[0];
        }
        final String trimmed;
        // Whitespace-only text counts as missing; " 42 " parses to 42 after trimming, while "abc"
        // returns constants[1].
        if ((trimmed = text.trim()).length() == 0) {
            return constants[0];
        }
        try {
            return Integer.parseInt(trimmed);
        }
        catch (NumberFormatException e) {
            return constants[1];
        }
    }

    static void showMessage(final int commandIndex, final String text) {
        final MessageScreen messageScreen;
        if ((messageScreen = Game.inputDialog) != null) {
            messageScreen.showStyled(encodedKeysC, new ScreenCommand(commandIndex, constants[0] != 0), constants[2]);
            // Null text skips the prefill.
            if (text != null) {
                messageScreen.setText(text);
            }
        }
    }

    public static void showScreenD() {
        showMessage(constants[0], null);
    }

    public static boolean handleCommand(final int command) {
        // Codes 23 to 29 return constants[2] != 0 as their result; any other code opens nothing
        // and returns constants[0] != 0.
        switch (command) {
            case 23: {
                showScreenA();
                return constants[2] != 0;
            }
            case 24: {
                showScreenC();
                return constants[2] != 0;
            }
            case 25: {
                showScreenD();
                return constants[2] != 0;
            }
            case 26: {
                showScreenB();
                return constants[2] != 0;
            }
            case 27: {
                showScreenF();
                return constants[2] != 0;
            }
            case 28: {
                showScreenE();
                return constants[2] != 0;
            }
            case 29: {
                openOptionsForm();
                return constants[2] != 0;
            }
            default: {
                return constants[0] != 0;
            }
        }
    }

    public static void showScreenC() {
        IntervalSettingsForm.open();
    }

    private static void initStrings() {
        // encodedKeysA is filled here as well, and the static block reads it right after this
        // call.
        encodedKeysD = decode(new byte[0]);
        encodedKeysC = decode(new byte[0]);
        encodedKeysB = decode(new byte[0]);
        encodedKeysA = decode(new byte[0]);
    }

    public static void showScreenF() {
        // Unless speed equals constants[1], the user is prompted with the current startState
        // prefilled under index constants[2]; otherwise encodedKeysD goes straight to the server.
        if (GameFacade5.instance.getSpeed() != constants[1]) {
            showMessage(constants[2], String.valueOf(StartupScreen.startState));
            return;
        }
        MessageFilter.sendToServer(encodedKeysD);
    }

    public static void showScreenE() {
        AutoPlayTask.start();
    }
}

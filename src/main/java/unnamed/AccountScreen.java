/*
 * Runs a singleton account screen over the live game world, switching on the static inGame flag
 * between a text form (name and password, plus two more fields in dual mode) and a short list of
 * selectable labels. The static initializer fills the strings and the integer table numbers, which
 * most methods index instead of literals. saveData and loadData persist nickname, credentials,
 * score and flags to one record in a fixed field order. Key, pointer and command callbacks
 * (onCommand, onListCommand, handleSelection) lead to ProtocolSender calls such as login and
 * registerAccount, or to other screens, menus and confirm dialogs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class AccountScreen extends GameScreen3
{
    /**
     * Starting nickname that the constructor copies into the nickname field; decoded in
     * initStrings.
     */
    private static String defaultNickname;

    /**
     * Stored password sent by login when the name field is empty; login clears it when typed
     * credentials are used instead.
     */
    private String userPassword;

    /**
     * Stored email that pairs with userPassword; when it is non-empty, show() builds the longer
     * label list and handleSelection and showSaveDialog ask for confirmation before continuing.
     */
    private String userEmail;

    private static String separator;
    public static String statusText2;

    /**
     * Starts from the table in the static initializer, is persisted by saveData, and when loadData
     * reads it as false the save record is deleted.
     */
    public static boolean unlocked;

    /**
     * Besides driving the toggle, this decides whether saveData writes and loadData reads the two
     * extra field texts, so it must hold the same value at save and load time or every later field
     * in the record is read from the wrong offset.
     */
    private boolean showExtra;

    /** Whether the extra registration fields are shown. */
    public boolean dualMode;

    /**
     * Set and clamped in initLayout; public so the layoutDialog call that receives this screen can
     * read it.
     */
    public int slideX;

    public int slideY;

    /**
     * Vertical position at which drawContent draws the icon image; onHide moves it toward
     * targetScroll.
     */
    private int scrollOffset;

    /**
     * Resting position for scrollOffset; initLayout sets it to panelY / numbers[3], and
     * drawContent compares the footer position against it.
     */
    private int targetScroll;
    /**
     * Entries of the list shown in inGame mode; besides the text, the array length is read by
     * login and handleSelection to tell which of the two list layouts built by show() is active.
     */
    private String[] labels;
    /**
     * Row chosen in list mode; numbers[1] serves as the no-selection value, for which drawContent
     * skips the highlight and a pointer release runs no action.
     */
    private byte selectedIndex;
    /**
     * Persisted by saveData and restored by loadData; its starting value comes from the table.
     */
    public static int totalScore;
    /**
     * Form row that has keyboard focus; update wraps it between numbers[4] and numbers[5] in dual
     * mode or numbers[3] otherwise, and onHide treats numbers[3] in non-dual mode as the toggle
     * row.
     */
    private int focusIndex;

    /**
     * Position of the extra-fields toggle, used by drawContent to draw it and by update for its
     * touch area; this class never assigns these.
     */
    public int iconX;
    public int iconY;

    /**
     * Selects list mode (true) or form mode (false) in update, drawContent, onHide and login; set
     * by show, setCredentials and command 1.
     */
    public static boolean inGame = false;

    public TextInputField nameField;
    public TextInputField passwordField;
    public TextInputField emailField;
    public TextInputField codeField;
    /**
     * Rows in list mode are laid out from panelY + headerOffset, each rowHeight tall, so row i
     * starts at panelY + headerOffset + i * rowHeight for both drawing and hit testing.
     */
    public int headerOffset;
    public int rowHeight;

    /**
     * Recreated by every onShow call and assigned to backScreen there and by command 1.
     */
    MenuItem startItem;
    /**
     * Persisted flag written by setCredentials and login; when it is set, the first list entry
     * opens LevelSelectScreen3 directly instead of checking the typed fields.
     */
    public static boolean pendingSend;
    /**
     * Marks that a pointer press landed on a list row, so update keeps tracking drags and acts on
     * the release.
     */
    private boolean touchHeld;
    /**
     * Assigned to nextScreen by show() and command 1; it reuses the back label text but carries
     * the id numbers[12].
     */
    MenuItem helpItem;

    /**
     * Becomes nextScreen once registerAccount has sent the registration.
     */
    MenuItem backItem;

    /**
     * toggleExtra writes this item's text, so onShow must have created it before the first toggle.
     */
    private MenuItem toggleItem;

    /** Panel bounds. */
    public int panelX;
    /**
     * Panel geometry that initLayout reads after calling Game.painter.layoutDialog(this); this
     * class never assigns the panel fields itself.
     */
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Set to the current time by loadAssets and by a valid registration in command 3.
     */
    public long lastTime;

    /**
     * Holds the single object created lazily by getInstance.
     */
    public static AccountScreen instance;
    /**
     * Persisted name shown with nicknamePrefix in form mode; login sends its hashCode, so it must
     * never be null.
     */
    private String nickname;

    /**
     * Built by onShow and installed as nextScreen by onHide whenever dual mode is on.
     */
    private MenuItem optionItem;
    private static String loginLabel;
    private static String registerLabel;
    private static String loggedInLabel;
    private static String imageResourcePath;
    private static String imageFileSuffix;
    private static String codePlaceholder;

    /**
     * Integer table filled by initNumbers; indices stand for the constants used across the class,
     * so changing an entry changes every place that reads it.
     */
    private static int[] numbers;
    private static int opaqueFlag;

    /**
     * Confirmation text shown by command 3 when the code field is filled in.
     */
    private static String pendingConfirmText;
    /**
     * Name of the record deleted by command 55 and by loadData when unlocked is false.
     */
    private static String saveRecordName;

    private static String nicknamePrefix;
    private static String codeLabel;
    private static String codeLabelColon;
    private static String footerHint;
    private static String menuLogPrefix;
    private static String logSeparator;
    private static String unsavedConfirmText;
    private static String saveLogMessage;
    /**
     * Written first into the account record and sent with each login; loadData wipes every record
     * store when the stored value differs from it.
     */
    private static String gameId;
    /**
     * Record that saveData writes and loadData reads; loadData deletes it when reading fails.
     */
    private static String accountRecordName;
    private static String stateLogPrefix;
    private static String sendLogMessage;
    private static String loginLogPrefix;
    /**
     * Packed character form of the integer table; initStrings assigns it and initNumbers unpacks
     * it.
     */
    private static String encodedNumbers;

    /**
     * Order matters: initStrings assigns encodedNumbers as its last step and initNumbers unpacks
     * it, and totalScore and unlocked read the table, so all three steps must follow in this
     * order.
     */
    static
    {
        initStrings();
        initNumbers();
        totalScore = numbers[4];
        unlocked = numbers[4] != 0;
    }

    /**
     * Builds the four input fields, gives them input modes and starting values, and fills a first
     * label list at indices numbers[4], numbers[2] and numbers[3]; initLayout then reads Game
     * screen sizes and Game.painter and points the camera at the player, so those must be ready
     * before the first getInstance call.
     */
    public AccountScreen()
    {
        this.nameField = new TextInputField();
        this.passwordField = new TextInputField();
        this.emailField = new TextInputField();
        this.codeField = new TextInputField();
        this.showExtra = numbers[2] != 0;
        this.dualMode = numbers[4] != 0;
        this.nickname = defaultNickname;
        this.lastTime = 0L;
        this.labels = new String[numbers[5]];
        this.labels[numbers[4]] = loginLabel;
        this.labels[numbers[2]] = loggedInLabel;
        this.labels[numbers[3]] = registerLabel;
        this.userEmail = "";
        this.userPassword = "";
        this.initLayout();
        this.nameField.setFocus(numbers[2] != 0);
        this.nameField.setInputMode(numbers[4]);
        this.passwordField.setInputMode(numbers[3]);
        this.emailField.setInputMode(numbers[3]);
        this.codeField.setInputMode(numbers[4]);
        this.codeField.placeholder = codePlaceholder;
        this.focusIndex = numbers[4];
        // When MathUtil finds no string under recordKey, ItemStore.saveAllResources is run.
        String savedValue = MathUtil.loadString(MathUtil.recordKey);
        if (savedValue == null)
        {
            ItemStore.saveAllResources();
        }
    }

    /**
     * Passes the key to only the first focused field in the order name, password, email, code,
     * even if several report focus, and then always to the superclass handler.
     */
    @Override
    public final void onKeyPressed(int key)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        if (this.nameField.isFocused())
        {
            this.nameField.handleKeyPress(key);
        }
        else if (this.passwordField.isFocused())
        {
            this.passwordField.handleKeyPress(key);
        }
        else if (this.emailField.isFocused())
        {
            this.emailField.handleKeyPress(key);
        }
        else if (this.codeField.isFocused())
        {
            this.codeField.handleKeyPress(key);
        }

        super.onKeyPressed(key);
    }

    /**
     * In form mode, while this is the current screen and no popup is open, ticks the visible
     * fields and exposes the focused field's item as pauseScreen; the code field is ticked in dual
     * mode but never exposed. Otherwise pauseScreen is cleared. It then eases the scroll, may
     * replace pauseScreen with the toggle item or set the options item as nextScreen, and updates
     * the world.
     */
    @Override
    public final void onHide()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        if (!inGame && this == Game.currentScreen && Game.popup == null && !inGame)
        {
            this.nameField.tick();
            this.passwordField.tick();
            if (this.dualMode)
            {
                this.emailField.tick();
                this.codeField.tick();
            }

            if (this.nameField.isFocused())
            {
                super.pauseScreen = this.nameField.getItem();
            }
            else if (this.passwordField.isFocused())
            {
                super.pauseScreen = this.passwordField.getItem();
            }
            else if (this.emailField.isFocused())
            {
                super.pauseScreen = this.emailField.getItem();
            }
        }
        else
        {
            super.pauseScreen = null;
        }

        if (this.targetScroll != this.scrollOffset)
        {
            // The remaining gap is arithmetic-shifted right by numbers[2] bits each call, so a
            // fraction of it is closed each time; with a shift of 1, offset 0 and target 40 step
            // to 20, 30, 35. A gap of 1 shifts to 0, so the offset can rest one short of a target
            // above it.
            this.scrollOffset += this.targetScroll - this.scrollOffset >> numbers[2];
        }

        if (!this.dualMode)
        {
            // Placed after the field checks, so on the toggle row this overrides any field item
            // chosen above.
            if (this.focusIndex == numbers[3])
            {
                super.pauseScreen = this.toggleItem;
            }
        }
        else
        {
            super.nextScreen = this.optionItem;
        }

        Game.world.updateWorld();
    }

    /**
     * Recreates all five menu items on every call, so items held from an earlier show are no
     * longer the ones this screen compares or assigns.
     */
    @Override
    public final void onShow()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        this.startItem = new MenuItem(StringTable.userInfoSeparator, numbers[4]);
        this.optionItem = new MenuItem(StringTable.optionsLabel, numbers[5]);
        this.backItem = new MenuItem(StringTable.backLabel, numbers[2]);
        this.toggleItem = new MenuItem(StringTable.showExtraLabel, numbers[3]);
        this.helpItem = new MenuItem(StringTable.backLabel, numbers[12]);
        backScreen = this.startItem;
    }

    /**
     * Actions 0 and 1 switch dualMode and re-run the dialog layout so the panel fits the new field
     * count, with action 1 restoring the constructor's value; 2 to 5 open messages, the input
     * dialog or LevelSelectScreen2; 6, 7 and unknown actions do nothing.
     */
    @Override
    public final void onListCommand(int action, int param)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        switch (action)
        {
            case 0 :
                this.dualMode = numbers[2] != 0;
                Game.painter.layoutDialog(this);
                break;
            case 1 :
                this.dualMode = numbers[4] != 0;
                Game.painter.layoutDialog(this);
                break;
            case 2 :
                Game.showMessage(StringTable.pageItalicStart, numbers[0]);
                break;
            case 3 :
                Game.showMessage(StringTable.warningText, numbers[21], null);
                break;
            case 4 :
                Game.inputDialog.showText(StringTable.cacheFlushMarker, numbers[22], numbers[5]);
                break;
            case 5 :
                LevelSelectScreen2.getInstance().show();
                break;
            case 6 :
            case 7 :
            default :
                break;
            case 8 :
                // Whether or not the socket is connected, the text message below is still sent
                // after the dialog is cleared or the popup closed.
                if (!SocketClient.getInstance().connected)
                {
                    Game.showStatusText(StringTable.notConnectedText);
                    Game.clearDialog();
                }
                else
                {
                    Game.closePopup();
                }

                ProtocolSender.getInstance().sendTextMessage((byte) numbers[23], (String) null);
                break;
            case 9 :
                Game.showMessage(StringTable.resetWarningPrefix + StringTable.resetWarningSuffix);
                // Shows the reset warning and then removes every record store, account and save
                // records included.
                ItemStore.deleteAllRecordStores();
        }
    }

    /**
     * Writes gameId, the state byte, nickname, email, password, the two typed field texts when
     * showExtra is on, totalScore, unlocked and pendingSend, in exactly the order loadData reads
     * them. The extra texts come from getInstance(), which is this object only when it is the
     * singleton. DataOutputStream writes straight into the byte buffer, so the bytes are complete
     * before close; on any exception the trace is printed and no record is saved.
     */
    public final void saveData()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        System.out.println(saveLogMessage);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);

        try
        {
            out.writeUTF(gameId);
            out.writeByte(state);
            out.writeUTF(this.nickname);
            out.writeUTF(this.userEmail);
            out.writeUTF(this.userPassword);
            if (this.showExtra)
            {
                out.writeUTF(getInstance().nameField.getText());
                out.writeUTF(getInstance().passwordField.getText());
            }

            out.writeInt(totalScore);
            out.writeBoolean(unlocked);
            out.writeBoolean(pendingSend);
            MathUtil.saveRecord(accountRecordName, buffer.toByteArray());
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given credentials and clears both typed fields, which steers login into the
     * branch that sends the stored email and password; the email is printed to the console.
     */
    public final void setCredentials(String email, String password)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        System.out.println(new StringBuilder(loginLogPrefix).append(email).toString());
        this.userEmail = email;
        this.userPassword = password;
        this.nameField.setText("");
        this.passwordField.setText("");
        pendingSend = numbers[2] != 0;
        inGame = numbers[4] != 0;
        this.login();
    }

    /**
     * Picks a provisional targetScroll from the screen height, clamps slideX between numbers[15]
     * and numbers[16], and derives slideY from the leftover width. Narrow screens up to
     * numbers[18] replace both with fixed values, and cellSize adjusts slideY. After the painter
     * lays out the dialog, scroll target and offset are both reset from panelY, and the camera is
     * set to follow the player.
     */
    public final void initLayout()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        if (Game.screenHeight > numbers[11])
        {
            this.targetScroll = Game.bottomY - numbers[13];
        }
        else
        {
            this.targetScroll = Game.bottomY - numbers[14];
        }

        this.scrollOffset = numbers[7];
        this.slideX = Game.screenWidth - numbers[10];
        if (this.slideX < numbers[15])
        {
            this.slideX = numbers[15];
        }

        if (this.slideX > numbers[16])
        {
            this.slideX = numbers[16];
        }

        // Leftover width is shifted right by numbers[2] before the offset is added; for a screen
        // 240 wide, slideX 200 and a shift of 1, this gives 20 plus numbers[17].
        this.slideY = (Game.screenWidth - this.slideX >> numbers[2]) + numbers[17];
        if (Game.screenWidth <= numbers[18])
        {
            this.slideX = numbers[13];
            this.slideY = (Game.screenWidth - this.slideX >> numbers[2]) + numbers[19];
        }

        this.slideY -= (ScreenBase.cellSize - numbers[2]) * numbers[20];
        Game.painter.layoutDialog(this);
        this.targetScroll = this.panelY / numbers[3];
        this.scrollOffset = this.targetScroll;
        Camera.getInstance().followedActor = GameMidlet.player;
        Camera.getInstance().followTarget();
    }

    /** Decodes an obfuscated UTF-8 string; returns an empty string if its checksum does not match. */
    private static String decodeString(byte[] encoded)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // The last two bytes hold a checksum, so only the bytes before them are decoded.
        int length = encoded.length - 2;
        byte[] plain = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++)
        {
            // Java binds & tighter than ^, so each byte is XORed with the low byte of i * 13 and
            // with the key byte at (i * 7 + 3) & 15, then the key byte at i & 15 is subtracted
            // modulo 256.
            plain[i] = (byte) ((encoded[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }

        int checksum = 0;
        for (int j = 0; j < length; j++)
        {
            // Rolling hash over the decoded bytes, kept to 16 bits; for bytes 65 and 66 it is 65 *
            // 31 + 66 = 2081.
            checksum = checksum * 31 + (plain[j] & 0xFF) & 0xFFFF;
        }

        // Reads the stored checksum big-endian, so 2081 would be stored as the bytes 0x08 and
        // 0x21.
        int expected = (encoded[length] & 0xFF) << 8 | encoded[length + 1] & 0xFF;
        if (checksum != expected)
        {
            return "";
        }
        try
        {
            // Any exception from building the string also yields an empty result.
            return new String(plain, 0, length, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Handles screen commands: 0 goes back, 1 switches to the list with three entries, 2 toggles
     * the extra fields, 3 validates registration input, 51 and 101 register, 54 exits, 55 saves
     * and exits, 100 runs the input dialog text, 102 opens the option menu, 104 acts on the list
     * selection; 52, 103 and unknown commands do nothing.
     */
    @Override
    public final void onCommand(int command, int param)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        switch (command)
        {
            case 0 :
                ScreenNavigator.goBack();
                return;
            case 1 :
                inGame = numbers[2] != 0;
                backScreen = this.startItem;
                super.nextScreen = this.helpItem;
                this.selectedIndex = (byte) numbers[4];
                this.labels = new String[numbers[5]];
                // The first label gets ", " and the typed name appended only when a name is
                // present, so a name of abc yields loggedInLabel followed by ", abc".
                this.labels[numbers[4]] = new StringBuilder(loggedInLabel).append(!this.nameField.getText().equals("") ? new StringBuilder(", ").append(this.nameField.getText()).toString() : "").toString();
                this.labels[numbers[2]] = loginLabel;
                this.labels[numbers[3]] = registerLabel;
                return;
            case 2 :
                this.toggleExtra();
                return;
            case 3 :
                // Checks run in order and stop at the first failure, each showing its own entry of
                // registerErrors.
                if (this.nameField.getText().equals(""))
                {
                    Game.showMessage(StringTable.registerErrors[numbers[4]]);
                    return;
                }
                if (this.passwordField.getText().equals(""))
                {
                    Game.showMessage(StringTable.registerErrors[numbers[2]]);
                    return;
                }
                if (this.emailField.getText().equals(""))
                {
                    Game.showMessage(StringTable.registerErrors[numbers[3]]);
                    return;
                }
                // The third field must repeat the password field's text exactly; comparison is
                // case-sensitive.
                if (!this.passwordField.getText().equals(this.emailField.getText()))
                {
                    Game.showMessage(StringTable.registerErrors[numbers[5]]);
                    return;
                }
                Game.clearInput();
                this.lastTime = System.currentTimeMillis();
                // With no code entered the option menu opens; otherwise a confirmation is shown
                // with id numbers[24].
                if (this.codeField.getText().equals(""))
                {
                    showOptionMenu();
                    return;
                }
                Game.showMessage(pendingConfirmText, numbers[24]);
                return;
            case 50 :
                Game.showMessage(StringTable.registerInfo);
                return;
            case 51 :
                this.registerAccount();
                return;
            case 52 :
                return;
            case 54 :
                GameMidlet.exitApp();
                return;
            case 55 :
                // unlocked is set before saving so the stored record carries it, and the save
                // record is then removed before exiting.
                unlocked = numbers[4] != 0;
                this.saveData();
                ItemStore.deleteRecordStore(saveRecordName);
                GameMidlet.exitApp();
                return;
            case 100 :
            {
                String input;
                // An empty input dialog text is ignored and no task runs.
                if ((input = Game.inputDialog.getText()).equals(""))
                {
                    return;
                }
                new StringArgTask(this, input).run2();
                return;
            }
            case 101 :
                this.registerAccount();
                return;
            case 102 :
                showOptionMenu();
                return;
            case 103 :
                return;
            case 104 :
                this.handleSelection();
                break;
            default :
                break;
        }
    }

    /**
     * Sends the nickname's hash first. In list mode, when the selected row and list length match
     * one of two combinations, it connects and disconnects with code numbers[30] and stops there.
     * Otherwise an empty name field means the stored email and password are sent; a typed name
     * clears the stored pair and sends the lowercased name with the typed password. Each login
     * also carries gameId.
     */
    public final void login()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        Game.clearDialog();
        ProtocolSender.getInstance().sendSize(getInstance().nickname.hashCode());
        System.out.println(new StringBuilder(stateLogPrefix).append(inGame).append(logSeparator).append(this.selectedIndex).toString());
        if (inGame && (this.selectedIndex == 0 && this.labels.length == numbers[3] || this.selectedIndex == numbers[2] && this.labels.length == numbers[5]))
        {
            ProtocolSender sender = ProtocolSender.getInstance();
            System.out.println(sendLogMessage);
            sender.connect((byte) numbers[30]);
            sender.disconnect();
            return;
        }
        if (this.nameField.getText().equals(""))
        {
            ProtocolSender.getInstance().sendLoginDetails(this.userEmail, this.userPassword, gameId);
            pendingSend = numbers[2] != 0;
            return;
        }
        pendingSend = numbers[4] != 0;
        this.userEmail = "";
        this.userPassword = "";
        ProtocolSender.getInstance().sendLoginDetails(this.nameField.getText().toLowerCase(), this.passwordField.getText(), gameId);
    }

    /**
     * Reads the account record in the same order saveData writes it; a missing record leaves every
     * field unchanged. On a read error the record is deleted, but the two checks below still run
     * with whatever was read before the failure.
     */
    public final void loadData()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        DataInputStream stream;
        if ((stream = ItemStore.openStream(accountRecordName)) != null)
        {
            String version = "";
            try
            {
                version = stream.readUTF();
                state = stream.readByte();
                this.nickname = stream.readUTF();
                this.userEmail = stream.readUTF();
                this.userPassword = stream.readUTF();
                if (this.showExtra)
                {
                    this.nameField.setText(stream.readUTF());
                    this.passwordField.setText(stream.readUTF());
                }
                totalScore = stream.readInt();
                unlocked = stream.readBoolean();
                pendingSend = stream.readBoolean();
                stream.close();
            }
            catch (Exception e)
            {
                ItemStore.deleteRecordStore(accountRecordName);
            }
            // A false unlocked flag discards the separate save record.
            if (!unlocked)
            {
                ItemStore.deleteRecordStore(saveRecordName);
            }
            // A stored identifier that differs from gameId clears every record store, including
            // the record just read.
            if (!gameId.equals(version))
            {
                ItemStore.deleteAllRecordStores();
            }
        }
    }

    /**
     * Runs the session action at once when no email is stored or a name is typed; only a stored
     * email with an empty name field asks for confirmation first, passing the action to run.
     */
    private void showSaveDialog()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        InitSessionAction action = new InitSessionAction(this);
        if (this.userEmail.equals("") || !this.nameField.getText().equals(""))
        {
            action.run2();
            return;
        }
        Game.showConfirm(unsavedConfirmText, action);
    }

    /** Build and show the secondary options menu. */
    private static void showOptionMenu()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // Builds a two-entry menu whose items carry the command ids numbers[25] and numbers[26].
        Vector items = new Vector();
        items.addElement(new MenuItem(StringTable.cacheMissesLabel, numbers[25]));
        items.addElement(new MenuItem(StringTable.exitMenuLabel, numbers[26]));
        Game.showMenu(StringTable.rangeHeaderName, items);
    }

    /**
     * Draws the screen content first, then the superclass layer, then overlays on top of both.
     */
    @Override
    public final void paint(Graphics graphics)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        this.drawContent(graphics);
        super.paint(graphics);
        Game.paintOverlays(graphics);
    }

    public final void setNickname(String nickname)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        this.nickname = nickname;
    }

    /**
     * Shows the same message with the same id as list action 2.
     */
    @Override
    public final void onEnter()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        Game.showMessage(StringTable.pageItalicStart, numbers[0]);
    }

    /**
     * Always draws the world, entities and floaters first. List mode draws the panel, a highlight
     * on the selected row and the labels in rows below headerOffset; form mode, drawn only when no
     * dialog is active and this is the current screen, draws the clipped panel, the fields and
     * their captions. The countdown text, footer hint and icon image follow in both modes.
     */
    @Override
    public final void drawContent(Graphics graphics)
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        Game.world.renderWorld(graphics);
        Game.world.paintEntities(graphics);
        Game.paintFloaters(graphics);

        if (inGame)
        {
            Game.painter.drawSlot(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, numbers[4]);
            // After this translate, row coordinates are relative to the panel's top-left corner
            // plus headerOffset.
            graphics.translate(this.panelX, this.panelY + this.headerOffset);
            if (this.selectedIndex != numbers[1])
            {
                Game.painter.drawHighlight(graphics, numbers[23] * ScreenBase.cellSize, this.selectedIndex * this.rowHeight, this.panelWidth - numbers[27] * ScreenBase.cellSize, this.rowHeight);
            }

            for (int index = numbers[4]; index < this.labels.length; ++index)
            {
                // Each label is placed horizontally at panelWidth / numbers[3], and its y is the
                // row top plus rowHeight / numbers[3] minus the font's line height / numbers[3].
                Game.font.drawText(graphics, this.labels[index], this.panelWidth / numbers[3], index * this.rowHeight + this.rowHeight / numbers[3] - Game.font.getLineHeight() / numbers[3], numbers[3]);
            }

        }
        else if (Game.activeDialog == null && this == Game.currentScreen)
        {
            Game.painter.drawSlot(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, numbers[4]);
            graphics.setClip(this.panelX + numbers[28], this.panelY + numbers[28], this.panelWidth - numbers[29], this.panelHeight - numbers[29]);
            // The nickname caption is drawn only for a non-empty nickname while the
            // LevelSelectScreen2 value at numbers[28] is 0.
            if (!this.nickname.equals("") && LevelSelectScreen2.getInstance().values[numbers[28]] == 0)
            {
                Game.painter.drawCaption(graphics, new StringBuilder(nicknamePrefix).append(this.nickname).toString(), this.panelX + this.panelWidth - numbers[29], this.panelY + this.panelHeight - ScreenBase.stateC - numbers[28], numbers[2]);
            }

            this.nameField.paint(graphics);
            // The inset clip is set again so the captions use the same clip whatever the name
            // field's paint left behind.
            graphics.setClip(this.panelX + numbers[28], this.panelY + numbers[28], this.panelWidth - numbers[29], this.panelHeight - numbers[29]);
            int labelX;
            // If the caption fits in the gap between the panel edge and the name field, it is
            // placed inside the gap (gap 80 and caption 50 give 30 / numbers[3] +
            // ScreenBase.score); otherwise it is right-aligned numbers[23] to the left of the
            // field.
            if ((labelX = Game.font.stringWidth(StringTable.nameLabel + ":")) < this.nameField.originX - this.panelX)
            {
                labelX = (this.nameField.originX - this.panelX - labelX) / numbers[3] + ScreenBase.score;
            }
            else
            {
                labelX = this.nameField.originX - labelX - numbers[23];
            }
            Game.painter.drawCaption(graphics, StringTable.nameLabel, this.panelX + labelX, this.nameField.originY + this.nameField.viewHeight / numbers[3] - ScreenBase.stateC / numbers[3], numbers[4]);
            Game.painter.drawCaption(graphics, StringTable.pageTableHeadMarker + ":", this.panelX + labelX, this.passwordField.originY + this.nameField.viewHeight / numbers[3] - ScreenBase.stateC / numbers[3], numbers[4]);
            // Outside dual mode only the toggle is drawn here; in dual mode the two extra captions
            // and fields take its place.
            if (!this.dualMode)
            {
                Game.painter.drawToggle(graphics, this.iconX, this.iconY, this.focusIndex, this.showExtra);
            }
            else
            {
                Game.painter.drawCaption(graphics, StringTable.emailLabel, this.panelX + labelX, this.emailField.originY + this.nameField.viewHeight / numbers[3] - ScreenBase.stateC, numbers[4]);
                Game.painter.drawCaption(graphics, StringTable.pageTableHeadMarker + ":", this.panelX + labelX, this.emailField.originY + this.nameField.viewHeight / numbers[3], numbers[4]);
                Game.painter.drawCaption(graphics, codeLabel, this.panelX + labelX, this.codeField.originY + this.nameField.viewHeight / numbers[3] - ScreenBase.stateC, numbers[4]);
                Game.painter.drawCaption(graphics, codeLabelColon, this.panelX + labelX, this.codeField.originY + this.nameField.viewHeight / numbers[3], numbers[4]);
                this.emailField.paint(graphics);
                this.codeField.paint(graphics);
            }

            this.passwordField.paint(graphics);
        }

        String timeText;
        // Drawn only when the timer returns text, at the row numbers[5] below the list start.
        if ((timeText = CountdownTimer.remainingTimeText()) != null)
        {
            Game.textPainter.drawText(graphics, timeText, this.panelWidth / numbers[3], numbers[5] * this.rowHeight + this.rowHeight / numbers[3] - Game.font.getLineHeight() / numbers[3] + numbers[23], numbers[3]);
        }

        Game.paintFloaters(graphics);
        // The footer goes above the panel unless that would overlap the icon image drawn at
        // targetScroll, in which case it moves below the panel.
        int footerY = this.panelY - ScreenBase.stateB - numbers[5];
        if (GameScreen3.iconImage != null && footerY < this.targetScroll + GameScreen3.iconImage.getHeight() / numbers[3])
        {
            footerY = this.panelY + this.panelHeight + numbers[28];
        }

        Game.textPainter.drawText(graphics, footerHint, Game.centerX, footerY, numbers[3]);
        graphics.drawImage(GameScreen3.iconImage, Game.centerX, this.scrollOffset, numbers[5]);
    }

    /**
     * Form mode toggles the extra fields on a pointer release inside the toggle area, moves focus
     * with the two navigation keys, and gives focus to the row that focusIndex names. List mode
     * moves the selection with keys, selects a row on pointer press, tracks drags while touchHeld
     * and runs handleSelection on release. Both modes end with the superclass update.
     */
    @Override
    public final void update()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        if (!inGame)
        {
            if (Game.pointerReleased && Game.pointerInside(numbers[4], numbers[4], Game.screenWidth, Game.screenHeight) && Game.pointerInside(this.iconX - numbers[27], this.iconY, numbers[15], GameScreen3.marginX * ScreenBase.cellSize + numbers[27]))
            {
                this.toggleExtra();
            }

            if (Game.keyStates[numbers[3]])
            {
                if (this.focusIndex > 0)
                {
                    this.focusIndex -= numbers[2];
                }
                else
                {
                    // Moving up from the first row wraps to the last row, which is numbers[5] in
                    // dual mode and numbers[3] otherwise.
                    this.focusIndex = this.dualMode ? numbers[5] : numbers[3];
                }
            }

            if (Game.keyStates[numbers[29]])
            {
                if (this.focusIndex < (this.dualMode ? numbers[5] : numbers[3]))
                {
                    this.focusIndex += numbers[2];
                }
                else
                {
                    this.focusIndex = numbers[4];
                }
            }

            if (Game.keyStates[numbers[3]] || Game.keyStates[numbers[29]])
            {
                // Input is flushed after a focus move, and focus is then reassigned so that
                // normally only the field named by focusIndex keeps it.
                Game.flushInput();
                if (this.focusIndex == 0)
                {
                    this.nameField.setFocus(numbers[2] != 0);
                    this.passwordField.setFocus(numbers[4] != 0);
                    this.emailField.setFocus(numbers[4] != 0);
                    this.codeField.setFocus(numbers[4] != 0);
                }
                else if (this.focusIndex == numbers[2])
                {
                    this.nameField.setFocus(numbers[4] != 0);
                    this.passwordField.setFocus(numbers[2] != 0);
                    this.emailField.setFocus(numbers[4] != 0);
                    this.codeField.setFocus(numbers[4] != 0);
                }
                else if (this.focusIndex == numbers[3])
                {
                    // On this row outside dual mode the email and code fields keep their previous
                    // focus, and pauseScreen is cleared so onHide can expose the toggle item.
                    this.nameField.setFocus(numbers[4] != 0);
                    this.passwordField.setFocus(numbers[4] != 0);
                    super.pauseScreen = null;
                    if (this.dualMode)
                    {
                        this.emailField.setFocus(numbers[2] != 0);
                        this.codeField.setFocus(numbers[4] != 0);
                    }
                }
                else
                {
                    this.nameField.setFocus(numbers[4] != 0);
                    this.passwordField.setFocus(numbers[4] != 0);
                    this.emailField.setFocus(numbers[4] != 0);
                    this.codeField.setFocus(numbers[2] != 0);
                }
            }

            super.update();
        }
        else
        {
            if (Game.isKeyDown(numbers[3]))
            {
                this.selectedIndex = (byte) (this.selectedIndex - numbers[2]);
                // selectedIndex is a byte, so stepping below zero wraps to the last label index
                // and stepping past the end wraps to numbers[4].
                if (this.selectedIndex < 0)
                {
                    this.selectedIndex = (byte) (this.labels.length - numbers[2]);
                }
            }
            else if (Game.isKeyDown(numbers[29]))
            {
                this.selectedIndex = (byte) (this.selectedIndex + numbers[2]);
                if (this.selectedIndex >= this.labels.length)
                {
                    this.selectedIndex = (byte) numbers[4];
                }
            }

            if (Game.pointerPressed)
            {
                // The loop stops at the first row that contains the pointer, so overlapping hit
                // areas resolve to the topmost index.
                for (int index = numbers[4]; index < this.labels.length; ++index)
                {
                    if (Game.hitItem(this.panelX, this.panelY + this.headerOffset + index * this.rowHeight, this.panelWidth, this.rowHeight))
                    {
                        this.selectedIndex = (byte) index;
                        Game.pointerPressed = numbers[4] != 0;
                        this.touchHeld = numbers[2] != 0;
                        break;
                    }
                }
            }

            if (this.touchHeld)
            {
                // Dragging off the pressed row clears the selection, so the later release runs no
                // action.
                if (Game.pointerHeld && !Game.hitItem(this.panelX, this.panelY + this.headerOffset + this.selectedIndex * this.rowHeight, this.panelWidth, this.rowHeight))
                {
                    this.selectedIndex = (byte) numbers[1];
                }

                if (Game.pointerReleased)
                {
                    Game.pointerReleased = numbers[4] != 0;
                    this.touchHeld = numbers[4] != 0;
                    if (this.selectedIndex != numbers[1])
                    {
                        this.handleSelection();
                    }
                }
            }

            super.update();
        }

    }

    /**
     * onShow runs before the superclass show so the new menu items exist when backScreen and
     * nextScreen are used. The list is then rebuilt: three entries when an email is stored or a
     * name is typed, otherwise two of length numbers[3], and login and handleSelection branch on
     * that length.
     */
    @Override
    public final void show()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        this.onShow();
        super.show();
        Game.clearInput();
        if (Game.resumeRequested)
        {
            this.selectedIndex = (byte) numbers[1];
        }

        inGame = numbers[2] != 0;
        super.nextScreen = this.helpItem;
        if (!this.userEmail.equals("") || !this.nameField.getText().equals(""))
        {
            this.labels = new String[numbers[5]];
            this.labels[numbers[4]] = new StringBuilder(loggedInLabel).append(!this.nameField.getText().equals("") ? new StringBuilder(", ").append(this.nameField.getText()).toString() : "").toString();
            this.labels[numbers[2]] = loginLabel;
            this.labels[numbers[3]] = registerLabel;
        }
        else
        {
            this.labels = new String[numbers[3]];
            this.labels[numbers[4]] = loginLabel;
            this.labels[numbers[2]] = registerLabel;
        }

    }

    /** Handle selection of menu item. */
    private void handleSelection()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // Logs pendingSend and the selected row, then acts on the row: row 0 saves or continues,
        // row 1 saves with a possible confirmation, row 2 opens the save dialog.
        System.out.println(new StringBuilder(menuLogPrefix).append(pendingSend).append(logSeparator).append(this.selectedIndex).toString());
        switch (this.selectedIndex)
        {
            case 0 :
                // The shorter list built by show() has no logged-in entry, so its first row starts
                // a SaveTask directly.
                if (this.labels.length == numbers[3])
                {
                    new SaveTask(this).run2();
                    break;
                }

                if (pendingSend)
                {
                    LevelSelectScreen3.getInstance().show();
                    break;
                }

                // An empty name after trimming does nothing; a name without a password moves focus
                // to the password field; a name with a password opens LevelSelectScreen3.
                String name = this.nameField.getText().toLowerCase().trim();
                String password = this.passwordField.getText();
                if (!name.equals(""))
                {
                    if (password.equals(""))
                    {
                        this.focusIndex = numbers[2];
                        this.nameField.setFocus(numbers[4] != 0);
                        this.passwordField.setFocus(numbers[2] != 0);
                    }
                    else
                    {
                        LevelSelectScreen3.getInstance().show();
                    }
                }
                break;
            case 1 :
                if (this.labels.length != numbers[3])
                {
                    SaveTask task = new SaveTask(this);
                    // A stored email with no typed name asks for confirmation before the save task
                    // runs.
                    if (!this.userEmail.equals("") && this.nameField.getText().equals(""))
                    {
                        Game.showConfirm(unsavedConfirmText, task);
                        break;
                    }
                    task.run2();
                    break;
                }
                // with only two entries the second one opens the save dialog
            case 2 :
                this.showSaveDialog();
                break;
            default :
                break;
        }

    }

    /**
     * Sets showExtra from the table and swaps the toggle item's text between the show and hide
     * labels, which also changes which fields saveData and loadData include.
     */
    private void toggleExtra()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        if (!this.showExtra)
        {
            this.showExtra = numbers[2] != 0;
            this.toggleItem.text = StringTable.hideExtraLabel;
        }
        else
        {
            this.showExtra = numbers[4] != 0;
            this.toggleItem.text = StringTable.showExtraLabel;
        }
    }

    /**
     * Loads the icon image while the packed archive is open, from a fixed path on platform type
     * numbers[6] and otherwise from the entry name plus a suffix; a failed load prints the trace
     * and keeps the previous image. It then releases the archive, loads level numbers[8], places
     * player and camera, and gives focus to the name field.
     */
    public final void loadAssets()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        LayoutMeasure.reset();
        this.lastTime = System.currentTimeMillis();
        PackedResources.open(StringTable.archiveName);

        try
        {
            if (GameMidlet.platformType == numbers[6])
            {
                iconImage = Image.createImage(imageResourcePath);
            }
            else
            {
                iconImage = Image.createImage(StringTable.getEntry() + imageFileSuffix);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        PackedResources.release();
        this.scrollOffset = numbers[7];
        Game.world.loadLevel(numbers[8]);
        // Both coordinates get the same value; the map width is multiplied before dividing so
        // integer division loses as little as possible.
        GameMidlet.player.posX = GameMidlet.player.posY = WorldMap.mapWidth * numbers[9] / numbers[3] + numbers[10];
        Camera.getInstance().cameraX = Camera.getInstance().cameraY = numbers[11];
        this.nameField.setFocus(numbers[2] != 0);
        this.passwordField.setFocus(numbers[4] != 0);
        this.focusIndex = numbers[4];
        this.nameField.setFocus(numbers[2] != 0);
    }

    /**
     * Closes any popup and dialog, sends the lowercased name, password and code, resets dualMode
     * to the constructor's starting value and re-runs the dialog layout with backItem as
     * nextScreen.
     */
    private void registerAccount()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        Game.closePopup();
        Game.clearDialog();
        ProtocolSender.getInstance().sendThreeStrings(this.nameField.getText().toLowerCase(), this.passwordField.getText(), this.codeField.getText());
        this.dualMode = numbers[4] != 0;
        super.nextScreen = this.backItem;
        Game.painter.layoutDialog(this);
    }

    /** Decodes the class's string constants. */
    private static void initStrings()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        loginLabel = decodeString(new byte[] {});
        registerLabel = decodeString(new byte[] {});
        loggedInLabel = decodeString(new byte[] {});
        imageResourcePath = decodeString(new byte[] {});
        imageFileSuffix = decodeString(new byte[] {});
        defaultNickname = decodeString(new byte[] {});
        codePlaceholder = decodeString(new byte[] {});
        byte[] confirmBytes = new byte[]
        {
                -68, -91, 101, -92, 60, -100, 96, 60, -75, -82, -109, 40, 109, -34, 20, 112, 35, -30, -1, -74, 10, 47, -15, -5, -69, 40, 27, -7, -19, 16, 103, -24, -13, 111, 60, -59, -58, 117, -66, -99, -78, -71, -106, -1, -32, 60, -73, 13, -111, -43, -11, 10, -73, 108, -87, 26, 82, -63, -73, -78, 14, 72, 15, 82, -46, 117, -8, -122, -72, 10, -34, 74, -94, 34, 68, 56, -34, -104, -33, -22, 36, -19, -120, 33, 18, -50, -51, 7, -78, 94, -125, 105, -19, 127, 64, 5, 62, 39, -124, 83, 27, -4, 0, 92, -100, 56, -33, -121, 61, 72, -38, 117, 86, 21, -75, 88, -39, 44, -46, 78, -11, -55, 104, 114, 78, 23, -60, -61, -109, -78, -113, -26, 71, -113, -98, 28, 107, 89, -119, -59, -37, -123, 26, 45, 3, -98, 14, 35, -46, -96, 93, -52, 124, -88, 111, 55, 53, 22, -126, 90, -64, 68, -102, -124, -81, 13, 62, -67, 10, -8, 31, 71, -3, 8, -116, -121, 41, -108, -18, 21, 53, -71, 45, -106, -57, 8, -49, -105, 43, 95, -111, -36, 82, -25, 119, 11, 50, -99, 127, 41, -81
        };
        pendingConfirmText = decodeString(confirmBytes);
        saveRecordName = decodeString(new byte[] {});
        nicknamePrefix = decodeString(new byte[] {});
        codeLabel = decodeString(new byte[] {});
        codeLabelColon = decodeString(new byte[] {});
        footerHint = decodeString(new byte[] {});
        menuLogPrefix = decodeString(new byte[] {});
        logSeparator = decodeString(new byte[]
        {
                -110, 100, 15, 37, 8, 0
        });
        byte[] unsavedBytes = new byte[]
        {
                -50, -57, -113, 108, 98, -41, 102, -120, 98, -30, 30, -126, -98, -64, 20, 112, -55, -11, -1, -73, -111, 86, -51, -5, 115, 107, 11, -6, -2, 22, 103, 25, -93, 122, -33, 4, 47, -65, -5, -7, -17, -23, -97, -55, -32, 60, -73, 0, 77, -127, -97, -63, -87, -113, 84, 27, -109, -61, 32, 78, -81, 97, -57, 79, 19, -113, -62, 44, 34, 9, 29, -12, 26, 100, -45, 56, 123, -59, -36, -43, -11, 44, -114, -12, -72, 15, 112, 105, 15, -91, -64, -109, -80, 21, -59, 58, -44, 5, 81, 5, 23, 61, -44, 90, 3, -115, -80, -34, -7, -15, 119, -39, -115, 84, 100, -43, -17, 100, -33, 78, -11, -53, 117, 100, -22, 70, 68, 23, 89, -28, 74, -19, 68, -99, -27, -39, 113, 89, -119, -75, -55, -123, 11, 34, 3, -98, 30, 37, -46, 16, 13, -60, 126, -21, -43, -124, -52, 22, 125, -70, -64, 68, -22, -90, -105, -68, 65, -46, -126, 3, -64, -94, -66, -79, -4, 10, -60, 51, -81, 21, 38, 45, -61, -46, -36, 8, 66, -61, 96
        };
        unsavedConfirmText = decodeString(unsavedBytes);
        saveLogMessage = decodeString(new byte[] {});
        gameId = decodeString(new byte[] {});
        accountRecordName = decodeString(new byte[] {});
        stateLogPrefix = decodeString(new byte[] {});
        sendLogMessage = decodeString(new byte[] {});
        loginLogPrefix = decodeString(new byte[] {});
        separator = decodeString(new byte[] {});
        encodedNumbers = decodeString(new byte[] {});
    }

    /** Decode the integer constant table from {@code encodedNumbers}. */
    private static void initNumbers()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // Every four characters form one big-endian int, with the first character in the top byte;
        // characters 0, 0, 1, 2 give 258, and leftover characters after the last full group of
        // four are ignored.
        String packed = encodedNumbers;
        int count = packed.length() / 4;
        numbers = new int[count];

        for (int i = 0; i < count; ++i)
        {
            numbers[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
        }

    }

    /**
     * Returns the singleton instance, creating it on demand.
     *
     * @return the singleton AccountScreen instance
     */
    public static AccountScreen getInstance()
    {
        if (opaqueFlag != opaqueFlag)
        {
            int flag = opaqueFlag;
        }
        // Creation is lazy and unsynchronized, and the first call runs the constructor, which
        // reads Game and Camera state.
        if (instance == null)
        {
            instance = new AccountScreen();
        }

        return instance;
    }

}

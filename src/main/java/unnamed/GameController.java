/*
 * Routes menu, prompt, dialog and state-change requests to the game's screens, network senders and
 * packet handlers. The static initializer decodes byte arrays into text, then packs one decoded
 * string into an int table whose entries serve as the constants that are compared and passed
 * everywhere below. showOptions and handleAction first offer each request to other handlers and
 * act themselves only when none claims it. handleMessage dispatches on a state byte, installing
 * handlers and sending requests, and stores that byte in GameMidlet.gameState on every path,
 * including the early return taken when no message handler is set yet.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import main.GameMidlet;

public final class GameController {
    /**
     * Shared flag, written by showDialog and handleMessage from table entries, where a non-zero
     * entry means true.
     */
    public static boolean muted;
    private static String prefixText;
    private static String suffixText;
    private static String tableSource;
    /**
     * Read by index throughout this class; it is filled once by initTables and never changed
     * afterwards.
     */
    private static int[] tableValues;

    static {
        // The order matters: initTables reads tableSource, which only initStrings sets.
        initStrings();
        initTables();
    }

    // Packs every four chars of the source string into one int.
    private static void initTables() {
        String str = tableSource;
        // Chars beyond a multiple of four are dropped, so a 10-char string yields 2 ints.
        int length = str.length() / 4;
        tableValues = new int[length];
        for (int i = 0; i < length; i++) {
            // Each char is meant to supply one byte, for example chars 0x01, 0x02, 0x03, 0x04 pack
            // to 0x01020304; chars are ORed in without masking, so one above 0xFF would spill into
            // the neighbouring byte.
            tableValues[i] = str.charAt(i * 4) << 24
                    | str.charAt(i * 4 + 1) << 16
                    | str.charAt(i * 4 + 2) << 8
                    | str.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        String p = decodeString(new byte[] {});
        // prefixText and suffixText wrap the message byte and battle type in the log line printed
        // by handleMessage.
        prefixText = p;
        byte[] x = new byte[6];
        x[0] = (byte) 165;
        x[1] = (byte) 85;
        x[2] = (byte) 147;
        x[3] = (byte) 18;
        x[4] = (byte) 8;
        String q = decodeString(x);
        suffixText = q;
        tableSource = decodeString(new byte[] {});
    }

    // The last two bytes hold a checksum; a mismatch yields an empty string.
    private static String decodeString(byte[] x) {
        // The input needs at least two bytes; len counts the payload bytes that come before the
        // two checksum bytes.
        int len = x.length - 2;
        byte[] res = new byte[len];
        byte[] k = new byte[] {};
        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with (i*13)&0xFF and with the byte of k at (i*7+3)&0x0F,
            // then the byte of k at i&0x0F is subtracted, all modulo 256; the 0x0F masks cycle
            // over 16 positions.
            res[i] = (byte) ((((x[i] & 0xFF) ^ ((i * 13) & 0xFF)
                    ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int h1 = 0;
        for (int i = 0; i < len; i++) {
            // A base-31 rolling hash kept to 16 bits; for payload bytes 1 and 2 it goes 0*31+1 =
            // 1, then 1*31+2 = 33.
            h1 = (h1 * 31 + (res[i] & 0xFF)) & 0xFFFF;
        }
        // The stored checksum is read big-endian from the last two bytes.
        int h2 = ((x[len] & 0xFF) << 8) | (x[len + 1] & 0xFF);
        // On a mismatch the caller gets an empty string, and initTables then builds a zero-length
        // table.
        if (h1 != h2) {
            return "";
        }
        try {
            // The catch also returns an empty string if the UTF-8 decoding throws.
            return new String(res, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void showOptions(int menuId, byte menuType, String[] labels, String title, String hint, boolean[] states) {
        // FeatureGate, PlaylistState and SettingsMenu are tried in this order, and the first to
        // return true ends the call; only a SettingsMenu claim also closes the current screen.
        if (FeatureGate.checkBatch(menuId, menuType, labels, title, hint)) {
            return;
        }
        if (PlaylistState.setStateIfActive(menuId, menuType, labels)) {
            return;
        }

        if (SettingsMenu.startSearch(menuId, menuType, labels)) {
            Game.closeScreen();
            return;
        }

        // Any open dialog is dropped before the current screen is replaced with the new list.
        if (Game.activeDialog != null) {
            Game.activeDialog = null;
        }

        Game.closeScreen();
        Vector items = new Vector();
        // Labels before index tableValues[1] get no item; each CachedAction is built with this
        // controller, the label's index, menuId and menuType.
        for (int i = tableValues[1]; i < labels.length; i++) {
            MenuItem item = new MenuItem(labels[i], new CachedAction(this, i, menuId, menuType));
            items.addElement(item);
        }
        // With a title the items go to ScrollableList together with hint and states; with a null
        // title ListScene lays them out, and hint and states go unused.
        if (title != null) {
            ScrollableList.getInstance().setItems(items, menuId, title, hint, states);
        } else {
            ListScene.getInstance().layoutList(items, tableValues[1]);
        }
    }

    public final void showPrompt(String message, boolean confirm) {
        if (confirm) {
            // With confirm set, GameResetAction on this controller runs from the confirm dialog;
            // otherwise only a plain message is shown.
            Game.showConfirm(message, new GameResetAction(this));
        } else {
            Game.showMessage(message);
        }
    }

    public final void showDialog(String message, String detail) {
        Vector items = new Vector();
        // The dialog offers a single exit entry whose step is NoOpStep.
        MenuItem item = new MenuItem(StringTable.exitLabel, new NoOpStep(this));
        items.addElement(item);

        Game.alertScreen.setActive(tableValues[1] != 0);
        Game.showMenu(message, items);
        // muted is set only after the menu has been shown.
        muted = tableValues[2] != 0;
    }

    public static void showMessage(String message) {
        Game.showMessage(message);
    }

    public static void resetGame() {
        // Installs PacketHandler2, then either sends a command (pendingWrites equals
        // tableValues[0]) or starts the level; in both cases it sends the player id and replaces
        // both ItemStore caches with empty tables.
        PacketHandler2.install();
        if (ItemStore.pendingWrites == tableValues[0]) {
            NetworkCommands.getInstance().sendCommand();
        } else {
            GameWorldScreen.getInstance().startLevel();
        }
        NetworkCommands.getInstance().sendAmount(GameMidlet.player.id);
        ItemStore.pageCache = new Hashtable();
        ItemStore.imageCache = new Hashtable();
    }

    public static void handleMessage(byte message) {
        // This compares the previous state, because gameState is overwritten only at the end of
        // this method.
        if (GameMidlet.gameState == tableValues[3]) {
            muted = tableValues[1] != 0;
        }
        System.out.println(prefixText + message + suffixText + GameWorldScreen.battleType);

        // Until a message handler exists, a message only records the state and the switch is
        // skipped.
        if (Context.getInstance().messageHandler == null) {
            GameMidlet.gameState = message;
            return;
        }

        // A value without a case is logged and recorded and does nothing else.
        switch (message) {
            case 3:
                PacketHandler4.installHandler();
                GameWorldScreen.getInstance();
                GameWorldScreen.applyUiSpeed();
                break;

            case 8:
                GameWorldScreen.getInstance().pendingRefresh = tableValues[2] != 0;
                PacketHandler2.install();
                // A pending selection is synced first and then reset, so the next message 8 falls
                // through to the level branches.
                if (GameWorldScreen.lastSelection != tableValues[0]) {
                    ProtocolSender.getInstance().sendSyncRequest(GameWorldScreen.lastSelection);
                    GameWorldScreen.lastSelection = tableValues[0];
                } else {
                    if (GameWorldScreen.battleType != tableValues[0]) {
                        int battleType = GameWorldScreen.battleType;
                        // The level id is tableValues[4] offset by battleType; the tutorial scene
                        // starts only when tutorials are enabled and the loaded level equals that
                        // offset.
                        Game.world.loadLevel(tableValues[4] + battleType);
                        if (Game.tutorialEnabled) {
                            if (WorldMap.levelId == tableValues[4]) {
                                Game.tutorial = new GameScreen4();
                                Game.tutorial.startScene(GameWorldScreen.instance);
                            }
                        }
                        GameMidlet.player.setFace((byte) tableValues[5]);
                        Game.closeScreen();
                    } else {
                        GameWorldScreen screen = GameWorldScreen.getInstance();
                        screen.startLevel();
                        Game.closeScreen();
                    }
                }
                break;

            case 9:
                PacketHandler2.install();
                // The navigation chain runs only when warpTargetX equals tableValues[0]; otherwise
                // the message just sets stateCode.
                if (WorldMap.warpTargetX == tableValues[0]) {
                    if (!LevelSelectScreen.ready) {
                        // Branches are tried in order: the two earlier states, then an active
                        // battle type, then a stored previous scene, and finally a plain view
                        // refresh.
                        if (GameMidlet.gameState == tableValues[6]) {
                            WorldMap.cellSizeValue = tableValues[7];
                            WorldMap.loadedTimeOfDay = tableValues[0];
                            PacketSender.getInstance().sendMoveRequest(GameWorldScreen.currentLevel, tableValues[0]);
                        } else if (GameMidlet.gameState == tableValues[8]) {
                            Game.painter.invalidate();
                            PacketSender.getInstance().sendMoveRequest(GameWorldScreen.currentLevel, tableValues[0]);
                        } else if (GameWorldScreen.battleType != tableValues[0]) {
                            GameWorldScreen screen = GameWorldScreen.getInstance();
                            screen.returnToMap();
                        } else if (GameWorldScreen.previousScene != tableValues[0]) {
                            Game.closeMenus();
                            PacketSender.getInstance().sendMoveRequest(GameWorldScreen.previousScene, tableValues[0]);
                            // previousScene is cleared after the move request so that request is
                            // sent once.
                            GameWorldScreen.previousScene = tableValues[0];
                        } else {
                            GameWorldScreen screen = GameWorldScreen.getInstance();
                            screen.refreshView();
                        }
                    } else {
                        Game.painter.invalidate();
                        LevelSelectScreen.getInstance().show();
                        Game.closeScreen();
                    }
                } else {
                    WorldMap.stateCode = tableValues[0];
                }
                break;
            case 11:
                ServerMessageHandler.registerHandler();
                WorldMap.levelId = tableValues[0];
                PacketSender.getInstance().sendMoveRequest(tableValues[11], tableValues[1]);
                if (GameWorldScreen.targetSlot != tableValues[0]) {
                    Game.closeMenus();
                    NetworkCommands.getInstance().sendOffset(tableValues[1]);
                }
                break;
            case 10:
                // The handler is created lazily and installed as the context's message handler, so
                // later messages pass the null check and reach the switch.
                if (GameMessageHandler.instance == null) {
                    GameMessageHandler.instance = new GameMessageHandler();
                }
                Context.getInstance().messageHandler = GameMessageHandler.instance;
                // Pending ops equal to tableValues[0] make it send the signature over a short
                // connection; with no GameScreen it sends a single command; otherwise it requests
                // a move and switches the game screen to auto mode for the player.
                if (GameState.pendingOps == tableValues[0]) {
                    NetSender netSender = NetSender.getInstance();
                    netSender.connect((byte) tableValues[9]);
                    netSender.writeString(ItemStore.signature);
                    netSender.disconnect();
                } else if (GameScreen.instance == null) {
                    NetSender netSender = NetSender.getInstance();
                    netSender.sendCommandX();
                } else {
                    PacketSender packetSender = PacketSender.getInstance();
                    packetSender.sendMoveRequest(tableValues[10], tableValues[1]);
                    GameScreen.loadImages();
                    GameScreen gameScreen = GameScreen.getInstance();
                    gameScreen.setAutoMode(GameMidlet.player.id, tableValues[1] != 0);
                }
                break;
            case 12:
                if (PacketHandler3.instance == null) {
                    PacketHandler3.instance = new PacketHandler3();
                }
                Context.getInstance().messageHandler = PacketHandler3.instance;
                ProtocolSender sender = ProtocolSender.getInstance();
                Game.closeMenus();
                // The connection is opened and closed without any write in between.
                sender.connect((byte) tableValues[2]);
                sender.disconnect();
                break;
        }
        GameMidlet.gameState = message;
    }

    public final void handleAction(byte settingId, byte choice, String message) {
        // Selection gets the first chance to handle the action; if it claims it, nothing else
        // runs.
        if (Selection.tryHandle(settingId, choice, message)) {
            return;
        }

        // Only choice 0 asks for confirmation, with a ToggleSettingAction carrying settingId; any
        // other choice just shows the message.
        if (choice == 0) {
            Game.showConfirm(message, new ToggleSettingAction(this, settingId));
        } else {
            Game.showMessage(message);
        }
    }
}

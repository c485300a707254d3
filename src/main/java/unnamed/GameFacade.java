package unnamed;

import java.util.Vector;

import main.GameMidlet;

public class GameFacade {

    static {
        initEncodedConstants();
        initIntConstants();
        instance = new GameFacade();
    }

    private static int opaqueGuard;
    private static String encodedConstants;
    private static int[] intConstants;
    public static GameFacade instance;

    public void setViewport(int viewportWidth,int viewportHeight) {
        opaqueGuard = opaqueGuard;
        WorldMap.spawnX = viewportWidth;
        WorldMap.spawnY = viewportHeight;
    }


    public void sendMessage() {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendIntByteInt(intConstants[5], (byte) intConstants[2], intConstants[1]);
    }


    public void sendPosition(int rawPosX,int rawPosY) {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendPair(rawPosX, rawPosY);
    }


    public void notifySize(int viewportWidth,int viewportHeight) {
        opaqueGuard = opaqueGuard;
        GameMidlet.player.setTarget(viewportWidth, viewportHeight);
    }


    public int getBoardWidth() {
        opaqueGuard = opaqueGuard;
        return ((Sprite) GameMidlet.player).state;
    }


    public void selectMenuItem() {
        opaqueGuard = opaqueGuard;

        LevelSelectScreen.getInstance().onCommand(intConstants[1], intConstants[0]);
    }


    public int findIdByName(String targetName) {
        opaqueGuard = opaqueGuard;
        Vector entries;
        if ((entries = GameWorldScreen.pendingEvents) != null) {
            for (int i = intConstants[2]; i < entries.size(); i++) {

                Counter entry;
                if ((entry = (Counter) entries.elementAt(i)).kind == 0
                        && entry.text != null
                        && entry.text.toLowerCase().startsWith(targetName)) {
                    return entry.speed;
                }
            }
        }
        return intConstants[0];
    }


    public void setMode(int mode) {
        opaqueGuard = opaqueGuard;
        PacketSender.getInstance().sendByte((byte) mode);
    }


    public void resetSession() {
        opaqueGuard = opaqueGuard;
        GameWorldScreen.battleType   = (byte) intConstants[0];
        GameWorldScreen.uiState = (byte) intConstants[0];

        if (GameMidlet.gameState == intConstants[3]) {
            GameWorldScreen.getInstance().startLevel();
            return;
        }

        ProtocolSender.getInstance().sendAck(intConstants[3]);

        if (!SessionJoiner.waitForAvailable(15000L)) {
            GameWorldScreen.getInstance().startLevel();
        }
    }


    public void setScore(int scoreValue) {
        opaqueGuard = opaqueGuard;
        TileMapScreen.getInstance().score = scoreValue;
    }


    public void sendCoords(int coord1,int coord2) {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendCoordinates(coord1, coord2);
    }


    public void startMusic() {
        opaqueGuard = opaqueGuard;
        BaseScreen2.instance.onKeyPressed(intConstants[2]);
    }


    public boolean isSplashState() {
        opaqueGuard = opaqueGuard;
        return Game.currentScreen instanceof BaseScreen2;
    }


    private static void initEncodedConstants() {
        opaqueGuard = opaqueGuard;
        encodedConstants = decodeString(new byte[]{});
    }


    public void refreshBoard() {
        opaqueGuard = opaqueGuard;
        Behavior.getInstance().refresh();
    }


    public boolean isBoardState() {
        opaqueGuard = opaqueGuard;
        return Game.currentScreen instanceof Behavior;
    }


    public void showMessage(String text) {
        opaqueGuard = opaqueGuard;
        PacketSender.getInstance().sendName(text);
    }


    public void sendTap(int x,int y,int radius,int param4) {
        opaqueGuard = opaqueGuard;
        PacketSender.getInstance().sendShortQuad(x, y, radius, param4);
    }


    public void flushAll() {
        opaqueGuard = opaqueGuard;
        Game.dispatchEvents();
    }


    public boolean isPlayable() {
        opaqueGuard = opaqueGuard;
        return !(Game.currentScreen instanceof TileMapScreen)
                && WorldMap.levelId != intConstants[0] ? intConstants[2] != 0 : intConstants[1] != 0;
    }


    public boolean isOnAccountScreen() {
        opaqueGuard = opaqueGuard;
        return GameBootstrap.isInDlState();
    }


    public boolean isMapState() {
        opaqueGuard = opaqueGuard;
        return Game.currentScreen instanceof LevelSelectScreen;
    }


    public void runEvents() {
        opaqueGuard = opaqueGuard;
        Game.dispatchEvents();
    }


    public void sendCommand(int commandId) {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendAck(commandId);
    }


    public void handleTimeout() {
        opaqueGuard = opaqueGuard;
        if (!GameApp.getInstance().isReady()) {
            GameBootstrap.resetIfNeeded();
            CountdownTimer.arm(15000L);
        }
    }


    public void sendKey(int keyCode) {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendStatus(keyCode);
    }


    public void showNotice(String noticeText) {
        opaqueGuard = opaqueGuard;
        Game.showMessage(noticeText);
    }


    public void updateSize() {
        opaqueGuard = opaqueGuard;

        NetworkCommands.getInstance().sendIndex(GameMidlet.player.depth);
    }


    public boolean isMenuState() {
        opaqueGuard = opaqueGuard;
        return Game.currentScreen instanceof TileMapScreen;
    }


    public void setScreen(Actor3 screen) {
        opaqueGuard = opaqueGuard;
        GameWorldScreen.hoveredUnit = screen;
        WorldMap.targetEntity = screen;
    }


    public void requestNext() {
        opaqueGuard = opaqueGuard;
        GameScreen2.getInstance().onCommand(intConstants[4], intConstants[2]);
    }


    public boolean hasActiveTask() {
        opaqueGuard = opaqueGuard;
        if (Game.activeTask != null) {
            return intConstants[1] != 0;
        }
        return intConstants[2] != 0;
    }


    public int getLevel() {
        opaqueGuard = opaqueGuard;
        return WorldMap.levelId;
    }


    public void moveCursor(int targetX,int targetY) {
        opaqueGuard = opaqueGuard;
        PacketSender.getInstance().sendMoveRequest(targetX, targetY);

    }


    public int getCounter() {
        opaqueGuard = opaqueGuard;
        return GameWorldScreen.toMode;
    }


    public void resetTimer() {
        opaqueGuard = opaqueGuard;
        GameScreen.getInstance().tick2();
    }


    public Vector copyEntries() {
        opaqueGuard = opaqueGuard;
        Vector source = WorldMap.entityList;
        Vector copy = new Vector();
        if (source != null) {
            synchronized (source) {
                for (int i = intConstants[2]; i < source.size(); i++) {
                    copy.addElement(source.elementAt(i));

                }
            }
        }
        return copy;
    }

    public void syncScreenSize() {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendSlotSelect(GameMidlet.player.depth);
    }



    public void sendMessage(int index, byte category, String txt) {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendRecord(index, category, txt);
    }




    public int getTimer() {
        opaqueGuard = opaqueGuard;
        return GameWorldScreen.currentLevel;
    }


    public void sendCode(int errorCode) {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendShortCode((short) errorCode);
    }


    public boolean isActiveTarget(Object obj) {
        opaqueGuard = opaqueGuard;
        GameScreen3 currentScreen;
        if ((currentScreen = Game.currentScreen) != null) {

            if (currentScreen.previousScreen != null
                    && currentScreen.previousScreen == obj) {

                if (currentScreen  instanceof Behavior || currentScreen instanceof GameApp) {
                    return intConstants[1] != 0;
                }
                return intConstants[2] != 0;
            }

            return intConstants[2] != 0;
        }

        return intConstants[2] != 0;
    }


    public boolean isLoadingState() {
        opaqueGuard = opaqueGuard;
        return Game.currentScreen instanceof GameApp;
    }


    public boolean hasPending() {
        opaqueGuard = opaqueGuard;
        if (Game.activeDialog != null) {
            return intConstants[1] != 0;
        }
        return intConstants[2] != 0;
    }


    public void sendEvent(int value1,int value2,int value3)
    {
        opaqueGuard = opaqueGuard;
        ProtocolSender.getInstance().sendIntByteInt(value1, (byte) value2, value3);

    }


    public int getHeight() {
        opaqueGuard = opaqueGuard;
        return GameMidlet.player.depth;
    }


    public int getCanvasWidth() {
        opaqueGuard = opaqueGuard;
        return ((Drawable) GameMidlet.player).posY;
    }



    // Unpacks the decoded string into ints, four chars per value.
    private static void initIntConstants() {
        opaqueGuard = opaqueGuard;

        String encoded = encodedConstants;
        int count = encoded.length() / 4;

        intConstants = new int[count];
        for (int i = 0; i < count; i++)
            intConstants[i] = (encoded.charAt(i * 4) << 24)
                    | (encoded.charAt(i * 4 + 1) << 16)
                    | (encoded.charAt(i * 4 + 2) << 8)
                    |  encoded.charAt(i * 4 + 3);
    }

    /** Whether the screen is the one on show. */
    public boolean isShowing(Object screen) {
        return screen != null && Game.currentScreen == screen;
    }

    /** The client's version (the MIDlet-Version attribute); the bot keeps its settings per version. */
    public String getVersion() {
        String version = GameMidlet.instance.getAppProperty("MIDlet-Version");
        return version != null ? version : "";
    }

    public int getCanvasHeight()
    {
        opaqueGuard = opaqueGuard;
        return ((Drawable)GameMidlet.player).posX;
    }


    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        opaqueGuard = opaqueGuard;
        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] mask = new byte[]{};

        for (int i = 0; i < len; i++) {
            int k1 = (i * 13) & 0xFF;
            int k2 = (mask[(i * 7 + 3) & 15] & 0xFF);
            buf[i] = (byte) ((((data[i] & 0xFF) ^ k1 ^ k2) - (mask[i & 15] & 0xFF)) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) h = ((h * 31 + (buf[i] & 0xFF)) & 0xFFFF);
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (h != stored) return "";
        try { return new String(buf, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }
}

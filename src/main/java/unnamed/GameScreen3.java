/*
 * Provides the shared base for game screens. A static block decodes the text and the int table and
 * sets the layout origin and margins from it. The class holds static images and counters for all
 * screens, and show() makes a screen current, records the one it replaced and notifies
 * ScreenTracker. paint() draws either the overlays or the base screen, then the connection status
 * line, then the HUD. drawTransition() renders into a shared off-screen image that is created
 * once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameScreen3 extends ScreenBase {

    public static Image bannerImage;
    public static Image transitionImage;
    public static Image cursorImage;
    public static Image iconImage;
    public static Image overlayImage;
    public int state;
    /**
     * Set by show() to the screen that was current before this one.
     */
    public GameScreen3 previousScreen;
    public static int frameCount;
    public static int busyFlag;
    /** Requests received while the chat screen is not shown (GameWorldScreen counts them). */
    public static int unreadCount;

    private static String statusText;
    private static String logPrefix;
    private static String keyTableData;
    // integer constants packed four characters each in keyTableData
    private static int[] keyTable;

    public static int originX;

    public static int marginX;

    public static int marginY;

    static {
        // The strings must be decoded before the table is built, and the table must be built
        // before the margin and origin fields below are set.
        initStrings();
        initKeyTable();
        // marginX and marginY both read the same table entry.
        marginX = keyTable[6];
        originX = keyTable[0];
        marginY = keyTable[6];
    }

    public GameScreen3(){
        // New screens start in the state held in the same table entry as originX.
        this.state = keyTable[0];
    }

    /**
     * The flag is ignored, and only the state is stored.
     */
    public void setState(int state, boolean flag){
        this.state = state;
    }

    public void drawContent(Graphics g){}

    public static void drawTransition(){
        // The height of the off-screen image: the view height plus the bar height.
        int boardWidth = Game.viewHeight + Game.barHeight;
        // The image is allocated only once, so later changes to the screen size do not resize it.
        if(transitionImage == null){
            transitionImage = Image.createImage(Game.screenWidth, boardWidth);
        }

        Graphics g = transitionImage.getGraphics();
        // The board screen draws its own background into the image, the splash screens get
        // concentric rectangles, and any other screen leaves the image as it is.
        if(Game.currentScreen == BoardScreen.instance) {
            BoardScreen.instance.drawBoardBackground(g);
        } else if (Game.currentScreen == SplashScreen.instance || Game.currentScreen == SplashScreen2.instance) {
            int step;
            if (Game.screenWidth < boardWidth) {
                // The step is the larger of the image height and screen width, divided by a table
                // entry.
                step = boardWidth / keyTable[2];
            } else {
                step = Game.screenWidth / keyTable[2];
            }
            for (int i = keyTable[0]; i < step; i++) {
                g.setColor(keyTable[3]);
                // The side length is i*step shifted left by keyTable[1], which multiplies it by a
                // power of two.
                g.drawRect(Game.centerX - i * step - keyTable[1], boardWidth / keyTable[4] - i * step, i * step << keyTable[1], i * step << keyTable[1]);
                g.setColor(keyTable[5]);
                // The second rectangle is offset from the first by keyTable[1] on each axis and
                // drawn in a second colour.
                g.drawRect(Game.centerX - i * step, boardWidth / keyTable[4] - i * step + keyTable[1], i * step << keyTable[1], i * step << keyTable[1]);
            }
        }
    }

    @Override
    public void onKeyPressed(int key){
    }

    /**
     * Redeclared as abstract so that every concrete screen must supply its own hide logic.
     */
    @Override
    public abstract void onHide();

    public void show(){
        // Runs before currentScreen changes, so it still sees the outgoing screen.
        Game.beforeScreenChange();
        this.previousScreen = Game.currentScreen;
        Game.currentScreen = this;
        // Full-screen mode is on whenever keyTable[1] is non-zero.
        Game.canvas.setFullScreenMode(keyTable[1] != 0);
        DebugLog.log(logPrefix + getClass().getName());
        // Called last, so the tracker sees this screen as current.
        ScreenTracker.instance.onScreenChanged();
    }

    public void onEnter(){
    }

    public void setPaused(boolean paused){
        // Stores the argument in the inherited active field.
        this.active = paused;
    }

    @Override
    public void paint(Graphics g) {
        // Any open popup, dialog, list or MainScreen.active2 replaces the normal screen paint with
        // the overlays.
        if(Game.popup != null || Game.activeDialog != null || Game.currentList != null || MainScreen.active2) {
            Game.paintOverlays(g);
        } else {
            super.paint(g);
        }
        // When disconnected, the status text is shown on every screen; when connected, the server
        // message is shown only on these two screens.
        if (!SocketClient.getInstance().isConnected()) {
            Game.textRenderer.drawText(g, statusText, Game.statusArea.x, Game.statusArea.y, Game.statusArea.z);
        } else if (Game.currentScreen == LevelSelectScreen3.instance || Game.currentScreen == TileMapScreen.instance) {
            Game.textRenderer.drawText(g, SocketClient.getInstance().message, Game.statusArea.x, Game.statusArea.y, Game.statusArea.z);
        }
        // Painted last, so the HUD appears above everything else.
        Game.hud.paint(g);
    }

    private static void initKeyTable(){
        String table = keyTableData;
        int count = table.length() / 4;
        keyTable = new int[count];
        for (int i = 0; i < count; i++) {
            keyTable[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);
        }
    }

    private static String decodeString(byte[] data) {
        int checkSumLen = data.length;
        int len = checkSumLen - 2;
        byte[] key = new byte[] {};
        // XOR decrypt
        byte[] decrypted = new byte[len];
        for (int i = 0; i < len; i++) {
            decrypted[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        // Verify checksum
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = checksum * 31 + (decrypted[i] & 0xFF) & 0xFFFF;
        }
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) return "";
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings(){
        logPrefix = decodeString(new byte[]{});
        statusText = decodeString(new byte[]{});
        keyTableData = decodeString(new byte[]{});
    }
}

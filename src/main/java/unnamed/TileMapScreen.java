/*
 * Shows a tile map that can be larger than the screen, with selectable entries placed on it,
 * scrolled by drag, fling and keys, and drawn with drifting sprites on top. loadMap fills the
 * instance with a tileset, a row-major tile array and TileInfo2 entries, then layoutView and
 * centerOnSelected set the offsets and the scroll target. show relies on loadMap having run first,
 * because it recenters on an entry. Each update turns pointer and key input into a selection or a
 * scroll target, and each onHide call moves the scroll toward that target with fling decay and a
 * fixed-point spring. Scroll position, target and limits are static and shared, and most tuning
 * numbers come from a table decoded in the static initializer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

// Tile-based scrollable map screen with selectable entries
public final class TileMapScreen extends GameScreen3 {

    /**
     * Set by handleResult to the action for the latest result; while non-null, onCommand adds it
     * to the popup menu under actionLabel.
     */
    public static Task currentTask;
    private static int opaqueValue;

    private static String constantData;
    /**
     * Integers unpacked from constantData by initConstants; nearly every threshold, divisor and id
     * in this class is read from here by index.
     */
    private static int[] constants;
    /**
     * Sheet of per-entry pictures used only when altRendering is set; loadMap loads it, and
     * leaving the screen through onEnter or onCommand drops it.
     */
    private static TileSheet altSheet;
    private static String actionLabel;
    private static Image selectionImage;
    /**
     * show compares this with constants[1] to decide whether to jump straight to
     * Game.pendingScreen.
     */
    public static byte screenMode;
    /**
     * Chooses whether the selected entry's picture comes from altSheet (row = entry index) or from
     * ItemStore's cached image keyed by the entry's width.
     */
    public static boolean altRendering;
    /**
     * Current horizontal scroll in map pixels; drawContent subtracts it, and onHide eases it
     * toward targetScrollX.
     */
    public static int scrollX;
    /**
     * Largest allowed scrollX (map width minus screen width), set by layoutView and replaced by
     * constants[3] when the map is narrower than the screen.
     */
    private static int maxScrollX;
    public static int scrollY;
    /**
     * Where scrollX is heading; clampScroll bounds only the targets, and onHide bounds the current
     * values.
     */
    private static int targetScrollX;
    private static int targetScrollY;
    private static int maxScrollY;
    /**
     * Per-step spring input: the gap to the target shifted left by constants[6], added into the
     * accumulators below.
     */
    private static int springForceX;
    private static int springForceY;
    /**
     * Fixed-point accumulator for the horizontal spring; its high bits move scrollX and the bits
     * masked by constants[17] carry over to the next step.
     */
    private static int springAccumX;
    private static int springAccumY;
    public static String playerName;
    /** Sent with the client info (ProtocolSender.sendClientInfo). */
    public static String info = StringTable.hubInfo;
    /** Ends the record written at first start (ItemStore.saveAllResources). */
    public static String recordSuffix = StringTable.hubRecordSuffix;
    /** The config table ListPanel.loadConfig reads. */
    public static java.util.Hashtable map;
    /** 0 until the world's area map ran currentTask on opening (GameWorldScreen.openWorldMap). */
    public static byte hintShown;
    /**
     * One image per spark kind; each spark's z indexes this array when drawn.
     */
    public static Image[] flyImages;
    private static Image idleImage;
    /**
     * Point3 sparks in map coordinates, where x and y give the position and z gives both the
     * leftward speed and the image index.
     */
    private static Vector sparks;
    private static String logSuffix;
    private static String selectionImageName;
    private static String logPrefix;
    private static String idleImageName;
    private static String alertText;

    /**
     * Sheet loaded once in the constructor from the tile sheet pack.
     */
    public TileSheet spriteSheet;
    /**
     * Pixel offset that centers a map smaller than the screen; kept at constants[3] or above by
     * layoutView.
     */
    public int offsetX;
    public int offsetY;

    /**
     * TileInfo2 entries whose slot and layer are tile column and row; selectedIndex indexes this
     * vector.
     */
    private Vector entities;
    private TileSheet tileset;
    private byte tileSize;
    private byte columns;
    private byte rows;
    public int selectedIndex;
    /**
     * Tile indices in row-major order, columns per row; their count fixes rows in loadMap.
     */
    private byte[] tiles;
    /**
     * Run when a short tap lands on the selected entry.
     */
    private MenuItem confirmItem;
    public MenuItem mainMenuItem;
    /**
     * Scroll position captured when a drag starts; drag deltas are added to it.
     */
    private int touchStartX;
    private int touchStartY;
    /**
     * Pointer position sampled every constants[7] frames during a drag, paired with touchTime to
     * measure fling speed.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Frame of the last drag sample, or -1 after release.
     */
    private long touchTime;
    private boolean dragging;
    /**
     * While non-null, runs each frame in place of key navigation (unless a tutorial is present).
     */
    public TurnAction turnAction;
    /**
     * This screen's own frame counter, advanced once per update; touchTime is measured against it,
     * not Game.frameCount.
     */
    private long frameCount;
    public static TileMapScreen instance;
    /**
     * Reset every update and raised by key navigation; when set, update recenters on the
     * selection.
     */
    boolean dirty;
    /**
     * Fling speed scaled by constants[14]; onHide applies and decays it.
     */
    private int flingVelocityX;
    private int flingVelocityY;

    static {
        // Strings are decoded first; the constant table is built from one of them
        initStrings();
        initConstants();
        // These fields depend on the decoded table, so they can only be set after initConstants.
        TileMapScreen.altRendering = constants[3] != 0;
        TileMapScreen.flyImages = new Image[constants[6]];
        TileMapScreen.sparks = new Vector();
    }

    public TileMapScreen() {
        // Default tile size until loadMap supplies the real one.
        this.tileSize = (byte) constants[2];
        this.dirty = constants[3] != 0;
        // Each pack is opened, read, then released before the next one is opened; getImage and
        // load calls rely on a pack being open.
        PackedResources.open(StringTable.tileSheetPackName);
        this.spriteSheet = TileSheet.load("", constants[4] * ScreenBase.cellSize, constants[5] * ScreenBase.cellSize);
        PackedResources.release();
        PackedResources.open(StringTable.tileImagePackName);
        TileMapScreen.idleImage = PackedResources.getImage(TileMapScreen.idleImageName);
        TileMapScreen.selectionImage = PackedResources.getImage(TileMapScreen.selectionImageName);
        PackedResources.release();
        this.mainMenuItem = new MenuItem(StringTable.mainMenuLabel, constants[3]);
        // Back action restored on every show, because tutorial paths clear it.
        super.backScreen = this.mainMenuItem;
    }

    /**
     * Bounds both scroll targets: negative values become constants[3] and values past the maximum
     * become the maximum. Call it after maxScroll values are set by layoutView, or the old limits
     * apply.
     */
    private static void clampScroll() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        if (TileMapScreen.targetScrollY < 0) {
            TileMapScreen.targetScrollY = constants[3];
        }
        if (TileMapScreen.targetScrollY > TileMapScreen.maxScrollY) {
            TileMapScreen.targetScrollY = TileMapScreen.maxScrollY;
        }
        if (TileMapScreen.targetScrollX < 0) {
            TileMapScreen.targetScrollX = constants[3];
        }
        if (TileMapScreen.targetScrollX > TileMapScreen.maxScrollX) {
            TileMapScreen.targetScrollX = TileMapScreen.maxScrollX;
        }
    }

    /**
     * Clears three shared status strings and rebuilds the world title from playerName localized
     * with constants[19].
     */
    public static void resetStatus() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        StatusBar.message = "";
        ProfileText.text = "";
        AccountScreen.statusText2 = "";
        GameWorldScreen.title = Game.localize(TileMapScreen.playerName, constants[19]);
    }

    /**
     * Logs body1 between logPrefix and logSuffix, then picks currentTask by resultType. Type 0 is
     * tested first and opens a page for title. A type equal to constants[1] opens a screen, and
     * one equal to constants[6] copies body1 and body2 into the account form, saves it, alerts the
     * user and clears currentTask. Any other type leaves currentTask unchanged.
     */
    public final void handleResult(byte resultType, String title, String body1, String body2) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        String logMsg = new StringBuilder(TileMapScreen.logPrefix).append(body1).append(TileMapScreen.logSuffix).toString();
        System.out.println(logMsg);
        if (resultType == 0) {
            TileMapScreen.currentTask = new OpenPageAction(this, title);
        } else {
            if (resultType == constants[1]) {
                TileMapScreen.currentTask = new OpenScreenAction2(this, title);
                return;
            }
            if (resultType == constants[6]) {
                AccountScreen.getInstance().nameField.setText(body1);
                AccountScreen.getInstance().passwordField.setText(body2);
                AccountScreen.getInstance().saveData();
                Game.showMessage(TileMapScreen.alertText);
                TileMapScreen.currentTask = null;
            }
        }
    }

    /**
     * Input is the payload followed by a two-byte big-endian checksum. Each byte is XORed with
     * (i*13)&0xFF and a key-table entry chosen by ((i*7)+3)&15, then has a second entry at i&15
     * subtracted, all modulo 256.
     */
    private static String decryptString(byte[] data) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        int decLen = data.length - 2;
        byte[] result = new byte[decLen];
        byte[] keyTable = new byte[]{};
        for (int i = 0; i < decLen; i++) {
            int val = data[i] & 255;
            int xorKey = (i * 13) & 0xFF;
            int keyIdx = ((i * 7) + 3) & 15;
            int key = keyTable[keyIdx] & 255;
            result[i] = (byte) (((val ^ xorKey ^ key) - (keyTable[i & 15] & 255)) & 255);
        }
        // Rolling hash over the decoded bytes, kept to 16 bits; for bytes 1 and 2 it is 1, then
        // 31+2=33.
        int checksum = 0;
        for (int i = 0; i < decLen; i++) {
            checksum = ((checksum * 31) + (result[i] & 255)) & 0xFFFF;
        }
        int storedHash = ((data[decLen] & 255) << 8) | (data[decLen + 1] & 255);
        // A mismatch or a failed UTF-8 conversion yields an empty string instead of an exception,
        // so callers get "" for bad data.
        if (checksum != storedHash) {
            return "";
        }
        try {
            return new String(result, 0, decLen, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lazily builds the single shared screen; the first call loads images from packs through the
     * constructor.
     */
    public static TileMapScreen getInstance() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        if (TileMapScreen.instance == null) {
            TileMapScreen.instance = new TileMapScreen();
            return TileMapScreen.instance;
        }
        return TileMapScreen.instance;
    }

    /**
     * Runs the list choice selected by x; values outside 1 to 7 do nothing.
     */
    @Override
    public final void onListCommand(int x, int y) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        switch (x) {
            case 1:
                LevelSelectScreen2.getInstance().show();
                break;
            case 2:
                // Sends a message whose type byte is constants[8], with empty text.
                ProtocolSender.getInstance().sendTextMessage((byte) constants[8], "");
                break;
            case 3:
                GameWorldScreen.getInstance().openDeckEditor();
                break;
            case 4:
                // Builds a text-entry form whose field has maximum size constants[9] and
                // constraints constants[7], with OK and cancel commands; the listener receives the
                // OK command and the field so it can read the typed text.
                Form nameForm = new Form(StringTable.nameFormTitle);
                TextField nameField = new TextField(StringTable.nameFieldLabel, "", constants[9], constants[7]);
                nameForm.append(nameField);
                nameForm.append(StringTable.nameFormHint);
                Command okCmd = new Command(StringTable.nameOkLabel, constants[10], constants[1]);
                nameForm.addCommand(okCmd);
                Command cancelCmd = new Command(StringTable.nameCancelLabel, constants[6], constants[1]);
                nameForm.addCommand(cancelCmd);
                nameForm.setCommandListener(new TextInputCommandListener(this, okCmd, nameField));
                Display.getDisplay(GameMidlet.instance).setCurrent(nameForm);
                break;
            case 5:
                // Same sender as case 2, but with type constants[7] and null text.
                ProtocolSender.getInstance().sendTextMessage((byte) constants[7], null);
                break;
            case 6:
                GameWorldScreen.getInstance().openMenu();
                break;
            case 7:
                // Restarts the tutorial from clean state; the back action is cleared so the
                // tutorial cannot be left with it.
                GameScreen4.resetState();
                (Game.tutorial = new GameScreen4()).nextText();
                super.backScreen = null;
                break;
        }
    }

    @Override
    public final void show() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        // Transient game state is cleared when sound is not muted or when the world map state
        // differs from constants[0]; both tests can fire, which clears it twice.
        super.show();
        if (!GameController.muted) {
            Game.clearTransient();
        }
        if (WorldMap.stateCode != constants[0]) {
            Game.clearTransient();
        }
        // Back action is restored first so only the tutorial branch below removes it.
        super.backScreen = this.mainMenuItem;
        if (Game.tutorialEnabled) {
            (Game.tutorial = new GameScreen4()).nextText();
            super.backScreen = null;
        } else if (GameScreen3.originX > 0 && TileMapScreen.screenMode == constants[1]) {
            GameApp.getInstance().showScreen(Game.pendingScreen);
        }
        if (Game.startPhase == 0) {
            Game.startPhase = constants[1];
        }
        // Queued events are dropped, then the view recenters; this needs entities from loadMap,
        // because centerOnSelected reads the selected entry.
        Game.pendingEvents.removeAllElements();
        centerOnSelected();
        GameWorldScreen.previousScene = constants[0];
    }

    /**
     * Leaves toward the world screen, dropping altSheet, unless alternate rendering is on or this
     * screen is itself the pending one; in those cases it opens the world menu.
     */
    @Override
    public final void onEnter() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        if (!TileMapScreen.altRendering && Game.pendingScreen != TileMapScreen.instance) {
            GameWorldScreen.getInstance().show();
            TileMapScreen.altSheet = null;
        } else {
            GameWorldScreen.getInstance().openMenu();
        }
    }

    @Override
    public final void update() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        this.frameCount++;
        // Base-class input handling is skipped while the tutorial is active.
        if (Game.tutorial == null || !GameScreen4.active4) {
            super.update();
        }
        this.dirty = constants[3] != 0;
        // Pointer work happens only inside the view rectangle; outside it, only keys and
        // turnAction run.
        if (Game.pointerInside(constants[3], constants[3], Game.screenWidth, Game.viewHeight)) {
            int deltaX = Game.dragDistanceX();
            int deltaY = Game.dragDistanceY();
            // A fresh press outside any tutorial is consumed here and hit-tested against every
            // entry's box. The box's left edge is the tile center minus constants[20] cells, and
            // its top is the tile top minus constants[21] cells, both shifted by offset and
            // scroll. The first hit selects that entry and ends the frame.
            if (Game.tutorial == null && Game.pointerPressed) {
                Game.pointerPressed = constants[3] != 0;
                for (int i = constants[3]; i < this.entities.size(); i++) {
                    TileInfo2 cell = (TileInfo2) this.entities.elementAt(i);
                    if (Game.pointerInside(this.offsetX + ((cell.slot * this.tileSize) + (this.tileSize / constants[6])) - (constants[20] * ScreenBase.cellSize) - TileMapScreen.scrollX, this.offsetY + (cell.layer * this.tileSize) - (constants[21] * ScreenBase.cellSize) - TileMapScreen.scrollY, constants[22] * ScreenBase.cellSize, constants[21] * ScreenBase.cellSize)) {
                        this.selectedIndex = i;
                        return;
                    }
                }
            }
            if (Game.pointerHeld) {
                // Every constants[7] game frames, the drag origin used for fling speed is
                // resampled, so the speed reflects the last part of the drag rather than the whole
                // of it.
                if (Game.frameCount % constants[7] == 0) {
                    this.dragStartX = Game.pointerX;
                    this.dragStartY = Game.pointerY;
                    this.touchTime = this.frameCount;
                }
                // Holding stops any fling; on the first held frame, the scroll at that moment
                // becomes the base for the drag delta.
                this.flingVelocityY = constants[3];
                this.flingVelocityX = constants[3];
                if (!this.dragging) {
                    this.dragging = constants[1] != 0;
                    this.touchStartX = TileMapScreen.scrollX;
                    this.touchStartY = TileMapScreen.scrollY;
                }
                // Dragged scroll is clamped and applied at once, with no spring lag.
                TileMapScreen.targetScrollY = this.touchStartY + deltaY;
                TileMapScreen.targetScrollX = this.touchStartX + deltaX;
                clampScroll();
                TileMapScreen.scrollY = TileMapScreen.targetScrollY;
                TileMapScreen.scrollX = TileMapScreen.targetScrollX;
            }
            if (Game.pointerReleased) {
                // Elapsed frames since the last drag sample; a quick flick (under constants[14])
                // gives a fling. Distance is divided by duration before being scaled by
                // constants[14], so with integer division a 30-pixel move over 4 frames becomes 7
                // times constants[14].
                int touchDuration = (int) (this.frameCount - this.touchTime);
                if (touchDuration < constants[14]) {
                    int velocityY = this.dragStartY - Game.pointerY;
                    // No fling is given along an axis whose target is already at or past an edge.
                    if (TileMapScreen.targetScrollY >= 0 && TileMapScreen.targetScrollY < TileMapScreen.maxScrollY) {
                        this.flingVelocityY = (velocityY / touchDuration) * constants[14];
                    }
                    int velocityX = this.dragStartX - Game.pointerX;
                    if (TileMapScreen.targetScrollX >= 0 && TileMapScreen.targetScrollX < TileMapScreen.maxScrollX) {
                        this.flingVelocityX = (velocityX / touchDuration) * constants[14];
                    }
                }
                this.touchTime = -1L;
                this.dragging = constants[3] != 0;
                // A release with small movement on both axes is a tap. A tap on the selected entry
                // runs confirmItem; a tap elsewhere sets the target to the current scroll plus the
                // small pointer offset since the press.
                if (MathUtil.abs(deltaX) < constants[14] && MathUtil.abs(deltaY) < constants[14]) {
                    TileInfo2 cell = (TileInfo2) this.entities.elementAt(this.selectedIndex);
                    if (Game.pointerInside(this.offsetX + ((cell.slot * this.tileSize) + (this.tileSize / constants[6])) - (constants[20] * ScreenBase.cellSize) - TileMapScreen.scrollX, this.offsetY + (cell.layer * this.tileSize) - (constants[21] * ScreenBase.cellSize) - TileMapScreen.scrollY, constants[22] * ScreenBase.cellSize, constants[21] * ScreenBase.cellSize)) {
                        this.confirmItem.execute();
                        return;
                    } else {
                        TileMapScreen.targetScrollX = (Game.pointerX + TileMapScreen.scrollX) - Game.pressX;
                        TileMapScreen.targetScrollY = (Game.pointerY + TileMapScreen.scrollY) - Game.pressY;
                        clampScroll();
                    }
                }
            }
        }
        // Keys constants[6] or constants[10] move the selection back by constants[1], wrapping
        // below zero to size minus constants[1]. Keys constants[23] or constants[8] move it
        // forward, wrapping at the end to constants[3].
        if (this.turnAction == null) {
            if (Game.isKeyPressed(constants[6]) || Game.isKeyPressed(constants[10])) {
                this.selectedIndex -= constants[1];
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.entities.size() - constants[1];
                }
                this.dirty = constants[1] != 0;
            } else if (Game.isKeyPressed(constants[23]) || Game.isKeyPressed(constants[8])) {
                this.selectedIndex += constants[1];
                if (this.selectedIndex >= this.entities.size()) {
                    this.selectedIndex = constants[3];
                }
                this.dirty = constants[1] != 0;
            }
        } else if (Game.tutorial == null) {
            this.turnAction.run2();
        }
        // Only key navigation raises dirty, so pointer selection does not recenter.
        if (this.dirty) {
            centerOnSelected();
        }
    }

    /**
     * Decodes every stored string once; constantData has to be set here before initConstants reads
     * it.
     */
    private static void initStrings() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        TileMapScreen.idleImageName = decryptString(new byte[]{});
        TileMapScreen.selectionImageName = decryptString(new byte[]{});
        TileMapScreen.actionLabel = decryptString(new byte[]{-18, 29, -114, 0, -4, -2, 84, -113, 29, -20, 120, 105});
        TileMapScreen.logPrefix = decryptString(new byte[]{});
        TileMapScreen.logSuffix = decryptString(new byte[]{});
        TileMapScreen.alertText = decryptString(new byte[]{-18, 29, -114, 0, -4, -2, 84, -113, 29, -20, -82, 3, -111, 50, 112, -99, -30, 125, -35, 16, 10, -89, -33, 50, -68, 63});
        TileMapScreen.constantData = decryptString(new byte[]{-19, 78, -115, -36, 11, 70, 51, 51, 94, 41, -114, -74, 9, 113, -112, 51, 122, 93, 58, 83, 126, -43, 36, 17, 14, 25, 94, 104, -7, -95, -96, 81, 10, 45, 106, 96, -82, 37, -44, -54, 62, 73, 46, -31, -87, -111, 112, -89, -38, -3, 93, -12, -34, 117, -124, -58, -18, -71, -2, -52, -103, -63, 0, -55, -22, -51, -118, 55, 14, 69, -76, -116, -98, -23, -50, -28, 73, 49, -48, -60, -3, 94, -67, -52, 123, 86, 35, 2, 78, -39, -98, -65, 57, 97, -32, 91, 74, 109, 42, 115, 110, -27, 20, 12, 126, 9, 110, -74, -23, 81, -80, 95, 26, 61, 26, 122, -98, 53, -60, 19, 46, 121, 62, -51, -39, -127, 64, -106, 42, 13, 74, -3, -110, 100});
    }

    /**
     * Centers a map smaller than the view by dividing the spare space by constants[6], with the Y
     * space reduced by the bar height, and keeps offsets non-negative. Scroll limits are map size
     * minus screen size. For example, 10 columns of 16-pixel tiles on a 240-pixel screen gives
     * -80, so scroll and its limit are reset.
     */
    public final void layoutView() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        this.offsetX = (Game.screenWidth - this.columns * this.tileSize) / constants[6];
        this.offsetY = ((Game.screenHeight - Game.barHeight) - this.rows * this.tileSize) / constants[6];
        if (this.offsetX < 0) {
            this.offsetX = constants[3];
        }
        if (this.offsetY < 0) {
            this.offsetY = constants[3];
        }
        // Map dimensions come from columns, rows and tileSize, so loadMap must set all three
        // before calling this.
        TileMapScreen.maxScrollX = (this.columns * this.tileSize) - Game.screenWidth;
        TileMapScreen.maxScrollY = (this.rows * this.tileSize) - Game.screenHeight;
        if (TileMapScreen.maxScrollX < 0) {
            TileMapScreen.scrollX = constants[3];
            TileMapScreen.maxScrollX = constants[3];
        }
        if (TileMapScreen.maxScrollY < 0) {
            TileMapScreen.scrollY = constants[3];
            TileMapScreen.maxScrollY = constants[3];
        }
    }

    @Override
    public final void drawContent(Graphics g) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        // Background is filled, then the origin is moved by the centering offset and by minus the
        // scroll, so everything below is drawn in map coordinates.
        Game.resetClip(g);
        g.setColor(constants[3]);
        g.fillRect(constants[3], constants[3], Game.screenWidth, Game.screenHeight);
        g.translate(this.offsetX, this.offsetY);
        g.translate(-TileMapScreen.scrollX, -TileMapScreen.scrollY);
        for (int i = constants[3]; i < this.tiles.length; i++) {
            byte tileIndex = this.tiles[i];
            // A tile index is split into sheet row and column using the sheet's rowCount; with
            // rowCount 8, index 19 gives row 2, column 3. The screen cell comes from i modulo and
            // divided by columns.
            int row = tileIndex / this.tileset.rowCount;
            int col = tileIndex % this.tileset.rowCount;
            TileSheet sheet = this.tileset;
            int tx = (i % this.columns) * this.tileSize;
            int ty = (i / this.columns) * this.tileSize;
            sheet.drawCellClipped(row, col, tx, ty, g);
        }
        for (int i = constants[3]; i < this.entities.size(); i++) {
            TileInfo2 e = (TileInfo2) this.entities.elementAt(i);
            // The selected entry gets the selection marker and its picture raised by constants[25]
            // cells. Other entries get the idle image bobbing upward by delay/constants[7].
            if (i == this.selectedIndex) {
                g.drawImage(TileMapScreen.selectionImage, (e.slot * this.tileSize) + (this.tileSize / constants[6]), e.layer * this.tileSize, constants[24]);
                if (TileMapScreen.altRendering) {
                    TileSheet sheet = TileMapScreen.altSheet;
                    int idx = i;
                    int sx = (e.slot * this.tileSize) + (this.tileSize / constants[6]);
                    int sy = (e.layer * this.tileSize) - (constants[25] * ScreenBase.cellSize);
                    sheet.drawRowClipped(idx, sx, sy, constants[3], constants[24], g);
                } else {
                    ItemStore.drawCachedImage(g, e.width, (e.slot * this.tileSize) + (this.tileSize / constants[6]), (e.layer * this.tileSize) - (constants[25] * ScreenBase.cellSize), constants[24]);
                }
            } else {
                int bobOffset = e.delay / constants[7];
                g.drawImage(TileMapScreen.idleImage, (e.slot * this.tileSize) + (this.tileSize / constants[6]), (e.layer * this.tileSize) - bobOffset, constants[24]);
                // Drawing also advances each unselected entry's bob counter, wrapping at
                // constants[26]; the bob therefore runs at the paint rate.
                e.delay += constants[1];
                if (e.delay >= constants[26]) {
                    e.delay = constants[3];
                }
            }
        }
        for (int i = constants[3]; i < this.entities.size(); i++) {
            TileInfo2 e = (TileInfo2) this.entities.elementAt(i);
            // Labels start at the entry's tile corner and are clamped into the visible window
            // using margins constants[9], constants[15] and constants[27], so off-screen entries
            // keep their names at the edge.
            int labelX = e.slot * this.tileSize;
            int labelY = e.layer * this.tileSize;
            if (labelY < TileMapScreen.scrollY + constants[9]) {
                labelY = TileMapScreen.scrollY + constants[9];
            }
            if (labelY > (TileMapScreen.scrollY + Game.screenHeight) - constants[15]) {
                labelY = (TileMapScreen.scrollY + Game.screenHeight) - constants[15];
            }
            if (labelX < TileMapScreen.scrollX + constants[15]) {
                labelX = TileMapScreen.scrollX + constants[15];
            }
            if (labelX > (TileMapScreen.scrollX + Game.screenWidth) - constants[27]) {
                labelX = (TileMapScreen.scrollX + Game.screenWidth) - constants[27];
            }
            Font fr = Game.font;
            String name = e.imageName;
            int dx = labelX + constants[14];
            // The selected label sits higher (constants[28] cells versus constants[29]), and every
            // label follows its entry's bob.
            int dy = i == this.selectedIndex ? labelY - (constants[28] * ScreenBase.cellSize) : labelY - (constants[29] * ScreenBase.cellSize);
            fr.drawText(g, name, dx, dy - (e.delay / constants[7]), constants[6]);
        }
        for (int i = constants[3]; i < TileMapScreen.sparks.size(); i++) {
            Point3 p = (Point3) TileMapScreen.sparks.elementAt(i);
            // Sparks outside the view, widened by margins constants[30] horizontally and
            // constants[15] vertically, are skipped.
            if (p.x > TileMapScreen.scrollX - constants[30] && p.x < (TileMapScreen.scrollX + constants[30]) + Game.screenWidth && p.y > TileMapScreen.scrollY - constants[15] && p.y < (TileMapScreen.scrollY + constants[15]) + Game.viewHeight) {
                g.drawImage(TileMapScreen.flyImages[p.z], p.x, p.y, constants[7]);
            }
        }
        Game.resetClip(g);
        MainHud.paint(g);
    }

    /**
     * Packs each group of four chars into one int, first char highest; chars with codes 0, 0, 1, 2
     * give 258. Chars left over after the last full group are ignored.
     */
    private static void initConstants() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        String s = TileMapScreen.constantData;
        TileMapScreen.constants = new int[s.length() / 4];
        for (int i = 0; i < TileMapScreen.constants.length; i++) {
            TileMapScreen.constants[i] = (s.charAt(i * 4) << 24) | (s.charAt((i * 4) + 1) << 16) | (s.charAt((i * 4) + 2) << 8) | s.charAt((i * 4) + 3);
        }
    }

    /**
     * Advances scroll motion and sparks by one step per call. Fling moves the scroll and decays by
     * 1/constants[14] of its value per step; past an edge it is damped harder and stopped sooner.
     * Then a spring eases the scroll toward its target, and both axes are hard-clamped.
     */
    @Override
    public final void onHide() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        if (this.flingVelocityY != 0) {
            if (TileMapScreen.scrollY < 0 || TileMapScreen.scrollY > TileMapScreen.maxScrollY) {
                this.flingVelocityY -= this.flingVelocityY / constants[10];
                TileMapScreen.scrollY += this.flingVelocityY / constants[15];
                if (this.flingVelocityY / constants[14] <= constants[1]) {
                    this.flingVelocityY = constants[3];
                }
            }
            // The target follows the fling so that the spring below does not pull against it.
            TileMapScreen.targetScrollY = TileMapScreen.scrollY += this.flingVelocityY / constants[14];
            this.flingVelocityY -= this.flingVelocityY / constants[14];
            if (this.flingVelocityY / constants[14] == 0) {
                this.flingVelocityY = constants[3];
            }
        }
        // Overshooting an edge stops the fling and aims the target at that edge, which lets the
        // spring pull back.
        if (TileMapScreen.scrollY < 0) {
            TileMapScreen.targetScrollY = constants[3];
            this.flingVelocityY = constants[3];
        } else if (TileMapScreen.scrollY > TileMapScreen.maxScrollY) {
            TileMapScreen.targetScrollY = TileMapScreen.maxScrollY;
            this.flingVelocityY = constants[3];
        }
        if (this.flingVelocityX != 0) {
            if (TileMapScreen.scrollX < 0 || TileMapScreen.scrollX > TileMapScreen.maxScrollX) {
                this.flingVelocityX -= this.flingVelocityX / constants[10];
                TileMapScreen.scrollX += this.flingVelocityX / constants[15];
                if (this.flingVelocityX / constants[14] <= constants[1]) {
                    this.flingVelocityX = constants[3];
                }
            }
            TileMapScreen.scrollX += this.flingVelocityX / constants[14];
            this.flingVelocityX -= this.flingVelocityX / constants[14];
            TileMapScreen.targetScrollX = TileMapScreen.scrollX;
            if (this.flingVelocityX / constants[14] == 0) {
                this.flingVelocityX = constants[3];
            }
        }
        if (TileMapScreen.scrollX < 0) {
            TileMapScreen.targetScrollX = constants[3];
            this.flingVelocityX = constants[3];
        } else if (TileMapScreen.scrollX > TileMapScreen.maxScrollX) {
            TileMapScreen.targetScrollX = TileMapScreen.maxScrollX;
            this.flingVelocityX = constants[3];
        }
        if (TileMapScreen.scrollY != TileMapScreen.targetScrollY) {
            // Spring step in fixed point: the gap shifted left by constants[6] is accumulated, the
            // part above constants[10] bits moves the scroll, and masking with constants[17] keeps
            // the remainder so small gaps still close over several steps.
            TileMapScreen.springForceY = (TileMapScreen.targetScrollY - TileMapScreen.scrollY) << constants[6];
            springAccumY += TileMapScreen.springForceY;
            TileMapScreen.scrollY += springAccumY >> constants[10];
            springAccumY &= constants[17];
        }
        if (TileMapScreen.scrollX != TileMapScreen.targetScrollX) {
            TileMapScreen.springForceX = (TileMapScreen.targetScrollX - TileMapScreen.scrollX) << constants[6];
            springAccumX += TileMapScreen.springForceX;
            TileMapScreen.scrollX += springAccumX >> constants[10];
            springAccumX &= constants[17];
        }
        // A final clamp of both current and target values means the scroll never stays outside its
        // limits after this call.
        if (TileMapScreen.targetScrollY < 0 || TileMapScreen.scrollY < 0) {
            TileMapScreen.scrollY = constants[3];
            TileMapScreen.targetScrollY = constants[3];
        }
        if (TileMapScreen.targetScrollY > TileMapScreen.maxScrollY || TileMapScreen.scrollY > TileMapScreen.maxScrollY) {
            TileMapScreen.scrollY = TileMapScreen.maxScrollY;
            TileMapScreen.targetScrollY = TileMapScreen.scrollY;
        }
        if (TileMapScreen.targetScrollX < 0 || TileMapScreen.scrollX < 0) {
            TileMapScreen.scrollX = constants[3];
            TileMapScreen.targetScrollX = constants[3];
        }
        if (TileMapScreen.targetScrollX > TileMapScreen.maxScrollX || TileMapScreen.scrollX > TileMapScreen.maxScrollX) {
            TileMapScreen.scrollX = TileMapScreen.maxScrollX;
            TileMapScreen.targetScrollX = TileMapScreen.scrollX;
        }
        for (int i = constants[3]; i < TileMapScreen.sparks.size(); i++) {
            Point3 p = (Point3) TileMapScreen.sparks.elementAt(i);
            // Each spark moves left by its speed z, plus constants[1] on frames where
            // Game.frameCount modulo constants[18] equals constants[1]. Once past the left edge,
            // it respawns beyond the map's right side at a random height band and with a random
            // speed.
            int drift = (Game.frameCount % constants[18] == constants[1]) ? constants[1] : constants[3];
            p.x -= (p.z + drift);
            if (p.x < -this.offsetX - constants[9]) {
                int screenW = this.columns * this.tileSize;
                p.x = this.offsetX + (MathUtil.randomInt(constants[10]) * constants[9]) + screenW;
                p.y = MathUtil.randomInt(constants[14]) * ((this.rows * this.tileSize) / constants[14]) + constants[14];
                p.z = MathUtil.randomInt(constants[6]);
            }
        }
    }

    @Override
    public final void onCommand(int action, int y) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        // Action 0 builds the popup menu (skipped during an active tutorial): base items, then the
        // current task if any, the back command at popup level 0, and fixed entries. The
        // constants[7] entry is left out while an account send is pending. Action 1 returns to the
        // world screen.
        switch (action) {
            case 0:
                if (Game.tutorial == null || !GameScreen4.active4) {
                    Vector menuItems = new Vector();
                    MainMenus.addBaseItems(menuItems);
                    if (TileMapScreen.currentTask != null) {
                        menuItems.addElement(new MenuItem(TileMapScreen.actionLabel, TileMapScreen.currentTask));
                    }
                    if (Game.popupLevel == 0) {
                        menuItems.addElement(GameWorldScreen.getInstance().backCommand);
                    }
                    menuItems.addElement(new MenuItem(StringTable.bc, constants[1]));
                    menuItems.addElement(new MenuItem(StringTable.dp_2, constants[6]));
                    if (!AccountScreen.pendingSend) {
                        menuItems.addElement(new MenuItem(StringTable.dq, constants[7]));
                    }
                    menuItems.addElement(new MenuItem(StringTable.ay, constants[8]));
                    ListScene.getInstance().layoutList(menuItems, constants[3]);
                }
                break;
            case 1:
                GameWorldScreen.getInstance().show();
                TileMapScreen.altSheet = null;
                break;
        }
    }

    /**
     * Replaces the map and entries, then resets layout, sparks, selection and scroll. The column
     * count is taken from constants[12] rather than from the argument, and rows is tiles.length
     * divided by it; 120 tiles over 12 columns gives 10 rows. entities must hold at least one
     * entry, since centerOnSelected reads index constants[3].
     */
    public final void loadMap(TileSheet tileset, byte[] tiles, Vector entities, byte columns, int tileSize, MenuItem onConfirm) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        ItemStore.touchPageCache((short) constants[11]);
        GameMidlet.player.blocked = constants[3] != 0;
        this.tileSize = (byte) tileSize;
        this.tileset = tileset;
        this.tiles = tiles;
        this.entities = entities;
        this.columns = (byte) constants[12];
        this.confirmItem = onConfirm;
        if (Game.popupLevel == 0) {
            // Confirm doubles as the next-screen action only when no popup is open.
            super.nextScreen = onConfirm;
        }
        this.rows = (byte) (tiles.length / this.columns);
        super.pauseScreen = null;
        // Layout runs only after size fields are set, and before sparks, which use the map size.
        layoutView();
        this.turnAction = null;
        TileMapScreen.sparks.removeAllElements();
        for (int i = constants[3]; i < constants[13]; i++) {
            // Spark i starts at i times the map width over constants[14], plus constants[9], so
            // sparks spread across the map; its height is a random band and its speed a random
            // value.
            Point3 sp = new Point3(((i * this.columns * this.tileSize) / constants[14]) + constants[9], MathUtil.randomInt(constants[14]) * ((this.rows * this.tileSize) / constants[14]) + constants[15], MathUtil.randomInt(constants[6]));
            TileMapScreen.sparks.addElement(sp);
        }
        TileMapScreen.scrollY = constants[3];
        TileMapScreen.scrollX = constants[3];
        this.selectedIndex = constants[3];
        TileMapScreen.targetScrollY = constants[3];
        TileMapScreen.targetScrollX = constants[3];
        centerOnSelected();
        // The alternate picture sheet is loaded here, so drawContent can use altSheet only after a
        // loadMap with altRendering on.
        if (TileMapScreen.altRendering) {
            PackedResources.open(StringTable.tileImagePackName);
            TileMapScreen.altSheet = new TileSheet(PackedResources.getImage(""), constants[16] * ScreenBase.cellSize, constants[16] * ScreenBase.cellSize);
            PackedResources.release();
        }
    }

    /**
     * Aims the target so the selected entry's tile corner sits at the screen's width and height
     * divided by constants[6], then clamps it. Only the target moves here; onHide eases the scroll
     * there.
     */
    private void centerOnSelected() {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        TileInfo2 focused = (TileInfo2) this.entities.elementAt(this.selectedIndex);
        TileMapScreen.targetScrollX = (focused.slot * this.tileSize) - (Game.screenWidth / constants[6]);
        TileMapScreen.targetScrollY = (focused.layer * this.tileSize) - (Game.screenHeight / constants[6]);
        clampScroll();
    }

    @Override
    public final void paint(Graphics g) {
        if (TileMapScreen.opaqueValue != TileMapScreen.opaqueValue) {
            int hash = TileMapScreen.opaqueValue;
        }
        // Map first, then the base-class layer (omitted during an active tutorial), then overlays
        // on top of both.
        drawContent(g);
        if (Game.tutorial == null || !GameScreen4.active4) {
            super.paint(g);
        }
        Game.paintOverlays(g);
    }
}

package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas hub. One instance is the MIDlet's Canvas ({@link #canvas}); everything else is static
 * state that the screens share: screen metrics, fonts, the painter, key and pointer state, the
 * current screen and the modal layers above it (popup, menu, dialog), floating texts, the waiting
 * indicator and the number formatting.
 *
 * The game loop runs on its own thread: each frame it runs the queued events, ticks the current
 * screen ({@code onHide()} is the per-frame tick), lets the topmost layer handle the input
 * ({@code update()}), moves the floating texts, then repaints. Key and pointer events arrive on the
 * LCDUI thread and only set state that the next frame reads.
 */
public final class Game extends Canvas implements Runnable {

    // ---- key slots of keyStates / keysPressed / keysReleased ----
    // '0'..'9' use slots 0..9
    private static final int KEY_STAR = 10;
    private static final int KEY_POUND = 11;
    private static final int KEY_UP = 12;
    private static final int KEY_DOWN = 13;
    private static final int KEY_LEFT = 14;
    private static final int KEY_RIGHT = 15;
    private static final int KEY_FIRE = 16;
    private static final int KEY_SOFT_LEFT = 17;
    private static final int KEY_SOFT_RIGHT = 18;
    private static final int KEY_CLEAR = 19;
    /**
     * Length of the key arrays. Valid slots are 0..19; anything else must not reach isKeyPressed
     * or isKeyDown.
     */
    private static final int KEY_SLOTS = 20;

    // key codes of the soft keys and the clear key (MIDP leaves them to the device)
    private static final int CODE_SOFT_LEFT = -6;
    private static final int CODE_SOFT_RIGHT = -7;
    private static final int CODE_CLEAR = -8;

    /** Milliseconds per frame of the game loop. */
    private static final int FRAME_MILLIS = 50;

    /** Pointer movement (pixels) from the press point after which a press counts as a drag. */
    private static final int DRAG_THRESHOLD = 6;

    /** Command kind that closes the dialog box (SelectionMenu.onCommand). */
    private static final int CMD_CLOSE_DIALOG = -1;

    /** Frames that a status text stays on screen. */
    private static final int STATUS_FRAMES = 60;

    /** Longest text the text-input dialog takes when the caller gives no length. */
    private static final int INPUT_MAX_LENGTH = 32;

    // ---- the canvas ----

    /** The Canvas instance (this). */
    public static Game canvas;

    private static Thread loop;
    private static boolean running;

    // ---- screen metrics (set by updateLayout) ----

    public static int screenWidth;
    public static int screenHeight;
    /** Canvas height as the canvas reports it (BoardScreen keeps it apart from screenHeight). */
    public static int canvasHeight;
    public static int centerX;
    public static int centerY;
    /** Bottom edge of the screen. */
    public static int bottomY;
    /** Height of the soft-key bar at the bottom. */
    public static int barHeight;
    /** The area above the soft-key bar. */
    public static int viewWidth;
    public static int viewHeight;
    /** Width of the text boxes of the dialogs. */
    public static int contentWidth;
    public static boolean landscape;
    /** Soft-key label positions: [0] left, [1] right. */
    public static Point3[] softKeys = new Point3[2];
    /** Where the connection status text is drawn (z is the anchor). */
    public static Point3 statusArea = new Point3();
    /** Touch buttons of the board screens' bar (BoardPainter fills them). */
    public static Point3[] touchTiles = new Point3[3];
    public static Point3 cornerTile;
    public static Point3 listOrigin = new Point3();
    /** On-screen keypad panels for touch text entry (created by updateLayout on touch devices). */
    public static VirtualKeypad[] panels = new VirtualKeypad[2];
    /** Space the keypad panels lay themselves out in (read and reduced by VirtualKeypad). */
    public static int freeSpace;
    public static int panelWidth;
    public static boolean mirrored;
    /** Columns a list may use; no limit unless set. */
    public static int maxColumns = Integer.MAX_VALUE;
    public static int cellHint;
    public static int textScale;
    /** Cells wide the options panel may be: the same cap as maxColumns. */
    public static int visibleSlots = maxColumns;
    public static int topY;
    public static int topOffset;
    public static int topMargin;
    public static int touchOffset;
    public static int viewOffset;
    /** From the camera's corner to the point it centres on (the half screen, set by updateLayout). */
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int cursorX;
    public static int cursorY;
    public static int lastCursorX;
    public static int lastCursorY;

    // ---- modes and flags other code sets and reads ----

    /** 0: keypad device; otherwise the touch layout is used. */
    public static int inputMode;
    public static boolean hasPointer;
    /** The device sends letter key codes (a full keyboard). */
    public static boolean qwertyKeyboard;
    public static boolean showLabels;
    /** The input mode as the lists, the carousel and the board screens read it (set by updateLayout). */
    public static int layoutMode;
    public static int panelMode;
    public static int viewMode;
    public static int controlMode;
    public static int backgroundMode;
    public static boolean extraMode;
    public static boolean largeMenus;
    public static boolean highlightEnabled;
    public static boolean imagesLoaded;
    public static boolean resumeRequested;
    public static boolean musicEnabled;
    public static boolean waiting;
    /** The tutorial runs: its menu row starts it (GameScreen4.resetState), its last text ends it. */
    public static boolean tutorialEnabled;
    public static boolean limitedTransforms;
    public static boolean brokenTransforms;
    public static boolean pickAllowed;
    public static boolean pickRequested;
    public static int loadState;
    public static int loadingStage;
    public static int startPhase;
    public static int menuFlag;
    public static int overlayState;
    public static int transitionState;
    public static int pageIndex;
    public static int pendingLoad;
    public static int timerDelay;
    public static int cacheTimeout;
    /** 1 while the text-input dialog is open on a touch device: the keypad panels take its keys. */
    public static int modalDepth;
    /** Frames during which actors are hidden behind an opening menu. */
    public static int menuTimer;
    /** Number of open modal layers (popup, menu, dialog). */
    public static int popupLevel;
    public static Image backgroundImage;
    public static Image emptyImage;
    public static Image splashImage;
    public static Image touchOverlay;
    public static Actor3 currentTarget;
    public static Task activeTask;

    // ---- time ----

    public static int frameCount;
    /** Frames a highlight lasts after a key press. */
    public static int flashTime = 10;
    public static int keyFlashTimer;

    // ---- keys ----

    /** Key is down (set on press and repeat, cleared on release; readers may clear it to consume). */
    public static boolean[] keyStates = new boolean[KEY_SLOTS];
    /** Key went down since the last frame. */
    public static boolean[] keysPressed = new boolean[KEY_SLOTS];
    /** Key went up since the last frame. */
    public static boolean[] keysReleased = new boolean[KEY_SLOTS];
    /** Keys kept pressed until read, while latchKeys is set. */
    public static boolean[] latched = new boolean[KEY_SLOTS];
    public static boolean latchKeys;
    public static boolean leftSoftPressed;
    public static boolean rightSoftPressed;
    public static boolean firePressed;
    public static boolean dirActive;
    public static boolean dirHeld;

    // ---- pointer ----

    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    /** The pointer went down (readers clear it when they use it). */
    public static boolean pointerPressed;
    /** The pointer went up (readers clear it when they use it). */
    public static boolean pointerReleased;
    /** A pointer event came since ScreenBase last looked at the soft-key bar. */
    public static boolean touchPending;
    public static boolean pointerHeld;
    /** The pointer moved away from the press point while held. */
    public static boolean pointerDragged;
    /** 0 while the pointer is not dragged. */
    public static int dragState;

    // ---- screens and layers ----

    public static GameScreen3 currentScreen;
    public static GameScreen3 pendingScreen;
    /** The dialog layer (the dialog box, the text-input dialog, an overlay). */
    public static ScreenBase activeDialog;
    /** The menu layer (ListScene). */
    public static ScreenBase currentList;
    /** The popup layer (forms, text panels, lists). */
    public static ScreenBase popup;
    /** A scripted scene or tutorial shown over the screens. */
    public static GameScreen4 tutorial;
    public static Overlay resultPanel;
    /** The HUD over every screen: the tool bar and the chat line. */
    public static MainScreen hud;
    /** The dialog box behind showMessage, showConfirm, showMenu and the price dialog. */
    public static SelectionMenu alertScreen;
    /** The text-input dialog. */
    public static MessageScreen inputDialog;
    public static WorldMap world;
    public static GridCursor cursor;
    public static LevelSelectScreen2 settings;
    public static BoardPainter painter;
    /** The "close" button of dialogs. */
    public static MenuItem closeItem;
    public static boolean needsRefresh;
    /** Widen the choices of the dialog box by half its width. */
    public static boolean hasPadding;
    /** Icon layout of the dialog box's choice bar. */
    public static int iconMode;

    // ---- lists of things on screen ----

    public static Vector floatingTexts = new Vector();
    /** ScreenObjects (particle systems, effects) that the world overlay updates and paints. */
    public static Vector effects = new Vector();
    public static Vector weatherEffects = new Vector();
    public static Vector chatLog = new Vector();
    /** Tasks to run on the game thread at the start of the next frame. */
    public static Vector pendingEvents = new Vector();
    /** Requests sent that have no answer yet. */
    public static int pendingCount;

    private static String statusText;
    private static int statusTimer;
    private static String waitText;
    private static boolean waitShown;

    // ---- fonts ----

    public static Font font;
    public static Font textFont;
    public static Font smallFont;
    public static Font valueFont;
    public static Font titleFont;
    public static Font labelFont;
    public static Font normalFont;
    public static Font timerFont;
    public static Font captionFont;
    public static Font menuFont;
    public static Font alertFont;
    public static Font bodyFont;
    public static Font highlightFont;
    public static Font largeFont;
    public static Font ownFont;
    public static Font otherFont;
    public static Font borderedFont;
    public static Font borderedFontAlt;
    public static Font badgeFont;
    public static Font bigFont;
    public static Font blinkFont;
    public static Font gridFont;
    public static Font headerFont;
    public static Font scoreFont;
    public static Font smallTitleFont;
    public static Font hudText;
    public static Font fontRenderer;
    public static Font nameRenderer;
    public static Font textPainter;
    public static Font textRenderer;
    public static Font labelPainter;
    public static Font textMetrics;
    public static Font textWrapper;

    /**
     * Order matters: fonts come before updateLayout because layoutMetrics reads their line
     * heights. The painter comes before it because updateLayout calls applyPadding and
     * layoutSoftKeys. The thread starts last, so the first tick sees everything set.
     */
    public Game() {
        canvas = this;
        setFullScreenMode(true);
        hasPointer = hasPointerEvents();
        inputMode = hasPointer ? 1 : 0;
        showLabels = !hasPointer;
        loadFonts();
        painter = new BoardPainter();
        painter.prepare();
        painter.clearSelection();
        cursor = new GridCursor();
        world = new WorldMap();
        hud = MainScreen.getInstance();
        alertScreen = new SelectionMenu();
        inputDialog = new MessageScreen();
        settings = LevelSelectScreen2.getInstance();
        closeItem = new MenuItem(StringTable.closeLabel, CMD_CLOSE_DIALOG);
        updateLayout();
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    /** One BitmapFont per font file; the named fonts share them by their role. */
    private static void loadFonts() {
        // Font files 0..7. Most named fonts share one of six objects, so changing a shared font's
        // state changes it for every name that points at it.
        Font regular = new BitmapFont(0);
        Font small = new BitmapFont(1);
        Font title = new BitmapFont(2);
        Font value = new BitmapFont(3);
        Font highlight = new BitmapFont(4);
        Font large = new BitmapFont(5);
        font = textFont = normalFont = bodyFont = labelFont = menuFont = otherFont = regular;
        hudText = fontRenderer = nameRenderer = textPainter = textRenderer = regular;
        labelPainter = textMetrics = textWrapper = regular;
        smallFont = captionFont = badgeFont = small;
        titleFont = headerFont = smallTitleFont = title;
        valueFont = timerFont = scoreFont = gridFont = value;
        highlightFont = alertFont = blinkFont = ownFont = highlight;
        largeFont = bigFont = large;
        borderedFont = new BitmapFont(6);
        borderedFontAlt = new BitmapFont(7);
    }

    // =====================================================================
    // layout
    // =====================================================================

    /** Recomputes the screen metrics from the canvas size. */
    public void updateLayout() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        canvasHeight = screenHeight;
        // The camera centres on the half screen, e.g. 240x320 gives offsets 120 and 160.
        centerX = cameraOffsetX = screenWidth / 2;
        centerY = cameraOffsetY = screenHeight / 2;
        bottomY = screenHeight;
        landscape = screenWidth > screenHeight;
        // Every mode follows inputMode again on each layout, dropping values set elsewhere.
        layoutMode = panelMode = viewMode = inputMode;
        // Sets barHeight, which viewHeight and the soft-key positions below need.
        layoutMetrics();
        painter.applyPadding();
        painter.layoutSoftKeys();
        viewWidth = screenWidth;
        viewHeight = screenHeight - barHeight;
        contentWidth = screenWidth - 8;
        // Both soft-key labels sit on the top edge of the bar, 2 pixels in from each side.
        softKeys[0] = new Point3(2, screenHeight - barHeight);
        softKeys[1] = new Point3(screenWidth - 2, screenHeight - barHeight);
        statusArea = new Point3(centerX, 0, Graphics.TOP | Graphics.HCENTER);
        if (hasPointer) {
            freeSpace = screenHeight - barHeight;
            panelWidth = screenWidth;
            // New keypads on every layout; the previous ones and any state they held are dropped.
            panels[0] = new VirtualKeypad();
            panels[1] = new VirtualKeypad();
        }
        needsRefresh = false;
    }

    /**
     * The text and panel metrics of ScreenBase, from the font heights and the scale (cellSize); also
     * GameScreen3's list row height (frameCount) and soft-key tile width (busyFlag).
     */
    private static void layoutMetrics() {
        int unit = ScreenBase.cellSize;
        // Cast to byte, so a line height above 127 would wrap negative.
        ScreenBase.stateA = (byte) valueFont.getLineHeight();
        ScreenBase.stateB = (byte) font.getLineHeight();
        ScreenBase.stateC = (byte) font.getLineHeight();
        ScreenBase.stateD = (byte) smallFont.getLineHeight();
        ScreenBase.lineHeight = (byte) font.getLineHeight();
        ScreenBase.fontHeight = font.getLineHeight();
        ScreenBase.fontAscent = font.getLineHeight();
        ScreenBase.labelHeight = smallFont.getLineHeight();
        ScreenBase.score = 2 * unit;
        ScreenBase.padding = 2 * unit;
        ScreenBase.titleGap = 2 * unit;
        ScreenBase.marginY = 2 * unit;
        ScreenBase.spacing = unit;
        ScreenBase.labelGap = unit;
        ScreenBase.timerGap = unit;
        ScreenBase.labelOffset = font.getLineHeight() + unit;
        barHeight = font.getLineHeight() + 2 * ScreenBase.score;
        ScreenBase.softKeyHeight = barHeight;
        ScreenBase.footerHeight = barHeight;
        GameScreen3.frameCount = font.getLineHeight() + ScreenBase.padding;
        // A third of the width, e.g. 80 on a 240-pixel screen.
        GameScreen3.busyFlag = screenWidth / 3;
    }

    /** Full-screen mode, fresh layout and no pending input: after the view was moved elsewhere. */
    public void resetView() {
        setFullScreenMode(true);
        updateLayout();
        resetInput();
    }

    public void sizeChanged(int w, int h) {
        updateLayout();
    }

    /** Lays the screen out again when asked to (needsRefresh). */
    public static void refreshLayout() {
        canvas.updateLayout();
    }

    /** Asks for a repaint of everything and for the lists to lay themselves out again. */
    public static void repaintAll() {
        needsRefresh = true;
        canvas.repaint();
    }

    // =====================================================================
    // the game loop
    // =====================================================================

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // Keeps frames 50 ms apart: a 20 ms frame sleeps 30 ms, and a frame over 50 ms still
            // sleeps 1 ms.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good; nothing in this class starts it again.
                running = false;
            }
        }
    }

    private static void tick() {
        frameCount++;
        if (keyFlashTimer > 0) {
            keyFlashTimer--;
        }
        if (menuTimer > 0) {
            menuTimer--;
        }
        // The text disappears on the frame its timer reaches 0.
        if (statusTimer > 0 && --statusTimer == 0) {
            statusText = null;
        }
        // Queued tasks run first, so the rest of the frame sees their changes.
        dispatchEvents();
        Joystick.update();
        if (tutorial != null) {
            tutorial.update();
        }
        cursor.tick();
        ScreenBase top = topLayer();
        if (top != null) {
            // The top layer gets both its per-frame tick and the input.
            top.onHide();
            top.update();
        }
        if (currentScreen != null) {
            // The screen ticks even under a layer, but its update and clear-key hook run only with
            // no layer open.
            currentScreen.onHide();
            // the clear key is the screen's back hook
            if (top == null && isKeyPressed(KEY_CLEAR)) {
                currentScreen.onEnter();
            }
            if (top == null) {
                currentScreen.update();
            }
        }
        if (hasPointer && modalDepth > 0) {
            for (int i = 0; i < panels.length; i++) {
                if (panels[i] != null) {
                    panels[i].handlePointer();
                }
            }
        }
        // Walked backwards, so removing the current text during update would not skip the next
        // one.
        for (int i = floatingTexts.size() - 1; i >= 0; i--) {
            ((FloatingText) floatingTexts.elementAt(i)).update();
        }
        // Counted after the layers had their turn, for the next frame and the key handlers.
        popupLevel = (popup != null ? 1 : 0) + (currentList != null ? 1 : 0) + (activeDialog != null ? 1 : 0);
        modalDepth = hasPointer && activeDialog == inputDialog ? 1 : 0;
        // Edges are cleared only at the end of a frame, so a press arriving between frames is seen
        // by exactly one tick. Pointer flags are not cleared here.
        clearEdges();
    }

    /** The layer that gets the input: the dialog, else the menu, else the popup, else the chat line. */
    private static ScreenBase topLayer() {
        if (activeDialog != null) {
            return activeDialog;
        }
        if (currentList != null) {
            return currentList;
        }
        if (popup != null) {
            return popup;
        }
        // The chat line takes input only when no other layer is open and MainScreen.active2 is
        // set.
        return MainScreen.active2 ? hud : null;
    }

    /** Runs the tasks queued for the game thread. */
    public static void dispatchEvents() {
        while (pendingEvents.size() > 0) {
            Task task = (Task) pendingEvents.elementAt(0);
            // Removed before it runs, so a task that queues another has it run in the same loop. A
            // task that always requeues itself would keep the frame from finishing.
            pendingEvents.removeElementAt(0);
            task.run2();
        }
    }

    public void paint(Graphics g) {
        // Each painter may leave a translation or clip behind, so it is reset before every layer.
        resetClip(g);
        if (currentScreen != null) {
            currentScreen.paint(g);
        } else {
            drawBackground(g);
        }
        if (tutorial != null) {
            resetClip(g);
            tutorial.paint(g);
        }
        resetClip(g);
        Joystick.paint(g);
        if (hasPointer && modalDepth > 0) {
            for (int i = 0; i < panels.length; i++) {
                if (panels[i] != null) {
                    panels[i].paint(g);
                }
            }
        }
    }

    /** Clears the screen (the painter's background). */
    public static void drawBackground(Graphics g) {
        resetClip(g);
        painter.drawBackground(g);
    }

    /** Translation back to the origin and the clip over the whole screen. */
    public static void resetClip(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /** The modal layers over the screen: popup, menu, dialog, the chat line; then the top layer. */
    public static void paintOverlays(Graphics g) {
        if (popup != null) {
            resetClip(g);
            popup.paint(g);
        }
        if (currentList != null) {
            resetClip(g);
            currentList.paint(g);
        }
        if (activeDialog != null) {
            resetClip(g);
            activeDialog.paint(g);
        }
        if (MainScreen.active2) {
            resetClip(g);
            hud.paint(g);
        }
        resetClip(g);
        if (statusText != null) {
            font.drawText(g, statusText, centerX, viewHeight - font.getLineHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        // Also shown while requests are open. It has 0..3 dots, one more every 4 frames (200 ms).
        if (waitShown || pendingCount > 0) {
            StringBuffer text = new StringBuffer(waitText != null ? waitText : StringTable.loadingText);
            for (int i = 0; i < frameCount / 4 % 4; i++) {
                text.append('.');
            }
            font.drawText(g, text.toString(), centerX, centerY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** The floating texts (drawn by the screens inside their world translation). */
    public static void paintFloaters(Graphics g) {
        for (int i = 0; i < floatingTexts.size(); i++) {
            ((FloatingText) floatingTexts.elementAt(i)).draw(g);
        }
    }

    public static void drawHud(Graphics g) {
        resetClip(g);
        hud.paint(g);
    }

    // =====================================================================
    // keys
    // =====================================================================

    private int keySlot(int code) {
        if (code >= '0' && code <= '9') {
            return code - '0';
        }
        if (code == '*') {
            return KEY_STAR;
        }
        if (code == '#') {
            return KEY_POUND;
        }
        if (code == CODE_SOFT_LEFT) {
            return KEY_SOFT_LEFT;
        }
        if (code == CODE_SOFT_RIGHT) {
            return KEY_SOFT_RIGHT;
        }
        if (code == CODE_CLEAR) {
            return KEY_CLEAR;
        }
        int action;
        try {
            // getGameAction throws on a code the device does not know. Such keys get no slot and
            // only reach the forwarding below.
            action = getGameAction(code);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        switch (action) {
        case UP:
            return KEY_UP;
        case DOWN:
            return KEY_DOWN;
        case LEFT:
            return KEY_LEFT;
        case RIGHT:
            return KEY_RIGHT;
        case FIRE:
            return KEY_FIRE;
        default:
            return -1;
        }
    }

    /** The key that opens the bot's main menu (MenuActions.buildMainMenu). */
    public static final int BOT_MENU_KEY = '$';

    public void keyPressed(int code) {
        // The bot's hooks go first: the hotkey, then ResetGroups (which sees every other key),
        // then the macro, then '$'. Keys they consume set no key state and do not reach the
        // screens.
        if (ScheduleRunner.onHotkey(code)) {
            return;
        }
        ResetGroups.dispatchKey(code);
        if (ScheduleRunner.onKeyPressed(code)) {
            return;
        }
        if (code == BOT_MENU_KEY) {
            MenuActions.buildMainMenu();
            return;
        }
        // Any code from 'A' to 'z' counts, including the few punctuation codes between the two
        // letter ranges. The flag is never cleared here.
        if (code >= 'A' && code <= 'z') {
            qwertyKeyboard = true;
        }
        int slot = keySlot(code);
        if (slot >= 0) {
            keyStates[slot] = true;
            keysPressed[slot] = true;
            if (latchKeys) {
                latched[slot] = true;
            }
            // ORed so a press stays visible until clearEdges, even if released in between.
            leftSoftPressed |= slot == KEY_SOFT_LEFT;
            rightSoftPressed |= slot == KEY_SOFT_RIGHT;
            firePressed |= slot == KEY_FIRE;
            keyFlashTimer = flashTime;
        }
        // Raw codes go to the chat line, else the dialog, else the screen. Menus and popups only
        // see the slot arrays.
        if (MainScreen.active2) {
            hud.handleKey(code);
        } else if (activeDialog != null) {
            activeDialog.onKeyPressed(code);
        } else if (currentScreen != null) {
            currentScreen.onKeyPressed(code);
        }
    }

    public void keyRepeated(int code) {
        int slot = keySlot(code);
        if (slot >= 0) {
            keyStates[slot] = true;
            // Each repeat counts as a new press for the frame.
            keysPressed[slot] = true;
        }
    }

    public void keyReleased(int code) {
        int slot = keySlot(code);
        if (slot >= 0) {
            keyStates[slot] = false;
            keysReleased[slot] = true;
        }
    }

    /** The key went down since the last frame (soft keys and fire as the scene left them). */
    public static boolean isKeyPressed(int slot) {
        if (slot == KEY_SOFT_LEFT) {
            return leftSoftPressed;
        }
        if (slot == KEY_SOFT_RIGHT) {
            return rightSoftPressed;
        }
        if (slot == KEY_FIRE) {
            return firePressed;
        }
        // Any slot other than the three above must be 0..19.
        return keysPressed[slot];
    }

    /** The key is down. */
    public static boolean isKeyDown(int slot) {
        return keyStates[slot];
    }

    public static void clearReleasedKeys() {
        for (int i = 0; i < KEY_SLOTS; i++) {
            keysReleased[i] = false;
        }
    }

    private static void clearEdges() {
        for (int i = 0; i < KEY_SLOTS; i++) {
            keysPressed[i] = false;
        }
        clearReleasedKeys();
        leftSoftPressed = rightSoftPressed = firePressed = false;
    }

    /** Forgets the keys that are down or went down. */
    public static void flushInput() {
        for (int i = 0; i < KEY_SLOTS; i++) {
            keyStates[i] = false;
            latched[i] = false;
        }
        clearEdges();
    }

    /** Forgets the pointer events. */
    public static void clearInput() {
        pointerPressed = pointerReleased = touchPending = false;
        pointerHeld = pointerDragged = false;
        dragState = 0;
    }

    public static void resetInput() {
        flushInput();
        clearInput();
    }

    // =====================================================================
    // pointer
    // =====================================================================

    public void pointerPressed(int x, int y) {
        pointerX = pressX = x;
        pointerY = pressY = y;
        pointerPressed = true;
        pointerReleased = false;
        pointerHeld = true;
        pointerDragged = false;
        dragState = 0;
        touchPending = true;
        Joystick.onPress(x, y);
    }

    public void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
        // More than 6 pixels on either axis makes it a drag. It stays a drag even if the pointer
        // comes back.
        if (Math.abs(x - pressX) > DRAG_THRESHOLD || Math.abs(y - pressY) > DRAG_THRESHOLD) {
            pointerDragged = true;
            dragState = 1;
        }
        Joystick.setTouchPosition(x, y);
    }

    public void pointerReleased(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerReleased = true;
        pointerHeld = false;
        touchPending = true;
        Joystick.clearPressed();
    }

    /** The pointer is inside the rectangle. */
    public static boolean pointerInside(int x, int y, int w, int h) {
        // Half-open: the left and top edges are inside, x + w and y + h are not.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /** The point where the pointer went down is inside the rectangle. */
    public static boolean hitItem(int x, int y, int w, int h) {
        return pressX >= x && pressX < x + w && pressY >= y && pressY < y + h;
    }

    /** How far the pointer moved left of its press point. */
    public static int dragDistanceX() {
        return pressX - pointerX;
    }

    /** How far the pointer moved up from its press point. */
    public static int dragDistanceY() {
        return pressY - pointerY;
    }

    // =====================================================================
    // screens and layers
    // =====================================================================

    /** Called by GameScreen3.show() before the new screen becomes current. */
    public static void beforeScreenChange() {
        closeMenus();
        // Floating texts belong to one screen and are dropped with it; the dialog layer stays
        // open.
        floatingTexts.removeAllElements();
        resetInput();
    }

    public static void closeMenus() {
        currentList = null;
        popup = null;
    }

    public static void closePopup() {
        popup = null;
    }

    public static void clearDialog() {
        activeDialog = null;
        // The confirm task is forgotten with its dialog.
        activeTask = null;
    }

    /** Closes every layer over the screen. */
    public static void closeScreen() {
        clearDialog();
        closeMenus();
    }

    /** Forgets the floating texts and the status text. */
    public static void clearTransient() {
        floatingTexts.removeAllElements();
        statusText = null;
        statusTimer = 0;
    }

    // =====================================================================
    // dialogs
    // =====================================================================

    /** A message with an OK button. */
    public static void showMessage(String text) {
        alertScreen.open(text, new MenuItem(StringTable.okLabel, CMD_CLOSE_DIALOG), null);
    }

    /** A message whose button sends the command kind to the current screen. */
    public static void showMessage(String text, int kind) {
        alertScreen.open(text, new MenuItem(StringTable.okLabel, kind), null);
    }

    /** A message whose button sends the command kind to owner (the current screen when null). */
    public static void showMessage(String text, int kind, ScreenBase owner) {
        if (owner == null) {
            showMessage(text, kind);
        } else {
            alertScreen.open(text, new MenuItem(StringTable.okLabel, kind, owner), null);
        }
    }

    /** A message with an OK button that runs the task. */
    public static void showDialog(String text, Task task) {
        alertScreen.open(text, new MenuItem(StringTable.okLabel, new CloseThen(task)), null);
    }

    /** A question: "yes" runs the task, "cancel" closes the dialog. */
    public static void showConfirm(String text, Task task) {
        activeTask = task;
        Vector choices = new Vector();
        choices.addElement(new MenuItem(StringTable.yesLabel, new CloseThen(task)));
        choices.addElement(new MenuItem(StringTable.cancelLabel, CMD_CLOSE_DIALOG));
        alertScreen.open(text, null, choices);
    }

    /** A question whose "yes" sends the command kind to owner. */
    public static void showConfirm(String text, int kind, ScreenBase owner) {
        Vector choices = new Vector();
        choices.addElement(new MenuItem(StringTable.yesLabel, kind, owner));
        choices.addElement(new MenuItem(StringTable.cancelLabel, CMD_CLOSE_DIALOG));
        alertScreen.open(text, null, choices);
    }

    /** A message with a choice of buttons; a chosen task closes the dialog first. */
    public static void showMenu(String title, Vector items) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            // Wrapped so choosing a task closes the dialog first. Wrapped items are skipped, so
            // passing the same items twice does not wrap them again. The caller's items are
            // changed in place.
            if (item.action != null && !(item.action instanceof CloseThen)) {
                item.action = new CloseThen(item.action);
            }
        }
        alertScreen.open(title, null, items);
    }

    /** Pay with coins or with gold, or cancel. */
    public static void showPriceDialog(int coins, int gold, Task payCoins, Task payGold, Task cancel) {
        Vector choices = new Vector();
        // A price of 0 or less leaves that choice out; cancel is always offered.
        if (coins > 0) {
            choices.addElement(new MenuItem(formatNumber(coins) + " " + StringTable.coinsLabel, new CloseThen(payCoins)));
        }
        if (gold > 0) {
            choices.addElement(new MenuItem(formatNumber(gold) + " " + StringTable.goldLabel, new CloseThen(payGold)));
        }
        if (cancel != null) {
            choices.addElement(new MenuItem(StringTable.cancelLabel, new CloseThen(cancel)));
        } else {
            choices.addElement(new MenuItem(StringTable.cancelLabel, CMD_CLOSE_DIALOG));
        }
        alertScreen.open(StringTable.confirmBuy, null, choices);
    }

    /** The text-input dialog; its OK button sends the command kind to the current screen. */
    public static void showTextInput(String text, int kind) {
        inputDialog.showText(text, kind, INPUT_MAX_LENGTH);
    }

    /** A line of text over the bottom of the screen for a while. */
    public static void showStatusText(String text) {
        statusText = text;
        statusTimer = STATUS_FRAMES;
    }

    /** The waiting indicator with a text. */
    public static void showWaiting(String text) {
        waitText = text;
        waitShown = true;
    }

    /** The waiting indicator. */
    public static void showWaiting() {
        showWaiting(null);
    }

    public static void hideWaiting() {
        waitShown = false;
        waitText = null;
    }

    /** A request goes to the server: the waiting indicator shows until the answer. */
    public static void beforeRequest() {
        // Each request adds one. A single flushPending clears them all, not just one.
        pendingCount++;
    }

    /** The server answered. */
    public static void flushPending() {
        pendingCount = 0;
    }

    /** Closes the dialog, then runs the task. */
    private static final class CloseThen implements Task {
        private final Task task;

        CloseThen(Task task) {
            this.task = task;
        }

        public void run2() {
            // The dialog is cleared before the task runs, so a dialog the task opens stays open.
            clearDialog();
            if (task != null) {
                task.run2();
            }
        }
    }

    // =====================================================================
    // floating texts
    // =====================================================================

    public static void showFloatingText(String text, int x, int y, int speed, int fontType, int delay) {
        floatingTexts.addElement(new FloatingText(x, y, text, speed, fontType, delay));
    }

    /** A signed number floating up. */
    public static void showFloatingNumber(int value, int x, int y, int speed, int fontType) {
        // Positive values get a '+'; 0 shows as "0".
        showFloatingText(value > 0 ? "+" + value : String.valueOf(value), x, y, speed, fontType, 0);
    }

    /** An amount with an image floating up. */
    public static void floatImage(int amount, int x, int y, int speed, Image image, int delay) {
        floatingTexts.addElement(new FloatingText(x, y, amount, speed, image, delay, 0, 0));
    }

    /** An amount with an item icon floating up. */
    public static void floatIcon(int amount, int x, int y, int speed, int leftIcon, int rightIcon, int delay) {
        floatingTexts.addElement(new FloatingText(x, y, amount, speed, null, delay, leftIcon, rightIcon));
    }

    // =====================================================================
    // numbers and texts
    // =====================================================================

    /** The number with its digits grouped by three. */
    public static String formatNumber(int value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // A separator goes before each digit whose remaining count is a multiple of 3: 1234567
            // gives 1,234,567 with ',' as separator.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append(StringTable.thousandsSeparator);
            }
            out.append(digits.charAt(i));
        }
        return value < 0 ? "-" + out : out.toString();
    }

    /** Two numbers as a pair: "a/b" when slash, else the range "a-b" (one number when equal). */
    public static String formatRange(int a, int b, boolean slash) {
        if (slash) {
            return formatNumber(a) + "/" + formatNumber(b);
        }
        return a == b ? formatNumber(a) : formatNumber(a) + "-" + formatNumber(b);
    }

    public static String formatMoney(int money) {
        return formatNumber(money);
    }

    /** Money, then gold and points when there are any; with the signs when signed. */
    public static String formatMoney(int money, int gold, int points, boolean signed) {
        // Only a positive money value gets a '+'; negative ones carry '-' from formatNumber. Gold
        // and points are shown only when above 0 and never signed.
        StringBuffer out = new StringBuffer(signed && money > 0 ? "+" : "").append(formatNumber(money));
        if (gold > 0) {
            out.append(StringTable.userInfoSeparator).append(formatNumber(gold));
        }
        if (points > 0) {
            out.append(StringTable.userInfoSeparator).append(formatNumber(points));
        }
        return out.toString();
    }

    public static String getDetailText(int index) {
        return StringTable.detailTexts[index];
    }

    /** The text cut to at most length characters. */
    public static String localize(String text, int length) {
        // Texts at or under the length come back unchanged.
        return text.length() > length ? text.substring(0, length) : text;
    }

    /** Every character of the text moved by offset. */
    public static String transform(String text, int offset) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Character arithmetic wraps within 16 bits.
            chars[i] = (char) (chars[i] + offset);
        }
        return new String(chars);
    }

    /** A "key=value" resource, one pair a line, as a table. */
    public static Hashtable loadMap(String path, int size) {
        Hashtable map = new Hashtable(size);
        try {
            InputStream in = MathUtil.getResourceStream(path);
            StringBuffer line = new StringBuffer();
            int c;
            // Each byte becomes one char; multi-byte encodings are not decoded.
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    putPair(map, line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            // The last line is kept even without a final newline.
            putPair(map, line.toString());
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private static void putPair(Hashtable map, String line) {
        int eq = line.indexOf('=');
        // Lines with no '=' or starting with '=' are skipped. A later duplicate key replaces the
        // earlier value, and the value may itself contain '='.
        if (eq > 0) {
            map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static boolean showLeftIcon() {
        return currentScreen != null && currentScreen.backScreen != null;
    }

    public static boolean showRightIcon() {
        return currentScreen != null && currentScreen.nextScreen != null;
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Common base of the board screens (BoardScreen, MatchBoard, GameBoard): the table the lobby
 * (PacketHandler4) seats the players at, the seats' screen slots, the round state and timer,
 * per-seat status texts and the soft-key commands the boards share.
 *
 * Subclasses hook in by overriding onEnter, onShow, layoutHitZones, refreshUnits, resetBoard,
 * update (input), onHide (per-frame tick), updateIdle, onSelect, renderFrame, drawEntities,
 * onResume, onLeave and onCommand (the command switch), calling super.
 */
public abstract class BaseScreen2 extends GameScreen3 {

    /** Seat id of an empty seat. */
    public static final int EMPTY = -1;
    /** Screen slot of the local player's seat (bottom centre). */
    public static final int OWN_SLOT = 2;

    private static final int CMD_SELECT = 40;
    private static final int CMD_MENU = 41;
    private static final int CMD_CONTINUE = 42;
    private static final int STATUS_TICKS = 60;

    /** The board on screen. */
    public static BaseScreen2 instance;

    /** Room and table of the lobby, written by PacketWriter.beginPacket after the type. */
    public static byte mainMode;
    public static byte subMode;
    /** The kind of board the lobby selected. */
    public static int mode;

    /** Players at the table, one Actor3 per seat (id EMPTY for a free seat). */
    public static Vector actors = new Vector();
    public static int actorCount;
    /** Screen slot of each seat, the local player's seat at OWN_SLOT. */
    public static int[] slotPoints = new int[0];
    /** Screen position of each slot. */
    public static Point3[] points = new Point3[0];
    /** Seat index of the local player. */
    public static int playerIndex;
    /** Id of the player the lobby marked (the table's host). */
    public static int playerKind = EMPTY;

    /** A round is running. */
    public static boolean playing;
    /** The round is over and its result is shown. */
    public static boolean showingResult;
    public static boolean paused;
    /** A request to the server is pending. */
    public static boolean busy;
    public static boolean boardReady;
    public static int resultCode;

    /** Round timer: limit and elapsed time in seconds, start in milliseconds. */
    public static long timeLimit;
    public static long startTime;
    public static int elapsed;
    /** Turn timer of the match-3 board (milliseconds). */
    public static long turnDeadline;
    public static int turnSeconds;
    public static long now;

    /** Size of a piece on the card table. */
    public static int boardWidth;
    public static int boardHeight;
    public static Image sheetImage;

    /** Shared soft-key commands: choose, table menu (shown while waiting), continue after the result. */
    public static MenuItem selectMenu = new MenuItem(StringTable.selectLabel, CMD_SELECT);
    public static MenuItem waitMenu = new MenuItem(StringTable.menuLabel, CMD_MENU);
    public static MenuItem resultCommand = new MenuItem(StringTable.okLabel, CMD_CONTINUE);

    private static String[] statusTexts = new String[0];
    private static int[] statusTimers = new int[0];

    /** Id of the player whose turn it is. */
    public int turnOwner = EMPTY;
    /** Slot under the cursor. */
    public int cursorSlot;
    public boolean loading;
    public boolean selectEnabled;

    /** The board on screen. */
    public static BaseScreen2 getInstance() {
        return instance;
    }

    /** Whether a packet's header names this table. */
    public static boolean checkSession(byte room, byte table) {
        return room == mainMode && table == subMode;
    }

    /** Seat index of the player with the given id, or EMPTY. */
    public static int indexOf(int id) {
        for (int i = 0; i < actors.size(); i++) {
            if (((Actor3) actors.elementAt(i)).id == id) {
                return i;
            }
        }
        return EMPTY;
    }

    public static Actor3 findActor(int id) {
        int index = indexOf(id);
        return index == EMPTY ? null : (Actor3) actors.elementAt(index);
    }

    public static void setName(int id, String name) {
        Actor3 actor = findActor(id);
        if (actor != null) {
            actor.setName(name);
        }
    }

    public static void setReady(int id, boolean ready) {
        Actor3 actor = findActor(id);
        if (actor != null) {
            actor.ready = ready;
        }
    }

    /** Shows a change of a player's points at the seat. */
    public static void addValue(int id, int amount) {
        showStatus(id, amount > 0 ? "+" + amount : String.valueOf(amount));
    }

    /** Shows a short text at a player's seat for a while. */
    public static void showStatus(int id, String text) {
        int index = indexOf(id);
        if (index != EMPTY && index < statusTexts.length) {
            statusTexts[index] = text;
            statusTimers[index] = STATUS_TICKS;
        }
    }

    /** Clears the seats' status texts. */
    public static void resetSelection() {
        for (int i = 0; i < statusTexts.length; i++) {
            statusTexts[i] = null;
            statusTimers[i] = 0;
        }
    }

    /** Clears the round: status texts, pause and pending request. */
    public static void resetAll() {
        resetSelection();
        paused = false;
        busy = false;
        elapsed = 0;
    }

    /** Clears the round and the board loaded for it. */
    public static void clearState() {
        resetAll();
        playing = false;
        showingResult = false;
        if (instance != null) {
            instance.loading = false;
        }
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    /** The player with the given id is to move. */
    public static void applyTurn(int id) {
        if (instance != null) {
            instance.turnOwner = id;
        }
    }

    /** The server's verdict on a player's move or round: shown at the player's seat. */
    public static void applyResult(int id, byte code, int first, int second) {
        resultCode = code;
        busy = false;
        addValue(id, first);
        Actor3 actor = findActor(id);
        if (actor != null) {
            actor.setStatA(second);
        }
    }

    /** Draws the status texts over the seats. */
    public static void drawOverlay(Graphics g) {
        for (int i = 0; i < statusTexts.length && i < slotPoints.length; i++) {
            if (statusTexts[i] != null && slotPoints[i] < points.length) {
                Point3 p = points[slotPoints[i]];
                Game.smallFont.drawText(g, statusTexts[i], p.x, p.y, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /** Draws a player's name above the player. */
    public static void drawBadge(Graphics g, int x, int y, int anchor, Actor3 actor) {
        Game.smallFont.drawText(g, actor.label, x, y, anchor);
    }

    /** Gives every seat its screen slot, the local player's at OWN_SLOT. */
    private static void assignSeats() {
        int count = actors.size();
        actorCount = count;
        playerIndex = 0;
        for (int i = 0; i < count; i++) {
            if (((Actor3) actors.elementAt(i)).id == GameMidlet.player.id) {
                playerIndex = i;
            }
        }
        slotPoints = new int[count];
        int slots = count < 4 ? 4 : count;
        for (int i = 0; i < count; i++) {
            slotPoints[i] = (i - playerIndex + OWN_SLOT + slots) % slots;
        }
        statusTexts = new String[count];
        statusTimers = new int[count];
    }

    /** Seats the players of a table (lobby packet 8). */
    public void applyState(byte room, byte table, int hostId, int phase, Vector players) {
        instance = this;
        mainMode = room;
        subMode = table;
        playerKind = hostId;
        actors = players;
        assignSeats();
        playing = false;
        showingResult = false;
        onResume();
    }

    /** A player sits down at a seat (lobby packet 12). */
    public void addUnit(byte seat, Actor3 actor) {
        if (seat >= 0 && seat < actors.size()) {
            actors.setElementAt(actor, seat);
        } else {
            actors.addElement(actor);
        }
        assignSeats();
        refreshUnits();
        onResume();
    }

    /** A player leaves the table: the seat becomes free. */
    public void removeActor(int id) {
        int index = indexOf(id);
        if (index != EMPTY) {
            Actor3 empty = new Actor3();
            empty.id = EMPTY;
            empty.setName("");
            actors.setElementAt(empty, index);
            assignSeats();
            refreshUnits();
            onResume();
        }
    }

    public void showMessage(String text) {
        Game.showMessage(text);
    }

    public void show() {
        instance = this;
        super.show();
        onEnter();
        onShow();
    }

    /** Layout for the current screen size. */
    public void onShow() {
        layoutHitZones();
        refreshUnits();
    }

    /** Places the slots around the screen: top, left, bottom (own), right. */
    public void layoutHitZones() {
        int count = actors.size() < 4 ? 4 : actors.size();
        Point3[] next = new Point3[count];
        int margin = 2 * ScreenBase.cellSize;
        next[0] = new Point3(Game.centerX, margin + Game.barHeight, Graphics.HCENTER | Graphics.TOP);
        next[1] = new Point3(margin, Game.centerY, Graphics.LEFT | Graphics.VCENTER);
        next[OWN_SLOT] = new Point3(Game.centerX, Game.bottomY - Game.barHeight - margin, Graphics.HCENTER | Graphics.BOTTOM);
        next[3] = new Point3(Game.screenWidth - margin, Game.centerY, Graphics.RIGHT | Graphics.VCENTER);
        for (int i = 4; i < count; i++) {
            next[i] = new Point3(Game.screenWidth - margin, margin + Game.barHeight, Graphics.RIGHT | Graphics.TOP);
        }
        points = next;
    }

    /** Puts every seated player at the slot of the seat. */
    public void refreshUnits() {
        for (int i = 0; i < actorCount && i < slotPoints.length; i++) {
            Actor3 actor = (Actor3) actors.elementAt(i);
            if (actor.id != EMPTY && slotPoints[i] < points.length) {
                actor.posX = actor.targetX = points[slotPoints[i]].x;
                actor.posY = actor.targetY = points[slotPoints[i]].y;
            }
        }
    }

    /** The seats changed. */
    public void onResume() {
        Game.repaintAll();
    }

    /** Entering the table, before a round. */
    public void onEnter() {
        playing = false;
        showingResult = false;
        resetSelection();
    }

    /** Starts a round afresh. */
    public void resetBoard() {
        resetAll();
        showingResult = false;
        turnOwner = EMPTY;
        nextScreen = null;
        pauseScreen = null;
    }

    /** Per-frame tick: the status texts run out. */
    public void onHide() {
        for (int i = 0; i < statusTimers.length; i++) {
            if (statusTimers[i] > 0 && --statusTimers[i] == 0) {
                statusTexts[i] = null;
            }
        }
    }

    /** Per-frame tick between rounds: the seated players move to their seats. */
    public void updateIdle() {
        for (int i = 0; i < actorCount; i++) {
            Actor3 actor = (Actor3) actors.elementAt(i);
            if (actor.id != EMPTY) {
                actor.advance();
            }
        }
    }

    /** The select command or key. */
    public void onSelect() {
    }

    /** Draws the table; the boards draw their game over it. */
    public void renderFrame(Graphics g) {
        if (!playing && !showingResult) {
            Game.drawBackground(g);
            drawEntities(g);
            drawOverlay(g);
        }
    }

    /** Draws the seated players. */
    public void drawEntities(Graphics g) {
        for (int i = 0; i < actorCount; i++) {
            Actor3 actor = (Actor3) actors.elementAt(i);
            if (actor.id != EMPTY) {
                actor.drawOverlay(g, actor.posX, actor.posY, false);
                drawBadge(g, actor.posX, actor.posY, Graphics.HCENTER | Graphics.BOTTOM, actor);
            }
        }
    }

    /** Leaving the board. */
    protected void onLeave() {
        playing = false;
        showingResult = false;
        resetSelection();
    }

    /** Leaves the table and goes back to the lobby. */
    public void leaveScreen() {
        onLeave();
        new ExitToMenuAction(null).run2();
    }

    /** The shared commands; the boards handle theirs first and pass the rest here. */
    public void onCommand(int kind, int style) {
        switch (kind) {
            case CMD_SELECT:
                onSelect();
                break;
            case CMD_MENU:
                Game.showConfirm(StringTable.exitPrompt, new Task() {
                    public void run2() {
                        leaveScreen();
                    }
                });
                break;
            case CMD_CONTINUE:
                resetBoard();
                refreshUnits();
                break;
            default:
                break;
        }
    }

    /* The hooks NetPacketHandler calls for the fourth board's packets; no board overrides them,
     * so each does only the part that belongs to the table. */

    /** A board position arrives. */
    public void loadBoard(int id, byte[] data) {
        loading = false;
        refresh();
    }

    /** A round starts with the given pieces. */
    public void startGame(int gameId, byte gameMode, Vector pieces) {
        resetBoard();
        playing = true;
        startTime = System.currentTimeMillis();
        refresh();
    }

    /** A player moved from one field to another. */
    public void applyMove(int from, int to, boolean capture) {
        busy = false;
        refresh();
    }

    public void showNotice(String text) {
        Game.showMessage(text);
    }

    /** A part of the board changed. */
    public void updateBoard(int id, byte[] data, int extra) {
        busy = false;
        refresh();
    }

    public void refresh() {
        Game.repaintAll();
    }
}

/*
 * Runs a multi-player piece-matching screen. The local player's rack lives in slotPieces, and
 * other actors' pieces and value rows live in per-actor arrays indexed like BaseScreen2.actors.
 * Input from update and onCommand reorders the rack, holds one piece in heldPiece, and checks
 * candidate sets with isStraightRun and isGroupRun before sending them through PacketWriter.
 * Server events arrive through public methods such as startHand, applyMove, placePieceAt,
 * acceptInput, prepareDrop and removePieceValue, which change that shared state and start the
 * returning, dropPending or sliding animations that onHide advances. renderFrame draws everything,
 * and every size, sentinel and flag value comes from constantTable, which the static initializer
 * builds before the single shared instance exists.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Reads and writes the inherited cursorSlot, turnOwner, nextScreen and pauseScreen members
 * alongside BaseScreen2's static actor list, slot points and timing fields.
 */
public final class MatchBoard extends BaseScreen2 {
    /**
     * Rows of pieces per actor, with the first index matching BaseScreen2.actors. drawCells stops
     * a row at its first null and uses that position to centre it, so drawing assumes the filled
     * entries sit together from the front. loadLevel, placePieceAt and onHide write single entries
     * at rowLevels positions.
     */
    private Piece[][] gridPieces;
    /**
     * The local player's rack of constantTable[1] positions. An empty position normally holds a
     * Piece whose index is the constantTable[2] sentinel rather than null, so most code reads
     * index and typeCode directly. typeCode carries the mark that groups pieces into a set, and 0
     * means unmarked.
     */
    private Piece[] slotPieces;
    /**
     * Pieces recorded by placePieceAt into the first entry whose index is the sentinel, so filled
     * entries gather at the front. isBlockingValue depends on that order, and resolveGroup,
     * resolveHold and prepareDrop treat marks found here as reserved.
     */
    private Piece[] reserveSlots;
    /**
     * Indices of the raised rack pieces gathered by onCommand action 30 and sent to the server;
     * placePieceAt later walks its first slot entries to find and re-mark those pieces.
     */
    private int[] pendingValues;
    /**
     * Per-actor value lists drawn as marked stacks. loadLevel replaces the whole array with the
     * one it receives, so later writes by placePieceAt land in that caller's array.
     */
    private int[][] cellValues;
    /**
     * Per-actor rows filled by acceptInput and extended by removePieceValue. A sentinel entry ends
     * a segment: acceptInput leaves one sentinel between segments, and removePieceValue and the
     * merge step in onHide test each segment as a candidate set.
     */
    private int[][] cellStates;
    /**
     * Count of placements per actor, raised by placePieceAt; drawCells uses it to centre that
     * actor's cellValues stack.
     */
    private int[] stackCounts;
    /**
     * Count of non-sentinel cellStates entries per actor, recomputed at the end of acceptInput and
     * used to centre those rows when drawn.
     */
    private int[] cellHeights;
    /**
     * Per-actor extra rows, replaced wholesale by applyLevelData and drawn up to their first
     * sentinel.
     */
    private int[][] bonusCells;
    /**
     * Per-actor position of the first sentinel in bonusCells, set in applyLevelData and used to
     * centre those rows.
     */
    private byte[] columnLevels;
    /**
     * Per-actor position inside gridPieces where the next moved piece lands; applyMove and
     * placePieceAt take it from the server.
     */
    private byte[] rowLevels;
    /**
     * Per-actor values from applyLevelData. The sentinel skips an actor, constantTable[8] gives
     * the hover status, and the smallest non-negative value chooses selectedSlot.
     */
    private int[] targetX;
    /**
     * Static, so every MatchBoard shares the drawn size of board pieces; layoutSlots derives it
     * from cellWidth and the view width.
     */
    private static int cellSize;
    /**
     * Static spacing between rack positions, used both for drawing and for turning a pointer x
     * into a rack index in update.
     */
    private static int cellWidth;
    /**
     * Anchor of the rack, measured in from the right and bottom of the screen by initLayout.
     * resetState copies it into returnPos, so initLayout has to run first.
     */
    private Point3 boardOrigin;
    /**
     * Current position of the dropping piece. It rests at the bottom-right screen corner between
     * drops, and onHide eases it toward its rack position.
     */
    private Point3 animPos;
    /**
     * Derived from boardOrigin in initLayout and bobbed up and down by the blink counter in
     * renderFrame.
     */
    private Point3 cursorPos;
    /**
     * Position of the piece travelling to an actor's tile slot after applyMove; onHide moves it
     * and adds the piece to gridPieces on arrival.
     */
    private Point3 returnPos;
    /**
     * Left x of the rack, computed by layoutSlots so that the filled positions are centred in the
     * view and never start left of boardWidth / constantTable[12].
     */
    private int boardOriginX;
    /**
     * Actor index that showWinner, applyLevelData and resumeGame give the winner or selected
     * status.
     */
    private int selectedSlot;
    /**
     * Count of placements the local player has made in this hand. placePieceAt uses it as the mark
     * for the pieces just played, and recomputeChains adds it to chainCount in its restart test.
     */
    private int moveCount;
    /**
     * Last mark handed out by recomputeChains, which restarts it at constantTable[4];
     * resetChainMarks lowers it once for each distinct mark it clears.
     */
    private int chainCount;
    private int extraCount;
    /**
     * The piece lifted off the rack; a sentinel index means nothing is held. While a piece is held
     * the rack keeps a gap at cursorSlot, which findEmptySlot skips.
     */
    private Piece heldPiece;
    /**
     * Rack position the held piece was lifted from. dropHeldPiece puts the piece back there, and
     * comparing it with cursorSlot tells whether the piece actually moved.
     */
    private int holdSlot;
    /**
     * Hold state stepped up by tickHold toward constantTable[12] and down by the constantTable[24]
     * key. Reaching 0 with nothing held lifts the cursor piece, and reaching constantTable[12] in
     * tickHold writes constantTable[0] into that slot's lockedFlags entry.
     */
    private int holdTimer;
    /**
     * Set during result and status phases. It hides the grid rows, the cursor arrow and the target
     * marker, and it keeps the turn owner's label from blinking.
     */
    private boolean busy;
    /**
     * Copied from the shiftWorld argument of acceptInput; when it is set, acceptInput also turns
     * busy on.
     */
    private boolean shiftedThisTurn;
    /**
     * Mark the held piece had before resolveHold gave it a reserved set's mark, or the sentinel
     * when the piece joins its own reserved set. applyAction reads it to keep or undo the change,
     * then resets it to constantTable[8].
     */
    private int queuedAction;
    /**
     * Reused by drawCells to draw stored values as temporary pieces.
     */
    private Piece scratchPiece;
    /**
     * Progress of a pointer pick. It is constantTable[3] after a vertical drag past
     * constantTable[1] on a slot whose lock is not the sentinel, and constantTable[12] once a
     * piece is lifted and follows the pointer; resetPick acts only in the latter state.
     */
    private int pickState;
    private int blinkCounter;
    /**
     * Set while the applyMove animation runs; update ignores input until onHide clears it on
     * arrival.
     */
    private boolean returning;
    /**
     * Piece index announced by applyMove. It is drawn travelling during the returning animation
     * and added to gridPieces on arrival, and placePieceAt and onCommand action 30 reuse it.
     */
    private int heldValue;
    /**
     * Actor id whose tile slot the travelling piece heads for; placePieceAt also slides the
     * preview from that actor's point.
     */
    private int activeOwner;
    /**
     * Set by acceptInput for the local player. The next completed drop in onHide then offers the
     * drawn piece to the local cellStates segments instead of recomputing rack marks.
     */
    private boolean mergePending;
    /**
     * Set by collectGroup while its request is outstanding; update ignores input until applyAction
     * clears it.
     */
    private boolean actionTaken;
    /**
     * Set by placePieceAt; while it is set, onHide eases previewPiece toward the turn owner's
     * point and renderFrame draws it.
     */
    private boolean sliding;
    /**
     * Piece that prepareDrop brings into the rack. It is drawn at animPos and stored at dropIndex
     * when it arrives.
     */
    private Piece dragPiece;
    private Piece previewPiece;
    /**
     * Piece drawCells draws for each rack position: the rack piece itself, or a blank piece at its
     * position while the rack piece is flagged.
     */
    private Piece highlightPiece;
    /**
     * Actor id whose label gets the sheetImage marker in renderFrame; placePieceAt also takes the
     * moved grid piece from that actor's row.
     */
    private int targetSlot;
    /**
     * Set by prepareDrop; while it is set, onHide eases animPos toward rack position dropIndex and
     * renderFrame draws dragPiece there.
     */
    private boolean dropPending;
    private int dropIndex;
    /**
     * One entry per rack position. An entry equal to 0 lifts the piece in layoutSlots and makes
     * onSelect and onCommand action 30 treat it as chosen. The sentinel is the resting value that
     * removeAt and clearLocks restore, and flags stay with their positions, not their pieces, when
     * the rack shifts.
     */
    private int[] lockedFlags;
    /**
     * Set while a pointer gesture on the rack is being followed; update reads the drag distances
     * only in this mode.
     */
    private boolean pickMode;

    /**
     * Bar colours for drawMarker, taken from the table at construction.
     */
    private int colorLow;
    private int colorMid;
    private int colorHigh;

    /**
     * Menu entries that the select methods put into nextScreen and pauseScreen; onHide compares
     * against them to decide what happens when time runs out.
     */
    private MenuItem exitOption;
    private MenuItem menuOption;
    private MenuItem restartOption;

    /**
     * Appended to StringTable.getEntry() to name the sprite sheet that onShow loads.
     */
    private static String imageSuffix;
    /**
     * Decoded text that initConstants turns into constantTable.
     */
    private static String tableSource;
    /**
     * Every size, sentinel, offset and flag value in this class comes from this table.
     * constantTable[2] marks empty entries everywhere, and flags are set from the tests
     * constantTable[3] != 0 and constantTable[0] != 0.
     */
    private static int[] constantTable;
    /**
     * Shared instance created by getInstance; it is public, so other code can also read it
     * directly.
     */
    public static MatchBoard instance;

    /**
     * Screen points indexed by BaseScreen2.slotPoints values: tileSlots for gridPieces and
     * bonusCells rows, labelSlots for name labels and the target marker, stackSlots for cellValues
     * and cellStates.
     */
    public static Point3[] tileSlots;
    public static Point3[] labelSlots;
    public static Point3[] stackSlots;

    /**
     * Per-actor offset used to lay out the mirrored slot-0 grid rows in wide views. It is sized
     * from constantTable, which the static initializer has already filled by the time any instance
     * is built.
     */
    private int[] shiftCounts = new int[MatchBoard.constantTable[5]];

    static {
        // initStrings must run first because initConstants reads the tableSource it decodes, and
        // both cell sizes read the finished table.
        initStrings();
        initConstants();
        cellWidth = constantTable[6];
        cellSize = constantTable[6];
    }

    // every four chars of the decoded table form one int
    private static void initConstants() {
        // Each int is built big-endian from four chars, so chars 0, 0, 1, 2 give (1 << 8) | 2 =
        // 258. A char above 0xFF would spill into the neighbouring byte because the shifts are
        // only eight bits apart. Any one to three chars left over after the last full group of
        // four are ignored by the integer division.
        String s = tableSource;
        constantTable = new int[s.length() / 4];
        for (int i = 0; i < constantTable.length; ++i) {
            constantTable[i] = (s.charAt(i << 2) << 24) | (s.charAt((i << 2) + 1) << 16)
                    | (s.charAt((i << 2) + 2) << 8) | s.charAt((i << 2) + 3);
        }
    }

    private static void initStrings() {
        imageSuffix = decodeString(new byte[]{});
        tableSource = decodeString(new byte[]{});
    }

    // last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] enc) {
        byte[] keys = new byte[16]; // placeholder for the 16-byte string key

        byte[] dec = new byte[enc.length - 2];
        byte[] keyArray = keys;
        byte n = 13;
        for (int i = 0; i < dec.length; ++i) {
            dec[i] = (byte) (((enc[i]) ^ (i * n) ^ (keyArray[(7 * i + 3) & 0x0F])) - (keyArray[i & 0x0F]));
        }
        // A 16-bit rolling hash over the decoded bytes taken unsigned: bytes 1 and 2 give 1, then
        // 1 * 31 + 2 = 33. It must equal the two following encoded bytes read big-endian, 0x00
        // 0x21 in that example. A mismatch, or a failed UTF-8 conversion, returns an empty string
        // instead of throwing.
        int checksum = 0;
        for (int i = 0; i < dec.length; ++i) {
            checksum = (checksum * 31 + (dec[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((enc[(dec.length)] & 0xFF) << 8) | (enc[(dec.length + 1)] & 0xFF))) {
            return "";
        }
        try {
            return new String(dec, 0, dec.length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first position at or after constantTable[0] holding the sentinel, or the
     * sentinel itself when every entry is filled. applyLevelData stores the result in
     * columnLevels, and placePieceAt uses it as the write position in cellValues.
     */
    private static int firstEmptyIndex(int[] arr) {
        for (int i = constantTable[0]; i < arr.length; ++i) {
            if (arr[i] == constantTable[2]) {
                return i;
            }
        }
        return constantTable[2];
    }

    /**
     * Places the rack anchor constantTable[9] in from the right edge and on top of the bottom bar,
     * lowered by constantTable[1] on views narrower than constantTable[10]. The cursor position
     * sits left of and above it. The constructor, startHand and onShow call this, so the layout
     * follows the current screen size.
     */
    private void initLayout() {
        boardOrigin = new Point3();
        cursorPos = new Point3();
        boardOrigin.x = Game.screenWidth - constantTable[9];
        boardOrigin.y = Game.bottomY - Game.barHeight;
        if (Game.viewWidth < constantTable[10]) {
            boardOrigin.y += constantTable[1];
        }

        cursorPos.x = boardOrigin.x - constantTable[11];
        cursorPos.y = boardOrigin.y - BaseScreen2.boardHeight / constantTable[12] - constantTable[5];
        Game.painter.layoutButtons();
    }

    /**
     * Sizes gridPieces and the per-actor arrays by constantTable[5], the rack and lockedFlags by
     * constantTable[1], and reserveSlots by constantTable[4]. initLayout must come before
     * resetState, which copies boardOrigin into returnPos.
     */
    public MatchBoard() {
        gridPieces = new Piece[constantTable[5]][constantTable[5]];
        lockedFlags = new int[constantTable[1]];
        slotPieces = new Piece[constantTable[1]];
        reserveSlots = new Piece[constantTable[4]];

        cellStates = new int[constantTable[5]][constantTable[6]];
        cellValues = new int[constantTable[5]][constantTable[4]];
        stackCounts = new int[constantTable[5]];
        cellHeights = new int[constantTable[5]];
        bonusCells = new int[constantTable[5]][constantTable[7]];
        columnLevels = new byte[constantTable[5]];
        rowLevels = new byte[constantTable[5]];
        targetX = new int[constantTable[5]];

        colorLow = constantTable[15];
        colorMid = constantTable[16];
        colorHigh = constantTable[17];

        pickState = constantTable[0];
        pickMode = constantTable[0] != 0;
        queuedAction = constantTable[8];
        highlightPiece = null;

        pendingValues = new int[constantTable[13]];
        dropIndex = constantTable[0];

        initLayout();
        resetState();
        menuOption = new MenuItem(StringTable.hostHeaderName, constantTable[18]);
        exitOption = new MenuItem(StringTable.exitLabelText, constantTable[19]);
        restartOption = new MenuItem(StringTable.restartLabelText, constantTable[20]);

        Game.painter.layoutButtons();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static MatchBoard getInstance() {
        if (instance == null) {
            instance = new MatchBoard();
        }
        return instance;
    }

    /**
     * Returns the match state to its empty form. The rack, reserve and held piece get sentinel
     * pieces, gridPieces is rebuilt with all entries null, and per-actor values become the
     * sentinel. Counters go back to their table values, and the drop animation is parked at the
     * screen corner. It does not recompute the layout, so callers that need a fresh layout call
     * initLayout first.
     */
    private void resetState() {
        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            slotPieces[i] = new Piece((byte) constantTable[2], constantTable[3] != 0);
            lockedFlags[i] = constantTable[2];
            if (i < constantTable[4]) {
                reserveSlots[i] = new Piece((byte) constantTable[2], constantTable[3] != 0);
            }
        }
        gridPieces = new Piece[constantTable[5]][constantTable[5]];
        cursorSlot = constantTable[0];
        heldValue = constantTable[2];
        returnPos = new Point3();
        returnPos.x = boardOrigin.x;
        returnPos.y = boardOrigin.y;
        returning = constantTable[0] != 0;

        // The loops run to the widest bound and guard the narrower arrays: cellValues rows have
        // constantTable[4] entries and bonusCells rows have constantTable[7], so the j checks keep
        // the writes in range.
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            for (int j = constantTable[0]; j < constantTable[5]; ++j) {
                if (j < constantTable[4]) {
                    cellValues[i][j] = constantTable[2];
                }
            }
            for (int j = constantTable[0]; j < constantTable[6]; ++j) {
                cellStates[i][j] = constantTable[2];
                if (j < constantTable[7]) {
                    bonusCells[i][j] = constantTable[2];
                }
            }
            targetX[i] = constantTable[2];
            shiftCounts[i] = constantTable[0];
            stackCounts[i] = constantTable[0];
            cellHeights[i] = constantTable[0];
            columnLevels[i] = (byte) constantTable[0];
            rowLevels[i] = (byte) constantTable[0];
        }
        moveCount = constantTable[0];
        chainCount = constantTable[4];
        extraCount = constantTable[0];
        heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
        holdSlot = constantTable[2];
        holdTimer = constantTable[3];
        busy = constantTable[0] != 0;
        selectedSlot = constantTable[2];
        shiftedThisTurn = constantTable[0] != 0;
        mergePending = constantTable[0] != 0;
        queuedAction = constantTable[8];
        actionTaken = constantTable[0] != 0;
        targetSlot = constantTable[2];
        dropPending = constantTable[0] != 0;
        sliding = constantTable[0] != 0;
        animPos = new Point3(Game.screenWidth, Game.screenHeight, constantTable[4]);
        dragPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
        previewPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
    }

    /**
     * Colours a short bar near a piece. Marks 1 and 4 use colorLow, 2 and 5 use colorMid, and 3
     * and 6 use colorHigh, so mark 5 draws in colorMid; any other value leaves the colour at
     * constantTable[0]. The bar is offset left and up from the given point by boardWidth and
     * boardHeight divided by constantTable[12].
     */
    private void drawMarker(int num, int x, int y, Graphics g) {
        int color = constantTable[0];
        switch (num) {
            case 1:
            case 4:
                color = colorLow;
                break;
            case 2:
            case 5:
                color = colorMid;
                break;
            case 3:
            case 6:
                color = colorHigh;
                break;
            default:
                break;
        }
        g.setColor(color);
        g.fillRect(x - BaseScreen2.boardWidth / constantTable[12] + constantTable[12],
                y - BaseScreen2.boardHeight / constantTable[12] + constantTable[33],
                constantTable[34], constantTable[12]);
    }

    /**
     * Draws the stat and name label of each present actor at its labelSlots point. On views
     * narrower than constantTable[25], only the turn owner's label is drawn. The turn owner's own
     * label blinks, appearing only in frames where frameCount modulo constantTable[21] exceeds
     * constantTable[13], but it stays on while busy is set.
     */
    private void drawLabels(Graphics g) {
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
            if (actor.id == constantTable[2] || (Game.viewWidth < constantTable[25]
                    && actor.id != turnOwner)) {
                continue;
            }
            int professionSlot = BaseScreen2.indexOf(turnOwner);
            if (i != professionSlot
                    || (Game.frameCount % constantTable[21] > constantTable[13] && i == professionSlot)
                    || busy) {
                String label = actor.getStatAlt() + " " + StringTable.getDisplayName();
                Game.hudText.drawText(g, label, labelSlots[BaseScreen2.slotPoints[i]].x,
                        labelSlots[BaseScreen2.slotPoints[i]].y, labelSlots[BaseScreen2.slotPoints[i]].z);
            }
        }
    }

    /**
     * Draws every present actor with its overlay, shadow and badge. Positions are scaled by
     * ScreenBase.cellSize, or by constantTable[3] while a hand is played or a result is shown, and
     * the local player's overlay is skipped during play. The badge sits constantTable[26] above
     * the actor, and the last correction subtracts constantTable[1] for each unit by which scale
     * exceeds constantTable[3], so the correction vanishes when they are equal.
     */
    @Override
    public final void drawEntities(Graphics g) {
        int scale = ScreenBase.cellSize;
        if (BaseScreen2.playing || BaseScreen2.showingResult) {
            scale = constantTable[3];
        }

        for (int i = constantTable[0]; i < BaseScreen2.actorCount; ++i) {
            Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
            if (actor.id == constantTable[2]) {
                continue;
            }
            if (actor.id != GameMidlet.player.id || !BaseScreen2.playing) {
                actor.drawOverlay(g, actor.posX * scale, ((Drawable) actor).posY * scale, constantTable[0] != 0);
            }
            actor.drawShadow(g, actor.posX * scale, ((Drawable) actor).posY * scale);

            int badgeY = ((Drawable) actor).posY - constantTable[26];
            badgeY *= scale;
            badgeY -= constantTable[1] * (scale - constantTable[3]);

            BaseScreen2.drawBadge(g, actor.posX * scale, badgeY, constantTable[4], actor);
        }
    }

    /**
     * Draws the board layers in a fixed order, with later layers on top: grid rows, bonus rows,
     * cellValues stacks, cellStates rows, further stacks and rows, then the rack with the held
     * piece. The slotPoints value of an actor decides the layout: 0 and constantTable[12] lay
     * pieces out horizontally and the other values vertically. Each row is centred on its point
     * using a count of its filled entries.
     */
    private void drawCells(Graphics g) {
        scratchPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
        int baseScale;
        // baseScale is the vertical step, and on views wider than constantTable[10] a cell size at
        // or below constantTable[6] is replaced by constantTable[21]. mulScale is
        // constantTable[12] except on page 0 of wide views, where it is constantTable[3].
        if ((baseScale = MatchBoard.cellSize) <= constantTable[6] && Game.viewWidth > constantTable[10]) {
            baseScale = constantTable[21];
        }
        int mulScale = constantTable[12];
        if (Game.pageIndex == 0 && Game.viewWidth > constantTable[10]) {
            mulScale = constantTable[3];
        }

        // Grid rows are hidden while busy. emptyIndex is the first null in the actor's row, or
        // constantTable[4] if there is none, and the row is pulled back by emptyIndex steps
        // divided by constantTable[12] so the filled pieces stay centred on the slot point.
        if (!busy) {
            for (int i = constantTable[0]; i < constantTable[5]; ++i) {
                Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
                if (actor == null || actor.id == constantTable[2]) {
                    continue;
                }

                int emptyIndex = constantTable[4];
                if (gridPieces[i] != null) {
                    for (int k = constantTable[0]; k < constantTable[5]; ++k) {
                        if (gridPieces[i][k] == null) {
                            emptyIndex = k;
                            break;
                        }
                    }
                }
                if (BaseScreen2.slotPoints[i] != 0 && BaseScreen2.slotPoints[i] != constantTable[12]) {
                    for (int j = constantTable[0]; j < constantTable[5] && gridPieces[i][j] != null; ++j) {
                        gridPieces[i][j].currentX = tileSlots[BaseScreen2.slotPoints[i]].x;
                        gridPieces[i][j].currentY = tileSlots[BaseScreen2.slotPoints[i]].y
                                + (j * baseScale << constantTable[3])
                                - (emptyIndex * baseScale << constantTable[3]) / constantTable[12];
                        if (Game.viewWidth > constantTable[27]) {
                            gridPieces[i][j].drawFill(g);
                        } else {
                            gridPieces[i][j].drawHighlighted(g, constantTable[3] != 0);
                        }
                    }
                } else {
                    // Horizontal rows. Slot point constantTable[12] runs left to right from a
                    // start centred on the point. Slot point 0 on views wider than
                    // constantTable[27] is recomputed to run right to left and is centred by
                    // shiftCounts instead of emptyIndex.
                    for (int j = constantTable[0]; j < constantTable[5] && gridPieces[i] != null
                            && gridPieces[i][j] != null; ++j) {
                        gridPieces[i][j].currentX = tileSlots[BaseScreen2.slotPoints[i]].x + j * MatchBoard.cellSize
                                - (emptyIndex * MatchBoard.cellSize + (BaseScreen2.boardWidth - MatchBoard.cellSize))
                                        / constantTable[12]
                                + BaseScreen2.boardWidth / constantTable[12];
                        gridPieces[i][j].currentY = tileSlots[BaseScreen2.slotPoints[i]].y;

                        if (BaseScreen2.slotPoints[i] == constantTable[12]) {
                            if (Game.viewWidth > constantTable[27]) {
                                if (j < constantTable[4] && gridPieces[i][j + constantTable[3]] != null) {
                                    if (MatchBoard.cellWidth > constantTable[29]) {
                                        gridPieces[i][j].drawFill(g);
                                    } else {
                                        gridPieces[i][j].drawFill(g);
                                    }
                                } else {
                                    gridPieces[i][j].drawFill(g);
                                }
                            } else {
                                gridPieces[i][j].drawHighlighted(g, constantTable[0] != 0);
                            }
                        } else if (Game.viewWidth > constantTable[27]) {
                            gridPieces[i][j].currentX = tileSlots[BaseScreen2.slotPoints[i]].x - j * MatchBoard.cellSize
                                    + (shiftCounts[i] * MatchBoard.cellSize
                                            + (BaseScreen2.boardWidth - MatchBoard.cellSize)) / constantTable[12]
                                    - BaseScreen2.boardWidth / constantTable[12];
                            gridPieces[i][j].drawFill(g);
                        } else {
                            gridPieces[i][j].drawHighlighted(g, constantTable[0] != 0);
                        }
                    }
                }
            }
        }

        // Bonus rows stop at their first sentinel and are centred by columnLevels. Slot points
        // constantTable[3] and constantTable[4] stack them vertically, and slot point 0 lays them
        // out right to left in wide views and left to right otherwise.
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
            if (actor == null || actor.id == constantTable[2]) {
                continue;
            }
            if (BaseScreen2.slotPoints[i] == constantTable[3] || BaseScreen2.slotPoints[i] == constantTable[4]) {
                for (int j = constantTable[0]; j < constantTable[7] && bonusCells[i][j] != constantTable[2]; ++j) {
                    scratchPiece = new Piece((byte) bonusCells[i][j], constantTable[3] != 0);
                    scratchPiece.currentX = tileSlots[BaseScreen2.slotPoints[i]].x;
                    scratchPiece.currentY = tileSlots[BaseScreen2.slotPoints[i]].y
                            + j * (baseScale << constantTable[3])
                            - columnLevels[i] * (baseScale << constantTable[3]) / constantTable[12];
                    if (Game.viewWidth > constantTable[27]) {
                        scratchPiece.drawFill(g);
                    } else {
                        scratchPiece.drawHighlighted(g, constantTable[3] != 0);
                    }
                }
            }
            if (BaseScreen2.slotPoints[i] == 0) {
                for (int j = constantTable[0]; j < constantTable[7] && bonusCells[i][j] != constantTable[2]; ++j) {
                    scratchPiece = new Piece((byte) bonusCells[i][j], constantTable[3] != 0);
                    scratchPiece.currentX = tileSlots[BaseScreen2.slotPoints[i]].x - j * MatchBoard.cellSize
                            + (columnLevels[i] * MatchBoard.cellSize + (BaseScreen2.boardWidth - MatchBoard.cellSize))
                                    / constantTable[12]
                            - BaseScreen2.boardWidth / constantTable[12];
                    scratchPiece.currentY = tileSlots[BaseScreen2.slotPoints[i]].y;
                    if (Game.viewWidth > constantTable[27]) {
                        scratchPiece.drawFill(g);
                    } else {
                        scratchPiece.currentX = tileSlots[BaseScreen2.slotPoints[i]].x + j * MatchBoard.cellSize
                                - (columnLevels[i] * MatchBoard.cellSize
                                        + (BaseScreen2.boardWidth - MatchBoard.cellSize)) / constantTable[12]
                                + BaseScreen2.boardWidth / constantTable[12];
                        scratchPiece.drawHighlighted(g, constantTable[0] != 0);
                    }
                }
            }
        }

        // cellValues stacks for slot points constantTable[3] and 0. Each piece is forced to
        // typeCode constantTable[3] and given a marker bar, and stackCounts centres the stack.
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
            if (actor == null || actor.id == constantTable[2]) {
                continue;
            }
            if (BaseScreen2.slotPoints[i] == constantTable[3]) {
                for (int j = constantTable[0]; j < constantTable[4] && cellValues[i][j] != constantTable[2]; ++j) {
                    Piece piece = new Piece((byte) cellValues[i][j], constantTable[3] != 0);
                    piece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x;
                    piece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y + j * (baseScale << constantTable[3])
                            - stackCounts[i] * (baseScale << constantTable[3]) / constantTable[12];
                    piece.typeCode = (byte) constantTable[3];

                    if (Game.viewWidth > constantTable[27]) {
                        piece.drawFill(g);
                    } else {
                        piece.drawHighlighted(g, constantTable[3] != 0);
                    }
                    drawMarker(constantTable[3], piece.currentX, piece.currentY, g);
                }
            } else if (BaseScreen2.slotPoints[i] == 0) {
                for (int j = constantTable[0]; j < constantTable[4] && cellValues[i][j] != constantTable[2]; ++j) {
                    Piece piece = new Piece((byte) cellValues[i][j], constantTable[3] != 0);
                    piece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y;
                    piece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x + j * MatchBoard.cellSize
                            - (stackCounts[i] * MatchBoard.cellSize + (BaseScreen2.boardWidth - MatchBoard.cellSize))
                                    / constantTable[12]
                            + BaseScreen2.boardWidth / constantTable[12];
                    piece.typeCode = (byte) constantTable[3];

                    if (Game.viewWidth > constantTable[27]) {
                        piece.drawFill(g);
                    } else {
                        piece.drawHighlighted(g, constantTable[0] != 0);
                    }
                    drawMarker(constantTable[3], piece.currentX, piece.currentY, g);
                }
            }
        }

        // cellStates rows for slot points constantTable[3] and 0. A row whose first entry is the
        // sentinel is skipped entirely, while later sentinels only leave a gap, so separate
        // segments show apart. cellHeights centres the row, and slot point 0 rows are drawn only
        // on wide views.
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            if (BaseScreen2.slotPoints[i] == constantTable[3]) {
                for (int j = constantTable[0]; j < constantTable[6]
                        && cellStates[i][constantTable[0]] != constantTable[2]; ++j) {
                    if (cellStates[i][j] != constantTable[2]) {
                        scratchPiece = new Piece((byte) cellStates[i][j], constantTable[3] != 0);
                        scratchPiece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x;
                        if (Game.viewWidth > constantTable[27]) {
                            scratchPiece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y + j * baseScale * mulScale
                                    - cellHeights[i] * baseScale * mulScale / constantTable[12];
                            scratchPiece.drawFill(g);
                        } else {
                            scratchPiece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y + j * baseScale
                                    - cellHeights[i] * baseScale / constantTable[12];
                            scratchPiece.drawHighlighted(g, constantTable[3] != 0);
                        }
                    }
                }
            } else if (BaseScreen2.slotPoints[i] == 0) {
                if (cellStates[i][constantTable[0]] == constantTable[2]) {
                    continue;
                }
                for (int j = constantTable[0]; j < constantTable[6]; ++j) {
                    if (cellStates[i][j] != constantTable[2]) {
                        scratchPiece = new Piece((byte) cellStates[i][j], constantTable[3] != 0);
                        scratchPiece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x - j * MatchBoard.cellSize
                                + (cellHeights[i] * MatchBoard.cellSize
                                        + (BaseScreen2.boardWidth - MatchBoard.cellSize)) / constantTable[12]
                                - BaseScreen2.boardWidth / constantTable[12];
                        scratchPiece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y;
                        if (Game.viewWidth > constantTable[27]) {
                            scratchPiece.drawFill(g);
                        }
                    }
                }
            }
        }

        // Stacks for slot point constantTable[4] are drawn in this later pass, so they paint over
        // the layers drawn before.
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
            if (actor != null && actor.id != constantTable[2]
                    && BaseScreen2.slotPoints[i] == constantTable[4]) {
                for (int j = constantTable[0]; j < constantTable[4] && cellValues[i][j] != constantTable[2]; ++j) {
                    Piece piece = new Piece((byte) cellValues[i][j], constantTable[3] != 0);
                    piece.typeCode = (byte) constantTable[3];
                    piece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x;
                    piece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y + j * (baseScale << constantTable[3])
                            - stackCounts[i] * (baseScale << constantTable[3]) / constantTable[12];
                    if (Game.viewWidth > constantTable[27]) {
                        piece.drawFill(g);
                    } else {
                        piece.drawHighlighted(g, constantTable[3] != 0);
                    }
                    drawMarker(constantTable[3], piece.currentX, piece.currentY, g);
                }
            }
        }

        // cellStates rows for slot point constantTable[4], using the same vertical layout and
        // mulScale rule as slot point constantTable[3].
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
            if (actor != null && actor.id != constantTable[2]
                    && BaseScreen2.slotPoints[i] == constantTable[4]) {
                for (int j = constantTable[0]; j < constantTable[6]
                        && cellStates[i][constantTable[0]] != constantTable[2]; ++j) {
                    if (cellStates[i][j] != constantTable[2]) {
                        scratchPiece = new Piece((byte) cellStates[i][j], constantTable[3] != 0);
                        scratchPiece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x;
                        if (Game.viewWidth > constantTable[27]) {
                            scratchPiece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y + j * baseScale * mulScale
                                    - cellHeights[i] * baseScale * mulScale / constantTable[12];
                            scratchPiece.drawFill(g);
                        } else {
                            scratchPiece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y + j * baseScale
                                    - cellHeights[i] * baseScale / constantTable[12];
                            scratchPiece.drawHighlighted(g, constantTable[3] != 0);
                        }
                    }
                }
            }
        }

        // cellStates rows for slot point constantTable[12], laid out left to right and centred by
        // cellHeights.
        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            if (BaseScreen2.slotPoints[i] == constantTable[12]) {
                for (int j = constantTable[0]; j < constantTable[6]
                        && cellStates[i][constantTable[0]] != constantTable[2]; ++j) {
                    if (cellStates[i][j] != constantTable[2]) {
                        scratchPiece = new Piece((byte) cellStates[i][j], constantTable[3] != 0);
                        scratchPiece.currentX = stackSlots[BaseScreen2.slotPoints[i]].x + j * MatchBoard.cellSize
                                - (cellHeights[i] * MatchBoard.cellSize
                                        + (BaseScreen2.boardWidth - MatchBoard.cellSize)) / constantTable[12]
                                + BaseScreen2.boardWidth / constantTable[12];
                        scratchPiece.currentY = stackSlots[BaseScreen2.slotPoints[i]].y;
                        if (Game.viewWidth > constantTable[27]) {
                            if (j < constantTable[7] && cellStates[i][j + constantTable[3]] != constantTable[2]) {
                                if (MatchBoard.cellWidth > constantTable[29]) {
                                    scratchPiece.drawFill(g);
                                } else {
                                    scratchPiece.drawFill(g);
                                }
                            } else {
                                scratchPiece.drawFill(g);
                            }
                        } else {
                            scratchPiece.drawHighlighted(g, constantTable[0] != 0);
                        }
                    }
                }
            }
        }

        // Rack pass. raised becomes constantTable[13] for a position whose lock is 0. When raised
        // is 0 on a wide view, a piece with a filled right neighbour that is not under the cursor
        // is drawn reduced: as an icon when cellWidth is at most constantTable[30] and the
        // neighbour has reached its target, otherwise as an outline. A flagged piece still
        // arriving from startHand is drawn blank at its position.
        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            int raised = constantTable[0];
            if (slotPieces[i] != null && slotPieces[i].index != constantTable[2]) {
                if (lockedFlags[i] == 0) {
                    raised = constantTable[13];
                }

                highlightPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
                highlightPiece.currentX = slotPieces[i].currentX;
                highlightPiece.currentY = slotPieces[i].currentY;

                if (!slotPieces[i].flagged) {
                    highlightPiece = slotPieces[i];
                }
                if (Game.viewWidth <= constantTable[27]) {
                    highlightPiece.drawHighlighted(g, constantTable[0] != 0);
                    if (slotPieces[i].typeCode != 0) {
                        drawMarker(slotPieces[i].typeCode, slotPieces[i].currentX, slotPieces[i].currentY, g);
                    }
                } else if (raised == 0 && i < constantTable[22]
                        && slotPieces[i + constantTable[3]].index != constantTable[2] && i != cursorSlot) {
                    if (MatchBoard.cellWidth <= constantTable[30]
                            && slotPieces[i + constantTable[3]].currentX == slotPieces[i + constantTable[3]].targetX) {
                        highlightPiece.drawIcon(g);
                    } else {
                        highlightPiece.drawOutline(g);
                    }

                    if (slotPieces[i].typeCode != 0) {
                        drawMarker(slotPieces[i].typeCode, slotPieces[i].currentX, slotPieces[i].currentY, g);
                    }
                } else {
                    highlightPiece.drawFill(g);
                    if (slotPieces[i].typeCode != 0) {
                        drawMarker(slotPieces[i].typeCode, slotPieces[i].currentX, slotPieces[i].currentY, g);
                    }
                }
            }

            // The held piece is drawn over the cursor position, lifted by constantTable[31] during
            // a pointer pick and by constantTable[1] otherwise. On wide views it is drawn as an
            // icon when a filled neighbour sits to its right outside landscape. Two blinking arrow
            // rows are added beside it on page 0 when ScreenBase.cellSize equals constantTable[3].
            if (i == cursorSlot && heldPiece.index != constantTable[2]) {
                heldPiece.currentX = boardOriginX + cursorSlot * MatchBoard.cellWidth;
                heldPiece.currentY = (boardOrigin.y + (pickMode ? constantTable[31] : constantTable[1]));
                if (Game.viewWidth > constantTable[27]) {
                    if (cursorSlot < constantTable[22]) {
                        if ((slotPieces[cursorSlot + constantTable[3]].index == constantTable[2]) || Game.landscape) {
                            heldPiece.drawFill(g);
                        } else {
                            heldPiece.drawIcon(g);
                        }
                    } else {
                        heldPiece.drawFill(g);
                    }
                } else {
                    heldPiece.drawHighlighted(g, constantTable[0] != 0);
                }
                if (Game.frameCount % constantTable[1] > constantTable[14]
                        && ScreenBase.cellSize == constantTable[3]
                        && Game.pageIndex == 0) {
                    ListPanel.panelStyle.drawRow(constantTable[0],
                            heldPiece.currentX - constantTable[32],
                            heldPiece.currentY - constantTable[18],
                            constantTable[0], g);
                    ListPanel.panelStyle.drawRow(constantTable[0],
                            heldPiece.currentX - constantTable[1],
                            heldPiece.currentY - constantTable[18],
                            constantTable[4], g);
                }
            }
        }
    }

    /**
     * Unless force is set, recomputes the rack geometry, then gives every rack position its target
     * at boardOriginX plus position times cellWidth. slotCount is the first empty position from
     * findEmptySlot, or the whole rack when there is none. In landscape play, cellWidth spreads
     * the view width less boardWidth / constantTable[12] over slotCount, capped at (boardWidth /
     * constantTable[4]) << constantTable[3]. With force the pieces jump to their targets;
     * otherwise stepToward in onHide moves them there.
     */
    private void layoutSlots(boolean force) {
        int slotCount;
        int offset;

        if (!force) {
            if ((slotCount = findEmptySlot()) == constantTable[2]) {
                slotCount = constantTable[1];
            }
            if (Game.landscape) {
                if (BaseScreen2.playing) {
                    if (slotCount != 0) {
                        MatchBoard.cellWidth = (Game.viewWidth - (BaseScreen2.boardWidth / constantTable[12])) / slotCount;
                        if (MatchBoard.cellWidth > (BaseScreen2.boardWidth / constantTable[4]) << constantTable[3]) {
                            MatchBoard.cellWidth = (BaseScreen2.boardWidth / constantTable[4]) << constantTable[3];
                        }
                    }
                }
            }
            MatchBoard.cellSize = MatchBoard.cellWidth;
            if (MatchBoard.cellSize > BaseScreen2.boardWidth / constantTable[5]) {
                MatchBoard.cellSize = BaseScreen2.boardWidth / constantTable[5];
            }
            if (Game.viewWidth < constantTable[25]) {
                MatchBoard.cellSize = constantTable[1];
            }
            // boardOriginX centres the span slotCount * cellWidth + (boardWidth - cellWidth) by
            // shifting the leftover width right by constantTable[3] bits, then adds boardWidth /
            // constantTable[12]; the clamp keeps it at least that far from the left edge.
            boardOriginX = (Game.viewWidth - ((MatchBoard.cellWidth * slotCount)
                    + (BaseScreen2.boardWidth - MatchBoard.cellWidth)) >> constantTable[3])
                    + (BaseScreen2.boardWidth / constantTable[12]);
            if (boardOriginX < BaseScreen2.boardWidth / constantTable[12]) {
                boardOriginX = BaseScreen2.boardWidth / constantTable[12];
            }
        }

        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            offset = constantTable[0];
            // A position whose lock is 0 is lifted by constantTable[1] times (pageIndex +
            // constantTable[3]), the same lift renderFrame gives the cursor arrow, so the arrow
            // stays above it.
            if (lockedFlags[i] == 0) {
                offset = constantTable[1] * (Game.pageIndex + constantTable[3]);
            }

            slotPieces[i].targetX = boardOriginX + i * (MatchBoard.cellWidth);
            slotPieces[i].targetY = boardOrigin.y - offset;

            if (force) {
                slotPieces[i].currentX = slotPieces[i].targetX;
                slotPieces[i].currentY = slotPieces[i].targetY;
            }
        }
    }

    /**
     * Enters the result phase. busy hides the grid rows and cursor, the selection menu is chosen,
     * and the winner and activeOwner get their status lines.
     */
    public final void showWinner(int winner) {
        busy = constantTable[3] != 0;
        selectInput();
        selectedSlot = winner;
        BaseScreen2.showStatus(selectedSlot, StringTable.winnerStatus);
        BaseScreen2.showStatus(activeOwner, StringTable.loserStatus);
    }

    /**
     * Restores a match in progress. Grid rows are rebuilt from values, skipping sentinel entries,
     * and cellValues becomes bonusValues itself, so later writes reach the caller's array. The
     * local player's entries in the per-actor arrays are then cleared. In landscape, cellWidth is
     * sized for a full rack of constantTable[1] positions.
     */
    public final void loadLevel(int timeMS, int owner, int slot, int[][] values, int[][] bonusValues, int cell) {
        resetState();

        BaseScreen2.showingResult = constantTable[3] != 0;
        BaseScreen2.startTime = Game.nowMillis();

        for (int i = constantTable[0]; i < values.length; ++i) {
            for (int j = constantTable[0]; j < values[i].length; ++j) {
                if (values[i][j] != constantTable[2]) {
                    gridPieces[i][j] = new Piece((byte) values[i][j], constantTable[3] != 0);
                }
            }
        }

        cellValues = bonusValues;

        BaseScreen2.timeLimit = timeMS;
        turnOwner = owner;
        activeOwner = slot;
        targetSlot = cell;
        BaseScreen2.playing = constantTable[3] != 0;

        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            gridPieces[BaseScreen2.playerIndex][i] = null;
        }

        for (int i = constantTable[0]; i < constantTable[4]; ++i) {
            cellValues[BaseScreen2.playerIndex][i] = constantTable[2];
        }

        for (int i = constantTable[0]; i < cellStates.length; ++i) {
            cellStates[BaseScreen2.playerIndex][i] = constantTable[2];
        }

        for (int i = constantTable[0]; i < bonusCells.length; ++i) {
            bonusCells[BaseScreen2.playerIndex][i] = constantTable[2];
        }

        layoutHitZones();
        GameScreen3.drawTransition();

        if (Game.landscape) {
            cellWidth = (Game.viewWidth - (BaseScreen2.boardWidth / constantTable[12])) / constantTable[1];
            if (cellWidth > (BaseScreen2.boardWidth / constantTable[4]) << constantTable[3]) {
                cellWidth = (BaseScreen2.boardWidth / constantTable[4]) << constantTable[3];
            }
        }
    }

    /**
     * Begins a new hand. The base board, layout and state are reset in that order, and each piece
     * in the vector is copied into the rack starting at the bottom-right corner with flagged set,
     * so drawCells shows it blank until onHide reports it has arrived. Sorting by index comes
     * before recomputeChains, which marks runs among neighbouring positions. The vector may hold
     * at most constantTable[1] pieces, the rack length.
     */
    public final void startHand(byte timeLimit, Vector vector, int owner, int target) {
        super.resetBoard();
        initLayout();
        resetState();
        BaseScreen2.startTime = Game.nowMillis();
        turnOwner = owner;
        activeOwner = turnOwner;
        BaseScreen2.timeLimit = timeLimit;
        targetSlot = target;
        BaseScreen2.playing = constantTable[3] != 0;
        byte count = (byte) vector.size();
        for (int i = constantTable[0]; i < count; ++i) {
            Piece source = (Piece) vector.elementAt(i);
            slotPieces[i] = new Piece(source.index, constantTable[3] != 0);
            slotPieces[i].currentX = Game.screenWidth;
            slotPieces[i].currentY = Game.screenHeight;
            slotPieces[i].flagged = constantTable[3] != 0;
        }
        sortPieces(slotPieces);
        recomputeChains();
        if (turnOwner != GameMidlet.player.id) {
            clearSelection();
        }
        layoutHitZones();
        layoutSlots(constantTable[0] != 0);
    }

    /**
     * Sends one chosen piece away after any pointer pick is resolved and a held piece is put back.
     * More than constantTable[3] positions with lock 0, or none at all, stop the action with a
     * message. A marked piece may go only if resolveGroup accepts its leaving its set, and
     * resolveGroup may strip marks from other pieces while it checks.
     */
    @Override
    public final void onSelect() {
        resetPick();
        super.onSelect();
        dropHeldPiece();

        int count = constantTable[0];
        int slot = constantTable[2];
        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (lockedFlags[i] == 0) {
                ++count;
                slot = i;
            }
        }

        if (count > constantTable[3]) {
            Game.showMessage(StringTable.tooManyText);
            return;
        }
        if (slot == constantTable[2]) {
            Game.showMessage(StringTable.emptySelectionText);
            return;
        }

        boolean valid = constantTable[3] != 0;
        if (slotPieces[slot].typeCode != 0 && !resolveGroup(slot)) {
            Game.showMessage(StringTable.blockedText);
            valid = constantTable[0] != 0;
        }

        if (valid) {
            clearSelection();
            BaseScreen2.resetSelection();
            PacketWriter.getInstance().sendSingleSlot(slotPieces[slot].index);
        }
    }

    /**
     * One step of the constantTable[12] key. Nothing happens when the cursor piece matches a
     * reserve entry. holdTimer rises by constantTable[3] up to constantTable[12]. With a piece
     * held and the timer positive, the hold is resolved at the cursor, and at constantTable[12]
     * the cursor slot's lock becomes constantTable[0].
     */
    private void tickHold() {
        for (int i = constantTable[0]; i < constantTable[4]; ++i) {
            if (reserveSlots[i].index == slotPieces[cursorSlot].index && reserveSlots[i].index != constantTable[2]) {
                return;
            }
        }

        if (holdTimer < constantTable[12]) {
            holdTimer += constantTable[3];
        }
        if (holdTimer > 0 && heldPiece.index != constantTable[2]) {
            resolveHold();
        }
        if (holdTimer == constantTable[12]) {
            lockedFlags[cursorSlot] = constantTable[0];
        }
    }

    /**
     * Per-frame rack input, skipped while an action is outstanding, a result is shown, no hand is
     * played, the waiting menu is up or a piece is travelling. Pointer taps inside the rack move
     * the cursor, and drags in pickMode reorder or lift pieces. The constantTable[12],
     * constantTable[24], constantTable[5] and constantTable[14] keys hold, lift, move left and
     * move right. Most paths end by laying out the rack again.
     */
    @Override
    public final void update() {
        super.update();
        if (actionTaken || BaseScreen2.showingResult || !BaseScreen2.playing
                || nextScreen == BaseScreen2.waitMenu || returning) {
            return;
        }

        int slotCount = findEmptySlot();
        if (slotCount == constantTable[2]) {
            slotCount = constantTable[1];
        }

        // A drag while a piece is held is switched into pick mode and no longer counts as a tap
        // inside the rack.
        if (Game.pointerDragged && heldPiece.index != constantTable[2]) {
            Game.pointerDragged = constantTable[0] != 0;
            pickMode = constantTable[3] != 0;
        }

        if (Game.pointerDragged && Game.pointerInside(boardOriginX - (BaseScreen2.boardWidth / constantTable[12]),
                boardOrigin.y - (BaseScreen2.boardHeight / constantTable[12]) - constantTable[21],
                slotCount * cellWidth, BaseScreen2.boardHeight)) {
            Game.pointerDragged = constantTable[0] != 0;

            if (heldPiece.index != constantTable[2]) {
                tickHold();
                pickMode = constantTable[0] != 0;
                return;
            }

            // cursorCellIdx is the last filled position, or the final position constantTable[22]
            // when the rack has no gap.
            int cursorCellIdx = (slotCount = findEmptySlot()) == constantTable[2] ? constantTable[22]
                    : slotCount - 1;
            // The pointer x becomes a rack position by subtracting the rack's left edge and
            // dividing by cellWidth; a position beyond the last filled one leaves the cursor where
            // it is.
            int pointerIdx = (Game.pointerX - (boardOriginX - BaseScreen2.boardWidth / constantTable[12])) / cellWidth;

            pickMode = constantTable[3] != 0;

            if (pointerIdx <= cursorCellIdx) {
                cursorSlot = pointerIdx;
            }
        }

        if (pickMode) {
            int pointerX = Game.dragDistanceX();
            int pointerY = Game.dragDistanceY();

            // A vertical drag beyond constantTable[1] or below constantTable[23] is turned into
            // the constantTable[12] or constantTable[24] key state through keyStates. A horizontal
            // drag beyond constantTable[1] lifts the cursor piece, unless it matches a reserve
            // entry, and then moves it one position toward the pointer each frame.
            if (Game.pickRequested) {
                int pointerIdx = (Game.pointerX - (boardOriginX - BaseScreen2.boardWidth / constantTable[12])) / cellWidth;

                if (pickState != constantTable[12] && pointerY > constantTable[1]) {
                    Game.keyStates[constantTable[12]] = constantTable[3] != 0;
                    if (lockedFlags[cursorSlot] != constantTable[2]) {
                        pickState = constantTable[3];
                    }
                } else if (pickState != constantTable[12] && pointerY < constantTable[23]) {
                    if (pickState == constantTable[3]) {
                        pickMode = constantTable[0] != 0;
                        pickState = constantTable[0];
                        Game.keyStates[constantTable[24]] = constantTable[3] != 0;
                    }
                } else if (MathUtil.abs(pointerX) > constantTable[1]) {
                    if (pickState != constantTable[12]) {
                        for (int i = constantTable[0]; i < constantTable[4]; ++i) {
                            if (reserveSlots[i].index == slotPieces[cursorSlot].index) {
                                return;
                            }
                        }
                        heldPiece = slotPieces[cursorSlot];
                        clearSlot(cursorSlot);
                        holdSlot = cursorSlot;
                    }

                    pickState = constantTable[12];

                    // While the held piece follows the pointer, the rack piece at the pointer
                    // moves into the cursor gap and the gap moves to the pointer. Moving right is
                    // limited to the last filled position.
                    if (cursorSlot - pointerIdx > 0) {
                        if (heldPiece.index != constantTable[2] && pointerIdx >= 0) {
                            slotPieces[cursorSlot] = slotPieces[pointerIdx];
                            clearSlot(pointerIdx);
                            cursorSlot = pointerIdx;
                        }
                    } else {
                        int cursorCellIdx = (slotCount = findEmptySlot()) == constantTable[2] ? constantTable[22]
                                : slotCount - 1;
                        if (heldPiece.index != constantTable[2] && pointerIdx <= cursorCellIdx) {
                            slotPieces[cursorSlot] = slotPieces[pointerIdx];
                            clearSlot(pointerIdx);
                            cursorSlot = pointerIdx;
                        }
                    }
                }

                layoutSlots(constantTable[3] != 0);
            }
            // On release, a held piece is finished through resetPick. A tap that barely moved
            // toggles holdTimer from constantTable[3] to constantTable[12], setting the slot's
            // lock to the sentinel, and back again, setting the lock to constantTable[0].
            if (Game.pickAllowed) {
                if (heldPiece.index != constantTable[2]) {
                    resetPick();
                } else if (MathUtil.abs(pointerX) <= constantTable[1]
                        && MathUtil.abs(pointerY) <= constantTable[1]) {
                    if (holdTimer == constantTable[3]) {
                        holdTimer = constantTable[12];
                        lockedFlags[cursorSlot] = constantTable[2];
                    } else if (holdTimer == constantTable[12]) {
                        holdTimer = constantTable[3];
                        lockedFlags[cursorSlot] = constantTable[0];
                    }
                }
                layoutSlots(constantTable[0] != 0);
            }
        }

        if (Game.isKeyDown(constantTable[12])) {
            tickHold();
        } else {
            // The timer falls by constantTable[3] while positive, and below constantTable[12] the
            // slot's lock returns to the sentinel. At 0 with nothing held, the cursor piece is
            // lifted and its position becomes the gap, unless the piece matches a reserve entry.
            if (Game.isKeyDown(constantTable[24])) {
                if (holdTimer > 0) {
                    holdTimer -= constantTable[3];
                }
                if (holdTimer < constantTable[12]) {
                    lockedFlags[cursorSlot] = constantTable[2];
                }
                if (holdTimer == 0 && heldPiece.index == constantTable[2]) {
                    for (int i = constantTable[0]; i < constantTable[4]; ++i) {
                        if (reserveSlots[i].index == slotPieces[cursorSlot].index) {
                            return;
                        }
                    }
                    heldPiece = slotPieces[cursorSlot];
                    clearSlot(cursorSlot);
                    holdSlot = cursorSlot;
                }
                layoutSlots(constantTable[0] != 0);
                return;
            } else if (Game.isKeyDown(constantTable[5])) {
                int lastSlot;
                if ((lastSlot = findEmptySlot()) == constantTable[2]) {
                    lastSlot = constantTable[22];
                } else {
                    --lastSlot;
                }
                if (heldPiece.index != constantTable[2]) {
                    if (cursorSlot > 0) {
                        slotPieces[cursorSlot] = slotPieces[cursorSlot - constantTable[3]];
                        clearSlot(cursorSlot - constantTable[3]);
                    } else {
                        removeAt(constantTable[0]);
                    }
                }
                if (cursorSlot > 0) {
                    cursorSlot -= constantTable[3];
                } else {
                    cursorSlot = lastSlot;
                }
                layoutSlots(constantTable[0] != 0);
                return;
            } else if (!Game.isKeyDown(constantTable[14])) {
                return;
            }

            // Right key, the mirror case. The right neighbour fills the gap, and at the last
            // filled position shiftSlotsRight(0) opens the gap at the front as the cursor wraps to
            // 0. Any other key returned above without a new layout.
            int lastSlot;
            if ((lastSlot = findEmptySlot()) == constantTable[2]) {
                lastSlot = constantTable[22];
            } else {
                --lastSlot;
            }
            if (heldPiece.index != constantTable[2]) {
                if (cursorSlot < lastSlot) {
                    slotPieces[cursorSlot] = slotPieces[cursorSlot + constantTable[3]];
                    clearSlot(cursorSlot + constantTable[3]);
                } else {
                    shiftSlotsRight(constantTable[0]);
                }
            }
            if (cursorSlot < lastSlot) {
                cursorSlot += constantTable[3];
            } else {
                cursorSlot = constantTable[0];
            }
        }
        layoutSlots(constantTable[0] != 0);
    }

    /**
     * Shifts every rack piece after index one position left and empties the final position
     * constantTable[22]. Only lockedFlags[index] is reset; the other flags stay with their
     * positions.
     */
    private void removeAt(int index) {
        for (int i = index; i < constantTable[22]; ++i) {
            slotPieces[i] = slotPieces[i + constantTable[3]];
        }

        clearSlot(constantTable[22]);
        lockedFlags[index] = constantTable[2];
    }

    /**
     * In-place exchange sort that moves filled pieces to the front in ascending index and sentinel
     * pieces behind them, so indices 5, empty, 2 become 2, 5, empty. It returns the same array it
     * was given.
     */
    private static Piece[] sortPieces(Piece[] pieces) {
        for (int i = constantTable[0]; i < pieces.length - constantTable[3]; ++i) {
            for (int k = i + constantTable[3]; k < pieces.length; ++k) {
                Piece current;
                if (pieces[k].index != constantTable[2]
                        && ((current = pieces[i]).index > pieces[k].index || current.index == constantTable[2])) {
                    pieces[i] = pieces[k];
                    pieces[k] = current;
                }
            }
        }
        return pieces;
    }

    /**
     * The same ordering for plain ints: non-sentinel values ascending and sentinels last, so 7,
     * empty, 3, 7 becomes 3, 7, 7, empty. It works in place, so a caller's array is reordered even
     * when the return value is ignored.
     */
    private static int[] sortValues(int[] offersArray) {
        for (int i = constantTable[0]; i < offersArray.length - constantTable[3]; ++i) {
            for (int m = i + constantTable[3]; m < offersArray.length; ++m) {
                if (offersArray[m] != constantTable[2]) {
                    int temp;
                    if ((offersArray[i] > offersArray[m])
                            || (offersArray[i] == constantTable[2])) {
                        temp = offersArray[i];
                        offersArray[i] = offersArray[m];
                        offersArray[m] = temp;
                    }
                }
            }
        }
        return offersArray;
    }

    /**
     * Resolves any pick, puts the held piece back, clears the menus and sends the timer packet;
     * onCommand action 31 and the time-out in onHide call it.
     */
    private void quitGame() {
        resetPick();
        dropHeldPiece();
        clearSelection();
        BaseScreen2.resetSelection();
        PacketWriter.getInstance().sendTimer();
    }

    /**
     * Returns the first null position, or the sentinel when there is none; onHide, applyMove and
     * placePieceAt compare the local player's row against constantTable[4] with it.
     */
    private static int firstNullIndex(Piece[] pieces) {
        for (int i = constantTable[0]; i < pieces.length; ++i) {
            if (pieces[i] == null) {
                return i;
            }
        }
        return constantTable[2];
    }

    /**
     * Puts the held piece back where it was lifted: removeAt closes the gap at cursorSlot, and
     * shiftSlotsRight opens a new one at holdSlot for the piece. It does nothing when holdSlot is
     * the sentinel or nothing is held, and holdSlot itself stays unchanged.
     */
    private void dropHeldPiece() {
        if (holdSlot == constantTable[2] || heldPiece.index == constantTable[2]) {
            return;
        }
        if (Game.landscape) {
            removeAt(cursorSlot);
            shiftSlotsRight(holdSlot);
            slotPieces[holdSlot] = heldPiece;
            heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
            return;
        }
        removeAt(cursorSlot);
        shiftSlotsRight(holdSlot);
        slotPieces[holdSlot] = heldPiece;
        heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);
    }

    /**
     * Ends a pointer pick only after a piece has been lifted, that is when pickState is
     * constantTable[12]. The held piece is resolved at the cursor, the cursor slot's lock returns
     * to the sentinel, and pickRequested is cleared. Most server callbacks call this before they
     * change the rack.
     */
    private void resetPick() {
        if (pickMode && pickState == constantTable[12]) {
            pickState = constantTable[0];
            pickMode = constantTable[0] != 0;
            if (heldPiece.index != constantTable[2]) {
                resolveHold();
            }
            lockedFlags[cursorSlot] = constantTable[2];
            Game.pickRequested = constantTable[0] != 0;
        }
    }

    /**
     * These five methods set the nextScreen and pauseScreen pair. Besides choosing menus, the pair
     * steers onHide at time-out: waitMenu discards a piece automatically, restartOption is
     * executed, and menuOption with exitOption quits.
     */
    private void selectWaiting() {
        nextScreen = BaseScreen2.waitMenu;
        pauseScreen = null;
    }

    private void selectMenuOptions() {
        nextScreen = menuOption;
        pauseScreen = exitOption;
    }

    private void selectRestartOption() {
        nextScreen = restartOption;
        pauseScreen = null;
    }

    private void clearSelection() {
        nextScreen = null;
        pauseScreen = null;
    }

    private void selectInput() {
        nextScreen = BaseScreen2.selectMenu;
        pauseScreen = null;
    }

    /**
     * Sorts the array in place, then checks each adjacent pair up to the first sentinel: the two
     * values must differ and share the same quotient by constantTable[5]. Any failing pair returns
     * false at once. Otherwise the result is true only when the number of pairs exceeds
     * constantTable[3].
     */
    private boolean isGroupRun(int[] offersArray) {
        int i;
        int m = constantTable[0];

        offersArray = sortValues(offersArray);

        for (i = constantTable[0]; i < offersArray.length - constantTable[3]
                && offersArray[i + constantTable[3]] != constantTable[2]; i++) {
            if (offersArray[i] / constantTable[5] - offersArray[i + constantTable[3]] / constantTable[5] != 0
                    || offersArray[i] - offersArray[i + constantTable[3]] == 0) {
                return constantTable[0] != 0;
            }
            m++;
        }

        if (m > constantTable[3]) {
            return constantTable[3] != 0;
        }
        return constantTable[0] != 0;
    }

    /**
     * Like isGroupRun, except that each adjacent pair must have quotients by constantTable[5]
     * rising by exactly constantTable[3] and equal remainders, so the values step through one
     * remainder class. Duplicates fail, and the pair count must exceed constantTable[3].
     */
    private boolean isStraightRun(int[] offersArray) {
        int i;
        int m = constantTable[0];
        offersArray = sortValues(offersArray);

        for (i = constantTable[0]; i < offersArray.length - constantTable[3]
                && offersArray[i + constantTable[3]] != constantTable[2]; i++) {
            if (offersArray[i] - offersArray[i + constantTable[3]] == 0
                    || offersArray[i + constantTable[3]] / constantTable[5] - offersArray[i]
                            / constantTable[5] != constantTable[3]
                    || offersArray[i] % constantTable[5] - offersArray[i + constantTable[3]] % constantTable[5] != 0) {
                return constantTable[0] != 0;
            }
            m++;
        }

        if (m > constantTable[3]) {
            return constantTable[3] != 0;
        }

        return constantTable[0] != 0;
    }

    /**
     * Decides whether the piece at slotIndex may leave its marked set, returning false to refuse.
     * When no reserve entry carries the mark, leaving is allowed, but if the other members whose
     * lock is the sentinel no longer form a run, they and the piece lose the mark. When a reserve
     * entry carries the mark, the sorted indices of the other members are split after their
     * leading run, and the answer depends on where the reserve piece falls.
     */
    private boolean resolveGroup(final int slotIndex) {
        int slot = constantTable[2];

        for (int i = constantTable[0]; i < constantTable[4]; ++i) {
            if (reserveSlots[i].typeCode != 0
                    && reserveSlots[i].typeCode == slotPieces[slotIndex].typeCode) {
                slot = i;
                break;
            }
        }

        if (slot == constantTable[2]) {
            if (slotPieces[slotIndex].typeCode != 0) {
                // offers holds, at their rack positions, the indices of the other pieces with the
                // same mark whose lock is the sentinel, and the sentinel elsewhere; sorting
                // gathers the members at the front.
                int[] offers = new int[constantTable[1]];

                for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                    if (slotPieces[i].typeCode == slotPieces[slotIndex].typeCode
                            && lockedFlags[i] == constantTable[2] && i != slotIndex) {
                        offers[i] = slotPieces[i].index;
                    } else {
                        offers[i] = constantTable[2];
                    }
                }

                offers = sortValues(offers);

                if (!isStraightRun(offers) && !isGroupRun(offers)) {
                    for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                        if (i != slotIndex && slotPieces[i].typeCode == slotPieces[slotIndex].typeCode) {
                            slotPieces[i].typeCode = (byte) constantTable[0];
                        }
                    }
                    slotPieces[slotIndex].typeCode = (byte) constantTable[0];
                }
            }

            return constantTable[3] != 0;
        }

        int[] offers = new int[constantTable[1]];

        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (slotPieces[i].typeCode == reserveSlots[slot].typeCode
                    && lockedFlags[i] == constantTable[2] && i != slotIndex) {
                offers[i] = slotPieces[i].index;
            } else {
                offers[i] = constantTable[2];
            }
        }

        offers = sortValues(offers);

        int offerIdx = constantTable[2];
        int runLength = constantTable[0];

        // offerIdx is the position of the reserve piece's index among the sorted members, or the
        // sentinel when it is not among them.
        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (offers[i] == reserveSlots[slot].index) {
                offerIdx = i;
            }
        }

        // runLength marks the end of the leading stretch in which each next value has the same
        // quotient or, because && binds tighter than ||, a quotient exactly constantTable[3]
        // higher with the same remainder.
        for (int i = constantTable[0]; i < constantTable[22] && offers[i + constantTable[3]] != constantTable[2]
                && (offers[i + constantTable[3]] / constantTable[5] == offers[i] / constantTable[5]
                        || offers[i + constantTable[3]] / constantTable[5] - offers[i] / constantTable[5] == constantTable[3]
                                && offers[i] % constantTable[5] == offers[i + constantTable[3]] % constantTable[5]); i++) {
            runLength = i + constantTable[3];
        }
        // A leading run longer than constantTable[3] that ends before the reserve piece refuses
        // the move. A long run otherwise keeps its members and unmarks the pieces listed from
        // runLength + constantTable[3] onward. A shorter leading run is moved out to
        // arrayCollapsed, and the move is allowed only if what remains still forms a run, in which
        // case the moved-out pieces lose their mark.
        if (offerIdx > runLength && runLength > constantTable[3]) {
            return constantTable[0] != 0;
        } else if (runLength > constantTable[3]) {
            for (int i = runLength + constantTable[3]; i < constantTable[1]; ++i) {
                for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                    if (offers[i] == slotPieces[k].index) {
                        slotPieces[k].typeCode = (byte) constantTable[0];
                    }
                }
            }

            return constantTable[3] != 0;
        } else {
            int[] arrayCollapsed = new int[constantTable[4]];
            for (int i = constantTable[0]; i < constantTable[4]; ++i) {
                arrayCollapsed[i] = constantTable[2];
            }

            for (int i = constantTable[0]; i <= runLength; ++i) {
                arrayCollapsed[i] = offers[i];
                offers[i] = constantTable[2];
            }

            offers = sortValues(offers);

            if (isStraightRun(offers) || isGroupRun(offers)) {
                for (int i = constantTable[0]; i < constantTable[4]; ++i) {
                    for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                        if (arrayCollapsed[i] == slotPieces[k].index) {
                            slotPieces[k].typeCode = (byte) constantTable[0];
                        }
                    }
                }

                return constantTable[3] != 0;
            }

            return constantTable[0] != 0;
        }
    }

    /**
     * Returns the first rack position holding a sentinel piece, or the sentinel when the rack is
     * full. While a piece is held it skips cursorSlot, whose gap is kept for that piece. Callers
     * treat the result as the count of leading filled positions and subtract one to get the last
     * one.
     */
    private int findEmptySlot() {
        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (heldPiece.index != constantTable[2] && i == cursorSlot) {
                continue;
            } else if (slotPieces[i].index == constantTable[2]) {
                return i;
            }
        }
        return constantTable[2];
    }

    /**
     * Moves the pieces from start onward one position right, dropping whatever sat in the last
     * position constantTable[22], and empties start.
     */
    private void shiftSlotsRight(int start) {
        for (int i = constantTable[22]; i > start; --i) {
            slotPieces[i] = slotPieces[i - constantTable[3]];
        }
        clearSlot(start);
    }

    /**
     * The parameter only names the position to empty; it hides the inherited cursorSlot, which
     * stays unchanged.
     */
    private void clearSlot(int cursorSlot) {
        slotPieces[cursorSlot] = new Piece((byte) constantTable[2], constantTable[3] != 0);
    }

    /**
     * Returns every rack position to the sentinel lock; called after a submission is accepted,
     * after a placement, and when a travelling piece arrives.
     */
    private void clearLocks() {
        for (int i = constantTable[0]; i < lockedFlags.length; ++i) {
            lockedFlags[i] = constantTable[2];
        }
    }

    /**
     * Clears this screen's match state before the base class reset runs.
     */
    @Override
    public final void resetBoard() {
        resetState();
        super.resetBoard();
    }

    /**
     * Clears rack marks from the left, stopping at the first piece whose mark belongs to a reserve
     * entry, so that piece and everything after it keep their marks. chainCount drops by
     * constantTable[3] each time the mark changes to a new non-zero value, so a stretch of equal
     * marks counts once. Every caller here runs recomputeChains straight afterwards.
     */
    private void resetChainMarks() {
        int chainValue = constantTable[0];

        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (isBlockingValue(slotPieces[i].typeCode)) {
                return;
            }
            if (slotPieces[i].typeCode != 0
                    && chainValue != slotPieces[i].typeCode) {
                chainValue = slotPieces[i].typeCode;
                chainCount -= constantTable[3];
            }
            slotPieces[i].typeCode = (byte) constantTable[0];
        }
    }

    // gives an unmarked piece the mark of the neighbouring run it extends best
    private void tryLinkMerge(int slotIdx) {
        // Each side's score sums index / constantTable[5] + constantTable[3] over every piece
        // carrying that neighbour's mark, and becomes 0 unless adding this piece still gives a
        // run. The piece goes into the last position constantTable[22] of the sorted list, which
        // is a sentinel unless every position has that mark. The right side is scored only when
        // its mark differs from the left one, and a tie goes left when its score is positive.
        int leftScore = constantTable[0];
        int rightScore = constantTable[0];

        if (slotIdx > 0
                && slotPieces[slotIdx - constantTable[3]].typeCode != 0
                && slotPieces[slotIdx - constantTable[3]].index != constantTable[2]) {
            int[] offers = new int[constantTable[1]];

            for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                if (slotPieces[i].typeCode == slotPieces[slotIdx - constantTable[3]].typeCode) {
                    offers[i] = slotPieces[i].index;
                    leftScore += offers[i] / constantTable[5] + constantTable[3];
                } else {
                    offers[i] = constantTable[2];
                }
            }

            offers = sortValues(offers);

            offers[constantTable[22]] = slotPieces[slotIdx].index;
            offers = sortValues(offers);

            if (!isStraightRun(offers) && !isGroupRun(offers)) {
                leftScore = constantTable[0];
            }
        }

        if (slotIdx < constantTable[22]
                && (slotIdx == 0 || (slotIdx != 0
                        && slotPieces[slotIdx + constantTable[3]].typeCode != slotPieces[slotIdx - constantTable[3]].typeCode))
                && slotPieces[slotIdx + constantTable[3]].typeCode != 0
                && slotPieces[slotIdx + constantTable[3]].index != constantTable[2]) {
            int[] offers = new int[constantTable[1]];

            for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                if (slotPieces[i].typeCode == slotPieces[slotIdx + constantTable[3]].typeCode) {
                    offers[i] = slotPieces[i].index;
                    rightScore += offers[i] / constantTable[5] + constantTable[3];
                } else {
                    offers[i] = constantTable[2];
                }
            }

            offers = sortValues(offers);
            offers[constantTable[22]] = slotPieces[slotIdx].index;
            offers = sortValues(offers);

            if (!isStraightRun(offers) && !isGroupRun(offers)) {
                rightScore = constantTable[0];
            }
        }

        if (leftScore < rightScore) {
            slotPieces[slotIdx].typeCode = slotPieces[slotIdx + constantTable[3]].typeCode;
        } else if (leftScore > 0) {
            slotPieces[slotIdx].typeCode = slotPieces[slotIdx - constantTable[3]].typeCode;
        }
    }

    /**
     * Hands out fresh marks from the left. Each window of constantTable[4] consecutive unmarked
     * pieces that forms a run gets chainCount + constantTable[3], and the scan then moves three
     * positions on (i += 2 plus the loop's ++i). The scan stops at a reserved mark, at any already
     * marked piece, or at position constantTable[24]. Remaining unmarked pieces may then join a
     * neighbour's set through tryLinkMerge. When moveCount plus the marks handed out equals
     * constantTable[4], nextScreen becomes restartOption.
     */
    private void recomputeChains() {
        chainCount = constantTable[4];

        label2:
        for (int i = constantTable[0]; i < constantTable[24]
                && !isBlockingValue(slotPieces[i].typeCode); ++i) {

            int[] group = new int[constantTable[14]];

            for (int k = constantTable[0]; k < constantTable[14]; ++k) {
                group[k] = constantTable[2];
            }

            for (int k = constantTable[0]; k < constantTable[4]; ++k) {
                if (slotPieces[i + k].typeCode != 0) {
                    break label2;
                }
                group[k] = slotPieces[i + k].index;
            }

            if (!isStraightRun(group) && !isGroupRun(group)) {
                continue;
            }

            chainCount += constantTable[3];

            for (int k = constantTable[0]; k < constantTable[4]; ++k) {
                slotPieces[i + k].typeCode = (byte) chainCount;
            }

            i += 2;
        }

        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (!isBlockingValue(slotPieces[i].typeCode) && slotPieces[i].typeCode == 0
                    && slotPieces[i].index != constantTable[2]) {
                tryLinkMerge(i);
            }
        }

        if (moveCount + (chainCount - constantTable[4]) == constantTable[4]) {
            nextScreen = restartOption;
        }
    }

    /**
     * True when typeCode equals the mark of a reserve entry. The scan stops at the first reserve
     * entry with typeCode 0, which relies on filled entries sitting at the front, so no entry
     * after that one is consulted.
     */
    private boolean isBlockingValue(int typeCode) {
        for (int i = constantTable[0]; i < constantTable[4]; ++i) {
            if (reserveSlots[i].typeCode == 0) {
                return constantTable[0] != 0;
            }
            if (reserveSlots[i].typeCode == typeCode) {
                return constantTable[3] != 0;
            }
        }
        return constantTable[0] != 0;
    }

    /**
     * Places the held piece in the cursor gap when the hold ends. The piece keeps its mark, adopts
     * a reserved set's mark, or loses its mark, and it goes back home through dropHeldPiece when
     * none of these applies. slot holds the index of the reserve piece whose mark the held piece
     * carries, not a rack position.
     */
    private void resolveHold() {
        int slot = constantTable[2];

        for (int i = constantTable[0]; i < constantTable[4]; ++i) {
            if (heldPiece.typeCode == reserveSlots[i].typeCode) {
                slot = reserveSlots[i].index;
            }
        }

        slotPieces[cursorSlot] = heldPiece;

        // The piece is put in the gap so that resolveGroup sees it there. If its reserved set
        // would break, it is sent home; otherwise the gap is cleared again and the piece stays
        // held for the steps below.
        if (slot != constantTable[2]) {
            if (!resolveGroup(cursorSlot)) {
                heldPiece = slotPieces[cursorSlot];
                clearSlot(cursorSlot);
                dropHeldPiece();
                return;
            }
            clearSlot(cursorSlot);
        }

        // A marked piece dropped beside a piece with the same mark keeps that mark and is placed
        // at once.
        if (heldPiece.typeCode != 0 && (cursorSlot > 0
                && slotPieces[cursorSlot - constantTable[3]].typeCode == heldPiece.typeCode
                || cursorSlot < constantTable[22]
                        && slotPieces[cursorSlot + constantTable[3]].typeCode == heldPiece.typeCode)) {
            slotPieces[cursorSlot] = heldPiece;
            heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);

            return;
        }

        if (slot == constantTable[2] || (heldPiece.typeCode == 0)) {
            // If the right neighbour belongs to a reserved set, the held index is tried with that
            // set's members by putting it into the first non-member position of offers. If they
            // form a run, the piece adopts the mark, its old mark is saved in queuedAction for
            // applyAction, and collectGroup sends the set when the piece has moved.
            if (cursorSlot < constantTable[22]) {
                for (int i = constantTable[0]; i < constantTable[4]; ++i) {
                    if (reserveSlots[i].typeCode != 0
                            && slotPieces[cursorSlot + constantTable[3]].typeCode == reserveSlots[i].typeCode) {
                        int[] offers = new int[constantTable[1]];

                        int changeFlag = constantTable[0];

                        for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                            if (slotPieces[k].typeCode == reserveSlots[i].typeCode) {
                                offers[k] = slotPieces[k].index;
                            } else {
                                offers[k] = constantTable[2];
                                if (changeFlag == 0) {
                                    changeFlag = constantTable[3];
                                    offers[k] = heldPiece.index;
                                }
                            }
                        }

                        offers = sortValues(offers);

                        if (!isGroupRun(offers) && !isStraightRun(offers)) {
                            dropHeldPiece();
                            return;
                        }

                        queuedAction = heldPiece.typeCode;
                        heldPiece.typeCode = reserveSlots[i].typeCode;
                        slotPieces[cursorSlot] = heldPiece;

                        if (holdSlot != cursorSlot) {
                            collectGroup(reserveSlots[i], reserveSlots[i].index);
                        }

                        return;
                    }
                }
            }

            // limit is the first empty position or the first piece with a reserved mark. A piece
            // placed at or beyond it is sent home, so unmarked pieces stay ahead of the reserved
            // sets.
            int limit = constantTable[2];

            for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                if (slotPieces[i].index == constantTable[2]) {
                    limit = i;
                    break;
                } else if (isBlockingValue(slotPieces[i].typeCode)) {
                    limit = i;
                    break;
                }
            }

            if (cursorSlot >= limit && (limit != constantTable[2])) {
                dropHeldPiece();
                return;
            }

            slotPieces[cursorSlot] = heldPiece;
            heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);

            // A piece that actually moved loses its mark, and all marks are worked out again.
            if (holdSlot != cursorSlot) {
                slotPieces[cursorSlot].typeCode = (byte) constantTable[0];
                resetChainMarks();
                recomputeChains();
            }
            return;
        }

        // A piece with a reserved mark that reaches here asks the server through collectGroup.
        // queuedAction is set to the sentinel, so applyAction has no old mark to restore.
        if (slot != constantTable[2]) {
            queuedAction = constantTable[2];

            if (holdSlot != cursorSlot) {
                collectGroup(heldPiece, slot);
            }
        }
    }

    /**
     * Advances the screen each time it runs. When no hand or result is active it runs updateIdle.
     * Otherwise it steps the rack pieces and the returning, dropping and sliding animations,
     * refreshes the elapsed time and handles the time-out.
     */
    @Override
    public final void onHide() {
        super.onHide();
        if (!BaseScreen2.playing && !BaseScreen2.showingResult) {
            updateIdle();
            return;
        }
        if (BaseScreen2.playing && slotPieces != null) {
            // Rack pieces step toward their targets from right to left, and a piece whose
            // stepToward returns the sentinel loses flagged, so it is no longer drawn blank.
            for (int i = slotPieces.length - constantTable[3]; i >= 0; i--) {
                if (slotPieces[i].stepToward() == constantTable[2]) {
                    slotPieces[i].flagged = constantTable[0] != 0;
                }
            }
        }

        int ownerIndex;
        if (returning && (ownerIndex = BaseScreen2.indexOf(activeOwner)) != constantTable[2]) {
            int slotPoint = BaseScreen2.slotPoints[ownerIndex];
            int destX = tileSlots[slotPoint].x;
            int destY = tileSlots[slotPoint].y;
            // returnPos covers a 1 / constantTable[12] share of the remaining distance on each
            // call, so it slows as it nears the target. Within constantTable[3] on both axes, the
            // piece lands in the owner's gridPieces row at rowLevels. For the local player the
            // same index leaves the rack, and a cursor left on a gap moves back to the last filled
            // position.
            returnPos.x += (destX - returnPos.x) / constantTable[12];
            returnPos.y += (destY - returnPos.y) / constantTable[12];
            if (Math.abs(destX - returnPos.x) <= constantTable[3] && Math.abs(destY - returnPos.y) <= constantTable[3]) {
                int landIndex = BaseScreen2.indexOf(activeOwner);
                gridPieces[landIndex][rowLevels[landIndex]] = new Piece((byte) heldValue, constantTable[3] != 0);
                if (activeOwner == GameMidlet.player.id) {
                    for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                        if (slotPieces[i].index == heldValue) {
                            removeAt(i);
                            break;
                        }
                    }
                    if (slotPieces[cursorSlot].index == constantTable[2]) {
                        cursorSlot = findEmptySlot() - constantTable[3];
                    }
                }
                returning = constantTable[0] != 0;
                clearLocks();
            }
            layoutSlots(constantTable[0] != 0);
        }
        if (dropPending) {
            // The drop eases toward rack position dropIndex in the same way and finishes when a
            // remaining share is within constantTable[3]. On arrival the piece is stored, and the
            // local turn owner gets the restart option if their row's first null is at
            // constantTable[4], otherwise the waiting menu. Marks are then recomputed, or with
            // mergePending the piece is offered to the local cellStates segments.
            int destX = boardOrigin.x + dropIndex * cellWidth;
            int destY = boardOrigin.y;
            animPos.x += (destX - animPos.x) / constantTable[12];
            animPos.y += (destY - animPos.y) / constantTable[12];
            if (Math.abs((destX - animPos.x) / constantTable[12]) <= constantTable[3]
                    && Math.abs((destY - animPos.y) / constantTable[12]) <= constantTable[3]) {
                slotPieces[dropIndex] = dragPiece;
                if (firstNullIndex(gridPieces[BaseScreen2.playerIndex]) == constantTable[4]) {
                    if (GameMidlet.player.id == turnOwner) {
                        selectRestartOption();
                    }
                } else if (GameMidlet.player.id == turnOwner) {
                    selectWaiting();
                }
                if (!mergePending) {
                    resetChainMarks();
                    recomputeChains();
                } else {
                    byte drawn = slotPieces[dropIndex].index;
                    int[] offers = new int[constantTable[14]];
                    for (int k = constantTable[0]; k < constantTable[13]; ++k) {
                        offers[k] = constantTable[2];
                    }
                    // Entries of the local cellStates row are gathered until a sentinel. Each
                    // completed segment plus the drawn piece at offers[constantTable[13]] is
                    // tested, and the first one that forms a run is sent and ends the search.
                    int count = constantTable[0];
                    for (int k = constantTable[0]; k < constantTable[6]; ++k) {
                        if (cellStates[BaseScreen2.playerIndex][k] != constantTable[2]) {
                            offers[count] = cellStates[BaseScreen2.playerIndex][k];
                            count++;
                        } else {
                            count = constantTable[0];
                            offers[constantTable[13]] = drawn;
                            sortValues(offers);
                            if (isStraightRun(offers) || isGroupRun(offers)) {
                                resetPick();
                                PacketWriter.getInstance().sendInts(offers);
                                break;
                            }
                            for (int m = constantTable[0]; m < constantTable[14]; ++m) {
                                offers[m] = constantTable[2];
                            }
                        }
                    }
                }
                dropIndex = constantTable[0];
                dropPending = constantTable[0] != 0;
                animPos = new Point3(Game.screenWidth, Game.screenHeight, constantTable[4]);
                layoutSlots(constantTable[0] != 0);
            }
        }
        // The preview piece eases toward the turn owner's point and stops once both steps are
        // within constantTable[3].
        if (sliding) {
            int turnIndex = BaseScreen2.indexOf(turnOwner);
            int stepX = (BaseScreen2.points[BaseScreen2.slotPoints[turnIndex]].x - previewPiece.currentX) / constantTable[12];
            int stepY = (BaseScreen2.points[BaseScreen2.slotPoints[turnIndex]].y - previewPiece.currentY) / constantTable[12];
            previewPiece.currentX += stepX;
            previewPiece.currentY += stepY;
            if (Math.abs(stepX) <= constantTable[3] && Math.abs(stepY) <= constantTable[3]) {
                sliding = constantTable[0] != 0;
            }
        }
        // Whole seconds since startTime, so 2500 ms gives 2. The time-out handling below runs only
        // once elapsed exceeds timeLimit.
        BaseScreen2.elapsed = (int) ((Game.nowMillis() - BaseScreen2.startTime) / 1000L);
        if (BaseScreen2.timeLimit - BaseScreen2.elapsed >= 0L) {
            return;
        }
        // What time-out does depends on the menu pair chosen earlier. Menu with exit quits,
        // restart puts the held piece back and executes the restart entry, and only the waiting
        // menu falls through to the automatic discard.
        if (nextScreen == menuOption && pauseScreen == exitOption) {
            quitGame();
            clearSelection();
            return;
        }
        if (nextScreen != BaseScreen2.waitMenu) {
            if (nextScreen == restartOption) {
                dropHeldPiece();
                restartOption.execute();
            }
            return;
        }
        // time is up: put the held piece back, then discard the highest unmarked piece
        dropHeldPiece();
        // best starts at position 0 and moves to a later unmarked piece with a higher index, or to
        // the first unmarked one while best is still marked. When no piece is unmarked, position 0
        // is sent.
        int best = constantTable[0];
        for (int i = constantTable[3]; i < constantTable[1]; ++i) {
            if (slotPieces[i].typeCode == 0 && (slotPieces[best].typeCode != 0 || slotPieces[i].index > slotPieces[best].index)) {
                best = i;
            }
        }
        PacketWriter.getInstance().sendSingleSlot(slotPieces[best].index);
    }

    /**
     * Applies the server's answer to a collectGroup request and clears actionTaken. With action 0
     * and queuedAction at the sentinel, the held piece is placed unmarked at the cursor. With a
     * saved mark, heldPiece is reset because resolveHold already put it in the rack, and the piece
     * is unmarked if it moved. Any other action clears the cursor gap, sends the piece home, and
     * restores a saved mark at holdSlot.
     */
    public final void applyAction(byte action) {
        resetPick();
        actionTaken = constantTable[0] != 0;

        if (action == 0) {
            if (queuedAction == constantTable[2]) {
                slotPieces[cursorSlot] = heldPiece;
                slotPieces[cursorSlot].typeCode = (byte) constantTable[0];
                heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);

                if (holdSlot != cursorSlot) {
                    resetChainMarks();
                    recomputeChains();
                }

                holdSlot = constantTable[2];
            } else if (queuedAction >= 0) {
                heldPiece = new Piece((byte) constantTable[2], constantTable[3] != 0);

                if (holdSlot != cursorSlot) {
                    slotPieces[cursorSlot].typeCode = (byte) constantTable[0];
                    resetChainMarks();
                    recomputeChains();
                }
            }
        } else if (queuedAction == constantTable[2]) {
            clearSlot(cursorSlot);
            dropHeldPiece();
        } else if (queuedAction >= 0) {
            clearSlot(cursorSlot);
            dropHeldPiece();
            slotPieces[holdSlot].typeCode = (byte) queuedAction;
        }

        queuedAction = constantTable[8];
        layoutSlots(constantTable[0] != 0);
    }

    /**
     * Sends the indices of the marked set of piece together with value, setting actionTaken until
     * applyAction answers. A set with more than constantTable[13] members is sorted and trimmed
     * around the position of value. If value is among the first constantTable[4], members after
     * position constantTable[12] lose the mark; otherwise the first constantTable[4] do. The kept
     * members move behind the filled rack, and smaller sets are sent whole.
     */
    private void collectGroup(Piece piece, int value) {
        resetPick();
        actionTaken = constantTable[3] != 0;
        int[] group = new int[constantTable[13]];
        for (int i = constantTable[0]; i < constantTable[13]; ++i) {
            group[i] = constantTable[2];
        }
        int[] members = new int[constantTable[14]];
        for (int i = constantTable[0]; i < constantTable[14]; ++i) {
            members[i] = constantTable[2];
        }
        int count = constantTable[0];
        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (slotPieces[i].typeCode == piece.typeCode) {
                members[count] = slotPieces[i].index;
                count++;
            }
        }
        if (members[constantTable[13]] != constantTable[2]) {
            sortValues(members);
            int position = constantTable[0];
            for (int i = constantTable[0]; i < members.length; ++i) {
                if (members[i] == value) {
                    position = i;
                }
            }
            int taken = constantTable[0];
            if (position < constantTable[4]) {
                for (int i = constantTable[0]; i < members.length; ++i) {
                    if (i > constantTable[12]) {
                        for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                            if (members[i] == slotPieces[k].index) {
                                slotPieces[k].typeCode = (byte) constantTable[0];
                            }
                        }
                    } else {
                        group[taken] = members[i];
                        taken++;
                        for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                            if (members[i] == slotPieces[k].index) {
                                Piece moved = slotPieces[k];
                                removeAt(k);
                                // removeAt closes the piece's old position, and findEmptySlot then
                                // gives the first gap, so the piece ends up after the filled part.
                                slotPieces[findEmptySlot()] = moved;
                            }
                        }
                    }
                }
            } else {
                for (int i = constantTable[0]; i < members.length; ++i) {
                    if (i < constantTable[4]) {
                        for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                            if (members[i] == slotPieces[k].index) {
                                slotPieces[k].typeCode = (byte) constantTable[0];
                            }
                        }
                    } else {
                        group[taken] = members[i];
                        taken++;
                        for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                            if (members[i] == slotPieces[k].index) {
                                Piece moved = slotPieces[k];
                                removeAt(k);
                                slotPieces[findEmptySlot()] = moved;
                            }
                        }
                    }
                }
            }
        } else {
            int taken = constantTable[0];
            for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                if (slotPieces[i].typeCode == piece.typeCode) {
                    group[taken] = slotPieces[i].index;
                    taken++;
                }
            }
        }
        sortValues(group);
        PacketWriter.getInstance().sendIntsThenInt(group, value);
    }

    /**
     * Clears busy and the match state before the base class entry runs.
     */
    @Override
    public final void onEnter() {
        busy = constantTable[0] != 0;
        resetBoard();
        super.onEnter();
    }

    /**
     * Works out the layout for the current screen, lays out the rack again while a hand is played,
     * and parks the drop animation. The shared sprite sheet is loaded only while it is still null;
     * a load failure is printed and leaves it null.
     */
    @Override
    public final void onShow() {
        super.onShow();
        initLayout();
        if (BaseScreen2.playing) {
            layoutSlots(constantTable[0] != 0);
        }
        animPos = new Point3(Game.screenWidth, Game.screenHeight, constantTable[4]);
        Game.painter.finish();

        if (BaseScreen2.sheetImage == null) {
            try {
                BaseScreen2.sheetImage = Image.createImage(StringTable.getEntry() + imageSuffix);
                return;
            } catch (IOException ex3) {
                ex3.printStackTrace();
                return;
            }
        }
    }

    /**
     * Handles three command codes. Every path, including the early returns, ends in
     * super.onCommand with the same arguments.
     */
    @Override
    public final void onCommand(int action, int n) {
        switch (action) {
            case 30: {
                resetPick();
                dropHeldPiece();

                // Action 30 gathers the pieces whose lock is 0 into pendingValues, refusing more
                // than constantTable[13] or fewer than constantTable[12], and adds heldValue as
                // the last candidate. A straight run is reported as constantTable[3] and a group
                // run as constantTable[0]; the group test runs second, so it wins when both hold.
                for (int i = constantTable[0]; i < pendingValues.length; ++i) {
                    pendingValues[i] = constantTable[2];
                }

                int idx = constantTable[0];
                for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                    if (lockedFlags[i] == 0) {
                        if (idx == constantTable[13]) {
                            Game.showMessage(StringTable.pageDisplayName);
                            super.onCommand(action, n);
                            return;
                        }

                        pendingValues[idx++] = slotPieces[i].index;
                    }
                }

                if (idx < constantTable[12]) {
                    Game.showMessage(StringTable.limitText);
                    break;
                }

                int[] offers = new int[constantTable[14]];
                for (int i = constantTable[0]; i < constantTable[13]; ++i) {
                    if (pendingValues[i] != constantTable[2]) {
                        offers[i] = pendingValues[i];
                    } else {
                        offers[i] = constantTable[2];
                    }
                }

                offers[constantTable[13]] = heldValue;
                int res = constantTable[2];

                // isStraightRun sorts offers in place, and the later checks only match values, so
                // the new order has no effect on them.
                if (isStraightRun(offers)) {
                    res = constantTable[3];
                }
                if (isGroupRun(offers)) {
                    res = constantTable[0];
                }
                if (res == constantTable[2]) {
                    Game.showMessage(StringTable.noMatchText);
                    break;
                }

                for (int i = constantTable[0]; i < offers.length; ++i) {
                    if (offers[i] == constantTable[2]) {
                        continue;
                    }
                    for (int j = constantTable[0]; j < constantTable[1]; ++j) {
                        if (offers[i] == slotPieces[j].index) {
                            if (!resolveGroup(j)) {
                                Game.showMessage(StringTable.noMatchText);
                                super.onCommand(action, n);
                                return;
                            }
                            break;
                        }
                    }
                }

                clearSelection();
                BaseScreen2.resetSelection();
                PacketWriter.getInstance().sendIntsThenByte(pendingValues, (byte) res);
                break;
            }
            case 31: {
                quitGame();
                break;
            }
            // Action 32 is refused outside the local player's turn; otherwise the held piece is
            // put back and the whole rack is sent through sendIndexedEntries.
            case 32: {
                resetPick();
                if (GameMidlet.player.id != turnOwner) {
                    Game.showMessage(StringTable.notSelectingText);
                    break;
                }
                dropHeldPiece();

                int[] offers = new int[constantTable[6]];
                int tempType = constantTable[2];

                for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                    if (slotPieces[i].typeCode == 0
                            || ((tempType != constantTable[2]
                                    && tempType != slotPieces[i].typeCode))) {
                        offers[i] = constantTable[2];
                        continue;
                    }
                    tempType = slotPieces[i].typeCode;
                    offers[i] = slotPieces[i].index;
                }

                clearSelection();
                BaseScreen2.resetSelection();
                PacketWriter.getInstance().sendIndexedEntries(slotPieces);
                break;
            }
            default:
                break;
        }
        super.onCommand(action, n);
    }

    /**
     * Draws this screen's frame first, so the base class paint lands on top of it.
     */
    @Override
    public final void paint(Graphics g) {
        renderFrame(g);
        super.paint(g);
    }

    /**
     * Draws the base frame and the entities. While a hand is played it adds the labels, board
     * layers, moving drop, slide and return pieces, the cursor arrow and the target marker, and it
     * finishes with the shared overlay.
     */
    @Override
    public final void renderFrame(Graphics g) {
        super.renderFrame(g);
        drawEntities(g);
        long timeLeft;
        // The countdown shows the remaining seconds at the right edge only while the time left is
        // positive and the label positions exist.
        if (BaseScreen2.playing && !BaseScreen2.paused && (timeLeft = BaseScreen2.timeLimit - BaseScreen2.elapsed) > 0L
                && labelSlots != null && labelSlots[constantTable[0]] != null) {
            Game.fontRenderer.drawText(g, String.valueOf(timeLeft),
                    Game.screenWidth, labelSlots[constantTable[0]].y + ScreenBase.marginY + constantTable[1],
                    constantTable[12]);
        }
        if (BaseScreen2.playing) {
            drawLabels(g);
            drawCells(g);
            if (dropPending) {
                dragPiece.currentX = animPos.x;
                dragPiece.currentY = animPos.y;

                if (Game.viewWidth > constantTable[27]) {
                    dragPiece.drawFill(g);
                } else {
                    dragPiece.drawHighlighted(g, constantTable[0] != 0);
                }
            }

            if (sliding) {
                if (Game.viewWidth > constantTable[27]) {
                    previewPiece.drawFill(g);
                } else {
                    previewPiece.drawHighlighted(g, constantTable[0] != 0);
                }
            }

            if (returning) {
                Piece previewCarrier = new Piece((byte) heldValue, constantTable[3] != 0);
                previewCarrier.currentX = returnPos.x;
                previewCarrier.currentY = returnPos.y;

                if (Game.viewWidth > constantTable[27]) {
                    previewCarrier.drawFill(g);
                } else {
                    previewCarrier.drawHighlighted(g, constantTable[0] != 0);
                }
            }

            if (Game.pageIndex == 0 && cursorSlot != constantTable[2]
                    && !BaseScreen2.showingResult && !busy) {

                // blinkCounter bobs cursorPos by constantTable[12]: down at constantTable[5], back
                // up at constantTable[24], where the counter restarts.
                if (blinkCounter == constantTable[5]) {
                    cursorPos.y += constantTable[12];
                }
                if (blinkCounter == constantTable[24]) {
                    cursorPos.y -= constantTable[12];
                    blinkCounter = constantTable[0];
                }

                blinkCounter += constantTable[3];
                // cursorLift matches the lift that layoutSlots gives a position with lock 0, or is
                // constantTable[23] while a piece is held, so the arrow sits above the piece under
                // the cursor.
                int cursorLift = constantTable[0];
                if (lockedFlags[cursorSlot] == 0) {
                    cursorLift = constantTable[1] * (Game.pageIndex + constantTable[3]);
                }
                if (this.heldPiece.index != constantTable[2]) {
                    cursorLift = constantTable[23];
                }
                if (slotPieces[cursorSlot] != null) {
                    TileMapScreen.getInstance().spriteSheet.drawRowClipped(constantTable[0],
                            boardOriginX - (BaseScreen2.boardWidth / constantTable[12])
                                    + cursorSlot * MatchBoard.cellWidth
                                    + (TileMapScreen.getInstance().spriteSheet.cellWidth / constantTable[12]),
                            boardOrigin.y - (BaseScreen2.boardHeight / constantTable[12])
                                    - constantTable[5] - cursorLift,
                            constantTable[0], constantTable[28], g);
                }
            }

            // The target marker is drawn above the label of the actor whose id is in targetSlot.
            if (!busy) {
                int waitingSlot = BaseScreen2.indexOf(targetSlot);
                g.drawImage(BaseScreen2.sheetImage,
                        labelSlots[BaseScreen2.slotPoints[waitingSlot]].x,
                        labelSlots[BaseScreen2.slotPoints[waitingSlot]].y - constantTable[24],
                        constantTable[4]);
            }
        }

        BaseScreen2.drawOverlay(g);
    }

    /**
     * Applies per-actor values and bonus rows from the server. selectedSlot becomes the actor with
     * the smallest non-negative value below constantTable[35], and the first one wins ties, so 5,
     * -1, 3, 3 select index 2 when all are below that bound. bonusCells becomes bonusData itself,
     * and columnLevels records each row's first sentinel. Actors with a sentinel value are
     * skipped; the others get hover for constantTable[8], selected, or idle, and their ready flags
     * are reset.
     */
    public final void applyLevelData(int[] mapData, int[][] bonusData) {
        resetPick();

        int distance = constantTable[35];

        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            if (mapData[i] >= 0 && mapData[i] < distance) {
                distance = mapData[i];
                selectedSlot = i;
            }
            targetX[i] = mapData[i];
        }

        bonusCells = bonusData;

        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            columnLevels[i] = (byte) firstEmptyIndex(bonusData[i]);
        }

        busy = constantTable[3] != 0;
        selectInput();

        for (int i = constantTable[0]; i < constantTable[5]; ++i) {
            Actor3 actor3;
            if (((actor3 = (Actor3) BaseScreen2.actors.elementAt(i)) == null) || actor3.id == constantTable[2]) {
                continue;
            }
            if (targetX[i] != constantTable[2]) {
                if (targetX[i] == constantTable[8]) {
                    BaseScreen2.showStatus(actor3.id, StringTable.hoverStatus);
                } else if (i == selectedSlot) {
                    BaseScreen2.showStatus(actor3.id, StringTable.selectedStatus);
                } else {
                    BaseScreen2.showStatus(actor3.id, StringTable.idleStatus);
                }

                actor3.ready = constantTable[0] != 0;
            }
        }

        GameMidlet.player.ready = constantTable[0] != 0;

        layoutSlots(constantTable[0] != 0);
    }

    /**
     * After the base state update it resets the local player's ready flag and the result code.
     */
    @Override
    public final void applyState(byte callPhase, byte sessionType, int duration, int startAt, Vector usersVector) {
        super.applyState(callPhase, sessionType, duration, startAt, usersVector);

        GameMidlet.player.ready = constantTable[0] != 0;
        BaseScreen2.resultCode = constantTable[0];
    }

    /**
     * Starts the animation of a moved piece. A sentinel pieceIdx cancels with a message and the
     * waiting menu. The piece travels from who's point, or from the local rack cursor when who is
     * the local player, toward who's tile slot, and onHide finishes the move. When slot is the
     * local player, marks are recomputed, and if that player's row has its first null at or before
     * constantTable[4], the menu options are offered.
     */
    public final void applyMove(int slot, int who, int pieceIdx, byte where) {

        if (pieceIdx == constantTable[2]) {
            selectWaiting();
            Game.showMessage(StringTable.cancelText);
            return;
        }

        if (slot == GameMidlet.player.id) {
            resetPick();
        }

        clearSelection();
        BaseScreen2.startTime = Game.nowMillis();

        int placeIndex;
        if ((placeIndex = BaseScreen2.indexOf(who)) == constantTable[2]) {
            return;
        }

        returnPos.x = BaseScreen2.points[BaseScreen2.slotPoints[placeIndex]].x;

        if (who == GameMidlet.player.id) {
            returnPos.x = boardOrigin.x + cursorSlot * MatchBoard.cellWidth;
        }
        if (slot == GameMidlet.player.id) {
            if (firstNullIndex(gridPieces[BaseScreen2.playerIndex]) != constantTable[2]
                    && firstNullIndex(gridPieces[BaseScreen2.playerIndex]) <= constantTable[4]) {
                selectMenuOptions();
            }
            resetChainMarks();
            recomputeChains();
        }

        returnPos.y = BaseScreen2.points[BaseScreen2.slotPoints[placeIndex]].y;
        heldValue = pieceIdx;
        turnOwner = slot;
        activeOwner = who;
        // rowLevels records where the piece lands in who's row, and shiftCounts for that actor
        // grows by constantTable[3].
        rowLevels[placeIndex] = where;
        returning = constantTable[3] != 0;
        shiftCounts[placeIndex] += constantTable[3];
    }

    /**
     * Chooses where an incoming piece enters the rack. That is the first empty position or, when a
     * piece with a reserved mark comes first, that piece's position after it and the rest shift
     * one place right. Reserved sets therefore end up behind the new piece, which onHide then
     * animates in.
     */
    public final void prepareDrop(int pieceIdx) {
        resetPick();

        int slot = constantTable[2];

        for (int i = constantTable[0]; i < constantTable[1]; ++i) {
            if (slotPieces[i].index == constantTable[2]) {
                slot = i;
                break;
            }
            if (isBlockingValue(slotPieces[i].typeCode)) {
                for (int k = constantTable[22]; k > i; --k) {
                    slotPieces[k] = slotPieces[k - constantTable[3]];
                }
                slot = i;
                break;
            }
        }

        dropIndex = slot;
        dropPending = constantTable[3] != 0;
        dragPiece = new Piece((byte) pieceIdx, constantTable[3] != 0);
    }

    /**
     * Handles a piece added to the turn owner's cellStates. Nothing happens for an unknown owner
     * or when slotActive is false. For the local owner the piece leaves the rack, the scan
     * stopping at the first empty position. Each segment of the owner's row, ended by a sentinel,
     * is tested with pieceId; when they form a run, the entries from that sentinel on move one
     * place right and pieceId takes its place.
     */
    public final void removePieceValue(boolean slotActive, byte pieceId) {
        int slot = BaseScreen2.indexOf(turnOwner);

        if (slot == constantTable[2]) {
            return;
        }
        if (turnOwner == GameMidlet.player.id) {
            resetPick();
        }
        if (!slotActive) {
            return;
        }

        if (GameMidlet.player.id == turnOwner) {
            for (int k = constantTable[0]; k < constantTable[1] && slotPieces[k].index != constantTable[2]; ++k) {
                if (pieceId == slotPieces[k].index) {
                    clearSlot(k);
                    break;
                }
            }
            layoutSlots(constantTable[0] != 0);
        }

        int i = constantTable[0];
        int[] arrayExpanded = new int[constantTable[14]];
        for (int k = constantTable[0]; k < constantTable[14]; ++k) {
            arrayExpanded[k] = constantTable[2];
        }
        for (int k = constantTable[0]; k < cellStates[slot].length; ++k) {
            if (cellStates[slot][k] != constantTable[2]) {
                arrayExpanded[i] = cellStates[slot][k];
                i++;
            } else {
                i = constantTable[0];
                arrayExpanded[constantTable[13]] = pieceId;
                sortValues(arrayExpanded);
                if (isStraightRun(arrayExpanded) || isGroupRun(arrayExpanded)) {
                    for (int kk = constantTable[7]; kk > k; --kk) {
                        if (kk - constantTable[3] >= 0) {
                            cellStates[slot][kk] = cellStates[slot][kk - constantTable[3]];
                        }
                    }
                    cellStates[slot][k] = pieceId;
                }
                for (int kk = constantTable[0]; kk < constantTable[14]; ++kk) {
                    arrayExpanded[kk] = constantTable[2];
                }
            }
        }
    }

    /**
     * Passes the turn to who, sets targetSlot to where, and restarts the turn clock. When the turn
     * newly reaches the local player, the menu options appear and the rack is laid out again. An
     * unknown actor id changes nothing.
     */
    public final void switchOwner(int who, int where) {
        if (BaseScreen2.indexOf(who) == constantTable[2]) {
            return;
        }
        targetSlot = where;
        if (who == GameMidlet.player.id) {
            if (turnOwner != who) {
                selectMenuOptions();
                layoutSlots(constantTable[0] != 0);
            }
        }
        turnOwner = who;
        BaseScreen2.startTime = Game.nowMillis();
    }

    /**
     * Shows the selection phase with busy set. Outside a result view, the local player's actor
     * gets the selected status, and playing is set afterwards.
     */
    public final void resumeGame() {
        busy = constantTable[3] != 0;
        selectInput();
        if (!BaseScreen2.showingResult) {
            selectedSlot = BaseScreen2.playerIndex;
            BaseScreen2.showStatus(((Actor3) BaseScreen2.actors.elementAt(selectedSlot)).id, StringTable.selectedStatus);
        }
        BaseScreen2.playing = constantTable[3] != 0;
    }

    /**
     * Applies the server's verdict on a submitted set. On refusal only a message appears.
     * Otherwise the values are written into the owner's cellStates row from a fresh segment. For
     * the local player the pieces leave the rack, the rack is sorted again, mergePending is set
     * and the waiting menu appears. cellHeights is recounted at the end.
     */
    public final void acceptInput(boolean allowed, int[] values, boolean shiftWorld, int slot) {
        int where = BaseScreen2.indexOf(slot);
        if (!allowed) {
            Game.showMessage(StringTable.refusedText);
            return;
        }
        if (slot == GameMidlet.player.id) {
            resetPick();
        }

        clearLocks();

        shiftedThisTurn = shiftWorld;
        // Finds where a new segment starts. A sentinel counts at position 0, or right after a
        // sentinel that followed data, so for the row a, b, empty, empty the segment starts at 3.
        // That keeps the one-entry gap that the segment scans in removePieceValue and onHide rely
        // on, provided constantTable[0] and constantTable[3] differ.
        int firstEmptyIdx = constantTable[3];
        for (int i = constantTable[0]; i < cellStates[where].length; ++i) {
            if (cellStates[where][i] == constantTable[2]) {
                if (firstEmptyIdx == constantTable[3]) {
                    firstEmptyIdx = i;
                    break;
                }
                firstEmptyIdx = constantTable[3];
            } else {
                firstEmptyIdx = constantTable[0];
            }
        }

        int startIdx = firstEmptyIdx;
        // A sentinel in values still uses up its position but leaves the existing cell untouched.
        for (int i = startIdx; i - startIdx < values.length; ++i) {
            if (values[i - startIdx] != constantTable[2]) {
                cellStates[where][i] = values[i - startIdx];
            }
        }

        if (GameMidlet.player.id == slot) {
            mergePending = constantTable[3] != 0;
            for (int i = constantTable[0]; i < constantTable[1]; ++i) {
                for (int k = constantTable[0]; k < values.length; ++k) {
                    if (slotPieces[i].index == values[k]) {
                        clearSlot(i);
                        break;
                    }
                }
            }

            selectWaiting();
            slotPieces = sortPieces(slotPieces);

            // If the cursor now sits on a gap, it moves back to the last filled position.
            if (slotPieces[cursorSlot].index == constantTable[2]) {
                cursorSlot = findEmptySlot() - constantTable[3];
            }

            layoutSlots(constantTable[0] != 0);
        }

        if (shiftedThisTurn) {
            busy = constantTable[3] != 0;
            selectInput();
        }

        cellHeights[where] = constantTable[0];
        for (int i = constantTable[0]; i < cellStates[where].length; ++i) {
            if (cellStates[where][i] != constantTable[2]) {
                cellHeights[where] += constantTable[3];
            }
        }
    }

    /**
     * Completes a placement for the turn owner. When applied, the placed piece slides from
     * activeOwner's point, and the grid piece at targetSlot's row level moves to activeOwner's row
     * before the source entry is cleared. targetSlot then becomes who, and the owner's stack count
     * grows. For the local turn, the pieces named in the first slot entries of pendingValues and a
     * new piece for heldValue get moveCount as their mark, and that new piece is recorded in the
     * first free reserve entry. heldValue is also appended to the owner's cellValues. A rejected
     * local placement shows a message and the menu options.
     */
    public final void placePieceAt(boolean applied, int slot, int who, byte where) {
        int turnIndex;
        if ((turnIndex = BaseScreen2.indexOf(turnOwner)) != constantTable[2]) {
            if (turnOwner == GameMidlet.player.id) {
                resetPick();
            }
            if (applied) {
                sliding = constantTable[3] != 0;
                previewPiece = new Piece((byte) heldValue, constantTable[3] != 0);
                int placeIndex = BaseScreen2.indexOf(activeOwner);
                previewPiece.currentX = BaseScreen2.points[BaseScreen2.slotPoints[placeIndex]].x;
                previewPiece.currentY = BaseScreen2.points[BaseScreen2.slotPoints[placeIndex]].y;

                placeIndex = BaseScreen2.indexOf(activeOwner);

                if (placeIndex != constantTable[2]) {
                    int ownerIndex = BaseScreen2.indexOf(targetSlot);
                    if (placeIndex != ownerIndex) {
                        gridPieces[placeIndex][rowLevels[placeIndex]] = gridPieces[ownerIndex][rowLevels[ownerIndex]];
                    }
                    gridPieces[ownerIndex][rowLevels[ownerIndex]] = null;
                    targetSlot = who;
                    rowLevels[ownerIndex] = where;
                    shiftCounts[turnIndex] = rowLevels[turnIndex];
                    shiftCounts[ownerIndex] = rowLevels[ownerIndex];
                }

                stackCounts[turnIndex] += constantTable[3];
                if (turnOwner == GameMidlet.player.id) {
                    moveCount += constantTable[3];
                    if (firstNullIndex(gridPieces[BaseScreen2.playerIndex]) == constantTable[4]) {
                        selectRestartOption();
                    } else {
                        selectWaiting();
                    }

                    // Walking pendingValues backwards, each matching piece is copied into the
                    // first gap and removeAt then closes its old position, so the copy settles
                    // just behind the filled pieces.
                    for (int i = slot - constantTable[3]; i >= 0; --i) {
                        for (int k = constantTable[0]; k < constantTable[1]; ++k) {
                            if (slotPieces[k].index == pendingValues[i]) {
                                slotPieces[k].typeCode = (byte) moveCount;
                                slotPieces[findEmptySlot()] = slotPieces[k];
                                removeAt(k);
                            }
                        }
                    }

                    int emptySlot = findEmptySlot();
                    slotPieces[emptySlot] = new Piece((byte) heldValue, constantTable[3] != 0);
                    slotPieces[emptySlot].typeCode = (byte) moveCount;

                    for (int i = constantTable[0]; i < constantTable[4]; ++i) {
                        if (reserveSlots[i].index == constantTable[2]) {
                            reserveSlots[i] = slotPieces[emptySlot];
                            break;
                        }
                    }

                    resetChainMarks();
                    recomputeChains();
                }

                cellValues[turnIndex][firstEmptyIndex(cellValues[turnIndex])] = heldValue;
                clearLocks();
            } else if (turnOwner == GameMidlet.player.id) {
                Game.showMessage(StringTable.noMatchText);
                selectMenuOptions();
            }

            // The rack is laid out again only when the local player is the turn owner or
            // activeOwner.
            if (GameMidlet.player.id == turnOwner || GameMidlet.player.id == activeOwner) {
                layoutSlots(constantTable[0] != 0);
            }
        }
    }

}

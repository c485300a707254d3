/*
 * Runs the race screen where the player bets on racers and then watches them run, as a lazily
 * created singleton. open() resets per-race state, loads shared images once, builds the crowd and
 * lane positions and picks the soft commands. update() turns keys and pointer touches into a
 * highlighted racer, portrait or bet-amount cell. onHide() drives the second-based timers, finish
 * detection, result payout and spectator reactions. paint() and drawContent() draw the world and
 * then either the betting panel or the start animation. Every numeric literal is read from a pool
 * unpacked in the static initializer, so that pool must be filled before any instance is built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Holds layout, selection and timer state shared by input handling, ticking and painting. The pool
 * entry at index 2 is compared against throughout as the "nothing selected" marker for betRacer,
 * selectedAvatar and gridIndex.
 */
public final class BattleScreen extends GameScreen3 implements TextSink {

    /**
     * Resource names are filled by initStrings and are always used after the prefix from
     * StringTable.getEntry() in open.
     */
    private static String overlayFile;
    /**
     * Row of the racer whose bet button is highlighted; up and down keys clamp it to between pool
     * entries 0 and 12, and taps or confirmSelection reset it to the marker value.
     */
    private int betRacer;
    private int listX;
    /**
     * Set by showRacerInfo; paint draws the racer detail block only while this is true and racers
     * is non-null.
     */
    private boolean infoVisible;
    /**
     * Singleton slot filled by getInstance; open compares it with Game.currentScreen to decide
     * whether the world still has to be set up.
     */
    public static BattleScreen instance;
    /**
     * Row whose portrait was touched; confirmSelection sends that racer's kind as the new target
     * and then clears it back to the marker.
     */
    private int selectedAvatar;
    public boolean starting;
    /**
     * While the amount grid is open, up and down keys move gridIndex by one grid row instead of
     * moving betRacer, and touches are tested against grid cells instead of list rows.
     */
    private boolean gridOpen;
    /**
     * Seconds shown in the info panel; onHide lowers it once per wall-clock second and clamps it
     * at pool entry 0, and open also uses it to fast-forward racers.
     */
    private short secondsLeft;
    /**
     * Index into betAmounts; the cell's column is gridIndex % pool[8] and its row is gridIndex /
     * pool[8], matching the layout in drawNumberGrid.
     */
    private int gridIndex;
    private int panelX;
    private MenuItem confirmCommand;
    public static Image[] flagImages;
    /**
     * Set when a touch lands in the grid's close corner; dragging away clears it, and
     * confirmSelection closes the grid while it is positive.
     */
    private byte closeTap;
    private int infoX;
    private TileSheet frameTiles;
    private byte firstGrade;
    /**
     * Unpacked by initConstants from constantPool; the instance field initializers read it, so the
     * static block has to finish before the first constructor runs.
     */
    private static int[] constants;
    private int panelWidth;
    /**
     * Wall-clock millisecond mark of the last secondsLeft decrement, reset by open so the first
     * decrement comes a full second after opening.
     */
    private long lastTick;
    private static String portraitFrameFile;
    /**
     * Counts down on each onHide call after a short tap; confirmSelection fires on the call where
     * it reaches zero, and after that it sits below zero until update sets it again.
     */
    private byte tapDelay;
    public static Image[] laneImages;
    private MessageBox messageBox;
    private static String frameTilesFile;
    private static String buttonTilesFile;
    /**
     * Kind of the racer last sent with sendTarget, so the once-per-second sync in onHide only
     * sends when the highlighted racer changes.
     */
    private int shownRacerId;
    private static String imageFileSuffix;
    private int listWidth;
    private boolean touchActive;
    private int listHeight;
    private MenuItem viewCommand;
    private int panelHeight;
    /**
     * Static, yet rebuilt by every constructor call: three byte rows of length pool[20].
     */
    public static byte[][] patterns;
    private static String backgroundFile;
    /**
     * Remaining start-animation ticks; open sets it when starting, onHide lowers it, and paint
     * derives the frame to show from it.
     */
    public byte startAnim = (byte) constants[0];
    private TileSheet avatarFrame;
    private static String iconTilesFile;
    /**
     * Amounts offered in the grid; the chosen one is sent together with the racer's kind when a
     * bet is placed.
     */
    private int[] betAmounts;
    private int gridWidth;
    private byte rowHeight;
    public static Image overlayImage;
    /**
     * Wall-clock mark of the last countdown decrement, kept apart from lastTick because the two
     * timers run under different conditions.
     */
    public long lastCountdownTick;
    private int panelY;
    private byte value;
    public MenuItem placeBetCommand;
    /**
     * Index of the racer the camera follows next when command 3 is released; it wraps back to pool
     * entry 0.
     */
    public byte cameraIndex;
    /**
     * Number of update calls so far; the gap between touchStart and the release tells a short tap
     * from a long press.
     */
    private long frameCount;
    private short iconId;
    /**
     * Raised on each second tick in onHide and reset when the highlighted racer's kind is checked
     * for resending.
     */
    private int syncTimer;
    public static Image backgroundImage;
    private MenuItem cancelCommand;
    private int listY;
    /**
     * Result waiting for the race to end; onHide hands it to Game.resultPanel only after finished
     * becomes true, and then clears it.
     */
    public StatsPanel pendingResult;
    private int gridX;
    /**
     * Spectators built by createCrowd; each open that sets up the world appends two batches, one
     * per side.
     */
    public Vector crowd;
    private short percent;
    private int infoWidth;
    MenuItem menuCommand;
    private TileSheet iconTiles;
    private MenuItem betCommand;
    private long touchStart;
    private int infoHeight;
    public byte mode = (byte) constants[1];
    private static String constantPool;
    private TileSheet buttonTiles;
    public short countdown;
    /**
     * Becomes true the first time every racer has run past its last move step; consuming
     * pendingResult clears it again.
     */
    private boolean finished;
    private byte secondGrade;
    /**
     * Race entrants; the loops here index pool[14] of them, so the array must hold at least that
     * many entries.
     */
    public SpriteActor[] racers;
    private static String flagImagePrefix;
    private int gridY;
    private static String laneImagePrefix;
    private String racerName;
    private int gridHeight;
    private int infoY;
    /**
     * Together with starting, this picks the phase: betting and not starting shows the bet panel,
     * while any other combination runs the race view.
     */
    private boolean betting;

    static {
        initStrings();
        initConstants();
    }

    /**
     * Gives each field its default, builds the bet-amount table, the static patterns rows, the six
     * soft commands and the pixel layout. Every size is a pool count times ScreenBase.cellSize, so
     * the layout scales with the cell size.
     */
    public BattleScreen() {
        gridOpen = constants[0] != 0;
        closeTap = (byte) constants[0];
        countdown = (short) constants[0];
        crowd = new Vector();
        selectedAvatar = constants[2];
        betRacer = constants[0];
        gridIndex = constants[0];
        touchActive = constants[0] != 0;
        // The table's length comes from pool[3], the same count drawNumberGrid and the touch loop
        // use for the number of grid cells.
        int[] valueArray = new int[constants[3]];
        valueArray[constants[0]] = constants[4];
        valueArray[constants[1]] = constants[5];
        valueArray[constants[6]] = constants[7];
        valueArray[constants[8]] = constants[9];
        valueArray[constants[10]] = constants[11];
        valueArray[constants[12]] = constants[13];
        valueArray[constants[14]] = constants[15];
        valueArray[constants[16]] = constants[17];
        valueArray[constants[18]] = constants[19];
        betAmounts = valueArray;
        infoVisible = constants[0] != 0;
        // tiles and patterns name the same array, so row0 written through tiles and rows 1 and 2
        // written through patterns all end up in the static field.
        byte[][] tiles = patterns = new byte[constants[8]][];
        int index = constants[0];
        byte[] row0 = new byte[constants[20]];
        row0[constants[0]] = (byte) constants[0];
        row0[constants[1]] = (byte) constants[0];
        row0[constants[6]] = (byte) constants[0];
        row0[constants[8]] = (byte) constants[1];
        row0[constants[10]] = (byte) constants[1];
        row0[constants[12]] = (byte) constants[1];
        row0[constants[14]] = (byte) constants[0];
        row0[constants[16]] = (byte) constants[0];
        row0[constants[18]] = (byte) constants[0];
        row0[constants[3]] = (byte) constants[1];
        row0[constants[21]] = (byte) constants[1];
        row0[constants[22]] = (byte) constants[1];
        tiles[index] = row0;
        int index2 = constants[1];
        byte[] row1 = new byte[constants[20]];
        row1[constants[0]] = (byte) constants[6];
        row1[constants[1]] = (byte) constants[6];
        row1[constants[6]] = (byte) constants[6];
        row1[constants[8]] = (byte) constants[8];
        row1[constants[10]] = (byte) constants[8];
        row1[constants[12]] = (byte) constants[8];
        row1[constants[14]] = (byte) constants[6];
        row1[constants[16]] = (byte) constants[6];
        row1[constants[18]] = (byte) constants[6];
        row1[constants[3]] = (byte) constants[8];
        row1[constants[21]] = (byte) constants[8];
        row1[constants[22]] = (byte) constants[8];
        patterns[index2] = row1;
        byte[] row2 = new byte[constants[20]];
        row2[constants[0]] = (byte) constants[10];
        row2[constants[1]] = (byte) constants[10];
        row2[constants[6]] = (byte) constants[10];
        row2[constants[8]] = (byte) constants[10];
        row2[constants[10]] = (byte) constants[10];
        row2[constants[12]] = (byte) constants[10];
        row2[constants[14]] = (byte) constants[10];
        row2[constants[16]] = (byte) constants[10];
        row2[constants[18]] = (byte) constants[10];
        row2[constants[3]] = (byte) constants[10];
        row2[constants[21]] = (byte) constants[10];
        row2[constants[22]] = (byte) constants[10];
        patterns[constants[6]] = row2;
        // Each command gets a label from StringTable, a numeric id from the pool and this screen.
        viewCommand = new MenuItem(StringTable.viewLabel, constants[8], this);
        betCommand = new MenuItem(StringTable.betLabel, constants[1], this);
        menuCommand = new MenuItem(StringTable.menuLabel, constants[16], this);
        confirmCommand = new MenuItem(StringTable.confirmLabel, constants[14], this);
        cancelCommand = new MenuItem(StringTable.cancelLabel, constants[18], this);
        placeBetCommand = new MenuItem(StringTable.placeBetLabel, constants[6], this);
        panelWidth = constants[23] * ScreenBase.cellSize;
        panelHeight = constants[24] * ScreenBase.cellSize;
        infoX = constants[18] * ScreenBase.cellSize;
        // The info box and the list share their top edge and height, so the two boxes sit side by
        // side inside the panel.
        infoY = listY = constants[25] * ScreenBase.cellSize;
        infoWidth = constants[26] * ScreenBase.cellSize;
        infoHeight = listHeight = constants[27] * ScreenBase.cellSize;
        listWidth = constants[28] * ScreenBase.cellSize;
        // Right-aligns the list inside the panel with a margin of pool[18] cells; for example,
        // with panelWidth 200, listWidth 120 and a 10-pixel margin, listX is 200 - 120 - 10 = 70.
        listX = panelWidth - listWidth - constants[18] * ScreenBase.cellSize;
        gridWidth = constants[29] * ScreenBase.cellSize + constants[21] * ScreenBase.cellSize + constants[21] * ScreenBase.cellSize;
        gridHeight = constants[30] * ScreenBase.cellSize;
        // Offsets the grid by a share of the spare screen space; the same divisor, pool[6],
        // centers the panel in open.
        gridX = (Game.screenWidth - gridWidth) / constants[6];
        gridY = (Game.screenHeight - gridHeight) / constants[6];
    }

    @Override
    public final void onKeyReleased(final int command) {
        switch (command) {
            case 0: {
                final ProtocolSender protocolSender;
                (protocolSender = ProtocolSender.getInstance()).connect((byte) constants[18]);
                protocolSender.disconnect();
                Game.closeScreen();
                return;
            }
            case 1: {
                // Opens the amount grid only when a racer row is chosen; with no racer chosen, the
                // case falls through to the switch's end.
                if (betRacer >= 0) {
                    gridOpen = (constants[1] != 0);
                    super.nextScreen = confirmCommand;
                    super.backScreen = null;
                    super.pauseScreen = cancelCommand;
                    return;
                }
                break;
            }
            case 2: {
                final ConnectTask connectTask = new ConnectTask(this);
                // The two prompts differ only by phase, watching versus betting; both run a
                // ConnectTask tied to this screen.
                if (starting) {
                    Game.showConfirm(StringTable.leaveWatchPrompt, connectTask);
                    return;
                }
                Game.showConfirm(StringTable.leaveBetPrompt, connectTask);
                return;
            }
            case 3: {
                // The post-increment reads the current index first, so cameraIndex must be below
                // racers.length on entry; the wrap below keeps it under pool[14].
                Camera.getInstance().followedActor = racers[cameraIndex++];
                if (cameraIndex >= constants[14]) {
                    cameraIndex = (byte) constants[0];
                    return;
                }
            }
            default: {
                return;
            }
            case 5: {
                // The view command comes back only in the race phase; the pause slot is always
                // emptied.
                if (starting || !betting) {
                    super.backScreen = viewCommand;
                }
                super.pauseScreen = null;
                return;
            }
            case 6: {
                // Needs betRacer and gridIndex to be valid indexes; the bet is the racer's kind
                // paired with the chosen amount.
                PacketSender.getInstance().sendByteInt(racers[betRacer].kind, betAmounts[gridIndex]);
                onKeyReleased(constants[18]);
                return;
            }
            case 7: {
                // Builds a two-entry list, exit and place bet, and hands it to the shared list
                // scene.
                final Vector items = new Vector();
                items.addElement(new MenuItem(StringTable.exitLabel, constants[0], this));
                items.addElement(new MenuItem(StringTable.placeBetLabel, constants[6], this));
                ListScene.getInstance().layoutList(items, constants[0]);
                return;
            }
            case 8: {
                super.nextScreen = betCommand;
                super.backScreen = menuCommand;
                super.pauseScreen = null;
                gridOpen = (constants[0] != 0);
                break;
            }
        }
    }

    // Unpacks the constant pool: four chars per int, high char first.
    private static void initConstants() {
        String s = constantPool;
        // Integer division drops any trailing chars that do not make a full group of four. For
        // example, the chars 0, 0, 1, 2 give 1 << 8 | 2 = 258.
        int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    /**
     * Stores racer details for paint. The two grades index StringTable.gradeNames, so they must be
     * within that array's range.
     */
    public final void showRacerInfo(short iconId, String name, short percent, byte value, byte firstGrade, byte secondGrade) {
        infoVisible = constants[1] != 0;
        this.iconId = iconId;
        racerName = name;
        this.percent = percent;
        this.value = value;
        this.firstGrade = firstGrade;
        this.secondGrade = secondGrade;
    }

    @Override
    public final void paint(Graphics g) {
        drawContent(g);
        Game.resetClip(g);
        if (betting) {
            Game.painter.drawRow(g, panelX, panelY, panelWidth, panelHeight, ListPanel.palette[constants[6]], ListPanel.palette[constants[8]], constants[1]);
            // From here on, panel contents are placed relative to the panel's top-left corner.
            g.translate(panelX, panelY);
            Game.textFont.drawText(g, StringTable.betLabel, panelWidth / constants[6], constants[14] * ScreenBase.cellSize, constants[6]);
            // The info box is filled with pool[2], which drawFrame treats as "no fill", while the
            // list box gets the fill color from pool[50].
            BattleScreen.drawFrame(g, infoX, infoY, infoWidth, infoHeight, frameTiles, constants[2]);
            BattleScreen.drawFrame(g, listX, listY, listWidth, listHeight, ScrollableList.borderTiles, constants[50]);

            for (int row = constants[0]; row < constants[14]; ++row) {
                // Each row stacks a portrait frame (highlighted variant when it is
                // selectedAvatar), the racer's cached image, a badge showing spareFlag at the
                // frame's lower corner and a bet button (highlighted when it is betRacer) at the
                // list's right edge.
                avatarFrame.drawRowClipped(selectedAvatar == row ? constants[1] : constants[0], listX + constants[48] * ScreenBase.cellSize / constants[6], listY + constants[8] * ScreenBase.cellSize + rowHeight * row + constants[32] * ScreenBase.cellSize / constants[6], constants[0], constants[8], g);
                ItemStore.drawCachedImage(g, racers[row].spawnDelay, listX + constants[48] * ScreenBase.cellSize / constants[6], listY + constants[8] * ScreenBase.cellSize + rowHeight * row + constants[32] * ScreenBase.cellSize / constants[6], constants[8]);
                Game.badgeFont.drawText(g, "" + racers[row].spareFlag, listX + constants[48] * ScreenBase.cellSize / constants[6] + avatarFrame.cellWidth / constants[6] - constants[12] * ScreenBase.cellSize, listY + constants[8] * ScreenBase.cellSize + rowHeight * row + constants[32] * ScreenBase.cellSize / constants[6] + avatarFrame.cellHeight / constants[6] - ScreenBase.stateA, constants[6]);
                buttonTiles.drawRow(betRacer == row ? constants[1] : constants[0], listX + listWidth - constants[1] * ScreenBase.cellSize - buttonTiles.cellWidth, listY + constants[16] * ScreenBase.cellSize + rowHeight * row, constants[0], g);
                // A positive score replaces the bet label on the button, so a racer that already
                // has a score shows the number.
                if (racers[row].score > 0) {
                    Game.textFont.drawText(g, "" + racers[row].score, listX + listWidth - constants[1] * ScreenBase.cellSize - buttonTiles.cellWidth / constants[6], listY + constants[16] * ScreenBase.cellSize + rowHeight * row + buttonTiles.cellHeight / constants[6] - ScreenBase.stateC / constants[6] - ScreenBase.cellSize - constants[1], constants[6]);
                }
                else {
                    Game.textFont.drawText(g, StringTable.betLabel, listX + listWidth - constants[1] * ScreenBase.cellSize - buttonTiles.cellWidth / constants[6], listY + constants[16] * ScreenBase.cellSize + rowHeight * row + buttonTiles.cellHeight / constants[6] - ScreenBase.stateC / constants[6] - ScreenBase.cellSize - constants[1], constants[6]);
                }
            }

            if (infoVisible && racers != null) {
                // Name and icon are centred in the info box, then four label/value lines step down
                // by ScreenBase.stateC, with labels left-aligned and values right-aligned.
                Game.textFont.drawText(g, racerName, infoX + infoWidth / constants[6], infoY + constants[14] * ScreenBase.cellSize, constants[6]);
                ItemStore.drawCachedImage(g, iconId, infoX + infoWidth / constants[6], infoY + constants[44] * ScreenBase.cellSize, constants[8]);
                int rowY = infoY + constants[51] * ScreenBase.cellSize;
                Game.textFont.drawText(g, StringTable.percentLabel, infoX + constants[12] * ScreenBase.cellSize, rowY, constants[0]);
                Game.valueFont.drawText(g, percent + "%", infoX + infoWidth - constants[18] * ScreenBase.cellSize, rowY + ScreenBase.stateC / constants[6] - ScreenBase.stateA / constants[6], constants[1]);
                rowY += ScreenBase.stateC;
                Game.textFont.drawText(g, StringTable.valueLabel, infoX + constants[12] * ScreenBase.cellSize, rowY, constants[0]);
                Game.valueFont.drawText(g, "" + value, infoX + infoWidth - constants[18] * ScreenBase.cellSize, rowY + ScreenBase.stateC / constants[6] - ScreenBase.stateA / constants[6], constants[1]);
                rowY += ScreenBase.stateC;
                Game.textFont.drawText(g, StringTable.firstGradeLabel, infoX + constants[12] * ScreenBase.cellSize, rowY, constants[0]);
                Game.valueFont.drawText(g, StringTable.gradeNames[firstGrade], infoX + infoWidth - constants[18] * ScreenBase.cellSize, rowY + ScreenBase.stateC / constants[6] - ScreenBase.stateA / constants[6], constants[1]);
                rowY += ScreenBase.stateC;
                Game.textFont.drawText(g, StringTable.secondGradeLabel, infoX + constants[12] * ScreenBase.cellSize, rowY, constants[0]);
                Game.valueFont.drawText(g, StringTable.gradeNames[secondGrade], infoX + infoWidth - constants[18] * ScreenBase.cellSize, rowY + ScreenBase.stateC / constants[6] - ScreenBase.stateA / constants[6], constants[1]);
                // The bottom two icon lines show the seconds left and the player's first stat.
                iconTiles.drawRowClipped(constants[0], infoX + iconTiles.cellWidth / constants[6] + constants[18] * ScreenBase.cellSize, infoY + infoHeight - ScreenBase.stateB - iconTiles.cellHeight - constants[18] * ScreenBase.cellSize, constants[0], constants[8], g);
                Game.textFont.drawText(g, String.valueOf(secondsLeft), infoX + constants[18] * ScreenBase.cellSize + iconTiles.cellWidth + constants[6] * ScreenBase.cellSize, infoY + infoHeight - ScreenBase.stateB - iconTiles.cellHeight - constants[18] * ScreenBase.cellSize - Game.textFont.getLineHeight() / constants[6], constants[0]);
                iconTiles.drawRowClipped(constants[1], infoX + iconTiles.cellWidth / constants[6] + constants[18] * ScreenBase.cellSize, infoY + infoHeight - ScreenBase.stateB - ScreenBase.cellSize, constants[0], constants[8], g);
                Game.textFont.drawText(g, String.valueOf(GameMidlet.player.stats[constants[0]]), infoX + constants[18] * ScreenBase.cellSize + iconTiles.cellWidth + constants[6] * ScreenBase.cellSize, infoY + infoHeight - ScreenBase.stateB - ScreenBase.cellSize - ScreenBase.stateC / constants[6], constants[0]);
            }

            if (gridOpen) {
                drawNumberGrid(g);
            }
        }
        else {
            final SpriteImage startFrames;
            // Shows the start animation only while it is counting and the cached sheet's anchor
            // differs from pool[2]; the sheet is split into equal frames, each pool[10]th of its
            // height.
            if (starting && startAnim > 0 && (startFrames = ItemStore.touchPageCache((short) constants[52])).anchor != constants[2]) {
                final int frameHeight = startFrames.height / constants[10];
                // The frame row is pool[8] - startAnim / pool[20], so the shown frame moves
                // forward as onHide lowers startAnim.
                g.drawRegion(startFrames.image, constants[0], (constants[8] - startAnim / constants[20]) * frameHeight, startFrames.width, frameHeight, constants[0], Game.screenWidth / constants[6], Game.screenHeight / constants[6], constants[8]);
            }
        }

        Game.resetClip(g);
        if (messageBox != null && messageBox.lines != null) {
            messageBox.drawLabel(g);
        }

        if (Game.activeDialog == null || !GameScreen4.active4) {
            super.paint(g);
        }

        // The countdown number shows only in the race phase, with no popup, and once every racer
        // has finished.
        if ((starting || !betting) && Game.popup == null && finished) {
            Game.timerFont.drawText(g, String.valueOf(countdown), Game.centerX, constants[12], constants[6]);
        }

        Game.paintOverlays(g);
    }

    @Override
    public final void onKeyPressed(final int key) {
        // MainScreen receives the key before the inherited handling.
        MainScreen.getInstance().open(key, this);
        super.onKeyPressed(key);
    }

    /**
     * Draws the amount grid as a framed box with a title and one button per betAmounts entry.
     * Cells fill rows of pool[8] and the block of rows is anchored to the bottom of the box: for n
     * = pool[8] + 1, the cell sits in the second row and the second column.
     */
    private void drawNumberGrid(Graphics g) {
        Game.resetClip(g);
        Game.painter.drawRow(g, gridX, gridY, gridWidth, gridHeight, ListPanel.palette[constants[6]], ListPanel.palette[constants[8]], constants[1]);
        g.translate(gridX, gridY);
        Game.textFont.drawText(g, StringTable.amountTitle, gridWidth / constants[6], constants[21] * ScreenBase.cellSize, constants[6]);

        for (int n = constants[0]; n < constants[3]; ++n) {
            buttonTiles.drawRow(gridIndex == n ? constants[1] : constants[0], constants[12] * ScreenBase.cellSize + n % constants[8] * (constants[12] * ScreenBase.cellSize + buttonTiles.cellWidth), gridHeight - constants[46] * ScreenBase.cellSize * constants[8] + n / constants[8] * constants[46] * ScreenBase.cellSize, constants[0], g);
            Game.gridFont.drawText(g, String.valueOf(betAmounts[n]), constants[12] * ScreenBase.cellSize + n % constants[8] * (constants[12] * ScreenBase.cellSize + buttonTiles.cellWidth) + buttonTiles.cellWidth / constants[6], gridHeight - constants[46] * ScreenBase.cellSize * constants[8] + n / constants[8] * constants[46] * ScreenBase.cellSize + buttonTiles.cellHeight / constants[6] - ScreenBase.stateD / constants[6], constants[6]);
        }
    }

    @Override
    public final void onHide() {
        // A byte at or above zero is still counting; the confirm fires on the call where it lands
        // exactly on zero.
        if (tapDelay >= 0) {
            tapDelay -= constants[1];
            if (tapDelay == 0) {
                confirmSelection();
            }
        }

        // Wall-clock based, so the countdown drops once per second however often this runs; it
        // only runs in the race phase and stops at pool entry 0.
        if ((starting || !betting) && System.currentTimeMillis() - lastCountdownTick >= 1000L) {
            lastCountdownTick = System.currentTimeMillis();
            countdown -= constants[1];
            if (countdown < 0) {
                countdown = (short) constants[0];
            }
        }

        // Keeps the player sprite pinned to the horizontal screen centre, a fixed number of cells
        // above the bottom edge of the camera view.
        GameMidlet.player.moveTo(Camera.getInstance().cameraX + Game.centerX, Camera.getInstance().cameraY + Game.screenHeight - constants[44] * ScreenBase.cellSize);

        if (System.currentTimeMillis() - lastTick >= 1000L) {
            lastTick = System.currentTimeMillis();
            secondsLeft -= constants[1];
            if (secondsLeft < 0) {
                secondsLeft = (short) constants[0];
            }
            else {
                syncTimer += constants[1];
                if (betting && !starting && syncTimer > 0) {
                    syncTimer = constants[0];
                    // Each guard protects the index into racers; the kind check stops the same
                    // target from being sent every second.
                    if (betRacer >= 0 && racers != null && betRacer < constants[14] && racers[betRacer] != null && racers[betRacer].kind != shownRacerId) {
                        shownRacerId = racers[betRacer].kind;
                        ProtocolSender.getInstance().sendTarget(shownRacerId);
                    }
                }
            }
        }

        if (racers != null) {
            int arrived = constants[0];
            for (int n = constants[0]; n < constants[14]; ++n) {
                // A racer counts as arrived once its stepIndex has passed the end of moveSteps; in
                // the betting phase none count.
                if ((starting || !betting) && racers[n].stepIndex >= racers[n].moveSteps.length) {
                    ++arrived;
                }
            }

            // The !finished test lets the removal run only once per race, when the count reaches
            // all pool[14] racers.
            if (!finished && arrived == constants[14]) {
                finished = constants[1] != 0;
                for (int n = constants[0]; n < constants[14]; ++n) {
                    WorldMap.removeMapObject(racers[n]);
                }
            }

            // The payout happens at most once, because pendingResult is nulled and finished is
            // cleared in the same step.
            if (finished && pendingResult != null) {
                finished = constants[0] != 0;
                Game.resultPanel = pendingResult;
                // The player's first stat receives fourthValue, which is also shown as a floating
                // number near the bottom of the screen.
                GameMidlet.player.stats[constants[0]] += pendingResult.fourthValue;
                Game.showFloatingNumber(pendingResult.fourthValue, Game.centerX, Game.screenHeight - constants[38] * ScreenBase.cellSize, constants[2], constants[2]);
                pendingResult = null;
            }
        }

        Game.world.updateWorld();

        if (starting && startAnim > 0) {
            startAnim -= constants[1];
        }

        // Once the box reports that its update is done, its lines are dropped, and paint stops
        // drawing it.
        if (messageBox != null && messageBox.update()) {
            messageBox.lines = null;
        }

        // Spectators react at random intervals while the race runs.
        if (starting || !betting) {
            for (int n = constants[0]; n < WorldMap.entityList.size(); ++n) {
                final Sprite item;
                // Entities of kind pool[3] are treated as Actor3 spectators; the same kind test
                // picks chat-bubble speakers.
                if ((item = (Sprite) WorldMap.entityList.elementAt(n)).kind == constants[3]) {
                    final Actor3 actor3 = (Actor3) item;
                    // Seconds since the spectator's last action are compared with its own random
                    // interval, so spectators react at different times.
                    if (System.currentTimeMillis() / 1000L - actor3.lastActionTime > actor3.actionInterval) {
                        actor3.lastActionTime = (int) (System.currentTimeMillis() / 1000L);
                        // The next wait is a random value below pool[21], plus pool[14] as a base.
                        actor3.actionInterval = (short) (MathUtil.randomInt(constants[21]) + constants[14]);
                        final int roll;
                        // One roll picks among the faces, and one outcome also starts a fall;
                        // rolls that match none of the tested values fall back to the pool[6]
                        // face.
                        if ((roll = MathUtil.randomInt(constants[14])) == constants[1]) {
                            actor3.setFace((byte) constants[0]);
                        }
                        else if (roll == constants[8]) {
                            actor3.setFace((byte) constants[0]);
                            actor3.startFall();
                        }
                        else if (roll == constants[6]) {
                            actor3.setFace((byte) constants[16]);
                        }
                        else {
                            actor3.setFace((byte) constants[6]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the pending touch target in priority order: grid cell, close corner, portrait, then
     * bet button. It runs after a long press, or after tapDelay runs out following a short tap.
     * Only the first matching branch acts.
     */
    private void confirmSelection() {
        if (gridIndex != constants[2]) {
            // Sends the bet at once, then clears both selections and the grid, and restores the
            // normal soft commands through command pool[18].
            PacketSender.getInstance().sendByteInt(racers[betRacer].kind, betAmounts[gridIndex]);
            gridIndex = constants[2];
            betRacer = constants[2];
            gridOpen = (constants[0] != 0);
            onKeyReleased(constants[18]);
            return;
        }

        if (closeTap > 0) {
            closeTap = (byte) constants[0];
            gridOpen = (constants[0] != 0);
            betRacer = constants[2];
            return;
        }

        if (selectedAvatar != constants[2]) {
            // Asks for this racer's details; a later showRacerInfo call fills the info block.
            ProtocolSender.getInstance().sendTarget(racers[selectedAvatar].kind);
            selectedAvatar = constants[2];
            return;
        }

        if (betRacer != constants[2]) {
            // Opens the grid and swaps in the confirm and cancel commands, like command 1 in
            // onKeyReleased.
            gridOpen = (constants[1] != 0);
            super.nextScreen = confirmCommand;
            super.backScreen = null;
            super.pauseScreen = cancelCommand;
        }
    }

    /**
     * Builds pool[21] spectators for one side. Matching items are sorted into five buckets by
     * offsetX, and each spectator draws one random item from every bucket. Each bucket therefore
     * needs at least one item, since elementAt on an empty Vector throws.
     */
    private void createCrowd(int side) {
        Vector firstTypeItems = new Vector();
        Vector secondTypeItems = new Vector();
        Vector thirdTypeItems = new Vector();
        Vector fourthTypeItems = new Vector();
        Vector fifthTypeItems = new Vector();

        for (int n = constants[0]; n < ItemStore.items.length; ++n) {
            final SpriteBase item;
            TileMapLayer layer;
            // The cast to TileMapLayer comes right after the first three tests, so any item that
            // passes them must be a TileMapLayer; mode 0 items are shared by both sides.
            if ((item = ItemStore.items[n]).spriteId == constants[2] && item.state < constants[9] && item.frameIds[0] > 0
                    && ((layer = (TileMapLayer) item).mode == side || layer.mode == 0)) {
                if (layer.offsetX == constants[21]) {
                    firstTypeItems.addElement(layer);
                }
                else if (item.offsetX == constants[31]) {
                    secondTypeItems.addElement(layer);
                }
                else if (item.offsetX == constants[38]) {
                    thirdTypeItems.addElement(layer);
                }
                else if (item.offsetX == constants[44]) {
                    fourthTypeItems.addElement(layer);
                }
                else if (item.offsetX == constants[45]) {
                    fifthTypeItems.addElement(layer);
                }
            }
        }

        for (int n = constants[0]; n < constants[21]; ++n) {
            Actor3 actor3;
            (actor3 = new Actor3()).team = (byte) side;
            ItemData data;
            (data = new ItemData()).priority = ((SpriteBase) firstTypeItems.elementAt(MathUtil.randomInt(firstTypeItems.size()))).state;
            actor3.addItem(data);
            (data = new ItemData()).priority = ((SpriteBase) secondTypeItems.elementAt(MathUtil.randomInt(secondTypeItems.size()))).state;
            actor3.addItem(data);
            (data = new ItemData()).priority = ((SpriteBase) thirdTypeItems.elementAt(MathUtil.randomInt(thirdTypeItems.size()))).state;
            actor3.addItem(data);
            (data = new ItemData()).priority = ((SpriteBase) fourthTypeItems.elementAt(MathUtil.randomInt(fourthTypeItems.size()))).state;
            actor3.addItem(data);
            (data = new ItemData()).priority = ((SpriteBase) fifthTypeItems.elementAt(MathUtil.randomInt(fifthTypeItems.size()))).state;
            actor3.addItem(data);
            // Sorting after all five are added puts the layers in the order the spectator keeps
            // them in.
            actor3.sortItems();
            crowd.addElement(actor3);
        }
    }

    /**
     * Fills the resource names and the constant pool through decode. The static block calls this
     * before initConstants, because initConstants reads constantPool.
     */
    private static void initStrings() {
        frameTilesFile = decode(new byte[] { -50, -44, 66, 90, -54, -90, 27, 13, -127, -103, -65, -96, 33, -97, 66, -33, 0, -64, 65, -127, -12, -22, -52 });
        portraitFrameFile = decode(new byte[] { -50, -44, 66, 90, -54, -90, 27, 13, -127, -103, -65, -96, 23, -92, -113, -124, -63, 0, 72, -77, 40 });
        buttonTilesFile = decode(new byte[] { -50, -44, 66, 90, -54, -90, 27, 13, -127, -103, -65, -96, 23, -92, -114, -124, -63, 0, 72, -101, -89 });
        iconTilesFile = decode(new byte[] {});
        backgroundFile = decode(new byte[] {});
        overlayFile = decode(new byte[] {});
        laneImagePrefix = decode(new byte[] {});
        imageFileSuffix = decode(new byte[] {});
        flagImagePrefix = decode(new byte[] {});
        constantPool = decode(new byte[] {
                -95, 98, 33, 63, -83, 85, -117, -109, -44, 83, 18, 48, -16, -15, 57, 117,
                113, -78, -47, -28, -99, 5, -37, 6, 65, -36, -100, -36, 17, -32, -50, -22,
                3, -62, -127, -38, -120, -99, 43, 50, 113, -113, -17, -17, 28, 21, -114, 26,
                -47, 18, -75, -113, 61, -78, 53, -70, -95, 124, 63, 58, 37, -128, 21, 90,
                -31, 34, 97, 121, -19, -107, -7, 114, -47, 44, 15, 8, -11, 112, 11, 74,
                -79, 114, 17, 39, -35, 69, -44, 33, 113, 28, 95, 95, -119, 32, -114, -86,
                75, -126, -63, 31, -128, 53, -21, -14, -12, 80, -81, -81, 85, -43, 46, -38,
                17, -46, -40, -49, 125, -27, -110, -62, 97, -68, -94, 108, 101, -64, 46, 101,
                33, -30, -95, 125, -7, -43, 11, 18, 15, 108, -49, -49, -63, -80, 126, 58,
                -18, 50, 81, 111, 65, -123, 91, 98, -23, 92, 31, 31, -53, 96, 78, 106,
                45, 66, 1, 95, -24, 117, -85, -78, -33, 12, 111, 111, -48, -87, -98, -102,
                81, 84, -6, 15, -67, 37, 75, -126, 33, -4, 95, -65, -91, 0, -98, -54,
                97, -94, -71, -1, 109, 21, 21, -46, 81, -84, -88, -113, 117, -16, 80, -6,
                49, -14, -79, -81, 93, -59, -24, 97, 64, -33, -126, 91, 64, 37, 14, 42,
                -63, 72, 65, -97, 9, 92, 82, 94 });
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decode(byte[] array) {
        // The last two bytes are excluded from the text and used only for the checksum.
        final int length = array.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = { 32, -94, -103, -127, 17, 98, 118, -40, -103, 0, -51, -32, -15, -77, 42, -120 };
        for (int i = 0; i < length; ++i) {
            // Each byte is XORed with the low byte of i * 13 and with the key entry at (i * 7 + 3)
            // & 15, and then the key entry at i & 15 is subtracted, modulo 256.
            decoded[i] = (byte) ((array[i] & 0xFF ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        int n = 0;
        for (int j = 0; j < length; ++j) {
            // A 16-bit rolling hash: for decoded bytes 65 and 66, n becomes 65 and then 65 * 31 +
            // 66 = 2081, which must match the big-endian value in the trailing pair.
            n = n * 31 + (decoded[j] & 0xFF) & 0xFFFF;
        }
        if (n != ((array[length] & 0xFF) << 8 | array[length + 1] & 0xFF)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Prepares a race phase. starting means the race is about to begin; betting without starting
     * means bets are open; neither means a race already under way. World setup runs only when this
     * screen is not yet current, while lane placement, player position, timers and soft commands
     * are set on every call. PlayLimit.start receives the same final state.
     */
    public final void open(SpriteActor[] racers, short secondsLeft, boolean starting, boolean betting) {
        finished = (constants[0] != 0);
        mode = (byte) constants[1];
        shownRacerId = constants[2];
        Game.popup = null;
        Game.resultPanel = null;
        gridOpen = (constants[0] != 0);
        // The whole image set is loaded only while the static backgroundImage is still null; a
        // load failure is printed and the remaining images are not attempted in that call.
        if (backgroundImage == null) {
            try {
                frameTiles = new TileSheet(Image.createImage(StringTable.getEntry() + frameTilesFile), constants[31] * ScreenBase.cellSize, constants[31] * ScreenBase.cellSize);
                avatarFrame = new TileSheet(Image.createImage(StringTable.getEntry() + portraitFrameFile), constants[32] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize);
                buttonTiles = new TileSheet(Image.createImage(StringTable.getEntry() + buttonTilesFile), constants[33] * ScreenBase.cellSize, constants[34] * ScreenBase.cellSize);
                iconTiles = new TileSheet(Image.createImage(StringTable.getEntry() + iconTilesFile), constants[35] * ScreenBase.cellSize, constants[35] * ScreenBase.cellSize);
                backgroundImage = Image.createImage(StringTable.getEntry() + backgroundFile);
                overlayImage = Image.createImage(StringTable.getEntry() + overlayFile);
                laneImages = new Image[constants[12]];
                for (int n = constants[0]; n < constants[12]; ++n) {
                    laneImages[n] = Image.createImage(StringTable.getEntry() + laneImagePrefix + n + imageFileSuffix);
                }
                flagImages = new Image[constants[8]];
                for (int n = constants[0]; n < constants[8]; ++n) {
                    flagImages[n] = Image.createImage(StringTable.getEntry() + flagImagePrefix + n + imageFileSuffix);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Both betting and the race view reposition racers here; the starting phase reuses the
        // racers placed by an earlier call.
        if (!starting) {
            if (betting) {
                for (int n = constants[0]; n < WorldMap.entityList.size(); ++n) {
                    final Sprite item;
                    // In the betting phase, entities of kind pool[21] are removed from the map
                    // before the new racers are added.
                    if ((item = (Sprite) WorldMap.entityList.elementAt(n)).kind == constants[21]) {
                        WorldMap.removeMapObject(item);
                    }
                }
            }

            if (instance != Game.currentScreen) {
                WorldMap.sortByY(WorldMap.entityList);
                getInstance().show();
                WorldMap.focusIndex = constants[2];
                // Two crowd batches, one for each side value passed to createCrowd.
                createCrowd(constants[1]);
                createCrowd(constants[6]);
                Game.world.loadLevel(constants[36]);
                WorldMap.addEntityNow(GameMidlet.player);
                final BattleScreen screen = getInstance();
                Camera.getInstance().setBounds(WorldMap.mapWidth);
                screen.panelX = (Game.screenWidth - screen.panelWidth) / constants[6];
                screen.panelY = (Game.screenHeight - screen.panelHeight) / constants[6];
                screen.rowHeight = (byte) (constants[37] * ScreenBase.cellSize);
                // Canvases no taller than pool[24] get fixed, compact row, panel and box heights
                // instead of the cell-scaled ones.
                if (Game.canvas.getHeight() <= constants[24]) {
                    screen.rowHeight = (byte) constants[38];
                    screen.panelHeight = constants[39];
                    screen.infoHeight = screen.listHeight = constants[40];
                }
                Camera.fixed = constants[0] != 0;
            }

            this.racers = null;
            this.racers = racers;
            if (racers != null) {
                for (int n = constants[0]; n < constants[14]; ++n) {
                    ((Sprite) this.racers[n]).posX = constants[31];
                    ((Sprite) this.racers[n]).posY = constants[41] + n * constants[20];
                    WorldMap.entityList.addElement(this.racers[n]);
                }
                // The camera starts on racer pool[6], and cameraIndex is set to pool[8] so command
                // 3 moves on from there.
                Camera.getInstance().followedActor = this.racers[constants[6]];
                cameraIndex = (byte) constants[8];
            }

            final Actor3 player = GameMidlet.player;
            player.posX = player.targetX = constants[0];
        }

        final Actor3 player = GameMidlet.player;
        ((Sprite) player).posY = player.targetY = constants[42] * ScreenBase.cellSize;
        this.starting = starting;
        this.betting = betting;
        this.secondsLeft = secondsLeft;
        lastTick = System.currentTimeMillis();
        if (starting) {
            startAnim = (byte) constants[43];
            super.nextScreen = null;
            super.pauseScreen = viewCommand;
            super.backScreen = menuCommand;
        }
        else {
            super.backScreen = menuCommand;
            super.pauseScreen = null;
            super.nextScreen = null;
            if (!betting) {
                super.pauseScreen = viewCommand;
                // Advance every racer through the part of the race that has already run.
                for (int n = constants[0]; n < constants[14]; ++n) {
                    int elapsed = constants[0];
                    for (int step = constants[0]; step < this.racers[n].holdTimes.length; ++step) {
                        elapsed += this.racers[n].holdTimes[step];
                        ((Sprite) this.racers[n]).posX += this.racers[n].moveSteps[step] * this.racers[n].holdTimes[step];
                        this.racers[n].stepIndex += constants[1];
                        // Fast-forwards until the summed hold time reaches (secondsLeft -
                        // pool[10]) * pool[31]. With holdTimes 3, 4, 5, moveSteps 2, 1, 1 and a
                        // threshold of 6, the first step moves x by 6 (elapsed 3), the second
                        // moves it by 4 (elapsed 7), and the loop then stops with stepIndex raised
                        // by 2.
                        if (elapsed >= (secondsLeft - constants[10]) * constants[31]) {
                            break;
                        }
                    }
                }
            }
            else {
                // Bets open with the first racer's details requested, and with the bet command in
                // the next slot.
                ProtocolSender.getInstance().sendTarget(this.racers[constants[0]].kind);
                super.nextScreen = betCommand;
            }
        }
        // A fresh, empty box replaces any message left from the previous race.
        messageBox = new MessageBox();
        PlayLimit.start(this.racers, this.secondsLeft, this.starting, this.betting);
    }

    @Override
    public final void drawContent(Graphics g) {
        Game.resetClip(g);
        Game.world.renderWorld(g);

        for (int row = constants[0]; row < constants[14]; ++row) {
            final int edge = constants[10] * WorldMap.cellSizeValue;
            // End tiles are drawn only while the camera is near the map's left or right edge; the
            // tile variant alternates with the lane's parity.
            if (Camera.getInstance().cameraX <= edge * ScreenBase.cellSize) {
                WorldMap.tileSheet.drawCell(constants[0], row % constants[6] == 0 ? constants[6] : constants[8], constants[8] * WorldMap.cellSizeValue * ScreenBase.cellSize, (row + constants[14]) * WorldMap.cellSizeValue * ScreenBase.cellSize, constants[0], g);
            }
            if (Camera.getInstance().cameraX + Game.screenWidth >= (WorldMap.mapWidth - constants[8]) * WorldMap.cellSizeValue * ScreenBase.cellSize) {
                WorldMap.tileSheet.drawCell(constants[0], row % constants[6] == 0 ? constants[6] : constants[8], (WorldMap.mapWidth - constants[8]) * WorldMap.cellSizeValue * ScreenBase.cellSize, (row + constants[14]) * WorldMap.cellSizeValue * ScreenBase.cellSize, constants[0], g);
            }
        }

        Game.world.paintEntities(g);
        Game.resetClip(g);
    }

    /**
     * Creates the screen on first use; the constructor runs only here, which also rebuilds the
     * static patterns rows.
     */
    public static BattleScreen getInstance() {
        if (instance == null) {
            return instance = new BattleScreen();
        }
        return instance;
    }

    @Override
    public final void update() {
        frameCount += 1L;
        if (Game.activeDialog == null || !GameScreen4.active4) {
            super.update();
        }
        if (Game.isKeyPressed(constants[6])) {
            if (gridOpen) {
                // Up moves one grid row while the row is above zero; otherwise it moves the bet
                // highlight up, floored at pool entry 0.
                if (gridIndex / constants[8] > 0) {
                    gridIndex -= constants[8];
                }
            }
            else {
                betRacer -= constants[1];
                if (betRacer < 0) {
                    betRacer = constants[0];
                }
            }
        }
        else if (Game.isKeyPressed(constants[18])) {
            if (gridOpen) {
                // Down moves one grid row while the row is below pool[6], otherwise it moves the
                // bet highlight down, capped at pool[12].
                if (gridIndex / constants[8] < constants[6]) {
                    gridIndex += constants[8];
                }
            }
            else {
                betRacer += constants[1];
                if (betRacer > constants[12]) {
                    betRacer = constants[12];
                }
            }
        }
        else if (Game.isKeyPressed(constants[10])) {
            // Left and right only move within the current grid row, so gridIndex never wraps
            // across rows.
            if (gridOpen && gridIndex % constants[8] > 0) {
                gridIndex -= constants[1];
            }
        }
        else if (Game.isKeyPressed(constants[14]) && gridOpen && gridIndex % constants[8] < constants[6]) {
            gridIndex += constants[1];
        }
        // Touches are tested only while bets are open and racers are set. Each hit consumes
        // pointerPressed, so one press selects a single target.
        if (Game.pointerPressed && racers != null && !starting && betting) {
            if (!gridOpen) {
                for (int n = constants[0]; n < constants[14]; ++n) {
                    // Portrait hit box, placed on the same row pitch and offsets paint uses, but
                    // with the pitch pool[37] cells rather than rowHeight.
                    if (Game.pointerInside(panelX + listX + constants[48] * ScreenBase.cellSize / constants[6] - constants[49] * ScreenBase.cellSize, panelY + listY + constants[8] * ScreenBase.cellSize + constants[37] * ScreenBase.cellSize * n + constants[32] * ScreenBase.cellSize / constants[6] - constants[49] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize)) {
                        selectedAvatar = n;
                        touchActive = (constants[1] != 0);
                        Game.pointerPressed = (constants[0] != 0);
                        touchStart = frameCount;
                        break;
                    }
                    if (Game.pointerInside(panelX + listX + listWidth - constants[1] * ScreenBase.cellSize - buttonTiles.cellWidth, panelY + listY + constants[8] * ScreenBase.cellSize + constants[37] * ScreenBase.cellSize * n + constants[32] * ScreenBase.cellSize / constants[6] - constants[49] * ScreenBase.cellSize, constants[33] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize)) {
                        betRacer = n;
                        touchActive = (constants[1] != 0);
                        Game.pointerPressed = (constants[0] != 0);
                        touchStart = frameCount;
                        break;
                    }
                }
            }
            else if (!Game.pointerInside(gridX + gridWidth - constants[38] * ScreenBase.cellSize, gridY, constants[38] * ScreenBase.cellSize, constants[38] * ScreenBase.cellSize)) {
                for (int cell = constants[0]; cell < constants[3]; ++cell) {
                    if (Game.pointerInside(gridX + constants[12] * ScreenBase.cellSize + cell % constants[8] * (constants[12] * ScreenBase.cellSize + buttonTiles.cellWidth), gridY + (gridHeight - constants[46] * ScreenBase.cellSize * constants[8]) + cell / constants[8] * constants[46] * ScreenBase.cellSize - constants[1] * ScreenBase.cellSize, constants[33] * ScreenBase.cellSize, constants[47] * ScreenBase.cellSize)) {
                        gridIndex = cell;
                        Game.pointerPressed = (constants[0] != 0);
                        touchActive = (constants[1] != 0);
                        touchStart = frameCount;
                        break;
                    }
                }
            }
            else {
                Game.pointerPressed = (constants[0] != 0);
                closeTap = (byte) constants[12];
                touchActive = (constants[1] != 0);
                touchStart = frameCount;
            }
        }
        // While a touch is active, dragging off the target that was pressed clears that selection,
        // so releasing elsewhere confirms nothing.
        if (touchActive) {
            if (Game.pointerDragged) {
                if (gridIndex != constants[2]) {
                    if (!Game.pointerInside(gridX + constants[12] * ScreenBase.cellSize + gridIndex % constants[8] * (constants[12] * ScreenBase.cellSize + buttonTiles.cellWidth), gridY + (gridHeight - constants[46] * ScreenBase.cellSize * constants[8]) + gridIndex / constants[8] * constants[46] * ScreenBase.cellSize - constants[1] * ScreenBase.cellSize, constants[33] * ScreenBase.cellSize, constants[47] * ScreenBase.cellSize)) {
                        gridIndex = constants[2];
                    }
                }
                else if (closeTap != 0) {
                    if (!Game.pointerInside(gridX + gridWidth - constants[38] * ScreenBase.cellSize, gridY, constants[38] * ScreenBase.cellSize, constants[38] * ScreenBase.cellSize)) {
                        closeTap = (byte) constants[0];
                    }
                }
                else if (selectedAvatar != constants[2]) {
                    if (!Game.pointerInside(panelX + listX + constants[48] * ScreenBase.cellSize / constants[6] - constants[49] * ScreenBase.cellSize, panelY + listY + constants[8] * ScreenBase.cellSize + constants[37] * ScreenBase.cellSize * selectedAvatar + constants[32] * ScreenBase.cellSize / constants[6] - constants[49] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize)) {
                        selectedAvatar = constants[2];
                    }
                }
                else if (betRacer != constants[2] && !gridOpen && !Game.pointerInside(panelX + listX + listWidth - constants[1] * ScreenBase.cellSize - buttonTiles.cellWidth, panelY + listY + constants[8] * ScreenBase.cellSize + constants[37] * ScreenBase.cellSize * betRacer + constants[32] * ScreenBase.cellSize / constants[6] - constants[49] * ScreenBase.cellSize, constants[33] * ScreenBase.cellSize, constants[32] * ScreenBase.cellSize)) {
                    betRacer = constants[2];
                }
            }
            if (Game.pointerReleased) {
                // A release within 4 frames of the press is a short tap: confirmSelection waits
                // for tapDelay to run out in onHide. A longer press confirms at once.
                if (frameCount - touchStart <= 4L) {
                    tapDelay = (byte) constants[12];
                }
                else {
                    confirmSelection();
                }
                // Clears the release flag and the active touch together, so the next press starts
                // fresh.
                Game.pointerReleased = (touchActive = (constants[0] != 0));
            }
        }
        if (starting || !betting) {
            Game.world.updateScroll();
        }
    }

    @Override
    public final void write(final String message) {
        if (!message.equals("")) {
            messageBox = new MessageBox(constants[45], message, (byte) constants[0]);
            messageBox.column = Game.centerX;
            // The box row subtracts its own height, GameScreen3.frameCount and MainScreen's view
            // height from the screen height, stacking it above those bars.
            messageBox.row = Game.screenHeight - messageBox.height - GameScreen3.frameCount - MainScreen.getInstance().view.viewHeight;
            final ProtocolSender protocolSender;
            (protocolSender = ProtocolSender.getInstance()).connect((byte) constants[3]);
            protocolSender.writeString(message);
            protocolSender.disconnect();
        }
    }

    @Override
    public final void show() {
        super.show();
    }

    /**
     * Gives a random spectator the text as a bubble, picked from those inside one screen width
     * starting at the camera. In the race phase that window moves right by a pool[8]th of the
     * screen width. If no spectator is inside the window, nothing happens.
     */
    public final void showChatBubble(String text) {
        final Vector candidates = new Vector();
        int left = Camera.getInstance().cameraX;
        if (starting || !betting) {
            left += Game.screenWidth / constants[8];
        }

        for (int n = constants[0]; n < WorldMap.entityList.size(); ++n) {
            final Sprite item;
            // Spectator positions are in cells, so they are scaled by cellSize before being
            // compared with the pixel window.
            if ((item = (Sprite) WorldMap.entityList.elementAt(n)).kind == constants[3] && item.posX * ScreenBase.cellSize > left && item.posX * ScreenBase.cellSize < left + Game.screenWidth) {
                candidates.addElement(item);
            }
        }
        if (candidates.size() > 0) {
            ((Actor3) candidates.elementAt(MathUtil.randomInt(candidates.size()))).currentStep = new MessageBox(constants[45], text, (byte) constants[0]);
        }
    }

    // Draws a bordered box from a nine-slice tile sheet; the inside is filled unless the color is the "none" value.
    private static void drawFrame(final Graphics graphics, final int x, final int y, final int width, final int height, final TileSheet tileSheet, final int fillColor) {
        // Four corners come first, using tile indexes 0, 6, 12 and 16 from the pool.
        tileSheet.drawRow(constants[0], x, y, constants[0], graphics);
        tileSheet.drawRow(constants[6], x + width - tileSheet.cellWidth, y, constants[0], graphics);
        tileSheet.drawRow(constants[12], x, y + height - tileSheet.cellHeight, constants[0], graphics);
        tileSheet.drawRow(constants[16], x + width - tileSheet.cellWidth, y + height - tileSheet.cellHeight, constants[0], graphics);
        // The edge loop draws only whole tiles between the corners. The extra top, bottom, left
        // and right tiles after each loop sit flush against the far corner, so a leftover
        // part-tile gap is covered by overlap.
        for (int column = constants[0]; column < (width - (tileSheet.cellWidth << constants[1])) / tileSheet.cellWidth; ++column) {
            tileSheet.drawRow(constants[1], x + (column + constants[1]) * tileSheet.cellWidth, y, constants[0], graphics);
            tileSheet.drawRow(constants[14], x + (column + constants[1]) * tileSheet.cellWidth, y + height - tileSheet.cellHeight, constants[0], graphics);
        }

        tileSheet.drawRow(constants[1], x + width - (tileSheet.cellWidth << constants[1]), y, constants[0], graphics);
        tileSheet.drawRow(constants[14], x + width - (tileSheet.cellWidth << constants[1]), y + height - tileSheet.cellHeight, constants[0], graphics);

        for (int row = constants[0]; row < (height - (tileSheet.cellHeight << constants[1])) / tileSheet.cellHeight; ++row) {
            tileSheet.drawRow(constants[8], x, y + (row + constants[1]) * tileSheet.cellHeight, constants[0], graphics);
            tileSheet.drawRow(constants[10], x + width - tileSheet.cellWidth, y + (row + constants[1]) * tileSheet.cellHeight, constants[0], graphics);
        }

        tileSheet.drawRow(constants[8], x, y + height - (tileSheet.cellHeight << constants[1]), constants[0], graphics);
        tileSheet.drawRow(constants[10], x + width - tileSheet.cellWidth, y + height - (tileSheet.cellHeight << constants[1]), constants[0], graphics);

        // The inside is filled only when fillColor differs from pool[2]; the fill covers exactly
        // the area inside the border tiles.
        if (fillColor != constants[2]) {
            graphics.setColor(fillColor);
            graphics.fillRect(x + tileSheet.cellWidth, y + tileSheet.cellHeight, width - (tileSheet.cellWidth << constants[1]), height - (tileSheet.cellHeight << constants[1]));
        }
    }
}

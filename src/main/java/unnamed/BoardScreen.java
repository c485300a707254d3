/*
 * Runs a two-player tile-matching board. It lays out a square grid of Level cells, intConstants[0]
 * per side, and turns touch drags, key presses and commands into swaps. Each onHide call animates
 * swaps, falls, particles and both fighters. Moves are checked locally against offset tables built
 * in the constructor and reported through PacketWriter; the answers arrive through enterState,
 * onSwapResult and applyMove. swapPending, busy and targetCell gate input, and nextScreen equal to
 * playState means the local player may act. startMatch computes the layout, places the fighters
 * and fills the grid that most other methods read, so it has to run before them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * A lazily created singleton. It writes the inherited nextScreen, pauseScreen and turnOwner fields
 * and BaseScreen2's static turn fields, and those fields decide which commands the surrounding
 * screen code offers at any moment.
 */
public final class BoardScreen extends BaseScreen2 {
	/**
	 * Every size, index, colour, key code and boolean flag in this class is read from this table.
	 * It is filled by the static initializer, which completes before the cells initializer of the
	 * first instance runs.
	 */
	private static int[] intConstants;
	/**
	 * Pattern k names two partner cells as (row, column) offsets from a base cell:
	 * shapeRowOffsets[k] holds the rows and this array holds the columns. Entries
	 * [k][intConstants[2]] and [k][intConstants[5]] are the two partners. Rows the constructor
	 * allocates without filling keep Java's zero defaults.
	 */
	private int[][] shapeColOffsets;
	private boolean busy;
	/**
	 * One Level per removed tile type. depth2 is the type, mode is how many were removed, score is
	 * the remaining lifetime and initialLevel is the owner's id. applyMove merges into these,
	 * renderFrame draws them, and onHide counts them down.
	 */
	private Vector scoreFlashes;
	private static String intConstantsSource;
	/**
	 * Effect particles come in three kinds. score > 0 marks a short-lived marker image; active
	 * marks a spark that falls under gravity; anything else is a homing particle that steers
	 * toward (cellX, cellY).
	 */
	private Vector particles;
	/**
	 * Pixel size of one grid cell, set by layoutHitZones. The whole board is cellSize <<
	 * intConstants[7] pixels on each side, a shift used throughout in place of a multiply.
	 */
	private int cellSize;
	private boolean moving;
	private TileSheet spriteSheet;
	/**
	 * Companion to pairColOffsets. It has the same (row, column) partner layout as
	 * shapeRowOffsets, and hasMatchAt checks it against a single swapped cell.
	 */
	private int[][] pairRowOffsets;
	private MenuItem pausedState;
	private boolean pendingReset;
	/**
	 * Holds the sentinel intConstants[1] when idle. Any other value makes onHide clear a growing
	 * square of cells and add intConstants[4] per call until the value reaches intConstants[27].
	 */
	private int busyTimer;
	private static String logSeparator;
	private boolean resolvePending;
	/**
	 * Grid indexed [row][col]. A flat index i maps to cells[i / intConstants[0]][i %
	 * intConstants[0]]; selectedCell, targetCell, removedKeys and refill cells all use flat
	 * indices. depth2 is the tile type, and a negative value means the cell is drawn empty.
	 */
	private Level[][] cells = new Level[intConstants[0]][intConstants[0]];
	/**
	 * Flat index of the cursor cell. swapCells uses it as one end of a swap, and renderFrame draws
	 * the cursor there.
	 */
	private int selectedCell;
	private boolean transitioning;
	private int originY;
	private boolean swapPending;
	/**
	 * Drives the fighters' attack cycle in onHide. The sentinel intConstants[1] means idle, a
	 * non-negative value counts down the attack, and intConstants[6] marks the return to base.
	 * layoutHitZones only recentres the board while it is idle.
	 */
	private byte matchPhase;
	public int phase;
	private int originX;
	private byte cellSpriteSize;
	public boolean playerTurn;
	private static String countPrefix;
	/**
	 * Created on first getInstance call; every other class reaches the board through it.
	 */
	public static BoardScreen instance;
	private int enemyBaseX;
	private int[][] pairColOffsets;
	private boolean needsRefill;
	/**
	 * Flat index of the second cell of a swap. It holds the sentinel intConstants[1] while no swap
	 * is armed, and update, canMove, swapCells and onCommand all test it for that sentinel.
	 */
	private int targetCell;
	private int[][] shapeRowOffsets;
	private int barWidth;
	private int playerBaseX;
	private static String logPrefix;
	private MenuItem playState;

	static {
		// initStrings must run first, because initIntConstants reads intConstantsSource, which
		// initStrings assigns.
		initStrings();
		initIntConstants();
	}

	// Unpacks the constant table: every four characters of the source string form one int.
	private static void initIntConstants() {
		String src = intConstantsSource;
		// Integer division drops any 1 to 3 trailing characters. A 10-character source gives two
		// ints, built from characters 0–3 and 4–7.
		int count = src.length() / 4;
		intConstants = new int[count];
		for (int i = 0; i < count; i++) {
			intConstants[i] = (src.charAt(i * 4) << 24)
					| (src.charAt(i * 4 + 1) << 16)
					| (src.charAt(i * 4 + 2) << 8)
					| src.charAt(i * 4 + 3);
		}
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
	private static String decodeString(byte[] data) {
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; i++) {
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		// Rolling hash h = h * 31 + byte, kept to 16 bits at each step. For decoded bytes {1, 2}
		// it goes 1, then 1 * 31 + 2 = 33. The result must equal the last two input bytes read
		// big-endian, or an empty string is returned.
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		// Any exception while building the string also yields an empty string, so callers never
		// see an exception from here.
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Assigns all four static strings. Only intConstantsSource has an order dependency, and the
	 * static block satisfies it by calling this before initIntConstants.
	 */
	private static void initStrings() {
		logPrefix = decodeString(new byte[] {});
		logSeparator = decodeString(new byte[] {
				59, -81, -112, 99, 104, 110, -71, -102, -3, 123,
				14, 111, 43, -120, -81, 0, 115, 80, 39, 46 });
		countPrefix = decodeString(new byte[] {});
		intConstantsSource = decodeString(new byte[] {
				23, -49, -20, -44, -122, -65, 93, 125, -30, 85,
				108, 107, -122, 35, -49, -57, -57, 31, 28, 60,
				-5, -84, 80, -56, 113, -38, -7, -7, -119, 50,
				58, 84, -12, -82, 49, 126, 43, 92, -96, 25,
				65, -118, -119, -122, 38, -61, 47, 98, 103, -65,
				124, 102, 91, 12, -16, 37, -111, 122, 89, 81,
				22, -109, 95, 9, 87, -113, -84, -87, -117, 60,
				-64, 110, -31, 42, 105, 125, -58, 99, -113, 53,
				7, -33, -36, -3, -69, -20, 16, -106, 49, 26,
				57, 37, -74, 51, -65, -122, -9, 47, 12, -79,
				-111, -100, 96, -38, 105, -54, -55, -54, 62, 3,
				-17, -89, -27, -97, 60, 44, 22, 11, -56, -22,
				81, -70, 111, -102, 86, -45, 112, 119, -105, 79,
				17, -44, 75, 124, -128, 125, -95, 106, -87, -73,
				6, -93, 79, 101, 71, -97, -100, 96, 123, 44,
				-48, 84, -15, 90, 121, -96, -10, 115, 127, 87,
				55, -17, -15, 40, -85, -36, 32, -117, -63, 10,
				12, -68, -90, 67, -86, 116, -25, 63, -63, 121,
				-37, 127, -95, -3, 17, -45, 38, 49, -106, 19,
				-38, 33, -41, 15, 17, -125, 11, -68, 64, -54,
				97, -86, -20, 90, 70, -4, 109, -91, -121, -102,
				31, 122, 49, 108, -51, -51, 24, 67, -71, -9,
				-11, -77, 63, 87, 52, 70, -14, 37, 41, 69,
				-32, 99, 67, -57, 12, 11, -26, 42, -86, -90,
				100, 62, -68, -96, -39, 124, 109, -35, -47, 58,
				28, -83, -42, 83, -104, -85, 23, -49, -20, -110,
				-69, -4, 0, -70, -30, 90, -29, -1 });
	}

	/**
	 * Sets the start-of-game flags and builds the four partner-offset tables used by hasAnyMatch
	 * and hasMatchAt. It then creates the play and pause commands and loads the effects sprite
	 * sheet, which paintParticles draws from.
	 */
	public BoardScreen() {
		this.busyTimer = intConstants[1];
		this.matchPhase = (byte) intConstants[1];
		this.particles = new Vector();
		this.swapPending = intConstants[2] != 0;
		this.busy = intConstants[2] != 0;
		this.selectedCell = intConstants[2];
		this.phase = intConstants[1];
		this.transitioning = intConstants[2] != 0;
		this.playerTurn = intConstants[2] != 0;
		this.resolvePending = intConstants[2] != 0;
		// intConstants[3] shape patterns, each with intConstants[4] slots. Slot intConstants[2] is
		// the first partner and slot intConstants[5] the second; shapeRows below uses the same
		// indexing.
		int[][] shapeCols = new int[intConstants[3]][];
		shapeCols[intConstants[2]] = new int[intConstants[4]];
		shapeCols[intConstants[2]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[2]][intConstants[5]] = intConstants[6];
		shapeCols[intConstants[5]] = new int[intConstants[4]];
		shapeCols[intConstants[5]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[5]][intConstants[5]] = intConstants[1];
		shapeCols[intConstants[4]] = new int[intConstants[4]];
		shapeCols[intConstants[4]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[4]][intConstants[5]] = intConstants[1];
		shapeCols[intConstants[7]] = new int[intConstants[4]];
		shapeCols[intConstants[7]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[7]][intConstants[5]] = intConstants[7];
		shapeCols[intConstants[8]] = new int[intConstants[4]];
		shapeCols[intConstants[8]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[8]][intConstants[5]] = intConstants[4];
		shapeCols[intConstants[9]] = new int[intConstants[4]];
		shapeCols[intConstants[9]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[9]][intConstants[5]] = intConstants[4];
		shapeCols[intConstants[10]] = new int[intConstants[4]];
		shapeCols[intConstants[11]] = new int[intConstants[4]];
		shapeCols[intConstants[11]][intConstants[2]] = intConstants[2];
		shapeCols[intConstants[11]][intConstants[5]] = intConstants[1];
		shapeCols[intConstants[0]] = new int[intConstants[4]];
		shapeCols[intConstants[0]][intConstants[2]] = intConstants[2];
		shapeCols[intConstants[0]][intConstants[5]] = intConstants[5];
		shapeCols[intConstants[12]] = new int[intConstants[4]];
		shapeCols[intConstants[13]] = new int[intConstants[4]];
		shapeCols[intConstants[13]][intConstants[2]] = intConstants[2];
		shapeCols[intConstants[13]][intConstants[5]] = intConstants[1];
		shapeCols[intConstants[14]] = new int[intConstants[4]];
		shapeCols[intConstants[14]][intConstants[2]] = intConstants[2];
		shapeCols[intConstants[14]][intConstants[5]] = intConstants[5];
		shapeCols[intConstants[15]] = new int[intConstants[4]];
		shapeCols[intConstants[15]][intConstants[2]] = intConstants[1];
		shapeCols[intConstants[15]][intConstants[5]] = intConstants[5];
		shapeCols[intConstants[16]] = new int[intConstants[4]];
		shapeCols[intConstants[16]][intConstants[2]] = intConstants[1];
		shapeCols[intConstants[16]][intConstants[5]] = intConstants[5];
		shapeCols[intConstants[17]] = new int[intConstants[4]];
		shapeCols[intConstants[17]][intConstants[2]] = intConstants[1];
		shapeCols[intConstants[17]][intConstants[5]] = intConstants[1];
		shapeCols[intConstants[18]] = new int[intConstants[4]];
		shapeCols[intConstants[18]][intConstants[2]] = intConstants[5];
		shapeCols[intConstants[18]][intConstants[5]] = intConstants[5];
		this.shapeColOffsets = shapeCols;
		int[][] shapeRows = new int[intConstants[3]][];
		shapeRows[intConstants[2]] = new int[intConstants[4]];
		shapeRows[intConstants[5]] = new int[intConstants[4]];
		shapeRows[intConstants[5]][intConstants[2]] = intConstants[2];
		shapeRows[intConstants[5]][intConstants[5]] = intConstants[1];
		shapeRows[intConstants[4]] = new int[intConstants[4]];
		shapeRows[intConstants[4]][intConstants[2]] = intConstants[2];
		shapeRows[intConstants[4]][intConstants[5]] = intConstants[5];
		shapeRows[intConstants[7]] = new int[intConstants[4]];
		shapeRows[intConstants[8]] = new int[intConstants[4]];
		shapeRows[intConstants[8]][intConstants[2]] = intConstants[2];
		shapeRows[intConstants[8]][intConstants[5]] = intConstants[1];
		shapeRows[intConstants[9]] = new int[intConstants[4]];
		shapeRows[intConstants[9]][intConstants[2]] = intConstants[2];
		shapeRows[intConstants[9]][intConstants[5]] = intConstants[5];
		shapeRows[intConstants[10]] = new int[intConstants[4]];
		shapeRows[intConstants[10]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[10]][intConstants[5]] = intConstants[7];
		shapeRows[intConstants[11]] = new int[intConstants[4]];
		shapeRows[intConstants[11]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[11]][intConstants[5]] = intConstants[4];
		shapeRows[intConstants[0]] = new int[intConstants[4]];
		shapeRows[intConstants[0]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[0]][intConstants[5]] = intConstants[4];
		shapeRows[intConstants[12]] = new int[intConstants[4]];
		shapeRows[intConstants[12]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[12]][intConstants[5]] = intConstants[6];
		shapeRows[intConstants[13]] = new int[intConstants[4]];
		shapeRows[intConstants[13]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[13]][intConstants[5]] = intConstants[1];
		shapeRows[intConstants[14]] = new int[intConstants[4]];
		shapeRows[intConstants[14]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[14]][intConstants[5]] = intConstants[1];
		shapeRows[intConstants[15]] = new int[intConstants[4]];
		shapeRows[intConstants[15]][intConstants[2]] = intConstants[1];
		shapeRows[intConstants[15]][intConstants[5]] = intConstants[1];
		shapeRows[intConstants[16]] = new int[intConstants[4]];
		shapeRows[intConstants[16]][intConstants[2]] = intConstants[5];
		shapeRows[intConstants[16]][intConstants[5]] = intConstants[5];
		shapeRows[intConstants[17]] = new int[intConstants[4]];
		shapeRows[intConstants[17]][intConstants[2]] = intConstants[1];
		shapeRows[intConstants[17]][intConstants[5]] = intConstants[5];
		shapeRows[intConstants[18]] = new int[intConstants[4]];
		shapeRows[intConstants[18]][intConstants[2]] = intConstants[1];
		shapeRows[intConstants[18]][intConstants[5]] = intConstants[5];
		this.shapeRowOffsets = shapeRows;
		// The pair tables have intConstants[10] patterns. They are read only by hasMatchAt, which
		// loops over pairColOffsets.length and indexes pairRowOffsets with the same k, so both
		// tables must stay the same length.
		int[][] pairCols = new int[intConstants[10]][];
		pairCols[intConstants[2]] = new int[intConstants[4]];
		pairCols[intConstants[2]][intConstants[2]] = intConstants[1];
		pairCols[intConstants[2]][intConstants[5]] = intConstants[6];
		pairCols[intConstants[5]] = new int[intConstants[4]];
		pairCols[intConstants[4]] = new int[intConstants[4]];
		pairCols[intConstants[4]][intConstants[2]] = intConstants[5];
		pairCols[intConstants[4]][intConstants[5]] = intConstants[4];
		pairCols[intConstants[7]] = new int[intConstants[4]];
		pairCols[intConstants[8]] = new int[intConstants[4]];
		pairCols[intConstants[8]][intConstants[2]] = intConstants[1];
		pairCols[intConstants[8]][intConstants[5]] = intConstants[5];
		pairCols[intConstants[9]] = new int[intConstants[4]];
		this.pairColOffsets = pairCols;
		int[][] pairRows = new int[intConstants[10]][];
		pairRows[intConstants[2]] = new int[intConstants[4]];
		pairRows[intConstants[5]] = new int[intConstants[4]];
		pairRows[intConstants[5]][intConstants[2]] = intConstants[1];
		pairRows[intConstants[5]][intConstants[5]] = intConstants[6];
		pairRows[intConstants[4]] = new int[intConstants[4]];
		pairRows[intConstants[7]] = new int[intConstants[4]];
		pairRows[intConstants[7]][intConstants[2]] = intConstants[5];
		pairRows[intConstants[7]][intConstants[5]] = intConstants[4];
		pairRows[intConstants[8]] = new int[intConstants[4]];
		pairRows[intConstants[9]] = new int[intConstants[4]];
		pairRows[intConstants[9]][intConstants[2]] = intConstants[1];
		pairRows[intConstants[9]][intConstants[5]] = intConstants[5];
		this.pairRowOffsets = pairRows;
		this.moving = intConstants[2] != 0;
		this.scoreFlashes = new Vector();
		this.needsRefill = intConstants[2] != 0;
		this.pendingReset = intConstants[2] != 0;
		this.playState = new MenuItem(StringTable.playLabel, intConstants[19]);
		this.pausedState = new MenuItem(StringTable.pauseLabel, intConstants[20]);
		// The sheet has to be loaded while the effects pack is open; release follows at once so
		// the pack is not held for the life of the screen.
		PackedResources.open(StringTable.effectsPackName);
		this.spriteSheet = TileSheet.load(
				"", intConstants[14] * ScreenBase.cellSize, intConstants[14] * ScreenBase.cellSize);
		PackedResources.release();
	}

	@Override
	public final void update() {
		super.update();
		// A press counts only inside the board square and only while no swap target is armed.
		// Clearing Game.pointerPressed consumes it so other handlers do not react to the same
		// press.
		if (Game.pointerPressed
				&& Game.pointerInside(this.originX, this.originY, this.cellSize << intConstants[7],
						this.cellSize << intConstants[7])
				&& this.targetCell == intConstants[1]) {
			Game.pointerPressed = intConstants[2] != 0;
			this.moving = intConstants[5] != 0;
			// The cell is found by dividing pixel offsets by cellSize. With cellSize 20, a press
			// 45 px right of and 65 px below the origin gives column 2 and row 3, so the index is
			// (3 << intConstants[7]) + 2.
			int col = (Game.pointerX - this.originX) / this.cellSize;
			this.selectedCell = ((Game.pointerY - this.originY) / this.cellSize << intConstants[7]) + col;
		}
		// A drag only turns into a swap while nothing is animating, the play command is active and
		// a press on the board started the gesture (moving). Clearing moving after one swap stops
		// a long drag from chaining several swaps.
		if (!this.swapPending && !this.busy && this.nextScreen == this.playState
				&& this.nextScreen != BaseScreen2.waitMenu && this.moving) {
			if (Game.pointerDragged) {
				int dx = Game.dragDistanceX();
				int dy = Game.dragDistanceY();
				// The drag must exceed cellSize / intConstants[4] pixels on an axis before it
				// counts. Horizontal drags are tested first, so a diagonal drag resolves as
				// horizontal.
				if (dx < -this.cellSize / intConstants[4]) {
					// intConstants[11] is the highest row and column index, the one the fill loops
					// start from. This check keeps the new selection on the same row instead of
					// wrapping onto the next one.
					if (this.selectedCell % intConstants[0] < intConstants[11]) {
						int previous = this.selectedCell;
						this.selectedCell = previous + intConstants[5];
						this.targetCell = previous;
						this.moving = intConstants[2] != 0;
						swapCells();
					}
				} else if (dx > this.cellSize / intConstants[4]) {
					if (this.selectedCell % intConstants[0] > 0) {
						int previous = this.selectedCell;
						this.selectedCell = previous - intConstants[5];
						this.targetCell = previous;
						this.moving = intConstants[2] != 0;
						swapCells();
					}
				} else if (dy < -this.cellSize / intConstants[4]) {
					// Rows are compared with the same highest index, so a vertical swap never
					// leaves the bottom or top of the grid.
					if (this.selectedCell / intConstants[0] < intConstants[11]) {
						this.targetCell = this.selectedCell;
						this.selectedCell += intConstants[0];
						this.moving = intConstants[2] != 0;
						swapCells();
					}
				} else if (dy > this.cellSize / intConstants[4] && this.selectedCell >= intConstants[0]) {
					this.targetCell = this.selectedCell;
					this.selectedCell -= intConstants[0];
					this.moving = intConstants[2] != 0;
					swapCells();
				}
			}
			// Lifting the pointer ends the gesture and is consumed here, so a later drag needs a
			// fresh press on the board.
			if (Game.pointerReleased) {
				Game.pointerReleased = intConstants[2] != 0;
				this.moving = intConstants[2] != 0;
			}
		}
		// Each key moves the cursor one cell within the grid and then calls swapCells. swapCells
		// only acts when onCommand has armed a target, so without one the key just moves the
		// cursor. The method returns after the first key handled.
		if (BaseScreen2.playing && this.nextScreen != BaseScreen2.waitMenu) {
			if (Game.isKeyPressed(intConstants[4])) {
				if (!this.swapPending && !this.busy) {
					if (this.selectedCell >= intConstants[0]) {
						this.selectedCell -= intConstants[0];
					}
					swapCells();
					return;
				}
			} else if (Game.isKeyPressed(intConstants[8])) {
				if (!this.swapPending && !this.busy) {
					if (this.selectedCell % intConstants[0] > 0) {
						this.selectedCell -= intConstants[5];
					}
					swapCells();
					return;
				}
			} else if (Game.isKeyPressed(intConstants[10])) {
				if (!this.swapPending && !this.busy) {
					if (this.selectedCell % intConstants[0] < intConstants[11]) {
						this.selectedCell += intConstants[5];
					}
					swapCells();
					return;
				}
			} else if (Game.isKeyPressed(intConstants[0]) && !this.swapPending && !this.busy) {
				if (this.selectedCell / intConstants[0] < intConstants[11]) {
					this.selectedCell += intConstants[0];
				}
				swapCells();
			}
		}
	}

	@Override
	public final void refreshUnits() {
		Camera.getInstance().resetPosition(intConstants[2], intConstants[2]);
		int left = this.originX;
		int width = this.cellSize << intConstants[7];
		// Short screens use a fixed horizontal span instead of the board's own width, so the
		// fighters spread past the board's edges.
		if (Game.screenHeight < intConstants[22]) {
			width = Game.screenWidth - intConstants[27];
			left = intConstants[28];
		}
		for (int i = intConstants[2]; i < BaseScreen2.actorCount; i++) {
			Actor3 a = (Actor3) BaseScreen2.actors.elementAt(i);
			// Actors carrying the sentinel id are skipped entirely. Only the opponent is added to
			// the world map, since the local player is already known to it.
			if (a.id != intConstants[1]) {
				if (a.id != GameMidlet.player.id) {
					WorldMap.addEntityNow(a);
				}
				a.targetY = a.posY = Game.screenHeight - Game.barHeight - ScreenBase.stateD / intConstants[4];
				// left is reassigned inside the loop, so once one actor sits higher than the
				// board's height, that shifted left applies to it and to every actor after it. The
				// value is clamped at zero.
				if (a.posY < (this.cellSize << intConstants[7])) {
					left = this.originX - this.barWidth - intConstants[18] * ScreenBase.cellSize;
					if (left < 0) {
						left = intConstants[2];
					}
				}

				if (Game.screenWidth < intConstants[25]) {
					a.targetY = a.posY = Game.screenHeight - intConstants[13];
				}

				if (Game.layoutMode == 0 && Game.screenWidth > intConstants[29]) {
					a.targetY = a.posY -= intConstants[13];
				}

				// The player stands at the left edge plus a margin and one bar width. The opponent
				// is mirrored the same distance in from the right edge of the span. Both start
				// with their target equal to their position, so they do not walk.
				if (a.id == GameMidlet.player.id) {
					this.playerBaseX = left
							+ (intConstants[18] * ScreenBase.cellSize) + this.barWidth;
					a.targetX = (a.posX = this.playerBaseX);
					int resetState = intConstants[2];
					a.nextDir = (byte) resetState;
					a.previousState = (byte) resetState;
				} else {
					this.enemyBaseX = left
							+ width
							- (intConstants[18]
									* ScreenBase.cellSize) - this.barWidth;
					a.targetX = (a.posX = this.enemyBaseX);
					a.previousState = a.nextDir = Sprite.defaultState;
				}
				a.frameIndex = (byte) intConstants[2];
				a.setFrame((byte) intConstants[2]);
				a.setAnim(a.state);
			}
		}
	}

	/**
	 * Replaces only the tile types and leaves positions and animation state alone. layout must be
	 * at least intConstants[0] by intConstants[0], or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public final void fillCells(byte[][] layout) {
		for (int r = intConstants[11]; r >= 0; r--) {
			for (int c = intConstants[11]; c >= 0; c--) {
				this.cells[r][c].depth2 = (short) layout[r][c];
			}
		}
	}

	/**
	 * Builds a fresh Level in every slot at its grid pixel position and stores that resting y in
	 * initialLevel. Each cell starts above the board, with columns further right starting higher.
	 * busy stays set until onHide sees every cell land.
	 */
	private void initCells(byte[][] layout) {
		this.busy = intConstants[5] != 0;
		for (int r = intConstants[11]; r >= 0; r--) {
			// delay restarts on every row and drops by one per column. The rightmost cell gets
			// offsetY -intConstants[19], the next one in gets -(intConstants[19] - 1), and so on.
			// A more negative offsetY makes a cell rise longer before gravity turns it, which
			// staggers the landings.
			int delay = intConstants[19];
			for (int c = intConstants[11]; c >= 0; c--) {
				this.cells[r][c]
						= new Level(c * this.cellSize, r * this.cellSize, layout[r][c]);
				this.cells[r][c]
						.initialLevel = this.cells[r][c].posY;
				this.cells[r][c].offsetY = -delay;
				delay--;
				this.cells[r][c].active = intConstants[5] != 0;
				this.cells[r][c].posY = -(c * this.cellSize + intConstants[23]);
			}
		}
	}

	public static BoardScreen getInstance() {
		if (instance == null) {
			return instance = new BoardScreen();
		}
		return instance;
	}

	/**
	 * Records whose turn it is. On the local player's turn, resolvePending makes onHide check for
	 * an available move once the drop finishes.
	 */
	public final void resetBoard(int owner, byte[][] layout) {
		this.turnOwner = owner;
		if (owner == GameMidlet.player.id) {
			this.resolvePending = intConstants[5] != 0;
		}
		initCells(layout);
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		BaseScreen2.playing = intConstants[2] != 0;
		this.transitioning = intConstants[2] != 0;
		TextPanel.getInstance().reset();
		this.phase = intConstants[1];
		for (int i = intConstants[2]; i < BaseScreen2.actors.size(); i++) {
			Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
			actor.resetStats();
			actor.setAlt(intConstants[8]);
		}
	}

	/**
	 * Starts a new turn: the deadline becomes now plus turnSeconds * intConstants[26]
	 * milliseconds, and any armed target is cleared. Calls that arrive after showResult has set
	 * transitioning are ignored.
	 */
	public final void enterState(int levelType) {
		if (!this.transitioning) {
			this.targetCell = intConstants[1];
			BaseScreen2.turnDeadline
					= System.currentTimeMillis()
					+ BaseScreen2.turnSeconds * intConstants[26];
			this.turnOwner = levelType;
			this.pendingReset = intConstants[2] != 0;
			// On the local turn, the play and pause commands are only offered if some move exists.
			// If none does, a header-only packet goes out instead and the commands stay off.
			if (levelType == GameMidlet.player.id) {
				if (hasAnyMatch()) {
					this.pauseScreen = pausedState;
					this.nextScreen = playState;
					NavigationState.loadBoard(this.cells);
				} else {
					PacketWriter.getInstance().sendHeaderOnlyP();
				}
				return;
			}

			// On the opponent's turn both commands are removed, so the player cannot act until the
			// next enterState.
			this.needsRefill = intConstants[2] != 0;
			this.nextScreen = null;
			this.pauseScreen = null;
		}
	}

	/**
	 * Returns the positive flag only if it is the player's turn, the play command is active, no
	 * swap or fall is running and no target is armed. Every one of the intConstants[36] cells must
	 * also exist, be non-empty, not be sliding (alpha) and not be marked for removal; the first
	 * cell that fails returns the negative flag.
	 */
	public final boolean canMove() {
		if (this.turnOwner == GameMidlet.player.id && this.nextScreen == this.playState
				&& !this.swapPending && !this.busy && this.targetCell == intConstants[1]) {
			for (int i = intConstants[2]; i < intConstants[36]; i++) {
				Level cell;
				if ((cell = this.cells[i / intConstants[0]][i % intConstants[0]]) == null || cell.depth2 < 0
						|| cell.alpha != 0 || cell.dirty) {
					return intConstants[2] != 0;
				}
			}
			return intConstants[5] != 0;
		}
		return intConstants[2] != 0;
	}

	public final int getBoardRight() {
		return this.originX + (this.cellSize << intConstants[7]);
	}

	/**
	 * Draws both fighters' HUD: a blinking head marker during an attack, the name line on wider
	 * screens, and hp and mana numbers, armor and bars. The player's bars are anchored at the left
	 * edge; the opponent's are offset by the empty part so they fill from the right. maxHp and
	 * maxMana must be non-zero, or the divisions throw ArithmeticException.
	 */
	private void paintUnits(Graphics g) {
		int hpOffset = intConstants[2];
		int manaOffset = intConstants[2];
		for (int i = intConstants[2]; i < intConstants[4]; i++) {
			Actor3 a = (Actor3) BaseScreen2.actors.elementAt(i);
			if (this.matchPhase != intConstants[1]
					&& a.state2 == intConstants[1] && a.state == 0) {
				SpriteImage head
						= ItemStore.touchPageCache((short) (this.playerTurn
										? intConstants[44] : intConstants[45]));
				if (head.anchor != intConstants[1]) {
					g.drawRegion(
							head.image,
							intConstants[2],
							intConstants[46]
							* ScreenBase.cellSize
							* (((Game.frameCount
									% intConstants[10]
									< intConstants[7])
											? intConstants[2]
											: intConstants[5])),
							intConstants[46] * ScreenBase.cellSize,
							intConstants[46] * ScreenBase.cellSize,
							intConstants[2],
							a.posX,
							a.posY - (a.depth / intConstants[4]),
							intConstants[7]);
				}
			}
			int barX;
			int manaPreviewX;
			int hpPreviewX;
			int labelOffsetX;
			int labelAnchor;
			int armorIconX;
			int armorTextX;
			if (a.id == GameMidlet.player.id) {
				barX = this.playerBaseX
						- (intConstants[13]
								+ (intConstants[13] * ScreenBase.cellSize)
								+ this.barWidth);
				hpOffset = intConstants[2];
				manaPreviewX = intConstants[2];
				hpPreviewX = intConstants[2];
				manaOffset = intConstants[2];
				labelOffsetX = intConstants[6];
				labelAnchor = intConstants[5];
				armorIconX = this.barWidth - intConstants[11];
				armorTextX = this.barWidth - intConstants[3] * ScreenBase.cellSize;
				if (Game.screenWidth > intConstants[25]) {
					Game.smallFont.drawText(g, a.getName() + " " + StringTable.levelText(),
							barX + this.barWidth, a.posY,
							intConstants[5]);
				}
			} else {
				barX = this.enemyBaseX
						+ intConstants[13]
						+ intConstants[13] * ScreenBase.cellSize;
				// Opponent bar offset example: with barWidth 60 and hp 30 of 120, the filled width
				// is 15 px and hpOffset is 45, so the fill hugs the right end.
				hpOffset += this.barWidth
						- a.hp * this.barWidth / a.maxHp;
				manaOffset += this.barWidth
						- a.mana * this.barWidth / a.maxMana;
				hpPreviewX = this.barWidth
						- (a.hp + a.hpChange) * this.barWidth / a.maxHp;
				manaPreviewX = this.barWidth
						- (a.mana + a.manaChange) * this.barWidth / a.maxMana;
				labelOffsetX = this.barWidth + intConstants[4];
				armorIconX = intConstants[0];
				labelAnchor = intConstants[2];
				armorTextX = intConstants[3] * ScreenBase.cellSize;
				if (Game.screenWidth > intConstants[25]) {
					Game.smallFont.drawText(g, a.getName() + " " + StringTable.levelText(),
							barX, a.posY,
							intConstants[2]);
				}
			}
			Game.smallFont.drawText(g, String.valueOf(a.hp),
					barX + labelOffsetX,
					a.posY - (ScreenBase.stateD << intConstants[5])
					+ intConstants[7] * ScreenBase.cellSize
					- ScreenBase.stateD / intConstants[4], labelAnchor);
			Game.smallFont.drawText(g, String.valueOf(a.mana),
					barX + labelOffsetX,
					a.posY - ScreenBase.stateD + intConstants[7] * ScreenBase.cellSize
					- ScreenBase.stateD / intConstants[4], labelAnchor);
			// Armor is drawn while positive. While armorBlink counts down, the icon shows on
			// alternate frame groups, and this countdown is the only place armorBlink is reduced.
			if ((a.armor > 0 && a.armorBlink <= 0) || (a.armorBlink > 0 && Game.frameCount % intConstants[10]
					< intConstants[7])) {
				ItemStore.drawCachedImage(g, intConstants[47],
						barX + armorIconX,
						a.posY - (ScreenBase.stateD * intConstants[7]),
						intConstants[7]);
				Game.smallFont.drawText(g, String.valueOf(a.armor),
						barX + armorTextX,
						a.posY - (ScreenBase.stateD * intConstants[7])
						- ScreenBase.stateD / intConstants[4], labelAnchor);
				if (a.armorBlink > 0) {
					a.armorBlink -= intConstants[5];
				}
			}
			// A pending hp change makes the bar background flash, because the colour switches when
			// frameCount % intConstants[10] crosses intConstants[7].
			if (a.hpChange != 0 && Game.frameCount
					% intConstants[10]
					>= intConstants[7]) {
				g.setColor(intConstants[48]);
			} else {
				g.setColor(intConstants[2]);
			}
			g.fillRect(barX, a.posY - (ScreenBase.stateD << intConstants[5]), this.barWidth, intConstants[10] * ScreenBase.cellSize);
			g.fillRect(barX, a.posY - ScreenBase.stateD, this.barWidth, intConstants[10] * ScreenBase.cellSize);

			// A pending heal is previewed first as a bar of the full hp + hpChange width. The
			// current hp bar is drawn over it, so only the gain stays visible.
			if (a.hpChange > 0) {
				g.setColor(intConstants[49]);
				g.fillRect(barX + hpPreviewX, a.posY - intConstants[8] - (intConstants[13] * ScreenBase.cellSize), (a.hp + a.hpChange) * this.barWidth / a.maxHp, intConstants[10] * ScreenBase.cellSize);
			}

			if (a.hpChange != 0 && Game.frameCount
					% intConstants[10]
					>= intConstants[7]) {
				g.setColor(intConstants[50]);
			} else {
				g.setColor(intConstants[51]);
			}
			g.fillRect(barX + hpOffset, a.posY - (ScreenBase.stateD << intConstants[5]), a.hp * this.barWidth / a.maxHp, intConstants[10] * ScreenBase.cellSize);
			g.setColor(intConstants[52]);
			g.drawRect(barX, a.posY - (ScreenBase.stateD << intConstants[5]), this.barWidth, intConstants[10] * ScreenBase.cellSize);
			g.drawRect(barX, a.posY - ScreenBase.stateD, this.barWidth, intConstants[10] * ScreenBase.cellSize);

			if (a.manaChange > 0) {
				g.setColor(intConstants[53]);
				g.fillRect(barX + manaPreviewX, a.posY - ScreenBase.stateD + intConstants[5], (a.mana + a.manaChange) * this.barWidth / a.maxMana, intConstants[10] * ScreenBase.cellSize - intConstants[5]);
			}
			// The mana fill blinks while manaChange is non-zero or statusActive is set, and stays
			// steady otherwise.
			if ((a.manaChange == 0 && !a.statusActive) || (Game.frameCount
					% intConstants[10]
					< intConstants[7])) {
				g.setColor(intConstants[55]);
			} else {
				g.setColor(intConstants[54]);
			}

			g.fillRect(barX + manaOffset, a.posY - ScreenBase.stateD + intConstants[5], a.mana * this.barWidth / a.maxMana, intConstants[10] * ScreenBase.cellSize - intConstants[5]);
		}
	}

	/**
	 * Picks the image by particle kind. Markers use a cached image; falling sparks use sprite row
	 * initialLevel / intConstants[9]; homing particles use row initialLevel / intConstants[4] +
	 * intConstants[5], and only while mode is non-negative.
	 */
	private void paintParticles(Graphics g) {
		for (int i = intConstants[2]; i < this.particles.size(); i++) {
			Level fx = (Level) this.particles.elementAt(i);
			if (fx.score > 0) {
				ItemStore.drawCachedImage(
						g,
						intConstants[56], fx.posX,
						fx.posY, intConstants[7]);
			} else if (fx.active) {
				this.spriteSheet.drawRowClipped(
						fx.initialLevel / intConstants[9], fx.posX,
						fx.posY, intConstants[2],
						intConstants[7], g);
			} else if (fx.mode >= 0) {
				this.spriteSheet.drawRowClipped((fx.initialLevel / intConstants[4]) + intConstants[5], fx.posX,
						fx.posY, intConstants[2], intConstants[7], g);
			}
		}
	}

	@Override
	public final void paint(Graphics g) {
		renderFrame(g);
		super.paint(g);
	}

	@Override
	public final void renderFrame(Graphics g) {
		super.renderFrame(g);
		if (!BaseScreen2.playing) {
			drawEntities(g);
		} else {
			Game.resetClip(g);
			g.translate(this.originX, this.originY);
			if (ItemStore.touchPageCache((short) intConstants[37]).anchor != intConstants[1]) {
				for (int i = intConstants[2]; i < this.scoreFlashes.size(); i++) {
					Level fx = (Level) this.scoreFlashes.elementAt(i);
					// The player's flashes line up from the board's left edge, intConstants[38] px
					// apart. Flashes for any other owner run from the right edge inward. depth2 <<
					// intConstants[8] selects the icon row for that tile type.
					int flashX = i * intConstants[38]
							- this.cellSize / intConstants[4] + intConstants[0];
					if (fx.initialLevel != GameMidlet.player.id) {
						flashX = (this.cellSize << intConstants[7])
								- i * intConstants[38]
								+ this.cellSize / intConstants[4]
								- intConstants[0];
					}
					int srcY = fx.depth2 << intConstants[8];
					int flashY = (this.cellSize << intConstants[7]) + this.cellSize;
					g.drawRegion(
							ItemStore.touchPageCache((short) intConstants[37]).image, intConstants[2],
							srcY,
							intConstants[3],
							intConstants[3], intConstants[2],
							flashX,
							flashY, intConstants[7]);
					Game.smallFont.drawText(g, String.valueOf(fx.mode), flashX,
							(this.cellSize << intConstants[7])
							+ this.cellSize
							- ScreenBase.stateD / intConstants[4],
							intConstants[4]);
				}
			}
			// The clip extends cellSize / intConstants[4] past each side of the grid, so tiles
			// falling in from above are hidden until they reach that margin.
			g.setClip(-this.cellSize / intConstants[4], -this.cellSize / intConstants[4],
					(this.cellSize << intConstants[7]) + this.cellSize,
					(this.cellSize << intConstants[7]) + this.cellSize);
			if (this.selectedCell >= 0 && this.cells[this.selectedCell
					/ intConstants[0]][this.selectedCell
					% intConstants[0]]
							!= null) {
				// On the local turn the cursor is hidden one frame in every intConstants[13],
				// which makes it blink. While a target is armed it also switches between two image
				// rows.
				if (this.turnOwner != GameMidlet.player.id || Game.frameCount % intConstants[13] != intConstants[9]) {
					SpriteImage cursorImg = ItemStore.touchPageCache((short) (Game.screenHeight > intConstants[22] ? intConstants[39] : intConstants[40]));
					if (cursorImg.anchor != intConstants[1]) {
						g.drawRegion(cursorImg.image, intConstants[2], (this.targetCell != intConstants[1] && Game.frameCount % intConstants[10] < intConstants[7] ? intConstants[5] : intConstants[2]) * this.cellSize, this.cellSize, this.cellSize, intConstants[2], this.cells[this.selectedCell / intConstants[0]][this.selectedCell % intConstants[0]].posX, this.cells[this.selectedCell / intConstants[0]][this.selectedCell % intConstants[0]].posY, intConstants[2]);
					}
				}
			}
			SpriteImage tileSheet = ItemStore.touchPageCache((short) (Game.screenHeight > intConstants[22] ? intConstants[41] : intConstants[37]));
			if (tileSheet.anchor != intConstants[1]) {
				for (int i = intConstants[2]; i < intConstants[0]; i++) {
					for (int ii = intConstants[2]; ii < intConstants[0]; ii++) {
						// Empty cells (negative depth2) are skipped. The source y is depth2 *
						// cellSpriteSize, so the tile sheet holds one tile type per row.
						if (this.cells[i][ii] != null && this.cells[i][ii].depth2 >= 0) {
							g.drawRegion(tileSheet.image, intConstants[2], this.cells[i][ii].depth2 * this.cellSpriteSize, this.cellSpriteSize, this.cellSpriteSize, intConstants[2], this.cells[i][ii].posX, this.cells[i][ii].posY, intConstants[2]);
						}
					}
				}
			}
			Game.resetClip(g);
			if (Game.screenWidth > intConstants[25]) {
				drawEntities(g);
			}
			paintUnits(g);
			Game.resetClip(g);
			String text = "";
			// Shows the seconds left, with integer division truncating toward zero. A deadline
			// 12,500 ms ahead gives (now - deadline) / 1000 = -12, printed as "12". When no
			// deadline is set the text stays empty.
			if (BaseScreen2.turnDeadline != 0L) {
				long remaining = (BaseScreen2.now
						- BaseScreen2.turnDeadline)
						/ 1000L;
				text = text + -remaining;
			}
			Game.font.drawText(g, text,
					this.originX + ((this.cellSize << intConstants[7]) / intConstants[4]),
					this.originY + (this.cellSize << intConstants[7])
					+ Game.font.getLineHeight()
					+ intConstants[4],
					intConstants[4]);
			NavigationState.drawOffset(
					g, this.originX, this.originY, this.cellSize);
			paintParticles(g);
		}
		Game.resetClip(g);
		NavigationState.drawLabels(g);
		MainHud.paint(g);
	}

	/**
	 * Sizes the result panel to its widest line plus intConstants[19], with a floor of
	 * intConstants[58], raised further on wide screens. It is centred horizontally just above the
	 * bottom bar. Setting transitioning makes enterState and onSwapResult ignore any late turn
	 * messages, and turnOwner is set to the sentinel so no side can act.
	 */
	public final void showResult(Vector lines) {
		TextPanel panel = TextPanel.getInstance();
		panel.title = "";
		panel.messageWidth = Game.menuFont.stringWidth(panel.title) + intConstants[19] * ScreenBase.cellSize;
		if (panel.messageWidth < intConstants[27] + intConstants[19] * ScreenBase.cellSize) {
			panel.messageWidth = intConstants[27] + intConstants[19] * ScreenBase.cellSize;
		}
		panel.lines = lines;
		panel.height = panel.lines.size() * ScreenBase.lineHeight + (ScreenBase.padding << intConstants[5])
				+ intConstants[13] + ScreenBase.footerHeight;
		panel.width = intConstants[2];
		for (int i = intConstants[2]; i < panel.lines.size(); i++) {
			String line = (String) panel.lines.elementAt(i);
			if (Game.menuFont.stringWidth(line) + intConstants[19] > panel.width) {
				panel.width = Game.menuFont.stringWidth(line) + intConstants[19];
			}
		}
		if (panel.width < intConstants[58]) {
			panel.width = intConstants[58];
		}
		if (Game.screenWidth >= intConstants[59] && panel.width < intConstants[59] * ScreenBase.cellSize) {
			panel.width = intConstants[59] * ScreenBase.cellSize;
		}
		panel.originX = (Game.screenWidth - panel.width) / intConstants[4];
		panel.originY = Game.canvasHeight - Game.barHeight - panel.height - intConstants[13];
		panel.showLines();
		TextPanel.getInstance().nextScreen = new MenuItem(StringTable.closeLabel, intConstants[1], this);
		this.nextScreen = BaseScreen2.resultCommand;
		this.pauseScreen = null;
		this.turnOwner = intConstants[1];
		BaseScreen2.resetSelection();
		this.backScreen = null;
		this.transitioning = intConstants[5] != 0;
		NavigationState.onBoardClosed();
	}

	/**
	 * type is the removed tile's depth2, and the effect flies toward the fighter whose turn it is.
	 * Types 0 and 4 only spawn falling sparks and type 5 draws nothing. Type 1 aims at the body,
	 * or at the armor icon when armor is up; types 2 and 3 aim at the current end of the hp or
	 * mana bar.
	 */
	private void emitHitEffect(int x, int y, int type) {
		Actor3 attacker;
		if (type != intConstants[1]
				&& (attacker
				= BaseScreen2.findActor(this.turnOwner))
						!= null) {
			int targetX = intConstants[2];
			int targetY = intConstants[2];
			switch (type) {
				case 0:
					spawnParticles(x + this.originX, y + this.originY, intConstants[2]);
					return;
				case 1:
					targetX = attacker.posX;
					targetY = attacker.posY - attacker.depth / intConstants[4];
					if (attacker.armor > 0) {
						if (attacker.id == GameMidlet.player.id) {
							targetX = this.playerBaseX - intConstants[19] - intConstants[11];
						} else {
							targetX = this.enemyBaseX + intConstants[11] + intConstants[19];
						}
						targetY = attacker.posY - intConstants[34];
					}
					break;
				case 2:
					if (attacker.id == GameMidlet.player.id) {
						targetX = this.playerBaseX - intConstants[19] - this.barWidth + (attacker.hp * this.barWidth / attacker.maxHp);
					} else {
						targetX = this.enemyBaseX + (this.barWidth - attacker.hp * this.barWidth / attacker.maxHp) + intConstants[19] - attacker.hp * this.barWidth / attacker.maxHp;
					}
					targetY = attacker.posY - intConstants[4] - (intConstants[13] * ScreenBase.cellSize);
					break;
				case 3:
					if (attacker.id == GameMidlet.player.id) {
						targetX = this.playerBaseX - intConstants[19] - this.barWidth + (attacker.mana * this.barWidth / attacker.maxMana);
					} else {
						targetX = this.enemyBaseX + (this.barWidth - attacker.mana * this.barWidth / attacker.maxMana) + intConstants[19] - attacker.hp * this.barWidth / attacker.maxHp;
					}
					targetY = attacker.posY - (intConstants[9] * ScreenBase.cellSize);
					break;
				case 4:
					spawnParticles(x + this.originX, y + this.originY, intConstants[8]);
					return;
				case 5:
					return;
				default:
					break;
			}
			// After a marker, intConstants[7] homing particles are added, or intConstants[5] when
			// type equals intConstants[5]. Each starts on the heading to its target, turned by
			// ±intConstants[35] at random. It is then pushed out from the centre by fixed-point
			// cos and sin scaled by intConstants[13] and shifted right by intConstants[13].
			Level numParticle = new Level(x + this.originX, y + this.originY);
			numParticle.score = intConstants[5];
			this.particles.addElement(numParticle);
			for (int i = intConstants[2]; i < (type != intConstants[5] ? intConstants[7] : intConstants[5]); i++) {
				Level p = new Level(x + this.originX, y + this.originY);
				p.frame = (short) type;
				p.initialLevel = MathUtil.randomInt(intConstants[7]);
				p.timer = MathUtil.atan2(targetX - x, -(targetY - y));
				p.alpha = (byte) MathUtil.chance(intConstants[1], intConstants[5]);
				p.offsetY = MathUtil.normalizeAngle(p.timer + p.alpha * intConstants[35]);
				int dx = (intConstants[13] * MathUtil.cos(p.offsetY)) >> intConstants[13];
				int dy = (-(intConstants[13] * MathUtil.sin(p.offsetY))) >> intConstants[13];
				p.cellX = (short) targetX;
				p.cellY = (short) targetY;
				p.posX += dx;
				p.posY += dy;
				p.initialLevel = intConstants[2];
				p.mode = (byte) (MathUtil.randomInt(intConstants[8]) + intConstants[8]);
				p.depth = (short) (intConstants[13] + MathUtil.randomInt(intConstants[9]));
				this.particles.addElement(p);
			}
		}
	}

	// Flags every horizontal or vertical run of three or more equal tiles.
	private void markMatches() {
		// Tiles of the placeholder type intConstants[6], which shiftColumnsDown feeds in at the
		// top until applyMove replaces them, never start a run.
		boolean found = intConstants[2] != 0;
		for (int i = intConstants[2]; i < intConstants[36]; i++) {
			if (this.cells[i / intConstants[0]][i
					% intConstants[0]].depth2 != intConstants[6]) {
				int rowRun = intConstants[2];
				for (int next = i + intConstants[5]; next % intConstants[0] < intConstants[0]
						&& next < intConstants[36]
						&& next / intConstants[0] == i / intConstants[0]
						&& this.cells[i / intConstants[0]][i % intConstants[0]].depth2
						== this.cells[next / intConstants[0]][next % intConstants[0]].depth2; next++) {
					rowRun++;
				}
				// rowRun counts followers equal to cell i, so the run length is rowRun + 1. For
				// four equal cells from i, rowRun is 3 and cells i to i+3 are marked. Overlapping
				// runs only set the same dirty flag again.
				if (rowRun > intConstants[5]) {
					for (int k = i; k < i + rowRun + intConstants[5]; k++) {
						this.cells[k / intConstants[0]][k % intConstants[0]].dirty = intConstants[5] != 0;
						found = intConstants[5] != 0;
					}
				}
				int colRun = intConstants[2];
				for (int next = i + intConstants[0]; next < intConstants[36]
						&& next % intConstants[0] == i % intConstants[0]
						&& this.cells[i / intConstants[0]][i % intConstants[0]].depth2
						== this.cells[next / intConstants[0]][next % intConstants[0]].depth2; next += 8) {
					colRun++;
				}
				if (colRun > intConstants[5]) {
					for (int k = i; k < i + (colRun + intConstants[5] << intConstants[7]); k += 8) {
						this.cells[k / intConstants[0]][k % intConstants[0]].dirty = intConstants[5] != 0;
						found = intConstants[5] != 0;
					}
				}
			}
		}
		// Any match is sent as the whole dirty grid, and the method ends. With no match,
		// needsRefill (set by onSwapResult just before calling here) ends the turn through
		// exitLevel, once only, since it is cleared first.
		if (found) {
			PacketWriter.getInstance().sendDirtyGrid(this.cells);
			return;
		}
		if (this.needsRefill) {
			this.needsRefill = intConstants[2] != 0;
			exitLevel();
		}
	}

	/**
	 * Used by other screens to tell whether the board is waiting on the local player.
	 */
	public final boolean isPlayerMode() {
		if (this.turnOwner == GameMidlet.player.id) {
			return intConstants[5] != 0;
		}
		return intConstants[2] != 0;
	}

	// Drops the tiles above every emptied cell and feeds a new tile in at the top.
	private void shiftColumnsDown() {
		// Scans each column from the bottom row up. Every emptied cell (sentinel type) pulls each
		// cell above it down one row; only cells not already falling get a new delay. Setting busy
		// stops input until onHide lands them all.
		for (int i = intConstants[2]; i < intConstants[0]; i++) {
			for (int j = intConstants[11];
					j >= 0; j--) {
				if (this.cells[((j << intConstants[7])
						+ i)
						/ intConstants[0]][((j << intConstants[7])
								+ i)
										% intConstants[0]].depth2 == intConstants[1]) {
					int pos = (j << intConstants[7])
							+ i;
					int delay = intConstants[8];
					this.busy = intConstants[5] != 0;
					for (int k = pos; k / intConstants[0]
							> 0; k -= 8) {
						this.cells[k
								/ intConstants[0]][k
										% intConstants[0]].depth2 = this.cells[(k
												- intConstants[0])
												/ intConstants[0]][(k
														- intConstants[0])
																% intConstants[0]].depth2;
						this.cells[k
								/ intConstants[0]][k
										% intConstants[0]].initialLevel = ((k / intConstants[0]) * this.cellSize);
						if (!this.cells[k
								/ intConstants[0]][k
										% intConstants[0]].active) {
							this.cells[k
									/ intConstants[0]][k
											% intConstants[0]].offsetY = -delay;
							delay++;
							this.cells[k
									/ intConstants[0]][k
											% intConstants[0]].active = intConstants[5] != 0;
						}
						this.cells[k
								/ intConstants[0]][k
										% intConstants[0]].posY = this.cells[(k
												- intConstants[0])
												/ intConstants[0]][(k
														- intConstants[0])
																% intConstants[0]].posY;
					}
					// The top cell of the column gets the placeholder type and starts
					// intConstants[23] px higher than before, so it falls in from above. The
					// server's real type arrives through applyMove's refill list.
					this.cells[intConstants[2]][pos
							% intConstants[0]].depth2 = (short) intConstants[6];
					this.cells[intConstants[2]][pos
							% intConstants[0]].initialLevel = intConstants[2];
					if (!this.cells[intConstants[2]][pos
							% intConstants[0]].active) {
						this.cells[intConstants[2]][pos
								% intConstants[0]].offsetY = -delay;
						this.cells[intConstants[2]][pos
								% intConstants[0]].active = intConstants[5] != 0;
						this.cells[intConstants[2]][pos
								% intConstants[0]].posY = intConstants[2];
					}
					this.cells[intConstants[2]][pos
							% intConstants[0]].posY -= intConstants[23];
					// j++ scans the same row again, since the cell just pulled down may itself be
					// empty. With two stacked empties, the first pass copies empty onto empty, and
					// the repeat pulls the next tile down into it.
					j++;
				}
			}
		}
	}

	/**
	 * Adds one marker and intConstants[7] falling sparks. Each spark gets a random horizontal
	 * speed with a random sign, a random upward speed and the given type in mode. Setting alpha to
	 * intConstants[5] lets onHide advance its frame up to intConstants[31].
	 */
	private void spawnParticles(int x, int y, int type) {
		if (type != intConstants[1]) {
			Level numPart = new Level(x, y);
			numPart.score = intConstants[5];
			this.particles.addElement(numPart);
			for (int i = intConstants[2]; i < intConstants[7]; i++) {
				int direction = MathUtil.chance(intConstants[1], intConstants[5]);
				Level pp = new Level(x, y);
				pp.active = intConstants[5] != 0;
				pp.initialLevel = MathUtil.randomInt(intConstants[7]);
				pp.timer = (direction
						* (MathUtil.randomInt(intConstants[33])
								/ intConstants[13]));
				pp.offsetY = (-MathUtil.randomInt(intConstants[33]) / intConstants[13]);
				pp.mode = (byte) type;
				pp.alpha = (byte) intConstants[5];
				pp.score = intConstants[2];
				this.particles.addElement(pp);
			}
		}
	}

	/**
	 * Acts only when a target is armed and no fall is running. It exchanges drawn position and
	 * tile type between the two slots and flags both to slide. nextScreen becomes waitMenu, so all
	 * input pauses until onHide decides the swap.
	 */
	private void swapCells() {
		if (!(this.targetCell == intConstants[1]
				|| this.busy)) {
			this.nextScreen = BaseScreen2.waitMenu;
			this.pauseScreen = null;
			this.swapPending = intConstants[5] != 0;
			this.moving = intConstants[2] != 0;
			Level a = this.cells[this.selectedCell
					/ intConstants[0]][this.selectedCell
							% intConstants[0]];
			Level b = this.cells[this.targetCell
					/ intConstants[0]][this.targetCell
							% intConstants[0]];
			int tx = a.posX;
			int ty = a.posY;
			short tdepth = a.depth2;
			a.posX = b.posX;
			a.posY = b.posY;
			a.depth2 = b.depth2;
			b.posX = tx;
			b.posY = ty;
			b.depth2 = tdepth;
			b.alpha = (byte) intConstants[5];
			a.alpha = (byte) intConstants[5];
		}
	}

	/**
	 * Sends a packet of type intConstants[21] and disconnects. An IOException from beginPacket is
	 * printed, and the disconnect and state reset still run.
	 */
	private void exitLevel() {
		PacketWriter gg = PacketWriter.getInstance();
		try {
			gg.beginPacket((byte) intConstants[21]);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		gg.disconnect();
		this.turnOwner = intConstants[1];
		this.nextScreen = BaseScreen2.waitMenu;
		this.pauseScreen = null;
	}

	@Override
	public final void onCommand(int key, int key2) {
		switch (key) {
			case 20:
				if (!this.swapPending) {
					if (this.targetCell
							== intConstants[1]
							&& this.nextScreen == this.playState
							&& this.turnOwner == GameMidlet.player.id
							&& !this.busy) {
						this.targetCell = this.selectedCell;
					} else {
						this.targetCell = intConstants[1];
					}
				}
				break;
			case 21:
				exitLevel();
				break;
			default:
				break;
		}
		super.onCommand(key, key2);
	}

	/**
	 * Tests whether cell ref now has two partners of its own type at any offset pair in the pair
	 * tables. Each partner's row and column are bounds-checked before the grid is read. The
	 * sentinel index, or an ongoing fall, gives the negative flag.
	 */
	private boolean hasMatchAt(int ref) {
		if (!(ref == intConstants[1] || this.busy)) {
			for (int i = intConstants[2]; i < this.pairColOffsets.length; i++) {
				if ((ref / intConstants[0]) + this.pairRowOffsets[i][intConstants[2]] >= 0
						&& (ref / intConstants[0]) + this.pairRowOffsets[i][intConstants[2]] < intConstants[0]
						&& (ref / intConstants[0]) + this.pairRowOffsets[i][intConstants[5]] >= 0
						&& (ref / intConstants[0]) + this.pairRowOffsets[i][intConstants[5]] < intConstants[0]
						&& (ref % intConstants[0]) + this.pairColOffsets[i][intConstants[2]] >= 0
						&& (ref % intConstants[0]) + this.pairColOffsets[i][intConstants[2]] < intConstants[0]
						&& (ref % intConstants[0]) + this.pairColOffsets[i][intConstants[5]] >= 0
						&& (ref % intConstants[0]) + this.pairColOffsets[i][intConstants[5]] < intConstants[0]
						&& this.cells[ref / intConstants[0]][ref % intConstants[0]].depth2
						== this.cells[(ref / intConstants[0]) + this.pairRowOffsets[i][intConstants[2]]][(ref % intConstants[0]) + this.pairColOffsets[i][intConstants[2]]].depth2
						&& this.cells[ref / intConstants[0]][ref % intConstants[0]].depth2
						== this.cells[(ref / intConstants[0]) + this.pairRowOffsets[i][intConstants[5]]][(ref % intConstants[0]) + this.pairColOffsets[i][intConstants[5]]].depth2) {
					return intConstants[5] != 0;
				}
			}
			return intConstants[2] != 0;
		}
		return intConstants[2] != 0;
	}

	/**
	 * Scans every cell against every shape pattern. It returns the positive flag as soon as one
	 * cell and both of its in-bounds partners share a tile type. That is side × side × patterns
	 * tests at most.
	 */
	private boolean hasAnyMatch() {
		for (int row = intConstants[2]; row < intConstants[0]; row++) {
			for (int col = intConstants[2]; col < intConstants[0]; col++) {
				for (int k = intConstants[2]; k < this.shapeColOffsets.length; k++) {
					if (row + this.shapeRowOffsets[k][intConstants[2]] >= 0
							&& row + this.shapeRowOffsets[k][intConstants[2]] < intConstants[0]
							&& row + this.shapeRowOffsets[k][intConstants[5]] >= 0
							&& row + this.shapeRowOffsets[k][intConstants[5]] < intConstants[0]
							&& col + this.shapeColOffsets[k][intConstants[2]] >= 0
							&& col + this.shapeColOffsets[k][intConstants[2]] < intConstants[0]
							&& col + this.shapeColOffsets[k][intConstants[5]] >= 0
							&& col + this.shapeColOffsets[k][intConstants[5]] < intConstants[0]
							&& this.cells[row][col].depth2 == this.cells[row + this.shapeRowOffsets[k][intConstants[2]]][col + this.shapeColOffsets[k][intConstants[2]]].depth2
							&& this.cells[row][col].depth2 == this.cells[row + this.shapeRowOffsets[k][intConstants[5]]][col + this.shapeColOffsets[k][intConstants[5]]].depth2) {
						return intConstants[5] != 0;
					}
				}
			}
		}
		return intConstants[2] != 0;
	}

	/**
	 * The order is required: layoutHitZones sets cellSize, barWidth and the origin, which
	 * refreshUnits and initCells read. The turn deadline begins at turnSeconds * intConstants[26]
	 * ms from now.
	 */
	public final void startMatch(int endTurnCode, int elapsedTime, byte[][] boardState) {
		GameScreen3.drawTransition();
		super.resetBoard();
		this.transitioning = intConstants[2] != 0;
		this.turnOwner = endTurnCode;
		BaseScreen2.turnSeconds = elapsedTime;
		this.nextScreen = null;
		this.pauseScreen = null;
		this.phase = intConstants[1];
		BaseScreen2.turnDeadline
				= System.currentTimeMillis()
				+ BaseScreen2.turnSeconds * intConstants[26];
		if (GameMidlet.player.id == this.turnOwner) {
			this.resolvePending = intConstants[5] != 0;
		}
		layoutHitZones();
		refreshUnits();
		BaseScreen2.playing = intConstants[5] != 0;
		this.targetCell = intConstants[1];
		initCells(boardState);
		Game.repaintAll();
	}

	@Override
	public final void layoutHitZones() {
		super.layoutHitZones();
		if (Game.screenHeight > intConstants[22]) {
			this.cellSize
					= intConstants[23] * ScreenBase.cellSize;
			this.cellSpriteSize
					= (byte) (intConstants[23] * ScreenBase.cellSize);
		} else {
			this.cellSize = intConstants[3];
			this.cellSpriteSize = (byte) intConstants[3];
		}
		this.barWidth = intConstants[24] * ScreenBase.cellSize;
		if (this.matchPhase == intConstants[1]
				|| !BaseScreen2.playing) {
			this.originX = (Game.screenWidth
					- (this.cellSize << intConstants[7]))
					/ intConstants[4];
		}
		this.originY = (this.cellSize / intConstants[4]) + intConstants[4];
		if (Game.screenWidth < intConstants[25]) {
			this.originY = intConstants[2];
		}
	}

	public final void closeBoard() {
		leaveScreen();
	}

	/**
	 * Steps run in order. Removed cells are flagged and, on tall canvases, merged into score
	 * flashes. Each flagged cell emits its effect and is emptied, and columns are shifted down.
	 * Server refills then overwrite by flat index, which is why they must follow the shift. Last
	 * come the combo and bonus texts and the attack on the damaged fighter.
	 */
	public final void applyMove(byte[] removedKeys, Point3[] refillCells, byte score,
			Vector bonusScores) {
		for (int i = intConstants[2]; i < removedKeys.length; i++) {
			this.cells[removedKeys[i] / intConstants[0]][removedKeys[i]
					% intConstants[0]].dirty = intConstants[5] != 0;
			if (Game.canvasHeight > intConstants[57]) {
				boolean merged = intConstants[2] != 0;
				for (int j = intConstants[2];
						j < this.scoreFlashes.size(); j++) {
					Level fx = (Level) this.scoreFlashes.elementAt(j);
					// Flashes merge by tile type. The first red removed creates a flash with
					// lifetime intConstants[24] and count 1; each further red adds
					// intConstants[19] to the lifetime and 1 to the count shown.
					if (fx.depth2 == this.cells[removedKeys[i]
							/ intConstants[0]][removedKeys[i]
									% intConstants[0]].depth2) {
						fx.score += intConstants[19];
						merged = intConstants[5] != 0;
						fx.mode += intConstants[5];
						break;
					}
				}
				if (!merged) {
					Level fx = new Level();
					fx.depth2 = this.cells[removedKeys[i]
							/ intConstants[0]][removedKeys[i]
									% intConstants[0]].depth2;
					fx.score = intConstants[24];
					fx.mode = (byte) intConstants[5];
					fx.initialLevel = this.turnOwner;
					this.scoreFlashes.addElement(fx);
				}
			}
		}
		for (int r = intConstants[2]; r < intConstants[0]; r++) {
			for (int c = intConstants[2]; c < intConstants[0]; c++) {
				if (this.cells[r][c].dirty) {
					this.cells[r][c].dirty = intConstants[2] != 0;
					emitHitEffect(
							this.cells[r][c].posX + intConstants[15],
							this.cells[r][c].posY + intConstants[15],
							this.cells[r][c].depth2);
					this.cells[r][c].depth2 = (short) intConstants[1];
				}
			}
		}
		shiftColumnsDown();
		for (int i = intConstants[2]; i < refillCells.length; i++) {
			int cell = refillCells[i].z;
			this.cells[cell / intConstants[0]][cell % intConstants[0]].depth2 = refillCells[i].height;
		}
		if (score > intConstants[5]) {
			Game.showFloatingText(
					countPrefix.concat(String.valueOf(score)),
					Game.centerX,
					Game.centerY,
					intConstants[1],
					intConstants[5], intConstants[19]);
		}
		if (bonusScores.size() > 0) {
			for (int i = intConstants[2];
					i < bonusScores.size(); i++) {
				// Bonus texts share one position, and the last argument grows by intConstants[32]
				// for each item.
				Game.showFloatingText((String) bonusScores.elementAt(i),
						Game.centerX,
						Game.centerY
						+ intConstants[24],
						intConstants[1], intConstants[5],
						i * intConstants[32]);
			}
		}
		for (int i = intConstants[2]; i < intConstants[4]; i++) {
			Actor3 a;
			(a = (Actor3) BaseScreen2.actors.elementAt(i)).setAlt(intConstants[8]);
			// Each fighter that is not the turn owner and has taken damage is attacked. The owner
			// walks to it unless it is already idle, and is then marked idle so the attack cycle
			// in onHide starts. Armor on the target starts the blink countdown used by paintUnits.
			if (a.id != this.turnOwner
					&& a.damageTaken > 0) {
				Actor3 sub;
				if ((sub = BaseScreen2.findActor(this.turnOwner)).state2 != intConstants[1]) {
					sub.moveTo(a.posX, a.posY);
				}
				sub.state2 = intConstants[1];
				if (a.armor > 0) {
					a.armorBlink = (byte) intConstants[19];
				}
			}
		}
		Game.repaintAll();
	}

	/**
	 * Draws an intConstants[13] by intConstants[13] checkerboard starting one cell above and left
	 * of the origin. The colour depends on whether i and j have the same parity. Two nested
	 * outlines frame it.
	 */
	public final void drawBoardBackground(Graphics g) {
		g.setClip(this.originX - this.cellSize / intConstants[4],
				this.originY - this.cellSize / intConstants[4],
				(this.cellSize << intConstants[7]) + this.cellSize + intConstants[5],
				(this.cellSize << intConstants[7]) + this.cellSize + intConstants[5]);
		for (int i = intConstants[2]; i < intConstants[13]; i++) {
			for (int j = intConstants[2]; j < intConstants[13]; j++) {
				if (j % intConstants[4] == i % intConstants[4]) {
					g.setColor(intConstants[42]);
				} else {
					g.setColor(intConstants[43]);
				}
				g.fillRect((this.originX - this.cellSize)
						+ (i * this.cellSize), (this.originY + (j * this.cellSize)) - this.cellSize,
						this.cellSize, this.cellSize);
			}
		}
		g.setColor(intConstants[2]);
		g.drawRect(this.originX - this.cellSize / intConstants[4],
				this.originY - this.cellSize / intConstants[4],
				(this.cellSize << intConstants[7]) + this.cellSize, (this.cellSize << intConstants[7]) + this.cellSize);
		g.drawRect(
				this.originX - this.cellSize / intConstants[4] + intConstants[5],
				this.originY - this.cellSize / intConstants[4]
				+ intConstants[5],
				(this.cellSize << intConstants[7])
						+ this.cellSize - intConstants[4],
				(this.cellSize << intConstants[7])
						+ this.cellSize - intConstants[4]);
	}

	/**
	 * Ignored once the result panel is up. For the local player, needsRefill must be set before
	 * markMatches reads it, and pendingReset makes the next landing scan for matches again. An
	 * opponent's swap is replayed locally; a sentinel endTurnCode clears swapPending, so onHide
	 * never judges that swap or sends it back.
	 */
	public final void onSwapResult(int endTurnCode, int target, int selected) {
		if (!this.transitioning) {
			Sprite tgt;
			if ((tgt = BaseScreen2.findActor(endTurnCode)) != null
					&& tgt.state == intConstants[8]) {
				tgt.state = (byte) intConstants[2];
			}
			if (endTurnCode == GameMidlet.player.id) {
				this.needsRefill = intConstants[5] != 0;
				markMatches();
				this.pendingReset = intConstants[5] != 0;
			} else {
				this.nextScreen = BaseScreen2.waitMenu;
				this.pauseScreen = null;
				this.targetCell = target;
				this.selectedCell = selected;
				swapCells();
				if (endTurnCode == intConstants[1]) {
					this.swapPending = intConstants[2] != 0;
					this.targetCell = intConstants[1];
				}
			}
		}
	}

	/**
	 * Arms the given pair and attempts the swap. It reports whether swapCells actually started
	 * one, and disarms the target when it did not.
	 */
	public final boolean trySwap(int selectedCell, int targetCell) {
		this.selectedCell = selectedCell;
		this.targetCell = targetCell;
		swapCells();
		if (!this.swapPending) {
			this.targetCell = intConstants[1];
			return intConstants[2] != 0;
		}
		return intConstants[5] != 0;
	}

	@Override
	public final void onHide() {
		super.onHide();
		if (!BaseScreen2.playing && !BaseScreen2.showingResult) {
			updateIdle();
			return;
		}
		// This also refreshes BaseScreen2.now, which renderFrame uses for the countdown. A timeout
		// only ends the level when the player held an active turn, after logging busy and
		// swapPending.
		if (BaseScreen2.turnDeadline != 0L
				&& (BaseScreen2.now = System.currentTimeMillis()) > BaseScreen2.turnDeadline) {
			BaseScreen2.turnDeadline = 0L;
			if (this.turnOwner == GameMidlet.player.id
					&& this.nextScreen == this.playState) {
				DebugLog.log(
						new StringBuilder(logPrefix)
								.append(this.busy)
								.append(logSeparator)
								.append(this.swapPending)
								.append(")")
								.toString());
				exitLevel();
			}
		}
		boolean stillMoving = intConstants[2] != 0;
		boolean done = intConstants[2] != 0;
		for (int i = intConstants[30]; i >= 0; i--) {
			if (this.cells[i / intConstants[0]][i % intConstants[0]] != null
					&& this.cells[i / intConstants[0]][i % intConstants[0]].alpha == intConstants[5]) {
				Level layer = this.cells[i / intConstants[0]][i % intConstants[0]];
				int status;
				// A cell already at (cellX, cellY) reports done. One close enough that half the
				// gap rounds to at most intConstants[5] snaps there but only reports done on the
				// next call. Any other cell moves by the gap divided by intConstants[4].
				if (layer.posX == layer.cellX && layer.posY == layer.cellY) {
					status = intConstants[1];
				} else if (Math.abs((layer.cellX - layer.posX) / intConstants[4]) <= intConstants[5]
						&& Math.abs((layer.cellY - layer.posY) / intConstants[4]) <= intConstants[5]) {
					layer.posX = layer.cellX;
					layer.posY = layer.cellY;
					status = intConstants[2];
				} else {
					if (layer.posX != layer.cellX) {
						layer.posX += (layer.cellX - layer.posX) / intConstants[4];
					}
					if (layer.posY != layer.cellY) {
						layer.posY += (layer.cellY - layer.posY) / intConstants[4];
					}
					status = MathUtil.distance(layer.posX, layer.posY, layer.cellX, layer.cellY)
							<= layer.frame / intConstants[9] ? intConstants[4] : intConstants[5];
				}
				if (status == intConstants[1]) {
					this.cells[i / intConstants[0]][i % intConstants[0]].alpha = (byte) intConstants[2];
					done = intConstants[5] != 0;
				} else {
					stillMoving = intConstants[5] != 0;
				}
			}
		}
		// Once a slide finishes on a pending swap, a swap that gives neither cell a line is
		// swapped back, and the commands return. A swap that does give one is only sent on the
		// player's turn, with target before selected.
		if (done && this.swapPending) {
			if (!hasMatchAt(this.selectedCell) && !hasMatchAt(this.targetCell)) {
				int x = this.selectedCell;
				this.selectedCell = this.targetCell;
				this.targetCell = x;
				swapCells();
				this.nextScreen = this.playState;
				this.pauseScreen = this.pausedState;
				NavigationState.addPending(this.selectedCell, this.targetCell);
			} else if (this.turnOwner == GameMidlet.player.id) {
				PacketWriter.getInstance().sendIntPair(this.targetCell, this.selectedCell);
			}
			this.swapPending = intConstants[2] != 0;
			this.targetCell = intConstants[1];
		}
		if (!stillMoving) {
			boolean falling = intConstants[2] != 0;
			// Each falling cell moves sideways by timer, which shrinks by one toward zero per
			// call. offsetY gains intConstants[4] per call as gravity, and the cell stops exactly
			// at its resting y in initialLevel.
			for (int i = intConstants[30]; i >= 0; i--) {
				Level fx = this.cells[i / intConstants[0]][i % intConstants[0]];
				if (fx != null && fx.active) {
					fx.posX += fx.timer;
					if (fx.timer > intConstants[5] || fx.timer < intConstants[1]) {
						fx.timer -= fx.timer / MathUtil.abs(fx.timer);
					}
					fx.posY += fx.offsetY;
					fx.offsetY += intConstants[4];
					if (fx.posY >= fx.initialLevel) {
						fx.posY = fx.initialLevel;
						fx.active = intConstants[2] != 0;
					} else {
						falling = intConstants[5] != 0;
					}
				}
			}
			// After the last landing, the player's turn either rescans for cascades (pendingReset)
			// or, at turn start (resolvePending), offers commands if a move exists. If none exists
			// a header-only packet goes out. busy is cleared for every turn owner.
			if (!falling && this.busy) {
				if (this.turnOwner == GameMidlet.player.id) {
					if (!this.resolvePending) {
						if (this.pendingReset) {
							markMatches();
						}
					} else if (hasAnyMatch()) {
						this.nextScreen = this.playState;
						this.pauseScreen = this.pausedState;
						NavigationState.requestStop();
					} else {
						PacketWriter.getInstance().sendHeaderOnlyP();
					}
					this.resolvePending = intConstants[2] != 0;
				}
				this.busy = intConstants[2] != 0;
			}
		}
		// Every intConstants[13] ticks this empties a square centred on (intConstants[8],
		// intConstants[8]) whose half-side is busyTimer / intConstants[13]. The square grows as
		// the timer advances, and the columns shift down once it reaches intConstants[27].
		if (this.busyTimer != intConstants[1]) {
			if (this.busyTimer % intConstants[13] == 0) {
				for (int x = intConstants[8] - this.busyTimer / intConstants[13];
						x < intConstants[8] + this.busyTimer / intConstants[13]; x++) {
					for (int y = intConstants[8] - this.busyTimer / intConstants[13];
							y < intConstants[8] + this.busyTimer / intConstants[13]; y++) {
						emitHitEffect(
								this.cells[x][y].posX + intConstants[15],
								this.cells[x][y].posY + intConstants[15],
								this.cells[x][y].depth2);
						this.cells[x][y].depth2 = (short) intConstants[1];
					}
				}
			}
			this.busyTimer += intConstants[4];
			if (this.busyTimer >= intConstants[27]) {
				shiftColumnsDown();
				this.busyTimer = intConstants[1];
			}
		}
		for (int i = intConstants[2]; i < this.particles.size(); i++) {
			Level p = (Level) this.particles.elementAt(i);
			// Markers count score up from 1 and are removed on reaching intConstants[7], so they
			// last a fixed number of calls.
			if (p.score > 0) {
				p.score += intConstants[5];
				if (p.score == intConstants[7]) {
					this.particles.removeElement(p);
					continue;
				}
			}
			if (!p.active) {
				// Steers the particle towards its target before moving it.
				int angle;
				if (MathUtil.abs((angle = MathUtil.atan2(p.cellX - p.posX, -(p.cellY - p.posY))) - p.offsetY)
						> intConstants[13]) {
					p.offsetY -= p.depth * p.alpha;
					p.offsetY = MathUtil.normalizeAngle(p.offsetY);
				} else {
					p.offsetY = angle;
					p.mode += intConstants[4];
				}
				// After the steering step, the animation frame in initialLevel wraps once it
				// reaches intConstants[8]. The particle is removed when the target is nearer than
				// one step of mode pixels.
				if (p.initialLevel >= intConstants[8]) {
					p.initialLevel = intConstants[2];
				}
				p.initialLevel += intConstants[5];
				int dx = p.mode * MathUtil.cos(p.offsetY) >> intConstants[13];
				int dy = -(p.mode * MathUtil.sin(p.offsetY)) >> intConstants[13];
				if (MathUtil.distance(p.posX, p.posY, p.cellX, p.cellY) >= p.mode) {
					p.posX += dx;
					p.posY += dy;
				} else {
					this.particles.removeElement(p);
				}
			} else {
				// Falling sparks use the same decaying sideways speed as cells but gain only
				// intConstants[5] speed per call. They are dropped once they pass the bottom of
				// the canvas.
				p.posX += p.timer;
				if (p.timer > intConstants[5] || p.timer < intConstants[1]) {
					p.timer -= p.timer / MathUtil.abs(p.timer);
				}
				p.posY += p.offsetY;
				p.offsetY += intConstants[5];
				if (p.alpha == intConstants[5] && p.initialLevel < intConstants[31]) {
					p.initialLevel += intConstants[5];
				}
				if (p.posY + this.originY > Game.canvasHeight) {
					this.particles.removeElement(p);
				}
			}
		}
		// Attack cycle for each fighter idle within intConstants[13] px of its target. The idle
		// phase starts the attack: the other fighter gets hit state, and the countdown begins at
		// intConstants[19], or intConstants[32] on playerTurn. When the countdown runs out the
		// fighter heads home, and the intConstants[6] phase resets faces and returns to idle.
		for (int i = intConstants[2]; i < intConstants[4]; i++) {
			Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(i);
			if (actor.state2 == intConstants[1]
					&& MathUtil.abs(actor.targetX - actor.posX) < intConstants[13]) {
				if (this.matchPhase == intConstants[6]) {
					this.matchPhase = (byte) intConstants[1];
					actor.state2 = intConstants[2];
					if (actor.id == this.phase) {
						actor.setFace((byte) intConstants[13]);
						actor.setAlt(intConstants[13]);
					} else {
						actor.state = (byte) intConstants[2];
						if (this.phase != intConstants[1]) {
							actor.setAlt(intConstants[12]);
						}
					}
					this.playerTurn = intConstants[2] != 0;
					if (actor.id == GameMidlet.player.id) {
						actor.previousState = (byte) intConstants[2];
					}
				} else if (actor.state2 == intConstants[1]) {
					if (actor.statusActive && Game.frameCount % intConstants[10] == intConstants[7]) {
						spawnParticles(actor.posX, actor.posY - actor.depth, intConstants[2]);
					}
					if (this.matchPhase != intConstants[1]) {
						if (this.matchPhase >= 0) {
							this.matchPhase -= intConstants[5];
							if (this.matchPhase == intConstants[1]) {
								this.matchPhase = (byte) intConstants[6];
								if (actor.id == GameMidlet.player.id) {
									actor.targetX = this.playerBaseX;
								} else {
									actor.targetX = this.enemyBaseX;
								}
							}
						}
					} else {
						for (int j = intConstants[2]; j < intConstants[4]; j++) {
							Actor3 inner = (Actor3) BaseScreen2.actors.elementAt(j);
							if (inner.id != actor.id) {
								inner.setAlt(intConstants[19]);
								inner.state = (byte) intConstants[8];
								inner.attacking = intConstants[5] != 0;
								actor.attacking = intConstants[5] != 0;
							}
						}
						this.matchPhase = (byte) intConstants[19];
						if (this.playerTurn) {
							this.matchPhase = (byte) intConstants[32];
						}
					}
				}
			}
			// hp moves toward hp + hpChange by at most maxHp / intConstants[33] + intConstants[5]
			// per call, without overshooting. With hpChange 7 and a step of 5, hp gains 5, then 2
			// on the next call. Mana uses the same step, also derived from maxHp.
			if (actor.hpChange > 0) {
				int step = actor.maxHp / intConstants[33] + intConstants[5];
				if (actor.hpChange - step < 0) {
					step = actor.hpChange;
				}
				actor.hpChange -= step;
				actor.hp += step;
			} else if (actor.hpChange < 0) {
				int step = actor.maxHp / intConstants[33] + intConstants[5];
				if (actor.hpChange + step > 0) {
					step = -actor.hpChange;
				}
				actor.hp -= step;
				actor.hpChange += step;
			}
			if (actor.manaChange > 0) {
				int step = actor.maxHp / intConstants[33] + intConstants[5];
				if (actor.manaChange - step < 0) {
					step = actor.manaChange;
				}
				actor.manaChange -= step;
				actor.mana += step;
			} else if (actor.manaChange < 0) {
				int step = actor.maxHp / intConstants[33] + intConstants[5];
				if (actor.manaChange + step > 0) {
					step = -actor.manaChange;
				}
				actor.mana -= step;
				actor.manaChange += step;
			}
		}
		// Each flash loses one lifetime point per call and is removed at zero.
		for (int i = intConstants[2]; i < this.scoreFlashes.size(); i++) {
			Level fx = (Level) this.scoreFlashes.elementAt(i);
			fx.score -= intConstants[5];
			if (fx.score <= 0) {
				this.scoreFlashes.removeElement(fx);
			}
		}
		// NavigationState sees the grid only after every move, fall and removal for this call has
		// been applied.
		NavigationState.loadBoardIfReady(this.cells);
	}
}

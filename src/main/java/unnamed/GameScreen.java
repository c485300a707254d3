/*
 * Runs a plot-and-unit board screen as one shared instance. Plots (tileUnits), units (movingUnits)
 * and item lists live in static fields. enterLevel and layoutBoard place the board, and
 * drawContent and paint draw it. update reads keypad and touch input each frame and queues target
 * plots in pendingMoves, which advancePendingMove turns into a walk. onHide advances timers and
 * starts the chosen action when the player stops; finishMoveAction then applies it and calls
 * processNextAction to run the next queued Task. Static callbacks such as addItemRecord,
 * applyUnitProduction and removeMonster merge server results into the shared lists, while
 * onCommand, onListCommand and onKeyReleased send requests through NetSender.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Most state is static, so static callbacks can change it without holding the screen; getInstance
 * creates the one instance on first use.
 */
public final class GameScreen extends GameScreen3
{
	public static int savedY;
	private MenuItem cursorButton;
	public static int cellScrollOffset;
	public static byte selectedSlot;
	/**
	 * Seed records the player can plant. setLevelData replaces the whole list, addItemRecord
	 * merges into it, and assignUnitToCell removes a record once its count reaches zero.
	 */
	private static Vector pendingItems;
	private int tutorialStep;
	private static MenuItem hudButton;
	/**
	 * resetCursor sets this when keypad or touch selection starts, and it returns to constants[26]
	 * when selection ends. advancePendingMove and the arrival logic in update only work through
	 * pendingMoves while it differs from constants[26].
	 */
	public static int pendingActionCell;
	public String displayName;
	public static Point3 spawnPoint;
	private static String encodedSpriteName;
	/**
	 * Tool, feed and building records. Each id is passed to findSpriteById, and most callers use
	 * the result without a null check, so every id here must exist in GameState.messages.
	 */
	public static Vector inventoryItems;
	private static MenuItem cancelButton;
	public static int moveCounter;
	public static int playerLevel;
	private int animationFrame;
	public static TileSheet buildIconSprite;
	public static int currentPlayerId;
	private static String encodedLogPrefix;
	public static boolean soundEnabled;
	private static MenuItem confirmButton;
	/**
	 * The action the player is walking to or performing, with constants[26] meaning idle.
	 * setStateFrom sets it, onHide counts stateTimer while it is set, and finishMoveAction returns
	 * it to idle. It is also the row index into animationFrameTable.
	 */
	public static byte currentState;
	public static TileSheet selectIconSprite;
	private static MenuItem idleButton;
	private int stateTimer;
	private static String encodedUnknownName;
	private static MenuItem endTurnButton;
	private static MenuItem backButton;
	private long lastTickTime;
	Monster activeMonster;
	private boolean autoMode;
	public static Point3 mapOrigin;
	public static byte difficulty;
	public static boolean dirtyLayout;
	public static String versionLabel;
	/**
	 * Queues of Level particles made by spawnUnitsFor. Their sizes are subtracted from the stock
	 * shown in the unit item menu, so items already in flight are not offered again. enterLevel
	 * empties them when another player's board is entered.
	 */
	public static Vector[] cellBuildQueues;
	private static String encodedLogPrefix2;
	/**
	 * Plots queued during selection: x and y are cell coordinates, and z is the plot's index in
	 * tileUnits. The head is the current walk target; update's arrival block removes it once
	 * handled.
	 */
	private Vector pendingMoves;
	/**
	 * Set while a touch holds a plot; it stops onHide from calling updateCursorTarget, so the
	 * touched cell stays selected.
	 */
	public static boolean boardDirty;
	private boolean holdingTouch;
	public static Image panelImage;
	/**
	 * Start of the current action's timing in tenths of a second, or -1 when not started. onHide
	 * sets it on the first idle frame of an action and finishMoveAction resets it.
	 */
	private long touchStartTime;
	/**
	 * Set when a walk toward a queued or tapped plot begins. The arrival block in update runs once
	 * the player stands on its target, then clears it.
	 */
	private boolean returningToBase;
	/**
	 * Tile ids by frame number for ordinary plots. setCellSprite reads from here unless the plot's
	 * rank is constants[2], in which case it uses alternateFrameTable.
	 */
	private byte[] tileTypes;
	public static int mapWidthCells;
	/**
	 * In dragging mode, growing plots are queued for tending and ripe ones for harvest; outside
	 * it, only plots that are not growing are queued.
	 */
	private boolean dragging;
	/**
	 * Set while the unit care walk of onListCommand 10 runs. processNextAction then continues the
	 * walk instead of running queued tasks, and onHide stops retargeting the cursor.
	 */
	public static boolean cheatsEnabled;
	public static TileSheet smallSprite;
	/**
	 * Plots of the current board in board order. A plot's index here is also the index cellIndexAt
	 * returns for its cell and the index sent to the server.
	 */
	public static Vector tileUnits;
	private static int rotationTimer;
	public static Image[] frameImages;
	public static Image coinImage;
	public Vector menuItems;
	public static Vector movingUnits;
	private Point3 selectedTile;
	public static TileSheet cellSprite;
	public static int pendingActionType;
	/**
	 * Number of plot slots in each block of unitCells; slot j of block i is plot index i *
	 * cellsPerRow + j.
	 */
	private static int cellsPerRow;
	private long lastSaveTime;
	private static final byte[][] animationFrameTable;
	public static Vector soldItems;
	public static int savedX;
	public static Point3 cursorPoint;
	/**
	 * First-in, first-out list of Task objects that queueAction stores while an action runs;
	 * processNextAction runs and removes the head after each action ends.
	 */
	private Vector pendingActions;
	public static TileSheet tileSprite;
	public static Vector rewardItems;
	public static Vector targetList;
	public static Point3 cursorCellPoint;
	/**
	 * Top-left cell of each plot block; layoutBoard and cellIndexAt both derive every slot's cell
	 * from these origins.
	 */
	public Point3[] unitCells;
	/**
	 * Index into tileUnits of the keypad cursor, or constants[26] when keypad selection is off.
	 * update moves it, and drawContent draws the marker over that plot.
	 */
	public static int cursorCell;
	public static Vector unitSlotPoints;
	public static short maxUnits;
	public static Pickup selectedCityData;
	private static String encodedConstantData;
	private static String encodedCoinName;
	private int frameCounter2;
	public static byte gameMode;
	private Vector shadowItems;
	private MenuItem mapButton;
	/**
	 * Integer table unpacked from encodedConstantData. Nearly every number in this class is read
	 * from it, including array sizes and the constants[26] not-found marker, so it must be filled
	 * before any other static initialiser step.
	 */
	private static int[] constants;
	public static GameScreen instance;
	private static String encodedLogSeparator;
	/**
	 * Rows per column inside a block: slot j sits j / tileSize columns right of the block origin
	 * and j % tileSize rows down.
	 */
	private static int tileSize;
	public static int turnCount;
	public static Image bannerImage2;
	public static TileSheet statusSprite;
	/**
	 * True in selection mode (resetCursor sets it, onCommand 5 clears it). While true, touch
	 * releases queue plots instead of running the context button.
	 */
	private boolean dragHeld;
	private static String encodedPanelName;
	public static byte currentAnimFrame;
	private static int guardValue;
	private byte[] alternateFrameTable;
	private static String encodedBannerName;

	static
	{
		// initStrings must run first because decodeConstants reads encodedConstantData, and every
		// later statement in this block indexes constants.
		initStrings();
		decodeConstants();
		pendingItems = new Vector();
		inventoryItems = new Vector();
		soldItems = new Vector();
		movingUnits = new Vector();
		// Sized from the table. The constructor creates only the slots at constants[3] and
		// constants[4], and those are the only slots any method here touches.
		cellBuildQueues = new Vector[constants[2]];
		cheatsEnabled = constants[3] != 0;
		soundEnabled = constants[3] != 0;
		currentState = (byte) constants[26];
		cellsPerRow = constants[51];
		tileSize = constants[16];
		pendingActionType = constants[26];
		cursorCell = constants[26];
		rotationTimer = constants[3];
		// per-state animation frames, indexed by currentState and animationFrame
		byte[][] frames = new byte[constants[11]][];
		int index0 = constants[3];
		byte[] frame0 = new byte[constants[44]];
		frame0[constants[3]] = (byte) constants[3];
		frame0[constants[4]] = (byte) constants[3];
		frame0[constants[2]] = (byte) constants[3];
		frame0[constants[10]] = (byte) constants[3];
		frame0[constants[16]] = (byte) constants[3];
		frame0[constants[11]] = (byte) constants[4];
		frame0[constants[30]] = (byte) constants[4];
		frame0[constants[9]] = (byte) constants[4];
		frame0[constants[22]] = (byte) constants[4];
		frame0[constants[6]] = (byte) constants[4];
		// In every row, the five slots at constants[3], [4], [2], [10] and [16] share one value
		// and the five at [11], [30], [9], [22] and [6] share another. currentAnimFrame therefore
		// takes one of two values per state, depending on the slot animationFrame lands on.
		frames[index0] = frame0;
		int index1 = constants[4];
		byte[] frame1 = new byte[constants[44]];
		frame1[constants[3]] = (byte) constants[2];
		frame1[constants[4]] = (byte) constants[2];
		frame1[constants[2]] = (byte) constants[2];
		frame1[constants[10]] = (byte) constants[2];
		frame1[constants[16]] = (byte) constants[2];
		frame1[constants[11]] = (byte) constants[10];
		frame1[constants[30]] = (byte) constants[10];
		frame1[constants[9]] = (byte) constants[10];
		frame1[constants[22]] = (byte) constants[10];
		frame1[constants[6]] = (byte) constants[10];
		frames[index1] = frame1;
		int index2 = constants[2];
		byte[] frame2 = new byte[constants[44]];
		frame2[constants[3]] = (byte) constants[16];
		frame2[constants[4]] = (byte) constants[16];
		frame2[constants[2]] = (byte) constants[16];
		frame2[constants[10]] = (byte) constants[16];
		frame2[constants[16]] = (byte) constants[16];
		frame2[constants[11]] = (byte) constants[11];
		frame2[constants[30]] = (byte) constants[11];
		frame2[constants[9]] = (byte) constants[11];
		frame2[constants[22]] = (byte) constants[11];
		frame2[constants[6]] = (byte) constants[11];
		frames[index2] = frame2;
		int index3 = constants[10];
		byte[] frame3 = new byte[constants[44]];
		frame3[constants[3]] = (byte) constants[30];
		frame3[constants[4]] = (byte) constants[30];
		frame3[constants[2]] = (byte) constants[30];
		frame3[constants[10]] = (byte) constants[30];
		frame3[constants[16]] = (byte) constants[30];
		frame3[constants[11]] = (byte) constants[9];
		frame3[constants[30]] = (byte) constants[9];
		frame3[constants[9]] = (byte) constants[9];
		frame3[constants[22]] = (byte) constants[9];
		frame3[constants[6]] = (byte) constants[9];
		frames[index3] = frame3;
		int index4 = constants[16];
		byte[] frame4 = new byte[constants[44]];
		frame4[constants[3]] = (byte) constants[22];
		frame4[constants[4]] = (byte) constants[22];
		frame4[constants[2]] = (byte) constants[22];
		frame4[constants[10]] = (byte) constants[22];
		frame4[constants[16]] = (byte) constants[22];
		frame4[constants[11]] = (byte) constants[6];
		frame4[constants[30]] = (byte) constants[6];
		frame4[constants[9]] = (byte) constants[6];
		frame4[constants[22]] = (byte) constants[6];
		frame4[constants[6]] = (byte) constants[6];
		frames[index4] = frame4;
		animationFrameTable = frames;
		pendingActionCell = constants[26];
		boardDirty = constants[3] != 0;
		dirtyLayout = constants[3] != 0;
		savedX = constants[26];
		savedY = constants[26];
		maxUnits = (short) constants[3];
	}

	public GameScreen()
	{
		// Builds the two tile-id tables first, because the setCellSprite calls made during layout
		// read them by frame number.
		byte[] types = new byte[constants[11]];
		types[constants[3]] = (byte) constants[12];
		types[constants[4]] = (byte) constants[13];
		types[constants[2]] = (byte) constants[14];
		types[constants[10]] = (byte) constants[15];
		types[constants[16]] = (byte) constants[17];
		tileTypes = types;
		byte[] altTypes = new byte[constants[11]];
		altTypes[constants[3]] = (byte) constants[12];
		altTypes[constants[4]] = (byte) constants[18];
		altTypes[constants[2]] = (byte) constants[19];
		altTypes[constants[10]] = (byte) constants[20];
		altTypes[constants[16]] = (byte) constants[21];
		alternateFrameTable = altTypes;
		pendingActions = new Vector();
		menuItems = new Vector();
		dragHeld = constants[3] != 0;
		dragging = constants[3] != 0;
		touchStartTime = -1L;
		pendingMoves = new Vector();
		holdingTouch = constants[3] != 0;
		frameCounter2 = constants[3];
		autoMode = constants[4] != 0;
		tutorialStep = constants[3];

		// Only getInstance constructs this class, so these queues are created once; enterLevel
		// later empties them instead of replacing them.
		cellBuildQueues[constants[3]] = new Vector();
		cellBuildQueues[constants[4]] = new Vector();

		// onShow creates hudButton and the context buttons before any input arrives. Resource
		// reads must stay between PackedResources.open and release, and showUnitMenuEntries
		// appends to menuItems, which was created above.
		onShow();
		PackedResources.open(StringTable.farmResources);
		panelImage = PackedResources.getImage(encodedPanelName);
		tileSprite = TileSheet.load("", constants[6] * ScreenBase.cellSize, constants[5] * ScreenBase.cellSize);
		PackedResources.release();
		showUnitMenuEntries();
		loadImages();
		backButton = new MenuItem(StringTable.back, constants[22]);
		endTurnButton = new MenuItem(StringTable.next, constants[6]);
		mapButton = new MenuItem(StringTable.next, constants[1], this);
		cursorButton = new MenuItem(StringTable.map, constants[23], this);
	}

	public final void tick2()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Clears both unit-type filters, the shadow list and the back command, then sends a move
		// request with constants[41]. onCommand 54 and onKeyReleased 18 both route here.
		Projectile.typeId2 = (short) constants[26];
		Actor2.mode = (short) constants[26];
		shadowItems = null;
		super.backScreen = null;
		PacketSender.getInstance().sendMoveRequest(constants[41], constants[3]);
	}

	private static void sendUnitCommand(Monster monster)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Sent for the board being viewed (currentPlayerId), which may be another player's rather
		// than the local player's.
		NetSender.getInstance().sendCommandB(currentPlayerId, monster.id);
	}

	private static Point3 findPointByType(Vector vector, int id)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Matches the z field, which addNearbyUnits sets to a unit type id; returns the first
		// matching slot point, or null.
		for (int i = constants[3]; i < vector.size(); i++)
		{
			Point3 point;
			if ((point = (Point3) vector.elementAt(i)).z == id)
			{
				return point;
			}
		}
		return null;
	}

	public static ItemRecord findRecordByCode(int code)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Searches rewardItems only; soldItems has its own lookup in findItemRecordById.
		for (int i = constants[3]; i < rewardItems.size(); i++)
		{
			ItemRecord record;
			if ((record = (ItemRecord) rewardItems.elementAt(i)).id == code)
			{
				return record;
			}
		}
		return null;
	}

	static void advancePendingMoveOf(GameScreen gameScreen)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Gives code outside the instance a way to call the private advancePendingMove.
		gameScreen.advancePendingMove();
	}

	private void layoutBoard()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Walks blocks and slots in the same order as cellIndexAt, so the plot at index i *
		// cellsPerRow + j always sits on the cell that cellIndexAt maps back to that index.
		for (int i = constants[3]; i < unitCells.length; i++)
		{
			for (int j = constants[3]; j < cellsPerRow; j++)
			{
				// Slots fill a block column by column: with tileSize 2, slot 0 is the origin, slot
				// 1 is one cell down, slot 2 is one cell right, and slot 3 is right and down.
				int cellX = unitCells[i].x + j / tileSize;
				int cellY = unitCells[i].y + j % tileSize;
				if (i * cellsPerRow + j < tileUnits.size())
				{
					// Marks the cell with flag constants[28]; the touch handler and
					// updateCursorTarget test this flag to recognise a plot.
					WorldMap.setCellFlag(cellX, cellY, (byte) constants[28]);
					TimedTile tile;
					(tile = (TimedTile) tileUnits.elementAt(i * cellsPerRow + j)).focusId = (short) (i * cellsPerRow + j);
					// Pixel x is the cell's left edge plus cellSizeValue / constants[2], and pixel
					// y is its top plus constants[23]; drawContent positions the cursor marker
					// from these values.
					tile.cellX = cellX;
					tile.cellY = cellY;
					((Drawable) tile).posX = cellX * WorldMap.cellSizeValue + WorldMap.cellSizeValue / constants[2];
					((Drawable) tile).posY = cellY * WorldMap.cellSizeValue + constants[23];
					// refreshCell derives the growth stage and tile id from the stored elapsed
					// time before the plot becomes visible.
					refreshCell(i * cellsPerRow + j);
					WorldMap.effectsList.addElement(tile);
				}
				else
				{
					// The first slot past the last plot gets a coin entity. handleCellTap treats a
					// tap on that index, equal to tileUnits.size(), as the separate action that
					// sends command A.
					if (i * cellsPerRow + j == tileUnits.size())
					{
						WorldMap.effectsList.addElement(new MapEntity(constants[43], cellX * WorldMap.cellSizeValue + constants[25],
								cellY * WorldMap.cellSizeValue + constants[25], coinImage.getWidth()));
						WorldMap.setCellFlag(cellX, cellY, (byte) constants[28]);
						WorldMap.sortByY(WorldMap.effectsList);
					}
					// A cell whose tile equals tileTypes[constants[3]] ends the whole layout,
					// skipping any further blocks after a final depth sort.
					if (WorldMap.cellTiles[cellY * WorldMap.mapWidth + cellX] == tileTypes[constants[3]])
					{
						WorldMap.sortByY(WorldMap.effectsList);
						return;
					}
					// Otherwise, in a block without plots, only the block's origin cell gets tile
					// id constants[16].
					if (cellX == unitCells[i].x && cellY == unitCells[i].y)
					{
						WorldMap.cellTiles[cellY * WorldMap.mapWidth + cellX] = (short) constants[16];
					}
				}
			}
		}
		// Sorting by y makes the new plots and the coin draw in depth order with the other
		// effects.
		WorldMap.sortByY(WorldMap.effectsList);
	}

	public static void returnToMainMenu()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Only acts on the two home level ids, constants[0] and constants[45]; elsewhere the call
		// does nothing.
		if (WorldMap.levelId == constants[0] || WorldMap.levelId == constants[45])
		{
			Game.pendingScreen = null;
			Game.showMessage(StringTable.returnPrompt, constants[62], null);
		}
	}

	private void queueAction(Task action)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// While an action is in progress the task waits in pendingActions until finishMoveAction
		// calls processNextAction. When idle it runs at once, so tasks never overlap.
		if (currentState != constants[26])
		{
			pendingActions.addElement(action);
			return;
		}
		action.run2();
	}

	private void finishMoveAction()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Removes the marker entities of kind constants[46] that onHide placed beside the player
		// when the action started.
		for (int i = constants[3]; i < WorldMap.effectsList.size(); i++)
		{
			if (((MapEntity) WorldMap.effectsList.elementAt(i)).kind == constants[46])
			{
				WorldMap.effectsList.removeElementAt(i);
				if (i > 0)
				{
					i--;
				}
			}
		}
		// Resetting to -1 lets onHide time the next action and place a new marker.
		touchStartTime = -1L;
		int cellIndex = constants[26];
		// Finds the plot on the selected cell by scanning tileUnits; if none matches, cellIndex
		// stays constants[26] and the action is dropped without effect.
		if (selectedTile != null)
		{
			int tileY = selectedTile.y;
			int tileX = selectedTile.x;
			int size = tileUnits.size();
			int index = constants[3];
			while (true)
			{
				int found;
				if (index >= size)
				{
					found = constants[26];
				}
				else
				{
					TimedTile tile;
					if ((tile = (TimedTile) tileUnits.elementAt(index)).cellX != tileX || tile.cellY != tileY)
					{
						index++;
						continue;
					}
					found = index;
				}
				cellIndex = found;
				break;
			}
		}
		if (cellIndex == constants[26])
		{
			currentState = (byte) constants[26];
			((Sprite) GameMidlet.player).state = (byte) constants[3];
			GameMidlet.player.routeLength = constants[3];
			processNextAction();
			return;
		}
		// Only applied when no item action was chosen; onListCommand 6 already sent item use to
		// the server when it set pendingActionType.
		if (pendingActionType == constants[26])
		{
			TimedTile tile = (TimedTile) tileUnits.elementAt(cellIndex);
			switch (currentState)
			{
			// Case 0 clears the plot: frame constants[4], stage reset, tile synced, and the server
			// told only if a seed was present. These are the steps of clearCellAt plus the
			// tutorial hook.
			case 0:
				setCellSprite(tile, constants[4]);
				tile.growthStage = constants[3];
				WorldMap.cellTiles[tile.cellY * WorldMap.mapWidth + tile.cellX] = (short) tile.tileId;
				if (tile.seedId != constants[26])
				{
					NetSender.getInstance().sendCommandP(currentPlayerId, cellIndex, constants[26]);
				}
				tile.seedId = constants[26];
				if (Game.tutorialEnabled)
				{
					GameScreen4.startGame();
				}
				break;
			// Case 1 puts the plot back on frame constants[16], clears its flag and sends command
			// N with constants[50] for this plot.
			case 1:
				setCellSprite(tile, constants[16]);
				tile.flag = constants[3] != 0;
				WorldMap.cellTiles[tile.cellY * WorldMap.mapWidth + tile.cellX] = (short) tile.tileId;
				NetSender.getInstance().sendCommandN(currentPlayerId, cellIndex, constants[50]);
				break;
			default:
				break;
			}
		}
		// Every path that reaches a plot ends idle, with no action type or selection, and then
		// starts the next queued task or pending move.
		pendingActionType = constants[26];
		selectedTile = null;
		currentState = (byte) constants[26];
		GameMidlet.player.routeLength = constants[3];
		((Sprite) GameMidlet.player).state = (byte) constants[3];
		processNextAction();
	}

	public final void showMessage(byte flag, String text)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Game.showConfirm(text, new SetFlagAction(this, flag));
	}

	@Override
	public final void onShow()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// updateCursorTarget compares pauseScreen with these buttons by identity, so they must
		// stay these exact instances.
		idleButton = new MenuItem(StringTable.select, constants[3]);
		hudButton = new MenuItem(StringTable.menu, constants[9]);
		cancelButton = new MenuItem(null, constants[2]);
		confirmButton = new MenuItem(null, constants[10]);
		super.nextScreen = hudButton;
	}

	public static void loadImages()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// cellSprite doubles as the loaded flag: later calls, including the constructor's, return
		// without reopening the resource pack.
		if (cellSprite == null)
		{
			PackedResources.open(StringTable.farmResources);
			coinImage = PackedResources.getImage(encodedCoinName);
			cellSprite = TileSheet.load(encodedSpriteName, constants[0] * ScreenBase.cellSize, constants[0] * ScreenBase.cellSize);
			statusSprite = TileSheet.load("", constants[1] * ScreenBase.cellSize, constants[1] * ScreenBase.cellSize);
			(frameImages = new Image[constants[2]])[constants[3]] = PackedResources.getImage("");
			frameImages[constants[4]] = PackedResources.getImage("");
			selectIconSprite = TileSheet.load("", constants[5] * ScreenBase.cellSize,
					constants[6] * ScreenBase.cellSize);
			buildIconSprite = TileSheet.load("", constants[7] * ScreenBase.cellSize,
					constants[8] * ScreenBase.cellSize);
			smallSprite = TileSheet.load("", constants[5] * ScreenBase.cellSize,
					constants[5] * ScreenBase.cellSize);
			bannerImage2 = PackedResources.getImage(encodedBannerName);
			PackedResources.release();
		}
	}

	@Override
	public final void drawContent(Graphics graphics)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Game.world.renderWorld(graphics);
		Game.world.paintEntities(graphics);

		// The keypad cursor takes priority. The marker bobs over plot cursorCell: frameCounter2
		// rises by constants[4] per frame and wraps at constants[22], and frameCounter2 /
		// constants[2] gives the vertical offset before scaling by ScreenBase.cellSize.
		if (cursorCell >= 0)
		{
			if (frameCounter2 >= constants[22])
			{
				frameCounter2 = constants[3];
			}
			Drawable cell = (TimedTile) tileUnits.elementAt(cursorCell);
			graphics.drawImage(GameWorldScreen.tileImage, cell.posX * ScreenBase.cellSize,
					(cell.posY - constants[0] + frameCounter2 / constants[2]) * ScreenBase.cellSize,
					constants[10]);
			frameCounter2 += constants[4];
		}
		else if (Game.inputMode == 0 && cursorCellPoint != null && cursorCellPoint.x != constants[26]
				&& WorldMap.levelId != constants[41])
		{
			if (frameCounter2 >= constants[22])
			{
				frameCounter2 = constants[3];
			}
			// In input mode 0 the marker sits over cursorCellPoint, converted from cells to pixels
			// like layoutBoard's plot positions. An x of constants[26] means no plot lies in front
			// of the player, and then nothing is drawn.
			graphics.drawImage(GameWorldScreen.tileImage, (cursorCellPoint.x * WorldMap.cellSizeValue + WorldMap.cellSizeValue / constants[2])
					* ScreenBase.cellSize, (cursorCellPoint.y * WorldMap.cellSizeValue - constants[16]
					+ frameCounter2 / constants[2])
					* ScreenBase.cellSize, constants[10]);
			frameCounter2 += constants[4];
		}
		// The owner name is not drawn on level constants[41].
		if (WorldMap.levelId != constants[41])
		{
			Game.font.drawText(graphics, displayName, (cursorPoint.x + constants[55]) * ScreenBase.cellSize,
					(cursorPoint.y - constants[40]) * ScreenBase.cellSize + (ScreenBase.cellSize - constants[4]) * constants[9],
					constants[2]);
		}
		Game.paintFloaters(graphics);
		WorldMap.paintFrontEffects(graphics);
		MainHud.paint(graphics);
	}

	@Override
	public final void paint(Graphics graphics)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// The world is drawn first, then the base-class layer unless a tutorial exists and is
		// active, and overlays last so they stay on top.
		drawContent(graphics);
		if (Game.tutorial == null || !GameScreen4.active4)
		{
			super.paint(graphics);
		}
		Game.paintOverlays(graphics);
	}

	private void showBuildMenu()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Vector vector = new Vector();
		for (int i = constants[3]; i < pendingItems.size(); i++)
		{
			ItemRecord record;
			// Lists only seeds GameState still knows. Each entry is given the seed's position i in
			// pendingItems together with its record.
			if (GameState.findItem((record = (ItemRecord) pendingItems.elementAt(i)).id) != null)
			{
				vector.addElement(new ClipSprite(this, record.name + "(" + record.count
						+ ")", constants[9], i, record));
			}
		}
		showMenu(vector);
	}

	protected final void spawnUnitsFor(ItemRecord record, int queue)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Factor multiplied into each particle's speed: constants[4] when the player faces
		// direction 0, constants[26] otherwise.
		int direction = ((Sprite) GameMidlet.player).direction == 0 ? constants[4]
				: constants[26];
		// Stock left to spawn is the record count minus particles already queued. For example, a
		// count of 5 with 3 queued leaves 2, and nothing is spawned at 0 or below.
		int size = cellBuildQueues[queue].size();
		if (record.count - size <= 0)
		{
			Game.showMessage(StringTable.notEnoughItems);
			return;
		}
		// At most constants[10] particles per call, and never more than the stock left.
		for (int j = constants[3]; j < constants[10] && j < record.count - size; j++)
		{
			Level particle = new Level(((Drawable) GameMidlet.player).posX, ((Drawable) GameMidlet.player).posY
					- constants[38]);
			SpriteRenderer item = findSpriteById(record.id);
			particle.depth2 = record.id;
			particle.index = particle.offsetY = constants[2];
			particle.timer = -(constants[16] + MathUtil.randomInt(constants[10]));
			particle.speed = direction
					* (constants[2] + MathUtil.randomInt(constants[10]));
			particle.score = ((Drawable) GameMidlet.player).posY - constants[25]
					+ MathUtil.randomInt(constants[16]) * constants[11];
			// For items of target type constants[16], a tile id of constants[40] just below the
			// player gives the particle a different score range and a speed from the random part
			// only.
			if (item.targetType == constants[16])
			{
				int index = WorldMap.tileIndexAt(((Drawable) GameMidlet.player).posX,
						((Drawable) GameMidlet.player).posY + constants[39]);
				if (WorldMap.cellTiles[index] == constants[40])
				{
					particle.score = constants[35] + MathUtil.randomInt(constants[35]);
					particle.speed = direction
							* MathUtil.randomInt(constants[10]);
				}
			}
			// The particle also joins the foreground list so it is drawn; its FloatingEffect scene
			// refers back to this screen.
			particle.scene = new FloatingEffect(this, particle);
			cellBuildQueues[queue].addElement(particle);
			WorldMap.foregroundList.addElement(particle);
		}
	}

	private void queueSpawn(SpriteRenderer item, short itemId, Monster monster)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Spawning waits behind any running action, like every task passed to queueAction.
		queueAction(new EnterLevelCommand(this, item, itemId, monster));
	}

	public static void showValueChange(int before, int after, TimedTile tile, Monster monster)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Nothing is shown on level constants[41] or when the value did not change.
		if (WorldMap.levelId != constants[41] && before != after)
		{
			String text = "";
			// Only gains get an explicit plus; losses carry the minus of the difference itself, so
			// 10 to 14 shows +4 and 14 to 10 shows -4.
			if (after - before > 0)
			{
				text = text + "+";
			}
			int x;
			int y;
			// The position comes from the plot cell when a tile is given; otherwise it comes from
			// the monster, which must then be non-null.
			if (tile != null)
			{
				x = tile.cellX * WorldMap.cellSizeValue + WorldMap.cellSizeValue / constants[2];
				y = tile.cellY * WorldMap.cellSizeValue - WorldMap.cellSizeValue / constants[2];
			}
			else
			{
				x = monster.posX;
				y = ((Drawable) monster).posY - constants[42];
			}
			Game.showFloatingText(text + (after - before), x, y, constants[26], constants[3],
					constants[26]);
		}
	}

	public static void updateMovingUnits()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Holds one Point3 per WeightedUnit type: x is the id of the first unit of that type, z is
		// the type id.
		Vector groups = new Vector();
		for (int i = constants[3]; i < movingUnits.size(); i++)
		{
			Monster monster;
			GameConfig config = GameState.findQuest((monster = (Monster) movingUnits.elementAt(i)).typeId);
			if (monster instanceof WeightedUnit)
			{
				int found = constants[3];
				for (int j = constants[3]; j < groups.size(); j++)
				{
					Point3 point;
					if ((point = (Point3) groups.elementAt(j)).z == monster.typeId)
					{
						((WeightedUnit) monster).lane = point.x;
						found = constants[4];
						break;
					}
				}
				// A unit whose type was already seen reuses the first unit's id as its lane. For
				// example, two units of type 7 with ids 3 and 9 both end up in lane 3.
				if (found == 0)
				{
					((WeightedUnit) monster).lane = monster.id;
					groups.addElement(new Point3(monster.id, constants[3], monster.typeId));
				}
			}
			int stageTime;
			// The frame index is health2 divided by one stage length, config.seed * constants[49]
			// / constants[10]. For example, stage length 40 and health2 100 give frame 2, which is
			// then capped at constants[2]. A stage length of zero or less keeps the previous frame
			// index.
			if ((stageTime = config.seed * constants[49] / constants[10]) > 0)
			{
				monster.frameIndex = monster.health2 / stageTime;
			}
			if (monster.frameIndex > constants[2])
			{
				monster.frameIndex = constants[2];
			}
			// A health2 of constants[26], or category constants[10], forces frame constants[3]
			// whatever the division gave.
			if (monster.health2 == constants[26] || config.category == constants[10])
			{
				monster.frameIndex = constants[3];
			}
		}
	}

	private void handleCellTap()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		int index;
		// An index equal to the plot count is the coin slot that layoutBoard places after the last
		// plot; it closes menus and sends command A instead of acting on a plot.
		if ((index = cellIndexAt(cursorCellPoint.x, cursorCellPoint.y)) - tileUnits.size() == 0)
		{
			Game.closeMenus();
			NetSender.getInstance().sendCommandA(currentPlayerId);
			return;
		}
		if (index >= 0 && index < tileUnits.size())
		{
			TimedTile tile;
			// A ripe plot (growthStage constants[11]) is harvested at once.
			if ((tile = (TimedTile) tileUnits.elementAt(index)).growthStage == constants[11])
			{
				collectResource();
				return;
			}
			// An empty plot whose tile is still the bare frame-constants[4] tile of its rank can
			// be sown.
			if (tile.seedId == constants[26]
					&& (tile.rank == constants[4] && tile.tileId == tileTypes[constants[4]]
							|| tile.rank == constants[2] && tile.tileId == alternateFrameTable[constants[4]]))
			{
				GameScreen gameScreen = this;
				// Sowing needs at least one seed record. The seed menu opens only while idle; a
				// tap during an action does nothing.
				if (pendingItems.size() != 0)
				{
					if (currentState == constants[26])
					{
						Vector vector = new Vector();
						int cell = cellIndexAt(cursorCellPoint.x, cursorCellPoint.y);
						TimedTile current = (TimedTile) tileUnits.elementAt(cell);
						TimedTile previous = null;
						if (cell > 0)
						{
							previous = (TimedTile) tileUnits.elementAt(cell - constants[4]);
						}
						for (int i = constants[3]; i < pendingItems.size(); i++)
						{
							ItemRecord record;
							if (GameState.findItem((record = (ItemRecord) pendingItems.elementAt(i)).id) != null)
							{
								vector.addElement(new ResourceIcon(gameScreen, record.name + "("
										+ record.count + ")", constants[11], i, record));
							}
						}
						// Upgrade is offered only on the viewer's own board: for the first plot at
						// rank constants[4], or for a plot ranked below the plot just before it.
						if (currentPlayerId == GameMidlet.player.id
								&& (current.rank == constants[4] && cell == 0 || cell > 0 && current.rank < previous.rank))
						{
							vector.addElement(new TextLabel(gameScreen, StringTable.upgrade, constants[27]));
						}
						showMenu(vector);
					}
					return;
				}
				Game.showMessage(StringTable.noSeeds);
				return;
			}
			// Any other plot gets the full cell menu.
			showCellMenu(tile);
		}
	}

	public final void setAutoMode(int playerId, boolean autoMode)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// onHide calls this after more than 300 seconds on home levels, and onCommand 51 and 52
		// call it after their requests.
		this.autoMode = autoMode;
		NetSender.getInstance().sendCommandK(playerId);
	}

	private static void addNearbyUnits(int category, Point3 origin, byte collision, int objectId,
			Vector points)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		int placed = constants[3];
		for (int i = constants[3]; i < movingUnits.size(); i++)
		{
			Monster monster;
			GameConfig config;
			// Only units of the requested category whose config rows value differs from
			// constants[26] get a slot.
			if ((config = GameState.findQuest((monster = (Monster) movingUnits.elementAt(i)).typeId)).category == category
					&& config.rows != constants[26])
			{
				int found = constants[3];
				for (int j = constants[3]; j < points.size(); j++)
				{
					if (((Point3) points.elementAt(j)).z == monster.typeId)
					{
						found = constants[4];
						break;
					}
				}
				// One slot per distinct type, placed constants[0] further along x each time. For
				// example, units of types A, A and B yield two slots, at origin.x and origin.x +
				// constants[0].
				if (found == 0)
				{
					int x = origin.x + placed * constants[0];
					points.addElement(new Point3(x, origin.y, monster.typeId));
					int index = WorldMap.tileIndexAt(x, origin.y);
					// The slot cell's flag becomes the given collision value and a sprite effect
					// marks it. addRewardItem later finds these points by type to float produce.
					WorldMap.cellFlags[index] = (short) collision;
					WorldMap.addSpriteEffect(objectId, x, origin.y);
					placed++;
				}
			}
		}
	}

	private static void initStrings()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Each string is decoded once at class load, and decodeConstants reads encodedConstantData
		// only after this method returns.
		encodedCoinName = decodeString(new byte[] {});
		encodedSpriteName = decodeString(new byte[] {});
		encodedBannerName = decodeString(new byte[] {});
		encodedPanelName = decodeString(new byte[] {});
		encodedUnknownName = decodeString(new byte[] {});
		encodedLogPrefix = decodeString(new byte[] {});
		byte[] array = new byte[6];
		array[0] = 48;
		array[1] = -65;
		array[2] = -122;
		array[3] = 67;
		array[4] = 8;
		encodedLogSeparator = decodeString(array);
		encodedLogPrefix2 = decodeString(new byte[] {});
		// As decodeString expects, the last two bytes of each encoded array carry its checksum.
		byte[] array2 = new byte[295];
		array2[0] = -48;
		array2[1] = -97;
		array2[2] = -26;
		array2[3] = 75;
		array2[4] = 122;
		array2[5] = -30;
		array2[6] = -87;
		array2[7] = 95;
		array2[8] = -22;
		array2[9] = -57;
		array2[10] = 94;
		array2[11] = -37;
		array2[12] = 68;
		array2[13] = 98;
		array2[14] = 57;
		array2[15] = 97;
		array2[17] = 79;
		array2[18] = 22;
		array2[19] = -14;
		array2[20] = 74;
		array2[21] = -78;
		array2[22] = -7;
		array2[23] = 42;
		array2[24] = -70;
		array2[25] = -9;
		array2[26] = -114;
		array2[27] = 16;
		array2[28] = -76;
		array2[29] = -78;
		array2[30] = 9;
		array2[31] = 42;
		array2[32] = 112;
		array2[33] = 63;
		array2[34] = 70;
		array2[35] = -46;
		array2[36] = -102;
		array2[37] = 66;
		array2[38] = 9;
		array2[39] = -12;
		array2[40] = -118;
		array2[41] = -89;
		array2[42] = -2;
		array2[43] = 122;
		array2[44] = -28;
		array2[45] = -126;
		array2[46] = -39;
		array2[47] = -52;
		array2[48] = -96;
		array2[49] = -17;
		array2[50] = 118;
		array2[51] = -14;
		array2[52] = -22;
		array2[53] = 18;
		array2[54] = 89;
		array2[55] = 33;
		array2[56] = 90;
		array2[57] = 87;
		array2[58] = 46;
		array2[59] = -54;
		array2[60] = -44;
		array2[61] = -46;
		array2[62] = -87;
		array2[63] = -3;
		array2[64] = -112;
		array2[65] = -33;
		array2[66] = -90;
		array2[67] = 127;
		array2[68] = 58;
		array2[69] = 34;
		array2[70] = 105;
		array2[71] = 114;
		array2[72] = 42;
		array2[73] = 7;
		array2[74] = 30;
		array2[75] = 17;
		array2[76] = 4;
		array2[77] = 34;
		array2[78] = 121;
		array2[79] = 24;
		array2[80] = -64;
		array2[81] = -113;
		array2[82] = -42;
		array2[83] = -75;
		array2[84] = 10;
		array2[85] = -14;
		array2[86] = -71;
		array2[87] = -40;
		array2[88] = -6;
		array2[89] = 55;
		array2[90] = 78;
		array2[91] = -47;
		array2[92] = 116;
		array2[93] = 114;
		array2[94] = 73;
		array2[95] = 99;
		array2[96] = 48;
		array2[97] = 127;
		array2[98] = 6;
		array2[99] = -66;
		array2[100] = 90;
		array2[101] = -126;
		array2[102] = -55;
		array2[103] = 35;
		array2[104] = 13;
		array2[105] = 38;
		array2[106] = -13;
		array2[107] = -10;
		array2[108] = 107;
		array2[109] = -115;
		array2[110] = 92;
		array2[111] = -58;
		array2[112] = 96;
		array2[113] = 47;
		array2[114] = 54;
		array2[115] = -60;
		array2[116] = -86;
		array2[117] = 82;
		array2[118] = 25;
		array2[119] = -16;
		array2[120] = -102;
		array2[121] = -105;
		array2[122] = -18;
		array2[123] = 29;
		array2[124] = -108;
		array2[125] = -110;
		array2[126] = -23;
		array2[127] = -33;
		array2[128] = 80;
		array2[129] = 31;
		array2[130] = 102;
		array2[131] = -13;
		array2[132] = -6;
		array2[133] = 98;
		array2[134] = 41;
		array2[135] = 11;
		array2[136] = 106;
		array2[137] = 71;
		array2[138] = -34;
		array2[139] = -10;
		array2[140] = -60;
		array2[141] = -30;
		array2[142] = -71;
		array2[143] = 67;
		array2[144] = -128;
		array2[145] = -49;
		array2[146] = -106;
		array2[147] = 61;
		array2[148] = -54;
		array2[149] = 50;
		array2[150] = 121;
		array2[151] = 114;
		array2[152] = 58;
		array2[153] = 119;
		array2[154] = 14;
		array2[155] = -34;
		array2[156] = 52;
		array2[157] = 50;
		array2[158] = -119;
		array2[159] = -39;
		array2[160] = -16;
		array2[161] = -65;
		array2[162] = -58;
		array2[163] = 40;
		array2[164] = 26;
		array2[165] = -62;
		array2[166] = -119;
		array2[167] = 125;
		array2[168] = 10;
		array2[169] = 39;
		array2[170] = 126;
		array2[171] = -112;
		array2[172] = 100;
		array2[173] = 2;
		array2[174] = 89;
		array2[175] = 39;
		array2[176] = 31;
		array2[177] = 46;
		array2[178] = 51;
		array2[179] = -48;
		array2[180] = 45;
		array2[181] = -43;
		array2[182] = -124;
		array2[183] = 58;
		array2[184] = -38;
		array2[185] = -41;
		array2[186] = -82;
		array2[187] = 51;
		array2[188] = 84;
		array2[189] = 82;
		array2[190] = 41;
		array2[191] = 108;
		array2[192] = 47;
		array2[193] = 30;
		array2[194] = -29;
		array2[195] = 32;
		array2[196] = -3;
		array2[197] = -27;
		array2[198] = -76;
		array2[199] = 109;
		array2[200] = -86;
		array2[201] = -121;
		array2[202] = -98;
		array2[203] = -38;
		array2[204] = 66;
		array2[205] = -94;
		array2[206] = -7;
		array2[207] = 33;
		array2[208] = -107;
		array2[209] = 15;
		array2[210] = 86;
		array2[211] = -77;
		array2[212] = 70;
		array2[213] = 114;
		array2[214] = 57;
		array2[215] = -33;
		array2[216] = -34;
		array2[217] = -73;
		array2[218] = -50;
		array2[219] = 73;
		array2[220] = -32;
		array2[221] = -14;
		array2[222] = -55;
		array2[223] = -15;
		array2[224] = 35;
		array2[225] = -1;
		array2[226] = -122;
		array2[227] = -125;
		array2[228] = 106;
		array2[229] = 65;
		array2[230] = 8;
		array2[231] = -16;
		array2[232] = -119;
		array2[233] = -94;
		array2[234] = 127;
		array2[235] = 122;
		array2[236] = -29;
		array2[237] = -62;
		array2[238] = -103;
		array2[239] = -127;
		array2[240] = 6;
		array2[241] = -81;
		array2[242] = -74;
		array2[243] = 83;
		array2[244] = -31;
		array2[245] = -46;
		array2[246] = -103;
		array2[247] = -128;
		array2[248] = 75;
		array2[249] = -46;
		array2[250] = 47;
		array2[251] = 42;
		array2[252] = -41;
		array2[253] = -47;
		array2[254] = 40;
		array2[255] = -110;
		array2[256] = -104;
		array2[257] = -97;
		array2[258] = -26;
		array2[259] = 35;
		array2[260] = -48;
		array2[261] = -95;
		array2[262] = -24;
		array2[263] = 16;
		array2[264] = 41;
		array2[265] = 2;
		array2[266] = 31;
		array2[267] = 26;
		array2[268] = -3;
		array2[269] = 98;
		array2[270] = 57;
		array2[271] = 98;
		array2[272] = -32;
		array2[273] = 79;
		array2[274] = 22;
		array2[275] = -13;
		array2[276] = -128;
		array2[277] = -15;
		array2[278] = -72;
		array2[279] = 96;
		array2[280] = 121;
		array2[281] = 50;
		array2[282] = -49;
		array2[283] = -54;
		array2[284] = 38;
		array2[285] = 113;
		array2[286] = 72;
		array2[287] = -14;
		array2[288] = 51;
		array2[289] = 114;
		array2[290] = -121;
		array2[291] = 28;
		array2[292] = 7;
		array2[293] = -88;
		array2[294] = 56;
		// decodeConstants turns each group of four characters of this result into one table entry.
		encodedConstantData = decodeString(array2);
	}

	private int cellIndexAt(int x, int y)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Inverse of layoutBoard's mapping: it checks every slot of every block and returns i *
		// cellsPerRow + j for the matching cell, or constants[26] when no block covers it. A match
		// can be at or past tileUnits.size() for slots without a plot, so callers compare against
		// the size.
		for (int i = constants[3]; i < unitCells.length; i++)
		{
			for (int j = constants[3]; j < cellsPerRow; j++)
			{
				int cellX = unitCells[i].x + j / tileSize;
				int cellY = unitCells[i].y + j % tileSize;
				if (x == cellX && y == cellY)
				{
					return i * cellsPerRow + j;
				}
			}
		}
		return constants[26];
	}

	public static ItemRecord findItemRecordById(int id)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Searches soldItems, the list that applyUnitProduction and collectCityReward add to.
		for (int i = constants[3]; i < soldItems.size(); i++)
		{
			ItemRecord record;
			if ((record = (ItemRecord) soldItems.elementAt(i)).id == id)
			{
				return record;
			}
		}
		return null;
	}

	public static void onRemoteUpdate(int playerId, int cell, byte state, String message, int coins,
			int gems, int experience)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Ignored unless the update concerns the board being viewed. In that case the log line is
		// printed, the player's stats are replaced and the message is shown.
		if (playerId == currentPlayerId)
		{
			System.out.println(encodedLogPrefix + cell + encodedLogSeparator + state);
			GameMidlet.player.setStats(coins, gems, experience);
			Game.showMessage(message);
		}
	}

	public static boolean tryUseItem(short itemId, int cell)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Command N is sent for the cell only when the item is present in inventoryItems.
		if (ItemRecord.find(inventoryItems, itemId) == null)
		{
			return constants[3] != 0;
		}
		NetSender.getInstance().sendCommandN(currentPlayerId, cell, itemId);
		return constants[3] != 0;
	}

	public final void clearCellAt(int index)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		TimedTile tile = (TimedTile) tileUnits.elementAt(index);
		setCellSprite(tile, constants[4]);
		tile.growthStage = constants[3];
		WorldMap.cellTiles[tile.cellY * WorldMap.mapWidth + tile.cellX] = (short) tile.tileId;
		// The server is notified only if a seed was planted, so clearing an empty plot stays
		// local.
		if (tile.seedId != constants[26])
		{
			NetSender.getInstance().sendCommandP(currentPlayerId, index, constants[26]);
		}
		tile.seedId = constants[26];
	}

	public final void assignUnitToCell(int index, int seedId)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		ItemRecord record;
		// Applies only on the two home levels, and only for a seed still present in pendingItems.
		if ((WorldMap.levelId == constants[0] || WorldMap.levelId == constants[45])
				&& (record = ItemRecord.find(pendingItems, seedId)) != null)
		{
			TimedTile tile;
			(tile = (TimedTile) tileUnits.elementAt(index)).seedId = seedId;
			// Resets all growth state (stage, both helper icons, elapsed and start time, progress
			// constants[50] and state) so refreshCell and onHide's ticks start the plot from zero.
			setCellSprite(tile, constants[16]);
			WorldMap.cellTiles[tile.cellY * WorldMap.mapWidth + tile.cellX] = (short) tile.tileId;
			tile.growthStage = constants[3];
			tile.showLeftIcon = constants[3] != 0;
			tile.showRightIcon = constants[3] != 0;
			tile.elapsed = (short) constants[3];
			tile.startTime = 0L;
			tile.progress = (byte) constants[50];
			tile.state = (byte) constants[3];
			// One seed is consumed; at zero the record leaves pendingItems, so seed menus stop
			// listing it.
			record.count -= constants[4];
			if (record.count <= 0)
			{
				pendingItems.removeElement(record);
			}
		}
	}

	private void setStateFrom(byte state, int actionType)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		pendingActionType = actionType;
		currentState = state;
		// Clears the current route so the walk toward the new target starts fresh.
		GameMidlet.player.routeLength = constants[26];
		GameMidlet.player.pathX = constants[26];
		GameMidlet.player.pathY = constants[26];
		// State constants[16] targets the cell of the selected map entity; every other state
		// targets the cursor cell, which must be set.
		if (currentState == constants[16])
		{
			selectedTile = new Point3(WorldMap.targetEntity.posX / WorldMap.cellSizeValue,
					WorldMap.targetEntity.posY / WorldMap.cellSizeValue);
		}
		else
		{
			selectedTile = new Point3(cursorCellPoint.x, cursorCellPoint.y);
		}
		// targetX is the cell's left edge, moved one cell further when facing Sprite.defaultState;
		// targetY is the cell top plus cellSizeValue / constants[2]. For example, cell size 16 and
		// cell (3,5) give targetX 48, or 64 when facing defaultState, and targetY 80 plus 16 /
		// constants[2].
		GameMidlet.player.targetY = selectedTile.y * WorldMap.cellSizeValue + WorldMap.cellSizeValue
				/ constants[2];
		GameMidlet.player.targetX = selectedTile.x * WorldMap.cellSizeValue;
		if (((Sprite) GameMidlet.player).direction == Sprite.defaultState)
		{
			GameMidlet.player.targetX += WorldMap.cellSizeValue;
		}
	}

	static void openCell(GameScreen gameScreen, TimedTile tile)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// A plot with a seed that has not reached stage constants[30] cannot be cleared; otherwise
		// an action with state constants[3] toward the cursor cell begins.
		if (tile.seedId != constants[26] && tile.growthStage < constants[30])
		{
			Game.showMessage(StringTable.cannotRemove, constants[45]);
			return;
		}
		gameScreen.setStateFrom((byte) constants[3], constants[26]);
		Game.repaintAll();
	}

	public final void showActionPrompt(GameConfig config)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// The dialog shows the coin and gem prices from config.counters; RefreshTask and
		// SendEventAction are its two callbacks.
		Game.showPriceDialog(config.counters[constants[3]], config.counters[constants[4]],
				new RefreshTask(this, config),
				new SendEventAction(this, config), null);
	}

	static void setStateFromOf(GameScreen gameScreen, byte state, int actionType)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		gameScreen.setStateFrom(state, actionType);
	}

	@Override
	public final void update()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Arrival block: runs once the player has finished a walk started with returningToBase and
		// stands idle on its target with no route left. Clearing the flag makes it fire once per
		// walk.
		arrival:
		{
			if (returningToBase
					&& ((Sprite) GameMidlet.player).state == 0
					&& GameMidlet.player.routeLength == 0
					&& ((Drawable) GameMidlet.player).posX == GameMidlet.player.targetX
					&& ((Drawable) GameMidlet.player).posY == GameMidlet.player.targetY)
			{
				returningToBase = constants[3] != 0;
				((Sprite) GameMidlet.player).direction = (byte) constants[3];
				updateCursorTarget();
				// Only while idle. In selection mode the head of pendingMoves is handled;
				// otherwise the tap that started the walk is replayed through handleCellTap.
				if (currentState == constants[26])
				{
					if (pendingActionCell != constants[26])
					{
						if (pendingMoves.size() > 0 && pendingActionCell != constants[26])
						{
							Point3 move = (Point3) pendingMoves.elementAt(constants[3]);
							TimedTile tile;
							(tile = (TimedTile) tileUnits.elementAt(move.z)).queued = constants[3] != 0;
							// The plot's queued mark is cleared so it can be queued again, and the
							// cursor moves onto it because collectResource and the queued commands
							// read the cursor cell.
							cursorCellPoint.x = ((Drawable) tile).posX / WorldMap.cellSizeValue;
							cursorCellPoint.y = ((Drawable) tile).posY / WorldMap.cellSizeValue;
							// In dragging mode a ripe plot is harvested. A growing plot gets a
							// helper queued for each icon it shows, and an item of effect
							// constants[2] with id constants[52] or constants[53] is sent when
							// progress is below constants[31].
							if (dragging)
							{
								if (tile.growthStage == constants[11])
								{
									collectResource();
									advancePendingMove();
								}
								else
								{
									int busy = constants[3];
									// busy records whether a queued task will continue the chain;
									// when nothing was queued, the next pending move starts
									// directly.
									if (tile.seedId != constants[26] && tile.growthStage < constants[30]
											&& tile.tileId == constants[15])
									{
										queueAction(new MoveViewCommand(this, tile));
										busy = constants[4];
									}
									if (tile.seedId != constants[26] && tile.growthStage < constants[30])
									{
										// A move pointing past the last plot leaves the arrival
										// block early, before the move is removed.
										if (move.z >= tileUnits.size())
										{
											break arrival;
										}
										if (tile.showRightIcon && tryAttachHelper(move.z, constants[9]))
										{
											busy = constants[4];
										}
										if (tile.showLeftIcon && tryAttachHelper(move.z, constants[10]))
										{
											busy = constants[4];
										}
										if (tile.progress < constants[31])
										{
											int found = constants[3];
											for (int i = constants[3]; i < inventoryItems.size(); i++)
											{
												SpriteRenderer item;
												if ((item = findSpriteById(((ItemRecord) inventoryItems.elementAt(i)).id)).effectType == constants[2]
														&& (item.id == constants[52] || item.id == constants[53]))
												{
													found = constants[4];
													NetSender.getInstance().sendCommandN(currentPlayerId, move.z, item.id);
													break;
												}
											}
											if (found == 0)
											{
												Game.showMessage(StringTable.noFertilizer);
											}
										}
									}
									if (busy == 0)
									{
										advancePendingMove();
									}
								}
							}
							else if (tile.growthStage == constants[11])
							{
								// Outside dragging mode ripe plots are harvested; any other plot
								// gets a cursor move and a request step queued, which
								// processNextAction runs in turn.
								collectResource();
								advancePendingMove();
							}
							else
							{
								queueAction(new MoveCursorCommand(this, tile));
								queueAction(new RequestStep(this, move));
							}
							// Removed only after handling, so the entry handled was always the
							// head of the queue.
							pendingMoves.removeElement(move);
						}
					}
					else
					{
						pendingActionCell = constants[26];
						handleCellTap();
					}
				}
			}
		}
		// Keypad selection: each direction moves cursorCell at most once per press, because the
		// key state is cleared as soon as it is read.
		if (cursorCell != constants[26])
		{
			if (Game.isKeyDown(constants[2]))
			{
				Game.keyStates[constants[2]] = constants[3] != 0;
				int target;
				// Left is blocked when cursorCell % constants[51] % constants[16] is 0, and right
				// when it equals constants[10], so the cursor stays within its group of cells.
				if ((target = cursorCell) % constants[51] % constants[16] != 0)
				{
					target--;
				}
				if (target >= 0)
				{
					cursorCell = target;
				}
			}
			else if (Game.isKeyDown(constants[16]))
			{
				Game.keyStates[constants[16]] = constants[3] != 0;
				int target = cursorCell;
				// Up and down step by four plots and are ignored when the result would leave
				// tileUnits. For example, up from 5 gives 1, up from 1 is rejected, and down from
				// 5 gives 9 only with at least 10 plots.
				target -= 4;
				if (target >= 0)
				{
					cursorCell = target;
				}
			}
			else if (Game.isKeyDown(constants[30]))
			{
				Game.keyStates[constants[30]] = constants[3] != 0;
				int target = cursorCell;
				target += 4;
				if (target < tileUnits.size())
				{
					cursorCell = target;
				}
			}
			else if (Game.isKeyDown(constants[22]))
			{
				Game.keyStates[constants[22]] = constants[3] != 0;
				int target;
				if ((target = cursorCell) % constants[51] % constants[16] != constants[10])
				{
					target++;
				}
				if (target < tileUnits.size())
				{
					cursorCell = target;
				}
			}
			else if (Game.isKeyDown(constants[11]))
			{
				// The select key queues the plot as a walk target: growing plots only in dragging
				// mode, other plots only outside it. The queued mark stops the same plot being
				// added twice.
				int cellPixels = WorldMap.cellSizeValue;
				TimedTile tile;
				if ((tile = (TimedTile) tileUnits.elementAt(cursorCell)).seedId != constants[26] && tile.growthStage < constants[30])
				{
					if (dragging)
					{
						if (!tile.queued)
						{
							pendingMoves.addElement(new Point3(((Drawable) tile).posX / cellPixels, ((Drawable) tile).posY / cellPixels, cursorCell));
						}
						tile.queued = constants[4] != 0;
						advancePendingMove();
					}
					else
					{
						Game.showMessage(StringTable.cannotSelect);
					}
				}
				else if (!dragging)
				{
					if (!tile.queued)
					{
						pendingMoves.addElement(new Point3(((Drawable) tile).posX / cellPixels, ((Drawable) tile).posY / cellPixels, cursorCell));
					}
					tile.queued = constants[4] != 0;
					advancePendingMove();
				}
				else
				{
					Game.showMessage(StringTable.cannotSelect);
				}
			}
			// In input mode 0 the camera follows the cursor plot.
			if (Game.inputMode == 0)
			{
				Drawable cell = (TimedTile) tileUnits.elementAt(cursorCell);
				Camera.getInstance().setTargetFromPoint(cell.posX, cell.posY);
			}
		}
		// While the pointer is held, touching a plot cell (flag constants[28]) moves
		// cursorCellPoint there and sets boardDirty, which stops onHide from retargeting the
		// cursor.
		if (Game.pointerHeld)
		{
			// Screen position plus camera offset gives world pixels, and dividing by step gives
			// the cell. For example, step 32 and world point (70,40) give cell (2,1) and map index
			// 1 * mapWidth + 2; the bounds test keeps that index inside cellFlags.
			int touchX = Game.pointerX + Camera.getInstance().cameraX;
			int touchY = Game.pointerY + Camera.getInstance().cameraY;
			int step = WorldMap.cellSizeValue * ScreenBase.cellSize;
			int index;
			if (touchY / step * WorldMap.mapWidth + touchX / step >= 0 && touchY / step * WorldMap.mapWidth + touchX / step < WorldMap.cellFlags.length
					&& WorldMap.cellFlags[touchY / step * WorldMap.mapWidth + touchX / step] == constants[28]
					&& (index = cellIndexAt(touchX / step, touchY / step)) >= 0 && index < tileUnits.size())
			{
				holdingTouch = constants[4] != 0;
				boardDirty = constants[4] != 0;
				Drawable cell = (TimedTile) tileUnits.elementAt(index);
				cursorCellPoint.x = cell.posX / WorldMap.cellSizeValue;
				cursorCellPoint.y = cell.posY / WorldMap.cellSizeValue;
			}
		}
		// On release, a tap on the cell already under the cursor runs the context button, except
		// in selection mode.
		if (holdingTouch && Game.pointerReleased)
		{
			holdingTouch = constants[3] != 0;
			boardDirty = constants[3] != 0;
			int touchX = Game.pointerX + Camera.getInstance().cameraX;
			int touchY = Game.pointerY + Camera.getInstance().cameraY;
			int step = WorldMap.cellSizeValue * ScreenBase.cellSize;
			int index;
			if (!dragHeld && pauseScreen != null && cursorCellPoint != null
					&& touchX / step == cursorCellPoint.x
					&& touchY / step == cursorCellPoint.y)
			{
				pauseScreen.execute();
			}
			else if (touchY / step * WorldMap.mapWidth + touchX / step >= 0 && touchY / step * WorldMap.mapWidth + touchX / step < WorldMap.cellFlags.length
					&& WorldMap.cellFlags[touchY / step * WorldMap.mapWidth + touchX / step] == constants[28]
					&& (index = cellIndexAt(touchX / step, touchY / step)) >= 0 && index < tileUnits.size())
			{
				TimedTile tile = (TimedTile) tileUnits.elementAt(index);
				cursorCellPoint.x = ((Drawable) tile).posX / WorldMap.cellSizeValue;
				cursorCellPoint.y = ((Drawable) tile).posY / WorldMap.cellSizeValue;
				// In selection mode the touched plot becomes cursorCell and is queued like a
				// select-key press. pointerReleased is cleared so the same release is not handled
				// again.
				if (dragHeld && index >= 0 && index < tileUnits.size())
				{
					cursorCell = index;
					if (tile.seedId != constants[26]
							&& tile.growthStage != constants[11]
							&& tile.growthStage < constants[30])
					{
						Game.pointerReleased = constants[3] != 0;
						if (dragging)
						{
							if (!tile.queued)
							{
								pendingMoves.addElement(new Point3(touchX / WorldMap.cellSizeValue, touchY
										/ WorldMap.cellSizeValue, index));
							}
							tile.queued = constants[4] != 0;
							advancePendingMove();
						}
						else if (tile.growthStage != constants[11])
						{
							Game.showMessage(StringTable.nothingToHarvest);
						}
					}
					else
					{
						Game.pointerReleased = constants[3] != 0;
						if (dragging && tile.growthStage != constants[11])
						{
							Game.showMessage(StringTable.alreadyGrowing);
						}
						else
						{
							if (!tile.queued)
							{
								pendingMoves.addElement(new Point3(touchX / WorldMap.cellSizeValue, touchY
										/ WorldMap.cellSizeValue, index));
							}
							tile.queued = constants[4] != 0;
							advancePendingMove();
						}
					}
				}
				else
				{
					// Outside selection mode the pointer is moved back by one cell in pixels and
					// returningToBase is set, so the arrival block runs when the player reaches
					// its target.
					Game.pressX = Game.pointerX -= WorldMap.cellSizeValue * ScreenBase.cellSize;
					returningToBase = constants[4] != 0;
				}
			}
		}
		// Releasing key constants[11] on a home level runs nextScreen, but only while no context
		// button is showing.
		if (Game.keysReleased[constants[11]]
				&& (WorldMap.levelId == constants[0] || WorldMap.levelId == constants[45])
				&& super.nextScreen != null && pauseScreen == null)
		{
			super.nextScreen.execute();
		}
		// Base-class update and world scrolling run every frame; the player takes direct input
		// only while no action is in progress.
		super.update();
		Game.world.updateScroll();
		if (currentState == constants[26])
		{
			GameMidlet.player.handleInput();
		}
	}

	public static void removeMonster(int monsterId, int money)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Monster monster;
		if ((monster = findMonsterByTypeId(monsterId)) != null)
		{
			// gained is the new money minus the old stats value, so a sale taking money from 100
			// to 160 floats 60.
			int gained = money - GameMidlet.player.stats[constants[3]];
			WorldMap.targetEntity = null;
			SpriteImage entry;
			Image image;
			if ((image = (entry = ItemStore.getItemCacheEntry(GameState.findQuest(monster.typeId).entries[monster.frameIndex])) != null ? entry.image : null) != null)
			{
				// The crop sits in a try block, so a bad frame size only loses the floating image;
				// the unit is still removed below.
				try
				{
					Game.floatImage(gained, monster.posX, ((Drawable) monster).posY - constants[9], constants[26],
							MathUtil.cropImage(constants[3], monster.frameCell * monster.depth, image.getWidth(),
									monster.depth, image), constants[26]);
				}
				catch (RuntimeException ex)
				{}
			}
			movingUnits.removeElement(monster);
			WorldMap.entityList.removeElement(monster);
		}
		// Money is set even when no unit matched, and the dirty flag makes the list screen
		// refresh.
		Behavior.dirty = constants[4] != 0;
		GameMidlet.player.stats[constants[3]] = money;
	}

	public final void showItemsForType(byte type, byte subType)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Vector vector = new Vector();
		for (int i = constants[3]; i < inventoryItems.size(); i++)
		{
			ItemRecord record;
			SpriteRenderer item;
			// Offers items of effect constants[11] whose target type matches the requested type or
			// equals constants[24]; the label shows the held count.
			if (((item = findSpriteById((record = (ItemRecord) inventoryItems.elementAt(i)).id)).targetType == type || item.targetType == constants[24])
					&& item.effectType == constants[11])
			{
				vector.addElement(new HudBar(this, item.label + "(" + record.count
						+ ")", new AssignFlagAction(this, type, record), item));
			}
		}
		ListScene.getInstance().layoutGrid(vector, Game.centerX, WorldMap.cellSizeValue * ScreenBase.cellSize, WorldMap.cellSizeValue * ScreenBase.cellSize);
	}

	public static void addItemRecord(ItemRecord record, int coins, int gems, int experience)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		GameMidlet.player.setStats(coins, gems, experience);
		Behavior.dirty = constants[4] != 0;
		// Ids from constants[35] to constants[50] inclusive set tileUnits to null, and enterLevel
		// is where it is assigned again.
		if (record.id >= constants[35] && record.id <= constants[50])
		{
			tileUnits = null;
		}
		if (record.count > 0)
		{
			// Ids at or above constants[52] are inventory items: their count is merged into an
			// existing record with the same id, or the record is added with its label from
			// findSpriteById.
			if (record.id >= constants[52])
			{
				ItemRecord existing;
				if ((existing = ItemRecord.find(inventoryItems, record.id)) != null)
				{
					existing.count += record.count;
					return;
				}
				record.name = findSpriteById(record.id).label;
				inventoryItems.addElement(record);
				return;
			}
			// Ids below constants[35] are seeds, merged the same way into pendingItems, with names
			// from GameState.
			if (record.id <= constants[50] && record.id < constants[35])
			{
				ItemRecord existing;
				if ((existing = ItemRecord.find(pendingItems, record.id)) != null)
				{
					existing.count += record.count;
				}
				else
				{
					pendingItems.addElement(record);
					record.name = GameState.findItem(record.id).name;
				}
				if (pendingItems.size() == 0)
				{
					pendingItems.addElement(record);
				}
			}
		}
	}

	public final void showCityMenu()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		if (GameMidlet.player.id == currentPlayerId)
		{
			Vector vector = new Vector();
			// Only on the viewer's own board. Collect appears only with a positive score, the
			// second item reads repair or upgrade depending on hasAnimation, and visit is always
			// last.
			if (selectedCityData.score > 0)
			{
				vector.addElement(new ButtonWidget(this, StringTable.collect
						+ "(" + selectedCityData.score + ")", constants[51]));
			}
			vector.addElement(new ToggleWidget(this,
					selectedCityData.hasAnimation > 0 ? StringTable.repair : StringTable.upgrade,
					constants[5]));
			vector.addElement(new IconWidget(this, StringTable.visit, constants[40]));
			showMenu(vector);
		}
	}

	@Override
	public final void onHide()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// animationFrame steps by constants[2] and wraps to constants[3] at constants[44], the row
		// length of animationFrameTable.
		animationFrame += constants[2];
		if (animationFrame >= constants[44])
		{
			animationFrame = constants[3];
		}
		// While an action runs, stateTimer counts frames, and the action ends through
		// finishMoveAction once the count passes constants[44].
		if (currentState != constants[26])
		{
			currentAnimFrame = animationFrameTable[currentState][animationFrame];
			stateTimer += constants[4];
			if (stateTimer > constants[44])
			{
				stateTimer = constants[3];
				finishMoveAction();
			}
		}
		// Compares whole seconds since the last call: last at 0 ms and now 301000 ms gives 301 >
		// 300 and calls setAutoMode, while 300999 ms gives 300 and waits.
		if ((WorldMap.levelId == constants[0] || WorldMap.levelId == constants[45])
				&& (System.currentTimeMillis() - lastSaveTime) / 1000L > 300L)
		{
			lastSaveTime = System.currentTimeMillis();
			setAutoMode(currentPlayerId, constants[4] != 0);
		}
		Game.world.updateWorld();
		// The cursor follows the player only when no care walk, touch hold or selection is active.
		if (!cheatsEnabled && !boardDirty && pendingActionCell == constants[26])
		{
			updateCursorTarget();
		}
		action:
		{
			// On the first frame the player stands still during an action, this records the start
			// time in tenths of a second, turns the player toward the selected cell and places a
			// marker entity beside them.
			if (currentState != constants[26] && touchStartTime == -1L
					&& ((Sprite) GameMidlet.player).state == 0)
			{
				touchStartTime = System.currentTimeMillis() / 100L;
				int index = constants[26];
				if (selectedTile != null)
				{
					index = cellIndexAt(selectedTile.x, selectedTile.y);
				}
				// State constants[16] targets an entity, so the index is forced to constants[3]
				// and is never the not-found value.
				if (currentState == constants[16])
				{
					index = constants[3];
				}
				if (selectedTile.x * WorldMap.cellSizeValue < ((Drawable) GameMidlet.player).posX)
				{
					((Sprite) GameMidlet.player).direction = Sprite.defaultState;
				}
				else
				{
					((Sprite) GameMidlet.player).direction = (byte) constants[3];
				}
				Actor3 player = GameMidlet.player;
				player.facing = ((Sprite) player).direction;
				// Any unit paused for the previous interaction is released.
				if (activeMonster != null)
				{
					activeMonster.pausing = constants[3] != 0;
					activeMonster = null;
				}
				// No plot on the selected cell ends the action at once.
				if (index == constants[26])
				{
					finishMoveAction();
					break action;
				}
				Drawable effect = new MapEntity(constants[46], ((Drawable) GameMidlet.player).posX,
						((Drawable) GameMidlet.player).posY - constants[11], cellSprite.cellWidth);
				WorldMap.effectsList.addElement(effect);
				// In state 0 the marker goes constants[11] further out and higher. Direction 0
				// puts it at posX plus constants[44] plus that offset; other directions mirror it.
				int offset = constants[3];
				if (currentState == 0)
				{
					offset = constants[11];
					effect.posY = ((Drawable) GameMidlet.player).posY - constants[22];
				}
				if (((Sprite) GameMidlet.player).direction == 0)
				{
					effect.posX = ((Drawable) GameMidlet.player).posX + constants[44] + offset;
				}
				else
				{
					effect.posX = ((Drawable) GameMidlet.player).posX - constants[44] - offset;
				}
			}
			// In states 0, constants[4] and constants[2], the face switches between constants[3]
			// and constants[30] each time more than two tenths have passed. For example, starting
			// at 10 tenths, it switches at 13, 16 and so on.
			if (touchStartTime != -1L
					&& (currentState == constants[4] || currentState == 0 || currentState == constants[2])
					&& System.currentTimeMillis() / 100L - touchStartTime > 2L)
			{
				touchStartTime = System.currentTimeMillis() / 100L;
				if (((Sprite) GameMidlet.player).state == constants[30])
				{
					GameMidlet.player.setFace((byte) constants[3]);
				}
				else
				{
					GameMidlet.player.setFace((byte) constants[30]);
				}
			}
		}
		// On home levels, once rotationTimer passes constants[47] frames, one random unit gets a
		// message box listing its needs, joined with commas; it gets no box when it needs nothing.
		if ((WorldMap.levelId == constants[0] || WorldMap.levelId == constants[45])
				&& movingUnits.size() > 0 && (rotationTimer += constants[4]) > constants[47])
		{
			rotationTimer = constants[3];
			int pick = MathUtil.randomInt(movingUnits.size());
			Monster monster = (Monster) movingUnits.elementAt(pick);
			String text = "";
			if (monster.needs[constants[3]])
			{
				text = text + StringTable.hungry;
			}
			if (monster.needs[constants[4]])
			{
				if (!text.equals(""))
				{
					text = text + ", ";
				}
				text = text + StringTable.thirsty;
			}
			if (monster.alive)
			{
				if (!text.equals(""))
				{
					text = text + ", ";
				}
				text = text + StringTable.sick;
			}
			if (monster.barLength < constants[25])
			{
				if (!text.equals(""))
				{
					text = text + ", ";
				}
				text = text + StringTable.unhappy;
			}
			if (!text.equals(""))
			{
				monster.currentStep = new MessageBox(constants[41], text, (byte) constants[3]);
				monster.currentStep.setPosition(monster.posX, ((Drawable) monster).posY - constants[48]);
			}
		}
		// Compares whole seconds, so a tick can follow the previous one by less than 1000 ms. Each
		// tick lowers a positive turnCount by one and adds one to startTime of every seeded,
		// unripe plot. A plot ripens when startTime reaches baseTime * constants[49] *
		// constants[49]; for example, a product of 120 ripens on the 120th tick.
		if (System.currentTimeMillis() / 1000L - this.lastTickTime / 1000L >= 1L)
		{
			if (turnCount > 0)
			{
				turnCount -= constants[4];
			}
			this.lastTickTime = System.currentTimeMillis();
			for (int i = constants[3]; i < tileUnits.size(); i++)
			{
				TimedTile tile;
				if ((tile = (TimedTile) tileUnits.elementAt(i)).seedId != constants[26]
						&& tile.growthStage < constants[11])
				{
					tile.startTime += 1L;
					if (GameState.findItem(tile.seedId).baseTime * constants[49] * constants[49]
							- tile.startTime <= 0L)
					{
						tile.growthStage = constants[11];
					}
				}
			}
		}
	}

	public static void showMenu(Vector vector)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Cell size in screen pixels; large menus add a further size / constants[10].
		int size = WorldMap.cellSizeValue * ScreenBase.cellSize;
		if (Game.largeMenus)
		{
			size += size / constants[10];
		}
		ListScene.getInstance().layoutGrid(vector, Game.centerX, size, size);
	}

	@Override
	public final void onKeyReleased(int command)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Maps this screen's command ids to confirmations and server requests; ids without a case
		// do nothing.
		switch (command)
		{
		case 0:
			Game.showConfirm(StringTable.confirmReset, constants[4], this);
			return;
		case 1:
			NetSender.getInstance().sendShortV((short) constants[26]);
			Behavior.getInstance().close();
			return;
		case 2:
			Behavior.getInstance().close();
			// While turnCount, counted down each second in onHide, is nonzero, command O is sent.
			// At zero, a connection of type constants[32] is opened and closed instead.
			if (turnCount == 0)
			{
				NetSender sender;
				(sender = NetSender.getInstance()).connect((byte) constants[32]);
				sender.disconnect();
				return;
			}
			NetSender.getInstance().sendCommandO(constants[3]);
			return;
		case 3:
			NetSender.getInstance().sendCommandH(constants[4], constants[3]);
			return;
		case 4:
			NetSender.getInstance().sendCommandH(constants[4], constants[4]);
			return;
		case 5:
			NetSender.getInstance().sendCommandR(constants[4], constants[3]);
			return;
		case 6:
			NetSender.getInstance().sendCommandR(constants[4], constants[4]);
			return;
		case 7:
			NetSender.getInstance().sendCommandT(constants[4]);
			return;
		case 8:
			NetSender.getInstance().sendCommandJ(constants[4]);
			return;
		case 9:
			NetSender.getInstance().sendCommandM(constants[4], constants[4]);
			return;
		case 10:
			NetSender.getInstance().sendCommandM(constants[4], constants[2]);
			return;
		case 11:
			NetSender.getInstance().sendCommandO(constants[4]);
			return;
		case 12:
			Game.showConfirm(StringTable.confirmClear, new NetCommandTask(this));
			return;
		case 13:
			NetSender.getInstance().sendCommandF(constants[4], constants[4]);
			return;
		case 14:
			NetSender.getInstance().sendCommandF(constants[4], constants[2]);
			return;
		case 15:
			ItemListScreen3.getInstance().reset(constants[4] != 0);
			return;
		case 16:
			NetSender.getInstance().sendCommandQ(constants[3]);
			return;
		case 17:
		{
			NetSender sender;
			(sender = NetSender.getInstance()).connect((byte) constants[33]);
			sender.disconnect();
			return;
		}
		case 18:
			getInstance().tick2();
			return;
		case 19:
		{
			NetSender sender;
			(sender = NetSender.getInstance()).connect((byte) constants[34]);
			sender.disconnect();
			return;
		}
		case 20:
			super.nextScreen = null;
			break;
		default:
			break;
		}
	}

	public final void showTradeMenu()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Vector vector = new Vector();
		// The first tab lists every GameState item and quest; the other two tabs come from
		// buildBuildingList and buildUnitList.
		for (int i = constants[3]; i < GameState.items.length; i++)
		{
			vector.addElement(new UnitInfoItem(this, StringTable.select,
					constants[9], GameState.items[i].id, i));
		}
		int size = GameState.quests.size();
		for (int i = constants[3]; i < size; i++)
		{
			GameConfig config = (GameConfig) GameState.quests.elementAt(i);
			vector.addElement(new InfoItem(this, StringTable.select,
					constants[22], i, config, i));
		}
		Behavior.getInstance().show();
		Behavior layout = Behavior.getInstance();
		String[] titles = new String[constants[10]];
		titles[constants[3]] = StringTable.seedsTab;
		titles[constants[4]] = StringTable.buildingsTab;
		titles[constants[2]] = StringTable.storageTab;
		Vector[] tabs = new Vector[constants[10]];
		tabs[constants[3]] = vector;
		tabs[constants[4]] = buildBuildingList();
		tabs[constants[2]] = buildUnitList();
		layout.setTabs(titles, tabs, null);
		// The tutorial attaches to the shown screen only when it is enabled and not paused.
		if (Game.tutorialEnabled && !GameScreen4.paused)
		{
			(Game.tutorial = new GameScreen4()).showScene(Behavior.instance);
		}
	}

	// Decodes an obfuscated string; yields "" when the trailing checksum does not match.
	private static String decodeString(byte[] data)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; i++)
		{
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		// Checksum: hash = hash * 31 + byte, kept to 16 bits at each step, must equal the two
		// trailing bytes read big-endian. For example, decoded bytes 1 and 2 give 1, then 33, so
		// the trailer must be 0x00 0x21.
		int hash = 0;
		for (int i = 0; i < length; i++)
		{
			hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff))
		{
			return "";
		}
		// Bytes are read as UTF-8, and an encoding failure also yields an empty string.
		try
		{
			return new String(decoded, 0, length, "UTF-8");
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	public final void onTradeDone(int price, int money, short itemId)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Money is replaced by the value the server sent, not adjusted by the price.
		GameMidlet.player.stats[constants[3]] = money;
		Behavior.dirty = constants[4] != 0;
		Game.showMessage(StringTable.soldFor + price + StringTable.coins);
		ItemRecord record;
		// The sold record is removed from rewardItems when it is there, otherwise from soldItems.
		if ((record = ItemRecord.find(rewardItems, itemId)) == null)
		{
			ItemRecord sold = ItemRecord.find(soldItems, itemId);
			soldItems.removeElement(sold);
		}
		else
		{
			rewardItems.removeElement(record);
		}
		// If the list screen is open it is rebuilt: the trade menu on tab constants[2] for level
		// constants[41], the stock menu anywhere else.
		if (Game.currentScreen == Behavior.getInstance())
		{
			Behavior.getInstance().close();
			if (WorldMap.levelId == constants[41])
			{
				showTradeMenu();
				Behavior.getInstance().selectTab(constants[2]);
			}
			else
			{
				showStockMenu();
			}
		}
		Game.repaintAll();
	}

	// Unpacks four characters per value from the encoded constant table.
	private static void decodeConstants()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		String data = encodedConstantData;
		// Integer division drops any one to three trailing characters.
		int count = data.length() / 4;
		constants = new int[count];
		for (int i = 0; i < count; i++)
		{
			// Big-endian packing: characters with codes 0, 0, 1 and 2 give 258.
			constants[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
					| data.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void onCommand(int command, int index)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Menu command dispatcher; ids without a case return with no effect.
		switch (command)
		{
		case 0:
			handleCellTap();
			return;
		case 1:
			if (Game.tutorial != null && !GameScreen4.active4)
			{
				break;
			}
			ListScene.getInstance().layoutList(menuItems, constants[3]);
			return;
		case 2:
		{
			GameScreen gameScreen = this;
			Vector vector = new Vector();
			Monster monster;
			// Builds the menu for the targeted unit, which must be in movingUnits, because its
			// config is looked up from it directly.
			GameConfig config = GameState.findQuest((monster = findMonsterByTypeId(((Sprite) WorldMap.targetEntity).id)).typeId);
			for (int i = constants[3]; i < inventoryItems.size(); i++)
			{
				ItemRecord record;
				SpriteRenderer item;
				if ((item = findSpriteById((record = (ItemRecord) inventoryItems.elementAt(i)).id)).targetType == config.category
						&& item.effectType == constants[11]
						&& (config.category == constants[16] || config.category == constants[4]))
				{
					// The count shown subtracts particles already in flight: category
					// constants[16] uses queue constants[4] and category constants[4] uses queue
					// constants[3]. These are the queues onListCommand 3 passes to spawnUnitsFor.
					int count = record.count;
					if (config.category == constants[16])
					{
						count -= cellBuildQueues[constants[4]].size();
					}
					else if (config.category == constants[4])
					{
						count -= cellBuildQueues[constants[3]].size();
					}
					vector.addElement(new BorderSprite(gameScreen,
							item.label + "(" + count + ")", new SelectOptionAction(gameScreen, record, config), item));
				}
			}
			for (int i = constants[3]; i < inventoryItems.size(); i++)
			{
				ItemRecord record;
				SpriteRenderer item;
				// Other usable items: any nonzero target type that matches the unit, is
				// constants[24], or is constants[50] for non-constants[16] units. Effect
				// constants[16] is offered only when a need is set, and effect constants[30] only
				// while barLength is below constants[50].
				if ((item = findSpriteById((record = (ItemRecord) inventoryItems.elementAt(i)).id)).effectType != constants[11]
						&& item.targetType != 0
						&& (item.targetType == config.category
								|| item.targetType == constants[24] || item.targetType == constants[50] && config.category != constants[16])
						&& (item.effectType != constants[16] || monster.needs[constants[3]] || monster.needs[constants[4]])
						&& (item.effectType != constants[30] || monster.barLength < constants[50]))
				{
					vector.addElement(new ScreenSprite(gameScreen,
							item.label + "(" + record.count + ")", new UpdatePlayerAction(gameScreen, item, record), item));
				}
			}
			// Selling is offered only on the viewer's own board.
			if (currentPlayerId == GameMidlet.player.id)
			{
				vector.addElement(new IconItem(gameScreen, StringTable.sell, constants[2]));
			}
			showMenu(vector);
			return;
		}
		case 3:
			showMatchingItemsAlt();
			return;
		case 4:
			showUnitMenuEntries();
			return;
		case 5:
			// Leaves selection mode: it restores the HUD command, unlocks the camera, empties
			// pendingMoves and clears every plot's queued mark so plots can be queued again.
			super.nextScreen = hudButton;
			super.backScreen = null;
			dragHeld = constants[3] != 0;
			Camera.locked = constants[3] != 0;
			dragging = constants[3] != 0;
			pendingMoves.removeAllElements();
			for (int i = constants[3]; i < tileUnits.size(); i++)
			{
				((TimedTile) tileUnits.elementAt(i)).queued = constants[3] != 0;
			}
			cursorCell = constants[26];
			pendingActionCell = constants[26];
			boardDirty = constants[3] != 0;
			return;
		case 6:
			showBuildMenu();
			return;
		case 7:
			MenuFactory.open();
			return;
		case 8:
			// Ends the care walk started by onListCommand 10 and resets its position to the start.
			cheatsEnabled = constants[3] != 0;
			super.backScreen = null;
			pauseScreen = null;
			super.nextScreen = hudButton;
			tutorialStep = constants[3];
			Camera.locked = constants[3] != 0;
			return;
		case 9:
			// Skips the current unit and continues the walk from the next one.
			tutorialStep += constants[4];
			onListCommand(constants[44], constants[26]);
			return;
		case 51:
			// Both choices send their request, restart the interval that onHide measures and call
			// setAutoMode.
			NetSender.getInstance().sendIntByte(currentPlayerId, (byte) constants[4]);
			lastSaveTime = System.currentTimeMillis();
			setAutoMode(currentPlayerId, constants[4] != 0);
			return;
		case 52:
			NetSender.getInstance().sendIntByte(currentPlayerId, (byte) constants[2]);
			lastSaveTime = System.currentTimeMillis();
			setAutoMode(currentPlayerId, constants[4] != 0);
			return;
		case 53:
			setStateFrom((byte) constants[3], constants[26]);
			Game.repaintAll();
			return;
		case 54:
			tick2();
			break;
		default:
			return;
		}
	}

	public final void showStockMenu()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Only the board owner sees the storage and shop tabs.
		if (GameMidlet.player.id != currentPlayerId)
		{
			Game.showMessage(StringTable.notYourFarm);
			return;
		}
		Vector vector = new Vector();
		for (int i = constants[3]; i < pendingItems.size(); i++)
		{
			ItemRecord record;
			if (GameState.findItem((record = (ItemRecord) pendingItems.elementAt(i)).id) != null)
			{
				vector.addElement(new ItemWidget(this, "",
						constants[51], i, record, i));
			}
		}
		for (int i = constants[3]; i < inventoryItems.size(); i++)
		{
			vector.addElement(new ListEntryWidget(this, "",
					constants[5], i, i));
		}
		Behavior.getInstance().show();
		Behavior layout = Behavior.getInstance();
		String[] titles = new String[constants[2]];
		titles[constants[3]] = StringTable.storageTab;
		titles[constants[4]] = StringTable.shopTab;
		Vector[] tabs = new Vector[constants[2]];
		tabs[constants[3]] = buildUnitList();
		tabs[constants[4]] = vector;
		layout.setTabs(titles, tabs, null);
		for (int i = constants[3]; i < rewardItems.size(); i++)
		{
			rewardItems.elementAt(i);
		}
	}

	public final void refreshCell(int index)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		TimedTile tile;
		// Empty plots simply show frame constants[2].
		if ((tile = (TimedTile) tileUnits.elementAt(index)).seedId == constants[26])
		{
			setCellSprite(tile, constants[2]);
		}
		else
		{
			ImageRenderer seed;
			// Stage length is baseTime * constants[49] / constants[11], and the stage is elapsed
			// divided by it, capped at constants[11]. For example, length 30 and elapsed 75 give
			// stage 2.
			int stageTime = (seed = GameState.findItemById(tile.seedId)).baseTime * constants[49] / constants[11];
			tile.growthStage = tile.elapsed / stageTime;
			if (tile.growthStage >= constants[11])
			{
				tile.growthStage = constants[11];
			}
			// Negative elapsed time, time beyond baseTime plus extraTime (when extraTime is set),
			// state constants[50] or a negative stage all give the plot stage constants[30].
			if (tile.elapsed < 0
					|| seed.extraTime != constants[26] && tile.elapsed - seed.baseTime
							* constants[49] > seed.extraTime * constants[49]
					|| tile.state == constants[50] || tile.growthStage < 0)
			{
				tile.growthStage = constants[30];
			}
			// Flagged plots use frame constants[10] and the others frame constants[16].
			if (tile.flag)
			{
				setCellSprite(tile, constants[10]);
			}
			else
			{
				setCellSprite(tile, constants[16]);
			}
		}
		// The map tile always follows the frame chosen above, for empty and sown plots alike.
		WorldMap.cellTiles[tile.cellY * WorldMap.mapWidth + tile.cellX] = (short) tile.tileId;
	}

	static void queueSpawnFrom(GameScreen gameScreen, SpriteRenderer item,
			short itemId, Monster monster)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		gameScreen.queueSpawn(item, itemId, monster);
	}

	@Override
	public final void onListCommand(int command, int index)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		switch (command)
		{
		// Restarts the last action type with state constants[4].
		case 1:
			setStateFrom((byte) constants[4], pendingActionType);
			return;
		case 2:
			if (WorldMap.targetEntity != null)
			{
				Game.repaintAll();
				NetSender.getInstance().sendCommandL(currentPlayerId, ((Sprite) WorldMap.targetEntity).id);
				return;
			}
			break;
		// Spawns particles for the chosen inventory record: queue constants[3] for category
		// constants[4], queue constants[4] for any other category.
		case 3:
			if (WorldMap.targetEntity != null)
			{
				GameConfig config = GameState.findQuest(findMonsterByTypeId(((Sprite) WorldMap.targetEntity).id).typeId);
				// These loops compare with index instead of indexing directly, so an index outside
				// the list does nothing.
				for (int i = constants[3]; i < inventoryItems.size(); i++)
				{
					if (index == i)
					{
						spawnUnitsFor((ItemRecord) inventoryItems.elementAt(i),
								config.category == constants[4] ? constants[3] : constants[4]);
					}
				}
				return;
			}
			break;
		case 4:
			if (WorldMap.targetEntity != null)
			{
				for (int i = constants[3]; i < inventoryItems.size(); i++)
				{
					if (index == i)
					{
						ItemRecord record;
						queueSpawn(findSpriteById((record = (ItemRecord) inventoryItems.elementAt(i)).id),
								record.id, (Monster) WorldMap.targetEntity);
					}
				}
				return;
			}
			break;
		case 5:
			for (int i = constants[3]; i < pendingItems.size(); i++)
			{
				if (i == index)
				{
					int cell;
					// Sowing is sent only when the cursor cell holds a plot.
					if ((cell = cellIndexAt(cursorCellPoint.x, cursorCellPoint.y)) >= tileUnits.size())
					{
						return;
					}
					sendUnitAction(i, cell);
				}
			}
			return;
		case 6:
			for (int i = constants[3]; i < inventoryItems.size(); i++)
			{
				if (i == index)
				{
					ItemRecord record;
					if ((record = (ItemRecord) inventoryItems.elementAt(i)).count > 0)
					{
						int cell;
						if ((cell = cellIndexAt(cursorCellPoint.x, cursorCellPoint.y)) < tileUnits.size()
								&& inventoryItems.size() != 0)
						{
							SpriteRenderer item;
							byte effect;
							// Items of effect constants[9] are sent without starting an action.
							// Effect constants[4] becomes state constants[2], and any other effect
							// is used as the state itself. The command is sent at once, before any
							// walk finishes.
							if ((effect = (item = findSpriteById(record.id)).effectType) != constants[9])
							{
								if (effect == constants[4])
								{
									setStateFrom((byte) constants[2], (int) item.id);
								}
								else
								{
									setStateFrom(effect, (int) item.id);
								}
							}
							NetSender.getInstance().sendCommandN(currentPlayerId, cell, item.id);
						}
					}
					else
					{
						// A record with nothing left reports that it is out instead.
						Game.showMessage(StringTable.outOf + record.name);
					}
				}
			}
			return;
		case 7:
			resetCursor(index);
			return;
		case 8:
			onCommand(constants[11], constants[26]);
			showBuildMenu();
			return;
		case 9:
			// Dragging selection starts with pendingActionCell constants[3].
			dragging = constants[4] != 0;
			resetCursor(constants[3]);
			return;
		case 10:
			// Care walk: from tutorialStep onward, the first unit with need constants[4], need
			// constants[3], the alive flag (not Actor2 or Projectile) or barLength below
			// constants[35] is focused with the matching button, and the method returns. Units
			// that need nothing advance tutorialStep.
			cheatsEnabled = constants[4] != 0;
			for (int step = this.tutorialStep; step < movingUnits.size(); step++)
			{
				Monster monster;
				int shown;
				if ((monster = (Monster) movingUnits.elementAt(step)).needs[constants[4]])
				{
					WorldMap.targetEntity = monster;
					Camera.getInstance().setTargetFromPoint(monster.posX * ScreenBase.cellSize, ((Drawable) monster).posY * ScreenBase.cellSize);
					Camera.locked = constants[4] != 0;
					pauseScreen = new MenuItem(StringTable.feed, new LookupAndApplyStep(this, monster));
					super.nextScreen = backButton;
					super.backScreen = endTurnButton;
					shown = constants[4];
				}
				else if (monster.needs[constants[3]])
				{
					WorldMap.targetEntity = monster;
					Camera.getInstance().setTargetFromPoint(monster.posX * ScreenBase.cellSize, ((Drawable) monster).posY * ScreenBase.cellSize);
					Camera.locked = constants[4] != 0;
					pauseScreen = new MenuItem(StringTable.feed, new MatchAndApplyStep(this, monster));
					super.nextScreen = backButton;
					super.backScreen = endTurnButton;
					shown = constants[4];
				}
				else if (monster.alive && !(monster instanceof Actor2) && !(monster instanceof Projectile))
				{
					WorldMap.targetEntity = monster;
					Camera.getInstance().setTargetFromPoint(monster.posX * ScreenBase.cellSize, ((Drawable) monster).posY * ScreenBase.cellSize);
					Camera.locked = constants[4] != 0;
					pauseScreen = new MenuItem(StringTable.heal, new SelectSlotStep(this, monster));
					super.nextScreen = backButton;
					super.backScreen = endTurnButton;
					shown = constants[4];
				}
				else if (monster.barLength < constants[35])
				{
					WorldMap.targetEntity = monster;
					Camera.getInstance().setTargetFromPoint(monster.posX * ScreenBase.cellSize, ((Drawable) monster).posY * ScreenBase.cellSize);
					Camera.locked = constants[4] != 0;
					pauseScreen = new MenuItem(StringTable.pet, new ProfileUpdater(this, monster));
					super.nextScreen = backButton;
					super.backScreen = endTurnButton;
					shown = constants[4];
				}
				else
				{
					shown = constants[3];
				}
				if (shown != 0)
				{
					return;
				}
				this.tutorialStep += constants[4];
			}
			// When no unit is left to visit, the walk ends through onCommand with constants[22]
			// and a message.
			onCommand(constants[22], constants[26]);
			Game.showMessage(StringTable.allAnimalsFine);
			return;
		case 11:
			NetSender.getInstance().sendCommandM(constants[3], constants[3]);
			return;
		case 12:
		{
			NetSender sender;
			(sender = NetSender.getInstance()).connect((byte) constants[36]);
			sender.disconnect();
			return;
		}
		case 13:
			// The same hasAnimation test that labelled the city menu item chooses between command
			// J and command T.
			if (selectedCityData.hasAnimation > 0)
			{
				NetSender.getInstance().sendCommandJ(constants[3]);
				return;
			}
			NetSender.getInstance().sendCommandT(constants[3]);
			return;
		case 14:
		{
			NetSender sender;
			(sender = NetSender.getInstance()).connect((byte) constants[37]);
			sender.disconnect();
			return;
		}
		case 20:
			onEnter();
			break;
		default:
			return;
		}
	}

	private void showUnitMenuEntries()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// These entries are appended to menuItems, the list that onCommand 1 lays out.
		menuItems.addElement(GameWorldScreen.getInstance().backCommand);
		MenuItem exitItem = new MenuItem(StringTable.exit, constants[25]);
		menuItems.addElement(exitItem);
	}

	private boolean tryAttachHelper(int cell, int effect)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		int found = constants[3];
		for (int i = constants[3]; i < inventoryItems.size(); i++)
		{
			SpriteRenderer item;
			// Queues the first inventory item with target type 0 and the wanted effect; a message
			// reports that none was found.
			if ((item = findSpriteById(((ItemRecord) inventoryItems.elementAt(i)).id)).targetType == 0
					&& item.effectType == effect)
			{
				queueAction(new SendEventTask(this, item, cell));
				found = constants[4];
				break;
			}
		}
		if (found == 0)
		{
			Game.showMessage(StringTable.noTool);
		}
		return (found & 1) != 0;
	}

	public final void openScreenFor(int id, int kind)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Shows the price dialog when kind is constants[10] or the list screen is open; otherwise
		// the list screen is reopened and the tutorial shown again.
		if (kind == constants[10] || Behavior.isOpen())
		{
			int quantity = Behavior.getQuantity();
			int coinPrice = constants[3];
			int gemPrice = constants[3];
			// Unit prices come from the seed coords for kind 0, the quest counters for kind
			// constants[2], and the sprite fields colorValue and colorIndex for kind
			// constants[16]. Other kinds keep constants[3].
			if (kind == 0)
			{
				ImageRenderer seed;
				coinPrice = (seed = GameState.findItemById(id)).coords[constants[3]];
				gemPrice = seed.coords[constants[4]];
			}
			else if (kind == constants[2])
			{
				coinPrice = GameState.findQuest(id).counters[constants[3]];
				gemPrice = GameState.findQuest(id).counters[constants[4]];
			}
			else if (kind == constants[16])
			{
				SpriteRenderer item;
				if ((item = findSpriteById(id)) != null)
				{
					coinPrice = item.colorValue;
					gemPrice = item.colorIndex;
				}
			}
			// Totals multiply by the chosen quantity; for example, a price of 15 and a quantity of
			// 4 show 60.
			Game.showPriceDialog(coinPrice * quantity, gemPrice * quantity, new SettingStep(this, id, quantity,
					coinPrice),
					new OptionApplyAction(this, id, quantity, gemPrice), null);
			return;
		}
		Behavior.reopen();
		if (Game.tutorialEnabled)
		{
			Game.tutorial = new GameScreen4();
			// levelIndex steps back by one when it is above constants[2].
			if (GameScreen4.levelIndex > constants[2])
			{
				GameScreen4.levelIndex -= constants[4];
			}
			Game.tutorial.showScene(Behavior.instance);
		}
	}

	private void setCellSprite(TimedTile tile, int frame)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Plots of rank constants[2] draw from alternateFrameTable and all others from tileTypes,
		// both indexed by the same frame number.
		if (tile.rank == constants[2])
		{
			tile.tileId = alternateFrameTable[frame];
			return;
		}
		tile.tileId = tileTypes[frame];
	}

	public final void enterLevel(int playerId, Vector tiles, Vector units,
			byte slot, byte mode, short unitLimit, int turns)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		selectedSlot = slot;
		gameMode = mode;
		maxUnits = unitLimit;
		turnCount = turns;
		currentPlayerId = playerId;
		// For another player's board, the name comes from the player list, loading the nickname if
		// missing, or falls back to the decoded unknown name; the build queues are emptied.
		if (playerId != GameMidlet.player.id)
		{
			Actor3 owner;
			if ((owner = ItemListScreen3.findItem(playerId)) == null)
			{
				displayName = encodedUnknownName;
			}
			else
			{
				if (owner.label == null)
				{
					owner.loadNickname(((Sprite) owner).id);
				}
				displayName = owner.label;
			}
			cellBuildQueues[constants[3]].removeAllElements();
			cellBuildQueues[constants[4]].removeAllElements();
		}
		else
		{
			displayName = GameMidlet.player.label;
		}
		tileUnits = tiles;
		// The unit list is replaced only away from the home levels, and only while the current
		// list is empty.
		if (WorldMap.levelId != constants[0] && WorldMap.levelId != constants[45] && movingUnits.size() == 0)
		{
			movingUnits = units;
		}
		updateMovingUnits();
		// The board is rebuilt only while autoMode holds; it is reassigned after this block.
		if (autoMode)
		{
			// A full reload happens when the layout is marked dirty or when off the home levels.
			if (dirtyLayout || WorldMap.levelId != constants[0] && WorldMap.levelId != constants[45])
			{
				dirtyLayout = constants[3] != 0;
				cursorCellPoint = new Point3();
				currentState = (byte) constants[26];
				stateTimer = constants[3];
				Projectile.typeId2 = (short) constants[26];
				Actor2.mode = (short) constants[26];
				unitCells = new Point3[constants[16]];
				Game.world.loadLevel(constants[41]);
				// Game.loadState brackets the reload: constants[3] before it, constants[4] after
				// the units are restored.
				Game.loadState = constants[3];
				try
				{
					mapWidthCells = WanderingEnemy.stepDelay;
					playerLevel = Projectile.level;
					int originColumn = mapOrigin.x / constants[0];
					int spawnColumn = spawnPoint.x / constants[0];
					InputStream stream;
					// One map cell is read per byte of the stored record.
					WorldMap.cellTiles = new short[(stream = WorldMap.openRecordData(constants[41])).available()];
					for (int i = constants[3]; i < WorldMap.cellTiles.length; i++)
					{
						WorldMap.cellTiles[i] = (short) stream.read();
					}
					int length = WorldMap.cellTiles.length;
					short[] copy = new short[length];
					int target = constants[3];
					// Copies the cells one to one into a new array, which then replaces
					// WorldMap.cellTiles.
					for (int i = constants[3]; i < WorldMap.cellTiles.length; i++)
					{
						copy[target] = WorldMap.cellTiles[i];
						target++;
						int column = i % WorldMap.mapWidth;
						int column2 = i % WorldMap.mapWidth;
					}
					WorldMap.mapWidth = (short) WorldMap.mapWidth;
					WorldMap.cellTiles = copy;
					WorldMap.effectsList.removeAllElements();
					Game.world.loadLevelCells(null, WorldMap.levelId + constants[4], constants[4] != 0);
					Drawable player = GameMidlet.player;
					player.posX = player.posX;
					// An extra sprite effect goes at a random column and row offset from
					// mapOrigin.
					WorldMap.addSpriteEffect(constants[57], mapOrigin.x + constants[51]
							+ MathUtil.randomInt(mapWidthCells - constants[2]) * constants[0],
							mapOrigin.y + constants[51]
									+ MathUtil.randomInt(constants[10]) * constants[0]);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// Slot points for the two unit categories are rebuilt from scratch; addRewardItem
				// looks up its float positions in these lists.
				unitSlotPoints = new Vector();
				targetList = new Vector();
				addNearbyUnits(constants[4], PlayerActor.basePoint, (byte) constants[37],
						constants[58], unitSlotPoints);
				addNearbyUnits(constants[2], Projectile.basePoint, (byte) constants[59],
						constants[60], targetList);
				int size = movingUnits.size();
				// Every unit runs onDeath and is then added back to the entity list.
				for (int i = constants[3]; i < size; i++)
				{
					Monster monster;
					if ((monster = (Monster) movingUnits.elementAt(i)) instanceof WanderingEnemy)
					{
						((WanderingEnemy) monster).onDeath();
					}
					else if (monster instanceof PlayerActor)
					{
						((PlayerActor) monster).onDeath();
					}
					else if (monster instanceof Actor2)
					{
						((Actor2) monster).onDeath();
					}
					else if (monster instanceof Projectile)
					{
						((Projectile) monster).onDeath();
					}
					else
					{
						monster.onDeath();
					}
					WorldMap.entityList.addElement(monster);
				}
				Game.loadState = constants[4];
				Game.repaintAll();
			}
			// Old plot entities, coins and effect kinds from constants[50] up to but not including
			// constants[61] are purged before layoutBoard adds fresh ones. The i-- keeps the scan
			// from skipping the element that shifts down.
			for (int i = constants[3]; i < WorldMap.effectsList.size(); i++)
			{
				MapEntity entity;
				if ((entity = (MapEntity) WorldMap.effectsList.elementAt(i)).kind < constants[61]
						&& entity.kind >= constants[50]
						|| entity.kind == constants[43] || entity instanceof TimedTile)
				{
					WorldMap.effectsList.removeElement(entity);
					i--;
				}
			}
			layoutBoard();
			// Both timers restart, so the onHide interval and the per-second ticks count from
			// entry.
			lastSaveTime = System.currentTimeMillis();
			this.lastTickTime = System.currentTimeMillis();
			if (Game.currentScreen != this)
			{
				show();
			}
			if (Game.tutorialEnabled)
			{
				GameScreen4.startGame();
			}
			// The target is set to the current position so the player does not walk away on entry.
			Actor3 player = GameMidlet.player;
			player.targetX = player.posX;
			player.targetY = ((Drawable) player).posY;
		}
		autoMode = constants[4] != 0;
		// A position saved in savedX and savedY is restored once, then cleared.
		if (savedX != constants[26])
		{
			Actor3 player = GameMidlet.player;
			player.posX = player.targetX = savedX;
			((Drawable) player).posY = player.targetY = savedY;
			savedX = constants[26];
			savedY = constants[26];
		}
		// Every entry restores the HUD command and clears both context buttons.
		super.nextScreen = hudButton;
		super.backScreen = null;
		pauseScreen = null;
	}

	private void advancePendingMove()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Does nothing outside selection mode or when the queue is empty.
		if (pendingMoves.size() > 0 && pendingActionCell != constants[26])
		{
			// returningToBase makes the arrival block in update handle this plot once the route
			// ends.
			returningToBase = constants[4] != 0;
			Point3 move = (Point3) pendingMoves.elementAt(constants[3]);
			// The player's pathing grid and the shared target point are created on first use.
			if (GameMidlet.player.passable == null)
			{
				WorldMap.sparkPlayer = new Point3();
				GameMidlet.player.initGrid();
			}
			// The route target is the queued cell scaled by constants[0], shifted back by
			// constants[0] on x and down by constants[51] on y.
			WorldMap.sparkPlayer.x = move.x * constants[0] - constants[0];
			WorldMap.sparkPlayer.y = move.y * constants[0] + constants[51];
			GameMidlet.player.routeLength = constants[54];
			GameMidlet.player.pathTarget = constants[26];
			Actor3 player = GameMidlet.player;
			player.targetX = player.posX;
			player.targetY = ((Drawable) player).posY;
			GameMidlet.player.target = WorldMap.sparkPlayer;
			GameMidlet.player.routeToTarget();
		}
	}

	public static SpriteRenderer findSpriteById(int id)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Linear search over GameState.messages; returns the first match, or null.
		for (int i = constants[3]; i < GameState.messages.size(); i++)
		{
			SpriteRenderer item;
			if ((item = (SpriteRenderer) GameState.messages.elementAt(i)).id == id)
			{
				return item;
			}
		}
		return null;
	}

	private void showMatchingItemsAlt()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Vector vector = new Vector();
		for (int i = constants[3]; i < inventoryItems.size(); i++)
		{
			ItemRecord record;
			SpriteRenderer item;
			// Items of effect constants[11] with target type constants[16] or constants[24]; each
			// row runs AddItemAction with its record.
			if ((item = findSpriteById((record = (ItemRecord) inventoryItems.elementAt(i)).id)).effectType == constants[11]
					&& (item.targetType == constants[16] || item.targetType == constants[24]))
			{
				vector.addElement(new HudBar(this, item.label,
						new AddItemAction(this, record), item));
			}
		}
		showMenu(vector);
	}

	@Override
	public final void onEnter()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Menus are closed before mode constants[22] is sent.
		Game.closeMenus();
		ProtocolSender.getInstance().sendMode((byte) constants[22]);
	}

	public static void showConfirmDialog(String message)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Yes and no carry command ids constants[28] and constants[29]; the shared close item
		// comes last.
		Vector vector;
		(vector = new Vector()).addElement(new MenuItem(StringTable.yes, constants[28]));
		vector.addElement(new MenuItem(StringTable.no, constants[29]));
		vector.addElement(Game.closeItem);
		Game.showMenu(message, vector);
	}

	public static void toggleSound()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Performs the same reset as onKeyReleased command 15.
		ItemListScreen3.getInstance().reset(constants[4] != 0);
	}

	private static void loadItemNames(ItemRecord record)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Ids below constants[35] are seeds. Ids below constants[50] are quest products, named by
		// category: constants[4] gets one prefix, and constants[2] another, with id constants[56]
		// named separately. Other categories keep their current name.
		if (record.id < constants[35])
		{
			record.icons[constants[3]] = GameState.findItem(record.id).icon;
			record.name = GameState.findItem(record.id).name;
			return;
		}
		if (record.id < constants[50])
		{
			record.icons[constants[3]] = GameState.findQuest(record.id).icon;
			if (GameState.findQuest(record.id).category == constants[4])
			{
				record.name = StringTable.productOf + " "
						+ GameState.findQuest(record.id).name;
				return;
			}
			if (GameState.findQuest(record.id).category == constants[2])
			{
				if (record.id == constants[56])
				{
					record.name = StringTable.specialProductOf + " "
							+ GameState.findQuest(record.id).name;
					return;
				}
				record.name = StringTable.byproductOf + " "
						+ GameState.findQuest(record.id).name;
			}
		}
	}

	public final void askConfirm(int id, String name)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Game.showConfirm(StringTable.confirmBuy + " " + name + "?",
				new SelectIndexCommand(this, id));
	}

	public static void addRewardItem(int monsterId, int amount)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Monster monster = findMonsterByTypeId(monsterId);
		if (amount > 0 && monster != null)
		{
			GameConfig config;
			GameConfig product = config = GameState.findQuest(monster.typeId);
			ItemRecord record;
			// The amount merges into the existing record for the product id. A new record takes
			// the quest's name and icon and is then renamed by loadItemNames.
			if ((record = ItemRecord.find(rewardItems, product.productId)) != null)
			{
				record.count += amount;
			}
			else
			{
				ItemRecord created;
				(created = new ItemRecord()).id = product.productId;
				created.count = amount;
				created.name = product.name;
				created.icons[constants[3]] = product.icon;
				loadItemNames(created);
				rewardItems.addElement(created);
			}
			// The floating image appears only when the cache holds the image and the unit type has
			// a slot in unitSlotPoints (category constants[4]) or targetList (category
			// constants[2]).
			if (ItemStore.getItemCacheEntry(config.rows) != null)
			{
				Point3 point = null;
				if (config.category == constants[4])
				{
					point = findPointByType(unitSlotPoints, monster.typeId);
				}
				else if (config.category == constants[2])
				{
					point = findPointByType(targetList, monster.typeId);
				}
				if (point != null)
				{
					Game.floatImage(amount, point.x, point.y - constants[41],
							constants[26], ItemStore.getItemCacheEntry(config.rows).image, constants[26]);
				}
			}
		}
	}

	private Vector buildBuildingList()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Vector vector = new Vector();
		for (int i = constants[3]; i < GameState.messages.size(); i++)
		{
			SpriteRenderer item;
			// Only visible entries that cost something in either currency are listed.
			if ((item = (SpriteRenderer) GameState.messages.elementAt(i)).visible
					&& (item.colorIndex > 0 || item.colorValue > 0))
			{
				vector.addElement(new TargetPanel(this, StringTable.select,
						constants[6], i, item, i));
			}
		}
		return vector;
	}

	private Vector buildUnitList()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		Vector vector = new Vector();
		int size = rewardItems.size();
		for (int i = constants[3]; i < size; i++)
		{
			ItemRecord record;
			// Reward records are listed when they are known seeds or have ids of constants[35] and
			// up. Each sold record gets a status panel and a log line.
			if (GameState.findItem((record = (ItemRecord) rewardItems.elementAt(i)).id) != null
					|| record.id >= constants[35])
			{
				vector.addElement(new UnitSlotPanel(this, StringTable.sell,
						new IndexedCopyTask(this, i), i, record));
			}
		}
		for (int i = constants[3]; i < soldItems.size(); i++)
		{
			ItemRecord record;
			SpriteRenderer item = findSpriteById((record = (ItemRecord) soldItems.elementAt(i)).id);
			System.out.println(encodedLogPrefix2 + item + encodedLogSeparator + record.id);
			vector.addElement(new UnitStatusPanel(this, "", constants[27], i, item, i, record));
		}
		return vector;
	}

	private void processNextAction()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Order of precedence: the care walk continues first, then the oldest queued task, then
		// the next pending move in dragging mode. At most one of these runs per call.
		if (cheatsEnabled)
		{
			onListCommand(constants[44], constants[26]);
			return;
		}
		if (pendingActions.size() > 0)
		{
			Task action;
			(action = (Task) pendingActions.elementAt(constants[3])).run2();
			pendingActions.removeElement(action);
			return;
		}
		if (dragging)
		{
			advancePendingMove();
		}
	}

	public static void setLevelData(Vector seeds, Vector products, Vector items,
			Vector sold, byte level, int unused, boolean sound)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// The vectors are stored by reference, so later merges here also change the lists the
		// caller passed in.
		pendingItems = seeds;
		soundEnabled = sound;
		difficulty = level;
		int size = pendingItems.size();
		for (int i = constants[3]; i < size; i++)
		{
			ItemRecord record;
			ImageRenderer seed;
			// Seeds get display names from GameState; records with unknown ids keep their existing
			// names.
			if ((seed = GameState.findItem((record = (ItemRecord) pendingItems.elementAt(i)).id)) != null)
			{
				record.name = seed.name;
			}
		}
		rewardItems = products;
		for (int i = constants[3]; i < rewardItems.size(); i++)
		{
			loadItemNames((ItemRecord) rewardItems.elementAt(i));
		}
		inventoryItems = items;
		soldItems = sold;
	}

	public final void onListSelect(int category, int index, Vector vector)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Only the board owner acts, and an index outside the list is ignored.
		if (GameMidlet.player.id != currentPlayerId)
		{
			return;
		}
		if (index < 0 || index >= vector.size())
		{
			return;
		}
		Point3 point = (Point3) vector.elementAt(index);
		for (int i = constants[3]; i < movingUnits.size(); i++)
		{
			Monster monster;
			GameConfig config = GameState.findQuest((monster = (Monster) movingUnits.elementAt(i)).typeId);
			// Every unit of the selected type with a positive frameTimer2 is reset. Units of
			// category constants[4] or constants[2] that match the list also send the unit command
			// and remove one marker of kind constants[63] or constants[64].
			if (monster.frameTimer2 > 0 && point.z == monster.typeId)
			{
				monster.frameTimer2 = constants[3];
				if (category == constants[4] && config.category == category)
				{
					sendUnitCommand(monster);
					removeEffectByType(constants[63]);
				}
				if (category == constants[2] && config.category == category)
				{
					sendUnitCommand(monster);
					removeEffectByType(constants[64]);
				}
			}
		}
	}

	private static void sendUnitAction(int seedIndex, int cell)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		if (Game.tutorialEnabled)
		{
			GameScreen4.startGame();
		}
		// Sends command P with the seed id for the cell; the plot itself is not changed here.
		ItemRecord record = (ItemRecord) pendingItems.elementAt(seedIndex);
		NetSender.getInstance().sendCommandP(currentPlayerId, cell, record.id);
	}

	public static Vector getPendingItems()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		return pendingItems;
	}

	@Override
	public final void show()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		super.show();
	}

	public static void applyUnitProduction(int index, int amount)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		TimedTile tile = (TimedTile) tileUnits.elementAt(index);
		// A float is shown only for a positive amount: animated seeds use the stage's icon, and
		// others use a crop of the tile sheet scaled by ScreenBase.cellSize.
		if (amount > 0)
		{
			ImageRenderer seed;
			if ((seed = GameState.findItem(tile.seedId)).animated)
			{
				Game.floatIcon(amount, tile.cellX * WorldMap.cellSizeValue + constants[27],
						tile.cellY * WorldMap.cellSizeValue, constants[26], constants[3],
						seed.shorts[tile.growthStage], constants[26]);
			}
			else
			{
				RegionDrawer source = GameState.tiles[seed.shorts[tile.growthStage]];
				Game.floatImage(amount, tile.cellX * WorldMap.cellSizeValue + constants[27],
						tile.cellY * WorldMap.cellSizeValue, constants[26],
						MathUtil.cropImage(source.srcX * ScreenBase.cellSize, source.srcY
								* ScreenBase.cellSize, source.width * ScreenBase.cellSize,
								source.height * ScreenBase.cellSize,
								GameState.images[source.frameIndex]), constants[26]);
			}
		}
		// On the viewer's own board the plot gets stage constants[30] and state constants[50],
		// both icons are cleared, and settings are saved.
		if (currentPlayerId == GameMidlet.player.id)
		{
			tile.growthStage = constants[30];
			tile.state = (byte) constants[50];
			tile.showLeftIcon = constants[3] != 0;
			tile.showRightIcon = constants[3] != 0;
			ItemStore.saveSettings();
		}
		ImageRenderer seed;
		// Animated seeds add to soldItems under their product id; other seeds add to rewardItems
		// under the seed id. A record is created when none exists.
		if ((seed = GameState.findItem(tile.seedId)).animated)
		{
			ItemRecord record;
			if ((record = findItemRecordById(seed.productId)) != null)
			{
				record.count += amount;
				return;
			}
			ItemRecord created;
			(created = new ItemRecord()).id = seed.productId;
			created.count = amount;
			created.icons[constants[3]] = seed.icon;
			created.name = seed.name;
			soldItems.addElement(created);
			return;
		}
		ItemRecord record;
		if ((record = ItemRecord.find(rewardItems, seed.id)) != null)
		{
			record.count += amount;
			return;
		}
		ItemRecord created;
		(created = new ItemRecord()).id = seed.id;
		created.count = amount;
		created.icons[constants[3]] = GameState.findItem(seed.id).icon;
		created.name = GameState.findItem(seed.id).name;
		rewardItems.addElement(created);
	}

	static void sendUnitActionOf(GameScreen gameScreen, int seedIndex, int cell)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		sendUnitAction(seedIndex, cell);
	}

	private static void removeEffectByType(int type)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		for (int i = constants[3]; i < WorldMap.effectsList.size(); i++)
		{
			MapEntity entity;
			// Removes only the first effect with alpha constants[22] and the given kind.
			if (((Drawable) (entity = (MapEntity) WorldMap.effectsList.elementAt(i))).alpha == constants[22]
					&& entity.kind == type)
			{
				WorldMap.effectsList.removeElement(entity);
				return;
			}
		}
	}

	private void resetCursor(int actionCell)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Enters selection mode: the cursor goes on the first plot, a back command replaces the
		// HUD command, the camera locks and the context button is cleared.
		cursorCell = constants[3];
		super.nextScreen = new MenuItem(StringTable.back, constants[11]);
		super.backScreen = null;
		Camera.locked = constants[4] != 0;
		pauseScreen = null;
		dragHeld = constants[4] != 0;
		pendingActionCell = actionCell;
	}

	public static GameScreen getInstance()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Created on first request; the constructor loads resources, so the first call does that
		// work.
		if (instance == null)
		{
			instance = new GameScreen();
		}
		return instance;
	}

	public static Monster findMonsterByTypeId(int id)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Matches the unit's id field and returns the first such unit, or null.
		for (int i = constants[3]; i < movingUnits.size(); i++)
		{
			Monster monster;
			if ((monster = (Monster) movingUnits.elementAt(i)).id == id)
			{
				return monster;
			}
		}
		return null;
	}

	public final void showResearchMenu()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		if (currentPlayerId == GameMidlet.player.id)
		{
			Vector vector = new Vector();
			for (int i = constants[3]; i < GameState.groups.size(); i++)
			{
				SpriteData entry = (SpriteData) GameState.groups.elementAt(i);
				vector.addElement(new RequirementListItem(this, StringTable.research,
						new ValidateAndStartAction(this, entry), entry, i));
			}
			Vector actions = new Vector();
			// When maxUnits is above zero, a progress tab and its action row (start or speed up,
			// chosen by turnCount) are added and tab constants[4] is selected. Otherwise only the
			// research tab shows.
			if (maxUnits > 0)
			{
				actions.addElement(null);
				actions.addElement(new ElapsedTimeItem(this,
						turnCount == 0 ? StringTable.startResearch : StringTable.speedUp,
						constants[2], this));
			}
			Behavior.getInstance().show();
			Behavior.getInstance().wide = constants[4] != 0;
			if (maxUnits > 0)
			{
				Behavior layout = Behavior.getInstance();
				String[] titles = new String[constants[2]];
				titles[constants[3]] = StringTable.research;
				titles[constants[4]] = StringTable.progress;
				Vector[] tabs = new Vector[constants[2]];
				tabs[constants[3]] = vector;
				tabs[constants[4]] = null;
				layout.setTabs(titles, tabs, actions);
				Behavior.getInstance().setCommand(new MenuItem(StringTable.close, constants[3],
						this), constants[4]);
				Behavior.tabIndex = constants[4];
				Behavior.getInstance().refresh();
				Behavior.getInstance().focusFirst();
				return;
			}
			Behavior layout = Behavior.getInstance();
			String[] titles = new String[constants[4]];
			titles[constants[3]] = StringTable.research;
			Vector[] tabs = new Vector[constants[4]];
			tabs[constants[3]] = vector;
			layout.setTabs(titles, tabs, null);
		}
	}

	private void collectResource()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// Only the owner can collect; the cursor cell's index is sent with command C.
		if (GameMidlet.player.id == currentPlayerId)
		{
			int cell = cellIndexAt(cursorCellPoint.x, cursorCellPoint.y);
			NetSender.getInstance().sendCommandC(currentPlayerId, cell);
		}
	}

	private void showCellMenu(TimedTile tile)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		int index = cellIndexAt(cursorCellPoint.x, cursorCellPoint.y);
		TimedTile current = (TimedTile) tileUnits.elementAt(index);
		TimedTile previous = null;
		if (index > 0)
		{
			previous = (TimedTile) tileUnits.elementAt(index - constants[4]);
		}
		TextLabel upgradeItem = null;
		// The same upgrade rule as in handleCellTap.
		if (currentPlayerId == GameMidlet.player.id
				&& (current.rank == constants[4] && index == 0 || index > 0 && current.rank < previous.rank))
		{
			upgradeItem = new TextLabel(this, StringTable.upgrade, constants[27]);
		}
		// A growing plot whose tile id is constants[15] queues a ByteCommandStep.
		if (tile.seedId != constants[26] && tile.growthStage < constants[30]
				&& tile.tileId == constants[15])
		{
			queueAction(new ByteCommandStep(this));
		}
		// Empty or finished plots get a remove action: inside a menu together with upgrade when
		// that applies, otherwise queued directly.
		if (tile.seedId == constants[26] || tile.growthStage >= constants[30])
		{
			MessageStep cellProducer = new MessageStep(this, tile);
			if (upgradeItem != null)
			{
				Vector vector;
				(vector = new Vector()).addElement(new LabelItem(this, StringTable.remove, cellProducer));
				vector.addElement(upgradeItem);
				showMenu(vector);
				return;
			}
			queueAction(cellProducer);
		}
		// A growing plot tries one helper in priority order: effect constants[9] for the right
		// icon, constants[10] for the left icon, then constants[2] when progress is below
		// constants[31].
		if (tile.seedId != constants[26] && tile.growthStage < constants[30]
				&& index < tileUnits.size() && inventoryItems.size() > 0)
		{
			if (tile.showRightIcon)
			{
				tryAttachHelper(index, constants[9]);
			}
			else if (tile.showLeftIcon)
			{
				tryAttachHelper(index, constants[10]);
			}
			else if (tile.progress < constants[31])
			{
				tryAttachHelper(index, constants[2]);
			}
		}
		// The full menu opens only while idle. It lists info, remove for the owner, upgrade, and
		// target-type-0 items whose effect matches a shown icon or is neither icon effect.
		if (currentState == constants[26])
		{
			Vector vector = new Vector();
			vector.addElement(new ScrollItem(this, StringTable.info, constants[4]));
			if (currentPlayerId == GameMidlet.player.id)
			{
				vector.addElement(new ImageItem(this, StringTable.remove, new AltMessageStep(
						this, tile)));
			}
			if (upgradeItem != null)
			{
				vector.addElement(upgradeItem);
			}
			for (int i = constants[3]; i < inventoryItems.size(); i++)
			{
				ItemRecord record;
				SpriteRenderer item;
				if ((item = findSpriteById((record = (ItemRecord) inventoryItems.elementAt(i)).id)).targetType == 0
						&& (item.effectType == constants[10] && tile.showLeftIcon
								|| item.effectType == constants[9] && tile.showRightIcon || item.effectType != constants[10]
								&& item.effectType != constants[9]))
				{
					String label = item.label + "(" + record.count + ")";
					vector.addElement(new HudBar(this, label, constants[30], i, item));
				}
			}
			showMenu(vector);
		}
	}

	private void updateCursorTarget()
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		if (WorldMap.levelId != constants[41])
		{
			// Probes the cell constants[39] pixels ahead of the player in the facing direction.
			int frontX;
			if (((Sprite) GameMidlet.player).direction == Sprite.defaultState)
			{
				frontX = ((Drawable) GameMidlet.player).posX - constants[39];
			}
			else
			{
				frontX = ((Drawable) GameMidlet.player).posX + constants[39];
			}
			int cellX = frontX / WorldMap.cellSizeValue;
			int cellY = ((Drawable) GameMidlet.player).posY / WorldMap.cellSizeValue;
			short collision = WorldMap.cellFlags[cellY * WorldMap.mapWidth + cellX];
			int index = cellIndexAt(cellX, cellY);
			// A plot cell becomes the cursor; the idle button shows in every state except 0 and
			// constants[4].
			if (collision == constants[28] && index <= tileUnits.size())
			{
				cursorCellPoint.x = cellX;
				cursorCellPoint.y = cellY;
				if (currentState != 0 && currentState != constants[4])
				{
					pauseScreen = idleButton;
					return;
				}
				pauseScreen = null;
				return;
			}
			// Off a plot the cursor is cleared, and the idle and confirm buttons are withdrawn.
			if (pauseScreen == idleButton || pauseScreen == confirmButton)
			{
				pauseScreen = null;
			}
			cursorCellPoint.x = constants[26];
			cursorCellPoint.y = constants[26];
			// With no entity targeted, the confirm button appears when the tile ahead is
			// constants[50] while facing direction 0, or when the tile below is constants[40].
			if (WorldMap.targetEntity == null)
			{
				int ahead = WorldMap.tileIndexAt(((Drawable) GameMidlet.player).posX + constants[51], ((Drawable) GameMidlet.player).posY);
				int below = WorldMap.tileIndexAt(((Drawable) GameMidlet.player).posX, ((Drawable) GameMidlet.player).posY + constants[51]);
				int found;
				if (WorldMap.cellTiles[ahead] == constants[50] && ((Sprite) GameMidlet.player).direction == 0
						|| WorldMap.cellTiles[below] == constants[40])
				{
					pauseScreen = confirmButton;
					found = constants[4];
				}
				else
				{
					pauseScreen = null;
					found = constants[3];
				}
				if (found != 0)
				{
					return;
				}
			}
			// A targeted entity gets the cancel button, plus the view panel as back command if
			// none is set. Without a target, both are dropped.
			if (WorldMap.targetEntity != null && pauseScreen == null)
			{
				if (super.backScreen == null)
				{
					super.backScreen = WorldMap.viewPanel;
				}
				pauseScreen = cancelButton;
			}
			if (WorldMap.targetEntity == null)
			{
				super.backScreen = null;
			}
			if (WorldMap.targetEntity == null && pauseScreen == cancelButton)
			{
				pauseScreen = null;
			}
		}
	}

	public static void collectCityReward(short itemId, short amount)
	{
		if (guardValue != guardValue)
		{
			final int n = guardValue;
		}
		// One icon floats per city offset, then the amount floats over the player. The city score
		// is reset and the amount merges into soldItems by item id.
		for (int i = constants[3]; i < selectedCityData.offsetX.length; i++)
		{
			Game.floatIcon(constants[3], ((Drawable) selectedCityData).posX
					+ selectedCityData.offsetX[i], ((Drawable) selectedCityData).posY
					- constants[48] + selectedCityData.offsetY[i],
					constants[26], constants[3],
					selectedCityData.spriteId, constants[26]);
		}
		Game.showFloatingNumber(amount, ((Drawable) GameMidlet.player).posX, ((Drawable) GameMidlet.player).posY
				- GameMidlet.player.depth, constants[26], constants[44]);
		selectedCityData.score = (short) constants[3];
		ItemRecord record;
		if ((record = findItemRecordById(itemId)) != null)
		{
			record.count += amount;
		}
		else
		{
			ItemRecord created;
			(created = new ItemRecord()).id = itemId;
			created.count = amount;
			soldItems.addElement(created);
		}
		Game.repaintAll();
	}
}

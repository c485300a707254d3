/*
 * Shows a horizontally scrolling grid of tiles and turns the chosen tile into a protocol send or
 * another screen. Each tile is a tile-sheet row labelled from StringTable.retryReasonLabels. The
 * static initializer decodes the path strings and then unpacks intTable, which every member reads
 * for sizes, key codes and flag values. show() loads the shared images once and computes the grid
 * geometry. update turns keys and pointer drags into a selection and a scrollTarget, onHide moves
 * scrollOffset by fling and easing and runs the timers, and onCommand acts on the selection.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen extends GameScreen3
{
	public int selectedIndex;
	/**
	 * Horizontal scroll in pixels, subtracted when drawing; a drag may carry it past 0 or
	 * maxScroll, and onHide eases it back.
	 */
	private static int scrollOffset;
	/**
	 * Fling speed set on release; onHide adds a fraction of it to scrollOffset each call and
	 * decays it.
	 */
	private int scrollVelocity;
	public static LevelSelectScreen instance;
	private int tick;
	private int touchTick;
	/**
	 * Holds Game.pointerX from the previous frame of a drag, so the frame's movement is this value
	 * minus the new pointerX.
	 */
	private int dragStartY;
	private boolean dragging;
	private int dragOriginOffset;
	private MenuItem titleLabel;
	/**
	 * Counted down by onHide; at zero it triggers resetHint unless Behavior.instance is the
	 * current screen.
	 */
	private int pauseTimer;
	private int touchSize;
	private int gridLeft;
	private int gridTop;
	private int columns;
	private int cellWidth;
	private int rowHeight;
	private static int maxScroll;
	private static boolean hintVisible;
	private static Image hintImage;
	private int lastTouchTick;
	private int lastTouchX;
	public static boolean ready;
	public static int menuState;
	private int bounceTimer;
	private int speed;
	private int bounceDist;
	private int bounceDir;
	private static String tilePath;
	private static String overlayPath;
	private static String splashPath;
	private static String labelPath;
	private static String intSource;
	private static int opaqueFlag;
	private static int[] intTable;
	/**
	 * initStrings must run first because intTable is unpacked from intSource, and ready and
	 * menuState read the table.
	 */
	static
	{
		initStrings();
		initIntTable();
		ready = LevelSelectScreen.intTable[9] != 0;
		menuState = LevelSelectScreen.intTable[8];
	}
	private static TileSheet tileSheet;
	private static int scrollMomentum;
	private static int scrollDelta;
	private static int scrollTarget;
	/**
	 * pauseScreen, backScreen and nextScreen go to drawHint on paint; nextScreen is created only
	 * when Game.inputMode is 0, and titleLabel is run by resetHint.
	 */
	public LevelSelectScreen()
	{
		selectedIndex = intTable[8];
		dragOriginOffset = intTable[8];
		dragging = (intTable[8] != 0);
		speed = intTable[0];
		bounceTimer = intTable[8];
		bounceDist = intTable[12];
		bounceDir = intTable[9];
		titleLabel = new MenuItem(StringTable.selectLabel, intTable[8]);
		pauseScreen = new MenuItem(StringTable.backLabel, intTable[9]);
		super.backScreen = new MenuItem(labelPath, intTable[0]);
		if (Game.inputMode == 0)
		{
			nextScreen = new MenuItem(StringTable.selectLabel, intTable[10]);
		}
	}
	
	// Decodes an obfuscated string; returns an empty string when the checksum does not match.
	private static String decodeString14(byte[] encoded)
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = new byte[]{};
		int i = 0;
		while (i < len)
		{
			decoded[i] = (byte)(((encoded[i] & 255) ^ ((i * 13) & 255) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
			i++;
		}
		// A rolling hash times 31, kept to 16 bits: decoded bytes 1 and 2 give 1*31 + 2 = 33,
		// which must equal encoded[len] << 8 | encoded[len + 1].
		int csum = 0;
		i = 0;
		while (i < len)
		{
			csum = (csum * 31 + (decoded[i] & 255)) & 65535;
			i++;
		}
		int stored = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
		if (csum != stored)
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	/**
	 * Reserves the soft key bar, taller by intTable[7] when Game.inputMode is 0, and derives
	 * Game.viewHeight and the bottom edge of panels intTable[8] up to intTable[10] from it.
	 */
	private static void refreshLayout()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		Game.barHeight = ScreenBase.softKeyHeight;
		if (Game.inputMode == 0)
		{
			Game.barHeight = ScreenBase.softKeyHeight + intTable[7];
		}
		Game.viewHeight = Game.canvas.getHeight() - Game.barHeight;
		int i = intTable[8];
		while (i < intTable[10])
		{
			Game.panels[i].bottomY = Game.screenHeight - Game.barHeight;
			i++;
		}
	}
	
	/**
	 * Tile i sits at column i % columns and row i / columns, so with 3 columns i = 7 is column 1,
	 * row 2; the highlight marks selectedIndex unless a pointer exists and hintVisible is set.
	 */
	@Override
	public final void drawContent(Graphics g)
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		Game.painter.drawBackground(g);
		if (Game.backgroundMode != intTable[0])
		{
			Game.painter.drawPointer(g, Game.centerX, (gridTop - (LevelSelectScreen.tileSheet.cellHeight / intTable[0])) / intTable[0]);
		}
		g.translate(gridLeft, gridTop);
		g.translate(-scrollOffset, intTable[8]);
		int i = intTable[8];
		while (i < StringTable.retryReasonLabels.length)
		{
			LevelSelectScreen.tileSheet.drawRowClipped(i, (i % columns) * cellWidth, i / columns * rowHeight, intTable[8], intTable[10], g);
			Game.font.drawText(g, StringTable.retryReasonLabels[i], (i % columns) * cellWidth, i / columns * rowHeight + (LevelSelectScreen.tileSheet.cellHeight / intTable[0]) + intTable[7], intTable[0]);
			if (selectedIndex == i && (!Game.hasPointer || !hintVisible))
			{
				g.drawImage(hintImage, (i % columns) * cellWidth, i / columns * rowHeight, intTable[10]);
			}
			i++;
		}
	}
	
	@Override
	public final void onHide()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		if (pauseTimer > 0)
		{
			this.pauseTimer -= intTable[9];
			if (pauseTimer == 0 && Game.currentScreen != Behavior.instance)
			{
				resetHint();
			}
		}
		// During a fling scrollTarget is set to the moved offset, so the easing below stays idle;
		// with no fling an offset outside the range gets its target pinned to intTable[8] or
		// maxScroll.
		if (scrollVelocity != 0)
		{
			// Out of range: clamp and damp the fling
			if (scrollOffset < 0 || scrollOffset > LevelSelectScreen.maxScroll)
			{
				if (scrollVelocity > intTable[14])
				{
					scrollVelocity = intTable[14];
				}
				else
				{
					if (scrollVelocity < intTable[15])
					{
						scrollVelocity = intTable[15];
					}
				}
				scrollVelocity -= (scrollVelocity / intTable[7]);
				if (MathUtil.abs(scrollVelocity / intTable[16]) <= intTable[16])
				{
					scrollVelocity = intTable[8];
				}
			}
			scrollTarget = LevelSelectScreen.scrollOffset += (scrollVelocity / intTable[17]);
			scrollVelocity -= (scrollVelocity / intTable[18]);
		}
		else
		{
			if (scrollOffset < 0)
			{
				scrollTarget = intTable[8];
			}
			else
			{
				if (scrollOffset > LevelSelectScreen.maxScroll)
				{
					scrollTarget = LevelSelectScreen.maxScroll;
				}
			}
		}
		// The gap, shifted up by intTable[0] bits, feeds the scrollMomentum accumulator; the
		// offset moves by its value shifted down by intTable[5] bits, and the mask intTable[17]
		// keeps only its low bits for the next call.
		if (scrollOffset != LevelSelectScreen.scrollTarget)
		{
			LevelSelectScreen.scrollDelta = (LevelSelectScreen.scrollTarget - scrollOffset) << intTable[0];
			scrollMomentum += LevelSelectScreen.scrollDelta;
			scrollOffset += (scrollMomentum >> intTable[5]);
			scrollMomentum &= intTable[17];
		}
		// bounceDist moves by bounceTimer while bounceTimer moves by speed; bounceDir flips when
		// bounceTimer drops to zero or below and when bounceDist turns positive, the latter also
		// pulling bounceTimer back by intTable[0] * speed.
		if (bounceTimer >= 0)
		{
			bounceDist += bounceDir * bounceTimer;
			bounceTimer += bounceDir * speed;
			if (bounceTimer <= 0)
			{
				bounceDir = -bounceDir;
			}
			if (bounceDist > 0)
			{
				bounceDir = -bounceDir;
				bounceTimer -= intTable[0] * speed;
			}
		}
	}
	
	/**
	 * intSource is read by initIntTable and labelPath by the constructor, so both must be set
	 * before those run.
	 */
	private static void initStrings()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		tilePath = decodeString14(new byte[]{});
		overlayPath = decodeString14(new byte[]{});
		splashPath = decodeString14(new byte[]{});
		labelPath = decodeString14(new byte[]{});
		intSource = decodeString14(new byte[]{});
	}
	
	/**
	 * drawContent returns with g still translated to the scrolled grid, so Game.resetClip runs
	 * before the soft keys and again before the overlays.
	 */
	@Override
	public final void paint(Graphics g)
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		Game.resetClip(g);
		drawContent(g);
		LevelSelectScreen.drawHint(g, super.backScreen, this.nextScreen, this.pauseScreen);
		Game.resetClip(g);
		Game.paintOverlays(g);
	}
	
	@Override
	public final void onEnter()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		onCommand(intTable[9], intTable[13]);
	}
	
	/**
	 * show() reloads the tile sheet and hint image while tileSheet is null, and the splash image
	 * while SplashScreen.image is null.
	 */
	public static void release()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		LevelSelectScreen.tileSheet = null;
		LevelSelectScreen.hintImage = null;
		SplashScreen.image = null;
	}
	
	/**
	 * The cursor is always drawn; the soft key triangle only when no popup is open and the dialog
	 * is absent or is LevelSelectScreen4's.
	 */
	public static void drawHint(Graphics g, MenuItem primary, MenuItem secondary, MenuItem middle)
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		Game.resetClip(g);
		Game.painter.drawCursor(g);
		if (Game.popup == null && (Game.activeDialog == null || Game.activeDialog == LevelSelectScreen4.instance))
		{
			Game.painter.drawTriangle(g, primary, secondary, middle);
		}
	}
	
	public static LevelSelectScreen getInstance()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		if (LevelSelectScreen.instance == null)
		{
			LevelSelectScreen.instance = new LevelSelectScreen();
		}
		return LevelSelectScreen.instance;
	}
	
	/**
	 * Acts only when both ready and LevelSelectScreen2.saved are set: clears saved, writes
	 * intTable[8] into values slot intTable[5], then recomputes canvas and bar layout.
	 */
	public static void confirmResume()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		if (!LevelSelectScreen.ready)
		{
			return;
		}
		if (!LevelSelectScreen2.saved)
		{
			return;
		}
		LevelSelectScreen2.saved = (intTable[8] != 0);
		LevelSelectScreen2.getInstance().values[intTable[5]] = intTable[8];
		Game.canvas.updateLayout();
		LevelSelectScreen.refreshLayout();
	}
	
	/**
	 * Called when pauseTimer expires in onHide, on a longer tap in update and for button 3 in
	 * onCommand.
	 */
	private void resetHint()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		LevelSelectScreen.hintVisible = (intTable[9] != 0);
		this.titleLabel.execute();
	}
	
	// Unpacks four chars of the source string into each int.
	private static void initIntTable()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		// Chars are packed big-endian, four per int: chars 0, 0, 1, 2 give (1 << 8) | 2 = 258, and
		// a 10-char source yields 2 ints, the last two chars unused.
		String s = intSource;
		int count = s.length() / 4;
		intTable = new int[count];
		int i = 0;
		while (i < count)
		{
			intTable[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
			i++;
		}
	}
	
	/**
	 * Resources load only while tileSheet is null; an IOException is printed and leaves the fields
	 * as they were. Grid geometry is then computed after super.show() and before refreshLayout.
	 */
	@Override
	public final void show()
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		state = intTable[0];
		Game.popup = null;
		Game.refreshLayout();
		if (LevelSelectScreen.tileSheet == null)
		{
			PackedResources.open(StringTable.menuPack);
			TileSheet.load("", intTable[1] * ScreenBase.cellSize, intTable[2] * ScreenBase.cellSize);
			PackedResources.release();
			try
			{
				int tileSize = intTable[3] * ScreenBase.cellSize;
				if (Game.inputMode == 0)
				{
					tileSize = intTable[4];
				}
				LevelSelectScreen.tileSheet = new TileSheet(Image.createImage(StringTable.getEntry() + LevelSelectScreen.tilePath), tileSize, tileSize);
				LevelSelectScreen.hintImage = Image.createImage(StringTable.getEntry() + LevelSelectScreen.overlayPath);
				if (SplashScreen.image == null)
				{
					SplashScreen.image = Image.createImage(StringTable.getEntry() + LevelSelectScreen.splashPath);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		super.show();
		gridTop = Game.viewHeight / intTable[0] - ScreenBase.fontHeight;
		columns = intTable[5];
		touchSize = intTable[3] * ScreenBase.cellSize;
		if (Game.inputMode == 0)
		{
			touchSize = intTable[4];
		}
		cellWidth = Game.screenWidth / columns;
		if (cellWidth > intTable[6] * ScreenBase.cellSize)
		{
			cellWidth = intTable[6] * ScreenBase.cellSize;
		}
		rowHeight = (LevelSelectScreen.tileSheet.cellHeight + ScreenBase.fontHeight) + (intTable[7] * ScreenBase.cellSize);
		gridLeft = (Game.screenWidth - columns * cellWidth) / intTable[0] + cellWidth / intTable[0];
		// Example: a 300-pixel grid on a 240-pixel screen gives maxScroll 60; on a 320-pixel
		// screen the -20 is replaced by intTable[8].
		maxScroll = columns * cellWidth - Game.screenWidth;
		if (LevelSelectScreen.maxScroll < 0)
		{
			LevelSelectScreen.maxScroll = intTable[8];
		}
		refreshLayout();
		if (Game.menuFlag == 0)
		{
			Game.menuFlag = intTable[9];
		}
		LevelSelectScreen.hintVisible = (intTable[9] != 0);
		LevelSelectScreen.ready = (intTable[9] != 0);
	}
	
	/**
	 * Button 0 acts on selectedIndex: 0 to 3 close the screen, send level intTable[10] and store
	 * the index as PlayingState2.selectedMode, 4 opens LevelSelectScreen4. Buttons 1 and 2 talk to
	 * ProtocolSender and close the screen, 3 runs resetHint, others are ignored.
	 */
	@Override
	public final void onCommand(int button, int y)
	{
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		switch (button)
		{
			case 0:
				switch (this.selectedIndex)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					{
						int mode = this.selectedIndex;
						Game.closeScreen();
						ProtocolSender.getInstance().sendLevel(intTable[10]);
						PlayingState2.selectedMode = (byte) mode;
						return;
					}
					case 4:
						LevelSelectScreen4.getInstance().show();
						break;
					default:
						break;
				}
				return;
			case 1:
			{
				menuState = intTable[9];
				GameWorldScreen.instance.inputLocked = (intTable[8] != 0);
				ProtocolSender sender = ProtocolSender.getInstance();
				sender.connect((byte)intTable[11]);
				sender.disconnect();
				Game.closeScreen();
				break;
			}
			case 2:
				ProtocolSender.getInstance().sendStatus(intTable[9]);
				Game.closeScreen();
				break;
			case 3:
				resetHint();
				break;
		}
	}
	
	@Override
	public final void update()
	{
		int touchDeltaY = 0;
		if (LevelSelectScreen.opaqueFlag != LevelSelectScreen.opaqueFlag)
		{
			int trap = LevelSelectScreen.opaqueFlag;
		}
		tick += intTable[9];
		// Only the first pressed key in this order acts: left unless in the first column, right
		// unless at the last tile or column, up unless in the first row, down if a tile exists
		// below; right and down are bounded by tileSheet.rowCount.
		if (Game.isKeyPressed(intTable[5]))
		{
			if (selectedIndex % columns > 0)
			{
				selectedIndex -= intTable[9];
			}
		}
		else
		{
			if (Game.isKeyPressed(intTable[19]))
			{
				if (selectedIndex < tileSheet.rowCount - intTable[9] && selectedIndex % columns < columns - intTable[9])
				{
					selectedIndex += intTable[9];
				}
			}
			else
			{
				if (Game.isKeyPressed(intTable[0]))
				{
					if (selectedIndex / columns > 0)
					{
						selectedIndex -= columns;
					}
				}
				else
				{
					if (Game.isKeyPressed(intTable[20]))
					{
						if (selectedIndex / columns < tileSheet.rowCount / columns && selectedIndex + columns < tileSheet.rowCount)
						{
							selectedIndex += columns;
						}
					}
				}
			}
		}
		// Hit boxes are touchSize wide, centred on each cell, and reach fontHeight + intTable[16]
		// further down to cover the label; the first hit consumes pointerPressed and starts the
		// drag.
		if (Game.pointerPressed)
		{
			int i = intTable[8];
			while (i < StringTable.retryReasonLabels.length)
			{
				if (Game.pointerInside(gridLeft + (i % columns) * cellWidth - touchSize / intTable[0], gridTop + (i / columns) * rowHeight - touchSize / intTable[0], touchSize, touchSize + ScreenBase.fontHeight + intTable[16]))
				{
					dragStartY = Game.pressX;
					touchTick = tick;
					dragOriginOffset = scrollOffset;
					scrollVelocity = intTable[8];
					Game.pointerPressed = (intTable[8] != 0);
					dragging = (intTable[9] != 0);
					break;
				}
				i++;
			}
		}
		if (dragging)
		{
			touchDeltaY = tick - touchTick;
			int dragDeltaX = dragStartY - Game.pointerX;
			dragStartY = Game.pointerX;
			if (Game.pointerHeld)
			{
				if (tick % intTable[0] == 0)
				{
					lastTouchX = Game.pointerX;
					lastTouchTick = tick;
				}
				scrollVelocity = intTable[8];
				// At or past either end the offset follows only dragDistanceX / intTable[0] from
				// the drag origin; inside the range it follows the finger one-to-one and the
				// origin moves along.
				if (LevelSelectScreen.scrollTarget <= 0 || LevelSelectScreen.scrollTarget >= LevelSelectScreen.maxScroll)
				{
					scrollTarget = (dragOriginOffset + (Game.dragDistanceX() / intTable[0]));
				}
				else
				{
					LevelSelectScreen.scrollTarget = (dragOriginOffset + dragDeltaX);
					dragOriginOffset = LevelSelectScreen.scrollTarget;
				}
				LevelSelectScreen.scrollOffset = LevelSelectScreen.scrollTarget;
				// A press younger than intTable[18] ticks re-selects: the scrolled pointer
				// position gives a column and row, and the index is clamped to the label range.
				if (touchDeltaY < intTable[18])
				{
					int desiredIndex = (LevelSelectScreen.scrollTarget + Game.pointerX - (gridLeft - cellWidth / intTable[0])) / cellWidth + (Game.pointerY - (gridTop - cellWidth / intTable[0])) / rowHeight * columns;
					selectedIndex = desiredIndex;
					if (desiredIndex < 0)
					{
						selectedIndex = intTable[8];
					}
					if (selectedIndex >= StringTable.retryReasonLabels.length)
					{
						selectedIndex = StringTable.retryReasonLabels.length - intTable[9];
					}
				}
				if (MathUtil.abs(Game.dragDistanceY()) >= intTable[16] * ScreenBase.cellSize || MathUtil.abs(Game.dragDistanceX()) >= intTable[16] * ScreenBase.cellSize)
				{
					LevelSelectScreen.hintVisible = (intTable[9] != 0);
				}
				else
				{
					if (touchDeltaY > intTable[10] && touchDeltaY < intTable[20])
					{
						LevelSelectScreen.hintVisible = (intTable[8] != 0);
					}
				}
			}
			if (Game.pointerReleased)
			{
				// Fling speed is the movement since the last sample over the ticks since it, times
				// intTable[16]; it applies only to a fast swipe while scrollTarget is strictly
				// inside the range.
				int dragDeltaY = lastTouchX - Game.pointerX;
				int dragDurationX = tick - lastTouchTick;
				if (MathUtil.abs(dragDeltaY) > intTable[4] && dragDurationX < intTable[18])
				{
					if (LevelSelectScreen.scrollTarget > 0 && LevelSelectScreen.scrollTarget < LevelSelectScreen.maxScroll)
					{
						scrollVelocity = dragDeltaY / dragDurationX * intTable[16];
					}
				}
				lastTouchTick = intTable[13];
				// A release without real movement is a tap: a short one arms pauseTimer so onHide
				// calls resetHint later, a longer one calls it now unless hintVisible is set.
				if (MathUtil.abs(Game.dragDistanceY()) < intTable[16] * ScreenBase.cellSize && MathUtil.abs(Game.dragDistanceX()) < intTable[16] * ScreenBase.cellSize)
				{
					if (touchDeltaY <= intTable[5])
					{
						pauseTimer = intTable[7];
						hintVisible = (intTable[8] != 0);
					}
					else
					{
						if (!hintVisible)
						{
							resetHint();
						}
					}
				}
				LevelSelectScreen.this.dragging = (intTable[8] != 0);
				Game.pointerReleased = (intTable[8] != 0);
			}
		}
		if (Game.inputMode != 0)
		{
			GraphicsRenderer painter = Game.painter;
			MenuItem primary = super.backScreen;
			MenuItem secondary = this.nextScreen;
			MenuItem middle = this.pauseScreen;
			return;
		}
		super.update();
	}
}

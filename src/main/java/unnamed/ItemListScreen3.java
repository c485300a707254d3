/*
 * A singleton list screen that decodes its own integer table at class load, then shows rows parsed
 * from a binary list description. loadData reads the bytes into Counter rows or Actor3 rows and
 * hands them to setContent, which publishes them in the static items vector and, for default-key
 * data, in allItems. It then runs layout and show. Raw bytes are kept per key in dataCache so that
 * reset and loadCached can replay them without a new request. paint draws the screen underneath,
 * the panel and only the visible rows, scrolling an overlong selected label a little on each
 * frame. onCommand turns softkey actions into network calls or screen changes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen3 extends GameScreen3 {

	/**
	 * Filled by initPackedStrings and read only by decodeConstants, so it must be set before the
	 * table is unpacked.
	 */
	private static String packedConstants;
	/**
	 * Every offset, size, mode code and flag in this class is read from this table, so its values
	 * come only from the packed string.
	 */
	private static int[] constants;
	private static String emptyText;

	private static int sentinel;

	/**
	 * Raised by setContent when default-key rows arrive, and lowered again when pendingMode asks
	 * for the offset request instead.
	 */
	public static boolean busy;
	/**
	 * Rows from the most recent default-key load, or null when nothing has been fetched; findItem
	 * and command 4 index it without a null check, so callers need it loaded first.
	 */
	public static Vector allItems;
	public static String defaultKey;
	/**
	 * Maps a cache key to the raw bytes that loadData parses; loadCached replays an entry, and
	 * clearCache drops the default one.
	 */
	public static Hashtable dataCache;
	/**
	 * Rows currently on screen: Counter objects in the constants[4] layout and Actor3 objects
	 * otherwise; command 1 sets it to null.
	 */
	public static Vector items;

	static {
		// The order matters: decodeConstants reads packedConstants, and every line after it reads
		// constants.
		initPackedStrings();
		decodeConstants();

		items = new Vector();
		pendingMode = (byte) constants[0];
		busy = constants[0] != 0;
		defaultKey = emptyText;
		dataCache = new Hashtable();
	}

	private static ItemListScreen3 instance;
	/**
	 * Instance field initializers run after the static block, so the table is already filled here.
	 */
	private boolean loaded = ItemListScreen3.constants[0] != 0;
	public int selectedIndex;
	private int scrollOffset;
	private String title;
	private boolean selectionHidden;
	private MenuItem contentView;
	public GameScreen3 overlay;
	private int rowHeight;
	private MenuItem selectButton;
	/**
	 * Picks the row layout in paint: constants[4] draws Counter rows, constants[12] or 0 draws
	 * Actor3 rows, and any other value draws no rows.
	 */
	private int mode4 = ItemListScreen3.constants[0];
	/**
	 * Read once by setContent on a default-key load to choose a follow-up action, then reset
	 * there.
	 */
	public static byte pendingMode;

	// Decodes an obfuscated string; yields empty text when the trailing checksum does not match.
	private static String decodeString21(
			byte[] encoded) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		// The last two bytes hold a big-endian 16-bit checksum, and all earlier bytes are payload.
		int payloadLen = encoded.length - 2;

		byte[] key = {};

		byte[] cipher = new byte[payloadLen];

		// Each output byte is the input XOR a key byte mixed with i*13, minus a second key byte,
		// modulo 256; for i = 1 the mask is 13 and the key indices are (7+3)&15 = 10 and 1&15 = 1.
		for (int i = 0; i < payloadLen; i++) {
			int keyByte1 = (int) key[(i * 7 + 3) & 15] & 255;
			int keyByte2 = (int) key[i & 15] & 255;
			int mask = (i * 13) & 255;
			int stage1 = keyByte1 ^ mask;
			int stage2 = keyByte2;
			int masked = ((int) encoded[i] & 255) ^ stage1;
			int cipherBits = masked - stage2;
			int cipherValue = cipherBits & 255;
			cipher[i] = (byte) cipherValue;
		}

		// A base-31 running hash cut to 16 bits at each step; the bytes 1, 2 give 1*31+2 = 33.
		int acc = 0;
		for (int i = 0; i < payloadLen; i++) {
			acc = (acc * 31 + ((int) cipher[i] & 255)) & 65535;
		}

		int checksum = ((int) encoded[payloadLen] & 255) << 8
				| ((int) encoded[payloadLen + 1] & 255);

		// A mismatch returns the empty string rather than throwing, so callers cannot tell bad
		// input from empty text.
		if (acc != checksum) {
			return "";
		}

		try {
			return new String(cipher, 0, payloadLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public ItemListScreen3() {
		this.selectionHidden = constants[0] != 0;
		this.scrollOffset = constants[8];
		// Row height scales with cellSize, and paint divides by it, so it has to be nonzero.
		this.rowHeight = constants[3] * ScreenBase.cellSize;
	}

	// Unpacks four characters per entry into the constants table.
	private static void decodeConstants() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		String packed = packedConstants;
		// Characters left over beyond a multiple of four are ignored.
		int n = packed.length() / 4;
		constants = new int[n];
		for (int i = 0; i < n; i++) {
			// Big-endian packing that expects each char in 0..255, since a larger char would OR
			// into the neighbouring byte; the chars 0, 0, 1, 2 give 258.
			int b3 = packed.charAt(i * 4 + 0) << 24;
			int b2 = packed.charAt(i * 4 + 1) << 16;
			int b1 = packed.charAt(i * 4 + 2) << 8;
			int b0 = packed.charAt(i * 4 + 3);
			constants[i] = b3 | b2 | b1 | b0;
		}
	}

	private static void initPackedStrings() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		emptyText = decodeString21(new byte[] {});

		byte[] payload = { 10, 84, -53, -94, -118, -120, 1, 0, 8, -123, -6, 84, 47, 106, -13, -84,

				-38, -124, 59, 15, -70, -40, 81, 115, 88, -75, 42, -114, -33, -70, -61, -61,

				105, 53, 40, -127, -91, -105, 100, -43, 104, -27, 90, -60, -113, -118, 19, 44,

				122, 36, 91, 109, 26, 120, -15, -113, -72, 21, -118, 44, -65, -38, 99, 45,

				74, 20, -117, -128, -54, 72, -63, 40, 13, -126, -7, 97, 18, 105, 126, -101,

				26, 68, -5, -10, -6, -104, 17, -58, 24, 117, -22, 79, -39, 39 };
		packedConstants = decodeString21(payload);
	}

	@Override
	public final void update() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		// While LevelSelectScreen.ready is set and the input mode is not 0, base updates are
		// skipped entirely.
		if (LevelSelectScreen.ready && Game.inputMode != 0) {
			return;
		}
		super.update();
	}

	public final void buildSelectButton() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		this.selectButton = new MenuItem(StringTable.selectLabel, constants[11]);

		// The select item becomes the next softkey only in input mode 0.
		if (Game.inputMode == 0) {
			this.nextScreen = this.selectButton;
		}
	}

	public static void clearCache() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		// Dropping both the cached bytes and allItems makes the next reset take the request path
		// instead of replaying stale rows.
		dataCache.remove(defaultKey);
		allItems = null;
	}

	public final void reset(boolean createButton) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		this.mode4 = constants[0];

		// With no rows loaded, the popup is closed and a status request is sent; otherwise the
		// cached default-key bytes are replayed through loadData, and the screen is shown if it is
		// not current.
		if (allItems == null) {
			Game.closePopup();
			PacketWriter.getInstance().sendStatusK();
		} else {
			// The current screen is captured before replaying, so a later return through overlay
			// goes back to where reset was called.
			this.overlay = Game.currentScreen;
			this.loadCached(defaultKey);

			if (Game.currentScreen != this) {
				this.show();
			}
		}

		if (createButton) {
			this.loaded = constants[1] != 0;
			this.selectButton = new MenuItem(StringTable.selectLabel, constants[9]);
			if (Game.inputMode == 0) {
				this.nextScreen = this.selectButton;
			}
		}
	}

	public static ItemListScreen3 getInstance() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		if (instance == null) {
			instance = new ItemListScreen3();
		}
		return instance;
	}

	static boolean isLoaded(
			ItemListScreen3 screen) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		return screen.loaded;
	}

	public static Actor3 findItem(int itemId) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		int count = allItems.size();
		// A linear scan that returns the first row with a matching id, or null.
		for (int i = constants[0]; i < count; i++) {
			Actor3 item = (Actor3) allItems.elementAt(i);
			if (item.id == itemId) {
				return item;
			}
		}
		return null;
	}

	@Override
	public final void setPaused(boolean paused) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		this.selectionHidden = paused;
	}

	@Override
	public final void setState(int index, boolean fromSelect) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		// Choosing the already-selected row again acts like pressing the select softkey.
		if (fromSelect && index == this.selectedIndex) {
			this.goTo(this.selectButton);
		}

		// Any state change restarts the label marquee.
		this.scrollOffset = constants[8];

		// Indices outside the current rows leave the selection unchanged.
		if (index >= 0 && index < items.size()) {
			this.selectedIndex = index;
		}
	}

	public final void layout() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}

		// Input mode 0 uses unscaled margins; other modes scale by cellSize and grow the panel
		// when LevelSelectScreen.ready is set.
		if (Game.inputMode == 0) {
			ListPanel.getInstance().setup(this.title,
					Game.screenWidth - constants[2] * 1,
					Game.topY - GameScreen3.marginY - constants[2] * 1,
					constants[1] * 1);
		} else {
			int h = Game.screenHeight - Game.barHeight - GameScreen3.marginY
					- constants[6]
					+ (LevelSelectScreen.ready ? (constants[7] * ScreenBase.cellSize) : constants[0]);
			ListPanel.getInstance().setup(this.title,
					Game.screenWidth - constants[2] * ScreenBase.cellSize, h,
					constants[1]);
		}

		ListPanel.getInstance().y = constants[6] * 1 + Game.barHeight;

		// updateScrollbar reads items.size(), so it is skipped after command 1 has cleared items.
		if (items != null) {
			this.updateScrollbar();
		}
	}

	@Override
	public final void show() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		// Each show starts at the first row and installs a fresh back item as the pause softkey.
		this.selectedIndex = constants[0];
		this.contentView = new MenuItem(StringTable.backLabel, constants[1]);
		this.pauseScreen = this.contentView;

		this.overlay = null;

		// The previous screen is kept as the backdrop unless it is the carousel, the Behavior
		// screen or this list itself; in those cases paint falls back to the world screen.
		if (Game.currentScreen != CarouselMenu.getInstance()
				&& Game.currentScreen != Behavior.getInstance()
				&& Game.currentScreen != getInstance()) {
			this.overlay = Game.currentScreen;
		}

		// Layout must precede super.show so the panel and cursor have their sizes before the base
		// class uses them.
		this.layout();
		super.show();

		if (Game.inputMode > 0) {
			this.selectionHidden = constants[1] != 0;
		}
	}

	@Override
	public final void onHide() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		if (this.overlay != null) {
			this.overlay.onHide();
		}
		ScrollBar.getInstance().update(GridCursor.displayX, GridCursor.pixelX);
	}

	@Override
	public final void paint(Graphics g) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		g.setClip(constants[0], constants[0], Game.screenWidth,
				Game.screenHeight);

		if (this.overlay != null) {
			this.overlay.drawContent(g);
		} else {
			GameWorldScreen.getInstance().drawContent(g);
		}

		ListPanel.getInstance().paintPanel(g);

		// The origin moves to the top of the list area inside the panel.
		g.translate(constants[0], ListPanel.getInstance().y + ListPanel.pad
				+ ScreenBase.score);
		g
				.setClip(constants[0], constants[0], Game.screenWidth,
						Game.screenHeight);

		// The first visible row is the scroll position divided by the row height; displayX 45 with
		// rowHeight 20 gives row 2. lastVisible adds one screen of rows plus constants[1] and is
		// capped at items.size().
		int firstVisible = GridCursor.displayX / this.rowHeight;
		if (firstVisible < 0) {
			firstVisible = constants[0];
		}

		int lastVisible = firstVisible
				+ (Game.screenHeight - constants[3]) / this.rowHeight
				+ constants[1];
		if (lastVisible > items.size()) {
			lastVisible = items.size();
		}

		int i;
		int slot;
		int availTextW;
		int alt_localY;
		int alt_leftOffset;
		int alt_localX;
		int alt_midY;
		int alt_iconW;
		int alt_iconW2;
		int localX;
		int localY;
		int iconSlot;
		Graphics gfx;
		int topIndex;
		int rowTop;
		int bottomIndex;

		if (this.mode4 == constants[4]) {
			bottomIndex = lastVisible;
			gfx = g;
			topIndex = firstVisible;
			rowTop = constants[0] + rowHeight * firstVisible;

			for (i = topIndex; i < bottomIndex; i++) {
				gfx.setClip(
						constants[6] * ScreenBase.cellSize + constants[9]
								+ ScreenBase.cellSize,
						constants[0],
						ListPanel.getInstance().width - constants[10]
								- (ScreenBase.cellSize << constants[1]),
						ListPanel.getInstance().heightPx
								- constants[4]
								- (ListPanel.pad + constants[5]
										* ScreenBase.score));
				// Rows are drawn in content coordinates by shifting up by the scroll position; the
				// shift back at the end of each iteration keeps translations from piling up across
				// rows.
				gfx.translate(constants[0], -GridCursor.displayX);

				Counter counter = (Counter) items.elementAt(i);

				slot = constants[0];

				if (!this.selectionHidden && i == this.selectedIndex) {
					Game.painter.drawHighlight(gfx, constants[6] * ScreenBase.cellSize
							+ constants[11] + constants[5] * ScreenBase.cellSize, rowTop
							+ constants[5], Game.screenWidth
							- (constants[2] * ScreenBase.cellSize) - constants[12]
							- (constants[9] * ScreenBase.cellSize), rowHeight - constants[9]);

					// The marquee runs only for a selected label wider than the panel less a
					// margin. The offset grows by constants[5] per frame and restarts at
					// constants[8] once the whole overflow has been shown, and a negative offset
					// holds the text at 0.
					if (counter.width > ListPanel.getInstance().width
							- constants[3]) {
						this.scrollOffset += constants[5];

						if (this.scrollOffset > counter.width
								- (ListPanel.getInstance().width - constants[3])) {
							this.scrollOffset = constants[8];
						}
					}

					slot = this.scrollOffset;

					if (this.scrollOffset < 0) {
						slot = constants[0];
					}
				}

				// The title text starts after the row icon, whose width is read from the image
				// cache.
				availTextW = ItemStore.touchPageCache((short) counter.frame).width
						+ constants[9];

				ItemStore.drawCachedImage(gfx, counter.frame,
						constants[6] * ScreenBase.cellSize + constants[6] + availTextW
								/ constants[5], rowTop + rowHeight
								/ constants[5] - constants[13] * ScreenBase.cellSize
								+ ScreenBase.stateC / constants[5],
						constants[11]);

				Game.labelPainter.drawText(gfx,
						counter.text, constants[6] * ScreenBase.cellSize
								+ constants[6] + availTextW, rowTop
								+ rowHeight / constants[5] - constants[13] * ScreenBase.cellSize,
						constants[0]);

				Game.textRenderer.drawText(gfx,
						counter.label, constants[6] * ScreenBase.cellSize
								+ constants[6] - slot, rowTop
								+ rowHeight / constants[5] + constants[11]
								* ScreenBase.cellSize, constants[0]);

				rowTop += rowHeight;

				gfx.translate(constants[0],
						GridCursor.displayX);
			}
		} else {
			if (this.mode4 == constants[12]
					|| this.mode4 == 0) {

				alt_localY = constants[0];

				bottomIndex = lastVisible;
				gfx = g;
				topIndex = firstVisible;
				rowTop = constants[0] + rowHeight * firstVisible;

				for (i = topIndex; i < bottomIndex; i++) {
					int rowLeft;

					gfx.setClip(
							constants[6]
									* ScreenBase.cellSize
									+ constants[9],
							constants[0],
							ListPanel.getInstance().width
									- constants[10],
							ListPanel.getInstance().heightPx
									- constants[4]
									- (ListPanel.pad + constants[5]
											* ScreenBase.score));
					gfx.translate(constants[0],
							-GridCursor.displayX);

					Actor3 item = (Actor3) items
							.elementAt(i);

					alt_leftOffset = constants[0];

					if (!this.selectionHidden
							&& i == this.selectedIndex) {
						Game.painter.drawHighlight(
								gfx,
								constants[6]
										* ScreenBase.cellSize
										+ constants[11]
										+ constants[5]
										* ScreenBase.cellSize,
								rowTop + constants[5],
								Game.screenWidth - (constants[2] * ScreenBase.cellSize)
										- constants[12]
										- (constants[9] * ScreenBase.cellSize),
								rowHeight - constants[9]);

						int alt_availW2 = Game.textRenderer
								.stringWidth(item.label);

						alt_iconW = ScreenBase.cellSize
								- constants[1];

						// Same marquee as the Counter layout, but the overflow is measured from
						// the label's pixel width against the space left after the icon area.
						if (alt_availW2 > ListPanel.getInstance().width
								- (constants[14] + alt_iconW
										* constants[15])) {
							this.scrollOffset += constants[5];
							alt_iconW2 = ScreenBase.cellSize
									- constants[1];
							if (this.scrollOffset > alt_availW2
									- (ListPanel.getInstance().width
											- (constants[14] + alt_iconW2
													* constants[15]))) {
								this.scrollOffset = constants[8];
							}
						}

						alt_leftOffset = this.scrollOffset;

						if (this.scrollOffset < 0) {
							alt_leftOffset = constants[0];
						}
					}

					item.drawOverlay(gfx, constants[6] * ScreenBase.cellSize
							+ constants[16] + (ScreenBase.cellSize
							- constants[1])
							* constants[2], rowTop + rowHeight - constants[4]
							* ScreenBase.cellSize,
							constants[0] != 0);

					alt_localX = constants[0];

					// constants[17] means "no icon"; a left icon shifts the label right by
					// alt_localX doubled.
					if (item.leftIcon != constants[17]) {

						alt_localX = constants[12] * ScreenBase.cellSize;

						ItemStore.drawCachedImage(
								gfx,
								item.leftIcon,
								constants[18]
										+ (ScreenBase.cellSize - constants[1])
										* constants[15] + alt_localX,
								rowTop + rowHeight / constants[5]
										- constants[13] * ScreenBase.cellSize
										+ ScreenBase.stateC / constants[5],
								constants[11]);
					}

					alt_midY = constants[18]
							+ (ScreenBase.cellSize - constants[1])
							* constants[15];

					alt_iconW2 = ScreenBase.cellSize
							- constants[1];

					// The clip's y is displayX because the graphics are still translated by
					// -displayX here.
					gfx.setClip(
							alt_midY,
							GridCursor.displayX,
							ListPanel.getInstance().width
									- (constants[19] + alt_iconW2
											* constants[15]),
							ListPanel.getInstance().heightPx
									- constants[4]
									- (ListPanel.pad + constants[5]
											* ScreenBase.score));

					Game.labelPainter.drawText(gfx,
							((Sprite) item).label,
							constants[18]
									+ (alt_localX << constants[1])
									+ (ScreenBase.cellSize - constants[1])
									* constants[15],
							rowTop + rowHeight / constants[5]
									- constants[13] * ScreenBase.cellSize,
							constants[0]);

					// The right icon sits just past the title, measured with the same painter that
					// draws the title.
					if (item.rightIcon != constants[17]) {
						localX = constants[18]
								+ constants[12]
								* ScreenBase.cellSize
								+ (alt_localX << constants[1])
								+ (ScreenBase.cellSize - constants[1])
								* constants[15]
								+ Game.labelPainter
										.stringWidth(((Sprite) item).label);
						iconSlot = item.rightIcon;
						localY = rowTop + rowHeight / constants[5]
								- constants[13] * ScreenBase.cellSize
								+ ScreenBase.stateC / constants[5];

						ItemStore.drawCachedImage(
								gfx, iconSlot, localX, localY, constants[11]);
					}

					// An aux icon also pushes the second-line label right through alt_localY.
					if (item.auxIcon != constants[17]) {

						alt_localY = constants[13] * ScreenBase.cellSize;

						rowLeft = rowTop + rowHeight / constants[5]
								+ constants[11]
								* ScreenBase.cellSize
								+ ScreenBase.stateA / constants[5];

						ItemStore.drawCachedImage(gfx, item.auxIcon,
								constants[18] - alt_leftOffset
										+ (ScreenBase.cellSize - constants[1])
										* constants[15]
										+ constants[12]
										* ScreenBase.cellSize, rowLeft,
								constants[11]);
					}

					Game.textRenderer.drawText(gfx,
							item.label, constants[18]
									- alt_leftOffset
									+ (ScreenBase.cellSize - constants[1])
									* constants[15]
									+ alt_localY, rowTop
									+ rowHeight / constants[5]
									+ constants[11] * ScreenBase.cellSize,
							constants[0]);

					rowTop += rowHeight;

					gfx.translate(constants[0],
							GridCursor.displayX);
				}
			}
		}

		ScrollBar.getInstance()
				.paintThumb(
						g,
						Game.screenWidth - (constants[6] * ScreenBase.cellSize)
								- constants[20] - ScreenBase.cellSize, constants[0]);

		Game.paintOverlays(g);

		// Under LevelSelectScreen the softkey hint replaces the base paint.
		if (LevelSelectScreen.ready) {
			LevelSelectScreen.drawHint(g, this.backScreen, this.nextScreen,
					this.pauseScreen);
		} else {
			super.paint(g);
		}
	}

	@Override
	public final void onListCommand(int button, int modifiers) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		// Button 50 requests a fresh status, and every other button is ignored.
		switch (button) {
			case 50:
				PacketWriter.getInstance().sendStatusK();
				break;
		}
	}

	@Override
	public final void onCommand(int command, int param) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		switch (command) {
			// Selecting hands the row's id and label on and returns to the remembered screen.
			case 0:
				if (this.selectedIndex >= 0
						&& this.selectedIndex < items.size()) {
					Sprite item = (Actor3) items
							.elementAt(this.selectedIndex);
					GameApp.getInstance().selectEntry(item.id, item.label);
					GameApp.getInstance().showScreen(this.overlay);
				}
				break;

			case 1:
				// Closing clears all softkeys and the shown rows, then returns to the backdrop
				// screen or the world screen.
				this.backScreen = null;
				this.nextScreen = null;
				this.pauseScreen = null;
				items = null;
				Game.cursor.wrapping = constants[0] != 0;

				if (this.overlay != null) {
					this.overlay.show();
				} else {
					GameWorldScreen.getInstance().show();
				}
				break;

			case 2:
				break;

			case 3:
				Sprite itemData = (Actor3) items
						.elementAt(getInstance().selectedIndex);
				NetworkCommands.getInstance().sendIntAction(itemData.id);
				Game.closePopup();
				break;

			case 4:
				Game.closePopup();
				// Indexes allItems, not items, with the selected index, so it relies on both lists
				// holding the same rows.
				GameScreen.getInstance().setAutoMode(
						((Actor3) allItems.elementAt(this.selectedIndex)).id,
						constants[1] != 0);
				break;
		}
	}

	public final void updateScrollbar() {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}

		// The cursor gets the total content height and the visible height; five rows of 20 give
		// 100.
		Game.cursor.configure(
				constants[2],
				ListPanel.getInstance().y + ListPanel.pad + ScreenBase.score,
				Game.screenWidth - constants[3],
				rowHeight,
				Game.screenWidth - constants[3],
				items.size() * rowHeight,
				Game.screenWidth - constants[3],
				ListPanel.getInstance().heightPx
						- constants[4]
						- (ListPanel.pad + constants[5] * ScreenBase.score),
				items.size());

		// Scroll bar sizes are set only for a non-empty list.
		if (items.size() > 0) {
			ScrollBar.getInstance().setSizes(items.size() * rowHeight,
					ListPanel.getInstance().heightPx
							- constants[4]
							- (ListPanel.pad + constants[5]
									* ScreenBase.score));
		}
	}

	public final void loadData(byte[] binary,
			String cacheKey) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		String[] backLabels = null;
		byte[] backCodes = null;
		DataInputStream stream = new DataInputStream(
				new ByteArrayInputStream(binary));

		try {
			// Layout of the data: UTF title, int frame, byte list type, byte action type, short
			// row count, the rows, a byte field count, then byte code and UTF label pairs.
			String actorTitle = stream.readUTF();

			int rowFrame = stream.readInt();
			byte listType = stream.readByte();
			byte actionType = stream.readByte();

			short count = stream.readShort();

			Vector parsedItems = new Vector();

			// List type 0 builds Counter rows, measuring each label once so paint can run the
			// marquee without re-measuring.
			if (listType == 0) {
				mode4 = constants[4];
				for (int i = constants[0]; i < count; i++) {
					Counter counter = new Counter();
					counter.frame = stream.readShort();
					counter.text = stream.readUTF();
					counter.label = stream.readUTF();
					counter.width = Game.textRenderer
							.stringWidth(counter.label);
					parsedItems.addElement(counter);
				}
			} else {
				mode4 = constants[12];
				for (int i = constants[0]; i < count; i++) {
					Actor3 item = new Actor3();
					((Sprite) item).previousState = (byte) constants[0];
					// Each row starts with a byte count of short item ids.
					byte itemCount = stream.readByte();
					item.items = new Vector();

					for (int j = constants[0]; j < itemCount; j++) {
						ItemData entry = new ItemData(stream.readShort());
						item.addItem(entry);
					}

					item.id = stream.readInt();
					item.leftIcon = stream.readShort();
					// Only default-key data carries the right and aux icons, so the same bytes
					// parse differently under another key.
					if (cacheKey.equals(defaultKey)) {
						item.rightIcon = stream.readShort();
						item.auxIcon = stream.readShort();
					}
					((Sprite) item).label = stream.readUTF();
					item.name = stream.readUTF();
					parsedItems.addElement(item);
				}
			}

			byte fieldCount = stream.readByte();
			// A zero or negative field count means there is no back menu.
			if (fieldCount > 0) {
				backLabels = new String[fieldCount];
				backCodes = new byte[fieldCount];
				for (int i = constants[0]; i < fieldCount; i++) {
					backCodes[i] = stream.readByte();
					backLabels[i] = stream.readUTF();
				}
			}

			// Default-key data forces mode 0, so setContent stores the rows in allItems and runs
			// the pendingMode follow-up.
			if (cacheKey.equals(defaultKey)) {
				mode4 = constants[0];
			}

			ItemListScreen3 screen = getInstance();
			// The rows are applied to the singleton, while the title and softkeys below are set on
			// this instance.
			screen.setContent(mode4, parsedItems,
					Game.currentScreen);
			this.title = actorTitle;
			this.layout();

			if (Game.currentScreen != this) {
				this.show();
			}

			this.backScreen = null;

			if (fieldCount > 0) {
				this.backScreen = new MenuItem(StringTable.userInfoSeparator,
						new BuildMenuAction(this, cacheKey, backLabels, rowFrame,
								actionType, backCodes));
			}

			// A select button is built only when loaded is clear: the default key gets a
			// fixed-value item, and other keys get a send action carrying the frame and action
			// type.
			if (!this.loaded) {
				if (cacheKey.equals(defaultKey)) {
					this.selectButton = new MenuItem(StringTable.cacheControlValue,
							constants[0]);
					if (Game.inputMode == 0) {
						this.nextScreen = this.selectButton;
					}
				} else {
					if (!this.loaded) {
						this.selectButton = new MenuItem(StringTable.selectLabel,
								new SendCommandAction(this, rowFrame, actionType));
						if (Game.inputMode == 0) {
							this.nextScreen = this.selectButton;
						}
					}
				}
			}

			// The flag is cleared after each load, so a later load rebuilds the select button
			// unless reset sets it again.
			this.loaded = constants[0] != 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final boolean loadCached(String key) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}

		byte[] data = (byte[]) dataCache.get(key);
		// Transient state is cleared even on a cache miss.
		Game.clearTransient();

		if (data == null) {
			// Returns constants[0] != 0 when nothing is cached and constants[1] != 0 after
			// replaying.
			return constants[0] != 0;
		}

		this.loadData(data, key);

		return constants[1] != 0;
	}

	private void setContent(
			int layoutType, Vector contentItems,
			GameScreen3 sourceScreen) {
		if (sentinel != sentinel) {
			int unused = sentinel;
		}
		if (Game.currentScreen != getInstance()) {
			this.overlay = sourceScreen;
		}

		// Only mode 0 needs extra handling; other modes go straight to publishing the rows.
		switch (this.mode4) {
			case 0:
				busy = constants[1] != 0;
				allItems = contentItems;

				// pendingMode chooses between showing cards for the hovered unit, sending the
				// offset request, or showing this list.
				if (pendingMode == constants[1]) {
					GameWorldScreen.getInstance().showCards(
							GameWorldScreen.hoveredUnit);
				} else if (pendingMode == constants[5]) {
					busy = constants[0] != 0;
					Game.closePopup();
					NetworkCommands.getInstance().sendOffset(constants[1]);
				} else if (Game.currentScreen != this) {
					this.show();
				}

				pendingMode = (byte) constants[0];
				break;
		}

		items = null;
		items = contentItems;

		// Actor3 rows are normalised and sorted once here so paint can draw them as they are.
		if (this.mode4 != constants[4]) {
			for (int i = constants[0]; i < items.size(); i++) {
				Actor3 item = (Actor3) items
						.elementAt(i);
				item.dropFinished();
				item.sortItems();
			}
		}

		this.selectedIndex = constants[0];
		this.pauseScreen = this.contentView;

		this.updateScrollbar();
	}

}

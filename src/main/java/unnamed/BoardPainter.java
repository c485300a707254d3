/*
 * Paints the game's boards, panels, lists, text fields and pieces, and lays out the soft keys, pad
 * buttons and account dialog, all behind one GraphicsRenderer. The static initializer decodes
 * resource names and a pool of ints. Nearly every size, offset, colour and index below is read
 * from that pool, so the initializer must finish before any method runs. The constructor loads the
 * base art from the packed archive and hands much of it to static fields of other classes.
 * prepare, finish, clearSelection and setScroll load more art on demand, and hide swaps the
 * palette and frame sheet back. All state is static and shared by every instance.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class BoardPainter implements GraphicsRenderer {
	/**
	 * Resource names and path fragments, each set once by initStrings. The ones ending in Name go
	 * to PackedResources.getImage or TileSheet.load while the archive is open. The Path, Prefix
	 * and Suffix ones are appended to StringTable.getEntry() and loaded with Image.createImage.
	 */
	private static String splashPath;
	private static String emptyImageName;
	private static String stateASheetName;
	private static String messageSheetName;
	private static String backgroundSheetName;
	private static String backgroundImageName;
	private static String tileImageName;
	private static String extraSheetName;
	private static String fontImageName;
	private static String toggleSheetName;
	private static String frameSheetName;
	private static String stateBSheetName;
	private static String ratingImageName;
	private static String counterIconPath;
	private static String iconSheetPath;
	private static String pieceImagePrefix;
	private static String pieceImageSuffix;
	private static String firstSideSheetPath;
	private static String secondSideSheetPath;
	private static String pieceBackgroundPath;
	private static String placedImagePath;
	private static String selectedImagePath;
	private static String firstThemePath;
	private static String secondThemePath;
	private static String thirdThemePath;
	private static String frameSheetPath;
	private static String backgroundTilePath;
	private static String borderImagePrefix;
	private static String borderImageSuffix;
	private static String cornerSheetPath;
	private static String listIconSheetPath;
	private static String extraListSheetPath;
	private static String listBackgroundPath;
	/**
	 * Encoded text of the int pool; initValues splits it into numbers, and nothing else reads it.
	 */
	private static String numberPoolText;

	// constant pool decoded from numberPoolText
	private static int[] numbers;

	/**
	 * Loaded from the archive by the constructor; drawToggle draws its base frame and then, when
	 * checked, the overlay row on top.
	 */
	private static TileSheet toggleSheet;
	/**
	 * Corner frames for drawRow and the tab frames in drawElement. The constructor and hide load
	 * it from the archive by name, while prepare replaces it with a sheet loaded by path, so the
	 * art drawRow uses depends on which of these ran last.
	 */
	private static TileSheet frameSheet;
	/**
	 * Rating cells for drawEntry, cut in the constructor from one archive image.
	 */
	private static TileSheet ratingSheet;
	/**
	 * Corner cells for drawLine. Only prepare sets it and hide clears it, so drawLine needs
	 * prepare to have run since the last hide.
	 */
	private static TileSheet cornerSheet;
	/**
	 * Icon cells for list rows in drawListItems; only clearSelection sets it.
	 */
	private static TileSheet listIconSheet;
	/**
	 * One sheet per piece.side value, with one row per piece layout id; loaded by finish.
	 */
	private static TileSheet[] sideSheets;
	/**
	 * Tile repeated by drawBackground; loaded by prepare and cleared by hide.
	 */
	private static Image backgroundTile;
	/**
	 * Backdrop for drawIconAt and drawOverlay, and also finish's 'not yet loaded' test. It is
	 * assigned after the piece images and side sheets, so a failure before that point leaves it
	 * null and the next finish call retries.
	 */
	private static Image pieceBackground;
	/**
	 * Backdrop drawn under the layers in drawPlacedPiece; loaded by finish.
	 */
	private static Image placedBackground;
	/**
	 * Backdrop for drawSelected; loaded by finish.
	 */
	private static Image selectedBackground;
	/**
	 * Piece layer images loaded by finish. Slot numbers[12] is replaced by the mirrored composite,
	 * and every piece method shows that slot alone for a piece whose index equals numbers[34].
	 */
	private static Image[] pieceImages;
	/**
	 * Border pieces for drawIcon, loaded by prepare. drawIcon reads them by pool indices, which
	 * must all be below the array length numbers[14].
	 */
	private static Image[] borderImages;
	// per piece shape: triples of image index, x offset, y offset
	private static byte[][] pieceLayouts;
	/**
	 * Fill colour for drawBox.
	 */
	private static int boxColor;
	/**
	 * Shared by drawCellClipped and the bottom bar in drawCursor.
	 */
	private static int barColor;
	/**
	 * Inner fill of the bordered panel in drawIcon.
	 */
	private static int panelColor;
	/**
	 * Colour of the line drawCursor draws along the top edge of the bar.
	 */
	private static int barLineColor;
	/**
	 * Animation counter for drawArrows. It is static, so it advances on every call from any caller
	 * and wraps back to numbers[4] on reaching numbers[30].
	 */
	private static int arrowOffset;

	static {
		// initStrings must run first: initValues reads numberPoolText, and every line after it
		// indexes numbers.
		initStrings();
		initValues();
		// Builds the piece layout table. Each slot gets its own array whose length and bytes all
		// come from the pool. Several layouts begin with the same leading triples and differ only
		// in later ones, so a change to a shared value has to be repeated in each block.
		byte[][] layouts = new byte[numbers[22]][];
		byte[] layout = new byte[numbers[6]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[35];
		layout[numbers[17]] = (byte) numbers[31];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[35];
		layout[numbers[14]] = (byte) numbers[36];
		// Each layout is stored under its pool index before a fresh array is allocated for the
		// next. Reusing one array would make every slot alias the last layout.
		layouts[numbers[4]] = layout;
		layout = new byte[numbers[6]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layouts[numbers[5]] = layout;
		layout = new byte[numbers[12]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layout[numbers[6]] = (byte) numbers[4];
		layout[numbers[3]] = (byte) numbers[35];
		layout[numbers[2]] = (byte) numbers[36];
		layouts[numbers[15]] = layout;
		layout = new byte[numbers[30]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layout[numbers[6]] = (byte) numbers[4];
		layout[numbers[3]] = (byte) numbers[10];
		layout[numbers[2]] = (byte) numbers[36];
		layout[numbers[12]] = (byte) numbers[4];
		layout[numbers[22]] = (byte) numbers[74];
		layout[numbers[31]] = (byte) numbers[36];
		layouts[numbers[16]] = layout;
		layout = new byte[numbers[19]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layout[numbers[6]] = (byte) numbers[4];
		layout[numbers[3]] = (byte) numbers[10];
		layout[numbers[2]] = (byte) numbers[36];
		layout[numbers[12]] = (byte) numbers[4];
		layout[numbers[22]] = (byte) numbers[74];
		layout[numbers[31]] = (byte) numbers[36];
		layout[numbers[30]] = (byte) numbers[4];
		layout[numbers[8]] = (byte) numbers[35];
		layout[numbers[10]] = (byte) numbers[37];
		layouts[numbers[13]] = layout;
		layout = new byte[numbers[30]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layout[numbers[6]] = (byte) numbers[4];
		layout[numbers[3]] = (byte) numbers[10];
		layout[numbers[2]] = (byte) numbers[54];
		layout[numbers[12]] = (byte) numbers[4];
		layout[numbers[22]] = (byte) numbers[74];
		layout[numbers[31]] = (byte) numbers[54];
		layouts[numbers[17]] = layout;
		layout = new byte[numbers[19]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layout[numbers[6]] = (byte) numbers[4];
		layout[numbers[3]] = (byte) numbers[10];
		layout[numbers[2]] = (byte) numbers[54];
		layout[numbers[12]] = (byte) numbers[4];
		layout[numbers[22]] = (byte) numbers[74];
		layout[numbers[31]] = (byte) numbers[54];
		layout[numbers[30]] = (byte) numbers[4];
		layout[numbers[8]] = (byte) numbers[35];
		layout[numbers[10]] = (byte) numbers[36];
		layouts[numbers[7]] = layout;
		layout = new byte[numbers[19]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[10];
		layout[numbers[17]] = (byte) numbers[22];
		layout[numbers[7]] = (byte) numbers[4];
		layout[numbers[28]] = (byte) numbers[74];
		layout[numbers[14]] = (byte) numbers[22];
		layout[numbers[6]] = (byte) numbers[4];
		layout[numbers[3]] = (byte) numbers[10];
		layout[numbers[2]] = (byte) numbers[54];
		layout[numbers[12]] = (byte) numbers[4];
		layout[numbers[22]] = (byte) numbers[74];
		layout[numbers[31]] = (byte) numbers[54];
		layout[numbers[30]] = (byte) numbers[4];
		layout[numbers[8]] = (byte) numbers[35];
		layout[numbers[10]] = (byte) numbers[29];
		layouts[numbers[28]] = layout;
		// The remaining layouts are short ones that differ from each other mostly in the byte
		// stored at index numbers[16].
		layout = new byte[numbers[7]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[14];
		layout[numbers[13]] = (byte) numbers[35];
		layout[numbers[17]] = (byte) numbers[36];
		layouts[numbers[14]] = layout;
		layout = new byte[numbers[7]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[6];
		layout[numbers[13]] = (byte) numbers[35];
		layout[numbers[17]] = (byte) numbers[36];
		layouts[numbers[6]] = layout;
		layout = new byte[numbers[7]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[3];
		layout[numbers[13]] = (byte) numbers[35];
		layout[numbers[17]] = (byte) numbers[36];
		layouts[numbers[3]] = layout;
		layout = new byte[numbers[7]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[35];
		layout[numbers[17]] = (byte) numbers[36];
		layouts[numbers[2]] = layout;
		layout = new byte[numbers[7]];
		layout[numbers[4]] = (byte) numbers[13];
		layout[numbers[5]] = (byte) numbers[7];
		layout[numbers[15]] = (byte) numbers[10];
		layout[numbers[16]] = (byte) numbers[4];
		layout[numbers[13]] = (byte) numbers[35];
		layout[numbers[17]] = (byte) numbers[31];
		layouts[numbers[12]] = layout;
		// The table is published only after every slot is filled.
		pieceLayouts = layouts;
		// Seeds text-field state and the default list palette. hide later rebuilds this same
		// palette, while prepare installs a different one.
		TextInputField.baseIndex = numbers[4];
		int[] palette = new int[numbers[7]];
		palette[numbers[4]] = numbers[23];
		palette[numbers[5]] = numbers[62];
		palette[numbers[15]] = numbers[63];
		palette[numbers[16]] = numbers[18];
		palette[numbers[13]] = numbers[64];
		palette[numbers[17]] = numbers[65];
		ListPanel.palette = palette;
		// Starts the arrow animation and sets the fixed colours used by drawBox, drawCellClipped,
		// drawCursor and drawIcon.
		arrowOffset = numbers[4];
		boxColor = numbers[75];
		barColor = numbers[76];
		panelColor = numbers[77];
		barLineColor = numbers[78];
	}

	/**
	 * Decodes one protected string blob. Every byte except the last two is unscrambled using its
	 * position and a 16-byte key. The result is checked against a 16-bit big-endian checksum held
	 * in those last two bytes. It returns the UTF-8 text, or an empty string on a checksum
	 * mismatch or decoding failure.
	 */
	private static String getText(byte[] data)
	{
		// The trailing two bytes are the checksum, not text.
		int length = data.length - 2;
		byte[] buf = new byte[length];
		// key of the string cipher
		byte[] k = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		// For position i, the byte is XORed with the low byte of i*13 and with key[(i*7+3) & 15],
		// then key[i & 15] is subtracted, all modulo 256. At i = 5, for example, that uses 65,
		// key[6] and key[5].
		for (int i = 0; i < length; i++) {
			buf[i] = (byte)((data[i] & 0xFF ^ i * 13 & 0xFF ^ k[i * 7 + 3 & 0xF] & 0xFF) - (k[i & 0xF] & 0xFF) & 0xFF);
		}
		// Rolling hash s = s*31 + byte, kept to 16 bits. Decoded bytes {1, 2} give 1 and then 33,
		// so such a blob would have to end in 0x00 0x21.
		int s = 0;
		for (int i = 0; i < length; i++) s = (s * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		// On a mismatch the caller gets an empty string instead of scrambled text.
		if (s != ((data[length] & 0xFF) << 8 | data[length + 1] & 0xFF)) return "";
		// An encoding exception also yields an empty string.
		try { return new String(buf, 0, length, "UTF-8"); } catch (Exception ignored) { return ""; }
	}

	/**
	 * Fills the resource-name fields and the pool text, one getText call each.
	 */
	private static void initStrings() {
		splashPath = getText(new byte[]{});
		emptyImageName = getText(new byte[]{});
		stateASheetName = getText(new byte[]{});
		messageSheetName = getText(new byte[]{});
		backgroundSheetName = getText(new byte[]{});
		backgroundImageName = getText(new byte[]{});
		tileImageName = getText(new byte[]{});
		extraSheetName = getText(new byte[]{});
		fontImageName = getText(new byte[]{});
		toggleSheetName = getText(new byte[]{});
		frameSheetName = getText(new byte[]{});
		stateBSheetName = getText(new byte[]{});
		ratingImageName = getText(new byte[]{});
		counterIconPath = getText(new byte[]{});
		iconSheetPath = getText(new byte[]{});
		pieceImagePrefix = getText(new byte[]{});
		pieceImageSuffix = getText(new byte[]{});
		firstSideSheetPath = getText(new byte[]{});
		secondSideSheetPath = getText(new byte[]{});
		pieceBackgroundPath = getText(new byte[]{});
		placedImagePath = getText(new byte[]{});
		selectedImagePath = getText(new byte[]{});
		firstThemePath = getText(new byte[]{});
		secondThemePath = getText(new byte[]{});
		thirdThemePath = getText(new byte[]{});
		frameSheetPath = getText(new byte[]{});
		backgroundTilePath = getText(new byte[]{});
		borderImagePrefix = getText(new byte[]{});
		borderImageSuffix = getText(new byte[]{});
		cornerSheetPath = getText(new byte[]{});
		listIconSheetPath = getText(new byte[]{});
		extraListSheetPath = getText(new byte[]{});
		listBackgroundPath = getText(new byte[]{});
		// This blob's decoded text is the int pool. If its checksum fails, getText returns an
		// empty string and initValues builds a zero-length pool. The first pool read in the static
		// initializer then throws.
		numberPoolText = getText(new byte[]{
				78, -49, -118, 38, 57, -99, -104, -73, -128, 28,
				-71, 107, 87, 117, 96, 19, -98, 31, 122, -96,
				9, -51, -56, 52, -48, 44, 105, -91, -89, -91,
				80, 79, -18, 111, 42, -32, -39, 61, 56, -1,
				-32, 124, 25, -51, -9, -107, -128, 74, 62, -65,
				26, -68, -87, 109, 104, -45, 48, -116, -55, 6,
				-57, -59, -16, -21, 14, -113, -54, 55, 121, 93,
				88, -128, 64, -11, 108, 75, 23, 53, 32, 43,
				94, 4, 124, 36, 73, -39, -50, -11, 23, -20,
				-87, 110, 122, 101, -2, 75, -50, 109, 7, 80,
				91, 69, -67, 93, -3, -116, 89, 83, 116, -104,
				1, 58, -71, 127, 24, 120, -44, -114, 109, -101,
				-16, 25, -49, 100, 65, 30, -80, -87, -50, -74,
				10, -16, -71, 49, 24, -57, 0, -109, 57, -2,
				-41, -29, -91, -58, 93, -41, -8, -25, -31, -112,
				9, -14, 17, -84, 44, -119, -32, -28, -107, -106,
				45, -82, -17, -45, 89, -67, -72, 122, 96, -4,
				-103, 114, 119, 21, 0, -57, -66, 63, -102, 41,
				41, -19, -24, -102, -80, 12, 73, -71, 71, 69,
				112, -118, -114, 15, 74, 118, -87, -35, -40, 7,
				-126, -10, 121, -66, -105, 119, 34, 89, -34, 95,
				-98, -32, -55, 13, 32, -9, 77, -64, -20, 43,
				32, 78, -112, -54, 87, -22, -119, 23, -54, 125,
				120, -89, -28, -68, -39, 30, -16, 93, -64, -7,
				126, 31, -38, 0, 105, -12, -88, 73, -10, 14,
				127, 78, 7, 5, 28, 41, 78, -49, 116, 112,
				57, -13, 96, 71, -62, -89, 124, -46, -112, -19,
				96, 91, 18, 90, -26, 103, 103, -51, -25, -100,
				93, 44, -38, 99, 87, 103, -7, 73, 35, 45,
				-71, 25, -39, 1, -11, 53, -32, -66, -99, 19,
				29, 88, 60, -71, 125, -15, 95, 41, -87, 109,
				-123, 97, 48, -116, -55, 14, -69, -59, -78, -76,
				77, -29, -113, -38, 121, 93, 88, 94, 64, -36,
				-7, 67, 23, 53, 32, 102, 29, -98, -1, -93,
				116, 76, -51, 11, -112, -20, -87, 112, 103, 101,
				-123, -102, -82, 47, 106, 53, 25, -3, -66, -84,
				-30, -83, 89, -98, 53, -45, 64, 121, 68, -34,
				90, 71, -116, -16, 126, 82, -126, -72, 43
		});
	}

	// every four characters of the pool text form one int
	private static void initValues() {
		String text = numberPoolText;
		// Characters beyond the last full group of four are ignored, so 10 characters give 2 ints.
		int count = text.length() / 4;
		numbers = new int[count];
		for (int i = 0; i < count; i++) {
			// Big-endian packing: characters 0, 0, 1, 2 give 1 << 8 | 2 = 258. Each char must be
			// below 256 for its bits to stay inside its own byte.
			numbers[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8
					| text.charAt(i * 4 + 3);
		}
	}

	/**
	 * Loads the base art in three phases. First the splash image comes straight from its resource
	 * path. Then a batch of sheets and images comes from the packed archive between
	 * PackedResources.open and release. Last come two more direct loads. Most results go into
	 * static fields of other classes rather than this one.
	 */
	public BoardPainter() {
		// A missing splash image is only reported, and loading continues.
		try {
			Game.splashImage = Image.createImage(StringTable.getEntry() + splashPath);
		} catch (IOException exception1) {
			exception1.printStackTrace();
		}
		// Everything up to release reads from the archive, so archive lookups must stay inside
		// this bracket.
		PackedResources.open(StringTable.archiveName);
		Actor3.particleSheet = TileSheet.load("5", numbers[0], numbers[1]);
		Actor3.shadowSheet = TileSheet.load("2", numbers[2], numbers[3]);
		Game.emptyImage = PackedResources.getImage(emptyImageName);
		Wanderer.images[numbers[4]] = PackedResources.getImage("");
		Wanderer.images[numbers[5]] = PackedResources.getImage("");
		ListPanel.labelStyle = TileSheet.load(stateASheetName, numbers[6], numbers[7]);
		MessageBox.iconSheet = TileSheet.load(messageSheetName, numbers[8], numbers[8]);
		SelectionMenu.renderer = TileSheet.load(backgroundSheetName, numbers[9], numbers[9]);
		GameWorldScreen.barImage = PackedResources.getImage(backgroundImageName);
		GameWorldScreen.tileImage = PackedResources.getImage(tileImageName);
		TileSheet.load(extraSheetName, numbers[10], numbers[11]);
		// This sheet wraps an archive image directly instead of going through TileSheet.load.
		Actor3.sparkSheet = new TileSheet(PackedResources.getImage(fontImageName), numbers[6], numbers[6]);
		toggleSheet = TileSheet.load(toggleSheetName, numbers[12], numbers[12]);
		TextInputField.frameSprite = TileSheet.load("", numbers[13], numbers[11]);
		frameSheet = TileSheet.load(frameSheetName, numbers[14], numbers[14]);
		ListPanel.panelStyle = TileSheet.load(stateBSheetName, numbers[13], numbers[7]);
		ratingSheet = new TileSheet(PackedResources.getImage(ratingImageName), numbers[7], numbers[2]);
		// Fetches one archive image per tile index, from numbers[4] up to but not including
		// numbers[15], naming each by its index.
		for (int i = numbers[4]; i < numbers[15]; i++) {
			TileWorld.tileImages[i] = PackedResources.getImage("".concat(String.valueOf(i)));
		}

		// The archive is closed before the direct loads below; nothing after this line uses
		// PackedResources.
		PackedResources.release();
		// If either image fails, the error is printed and construction ends. ItemScreen.iconSheet
		// stays unset when it is the counter icon that failed.
		try {
			Hud.counterIcon = Image.createImage(StringTable.getEntry() + counterIconPath);
			ItemScreen.iconSheet = new TileSheet(Image.createImage(StringTable.getEntry() + iconSheetPath),
					numbers[2], numbers[2]);
		} catch (IOException exception) {
			exception.printStackTrace();
			return;
		}
	}

	@Override
	public final void drawBox(Graphics g, int x, int y, int w, int h){
		// Fills a w by h block at row y in boxColor. The left edge is the pool value numbers[15],
		// not x, so drawListItems gets a bar from that fixed margin.
		g.setColor(boxColor);
		g.fillRect(numbers[15], y, w, h);
	}

	@Override
	public final void drawCaption(Graphics g, String text, int x, int y, int anchor)
	{
		// Plain text drawn with Game.font; the anchor is passed straight through.
		Game.font.drawText(g, text, x, y, anchor);
	}

	/**
	 * Draws a piece's layer images and side marker over whatever backdrop the caller drew. The
	 * layout is chosen by piece.pieceMap[piece.row]. Each triple gives an image index and an
	 * offset from the piece's top-left, which is its current position minus numbers[35] and
	 * numbers[36].
	 */
	private static void drawPiece(Graphics g, Piece piece){
		int i = numbers[4];
		while (i < pieceLayouts[piece.pieceMap[piece.row]].length) {
			int mapId;
			// Stored indices 0 and numbers[13] are bases that shift with piece.column, so a stored
			// 0 with column 3 draws image 3.
			if ((mapId = pieceLayouts[piece.pieceMap[piece.row]][i++]) == 0 || mapId == numbers[13])
				mapId += piece.column;
			// Layout numbers[2] with column 0 swaps its base image 0 for image numbers[2].
			if (piece.column == 0 && piece.pieceMap[piece.row] == numbers[2] && mapId == 0)
				mapId = numbers[2];
			// The offsets are signed bytes, so a layout can place a layer left of or above the
			// origin.
			byte dx = pieceLayouts[piece.pieceMap[piece.row]][i++];
			byte dy = pieceLayouts[piece.pieceMap[piece.row]][i++];

			g.drawImage(pieceImages[mapId], piece.currentX - numbers[35] + dx, piece.currentY - numbers[36] + dy, numbers[16]);
		}
		// The side marker comes from the sheet for piece.side, using the layout id as its row.
		sideSheets[piece.side].drawRowClipped(piece.pieceMap[piece.row], piece.currentX - numbers[35] + numbers[17],
				piece.currentY - numbers[36] + numbers[28], numbers[4], numbers[16], g);
	}

	@Override
	public final void drawToggle(Graphics g, int x, int y, int mode, boolean state)
	{
		// Draws a toggle. The base frame is picked by whether mode equals numbers[15], the checked
		// overlay is added when state is true, and the shared checkbox caption goes to its right
		// at x + numbers[30].
		int framex = numbers[4];
		if (mode == numbers[15]) framex = numbers[5];
		// The frame is lowered by fontHeight / numbers[15] so it lines up with the caption.
		toggleSheet.drawRow(framex, x, y + ScreenBase.fontHeight / numbers[15], numbers[4], g);
		if (state) toggleSheet.drawRow(numbers[15], x, y + ScreenBase.fontHeight / numbers[15], numbers[4], g);
		Game.font.drawText(g, StringTable.checkboxText, x + numbers[30], y + toggleSheet.cellHeight / numbers[15], numbers[4]);
	}

	@Override
	public final void drawLine(Graphics g, int x, int y, int w, int h){
		// Draws a panel with corner cells from cornerSheet. Then comes an inner fill in colour
		// numbers[73], drawn as three rectangles that leave the corner cells alone. The border
		// strips in colour numbers[25] come last. cornerSheet must have been loaded by prepare.
		cornerSheet.drawRow(numbers[4], x, y, numbers[4], g);
		cornerSheet.drawRow(numbers[5], x + w - numbers[3], y, numbers[4], g);
		cornerSheet.drawRow(numbers[15], x, y + h - numbers[3], numbers[4], g);
		cornerSheet.drawRow(numbers[16], x + w - numbers[3], y + h - numbers[3], numbers[4], g);
		//panel
		g.setColor(numbers[73]);
		g.fillRect(x + numbers[3], y + numbers[5], w - numbers[29], h - numbers[15]);
		g.fillRect(x + numbers[5], y + numbers[3], numbers[6], h - numbers[29]);
		g.fillRect(x + w - numbers[3], y + numbers[3], numbers[6], h - numbers[29]);
		g.setColor(numbers[25]);
		g.fillRect(x + numbers[3], y, w - numbers[29], numbers[5]);
		g.fillRect(x + numbers[3], y + h - numbers[5], w - numbers[29], numbers[5]);
		g.fillRect(x, y + numbers[3], numbers[5], h - numbers[29]);
		g.fillRect(x + w - numbers[5], y + numbers[3], numbers[5], h - numbers[29]);
	}

	@Override
	public final void drawRow(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor, int style){
		// Draws a framed rectangle: four corner frames from frameSheet, then band fills. style
		// picks a block of frames by shifting left by numbers[15], so style 1 starts at frame
		// numbers[4] + (1 << numbers[15]).
		frameSheet.drawRow(numbers[4] + (style << numbers[15]), x, y, numbers[4], g);
		frameSheet.drawRow(numbers[5] + (style << numbers[15]), x + w - numbers[14], y, numbers[4], g);
		frameSheet.drawRow(numbers[15] + (style << numbers[15]), x, y + h - numbers[14], numbers[4], g);
		frameSheet.drawRow(numbers[16] + (style << numbers[15]), x + w - numbers[14], y + h - numbers[14], numbers[4], g);
		// The top band is tinted topColor. The untinted fillRect calls after it draw in whatever
		// colour g holds at that point.
		ListPanel.fillRectColor(x + numbers[14], y, w - numbers[8], numbers[14], topColor, g);
		g.fillRect(x + numbers[14], y + h - numbers[14], w - numbers[8], numbers[28]);
		g.fillRect(x, y + numbers[14], w, h - numbers[8]);
		// The bottomColor strips are drawn after the first fills, so they lie on top of them.
		ListPanel.fillRectColor(x + numbers[14], y, w - numbers[8], numbers[5], bottomColor, g);
		g.fillRect(x + numbers[14], y + h - numbers[5], w - numbers[8], numbers[5]);
		g.fillRect(x, y + numbers[14], numbers[5], h - numbers[8]);
		g.fillRect(x + w - numbers[5], y + numbers[14], numbers[5], h - numbers[8]);
	}

	@Override
	public final void drawSprite(Graphics g, int cellSize, int columns, int rows, boolean isFocusImage, int selectedIndex, int[] imageIndices){
		// Draws a scrolling grid of item icons centred on the screen, with a title showing
		// selectedIndex below it.
		Game.titleFont.drawText(g, StringTable.itemTitlePrefix + selectedIndex, Game.centerX,
				Game.centerY + cellSize * rows / numbers[15] - numbers[29], numbers[15]);
		// Moves the origin to the grid's top-left and clips to the grid. It then shifts up by
		// GridCursor.displayX so rows scroll under the clip.
		g.translate(Game.centerX - (cellSize * columns + numbers[3]) / numbers[15] + numbers[13],
				Game.centerY - cellSize * rows / numbers[15] + numbers[13]);
		g.setClip(numbers[4], numbers[16], cellSize * columns + numbers[15], cellSize * rows - numbers[51]);
		g.translate(numbers[5], -GridCursor.displayX);
		// The selection highlight is drawn before the icons so the icons stay on top.
		if (!isFocusImage)
			Game.painter.drawHighlight(g, selectedIndex % columns * cellSize, selectedIndex / columns * cellSize, cellSize, cellSize);

		int start;
		int end;
		// Only rows near the view are drawn. start is the first visible row times columns: with
		// displayX 100, cellSize 40 and columns 4 it is 8. The span cellSize * numbers[28] /
		// cellSize * columns works out to numbers[28] * columns. One more row of columns is added
		// before end is clamped to imageIndices.length.
		if ((end = (start = GridCursor.displayX / cellSize * columns) + cellSize * numbers[28] / cellSize * columns + columns) > imageIndices.length) {
			end = imageIndices.length;
		}
		for (; start < end; start++) {
			// Each icon is centred in its cell, and the icon drawn is imageIndices[start], not the
			// position itself.
			ItemScreen.iconSheet.drawRowClipped(imageIndices[start], start % columns * cellSize + cellSize / numbers[15],
					start / columns * cellSize + cellSize / numbers[15], numbers[4], numbers[16], g);
		}
	}

	@Override
	public final void drawCellClipped(Graphics g, int x, int y, int w, int h){
		// Fills a bar in barColor from the left edge, starting one pool step below y. h is a
		// bottom coordinate, not a height. The height is h - y plus numbers[5], or plus
		// numbers[15] when ScreenBase.cellSize is not numbers[5]. drawListItems passes the same
		// value for y and h, which leaves only that constant.
		if (ScreenBase.cellSize == numbers[5]) {
			g.setColor(barColor);
			g.fillRect(numbers[4], y + numbers[5], w, h - y + numbers[5]);
			return;
		}
		g.setColor(barColor);
		g.fillRect(numbers[4], y + numbers[5], w, h - y + numbers[15]);
	}

	@Override
	public final void drawPolygon(Graphics g, MenuItem btns, MenuItem btnc, MenuItem btnd)
	{
		// Draws the three soft-key captions on the bottom bar at the tiles layoutSoftKeys stored
		// in Game.touchTiles, each with its own anchor. A null item or null text skips that
		// caption. Each y is the tile's y plus barHeight / numbers[15] minus ScreenBase.stateA /
		// numbers[15].
		if (btns != null && btns.text != null)
			Game.valueFont.drawText(g, btns.text, Game.touchTiles[numbers[4]].x + numbers[15],
					Game.touchTiles[numbers[4]].y + Game.barHeight / numbers[15] - ScreenBase.stateA / numbers[15], numbers[4]);
		if (btnc != null && btnc.text != null)
			Game.valueFont.drawText(g, btnc.text, Game.touchTiles[numbers[5]].x + Hud.buttonWidth / numbers[15],
					Game.touchTiles[numbers[5]].y + Game.barHeight / numbers[15] - ScreenBase.stateA / numbers[15], numbers[15]);
		if (btnd != null && btnd.text != null)
			Game.valueFont.drawText(g, btnd.text, Game.touchTiles[numbers[15]].x + Hud.buttonWidth - numbers[15],
					Game.touchTiles[numbers[15]].y + Game.barHeight / numbers[15] - ScreenBase.stateA / numbers[15], numbers[5]);
	}

	@Override
	public final void drawElementState(Graphics g, int x, int y, int w, int h, TextInputField tf, boolean isFocusImage)
	{
		// Draws a text field: frame, inner bands, text or placeholder, a blinking caret and,
		// briefly, the case-mode badge. isFocusImage picks between two sets of frames and band
		// layouts.
		if (isFocusImage) {
			TextInputField.frameSprite.drawRow(numbers[15], x + numbers[5], y + numbers[5], numbers[4], g);
			TextInputField.frameSprite.drawRow(numbers[16], x + w - numbers[17], y + numbers[5], numbers[4], g);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[5], w - numbers[14], numbers[15], numbers[18], g);
			g.fillRect(x + numbers[13], y + numbers[19], w - numbers[14], numbers[15]);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[16], w - numbers[14], numbers[5], numbers[20], g);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[13], w - numbers[14], numbers[5], numbers[21], g);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[17], w - numbers[14], numbers[22], numbers[23], g);
		} else {
			TextInputField.frameSprite.drawRow(numbers[4], x + numbers[5], y + numbers[5], numbers[4], g);
			TextInputField.frameSprite.drawRow(numbers[5], x + w - numbers[17], y + numbers[5], numbers[4], g);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[15], w - numbers[6], numbers[5], numbers[24], g);
			g.fillRect(x + numbers[13], y + numbers[19], w - numbers[6], numbers[5]);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[16], w - numbers[6], numbers[5], numbers[20], g);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[13], w - numbers[6], numbers[5], numbers[21], g);
			ListPanel.fillRectColor(x + numbers[13], y + numbers[17], w - numbers[6], numbers[22], numbers[23], g);
		}
		// Clips to the field interior so long text shifted by tf.scrollOffset is cut at the frame.
		g.setClip(x + numbers[16], y + numbers[5], w - numbers[14], h - numbers[15]);

		g.setColor(numbers[4]);
		// An empty displayText shows the placeholder in the plain font. Otherwise the text uses
		// captionFont, one step lower.
		if (tf.displayText.equals(""))
			Game.font.drawText(g, tf.placeholder, numbers[17] + tf.scrollOffset + x, y + (h - ScreenBase.stateC) / numbers[15], numbers[4]);
		else
			Game.captionFont.drawText(g, tf.displayText, numbers[17] + tf.scrollOffset + x,
					y + (h - ScreenBase.stateC) / numbers[15] + numbers[5], numbers[4]);

		// blinking caret
		if (tf.isFocused() && tf.pendingCharTimer == 0
				&& (tf.moveLockTimer > 0 || tf.tickCount / numbers[17] % numbers[15] == 0))
		{
			// The caret shows only when focused and no character is pending. It stays on while
			// moveLockTimer runs, and otherwise shows while (tickCount / numbers[17]) %
			// numbers[15] is 0.
			g.setColor(numbers[25]);
			// Its x is the text origin plus the captionFont width of the text before tf.cursor,
			// which puts it between characters.
			g.fillRect(numbers[17] + tf.scrollOffset + x + Game.captionFont.stringWidth(tf.displayText.substring(numbers[4], tf.cursor))
					- numbers[5] + numbers[5], y + (h - ScreenBase.stateC) / numbers[15] + numbers[15], numbers[5],
					h - numbers[17] * ScreenBase.cellSize);
		}

		// For numbers[15] frames after TextInputField.frameStamp, the current case-mode name is
		// shown in a badge at the right of the field. The clip is reset to the full screen first
		// so the field clip does not cut the badge.
		if (isFocusImage && Game.frameCount - TextInputField.frameStamp < numbers[15]) {
			int width = Game.font.stringWidth(TextInputField.modeNames[TextInputField.caseMode]);
			g.setClip(numbers[4], numbers[4], Game.screenWidth, Game.screenHeight);
			ListPanel.fillRectColor(x + w - width - numbers[13], y + numbers[13], width + numbers[5], h - numbers[7], numbers[26], g);
			ListPanel.fillRectColor(x + w - width - numbers[13], y + numbers[13], width + numbers[5], numbers[5], numbers[27], g);
			Game.font.drawText(g, TextInputField.modeNames[TextInputField.caseMode], x + w - numbers[16], y + numbers[16], numbers[5]);
		}
	}

	@Override
	public final int getRowCount(){
		// Returns the index of the first soft-key tile under the pointer, checking tiles
		// numbers[4] up to numbers[16] with the size of a bar button. With no hit it returns
		// numbers[34]. layoutSoftKeys must have filled Game.touchTiles first.
		for (int i = numbers[4]; i < numbers[16]; i++)
			if (Game.hitItem(Game.touchTiles[i].x, Game.touchTiles[i].y, Hud.buttonWidth, Game.barHeight))
				return i;
		return numbers[34];
	}

	@Override
	public final void prepare(){
		// Switches to the alternate look. It installs a second palette and loads the path-based
		// frame sheet, background tile, border pieces and corner sheet. All loads share one try,
		// so a failure leaves every later field unloaded while earlier ones keep their new values.
		// hide reverses the palette and the frame sheet.
		try {
			int[] palette = new int[numbers[7]];
			palette[numbers[4]] = numbers[56];
			palette[numbers[5]] = numbers[57];
			palette[numbers[15]] = numbers[58];
			palette[numbers[16]] = numbers[59];
			palette[numbers[13]] = numbers[60];
			palette[numbers[17]] = numbers[61];
			ListPanel.palette = palette;
			frameSheet = new TileSheet(Image.createImage(StringTable.getEntry() + frameSheetPath), numbers[14], numbers[14]);
			backgroundTile = Image.createImage(StringTable.getEntry() + backgroundTilePath);
			borderImages = new Image[numbers[14]];
			for (int i = numbers[4]; i < numbers[14]; i++) {
				borderImages[i] = Image.createImage(StringTable.getEntry() + borderImagePrefix + i + borderImageSuffix);
			}
			cornerSheet = new TileSheet(Image.createImage(StringTable.getEntry() + cornerSheetPath), numbers[3], numbers[3]);
		} catch (IOException e) { e.printStackTrace(); }
	}

	@Override
	public final void drawCell(Graphics g, int expanded, int labelIndex, int leftWidth, int rightWidth){
		// Draws the header block of the list panel. It has a bar behind the toggle label, the
		// label chosen by labelIndex, and arrow frames on each side spaced by leftWidth and
		// rightWidth. The player overlay and the score and coins lines follow.
		g.setColor(numbers[67]);
		int offset = numbers[4];
		int height = numbers[37];
		// An expanded header uses bar height numbers[0] instead of numbers[37] and moves it by
		// numbers[46].
		if (expanded > 0) { height = numbers[0]; offset = numbers[46]; }
		g.fillRect(numbers[13], ListPanel.pad + numbers[29] + ScreenBase.stateC / numbers[15] + offset - height / numbers[15],
				ListPanel.getInstance().width - numbers[14], height);

		// labelIndex equal to numbers[5] shows the first toggle label; any other value shows the
		// second.
		Game.font.drawText(g, labelIndex == numbers[5] ? StringTable.toggleLabels[numbers[4]] : StringTable.toggleLabels[numbers[5]],
				ListPanel.getInstance().width / numbers[15], ListPanel.pad + numbers[29], numbers[15]);

		ListPanel.labelStyle.drawRowClipped(numbers[4], ListPanel.getInstance().width / numbers[15] - numbers[41] - leftWidth / numbers[15],
				ListPanel.pad + numbers[29] + ScreenBase.stateC / numbers[15] + offset, numbers[13], numbers[16], g);
		ListPanel.labelStyle.drawRowClipped(numbers[4], ListPanel.getInstance().width / numbers[15] + numbers[41] + rightWidth / numbers[15],
				ListPanel.pad + numbers[29] + ScreenBase.stateC / numbers[15] + offset, numbers[28], numbers[16], g);

		GameMidlet.player.drawOverlay(g, ListPanel.getInstance().width / numbers[15] + numbers[5], ListPanel.pad + numbers[68],
				numbers[4] != 0);
		Game.font.drawText(g, StringTable.scoreLabel + GameMidlet.player.levelIndex,
				ListPanel.getInstance().width / numbers[15], ListPanel.pad + numbers[45], numbers[15]);
		Game.font.drawText(g, StringTable.coinsLabel + GameMidlet.player.coins, ListPanel.getInstance().width / numbers[15],
				ListPanel.pad + numbers[69], numbers[15]);
	}

	@Override
	public final void drawIcon(Graphics g, int x, int y, int w, int h)
	{
		// Draws a bordered panel from borderImages: a top row, side columns, a bottom row, then a
		// panelColor fill inset by numbers[3]. All spacing uses the size of
		// borderImages[numbers[4]], whatever the size of the other pieces.
		int iw = borderImages[numbers[4]].getWidth();
		int ih = borderImages[numbers[4]].getHeight();
		g.drawImage(borderImages[numbers[4]], x, y, numbers[4]);
		// Middle pieces run from slot numbers[5] while below w / iw - numbers[5]. One more is
		// placed measured back from the right edge by iw << numbers[5].
		for (int i = numbers[5]; i < w / iw - numbers[5]; i++) g.drawImage(borderImages[numbers[5]], x + iw * i, y, numbers[4]);
		g.drawImage(borderImages[numbers[5]], x + w - (iw << numbers[5]), y, numbers[4]);
		g.drawImage(borderImages[numbers[15]], x + w - iw, y, numbers[4]);
		// Side columns are drawn only when more than numbers[15] piece heights fit. The last pair
		// is measured back from the bottom edge the same way.
		if (h / ih > numbers[15])
		{
			for (int i = numbers[5]; i < h / ih; i++)
			{
				g.drawImage(borderImages[numbers[16]], x, y + ih * i, numbers[4]);
				g.drawImage(borderImages[numbers[13]], x + w - iw, y + ih * i, numbers[4]);
			}
			g.drawImage(borderImages[numbers[16]], x, y + h - (ih << numbers[5]), numbers[4]);
			g.drawImage(borderImages[numbers[13]], x + w - iw, y + h - (ih << numbers[5]), numbers[4]);
		}
		// Within this height band, a side piece is also centred vertically on each side.
		if (h > (ih << numbers[5]) - numbers[29] && h <= ih * numbers[16])
		{
			g.drawImage(borderImages[numbers[16]], x, y + h / numbers[15] - ih / numbers[15], numbers[4]);
			g.drawImage(borderImages[numbers[13]], x + w - iw, y + h / numbers[15] - ih / numbers[15], numbers[4]);
		}
		g.drawImage(borderImages[numbers[17]], x, y + h - ih, numbers[4]);
		for (int i = numbers[5]; i < w / iw - numbers[5]; i++) g.drawImage(borderImages[numbers[7]], x + iw * i, y + h - ih, numbers[4]);
		g.drawImage(borderImages[numbers[7]], x + w - (iw << numbers[5]), y + h - ih, numbers[4]);
		g.drawImage(borderImages[numbers[28]], x + w - iw, y + h - ih, numbers[4]);

		g.setColor(panelColor);
		g.fillRect(x + numbers[3], y + numbers[3], w - numbers[29], h - numbers[29]);
	}

	@Override
	public final void drawSelected(Graphics g, Piece piece, boolean isFocusValid)
	{
		// Draws a selected piece: selectedBackground, the side marker, then two layer images
		// chosen by column. A piece whose index is numbers[34] shows only the mirrored composite
		// from finish.
		if (piece.index == numbers[34])
		{
			g.drawImage(pieceImages[numbers[12]], piece.currentX - numbers[22], piece.currentY - numbers[8], numbers[4]);
			return;
		}

		g.drawImage(selectedBackground, piece.currentX - numbers[22], piece.currentY - numbers[8], numbers[4]);

		sideSheets[piece.side].drawRowClipped(piece.pieceMap[piece.row], piece.currentX - numbers[22] + numbers[7],
				piece.currentY - numbers[8] + numbers[28], numbers[4], numbers[16], g);

		// isFocusValid moves the numbers[13] + column layer to a different offset.
		if (isFocusValid) {
			g.drawImage(pieceImages[piece.column + numbers[13]], piece.currentX - numbers[22] + numbers[7] + numbers[28],
					piece.currentY - numbers[8] + numbers[28], numbers[16]);
		} else {
			g.drawImage(pieceImages[piece.column + numbers[13]], piece.currentX - numbers[22] + numbers[7],
					piece.currentY - numbers[8] + numbers[10], numbers[16]);
		}

		g.drawImage(pieceImages[piece.column], piece.currentX - numbers[22] + numbers[10], piece.currentY - numbers[8] + numbers[10],
				numbers[16]);
	}

	@Override
	public final void drawElement(Graphics g, int x, int y, int height, int width, int selectedTab, int firstTab,
			int tabStep, int tabWidth, int tabHeight, int tabCount, int visibleTabs, int[] timers, int[] frames,
			String label) {
		// Draws a tabbed panel: the outer frame, the tabs, the inner panel and the selected tab's
		// label. Tabs left of selectedTab are drawn from firstTab upward. The rest are drawn from
		// the last visible tab down to selectedTab, so the selected tab is painted last and
		// overlaps its neighbours. Every drawn tab's timer advances on each call and wraps to
		// numbers[4] past numbers[29].
		Game.drawBackground(g);
		drawRow(g, x, y, width, height, ListPanel.palette[numbers[4]], ListPanel.palette[numbers[5]], numbers[4]);

		// A left tab's frame resets to numbers[4] when its ListPanel item state exceeds
		// numbers[17]. The palette pair for its bands is chosen by frame / numbers[15].
		for (int i = firstTab; i < selectedTab; i++) {
			timers[i] += numbers[5];
			if (timers[i] > numbers[29]) timers[i] = numbers[4];
			int frame = frames[i];
			if (ListPanel.getInstance().itemStates[i] > numbers[17]) frame = numbers[4];
			int column = i - firstTab;
			frameSheet.drawRow(frame + numbers[13], x + numbers[16] + column * tabStep, y + numbers[16], numbers[4], g);
			ListPanel.fillRectColor(x + numbers[2] + column * tabStep, y + numbers[16], tabWidth - numbers[8],
					tabHeight - numbers[15], ListPanel.palette[numbers[15] + frame / numbers[15]], g);
			g.fillRect(x + numbers[16] + column * tabStep, y + numbers[2], tabWidth - numbers[5], tabHeight);
			ListPanel.fillRectColor(x + numbers[2] + column * tabStep, y + numbers[16], tabWidth - numbers[8], numbers[5],
					ListPanel.palette[numbers[16] + frame / numbers[15]], g);
			g.fillRect(x + numbers[16] + column * tabStep, y + numbers[2], numbers[5], tabHeight + numbers[5]);
			g.fillRect(x + numbers[15] + tabWidth + column * tabStep, y + numbers[2], numbers[5], tabHeight + numbers[5]);
		}
		// last is one past the final visible tab. With tabCount 8, visibleTabs 5 and firstTab 2 it
		// is 7, so tabs 6 down to selectedTab are drawn; timers and frames must be at least that
		// long.
		int last = tabCount;
		if (tabCount >= visibleTabs) last = visibleTabs + firstTab;
		for (int i = last - numbers[5]; i >= selectedTab; i--) {
			timers[i] += numbers[5];
			if (timers[i] > numbers[29]) timers[i] = numbers[4];
			int frame = frames[i];
			// Right tabs reset their frame from their own timer instead of the item state.
			if (timers[i] > numbers[17]) frame = numbers[4];
			int column = i - firstTab;
			// Only the selected tab gets its left frame here; its right frame is drawn like the
			// others.
			if (i == selectedTab)
				frameSheet.drawRow(frame + numbers[13], x + numbers[16] + column * tabStep, y + numbers[16], numbers[4], g);
			frameSheet.drawRow(frame + numbers[17], x + numbers[16] + tabWidth - numbers[14] + column * tabStep,
					y + numbers[16], numbers[4], g);
			ListPanel.fillRectColor(x + numbers[2] + column * tabStep, y + numbers[16], tabWidth - numbers[8], numbers[14],
					ListPanel.palette[numbers[15] + frame / numbers[15]], g);
			g.fillRect(x + numbers[16] + column * tabStep, y + numbers[2], tabWidth - numbers[5], numbers[30]);
			ListPanel.fillRectColor(x + numbers[2] + column * tabStep, y + numbers[16], tabWidth - numbers[8], numbers[5],
					ListPanel.palette[numbers[16] + frame / numbers[15]], g);
			g.fillRect(x + numbers[16] + column * tabStep, y + numbers[2], numbers[5], numbers[29]);
			g.fillRect(x + numbers[15] + tabWidth + column * tabStep, y + numbers[2], numbers[5], numbers[30]);
		}
		// The inner panel is drawn after the tabs. Then the selected tab's band is filled again
		// from y + tabHeight / numbers[15] so it joins the panel.
		drawRow(g, x + numbers[16], y + tabHeight, width - numbers[7], height - tabHeight - numbers[16],
				ListPanel.palette[numbers[15]], ListPanel.palette[numbers[16]], numbers[5]);
		ListPanel.fillRectColor(x + numbers[13] + (selectedTab - firstTab) * tabStep, y + tabHeight / numbers[15],
				tabWidth - numbers[15], tabHeight, ListPanel.palette[numbers[15]], g);
		Game.font.drawText(g, label, x + numbers[16] + tabWidth / numbers[15] + (selectedTab - firstTab) * tabStep,
				y + tabHeight / numbers[15] - ScreenBase.fontHeight / numbers[15], numbers[15]);
	}

	@Override
	public final void layoutDialog(AccountScreen dialog) {
		// Sizes and centres the account dialog and stacks its four text fields. The width is
		// numbers[42] and the height depends on dualMode. On a screen narrower than that width,
		// the panel takes the full screen width and height numbers[45].
		dialog.panelWidth = numbers[42];
		if (dialog.dualMode) {
			dialog.panelHeight = numbers[43];
		} else {
			dialog.panelHeight = numbers[44];
		}
		if (dialog.panelWidth > Game.screenWidth) {
			dialog.panelWidth = Game.screenWidth;
			dialog.panelHeight = numbers[45];
		}
		// The panel height less numbers[29] is split into numbers[16] rows.
		dialog.rowHeight = (dialog.panelHeight - numbers[29]) / numbers[16];
		dialog.headerOffset = numbers[3];
		dialog.panelX = Game.centerX - dialog.panelWidth / numbers[15];
		dialog.panelY = Game.centerY - dialog.panelHeight / numbers[15] + numbers[17];
		int fieldY = dialog.panelY + numbers[30] + numbers[13];
		dialog.nameField.originY = fieldY;
		TextInputField first = dialog.nameField;
		TextInputField second = dialog.passwordField;
		TextInputField third = dialog.emailField;
		TextInputField fourth = dialog.codeField;
		// All four fields share one left edge and one width, taken from dialog.slideY and
		// dialog.slideX as they stand.
		int fieldX = dialog.slideY;
		fourth.originX = fieldX;
		third.originX = fieldX;
		second.originX = fieldX;
		first.originX = fieldX;
		int fieldWidth = dialog.slideX;
		fourth.viewWidth = fieldWidth;
		third.viewWidth = fieldWidth;
		second.viewWidth = fieldWidth;
		first.viewWidth = fieldWidth;
		// Each next field sits one name-field height plus numbers[30] lower. Every step uses
		// nameField.viewHeight, so other field heights do not change the spacing.
		fieldY += dialog.nameField.viewHeight + numbers[30];
		dialog.passwordField.originY = fieldY;
		fieldY += dialog.nameField.viewHeight + numbers[30];
		dialog.emailField.originY = fieldY;
		// The icon is placed by the email field row, numbers[46] left of the password field.
		dialog.iconY = fieldY - numbers[3];
		fieldY += dialog.nameField.viewHeight + numbers[30];
		dialog.codeField.originY = fieldY;
		dialog.iconX = dialog.passwordField.originX - numbers[46];
	}

	@Override
	public final void clearSelection(){
		// Loads the list icon sheet, the list style sheet and the selection image in that order; a
		// failure stops the loads after it.
		try {
			listIconSheet = new TileSheet(Image.createImage(StringTable.getEntry() + listIconSheetPath), numbers[40], numbers[66]);
			ListScene.listStyle = new TileSheet(Image.createImage(StringTable.getEntry() + extraListSheetPath), numbers[2], numbers[13]);
			PageListScreen.selectionImage = Image.createImage(StringTable.getEntry() + listBackgroundPath);
		} catch (IOException ie) { ie.printStackTrace(); }
	}

	@Override
	public final void invalidate(){
		// Drops the cached instances of five screens by clearing their static fields.
		ItemScreen.instance = null;
		PageListScreen.instance = null;
		PadButton.instance = null;
		EquipmentScreen.instance = null;
		ItemListScreen.instance = null;
	}

	@Override
	public final void drawEntry(Graphics g, int imageIndex, int columns,
			int cellSize, int itemWidth, int itemSpacing, int itemHeight, int itemType, int price,
			String label, int topValue, int bottomValue)
	{
		// Draws one shop entry in a grid cell: a slot frame, the item image, the price, the label
		// and two rating cells. The cell comes from imageIndex. With columns 3 and cellSize 50,
		// index 7 gives x 50 and y (2 + numbers[5]) * 50.
		int x = imageIndex % columns * cellSize;
		int y = (imageIndex / columns + numbers[5]) * cellSize;
		int centerX = x + cellSize / numbers[15];
		// Clips to the slot so the image and text cannot spill into neighbouring cells.
		g.setClip(centerX - itemWidth / numbers[15], y, itemWidth, itemHeight);
		// labelOffset splits the slot height, less padding << numbers[5], into numbers[13] bands
		// that space the image, price and label.
		int labelOffset = (itemHeight - (ScreenBase.padding << numbers[5])) / numbers[13];

		drawSlot(g, centerX - itemWidth / numbers[15], y, itemWidth, itemHeight, numbers[4]);

		int top = y + (ScreenBase.padding + numbers[14]);
		// itemType numbers[5] draws the cached cost image of the shop item at imageIndex in
		// GameWorldScreen.shopItems. Any other type renders ItemStore.items[imageIndex], so
		// imageIndex must be valid for the source chosen.
		if (itemType == numbers[5]) {
			ItemStore.drawCachedImage(g, ((ItemInfo) GameWorldScreen.shopItems.elementAt(imageIndex)).cost, centerX, top + labelOffset / numbers[15],
					numbers[16]);
		} else {
			ItemStore.items[imageIndex].render(g, numbers[28], centerX, top + labelOffset / numbers[15], numbers[16]);
		}
		Game.valueFont.drawText(g, String.valueOf(price), centerX, top + labelOffset / numbers[15] + labelOffset - numbers[15],
				numbers[15]);
		Game.font.drawText(g, label, centerX, top + labelOffset / numbers[15] + (labelOffset << numbers[5]), numbers[15]);
		int ratingY = top + labelOffset / numbers[15] + labelOffset + ScreenBase.fontHeight / numbers[15];
		// Rating rows are the values divided by numbers[16], so values below numbers[16] all share
		// row 0.
		ratingSheet.drawRowClipped(topValue / numbers[16], centerX - numbers[10], ratingY + numbers[5], numbers[15],
				numbers[16], g);
		ratingSheet.drawRowClipped(bottomValue / numbers[16], centerX - numbers[10] + numbers[41], ratingY, numbers[4],
				numbers[16], g);
	}

	@Override
	public final void reset(){
		// Handles pointer and key input that moves PlayScreen's cursor and navigation. A pointer
		// press is matched against four hit boxes, and each matched tap clears Game.pointerPressed
		// so the same press is not handled twice. The key checks still run after a tap.
		if (Game.pointerPressed) {
			// The first two boxes pick cursor row numbers[4] or numbers[5]; the second box's y
			// also depends on GameMidlet.player.depth.
			if (Game.pointerInside(ListPanel.getInstance().x + ListPanel.getInstance().width / numbers[15] - numbers[29],
					ListPanel.getInstance().y + ListPanel.pad + ScreenBase.stateC / numbers[15], numbers[46], numbers[46])) {
				PlayScreen.getInstance().setCursor(numbers[4]);
				Game.pointerPressed = numbers[4] != 0;
			} else if (Game.pointerInside(ListPanel.getInstance().x + ListPanel.getInstance().width / numbers[15] - numbers[29],
					ListPanel.getInstance().y + ListPanel.pad + numbers[70] - GameMidlet.player.depth / numbers[15]
							- numbers[29], numbers[46], numbers[40])) {
				PlayScreen.getInstance().setCursor(numbers[5]);
				Game.pointerPressed = numbers[4] != 0;
			} else if (Game.pointerInside(ListPanel.getInstance().x + ListPanel.getInstance().width / numbers[15] - numbers[29] - numbers[46],
					ListPanel.getInstance().y + ListPanel.pad + ScreenBase.stateC / numbers[15]
							+ numbers[0] * PlayScreen.getInstance().cursor, numbers[46], numbers[46])) {
				// The left and right boxes sit beside the current cursor row, numbers[0] per row
				// down. They navigate in opposite directions and set offsetX or offsetY to
				// numbers[7].
				PlayScreen.getInstance().navigate(numbers[34]);
				PlayScreen.getInstance().offsetX = numbers[7];
				Game.pointerPressed = numbers[4] != 0;
			} else if (Game.pointerInside(ListPanel.getInstance().x + ListPanel.getInstance().width / numbers[15] - numbers[29] + numbers[46],
					ListPanel.getInstance().y + ListPanel.pad + ScreenBase.stateC / numbers[15]
							+ numbers[0] * PlayScreen.getInstance().cursor, numbers[46], numbers[46])) {
				PlayScreen.getInstance().navigate(numbers[5]);
				PlayScreen.getInstance().offsetY = numbers[7];
				Game.pointerPressed = numbers[4] != 0;
			}
		}

		// Only the first matching key is handled per call. The keys numbers[15] and numbers[14]
		// step the cursor; the other two navigate like the side taps.
		if (Game.isKeyPressed(numbers[15])) {
			PlayScreen.getInstance().setCursor(PlayScreen.getInstance().cursor - numbers[5]);
			return;
		}
		if (Game.isKeyPressed(numbers[13])) {
			PlayScreen.getInstance().navigate(numbers[34]);
			PlayScreen.getInstance().offsetX = numbers[7];
			return;
		}
		if (Game.isKeyPressed(numbers[7])) {
			PlayScreen.getInstance().navigate(numbers[5]);
			PlayScreen.getInstance().offsetY = numbers[7];
			return;
		}
		if (Game.isKeyPressed(numbers[14]))
			PlayScreen.getInstance().setCursor(PlayScreen.getInstance().cursor + numbers[5]);
	}

	@Override
	public final void finish(){
		// Loads the piece art on first use and builds the composite for slot numbers[12]. The body
		// runs only while pieceBackground is null. Because pieceBackground is set near the end,
		// any earlier failure leaves it null and the next call repeats the whole load.
		if (pieceBackground == null) {
			try {
				pieceImages = new Image[numbers[31]];
				sideSheets = new TileSheet[numbers[15]];
				// Each piece image is named pieceImagePrefix, then its index from numbers[4] up to
				// numbers[31] - 1, then pieceImageSuffix.
				for (int i = numbers[4]; i < numbers[31]; i++)
					pieceImages[i] = Image.createImage(StringTable.getEntry() + pieceImagePrefix + i + pieceImageSuffix);
				int width = pieceImages[numbers[12]].getWidth();
				int height = pieceImages[numbers[12]].getHeight();
				// mirror the image into all four quadrants
				Image image = Image.createImage(width << numbers[5], height << numbers[5]);
				Graphics g = image.getGraphics();
				// The canvas is filled with colour numbers[32] before the copies are drawn, and
				// the finished image is passed through MathUtil.replaceColor with numbers[33].
				g.setColor(numbers[32]);
				g.fillRect(numbers[4], numbers[4], width << numbers[5], height << numbers[5]);
				g.drawImage(pieceImages[numbers[12]], numbers[4], numbers[4], numbers[4]);
				// The three copies use transforms numbers[15], numbers[5] and numbers[16], placed
				// at (width, 0), (0, height) and (width, height).
				g.drawRegion(pieceImages[numbers[12]], numbers[4], numbers[4], width, height, numbers[15],
						width, numbers[4], numbers[4]);
				g.drawRegion(pieceImages[numbers[12]], numbers[4], numbers[4], width, height, numbers[5],
						numbers[4], height, numbers[4]);
				g.drawRegion(pieceImages[numbers[12]], numbers[4], numbers[4], width, height, numbers[16],
						width, height, numbers[4]);
				// The composite replaces the source in slot numbers[12], so later reads of that
				// slot get the doubled image.
				pieceImages[numbers[12]] = MathUtil.replaceColor(image, numbers[33]);
				// Two side sheets, one for each piece.side value numbers[4] and numbers[5].
				sideSheets[numbers[4]] = new TileSheet(Image.createImage(StringTable.getEntry() + firstSideSheetPath),
						numbers[14], numbers[6]);
				sideSheets[numbers[5]] = new TileSheet(Image.createImage(StringTable.getEntry() + secondSideSheetPath),
						numbers[14], numbers[6]);
				pieceBackground = Image.createImage(StringTable.getEntry() + pieceBackgroundPath);
				placedBackground = Image.createImage(StringTable.getEntry() + placedImagePath);
				selectedBackground = Image.createImage(StringTable.getEntry() + selectedImagePath);
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	@Override
	public final void drawArrows(Graphics g, int x, int y, int w, int leftFrame, int rightFrame) {
		// Draws the left and right arrow frames of ListPanel.panelStyle beside a w-wide span, each
		// pushed outward by arrowOffset / numbers[17], then advances the shared counter. Calling
		// it more than once per frame makes the arrows move faster.
		ListPanel.panelStyle.drawRowClipped(leftFrame, x - arrowOffset / numbers[17], y - numbers[16], numbers[4], numbers[16], g);
		ListPanel.panelStyle.drawRowClipped(rightFrame, x + w + arrowOffset / numbers[17], y - numbers[16], numbers[16], numbers[16], g);
		if ((arrowOffset += numbers[5]) >= numbers[30]) {
			arrowOffset = numbers[4];
		}
	}

	@Override
	public final void layoutButtons() {
		// Computes pad positions on MatchBoard for a narrow or a wide screen. Each of tileSlots,
		// stackSlots and labelSlots gets four points that, by their coordinates, lie top, left,
		// bottom and right.
		int height = Game.screenHeight;
		Point3[] softKeyHotspots = new Point3[numbers[13]];
		softKeyHotspots[numbers[4]] = new Point3(Game.centerX + numbers[17], numbers[17], numbers[4]);
		softKeyHotspots[numbers[5]] = new Point3(numbers[17], height / numbers[15], numbers[4]);
		softKeyHotspots[numbers[15]] = new Point3(Game.centerX + numbers[17], height - numbers[0], numbers[4]);
		softKeyHotspots[numbers[16]] = new Point3(Game.screenWidth - numbers[17], height / numbers[15], numbers[5]);
		Point3[] softKeyLabels = new Point3[numbers[13]];
		softKeyLabels[numbers[4]] = new Point3(Game.centerX, numbers[15], numbers[16]);
		softKeyLabels[numbers[5]] = new Point3(numbers[3], height / numbers[15], numbers[29]);
		softKeyLabels[numbers[15]] = new Point3(Game.centerX - numbers[3], height - numbers[39] - Hud.barHeight, numbers[16]);
		softKeyLabels[numbers[16]] = new Point3(Game.screenWidth - numbers[49], height / numbers[15], numbers[16]);
		// padHeight is the screen height less numbers[9]; the left and right slots sit at its
		// middle. padBottom is the pad's bottom edge, above the bar and a numbers[30] margin.
		int padHeight = Game.screenHeight - numbers[9];
		int padBottom = height - numbers[30] - Game.barHeight;
		// Screens narrower than numbers[50] get the first set of offsets and return early; all
		// others use the second set.
		if (Game.screenWidth < numbers[50]) {
			Point3[] centers = new Point3[numbers[13]];
			centers[numbers[4]] = new Point3(Game.centerX, PadButton.buttonHeight / numbers[15], numbers[4]);
			centers[numbers[5]] = new Point3(PadButton.buttonWidth / numbers[15], padHeight / numbers[15], numbers[4]);
			centers[numbers[15]] = new Point3(Game.centerX, padBottom - PadButton.buttonHeight + numbers[29], numbers[4]);
			centers[numbers[16]] = new Point3(Game.screenWidth - PadButton.buttonWidth / numbers[15] - numbers[16],
					padHeight / numbers[15], numbers[4]);
			MatchBoard.tileSlots = centers;
			Point3[] edges = new Point3[numbers[13]];
			edges[numbers[4]] = new Point3(Game.centerX, PadButton.buttonHeight, numbers[4]);
			edges[numbers[5]] = new Point3(PadButton.buttonWidth + numbers[16], padHeight / numbers[15], numbers[4]);
			edges[numbers[15]] = new Point3(Game.centerX, padBottom - PadButton.buttonHeight / numbers[15] + numbers[29],
					numbers[4]);
			edges[numbers[16]] = new Point3(Game.screenWidth - numbers[16], padHeight / numbers[15], numbers[4]);
			MatchBoard.stackSlots = edges;
			Point3[] labels = new Point3[numbers[13]];
			labels[numbers[4]] = new Point3(Game.centerX,
					PadButton.buttonHeight + PadButton.buttonHeight / numbers[15] + numbers[15], numbers[15]);
			labels[numbers[5]] = new Point3(PadButton.buttonWidth / numbers[13] * numbers[16]
					+ PadButton.buttonWidth / numbers[15] + numbers[17], padHeight / numbers[15], numbers[4]);
			labels[numbers[15]] = new Point3(Game.centerX, padBottom - PadButton.buttonHeight - ScreenBase.footerHeight
					- numbers[17], numbers[15]);
			labels[numbers[16]] = new Point3(Game.screenWidth - PadButton.buttonWidth - numbers[17],
					padHeight / numbers[15] - numbers[17], numbers[5]);
			MatchBoard.labelSlots = labels;
			return;
		}
		Point3[] centers = new Point3[numbers[13]];
		centers[numbers[4]] = new Point3(Game.centerX, PadButton.buttonHeight / numbers[15], numbers[4]);
		centers[numbers[5]] = new Point3(PadButton.buttonWidth / numbers[15], padHeight / numbers[15], numbers[4]);
		centers[numbers[15]] = new Point3(Game.centerX, padBottom - PadButton.buttonHeight / numbers[15], numbers[4]);
		centers[numbers[16]] = new Point3(Game.screenWidth - PadButton.buttonWidth / numbers[15], padHeight / numbers[15],
				numbers[4]);
		MatchBoard.tileSlots = centers;
		Point3[] edges = new Point3[numbers[13]];
		edges[numbers[4]] = new Point3(Game.centerX, numbers[4], numbers[4]);
		edges[numbers[5]] = new Point3(PadButton.buttonWidth / numbers[13] * numbers[16], padHeight / numbers[15],
				numbers[4]);
		edges[numbers[15]] = new Point3(Game.centerX, padBottom - PadButton.buttonHeight / numbers[15]
				+ PadButton.buttonHeight / numbers[13], numbers[4]);
		edges[numbers[16]] = new Point3(Game.screenWidth - PadButton.buttonWidth / numbers[13], padHeight / numbers[15],
				numbers[4]);
		MatchBoard.stackSlots = edges;
		Point3[] labels = new Point3[numbers[13]];
		labels[numbers[4]] = new Point3(Game.centerX, PadButton.buttonHeight + numbers[15], numbers[15]);
		labels[numbers[5]] = new Point3(PadButton.buttonWidth / numbers[13] * numbers[16]
				+ PadButton.buttonWidth / numbers[15] + numbers[17], padHeight / numbers[15] - numbers[3], numbers[4]);
		labels[numbers[15]] = new Point3(Game.centerX, padBottom - PadButton.buttonHeight - ScreenBase.footerHeight
				- numbers[5], numbers[15]);
		labels[numbers[16]] = new Point3(Game.screenWidth - PadButton.buttonWidth - numbers[17],
				padHeight / numbers[15] - numbers[3], numbers[5]);
		MatchBoard.labelSlots = labels;
	}

	@Override
	public final void fillBand(Graphics g, int x, int y, int w, int h) {
		// Fills a band in colour numbers[47], spanning w from the left edge at row y.
		g.setColor(numbers[47]);
		g.fillRect(numbers[4], y, w, h);
	}

	@Override
	public final void drawPointer(Graphics g, int x, int y) {
		// Draws BoardScreen.cursorImage at x, y with anchor numbers[16].
		g.drawImage(BoardScreen.cursorImage, x, y, numbers[16]);
	}

	@Override
	public final void drawHighlight(Graphics g, int x, int y, int w, int h) {
		// Fills the rectangle in colour numbers[48]; drawSprite calls it under the selected cell.
		g.setColor(numbers[48]);
		g.fillRect(x, y, w, h);
	}

	@Override
	public final void drawDefaultSlot(Graphics g, int x, int y, int w, int h) {
		// drawSlot with the first palette pair.
		drawSlot(g, x, y, w, h, numbers[4]);
	}

	@Override
	public final void drawPlacedPiece(Graphics g, Piece piece) {
		// Draws a piece's layers on placedBackground; a piece whose index is numbers[34] shows
		// only the composite from finish. finish must have loaded the images first.
		if (piece.index == numbers[34]) {
			g.drawImage(pieceImages[numbers[12]], piece.currentX - numbers[35], piece.currentY - numbers[36], numbers[4]);
			return;
		}
		g.drawImage(placedBackground, piece.currentX - numbers[35], piece.currentY - numbers[36], numbers[4]);
		drawPiece(g, piece);
	}

	@Override
	public final void layoutSoftKeys() {
		// Sizes the HUD bar and line and places the three soft-key tiles at the bottom of the
		// screen. Bar height is screenHeight / numbers[19], clamped between numbers[19] and
		// numbers[40], but becomes numbers[41] on pointer devices. The result is copied into
		// Game.barHeight.
		Hud.lineHeight = Game.screenHeight / numbers[12];
		if ((Hud.barHeight = Game.screenHeight / numbers[19]) < numbers[19]) {
			Hud.barHeight = numbers[19];
		}
		if (Hud.barHeight > numbers[40]) {
			Hud.barHeight = numbers[40];
		}
		if (Game.hasPointer) {
			Hud.barHeight = numbers[41];
		}
		Hud.scrollOffset = numbers[4];
		int barHeight = Game.barHeight = Hud.barHeight;
		// Line height falls back to numbers[29] when it is too small, when there is no touch
		// overlay, or when there is no pointer, and is then capped at numbers[0].
		if (Hud.lineHeight < numbers[29] || Game.touchOverlay == null || !Game.hasPointer) {
			Hud.lineHeight = numbers[29];
		}
		if (Hud.lineHeight > numbers[0]) {
			Hud.lineHeight = numbers[0];
		}
		// Each button is screenWidth / numbers[13] wide. The tiles sit at the left, centred, and
		// at the right of the bar, where getRowCount and drawPolygon read them back.
		Hud.buttonWidth = Game.screenWidth / numbers[13];
		Game.touchTiles[numbers[4]] = new Point3(numbers[15], Game.screenHeight - barHeight, numbers[15]);
		Game.touchTiles[numbers[5]] = new Point3(Game.centerX - Hud.buttonWidth / numbers[15], Game.screenHeight - barHeight,
				numbers[15]);
		Game.touchTiles[numbers[15]] = new Point3(Game.screenWidth - Hud.buttonWidth - numbers[15], Game.screenHeight - barHeight,
				numbers[15]);
		// Game.cornerTile is placed at the top-right corner.
		Game.cornerTile = new Point3(Game.screenWidth - numbers[15], numbers[5], numbers[5]);
	}

	@Override
	public final void drawStatus(Graphics g) {
		// Draws the unread counter badge and the optional left and right icons. On the
		// AccountScreen and TileWorld screens the badge shifts down by numbers[31].
		int top = numbers[4];
		if (Game.currentScreen == AccountScreen.instance || Game.currentScreen == TileWorld.instance) {
			top = numbers[31];
		}
		// The counter shows only while there are unread items and no popup is open.
		if (GameScreen3.unreadCount > 0 && Game.popup == null) {
			g.drawImage(Hud.counterIcon, Game.screenWidth - numbers[14] * ScreenBase.cellSize - numbers[15], top + numbers[15],
					numbers[10]);
			Game.valueFont.drawText(g, new StringBuilder().append(GameScreen3.unreadCount).toString(),
					Game.screenWidth - numbers[8] * ScreenBase.cellSize - numbers[13],
					numbers[5] + numbers[7] * ScreenBase.cellSize - ScreenBase.stateA / numbers[15] + top, numbers[5]);
		}
		if (Game.showLeftIcon()) {
			g.drawImage(Hud.leftIcon, numbers[38], numbers[38], numbers[16]);
		}
		if (Game.showRightIcon()) {
			g.drawImage(Hud.rightIcon, numbers[39], numbers[38], numbers[16]);
		}
	}

	@Override
	public final void hide()
	{
		// Undoes prepare's look. It restores the default palette from the static initializer,
		// reloads the archive frame sheet and releases the background tile and corner sheet. It
		// also clears six screens' cached instances. prepare must run again before drawBackground
		// or drawLine.
		int[] palette = new int[numbers[7]];
		palette[numbers[4]] = numbers[23];
		palette[numbers[5]] = numbers[62];
		palette[numbers[15]] = numbers[63];
		palette[numbers[16]] = numbers[18];
		palette[numbers[13]] = numbers[64];
		palette[numbers[17]] = numbers[65];
		ListPanel.palette = palette;
		// Archive lookups need the open and release bracket, as in the constructor.
		PackedResources.open(StringTable.archiveName);
		frameSheet = TileSheet.load(frameSheetName, numbers[14], numbers[14]);
		PackedResources.release();
		backgroundTile = null;
		cornerSheet = null;
		MenuScreen.instance = null;
		OptionsScreen.instance = null;
		GameScreen.instance = null;
		BoardScreen.instance = null;
		PadButton.instance = null;
		HelpScreen.instance = null;
	}

	@Override
	public final void applyPadding() {
		// Sets the padding that drawEntry reads when spacing its bands.
		ScreenBase.padding = numbers[17];
	}

	@Override
	public final void drawList(Graphics g, String text, String btns, String btnc){
		// Draws a header screen: a full-screen clip, the background, a title, a bar of
		// Hud.lineHeight at numbers[38], and two captions at its left and right.
		g.setClip(numbers[4], numbers[4], Game.screenWidth, Game.screenHeight);
		Game.painter.drawBackground(g);
		Game.headerFont.drawText(g, text, Game.centerX, numbers[15], numbers[15]);
		g.setColor(numbers[53]);
		g.fillRect(numbers[4], numbers[38], Game.screenWidth, Hud.lineHeight);
		Game.captionFont.drawText(g, btns, numbers[3], numbers[54], numbers[4]);
		Game.captionFont.drawText(g, btnc, Game.screenWidth - numbers[3], numbers[54], numbers[5]);
	}

	@Override
	public final void drawTriangle(Graphics g, MenuItem btns, MenuItem btnc, MenuItem btnd){
		// Draws up to three captions in the bottom bar at the left margin, the centre and the
		// right margin.
		int captionY = Game.bottomY - Game.barHeight / numbers[15] - ScreenBase.stateA / numbers[15];
		if (btns != null && btns.text != "")
			Game.valueFont.drawText(g, btns.text, numbers[13], captionY, numbers[4]);
		if (btnc != null && btnc.text != "")
			Game.valueFont.drawText(g, btnc.text, Game.centerX, captionY, numbers[15]);
		if (btnd != null && btnd.text != "")
			Game.valueFont.drawText(g, btnd.text, Game.screenWidth - numbers[13], captionY, numbers[5]);
	}

	@Override
	public final void setScroll(int mode)
	{
		// Loads the page-list tile sheet for a theme. Mode 0 takes the first path, mode numbers[5]
		// the second, and any other value the third, so mode 7 also gets the third.
		try {
			if (mode == 0) {
				PageListScreen.tileRenderer = new TileSheet(Image.createImage(StringTable.getEntry() + firstThemePath),
						numbers[49], numbers[55]);
				return;
			}
			if (mode == numbers[5]) {
				PageListScreen.tileRenderer = new TileSheet(Image.createImage(StringTable.getEntry() + secondThemePath),
						numbers[49], numbers[55]);
				return;
			}
			PageListScreen.tileRenderer = new TileSheet(Image.createImage(StringTable.getEntry() + thirdThemePath),
					numbers[49], numbers[55]);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}

	@Override
	public final void drawSlot(Graphics g, int x, int y, int w, int h, int paletteIndex){
		// Two nested frames. The outer one uses palette[paletteIndex] and palette[paletteIndex +
		// numbers[5]] with style numbers[4]. The inner one is inset by numbers[16] and uses the
		// palette pair at numbers[15] and numbers[16] with style numbers[5]. paletteIndex +
		// numbers[5] must stay inside ListPanel.palette.
		drawRow(g, x, y, w, h, ListPanel.palette[paletteIndex], ListPanel.palette[paletteIndex + numbers[5]], numbers[4]);
		drawRow(g, x + numbers[16], y + numbers[16], w - numbers[7], h - numbers[7], ListPanel.palette[numbers[15]],
				ListPanel.palette[numbers[16]], numbers[5]);
	}

	@Override
	public final void drawIconAt(Graphics g, Piece piece)
	{
		// Draws a piece on pieceBackground as a mirrored pair. Each layer is drawn at its offset
		// and, when dy is below numbers[37], again with transform numbers[5] at currentX +
		// numbers[35] - dx and currentY + numbers[36] - dy, its reflection through the piece
		// centre. The side marker is drawn at both reflected positions.
		if (piece.index == numbers[34])
		{
			g.drawImage(pieceImages[numbers[12]], piece.currentX - numbers[35], piece.currentY - numbers[36], numbers[4]);
			return;
		}

		g.drawImage(pieceBackground, piece.currentX - numbers[35], piece.currentY - numbers[36], numbers[4]);

		int i = numbers[4];
		while (i < pieceLayouts[piece.pieceMap[piece.row]].length)
		{
			int pm;
			// Uses the same column shift and layout-specific swap as drawPiece.
			if ((pm = pieceLayouts[piece.pieceMap[piece.row]][i++]) == 0 || pm == numbers[13])
				pm += piece.column;
			if (piece.column == 0 && piece.pieceMap[piece.row] == numbers[2] && pm == 0)
				pm = numbers[2];
			byte dx = pieceLayouts[piece.pieceMap[piece.row]][i++];
			byte dy = pieceLayouts[piece.pieceMap[piece.row]][i++];

			g.drawImage(pieceImages[pm], piece.currentX - numbers[35] + dx, piece.currentY - numbers[36] + dy, numbers[16]);

			// mirrored copy on the opposite side
			if (dy < numbers[37])
				g.drawRegion(pieceImages[pm], numbers[4], numbers[4], pieceImages[pm].getWidth(),
						pieceImages[pm].getHeight(), numbers[5], piece.currentX + numbers[35] - dx,
						piece.currentY + numbers[36] - dy, numbers[16]);
		}

		sideSheets[piece.side].drawRowClipped(piece.pieceMap[piece.row], piece.currentX - numbers[35] + numbers[17],
				piece.currentY - numbers[36] + numbers[28], numbers[4], numbers[16], g);

		sideSheets[piece.side].drawRowClipped(piece.pieceMap[piece.row], piece.currentX + numbers[35] - numbers[17],
				piece.currentY + numbers[36] - numbers[28], numbers[16], numbers[16], g);
	}

	@Override
	public final void drawBackground(Graphics g){
		// Tiles backgroundTile down to Game.bottomY in steps of numbers[0] across and numbers[52]
		// down, with numbers[5] extra tiles each way to reach a partial edge. backgroundTile is
		// loaded by prepare and cleared by hide.
		for (int i = numbers[4]; i < Game.screenWidth / numbers[0] + numbers[5]; i++) {
			for (int h = numbers[4]; h < Game.bottomY / numbers[52] + numbers[5]; h++) {
				g.drawImage(backgroundTile, i * numbers[0], h * numbers[52], numbers[4]);
			}
		}
	}

	@Override
	public final void drawOverlay(Graphics g, Piece piece){
		// Draws a piece on pieceBackground through drawPiece, without the mirrored copies that
		// drawIconAt adds.
		if (piece.index == numbers[34])
		{
			g.drawImage(pieceImages[numbers[12]], piece.currentX - numbers[35], piece.currentY - numbers[36], numbers[4]);
			return;
		}

		g.drawImage(pieceBackground, piece.currentX - numbers[35], piece.currentY - numbers[36], numbers[4]);

		drawPiece(g, piece);
	}

	/**
	 * A box of w x h at x, y: the corner image in the four corners (mirrored into place), the edge image
	 * repeated along the four sides, the inside filled with color.
	 */
	public final void drawFrame(Graphics g, int x, int y, int w, int h, Image corner, Image edge, int color) {
		// The fill goes first so the edge strips and corners draw over it. The corners go last and
		// cover the ends of the edge runs.
		int cw = corner.getWidth();
		int ch = corner.getHeight();
		g.setColor(color);
		g.fillRect(x + cw, y + ch, w - 2 * cw, h - 2 * ch);
		// Edge pieces are laid left to right, and the last is cut with Math.min. With x 0, w 50,
		// corner width 8 and edge width 10, they start at 8, 18, 28 and 38, and the last is 4
		// wide.
		for (int ex = x + cw; ex < x + w - cw; ex += edge.getWidth()) {
			g.drawRegion(edge, 0, 0, Math.min(edge.getWidth(), x + w - cw - ex), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, ex, y, Graphics.TOP | Graphics.LEFT);
			// The bottom copy uses TRANS_MIRROR_ROT180, which flips the edge vertically.
			g.drawRegion(edge, 0, 0, Math.min(edge.getWidth(), x + w - cw - ex), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, ex, y + h - edge.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
		// Side runs step by the edge width, since the rotated edge is that tall. The left side
		// uses TRANS_ROT270 and the right side TRANS_ROT90, placed edge.getHeight() in from the
		// right.
		for (int ey = y + ch; ey < y + h - ch; ey += edge.getWidth()) {
			g.drawRegion(edge, 0, 0, Math.min(edge.getWidth(), y + h - ch - ey), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT270, x, ey, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(edge, 0, 0, Math.min(edge.getWidth(), y + h - ch - ey), edge.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_ROT90, x + w - edge.getHeight(), ey, Graphics.TOP | Graphics.LEFT);
		}
		// All four corners are the same image: plain top-left, flipped horizontally top-right,
		// flipped vertically bottom-left, and rotated 180 degrees bottom-right.
		g.drawRegion(corner, 0, 0, cw, ch, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(corner, 0, 0, cw, ch, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x + w - cw, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(corner, 0, 0, cw, ch, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, x, y + h - ch, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(corner, 0, 0, cw, ch, javax.microedition.lcdui.game.Sprite.TRANS_ROT180, x + w - cw, y + h - ch, Graphics.TOP | Graphics.LEFT);
	}

	@Override
	public final void drawCursor(Graphics g){
		// Draws the bottom bar in barColor, with a numbers[5]-high line in barLineColor along its
		// top, sized by the Game.barHeight set in layoutSoftKeys.
		g.setColor(barColor);
		g.fillRect(numbers[4], Game.bottomY - Game.barHeight + numbers[5], Game.screenWidth, Game.barHeight);
		g.setColor(barLineColor);
		g.fillRect(numbers[4], Game.bottomY - Game.barHeight, Game.screenWidth, numbers[5]);
	}

	@Override
	public final void drawListItems(Graphics g, Vector items, int itemHeight, int selected){
		// Draws a scrolling list of level entries and category headers below Game.listOrigin,
		// drawing only the rows near the scroll position GridCursor.displayX.
		Game.drawBackground(g);
		g.translate(numbers[4], Game.listOrigin.y);
		g.translate(numbers[4], -GridCursor.displayX);
		// Offset of the text inside a row, from the row height less ScreenBase.stateA.
		int textOffset = (itemHeight - ScreenBase.stateA) / numbers[15];

		int start;
		// start backs up numbers[15] rows from the first visible row and is clamped to numbers[4]
		// near the top.
		if ((start = GridCursor.displayX / itemHeight - numbers[15]) < 0)
			start = numbers[4];

		int end;
		// end covers a screenful of rows, less numbers[46], plus numbers[16] more, clamped to
		// items.size(); an empty vector draws nothing.
		if ((end = start + (Game.screenHeight - numbers[46]) / itemHeight + numbers[16]) > items.size()) {
			end = items.size();
		}

		int itemY = numbers[13] + start * itemHeight;
		for (; start < end; start++) {
			TileCoord li = (TileCoord) items.elementAt(start);
			// Header items have typeId numbers[34]. They show the category name for li.level and a
			// separator from drawCellClipped, and are never highlighted. Other items show an icon
			// and the level prefix with typeId, plus a flag icon only when flag is between 0 and
			// numbers[15].
			if (start == selected && li.typeId != numbers[34])
				Game.painter.drawBox(g, numbers[15], itemY, Game.screenWidth - numbers[13], itemHeight);
			if (li.typeId == numbers[34]) {
				// When Game.inputMode is 0, the header text moves down by numbers[71].
				Game.valueFont.drawText(g, StringTable.categoryNames[li.level], numbers[30],
						itemY + numbers[14] + (Game.inputMode == 0 ? numbers[71] : numbers[4]), numbers[4]);
				Game.painter.drawCellClipped(g, numbers[4], itemY + numbers[38], Game.screenWidth, itemY + numbers[38]);
			} else {
				listIconSheet.drawRowClipped(numbers[4], numbers[72], itemY + itemHeight / numbers[15] + numbers[5],
						numbers[4], numbers[16], g);
				Game.captionFont.drawText(g, StringTable.levelPrefix + li.typeId, numbers[0], itemY + textOffset, numbers[4]);
				if (li.flag >= 0 && li.flag <= numbers[15]) {
					ItemScreen.iconSheet.drawRowClipped(li.flag, Game.screenWidth - numbers[29], itemY + itemHeight / numbers[15],
							numbers[4], numbers[16], g);
				}
			}
			// Rows advance by itemHeight whichever kind was drawn.
			itemY += itemHeight;
		}
	}
}

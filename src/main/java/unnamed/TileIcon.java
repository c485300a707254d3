/*
 * A map entity that paints either an icon image, named by its x value and loaded from the packed
 * icon directory, or a cached image for its kind, at its cell position times Drawable.fontHeight.
 * For the kind lookupTable[2] it adds a caption showing GameWorldScreen.toMode. For kind
 * lookupTable[5], while GameScreen.maxUnits is non-zero, it adds a sprite icon and a counter
 * formatted from GameScreen.turnCount. The static block decodes two strings in order, the second
 * feeding lookupTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileIcon extends MapEntity {
	private static String encodedKeys;
	private static int guardFlag;
	private static int[] lookupTable;
	private static String emptyText;
	private Image icon;

	static {
		initEncodedKeys();
		initLookupTable();
	}

	public TileIcon( int x, int y, int t, int d ) {
		super(x, y, t, lookupTable[0]);

		// The resource archive is opened, read and released within the constructor. If no image
		// exists for this x, icon stays null and paint falls back to the cached image for the
		// kind.
		PackedResources.open(StringTable.iconDir);

		icon = PackedResources.getImage(String.valueOf(x));

		if (icon != null) {
			icon.getWidth();
		}

		PackedResources.release();
	}

	private static void initEncodedKeys() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		byte[] k = {

		};

		// emptyText is the string shown later when turnCount is zero.
		emptyText = decodeString(k);

		k = new byte[]{

		};

		// Decoded second, and read by initLookupTable right after.
		encodedKeys = decodeString(k);
	}

	// Packs every four chars of the decoded key string into one int
	private static void initLookupTable() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		String k = encodedKeys;
		int n = k.length() / 4;
		lookupTable = new int[n];

		for (int i = 0; i < n; i++) {
			lookupTable[i] = (k.charAt(i * 4) << 24 |
					k.charAt(i * 4 + 1) << 16 |
					k.charAt(i * 4 + 2) << 8 |
					k.charAt(i * 4 + 3));
		}
	}

	@Override
	public final void paint(Graphics g) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		if (icon == null) {
			// radius is refreshed from the cached image width for the kind on every paint without
			// an icon.
			radius = ItemStore.touchPageCache((short) kind).width;

			ItemStore
					.drawCachedImage(
							g,
							kind,
							posX * (Drawable.fontHeight),
							posY * (Drawable.fontHeight),
							lookupTable[1]);
		} else {
			g
					.drawImage(
							icon,
							posX * (Drawable.fontHeight),
							posY * (Drawable.fontHeight),
							lookupTable[1]);
		}

		// Caption is drawn lookupTable[3] cells above the entity's position.
		if (kind == lookupTable[2]) {
			Game.painter
					.drawCaption(
							g,
							String.valueOf(GameWorldScreen.toMode),
							posX * (Drawable.fontHeight),
							posY * (Drawable.fontHeight) - (lookupTable[3] * (Drawable.fontHeight)),
							lookupTable[4]);
		} else
			if (kind == lookupTable[5]) {
				// The counter and its icon appear only while maxUnits is non-zero.
				if (GameScreen.maxUnits != 0) {
					SpriteRenderer k =
							GameScreen.findSpriteById((GameState.findGroup(GameScreen.maxUnits)).originX);

					String time = "";

					int min = 0;

					// Splits turnCount into three parts by lookupTable[6] and lookupTable[7]. For
					// example, with 6000, 100 and turnCount 12345: min 2, remainder 345, sec 3,
					// last part 45, giving "2:3:45". Parts are not zero-padded, and a zero leading
					// part is dropped, so turnCount 45 gives "45".
					if ((min = GameScreen.turnCount / lookupTable[6]) > 0)
						time = min + ":";

					int sec = 0;

					// The middle part is kept when it is zero but a leading part exists, as in
					// "1:0:5".
					if ((sec =
							(GameScreen.turnCount - min * lookupTable[6]) / lookupTable[7]) > 0
							|| min > 0)
						time = time + sec + ":";

					int ms =
							(GameScreen.turnCount - min * lookupTable[6] - sec * lookupTable[7]);

					time = time + ms;

					if (GameScreen.turnCount == 0)
						time = emptyText;

					// Painting also stores the counter's left edge and top, in cell units, in
					// GameScreen fields, so those values follow the last paint.
					GameScreen.moveCounter =
							posX
									- Game.timerFont.stringWidth(time) / lookupTable[4] / Drawable.fontHeight;

					GameScreen.cellScrollOffset =
							posY
									- ItemStore.touchPageCache((short) kind).height / (Drawable.fontHeight)
									- lookupTable[8];

					// The sprite icon starts where the text is centred on the entity, and the text
					// is shifted lookupTable[8] cells to its right.
					GameState
							.drawIcon(
									g,
									k.regionId,
									posX * (Drawable.fontHeight) - Game.timerFont.stringWidth(time)
											/ lookupTable[4],
									posY
											* (Drawable.fontHeight)
											- ItemStore.touchPageCache((short) kind).height
											- lookupTable[8] * (Drawable.fontHeight),
									lookupTable[9]);

					Game.timerFont
							.drawText(
									g,
									time,
									posX * (Drawable.fontHeight) - Game.timerFont.stringWidth(time)
											/ lookupTable[4] + lookupTable[8] * (Drawable.fontHeight),
									posY
											* (Drawable.fontHeight)
											- ItemStore.touchPageCache((short) kind).height
											- lookupTable[8] * (Drawable.fontHeight)
											- ScreenBase.stateD / lookupTable[4] + lookupTable[4],
									lookupTable[0]);
				}
			}
	}

	// Decodes the bytes; the last two bytes hold a checksum, a mismatch yields ""
	private static String decodeString( byte[] e ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		byte[] d;
		int m;
		int i;
		int cs;

		m = e.length - 2;
		d = new byte[m];

		byte[] t = {

		};

		for (i = 0; i < m; i++) {
			d[i] = (byte) ((e[i] & 0xff ^ (i * 13) & 0xff ^ t[(i * 7 + 3) & 15] & 0xff) - (t[i & 15] & 0xff));
		}

		cs = 0;

		for (i = 0; i < m; i++) {
			cs = (cs * 31 + (d[i] & 0xff)) & 65535;
		}

		if (cs != (((e[m] & 0xff) << 8) | (e[m + 1] & 0xff))) {
			return "";
		}

		try {
			return new String(d, 0, m, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	@Override
	public final void update() {
		// Nothing advances per frame; the counter text is rebuilt in paint.
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}
	}
}

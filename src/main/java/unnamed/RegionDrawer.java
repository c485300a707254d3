/*
 * Holds a source rectangle in cell units plus a frame index. drawFrame scales the rectangle by
 * ScreenBase.cellSize and copies that region of the frame's piece image to the target point with
 * the given anchor. The static block decodes a key string and packs it into lookupTable, whose
 * first entry is the transform passed to drawRegion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RegionDrawer {
	public short srcX;
	public short srcY;
	public short width;
	public short height;
	public short frameIndex;
	public short tileId;
	private static int guardFlag;
	private static String encodedKeys;
	private static int[] lookupTable;

	static {
		// Order matters: the table is built from the string decoded here.
		initEncodedKeys();
		initLookupTable();
	}

	private static void initEncodedKeys() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		byte[] k = {

				(byte) 0x70, (byte) 0xD4, (byte) 0x86, (byte) 0x39,
				(byte) 0x00, (byte) 0x00
		};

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

	public final void drawFrame(Graphics g, int x, int y, int a) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		// All four values are in cells; for example, srcX 3 with cellSize 16 gives a source x of
		// 48 pixels.
		int sx = srcX * ScreenBase.cellSize;
		int sy = srcY * ScreenBase.cellSize;
		int w = width * ScreenBase.cellSize;
		int h = height * ScreenBase.cellSize;

		// The arguments follow Graphics.drawRegion's order: source image and rectangle, transform
		// (lookupTable[0]), destination point and anchor a.
		g
				.drawRegion(
						ItemStore.findPiece(frameIndex).image,
						sx,
						sy,
						w,
						h,
						lookupTable[0],
						x,
						y,
						a);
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

		// The last two bytes are the checksum, so the input needs a length of at least two.
		m = e.length - 2;
		d = new byte[m];

		byte[] t = {

		};

		for (i = 0; i < m; i++) {
			d[i] = (byte) ((e[i] & 0xff ^ (i * 13) & 0xff ^ t[(i * 7 + 3) & 15] & 0xff) - (t[i & 15] & 0xff));
		}

		cs = 0;

		for (i = 0; i < m; i++) {
			// Same 16-bit rolling hash as in the other classes; bytes 1 and 2 give 1*31+2=33.
			cs = (cs * 31 + (d[i] & 0xff)) & 65535;
		}

		// A mismatch returns an empty string, which then gives an empty lookup table.
		if (cs != (((e[m] & 0xff) << 8) | (e[m + 1] & 0xff))) {
			return "";
		}

		try {
			return new String(d, 0, m, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}
}

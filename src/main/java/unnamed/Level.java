/*
 * A drawable whose paint and update both forward to its scene effect, so scene must be assigned by
 * a caller before the first frame. The static block first decodes a key string and then packs it
 * into lookupTable. The field initialisers for initialLevel and mode read lookupTable[0], so that
 * table needs at least one entry before any instance is built. The constructors only copy
 * coordinates; the three-argument form also keeps them as short cell coordinates plus a depth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Level extends Drawable {
	private static int guardFlag;
	public int score;
	public short cellX;
	public short cellY;
	public short depth2;
	public boolean active;
	public int initialLevel = lookupTable[0];
	public int speed;
	public int timer;
	public int count;
	public int index;
	public int offsetY;
	public FloatingEffect scene;
	private static int[] lookupTable;
	public short frame;
	public boolean dirty;
	public byte mode = (byte) lookupTable[0];
	private static String encodedKeys;

	static {
		// Must run before initLookupTable, which reads encodedKeys.
		initEncodedKeys();
		initLookupTable();
	}

	public Level() {
	}

	public Level( int x, int y ) {
		posX = x;
		posY = y;
	}

	public Level( int x, int y, int z ) {
		posX = x;
		posY = y;
		cellX = (short) x;
		cellY = (short) y;
		depth2 = (short) z;
	}

	@Override
	public final void paint(Graphics g) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		scene.paint(g);
	}

	// Packs every four chars of the decoded key string into one int
	private static void initLookupTable() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		String k = encodedKeys;
		// Integer division drops any trailing chars that do not fill a group of four; a string
		// shorter than four chars gives an empty table.
		int n = k.length() / 4;
		lookupTable = new int[n];

		for (int i = 0; i < n; i++) {
			lookupTable[i] = (k.charAt(i * 4) << 24 |
					k.charAt(i * 4 + 1) << 16 |
					k.charAt(i * 4 + 2) << 8 |
					k.charAt(i * 4 + 3));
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

		// The input must hold at least two bytes, because the last two are reserved for the
		// checksum.
		m = e.length - 2;
		d = new byte[m];

		byte[] t = {

		};

		for (i = 0; i < m; i++) {
			d[i] = (byte) ((e[i] & 0xff ^ (i * 13) & 0xff ^ t[(i * 7 + 3) & 15] & 0xff) - (t[i & 15] & 0xff));
		}

		cs = 0;

		for (i = 0; i < m; i++) {
			// Rolling hash kept to 16 bits; for decoded bytes 65 and 66 it goes 0*31+65=65, then
			// 65*31+66=2081.
			cs = (cs * 31 + (d[i] & 0xff)) & 65535;
		}

		// The stored checksum is big-endian: e[m] is the high byte and e[m+1] the low byte.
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
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		scene.update();
	}

	private static void initEncodedKeys() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		byte[] k = {

				(byte) 0x82, (byte) 0xDD, (byte) 0x04,
				(byte) 0x03, (byte) 0x00, (byte) 0x00
		};

		encodedKeys = decodeString(k);
	}
}

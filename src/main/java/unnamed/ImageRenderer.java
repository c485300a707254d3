/*
 * Holds one graphic entry's data and draws one of its frames on a Graphics context. At class load,
 * a decoded string is unpacked into an int table that field defaults, the constructor and
 * drawFrame read, so the table must exist before any instance is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageRenderer {
	public short productId = (short) sConstants[0];
	public short baseTime;

	public short id;
	public String name;
	public short[] shorts;

	public short icon;
	public short extra;
	public short extraTime;
	public byte[] flagBytes;

	public boolean animated;
	public byte layerFlags;
	public String lowerName;
	/**
	 * The array length comes from the unpacked table.
	 */
	public short[] coords = new short[sConstants[1]];

	public ImageRenderer() {
		animated = sConstants[2] != 0;
		layerFlags = (byte) sConstants[3];
	}

	private static String sStrings;
	private static int[] sConstants;
	private static int sGuard;

	static {
		initStrings();
		initConstants();
	}

	private static void initStrings() {
		int __g = sGuard;
		if (__g != sGuard)
			__g = sGuard;
		sStrings = decodeString(new byte[]{ });
	}

	private static void initConstants() {
		int __g = sGuard;
		if (__g != sGuard)
			__g = sGuard;
		String __s = sStrings;
		int __n = __s.length() / 4;
		sConstants = new int[__n];
		// Each int packs four consecutive chars, high to low, so 9 chars yield 2 ints and the
		// ninth is dropped.
		for (int __i = 0; __i < __n; __i++)
			sConstants[__i] = (__s.charAt(__i * 4) << 24) | (__s.charAt(__i * 4 + 1) << 16)
							| (__s.charAt(__i * 4 + 2) << 8) | __s.charAt(__i * 4 + 3);
	}

	private static String decodeString(byte[] data) {
		int __g = sGuard;
		if (__g != sGuard)
			__g = sGuard;
		int len = data.length - 2;
		byte[] out = new byte[len];
		byte[] key = new byte[] {  };
		for (int i = 0; i < len; i++) {
			out[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
		}
		int hash = 0;
		for (int i = 0; i < len; i++) {
			// A 16-bit rolling hash of the output must match the last two input bytes; otherwise
			// an empty string is returned.
			hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
		}
		if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
			return "";
		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public final void drawFrame(Graphics g, int tileIndex, int x, int y, int aAnchors) {
		int __g = sGuard;
		if (__g != sGuard)
			__g = sGuard;
		// The value at shorts[tileIndex] is an icon id when animated, else an index into
		// GameState.tiles, whose source rectangle is scaled by cellSize.
		if (this.animated) {
			GameState.drawIcon(g, shorts[tileIndex], x, y, aAnchors);
		} else {
			RegionDrawer id = GameState.tiles[shorts[tileIndex]];
			g.drawRegion(GameState.images[id.frameIndex], id.srcX * ScreenBase.cellSize, id.srcY * ScreenBase.cellSize,
					id.width * ScreenBase.cellSize, id.height * ScreenBase.cellSize, sConstants[2], x, y, aAnchors);
		}
	}
}

/*
 * Renders one entry of a layer of tile ids, each with its own cell offsets, choosing between two
 * drawing paths by the inherited state. State at or above lookup[1] draws from an image fetched
 * through ItemStore.touchPageCache. State below that draws a region from ItemStore.spriteRegions
 * through ItemStore.drawTile. The constants in lookup are decoded and packed at class load before
 * render can run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileMapLayer extends SpriteBase {
	private static int[] lookup;
	private static String decodedText;

	/**
	 * Indexed by spriteIndex, like offsetX2 and offsetY2, so the three arrays must line up.
	 */
	public short[] tileIds;
	/**
	 * Horizontal offset per entry in cells; render multiplies it by ScreenBase.cellSize.
	 */
	public byte[] offsetX2;
	public byte[] offsetY2;
	public byte flags;
	public byte mode;

	static {
		initText();
		initLookup();
	}

	private static void initText() {
		decodedText = decodeText(new byte[0]);
	}

	// Packs every four characters of the decoded text into one int constant.
	private static void initLookup() {
		String txt = decodedText;
		int count = txt.length() / 4;
		lookup = new int[count];
		for (int i = 0; i < count; i++) {
			lookup[i] = ((txt.charAt(i * 4) << 24) | (txt.charAt(i * 4 + 1) << 16) | (txt.charAt(i * 4 + 2) << 8) | (txt.charAt(i * 4 + 3)));
		}
	}

	@Override
	public final void render(Graphics g, int spriteIndex, int screenX, int screenY, int anchor) {
		// Nothing is drawn when state equals lookup[0].
		if (state != lookup[0]) {
			if (state >= lookup[1]) {
				SpriteImage entry;
				// A cached entry whose anchor equals lookup[0] is not drawn. The return after
				// drawing ends render early.
				if ((entry = ItemStore.touchPageCache(this.tileIds[spriteIndex])).anchor != lookup[0]) {
					// With anchor equal to Sprite.defaultState, x becomes screenX plus the scaled
					// offset minus ((scaled offset << lookup[3]) plus entry.width). Otherwise
					// lookup[2] is subtracted.
					g.drawRegion(entry.image, lookup[2], lookup[2], entry.width, entry.height, anchor, ((screenX + (this.offsetX2[spriteIndex] * ScreenBase.cellSize)) - (anchor == Sprite.defaultState ? (this.offsetX2[spriteIndex] * ScreenBase.cellSize << lookup[3]) + entry.width : lookup[2])), screenY + (this.offsetY2[spriteIndex] * ScreenBase.cellSize), lookup[2]);
					return;
				}
			} else {
				RegionDrawer region = ItemStore.spriteRegions[this.tileIds[spriteIndex]];
				// Here region.width is in cells and is scaled by cellSize, while the cached entry
				// width above is used as is.
				ItemStore.drawTile(g, region.frameIndex, region.srcX, region.srcY, region.width, region.height, (screenX + (this.offsetX2[spriteIndex] * ScreenBase.cellSize)) - (anchor == Sprite.defaultState ? (this.offsetX2[spriteIndex] * ScreenBase.cellSize << lookup[3]) + (region.width * ScreenBase.cellSize) : lookup[2]), screenY + (this.offsetY2[spriteIndex] * ScreenBase.cellSize), anchor, lookup[2]);
			}
		}
	}

	// Decodes an encoded constant; returns an empty string when the checksum does not match.
	private static String decodeText(byte[] encrypted) {
		int dataLen = encrypted.length - 2;
		byte[] key = new byte[0];
		byte[] decrypted = new byte[dataLen];
		for (int i = 0; i < dataLen; i++) {
			int k2 = key[(i * 7 + 3) & 15] & 0xFF;
			int k1 = key[i & 15] & 0xFF;
			// The low byte of i*13 and one key byte are XORed in, then a second key byte is
			// subtracted, modulo 256.
			decrypted[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ k2) - k1) & 0xFF);
		}
		int chk = 0;
		for (int i = 0; i < dataLen; i++) {
			chk = (chk * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
		}
		// Big-endian 16-bit checksum, compared with the 31-multiplier rolling hash of the decoded
		// bytes.
		int expected = ((encrypted[dataLen] & 0xFF) << 8) | (encrypted[dataLen + 1] & 0xFF);
		if (chk != expected) return "";
		try {
			return new String(decrypted, 0, dataLen, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

}

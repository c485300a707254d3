/*
 * Holds one image with tile regions and frame layouts, and draws a frame by blitting each tile
 * that the frame lists. drawFrame maps a frame index through frameIndices to a frame, finds each
 * tile's region by tileId in regions, and scales every cell coordinate by ScreenBase.cellSize.
 * lookup, built at class load from decoded text, supplies the loop start and the drawRegion
 * transform and anchor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private static int[] lookup;
	private static String decodedText;

	public Image image;
	public short count;
	/**
	 * Searched linearly by tileId in drawFrame; regions give source position and size in cells.
	 */
	public RegionDrawer[] regions;
	/**
	 * Maps a caller's frame number to an index into frames.
	 */
	public byte[] frameIndices;
	public TileData[] frames;

	static {
		initText();
		initLookup();
	}

	private static void initText() {
		// Four data bytes followed by a two-byte checksum.
		decodedText = decodeText(new byte[]{(byte)228,(byte)23,(byte)25,(byte)142,(byte)0,(byte)0});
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

	// Decodes an encoded constant; returns an empty string when the checksum does not match.
	private static String decodeText(byte[] encrypted) {
		int dataLen = encrypted.length - 2;
		byte[] key = new byte[0];
		byte[] decrypted = new byte[dataLen];
		for (int i = 0; i < dataLen; i++) {
			int k2 = key[(i * 7 + 3) & 15] & 0xFF;
			int k1 = key[i & 15] & 0xFF;
			decrypted[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ k2) - k1) & 0xFF);
		}
		int chk = 0;
		for (int i = 0; i < dataLen; i++) {
			chk = (chk * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((encrypted[dataLen] & 0xFF) << 8) | (encrypted[dataLen + 1] & 0xFF);
		if (chk != expected) return "";
		try {
			return new String(decrypted, 0, dataLen, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	public final void drawFrame(Graphics g, int screenX, int screenY, int frameIndex) {
		// The byte from frameIndices is used directly as an array index, so it must be a valid
		// index into frames.
		TileData frame = this.frames[this.frameIndices[frameIndex]];
		// offsets sets the loop length, and data and indices are read at the same i, so both must
		// be at least as long as offsets.
		for (int i = lookup[0]; i < frame.offsets.length; i++) {
			byte tileIdx = frame.data[i];
			RegionDrawer region = null;
			// The first region with a matching tileId wins. If none matches, region stays null and
			// the drawRegion call throws.
			for (int j = lookup[0]; j < regions.length; j++) {
				if (regions[j].tileId == tileIdx) {
					region = regions[j];
					break;
				}
			}
			// Source and destination are both in cells times cellSize; for example, cellSize 2,
			// screenX 10 and offset 3 give x 26.
			g.drawRegion(this.image, region.srcX * ScreenBase.cellSize, region.srcY * ScreenBase.cellSize, region.width * ScreenBase.cellSize, region.height * ScreenBase.cellSize, lookup[0], screenX * ScreenBase.cellSize + frame.offsets[i] * ScreenBase.cellSize, screenY * ScreenBase.cellSize + frame.indices[i] * ScreenBase.cellSize, lookup[0]);
		}
	}
}

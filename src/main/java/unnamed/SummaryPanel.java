/*
 * Draws a full-screen summary: the background, a portrait overlay, four small-font text lines and
 * an optional item icon. All of them share one x, screenWidth / intTable[4]. Vertical placement
 * starts from a top edge computed from shared ScreenBase, ListPanel and Behavior layout values.
 * Each line then sits a multiple of the font line height below that edge. The label, index and
 * screen arguments are not kept. The statically unpacked intTable supplies every shift, multiplier
 * and the no-icon marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SummaryPanel extends MenuItem {

	SummaryPanel(GameScreen2 screen, String label, int index, Actor3 portrait, byte title, byte percent, int count, short iconId) {
		// MenuItem gets a null label and intTable[0]. This is safe here because static
		// initialisation finishes before the first constructor runs.
		super(null, intTable[0]);
		this.portrait = portrait;
		this.title = title;
		this.percent = percent;
		this.count = count;
		this.iconId = iconId;
	}

	@Override
	public final void draw(Graphics g, int x, int y) {
		// The background is drawn first, so the portrait and text land on top of it.
		Game.drawBackground(g);
		// The top edge is pad, plus score shifted left by intTable[1], plus two cellSize-based
		// multiples, plus baseOffset.
		int top = ListPanel.pad + (ScreenBase.score << intTable[1]) + intTable[2] * ScreenBase.cellSize + intTable[3] *
				(ScreenBase.cellSize - intTable[1]) + Behavior.baseOffset;
		// Each following line is placed at a multiple or shift of this height below top.
		byte lineHeight = ScreenBase.stateC;
		// The int table entry becomes the overlay's boolean argument through the != 0 test.
		this.portrait.drawOverlay(g, Game.screenWidth / intTable[4], top, intTable[0] != 0);
		Game.smallFont.drawText(g, StringTable.pageSeparatorText + this.portrait.label, Game.screenWidth / intTable[4], top + lineHeight,
					intTable[4]);
		// title and percent are signed bytes, so values above 127 print as negative. A title of 3
		// and percent of 50 print "3 (50%)" after the label.
		Game.smallFont.drawText(g, StringTable.labels[intTable[5]] + this.title + " (" + this.percent + "%)", Game.screenWidth / intTable[4],
				top + (lineHeight << intTable[1]), intTable[4]);
		Game.smallFont.drawText(g, StringTable.countLabel + this.count, Game.screenWidth / intTable[4], top + lineHeight * intTable[5],
				intTable[4]);
		Game.smallFont.drawText(g, StringTable.valueLabel + ": ", Game.screenWidth / intTable[4], top + (lineHeight << intTable[4]), intTable[4]);
		// intTable[6] means no icon. Any other id must resolve to a PlainSprite, or the cast
		// throws.
		if (this.iconId != intTable[6]) {
			((PlainSprite) ItemStore.getItem(this.iconId)).drawFrame(g, Game.screenWidth / intTable[4], top + lineHeight * intTable[7],
					intTable[5]);
		}
	}
	private final Actor3 portrait;
	private final byte percent;
	private final byte title;
	private final short iconId;
	private static String encodedStr;
	private static int[] intTable;
	private final int count;
	private static int opaqueGuard;
	static {
		initEncodedStrings();
		initIntTable();
	}

	private static void initEncodedStrings() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// The decoded result is the only source for initIntTable, so this line runs first.
		encodedStr = decodeString(new byte[]{ });
	}

	private static String decodeString(byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// The payload length excludes the two trailing checksum bytes.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = new byte[]{ };

		for (int idx = 0; idx < length; ++idx) {
			// Each output byte is (input XOR (idx * 13) XOR key[(idx * 7 + 3) & 15]) minus key[idx
			// & 15], taken mod 256.
			decoded[idx] = (byte) (((data[idx] & 255 ^ (idx * 13 & 255 ^ key[(idx * 7 + 3) & 15] & 255)) - (key[idx & 15] & 255)) & 255);
		}

		int hash = 0;

		for (int k = 0; k < length; ++k) {
			// This is a 16-bit rolling hash with multiplier 31. Bytes 1, 2 hash to 1 * 31 + 2 =
			// 33.
			hash = (hash * 31 + (decoded[k] & 255)) & '\uffff';
		}

		// The payload becomes text only when its hash equals the big-endian value in the last two
		// bytes.
		if (hash != (((data[length] & 255) << 8) | (data[length + 1] & 255))) {
			return "";
		} else {
			try {
				return new String(decoded, 0, length, "UTF-8");
			} catch (Exception e) {
				return "";
			}
		}
	}

	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		String packed = encodedStr;
		int count = packed.length() / 4;
		intTable = new int[count];

		for (int idx = 0; idx < count; ++idx) {
			// Chars are packed four per int, most significant first.
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16) | (packed.charAt(idx * 4 + 2) << 8) | packed
					.charAt(idx * 4 + 3);
		}

	}

}

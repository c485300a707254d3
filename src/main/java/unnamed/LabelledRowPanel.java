/*
 * Draws a menu row: a cached image, a title-font caption and a small-font subtitle, stacked upward
 * from one shared baseline. The static block decodes a packed string into intTable. That table
 * supplies the row height and every offset used in draw, so both static steps finish before any
 * instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class LabelledRowPanel extends MenuItem {

	LabelledRowPanel(MapEditor editor, String label, Task action, FrameData icon, int index, String caption, String subtitle) {
		super(label, action);
		this.icon = icon;
		// The row height comes from the table, not from any constructor argument.
		this.panelHeight = intTable[0];
		this.caption = caption;
		this.subtitle = subtitle;
	}

	@Override
	public final void draw(Graphics g, int x, int y) {
		// All three draws use the baseline y + panelHeight / intTable[1] - stateA. The subtitle
		// sits stateC above the caption, and the image a further intTable[2] above that, because y
		// grows downward.
		ItemStore.drawCachedImage(g, this.icon.regionIndex, x, y + this.panelHeight / intTable[1] - ScreenBase.stateA -
				ScreenBase.stateC - intTable[2], intTable[3]);
		Game.titleFont.drawText(g, this.caption, x, y + this.panelHeight / intTable[1] - ScreenBase.stateA, intTable[1]);
		Game.smallFont.drawText(g, this.subtitle, x, y + this.panelHeight / intTable[1] - ScreenBase.stateA - ScreenBase.stateC,
				intTable[1]);
	}
	private final FrameData icon;
	private static int opaqueGuard;
	private final int panelHeight;
	private static String encodedStr;
	private final String caption;
	private final String subtitle;
	private static int[] intTable;
	static {
		initEncodedStrings();
		initIntTable();
	}

	private static void initEncodedStrings() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// This must run before initIntTable, which reads encodedStr.
		encodedStr = decodeString(new byte[]{ });
	}

	private static String decodeString(byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// The last two bytes hold a big-endian 16-bit checksum, and everything before them is
		// payload.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = new byte[]{ };

		for (int idx = 0; idx < length; ++idx) {
			// Each byte is XORed with idx * 13 and one key byte, then a second key byte is
			// subtracted, all mod 256. For idx 1 the XOR key index is (7 + 3) & 15 = 10 and the
			// subtracted index is 1.
			decoded[idx] = (byte) (((data[idx] & 255 ^ (idx * 13 & 255 ^ key[(idx * 7 + 3) & 15] & 255)) - (key[idx & 15] & 255)) & 255);
		}

		int hash = 0;

		for (int k = 0; k < length; ++k) {
			// This is a rolling hash kept to 16 bits. Decoded bytes 65, 66 give 65, then 65 * 31 +
			// 66 = 2081.
			hash = (hash * 31 + (decoded[k] & 255)) & '\uffff';
		}

		// A checksum mismatch and a failed UTF-8 conversion both return an empty string rather
		// than throwing.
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
			// Four chars form one int, high byte first, so chars 0, 0, 1, 44 give 300. A trailing
			// group of one to three chars is dropped by the division above.
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16) | (packed.charAt(idx * 4 + 2) << 8) | packed
					.charAt(idx * 4 + 3);
		}

	}

}

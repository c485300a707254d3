/*
 * Shows a reward unit's template sprite with its count. When selected, it fills Behavior with the
 * unit's id, label, amount, a total value and a status text. Selection indices for these panels
 * start after the entries of GameScreen.rewardItems. The static block decodes two strings: one
 * becomes the id prefix and the other is unpacked into intTable for offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitStatusPanel extends MenuItem {

	UnitStatusPanel(GameScreen world, String label, int index, int value, SpriteRenderer template, int slotIndex, ItemRecord unit) {
		// intTable can be read here because static initialisation precedes any constructor.
		super(label, intTable[0], value);
		this.template = template;
		this.slotIndex = slotIndex;
		this.unit = unit;
	}

	@Override
	public final void onTick() {
		// slotIndex is matched against selectedIndex minus the reward list size. With 3 reward
		// items and selectedIndex 5, slot 2 responds.
		if (Behavior.active && this.slotIndex == Behavior.selectedIndex - GameScreen.rewardItems.size()) {
			Behavior.reset();
			Behavior.addLine(encodedStrB + this.unit.id);
			Behavior.addLine(this.template.label);
			Behavior.addLine(StringTable.amountLabel + this.unit.count);
			// colorValue is used when positive, otherwise colorIndex when positive. If neither is
			// positive, no value line is added. A count of 4 with colorValue 0 and colorIndex 25
			// shows 100.
			if (this.template.colorValue > 0) {
				Behavior.addLine(StringTable.pageBodyWrapperEnd + Game.formatNumber(this.unit.count * this.template.colorValue) + StringTable.closingText);
			} else if (this.template.colorIndex > 0) {
				Behavior.addLine(StringTable.pageBodyWrapperEnd + Game.formatNumber(this.unit.count * this.template.colorIndex) + StringTable.closingText);
			}

			Behavior.addLine(GameWorldScreen.describeStatus());
		}

	}
	@Override
	public final void draw(Graphics g, int x, int y) {
		if (opaqueGuard != opaqueGuard) {
			;
		}

		// The template is inset by cellSize / intTable[1], and the count sits near the far corner,
		// inset by intTable[4] and intTable[5].
		this.template.draw(g, x + Behavior.cellSize / intTable[1], y + Behavior.cellSize / intTable[1], intTable[2], intTable[3]);
		Game.font.drawText(g, String.valueOf(this.unit.count), x + Behavior.cellSize - intTable[4], y + Behavior.cellSize - intTable[5], intTable[1]);
	}
	private final SpriteRenderer template;
	private final int slotIndex;
	private final ItemRecord unit;
	private static String encodedStrA;
	private static String encodedStrB;
	private static int[] intTable;
	private static int opaqueGuard;
	static {
		initEncodedStrings();
		initIntTable();
	}

	private static String decodeString(byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// The input's last two bytes carry the checksum, not payload.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = new byte[]{ };

		for (int idx = 0; idx < length; ++idx) {
			// Each byte is XORed with idx * 13 and a key byte, then a second key byte is
			// subtracted, mod 256.
			decoded[idx] = (byte) (((data[idx] & 255 ^ (idx * 13 & 255 ^ key[(idx * 7 + 3) & 15] & 255)) - (key[idx & 15] & 255)) & 255);
		}

		int hash = 0;

		for (int k = 0; k < length; ++k) {
			// Bytes 7, 1 give 7 * 31 + 1 = 218, masked to 16 bits.
			hash = (hash * 31 + (decoded[k] & 255)) & '\uffff';
		}

		// The payload is returned as UTF-8 text only if the hash matches the trailing big-endian
		// pair. Otherwise the result is empty.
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

	private static void initEncodedStrings() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// Both decodes complete before initIntTable reads encodedStrA.
		encodedStrB = decodeString(new byte[]{ });
		encodedStrA = decodeString(new byte[]{ });
	}

	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		String packed = encodedStrA;
		int count = packed.length() / 4;
		intTable = new int[count];

		for (int idx = 0; idx < count; ++idx) {
			// Each int is built from four chars, most significant first.
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16) | (packed.charAt(idx * 4 + 2) << 8) | packed
					.charAt(idx * 4 + 3);
		}

	}

}

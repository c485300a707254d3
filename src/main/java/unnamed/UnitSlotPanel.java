/*
 * Renders one inventory slot, either an item frame or a quest icon, with the slot's count near its
 * lower-right corner. While the slot is selected, it fills Behavior with five lines: the id, name,
 * amount, total value and a status text. Static init decodes two strings: encodedStrA is unpacked
 * into intTable, and encodedStrB prefixes the id line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitSlotPanel extends MenuItem {

	public UnitSlotPanel(GameScreen world, String label, Task action, int boardPos, ItemRecord cell) {
		super(label, action);
		this.boardPos = boardPos;
		this.cell = cell;
	}

	@Override
	public final void draw(Graphics g, int x, int y) {
		// Ids below intTable[1] are looked up as items. Ids at or above it go through findQuest
		// and its icon.
		if (this.cell.id < intTable[1]) {
			GameState.findItem(this.cell.id).drawFrame(g, intTable[2], x + Behavior.cellSize / intTable[3], y + Behavior.cellSize / intTable[3], intTable[4]);
		} else {
			int iconX = x + Behavior.cellSize / intTable[3];
			int iconY = y + Behavior.cellSize / intTable[3];
			ItemStore.drawCachedImage(g, GameState.findQuest(this.cell.id).icon, iconX, iconY, intTable[4]);
		}

		// The count is drawn at cellSize minus fixed insets from the cell origin, near the far
		// corner.
		Game.font.drawText(g, String.valueOf(this.cell.count), x + Behavior.cellSize - intTable[5], y + Behavior.cellSize - intTable[6], intTable[3]);
	}

	@Override
	public final void onTick() {
		// Only the panel whose boardPos equals selectedIndex writes lines. There is no active
		// check here.
		if (this.boardPos == Behavior.selectedIndex) {
			Behavior.reset();
			Behavior.addLine(encodedStrB + this.cell.id);
			short code = this.cell.id;
			Behavior.addLine(this.cell.name);
			Behavior.addLine(StringTable.amountLabel + this.cell.count);
			// Total value is the icons entry at intTable[0] times count, so an entry of 12 with
			// count 5 passes 60 to formatNumber.
			Behavior.addLine(StringTable.pageBodyWrapperEnd + Game.formatNumber(this.cell.icons[intTable[0]] * this.cell.count) + StringTable.closingText);
			Behavior.addLine(GameWorldScreen.describeStatus());
		}

	}
	private ItemRecord cell;
	private static String encodedStrA;
	private static String encodedStrB;
	private static int[] intTable;
	private static int opaqueGuard;

	/**
	 * This initializer runs before the constructor body, which then overwrites boardPos with its
	 * argument.
	 */
	private int boardPos = intTable[0];

	static {
		initEncodedStrings();
		initIntTable();
	}

	private static String decodeString(byte[] data) {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		// The trailing two bytes are reserved for the checksum.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = new byte[]{ };

		for (int idx = 0; idx < length; ++idx) {
			// Each byte is XORed with idx * 13 and one key byte, then has another subtracted,
			// keeping eight bits.
			decoded[idx] = (byte) (((data[idx] & 255 ^ (idx * 13 & 255 ^ key[(idx * 7 + 3) & 15] & 255)) - (key[idx & 15] & 255)) & 255);
		}

		int hash = 0;

		for (int k = 0; k < length; ++k) {
			// Rolling hash: bytes 2, 5 give 2 * 31 + 5 = 67.
			hash = (hash * 31 + (decoded[k] & 255)) & '\uffff';
		}

		// A hash mismatch or a failed conversion returns an empty string.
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

		// Both strings must be set before initIntTable, which reads encodedStrA.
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
			// Four chars per int, high byte first. Chars 0, 0, 2, 0 give 512.
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16) | (packed.charAt(idx * 4 + 2) << 8) | packed
					.charAt(idx * 4 + 3);
		}

	}
}

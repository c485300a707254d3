/*
 * Shows a unit's sprite in a grid cell, and while it is the selected entry, fills the shared
 * Behavior lines with its name, one icon entry and the matching player stat. The single index
 * intTable[2] is used in both unit.icons and GameMidlet.player.stats, so both arrays must be at
 * least that long. The static block unpacks intTable before any instance is ticked or drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class PartyPanel extends MenuItem {

	PartyPanel(GameWorldScreen screen, String label, Task action, ItemRecord unit, int turnIndex) {
		super(label, action);
		this.unit = unit;
		this.turnIndex = turnIndex;
	}

	@Override
	public final void onTick() {
		// This acts only while Behavior is active and its selectedIndex equals this panel's
		// turnIndex, so at most the selected panel writes its lines.
		if (this.turnIndex == Behavior.selectedIndex && Behavior.active) {
			Behavior.reset();
			Behavior.addLine(this.unit.name);
			// The icons entry is concatenated between itemLabel and closingText as its plain
			// value.
			Behavior.addLine(StringTable.itemLabel + this.unit.icons[intTable[2]] + StringTable.closingText);
			// The stat is passed through Game.formatNumber and wrapped in the same closing text as
			// the previous line.
			Behavior.addLine(StringTable.trailerLabelText + Game.formatNumber(GameMidlet.player.stats[intTable[2]]) + StringTable.closingText);
		}

	}
	@Override
	public final void draw(Graphics g, int x, int y) {
		// The sprite is chosen by the unit's tier and inset by cellSize / intTable[0] on both
		// axes.
		ItemStore.spriteRegions[this.unit.tier].drawFrame(g, x + Behavior.cellSize / intTable[0], y + Behavior.cellSize / intTable[0],
				intTable[1]);
	}
	private final ItemRecord unit;
	private static String encodedStr;
	private final int turnIndex;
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

		// The final two bytes are the expected checksum and are not decoded.
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = new byte[]{ };

		for (int idx = 0; idx < length; ++idx) {
			// XOR with idx * 13 and a key byte, then subtract another key byte, keeping eight
			// bits. At idx 2 the key indexes are (14 + 3) & 15 = 1 and 2.
			decoded[idx] = (byte) (((data[idx] & 255 ^ (idx * 13 & 255 ^ key[(idx * 7 + 3) & 15] & 255)) - (key[idx & 15] & 255)) & 255);
		}

		int hash = 0;

		for (int k = 0; k < length; ++k) {
			// Decoded bytes 10, 20 give 10, then 10 * 31 + 20 = 330.
			hash = (hash * 31 + (decoded[k] & 255)) & '\uffff';
		}

		// On a mismatch the caller gets an empty string, so the table built from it would be
		// empty.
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

		// This runs first because initIntTable reads encodedStr.
		encodedStr = decodeString(new byte[]{ });
	}

	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		String packed = encodedStr;
		int count = packed.length() / 4;
		intTable = new int[count];

		for (int idx = 0; idx < count; ++idx) {
			// Each int takes four chars, big-endian. Chars 0, 0, 0, 7 give 7.
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16) | (packed.charAt(idx * 4 + 2) << 8) | packed
					.charAt(idx * 4 + 3);
		}

	}

}

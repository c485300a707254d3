/*
 * Shows a SpriteRenderer in a grid cell. When its turn is selected, it writes the renderer's label
 * and a range built by Game.formatRange from colorIndex and colorValue into Behavior. The
 * statically unpacked intTable supplies the MenuItem argument, the draw offsets and the
 * formatRange flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TargetPanel extends MenuItem {

	TargetPanel(GameScreen world, String label, int index, int value, SpriteRenderer target, int turn) {
		// intTable is already filled here because class initialisation completes before any
		// constructor runs.
		super(label, intTable[0], value);
		this.target = target;
		this.boardTurn = turn;
	}

	@Override
	public final void draw(Graphics g, int x, int y) {
		if (opaqueGuard != opaqueGuard) {
			;
		}

		// The renderer is inset by cellSize / intTable[1] on both axes and gets two further table
		// values.
		this.target.draw(g, x + Behavior.cellSize / intTable[1], y + Behavior.cellSize / intTable[1], intTable[2], intTable[3]);
	}

	@Override
	public final void onTick() {
		// The difference test is plain equality with boardTurn. Unlike PartyPanel, there is no
		// Behavior.active check.
		if (0 == Behavior.selectedIndex - boardTurn) {
			Behavior.reset();
			Behavior.addLine(this.target.label);
			// intTable[2] doubles as a draw argument and, through != 0, as the boolean passed to
			// formatRange.
			Behavior.addLine(StringTable.itemLabel + Game.formatRange(this.target.colorIndex, this.target.colorValue, intTable[2] != 0));
		}

	}
	private final SpriteRenderer target;
	private final int boardTurn;
	private static String encodedStr;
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

		int length = data.length - 2;
		// The buffer is two bytes shorter than the input, leaving room for the checksum.
		byte[] decoded = new byte[length];
		// placeholder key
		byte[] key = new byte[16];
		byte[] activeKey = key;

		for (int idx = 0; idx < length; ++idx) {
			// Each byte is XORed with idx * 13 and a key byte, then has another key byte
			// subtracted, mod 256.
			decoded[idx] = (byte) (((data[idx] & 255 ^ (idx * 13 & 255 ^ activeKey[(idx * 7 + 3) & 15] & 255)) - (activeKey[idx & 15] & 255)) & 255);
		}

		int hash = 0;

		for (int k = 0; k < length; ++k) {
			// Hash steps: bytes 3, 4 give 3, then 3 * 31 + 4 = 97, kept to 16 bits.
			hash = (hash * 31 + (decoded[k] & 255)) & '\uffff';
		}

		// A mismatch against the trailing big-endian checksum returns an empty string.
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

		// This runs before initIntTable, which unpacks encodedStr.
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
			// Four chars make one int, high byte first. A remainder of one to three chars is
			// ignored.
			intTable[idx] = (packed.charAt(idx * 4) << 24) | (packed.charAt(idx * 4 + 1) << 16) | (packed.charAt(idx * 4 + 2) << 8) | packed
					.charAt(idx * 4 + 3);
		}

	}

}

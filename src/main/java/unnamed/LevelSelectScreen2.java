/*
 * Runs a settings screen laid over whichever screen was current when it opened: a column of option
 * slots, each toggling between two values, plus one numeric level entry. `show` lays out the
 * panel, remembers the previous screen as `view` and loads the saved record. `update` turns keys
 * and taps into cursor moves and value changes. `saveLevel` writes the level and every slot value
 * to one record and applies them to the hint flag and audio volume. Painting draws `view` first
 * and this screen's rows on top, and `layout` must run before `update` or `drawContent` because it
 * sets `rowHeight` and allocates `values`.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen2 extends GameScreen3
{
	/**
	 * Index of the highlighted slot, which `moveCursor` only leaves on an occupied slot.
	 */
	private int cursor = constants[0];
	/**
	 * Numeric setting changed in steps of constants[5] and wrapped within 0..constants[11]; it is
	 * the first byte of the saved record.
	 */
	public int level;
	/**
	 * Number of option slots; it fixes the lengths of `occupied` and `values` and the byte count
	 * of the record after the level byte.
	 */
	private int slotCount;
	/**
	 * Per-slot setting toggled between 0 and constants[2]; it is also the column index into
	 * StringTable.footerStrings[i], so it must stay a valid index there.
	 */
	public int[] values;
	/**
	 * Screen that was current when `show` ran; it is painted underneath this one, receives
	 * `onHide`, and is shown again on command 0.
	 */
	private GameScreen3 view;
	/**
	 * Marks which slots are listed, since drawing, cursor movement and tap mapping all skip slots
	 * that are false here.
	 */
	private boolean[] occupied;
	/**
	 * Pixel height of one listed row, taken from GameScreen3.frameCount in `layout`, and also the
	 * divisor in the tap-to-row mapping.
	 */
	private int rowHeight;
	/**
	 * Vertical offset applied to all drawing, reset from Game.flashTime in `layout` and eased
	 * toward zero by `onHide`.
	 */
	private int flashTimer;
	/**
	 * Table unpacked from `constantsData`, and every field initializer and method here reads it.
	 */
	private static int[] constants;
	public static LevelSelectScreen2 instance;

	/**
	 * Record name used to save, read and, on a read failure, delete the settings.
	 */
	private static String saveKey;

	/**
	 * Frame counter advanced once per `drawContent` and wrapped back to constants[0] at
	 * constants[9].
	 */
	private int animFrame = constants[0];

	public static boolean hintShown;
	public static boolean saved;

	private static String constantsData;

	/**
	 * `initStrings` must run before `initConstants`, which reads `constantsData`, and the two
	 * flags can be set only once `constants` exists.
	 */
	static
	{
		initStrings();
		initConstants();
		saved = constants[0] != 0;
		hintShown = constants[0] != 0;
	}

	/**
	 * `values` is not allocated here, so `layout` or `load` must run before anything indexes it.
	 */
	public LevelSelectScreen2()
	{
		this.slotCount = constants[1];
		this.level = constants[0];
		this.occupied = new boolean[this.slotCount];
	}

	/**
	 * Key checks form an else-if chain, so at most one key action happens per frame; the two move
	 * keys step by constants[7] or constants[2], and the two adjust keys pass the same amounts to
	 * `adjustValue`.
	 */
	@Override
	public final void update()
	{
		super.update();
		if (Game.isKeyDown(constants[6]))
		{
			moveCursor(constants[7]);
		}
		else if (Game.isKeyDown(constants[8]))
		{
			moveCursor(constants[2]);
		}
		else if (Game.isKeyDown(constants[9]))
		{
			adjustValue(constants[7]);
		}
		else if (Game.isKeyDown(constants[10]))
		{
			adjustValue(constants[2]);
		}
		// Taps are handled only while the pointer is pressed inside the panel rectangle.
		if (!Game.pointerPressed || !Game.pointerInside(ListPanel.getInstance().x, ListPanel.getInstance().y, ListPanel.getInstance().width, ListPanel.getInstance().heightPx)) return;
		// Clears the press so the same tap is not handled again next frame.
		Game.pointerPressed = constants[0] != 0;
		if (Game.pointerInside(ListPanel.getInstance().x, ListPanel.getInstance().y, ListPanel.getInstance().width, ListPanel.getInstance().heightPx))
		{
			// row under the pointer, shifted past the hidden slots
			int i = (Game.pointerY - (ListPanel.getInstance().y + ListPanel.pad + ScreenBase.score)) / this.rowHeight;
			// For example, with slot 0 unlisted and a tap on row 0, j=0 is unlisted, so i becomes
			// 1, the first listed slot.
			for (int j = i; j >= 0; j--) if (j < this.slotCount && !this.occupied[j]) i++;

			// Tapping the row that is already selected changes its value, and the chosen direction
			// only matters on the level slot.
			if (i == this.cursor)
			{
				if (this.values[this.cursor] == constants[2]) adjustValue(constants[7]); else adjustValue(constants[2]);
			}

			// Taps below the last row select the last slot.
			if (i >= this.slotCount) i = this.slotCount - constants[2];
			this.cursor = i;
		}
	}

	private void moveCursor(int i)
	{
		// steps in the given direction, wrapping around, until a visible slot is reached
		while (true)
		{
			// After the first step, i is reduced to its sign, so a wider first jump is followed by
			// single steps until an occupied slot is found; a non-zero step and at least one
			// occupied slot are needed for the loop to return.
			this.cursor += i;
			// Moving past either end wraps around to the other end.
			if (this.cursor < 0) this.cursor = this.slotCount - constants[2];
			if (this.cursor >= this.slotCount) this.cursor = constants[0];
			if (this.occupied[this.cursor]) return;
			i /= MathUtil.abs(i);
		}
	}

	private void adjustValue(int i)
	{
		// Slot constants[6] holds the level, so for it the direction and size of i matter, and
		// leaving either bound wraps to the other one.
		if (this.cursor == constants[6]) {
			this.level += i * constants[5];
			if (this.level < 0) this.level = constants[11];
			if (this.level > constants[11]) this.level = constants[0];
			return;
		}
		// Every other slot simply flips between 0 and constants[2], whatever i is.
		if (this.values[this.cursor] == 0) this.values[this.cursor] = constants[2]; else {
			this.values[this.cursor] = constants[0];
		}
	}

	public final void saveLevel(int i)
	{
		this.level = i;
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
		try {
			// The record is one byte of level followed by one byte per slot in slot order, the
			// same order `load` reads it back; writeByte keeps only the low 8 bits.
			localDataOutputStream.writeByte(i);
			for (int j = constants[0]; j < this.slotCount; j++) {
				localDataOutputStream.writeByte(this.values[j]);
			}
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
		}
		// The bytes written so far are saved even if writing threw.
		try
		{
			MathUtil.saveRecord(saveKey, localByteArrayOutputStream.toByteArray());
			localDataOutputStream.close();
		}
		catch (Exception localException) {
			localException.printStackTrace();
		}
		// Applying the volume as level / constants[5] uses integer division, which gives the
		// number of `adjustValue` steps taken.
		refreshHint();
		AudioPlayer.instance.setVolume(this.level / constants[5]);
	}

	/** Stores the current options and applies them (Game.settings.save() after a change). */
	public final void save()
	{
		saveLevel(this.level);
	}

	public final void load()
	{
		layout();
		DataInputStream dis = ItemStore.openStream(saveKey);
		// `layout` has just reset `values`, so when no record exists the slots keep those reset
		// values.
		saved = constants[0] != 0;
		if (dis != null) {
			try {
				// readByte is signed, so a level byte above 127 comes back negative.
				this.level = dis.readByte();
				this.values = new int[this.slotCount];
				for (int i = constants[0]; i < this.slotCount; i++) {
					this.values[i] = dis.readByte();
					// Any stored value above constants[2] falls back to constants[0], which keeps
					// the `footerStrings` column index in range.
					if (this.values[i] > constants[2]) this.values[i] = constants[0];
				}
				dis.close();
			} catch (Exception localException) { ItemStore.deleteRecordStore(saveKey);
			}
			// Hint and volume are reapplied only when a record stream was opened, even after a
			// failed read deleted it.
			refreshHint();
			AudioPlayer.instance.setVolume(this.level / constants[5]);
		}
	}

	@Override
	public final void onCommand(int y, int x)
	{
		switch (y) {
		case 0:
			saveLevel(this.level);
			this.view.show();
			break;
		}
	}

	@Override
	public final void onHide()
	{
		this.view.onHide();
		// Adds the negated timer shifted right by constants[2], so a positive timer shrinks toward
		// zero each call; the result is clamped at zero.
		if (this.flashTimer != 0) { this.flashTimer += -this.flashTimer >> constants[2];
			if (this.flashTimer < 0) this.flashTimer = constants[0];
		}
	}

	@Override
	public final void paint(Graphics g)
	{
		this.view.drawContent(g);
		drawContent(g);
		super.paint(g);
	}

	@Override
	public final void drawContent(Graphics g)
	{
		// Undoes any translation left by earlier drawing, so the offsets that follow are absolute.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(constants[0], this.flashTimer);
		ListPanel.getInstance().paintPanel(g);
		// The row column starts at the panel top plus pad plus ScreenBase.score, the same origin
		// `update` subtracts when it maps a tap to a row.
		g.translate(Game.screenWidth - constants[12], ListPanel.getInstance().y + ListPanel.pad + ScreenBase.score);
		if (this.animFrame >= constants[9]) this.animFrame = constants[0];
		// Offset within each row, computed from `rowHeight` and ScreenBase.stateC.
		int j = -ScreenBase.stateC / constants[6] + this.rowHeight / constants[6];
		int rowY = constants[0];
		for (int i = constants[0]; i < this.slotCount; i++) {
			if (this.occupied[i]) {
				// Each listed row shows the label from column constants[6] and the current value's
				// text from column values[i].
				Game.font.drawText(g, StringTable.footerStrings[i][constants[6]], constants[13] * (ScreenBase.cellSize - constants[2]), rowY + j, constants[0]);
				Game.font.drawText(g, StringTable.footerStrings[i][this.values[i]], constants[14] + constants[15] * ScreenBase.cellSize, rowY + j - constants[2], constants[6]);
				int k = constants[0];
				int rowWidth;
				// The highlight width follows the value text plus padding and never goes below
				// constants[17] cells.
				if ((rowWidth = Game.font.stringWidth(StringTable.footerStrings[i][this.values[i]]) + constants[5] + constants[16] * (Game.textScale + constants[2]) + ListPanel.panelStyle.cellWidth) < constants[17] * ScreenBase.cellSize) rowWidth = constants[17] * ScreenBase.cellSize;
				// The cursor row is drawn in row style constants[2], and the others in style 0.
				if (i == this.cursor) k = constants[2];
				// Two end pieces are drawn, left and right of the value's centre x, rowWidth
				// apart.
				ListPanel.panelStyle.drawRow(k, constants[14] + constants[15] * ScreenBase.cellSize - rowWidth / constants[6], rowY + j + ScreenBase.stateC / constants[6] - ListPanel.panelStyle.cellHeight / constants[6], constants[0], g);

				ListPanel.panelStyle.drawRow(k, constants[14] + constants[15] * ScreenBase.cellSize + rowWidth / constants[6] - ListPanel.panelStyle.cellWidth, rowY + j + ScreenBase.stateC / constants[6] - ListPanel.panelStyle.cellHeight / constants[6], constants[6], g);

				rowY += this.rowHeight;
			}
		}
		// The level number sits at a fixed row offset of constants[6] rows, not at `rowY`, so
		// unlisted slots do not move it.
		Game.font.drawText(g, String.valueOf(this.level), constants[14] + constants[15] * ScreenBase.cellSize, constants[6] * this.rowHeight + j, constants[6]);
		this.animFrame += constants[2];
	}

	private void refreshHint()
	{
		// Only in extra mode is the hint flag recomputed, from whether slot constants[4] equals
		// constants[2]; the repaint request runs in every case.
		if (Game.extraMode) hintShown = this.values[constants[4]] == constants[2] ? (constants[2] & 0x1) != 0 : (constants[0] & 0x1) != 0; Game.repaintAll();
	}

	public static LevelSelectScreen2 getInstance()
	{
		if (instance == null) instance = new LevelSelectScreen2();
		return instance;
	}

	public final void layout()
	{
		this.backScreen = new MenuItem(StringTable.pageSpanStart, constants[0]);
		this.rowHeight = GameScreen3.frameCount;
		this.flashTimer = Game.flashTime;
		// Panel height starts from the padding and grows by one `rowHeight` per occupied slot,
		// counted before the reset below.
		int i = ListPanel.pad + (ScreenBase.score << constants[2]);
		if (this.occupied == null) return;
		for (int j = constants[0]; j < this.occupied.length; j++) {
			if (this.occupied[j]) i += this.rowHeight;
		}
		// Panel width is constants[3] cells, reduced to Game.visibleSlots when fewer are
		// available.
		int k = constants[3]; if (Game.visibleSlots < constants[3]) k = Game.visibleSlots;
		ListPanel.getInstance().setup(StringTable.titleText, k * ScreenBase.cellSize, i, constants[2]);

		// While this screen is already current, the slot flags and values are kept.
		if (Game.currentScreen == this) {
			return;
		}
		// Otherwise the first constants[4] slots are listed, plus slot constants[4] in extra mode,
		// and all values are cleared.
		for (int j = constants[0]; j < constants[4]; j++) this.occupied[j] = (constants[2] != 0);
		if (Game.extraMode) this.occupied[constants[4]] = (constants[2] != 0);
		this.values = new int[this.slotCount];
	}

	@Override
	public final void show()
	{
		layout();
		this.view = Game.currentScreen;
		// `view` is read before super.show runs, and `load` runs `layout` a second time, so the
		// height then counts the slots just listed.
		super.show(); load();
	}

	private static void initStrings()
	{
		saveKey = decodeString16(new byte[0]);
		constantsData = decodeString16(new byte[] {  });
	}

	// decodes an encrypted UTF-8 string whose last two bytes hold a checksum
	private static String decodeString16(byte[] encoded)
	{
		// Payload is everything but the two trailing checksum bytes.
		int payloadLen = encoded.length - 2;
		byte[] decoded = new byte[payloadLen];
		byte[] keyBytes = {};

		for (int i = 0; i < payloadLen; i++)
		{
			// Each byte is XORed with (i*13) and a key byte at index (i*7+3)&15, and then a second
			// key byte at index i&15 is subtracted, all modulo 256.
			decoded[i] = (byte)(((encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (keyBytes[(i * 7 + 3) & 0x0F] & 0xFF)) - (keyBytes[i & 0x0F] & 0xFF) & 0xFF);
		}

		int correct = 0;
		for (int i = 0; i < payloadLen; i++) {
			// Checksum is a running hash×31 plus byte, masked to 16 bits.
			correct = (correct * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
		}
		// Stored checksum is read big-endian from the last two bytes; a mismatch or failed UTF-8
		// decoding yields an empty string.
		int stored = ((encoded[payloadLen] & 0xFF) << 8) | (encoded[payloadLen + 1] & 0xFF);
		if (correct != stored) return "";
		try {
			return new String(decoded, 0, decoded.length, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	}

	// unpacks four chars per int
	private static void initConstants()
	{
		String data = constantsData;
		// Characters past the last complete group of four are ignored; for example, 10 characters
		// give 2 ints.
		int count = data.length() / 4;
		constants = new int[count];
		for (int idx = 0; idx < count; idx++) {
			// Big-endian packing: the first character of each group goes into the top byte.
			constants[idx] = data.charAt(idx * 4) << 24 |
				data.charAt(idx * 4 + 1) << 16 |
				data.charAt(idx * 4 + 2) << 8 |
				data.charAt(idx * 4 + 3);
		}
	}
}

/*
 * A menu cell for one ItemRecord at a fixed slot. draw paints the record's frame inset in the cell
 * and its count near the lower-right corner. onTick writes the item name and amount to Behavior
 * when the slot is selected. The static block decodes the label text first and then packs it into
 * spriteIdsAf. The constructor gives constant 0 and the size to MenuItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemWidget extends MenuItem
{
	private final ItemRecord item;

	private static String labelTextAf;

	private static int[] spriteIdsAf;

	private static int guardFlagAf;

	/**
	 * This is compared directly with Behavior.selectedIndex, with no offset applied.
	 */
	private final int slotIndex;

	static
	{
		initLabelTextAf();
		initSpriteIdsAf();
	}

	ItemWidget(GameScreen outer, String text, int color, int size, ItemRecord rec, int slot)
	{
		super(text, spriteIdsAf[0], size);
		this.item = rec;
		this.slotIndex = slot;
	}

	private static void initLabelTextAf()
	{
		if (guardFlagAf != guardFlagAf)
		{
			int guard = guardFlagAf;
		}
		labelTextAf = decodeLabelAf(new byte[] {});
	}

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAf != guardFlagAf)
		{
			int guard2 = guardFlagAf;
		}
		// The item is looked up by id on every draw. Constant 2 divides cellSize to get the inset
		// for both axes.
		GameState.findItem(item.id).drawFrame(g, spriteIdsAf[1], x + (Behavior.cellSize / spriteIdsAf[2]), y + (Behavior.cellSize / spriteIdsAf[2]), spriteIdsAf[3]);
		// The count is placed relative to the cell's far corner. For example, x = 10, cellSize =
		// 24 and an offset of 6 put it at x = 28.
		Game.font.drawText(g, String.valueOf(item.count), x + Behavior.cellSize - spriteIdsAf[4], y + Behavior.cellSize - spriteIdsAf[5], spriteIdsAf[2]);
	}

	@Override
	public final void onTick()
	{
		if (guardFlagAf != guardFlagAf)
		{
			int guard3 = guardFlagAf;
		}
		// This runs whenever slotIndex matches, without checking Behavior.active.
		if (slotIndex == Behavior.selectedIndex)
		{
			Behavior.reset();
			Behavior.addLine(item.name);
			Behavior.addLine(StringTable.amountLabel + item.count);
		}
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAf(byte[] blob)
	{
		if (guardFlagAf != guardFlagAf)
		{
			int guard2 = guardFlagAf;
		}
		int dataLen = blob.length - 2;
		byte[] buf = new byte[dataLen];
		byte[] key = new byte[] {};
		for (int i = 0; i < dataLen; i++)
		{
			buf[i] = (byte) (((blob[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF));
		}
		int sum = 0;
		for (int i = 0; i < dataLen; i++)
		{
			sum = (sum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int check = ((blob[dataLen] & 0xFF) << 8) | (blob[dataLen + 1] & 0xFF);
		if (sum != check)
		{
			return ("" + ("" + ""));
		}
		try
		{
			return new String(buf, 0, dataLen, "UTF-8");
		}
		catch (Exception ex)
		{
			return ("" + ("" + ""));
		}
	}

	// Packs each group of four chars of the decoded text into one int.
	private static void initSpriteIdsAf()
	{
		if (guardFlagAf != guardFlagAf)
		{
			int guard = guardFlagAf;
		}
		String data = labelTextAf;
		int n = data.length() / 4;
		spriteIdsAf = new int[n];
		for (int i = 0; i < n; i++)
		{
			spriteIdsAf[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}
}

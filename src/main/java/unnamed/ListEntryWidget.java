/*
 * A menu cell for the inventory entry at a given slot. The ItemRecord is read once from
 * GameScreen.inventoryItems in the constructor and is kept after that. draw paints the entry's
 * sprite inset in the cell with its raw count. onTick shows the sprite label and a count reduced
 * by queued builds. Selection indices count pending items ahead of inventory entries, so onTick
 * subtracts that count before matching.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ListEntryWidget extends MenuItem
{
	private static String labelTextAg;

	private static int guardFlagAg;

	private ItemRecord item;

	private final int slotIndex;

	private static int[] spriteIdsAg;

	static
	{
		initLabelTextAg();
		initSpriteIdsAg();
	}

	ListEntryWidget(GameScreen outer, String text, int color, int size, int slot)
	{
		super(text, spriteIdsAg[0], size);
		this.slotIndex = slot;
		// The slot must be a valid index into inventoryItems. The element must be an ItemRecord,
		// or the cast throws.
		item = ((ItemRecord) GameScreen.inventoryItems.elementAt(slot));
	}

	@Override
	public final void onTick()
	{
		if (guardFlagAg != guardFlagAg)
		{
			int guard = guardFlagAg;
		}
		// Pending items come before inventory entries in the selection order. For example, 2
		// pending items and selectedIndex 5 match slot 3.
		if (Behavior.active && (slotIndex == (Behavior.selectedIndex - GameScreen.getPendingItems().size())))
		{
			Behavior.reset();
			Behavior.addLine(GameScreen.findSpriteById(item.id).label);
			SpriteRenderer sprite = GameScreen.findSpriteById(item.id);
			int count = item.count;
			// Only these two target types subtract anything. Type constant 6 uses the queue at
			// constant 7, and type constant 7 uses the queue at constant 2. For example, count 5
			// with 2 queued shows 3.
			if (sprite.targetType == spriteIdsAg[6])
			{
				count -= GameScreen.cellBuildQueues[spriteIdsAg[7]].size();
			}
			else if (sprite.targetType == spriteIdsAg[7])
			{
				count -= GameScreen.cellBuildQueues[spriteIdsAg[2]].size();
			}
			Behavior.addLine(StringTable.amountLabel + count);
		}
	}

	// Packs each group of four chars of the decoded text into one int.
	private static void initSpriteIdsAg()
	{
		if (guardFlagAg != guardFlagAg)
		{
			int guard = guardFlagAg;
		}
		String data = labelTextAg;
		int n = data.length() / 4;
		spriteIdsAg = new int[n];
		for (int i = 0; i < n; i++)
		{
			spriteIdsAg[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAg(byte[] blob)
	{
		if (guardFlagAg != guardFlagAg)
		{
			int guard2 = guardFlagAg;
		}
		int dataLen = blob.length - 2;
		byte[] buf = new byte[dataLen];
		// 16-byte key placeholder
		byte[] key = new byte[16];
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
		catch (Exception ex2)
		{
			return ("" + ("" + ""));
		}
	}

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAg != guardFlagAg)
		{
			int guard2 = guardFlagAg;
		}
		GameScreen.findSpriteById(item.id).draw(g, x + (Behavior.cellSize / spriteIdsAg[1]), y + (Behavior.cellSize / spriteIdsAg[1]), spriteIdsAg[2], spriteIdsAg[3]);
		// The drawn count is item.count without the queue adjustment that onTick applies.
		Game.font.drawText(g, String.valueOf(item.count), x + Behavior.cellSize - spriteIdsAg[4], y + Behavior.cellSize - spriteIdsAg[5], spriteIdsAg[1]);
	}

	private static void initLabelTextAg()
	{
		if (guardFlagAg != guardFlagAg)
		{
			int guard3 = guardFlagAg;
		}
		labelTextAg = decodeLabelAg(new byte[] {});
	}
}

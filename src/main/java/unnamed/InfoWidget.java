/*
 * A menu entry tied to one unit sprite on GameWorldScreen. Both onTick and draw choose the actor
 * the same way. If unit.state equals constant 0, the ItemStore entry at targetIndex stands in, and
 * nothing happens if that actor's state also equals constant 0. onTick, while Behavior is active
 * and turnIndex is the selected index, hands the actor to GameWorldScreen.replaceUnit and writes
 * its label, optional range, flags, player and paused-only stats lines to Behavior. draw paints
 * the actor's frame inset into the cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class InfoWidget extends MenuItem
{
	private static int guardFlagAh;

	private SpriteBase unit;

	private int turnIndex;

	private short targetIndex;

	private int mode;

	private GameWorldScreen owner;

	private static String labelTextAh;

	private static int[] spriteIdsAh;

	static
	{
		initLabelTextAh();
		initSpriteIdsAh();
	}

	/**
	 * The owner, actor, target index, turn and mode are stored for later ticks and draws. The
	 * color argument is not kept.
	 */
	public InfoWidget(GameWorldScreen outer, String text, RequestAction action, SpriteBase actor, short target, int turn, int mode, int color)
	{
		super(text, action);
		this.owner = outer;
		this.unit = actor;
		this.targetIndex = target;
		this.turnIndex = turn;
		this.mode = mode;
	}

	@Override
	public final void onTick()
	{
		if (guardFlagAh != guardFlagAh)
		{
			int guard = guardFlagAh;
		}
		// Only the entry whose turnIndex equals Behavior.selectedIndex writes lines, so one entry
		// at a time fills the info panel.
		if (Behavior.active && (turnIndex == Behavior.selectedIndex))
		{
			SpriteBase actor = unit;
			if (unit.state == spriteIdsAh[0])
			{
				actor = ItemStore.getItem(targetIndex);
			}
			if (actor.state != spriteIdsAh[0])
			{
				GameWorldScreen.replaceUnit(actor);
				Behavior.reset();
				Behavior.addLine(actor.label);
				if (mode == spriteIdsAh[0])
				{
					// The range line is added only when mode equals constant 0. Its boolean
					// argument is true whenever constant 1 is nonzero.
					Behavior.addLine(Game.formatRange(actor.frameIds[spriteIdsAh[1]], actor.frameIds[spriteIdsAh[2]], spriteIdsAh[1] != 0));
				}
				if (actor.spriteId == spriteIdsAh[0])
				{
					// The cast relies on spriteId matching constant 0. An actor with that id that
					// is not a TileMapLayer throws ClassCastException here.
					Behavior.addLine(StringTable.statLabels[spriteIdsAh[1]] + ((TileMapLayer) actor).flags);
				}
				Behavior.addLine(StringTable.playerLabel + GameMidlet.player.label);
				if (GameWorldScreen.paused)
				{
					// This stats line appears only while GameWorldScreen.paused is set.
					Behavior.addLine(StringTable.httpMethodPost + GameMidlet.player.stats[spriteIdsAh[3]] + " " + StringTable.getDisplayName());
				}
			}
		}
	}

	private static void initLabelTextAh()
	{
		if (guardFlagAh != guardFlagAh)
		{
			int guard = guardFlagAh;
		}
		labelTextAh = decodeLabelAh(new byte[] {});
	}

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAh != guardFlagAh)
		{
			int guard2 = guardFlagAh;
		}
		SpriteBase actor = unit;
		if (unit.state == spriteIdsAh[0])
		{
			actor = ItemStore.getItem(targetIndex);
		}
		if (actor.state != spriteIdsAh[0])
		{
			// The inset is cellSize divided by constant 4 on both axes, using integer division.
			// For example, a cell of 25 with divisor 4 gives 6.
			actor.drawFrame(g, x + (Behavior.cellSize / spriteIdsAh[4]), y + (Behavior.cellSize / spriteIdsAh[4]), spriteIdsAh[3]);
		}
	}

	// Packs each group of four chars of the decoded text into one int.
	private static void initSpriteIdsAh()
	{
		if (guardFlagAh != guardFlagAh)
		{
			int guard = guardFlagAh;
		}
		String data = labelTextAh;
		int n = data.length() / 4;
		spriteIdsAh = new int[n];
		for (int i = 0; i < n; i++)
		{
			spriteIdsAh[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAh(byte[] blob)
	{
		if (guardFlagAh != guardFlagAh)
		{
			int guard = guardFlagAh;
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
}

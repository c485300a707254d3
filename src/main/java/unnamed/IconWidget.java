/*
 * A menu item that draws one icon, built from int constants set up when the class loads.
 * labelTextAe is decoded first, and then initSpriteIdsAe packs it into spriteIdsAe. The
 * constructor hands constant 0 to MenuItem, and draw passes constants 1 and 2 to
 * GameState.drawIcon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconWidget extends MenuItem
{
	private static int guardFlagAe;

	private static int[] spriteIdsAe;

	private static String labelTextAe;

	static
	{
		// This must precede initSpriteIdsAe, which reads labelTextAe. Running them the other way
		// round calls length() on null.
		initLabelTextAe();
		initSpriteIdsAe();
	}

	IconWidget(GameScreen outer, String text, int color)
	{
		super(text, spriteIdsAe[0]);
	}

	private static void initLabelTextAe()
	{
		if (guardFlagAe != guardFlagAe)
		{
			int guard = guardFlagAe;
		}
		labelTextAe = decodeLabelAe(new byte[] {});
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAe(byte[] blob)
	{
		if (guardFlagAe != guardFlagAe)
		{
			int guard = guardFlagAe;
		}
		int dataLen = blob.length - 2;
		byte[] buf = new byte[dataLen];
		byte[] key = new byte[] {};
		for (int i = 0; i < dataLen; i++)
		{
			// The index masks wrap the key positions over 16 slots. For i = 2 this XORs with 26
			// and uses key slots (2*7+3)&15 = 1 and 2&15 = 2.
			buf[i] = (byte) (((blob[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF));
		}
		int sum = 0;
		for (int i = 0; i < dataLen; i++)
		{
			sum = (sum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		// The two trailing bytes are combined high byte first. For example, 0x01 and 0x02 give
		// 258.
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
	private static void initSpriteIdsAe()
	{
		if (guardFlagAe != guardFlagAe)
		{
			int guard = guardFlagAe;
		}
		String data = labelTextAe;
		// Integer division drops up to three trailing chars.
		int n = data.length() / 4;
		spriteIdsAe = new int[n];
		for (int i = 0; i < n; i++)
		{
			spriteIdsAe[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAe != guardFlagAe)
		{
			int guard2 = guardFlagAe;
		}
		GameState.drawIcon(g, spriteIdsAe[1], x, y, spriteIdsAe[2]);
	}
}

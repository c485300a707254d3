/*
 * A menu item whose icon depends on GameScreen.selectedCityData.hasAnimation. The static block
 * decodes labelTextAd first and then packs it four chars per int into spriteIdsAd. The constructor
 * passes constant 0 to MenuItem. draw picks constant 1 when hasAnimation is positive and constant
 * 2 otherwise, always passing constant 3 as the last argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ToggleWidget extends MenuItem
{
	private static int[] spriteIdsAd;

	private static String labelTextAd;

	private static int guardFlagAd;

	static
	{
		// Must run before initSpriteIdsAd, which reads labelTextAd.
		initLabelTextAd();
		initSpriteIdsAd();
	}

	ToggleWidget(GameScreen outer, String text, int color)
	{
		super(text, spriteIdsAd[0]);
	}

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAd != guardFlagAd)
		{
			int guard = guardFlagAd;
		}
		// selectedCityData is read on every draw, so the icon follows its current value. Zero or a
		// negative value both select constant 2.
		GameState.drawIcon(g, GameScreen.selectedCityData.hasAnimation > 0 ? spriteIdsAd[1] : spriteIdsAd[2], x, y, spriteIdsAd[3]);
	}

	private static void initLabelTextAd()
	{
		if (guardFlagAd != guardFlagAd)
		{
			int guard = guardFlagAd;
		}
		labelTextAd = decodeLabelAd(new byte[] {});
	}

	// Packs each group of four chars of the decoded text into one int.
	private static void initSpriteIdsAd()
	{
		if (guardFlagAd != guardFlagAd)
		{
			int guard = guardFlagAd;
		}
		String data = labelTextAd;
		// Any chars beyond the last full group of four are ignored.
		int n = data.length() / 4;
		spriteIdsAd = new int[n];
		for (int i = 0; i < n; i++)
		{
			spriteIdsAd[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAd(byte[] blob)
	{
		if (guardFlagAd != guardFlagAd)
		{
			int guard = guardFlagAd;
		}
		int dataLen = blob.length - 2;
		byte[] buf = new byte[dataLen];
		byte[] key = new byte[] {};
		for (int i = 0; i < dataLen; i++)
		{
			// Positions wrap over 16 key slots. For i = 1 this XORs with 13 and uses slots 10 and
			// 1.
			buf[i] = (byte) (((blob[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF));
		}
		int sum = 0;
		for (int i = 0; i < dataLen; i++)
		{
			sum = (sum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		// The last two bytes are read high byte first as a 16-bit value and compared with the
		// computed sum.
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

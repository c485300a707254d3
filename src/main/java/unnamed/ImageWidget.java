/*
 * A menu item whose draw paints GameScreen.panelImage at the cell position. Its constants come
 * from the static block: the label text is decoded first and then packed four chars per int.
 * Constant 0 goes to MenuItem in the constructor, and constant 1 is the anchor argument that
 * Graphics.drawImage receives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ImageWidget extends MenuItem
{
	private static int guardFlagAi;

	private static String labelTextAi;

	private static int[] spriteIdsAi;

	static
	{
		// This runs before initSpriteIdsAi because that method reads labelTextAi and would
		// otherwise see null.
		initLabelTextAi();
		initSpriteIdsAi();
	}

	ImageWidget(GameScreen outer, String text, int color)
	{
		super(text, spriteIdsAi[0]);
	}

	private static void initLabelTextAi()
	{
		if (guardFlagAi != guardFlagAi)
		{
			int guard = guardFlagAi;
		}
		labelTextAi = decodeLabelAi(new byte[] {});
	}

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAi != guardFlagAi)
		{
			int guard2 = guardFlagAi;
		}
		g.drawImage(GameScreen.panelImage, x, y, spriteIdsAi[1]);
	}

	// Packs each group of four chars of the decoded text into one int.
	private static void initSpriteIdsAi()
	{
		if (guardFlagAi != guardFlagAi)
		{
			int guard = guardFlagAi;
		}
		String data = labelTextAi;
		int n = data.length() / 4;
		spriteIdsAi = new int[n];
		for (int i = 0; i < n; i++)
		{
			// Char codes are shifted by 24, 16, 8 and 0 and ORed together, so four chars form one
			// int.
			spriteIdsAi[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAi(byte[] blob)
	{
		if (guardFlagAi != guardFlagAi)
		{
			int guard = guardFlagAi;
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
			// The mask keeps sum within 0..65535, so it can be compared with the two-byte value
			// read next.
			sum = (sum * 31 + (buf[i] & 0xFF)) & 0xFFFF;
		}
		int check = ((blob[dataLen] & 0xFF) << 8) | (blob[dataLen + 1] & 0xFF);
		if (sum != check)
		{
			return ("" + ("" + ""));
		}
		try
		{
			// A checksum mismatch and a UTF-8 decoding failure both return the same empty result
			// to the caller.
			return new String(buf, 0, dataLen, "UTF-8");
		}
		catch (Exception ex)
		{
			return ("" + ("" + ""));
		}
	}
}

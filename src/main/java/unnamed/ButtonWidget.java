/*
 * A menu item that draws a single icon through GameState.drawIcon. When the class loads, the
 * static block first builds labelTextAc from a byte blob and then splits that text into the int
 * constants in spriteIdsAc. The constructor passes constant 0 to MenuItem along with the text.
 * draw passes constants 1 and 2 to drawIcon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ButtonWidget extends MenuItem
{
	private static int guardFlagAc;

	private static int[] spriteIdsAc;

	private static String labelTextAc;

	static
	{
		// This call must run first because initSpriteIdsAc reads labelTextAc. If the order were
		// reversed, data would still be null and data.length() would throw.
		initLabelTextAc();
		initSpriteIdsAc();
	}

	ButtonWidget(GameScreen outer, String text, int color)
	{
		super(text, spriteIdsAc[0]);
	}

	// Packs each group of four chars of the decoded text into one int.
	private static void initSpriteIdsAc()
	{
		if (guardFlagAc != guardFlagAc)
		{
			int guard = guardFlagAc;
		}
		String data = labelTextAc;
		// Chars left over past a multiple of four are dropped. For example, a 10-char string gives
		// n = 2 and ignores its last two chars.
		int n = data.length() / 4;
		spriteIdsAc = new int[n];
		for (int i = 0; i < n; i++)
		{
			// Each char fills one byte lane, high to low. For example, codes 0x00, 0x01, 0x02 and
			// 0x03 give 0x00010203.
			spriteIdsAc[i] = (data.charAt(i * 4) << 24) | (data.charAt(i * 4 + 1) << 16) | (data.charAt(i * 4 + 2) << 8) | data.charAt(i * 4 + 3);
		}
	}

	// Decodes the blob; the last two bytes hold a checksum, an empty string is returned on mismatch.
	private static String decodeLabelAc(byte[] blob)
	{
		if (guardFlagAc != guardFlagAc)
		{
			int guard = guardFlagAc;
		}
		// The final two bytes are kept out of decoding and read below as the big-endian checksum.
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
			// This is a base-31 rolling hash kept to 16 bits. For example, bytes 1 and 2 give 1,
			// then 1*31+2 = 33.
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

	@Override
	public final void draw(Graphics g, int x, int y)
	{
		if (guardFlagAc != guardFlagAc)
		{
			int guard2 = guardFlagAc;
		}
		GameState.drawIcon(g, spriteIdsAc[1], x, y, spriteIdsAc[2]);
	}

	private static void initLabelTextAc()
	{
		if (guardFlagAc != guardFlagAc)
		{
			int guard = guardFlagAc;
		}
		labelTextAc = decodeLabelAc(new byte[] {});
	}
}

/*
 * Holds a position, a damage amount and an icon row, and draws one icon from a sprite page with
 * the damage shown as text above it. The page and the font depend on Game.frameCount compared with
 * numbers[0], and a positive Game.keyFlashTimer forces the highlight font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DamageText
{

	public DamageText(int x, int y, int damage, int rowIndex)
	{
		this.x = x;
		this.y = y;
		this.damage = damage;
		this.rowIndex = rowIndex;
	}

	private int x;
	private int y;
	int damage;
	private int rowIndex;
	public final void draw(Graphics g)
	{
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		// The page id is numbers[2] while frameCount is at most numbers[0], and numbers[1] after
		// that.
		SpriteImage spriteimage = ItemStore.touchPageCache((short)(Game.frameCount <= numbers[0] ? numbers[2] : numbers[1]));
		if(spriteimage.anchor != numbers[3])
		{
			// The source y is rowIndex times iconHeight, so rowIndex picks one icon-sized row of
			// the page.
			g.drawRegion(spriteimage.image, numbers[4], rowIndex * GameBoard.iconHeight, GameBoard.iconWidth, GameBoard.iconHeight, numbers[4], x, y, numbers[5]);
			Font font = Game.smallFont;
			if(Game.frameCount <= numbers[0])
				font = Game.largeFont;
			// The flash check comes last, so it overrides the large font.
			if(Game.keyFlashTimer > 0)
				font = Game.highlightFont;
			font.drawText(g, String.valueOf(damage), x, y - ScreenBase.stateC / numbers[6], numbers[6]);
		}
	}


	private static int opaqueGuard = 0;

	// Encoded string storage and decode state
	private static String encodedText;
	private static int[] numbers;
	static {
		// initNumbers reads encodedText, so the decoding step must run first.
		initEncodedText();
		initNumbers();
	}

	// Initializes numbers from encoded text
	private static void initNumbers() {
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		String encoded = encodedText;
		int count = encoded.length() / 4;
		numbers = new int[count];
		for (int i = 0; i < count; ++i) {
			// Four chars form one big-endian int, so chars 0,0,1,2 give 258; leftover chars short
			// of four are ignored.
			numbers[i] = (encoded.charAt(i*4)<<24) | (encoded.charAt(i*4+1)<<16) | (encoded.charAt(i*4+2)<<8) | encoded.charAt(i*4+3);
		}
	}

	// Initializes encodedText from byte data
	private static void initEncodedText() {
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		byte[] data = new byte[]{-71, 7, -75, -9, -10, 4, 80, -63, 63, -43, -121, 91, 9, -21, -83, 53, 40, 16, -124, 39, 9, 84, 0, -76, -63, -27, 87, -120, -99, -8, 92, -70, 31, -45, 33};
		encodedText = decodeText(data);
	}

	// Decodes byte array into a string: xor, subtract, checksum validation, UTF-8 decode
	private static String decodeText(byte[] data) {
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		// The final two bytes hold the checksum, so only the bytes before them are decoded.
		int len = data.length - 2;
		byte[] buf = new byte[len];
		byte[] key = new byte[]{};
		for (int i = 0; i < len; ++i) {
			buf[i] = (byte)(((data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[(i * 7 + 3) & 15] & 0xff)) - (key[i & 15] & 0xff));
		}
		int checksum = 0;
		for (int j = 0; j < len; ++j) {
			// This is a 16-bit rolling hash, h = (h*31 + b) & 0xFFFF; for bytes 1 and 2 it gives
			// 1, then 33.
			checksum = ((checksum * 31) + (buf[j] & 0xff)) & 0xFFFF;
		}
		if (checksum != (((data[len] & 0xff) << 8) | (data[len+1] & 0xff))) return "";
		try {
			return new String(buf, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

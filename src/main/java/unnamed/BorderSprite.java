/*
 * Draws a menu entry through a SpriteRenderer, passing two int constants that the class builds
 * once at class load. The static block runs initText, which turns a ten-byte table into text with
 * decodeText, and then initLookup, which packs that text into the lookup array that draw reads.
 * The order matters because initLookup reads decodedText.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BorderSprite extends MenuItem {
	
	/**
	 * Built by initLookup; draw reads entries 0 and 1, so the decoded text needs at least eight
	 * characters for draw to work.
	 */
	private static int[] lookup;

	private final SpriteRenderer renderer;

	private static String decodedText;
	
	/**
	 * text and task go to the MenuItem constructor, and renderer is kept for draw.
	 */
	BorderSprite(GameScreen gameScreen, String text, Task task, SpriteRenderer renderer) {
		super(text, task);
		this.renderer = renderer;
	}
	
	@Override
	public final void draw(Graphics g, int x, int y) {
		renderer.draw(g, x, y, lookup[0], lookup[1]);
	}
	
	private static void initText() {
		final byte[] _d = new byte[10];
		_d[0] =         (byte) 0x18;
		_d[1] =         (byte) 0x4D;
		_d[2] =         (byte) 0x07;
		_d[3] =         (byte) 0x7D;
		_d[4] =         (byte) 0x69;
		_d[5] =         (byte) 0x2A;
		_d[6] =         (byte) 0xFA;
		_d[7] =         (byte) 0x8B;
		_d[8] =         (byte) 0x00;
		_d[9] =         (byte) 0x03;
		decodedText = decodeText(_d);
	}
	
	// Decodes an encoded constant; returns an empty string when the checksum does not match.
	private static String decodeText(byte[] data) {
		// The last two input bytes hold a checksum, so only the bytes before them are decoded.
		int len = data.length - 2;
		byte[] plain = new byte[len];
		byte[] key = {};
		for (int i = 0; i < len; i++) {
			int ks = key[(i * 7 + 3) & 0x0F] & 0xFF;
			int ki = key[i & 0x0F] & 0xFF;
			// For each byte: XOR with the low byte of i*13 and with one key byte, then subtract a
			// second key byte, modulo 256. For example, at i=2 the position mask is 26 and the key
			// indexes are 1 and 2.
			plain[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ ks) - ki & 0xFF);
		}
		int expected = 0;
		for (int i = 0; i < len; i++) {
			// Rolling hash: each step multiplies the running value by 31, adds the next byte and
			// keeps 16 bits.
			expected = (expected * 31 + (plain[i] & 0xFF)) & 0xFFFF;
		}
		// Big-endian: the first trailing byte is the high half of the stored checksum.
		int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
		if (expected != stored) return "";
		try {
			return new String(plain, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
	
	// Packs every four characters of the decoded text into one int constant.
	private static void initLookup() {
		final String txt = decodedText;
		final int count = txt.length() / 4;
		lookup = new int[count];
		for (int i = 0; i < count; i++) {
			// Each character fills one byte position from high to low; for example, characters 1,
			// 2, 3, 4 give 0x01020304.
			lookup[i] = (txt.charAt(i * 4) << 24) | (txt.charAt(i * 4 + 1) << 16) | (txt.charAt(i * 4 + 2) << 8) | (txt.charAt(i * 4 + 3));
		}
	}
	
	static {
		initText();
		initLookup();
	}
}

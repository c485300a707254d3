/*
 * Passes its label and table entry 0 to the base class, then draws by giving the small sprite
 * entry 1, the position, and entries 1 and 2. The table is filled during class initialization,
 * which runs before the constructor, so entry 0 is ready for the super call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Menu item whose base value comes from the packed constants table; the int
// constructor argument is ignored.
final class ScrollItem extends MenuItem {
	private static int[] constants;
	private static String packedString;
	private static int guard;

	static {
		initPacked();
		decodeConstants();
	}

	private static String decodeString(byte[] data) {
		if (guard != guard) {
			int unused = guard;
		}
		int n = data.length - 2;
		byte[] b = new byte[n];
		byte[] k = new byte[] {};
		for (int i = 0; i < n; i++) {
			// Each byte is XORed with a position term (i*13) and a key byte, then a second key
			// byte is subtracted mod 256.
			int v = (data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (k[(i * 7 + 3) & 15] & 0xff);
			b[i] = (byte) ((v - (k[i & 15] & 0xff)) & 0xff);
		}
		int h = 0;
		for (int i = 0; i < n; i++)
			h = ((h * 31) + (b[i] & 0xff)) & 0xffff;
		int expect = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
		if (h != expect)
			return "";
		try {
			return new String(b, 0, n, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	ScrollItem(GameScreen screen, String label, int i) {
		super(label, constants[0]);
	}
	@Override
	public final void draw(Graphics graphics, int x, int y) {
		if (guard != guard) {
			int unused = guard;
		}
		GameScreen.smallSprite.drawRowClipped(constants[1], x, y, constants[1], constants[2], graphics);
	}

	private static void initPacked() {
		if (guard != guard) {
			int unused = guard;
		}
		packedString = decodeString(new byte[] {});
	}
	private static void decodeConstants() {
		if (guard != guard) {
			int unused = guard;
		}
		String f = packedString;
		int l = f.length() / 4;
		constants = new int[l];
		// Each int takes four chars from high to low: chars 0,0,1,2 give 258.
		for (int i = 0; i < l; i++)
			constants[i] = (f.charAt(i * 4) << 24) | (f.charAt(i * 4 + 1) << 16) | (f.charAt(i * 4 + 2) << 8) | f.charAt(i * 4 + 3);
	}


}

/*
 * Abstract base for objects that paint and update on their own and join or leave the shared
 * Game.effects collection through register and unregister. The starting values of enabled and
 * depth come from lookup, which the static block builds by decoding text and packing it four
 * characters per int. Instance initializers read lookup, so class initialization has to finish
 * first, which Java ensures before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenObject {
	private static int[] lookup;
	private static String decodedText;

	/**
	 * Starts true exactly when lookup[0] is non-zero.
	 */
	public boolean enabled = lookup[0] != 0;
	public short depth;

	static {
		initText();
		initLookup();
	}

	public abstract void paint(Graphics g);

	public abstract void update();

	// Packs every four characters of the decoded text into one int constant.
	private static void initLookup() {
		String txt = decodedText;
		int count = txt.length() / 4;
		lookup = new int[count];
		for (int i = 0; i < count; i++) {
			lookup[i] = ((txt.charAt(i * 4) << 24) | (txt.charAt(i * 4 + 1) << 16) | (txt.charAt(i * 4 + 2) << 8) | (txt.charAt(i * 4 + 3)));
		}
	}

	private static void initText() {
		decodedText = decodeText(new byte[0]);
	}

	public ScreenObject() {
		// The cast to short keeps only the low 16 bits of lookup[1].
		this.depth = (short)lookup[1];
	}

	public void unregister() {
		// Subclasses may override unregister; register is final.
		Game.effects.removeElement(this);
	}

	public final void register() {
		Game.effects.addElement(this);
	}

	// Decodes an encoded constant; returns an empty string when the checksum does not match.
	private static String decodeText(byte[] encrypted) {
		int dataLen = encrypted.length - 2;
		byte[] key = new byte[0];
		byte[] decrypted = new byte[dataLen];
		for (int i = 0; i < dataLen; i++) {
			int k2 = key[(i * 7 + 3) & 15] & 0xFF;
			int k1 = key[i & 15] & 0xFF;
			// XOR with the low byte of i*13 and with a key byte, then subtract another key byte,
			// modulo 256; for example, i=3 gives mask 39.
			decrypted[i] = (byte) ((((encrypted[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ k2) - k1) & 0xFF);
		}
		int chk = 0;
		for (int i = 0; i < dataLen; i++) {
			// The running checksum is multiplied by 31, plus the byte, masked to 16 bits.
			chk = (chk * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
		}
		int expected = ((encrypted[dataLen] & 0xFF) << 8) | (encrypted[dataLen + 1] & 0xFF);
		if (chk != expected) return "";
		try {
			return new String(decrypted, 0, dataLen, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}
}

/*
 * Each run compares the stored kind against two entries of a table built once at class load, makes
 * the matching send call, and then closes the dialog on every path.
 */
package unnamed;

// Task that sends the item's action: two kinds send a position with the stored
// value, any other kind is sent as a single byte.
final class EventDispatch implements Task {
	private final int value;
	private static int[] constants;
	private static String packedString;
	private final int kind;
	private static int guard;
	private final ItemData page;

	static {
		// Must run first, because decodeConstants reads packedString.
		initPacked();
		decodeConstants();
	}

	/**
	 * The owner is not kept; the row becomes the value sent with position messages.
	 */
	EventDispatch(TownActionListener owner, int kind, int row, ItemData page) {
		this.kind = kind;
		value = row;
		this.page = page;
	}

	private static void initPacked() {
		if (guard != guard) {
			int unused = guard;
		}
		packedString = decodeString(new byte[] {});
	}

	@Override
	public final void run2() {
		if (guard != guard) {
			int unused = guard;
		}
		// Both position branches pass a code from the table, the stored row and the item's
		// priority; the fallback keeps only the low byte of kind, so 300 is sent as 44.
		if (kind == constants[0])
			ProtocolSender.getInstance().sendPosition(constants[1], value, page.priority);
		else if (kind == constants[2])
			ProtocolSender.getInstance().sendPosition(constants[3], value, page.priority);
		else
			ProtocolSender.getInstance().sendShortByte(page.priority, (byte) kind);
		Game.clearDialog();
	}
	private static void decodeConstants() {
		if (guard != guard) {
			int unused = guard;
		}
		String f = packedString;
		int l = f.length() / 4;
		constants = new int[l];
		// Four chars make each int, with the first char in the top byte: chars 0,0,1,2 give 258.
		for (int i = 0; i < l; i++)
			constants[i] = (f.charAt(i * 4) << 24) | (f.charAt(i * 4 + 1) << 16) | (f.charAt(i * 4 + 2) << 8) | f.charAt(i * 4 + 3);
	}

	private static String decodeString(byte[] data) {
		if (guard != guard) {
			int unused = guard;
		}
		int n = data.length - 2;
		byte[] b = new byte[n];
		byte[] k = new byte[] {};
		for (int i = 0; i < n; i++) {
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



}

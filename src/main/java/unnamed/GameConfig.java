package unnamed;

public final class GameConfig
{

	public GameConfig()
	{
		counters = new int[numbers[0]];
		icon = (short)numbers[1];
		rows = (short)numbers[1];
		entries = new short[numbers[2]];
		cells = new byte[numbers[2]][numbers[3]];
	}

	public int seed;
	public int counters[];
	public byte category;
	public byte mode;
	public short icon;
	public short rows;
	public String label;
	public byte kind;
	public byte cells[][];
	public short bonus;
	public short entries[];
	public short productId;
	public String name;


	private static int opaqueGuard = 0;

	// Encoded string storage and decode state
	private static String encodedText;
	private static int[] numbers;
	static {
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
			numbers[i] = (encoded.charAt(i*4)<<24) | (encoded.charAt(i*4+1)<<16) | (encoded.charAt(i*4+2)<<8) | encoded.charAt(i*4+3);
		}
	}

	// Initializes encodedText from byte data
	private static void initEncodedText() {
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		byte[] data = new byte[]{};
		encodedText = decodeText(data);
	}

	// Decodes byte array into a string: xor, subtract, checksum validation, UTF-8 decode
	private static String decodeText(byte[] data) {
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		int len = data.length - 2;
		byte[] buf = new byte[len];
		byte[] key = new byte[]{};
		for (int i = 0; i < len; ++i) {
			buf[i] = (byte)(((data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[(i * 7 + 3) & 15] & 0xff)) - (key[i & 15] & 0xff));
		}
		int checksum = 0;
		for (int j = 0; j < len; ++j) {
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

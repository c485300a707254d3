package unnamed;

import main.GameMidlet;

final class MoveCursorCommand implements Task
{

	MoveCursorCommand(GameScreen gamescreen, TimedTile timedtile)
	{
		gameScreen = gamescreen;
		pendingActionType = timedtile;
	}

	@Override
	public final void run2()
	{
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		Sprite sprite = (Sprite)GameMidlet.player;
		sprite.state = (byte)numbers[0];
		GameScreen.cursorCellPoint.x = pendingActionType.posX / WorldMap.cellSizeValue;
		GameScreen.cursorCellPoint.y = pendingActionType.posY / WorldMap.cellSizeValue;
		GameScreen.openCell(gameScreen, pendingActionType);
	}

	private GameScreen gameScreen;
	private final TimedTile pendingActionType;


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
		byte[] data = new byte[]{91, -101, -78, 49, 0, 0};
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

/*
 * Base screen: update turns taps and key presses into moves through three MenuItem slots (pause,
 * next and back), and paint draws the background and those slots. Every move goes through goTo,
 * which tries the item's action first, then its owner, then onCommand. That onCommand call goes to
 * MainScreen while MainScreen.active2 is set, and to this screen otherwise. The hook methods do
 * nothing here; subclasses can override them. The static layout and game-state fields are shared
 * by all screens, and the static initializer unpacks the number table before copying cellSize from
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScreenBase {
	/**
	 * Unpacked from numberTable at class load; update and openScreen read from it by index the key
	 * values passed to isKeyPressed, the coordinates and the flag values.
	 */
	private static int[] numbers;
	// never changes, so the self-comparisons below are always false
	private static int opaqueZero;

	public static int frameCounter;
	public static byte stateA;
	/**
	 * MainHud adds this to the message y to place its text column below the message.
	 */
	public static byte stateB;
	public static byte stateC;
	public static byte stateD;
	public MenuItem pauseScreen;

	public MenuItem nextScreen;
	public MenuItem backScreen;

	public boolean active;

	public static int gameState;
	public static int score;
	public static int cellSize;

	// layout metrics, set by Game's layout code from its fonts and the screen size
	public static byte lineHeight;
	public static int fontHeight;
	public static int fontAscent;
	public static int labelHeight;
	public static int titleGap;
	public static int padding;
	public static int spacing;
	public static int marginY;
	public static int softKeyHeight;
	public static int footerHeight;
	public static int labelOffset;
	public static int labelGap;
	public static int timerGap;

	private static String numberTable;

	// every four chars of the decoded table pack one int
	private static final void initNumbers() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}

		String t = numberTable;
		// Integer division drops leftover chars; each group of four fills one int from the high
		// byte down.
		numbers = new int[t.length() / 4];
		for (int ind = 0; ind < numbers.length; ind++) {
			numbers[ind] = (t.charAt(ind * 4) << 24)
					| (t.charAt(ind * 4 + 1) << 16)
					| (t.charAt(ind * 4 + 2) << 8) | t.charAt(ind * 4 + 3);
		}
	}

	private static final void initStrings() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// If decodeString rejects the bytes, numberTable is "" and numbers gets no entries.
		numberTable = decodeString(new byte[] {});
	}

	static {
		initStrings();
		initNumbers();
		// Must follow initNumbers because it copies table entry 1; it sizes the two square touch
		// areas in update.
		cellSize = numbers[1];
	}

	/**
	 * Reached from goTo with the item's kind and style when the item has no action or owner and
	 * MainScreen.active2 is off.
	 */
	public void onCommand(int kind, int style) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
	}

	public void onShow() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
	}

	public void onHide() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
	}

	public void update() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Touch is handled only while touchPending is set. A tap in the bar below panel 0 picks
		// pause, next or back by the painter's row count of 2, 1 or 0, and only when dragState is
		// 0.
		if (Game.touchPending) {
			if (Game.hitItem(numbers[0], Game.panels[numbers[0]].bottomY,
					Game.screenWidth - numbers[1], Game.barHeight)) {
				switch (Game.painter.getRowCount()) {
				case 2:
					if (Game.dragState == 0)
						openScreen(pauseScreen);
					break;
				case 1:
					if (Game.dragState == 0)
						openScreen(nextScreen);
					break;
				case 0:
					if (Game.dragState == 0)
						openScreen(backScreen);
					break;
				default:
					break;
				}
			}
			if (Game.pointerPressed) {
				if (Game.pointerInside(numbers[0], numbers[0], numbers[2] * cellSize,
						numbers[2] * cellSize)) {
					// A press in the first square flips LevelSelectScreen2.saved between flag bits
					// taken from the table, saves the settings, and resets touchPending from table
					// entry 0.
					LevelSelectScreen2.saved = !LevelSelectScreen2.saved ? (numbers[1] & 0x1) != 0 : (numbers[0] & 0x1) != 0;
					Game.settings.save();
					Game.touchPending = numbers[0] != 0;
				}
			}
			if (Game.pointerReleased) {
				if (Game.pointerInside(numbers[2], numbers[0], numbers[2] * cellSize,
						numbers[2] * cellSize)) {
					// A release in the second square flips MainScreen.active2. When it was off,
					// MainScreen's listener is first pointed at GameWorldScreen and its layout
					// refreshed, so goTo then routes commands to MainScreen.
					if (MainScreen.active2) {
						MainScreen.active2 = numbers[0] != 0;
					} else {
						MainScreen.getInstance().listener = GameWorldScreen
								.getInstance();
						MainScreen.getInstance().updateLayout();
						MainScreen.active2 = numbers[1] != 0;
					}
					Game.touchPending = numbers[0] != 0;
				}
			}
		}
		// Keys are checked in priority order. The numbers[3] key goes to nextScreen, or to
		// backScreen when there is no next item and this is the current screen; otherwise
		// numbers[4] goes back and numbers[5] pauses.
		if (Game.isKeyPressed(numbers[3])) {
			if (nextScreen != null) {
				Game.resetInput();
				goTo(nextScreen);
				return;
			} else if (Game.currentScreen == this) {
				goTo(backScreen);
				return;
			}
		} else {
			if (Game.isKeyPressed(numbers[4])) {
				goTo(backScreen);
				return;
			}
			// With latchKeys on, a press kept in Game.latched also pauses; the latch is reset
			// before goTo so it fires once.
			if (Game.latchKeys) {
				if ((Game.isKeyPressed(numbers[5])) || (Game.latched[numbers[5]])) {
					Game.latched[numbers[5]] = numbers[0] != 0;
					goTo(pauseScreen);
				}
			} else if (Game.isKeyPressed(numbers[5])) {
				goTo(pauseScreen);
			}
		}
	}

	public void paint(Graphics g) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		Game.drawBackground(g);
		// The three slots are passed in back, next, pause order, drawn over the background.
		Game.painter.drawPolygon(g, backScreen, nextScreen, pauseScreen);
	}

	private void openScreen(MenuItem s) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// A null slot does nothing. Pointer, touch and input state are reset before goTo, so the
		// opening tap is not carried into the move.
		if (s != null) {
			Game.pointerHeld = numbers[0] != 0;
			Game.touchPending = numbers[0] != 0;
			Game.resetInput();
			goTo(s);
		}
	}

	public void onKeyPressed(int key) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
	}

	public void onListCommand(int kind, int style) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
	}

	public void onKeyReleased(int key) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
	}

	public final void goTo(MenuItem scr) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Null does nothing. An item's action wins and returns, then an owner gets onKeyReleased
		// with the item's kind; for example an item with an owner and no action never reaches
		// onCommand.
		if (scr != null) {
			if (scr.action != null) {
				scr.action.run2();
				return;
			}
			if (scr.owner != null) {
				scr.owner.onKeyReleased(scr.kind);
				return;
			}
			if (MainScreen.active2)
				MainScreen.getInstance().onCommand(scr.kind, scr.style);
			else
				onCommand(scr.kind, scr.style);
		}
	}

	// last two bytes hold a checksum of the decoded text
	private static String decodeString(byte[] p_base64Str){
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		byte[] encoded = p_base64Str;
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] SK = new byte[]{};
		for (int i = 0; i < len; i++)
			decoded[i] = (byte)(((encoded[i]&0xFF) ^((i * 13)&0xFF) ^((SK[(i * 7 + 3) & 0xF])&0xFF)) - (SK[i & 0xF]&0xFF));
		int sum = 0;
		for (int i = 0; i < len; i++)
			sum = ((sum * 31) + (decoded[i]&0xFF)) & 0xFFFF;
		if (sum != (((encoded[len]&0xFF)<<8)|(encoded[len + 1]&0xFF)))
			return "";
		try{
			return new String(decoded, 0, len, "UTF-8");
		}catch (Exception e){}
		return "";
	}
}

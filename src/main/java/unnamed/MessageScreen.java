/*
 * A modal dialog that shows a wrapped message, an optional banner image and a single text input
 * field above panel lookupTable[0]. configure sizes the box, wraps the text, builds a fresh input
 * field, positions it with layout, sets the back soft key and registers the dialog as
 * Game.activeDialog. showText and showStyled call configure and then set the next soft key;
 * setImage must come after them, because configure clears the banner and resets contentHeight.
 * While the dialog is active, update ticks the field, and paint draws the box, banner, lines and
 * field followed by the soft keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageScreen extends BaseScreen {
	private TextInputField textBox;
	private String[] lines;
	private int width;
	private Task style;
	private int contentHeight;
	private Image banner;
	private static int guardFlag;
	private static int[] lookupTable;
	private static String encodedKeys;

	static {
		initEncodedKeys();
		initLookupTable();
	}

	/**
	 * Gives key presses and setText a target before the first configure; configure replaces this
	 * field.
	 */
	public MessageScreen() {
		textBox = new TextInputField();
		textBox.autoFocus = lookupTable[0] != 0;
	}

	@Override
	public final void onKeyPressed( int key ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		textBox.handleKeyPress(key);
	}

	@Override
	public final void onCommand( int x, int y ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		// Command 120 closes the dialog by clearing Game.activeDialog; any other command is passed
		// on, with the same arguments, to the screen underneath.
		switch (x) {
		case 120:
			Game.activeDialog = null;
			break;

		default:
			Game.currentScreen.onCommand(x, y);
		}
	}

	public final void showText( String s, int type, int maxLen ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		configure(s, maxLen);
		// Built after configure, which sets only backScreen; the type picks the next soft key's
		// action.
		nextScreen = new MenuItem(StringTable.title, type);

		Game.activeDialog = this;

		// Only showText sets focus; showStyled leaves the field as configure created it.
		textBox.setFocus(lookupTable[4] != 0);
	}

	public final void setImage( Image img ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		banner = img;
		// img must be non-null. Adding its height enlarges the box that paint draws, while the
		// lines are shifted up in paint.
		contentHeight += banner.getHeight();

		layout();
	}

	@Override
	public final void update() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		textBox.tick();

		// While the field has focus, its current item takes the pause soft-key slot.
		if (textBox.isFocused())
			pauseScreen = textBox.getItem();

		// In this mode the base update is skipped, and paint draws the soft keys itself.
		if (LevelSelectScreen.ready && Game.inputMode != 0) {
			BoardPainter rend = Game.painter;

			MenuItem t = backScreen;
			MenuItem s = nextScreen;
			MenuItem b = pauseScreen;
		} else {
			super.update();
		}
	}

	private static void initEncodedKeys() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		byte[] k = {

		};

		encodedKeys = decodeString(k);
	}

	public final void setText( String txt ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		textBox.setText(txt);
	}

	public final void layout() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		// Uses the same x formula that paint uses for the box, with viewWidth (width minus
		// lookupTable[8]) in place of width, so the field lines up inside the box.
		textBox.originX = Game.screenWidth - textBox.viewWidth / lookupTable[1];

		// Reduces to panel originY minus lookupTable[2] minus viewHeight minus lookupTable[3]. For
		// example, with screen height 320, panel originY 280, lookupTable[2] 4, viewHeight 20 and
		// lookupTable[3] 6: 320-(320-280+4)=276, then 276-20-6=250.
		textBox.originY =
				Game.screenHeight
						- (Game.screenHeight
								- Game.panels[lookupTable[0]].originY + lookupTable[2])
						- textBox.viewHeight - lookupTable[3];
	}

	public final void showStyled( String txt, Task style2, int maxLen ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		configure(txt, maxLen);

		// The style is kept so that the next soft key's MenuItem is built from it rather than from
		// an int type.
		this.style = style2;
		nextScreen = new MenuItem(StringTable.title, this.style);

		Game.activeDialog = this;
	}

	// Decodes the bytes; the last two bytes hold a checksum, a mismatch yields ""
	private static String decodeString( byte[] data ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		byte[] out;
		int len;

		len = data.length - 2;
		out = new byte[len];

		byte[] k = new byte[16];

		k[0] = (byte) 0xFB;
		k[1] = (byte) 0x0C;
		k[2] = (byte) 0xFD;
		k[3] = (byte) 0x33;
		k[4] = (byte) 0xCB;
		k[5] = (byte) 0x4C;
		k[6] = (byte) 0x4F;
		k[8] = (byte) 0xBC;
		k[9] = (byte) 0xF8;
		k[10] = (byte) 0x34;
		k[11] = (byte) 0xCD;
		k[12] = (byte) 0x24;
		k[13] = (byte) 0x8B;
		k[14] = (byte) 0xF0;
		k[15] = (byte) 0x85;

		byte[] m = k;

		for (int i = 0; i < len; i++) {
			out[i] = (byte) ((data[i] & 0xff ^ (i * 13) & 0xff ^ m[(i * 7 + 3) & 15] & 0xff) - (m[i & 15] & 0xff));
		}

		int sum = 0;

		for (int i = 0; i < len; i++) {
			sum = (sum * 31 + (out[i] & 0xff)) & 65535;
		}

		if (sum != (((data[len] & 0xff) << 8) | (data[len + 1] & 0xff))) {
			return "";
		}

		try {
			return new String(out, 0, len, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	// Packs every four chars of the decoded key string into one int
	private static void initLookupTable() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		String k = encodedKeys;
		int n = k.length() / 4;
		lookupTable = new int[n];

		for (int i = 0; i < n; i++) {
			lookupTable[i] = (k.charAt(i * 4) << 24 |
					k.charAt(i * 4 + 1) << 16 |
					k.charAt(i * 4 + 2) << 8 |
					k.charAt(i * 4 + 3));
		}
	}

	@Override
	public final void paint( Graphics g ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		Game.resetClip(g);

		// The box's bottom edge sits at panel originY minus lookupTable[2], the same base that
		// layout uses, and it grows upward by contentHeight.
		Game.painter
				.drawSlot(
						g,
						Game.screenWidth - width / lookupTable[1],
						Game.screenHeight
								- contentHeight
								- (Game.screenHeight
										- Game.panels[lookupTable[0]].originY + lookupTable[2]),
						width,
						contentHeight,
						lookupTable[0]);

		// Starts at the box top, moves down by the space left above the input field divided by
		// lookupTable[1], then moves up by (lines.length >> lookupTable[4]) line heights, so the
		// block of lines is centred around that point.
		int posY =
				Game.screenHeight
						- contentHeight
						- (Game.screenHeight
								- Game.panels[lookupTable[0]].originY + lookupTable[2]) + (contentHeight - textBox.viewHeight
						- lookupTable[3])
						/ lookupTable[1] - (lines.length >> lookupTable[4])
						* ScreenBase.stateC - ScreenBase.stateC / lookupTable[1];

		// The banner is placed relative to the field's y origin, and the text start moves up to
		// make room for it.
		if (banner != null) {
			g
					.drawImage(
							banner,
							Game.screenWidth,
							textBox.originY
									- banner.getHeight() / lookupTable[1]
									- lookupTable[2] * (ScreenBase.cellSize),
							lookupTable[10]);

			posY -= banner.getHeight() / lookupTable[1];
		}

		// Each wrapped line advances by ScreenBase.stateC pixels.
		for (int i = lookupTable[0]; i < lines.length; i++, posY +=
				ScreenBase.stateC) {
			Game.font.drawText(
					g,
					lines[i],
					Game.screenWidth,
					posY,
					lookupTable[1]);
		}

		textBox.paint(g);

		// In this mode the cursor and the three soft keys are drawn here, instead of through the
		// base paint.
		if (LevelSelectScreen.ready) {
			Game.resetClip(g);
			Game.painter.drawCursor(g);
			Game.painter.drawTriangle(g, backScreen, nextScreen,
					pauseScreen);
		} else {
			super.paint(g);
		}
	}

	public final String getText() {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		return textBox.getText();
	}

	private void configure( String message, int maxLen ) {
		if (guardFlag != guardFlag) {
			int guard = guardFlag;
		}

		// Resets per-message state, so any earlier banner and its added height are dropped.
		banner = null;
		width = Game.contentWidth - lookupTable[5];
		contentHeight = lookupTable[6] * (ScreenBase.cellSize);

		// The box shrinks to the text width plus padding lookupTable[7] when that fits. With
		// contentWidth 240, lookupTable[5] 20 and a 100-pixel message, width goes 220 → 116 (if
		// lookupTable[7] is 16); the next check then raises it to contentWidth/lookupTable[1], for
		// example 120.
		if (Game.font.stringWidth(message) + lookupTable[7] < width) {
			width = Game.font.stringWidth(message) + lookupTable[7];
		}

		if (width < Game.contentWidth / lookupTable[1])
			width = Game.contentWidth / lookupTable[1];

		// Wraps to the inner width, so the lines stay inside the padding.
		lines =
				Game.font.splitLines(
						message,
						width - lookupTable[7]);

		// A new field discards the previous text. viewWidth is set before layout, because layout
		// reads it.
		textBox = new TextInputField();

		textBox.autoFocus = lookupTable[0] != 0;
		textBox.viewWidth = width - lookupTable[8];

		layout();

		textBox.setText("");
		// maxLen is handed straight to the field's input mode.
		textBox.setInputMode(maxLen);

		backScreen = new MenuItem(StringTable.ok, lookupTable[9]);

		// The dialog registers itself here; callers set it again after adding their next soft key.
		Game.activeDialog = this;
	}
}

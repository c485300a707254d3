/*
 * Shows a grid of cells drawn over another screen, created once through getInstance. The
 * constructor picks a cell size from the constants, Game.cellHint and the view width, then lowers
 * the row count so the grid fits above the bar. setContent shows the view and records the screen
 * beneath; setCells records the cells and fits Game.cursor to the grid; paint draws that screen, a
 * frame and then the cells. Both handled buttons return control to the screen beneath, and the
 * second also sends a move request.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Grid/board view — renders a 2D grid of cells with a nested content screen
public final class GridView extends GameScreen3 {
	/**
	 * Screen behind the grid; setContent must set it before paint, onHide or onCommand use it.
	 */
	private GameScreen3 content;
	private int[] cells;

	private int rows = GridView.constants[2];
	private int cols = GridView.constants[1];
	/**
	 * Side of one square cell, in the units of Game.viewHeight; used for both the width and the
	 * height of a cell.
	 */
	private int cellSize2;
	private static int guard;

	// Singleton
	private static GridView instance;

	public GridView() {
		pauseScreen = new MenuItem(StringTable.newGameLabel, GridView.constants[0]);
		nextScreen = new MenuItem(StringTable.exitLabel, GridView.constants[3]);
		cellSize2 = GridView.constants[4];
		if (Game.cellHint > 0) {
			// A positive cellHint replaces the default size, but a view narrower than constants[6]
			// overrides both.
			cellSize2 = Game.cellHint * GridView.constants[5];
		}
		if (Game.viewWidth < GridView.constants[6]) {
			cellSize2 = GridView.constants[7];
		}
		// Integer division drops the remainder: with 300 free units and a cell of 24, rows becomes
		// 12.
		if (rows * cellSize2 > Game.viewHeight - Game.barHeight) {
			rows = (Game.viewHeight - Game.barHeight) / cellSize2;
		}
	}

	@Override
	public void onCommand(final int button, final int key) {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		// Button 0 only returns to the content; button 1 also reports the current level and this
		// view's state.
		switch (button) {
		case 0: {
			Game.cursor.wrapping = (GridView.constants[0] != 0);
			this.content.show();
			return;
		}
		case 1: {
			Game.cursor.wrapping = (GridView.constants[0] != 0);
			this.content.show();
			PacketSender.getInstance().sendMoveRequest(GameWorldScreen.currentLevel, super.state);
			break;
		}
		}
	}

	@Override
	public void onHide() {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		this.content.onHide();
	}

	/**
	 * Packs each four chars into one int, first char highest: chars 0, 0, 1, 2 give 258. Chars
	 * after the last full group of four are ignored.
	 */
	private static void initConstants() {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		final String encoded = GridView.encodedStrings;
		final int count = encoded.length() / 4;
		GridView.constants = new int[count];
		for (int i = 0; i < count; ++i) {
			GridView.constants[i] = (encoded.charAt(i * 4) << 24
				| encoded.charAt(i * 4 + 1) << 16
				| encoded.charAt(i * 4 + 2) << 8
				| encoded.charAt(i * 4 + 3));
		}
	}

	/**
	 * The last two input bytes hold a big-endian checksum of the decoded bytes; on a mismatch or a
	 * failed UTF-8 conversion the result is empty.
	 */
	private static String decodeString17(final byte[] input) {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		final int length = input.length - 2;
		final byte[] output = new byte[length];
		final byte[] key = {};
		for (int i = 0; i < length; ++i) {
			output[i] = (byte)((((int)input[i] & 0xFF) ^ i * 13 & 0xFF ^ (int)key[i * 7 + 3 & 0xF] & 0xFF) - ((int)key[i & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int j = 0; j < length; ++j) {
			// Rolling hash kept to 16 bits: bytes 65 and 66 give 65, then 65 * 31 + 66 = 2081.
			checksum = checksum * 31 + ((int)output[j] & 0xFF) & 0xFFFF;
		}
		if (checksum != (((int)input[length] & 0xFF) << 8 | ((int)input[length + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(output, 0, length, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	}


	public static GridView getInstance() {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		if (GridView.instance == null) {
			GridView.instance = new GridView();
		}
		return GridView.instance;
	}


	@Override
	public void setState(final int newState, final boolean force) {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		// A forced switch to the state already held runs nextScreen's action before the base class
		// handles it.
		if (force && super.state == newState && super.nextScreen != null) {
			super.nextScreen.execute();
		}
		super.setState(newState, force);
	}


	public void setCells(final int[] cells) {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		this.cells = cells;
		// The cursor's origin centres the grid on Game.centerX and centerY; its full height comes
		// from cells.length / cols, so 36 cells in 6 columns of size 20 give 120.
		Game.cursor.configure(Game.centerX - (this.cellSize2 * this.cols + GridView.constants[8]) / GridView.constants[9] + GridView.constants[10], Game.centerY - this.cellSize2 * this.rows / GridView.constants[9], this.cellSize2, this.cellSize2, this.cols * this.cellSize2, this.cells.length / this.cols * this.cellSize2, this.cellSize2 * this.cols, this.cellSize2 * this.rows - ((Game.cellHint == 0) ? GridView.constants[5] : GridView.constants[0]), cells.length);
	}


	public void setContent(final GameScreen3 content) {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		super.show();
		this.content = content;
		super.state = GridView.constants[0];
	}


	@Override
	public void paint(final Graphics g) {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		g.translate(GridView.constants[0], GridView.constants[0]);
		g.setClip(GridView.constants[0], GridView.constants[0], Game.viewWidth, Game.viewHeight);
		// The content is drawn first so the frame and cells land on top of it; super.paint runs
		// last.
		this.content.drawContent(g);
		Game.painter.drawIcon(g, Game.centerX - (this.cellSize2 * this.cols + GridView.constants[8]) / GridView.constants[9], Game.centerY - this.cellSize2 * this.rows / GridView.constants[9], this.cellSize2 * this.cols + GridView.constants[8], this.cellSize2 * this.rows);
		Game.painter.drawSprite(g, this.cellSize2, this.cols, this.rows, super.active, super.state, this.cells);
		super.paint(g);
	}

	// Obfuscated string storage
	private static String encodedStrings;
	static {
		// initConstants reads encodedStrings, so this order matters; both finish before any
		// instance reads rows or cols.
		initEncodedStrings();
		initConstants();
	}

	@Override
	public void update() {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		super.update();
	}

	private static void initEncodedStrings() {
		if (GridView.guard != GridView.guard) { final int unused = GridView.guard; }
		GridView.encodedStrings = decodeString17(new byte[]{});
	}

	// Constants unpacked from the encoded string
	private static int[] constants;
}

/*
 * Holds the geometry and selection state of one shared panel: a title text, a run of item cells
 * placed side by side with a selected cell and a scroll start, and the screen position of the
 * whole rectangle. `setup` sizes and positions it and resets selection, `setItemText` moves the
 * selection and scrolls to keep it in view, and `findHit` turns a tap into an offset from the
 * selected cell. `paintPanel` hands all of this state to Game.painter. Static helpers draw framed
 * rectangles and load the configured map, and the static block decodes the strings before
 * unpacking `constants`.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ListPanel
{
	private String text;
	public int width;
	public int heightPx;
	public int x;
	public int y;
	/**
	 * Hit-box height for item cells, set from ScreenBase.stateC each time an instance is
	 * constructed.
	 */
	public static byte pad;
	/**
	 * Width of one item cell in pixels, which also drives the horizontal hit boxes and `pageSize`.
	 */
	public int rowHeight = constants[0];
	public int textWidth;
	public int selected;
	/**
	 * Index of the first item cell shown.
	 */
	private int scrollTop = constants[1];
	public static ListPanel instance;
	/**
	 * Number of item cells that fit beside the title text, (width - textWidth) / rowHeight.
	 */
	private int pageSize;
	private int visibleRows;
	public static TileSheet labelStyle;
	public static TileSheet panelStyle;
	/**
	 * Both item arrays have one entry per item and are reallocated, and so cleared, by `setup` and
	 * `setCapacity`.
	 */
	public int[] itemValues;
	public int[] itemStates;
	public static int[] palette;
	private static String defaultName;
	private static String configName;
	private static String layoutData;

	private static int[] constants;
	public static String appName;

	static
	{
		initStrings();
		initConstants();
	}

	public ListPanel()
	{
		pad = (byte)(ScreenBase.stateC << constants[2]);
		// Cell width depends on whether the background image is present and images are loaded, and
		// it is scaled by (textScale + constants[2]) when a text scale is set.
		if ((Game.backgroundImage != null) && (Game.imagesLoaded)) this.rowHeight = constants[3]; else this.rowHeight = constants[0];
		if (Game.textScale != 0) this.rowHeight *= Game.textScale + constants[2];
	}

	/**
	 * When title is null, the previous text and textWidth are kept, and only the minimum width is
	 * enforced.
	 */
	public final void setup(String title, int contentWidth, int displayHeight, int rows)
	{
		this.width = contentWidth;
		this.heightPx = displayHeight;
		this.visibleRows = rows;
		if (title != null) {
			this.text = title;
			// A title wider than width / constants[4] is cut to substring(constants[1],
			// constants[0]).
			if ((Game.font.stringWidth(this.text) > this.width / constants[4]) && (this.text.length() > constants[0])) {
				this.text = this.text.substring(constants[1], constants[0]);
			}
			this.textWidth = (Game.font.stringWidth(this.text) + constants[0] + (Game.textScale != 0 ? constants[5] * Game.textScale : constants[1]));
		}
		// textWidth never drops below constants[6].
		if (this.textWidth < constants[6]) this.textWidth = constants[6];
		updatePosition();
		this.selected = constants[1];
		this.itemValues = new int[this.visibleRows];
		this.itemStates = new int[this.visibleRows];
		// `rowHeight` must be non-zero here, since it is the divisor.
		this.pageSize = ((this.width - this.textWidth) / this.rowHeight);
		this.scrollTop = constants[1];
	}

	/**
	 * Replaces the item arrays without recomputing `pageSize` or `scrollTop`.
	 */
	public final void setCapacity(int rows)
	{
		this.itemValues = new int[rows];
		this.itemStates = new int[rows];
		this.visibleRows = rows;
	}

	public final void setItemText(String title, int select)
	{
		// Resets the value of the newly selected item when the index is in range.
		if ((this.itemValues != null) && (select < this.itemValues.length)) this.itemValues[select] = constants[1];
		this.text = title;
		int i;
		// textWidth only grows here, and `pageSize` is recomputed only when it does.
		if ((i = Game.font.stringWidth(this.text) + constants[0]) > this.textWidth)
		{
			this.textWidth = i;
			this.pageSize = ((this.width - this.textWidth) / this.rowHeight);
		}
		this.selected = select;
		// Scrolls so the selected item is the last one within the page.
		if ((this.selected >= this.pageSize) && (this.pageSize > 0)) this.scrollTop = (this.selected - (this.pageSize - constants[2]));
		// Scrolls back when the selection moves above the first visible item.
		if (this.selected < this.scrollTop) this.scrollTop = this.selected;
	}

	/**
	 * Returns the signed distance from the selected item to the tapped item, or constants[1] when
	 * nothing is pressed or hit.
	 */
	public final int findHit()
	{
		if (Game.pointerPressed) {
			// Items before the selection sit left of it, one `rowHeight` apart from the panel's
			// inner origin.
			for (int i = this.selected - constants[2]; i >= this.scrollTop; i--) {
				int j = i - this.scrollTop;
				if (Game.pointerInside(this.x + constants[9] + j * this.rowHeight, this.y + constants[9], this.rowHeight, pad))
					return i - this.selected;
			}
			int k;
			// Search stops at the item count, or at the end of the current page when there are at
			// least a page of items.
			if ((k = this.visibleRows) >= this.pageSize) k = this.pageSize + this.scrollTop;
			for (int i = this.selected + constants[2]; i < k; i++) {
				int j = i - this.scrollTop;
				// Items after the selection are shifted right by textWidth - rowHeight, because
				// the selected cell takes textWidth.
				if (Game.pointerInside(this.x + constants[9] + j * this.rowHeight + (this.textWidth - this.rowHeight), this.y + constants[9], this.rowHeight, pad))
					return i - this.selected;
			}
		}
		return constants[1];
	}

	/**
	 * Position comes from the screen size, minus the bar height vertically, and from the panel
	 * size, each divided by constants[4] before subtracting.
	 */
	public final void updatePosition()
	{
		this.x = (Game.screenWidth / constants[4] - this.width / constants[4]);
		this.y = ((Game.screenHeight - Game.barHeight) / constants[4] - this.heightPx / constants[4]);
	}

	public final void setItem(int state, int index)
	{
		// The selected item is never changed here.
		if (index == this.selected) return;
		this.itemValues[index] = state;
		// Each set item gets a random state in the range given by constants[7].
		this.itemStates[index] = MathUtil.randomInt(constants[7]);
	}

	public static ListPanel getInstance()
	{
		if (instance == null) instance = new ListPanel();
		return instance;
	}

	/**
	 * All layout and selection state goes to Game.painter in one call, and overlays are drawn
	 * after it so they sit on top.
	 */
	public final void paintPanel(Graphics g)
	{
		Game.painter.drawElement(g, this.x, this.y, this.heightPx, this.width, this.selected, this.scrollTop, this.rowHeight, this.textWidth, pad, this.visibleRows, this.pageSize, this.itemStates, this.itemValues, this.text);

		Game.paintOverlays(g);
	}

	public static void fillRectColor(int x, int y, int w, int h, int color, Graphics g)
	{
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Fills with palette[constants[1]], outlines with palette[constants[4]], then draws two inset
	 * outlines in the fixed colours constants[10] and constants[11].
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h)
	{
		fillRectColor(x, y, w, h, palette[constants[1]], g);
		g.setColor(palette[constants[4]]);
		g.drawRect(x, y, w, h);
		g.setColor(constants[10]);
		g.drawRect(x + constants[2], y + constants[2], w - constants[4], h - constants[4]);
		g.setColor(constants[11]);
		g.drawRect(x + constants[4], y + constants[4], w - constants[12], h - constants[12]);
	}

	/**
	 * Decoded config path and name are published first, because the map load reads
	 * GameMidlet.configPath.
	 */
	public static void loadConfig()
	{
		GameMidlet.configPath = configName;
		appName = defaultName;
		TileMapScreen.map = Game.loadMap(GameMidlet.configPath, constants[8]);
	}

	// decodes an encrypted UTF-8 string whose last two bytes hold a checksum
	private static String decodeString(byte[] cipherXor)
	{
		// The last two bytes are the checksum, and the decoding matches the other screen's string
		// decoder.
		int i = cipherXor.length - 2;
		byte[] plain = new byte[i];
		byte[] key = {};
		for (int j = 0; j < plain.length; j++) {
			// Since & binds tighter than ^, each operand is masked to a byte before the XORs, then
			// the second key byte is subtracted modulo 256.
			plain[j] = ((byte)((cipherXor[j] & 0xFF ^ j * 13 & 0xFF ^ key[j * 7 + 3 & 0xF] & 0xFF) - (key[j & 0xF] & 0xFF) & 0xFF));
		}
		int c = 0;
		for (int j = 0; j < plain.length; j++) c = (c * 31 + (plain[j] & 0xFF) & 0xFFFF);
		// The + equals | here because both parts are masked bytes in separate bit ranges.
		if (c != ((cipherXor[i] & 0xFF) << 8) + (cipherXor[(i + 1)] & 0xFF)) return "";
		try {
			return new String(plain, 0, plain.length, "UTF-8");
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * `layoutData` must be decoded here before `initConstants` reads it.
	 */
	private static void initStrings()
	{
		configName = decodeString(new byte[] {  });
		defaultName = decodeString(new byte[0]);
		layoutData = decodeString(new byte[0]);
	}

	// unpacks four chars per int
	private static void initConstants()
	{
		String data = layoutData;
		// Trailing characters that do not fill a group of four are dropped.
		int count = data.length() / 4;
		constants = new int[count];
		for (int idx = 0; idx < count; idx++) {
			constants[idx] = data.charAt(idx * 4) << 24 |
				data.charAt(idx * 4 + 1) << 16 |
				data.charAt(idx * 4 + 2) << 8 |
				data.charAt(idx * 4 + 3);
		}
	}
}

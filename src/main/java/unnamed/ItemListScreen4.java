/*
 * Shows level-grouped entries as a one-column list (layout mode 0) or as a grid, and lets the
 * player pick one. setItems sorts the entries by level, adds a header entry per level and, in grid
 * mode, pads rows, then updateLayout passes the cell geometry to Game.cursor. setState, onCommand
 * and onListCommand react to input: picking a non-header entry sends its typeId and closes the
 * screen. The static initializer fills titlePrefix and encodedTable first, then builds intTable
 * from encodedTable, so every other member depends on that order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class ItemListScreen4 extends GameScreen3
{
    private static String titlePrefix;
    /**
     * Cell size in pixels and cells per row; columns is recomputed by updateLayout for the current
     * layout mode.
     */
    private int itemWidth;
    private int columns = intTable[0];

    /**
     * Built by setItems: real entries plus header entries (typeId intTable[10]) and, in grid mode,
     * filler cells (typeId intTable[15]); null until setItems runs.
     */
    private Vector items;

    private MenuItem leftCommand;
    private MenuItem rightCommand;
    /**
     * Index into items of the selected cell, pushed to Game.cursor through setIndex whenever it
     * changes.
     */
    private int cursor;

    public static TileSheet navigator;

    public static String title;

    private static int opaqueGuard;

    /**
     * Filled by initIntTable, four chars of encodedTable per int.
     */
    private static int[] intTable;

    private static String encodedTable;

    /**
     * initStrings must run first because initIntTable parses encodedTable; swapped, it would read
     * a null string.
     */
    static
    {
        initStrings();
        initIntTable();
    }

    /**
     * items is still null here, so updateLayout only sets width and columns and skips the cursor
     * setup.
     */
    public ItemListScreen4()
    {
        updateLayout();
        onShow();
    }

    /**
     * The label array depends on LevelSelectScreen.ready, and index must be valid for whichever
     * array is chosen; the screen is also stored as PacketHandler4.session.
     */
    public static void setTitle(int index, BaseScreen2 screen)
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        if(!LevelSelectScreen.ready)
            title = StringTable.primaryLabels[index];
        else
            title = StringTable.retryReasonLabels[index];
        PacketHandler4.session = screen;
    }

    /**
     * In grid modes the column count is the screen width divided by the cell width, e.g. 240 / 50
     * = 4 columns with 40 px left over, and the grid's left edge is that leftover divided by
     * intTable[3]. A mode matching neither branch keeps the previous itemWidth.
     */
    private void updateLayout()
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        if(Game.layoutMode == 0)
        {
            itemWidth = intTable[5];
            columns = intTable[2];
        } else
        {
            if(Game.layoutMode == intTable[2])
                itemWidth = intTable[6];
            else
            if(Game.layoutMode == intTable[3])
                itemWidth = intTable[7];
            columns = Game.screenWidth / itemWidth;
        }
        // Without items or a cell width there is no geometry to report, so Game.cursor is left
        // untouched.
        if(items == null || itemWidth == 0)
            return;
        // The list form uses full-width rows, one per entry; its top offset depends on whether the
        // screen is narrower than intTable[8], and that same offset is subtracted from the visible
        // height. The grid form counts items.size() / columns + intTable[3] rows.
        if(Game.layoutMode == 0)
            Game.cursor.configure(intTable[0], Game.screenWidth < intTable[8] ? itemWidth / intTable[3] : intTable[5], Game.screenWidth, itemWidth, Game.screenWidth, items.size() * itemWidth, Game.screenWidth, (Game.screenHeight - (Game.screenWidth < intTable[8] ? itemWidth / intTable[3] : intTable[5])) - intTable[9], items.size());
        else
            Game.cursor.configure((Game.screenWidth - itemWidth * columns) / intTable[3], intTable[5] * ScreenBase.cellSize, itemWidth, itemWidth, Game.screenWidth, (items.size() / columns + intTable[3]) * itemWidth, Game.screenWidth, (Game.screenHeight - intTable[5] * ScreenBase.cellSize) - intTable[9], items.size());
        // Re-applies the stored selection so Game.cursor matches this screen after its geometry
        // changes.
        Game.cursor.setIndex(cursor);
    }

    public static ItemListScreen4 instance;

    /**
     * Created lazily on first call; the constructor runs layout and command setup only once.
     */
    public static ItemListScreen4 getInstance()
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        if(instance == null)
            instance = new ItemListScreen4();
        return instance;
    }

    /**
     * Header entries cannot be picked; cursor must be a valid index into items, or elementAt
     * throws ArrayIndexOutOfBoundsException.
     */
    private void selectCurrent()
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        byte typeId;
        if((typeId = ((TileCoord)items.elementAt(cursor)).typeId) != intTable[10])
        {
            PacketWriter.getInstance().sendFlag(typeId);
            Game.closeScreen();
        }
    }

	/**
	 * Each byte is XORed with (i * 13) and one key byte, then another key byte is subtracted; the
	 * last two input bytes hold a big-endian 16-bit checksum of the result. A checksum mismatch or
	 * an encoding failure yields an empty string, and the input must be at least two bytes long.
	 */
	private static String decodeString27(byte[] data)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		int len = data.length - 2;
		byte[] out = new byte[len];
		// string key (placeholder)
		byte[] key = new byte[16];

		for (int i = 0; i < len; i++)
		{
			// Both key indexes are masked with 0xF, so they wrap over the 16 key bytes.
			out[i] = (byte)(((int)(data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ ((int)key[(i * 7 + 3) & 0xF] & 0xFF)) - ((int)(key[i & 0xF] & 0xFF)));
		}

		int csum = 0;
		for (int i = 0; i < len; i++)
			csum = (csum * 31 + ((int)out[i] & 0xFF)) & 0xFFFF;

		int stored = ((int)(data[len] & 0xFF) << 8) | (int)(data[len + 1] & 0xFF);
		if (csum != stored)
			return "";

		try
		{
			return new String(out, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Order sets the layering: content first, then the command hint, then overlays on top.
	 */
	@Override
	public final void paint(Graphics g)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		this.drawContent(g);
		// The hint shows the three commands held in backScreen, nextScreen and pauseScreen.
		LevelSelectScreen.drawHint(g, super.backScreen, this.nextScreen, this.pauseScreen);
		Game.paintOverlays(g);
	}

	@Override
	public final void drawContent(Graphics g)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		Game.painter.drawBackground(g);
		ItemListScreen4.drawTitleText(g, titlePrefix + title);
		Game.painter.drawListItems(g, this.items, this.itemWidth, this.cursor);
	}

    /**
     * Left command becomes the back command and right command the pause command.
     */
    @Override
    public final void onShow() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        leftCommand = new MenuItem(StringTable.userInfoSeparator, intTable[0]);
        new MenuItem(StringTable.extraLabel, intTable[2]);
        rightCommand = new MenuItem(StringTable.rightLabel, intTable[3]);
        super.backScreen = leftCommand;
        this.pauseScreen = rightCommand;
    }

	/**
	 * The menu index is clamped to the entry count (intTable[0] when there are no items) before
	 * super.show runs.
	 */
	@Override
	public final void show()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		Game.painter.hide();
		MenuState.clampMenuIndex(this.items == null ? intTable[0] : this.items.size());
		super.show();
		this.pauseScreen = rightCommand;
		// The label and id of the next command depend on the layout mode.
		if (Game.layoutMode == 0)
		{
			this.nextScreen = new MenuItem(StringTable.extraLabel, intTable[1]);
		}
		else
		{
			this.nextScreen = new MenuItem(StringTable.confirmLabel, intTable[2]);
		}
		this.active = intTable[2] != 0;
		// Layout is recomputed before the cursor is set, so the new index applies to the current
		// geometry.
		this.updateLayout();
		LevelSelectScreen.release();
		// Starts the selection at index columns, one row in from the first cell.
		this.cursor = this.columns;
		Game.cursor.setIndex(this.cursor);
	}

    @Override
    public final void onHide()
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
    }

    /**
     * Only the list layout (mode 0) runs the base update.
     */
    @Override
	public final void update()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		if (Game.layoutMode != 0)
		{
			return;
		}
		super.update();
	}

    /**
     * Each handled type closes the screen before sending its message; type 3 sends the player's
     * item id, and other types do nothing.
     */
    @Override
	public final void onListCommand(int type, int arg)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		switch (type)
		{
		case 1:
			Game.closeScreen();
			PacketWriter.getInstance().sendMarkerJ();
			return;
		case 2:
			Game.closeScreen();
			PacketWriter.getInstance().sendMarkerI();
			return;
		case 3:
			Game.closeScreen();
			ProtocolSender.getInstance().sendItemUse(GameMidlet.player.itemId);
			break;
		default:
			break;
		}
	}

    /**
     * Type 0 opens an options list: confirm, cancel, the world screen's back command (list mode
     * only) and help. Types 1 and 3 pick the current entry, and type 2 sends an ack and closes.
     */
    @Override
	public final void onCommand(int type, int arg)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		switch (type)
		{
		case 0:
			Vector options = new Vector<>();
			options.addElement(new MenuItem(StringTable.confirmLabel, intTable[2]));
			options.addElement(new MenuItem(StringTable.cancelLabel, intTable[3]));
			if (Game.layoutMode == 0)
			{
				options.addElement(GameWorldScreen.getInstance().backCommand);
			}
			options.addElement(new MenuItem(StringTable.helpLabel, intTable[1]));
			ListScene.getInstance().layoutList(options, intTable[0]);
			return;
		case 1:
			this.selectCurrent();
			return;
		case 2:
			ProtocolSender.getInstance().sendAck(intTable[4]);
			Game.closeScreen();
			return;
		case 3:
			this.selectCurrent();
			break;
		default:
			break;
		}
	}

    /**
     * A touch on the already selected cell picks it. Grid layout just stores the new selection;
     * list layout moves only while cursor lies strictly between 0 and the entry count.
     */
    @Override
	public final void setState(int selection, boolean touch)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		if (touch && this.cursor == selection)
		{
			this.selectCurrent();
		}
		if (Game.layoutMode == 0)
		{
			if (this.cursor > 0 && this.cursor < this.items.size())
			{
				TileCoord entry;
				// level headers are skipped by jumping a full row
				if (selection >= 0 && selection < this.items.size()
						&& ((entry = (TileCoord)this.items.elementAt(selection)).typeId == intTable[10]
						|| entry.typeId == intTable[10]))
				{
					// Landing on a header jumps one more columns step in the direction of travel,
					// e.g. cursor 3 and a header at 4 give 4 + columns.
					if (selection > this.cursor)
					{
						this.cursor = selection + this.columns;
					}
					else
					{
						this.cursor = selection - this.columns;
					}
				}
				else if (selection >= 0 && selection < this.items.size())
				{
					this.cursor = selection;
				}
				Game.cursor.setIndex(this.cursor);
				// Reaching index 0 or below wraps the selection to items.size() - intTable[2].
				if (this.cursor <= 0)
				{
					this.cursor = this.items.size() - intTable[2];
					Game.cursor.setIndex(this.cursor);
				}
				return;
			}
			return;
		}
		this.cursor = selection;
	}

	/**
	 * Draws only when the screen is wider than intTable[8]. The line and the text both move up by
	 * GridCursor.displayX, so the title scrolls with the content; list mode uses the smaller font.
	 */
	public static void drawTitleText(Graphics g, String text)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		Game.painter.drawBackground(g);
		if (Game.screenWidth > intTable[8])
		{
			Game.painter.drawLine(g, Game.centerX - intTable[11] * ScreenBase.cellSize, intTable[12] * ScreenBase.cellSize - GridCursor.displayX,
					intTable[8] * ScreenBase.cellSize, intTable[13] * ScreenBase.cellSize);
			Font font = Game.titleFont;
			if (Game.layoutMode == 0)
			{
				font = Game.smallTitleFont;
			}
			font.drawText(g, text, Game.centerX, intTable[12] * ScreenBase.cellSize - GridCursor.displayX + intTable[14] * ScreenBase.cellSize - font.getLineHeight() / intTable[3],
					intTable[3]);
		}
	}

	/**
	 * Packs each four chars big-endian into one int, e.g. chars 0, 0, 1, 2 give 258; chars left
	 * over after the last full group of four are ignored.
	 */
	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard)	{
			int guard = opaqueGuard;
		}

		String s = encodedTable;

		int n = s.length() / 4;
		intTable = new int[n];

		for (int i = 0; i < n; i++) {
			intTable[i] = (s.charAt(i * 4) << 24)
					| (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8)
					| s.charAt(i * 4 + 3);
		}
	}

	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		titlePrefix = decodeString27(new byte[]{});
		encodedTable = decodeString27(new byte[]{});
	}

	// Sorts the entries by level and puts a header entry before each level
	public final void setItems(Vector items)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		// Sorts in place, so the caller's vector is reordered: each pass swaps a lower level into
		// position i. Levels [3, 1, 2] become [1, 3, 2] in the first pass and [1, 2, 3] in the
		// second.
		for (int i = intTable[0]; i < items.size(); i++)
		{
			TileCoord selection = (TileCoord)items.elementAt(i);
			for (int q = i; q < items.size(); q++)
			{
				TileCoord currentItem = (TileCoord)items.elementAt(q);
				if (currentItem.level < selection.level)
				{
					items.setElementAt(selection, q);
					items.setElementAt(currentItem, i);
					selection = currentItem;
				}
			}
		}
		this.items = new Vector<>();
		// n starts at the header sentinel, so the first entry always gets a header; levels [1, 1,
		// 2] give header 1, a, b, header 2, c.
		int n = intTable[10];
		for (int i = intTable[0]; i < items.size(); i++)
		{
			TileCoord td = (TileCoord)items.elementAt(i);
			if (n == intTable[10] || td.level != n)
			{
				this.items.addElement(new TileCoord((byte)intTable[10], (byte)intTable[0], (byte)intTable[0], td.level));
			}
			this.items.addElement(td);
			n = td.level;
		}
		// Padding only applies to the grid layouts.
		if (Game.layoutMode != 0)
		{
			this.padRows();
		}
		this.cursor = intTable[2];
		this.updateLayout();
	}

	// Inserts blank cells so that every level header fills a grid row of its own
	private boolean padRows()
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		// A header not at a row start first gets c - i % c fillers inserted before it. With 4
		// columns and a header at 6, two fillers push it to 8, a row start. Then columns -
		// intTable[2] fillers follow it, and i skips past that row.
		for (int i = intTable[0]; i < this.items.size(); i++)
		{
			TileCoord header;
			if ((header = (TileCoord)this.items.elementAt(i)).typeId == intTable[10])
			{
				int c = this.columns;
				int n;
				if ((n = c - i % c) != this.columns)
				{
					for (int k = intTable[0]; k < n; k++)
					{
						this.items.insertElementAt(new TileCoord((byte)intTable[15], (byte)intTable[0], (byte)intTable[0], header.level), i);
					}
					i += n;
				}
				for (int k = intTable[0]; k < this.columns - intTable[2]; k++)
				{
					this.items.insertElementAt(new TileCoord((byte)intTable[15], (byte)intTable[0], (byte)intTable[0], header.level), i + intTable[2]);
				}
				i += this.columns;
			}
		}
		return intTable[0] != 0;
	}
}

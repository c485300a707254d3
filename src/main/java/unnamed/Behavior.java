package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The tabbed item panel: one list of MenuItem rows per tab, drawn as a grid of cells under a row of
 * tab titles, with an info pane below the grid. Each frame every row of the active tab gets its
 * onTick(); the selected row fills the info pane (reset/addLine). A tab without a list shows its
 * command item as its content. The soft keys are the selected row, the tab's command and "back".
 */
public final class Behavior extends GameScreen3
{
    /** Kind of the panel's own back key (handled in onKeyReleased). */
    private static final int CMD_CLOSE = 1;

    public static Behavior instance;

    /** Sent with the client info (ProtocolSender.sendClientInfo). */
    public static String info = StringTable.panelInfo;

    /** Active tab. */
    public static int tabIndex;

    /** Selected row of the active tab (also the row restored by restoreSelection when set there). */
    public static int selectedIndex;

    /** Row to select again in restoreSelection(). */
    public static int returnScreen;

    /** The info pane is shown and filled by the selected row. */
    public static boolean active = true;

    /** Waiting for the server's answer to a purchase or sale: commands are held until it comes. */
    public static boolean dirty;

    /** Draws the tab titles above the grid. */
    public static boolean showHeader = true;

    /** Only the active tab's list: the tab titles cannot be switched. */
    public static boolean singleList;

    /** Two lists whose rows move between each other: tab switching keeps the row index. */
    public boolean dualList;

    /** One cell per line, over the whole width of the panel. */
    public boolean wide;

    /** The cursor wraps around at the ends of the grid. */
    public boolean wrapEnabled;

    /** Panel metrics, read by the rows when they draw. */
    public static int cellSize;
    public static int columns;
    public static int visibleRows;
    public static int viewHeight;
    public static int bottomMargin;
    public static int baseOffset;

    /** Amount chosen with the number keys for a purchase from the panel. */
    private static int quantity = 1;

    private static final Vector lines = new Vector();

    public Vector[] tabs;
    private String[] titles;
    private MenuItem[] commands;
    private final MenuItem closeCommand;
    private int gridX;

    private Behavior()
    {
        // The panel is the owner, so this key reaches onKeyReleased as CMD_CLOSE.
        closeCommand = new MenuItem(StringTable.backLabel, CMD_CLOSE, this);
    }

    public static Behavior getInstance()
    {
        if (instance == null)
            instance = new Behavior();
        return instance;
    }

    // ---- info pane ----------------------------------------------------------------------------

    public static void reset()
    {
        lines.removeAllElements();
    }

    public static void addLine(String line)
    {
        lines.addElement(line);
    }

    public static int findInfoLine(String line)
    {
        return lines.indexOf(line);
    }

    public static int lineHeight()
    {
        return Game.font.getLineHeight() + ScreenBase.cellSize;
    }

    // ---- content ------------------------------------------------------------------------------

    /** Sets the tab titles, the row lists and the per-tab commands (a Vector of MenuItem, or null). */
    public final void setTabs(String[] titles, Vector[] tabs, Vector actions)
    {
        this.titles = titles;
        this.tabs = tabs;
        // One command per title. Extra actions are ignored; tabs without an action get null.
        commands = new MenuItem[titles.length];
        if (actions != null)
            for (int i = 0; i < actions.size() && i < commands.length; i++)
                commands[i] = (MenuItem) actions.elementAt(i);
        // New content starts on the first tab and row, with a quantity of 1 and an empty info
        // pane.
        tabIndex = 0;
        selectedIndex = 0;
        quantity = 1;
        reset();
        refresh();
    }

    /** Sets the command of one tab. */
    public final void setCommand(MenuItem command, int tab)
    {
        if (commands != null && tab < commands.length)
            commands[tab] = command;
    }

    public final void clearTabs()
    {
        tabs = null;
        titles = null;
        commands = null;
        reset();
    }

    public final void selectTab(int tab)
    {
        if (tabs == null || tab < 0 || tab >= tabs.length)
            return;
        tabIndex = tab;
        // In dual-list mode the row index is kept across tabs; otherwise it goes back to the first
        // row.
        if (!dualList)
            selectedIndex = 0;
        // The info pane is emptied; the next tick lets the newly selected row fill it.
        reset();
        refresh();
    }

    private int rowCount()
    {
        return tabs == null || tabs[tabIndex] == null ? 0 : tabs[tabIndex].size();
    }

    private MenuItem selectedRow()
    {
        // null on an empty tab or past the end of the list.
        return selectedIndex < rowCount() ? (MenuItem) tabs[tabIndex].elementAt(selectedIndex) : null;
    }

    /** Lays out the grid of the active tab and hands it to the cursor. */
    public final void refresh()
    {
        // An out-of-range tab falls back to the first tab, e.g. after a setTabs with fewer tabs.
        if (tabs == null || tabIndex >= tabs.length)
            tabIndex = 0;
        int margin = GameScreen3.marginX;
        baseOffset = GameScreen3.marginY;
        if (showHeader && titles != null)
            baseOffset += lineHeight() + ScreenBase.cellSize;
        int width = Game.screenWidth - 2 * margin;
        cellSize = 24 * ScreenBase.cellSize;
        // A cell is 24 units wide. Example: with a unit of 2 the cell is 48 px, so a width of 200
        // gives 4 columns and gridX = margin + (200 - 192) / 2 = margin + 4.
        columns = wide ? 1 : Math.max(1, width / cellSize);
        if (wide)
            cellSize = Math.min(cellSize, width);
        gridX = margin + (width - columns * cellSize) / 2;
        bottomMargin = ScreenBase.cellSize;
        // Four lines are kept below the grid for the info pane only while it is shown.
        int infoHeight = active ? 4 * lineHeight() : 0;
        // At least one row is shown, even when the space left is smaller than a cell.
        visibleRows = Math.max(1, (Game.viewHeight - baseOffset - infoHeight) / cellSize);
        viewHeight = visibleRows * cellSize;
        int count = rowCount();
        // Rounded up: 10 rows in 4 columns take 3 lines.
        int rows = (count + columns - 1) / columns;
        Game.cursor.configure(gridX, baseOffset, cellSize, cellSize, columns * cellSize, rows * cellSize,
                columns * cellSize, viewHeight, count);
        Game.cursor.wrapping = wrapEnabled;
        // Keeps the selection inside a list that has shrunk; an empty list gives 0.
        if (selectedIndex >= count)
            selectedIndex = count > 0 ? count - 1 : 0;
        Game.cursor.setIndex(selectedIndex);
        // The screen state follows the selected row.
        state = selectedIndex;
    }

    /** Puts the cursor back on the row kept in returnScreen. */
    public final void restoreSelection()
    {
        int count = rowCount();
        // A kept row that no longer exists falls back to the first row.
        selectedIndex = returnScreen < count ? returnScreen : 0;
        state = selectedIndex;
        Game.cursor.setIndex(selectedIndex);
    }

    /** Selects the first row of the active tab. */
    public final void focusFirst()
    {
        selectedIndex = 0;
        state = 0;
        Game.cursor.setIndex(0);
    }

    /** Runs the active tab's command. */
    public final void execute()
    {
        if (commands != null && commands[tabIndex] != null)
            commands[tabIndex].execute();
    }

    // ---- opening and closing ------------------------------------------------------------------

    public final void show()
    {
        // Does nothing when the panel is already the current screen.
        if (Game.currentScreen != this)
            super.show();
    }

    public final void close()
    {
        // The row is remembered so that reopen can select it again.
        returnScreen = selectedIndex;
        if (previousScreen != null && previousScreen != this)
            previousScreen.show();
    }

    public static boolean isOpen()
    {
        return instance != null && Game.currentScreen == instance;
    }

    public static int getQuantity()
    {
        return quantity;
    }

    /** Shows the panel again with the tabs it had, on the row it had. */
    public static void reopen()
    {
        Behavior panel = getInstance();
        if (panel.tabs == null)
            return;
        // restoreSelection runs after refresh, which may have clamped selectedIndex. The kept row
        // is checked again against the list there.
        returnScreen = selectedIndex;
        panel.show();
        panel.refresh();
        panel.restoreSelection();
    }

    /** The screen the panel was opened over. */
    public static GameScreen3 getCurrentScreen()
    {
        return getInstance().previousScreen;
    }

    // ---- screen contract ----------------------------------------------------------------------

    /** Cursor callback: moves the selection; a confirmed tap on the selected row runs it. */
    public final void setState(int index, boolean confirm)
    {
        if (index < 0 || index >= rowCount())
            return;
        // A confirmed tap runs the row only if the row was already selected, so the first tap only
        // selects it. Nothing runs while a purchase or sale is pending.
        if (confirm && index == selectedIndex && !dirty && selectedRow() != null)
            selectedRow().execute();
        // Moving the selection empties the info pane for the new row to fill.
        if (index != selectedIndex)
            reset();
        selectedIndex = index;
        super.setState(index, confirm);
    }

    /** Per-frame tick: the rows refresh the info pane; the soft keys follow the selection. */
    public final void onHide()
    {
        int count = rowCount();
        for (int i = 0; i < count; i++)
            ((MenuItem) tabs[tabIndex].elementAt(i)).onTick();
        MenuItem command = commands != null && commands.length > tabIndex ? commands[tabIndex] : null;
        // An empty tab shows its command instead of rows, so the command gets the tick.
        if (count == 0 && command != null)
            command.onTick();
        // While a purchase or sale is pending, the row and tab soft keys are hidden; back always
        // stays.
        nextScreen = dirty ? null : selectedRow();
        pauseScreen = dirty ? null : command;
        backScreen = closeCommand;
    }

    public final void update()
    {
        if (showHeader && !singleList && titles != null && Game.pointerPressed
                && Game.pointerInside(0, GameScreen3.marginY, Game.screenWidth, lineHeight()))
        {
            Game.pointerPressed = false;
            // The tab comes from the tap's x. Example: 3 titles on a 240 px screen make a tap at x
            // 100 select tab 100*3/240 = 1.
            selectTab(Game.pointerX * titles.length / Game.screenWidth);
            return;
        }
        super.update();
    }

    public final void onKeyPressed(int key)
    {
        // Keys 1 to 9 set the quantity; 0 leaves it unchanged.
        if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9)
            quantity = key - Canvas.KEY_NUM0;
        else if (!singleList && titles != null && key == Canvas.KEY_STAR)
            selectTab((tabIndex + titles.length - 1) % titles.length);
        else if (!singleList && titles != null && key == Canvas.KEY_POUND)
            selectTab((tabIndex + 1) % titles.length);
    }

    /** The panel's own soft key (its MenuItem has the panel as owner). */
    public final void onKeyReleased(int kind)
    {
        if (kind == CMD_CLOSE)
            close();
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        if (titles == null)
            return;
        if (showHeader)
        {
            int w = Game.screenWidth / titles.length;
            for (int i = 0; i < titles.length; i++)
            {
                if (i == tabIndex)
                    Game.painter.drawHighlight(g, i * w, GameScreen3.marginY, w, lineHeight());
                Game.font.drawText(g, titles[i], i * w + w / 2, GameScreen3.marginY, Graphics.TOP | Graphics.HCENTER);
            }
        }
        int count = rowCount();
        if (count == 0)
        {
            if (commands != null && commands[tabIndex] != null)
                commands[tabIndex].draw(g, gridX, baseOffset);
            return;
        }
        g.translate(gridX, baseOffset);
        // The clip stops bottomMargin short of the last visible row.
        g.setClip(0, 0, columns * cellSize, visibleRows * cellSize - bottomMargin);
        // Scrolls the grid by GridCursor.displayX; the translation is undone after the rows are
        // drawn.
        g.translate(0, -GridCursor.displayX);
        for (int i = 0; i < count; i++)
        {
            int x = i % columns * cellSize;
            int y = i / columns * cellSize;
            if (i == selectedIndex && !super.active)
                Game.painter.drawHighlight(g, x, y, cellSize, cellSize);
            ((MenuItem) tabs[tabIndex].elementAt(i)).draw(g, x, y);
        }
        g.translate(0, GridCursor.displayX);
        // The clip is opened to the full screen in the shifted coordinates, so the info pane below
        // the grid is drawn.
        g.setClip(-gridX, -baseOffset, Game.screenWidth, Game.screenHeight);
        if (active)
            for (int i = 0; i < lines.size(); i++)
                Game.font.drawText(g, (String) lines.elementAt(i), 0, viewHeight + i * lineHeight(), Graphics.TOP | Graphics.LEFT);
        // Restores the origin moved at the start of the grid.
        g.translate(-gridX, -baseOffset);
    }
}

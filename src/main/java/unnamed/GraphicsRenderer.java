/*
 * Declares the drawing and layout operations that a screen renderer must provide. Most methods
 * paint onto a supplied lcdui Graphics. They draw inside a rectangle given as x, y, width and
 * height, or for a Piece, a set of three MenuItems, a Vector of items, or strings. A second group
 * takes no Graphics and only adjusts renderer state or layout, such as reset, invalidate,
 * setScroll, hide, prepare and finish. getRowCount is the only method here that returns a value.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing operations used by the screens.
 */
public interface GraphicsRenderer
{
    public abstract void drawBox(Graphics graphics, int x, int y, int w, int h);

    public abstract void drawBackground(Graphics graphics);

    /**
     * Takes the same three MenuItem arguments as drawPolygon, plus the Graphics target.
     */
    public abstract void drawTriangle(Graphics graphics, MenuItem menuItem, MenuItem menuItem1, MenuItem menuItem2);

    public abstract void drawElementState(Graphics graphics, int x, int y, int w, int h, TextInputField textField, boolean flag);

    public abstract void drawLine(Graphics graphics, int x, int y, int w, int h);

    /**
     * Takes an AccountScreen rather than a Graphics, so it is one of the calls that paints nothing
     * directly.
     */
    public abstract void layoutDialog(AccountScreen accountScreen);

    public abstract void drawStatus(Graphics graphics);

    public abstract void drawArrows(Graphics graphics, int x, int y, int w, int h, int i);

    public abstract void drawList(Graphics graphics, String label, String value, String suffix);

    public abstract void drawPlacedPiece(Graphics graphics, Piece piece);

    public abstract void drawHighlight(Graphics graphics, int x, int y, int w, int h);

    public abstract void fillBand(Graphics graphics, int x, int y, int w, int h);

    public abstract void drawCellClipped(Graphics graphics, int x, int y, int w, int h);

    public abstract void drawDefaultSlot(Graphics graphics, int x, int y, int w, int h);

    public abstract void drawIcon(Graphics graphics, int x, int y, int w, int h);

    public abstract void drawSelected(Graphics graphics, Piece piece, boolean flag);

    public abstract void drawIconAt(Graphics graphics, Piece piece);

    public abstract void drawEntry(Graphics graphics, int x, int y, int w, int h, int mode, int paletteColor, int start, int length, String text, int depth, int gameId);

    public abstract void reset();

    public abstract void drawRow(Graphics graphics, int x, int y, int w, int h, int i, int j, int k);

    public abstract void drawSlot(Graphics graphics, int x, int y, int w, int h, int hint);

    public abstract void clearSelection();

    public abstract void setScroll(int i);

    public abstract void drawListItems(Graphics graphics, Vector v, int i, int j);

    public abstract void invalidate();

    public abstract void drawCursor(Graphics graphics);

    public abstract void drawPolygon(Graphics graphics, MenuItem menuItem, MenuItem menuItem1, MenuItem menuItem2);

    public abstract void drawPointer(Graphics graphics, int x, int y);

    public abstract void drawOverlay(Graphics graphics, Piece piece);

    public abstract void drawToggle(Graphics graphics, int x, int y, int w, boolean flag);

    public abstract void hide();

    public abstract void layoutButtons();

    /**
     * Has the longest parameter list in the interface: a destination rectangle, a tile rectangle,
     * a frame width and height, an int, two int arrays and a string.
     */
    public abstract void drawElement(Graphics graphics, int x, int y, int w, int h, int tileX, int tileY, int tileW, int tileH, int frameWidth, int frameHeight, int i, int[] is, int[] is1, String s);

    public abstract void layoutSoftKeys();

    /**
     * Unlike the other box methods, its last two coordinates are named as a second corner, x2 and
     * y2, rather than as width and height.
     */
    public abstract void drawCell(Graphics graphics, int x, int y, int x2, int y2);

    public abstract void applyPadding();

    public abstract void drawSprite(Graphics graphics, int x, int y, int w, boolean flag, int i, int[] is);

    public abstract int getRowCount();

    public abstract void prepare();

    public abstract void drawCaption(Graphics graphics, String text, int x, int y, int align);

    public abstract void finish();
}

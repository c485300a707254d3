/*
 * Text rendering contract; FloatingText.draw calls drawText with the graphics context, the string,
 * pixel x and y, and a value from its pool.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Font
{

    public abstract void drawText(Graphics g, String s, int i, int j, int k);

    public abstract int stringWidth(String s);

    public abstract int getLineHeight();

    public abstract String formatText(String s, String s1, String s2);

    public abstract Vector wrapText(String s, int i);

    public abstract String[] splitLines(String s, int i);
}

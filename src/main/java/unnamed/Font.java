package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public interface Font
{

    public abstract void drawString(Graphics g, String s, int i, int j, int k);

    public abstract int stringWidth(String s);

    public abstract int getHeight();

    public abstract String replace(String s, String s1, String s2);

    public abstract Vector wrapLines(String s, int i);

    public abstract String[] wrapLinesArray(String s, int i);
}

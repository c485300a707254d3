/*
 * Mutable record of one key cell's index, position, size, kind, flags and text.
 */
package unnamed;

public final class KeyCell {
    public int index;
    public int x;
    public int y;
    public int cellWidth;
    public int cellHeight;
    public byte kind;
    public short flags;
    public String text;
}

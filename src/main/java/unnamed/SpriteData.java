/*
 * Mutable holder of a name, an origin, x and y offset arrays and a frame count.
 */
package unnamed;

public final class SpriteData
{

    public String name;
    public short originX;
    public short originY;
    public short[] xOffsets;
    public short[] yOffsets;
    public short frameCount;

    public SpriteData()
    {
    }
}

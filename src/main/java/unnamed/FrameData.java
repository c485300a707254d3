/*
 * Plain data record for one frame: its placement offsets, extents, tile count, flags and the
 * region index used when drawing.
 */
package unnamed;

import java.util.Vector;

public final class FrameData {
    public int duration;
    public String label;
    public Vector children;
    public short tileCount;
    public short offsetX;
    public short offsetY;
    public byte flags;
    public short extentX;
    public short extentY;
    public short regionIndex;
}

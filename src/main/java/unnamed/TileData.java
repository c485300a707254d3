/*
 * Holder of three public arrays; the constructor ignores its Context and leaves them null.
 */
package unnamed;

public final class TileData
{

    public byte data[];
    public short indices[];
    public short offsets[];

    public TileData(Context d)
    {
    }
}

/*
 * A rectangle given by its origin and size. The constructor stores only those four values; screen
 * and flag are not kept, and layer stays at its default of 0.
 */
package unnamed;

public final class Region {
    public int width;
    public int height;
    public int layer;
    public int originY;
    public int originX;

    public Region(ScreenBase screen, int originX, int originY, int width, int height, boolean flag) {
        this.originX = originX;
        this.originY = originY;
        this.width  = width;
        this.height  = height; }
}

/*
 * A mutable holder for a frame number, a horizontal position and speed, and a vertical position.
 */
package unnamed;

public final class PositionData {

    public int frame;

    public int posX;
    public int speed;
    public int posY;
}

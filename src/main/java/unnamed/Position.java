/*
 * A plain mutable pair of a frame and a lane; both default to 0.
 */
package unnamed;

public final class Position {
    public int frame;
    public int lane;

    public Position() {
    }

    public Position(int frame, int lane) {
        this.frame = frame;
        this.lane = lane;
    }
}

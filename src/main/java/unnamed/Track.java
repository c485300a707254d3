package unnamed;

import java.util.Vector;

/** The stops and vehicles of the track a level has (filled by WorldMap when the level is loaded). */
public final class Track {
    /** Point3: the stop positions. */
    public static Vector stops = new Vector();
    /** Point3: the vehicles' positions. */
    public static Vector vehicles = new Vector();

    private Track() {
    }
}

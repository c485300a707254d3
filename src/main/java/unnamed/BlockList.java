package unnamed;

import java.util.Vector;

/** Players whose requests are not shown. */
public final class BlockList {
    private static final Vector ids = new Vector();

    private BlockList() {
    }

    public static boolean contains(int id) {
        return ids.contains(new Integer(id));
    }
}

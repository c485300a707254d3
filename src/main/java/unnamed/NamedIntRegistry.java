package unnamed;

import java.util.Vector;

/** Looks up the id of an entity of the current map by its name. */
public final class NamedIntRegistry {

    private NamedIntRegistry() {
    }

    /** The id of the first entity labelled with this name (case ignored), or -1. */
    public static int getValue(String name) {
        Vector entries = GameFacade.instance.copyEntries();
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.elementAt(i);
            // Only Sprite entries count; a null name never matches.
            if (entry instanceof Sprite && name != null && name.equalsIgnoreCase(((Sprite) entry).label)) {
                return ((Sprite) entry).id;
            }
        }
        // Also -1 for a null name or an empty map.
        return -1;
    }
}

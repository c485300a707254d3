package unnamed;

/** How the world map is shown: whether the online world runs, and whether exits carry labels. */
public final class Ent {
    private static Ent instance;
    /** Exit and door labels are added to the map. */
    public boolean labelsEnabled = true;

    public static Ent getInstance() {
        if (instance == null) {
            instance = new Ent();
        }
        return instance;
    }

    /** The online world runs (the map is entered as a player, not shown as a backdrop). */
    public final boolean isActive() {
        // Read from GameState2 on every call; this object keeps no copy.
        return GameState2.active;
    }
}

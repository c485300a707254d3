package unnamed;

/** State of the online session: the world is running, and the screen to show once it is. */
public final class GameState2 {
    /** The world module runs (set when it starts, cleared on logout). */
    public static boolean active;
    /** A screen asked for while the world was not shown (0: none). */
    public static int pendingScreen;

    /**
     * Static state only; never instantiated.
     */
    private GameState2() {
    }
}

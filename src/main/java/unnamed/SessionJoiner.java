package unnamed;

import java.util.Hashtable;

/**
 * Moves the player between maps for the bot tasks and waits for the move to land.
 * A "slot" is a map (WorldMap.levelId), its "sub" the channel (GameWorldScreen.toMode).
 * A move is the same request the map's warps send (GameFacade.moveCursor), and it has
 * landed when the level changes; StateRegistry.instance counts the map loads.
 */
public final class SessionJoiner {

    /** Entry points used for each map: level -> int[] {x, y}. */
    private static final Hashtable targets = new Hashtable();

    private SessionJoiner() {
    }

    /** Whether the player stands on this map as an ordinary world map, not in a battle. */
    public static boolean isMainSlot(int level) {
        return level != 0 && level == GameFacade.instance.getLevel() && GameWorldScreen.battleType == 0;
    }

    /** Leaves a battle first when needed, then moves to the map. */
    public static boolean refreshAndJoin(int level) {
        GameFacade game = GameFacade.instance;
        int from = game.getLevel();
        if (from != 0 && !isMainSlot(from)) {
            game.resetSession();
            if (!waitForAvailable(15000L)) {
                return false;
            }
        }
        return tryJoin(level);
    }

    /** Requests the move to the map; true when the level changed in time. */
    public static boolean tryJoin(int level) {
        GameFacade game = GameFacade.instance;
        int from = game.getLevel();
        if (from == level) {
            return false;
        }
        game.moveCursor(level, 0);
        return waitForSlotChange(from, 15000L);
    }

    /** Moves to the map, entering at (x, y). */
    public static boolean moveToSlot(int level, int x, int y) {
        targets.put(new Integer(level), new int[] {x, y});
        GameFacade.instance.setViewport(x, y);
        return tryJoin(level);
    }

    /** The entry point last used for the map, or null. */
    public static int[] getSlotTarget(int level) {
        return (int[]) targets.get(new Integer(level));
    }

    /** Waits until the menu screen has been left (the world is being entered). */
    public static boolean waitUntilBusy(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameFacade.instance.isMenuState()) {
            if (!waitStep(end)) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the player stands on an ordinary world map. */
    public static boolean waitForAvailable(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!isMainSlot(GameFacade.instance.getLevel())) {
            if (!waitStep(end)) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the level differs from the given one. */
    public static boolean waitForSlotChange(int level, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameFacade.instance.getLevel() == level) {
            if (!waitStep(end)) {
                return false;
            }
        }
        return true;
    }

    /** Waits until the level or the channel differs from the given ones. */
    public static boolean waitForSlotAndSub(int level, int sub, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        GameFacade game = GameFacade.instance;
        while (game.getLevel() == level && game.getCounter() == sub) {
            if (!waitStep(end)) {
                return false;
            }
        }
        return true;
    }

    // Sleeps until the next map load or a short while, whichever comes first; false past the end.
    private static boolean waitStep(long end) {
        long left = end - System.currentTimeMillis();
        if (left <= 0L || TaskScheduler.peek() == null) {
            return false;
        }
        StateRegistry.instance.awaitChange(Math.min(left, 250L));
        return true;
    }
}

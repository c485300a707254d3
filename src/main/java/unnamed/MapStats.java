package unnamed;

/** The last map entered and the index that was selected when it was entered. */
public final class MapStats {
    /**
     * -1 until a map has been recorded.
     */
    public static int lastMap = -1;
    public static int lastIndex = -1;

    private MapStats() {
    }

    public static void record(int map, int index) {
        lastMap = map;
        lastIndex = index;
    }
}

package unnamed;

/** The entry selected in an index menu. */
public final class IndexSelectMenu {
    /**
     * The one shared instance that callers read.
     */
    public static final IndexSelectMenu peer = new IndexSelectMenu();
    private int index;

    public final int current() {
        return index;
    }
}

package unnamed;

import java.util.Vector;

/**
 * Holds session data; the constructor ignores its context, so fields keep default values.
 */
public final class SessionInfo {
    public int count;
    public Vector items;
    public String title;
    public String summary;
    public String author;
    public String link;
    public String detail;

    public SessionInfo(Context context) {
    }
}

package unnamed;

import java.util.Vector;

/** The quest texts the player received in this session. */
public final class QuestLog {
    private static QuestLog instance;
    public final Vector lines = new Vector();

    public static QuestLog getInstance() {
        // Created on the first call.
        if (instance == null) {
            instance = new QuestLog();
        }
        return instance;
    }

    public final void clear() {
        // Empties in place, so holders of lines see it empty.
        lines.removeAllElements();
    }
}

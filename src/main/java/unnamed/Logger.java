package unnamed;

/**
 * Collects log lines from the screens and the packet handlers and hands them to DebugLog
 * on flush(), which the task scheduler calls after each step and the reset calls before
 * the connection closes. It also passes player events to the running bot task first.
 */
public final class Logger {

    private static final StringBuffer pending = new StringBuffer();

    private Logger() {
    }

    public static void log(String label, String value) {
        add(label + ": " + value);
    }

    public static void logSelection(int index) {
        add(String.valueOf(index));
    }

    private static void add(String line) {
        // Lines may be added from other threads than the one flushing, so the buffer is locked.
        synchronized (pending) {
            if (pending.length() > 0) {
                // Lines are joined by newlines, with none before the first.
                pending.append('\n');
            }
            pending.append(line);
        }
    }

    public static void flush() {
        String lines;
        synchronized (pending) {
            if (pending.length() == 0) {
                return;
            }
            // Taken and emptied under the lock; DebugLog is called outside it.
            lines = pending.toString();
            pending.setLength(0);
        }
        DebugLog.log(lines);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** True when the running bot task takes the event, so that the world screen skips it. */
    public static boolean filterEvent(int playerId, int entityId, short code, String text) {
        Task2 task = TaskScheduler.peek();
        // The order differs from this method's: code first, then player and entity ids.
        return task != null && task.onEvent(code, playerId, entityId, text);
    }
}

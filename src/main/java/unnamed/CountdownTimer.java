package unnamed;

/**
 * The bot's timed re-login. After a bot reset (GameBootstrap.resetIfNeeded) the tasks arm it
 * with a delay; the account screen shows the time left; when it runs out the client connects
 * again, logs in as the player would from the server list, and the task loop resumes.
 * running: the countdown is on. confirmed: the re-login has started and the game is not back yet.
 */
public final class CountdownTimer implements Runnable {

    public static volatile boolean running;
    public static volatile boolean confirmed;
    private static long deadline;
    /**
     * Raised by every arm(); a countdown thread acts only while its own number is still the
     * latest.
     */
    private static int generation;

    private final int runGeneration;

    private CountdownTimer(int runGeneration) {
        this.runGeneration = runGeneration;
    }

    /**
     * Arming again replaces the countdown. The older thread sees a newer generation and returns at
     * its next check, so only the latest thread logs in.
     */
    public static void arm(long delayMs) {
        int gen;
        synchronized (CountdownTimer.class) {
            deadline = System.currentTimeMillis() + delayMs;
            running = true;
            confirmed = false;
            gen = ++generation;
        }
        // Started outside the lock. The new thread takes its generation from the constructor, not
        // from the shared field.
        new Thread(new CountdownTimer(gen)).start();
    }

    /** The time left as text while the countdown runs, else null. */
    public static String remainingTimeText() {
        if (!running) {
            return null;
        }
        long left = deadline - System.currentTimeMillis();
        // Rounded up, so 1500 ms left shows "0:02" and 1 ms shows "0:01"; "0:00" appears only once
        // the deadline has passed.
        return formatTime(left > 0L ? (int) ((left + 999L) / 1000L) : 0);
    }

    /** m:ss */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int s = seconds % 60;
        // No hours: 125 gives "2:05" and 3600 gives "60:00".
        return seconds / 60 + (s < 10 ? ":0" : ":") + s;
    }

    private boolean current() {
        return this.runGeneration == generation;
    }

    public final void run() {
        long left;
        while ((left = deadline - System.currentTimeMillis()) > 0L) {
            if (!current()) {
                return;
            }
            // Sleeps at most one second, so a replaced thread stops within about a second.
            CountLatch.pause(Math.min(left, 1000L));
        }
        // The check and the flag change happen under the same lock as arm(). Either this thread
        // stops, or a later arm() takes over after it.
        synchronized (CountdownTimer.class) {
            if (!current()) {
                return;
            }
            running = false;
            confirmed = true;
        }
        SocketClient client = SocketClient.getInstance();
        if (!client.isConnected()) {
            client.connect(SocketClient.address);
            // Waits up to 20 s for the connection, checking every 200 ms. Login is tried only if
            // the connection came up.
            long until = System.currentTimeMillis() + 20000L;
            while (!client.isConnected() && System.currentTimeMillis() < until && current()) {
                CountLatch.pause(200L);
            }
        }
        if (client.isConnected() && current()) {
            Game.showMessage(StringTable.loginMessage);
            AccountScreen.getInstance().lastTime = System.currentTimeMillis();
            AccountScreen.getInstance().login();
            long until = System.currentTimeMillis() + 60000L;
            // Waits up to 60 s for the game to leave the state GameBootstrap.isInDlState reports.
            while (GameBootstrap.isInDlState() && System.currentTimeMillis() < until && current()) {
                CountLatch.pause(500L);
            }
        }
        // Also reached after a failed connect. The task loop restarts only when the client is out
        // of that state; otherwise it stays stopped until something arms the countdown again.
        if (current()) {
            confirmed = false;
            if (!GameBootstrap.isInDlState()) {
                TaskScheduler.startLoop();
            }
        }
    }
}

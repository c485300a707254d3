package unnamed;

/**
 * Bot task for the world mini-game rounds (GameScreen2). While it runs GameScreen2 leaves
 * the command panel to it: when the player's round comes (setActive), it asks for the next
 * round; between rounds it pushes the roaming task (AutoPlayTask), which comes back when a
 * round waits (getSpeedMode 2) or hands over when none came for too long (1).
 */
public final class AutoPlayer extends Task2 {

    private static AutoPlayer instance;
    /**
     * Set from outside the task loop and read in doStep and getSpeedMode; volatile makes each
     * write visible to the loop.
     */
    private static volatile boolean active;
    private static volatile boolean recovering;
    private static byte[][] pendingData;

    private long deadline;

    public AutoPlayer() {
        instance = this;
        resetDeadline();
    }

    public static AutoPlayer getInstance() {
        return instance;
    }

    /** A round ended well and the next one is being set up. */
    public static boolean isRecovering() {
        return recovering;
    }

    /** The player's round has come (true) or has gone (false). */
    public static void setActive(boolean on) {
        active = on;
    }

    /** The frames of the round being played. */
    public static void setPendingData(byte[][] data) {
        pendingData = data;
    }

    /** A round ended well: the auto-player starts over. */
    public static void restartCurrent() {
        AutoPlayer player = instance;
        if (player != null) {
            recovering = true;
            player.resetDeadline();
        }
    }

    public void resetDeadline() {
        // 180000 ms is 3 minutes without a round before getSpeedMode returns 1.
        this.deadline = System.currentTimeMillis() + 180000L;
    }

    /** For the task above: 0 go on, 2 come back (a round waits), 1 hand over (none came). */
    public int getSpeedMode() {
        if (active) {
            return 2;
        }
        return System.currentTimeMillis() > this.deadline ? 1 : 0;
    }

    protected void doStep() {
        // A newer AutoPlayer has replaced this one, so this one leaves the stack.
        if (instance != this) {
            TaskScheduler.popTask();
            return;
        }
        if (active) {
            // The flags are cleared before the request is sent, so a setActive(true) for the next
            // round is not overwritten afterwards.
            active = false;
            recovering = false;
            pendingData = null;
            GameFacade.instance.requestNext();
            resetDeadline();
            return;
        }
        // While a round is being set up, no roaming task is pushed; the step waits for setActive.
        if (!recovering) {
            TaskScheduler.pushTask(AutoPlayTask.createInstance());
        }
    }

    protected void onDetach() {
        // Cleared only if no newer instance has taken over.
        if (instance == this) {
            instance = null;
        }
    }
}

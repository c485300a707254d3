package unnamed;

/**
 * Bot task that takes the player to a chosen map (defaultSlot, typed in ScreenCommand's
 * prompt): it first runs the check-in (ConnectionChecker.diagnose) and ends with its error
 * when that fails, then joins the map and ends there.
 */
public final class ConnectScreen extends Task2 {

    public static int defaultSlot;

    private final int slot;
    private boolean checked;

    private ConnectScreen(int slot) {
        this.slot = slot;
    }

    public static void start() {
        TaskScheduler.pushTask(new ConnectScreen(defaultSlot));
    }

    protected void doStep() {
        GameFacade game = GameFacade.instance;
        if (game.isOnAccountScreen()) {
            return;
        }
        if (!this.checked) {
            String error = ConnectionChecker.diagnose();
            if (error != null) {
                TaskScheduler.clearStack();
                MessageFilter.sendToServer(error);
                return;
            }
            this.checked = true;
        }
        if (game.getLevel() == this.slot) {
            TaskScheduler.popTask();
            return;
        }
        if (SessionJoiner.refreshAndJoin(this.slot)) {
            CountLatch.pause(1000L);
        } else if (isTimeoutExpired(180000L)) {
            onSecondaryError();
        }
    }

    public String toString() {
        return String.valueOf(this.slot);
    }
}

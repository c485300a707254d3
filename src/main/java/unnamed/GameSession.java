package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Keeper task of the bot session (Session): while the session is open it watches the
 * connection and, when the client has lost it, resets to the login and arms the timed
 * re-login (CountdownTimer). The HUD shows how long the session has run.
 */
public final class GameSession extends Task2 {

    /**
     * Runs once a second (tickInterval is in ms).
     */
    GameSession() {
        this.tickInterval = 1000L;
    }

    protected void doStep() {
        // A session replaced by a newer login, or closed by logout, no longer matches, so its
        // keeper leaves the stack.
        if (Session.getCurrent() != this) {
            TaskScheduler.popTask();
            return;
        }
        // Arms the re-login only once: not while the countdown runs and not after it was
        // confirmed.
        if (!SocketClient.getInstance().isConnected() && !CountdownTimer.running && !CountdownTimer.confirmed) {
            GameBootstrap.resetIfNeeded();
            // 16000 ms, so the re-login comes about 16 s later.
            CountdownTimer.arm(16000L);
        }
    }

    protected void paint(Graphics g, int y) {
        // Elapsed whole seconds since startTime; e.g. 125400 ms gives 125.
        MainHud.drawText(g, CountdownTimer.formatTime((int) ((System.currentTimeMillis() - this.startTime) / 1000L)), y);
    }

    /** Draws the open session's line under the HUD; returns the next line's y. */
    public static int drawStatus(Graphics g, int y) {
        GameSession session = Session.getCurrent();
        if (session == null) {
            return y;
        }
        session.paint(g, y);
        // One HUD line is 14 pixels high.
        return y + 14;
    }
}

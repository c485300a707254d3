package unnamed;

import javax.microedition.lcdui.Graphics;

/** HUD line of the timed re-login (CountdownTimer): the time left while it counts down. */
public final class TimedRetryTask {

    private TimedRetryTask() {
    }

    /** Draws the line when the countdown runs; returns the next line's y. */
    public static int draw(Graphics g, int y) {
        String left = CountdownTimer.remainingTimeText();
        if (left == null) {
            return y;
        }
        MainHud.drawText(g, left, y);
        return y + 14;
    }
}

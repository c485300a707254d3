package unnamed;

import javax.microedition.lcdui.Graphics;

/** Last HUD line: the debug log's current context, when the log is on. */
public final class Footer {

    private Footer() {
    }

    /** Draws the line; returns the next line's y. */
    public static int draw(Graphics g, int y) {
        String context = DebugLog.context;
        if (!DebugLog.enabled || context == null || context.length() == 0) {
            // Nothing drawn: y comes back unchanged, so no blank line is left.
            return y;
        }
        MainHud.drawText(g, context, y);
        // The footer line takes 14 pixels.
        return y + 14;
    }
}

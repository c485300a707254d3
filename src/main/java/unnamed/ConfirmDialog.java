package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A request of another player (trade, team, duel ...) waiting on the chat screen for an answer:
 * a title, a text, and the commands that accept or decline it.
 */
public final class ConfirmDialog {

    public String title;
    /** Kind of the request, as the caller gives it. */
    public int kind;
    public MenuItem accept;
    public MenuItem decline;
    public boolean modal;
    /** Kept until it is answered, also when the chat screen is left. */
    public boolean persistent;
    private Vector lines = new Vector();

    public ConfirmDialog(String title, int kind, MenuItem accept, MenuItem decline, boolean modal) {
        this.title = title;
        this.kind = kind;
        this.accept = accept;
        this.decline = decline;
        this.modal = modal;
    }

    public final void setText(String text) {
        lines = Game.font.wrapText(text, Game.screenWidth - 4 * ScreenBase.cellSize);
    }

    /** Draws the request as a box in the middle of the screen. */
    public final void paint(Graphics g) {
        int lineHeight = Game.font.getLineHeight();
        int width = Game.screenWidth - 2 * ScreenBase.cellSize;
        int height = (lines.size() + 2) * lineHeight;
        int x = ScreenBase.cellSize;
        int y = (Game.screenHeight - height) / 2;
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(0xffffff);
        g.drawRect(x, y, width - 1, height - 1);
        Game.font.drawText(g, title, Game.screenWidth / 2, y + lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < lines.size(); i++) {
            Game.font.drawText(g, (String) lines.elementAt(i), x + ScreenBase.cellSize, y + (i + 1) * lineHeight + lineHeight / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
    }
}

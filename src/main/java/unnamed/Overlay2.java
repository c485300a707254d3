package unnamed;

import javax.microedition.lcdui.Graphics;

/** The layer of screen objects (ScreenObject.register(): particle effects ...) over the world. */
public final class Overlay2 {

    private Overlay2() {
    }

    public static void update() {
        // Backwards, with the size rechecked, since an update may remove effects from the list.
        for (int i = Game.effects.size() - 1; i >= 0; i--) {
            if (i < Game.effects.size()) {
                ((ScreenObject) Game.effects.elementAt(i)).update();
            }
        }
    }

    public static void paint(Graphics g) {
        for (int i = 0; i < Game.effects.size(); i++) {
            // The clip is reset before each effect so one effect's clip does not cut off the next.
            Game.resetClip(g);
            ((ScreenObject) Game.effects.elementAt(i)).paint(g);
        }
    }
}

/*
 * Supplies update and paint hooks, the latter given a Graphics context, that change no state and
 * draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseView {
    private static int opaque;

    public void update() {
        if (opaque != opaque) {
            int value = opaque;
        }
    }

    public void paint(Graphics graphics) {
        if (opaque != opaque) {
            int value = opaque;
        }
    }
}

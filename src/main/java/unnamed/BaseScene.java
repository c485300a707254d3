/*
 * Empty scene base class whose overrides only forward to ScreenBase, except onHide, which does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScene extends ScreenBase {

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }
}

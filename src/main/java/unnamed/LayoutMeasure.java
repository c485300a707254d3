package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Where the HUD text starts (MainHud): under the game's top bar, or at the top on the board
 * screen and when the info lines are hidden. The bar height is measured once per layout;
 * reset() (AccountScreen.loadAssets) measures it again.
 */
public final class LayoutMeasure {

    /**
     * -1 means not measured since the last reset.
     */
    private static int top = -1;

    private LayoutMeasure() {
    }

    public static void reset() {
        top = -1;
    }

    public static int layout(Graphics g, boolean onMap, boolean hideInfo) {
        if (top < 0) {
            // Read only on the first call after reset; a later change of the bar needs reset().
            top = Game.barHeight;
        }
        return onMap || hideInfo ? 0 : top;
    }
}

package unnamed;

import javax.microedition.lcdui.Displayable;

/** Tells the game canvas apart from the LCDUI forms the bot menus put on screen. */
public final class MenuController2 {

    private MenuController2() {
    }

    /** Whether the displayable is the game canvas. */
    public static boolean isScreen(Displayable displayable) {
        // Any other displayable, null included, gives false.
        return displayable instanceof Game;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The catalogue of bot options offered in the option menu (OptionMenu): one title per id
 * (StringTable.catalogTitles); one of them can be chosen, and the HUD shows its title.
 */
public final class Catalog {

    public static final int[] itemIds;
    public static final String[] itemTitles = StringTable.catalogTitles;
    private static int current = -1;

    static {
        itemIds = new int[itemTitles.length];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = i;
        }
    }

    private Catalog() {
    }

    public static String itemTitle(int id) {
        return id >= 0 && id < itemTitles.length ? itemTitles[id] : "";
    }

    /** The chosen id, or -1. */
    public static int currentItem() {
        return current;
    }

    /** Chooses the id; choosing the chosen one again clears the choice. */
    public static void selectItem(int id) {
        current = current == id ? -1 : id;
    }

    /** Draws the chosen title; returns the next line's y. */
    public static int draw(Graphics g, int y) {
        if (current < 0) {
            return y;
        }
        MainHud.drawText(g, itemTitle(current), y);
        return y + 14;
    }
}

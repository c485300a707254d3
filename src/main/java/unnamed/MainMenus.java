package unnamed;

import java.util.Vector;

/** The main menu of the online world, and the entries it shares with the home screen's menu. */
public final class MainMenus {

    /** GameWorldScreen.onKeyReleased commands. */
    private static final int CMD_ACTIONS = 1;
    /**
     * Command ids handled by GameWorldScreen.onKeyReleased; both places must agree.
     */
    private static final int CMD_WORLD_MAP = 2;

    private MainMenus() {
    }

    /** The entries every world menu starts with: the action ring and the world map. */
    public static void addBaseItems(Vector items) {
        GameWorldScreen world = GameWorldScreen.getInstance();
        items.addElement(new MenuItem(StringTable.actionLabel, CMD_ACTIONS, world));
        items.addElement(new MenuItem(StringTable.mapLabel, CMD_WORLD_MAP, world));
    }

    /** Opens the world's main menu. */
    public static void openMain() {
        Vector items = new Vector();
        addBaseItems(items);
        // The back command goes last, after the shared entries.
        items.addElement(GameWorldScreen.getInstance().backCommand);
        Game.showMenu(StringTable.mainMenuLabel, items);
    }
}

package unnamed;

/**
 * A server option menu that an automation step waits for: while active, the next menu
 * (GameController.showOptions) is kept here instead of being shown, and the wait ends.
 */
final class PlaylistState {

    static boolean active;
    static int menuId;
    static byte menuType;
    static String[] labels;

    private PlaylistState() {
    }

    static boolean setStateIfActive(int id, byte type, String[] menuLabels) {
        // Not waiting: the caller shows the menu as usual.
        if (!active) {
            return false;
        }
        menuId = id;
        menuType = type;
        labels = menuLabels;
        // One menu per wait; later menus are shown again.
        active = false;
        return true;
    }
}

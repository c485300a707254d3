package unnamed;

/** The status line text; TileMapScreen.resetStatus clears it. */
final class StatusBar {

    static String message = "";

    private StatusBar() {
    }
}

package unnamed;

/** The profile text; TileMapScreen.resetStatus clears it. */
final class ProfileText {

    /**
     * Starts empty rather than null.
     */
    static String text = "";

    private ProfileText() {
    }
}

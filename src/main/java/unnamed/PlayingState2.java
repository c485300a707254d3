package unnamed;

/** The game mode chosen on LevelSelectScreen before the server request is sent. */
final class PlayingState2 {

    static byte selectedMode;

    private PlayingState2() {
    }
}

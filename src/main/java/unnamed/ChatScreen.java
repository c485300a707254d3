package unnamed;

/** The chat screen shown over the world (none while null). */
public final class ChatScreen {
    public static GameScreen3 instance;

    private ChatScreen() {
    }
}

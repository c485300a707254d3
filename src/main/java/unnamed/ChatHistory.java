package unnamed;

/** The chat line the player picked from the history (null: none). */
public final class ChatHistory {
    private static ChatHistory instance;
    public String selection;

    public static ChatHistory getInstance() {
        if (instance == null) {
            instance = new ChatHistory();
        }
        return instance;
    }
}

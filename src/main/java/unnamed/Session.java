package unnamed;

/** The bot's session with the game, opened and closed from the bot's main menu (MainMenu). */
public final class Session {

    private static GameSession current;

    private Session() {
    }

    /** The open session, or null. */
    public static synchronized GameSession getCurrent() {
        return current;
    }

    /** Opens a session: its keeper task goes on the task stack. */
    public static synchronized void login() {
        // A new login replaces the old session; the old keeper sees this on its next step and pops
        // itself.
        current = new GameSession();
        TaskScheduler.pushTask(current);
    }

    public static synchronized void logout() {
        // The keeper sees null on its next step and leaves the stack.
        current = null;
    }
}

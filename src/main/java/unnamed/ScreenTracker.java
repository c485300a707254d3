package unnamed;

/**
 * Remembers which screen became current and when: GameScreen3.show() reports every switch here.
 */
public final class ScreenTracker
{
    public static final ScreenTracker instance = new ScreenTracker();

    /** The screen shown last, and the time it was shown (ms). */
    public GameScreen3 screen;
    public long shownAt;

    /** How many switches so far. */
    public int changes;

    private ScreenTracker()
    {
    }

    public final void onScreenChanged()
    {
        // Reads Game.currentScreen, so it must be called after the switch is made.
        screen = Game.currentScreen;
        shownAt = System.currentTimeMillis();
        changes++;
    }
}

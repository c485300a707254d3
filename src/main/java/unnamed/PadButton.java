package unnamed;

/**
 * The on-screen direction pad of the board skin: BoardPainter.layoutButtons places its four buttons
 * (up, left, down, right) from their size; the skin frees the screen slot when it changes.
 */
final class PadButton
{
    static GameScreen3 instance;

    /** Size of one pad button. */
    static int buttonWidth;
    static int buttonHeight;

    /**
     * Static slots only; never instantiated.
     */
    private PadButton()
    {
    }
}

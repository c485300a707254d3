package unnamed;

/**
 * Screen slot of the board skin; BoardPainter frees it (instance = null) when the skin changes.
 */
final class OptionsScreen
{
    static GameScreen3 instance;

    private OptionsScreen()
    {
    }
}

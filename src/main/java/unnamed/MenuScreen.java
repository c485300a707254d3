package unnamed;

/**
 * Screen slot of the board skin; BoardPainter frees it (instance = null) when the skin changes.
 */
final class MenuScreen
{
    static GameScreen3 instance;

    private MenuScreen()
    {
    }
}

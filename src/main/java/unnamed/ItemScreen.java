package unnamed;

/**
 * The item grid of the board skin: its icon sheet (drawn by BoardPainter for grids and list flags)
 * and the screen slot the skin frees.
 */
final class ItemScreen
{
    static GameScreen3 instance;
    static TileSheet iconSheet;

    private ItemScreen()
    {
    }
}

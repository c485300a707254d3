package unnamed;

/**
 * The on-screen direction pad of the board skin: BoardPainter.layoutButtons places its four buttons
 * (up, left, down, right) and their labels; the skin frees the screen slot when it changes.
 */
final class PadButton
{
    static GameScreen3 instance;
    static Point3[] buttonCenters;
    static Point3[] buttonEdges;
    static Point3[] labelPositions;

    private PadButton()
    {
    }
}

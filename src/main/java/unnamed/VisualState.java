package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Background images of the board skin, loaded from the archive by BoardPainter.
 */
final class VisualState
{
    static Image background;
    static Image tileRenderer;
    static TileSheet backgroundRenderer;

    private VisualState()
    {
    }
}

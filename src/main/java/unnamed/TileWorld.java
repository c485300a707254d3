package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The tile world of the board skin: the two tile images BoardPainter loads from the archive, and its
 * screen slot (the status badge moves down while it is the current screen).
 */
final class TileWorld
{
    static GameScreen3 instance;
    static final Image[] tileImages = new Image[2];

    private TileWorld()
    {
    }
}

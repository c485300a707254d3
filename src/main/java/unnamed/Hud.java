package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Soft-key bar and status metrics of the board skin (BoardPainter.layoutSoftKeys fills them).
 */
final class Hud
{
    /** Height of the soft-key bar. */
    static int barHeight;

    /** Height of a header/list line. */
    static int lineHeight;

    /** Width of one soft-key tile. */
    static int buttonWidth;

    /** Scroll of the skin's lists, reset with the soft-key layout. */
    static int scrollOffset;

    /** Badge of the unread counter, and the back/next arrows of the status line. */
    static Image counterIcon;
    static Image leftIcon;
    static Image rightIcon;

    /**
     * Static metrics only; they stay zero until layoutSoftKeys fills them.
     */
    private Hud()
    {
    }
}

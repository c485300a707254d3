package unnamed;

/**
 * Style of the form window (ItemListScreen2): one title tab drawn by BoardPainter.drawElement, which
 * takes the tab step, the tab height and the tabs' blink timers and frames.
 */
final class Skin
{
    private static Skin instance;

    /** Height of the title tab. */
    static int titleHeight = ScreenBase.fontHeight + 2 * ScreenBase.padding;

    /** Step between title tabs (a form has one tab). */
    int frameColor;

    /** Blink timer and frame of each title tab. */
    int[] titleColor = new int[1];
    int[] titleBackground = new int[1];

    private Skin()
    {
    }

    static Skin getInstance()
    {
        if (instance == null)
            instance = new Skin();
        return instance;
    }
}

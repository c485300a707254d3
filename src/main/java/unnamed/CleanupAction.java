/*
 * Task whose run2 only triggers GameWorldScreen.resetGame; the screen passed in is ignored.
 */
package unnamed;

final class CleanupAction
    implements Task
{

    private static int guardValue;

    CleanupAction(GameWorldScreen screen)
    {
    }

    @Override
    public final void run2()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        GameWorldScreen.resetGame();
    }
}

/*
 * Task that closes the Behavior instance and opens RingScreen over the current screen for the
 * stored itemId.
 */
package unnamed;

final class ItemSelectAction
    implements Task
{

    private short itemId;
    private static int guardValue;

    public ItemSelectAction(GameWorldScreen screen, short itemId)
    {
        this.itemId = itemId;
    }

    @Override
    public final void run2()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        Behavior.getInstance().close();
        RingScreen.getInstance().open(Game.currentScreen, itemId);
    }
}

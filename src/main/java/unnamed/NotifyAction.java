/*
 * When run, sends the item's id as a short through the shared PacketSender and then clears the
 * current dialog; the screen passed to the constructor is not kept.
 */
package unnamed;

final class NotifyAction implements Task {

    private static int opaqueGuard;

    private final ItemRecord item;

    NotifyAction(GameWorldScreen screen, ItemRecord item) {
        this.item = item;
    }

    @Override
    public final void run2() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        PacketSender.getInstance().sendShort(item.id);
        Game.clearDialog();
    }

}

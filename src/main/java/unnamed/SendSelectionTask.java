/*
 * Sends the stored amount and slot together with the alert screen's current selected index, then
 * logs that index and repaints everything. The selection is read separately for sending and for
 * logging. The Context argument is not kept.
 */
package unnamed;

/**
 * Sends the stored values with the active screen's selected index.
 */
final class SendSelectionTask implements Task
{
    SendSelectionTask(Context context, int amount, byte slot)
    {
        this.amount = amount;
        this.slot = slot;
    }

    @Override
    public final void run2()
    {
        int i = guard;
        ProtocolSender.getInstance().sendIntByteInt(amount, slot, Game.alertScreen.getSelectedIndex());
        Logger.logSelection(Game.alertScreen.getSelectedIndex());
        Game.repaintAll();
    }

    private static int guard;
    private final int amount;
    private final byte slot;

}

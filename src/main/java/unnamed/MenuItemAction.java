/*
 * Sends the chosen menu entry as four values: menu id, kind, the provider's selected index read at
 * run time, and the payload byte at this entry's index.
 */
package unnamed;

final class MenuItemAction implements Task {
    private BuildMenuAction owner;
    private final int index;
    private final byte kind;
    private final int menuId;
    private final byte[] payload;

    MenuItemAction(BuildMenuAction owner, int menuId, byte kind, byte[] payload, int index) {
        this.owner = owner;
        this.menuId = menuId;
        this.kind = kind;
        this.payload = payload;
        this.index = index;
    }

    @Override
    public final void run2() {
        ProtocolSender.getInstance().sendQuad(this.menuId, this.kind, this.owner.provider.selectedIndex, this.payload[this.index]);
    }
}

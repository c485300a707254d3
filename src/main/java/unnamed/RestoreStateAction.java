/*
 * Copies the map editor's current cursor position into its last-position fields, then buys the
 * object in the stored slot with the stored message, all on the editor held by the owning
 * StartLevelAction.
 */
package unnamed;

final class RestoreStateAction implements Task {
    private StartLevelAction owner;
    private final int slot;
    private final String message;

    RestoreStateAction(StartLevelAction owner, int slot, String message) {
        this.owner = owner;
        this.slot = slot;
        this.message = message;
    }

    @Override
    public final void run2() {
        MapEditor.setLastX(this.owner.cache, MapEditor.getCursorX(this.owner.cache));
        MapEditor.setLastY(this.owner.cache, MapEditor.getCursorY(this.owner.cache));
        MapEditor.buyObject(this.owner.cache, this.slot, this.message);
    }
}

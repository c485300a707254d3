/*
 * When run, it shows a confirmation through Game.showConfirm with StringTable.refreshText and a
 * new ScreenRefresh task.
 */
package unnamed;

final class RegisterRefreshAction implements Task {

    private static int guard;

    RegisterRefreshAction(ShowMenuAction core) {
    }

    @Override
    public final void run2() {
        // never true
        if (guard != guard) {
            int current = guard;
        }

        Game.showConfirm(StringTable.refreshText, new ScreenRefresh(this));
    }
}

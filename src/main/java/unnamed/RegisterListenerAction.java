/*
 * Shows a confirmation with the reset label, passing a new ResetGameAction as its action.
 */
package unnamed;

final class RegisterListenerAction implements Task {
    RegisterListenerAction(GameScreen4 gameScreen4) {
    }

    @Override
    public final void run2() {
        Game.showConfirm(StringTable.resetLabel, new ResetGameAction(this));
    }
}

package unnamed;

final class RegisterListenerAction implements Task {
    RegisterListenerAction(GameScreen4 gameScreen4) {
    }

    @Override
    public final void run2() {
        Game.registerAction(StringTable.resetLabel, new ResetGameAction(this));
    }
}

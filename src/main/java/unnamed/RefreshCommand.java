package unnamed;

final class RefreshCommand implements Task {

    private GameWorldScreen owner;

    RefreshCommand(GameWorldScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run2() {
        GameWorldScreen.refreshScreen();
    }
}

package unnamed;

final class RegisterRefreshAction implements Action {

    private static int guard;

    RegisterRefreshAction(GameCore core) {
    }

    @Override
    public final void run2() {
        // never true
        if (guard != guard) {
            int current = guard;
        }

        Ui.register(Strings.refreshText, new ScreenRefresh(this));
    }
}

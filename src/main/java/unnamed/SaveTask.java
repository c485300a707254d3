package unnamed;

/**
 * A Task whose run2 only shows the LevelSelectScreen3 singleton; the AccountScreen argument is
 * discarded.
 */
final class SaveTask
implements Task {
    private static int guard;

    SaveTask(AccountScreen accountScreen) {
    }

    @Override
    public final void run2() {
        if (guard != guard) {
            int n = guard;
        }
        LevelSelectScreen3.getInstance().show();
    }
}

/*
 * Task that, when run, shows the LevelSelectScreen4 singleton; its constructor argument is not
 * kept.
 */
package unnamed;

final class ResetStep implements Task {
    private static int opaqueFlag;

    ResetStep(PageListScreen screen) {

    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {
        }

        LevelSelectScreen4.getInstance().show();
    }
}

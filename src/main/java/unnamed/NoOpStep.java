/*
 * Task whose run2 performs no action and which keeps no reference to its constructor argument.
 */
package unnamed;

final class NoOpStep implements Task {
    private static int opaqueFlag;

    NoOpStep(GameController controller) {

    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {
        }
    }
}

/*
 * Task whose run does nothing; its constructor keeps none of its argument.
 */
package unnamed;

final class EmptyCommand implements Task {

    EmptyCommand(WorldMap actionGetter) {
    }

    @Override
    public final void run2() {
        // Do nothing
    }
}

/*
 * Runs as a Task that forwards the three ints given at construction, unchanged and in the same
 * order, to the PacketSender singleton's sendBytePair.
 */
package unnamed;

final class DispatchCommand implements Task {
    private final int thirdArg;
    private final int firstArg;
    private static int guardToken;
    private final int secondArg;

    DispatchCommand(GameWorldScreen owner,
                    int firstArg,
                    int secondArg,
                    int thirdArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run2() {
        if (DispatchCommand.guardToken != DispatchCommand.guardToken) {
            int g = DispatchCommand.guardToken;
        }
        // Sends on every run, so running the same command twice sends the same triple twice.
        PacketSender.getInstance().sendBytePair(this.firstArg, this.secondArg, this.thirdArg);
    }
}

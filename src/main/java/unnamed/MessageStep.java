/*
 * Task that, when run, opens the stored tile through GameScreen.openCell for the session it was
 * built with.
 */
package unnamed;

final class MessageStep implements Task {
    private static int opaqueFlag;

    private final TimedTile message;

    private GameScreen session;

    MessageStep(GameScreen session, TimedTile message) {
        this.session = session;
        this.message = message;
    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {

        }

        GameScreen.openCell(this.session, message);
    }
}

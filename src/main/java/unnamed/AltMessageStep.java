/*
 * Task that, when run, passes the session and tile stored at construction to GameScreen.openCell
 * and does nothing else.
 */
package unnamed;

final class AltMessageStep implements Task {
    private GameScreen session;

    private static int opaqueFlag;

    private final TimedTile message;

    AltMessageStep(GameScreen session, TimedTile message) {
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

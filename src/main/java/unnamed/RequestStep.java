/*
 * Task that sends a unit action for GameScreen's pending action cell with the stored Point3's z
 * value, then advances the session's pending move.
 */
package unnamed;

final class RequestStep implements Task {
    private static int opaqueFlag;

    private final Point3 request;

    private GameScreen session;

    RequestStep(GameScreen session, Point3 request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {

        }

        // The send uses the shared pending cell, so it goes out before advancePendingMoveOf moves
        // the session on.
        GameScreen.sendUnitActionOf(this.session, GameScreen.pendingActionCell, this.request.z);
        GameScreen.advancePendingMoveOf(this.session);
    }
}

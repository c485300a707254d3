package unnamed;

final class AltMessageStep implements Task {
    private GameScreen session;

    private static int opaqueFlag;

    private final Cell message;

    AltMessageStep(GameScreen session, Cell message) {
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

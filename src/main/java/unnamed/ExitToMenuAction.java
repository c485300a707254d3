package unnamed;

final class ExitToMenuAction implements Action {
    ExitToMenuAction(PacketHandler4 packetHandler4) {
    }

    @Override
    public final void run2() {
        Game.shutdownSession();
        PacketWriter.getInstance().sendFlag(Mode.current);
    }
}

package unnamed;

final class ExitToMenuAction implements Task {
    ExitToMenuAction(PacketHandler4 packetHandler4) {
    }

    @Override
    public final void run2() {
        Game.shutdownSession();
        PacketWriter.getInstance().sendFlag(Mode.current);
    }
}

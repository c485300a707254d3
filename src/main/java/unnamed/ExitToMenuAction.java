/*
 * Closes the current screen, then sends the current sub-mode flag through the packet writer.
 */
package unnamed;

final class ExitToMenuAction implements Task {
    ExitToMenuAction(PacketHandler4 packetHandler4) {
    }

    @Override
    public final void run2() {
        Game.closeScreen();
        PacketWriter.getInstance().sendFlag(BaseScreen2.subMode);
    }
}

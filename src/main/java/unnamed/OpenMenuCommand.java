package unnamed;

final class OpenMenuCommand implements Task {

    OpenMenuCommand(CarouselMenu menuScreen) {
    }

    @Override
    public final void run2() {
        PacketSender.getInstance().sendByteAction(GameWorldScreen.currentLevel, GameWorldScreen.toMode);
    }
}

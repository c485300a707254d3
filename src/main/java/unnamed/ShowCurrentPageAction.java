package unnamed;

import main.GameMidlet;

final class ShowCurrentPageAction implements Task {
    private PageListScreen screen;

    ShowCurrentPageAction(PageListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run2() {
        PageInfo page = (PageInfo) this.screen.pages.elementAt(this.screen.state);
        PacketWriter.getInstance().sendLevelPage(this.screen.level, page.pageNumber, GameMidlet.player.id);
        Game.repaintAll();
    }
}

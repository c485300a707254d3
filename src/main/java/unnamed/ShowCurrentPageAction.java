/*
 * Sends the screen's level, the number of the page at the screen's state index, and the input
 * dialog's text, then repaints.
 */
package unnamed;

final class ShowCurrentPageAction implements Task {
    private PageListScreen screen;

    ShowCurrentPageAction(PageListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run2() {
        // state is used as an index into pages, so it must lie within the vector's size or
        // elementAt throws.
        PageInfo page = (PageInfo) this.screen.pages.elementAt(this.screen.state);
        PacketWriter.getInstance().sendByteByteString(this.screen.level, page.pageNumber, Game.inputDialog.getText());
        Game.repaintAll();
    }
}

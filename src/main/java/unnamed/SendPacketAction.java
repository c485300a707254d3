/*
 * Sends the screen's level, its last selection narrowed to a byte and the current text of
 * Game.inputDialog, then closes the screen.
 */
package unnamed;

final class SendPacketAction implements Task {
   private PageListScreen screen;

   SendPacketAction(PageListScreen screen_param) {
      this.screen = screen_param;
   }

   @Override
   public final void run2() {
      // The narrowing keeps the low 8 bits, so a selection of 257 would be sent as 1.
      byte lastSelected = (byte) this.screen.lastSelected;
      PacketWriter.getInstance().sendByteByteString(this.screen.level, lastSelected, Game.inputDialog.getText());
      Game.closeScreen();
   }
}

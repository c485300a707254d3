/*
 * Sends the source command's dialog type byte and entity id short through the ProtocolSender
 * singleton, reading both fields when run rather than at construction.
 */
package unnamed;

final class ApplyPositionAction implements Task {
   private static int guard;

   private OpenDialogCommand source;

   ApplyPositionAction(OpenDialogCommand source) {
      this.source = source;
   }

   @Override
   public final void run2() {
      int cguard = guard;
      ProtocolSender sender = ProtocolSender.getInstance();
      byte kind = this.source.dialogType;
      short layer = this.source.entityId;
      sender.sendByteShort(kind, layer);
   }
}

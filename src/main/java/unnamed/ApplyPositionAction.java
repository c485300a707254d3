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
      int kind = this.source.kind;
      int layer = this.source.layer;
      sender.sendIntByte(kind, layer);
   }
}

/*
 * Holds a layer and an x, y pair captured at construction and sends all three through
 * PacketSender's sendTripleMix when run.
 */
package unnamed;

final class SetPositionAction implements Task {
   private int y;
   private static int guard;
   private int x;
   private int layer;

   public SetPositionAction(GameWorldScreen screen, int layer, int x, int y) {
      this.layer = layer;
      this.x = x;
      this.y = y;
   }

   @Override
   public final void run2() {
      int cguard = guard;
      PacketSender.getInstance().sendTripleMix(this.layer, this.x, this.y);
   }
}

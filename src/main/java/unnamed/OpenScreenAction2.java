/*
 * Each run calls Game.showConfirm with the stored name and a newly made TableSetupStep for the
 * stored screen; it does the same as OpenPageAction.
 */
package unnamed;

final class OpenScreenAction2 implements Task {
   private String name;
   private TileMapScreen screen;
   private static int opaqueFlagJ;

   public OpenScreenAction2(TileMapScreen screen, String name) {
      this.screen = screen;
      this.name = name;
   }

   @Override
   public final void run2() {
      Game.showConfirm(this.name, new TableSetupStep(this.screen));
   }
}

/*
 * Runs by passing the stored name to Game.showConfirm along with a new TableSetupStep built on the
 * stored screen, so each run gets a fresh step object.
 */
package unnamed;

final class OpenPageAction implements Task {
   private static int opaqueFlagK;
   private String name;
   private TileMapScreen screen;

   public OpenPageAction(TileMapScreen screen, String name) {
      this.screen = screen;
      this.name = name;
   }

   @Override
   public final void run2() {
      Game.showConfirm(this.name, new TableSetupStep(this.screen));
   }
}

/*
 * Its only effect when run is a call to WorldMap.selectNextTarget.
 */
package unnamed;

final class ShutdownAction implements Task {
   private static int opaqueFlagB;

   ShutdownAction(WorldMap unused) {
   }

   @Override
   public final void run2() {
      WorldMap.selectNextTarget();
   }
}

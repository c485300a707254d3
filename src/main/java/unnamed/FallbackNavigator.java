/*
 * Task whose run2 simply hands control to GameBootstrap.resetGame, so running this task restarts
 * the game.
 */
package unnamed;

public final class FallbackNavigator implements Task {
   private static int opaqueMarker;

   @Override
   public final void run2() {
      if(opaqueMarker != opaqueMarker || opaqueMarker != opaqueMarker) {
         ;
      }

      GameBootstrap.resetGame();
   }
}

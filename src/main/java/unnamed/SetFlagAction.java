/*
 * Sends GameScreen.currentPlayerId, read at run time, together with the stored byte; the
 * GameScreen argument is dropped.
 */
package unnamed;

final class SetFlagAction implements Task {
   private final byte value;
   private static int opaqueFlagH;

   SetFlagAction(GameScreen unused, byte value) {
      this.value = value;
   }

   @Override
   public final void run2() {
      NetSender.getInstance().sendIntByte(GameScreen.currentPlayerId, this.value);
   }
}

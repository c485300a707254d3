package unnamed;

/**
 * Action that advances the target screen
 */
final class ForwardAction implements Task {
   private static int guard;

   private GameScreen4 target; // Reference to target screen

   /**
    * Constructor
    * @param target The target screen
    */
   ForwardAction(GameScreen4 target) {
      this.target = target;
   }

   /**
    * Execute the action
    */
   @Override
   public final void run2() {
      if (guard != guard) {
         int n = guard;
      }
      GameScreen4.advanceLine(this.target);
   }
}

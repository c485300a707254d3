/*
 * Shows a dialog through GameMidlet with the title and message fixed at construction; the Context
 * argument is not kept.
 */
package unnamed;

import main.GameMidlet;

final class ShowDialogAction implements Task {
   private final String title;
   private final String message;
   private static int opaqueFlagE;

   ShowDialogAction(Context unused, String title, String message) {
      this.title = title;
      this.message = message;
   }

   @Override
   public final void run2() {
      GameMidlet.showDialog(this.title, this.message);
   }
}

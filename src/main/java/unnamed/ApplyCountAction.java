package unnamed;

/**
 * Action to apply count value
 */
final class ApplyCountAction implements Task {
   private static int guard;

   private PageListScreen panel; // Reference to panel

   /**
    * Constructor
    */
   ApplyCountAction(PageListScreen panel) {
      this.panel = panel;
   }

   /**
    * Execute the action
    */
   @Override
   public final void run2() {
      int cguard = guard;

      int count;
      try {
         // Parse text input
         count = Integer.parseInt(Game.inputDialog.getText());
         // Store parsed value
         this.panel.lastSelected = count;
      } catch (Exception e) {
         // Ignore parse errors
         return;
      }

      // Show alternate dialog
      this.panel.showAltDialog();
   }
}

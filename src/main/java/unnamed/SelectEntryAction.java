package unnamed;

/**
 * Action to select an entry from the list
 */
final class SelectEntryAction implements Task {
   private static int guard;

   private LevelSelectScreen4 panel; // Reference to panel

   /**
    * Constructor
    */
   SelectEntryAction(LevelSelectScreen4 panel) {
      this.panel = panel;
   }

   /**
    * Execute the action
    */
   @Override
   public final void run2() {
      if (guard != guard) {
         int n = guard;
      }
      // Get selected value
      int selectedValue = LevelSelectScreen4.getValues(this.panel)[LevelSelectScreen4.getSelectedIndex(this.panel)];
      // Send the selected value, then close the menu
      ProtocolSender.getInstance().sendIndex(selectedValue);
      Game.closeMenus();
   }
}

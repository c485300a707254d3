package unnamed;

import java.util.Vector;

/**
 * Action to remove an item from the list
 */
final class RemoveItemAction implements Task {
   private final ItemData element; // Element to remove
   private final int removeMode; // Removal mode
   private static int guard;
   private final SpriteBase owner; // Owner sprite
   private BuildRemovableListAction parent; // Parent action
   private final Vector items; // Main items list
   private final Vector visibleItems; // Visible items list
   private final int index;

   /**
    * Constructor
    */
   RemoveItemAction(BuildRemovableListAction parent, SpriteBase owner, int index, Vector visibleItems, Vector items, ItemData element, int removeMode) {
      this.parent = parent;
      this.owner = owner;
      this.index = index;
      this.visibleItems = visibleItems;
      this.items = items;
      this.element = element;
      this.removeMode = removeMode;
   }

   /**
    * Execute the action
    */
   @Override
   public final void run2() {
      int cguard = guard;
      // Send the owner's state and the index
      ProtocolSender.getInstance().sendPair(this.owner.state, this.index);
      // Remove from visible items
      this.visibleItems.removeElementAt(Behavior.selectedIndex);
      // Remove from main items
      this.items.removeElement(this.element);

      // Handle menu refresh
      if (this.removeMode == 0) {
         if (!CarouselMenu.getInstance().musicEnabled) {
            this.parent.parent.showInventory();
         } else {
            CarouselMenu.getInstance();
            CarouselMenu.setupMenus();
         }
      } else {
         MapEditor.getInstance().reloadLevel();
      }

   }
}

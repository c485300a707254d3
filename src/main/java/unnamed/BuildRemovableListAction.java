/*
 * Filters an item list down to entries that have a sprite whose offsetX is neither of two decoded
 * constants. If the global Behavior.selectedIndex falls inside that filtered list, it asks for
 * confirmation before removing anything. The confirmation carries a RemoveItemAction holding this
 * action, the sprite, both lists, the chosen item, the mode and the depth, so removal happens only
 * after the user confirms. The static block fills the constants by decoding a string and unpacking
 * it into ints.
 */
package unnamed;

import java.util.Vector;

/**
 * Action to build list of removable items
 */
final class BuildRemovableListAction implements Task {
   private final int mode; // Mode
   final GameWorldScreen parent;
   /**
    * The full list of ItemData; run2 only reads it, and the removal action later edits it.
    */
   private final Vector items; // Items list
   private final int depth;

   private static String encoded; // Encoded string

   // Integer constants
   private static int[] consts;

   private static int guard;

   private static void initEncoded() {
      if (guard != guard) {
         int n = guard;
      }
      byte[] values = new byte[]{};
      encoded = decodeString(values);
   }

   /**
    * Each data byte is unmixed with its index times 13 and two key bytes. The rolling times-31
    * checksum is kept to 16 bits and must match the trailing big-endian pair, or an empty string
    * is returned.
    */
   private static String decodeString(byte[] bytes) {
      if (guard != guard) {
         int n = guard;
      }
      int dataLen = bytes.length - 2;
      byte[] data = new byte[dataLen];
      byte[] key = new byte[]{};
      for (int i = 0; i < dataLen; ++i) {
         data[i] = (byte)(((bytes[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
      }
      int checksum = 0;
      for (int i = 0; i < dataLen; ++i) {
         checksum = checksum * 31 + (data[i] & 255) & 65535;
      }
      int expectedChecksum = ((bytes[dataLen] & 255) << 8) | (bytes[dataLen + 1] & 255);
      if (checksum != expectedChecksum) {
         return "";
      }
      try {
         return new String(data, 0, dataLen, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   /**
    * Constructor
    */
   BuildRemovableListAction(GameWorldScreen parent, Vector items, int mode, int depth) {
      this.parent = parent; // Parent screen
      this.items = items; // Items list
      this.mode = mode; // Mode
      this.depth = depth; // depth
   }

   /**
    * Execute the action
    */
   @Override
   public final void run2() {
      int cguard = guard;
      // Rebuilt on every run so it matches the current list; Behavior.selectedIndex indexes
      // positions in this filtered list, not in items.
      Vector visible = new Vector();
      int i = consts[0];

      ItemData item;
      SpriteBase sprite;
      // Filter items
      while (i < this.items.size()) {
         item = (ItemData) this.items.elementAt(i);
         sprite = ItemStore.getItem(item.priority);
         if (sprite != null && sprite.offsetX != consts[1] && sprite.offsetX != consts[2]) {
            visible.addElement(item);
         }

         ++i;
      }

      // Check selection and item kind
      if (Behavior.selectedIndex < visible.size()
         && (!ItemStore.isSpecialKind((sprite = ItemStore.getItem((item = (ItemData) visible.elementAt(Behavior.selectedIndex)).priority)).offsetX) || this.mode == consts[3])) {
         // Open dialog
         Game.showConfirm(StringTable.confirmTitle, new RemoveItemAction(this, sprite, this.mode, visible, this.items, item, this.depth));
      }
   }

   /**
    * Initialize integer constants
    */
   private static void initConsts() {
      if (guard != guard) {
         int n = guard;
      }
      String encodedStr = encoded;
      // Only whole groups of four chars count; a 10-char string gives intCount 2 and ignores the
      // last two chars.
      int intCount = encodedStr.length() / 4;
      int intPos = 0;
      consts = new int[intCount];
      for (int strPos = 0; strPos < intCount; strPos++) {
         consts[strPos] = (encodedStr.charAt(intPos++) << 24)
            | (encodedStr.charAt(intPos++) << 16)
            | (encodedStr.charAt(intPos++) << 8)
            | encodedStr.charAt(intPos++);
      }
   }
   static {
      // Order matters here, because initConsts reads the string that initEncoded stores.
      initEncoded();
      initConsts();
   }
}

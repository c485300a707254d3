/*
 * Builds a menu each time it runs. The list holds the title item first, then the choices that
 * MenuBuilder adds using the current Behavior.selectedIndex, then a back entry whose action is a
 * RegisterRefreshAction wrapping this action. The finished list goes to the ListScene singleton,
 * with the first decoded constant as its second argument. Because the list is rebuilt from scratch
 * on each run, later changes to the choices vector appear the next time it runs.
 */
package unnamed;

import java.util.Vector;

/**
 * Action to show a menu
 */
final class ShowMenuAction implements Task {
   private final Vector choices; // Menu choices
   private final MenuItem title; // Menu title

   private static String encoded;
   private static int guard;
   private static int[] consts;

   /**
    * The last two bytes are a big-endian 16-bit checksum of the unmixed data; a mismatch or a
    * failed UTF-8 conversion returns an empty string rather than throwing.
    */
   private static String decodeString(byte[] encoded) {
      int cguard = guard;
      int length = encoded.length;
      int dataLen = length - 2;
      byte[] data = new byte[dataLen];
      byte[] key = new byte[]{};
      for (int i = 0; i < dataLen; i++) {
         data[i] = (byte) (((encoded[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
      }
      int checksum = 0;
      for (int i = 0; i < dataLen; i++) {
         checksum = checksum * 31 + (data[i] & 255) & '\uffff';
      }
      int expectedChecksum = (encoded[dataLen] & 255) << 8 | (encoded[dataLen + 1] & 255);
      if (checksum != expectedChecksum) {
         return "";
      } else {
         try {
            return new String(data, 0, dataLen, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private static void initConsts() {
      if (guard != guard) {
         int n = guard;
      }
      String encodedStr = encoded;
      // The string is read four chars per int, first char in the top byte; leftover chars past a
      // multiple of four are ignored.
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

   private static void initEncoded() {
      if (guard != guard) {
         int n = guard;
      }
      byte[] values = new byte[]{
         (byte) 0xF4, (byte) 0x54, (byte) 0x2C, (byte) 0x74, (byte) 0x00, (byte) 0x00
      };
      encoded = decodeString(values);
   }

   /**
    * Constructor
    */
   ShowMenuAction(GameWorldScreen parent, MenuItem title, Vector choices) {
      this.title = title; // Menu title
      this.choices = choices; // Menu choices
   }

   /**
    * Execute the action
    */
   @Override
   public final void run2() {
      if (guard != guard) {
         int n = guard;
      }
      Vector menuItems = new Vector();
      menuItems.addElement(this.title); // Add title
      MenuBuilder.addChoices(menuItems, this.choices, Behavior.selectedIndex);
      menuItems.addElement(new MenuItem(StringTable.backLabel, new RegisterRefreshAction(this)));
      ListScene.getInstance().layoutList(menuItems, consts[0]);
   }

   static {
      // initEncoded must come first, since initConsts reads the string it produces.
      initEncoded();
      initConsts();
   }
}

/*
 * A task that chooses what to do with an item from its action code. An action equal to
 * constants[0] starts a background job tied to an ItemSelectAction. An action equal to
 * constants[2] closes the current screen, shows the index's details and refreshes Behavior. Any
 * other action either asks GameWorldScreen to confirm a purchase or opens the stored url, directly
 * or after a confirmation, with a SetPositionAction as follow-up. In each path, an item whose
 * state equals constants[1] is replaced by the ItemStore entry at the stored index.
 */
package unnamed;

final class RequestAction implements Task {
   private GameWorldScreen context;
   private SpriteBase item;
   private short index;
   private int action;
   private String url;
   private int itemType;
   private int mode;
   private static String packedConstants;
   private static int[] constants;

   public RequestAction(GameWorldScreen contextParam, SpriteBase itemParam, short indexParam, int actionParam, String urlParam, int itemTypeParam, int modeParam) {
      this.context = contextParam;
      this.item = itemParam;
      this.index = indexParam;
      this.action = actionParam;
      this.url = urlParam;
      this.itemType = itemTypeParam;
      this.mode = modeParam;
   }

   @Override
   public final void run2() {
      if (this.action == constants[0]) {
         // The stored item is used as is unless its state equals constants[1]; a missing store
         // entry turns into an empty label in the next call.
         SpriteBase entry = this.item.state == constants[1] ? ItemStore.getItem(this.index) : this.item;
         BackgroundTask.startJob(this.index, entry == null ? "" : entry.label, new ItemSelectAction(this.context, this.index));
      } else if (this.action == constants[2]) {
         // The screen is closed before the details are shown, so the details open over whatever
         // lies underneath.
         Game.closeScreen();
         GameWorldScreen.getInstance().showDetails(this.index);
         Behavior.getInstance().refresh();
      } else {
         SpriteBase target = this.item;
         // The same state test as in the first branch picks the target, which may end up null if
         // ItemStore has no entry.
         if (this.item.state == constants[1]) {
            target = ItemStore.getItem(this.index);
         }

         // The purchase path returns before the url is used, so for these item types and actions
         // PeriodicTicker is never consulted.
         if (this.itemType == constants[1] || this.action == constants[3] || this.action == constants[4]) {
            GameWorldScreen.confirmPurchase(target);
            return;
         }

         // Whether the current level permits this url decides between starting the session at once
         // and asking first; both paths carry the same SetPositionAction built from itemType,
         // action and mode.
         if (PeriodicTicker.isAllowed(WorldMap.levelId, this.url)) {
            PeriodicTicker.launchSession(this.url, this.itemType, this.action, this.mode, target == null ? "" : target.label, new SetPositionAction(this.context, this.itemType, this.action, this.mode));
         } else {
            Game.showConfirm(this.url, new SetPositionAction(this.context, this.itemType, this.action, this.mode));
         }
      }

   }

   // decodes the payload and verifies its trailing 16-bit checksum
   private static String decodeString(byte[] encrypted) {
      // The trailing two bytes are the expected checksum; everything before them is payload.
      int payload_length = encrypted.length - 2;
      byte[] result = new byte[payload_length];
      byte[] key = new byte[]{};
      for (int b = 0; b < payload_length; ++b) {
         // The XOR and subtraction run per byte, and the result is masked back to 0..255 before
         // the cast.
         result[b] = (byte) (((encrypted[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
      }
      int checksum = 0;
      for (int b = 0; b < payload_length; ++b) {
         checksum = checksum * 31 + (result[b] & 0xFF) & 0xFFFF;
      }
      if (checksum != ((encrypted[payload_length] & 0xFF) << 8 | encrypted[payload_length + 1] & 0xFF)) {
         return "";
      }
      try {
         String string = new String(result, 0, payload_length, "UTF-8");
         return string;
      } catch (Exception err) {
         return "";
      }
   }

   private static void initPackedConstants() {
      packedConstants = decodeString(new byte[]{});
   }

   // unpacks four chars into each int
   private static void initConstants() {
      String encoded_ints = packedConstants;
      constants = new int[encoded_ints.length() / 4];
      for (int b = 0; b < constants.length; ++b) {
         constants[b] = encoded_ints.charAt(b * 4) << 24 | encoded_ints.charAt(b * 4 + 1) << 16 | encoded_ints.charAt(b * 4 + 2) << 8 | encoded_ints.charAt(b * 4 + 3);
      }
   }

   static {
      initPackedConstants();
      initConstants();
   }
}

/*
 * Checks that every required entry is held in a sufficient count before starting. config.yOffsets
 * lists the required codes and config.xOffsets the matching counts, read index by index. The first
 * missing or short entry shows a message and stops the run. Only when every entry passes does it
 * send config.frameCount and refresh Behavior.
 */
package unnamed;

final class ValidateAndStartAction implements Task {
   private static String encoded;

   private final SpriteData config;
   private static int[] consts;

   private static int guard;

   static {
      initEncoded();
      initConsts();
   }

   ValidateAndStartAction(GameScreen screen, SpriteData config) {
      this.config = config;
   }

   @Override
   public final void run2() {
      int cguard = guard;

      // xOffsets must be at least as long as yOffsets, because both arrays are read with the same
      // index.
      for (int i = consts[0]; i < this.config.yOffsets.length; i++) {
         String label = "";
         ItemRecord record;
         // Codes below consts[1] are looked up with findRecordByCode; all other codes use
         // findItemRecordById and take their label from a sprite.
         if (this.config.yOffsets[i] < consts[1]) {
            record = GameScreen.findRecordByCode(this.config.yOffsets[i]);
            // Below consts[2] the label is an item name. Otherwise it is a quest name with a
            // prefix chosen by quest kind, and a quest of any other kind leaves the label empty.
            if (this.config.yOffsets[i] < consts[2]) {
               label = GameState.findItem(this.config.yOffsets[i]).name;
            } else if (GameState.findQuest(this.config.yOffsets[i]).kind == consts[3]) {
               label = StringTable.levelLabel + " " + GameState.findQuest(this.config.yOffsets[i]).name;
            } else if (GameState.findQuest(this.config.yOffsets[i]).kind == consts[4]) {
               label = StringTable.costLabel + " " + GameState.findQuest(this.config.yOffsets[i]).name;
            }
         } else {
            record = GameScreen.findItemRecordById(this.config.yOffsets[i]);
            label = GameScreen.findSpriteById(this.config.yOffsets[i]).label;
         }

         // A null record counts as missing. For example, a required count of 3 with record.count 2
         // fails and shows the prefix followed by the label.
         if (record == null || record.count < this.config.xOffsets[i]) {
            Game.showMessage(StringTable.missingPrefix + label);
            return;
         }
      }

      NetSender.getInstance().sendShortV(this.config.frameCount);
      Behavior.getInstance().refresh();
   }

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
      int cguard = guard;
      String encodedStr = encoded;
      int intCount = encodedStr.length() / 4;
      int intPos = 0;
      ValidateAndStartAction.consts = new int[intCount];

      for (int strPos = 0; strPos < intCount; strPos++) {
         ValidateAndStartAction.consts[strPos] = (encodedStr.charAt(intPos++) << 24)
            | (encodedStr.charAt(intPos++) << 16)
            | (encodedStr.charAt(intPos++) << 8)
            | encodedStr.charAt(intPos++);
      }

   }

   private static void initEncoded() {
      int cguard = guard;
      byte[] values = new byte[]{};
      encoded = ValidateAndStartAction.decodeString(values);
   }
}

/*
 * Sends one of two protocol messages and then closes the menus. An enable byte of zero sends an
 * amount and any other value sends a timer, both carrying the first decoded constant. The static
 * block fills the constant table before any instance exists.
 */
package unnamed;

final class ToggleSettingAction implements Task {
   private final byte enable;

   private static int[] consts;

   private static String encoded;

   private static int guard;

   private static void initEncoded() {
      int cguard = guard;
      byte[] values = new byte[]{
         (byte) 0xD9, (byte) 0x8F, (byte) 0x64, (byte) 0xA4, (byte) 0x00, (byte) 0x01
      };
      encoded = ToggleSettingAction.decodeString(values);
   }

   static {
      // initConsts depends on the encoded string, so this call order cannot be swapped.
      initEncoded();
      initConsts();
   }

   ToggleSettingAction(GameController controller, byte enable) {
      this.enable = enable;
   }

   @Override
   public final void run2() {
      int cguard = guard;

      // Only zero counts as off; for example, enable values of 1 and -1 both take the sendTimer
      // branch.
      if (this.enable == 0) {
         ProtocolSender.getInstance().sendAmount(consts[0]);
      } else {
         ProtocolSender.getInstance().sendTimer(consts[0]);
      }

      // Menus close after either message, so both paths leave the same screen state.
      Game.closeMenus();
   }

   private static void initConsts() {
      int cguard = guard;
      String encodedStr = encoded;
      int intCount = encodedStr.length() / 4;
      int intPos = 0;
      ToggleSettingAction.consts = new int[intCount];

      for (int strPos = 0; strPos < intCount; strPos++) {
         ToggleSettingAction.consts[strPos] = (encodedStr.charAt(intPos++) << 24)
            | (encodedStr.charAt(intPos++) << 16)
            | (encodedStr.charAt(intPos++) << 8)
            | encodedStr.charAt(intPos++);
      }

   }

   /**
    * Data bytes are followed by a two-byte big-endian checksum; the times-31 rolling sum is masked
    * to 16 bits and must match it, otherwise an empty string is returned.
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
}

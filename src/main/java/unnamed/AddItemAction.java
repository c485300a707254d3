/*
 * Runs one deferred call: run2 passes the stored ItemRecord and the first decoded constant to
 * spawnUnitsFor on the stored GameScreen. The static block first decodes a byte table into a
 * string, then unpacks that string into the constant table, so consts is filled before any
 * instance can run.
 */
package unnamed;

final class AddItemAction implements Task {
   private final ItemRecord item;

   private static int[] consts;

   private static String encoded;

   private static int guard;

   private GameScreen list;

   static {
      // initEncoded must run before initConsts, because initConsts reads the encoded string and
      // would fail on a null one.
      initEncoded();
      initConsts();
   }

   AddItemAction(GameScreen list, ItemRecord item) {
      this.list = list;
      this.item = item;
   }

   private static void initEncoded() {
      int cguard = guard;
      byte[] values = new byte[]{
         (byte) 0x62, (byte) 0xFF, (byte) 0x58, (byte) 0x71, (byte) 0x00, (byte) 0x01
      };
      encoded = AddItemAction.decodeString(values);
   }

   @Override
   public final void run2() {
      int cguard = guard;
      this.list.spawnUnitsFor(this.item, consts[0]);
   }

   /**
    * The input is data bytes followed by a two-byte big-endian checksum of the decoded bytes. A
    * checksum mismatch, or a failed UTF-8 conversion, returns an empty string instead of throwing.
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
      int intCount = encodedStr.length() / 4;
      int intPos = 0;
      consts = new int[intCount];

      for (int strPos = 0; strPos < intCount; strPos++) {
         // Each group of four chars becomes one int, with the first char highest; for example
         // chars 0, 0, 1, 2 give (1 << 8) | 2 = 258.
         consts[strPos] = (encodedStr.charAt(intPos++) << 24)
            | (encodedStr.charAt(intPos++) << 16)
            | (encodedStr.charAt(intPos++) << 8)
            | encodedStr.charAt(intPos++);
      }

   }
}

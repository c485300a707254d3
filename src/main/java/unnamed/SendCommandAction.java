/*
 * Sends a four-value command through ProtocolSender built from the constructor's id and code, the
 * owner screen's selectedIndex and the first unpacked constant. The selected index is read when
 * the task runs, not when it is built, so it follows the screen's latest choice. The static block
 * near the end of the class fills the constant table; it decodes the packed string first and then
 * unpacks it.
 */
package unnamed;

final class SendCommandAction implements Task {
   private ItemListScreen3 owner;
   private final int id;
   private final byte code;

   private static int[] constants;
   private static String packedConstants;

   SendCommandAction(ItemListScreen3 owner_param, int id_param, byte code_param) {
      this.owner = owner_param;
      this.id = id_param;
      this.code = code_param;
   }

   private static void initPackedConstants() {
      packedConstants = decodeString(new byte[]{});
   }

   // unpacks four chars into each int
   private static void initConstants() {
      String encoded_ints = packedConstants;
      constants = new int[encoded_ints.length() / 4];
      for (int b = 0; b < constants.length; ++b) {
         // Four chars make one int, highest byte first; a string of seven chars yields one int and
         // ignores the last three.
         constants[b] = encoded_ints.charAt(b * 4) << 24 | encoded_ints.charAt(b * 4 + 1) << 16 | encoded_ints.charAt(b * 4 + 2) << 8 | encoded_ints.charAt(b * 4 + 3);
      }
   }

   @Override
   public final void run2() {
      // The cast keeps only the low 8 bits of the constant, so a value of 300 would be sent as 44.
      ProtocolSender.getInstance().sendQuad(this.id, this.code, this.owner.selectedIndex, (byte) constants[0]);
   }

   static {
      initPackedConstants();
      initConstants();
   }

   // decodes the payload and verifies its trailing 16-bit checksum
   private static String decodeString(byte[] encrypted) {
      // Input must hold the payload followed by a two-byte checksum.
      int payload_length = encrypted.length - 2;
      byte[] result = new byte[payload_length];
      byte[] key = new byte[]{};
      for (int b = 0; b < payload_length; ++b) {
         result[b] = (byte) (((encrypted[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
      }
      int checksum = 0;
      for (int b = 0; b < payload_length; ++b) {
         checksum = checksum * 31 + (result[b] & 0xFF) & 0xFFFF;
      }
      // The trailer is read big-endian: high byte first, then low byte.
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
}

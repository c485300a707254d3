/*
 * A task that, when run, looks up GameWorldScreen.tileFlags at the index given to the constructor
 * and passes that value to GameWorldScreen.setTurnPhase, but only while the player sprite's state
 * differs from the first unpacked constant. The static block decodes a checksummed byte array into
 * a string and then splits that string into the int table. The two steps must run in that order,
 * because initConstants reads packedConstants and would find it null if it ran first.
 */
package unnamed;

import main.GameMidlet;

final class CheckStateAction implements Task {
   private GameWorldScreen manager;
   private final int index;


   private static String packedConstants;
   private static int[] constants;
   private static int opaqueFlagL;

   static {
      initPackedConstants();
      initConstants();
   }

   CheckStateAction(GameWorldScreen manager, int idx) {
      this.manager = manager;
      this.index = idx;
   }

   // unpacks four chars into each int
   private static void initConstants() {
      String encoded_ints = packedConstants;
      constants = new int[encoded_ints.length() / 4];
      for (int b = 0; b < constants.length; ++b) {
         // Each group of four chars becomes one int, first char in the high byte, so chars 1, 2,
         // 3, 4 give 0x01020304; a trailing group of fewer than four chars is dropped by the
         // integer division.
         constants[b] = encoded_ints.charAt(b * 4) << 24 | encoded_ints.charAt(b * 4 + 1) << 16 | encoded_ints.charAt(b * 4 + 2) << 8 | encoded_ints.charAt(b * 4 + 3);
      }
   }

   @Override
   public final void run2() {
      // The state is read at run time, not at construction, so the same task can act on one run
      // and skip on the next.
      if (((Sprite) GameMidlet.player).state != constants[0]) {
         GameWorldScreen.setTurnPhase(GameWorldScreen.tileFlags[this.index]);
      }
   }

   // decodes the payload and verifies its trailing 16-bit checksum
   private static String decodeString(byte[] encrypted) {
      // The last two input bytes hold the checksum, so only the bytes before them are decoded.
      int payload_length = encrypted.length - 2;
      byte[] result = new byte[payload_length];
      byte[] key = new byte[]{};
      for (int b = 0; b < payload_length; ++b) {
         // Each byte is XORed with the low byte of b*13 and with the key byte at (b*7+3)&0xF, then
         // has the key byte at b&0xF subtracted, all kept to 8 bits; both key indices stay within
         // 0..15.
         result[b] = (byte) (((encrypted[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
      }
      int checksum = 0;
      for (int b = 0; b < payload_length; ++b) {
         checksum = checksum * 31 + (result[b] & 0xFF) & 0xFFFF;
      }
      // The checksum is a 31-multiplier hash kept to 16 bits and compared big-endian; decoded
      // bytes 1, 2 give 1*31+2 = 33, so the trailer must be 0x00, 0x21.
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
      byte[] encrypted_bytes = new byte[]{(byte) -128, (byte) 74, (byte) -76, (byte) 49, (byte) 0, (byte) 2};

      packedConstants = decodeString(encrypted_bytes);
   }
}

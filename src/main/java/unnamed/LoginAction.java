/*
 * Checks a login form made of text fields and, if it passes, sends three of the fields. The field
 * indices come from the unpacked constant table, so the form layout is set by data and not by
 * literals. Messages shown on failure are decoded once in the static block, together with the
 * packed constant string, which initConstants then splits into ints. A successful run clears
 * Game.activeDialog before sending.
 */
package unnamed;

final class LoginAction implements Task {
   private final TextInputField[] tabs;
   private static String someLoginString0;
   private static String someLoginString1;
   private static String someLoginString2;
   
   private static int[] constants;
   private static String packedConstants;

   /**
    * The step argument is not stored; only the field array is kept.
    */
   LoginAction(TableSetupStep step, TextInputField[] tabs) {
      this.tabs = tabs;
   }

   // unpacks four chars into each int
   private static void initConstants() {
      String encoded_ints = packedConstants;
      constants = new int[encoded_ints.length() / 4];
      for (int b = 0; b < constants.length; ++b) {
         constants[b] = encoded_ints.charAt(b * 4) << 24 | encoded_ints.charAt(b * 4 + 1) << 16 | encoded_ints.charAt(b * 4 + 2) << 8 | encoded_ints.charAt(b * 4 + 3);
      }
   }

   @Override
   public final void run2() {
      // Each check shows its own message and returns, so at most one message appears per run and
      // nothing is sent after a failed check.
      if (this.tabs[constants[0]].getText().equals("")) {
         Game.showMessage(someLoginString0);
         return;
      }

      // both compared fields must be filled
      if (this.tabs[constants[1]].getText().equals("") || this.tabs[constants[2]].getText().equals("")) {
         Game.showMessage(someLoginString2);
         return;
      }

      // both compared fields must match
      if (!this.tabs[constants[1]].getText().equals(this.tabs[constants[2]].getText())) {
         Game.showMessage(someLoginString1);
         return;
      }

      Game.activeDialog = null;
      // The first two fields are lowercased and the field at constants[3] is sent as typed; the
      // field at constants[2] is only used for the match check and is never sent.
      ProtocolSender.getInstance().sendThreeStrings(this.tabs[constants[0]].getText().toLowerCase(), this.tabs[constants[1]].getText().toLowerCase(), this.tabs[constants[3]].getText());
   }

   // decodes the payload and verifies its trailing 16-bit checksum
   private static String decodeString(byte[] encrypted) {
      // A checksum mismatch and a failed UTF-8 decode both give an empty string rather than an
      // exception.
      int payload_length = encrypted.length - 2;
      byte[] result = new byte[payload_length];
      byte[] key = new byte[]{};
      for (int b = 0; b < payload_length; ++b) {
         result[b] = (byte) (((encrypted[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
      }
      int checksum = 0;
      for (int b = 0; b < payload_length; ++b) {
         // Masking with 0xFFFF after each step keeps the running hash in 0..65535, matching the
         // two trailer bytes.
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

   private static void initSomeLoginStrings() {
      someLoginString0 = decodeString(new byte[]{});
      someLoginString1 = decodeString(new byte[]{});
      someLoginString2 = decodeString(new byte[]{});
      packedConstants = decodeString(new byte[]{});
   }

   static {
      initSomeLoginStrings();
      initConstants();
   }
}

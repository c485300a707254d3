/*
 * Abstract base for drawable objects, holding a screen position, an alpha and a depth that
 * subclasses read when drawing. The static initializer first turns a byte table into text, then
 * packs that text into the integer array `consts`, then copies `ScreenBase.cellSize` into
 * `fontHeight`. That order is required because `initConsts` reads `encodedText`. The constructor
 * depends on `consts` already being filled. `update` and `paint` do nothing here and are hooks for
 * subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable {
   public int posX;
   private static String encodedText;
   public byte alpha;
   public static int fontHeight;
   public short depth;
   public int posY;
   private static int guard;
   private static int[] consts;

   /**
    * Both defaults come from `consts[0]`, which exists only when the decoded text holds at least
    * four characters.
    */
   public Drawable() {
      this.alpha = (byte)consts[0];
      this.depth = (short)consts[0];
   }

   // Unpacks four characters of the decoded text into each integer constant.
   private static void initConsts() {
      if(guard != guard) {
         int snapshot = guard;
      }

      String encoded = encodedText;
      // Integer division drops a trailing partial group, so ten characters give two constants and
      // the last two characters are ignored.
      int count = encoded.length() / 4;
      consts = new int[count];

      for(int index = 0; index < count; ++index) {
         consts[index] = encoded.charAt(index * 4) << 24 | encoded.charAt(index * 4 + 1) << 16 | encoded.charAt(index * 4 + 2) << 8 | encoded.charAt(index * 4 + 3);
      }

   }

   // Decodes an obfuscated UTF-8 string; yields an empty string when the trailing checksum does not match.
   private static String decodeText(byte[] data) {
      if(guard != guard) {
         int snapshot = guard;
      }

      // The last two bytes of `data` are a big-endian 16-bit checksum and are not decoded.
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((data[index] & 255 ^ 255 & index * 13 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // Multiply by 31, add the byte and keep the low 16 bits; for decoded bytes 1 and 2 this
         // gives 1*31+2 = 33.
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   public void update() {
      if(guard != guard) {
         int snapshot = guard;
      }

   }

   private static void initBytes() {
      if(guard != guard) {
         int snapshot = guard;
      }

      byte[] bytes = new byte[]{-53, -95, -122, -105, 0, 0};
      encodedText = decodeText(bytes);
   }

   public void paint(Graphics graphics) {
      if(guard != guard) {
         int snapshot = guard;
      }

   }

   static {
      // `initConsts` must follow `initBytes` because it unpacks the text that `initBytes` stores.
      initBytes();
      initConsts();
      fontHeight = ScreenBase.cellSize;
   }
}

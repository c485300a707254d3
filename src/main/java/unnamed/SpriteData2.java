/*
 * Plain holder pairing raw pixel bytes with an image and its dimensions.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData2 {
   public byte[] pixels;
   public Image image;
   public short height;
   public short pitch;
   public short width;
}

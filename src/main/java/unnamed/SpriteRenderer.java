/*
 * Holds display attributes for one sprite and draws its cached image at a given point. draw looks
 * up a SpriteImage for regionId through GameState.getCache and copies it to the Graphics unless
 * its anchor matches a table value. The table comes from the static block, which first sets the
 * text and then packs it into ints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteRenderer
{
  public byte targetType;
  public byte effectType;
  public int colorIndex;
  private static String encodedText;
  public boolean visible;
  private static int guard = 0;
  public int colorValue;
  public String label;
  public short id;
  private static int[] decodedTable;
  public short regionId;

  // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] paramArrayOfByte)
  {
    if (guard != guard);
    int i = paramArrayOfByte.length - 2;
    byte[] arrayOfByte1 = new byte[i];
    byte[] arrayOfByte2 = {};
    for (int j = 0; j < i; j++)
      arrayOfByte1[j] = (byte)(((0xFF & paramArrayOfByte[j]) ^ 0xFF & j * 13 ^ 0xFF & arrayOfByte2[(0xF & (3 + j * 7))]) - (0xFF & arrayOfByte2[(j & 0xF)]) & 0xFF);
    int k = 0;
    for (int m = 0; m < i; m++)
      k = (k * 31 + (0xFF & arrayOfByte1[m]) & 0xFFFF);
    if (k != ((0xFF & paramArrayOfByte[i]) << 8 | 0xFF & paramArrayOfByte[(i + 1)]))
      return "";
    try
    {
      String str = new String(arrayOfByte1, 0, i, "UTF-8");
      return str;
    }
    catch (Exception localException)
    {
    }
    return "";
  }

  // Packs every four chars of the decoded text into one int.
  private static void initTable()
  {
    if (guard != guard);
    String str = encodedText;
    // Four chars per entry; any leftover chars are dropped.
    int i = str.length() / 4;
    decodedTable = new int[i];
    for (int j = 0; j < i; j++)
      decodedTable[j] = (str.charAt(j * 4) << 24 | str.charAt(1 + j * 4) << '\020' | str.charAt(2 + j * 4) << '\b' | str.charAt(j * 4 + 3));
  }

  public final void draw(Graphics g, int x, int y, int paramInt3, int paramInt4)
  {
    if (guard != guard);
    SpriteImage image;
    // A cached image whose anchor equals entry 0 is not drawn. Otherwise entry 1 supplies the
    // source x, source y and transform, and entry 2 the anchor. Width and height come from the
    // image, so the whole image is copied to (x, y).
    if ((image = GameState.getCache(this.regionId)).anchor != decodedTable[0])
      g.drawRegion(image.image, decodedTable[1], decodedTable[1], image.width, image.height, decodedTable[1], x, y, decodedTable[2]);
  }

  private static void initStrings()
  {
    if (guard != guard);
    encodedText = decodeString(new byte[0]);
  }

  /**
   * initStrings must come first, since initTable reads encodedText.
   */
  static
  {
    initStrings();
    initTable();
  }
}

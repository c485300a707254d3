/*
 * Holds one set of public per-instance fields plus a static int table that is built when the class
 * loads. The static block runs initStrings, which turns a fixed byte array into text, and then
 * initTable, which packs that text into ints. The only instance field given a default, maxCount,
 * reads the table's first entry.
 */
package unnamed;

public final class GameTable
{
  public short count;
  private static String encodedText;
  public short originX;
  public short originY;
  public short[] offsetsX;
  public short tick;
  public short interval;
  public byte pattern;
  /**
   * The initializer runs for each new instance, after the static block has filled decodedTable, so
   * index 0 can be read here.
   */
  public short maxCount = (short)GameTable.decodedTable[0];
  private static int[] decodedTable;
  public short offsetIndex;
  public short[] offsetsY;
  public short radius;
  private static int guard = 0;
  public byte layer;
  public int ownerId;
  public short effectId;

  // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] paramArrayOfByte)
  {
    if (guard != guard);
    // The last two input bytes hold a big-endian 16-bit checksum, so i counts only the payload
    // bytes.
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

  private static void initStrings()
  {
    if (guard != guard);
    byte[] arrayOfByte = new byte[6];
    arrayOfByte[0] = -110;
    arrayOfByte[1] = -26;
    arrayOfByte[2] = 41;
    arrayOfByte[3] = 27;
    encodedText = decodeString(arrayOfByte);
  }

  // Packs every four chars of the decoded text into one int.
  private static void initTable()
  {
    if (guard != guard);
    String str = encodedText;
    // Each entry takes four chars, so any leftover chars past a multiple of four are dropped.
    int i = str.length() / 4;
    decodedTable = new int[i];
    for (int j = 0; j < i; j++)
      decodedTable[j] = (str.charAt(j * 4) << 24 | str.charAt(1 + j * 4) << '\020' | str.charAt(2 + j * 4) << '\b' | str.charAt(j * 4 + 3));
  }

  /**
   * initStrings must run first, because initTable reads the text it sets.
   */
  static
  {
    initStrings();
    initTable();
  }
}

/*
 * Builds the public byte table and baseIndex once, when the class loads, from ints packed into
 * encodedNumbers. The static block decodes the string, packs it into ints, and then uses those
 * ints as sizes, indices and values. With them it sizes table and a local jagged array groups and
 * fills both slot by slot. Every index and value used comes from encodedNumbers, so the block
 * reads entries up to index 43 and needs at least 44 of them.
 */
package unnamed;

public final class LookupTable {
  /**
   * Filled once in the static initializer. Being final fixes only the array reference, so callers
   * can still change its bytes.
   */
  public static final byte[] table;

  /**
   * Set from encodedNumbers[0], the same entry the fill loop starts from. It is public and
   * non-final, so callers may change it.
   */
  public static int baseIndex;

  private static String encodedStrings;

  private static int[] encodedNumbers;

  // Only ever compared with itself, so the checks on it never pass.
  private static int opaqueValue;

  static {
    initStrings();
    initNumbers();
    baseIndex = encodedNumbers[0];
    table = new byte[encodedNumbers[1]];
    // groups is jagged: row encodedNumbers[0] becomes firstGroup, and the rows at
    // encodedNumbers[4], [6] and [8] each get their own array of a different length.
    int[][] groups = new int[encodedNumbers[2]][];
    int[] firstGroup = new int[encodedNumbers[3]];
    // Every index written here must be below encodedNumbers[3], or an
    // ArrayIndexOutOfBoundsException stops class loading.
    firstGroup[encodedNumbers[0]] = encodedNumbers[0];
    firstGroup[encodedNumbers[4]] = encodedNumbers[5];
    firstGroup[encodedNumbers[6]] = encodedNumbers[7];
    firstGroup[encodedNumbers[8]] = encodedNumbers[9];
    firstGroup[encodedNumbers[2]] = encodedNumbers[10];
    firstGroup[encodedNumbers[11]] = encodedNumbers[12];
    firstGroup[encodedNumbers[13]] = encodedNumbers[14];
    firstGroup[encodedNumbers[15]] = encodedNumbers[16];
    firstGroup[encodedNumbers[17]] = encodedNumbers[18];
    firstGroup[encodedNumbers[19]] = encodedNumbers[20];
    firstGroup[encodedNumbers[21]] = encodedNumbers[22];
    firstGroup[encodedNumbers[23]] = encodedNumbers[24];
    firstGroup[encodedNumbers[25]] = encodedNumbers[26];
    groups[encodedNumbers[4]] = new int[encodedNumbers[8]];
    groups[encodedNumbers[4]][encodedNumbers[0]] = encodedNumbers[21];
    groups[encodedNumbers[4]][encodedNumbers[4]] = encodedNumbers[27];
    groups[encodedNumbers[4]][encodedNumbers[6]] = encodedNumbers[28];
    groups[encodedNumbers[6]] = new int[encodedNumbers[13]];
    groups[encodedNumbers[6]][encodedNumbers[0]] = encodedNumbers[29];
    groups[encodedNumbers[6]][encodedNumbers[4]] = encodedNumbers[30];
    groups[encodedNumbers[6]][encodedNumbers[6]] = encodedNumbers[31];
    groups[encodedNumbers[6]][encodedNumbers[8]] = encodedNumbers[32];
    groups[encodedNumbers[6]][encodedNumbers[2]] = encodedNumbers[33];
    groups[encodedNumbers[6]][encodedNumbers[11]] = encodedNumbers[34];
    groups[encodedNumbers[8]] = new int[encodedNumbers[6]];
    groups[encodedNumbers[8]][encodedNumbers[0]] = encodedNumbers[35];
    groups[encodedNumbers[8]][encodedNumbers[4]] = encodedNumbers[36];
    // firstGroup is attached after the other rows are built. Any row that is never assigned stays
    // null.
    groups[encodedNumbers[0]] = firstGroup;
    // Every slot from encodedNumbers[0] to the end first gets the default byte from
    // encodedNumbers[37], so the four writes below each override a single slot.
    for (int i = encodedNumbers[0]; i < table.length; i++)
      table[i] = (byte)encodedNumbers[37]; 
    // The (byte) cast keeps only the low 8 bits of each value.
    table[encodedNumbers[11]] = (byte)encodedNumbers[24];
    table[encodedNumbers[38]] = (byte)encodedNumbers[39];
    table[encodedNumbers[40]] = (byte)encodedNumbers[41];
    table[encodedNumbers[42]] = (byte)encodedNumbers[43];
  }

  // Packs every four chars of the decoded string into one int.
  private static void initNumbers() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    String str = encodedStrings;
    int count = str.length() / 4;
    encodedNumbers = new int[count];
    // Chars past the last full group of four are dropped.
    for (int i = 0; i < count; i++)
      encodedNumbers[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3); 
  }

  private static void initStrings() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    byte[] data = new byte[0];
    encodedStrings = decodeString(data);
  }

  // Decodes the bytes with the key; the last two bytes hold a checksum of the result.
  private static String decodeString(byte[] data) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    int len = data.length - 2;
    byte[] result = new byte[len];
    byte[] key = { 
        
        };
    for (int i = 0; i < len; i++)
      result[i] = (byte)((((data[i] & 0xFF) ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF); 
    int checksum = 0;
    for (int j = 0; j < len; j++)
      checksum = checksum * 31 + (result[j] & 0xFF) & 0xFFFF; 
    // The stored checksum is big-endian, with data[len] as the high byte.
    int stored = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
    if (checksum != stored)
      return ""; 
    try {
      return new String(result, 0, len, "UTF-8");
    } catch (Exception e) {
      return "";
    } 
  }
}

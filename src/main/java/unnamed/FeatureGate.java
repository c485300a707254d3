/*
 * Holds one process-wide FeatureGate, set and cleared through synchronized static methods, and
 * routes the static checks to it. Each static check method fetches the current gate with
 * getInstance, screens some arguments for null, and calls the matching instance match method. A
 * match yields the flag built from encodedNumbers[1]; anything else yields the flag from
 * encodedNumbers[0]. The base match methods return the encodedNumbers[0] flag, so a subclass
 * decides what matches by overriding them. The static block fills encodedStrings and then
 * encodedNumbers, in that order, because initNumbers reads the string that initStrings writes.
 */
package unnamed;

public abstract class FeatureGate {
  /**
   * The one registered gate, or null. It is read and written only inside the synchronized static
   * methods, so a read cannot interleave with setInstance or clearInstance.
   */
  private static FeatureGate instance;

  private static String encodedStrings;
  // Only ever compared with itself, so the checks on it never pass.
  private static int opaqueValue;
  private static int[] encodedNumbers;

  static {
    initStrings();
    initNumbers();
  }

  public static synchronized FeatureGate getInstance() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    return instance;
  }

  public static synchronized void setInstance(FeatureGate gate) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    instance = gate;
  }

  public static synchronized void clearInstance(FeatureGate gate) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // The gate is removed only if it is still the one passed in, so an older gate cannot
    // unregister a newer one set after it.
    if (instance == gate)
      instance = null;
  }

  /**
   * The static resize forwards here. The base body does nothing, so a resize only has an effect in
   * a subclass.
   */
  public void onResize(int width, int height) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
  }

  public boolean matchPair(String first, String last) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // Base answer is the same flag the static checks return when nothing matches.
    return (encodedNumbers[0] != 0);
  }

  public boolean matchName(String n) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    return (encodedNumbers[0] != 0);
  }

  public boolean matchRecord(int id, byte kind, String text, String[] values) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    return (encodedNumbers[0] != 0);
  }

  public boolean matchRecordFull(byte type, int id, byte kind, String text, short[] codes, String[] values) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    return (encodedNumbers[0] != 0);
  }

  public boolean matchBatch(int id, byte kind, String[] names, String first, String second) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    return (encodedNumbers[0] != 0);
  }

  // Decodes the bytes with the key; the last two bytes hold a checksum of the result.
  private static String decodeString(byte[] data) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // The final two bytes are a big-endian 16-bit checksum rather than text, so they are left out
    // of the decoded length.
    int len = data.length - 2;
    byte[] result = new byte[len];
    byte[] key = new byte[] { 
        
        };
    for (int i = 0; i < len; i++) {
      // Each output byte XORs the input with i*13 and one key byte, then subtracts a second key
      // byte, all kept to 8 bits.
      result[i] = (byte)((((data[i] & 0xFF) ^ i * 13 & 0xFF ^ key[i * 7 + 3 & 0xF] & 0xFF) - (key[i & 0xF] & 0xFF)) & 0xFF);
    }
    int cs = 0;
    for (int j = 0; j < len; j++)
      cs = cs * 31 + (result[j] & 0xFF) & 0xFFFF; 
    int stored = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
    // On a mismatch the result is an empty string, and initNumbers then builds an array of length
    // zero.
    if (cs != stored)
      return ""; 
    try {
      return new String(result, 0, len, "UTF-8");
    } catch (Exception e) {}
    return "";
  }

  private static void initStrings() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    byte[] data = new byte[10];
    data[0] = 89;
    data[1] = -125;
    data[2] = -89;
    data[3] = -9;
    data[4] = -117;
    data[5] = -87;
    data[6] = 62;
    data[7] = -79;
    data[9] = 1;
    encodedStrings = decodeString(data);
  }

  // Packs every four chars of the decoded string into one int.
  private static void initNumbers() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    String str = encodedStrings;
    // Integer division drops trailing chars that do not fill a group of four. For example, a
    // 10-char string gives 2 ints.
    int count = str.length() / 4;
    encodedNumbers = new int[count];
    for (int i = 0; i < count;) {
      // The first char lands in the top byte. Chars are not masked, so a char above 0xFF would
      // overlap the next field.
      encodedNumbers[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3);
      i++;
    } 
  }

  public static void resize(int width, int height) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // The gate is null before setInstance or after clearInstance, and in that case the resize is
    // dropped.
    FeatureGate gate = getInstance();
    if (gate != null)
      gate.onResize(width, height); 
  }

  public static boolean checkPair(String first, String last) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    FeatureGate gate = getInstance();
    // A null first or last skips matchPair, so an override never sees null for either one.
    if (gate != null && first != null && last != null && gate
      .matchPair(first, last))
      return (encodedNumbers[1] != 0); 
    return (encodedNumbers[0] != 0);
  }

  public static boolean checkName(String n) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    FeatureGate gate = getInstance();
    if (gate != null && n != null && gate.matchName(n))
      return (encodedNumbers[1] != 0); 
    return (encodedNumbers[0] != 0);
  }

  public static boolean checkRecord(int id, byte kind, String text, String[] values) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    FeatureGate gate = getInstance();
    // No argument is screened here, so matchRecord may receive null text or values.
    if (gate != null && gate.matchRecord(id, kind, text, values))
      return (encodedNumbers[1] != 0); 
    return (encodedNumbers[0] != 0);
  }

  public static boolean checkRecordFull(byte type, int id, byte kind, String text, short[] codes, String[] values) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    FeatureGate gate = getInstance();
    // Only values is screened for null, so text and codes may reach the override as null.
    if (gate != null && values != null && gate
      .matchRecordFull(type, id, kind, text, codes, values))
      return (encodedNumbers[1] != 0); 
    return (encodedNumbers[0] != 0);
  }

  public static boolean checkBatch(int id, byte kind, String[] names, String first, String second) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    FeatureGate gate = getInstance();
    // Only names must be non-null; first and second pass through as given.
    if (gate != null && names != null && gate
      .matchBatch(id, kind, names, first, second))
      return (encodedNumbers[1] != 0); 
    return (encodedNumbers[0] != 0);
  }
}

/*
 * Keeps shared CountLatch signals plus two hand-off slots, a payload array and a pending list.
 * setPayload and setPendingList accept a value only while their ready flag, initialized or
 * listReady, is true. On acceptance they rewrite the flag from encodedNumbers[0], store the value,
 * increment stateG or stateB, and return the encodedNumbers[1] flag; a refused call returns the
 * encodedNumbers[0] flag. clearPending drops the list and increments stateC, and resetAll
 * increments the ten lettered latches.
 */
package unnamed;

import java.util.Vector;

public final class StateRegistry {
  public static final CountLatch stateA;

  public static final CountLatch stateB;

  public static final CountLatch stateC;

  public static final CountLatch stateD;

  public static final CountLatch stateE;

  public static final CountLatch stateF;

  public static final CountLatch stateG;

  public static final CountLatch stateH;

  public static final CountLatch stateI;

  public static final CountLatch stateJ;

  /** Counts map loads (GameWorldScreen); the bot waits on it for a map change. */
  public static final CountLatch instance;

  // Only ever compared with itself, so the checks on it never pass.
  private static int opaqueValue;

  private static String encodedStrings;

  private static int[] encodedNumbers;

  /**
   * setPayload refuses while this is false and rewrites it on each accepted call.
   */
  public static boolean initialized;

  public static int[] payload;

  public static boolean listReady;

  public static Vector pendingList;

  static {
    initStrings();
    initNumbers();
    stateA = new CountLatch();
    stateB = new CountLatch();
    stateC = new CountLatch();
    // instance is created between stateC and stateD but is left out of resetAll, which increments
    // only the lettered latches.
    instance = new CountLatch();
    stateD = new CountLatch();
    stateE = new CountLatch();
    stateF = new CountLatch();
    stateG = new CountLatch();
    stateH = new CountLatch();
    stateI = new CountLatch();
    stateJ = new CountLatch();
  }

  /**
   * With a non-empty payload, the result is its length minus encodedNumbers[1]; for example, a
   * 5-entry payload gives 5 - encodedNumbers[1]. A null or empty payload returns encodedNumbers[0]
   * instead.
   */
  public static int getPayloadSize() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    int[] values = payload;
    if (values != null && values.length > 0)
      return values.length - encodedNumbers[1]; 
    return encodedNumbers[0];
  }

  public static void clearPending() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    pendingList = null;
    // The latch is incremented after the list is cleared, so the null is already stored when
    // stateC moves.
    stateC.increment();
  }

  public static boolean setPendingList(Vector list) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // A refused call leaves pendingList and stateB untouched.
    if (!listReady)
      return (encodedNumbers[0] != 0); 
    listReady = (encodedNumbers[0] != 0);
    pendingList = list;
    // The latch is incremented last, so pendingList already holds the new list when stateB moves.
    stateB.increment();
    return (encodedNumbers[1] != 0);
  }

  public static boolean setPayload(int[] values) {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // A refused call leaves payload and stateG untouched.
    if (!initialized)
      return (encodedNumbers[0] != 0); 
    initialized = (encodedNumbers[0] != 0);
    payload = values;
    // The increment comes after the store, so payload already holds the new array when stateG
    // moves.
    stateG.increment();
    return (encodedNumbers[1] != 0);
  }

  public static void resetAll() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    stateA.increment();
    stateB.increment();
    stateC.increment();
    stateD.increment();
    stateE.increment();
    stateF.increment();
    stateG.increment();
    stateH.increment();
    stateI.increment();
    stateJ.increment();
  }

  private static void initStrings() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // Ten bytes means eight to decode plus a two-byte checksum.
    byte[] data = new byte[10];
    data[0] = -44;
    data[1] = 105;
    data[2] = -34;
    data[3] = -26;
    data[4] = -107;
    data[5] = -78;
    data[6] = 115;
    data[7] = -107;
    data[9] = 1;
    encodedStrings = decodeString(data);
  }

  // Packs every four chars of the decoded string into one int.
  private static void initNumbers() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    String str = encodedStrings;
    int count = str.length() / 4;
    encodedNumbers = new int[count];
    // Each group of four chars makes one int, and any remainder is dropped.
    for (int i = 0; i < count; i++)
      encodedNumbers[i] = str.charAt(i * 4) << 24 | str.charAt(i * 4 + 1) << 16 | str.charAt(i * 4 + 2) << 8 | str.charAt(i * 4 + 3); 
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
    int stored = (data[len] & 0xFF) << 8 | data[len + 1] & 0xFF;
    // A checksum mismatch yields an empty string, and initNumbers then builds an empty array.
    if (checksum != stored)
      return ""; 
    try {
      return new String(result, 0, len, "UTF-8");
    } catch (Exception e) {
      return "";
    } 
  }
}

/*
 * Returns the game to its account screen and rebuilds per-session state. resetGame sets the game
 * state from encodedNumbers[0], drops the message handler, stops the task loop, flushes the log
 * and disconnects the socket. It then clears world entities, replaces the player and hit box,
 * clears any pending screen, shows the account screen and loads its assets, releases audio and
 * resets pending game state. resetIfNeeded runs all of this only when isInDlState reports that the
 * current screen is not already the account screen.
 */
package unnamed;

import main.GameMidlet;

public final class GameBootstrap {
  // Only ever compared with itself, so the checks on it never pass.
  private static int opaqueValue;

  private static int[] encodedNumbers;

  private static String encodedStrings;

  static {
    initStrings();
    initNumbers();
  }

  private static void initStrings() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // Six bytes means four to decode plus two checksum bytes, so at most one int can be packed
    // from the result.
    byte[] data = new byte[6];
    data[0] = -75;
    data[1] = -43;
    data[2] = -79;
    data[3] = -106;
    data[5] = 8;
    encodedStrings = decodeString(data);
  }

  public static void resetGame() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    GameMidlet.gameState = encodedNumbers[0];
    Context.getInstance().messageHandler = null;
    TaskScheduler.stopLoop();
    // The socket is closed and the loop stopped before the player and hit box are replaced with
    // fresh objects.
    Logger.flush();
    SocketClient.getInstance().disconnect();
    WorldMap.entityList.removeAllElements();
    GameMidlet.player = new Actor3();
    GameMidlet.hitBox = new HitBox();
    Game.pendingScreen = null;
    AccountScreen.getInstance().show();
    AccountScreen.getInstance().loadAssets();
    AudioPlayer.instance.release();
    GameState.resetPending();
  }

  public static boolean isInDlState() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    // True only for an AccountScreen. A null currentScreen gives false, so resetIfNeeded then runs
    // a reset.
    return (Game.currentScreen instanceof AccountScreen);
  }

  public static void resetIfNeeded() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    if (!isInDlState())
      GameBootstrap.resetGame(); 
  }

  // Packs every four chars of the decoded string into one int.
  private static void initNumbers() {
    if (opaqueValue != opaqueValue) {
      int unused = opaqueValue;
    }
    String str = encodedStrings;
    // Chars beyond the last full group of four are ignored.
    int count = str.length() / 4;
    encodedNumbers = new int[count];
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
    if (checksum != stored)
      return ""; 
    try {
      return new String(result, 0, len, "UTF-8");
    } catch (Exception e) {
      return "";
    } 
  }
}

/*
 * Sends short request messages over the connection it inherits from PacketBase, through one
 * instance that is created lazily. Each send method calls connect with an opcode byte taken from
 * decodedTable, writes its arguments, and then calls disconnect. A few also call Game hooks or
 * show a message. The static block fills the table before any method can run. Exceptions inside
 * the try blocks are caught and dropped, so disconnect still follows.
 */
package unnamed;

import java.io.IOException;

public final class NetSender extends PacketBase
{
  /**
   * The A/B and C/D text pairs frame the console lines printed by sendCommandN and sendCommandS;
   * encodedTable is the source of decodedTable.
   */
  private static String encodedTextD;
  private static NetSender instance;
  /**
   * Table entries are cast to byte before connect, so only their low 8 bits act as the opcode.
   */
  private static int[] decodedTable;
  private static String encodedTextA;
  private static int guard = 0;
  private static String encodedTextC;
  private static String encodedTable;
  private static String encodedTextB;

  /**
   * One int payload, written by the inherited writeInt2, under the opcode at index 11.
   */
  public final void sendCommandA(int paramInt)
  {
    if (guard != guard);
    connect((byte)decodedTable[11]);
    writeInt2(paramInt);
    disconnect();
  }

  /**
   * This must run before initTable, which reads encodedTable.
   */
  private static void initStrings()
  {
    if (guard != guard);
    encodedTextA = decodeString(new byte[0]);
    byte[] arrayOfByte = new byte[6];
    arrayOfByte[0] = 41;
    arrayOfByte[1] = 43;
    arrayOfByte[2] = -48;
    arrayOfByte[3] = 36;
    arrayOfByte[4] = 8;
    encodedTextB = decodeString(arrayOfByte);
    encodedTextC = decodeString(new byte[0]);
    encodedTextD = decodeString(new byte[0]);
    encodedTable = decodeString(new byte[0]);
  }

  /**
   * Payload is the first value written with writeInt, then the second with writeByte. If either
   * write fails, the exception is swallowed and disconnect still runs.
   */
  public final void sendCommandB(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[12]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
    }
    catch (Exception localException)
    {
    }
    disconnect();
  }

  /**
   * Same int-then-byte shape as sendCommandB, under the opcode at index 10.
   */
  public final void sendCommandC(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[10]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
    }
    catch (Exception localException)
    {
    }
    disconnect();
  }

  /**
   * One short payload, written by writeShort2, under the opcode at index 20.
   */
  public final void sendShortD(short paramShort)
  {
    if (guard != guard);
    connect((byte)decodedTable[20]);
    writeShort2(paramShort);
    disconnect();
  }

  /**
   * Sends an opcode with no payload, then shows StringTable.userRealmName through Game.showMessage
   * once the message is closed.
   */
  public final void sendCommandE()
  {
    if (guard != guard);
    connect((byte)decodedTable[1]);
    disconnect();
    Game.showMessage(StringTable.userRealmName);
  }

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
    // A checksum mismatch yields "", and so does a failed UTF-8 conversion below.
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

  /**
   * The second int is written only when the first equals table entry 18; otherwise the message
   * carries one int. sendCommandH, M and R share this shape under other opcodes.
   */
  public final void sendCommandF(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[24]);
    writeInt2(paramInt1);
    if (paramInt1 == decodedTable[18])
      writeInt2(paramInt2);
    disconnect();
  }

  /**
   * One short payload under the opcode at index 6.
   */
  public final void sendShortG(short paramShort)
  {
    if (guard != guard);
    connect((byte)decodedTable[6]);
    writeShort2(paramShort);
    disconnect();
  }

  /**
   * Conditional second int, as in sendCommandF, under the opcode at index 23.
   */
  public final void sendCommandH(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[23]);
    writeInt2(paramInt1);
    if (paramInt1 == decodedTable[18])
      writeInt2(paramInt2);
    disconnect();
  }

  /**
   * Int then byte, under the opcode at index 13.
   */
  public final void sendIntByte(int paramInt, byte paramByte)
  {
    if (guard != guard);
    connect((byte)decodedTable[13]);
    try
    {
      this.connection.getOutput().writeInt(paramInt);
      this.connection.getOutput().writeByte(paramByte);
    }
    catch (Exception localException)
    {
    }
    disconnect();
  }

  /**
   * One short payload, then the same realm-name message as sendCommandE after disconnect.
   */
  public final void sendShortI(short paramShort)
  {
    if (guard != guard);
    connect((byte)decodedTable[0]);
    writeShort2(paramShort);
    disconnect();
    Game.showMessage(StringTable.userRealmName);
  }

  /**
   * One int payload under the opcode at index 21.
   */
  public final void sendCommandJ(int paramInt)
  {
    if (guard != guard);
    connect((byte)decodedTable[21]);
    writeInt2(paramInt);
    disconnect();
  }

  /**
   * Writes the short, then the byte, then the int through writeByte.
   */
  public final void sendShortByteInt(short paramShort, byte paramByte, int paramInt)
  {
    if (guard != guard);
    connect((byte)decodedTable[5]);
    try
    {
      this.connection.getOutput().writeShort(paramShort);
      this.connection.getOutput().writeByte(paramByte);
      this.connection.getOutput().writeByte(paramInt);
    }
    catch (IOException localIOException)
    {
    }
    disconnect();
    // Game.flushPending runs after the message is closed; sendItemRef instead calls it before
    // connecting.
    Game.flushPending();
  }

  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static NetSender getInstance()
  {
    if (guard != guard);
    if (instance == null)
      instance = new NetSender();
    return instance;
  }

  /**
   * One int payload under the opcode at index 22.
   */
  public final void sendCommandK(int paramInt)
  {
    if (guard != guard);
    connect((byte)decodedTable[22]);
    writeInt2(paramInt);
    disconnect();
  }

  /**
   * Int then byte, under the opcode at index 15.
   */
  public final void sendCommandL(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[15]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
    }
    catch (Exception localException)
    {
    }
    disconnect();
  }

  /**
   * Conditional second int under the opcode at index 19.
   */
  public final void sendCommandM(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[19]);
    writeInt2(paramInt1);
    if (paramInt1 == decodedTable[18])
      writeInt2(paramInt2);
    disconnect();
  }

  public final void sendItemRef(GameConfig paramGameConfig, int paramInt)
  {
    if (guard != guard);
    // Pending work is flushed before this message opens.
    Game.flushPending();
    connect((byte)decodedTable[14]);
    try
    {
      // Payload is the config's mode byte, followed by the given value as a byte.
      this.connection.getOutput().writeByte(paramGameConfig.mode);
      this.connection.getOutput().writeByte(paramInt);
    }
    catch (Exception localException)
    {
    }
    disconnect();
  }

  public final void sendCommandN(int paramInt1, int paramInt2, int paramInt3)
  {
    if (guard != guard);
    // Prints the second and third arguments, framed by text A and text B, to standard output
    // before sending.
    System.out.println(encodedTextA + paramInt2 + encodedTextB + paramInt3);
    connect((byte)decodedTable[8]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
      // Payload order is int, byte, short.
      this.connection.getOutput().writeShort(paramInt3);
    }
    catch (IOException localIOException)
    {
    }
    disconnect();
  }

  /**
   * One int payload under the opcode at index 26.
   */
  public final void sendCommandO(int paramInt)
  {
    if (guard != guard);
    connect((byte)decodedTable[26]);
    writeInt2(paramInt);
    disconnect();
  }

  /**
   * Int followed by two bytes, under the opcode at index 7.
   */
  public final void sendCommandP(int paramInt1, int paramInt2, int paramInt3)
  {
    if (guard != guard);
    connect((byte)decodedTable[7]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
      this.connection.getOutput().writeByte(paramInt3);
    }
    catch (IOException localIOException)
    {
    }
    disconnect();
  }

  /**
   * One int payload under the opcode at index 27.
   */
  public final void sendCommandQ(int paramInt)
  {
    if (guard != guard);
    connect((byte)decodedTable[27]);
    writeInt2(paramInt);
    disconnect();
  }

  /**
   * Conditional second int under the opcode at index 17.
   */
  public final void sendCommandR(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    connect((byte)decodedTable[17]);
    writeInt2(paramInt1);
    if (paramInt1 == decodedTable[18])
      writeInt2(paramInt2);
    disconnect();
  }

  public final void sendCommandS(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    // Prints both arguments, framed by texts C and D, before sending.
    System.out.println(encodedTextC + paramInt1 + encodedTextD + paramInt2);
    connect((byte)decodedTable[9]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
    }
    catch (IOException localIOException)
    {
    }
    disconnect();
  }

  public final void sendCommandT(int paramInt)
  {
    if (guard != guard);
    // One int payload under the opcode at index 4.
    connect((byte)decodedTable[4]);
    writeInt2(paramInt);
    disconnect();
  }

  /**
   * No payload; after disconnect it shows the same realm-name message as sendCommandE.
   */
  public final void sendCommandU()
  {
    if (guard != guard);
    connect((byte)decodedTable[2]);
    disconnect();
    Game.showMessage(StringTable.userRealmName);
  }

  public final void sendShortV(short paramShort)
  {
    if (guard != guard);
    // Game.beforeRequest runs before connect, so its effects come before the message is opened.
    Game.beforeRequest();
    connect((byte)decodedTable[25]);
    writeShort2(paramShort);
    disconnect();
  }

  // Packs every four chars of the decoded text into one int.
  private static void initTable()
  {
    if (guard != guard);
    String str = encodedTable;
    // Four chars per entry; any leftover chars are dropped.
    int i = str.length() / 4;
    decodedTable = new int[i];
    for (int j = 0; j < i; j++)
      decodedTable[j] = (str.charAt(j * 4) << 24 | str.charAt(1 + j * 4) << '\020' | str.charAt(2 + j * 4) << '\b' | str.charAt(j * 4 + 3));
  }

  public final void sendCommandW(int paramInt1, int paramInt2)
  {
    if (guard != guard);
    // Int then byte, under the opcode at index 16.
    connect((byte)decodedTable[16]);
    try
    {
      this.connection.getOutput().writeInt(paramInt1);
      this.connection.getOutput().writeByte(paramInt2);
    }
    catch (Exception localException)
    {
    }
    disconnect();
  }

  /**
   * Opcode only, with no payload and no follow-up call.
   */
  public final void sendCommandX()
  {
    if (guard != guard);
    connect((byte)decodedTable[3]);
    disconnect();
  }

  /**
   * The string fields must be set before initTable reads encodedTable.
   */
  static
  {
    initStrings();
    initTable();
  }
}

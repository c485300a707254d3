/*
 * Base class for the units of work that TaskScheduler stacks and steps: each instance links to the
 * task beneath it through next, and the scheduler calls doStep on whichever task is on top. The
 * timer fields record when a task started and when it last gained or lost the top of the stack,
 * which isTimeoutExpired measures against. Subclasses override the empty hooks; handleMessage
 * matches incoming text against decoded prefixes to bump counters or arm CountdownTimer. The
 * static block decodes the strings first and then builds flags from one of them, and most boolean
 * results are read from flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Task2
{
  /**
   * Set by initStrings and tested with startsWith in handleMessage.
   */
  private static String prefixIgnoreA;
  private static String prefixIgnoreC;
  private static String prefixIgnoreB;
  private static String prefixPauseCheck;
  private static String prefixResumeCheck;
  private static String errorPrefix;
  private static String secondaryErrorPrefix;
  /**
   * Milliseconds the scheduler loop aims to spend per tick while this task is on top; run
   * subtracts the time doStep took from it.
   */
  protected long tickInterval = 100L;
  protected long startTime;
  /**
   * Package-private so TaskScheduler.push can link the task it covers; null marks the bottom of
   * the stack.
   */
  Task2 next;
  /**
   * Reference instant for isTimeoutExpired, reset by markStarted, resumeTimer and pauseTimer.
   */
  private long lastUpdateTime;
  /**
   * Volatile so a callback stored by another thread is visible to clearPending, which consumes it.
   */
  public volatile PendingCallback pending;

  private static String flagsEncoded;
  /**
   * Ints unpacked from flagsEncoded; boolean results here are flags[0] != 0 or flags[1] != 0, so
   * they depend on the decoded content.
   */
  private static int[] flags;

  static {
    // initStrings must run first because initFlags reads flagsEncoded, which initStrings assigns.
    initStrings();
    initFlags();
  }

  /**
   * Gives both fields the same instant, so the timeout runs from the start; TaskScheduler.pushTask
   * and startLoop call this.
   */
  public void markStarted()
  {
    this.startTime = System.currentTimeMillis();
    this.lastUpdateTime = this.startTime;
  }

  /**
   * Called by TaskScheduler on a task that becomes the top, after push or pop.
   */
  final void resumeTimer() {
    this.lastUpdateTime = System.currentTimeMillis();
  }

  /**
   * Called by TaskScheduler.push on the task being covered.
   */
  protected final void pauseTimer() {
    this.lastUpdateTime = System.currentTimeMillis();
  }

  protected final boolean isTimeoutExpired(long timeout)
  {
    // With lastUpdateTime 1000, now 1600 and timeout 500, 600 > 500 selects the flags[1] result;
    // an elapsed time equal to the timeout selects flags[0].
    return System.currentTimeMillis() - this.lastUpdateTime > timeout ? flags[1] != 0 : flags[0] != 0;
  }

  protected final boolean clearPending() {
    // The field is read and cleared before upload runs, so the same callback is not handed out by
    // a second call.
    PendingCallback callback = this.pending;
    this.pending = null;
    if (callback == null) {
      return flags[0] != 0;
    }
    callback.upload();
    return flags[1] != 0;
  }

  protected final boolean hasQueuedNext()
  {
    return this.next != null ? flags[1] != 0 : flags[0] != 0;
  }

  protected boolean isActive()
  {
    return flags[0] != 0;
  }

  protected void onStart()
  {
  }

  protected void onDetach()
  {
  }

  protected boolean shouldExit()
  {
    return flags[0] != 0;
  }

  /**
   * Invoked once per loop tick by TaskScheduler.updateCurrent; anything it throws is caught and
   * logged by TaskScheduler.run.
   */
  protected abstract void doStep()
    throws Exception;

  public boolean canStop()
  {
    return flags[0] != 0;
  }

  protected void paint(Graphics graphics, int value)
  {
  }

  protected void onKeyValue(String key, String value)
  {
  }

  protected void onText(String text)
  {
  }

  protected void onStatus(int status, String text)
  {
  }

  protected boolean onKey(int code, byte kind, String text)
  {
    return flags[0] != 0;
  }

  protected boolean onEvent(int type, int first, int second, String text)
  {
    return flags[0] != 0;
  }

  /**
   * Checks run in order and the first match returns; a message matching none falls through to the
   * flags[0] result.
   */
  protected boolean handleMessage(String message)
  {
    if ((message.startsWith(prefixIgnoreA)) || (message.startsWith(prefixIgnoreC)) || 
      (message.startsWith(prefixIgnoreB)))
    {
      StateRegistry.stateA.increment();
      StateRegistry.stateJ.increment();
      return flags[1] != 0;
    }
    // Arms the countdown for 900000 ms only when it is neither running nor confirmed and
    // GameBootstrap is not in its dl state.
    if ((!CountdownTimer.running) && (!CountdownTimer.confirmed) && (
      (!GameBootstrap.isInDlState()) && 
      (message.startsWith(prefixPauseCheck))))
    {
      GameBootstrap.resetIfNeeded();
      CountdownTimer.arm(900000L);
      return flags[1] != 0;
    }
    // While the countdown runs, the resume prefix sets confirmed from flags[0] but still returns
    // the fall-through result.
    if (CountdownTimer.running) {
      if (message.startsWith(prefixResumeCheck))
      {
        GameBootstrap.resetIfNeeded();
        CountdownTimer.confirmed = (flags[0] != 0);
      }
    }
    return flags[0] != 0;
  }

  public int getCode()
  {
    return flags[0];
  }

  public final Task2 getNext()
  {
    return this.next;
  }

  public String toString()
  {
    return "";
  }

  /**
   * The log line names the scheduler's current top task; resetting the game world, resetting
   * GameBootstrap and arming a 16000 ms countdown happen in that order.
   */
  protected static void onFatalError()
  {
    DebugLog.log(errorPrefix + TaskScheduler.peek() + 
      ")");
    GameWorldScreen.getInstance().resetGame();
    GameBootstrap.resetIfNeeded();
    CountdownTimer.arm(16000L);
  }

  /**
   * Like onFatalError but leaves the game world untouched.
   */
  protected static void onSecondaryError()
  {
    DebugLog.log(secondaryErrorPrefix + TaskScheduler.peek() + 
      ")");
    GameBootstrap.resetIfNeeded();
    CountdownTimer.arm(16000L);
  }

  // Packs every four chars of the decoded string into one int.
  private static void initFlags() {
    String s = flagsEncoded;
    int n = s.length() / 4;
    flags = new int[n];
    for (int i = 0; i < n; i++) {
      // Big-endian packing: chars 0,0,0,1 give 1; a char above 0xFF would spill into the
      // neighbouring byte through the OR.
      flags[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 |
                   s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
    }
  }

  private static void initStrings() {
    prefixIgnoreA = decodeString(new byte[] {});
    prefixIgnoreC = decodeString(new byte[] {});
    prefixIgnoreB = decodeString(new byte[] {});
    prefixPauseCheck = decodeString(new byte[] {});
    prefixResumeCheck = decodeString(new byte[] {});
    errorPrefix = decodeString(new byte[] {113, -107, -118, 59, 109, 74, 111, 92, -35, 23, 76, (byte)0xE8, (byte)0xB2, 41, (byte)0x97, (byte)0xDF, (byte)0xC4, 97, 87, 3, 58, (byte)0x84, (byte)0xE0, (byte)0xA6, 34, 33, (byte)0x9D, (byte)0x89, 63, (byte)0xCD, 16, 101, 108, 100, 67, 39, (byte)0xFD, 6, (byte)0x83, (byte)0xC5, (byte)0xBD, 118, (byte)0xE7, 66, (byte)0xB7, (byte)0xFE, (byte)0xA6, (byte)0xFF, 98, 0, 51, 54, 4, (byte)0xC9, 104, 34, 101, 36, (byte)0x9E });
    secondaryErrorPrefix = decodeString(new byte[] {});
    flagsEncoded = decodeString(new byte[] {-93, 80, 55, -25, 42, -104, 3, -109, 0, 1 });
  }

  // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
  private static String decodeString(byte[] data) {
    int length = data.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[] { };
    for (int k = 0; k < length; k++)
    {
      // Each byte is XORed with the low byte of k*13 and key[(k*7+3)&15], then key[k&15] is
      // subtracted modulo 256.
      decoded[k] = ((byte)((data[k] & 0xFF ^ k * 13 & 0xFF ^ key[(k * 7 + 3 & 0xF)] & 0xFF) - (key[(k & 0xF)] & 0xFF) & 0xFF));
    }
    int checksum = 0;
    for (int m = 0; m < length; m++) {
      int n = decoded[m] & 0xFF;
      // A base-31 rolling hash kept to 16 bits: decoded bytes 65 and 66 give 65, then 65*31+66 =
      // 2081.
      checksum = checksum * 31 + n & 0x0000FFFF;
    }
    // The trailing two bytes are read big-endian as the expected checksum.
    int expected = (data[length] & 0xFF) << 8 | data[(length + 1)] & 0xFF;
    if (checksum != expected) {
      return "";
    }
    try {
      return new String(decoded, 0, length, "UTF-8");
    } catch (Exception e) {
    }
    return "";
  }
}

/*
 * Keeps a stack of Task2 objects linked through their next fields, with current as the top, and
 * runs a background loop that steps whichever task is on top. push and pop pause and resume the
 * tasks' timers as they cover and expose each other, and a pending target lets other code ask the
 * loop to pop back down to a given task. startLoop starts a thread tagged with the generation
 * counter; stopLoop and each restart change the counter, so an older thread leaves its loop at its
 * next check. The shared static fields are changed under the class lock.
 */
package unnamed;

public final class TaskScheduler
  implements Runnable
{
  private static String pushLogPrefix;
  private static String previousLabel;
  private static String popLogPrefix;
  private static String logSeparator;
  private static String leaveLogPrefix;
  private static String skipLogPrefix;
  private static String skipLogSuffix;
  private static String errorLogPrefix;
  /**
   * Top of the stack; lower entries are reached through Task2.next.
   */
  private static Task2 current;
  /**
   * Target set by setPendingTask and consumed by the next unwindToPending.
   */
  private static Task2 pendingTask;
  private static int generation;
  static boolean running;

  private static String flagsEncoded;
  private static int[] flags;

  /**
   * The generation value this thread was started with; run continues only while it matches the
   * static counter.
   */
  private final int runGeneration;

  static {
    initStrings();
    initFlags();
  }

  private TaskScheduler(int runGeneration)
  {
    this.runGeneration = runGeneration;
  }

  public static synchronized void push(Task2 task)
  {
    // The log line names the task being pushed and, if one exists, the task it covers.
    DebugLog.log(pushLogPrefix + task + (current != null ? previousLabel + current + ")" : ""));
    if (current != null)
      current.pauseTimer();
    task.next = current;
    task.resumeTimer();
    current = task;
  }

  public static void pushTask(Task2 task)
  {
    push(task);
    task.markStarted();
  }

  public static void popTask()
  {
    // The lock is released before StateRegistry.resetAll, which runs after every pop, even on an
    // empty stack.
    synchronized (TaskScheduler.class) {
      if (current != null) {
        DebugLog.log(popLogPrefix + current + logSeparator + current.next);
        if ((current = current.next) != null)
          current.resumeTimer();
      }
    }
    StateRegistry.resetAll();
  }

  public static synchronized void setPendingTask(Task2 task)
  {
    pendingTask = task;
  }

  public static void unwindToPending()
  {
    Task2 target;
    // The target is taken and cleared under the lock, so each request is acted on once.
    synchronized (TaskScheduler.class) {
      target = pendingTask;
      pendingTask = null;
    }
    if (target == null) {
      return;
    }
    // A target no longer in the stack is dropped; otherwise tasks are popped one at a time until
    // it is on top.
    if (contains(target))
      while ((peek() != null) && (peek() != target))
        popTask();
  }

  public static void clearStack()
  {
    Task2 top;
    // The stack and any pending target are detached together under the lock; only the old top
    // receives onDetach, and lower tasks are dropped without a hook.
    synchronized (TaskScheduler.class) {
      top = current;
      current = null;
      pendingTask = null;
    }
    if (top != null) {
      DebugLog.log(leaveLogPrefix + top);
      top.onDetach();
    }
    StateRegistry.resetAll();
    ResetGroups.resetAllGroups();
  }

  public static synchronized Task2 peek()
  {
    return current;
  }

  public static synchronized boolean contains(Task2 task) {
    for (Task2 entry = current; entry != null; entry = entry.next)
      if (entry == task)
        return flags[0] != 0;
    // Note that the match returns flags[0] and the miss flags[1], the reverse of Task2's pattern.
    return flags[1] != 0;
  }

  public static synchronized boolean isTopInstanceOf(Class type) {
    return current != null && type.isInstance(current) ? flags[0] != 0 : flags[1] != 0;
  }

  public static void startLoop()
  {
    int gen;
    synchronized (TaskScheduler.class) {
      if (running)
        return;
      // With flags[0] = 1 and generation 3, running becomes true and gen becomes 4, which the new
      // thread keeps as runGeneration.
      gen = (running = flags[0] != 0) ? generation += flags[0] : generation;
    }
    Task2 top;
    if ((top = peek()) != null)
      top.markStarted();
    new Thread(new TaskScheduler(gen)).start();
  }

  public static void stopLoop()
  {
    synchronized (TaskScheduler.class) {
      running = flags[1] != 0;
      // Changing generation also ends a loop started before the counter changed, even if startLoop
      // sets running again before that loop next checks.
      generation += flags[0];
    }
    StateRegistry.resetAll();
  }

  public final void run()
  {
    // Exceptions from one tick are logged and the loop continues.
    while ((running) && (this.runGeneration == generation)) {
      long start = System.currentTimeMillis();
      try {
        unwindToPending();
        updateCurrent();
        Logger.flush();
      } catch (Throwable error) {
        DebugLog.logError(errorLogPrefix + peek(), error);
        error.printStackTrace();
      }
      Task2 top;
      // With tickInterval 100 and a 30 ms tick, the pause is 70 ms; a 150 ms tick leaves a 1 ms
      // pause instead of a negative one.
      long delay = (top = peek()) != null ? top.tickInterval : 100L;
      long elapsed;
      if ((elapsed = System.currentTimeMillis() - start) < delay)
        delay -= elapsed;
      else {
        delay = 1L;
      }
      CountLatch.pause(delay);
    }
  }

  public static void updateCurrent() throws Exception
  {
    Task2 top;
    // Nothing runs while the stack is empty or GameBootstrap is in its dl state.
    if (((top = peek()) != null) && (!GameBootstrap.isInDlState()))
    {
      long now = System.currentTimeMillis();
      // An expired trial aborts the stack before the top task steps.
      if (TrialTracker.isExpired(now))
      {
        abortCurrent();
        return;
      }
      top.doStep();
    }
  }

  static void abortCurrent()
  {
    // The key is read before the one-second pause and clearStack, and is placed between the two
    // decoded strings in the message sent to the server.
    String str = TrialTracker.currentKey;
    CountLatch.pause(1000L);
    clearStack();
    GameBootstrap.resetIfNeeded();
    MessageFilter.sendToServer(skipLogPrefix + str + skipLogSuffix);
  }

  // Packs every four chars of the decoded string into one int.
  private static void initFlags() {
    String s = flagsEncoded;
    int n = s.length() / 4;
    flags = new int[n];
    for (int i = 0; i < n; i++) {
      // Big-endian packing, as in Task2: chars 0,0,0,1 give 1.
      flags[i] = (s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 |
                   s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3));
    }
  }

  private static void initStrings() {
    pushLogPrefix = decodeString(new byte[] {});
    previousLabel = decodeString(new byte[] {});
    popLogPrefix = decodeString(new byte[] {});
    logSeparator = decodeString(new byte[] {});
    leaveLogPrefix = decodeString(new byte[] {});
    skipLogPrefix = decodeString(new byte[] {});
    skipLogSuffix = decodeString(new byte[] {});
    errorLogPrefix = decodeString(new byte[] {});
    flagsEncoded = decodeString(new byte[] {});
  }

  // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
  private static String decodeString(byte[] data) {
    int length = data.length - 2;
    byte[] decoded = new byte[length];
    byte[] key = new byte[] { };
    for (int k = 0; k < length; k++)
    {
      // XOR with the low byte of k*13 and key[(k*7+3)&15], then subtract key[k&15] modulo 256.
      decoded[k] = ((byte)((data[k] & 0xFF ^ k * 13 & 0xFF ^ key[(k * 7 + 3 & 0xF)] & 0xFF) - (key[(k & 0xF)] & 0xFF) & 0xFF));
    }
    int checksum = 0;
    for (int m = 0; m < length; m++) {
      int n = decoded[m] & 0xFF;
      // Rolling base-31 hash truncated to 16 bits; bytes 65 and 66 give 2081.
      checksum = checksum * 31 + n & 0x0000FFFF;
    }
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

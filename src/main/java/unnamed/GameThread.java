/*
 * Runs batches of GameFacade.sendPosition calls on a background thread for ItemData entries
 * gathered by a query, then reports how many were sent. run2 claims a class-wide running flag,
 * calls runEvents and starts a new thread on run; run calls processMatches for this instance's
 * slot with a 5000 ms timeout, resets the flag and flushes in a finally, and sends a report when
 * no task is pending. queryResults clears StateRegistry.pendingList and waits for stateB to change
 * before returning whatever list was stored. Selection is by matchesKind in processMatches and
 * processSlots, and by isValid plus containsValue in processEntries; every send is followed by a
 * 50 ms pause.
 */
package unnamed;

import java.util.Vector;

public final class GameThread
        implements Task, Runnable {

    /**
     * The kind code handed to processMatches when this instance runs.
     */
    private final int slot;
    /**
     * Shared by all instances: checked and set under the class lock in run2 and reset in run's
     * finally, so a second run2 returns early while a run is in progress.
     */
    private static boolean running;
    private static String numberTableSource;
    private static String finishPrefix;
    private static String suffixA;
    private static String markerText;
    private static String skipPrefix;
    private static int[] numbers;

    // Builds the constant table from groups of four characters, one int each.
    private static void initNumbers() {
        String s = numberTableSource;
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4)     << 24)
                       | (s.charAt(i * 4 + 1) << 16)
                       | (s.charAt(i * 4 + 2) << 8)
                       |  s.charAt(i * 4 + 3);
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] d) {
        int len = d.length - 2;
        byte[] k = new byte[]{  };
        byte[] p = new byte[len];
        for (int i = 0; i < len; i++) {
            int b = (d[i] & 0xFF) ^ ((i * 13) & 0xFF);
            b ^= (k[(i * 7 + 3) & 15] & 0xFF);
            b -= (k[i & 15] & 0xFF);
            p[i] = (byte) (b & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = h * 31 + (p[i] & 0xFF);
            h &= 0xFFFF;
        }
        int exp = ((d[len] & 0xFF) << 8) | (d[len + 1] & 0xFF);
        if (h != exp) return "";
        try {
            return new String(p, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
	initStrings();
	initNumbers();
    }

    public GameThread(int kind) {
        this.slot = kind;
    }

    /**
     * An entry is rejected when its label is null or empty or its normalized form contains
     * markerText; otherwise it passes only if some character lies in the inclusive range
     * numbers[14] to numbers[15].
     */
    public static boolean isValid(ItemData item) {
        String text;
        if ((text = item.label) == null || text.length() == 0) {
            return numbers[4] != 0;
        }
        if (KeywordClassifier.normalize(text).indexOf(markerText) >= 0) {
            return numbers[4] != 0;
        }
        boolean hasAlnum = numbers[4] != 0;
        for (int i = numbers[4]; i < text.length(); i++) {
            if (text.charAt(i) >= numbers[14] && text.charAt(i) <= numbers[15]) {
                hasAlnum = numbers[3] != 0;
                break;
            }
        }
        return hasAlnum;
    }

    static boolean containsValue(int value, int[] array) {
        // A null array skips the loop and gives the not-found result.
        for (int i = numbers[4]; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return numbers[3] != 0;
            }
        }
        return numbers[4] != 0;
    }

    public static Vector queryResults(long timeout) {
        // The count is captured before the list is cleared so a change that arrives during
        // syncScreenSize still ends the wait.
        int version = StateRegistry.stateB.getCount();
        StateRegistry.pendingList = null;
        StateRegistry.listReady = numbers[3] != 0;
        GameFacade.instance.syncScreenSize();
        // pendingList is read after this returns, so whatever was stored by then is returned,
        // possibly null.
        StateRegistry.stateB.waitUntilChanged(version, timeout);
        StateRegistry.listReady = numbers[4] != 0;
        return StateRegistry.pendingList;
    }

    @Override
    public final void run2() {
        // Check and set share one lock, so two callers cannot both start a thread.
        synchronized (GameThread.class) {
            if (running) {
                return;
            }
            running = numbers[3] != 0;
        }
        GameFacade.instance.runEvents();
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * A null list sends nothing and returns the starting count.
     */
    public static int processMatches(int kind, long timeout) {
        Vector list = queryResults(timeout);
        int count = numbers[4];
        if (list != null) {
            for (int i = numbers[4]; i < list.size(); i++) {
                Object obj;
                if ((obj = list.elementAt(i)) instanceof ItemData) {
                    ItemData item = (ItemData) obj;
                    if (matchesKind(kind, item.priority)) {
                        GameFacade.instance.sendPosition(item.priority, numbers[3]);
                        count++;
                        CountLatch.pause(50L);
                    }
                }
            }
        }
        return count;
    }

    /**
     * Kind 5 accepts the union of kinds 3 and 4; kind 2 includes the inclusive range numbers[7] to
     * numbers[8]; unknown kinds match nothing.
     */
    public static boolean matchesKind(int kind, int type) {
        switch (kind) {
            case 1:
                return type == numbers[0]
                    || type == numbers[1]
                    || type == numbers[2]
                    ? (numbers[3] != 0) : (numbers[4] != 0);
            case 2:
                return type == numbers[5]
                    || type == numbers[6]
                    || (type >= numbers[7] && type <= numbers[8])
                    ? (numbers[3] != 0) : (numbers[4] != 0);
            case 3:
                return type == numbers[9] ? (numbers[3] != 0) : (numbers[4] != 0);
            case 4:
                return type == numbers[10] ? (numbers[3] != 0) : (numbers[4] != 0);
            case 5:
                return type == numbers[9] || type == numbers[10]
                    ? (numbers[3] != 0) : (numbers[4] != 0);
            default:
                return numbers[4] != 0;
        }
    }

    /**
     * reverse runs one pass with kind numbers[11], otherwise two passes, numbers[13] then
     * numbers[11]. limit caps the total over all passes, and an item matching both kinds is sent
     * once in each pass.
     */
    public static int processSlots(Vector list, int limit, boolean reverse) {
        int count = numbers[4];
        int[] kinds;
        if (reverse) {
            kinds = new int[numbers[3]];
            kinds[numbers[4]] = numbers[11];
        } else {
            kinds = new int[numbers[12]];
            kinds[numbers[4]] = numbers[13];
            kinds[numbers[3]] = numbers[11];
        }
        for (int k = numbers[4]; k < kinds.length; k++) {
            for (int i = numbers[4]; i < list.size() && count < limit; i++) {
                Object obj;
                if ((obj = list.elementAt(i)) instanceof ItemData) {
                    ItemData item = (ItemData) obj;
                    if (matchesKind(kinds[k], item.priority)) {
                        GameFacade.instance.sendPosition(item.priority, numbers[3]);
                        count++;
                        CountLatch.pause(50L);
                    }
                }
            }
        }
        return count;
    }

    @Override
    public final void run() {
        int count;
        try {
            // count is assigned inside try; if processMatches throws, the finally still resets
            // running and flushes, and the exception skips the report.
            count = processMatches(slot, 5000L);
        } finally {
            running = numbers[4] != 0;
            GameFacade.instance.flushAll();
        }
        // The report is sent only when TaskScheduler has nothing queued.
        if (TaskScheduler.peek() == null) {
            String report = new StringBuilder(finishPrefix).append(count).append(suffixA).toString();
            MessageFilter.sendToServer(report);
        }
    }

    /**
     * Sends each entry that passes isValid and whose priority is not listed in slots, logging a
     * line for it first.
     */
    public static int processEntries(Vector list, int[] slots) {
        int count = numbers[4];
        for (int i = numbers[4]; i < list.size(); i++) {
            Object obj = list.elementAt(i);
            if (obj instanceof ItemData && isValid((ItemData) obj)
                    && !containsValue(((ItemData) obj).priority, slots)) {
                DebugLog.log(
                    new StringBuilder(skipPrefix)
                        .append(((ItemData) obj).priority)
                        .append(" (").append(((ItemData) obj).label).append(")")
                    .toString());
                GameFacade.instance.sendPosition(((ItemData) obj).priority, numbers[3]);
                count++;
                CountLatch.pause(50L);
            }
        }
        return count;
    }

    /**
     * Runs in the static block before initNumbers, which reads numberTableSource decoded here.
     */
    private static void initStrings() {
        finishPrefix = decodeString(new byte[]{});
        suffixA = decodeString(new byte[]{});
        markerText = decodeString(new byte[]{});
        skipPrefix = decodeString(new byte[]{});
        numberTableSource = decodeString(new byte[]{});
    }

}

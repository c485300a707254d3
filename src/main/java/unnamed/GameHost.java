/*
 * Runs a scheduled task that works toward an optional goal. start stores the goal, resets progress
 * and pushes this task, and each doStep then ends the stack when the goal is reached, or resets on
 * timeout, or either accumulates on the target level or joins it. Accumulation taps an entry found
 * by its label and counts progress only when the shared latch changes in time; otherwise it moves
 * the cursor and retries. The static block decodes all strings before unpacking n, since n comes
 * from one of those strings. StartCommand turns dialog input into a goal.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameHost extends Task2 {

    // Packed integer constants
    private static int[] n;
    // Encoded strings
    private static String commandKey, title, labelPrefix, separator, noGoalText;
    private static String scorePrefix, goalReachedPrefix, suffix, statusPrefix;
    private static String message, failPrefix, actionName, targetName, _numbers;

    /**
     * Each of these is an index into n that selects one packed integer, not the value itself.
     */
    private static final int TAP_COST = 0;
    private static final int ZERO = 1;
    private static final int PANEL_GAP = 2;
    private static final int MIN_SELECTED = 3;
    private static final int TARGET_LEVEL = 4;
    private static final int MAX_COUNTER = 5;
    private static final int TAP_OFFSET = 6;
    private static final int TAP_RADIUS = 7;

    private static final long ACCUMULATE_INTERVAL_MS = 5000L; // time between accumulate taps
    private static final long SERVER_TIMEOUT_MS = 180000L;    // 3 min
    private static final long SESSION_REFRESH_MS = 16000L;
    private static final long GOAL_END_PAUSE_MS = 1500L;
    private static final long WORLD_JOIN_INTERVAL_MS = 2000L; // min gap after startTime before joining

    // Instance state
    private int goal;         // target value to reach, 0 = no goal
    private int progress;     // current accumulated amount toward goal
    private long nextCheck;   // earliest time to next accumulate tap

    /**
     * Shared counter whose change after showMessage is read as a successful accumulate.
     */
    public static final CountLatch latch;
    private static GameHost instance;

    // Start/restart the loop with an optional goal
    public void start(int goal) {
        this.goal = goal;
        // nextCheck is reset to 0 so the first tryAccumulate runs at once, as the current time is
        // always later.
        this.progress = n[ZERO];
        this.nextCheck = 0;
        TaskScheduler.pushTask(this);
    }

    @Override
    protected void paint(Graphics g, int slot) {
        MainHud.drawText(g, getLabel(), slot);
        String counter = scorePrefix + GameFacade.instance.getCounter();
        // The counter line is drawn n[PANEL_GAP] slots after the label's slot.
        MainHud.drawText(g, counter, slot + n[PANEL_GAP]);
    }

    @Override
    protected void doStep() {
        GameFacade facade = GameFacade.instance;

        // Goal reached check
        if (goal > 0 && progress >= goal) {
            TaskScheduler.clearStack();
            CountLatch.pause(GOAL_END_PAUSE_MS);
            MessageFilter.sendToServer(goalReachedPrefix + progress + separator + goal + suffix);
            return;
        }

        // Timeout check
        if (isTimeoutExpired(SERVER_TIMEOUT_MS)) {
            GameBootstrap.resetIfNeeded();
            CountdownTimer.arm(SESSION_REFRESH_MS);
            return;
        }

        // While the account screen is shown, doStep does nothing.
        if (!facade.isOnAccountScreen()) {
            // With too low a selected value and a queued task, only this task is popped so the
            // next one runs; with none queued, the whole stack is cleared and a failure report
            // sent instead.
            if (GameFacade4.instance.getSelectedValue() < n[MIN_SELECTED] && hasQueuedNext()) {
                DebugLog.log(statusPrefix + getNext());
                MessageFilter.notify(message);
                TaskScheduler.popTask();
                return;
            }
            if (GameFacade4.instance.getSelectedValue() < n[MIN_SELECTED]) {
                TaskScheduler.clearStack();
                CountLatch.pause(GOAL_END_PAUSE_MS);
                // Same goal text rule as getLabel: a goal of 0 or less is reported as noGoalText.
                String endStatus = (goal > 0) ? String.valueOf(goal) : noGoalText;
                MessageFilter.sendToServer(failPrefix + progress + separator + endStatus + suffix);
                return;
            }

            // On the target level accumulate, otherwise join it
            if (facade.getLevel() == n[TARGET_LEVEL]) {
                tryAccumulate(facade);
                return;
            }

            // startTime comes from Task2; if 600 ms have passed, a playable facade pauses the
            // remaining 1400 ms before joining.
            long elapsed = System.currentTimeMillis() - startTime;
            if (facade.isPlayable() && elapsed < WORLD_JOIN_INTERVAL_MS)
                CountLatch.pause(WORLD_JOIN_INTERVAL_MS - elapsed);
            // The boolean from moveToTarget is ignored on this path.
            if (SessionJoiner.refreshAndJoin(n[TARGET_LEVEL])) {
                CountLatch.pause(3500L);
                moveToTarget(facade);
            }
        }
    }

    @Override
    public String toString() {
        return title;
    }

    public String getLabel() {
        String goalStr = (goal > 0) ? String.valueOf(goal) : noGoalText;
        // For progress 3 and goal 10 this gives labelPrefix, "3", separator, "10" in that order.
        return labelPrefix + progress + separator + goalStr;
    }

    // Accumulate loop - taps the entry to advance progress, otherwise retries
    private void tryAccumulate(GameFacade facade) {
        // At most one attempt per ACCUMULATE_INTERVAL_MS; nextCheck is advanced before the
        // attempt, so a failed one is throttled too.
        if (System.currentTimeMillis() <= nextCheck) return;
        nextCheck = System.currentTimeMillis() + ACCUMULATE_INTERVAL_MS;

        Sprite entry = findEntry(facade);
        if (entry == null) return;

        // The count is read before showMessage so that a change it triggers can be seen by
        // waitUntilChanged.
        int version = latch.getCount();
        facade.showMessage(actionName);

        // Latch changed in time
        if (latch.waitUntilChanged(version, ACCUMULATE_INTERVAL_MS)) {
            // Each success adds n[TAP_COST], and the throttle restarts from the moment the wait
            // ended.
            progress += n[TAP_COST];
            nextCheck = System.currentTimeMillis() + ACCUMULATE_INTERVAL_MS;
            pauseTimer();
            return;
        }

        retryAttempt(facade);
    }

    private boolean moveToTarget(GameFacade facade) {
        Sprite entry = findEntry(facade);
        if (entry == null) {
            // The result depends only on n[ZERO] here and n[TAP_COST] below, not on whether the
            // tap had an effect.
            return n[ZERO] != 0;
        }
        // The tap point is shifted right by n[TAP_OFFSET]; notifySize gets the same point before
        // the tap is sent.
        facade.notifySize(entry.posX + n[TAP_OFFSET], entry.posY);
        facade.sendTap(entry.posX + n[TAP_OFFSET], entry.posY, n[TAP_RADIUS], n[ZERO]);
        CountLatch.pause(1000L);
        return n[TAP_COST] != 0;
    }

    // Accumulate failed - advance the counter, wait for the position, then move to the target
    private void retryAttempt(GameFacade facade) {
        int currentCount = facade.getCounter();
        int nextCount = currentCount + n[TAP_COST];
        // The counter wraps: a step past n[MAX_COUNTER] restarts it at n[ZERO].
        if (nextCount > n[MAX_COUNTER]) nextCount = n[ZERO];

        facade.moveCursor(n[TARGET_LEVEL], nextCount);
        boolean ready = TargetSeeker.waitForPosition(facade, nextCount, ACCUMULATE_INTERVAL_MS);
        // If the position is not reached within the interval, the next try waits for the
        // tryAccumulate throttle.
        if (!ready) return;

        CountLatch.pause(3500L);
        if (moveToTarget(facade))
            pauseTimer();
    }

    // Menu command - reopens the goal input
    static final class OpenMenuCommand implements Task {
        /**
         * Reopens the goal dialog; used as the item of the menu shown for a negative goal.
         */
        @Override
        public void run2() {
            openMenu();
        }
    }

    public static void openMenu() {
        // StartCommand is the dialog callback, so it reads whatever text the dialog holds when
        // run.
        Game.inputDialog.showStyled(commandKey, new StartCommand(), n[TAP_COST]);
    }

    // Menu callback - a non-negative number starts the loop, otherwise a menu is shown
    static final class StartCommand implements Task {
        /**
         * Unpacked like n; numbers[0] is the goal for empty input and numbers[1] the goal for
         * unparsable input.
         */
        private static int[] numbers;
        private static String menuTitle;
        private static String numberData;

        static {
            menuTitle = decode(new byte[]{-77, -106, -108, -114, -119, 26, -94, 69, -49, -54, -7, 31, 30, 8, -11, -55, 67, -66, -26, 44, -5, 58, 58, 49, -97, -3, 19, -116, -70, -5, -20, 95, 126, 41, 115, 32, 86, 11, -65, -57, 60, -34, -54, 83, -103, -24, 18, 77, 21, -39, -117, 117, -108, -31, -102, 5, -86, 41, -29, 111, -125, 48, 60, 37, -66, -41, -109, -68, 5, 0, -27, -126, 79, 29, 84});
            numberData = decode(new byte[]{});
            String s = numberData;
            // Every four chars form one int, first char in the high byte; any leftover chars past
            // a multiple of four are ignored.
            numbers = new int[s.length() / 4];
            for (int i = 0; i < numbers.length; i++)
                numbers[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }

        @Override
        public void run2() {
            String input = Game.inputDialog.getText().trim();
            // The active dialog is cleared before parsing, whatever the outcome.
            Game.activeDialog = null;

            int goal = numbers[0];
            if (input.length() > 0) {
                try {
                    goal = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    goal = numbers[1];
                }
            }

            // A goal of 0 also starts the loop, but with no end target because doStep only checks
            // goals above 0.
            if (goal >= 0) {
                GameHost.getInstance().start(goal);
            } else {
                // Negative goal: show menu
                Vector stopMenu = new Vector<>();
                // The menu holds one unlabeled item that reopens the goal dialog.
                stopMenu.addElement(new MenuItem("", new OpenMenuCommand()));
                Game.showMenu(menuTitle, stopMenu);
            }
        }
    }

    // Finds the entry whose lowercased label equals targetName
    static Sprite findEntry(GameFacade facade) {
        Vector entries = facade.copyEntries();
        // The scan starts at index n[ZERO], skips non-Sprite elements and unlabeled entries, and
        // returns the first match.
        for (int i = n[ZERO]; i < entries.size(); i++) {
            Object obj = entries.elementAt(i);
            if (obj instanceof Sprite) {
                Sprite entry = (Sprite) obj;
                if (entry.label != null && entry.label.toLowerCase().equals(targetName)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Lazy singleton; every StartCommand reuses this one instance, so a new start overwrites the
     * goal and progress.
     */
    public static synchronized GameHost getInstance() {
        if (instance == null)
            instance = new GameHost();
        return instance;
    }

    // Decodes an encoded string; returns "" on checksum mismatch
    private static String decode(byte[] k) {
        // The last two bytes hold a big-endian 16-bit checksum; the rest are data bytes.
        int l = k.length - 2;
        byte[] d = new byte[l];
        byte[] m = {};
        for (int i = 0; i < l; i++) {
            // Each byte is XORed with the low byte of i*13 and the table entry at (i*7+3)&15, then
            // the entry at i&15 is subtracted, modulo 256.
            d[i] = (byte) (((k[i] & 0xff ^ (i * 13) & 0xff ^ m[(i * 7 + 3) & 15] & 0xff) - (m[i & 15] & 0xff)) & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < l; i++) {
            // The checksum is a 31-based hash over the decoded bytes, kept to 16 bits.
            checksum = (checksum * 31 + (d[i] & 0xff)) & 0xffff;
        }
        int expected = ((k[l] & 0xff) << 8) | (k[l + 1] & 0xff);
        if (checksum != expected) return "";
        try {
            return new String(d, 0, l, "UTF-8");
        } catch (Exception e) {
            // A failed UTF-8 conversion also yields an empty string.
            return "";
        }
    }

    private static void initStrings() {
        commandKey = decode(new byte[]{});
        title = decode(new byte[]{});
        labelPrefix = decode(new byte[]{});
        separator = decode(new byte[]{});
        noGoalText = decode(new byte[]{});
        scorePrefix = decode(new byte[]{});
        goalReachedPrefix = decode(new byte[]{});
        suffix = decode(new byte[]{});
        statusPrefix = decode(new byte[]{});
        message = decode(new byte[]{});
        failPrefix = decode(new byte[]{});
        actionName = decode(new byte[]{});
        targetName = decode(new byte[]{});
        _numbers = decode(new byte[]{});
    }

    private static void initNumbers() {
        // This reads _numbers, so it must run after initStrings.
        String s = _numbers;
        n = new int[s.length() / 4];
        for (int i = 0; i < n.length; i++)
            n[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
    }

    static {
        // Strings first, then numbers, since n is unpacked from a decoded string; the latch is
        // created last.
        initStrings();
        initNumbers();
        latch = new CountLatch();
    }
}

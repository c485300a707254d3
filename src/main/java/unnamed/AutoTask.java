/*
 * Runs one automated pass over the game's tile cells and units: it sends an item command for each
 * eligible entry, waits for the matching server reply, buys more stock when an item runs out,
 * labels units and reports a summary message. The menu flow runs showSelectionMenu, then StartTask
 * (records the chosen item in the static mode and a default limit, then prompts), then
 * ReadLimitTask, which parses the limit and pushes an AutoTask. The startXxxAll methods build a
 * task with a fixed action code instead. doStep dispatches on the action once the world is at
 * level numbers[3], joins the target's world when at level numbers[13], and otherwise only waits.
 * handleMessage and the send helpers share two reply counters in TimerBank: a helper reads a
 * counter, sends, then waits for it to change. All game access goes through the static GameBridge
 * held in bridge, whose implementation reads and writes the game's static state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * Each instance fixes its action code and target player id at construction. The three statics
 * below are shared by every instance and by the nested tasks, so a menu run and a startXxxAll run
 * see the same mode and limit.
 */
public final class AutoTask extends Task2 {
    /**
     * Every message text is kept as encoded bytes and decoded once during class initialisation. A
     * text whose checksum does not match decodes to an empty string instead of failing.
     */
    private static final String displayName = decodeString(new byte[] {});
    private static final String sNoTarget = decodeString(new byte[] {});
    private static final String sEmptyMenu = decodeString(new byte[] {});
    private static final String sNoTargetMessage = decodeString(new byte[] {});
    private static final String sCellReplyPrefix1 = decodeString(new byte[] {});
    private static final String sCellReplyPrefix2 = decodeString(new byte[] {});
    private static final String sUnitReplyPrefix = decodeString(new byte[] {});
    private static final String sUnitReply = decodeString(new byte[] {});
    private static final String sProcessAllStart = decodeString(new byte[] {});
    private static final String sStatusLabel = decodeString(new byte[] {});
    private static final String sMarkedPart = decodeString(new byte[] {});
    private static final String sIdlePart = decodeString(new byte[] {});
    private static final String sProcessAllDone = decodeString(new byte[] {});
    private static final String sRecallStart = decodeString(new byte[] {100, 114, -81, 75, -38, -91, 111, 49, 101, 51, -123, 15, 59, -128, -72, 114, -40, 115, 57, -24, -18, -125, -117, 51, 114, -114, -16, 8, -95, -35, -73, -124, 101, -118, -113, -8, 0, 115, 117, 57, 71, 92});
    private static final String sRecallDone = decodeString(new byte[] {});
    private static final String sTransferDone = decodeString(new byte[] {});
    private static final String sTransferNone = decodeString(new byte[] {});
    private static final String sCountdownDone = decodeString(new byte[] {});
    private static final String sCountdownNone = decodeString(new byte[] {-27, 69, -32, 70, 99, 25, 105, -44, -112, 65, -42, -37, -116, -43, -74, 119, -92, -64, 85, 109, -18, 52, -15, 98, 119, -4, 0, 8, -95, -46, -120, -124, 122, -27, 81, -85, -4, -83, 91});
    private static final String sCountPrefix = decodeString(new byte[] {});
    private static final String sGuardedSuffix = decodeString(new byte[] {});
    private static final String sFlaggedSuffix = decodeString(new byte[] {});
    private static final String sNoStatusItem = decodeString(new byte[] {});
    private static final String sNoStatus = decodeString(new byte[] {});
    private static final String sStatusDone = decodeString(new byte[] {});
    private static final String sStatusNone = decodeString(new byte[] {});
    private static final String sUnitsDone = decodeString(new byte[] {});
    private static final String sUnitsNone = decodeString(new byte[] {});
    private static final String sMarkedLabel = decodeString(new byte[] {});
    private static final String sMarkedDone = decodeString(new byte[] {});
    private static final String sMarkedNone = decodeString(new byte[] {});
    private static final String sIdleLabel = decodeString(new byte[] {-19, 42, 47, 24, -14, -20, -37, 103, 34, 17, -102, -27, -116, -51, -74, 21, -94, -75, 71, 0, -22});
    private static final String sIdleDone = decodeString(new byte[] {});
    private static final String sIdleNone = decodeString(new byte[] {});
    /**
     * Holds all of this class's numeric constants in encoded form; code reads them by index
     * (numbers[0], numbers[4], ...) rather than as literals.
     */
    private static final String numberData = decodeString(new byte[] {-72, -126, 14, -35, 67, -123, -5, -101, -43, 44, 64, -87, -84, 96, 14, -63, -75, -111, 49, -52, -114, 18, -24, 90, -123, 28, -112, -95, 92, -80, 62, 120, 24, 34, -82, 74, -93, 37, 91, 87, -75, 76, -32, -37, 12, -128, -18, -118, -56, -14, -98, 28, -45, 117, 11, 108, 101, -68, 48, -7, 60, -48, -98, 113, -8, -62, 78, 3, 3, 69, 59, -94, 21, -20, 0, -92, -20, 32, 78, 87, -88, -110, 62, -49, 51, -107, -21, -64, -59, -36, 80, -1, -100, 112, 126, -63, 88, 98, -18, 81, 99, -27, -101, 58, -11, 12, -96, -98, 76, 64, 46, -40, 8, 50, -34, -73, -109, 53, 75, 51, -91, 124, -16, 89, 124, -112, -34, 96, 56, 2, -114, 83, -61, 5, 123, 21, -114, 98});
    /**
     * Each int is built from four consecutive characters of numberData, so entry k comes from
     * characters 4k to 4k+3.
     */
    private static final int[] numbers = unpackNumbers(numberData);

    /**
     * The item code chosen in the selection menu. It starts at the numbers[4] value, which
     * processBatchTransfer treats as "nothing chosen" and then does nothing.
     */
    public static int mode = numbers[4];
    /**
     * Public, non-final and static, so every task and nested class reaches the game through this
     * one instance, and another GameBridge can be assigned to it.
     */
    public static GameBridgeImpl bridge = new GameBridgeImpl();
    /**
     * Upper bound on how many cells processBatchTransfer changes in one run. StartTask sets a
     * default and ReadLimitTask overwrites it.
     */
    public static int limit;
    /**
     * Player whose world the task acts on, or the numbers[4] sentinel when no target was found.
     * execute and doStep both stop early on the sentinel.
     */
    private final int targetId;
    private final int action;

    /**
     * The target is set only when the world is already at level numbers[3] and the viewed player
     * (getPlayerId) differs from the own player (getPlayerHealth returns GameMidlet.player.id). In
     * every other case targetId stays at the sentinel and execute sends sNoTarget instead of
     * scheduling.
     */
    AutoTask(int action) {
        this.action = action;
        GameBridge b = bridge;
        int tid = numbers[4];
        if (b.getLevelId() == numbers[3] && b.getPlayerId() != b.getPlayerHealth()) {
            tid = b.getPlayerId();
        }
        this.targetId = tid;
    }

    /** Decodes an encoded string; returns "" when the checksum does not match. */
    private static String decodeString(byte[] arg) {
        // The last two input bytes hold the checksum, so the payload is length minus 2. Each
        // payload byte is XORed with the low byte of idx*13 and with key[(3+idx*7)&15], then
        // key[idx&15] is subtracted, all modulo 256. For example, idx 20 gives 260 & 255 = 4 as
        // the second XOR term.
        int l = arg.length;
        int encLen = l - 2;
        byte[] enc = new byte[encLen];
        byte[] key = {};
        for (int idx = 0; idx < encLen; idx++) {
            int ta = arg[idx] & 255;
            int t2 = idx * 13 & 255;
            int t3 = key[(3 + idx * 7) & 15] & 255;
            int t4 = (key[idx & 15] & 255);
            int decVal = ((ta ^ t2 ^ t3) - t4) & 255;
            enc[idx] = (byte) decVal;
        }
        // A 16-bit rolling hash, chk*31 plus the byte, masked after every step. For payload bytes
        // 65 and 66 it is 65*31+66 = 2081.
        int chk = 0;
        for (int idx = 0; idx < encLen; idx++) {
            chk = chk * 31 + (enc[idx] & 255);
            chk &= 65535;
        }
        // The stored checksum is big-endian: trailing bytes 0x08 and 0x21 give 2081, which would
        // accept the example above.
        int stored = ((arg[encLen] & 255) << 8) | (arg[encLen + 1] & 255);
        if (chk != stored) {
            return "";
        }
        // UTF-8 is requested by name. If that charset is unavailable, the exception is caught and
        // the caller gets an empty string.
        try {
            return new String(enc, 0, encLen, "UTF-8");
        } catch (Exception qInner) {
            return "";
        }
    }

    /** Packs every four characters of the string into one int. */
    private static int[] unpackNumbers(String s) {
        // The count rounds down, so one to three trailing characters are ignored. Four characters
        // with codes 0, 0, 1 and 2 give 0<<24 | 0<<16 | 1<<8 | 2 = 258.
        int count = s.length() / 4;
        int[] out = new int[count];
        for (int k = 0; k < count; k++) {
            out[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                    | s.charAt(k * 4 + 3);
        }
        return out;
    }

    /**
     * Menu action bound to one item record. Choosing it records the item and asks for a limit, but
     * does not start any work.
     */
    static final class StartTask implements Task {
        private static final String sLimitPrompt = decodeString(new byte[] {});
        private static final String startData = decodeString(new byte[] {-12, -3, 24, 114, 0, 0});
        private static final int[] startNumbers = unpackNumbers(startData);

        private final int itemCode;

        StartTask(int itemCode) { this.itemCode = itemCode; }

        @Override
        public void run2() {
            // The item code goes into the shared static mode, where processBatchTransfer later
            // reads it.
            AutoTask.mode = this.itemCode;
            // A default limit from startNumbers[0] is stored first. If the prompt fails to parse,
            // ReadLimitTask returns early and this default stays in place.
            AutoTask.limit = startNumbers[0];
            // The prompt is shown only when the game has an input dialog; addMenuEntry does
            // nothing otherwise, and then no AutoTask is pushed.
            AutoTask.bridge.addMenuEntry(sLimitPrompt, new ReadLimitTask());
        }

        /**
         * Private copy of the outer decoder, used for this nested class's own constants; it
         * behaves the same way.
         */
        private static String decodeString(byte[] arg) {
            int l = arg.length;
            int encLen = l - 2;
            byte[] enc = new byte[encLen];
            byte[] key = {};
            for (int idx = 0; idx < encLen; idx++) {
                int ta = arg[idx] & 255;
                int t2 = idx * 13 & 255;
                int t3 = key[(3 + idx * 7) & 15] & 255;
                int t4 = (key[idx & 15] & 255);
                int decVal = ((ta ^ t2 ^ t3) - t4) & 255;
                enc[idx] = (byte) decVal;
            }
            int chk = 0;
            for (int idx = 0; idx < encLen; idx++) {
                chk = chk * 31 + (enc[idx] & 255);
                chk &= 65535;
            }
            int stored = ((arg[encLen] & 255) << 8) | (arg[encLen + 1] & 255);
            if (chk != stored) {
                return "";
            }
            try {
                return new String(enc, 0, encLen, "UTF-8");
            } catch (Exception qInner) {
                return "";
            }
        }

        /**
         * Same four-characters-per-int unpacking as the outer class.
         */
        private static int[] unpackNumbers(String s) {
            int count = s.length() / 4;
            int[] out = new int[count];
            for (int k = 0; k < count; k++) {
                out[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                        | s.charAt(k * 4 + 3);
            }
            return out;
        }
    }

    /**
     * Answers the limit prompt. It turns the entered text into AutoTask.limit and pushes one
     * AutoTask whose action comes from readNumbers[0].
     */
    static final class ReadLimitTask implements Task {
        private static final String readData = decodeString(new byte[] {34, -100, 57, 35, 0, 3});
        private static final int[] readNumbers = unpackNumbers(readData);

        @Override
        public void run2() {
            String raw = AutoTask.bridge.getText();
            // Only characters inside the numbers[1]..numbers[2] range survive, so stray characters
            // around the number are dropped before parsing.
            String clean = AutoTask.filterChars(raw);
            if (clean.length() > 0) {
                try {
                    // Text that does not parse, such as digits too large for an int, ends the
                    // answer without scheduling. limit then keeps the value StartTask stored.
                    AutoTask.limit = Integer.parseInt(clean);
                } catch (NumberFormatException ex) {
                    return;
                }
                // Zero or a negative value is stored in limit but starts nothing.
                // processBatchTransfer would also return at once for it.
                if (AutoTask.limit <= 0) {
                    return;
                }
                TaskScheduler.pushTask(new AutoTask(readNumbers[0]));
            } else {
                // An empty answer means "all cells": the limit becomes the size of the current
                // cell snapshot, for example 24 when 24 cells are listed.
                AutoTask.limit = AutoTask.bridge.getCells().length;
                TaskScheduler.pushTask(new AutoTask(readNumbers[0]));
            }
        }

        private static String decodeString(byte[] arg) {
            int l = arg.length;
            int encLen = l - 2;
            byte[] enc = new byte[encLen];
            byte[] key = {};
            for (int idx = 0; idx < encLen; idx++) {
                int ta = arg[idx] & 255;
                int t2 = idx * 13 & 255;
                int t3 = key[(3 + idx * 7) & 15] & 255;
                int t4 = (key[idx & 15] & 255);
                int decVal = ((ta ^ t2 ^ t3) - t4) & 255;
                enc[idx] = (byte) decVal;
            }
            int chk = 0;
            for (int idx = 0; idx < encLen; idx++) {
                chk = chk * 31 + (enc[idx] & 255);
                chk &= 65535;
            }
            int stored = ((arg[encLen] & 255) << 8) | (arg[encLen + 1] & 255);
            if (chk != stored) {
                return "";
            }
            try {
                return new String(enc, 0, encLen, "UTF-8");
            } catch (Exception qInner) {
                return "";
            }
        }

        private static int[] unpackNumbers(String s) {
            int count = s.length() / 4;
            int[] out = new int[count];
            for (int k = 0; k < count; k++) {
                out[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                        | s.charAt(k * 4 + 3);
            }
            return out;
        }
    }

    /**
     * Action for the dialog shown when the selection menu would be empty; it opens the game's
     * trade menu.
     */
    static final class ShowResultTask implements Task {
        @Override
        public void run2() {
            AutoTask.bridge.showTradeMenu();
        }
    }

    /**
     * Menu entry that draws the item's picture instead of its text when the game can render that
     * item.
     */
    static final class ItemMenuEntry extends MenuItem {
        private static final String entryData = decodeString(new byte[] {});
        private static final int[] entryNumbers = unpackNumbers(entryData);

        private final int itemId;

        ItemMenuEntry(String name, Task action, int itemId) {
            super(name, action);
            this.itemId = itemId;
        }

        @Override
        public void draw(Graphics g, int x, int y) {
            // findItem is called only when GameState.items exists. When either is missing, the
            // entry falls back to the superclass's plain drawing.
            ImageRenderer renderer = GameState.items == null ? null : GameState.findItem(this.itemId);
            if (renderer == null) {
                super.draw(g, x, y);
            } else {
                // The frame and the last drawing argument come from entryNumbers, so every item
                // entry draws with the same frame and option.
                renderer.drawFrame(g, entryNumbers[0], x, y, entryNumbers[1]);
            }
        }

        private static String decodeString(byte[] arg) {
            int l = arg.length;
            int encLen = l - 2;
            byte[] enc = new byte[encLen];
            byte[] key = {};
            for (int idx = 0; idx < encLen; idx++) {
                int ta = arg[idx] & 255;
                int t2 = idx * 13 & 255;
                int t3 = key[(3 + idx * 7) & 15] & 255;
                int t4 = (key[idx & 15] & 255);
                int decVal = ((ta ^ t2 ^ t3) - t4) & 255;
                enc[idx] = (byte) decVal;
            }
            int chk = 0;
            for (int idx = 0; idx < encLen; idx++) {
                chk = chk * 31 + (enc[idx] & 255);
                chk &= 65535;
            }
            int stored = ((arg[encLen] & 255) << 8) | (arg[encLen + 1] & 255);
            if (chk != stored) {
                return "";
            }
            try {
                return new String(enc, 0, encLen, "UTF-8");
            } catch (Exception qInner) {
                return "";
            }
        }

        private static int[] unpackNumbers(String s) {
            int count = s.length() / 4;
            int[] out = new int[count];
            for (int k = 0; k < count; k++) {
                out[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                        | s.charAt(k * 4 + 3);
            }
            return out;
        }
    }

    /**
     * Builds one entry for each non-null pending record, labelled name(count), so a record named
     * Rose with count 12 shows as Rose(12). If there are no entries, a dialog bound to
     * ShowResultTask appears instead of an empty menu.
     */
    public static void showSelectionMenu() {
        GameBridge b = bridge;
        ItemRecord[] items = b.getRecords();
        Vector menu = new Vector();
        for (int k = numbers[0]; k < items.length; k++) {
            ItemRecord item = items[k];
            if (item == null) continue;
            String label = item.name + '(' + item.count + ')';
            menu.addElement(new ItemMenuEntry(label, new StartTask(item.id), item.id));
        }
        if (menu.size() > 0) {
            b.showMenu(menu);
        } else {
            b.addAction(sEmptyMenu, new ShowResultTask());
        }
    }

    /**
     * Each startXxxAll builds a task with one fixed action code from numbers and calls execute.
     * Which process method runs depends only on that numeric code in doStep's switch, not on the
     * method name.
     */
    public static void startCollectAll() {
        new AutoTask(numbers[0]).execute();
    }

    public static void startHarvestAll() {
        new AutoTask(numbers[5]).execute();
    }

    public static void startDefendAll() {
        new AutoTask(numbers[6]).execute();
    }

    public static void startFeedAll() {
        new AutoTask(numbers[7]).execute();
    }

    public static void startRepairAll() {
        new AutoTask(numbers[8]).execute();
    }

    public static void startHealAll() {
        new AutoTask(numbers[9]).execute();
    }

    public static void startUpgradeAll() {
        new AutoTask(numbers[10]).execute();
    }

    public static void startScoutAll() {
        new AutoTask(numbers[11]).execute();
    }

    public static void startAttackAll() {
        new AutoTask(numbers[12]).execute();
    }

    /**
     * Without a target the task is never pushed, so doStep never runs for it. The user only gets
     * the sNoTarget message.
     */
    void execute() {
        if (this.targetId == numbers[4]) {
            bridge.sendToServer(sNoTarget);
            return;
        }
        TaskScheduler.pushTask(this);
    }

    /**
     * Replies that start with either cell prefix bump idleTimer, which sendAndAwait and
     * ensureSupply wait on. Unit replies, matched by prefix or exact text, bump shortTimer for
     * sendAndAwaitAlt. Both branches return the truth value of numbers[5]; every other message
     * goes to the superclass.
     */
    @Override
    protected boolean handleMessage(String msg) {
        if (msg.startsWith(sCellReplyPrefix1) || msg.startsWith(sCellReplyPrefix2)) {
            TimerBank.idleTimer.increment();
            return numbers[5] != 0;
        }
        if (msg.startsWith(sUnitReplyPrefix) || msg.equals(sUnitReply)) {
            TimerBank.shortTimer.increment();
            return numbers[5] != 0;
        }
        return super.handleMessage(msg);
    }

    /**
     * Order matters: the account screen blocks everything, a missing target clears the stack, and
     * the action level runs the work. The join level calls reconnectAndJoin, and any other state
     * only pauses.
     */
    @Override
    protected synchronized void doStep() throws Exception {
        GameBridge b = bridge;
        if (b.isOnAccountScreen()) {
            return;
        }
        if (this.targetId == numbers[4]) {
            TaskScheduler.clearStack();
            return;
        }
        if (b.getLevelId() == numbers[3]) {
            // Pending game work is flushed before any command is sent, so the scans below start
            // from the current world state.
            if (b.hasActiveTask()) {
                b.flushAll();
            }
            try {
                // Only codes 1, 3, 4, 7, 9, 12, 13, 14 and 15 have their own handler. Every other
                // code, including whatever startCollectAll passes, runs processAllEntities.
                switch (this.action) {
                    case 1:
                        this.processRecallAll();
                        break;
                    case 3:
                        this.processBatchTransfer();
                        break;
                    case 4:
                        this.processCountdownCells();
                        break;
                    case 7:
                        this.processUnitStatus();
                        break;
                    case 9:
                        this.processUnitsTask();
                        break;
                    case 12:
                        this.processGuardedCells();
                        break;
                    case 13:
                        this.processFlaggedCells();
                        break;
                    case 14:
                        this.processMarkedUnits();
                        break;
                    case 15:
                        this.processIdleUnits();
                        break;
                    default:
                        this.processAllEntities();
                        break;
                }
            } catch (Exception e0) {
                // a failed run still ends the task below
            }
            // The stack is cleared after one pass whether the action finished or threw, so one
            // pushed task performs its action once at this level.
            TaskScheduler.clearStack();
            return;
        }
        if (b.getLevelId() == numbers[13]) {
            this.reconnectAndJoin();
            return;
        }
        // startTime comes from the superclass. In menu state the task waits out the rest of 2000
        // ms from its start: if 600 ms have passed, it pauses 1400 ms.
        long elapsed = System.currentTimeMillis() - this.startTime;
        if (b.isMenuState() && elapsed < 2000L) {
            long remaining = 2000L - elapsed;
            b.pauseFor(remaining);
        }
        // canRefresh calls SessionJoiner.refreshAndJoin. When that returns true, the step pauses
        // 3000 ms before the scheduler can call it again.
        if (b.canRefresh()) {
            b.pauseFor(3000L);
        }
    }

    /**
     * Two passes. First, each active cell may receive up to four commands: a repeated one while
     * its progress is between 0 and numbers[23], then one each for the right icon, the left icon
     * and an unmarked tile. Then each unit may receive a repeated command while its bar is short,
     * followed by up to three more whose successes are collected into one label.
     */
    private void processAllEntities() {
        GameBridge b = bridge;
        b.notifyUser(sProcessAllStart);
        TimedTile[] cells = b.getCells();
        // isRunning is checked before each cell, so a task pushed on top stops this scan at the
        // next element.
        for (int ci = numbers[0]; ci < cells.length && this.isRunning(); ci++) {
            TimedTile cue = cells[ci];
            if (!AutoTask.isActiveCell(cue)) continue;
            if (cue.progress > 0 && cue.progress < numbers[23]) {
                if (b.getItemCount(numbers[24]) <= 0) {
                    this.ensureSupply(numbers[24]);
                }
                int attempts = numbers[0];
                // A cell gets at most numbers[25] tries, and only while the socket stays connected
                // and its progress is still below numbers[23].
                while (cue.progress < numbers[23] && attempts < numbers[25] && b.isSocketConnected()) {
                    ++attempts;
                    boolean ok = this.sendAndAwait(ci, numbers[24]);
                    // If a try fails while connected and the stock is empty, the index steps back
                    // one so the loop's ci++ returns to the same cell after buying. For example,
                    // ci 5 becomes 4 and then 5 again. At index 0 there is no step back, so cell 0
                    // is not revisited.
                    if (!ok) {
                        if (b.isSocketConnected() && b.getItemCount(numbers[24]) <= 0) {
                            if (ci > 0) {
                                --ci;
                            }
                            this.ensureSupply(numbers[24]);
                        }
                        break;
                    }
                    b.pauseFor(500L);
                }
            }
            if (cue.showRightIcon) {
                if (b.getItemCount(numbers[21]) <= 0) {
                    this.ensureSupply(numbers[21]);
                }
                if (this.sendAndAwait(ci, numbers[21])) {
                    b.pauseFor(500L);
                }
            }
            if (cue.showLeftIcon) {
                if (b.getItemCount(numbers[26]) <= 0) {
                    this.ensureSupply(numbers[26]);
                }
                if (this.sendAndAwait(ci, numbers[26])) {
                    b.pauseFor(500L);
                }
            }
            // markCell sets tileId to numbers[21] or numbers[22], which are the two values this
            // test excludes, so a marked cell is not marked again.
            if (cue.tileId != numbers[22] && cue.tileId != numbers[21]) {
                this.markCell(cue);
                if (this.sendAndAwait(ci, numbers[23])) {
                    b.pauseFor(500L);
                }
            }
        }
        // Units come from a fresh snapshot taken after the cell pass, so changes made while
        // handling cells are already reflected.
        Monster[] monsters = b.getMonsters();
        for (int ui = numbers[0]; ui < monsters.length && this.isRunning(); ui++) {
            Monster unit = monsters[ui];
            if (unit == null) continue;
            if (unit.barLength < numbers[23]) {
                if (b.getItemCount(numbers[27]) <= 0) {
                    this.ensureSupply(numbers[27]);
                }
                int attempts = numbers[0];
                while (unit.barLength < numbers[23] && attempts < numbers[25] && b.isSocketConnected()) {
                    ++attempts;
                    boolean ok = this.sendAndAwaitAlt(unit.id, numbers[27]);
                    if (!ok) {
                        if (b.isSocketConnected() && b.getItemCount(numbers[27]) <= 0) {
                            if (ui > 0) {
                                --ui;
                            }
                            this.ensureSupply(numbers[27]);
                        }
                        break;
                    }
                    b.pauseFor(500L);
                }
            }
            // Collects the names of treatments that succeeded, comma-separated and in a fixed
            // order: status, then marked, then idle. With all three it reads sStatusLabel,
            // sMarkedPart, sIdlePart joined by ", ".
            String labelAccum = "";
            int overlayAction;
            // The assignment inside the condition means classifyCode runs only for living units. A
            // code equal to the sentinel means no item fits that unit.
            if (unit.alive && (overlayAction = AutoTask.classifyCode(unit.typeId)) != numbers[4]) {
                if (b.getItemCount(overlayAction) <= 0) {
                    this.ensureSupply(overlayAction);
                }
                if (this.sendAndAwaitAlt(unit.id, overlayAction)) {
                    labelAccum = labelAccum + sStatusLabel;
                    b.pauseFor(500L);
                }
            }
            if (unit.needs[numbers[5]]) {
                if (b.getItemCount(numbers[28]) <= 0) {
                    this.ensureSupply(numbers[28]);
                }
                if (this.sendAndAwaitAlt(unit.id, numbers[28])) {
                    if (!labelAccum.equals("")) {
                        labelAccum = labelAccum + ", ";
                    }
                    labelAccum = labelAccum + sMarkedPart;
                    b.pauseFor(500L);
                }
            }
            if (unit.needs[numbers[0]]) {
                if (b.getItemCount(numbers[29]) <= 0) {
                    this.ensureSupply(numbers[29]);
                }
                if (this.sendAndAwaitAlt(unit.id, numbers[29])) {
                    if (!labelAccum.equals("")) {
                        labelAccum = labelAccum + ", ";
                    }
                    labelAccum = labelAccum + sIdlePart;
                    b.pauseFor(500L);
                }
            }
            // The label is set only when at least one treatment succeeded, so units with no
            // success keep their current step.
            if (!labelAccum.equals("")) {
                b.setMonsterLabel(unit, labelAccum);
            }
        }
        this.reportResult(sProcessAllDone);
    }

    /**
     * count counts eligible cells whether or not their commands succeed. It only chooses between
     * the Done and None messages.
     */
    private void processCountdownCells() {
        GameBridge b = bridge;
        int count = numbers[0];
        TimedTile[] cells = b.getCells();
        for (int cellIndex = numbers[0]; cellIndex < cells.length && this.isRunning(); cellIndex++) {
            TimedTile cell = cells[cellIndex];
            // A cell is eligible when it is active and its progress lies strictly between 0 and
            // numbers[23].
            if (!AutoTask.isActiveCell(cell) || cell.progress <= 0 || cell.progress >= numbers[23]) continue;
            ++count;
            if (b.getItemCount(numbers[24]) <= 0) {
                this.ensureSupply(numbers[24]);
            }
            int attempts = numbers[0];
            while (cell.progress < numbers[23] && attempts < numbers[25] && b.isSocketConnected()) {
                ++attempts;
                boolean ok = this.sendAndAwait(cellIndex, numbers[24]);
                if (!ok) {
                    if (b.isSocketConnected() && b.getItemCount(numbers[24]) <= 0) {
                        if (cellIndex > 0) {
                            --cellIndex;
                        }
                        this.ensureSupply(numbers[24]);
                    }
                    break;
                }
                b.pauseFor(500L);
            }
        }
        this.reportResult(count > 0 ? sCountdownDone : sCountdownNone);
    }

    /**
     * Every non-null unit gets a label. A living unit is labelled sStatusLabel if its command
     * succeeds, or sNoStatusItem if no item maps to its code. A dead unit is labelled sNoStatus.
     * Only living units add to count.
     */
    private void processUnitStatus() {
        GameBridge b = bridge;
        int count = numbers[0];
        Monster[] monsters = b.getMonsters();
        for (int mi = numbers[0]; mi < monsters.length && this.isRunning(); ++mi) {
            Monster unit = monsters[mi];
            if (unit == null) continue;
            if (unit.alive) {
                int code;
                ++count;
                code = AutoTask.classifyCode(unit.typeId);
                if (code != numbers[4]) {
                    if (b.getItemCount(code) <= 0) {
                        this.ensureSupply(code);
                    }
                    if (this.sendAndAwaitAlt(unit.id, code)) {
                        b.setMonsterLabel(unit, sStatusLabel);
                        b.pauseFor(500L);
                    }
                } else {
                    b.setMonsterLabel(unit, sNoStatusItem);
                }
                // Skips the dead-unit label for living units.
                continue;
            }
            b.setMonsterLabel(unit, sNoStatus);
        }
        this.reportResult(count > 0 ? sStatusDone : sStatusNone);
    }

    /**
     * The first pass rewrites the tile of every active cell, choosing numbers[27] or numbers[30]
     * by rank, without checking isRunning. So all tiles change even if the task is displaced. The
     * second pass marks each active cell and sends numbers[23] for it while the task is still
     * running.
     */
    private void processRecallAll() {
        GameBridge b = bridge;
        b.notifyUser(sRecallStart);
        TimedTile[] cells = b.getCells();
        int i = numbers[0];
        while (i < cells.length) {
            TimedTile cell = cells[i];
            if (AutoTask.isActiveCell(cell)) {
                cell.tileId = (byte) (cell.rank == numbers[19] ? numbers[27] : numbers[30]);
                b.setTile(cell.cellX, cell.cellY, cell.tileId);
            }
            ++i;
        }
        int j = numbers[0];
        while (j < cells.length && this.isRunning()) {
            TimedTile cell = cells[j];
            if (AutoTask.isActiveCell(cell)) {
                this.markCell(cell);
                if (this.sendAndAwait(j, numbers[23])) {
                    b.pauseFor(500L);
                }
            }
            ++j;
        }
        this.reportResult(sRecallDone);
    }

    /**
     * Returns silently, with no report, when no item was chosen or the limit is not positive.
     */
    private void processBatchTransfer() {
        GameBridge b = bridge;
        if (mode == numbers[4] || limit <= 0) {
            return;
        }
        int count = numbers[0];
        TimedTile[] cells = b.getCells();
        int cellIndex = numbers[0];
        while (cellIndex < cells.length) {
            if (!this.isRunning()) break;
            TimedTile mob = cells[cellIndex];
            if (mob == null) {
                ++cellIndex;
                continue;
            }
            // Candidates are non-null cells whose seedId is the sentinel or whose growthStage
            // equals numbers[31]. isActiveCell is not used here.
            if (mob.seedId == numbers[4] || mob.growthStage == numbers[31]) {
                mob.tileId = (byte) (mob.rank == numbers[19] ? numbers[28] : numbers[32]);
                b.setTile(mob.cellX, mob.cellY, mob.tileId);
                // Two slot actions go out in order: first the sentinel, then the chosen mode. The
                // local seedId is reset between them.
                b.sendSlotAction(cellIndex, numbers[4]);
                mob.seedId = numbers[4];
                b.sendSlotAction(cellIndex, mode);
                // Stops after exactly limit cells: with limit 3, the third change makes count 3,
                // which is not below 3, so the loop breaks.
                if (++count < limit) {
                    ++cellIndex;
                    continue;
                }
                break;
            }
            ++cellIndex;
        }
        this.reportResult(count > 0 ? sTransferDone : sTransferNone);
    }

    /**
     * Unlike the first pass in processAllEntities, a failed try with empty stock buys more and
     * retries the same unit within its attempt budget, with no index step-back.
     */
    private void processUnitsTask() {
        GameBridge b = bridge;
        int count = numbers[0];
        Monster[] monsters = b.getMonsters();
        int unitIndex = numbers[0];
        while (unitIndex < monsters.length) {
            int attempts;
            if (!this.isRunning()) break;
            Monster u = monsters[unitIndex];
            if (u == null || u.barLength >= numbers[23]) {
                ++unitIndex;
                continue;
            }
            ++count;
            if (b.getItemCount(numbers[27]) <= 0) {
                this.ensureSupply(numbers[27]);
            }
            attempts = numbers[0];
            while (u.barLength < numbers[23] && attempts < numbers[25] && b.isSocketConnected()) {
                ++attempts;
                boolean ok = this.sendAndAwaitAlt(u.id, numbers[27]);
                if (ok) {
                    b.pauseFor(500L);
                    continue;
                }
                // Gives up on the unit when the connection is lost or when stock remains, meaning
                // the failure did not come from an empty supply.
                if (!b.isSocketConnected() || b.getItemCount(numbers[27]) > 0) break;
                this.ensureSupply(numbers[27]);
            }
            ++unitIndex;
        }
        this.reportResult(count > 0 ? sUnitsDone : sUnitsNone);
    }

    /**
     * count counts only successful commands. The report joins sCountPrefix, the number and
     * sFlaggedSuffix, so 4 successes put "4" between them.
     */
    private void processFlaggedCells() {
        GameBridge b = bridge;
        int count = numbers[0];
        TimedTile[] cells = b.getCells();
        for (int k = numbers[0]; k < cells.length && this.isRunning(); ++k) {
            TimedTile cell = cells[k];
            if (!AutoTask.isActiveCell(cell) || !cell.showRightIcon) continue;
            if (b.getItemCount(numbers[21]) <= 0) {
                this.ensureSupply(numbers[21]);
            }
            if (!this.sendAndAwait(k, numbers[21])) continue;
            ++count;
            b.pauseFor(500L);
        }
        this.reportResult(sCountPrefix + count + sFlaggedSuffix);
    }

    /**
     * Same shape as processFlaggedCells, but it selects cells showing the left icon and uses item
     * numbers[26].
     */
    private void processGuardedCells() {
        GameBridge b = bridge;
        int count = numbers[0];
        TimedTile[] cells = b.getCells();
        for (int k = numbers[0]; k < cells.length && this.isRunning(); ++k) {
            TimedTile cell = cells[k];
            if (!AutoTask.isActiveCell(cell) || !cell.showLeftIcon) continue;
            if (b.getItemCount(numbers[26]) <= 0) {
                this.ensureSupply(numbers[26]);
            }
            if (!this.sendAndAwait(k, numbers[26])) continue;
            ++count;
            b.pauseFor(500L);
        }
        this.reportResult(sCountPrefix + count + sGuardedSuffix);
    }

    /**
     * Unlike the flagged and guarded scans, count here counts candidates, not successes. A unit is
     * labelled only when its command succeeds.
     */
    private void processMarkedUnits() {
        GameBridge b = bridge;
        int count = numbers[0];
        Monster[] monsters = b.getMonsters();
        for (int idx = numbers[0]; idx < monsters.length && this.isRunning(); ++idx) {
            Monster u = monsters[idx];
            if (u == null || !u.needs[numbers[5]]) continue;
            ++count;
            if (b.getItemCount(numbers[28]) <= 0) {
                this.ensureSupply(numbers[28]);
            }
            if (!this.sendAndAwaitAlt(u.id, numbers[28])) continue;
            b.setMonsterLabel(u, sMarkedLabel);
            b.pauseFor(500L);
        }
        this.reportResult(count > 0 ? sMarkedDone : sMarkedNone);
    }

    /**
     * Mirrors processMarkedUnits, using needs[numbers[0]], item numbers[29] and the idle labels.
     */
    private void processIdleUnits() {
        GameBridge b = bridge;
        int count = numbers[0];
        Monster[] monsters = b.getMonsters();
        for (int idx = numbers[0]; idx < monsters.length && this.isRunning(); ++idx) {
            Monster u = monsters[idx];
            if (u == null || !u.needs[numbers[0]]) continue;
            ++count;
            if (b.getItemCount(numbers[29]) <= 0) {
                this.ensureSupply(numbers[29]);
            }
            if (!this.sendAndAwaitAlt(u.id, numbers[29])) continue;
            b.setMonsterLabel(u, sIdleLabel);
            b.pauseFor(500L);
        }
        this.reportResult(count > 0 ? sIdleDone : sIdleNone);
    }

    /**
     * Loads the item list if it is missing, finds the target among its codes, and switches the
     * game into auto mode for that target. Then it waits for the world to reach the action level,
     * so a later doStep can run the action.
     */
    private void reconnectAndJoin() {
        GameBridge b = bridge;
        if (!b.hasItems()) {
            // The counter is read before sendStatus, so a reply that arrives before waitCleanup
            // starts still counts as a change. The wait lasts at most 15 s.
            int token = b.getCleanupValue();
            b.sendStatus();
            if (b.waitCleanup(token, 15000L)) {
                b.pauseFor(1000L);
            }
        }
        if (b.isSessionActive()) {
            b.showOverlay();
        }
        int target = numbers[4];
        if (b.hasItems()) {
            int[] codes = b.getItemCodes();
            int kk = numbers[0];
            while (kk < codes.length) {
                if (codes[kk] == this.targetId) {
                    target = codes[kk];
                    break;
                }
                ++kk;
            }
        }
        // If the target is not in the list, the cache is cleared, the user gets sNoTargetMessage
        // and the stack is emptied, so this task does not retry.
        if (target == numbers[4]) {
            b.clearCache();
            b.sendToServer(sNoTargetMessage);
            TaskScheduler.clearStack();
            return;
        }
        b.setAutoMode(target);
        // Waits up to 30 s. Only when the level is reached are pending tasks flushed and a 1 s
        // pause added.
        if (b.waitForWorldState(numbers[3], 30000L)) {
            b.flushAll();
            b.pauseFor(1000L);
        }
    }

    /** Maps a unit's status code to the item used on it. */
    static int classifyCode(int code) {
        // Codes 50 to 61 fall into four groups. For example, 55 maps to numbers[15] and 54 to
        // numbers[17]. Code 57 and anything outside the range return the numbers[4] sentinel,
        // which callers treat as "no item".
        switch (code) {
            case 50:
            case 56:
                return numbers[14];
            case 51:
            case 52:
            case 55:
            case 58:
            case 60:
            case 61:
                return numbers[15];
            case 53:
                return numbers[16];
            case 54:
            case 59:
                return numbers[17];
            default:
                return numbers[4];
        }
    }

    private static boolean isActiveCell(TimedTile mob) {
        // A cell counts as active only when it exists, its growthStage is below numbers[20] and
        // its seedId is not the sentinel.
        if (mob != null && mob.growthStage < numbers[20] && mob.seedId != numbers[4]) {
            return numbers[5] != 0;
        }
        return numbers[0] != 0;
    }

    /**
     * The index is the cell's position in the getCells snapshot. The counter is read before
     * sending so a fast reply is not missed. The result is true only if handleMessage bumped
     * idleTimer within 5 s.
     */
    private boolean sendAndAwait(int index, int itemCode) {
        GameBridge b = bridge;
        int token = b.getIdleTimerValue();
        b.sendPlayerCommand(index, itemCode);
        return b.waitIdleTimer(token, 5000L);
    }

    /**
     * Addresses a unit by id rather than by index, and waits on shortTimer, which only unit
     * replies bump.
     */
    private boolean sendAndAwaitAlt(int unitId, int itemCode) {
        GameBridge b = bridge;
        int token = b.getShortTimerValue();
        b.sendPlayerCommandAlt(unitId, itemCode);
        return b.waitShortTimer(token, 5000L);
    }

    /**
     * Tops an item up to a target of numbers[18]. It returns early if stock is enough or no sprite
     * exists for the code. With a target of 10 and 3 held, it asks for 7.
     */
    private void ensureSupply(int itemCode) {
        GameBridge b = bridge;
        int available = b.getItemCount(itemCode);
        if (available >= numbers[18]) return;
        if (!b.hasUnit(itemCode)) return;
        int needed = numbers[18] - available;
        int priceVal = b.getPrice(itemCode);
        // Priced path: at price 5, 7 units cost 35 gold. If gold is under 35, nothing is bought
        // and the caller's next command will probably fail.
        if (priceVal > 0) {
            int total = priceVal * needed;
            if (b.getGold() < total) return;
            int token = b.getIdleTimerValue();
            // The last argument tells which price was used: numbers[5] for the gold price here,
            // numbers[19] for the alternate one below.
            b.sendShortByteInt(itemCode, needed, numbers[5]);
            if (b.waitIdleTimer(token, 5000L)) {
                b.pauseFor(500L);
            }
            return;
        }
        int altPrice = b.getAltPrice(itemCode);
        if (altPrice <= 0) return;
        int canAffordSupply = altPrice * needed;
        int currentSupply = b.getSupply();
        // When the supply stat is short, the purchase still goes ahead if getMaxValue covers the
        // cost. Only when both fall short does it stop.
        if (currentSupply < canAffordSupply) {
            int maxVal = b.getMaxValue();
            if (maxVal < canAffordSupply) return;
        }
        int token = b.getIdleTimerValue();
        b.sendShortByteInt(itemCode, needed, numbers[19]);
        if (b.waitIdleTimer(token, 5000L)) {
            b.pauseFor(500L);
        }
    }

    /** True while this task is the one on top of the scheduler. */
    private boolean isRunning() {
        // Uses identity with the scheduler's top entry, so a second task pushed on top makes every
        // scan loop of this one stop at its next check.
        return TaskScheduler.peek() == this ? numbers[5] != 0 : numbers[0] != 0;
    }

    /**
     * Chooses the mark tile by rank, sets flag to the truth value of numbers[0], and writes the
     * tile straight into the world map through setTile.
     */
    private void markCell(TimedTile cue) {
        if (cue.rank == numbers[19]) {
            cue.tileId = (byte) numbers[21];
        } else {
            cue.tileId = (byte) numbers[22];
        }
        cue.flag = numbers[0] != 0;
        bridge.setTile(cue.cellX, cue.cellY, cue.tileId);
    }

    /**
     * A task that is no longer on top sends no result message.
     */
    private void reportResult(String msg) {
        if (this.isRunning()) {
            bridge.sendToServer(msg);
        }
    }

    static String filterChars(String s) {
        // Null input yields an empty string. Otherwise characters inside the inclusive
        // numbers[1]..numbers[2] range are kept in order and all others are dropped.
        if (s == null) return "";
        StringBuffer buf = new StringBuffer();
        int k = numbers[0];
        while (k < s.length()) {
            char c = s.charAt(k);
            if (c >= numbers[1] && c <= numbers[2]) {
                buf.append(c);
            }
            ++k;
        }
        return buf.toString();
    }

    @Override
    public String toString() {
        // The display text comes from the decoded displayName, so the scheduler or UI shows that
        // text for the task.
        return displayName;
    }

    /**
     * Adapter over the game's static state. Its boolean results are the truth values of
     * bridgeNumbers[2] or bridgeNumbers[1], and its loops start at bridgeNumbers[1].
     */
    public static final class GameBridgeImpl implements GameBridge {
        private static final String bridgeData = decodeString(new byte[] {});
        private static final int[] bridgeNumbers = unpackNumbers(bridgeData);

        @Override
        public int getCleanupValue() {
            return ResetGroups.tertiaryGroup.getCount();
        }

        @Override
        public boolean isOnAccountScreen() {
            return GameFacade.instance.isOnAccountScreen();
        }

        /**
         * The casts narrow the values: the id is sent as a short and the quantity as a signed
         * byte, so 200 goes out as -56.
         */
        @Override
        public void sendShortByteInt(int unitId, int qty, int typeId) {
            NetSender t = NetSender.getInstance();
            short unitId16 = (short) unitId;
            byte qty8 = (byte) qty;
            t.sendShortByteInt(unitId16, qty8, typeId);
        }

        @Override
        public boolean hasItems() {
            return ItemListScreen3.allItems != null ? bridgeNumbers[2] != 0 : bridgeNumbers[1] != 0;
        }

        /**
         * Works on a snapshot so the array size stays fixed while it is filled. Entries are cast
         * to Monster, so the Vector must hold only Monster objects or nulls.
         */
        @Override
        public Monster[] getMonsters() {
            Object[] items = GameBridgeImpl.snapshot(GameScreen.movingUnits);
            Monster[] arr = new Monster[items.length];
            for (int k = bridgeNumbers[1]; k < items.length; ++k) {
                arr[k] = (Monster) items[k];
            }
            return arr;
        }

        /**
         * Without an input dialog nothing happens. The limit prompt then never appears and
         * ReadLimitTask never runs.
         */
        @Override
        public void addMenuEntry(String label, Task action) {
            if (Game.inputDialog != null) {
                Game.inputDialog.showStyled(label, action, bridgeNumbers[2]);
            }
        }

        @Override
        public void clearCache() {
            ItemListScreen3.clearCache();
        }

        @Override
        public boolean isMenuState() {
            return GameFacade.instance.isMenuState();
        }

        @Override
        public void notifyUser(String message) {
            MessageFilter.notify(message);
        }

        /**
         * Supply and gold are both entries of the player's stats array, at indices
         * bridgeNumbers[4] and bridgeNumbers[1].
         */
        @Override
        public int getSupply() {
            return GameMidlet.player.stats[bridgeNumbers[4]];
        }

        @Override
        public int getGold() {
            return GameMidlet.player.stats[bridgeNumbers[1]];
        }

        /**
         * This method and sendPlayerCommandAlt send the same sendCommandN packet for the viewed
         * player. They differ only in which reply counter their callers wait on.
         */
        @Override
        public void sendPlayerCommand(int sourceId, int targetId) {
            NetSender t = NetSender.getInstance();
            int player = GameScreen.currentPlayerId;
            t.sendCommandN(player, sourceId, targetId);
        }

        @Override
        public void sendPlayerCommandAlt(int sourceId, int targetId) {
            NetSender t = NetSender.getInstance();
            int player = GameScreen.currentPlayerId;
            t.sendCommandN(player, sourceId, targetId);
        }

        /**
         * Sends a slot change through sendCommandP, again on behalf of the currently viewed
         * player.
         */
        @Override
        public void sendSlotAction(int index, int action) {
            NetSender t = NetSender.getInstance();
            int player = GameScreen.currentPlayerId;
            t.sendCommandP(player, index, action);
        }

        /**
         * Returns true if the counter moves away from token within the timeout. Callers must read
         * the token before sending.
         */
        @Override
        public boolean waitIdleTimer(int token, long timeout) {
            return TimerBank.idleTimer.waitUntilChanged(token, timeout);
        }

        @Override
        public boolean waitShortTimer(int token, long timeout) {
            return TimerBank.shortTimer.waitUntilChanged(token, timeout);
        }

        @Override
        public int getIdleTimerValue() {
            return TimerBank.idleTimer.getCount();
        }

        @Override
        public boolean waitCleanup(int token, long timeout) {
            return ResetGroups.tertiaryGroup.waitUntilChanged(token, timeout);
        }

        @Override
        public void pauseFor(long millis) {
            CountLatch.pause(millis);
        }

        /**
         * Returns the own player's id, not a health value. The AutoTask constructor compares it
         * with getPlayerId.
         */
        @Override
        public int getPlayerHealth() {
            return GameMidlet.player.id;
        }

        @Override
        public ItemRecord[] getRecords() {
            Object[] items = GameBridgeImpl.snapshot(GameScreen.getPendingItems());
            ItemRecord[] arr = new ItemRecord[items.length];
            for (int k = bridgeNumbers[1]; k < items.length; ++k) {
                arr[k] = (ItemRecord) items[k];
            }
            return arr;
        }

        @Override
        public int getPlayerId() {
            return GameScreen.currentPlayerId;
        }

        /**
         * Polls every 100 ms, so a 30 s wait makes about 300 checks. It stops early when the
         * deadline passes, the scheduler becomes empty, or the stateA counter changes. Only
         * reaching the level returns the truth value of bridgeNumbers[2].
         */
        @Override
        public boolean waitForWorldState(int target, long timeout) {
            long deadline = System.currentTimeMillis() + timeout;
            int initialA = StateRegistry.stateA.getCount();
            while (true) {
                if (this.getLevelId() == target) {
                    return bridgeNumbers[2] != 0;
                }
                if (System.currentTimeMillis() >= deadline || TaskScheduler.peek() == null || StateRegistry.stateA.getCount() != initialA) break;
                CountLatch.pause(100L);
            }
            return bridgeNumbers[1] != 0;
        }

        @Override
        public boolean hasActiveTask() {
            return GameFacade.instance.hasActiveTask();
        }

        @Override
        public void setTile(int col, int row, int value) {
            short[] map = WorldMap.cellTiles;
            // Indexes the map row by row: with width 20, column 3 of row 2 is 2*20+3 = 43. A
            // missing map or an index outside the array is ignored.
            int idx = row * WorldMap.mapWidth + col;
            if (map != null && idx >= 0 && idx < map.length) {
                map[idx] = (short) value;
            }
        }

        @Override
        public void flushAll() {
            GameFacade.instance.flushAll();
        }

        @Override
        public void showMenu(Vector menu) {
            GameScreen.showMenu(menu);
        }

        @Override
        public int getLevelId() {
            return WorldMap.levelId;
        }

        @Override
        public boolean hasUnit(int unitTypeId) {
            // True when the game knows a sprite for the type id. ensureSupply needs this before it
            // buys.
            return GameScreen.findSpriteById(unitTypeId) != null ? bridgeNumbers[2] != 0 : bridgeNumbers[1] != 0;
        }

        @Override
        public int getItemCount(int itemId) {
            // Returns the count of the first record whose id matches. When nothing matches, it
            // returns bridgeNumbers[1], which callers compare against 0.
            Object[] items = GameBridgeImpl.snapshot(GameScreen.inventoryItems);
            for (int k = bridgeNumbers[1]; k < items.length; ++k) {
                ItemRecord item = (ItemRecord) items[k];
                if (item == null || item.id != itemId) continue;
                return item.count;
            }
            return bridgeNumbers[1];
        }

        @Override
        public boolean isSessionActive() {
            // True only while the item-list screen instance is the current screen.
            return Game.currentScreen == ItemListScreen3.getInstance() ? bridgeNumbers[2] != 0 : bridgeNumbers[1] != 0;
        }

        @Override
        public int getPrice(int typeId) {
            // The gold price is read from the sprite's colorValue and the alternate price from
            // colorIndex. A missing sprite yields bridgeNumbers[1], and ensureSupply skips any
            // price that is not positive.
            SpriteRenderer t = GameScreen.findSpriteById(typeId);
            if (t == null) {
                return bridgeNumbers[1];
            }
            return t.colorValue;
        }

        @Override
        public int getAltPrice(int typeId) {
            SpriteRenderer t = GameScreen.findSpriteById(typeId);
            if (t == null) {
                return bridgeNumbers[1];
            }
            return t.colorIndex;
        }

        @Override
        public int getMaxValue() {
            return GameMidlet.player.maxValue;
        }

        @Override
        public int[] getItemCodes() {
            Object[] items = GameBridgeImpl.snapshot(ItemListScreen3.allItems);
            int[] arr = new int[items.length];
            // A null entry becomes bridgeNumbers[3], so its slot still has a value when
            // reconnectAndJoin compares codes.
            for (int k = bridgeNumbers[1]; k < items.length; ++k) {
                Actor3 u = (Actor3) items[k];
                arr[k] = u == null ? bridgeNumbers[3] : u.id;
            }
            return arr;
        }

        @Override
        public void setAutoMode(int mode) {
            // Passes the truth value of bridgeNumbers[2] as the second argument of the game's
            // setAutoMode.
            GameScreen.getInstance().setAutoMode(mode, bridgeNumbers[2] != 0);
        }

        static Object[] snapshot(Vector source) {
            // A null Vector gives an array of length bridgeNumbers[1]. Otherwise the copy is made
            // while holding the Vector's lock, so callers can loop over it while the game changes
            // the list.
            if (source == null) {
                return new Object[bridgeNumbers[1]];
            }
            synchronized (source) {
                Object[] arr = new Object[source.size()];
                source.copyInto(arr);
                return arr;
            }
        }

        @Override
        public void setMonsterLabel(Monster unit, String message) {
            // Null units and null or empty messages are ignored. Otherwise the current step is
            // dropped before the label step is added, so labels replace each other rather than
            // queueing.
            if (unit != null && message != null && !message.equals("")) {
                unit.currentStep = null;
                unit.addStep(bridgeNumbers[5], message, (byte) bridgeNumbers[1]);
            }
        }

        @Override
        public void showOverlay() {
            if (ItemListScreen3.getInstance().overlay != null) {
                ItemListScreen3.getInstance().overlay.show();
            }
        }

        @Override
        public int getShortTimerValue() {
            return TimerBank.shortTimer.getCount();
        }

        @Override
        public boolean isSocketConnected() {
            return SocketClient.getInstance().isConnected();
        }

        @Override
        public boolean canRefresh() {
            // Passes bridgeNumbers[0] to SessionJoiner.refreshAndJoin, and doStep pauses 3 s when
            // this returns true.
            return SessionJoiner.refreshAndJoin(bridgeNumbers[0]);
        }

        @Override
        public TimedTile[] getCells() {
            // The position of a cell in this array is the index sendAndAwait sends, so the
            // server-side order must match the tileUnits Vector.
            Object[] items = GameBridgeImpl.snapshot(GameScreen.tileUnits);
            TimedTile[] arr = new TimedTile[items.length];
            for (int k = bridgeNumbers[1]; k < items.length; ++k) {
                arr[k] = (TimedTile) items[k];
            }
            return arr;
        }

        @Override
        public String getText() {
            // Returns an empty string when there is no dialog, which ReadLimitTask treats as "all
            // cells".
            return Game.inputDialog == null ? "" : Game.inputDialog.getText();
        }

        @Override
        public void sendToServer(String message) {
            MessageFilter.sendToServer(message);
        }

        @Override
        public void addAction(String label, Task action) {
            Game.showDialog(label, action);
        }

        @Override
        public void sendStatus() {
            PacketWriter t = PacketWriter.getInstance();
            t.sendStatusK();
        }

        @Override
        public void showTradeMenu() {
            GameScreen.getInstance().showTradeMenu();
        }

        /**
         * Decoder used for this class's bridgeNumbers table; it works like the outer one.
         */
        private static String decodeString(byte[] arg) {
            int l = arg.length;
            int encLen = l - 2;
            byte[] enc = new byte[encLen];
            byte[] key = {};
            for (int idx = 0; idx < encLen; idx++) {
                int ta = arg[idx] & 255;
                int t2 = idx * 13 & 255;
                int t3 = key[(3 + idx * 7) & 15] & 255;
                int t4 = (key[idx & 15] & 255);
                int decVal = ((ta ^ t2 ^ t3) - t4) & 255;
                enc[idx] = (byte) decVal;
            }
            int chk = 0;
            for (int idx = 0; idx < encLen; idx++) {
                chk = chk * 31 + (enc[idx] & 255);
                chk &= 65535;
            }
            int stored = ((arg[encLen] & 255) << 8) | (arg[encLen + 1] & 255);
            if (chk != stored) {
                return "";
            }
            try {
                return new String(enc, 0, encLen, "UTF-8");
            } catch (Exception qInner) {
                return "";
            }
        }

        private static int[] unpackNumbers(String s) {
            int count = s.length() / 4;
            int[] out = new int[count];
            for (int k = 0; k < count; k++) {
                out[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                        | s.charAt(k * 4 + 3);
            }
            return out;
        }
    }

    /**
     * AutoTask and its nested tasks reach the game only through these methods. Token and wait
     * pairs must be used in read-token, send, wait order for replies to be caught.
     */
    public interface GameBridge {
        int getMaxValue();

        int getLevelId();

        boolean hasItems();

        int getPlayerHealth();

        TimedTile[] getCells();

        void flushAll();

        void sendPlayerCommand(int sourceId, int targetId);

        int getShortTimerValue();

        void addMenuEntry(String label, Task action);

        boolean waitShortTimer(int token, long timeout);

        ItemRecord[] getRecords();

        String getText();

        void sendSlotAction(int index, int action);

        Monster[] getMonsters();

        void setMonsterLabel(Monster unit, String message);

        void showTradeMenu();

        void pauseFor(long millis);

        boolean isSessionActive();

        boolean isMenuState();

        void showMenu(Vector menu);

        int getIdleTimerValue();

        boolean waitCleanup(int token, long timeout);

        void clearCache();

        void showOverlay();

        int getAltPrice(int typeId);

        void sendShortByteInt(int unitId, int qty, int typeId);

        void sendStatus();

        void setTile(int col, int row, int value);

        boolean isSocketConnected();

        int getGold();

        int getSupply();

        int getCleanupValue();

        boolean waitIdleTimer(int token, long timeout);

        boolean hasActiveTask();

        boolean canRefresh();

        int getPrice(int typeId);

        int getPlayerId();

        void sendToServer(String message);

        void addAction(String label, Task action);

        boolean waitForWorldState(int target, long timeout);

        boolean hasUnit(int unitTypeId);

        void setAutoMode(int mode);

        boolean isOnAccountScreen();

        void sendPlayerCommandAlt(int sourceId, int targetId);

        void notifyUser(String message);

        int getItemCount(int itemId);

        int[] getItemCodes();
    }
}

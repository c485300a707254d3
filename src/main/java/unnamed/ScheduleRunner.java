/*
 * Runs a repeating sequence of key presses on a background thread, driven by a user-entered
 * schedule text that is parsed into entries of key, delay and hold time. A hotkey or the menu's
 * start item calls start5, which toggles: it stops a running loop, or, while GameFacade4 reports a
 * menu shown, parses scheduleText, resets the position and starts a new thread that executes run.
 * The loop and the control methods share the static running and waiting flags and a lock used to
 * cut a hold short. The static initializer decodes labels and packed int constants, then loads the
 * saved hotkey and schedule text, which saveState writes back in the same order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One shared instance, reached through getInstance, both starts the loop and is the Runnable the
 * loop thread executes, so entries, entryIndex and lastTickTime belong to whichever thread was
 * started last.
 */
public final class ScheduleRunner implements Runnable {

    // ---- Encoded string constants (decoded at runtime) ----
    // Menu labels
    private static String stopLabel;
    private static String startLabel;
    private static String otherLabel;
    // Status messages
    private static String stopMessage;
    private static String noScheduleMessage;
    private static String parseErrorMessage;
    private static String startMessage;
    // Persistence key
    private static String storageKey;
    /**
     * Filled by decodeConstants from encodedConstants; almost every index, flag and default in
     * this class is read from here, so the array must be decoded before any other method runs.
     */
    private static int[] constants;
    // Packed int constants, four chars per value
    private static String encodedConstants;

    // ---- Singleton instance ----
    private static ScheduleRunner instance;

    // ---- Scheduling state ----
    private ScheduleEntry[] entries;   // Loaded schedule entries
    /**
     * Wraps back to constants[0] in run once it passes the last entry, so the schedule repeats.
     */
    private int entryIndex;            // Current position in schedule
    /**
     * Each entry's delay is measured from this time, which is reset after every release, so delays
     * count from the end of the previous press rather than its start.
     */
    private long lastTickTime;         // Timestamp of last key action

    // ---- Configurable state (persisted) ----
    public static boolean running;         // Whether the scheduler is active
    /**
     * Persisted by saveState and parsed afresh on every start, so edits take effect the next time
     * the loop starts.
     */
    public static String scheduleText = ""; // Raw schedule string from user
    /**
     * When zero, onKeyPressed falls back to matching constants[2] instead.
     */
    public static int hotkey;              // Hotkey code (0 = unbound)

    // ---- Hotkey suppression flag ----
    static volatile boolean suspended;

    // ---- Hold-release synchronization ----
    private static final Object lock = new Object();
    /**
     * Set by run just before a hold wait and checked by notifyWaiter, so a notify is only issued
     * while a hold may be in progress.
     */
    private static boolean waiting;        // Whether scheduler is in hold wait

    static {
        // Order matters: decodeConstants reads encodedConstants set by initLabels, and loadState
        // needs storageKey.
        initLabels();
        decodeConstants();
        loadState();
    }

    /**
     * Synchronized so two first callers cannot create two instances and two separate schedule
     * states.
     */
    public static synchronized ScheduleRunner getInstance() {
        if (instance == null) {
            instance = new ScheduleRunner();
        }
        return instance;
    }

    // ========================================================================
    // Hotkey handling
    // ========================================================================

    public static boolean onHotkey(final int key) {
       
        // suspended lets other code switch the hotkey off without unbinding it; an unbound hotkey
        // of zero never matches.
        if (!suspended && hotkey != 0 && key == hotkey) {
            getInstance().start5();
            // The returned flag comes from the decoded constants: constants[1] on a match,
            // constants[0] otherwise.
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public static boolean onKeyPressed(final int key) {
        // Matches the bound hotkey, or constants[2] when no hotkey is bound, and opens the editor
        // instead of toggling the loop.
        if (key == hotkey || (hotkey == 0 && key == constants[2])) {
            EntryEditor.getInstance().refreshFields();
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    // ========================================================================
    // Start/stop control
    // ========================================================================

    public void start5() {
        // Toggle: a second call while running stops the loop and logs stopMessage.
        if (running) {
            stopRunning();
            logMessage(stopMessage);
        } else {
            // Starting is only allowed while a menu is shown; otherwise the call does nothing at
            // all.
            boolean menuOpen = GameFacade4.instance.isMenuShown();
            if (menuOpen) {
                if (scheduleText.equals("")) {
                    MessageFilter.sendToServer(noScheduleMessage);
                } else {
                    // parseSchedule returns null when no usable entry is found, which is reported
                    // instead of starting.
                    ScheduleEntry[] parsed = parseSchedule(scheduleText);
                    if (parsed == null) {
                        MessageFilter.sendToServer(parseErrorMessage);
                    } else {
                        // State is set before running and before the thread starts, so the new
                        // thread sees the fresh entries and position from its first pass.
                        entries = parsed;
                        entryIndex = constants[0];
                        lastTickTime = System.currentTimeMillis();
                        // Wakes any earlier loop thread still in a hold wait so it can leave it
                        // promptly.
                        notifyWaiter();
                        running = constants[1] != 0;
                        new Thread(this).start();
                        logMessage(startMessage);
                    }
                }
            }
        }
    }

    public static void showMenu() {
        Vector items = new Vector();
        // The first item's label reflects the current running flag and both labels lead to the
        // same toggle through StartAction.
        items.addElement(new MenuItem(running ? stopLabel : startLabel,
                new StartAction()));
        items.addElement(new MenuItem(otherLabel, new OpenPanelAction()));
        ListScene.getInstance().layoutList(items, constants[0]);
    }

    // ========================================================================
    // Main loop (background thread)
    // ========================================================================

    @Override
    public void run() {
        // Exits once stopRunning clears running; the check happens only at the top of each pass.
        while (running) {
            if (entryIndex >= entries.length) {
                entryIndex = constants[0];
            }
            final ScheduleEntry entry = entries[entryIndex];
                // If the delay has not yet elapsed the pass does nothing but pause, so the loop
                // polls this condition every pass.
                if (System.currentTimeMillis() - lastTickTime
                        >= entry.delayMs) {
                    GameFacade4.instance.sendKey(entry.key,
                            constants[1] != 0);
                    // Only a positive hold keeps the key down; otherwise the press is followed at
                    // once by the release.
                    if (entry.holdMs > 0) {
                        waiting = constants[1] != 0;
                        synchronized (lock) {
                            try {
                                // Timed wait on lock, which notifyWaiter can end early; an
                                // interrupt is ignored and the release still follows.
                                lock.wait(entry.holdMs);
                            } catch (InterruptedException ex) {
                            }
                        }
                    }
                    // Release uses the constants[0] flag where the press used constants[1].
                    GameFacade4.instance.sendKey(entry.key,
                            constants[0] != 0);
                    lastTickTime = System.currentTimeMillis();
                    ++entryIndex;
                }
                // Pause between passes keeps the polling loop from spinning.
                CountLatch.pause(100L);
        }
    
    }

    // ========================================================================
    // XOR decoder
    // ========================================================================

    private static String decryptString(final byte[] data) {
        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; ++i) {
            // Each byte is mixed with i times 13, a byte from key chosen by 7i+3, and another key
            // byte chosen by i, all within 0 to 15.
            final int s1 = (data[i] & 0xFF) ^ (i * 13 & 0xFF);
            final int ki = key[i * 7 + 3 & 0xF] & 0xFF;
            final int s2 = s1 ^ ki;
            final int k = key[i & 0xF] & 0xFF;
            decoded[i] = (byte) (s2 - k & 0xFF);
        }
        int localChecksum = 0;
        for (int i = 0; i < length; ++i) {
            // Rolling checksum kept to 16 bits: for decoded bytes 1 and 2 it goes 1, then 1 times
            // 31 plus 2, giving 33.
            localChecksum = localChecksum * 31 + (decoded[i] & 0xFF) & 0xFFFF;
        }
        // The last two input bytes hold the expected checksum, high byte first.
        final int embeddedChecksum = (data[length] & 0xFF) << 8
                | (data[length + 1] & 0xFF);
        // A mismatch yields an empty string rather than garbled text.
        if (localChecksum != embeddedChecksum) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    // ========================================================================
    // Schedule parsing
    // ========================================================================

    public static ScheduleEntry[] parseSchedule(final String text) {
        // Entries are separated by commas and each entry's fields by colons; blank segments are
        // skipped.
        final Vector result = new Vector();
        final String[] segments = KeyValueStore.split(text, ",");
        for (int i = constants[0]; i < segments.length; ++i) {
            final String segment = segments[i].trim();
            if (!segment.equals("")) {
                final String[] parts = KeyValueStore.split(segment, ":");
                int key = constants[0];
                int delay = constants[3];
                int hold = constants[0];
                // Segments with too few fields keep the defaults from constants.
                if (parts.length >= constants[5]) {
                    try {
                        key = Integer.parseInt(parts[constants[0]].trim());
                        delay = Integer.parseInt(parts[constants[1]].trim());
                        if (parts.length > constants[5]) {
                            hold = Integer.parseInt(parts[constants[5]].trim());
                        }
                    } catch (NumberFormatException ne) {
                        // Any unparsable number restores the default delay, and the segment is
                        // then kept only if that default is not negative.
                        delay = constants[3];
                    }
                }
                // A negative delay drops the segment; the stored delay is the parsed value times
                // constants[6], and a hold below constants[7] is replaced by constants[0].
                if (delay >= 0) {
                    result.addElement(new ScheduleEntry(key,
                            delay * constants[6],
                            hold < constants[7] ? constants[0] : hold));
                }
            }
        }
        // Null rather than an empty array tells start5 that nothing usable was parsed.
        if (result.isEmpty()) {
            return null;
        }
        final ScheduleEntry[] entries = new ScheduleEntry[result.size()];
        result.copyInto(entries);
        return entries;
    }

    // ========================================================================
    // State persistence
    // ========================================================================

    public static void saveState() {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            // Field order here must match loadState: the hotkey as an int, then the schedule as a
            // UTF string.
            dos.writeInt(hotkey);
            dos.writeUTF(scheduleText);
            dos.flush();
            RecordStoreUtil.writeRecord(storageKey, baos.toByteArray());
        } catch (Exception ex) {
        }
    }

    public static void loadState() {
        final byte[] rec = RecordStoreUtil.readRecord(storageKey);
        // With no record, or a read error, the defaults already in the fields stay in place.
        if (rec != null) {
            try {
                final DataInputStream dis = new DataInputStream(
                        new ByteArrayInputStream(rec));
                hotkey = dis.readInt();
                scheduleText = dis.readUTF();
            } catch (Exception ex) {
            }
        }
    }

    // ========================================================================
    // String decoding & initialization
    // ========================================================================

    private static void initLabels() {
        stopLabel = decryptString(new byte[]{
             });
        startLabel = decryptString(new byte[]{
        });
        otherLabel = decryptString(new byte[]{
        });
        stopMessage = decryptString(new byte[]{
        });
        noScheduleMessage = decryptString(new byte[]{
        });
        parseErrorMessage = decryptString(new byte[]{
        });
        startMessage = decryptString(new byte[]{
        });
        storageKey = decryptString(new byte[]{
        });
        encodedConstants = decryptString(new byte[]{
        });
    }

    /**
     * Unpacks the int constants from the decoded string, four chars per value.
     */
    private static void decodeConstants() {
        final String packed = encodedConstants;
        // Characters beyond a multiple of four are ignored.
        final int count = packed.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; ++i) {
            // Four characters form one int, high first: characters 0, 0, 0 and 5 give 5, and 0, 0,
            // 1, 0 give 256.
            constants[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16
                    | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
        }
    }

    private void logMessage(final String text) {
        // The message goes to MessageFilter only when the game is ready and the level is not
        // constants[3]; the dialog below is shown in every case.
        if (GameFacade4.instance.isReady() && GameFacade.instance.getLevel()
                != constants[3]) {
            MessageFilter.sendMessage(constants[4], text);
        }
        GameFacade4.instance.showDialog(text);
    }

    // ========================================================================
    // Internal helpers
    // ========================================================================

    /**
     * Clears the running flag and wakes the scheduler thread.
     */
    static void stopRunning() {
        // The loop thread sees this at the top of its next pass; the notify below ends any current
        // hold early.
        running = constants[0] != 0;
        notifyWaiter();
    }

    /**
     * Wakes the scheduler thread from its wait() call.
     */
    static void notifyWaiter() {
        // Without a hold in progress there is nothing to wake, so the lock is not taken.
        if (waiting) {
            synchronized (lock) {
                lock.notifyAll();
            }
            // Cleared after notifying so a later call does not notify again until run sets it for
            // the next hold.
            waiting = constants[0] != 0;
        }
    }

    // ========================================================================
    // Inner types
    // ========================================================================

    public static final class ScheduleEntry {
        public final int key;     // Key code to press
        public final int delayMs; // Delay before this key (ms)
        public final int holdMs;  // Hold duration (ms), 0 = no hold

        ScheduleEntry(final int key, final int delayMs, final int holdMs) {
            this.key = key;
            this.delayMs = delayMs;
            this.holdMs = holdMs;
        }
    }

    /**
     * Menu callback for the first item of showMenu, toggling the loop exactly as the hotkey does.
     */
    static final class StartAction
            implements Task {
        @Override
        public void run2() {
            ScheduleRunner.getInstance().start5();
        }
    }

    /**
     * Menu callback for the second item, opening the same editor that onKeyPressed opens.
     */
    static final class OpenPanelAction
            implements Task {
        @Override
        public void run2() {
            EntryEditor.getInstance().refreshFields();
        }
    }
}

/*
 * Runs a background worker thread that, tick by tick, calls GameFacade4.instance.placeItem with
 * three stored values, calls startLevel at a fixed tick interval and sleeps sleepMillis between
 * ticks until a tick limit is reached or it is told to stop. launchSession shows a two-entry menu:
 * SettingsCommand stores the three values and opens a number-input popup, and ResultHandlerCommand
 * parses that text and calls start. Every piece of state is static and shared between the UI
 * thread and the worker, and all numeric choices index the constants table. The worker identity
 * check keeps an older thread from clearing running for a newer one.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Each start hands a fresh instance to a new Thread, but the instance holds no state of its own,
 * so run works entirely on the static fields.
 */
public final class PeriodicTicker implements Runnable {

    /**
     * Menu action that captures three values at construction in launchSession and, when fired,
     * copies them into the ticker's statics before opening the input popup.
     */
    static final class SettingsCommand implements Task {
        private static String titleText;
        private final int firstValue;
        private final int secondValue;
        private final int thirdValue;

        static {
            // Decoded once when the class loads; a checksum mismatch leaves the title as an empty
            // string.
            titleText = decodeTitle();
        }

        SettingsCommand(int firstValue, int secondValue, int thirdValue) {
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.thirdValue = thirdValue;
        }

        @Override
        public void run2() {
            Game.showStatusText(titleText);
            // The values are written before initScreens so a start triggered from that popup uses
            // them, and start logs them in its opening message.
            PeriodicTicker.primaryValue = this.firstValue;
            PeriodicTicker.secondaryValue = this.secondValue;
            PeriodicTicker.tertiaryValue = this.thirdValue;
            PeriodicTicker.initScreens();
        }

        /**
         * Uses the same decoding as decodeString on a fixed table whose last two bytes hold the
         * checksum rather than text.
         */
        private static String decodeTitle() {
            byte[] encodedText = {
                    (byte) 188, (byte) 167, (byte) 202, (byte) 157, (byte) 141, (byte) 165, (byte) 201, (byte) 5,
                    (byte) 186, (byte) 217, (byte) 112, (byte) 216, (byte) 93, (byte) 160, (byte) 52, (byte) 237,
                    (byte) 146, (byte) 176, (byte) 213, (byte) 114, (byte) 10, (byte) 78, (byte) 83, (byte) 243,
                    (byte) 140, (byte) 160, (byte) 78, (byte) 175, (byte) 177, (byte) 254, (byte) 174, (byte) 122,
                    (byte) 125, (byte) 93, (byte) 115, (byte) 250, (byte) 183, (byte) 148, (byte) 235, (byte) 139,
                    (byte) 5, (byte) 240, (byte) 217, (byte) 120, (byte) 230, (byte) 188, (byte) 191, (byte) 62,
                    (byte) 66, (byte) 103, (byte) 85, (byte) 45, (byte) 107, (byte) 30, (byte) 50, (byte) 13,
                    (byte) 108, (byte) 0, (byte) 237, (byte) 46, (byte) 209, (byte) 158, (byte) 14, (byte) 171,
                    (byte) 157, (byte) 190, (byte) 167, (byte) 234, (byte) 187, (byte) 164, (byte) 241, (byte) 7,
                    (byte) 28, (byte) 78, (byte) 58, (byte) 217, (byte) 116, (byte) 34, (byte) 222, (byte) 227,
                    (byte) 69, (byte) 35, (byte) 80, (byte) 178, (byte) 252, (byte) 22, (byte) 26, (byte) 168,
                    (byte) 226, (byte) 2,
            };

            int length = encodedText.length - 2;
            byte[] subtraction = new byte[length];
            byte[] transform = new byte[] {};

            for (int i = 0; i < length; i++) {
                int seedMask = i * 13;
                int offsetIndex = i * 7 + 3;
                int transformIndex = offsetIndex & 15;

                int value = encodedText[i];
                value &= 255;

                int seedMasked = seedMask & 255;
                int seedTransformed = value ^ seedMasked;

                int transformValue = transform[transformIndex];
                transformValue &= 255;

                seedTransformed ^= transformValue;

                int keyIndex = i;
                keyIndex &= 15;
                transformValue = transform[keyIndex];
                transformValue &= 255;

                seedTransformed -= transformValue;
                seedTransformed &= 255;

                subtraction[i] = (byte) seedTransformed;
            }

            int checksum = 0;
            for (int i = 0; i < length; i++) {
                checksum *= 31;
                int value = subtraction[i];
                value &= 255;

                checksum += value;
                checksum &= 65535;
            }

            int i = length + 1;
            int authenticationA = encodedText[length];
            authenticationA &= 255;
            authenticationA <<= 8;

            int authenticationB = encodedText[i];
            authenticationB &= 255;
            authenticationB |= authenticationA;

            if (checksum != authenticationB) {
                return "";
            } else {
                try {
                    return new String(subtraction, 0, length, "UTF-8");
                } catch (Exception ignored) {
                    return "";
                }
            }
        }
    }

    /**
     * Does not run the wrapped command itself; run2 hands the text and the command to
     * Game.showConfirm.
     */
    static final class NamedTaskCommand implements Task {
        private final String taskKey;
        private final Task command;

        NamedTaskCommand(String taskKey, Task command) {
            this.taskKey = taskKey;
            this.command = command;
        }

        @Override
        public void run2() {
            Game.showConfirm(this.taskKey, this.command);
        }
    }

    /**
     * Reads the widget's text when the menu item fires, not when the handler is built, so whatever
     * the user typed last is used.
     */
    static final class ResultHandlerCommand implements Task {
        private final TextInputField widget;

        ResultHandlerCommand(TextInputField widget) {
            this.widget = widget;
        }

        @Override
        public void run2() {
            PeriodicTicker.startFromText(this.widget.getText());
            // The popup is cleared after starting whether or not the text parsed, because an
            // unparsable text still starts with constants[11] as the limit.
            Game.popup = null;
        }
    }

    /**
     * Back action of the input popup: it closes the popup without starting anything.
     */
    static final class ClearScreenCommand implements Task {
        ClearScreenCommand() {
        }

        @Override
        public void run2() {
            Game.popup = null;
        }
    }

    /**
     * Unpacked from encodedConstants in the static initializer; nearly every method indexes it, so
     * it must be filled before any other static member is used.
     */
    private static int[] constants;
    /**
     * The most recently started thread; isCurrentWorker compares against it so an older thread
     * that is still finishing cannot change running for a newer run.
     */
    private static Thread worker;
    /**
     * Volatile because the UI thread writes these flags and the worker reads them on every loop
     * pass.
     */
    private static volatile boolean running;
    private static volatile boolean stopRequested;
    /**
     * CounterScreen reads this from paint on another thread, hence public and volatile.
     */
    public static volatile int tickCount;
    /**
     * The loop in run continues while its local tick count is below this; start sets it from its
     * argument.
     */
    private static int tickLimit;
    private static long sleepMillis;
    private static String taskName;
    public static int primaryValue;
    public static int secondaryValue;
    public static int tertiaryValue;
    private static String firstKeyword;
    private static String secondKeyword;
    private static String recordKey;
    private static String taskKeyB;
    private static String fieldValueA;
    private static String fieldValueB;
    private static String handlerKey;
    private static String stopCommand;
    private static String noNumberPrefix;
    private static String inputPrefix;
    private static String closingSuffix;
    private static String startLogPrefix;
    private static String startLogSeparatorA;
    private static String startLogSeparatorC;
    private static String startLogSeparatorB;
    private static String startLogSeparatorD;
    private static String unlimitedLabel;
    private static String workerThreadName;
    private static String shutdownMessage;
    private static String stopRequestPrefix;
    private static String stopLogSuffix;
    private static String stopLogPrefix;
    private static String progressLogPrefix;
    private static String finishLogPrefix;
    private static String errorTag;
    private static String logPrefix;
    private static String encodedConstants;

    /**
     * Pushed by run when the scheduler has no task; paint shows counterLabel followed by the live
     * tickCount, and detaching the screen stops the ticker.
     */
    public static final class CounterScreen extends Task2 {
        private static String screenTitle;
        private static String counterLabel;

        private static void initStrings() {
            screenTitle = decodeLabel(new byte[]{});
            counterLabel = decodeLabel(new byte[]{});
        }

        @Override
        protected void paint(Graphics g, int top) {
            MainHud.drawText(g, counterLabel + PeriodicTicker.tickCount, top);
        }

        @Override
        public String toString() {
            return screenTitle;
        }

        @Override
        protected void doStep() {
        }

        /**
         * Same decoding scheme as decodeString, kept local to this nested class.
         */
        private static String decodeLabel(byte[] encodedText) {
            int length = encodedText.length - 2;
            byte[] subtraction = new byte[length];
            byte[] transform = new byte[] {};

            for (int i = 0; i < length; i++) {
                int seedMask = i * 13;
                int offsetIndex = i * 7 + 3;
                int transformIndex = offsetIndex & 15;

                int value = encodedText[i];
                value &= 255;

                int seedMasked = seedMask & 255;
                int seedTransformed = value ^ seedMasked;

                int transformValue = transform[transformIndex];
                transformValue &= 255;

                seedTransformed ^= transformValue;

                int keyIndex = i;
                keyIndex &= 15;
                transformValue = transform[keyIndex];
                transformValue &= 255;

                seedTransformed -= transformValue;
                seedTransformed &= 255;

                subtraction[i] = (byte) seedTransformed;
            }

            int checksum = 0;
            for (int i = 0; i < length; i++) {
                checksum *= 31;
                int value = subtraction[i];
                value &= 255;

                checksum += value;
                checksum &= 65535;
            }

            int i = length + 1;
            int authenticationA = encodedText[length];
            authenticationA &= 255;
            authenticationA <<= 8;

            int authenticationB = encodedText[i];
            authenticationB &= 255;
            authenticationB |= authenticationA;

            if (checksum != authenticationB) {
                return "";
            } else {
                try {
                    return new String(subtraction, 0, length, "UTF-8");
                } catch (Exception ignored) {
                    return "";
                }
            }
        }

        @Override
        protected void onDetach() {
            // Closing the counter screen therefore ends the run.
            PeriodicTicker.stop();
        }

        static {
            initStrings();
        }
    }

    static {
        // Order matters: initStrings fills encodedConstants, decodeConstants then needs it, and
        // the three values below need constants to exist.
        initStrings();
        decodeConstants();
        // With 800 ms per tick, a limit of 75 ticks takes at least 75 × 800 = 60000 ms, about a
        // minute, plus the time of each game call.
        sleepMillis = 800L;
        primaryValue = constants[6];
        secondaryValue = constants[6];
        tertiaryValue = constants[6];
    }

    /**
     * Synchronized on the class so two callers cannot both see running as false and launch two
     * threads; an existing run returns the constants[5] result, while a new launch returns the
     * constants[7] result.
     */
    public static synchronized boolean start(int count) {
        if (running) {
            return constants[5] != 0;
        }
        // stopRequested and tickCount are reset before the thread exists, so a stop left over from
        // an earlier run cannot end the new one at once.
        stopRequested = constants[5] != 0;
        tickLimit = count;
        running = constants[7] != 0;
        tickCount = constants[5];

        String startMessage = startLogPrefix + taskName + startLogSeparatorA + primaryValue + startLogSeparatorC
                + secondaryValue + startLogSeparatorB + tertiaryValue + startLogSeparatorD
                + (count == constants[11] ? unlimitedLabel : String.valueOf(count));
        // A count equal to constants[11], the same value parseNumber returns for bad input, is
        // logged with unlimitedLabel instead of a number.
        log(startMessage);

        // worker is assigned before start() is called, so the new thread's first isCurrentWorker
        // check already matches itself.
        worker = new Thread(new PeriodicTicker(), workerThreadName);
        worker.start();
        return constants[7] != 0;
    }

    /**
     * Sends one of two notices depending on whether the text parsed, then starts in both cases
     * with whatever parseNumber returned.
     */
    public static void startFromText(String text) {
        int limit = parseNumber(text);
        if (limit == constants[11]) {
            MessageFilter.notify(noNumberPrefix + taskName);
        } else {
            MessageFilter.notify(inputPrefix + taskName + " " + limit + closingSuffix);
        }
        start(limit);
    }

    // Every int is packed big-endian into four consecutive chars.
    private static void decodeConstants() {
        String encoded = encodedConstants;
        int byteCount = encoded.length() / 4;
        constants = new int[byteCount];

        for (int i = 0; i < byteCount; i++) {
            constants[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | encoded.charAt(i * 4 + 3);
        }
    }

    /**
     * Every message from this class goes through here, so all of them carry logPrefix.
     */
    static void log(String message) {
        DebugLog.log(logPrefix + message);
    }

    /**
     * Stores the name used in log and notice texts, then lays out two entries: recordKey opens the
     * settings popup, and taskKeyB shows text for confirmation together with command.
     */
    public static void launchSession(String text, int first, int second, int third, String name, Task command) {
        taskName = name;
        SettingsCommand settingsCommand = new SettingsCommand(first, second, third);

        Vector commands = new Vector();
        commands.addElement(new MenuItem(recordKey, settingsCommand));
        commands.addElement(new MenuItem(taskKeyB, new NamedTaskCommand(text, command)));
        ListScene.getInstance().layoutList(commands, constants[5]);
    }

    @Override
    public void run() {
        // The counter screen is pushed only when TaskScheduler.peek returns null, so it does not
        // cover a task already in place.
        if (TaskScheduler.peek() == null) {
            TaskScheduler.pushTask(new CounterScreen());
        }

        // Local tick counts completed sleeps, while the shared tickCount counts placed items; the
        // two diverge only in the pass interrupted during sleep.
        int tick = constants[5];

        try {
            // The loop ends when the limit is reached, when stop clears running, or when a newer
            // start has replaced worker.
            while (tick < tickLimit && running && isCurrentWorker()) {

                // Checked before each tick, so a stop from handleCommand ends the run before
                // another item is placed; the summary includes the current tickCount and is both
                // logged and shown.
                if (stopRequested) {
                    StringBuilder sb = new StringBuilder(stopRequestPrefix).append(taskName).append(stopLogSuffix).append(tickCount);
                    String summary = sb.toString();

                    log(stopLogPrefix + summary);
                    GameFacade4.instance.showText(summary);

                    // running is cleared only if this thread is still the worker, so a start that
                    // already replaced it keeps its own flag.
                    synchronized (PeriodicTicker.class) {
                        if (isCurrentWorker()) {
                            running = constants[5] != 0;
                        }
                    }
                    return;
                }

                // The counter is advanced before placeItem, so the counter screen includes the
                // tick in progress.
                tickCount += constants[7];
                GameFacade4.instance.placeItem(primaryValue, secondaryValue, tertiaryValue);

                // tick is the number of finished ticks, so tick plus constants[7] is tested
                // against multiples of constants[12] to decide when startLevel runs.
                if ((tick + constants[7]) % constants[12] == 0) {
                    GameFacade4.instance.startLevel();
                }

                // Progress is logged only when tickCount is a multiple of constants[0].
                if (tickCount % constants[0] == 0) {
                    String progress = progressLogPrefix + tickCount + closingSuffix;
                    log(progress);
                }

                // tick advances only after a full sleep; an interrupt from stop breaks out without
                // counting, which also skips the finish message below.
                try {
                    Thread.sleep(sleepMillis);
                    tick++;
                } catch (InterruptedException ignored) {
                    break;
                }
            }

            // The finish message is logged only when the limit was reached, not after a stop
            // request, an interrupt or a replaced worker.
            if (tick >= tickLimit) {
                log(finishLogPrefix + tickCount + closingSuffix);
            }
        } catch (Throwable e) {
            // Any Throwable from the game calls is logged and then falls through to the block
            // below, so running is still cleared after a failure.
            DebugLog.logError(errorTag, e);
        }

        // Same identity check as in the stop branch, so only the current worker resets the flag.
        synchronized (PeriodicTicker.class) {
            if (isCurrentWorker()) {
                running = constants[5] != 0;
            }
        }
    }

    static String normalizeText(String input) {
        // Lowercases the text, replaces the chars with codes constants[0], constants[2] and
        // constants[3] by the char constants[1], and trims, so keyword matching ignores case and
        // those chars.
        return input.toLowerCase().replace((char) constants[0], (char) constants[1]).replace((char) constants[2], (char) constants[1]).replace((char) constants[3], (char) constants[1]).trim();
    }

    /**
     * Builds a one-field input popup and hands the field to ResultHandlerCommand, which reads it
     * when the item is chosen.
     */
    static void initScreens() {
        TextInputField[] fields = new TextInputField[constants[7]];
        TextInputField controller = new TextInputField();
        fields[constants[5]] = controller;

        // Length limit, input mode and initial focus all come from the constants table.
        controller.setMaxLength(constants[8]);
        controller.setInputMode(constants[9]);
        controller.setFocus(constants[5] != 0);

        ItemListScreen2 list = ItemListScreen2.getInstance();
        String[][] fieldValues = new String[constants[7]][];
        // The row is sized by constants[10]; fieldValueA and fieldValueB go at indexes
        // constants[5] and constants[7], and the row is the only entry of fieldValues.
        String[] fieldRow = new String[constants[10]];
        fieldRow[constants[5]] = fieldValueA;
        fieldRow[constants[7]] = fieldValueB;
        fieldValues[constants[5]] = fieldRow;
        list.load(
                fields,
                recordKey,
                fieldValues,
                new MenuItem(handlerKey, new ResultHandlerCommand(controller))
        );

        ((BaseScreen) list).backScreen = new MenuItem(StringTable.backLabel, new ClearScreenCommand());
        // The popup is shown by assigning Game.popup; both ResultHandlerCommand and
        // ClearScreenCommand close it by clearing the same field.
        Game.popup = list;
    }

    /**
     * Decodes each label once; any label whose checksum fails becomes an empty string.
     */
    private static void initStrings() {
        byte[] encodedFirstKeyword = { };
        firstKeyword = decodeString(encodedFirstKeyword);

        byte[] encodedSecondKeyword = { };
        secondKeyword = decodeString(encodedSecondKeyword);

        byte[] encodedRecordKey = { };
        recordKey = decodeString(encodedRecordKey);

        byte[] encodedTaskKeyB = { };
        taskKeyB = decodeString(encodedTaskKeyB);

        byte[] encodedFieldValueA = { };
        fieldValueA = decodeString(encodedFieldValueA);

        byte[] encodedFieldValueB = { (byte) 137, (byte) 41, (byte) 44, (byte) 73, (byte) 168, (byte) 0, (byte) 204 };
        fieldValueB = decodeString(encodedFieldValueB);

        byte[] encodedHandlerKey = { };
        handlerKey = decodeString(encodedHandlerKey);

        byte[] encodedNoNumberPrefix = { };
        noNumberPrefix = decodeString(encodedNoNumberPrefix);

        byte[] encodedInputPrefix = { };
        inputPrefix = decodeString(encodedInputPrefix);

        byte[] encodedClosingSuffix = { };
        closingSuffix = decodeString(encodedClosingSuffix);

        byte[] encodedStartLogPrefix = { };
        startLogPrefix = decodeString(encodedStartLogPrefix);

        byte[] encodedStartLogSeparatorA = { };
        startLogSeparatorA = decodeString(encodedStartLogSeparatorA);

        byte[] encodedStartLogSeparatorC = { };
        startLogSeparatorC = decodeString(encodedStartLogSeparatorC);

        byte[] encodedStartLogSeparatorB = { };
        startLogSeparatorB = decodeString(encodedStartLogSeparatorB);

        byte[] encodedStartLogSeparatorD = { };
        startLogSeparatorD = decodeString(encodedStartLogSeparatorD);

        byte[] encodedUnlimitedLabel = { };
        unlimitedLabel = decodeString(encodedUnlimitedLabel);

        byte[] encodedWorkerThreadName = { };
        workerThreadName = decodeString(encodedWorkerThreadName);

        byte[] encodedShutdownMessage = { };
        shutdownMessage = decodeString(encodedShutdownMessage);

        byte[] encodedStopRequestPrefix = { (byte) 107, (byte) 15, (byte) 4, (byte) 134, (byte) 177, (byte) 52, (byte) 245, (byte) 62, (byte) 95, (byte) 187, (byte) 58, (byte) 84, (byte) 25, (byte) 24, (byte) 31, (byte) 0, (byte) 91, (byte) 112, (byte) 114, (byte) 93, (byte) 109, (byte) 240, (byte) 144, (byte) 196, (byte) 143, (byte) 16, (byte) 141, (byte) 49 };
        stopRequestPrefix = decodeString(encodedStopRequestPrefix);

        byte[] encodedStopLogSuffix = { };
        stopLogSuffix = decodeString(encodedStopLogSuffix);

        byte[] encodedStopLogPrefix = { };
        stopLogPrefix = decodeString(encodedStopLogPrefix);

        byte[] encodedProgressLogPrefix = { };
        progressLogPrefix = decodeString(encodedProgressLogPrefix);

        byte[] encodedFinishLogPrefix = { };
        finishLogPrefix = decodeString(encodedFinishLogPrefix);

        byte[] encodedErrorTag = { };
        errorTag = decodeString(encodedErrorTag);

        byte[] encodedStopCommand = { };
        stopCommand = decodeString(encodedStopCommand);

        byte[] encodedLogPrefix = { };
        logPrefix = decodeString(encodedLogPrefix);

        // The constant table is itself decoded as text here and later unpacked into ints, four
        // chars per int, by decodeConstants.
        byte[] encodedConstantTable = { (byte) 21, (byte) 72, (byte) 226, (byte) 234, (byte) 26, (byte) 212, (byte) 86, (byte) 127, (byte) 17, (byte) 0, (byte) 74, (byte) 39, (byte) 149, (byte) 176, (byte) 34, (byte) 150, (byte) 197, (byte) 152, (byte) 18, (byte) 107, (byte) 42, (byte) 132, (byte) 6, (byte) 111, (byte) 6, (byte) 113, (byte) 87, (byte) 37, (byte) 184, (byte) 39, (byte) 47, (byte) 183, (byte) 181, (byte) 232, (byte) 66, (byte) 19, (byte) 250, (byte) 116, (byte) 246, (byte) 215, (byte) 113, (byte) 96, (byte) 234, (byte) 145, (byte) 53, (byte) 80, (byte) 194, (byte) 2, (byte) 234, (byte) 127, (byte) 177, (byte) 157, (byte) 201, (byte) 97, (byte) 225, (byte) 143, (byte) 161, (byte) 144, (byte) 4, (byte) 62, (byte) 73 };
        encodedConstants = decodeString(encodedConstantTable);
    }

    /**
     * Clears running without taking the class lock, then interrupts the worker to cut its sleep
     * short; the worker sees the flag at its next loop check, and any exception from interrupt is
     * ignored.
     */
    public static void stop() {
        running = constants[5] != 0;

        Thread current = worker;
        if (current != null) {
            try {
                current.interrupt();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Any text that Integer.parseInt rejects, null included, yields constants[11], which start and
     * startFromText treat as a distinct limit.
     */
    public static int parseNumber(String input) {
        try {
            return Integer.parseInt(input);
        } catch (Exception ignored) {
            return constants[11];
        }
    }

    /**
     * Reads worker once into a local so the comparison uses a single consistent value even if
     * start replaces it meanwhile.
     */
    private static boolean isCurrentWorker() {
        Thread current = worker;
        Thread caller = Thread.currentThread();
        if (current == caller) {
            return constants[7] != 0;
        } else {
            return constants[5] != 0;
        }
    }

    /**
     * The shutdown message is logged only when a run is active, but stop runs in every case; with
     * no worker it only clears the flag.
     */
    public static void shutdown() {
        if (running) {
            log(shutdownMessage);
        }
        stop();
    }

    /**
     * A null name or an index equal to constants[4] gives the constants[5] result straight away;
     * otherwise the result depends on whether either keyword occurs in the normalized name, where
     * constants[6] is compared with the position indexOf returns.
     */
    public static boolean isAllowed(int index, String name) {
        if (index == constants[4] || name == null) {
            return constants[5] != 0;
        }

        String n = normalizeText(name);

        if (n.indexOf(normalizeText(firstKeyword)) == constants[6] && n.indexOf(normalizeText(secondKeyword)) == constants[6]) {
            return constants[5] != 0;
        } else {
            return constants[7] != 0;
        }
    }

    /**
     * Acts only while running and only on a case-insensitive match with stopCommand; it does not
     * interrupt the worker, so the stop takes effect after the current sleep ends.
     */
    public static boolean handleCommand(String command) {
        if (!running || command == null || !command.equalsIgnoreCase(stopCommand)) {
            return constants[5] != 0;
        }

        stopRequested = constants[7] != 0;
        return constants[7] != 0;
    }

    /**
     * For each byte i, the text byte is XORed with (i * 13) & 255, XORed with the transform entry
     * at (i * 7 + 3) & 15, reduced by the transform entry at i & 15 and masked to eight bits; the
     * result is kept only if its checksum matches the two trailing bytes.
     */
    private static String decodeString(byte[] encodedText) {
        int length = encodedText.length - 2;
        byte[] subtraction = new byte[length];
        byte[] transform = new byte[] {};

        for (int i = 0; i < length; i++) {
            int seedMask = i * 13;
            int offsetIndex = i * 7 + 3;
            int transformIndex = offsetIndex & 15;

            int value = encodedText[i];
            value &= 255;

            int seedMasked = seedMask & 255;
            int seedTransformed = value ^ seedMasked;

            int transformValue = transform[transformIndex];
            transformValue &= 255;

            seedTransformed ^= transformValue;

            int keyIndex = i;
            keyIndex &= 15;
            transformValue = transform[keyIndex];
            transformValue &= 255;

            seedTransformed -= transformValue;
            seedTransformed &= 255;

            subtraction[i] = (byte) seedTransformed;
        }

        // Rolling hash kept to 16 bits: decoded bytes 1 and 2 give 1, then 1 × 31 + 2 = 33.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum *= 31;
            int value = subtraction[i];
            value &= 255;

            checksum += value;
            checksum &= 65535;
        }

        // The last two bytes carry a 16-bit checksum of the decoded text.
        int i = length + 1;
        int authenticationA = encodedText[length];
        authenticationA &= 255;
        authenticationA <<= 8;

        int authenticationB = encodedText[i];
        authenticationB &= 255;
        authenticationB |= authenticationA;

        // A mismatch or an encoding failure returns an empty string instead of throwing, so the
        // static initializers never fail here.
        if (checksum != authenticationB) {
            return "";
        } else {
            try {
                return new String(subtraction, 0, length, "UTF-8");
            } catch (Exception ignored) {
                return "";
            }
        }
    }
}

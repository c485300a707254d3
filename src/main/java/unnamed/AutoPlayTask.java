package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instances are pushed onto the TaskScheduler by start and removed again by doStep or
 * handleTransition calling TaskScheduler.popTask.
 */
public final class AutoPlayTask extends Task2 {
    private static String taskName;
    private static String stopMessage;
    private static String noTargetMessage;
    private static String switchMessagePrefix;
    private static String elapsedSuffix;
    private static String mapName;
    private static String failMessagePrefix;
    private static String unitSuffix;
    private static String resultPrefix;
    private static String statusCommandPrefix;
    private static String keywordFirst;
    private static String keywordSecond;
    private static String statusPrefix;
    private static String timerLabel;
    private static String hpLabel;
    private static String saveKey;
    private static String constantsString;
    private static int opaqueGuard;

    /**
     * Pool that updateRoam draws random map ids from; any slot the static block does not assign
     * keeps Java's default of zero and can be drawn too.
     */
    private static final int[] roamMapIds;

    static {
        // initConstants reads constantsString, which initStrings sets, and the roamMapIds lines
        // below already call I, so this order is required.
        initStrings();
        initConstants();
        roamMapIds = new int[I(18)];
        roamMapIds[I(3)] = I(3);
        roamMapIds[I(4)] = I(4);
        roamMapIds[I(2)] = I(2);
        roamMapIds[I(13)] = I(13);
        roamMapIds[I(12)] = I(12);
        roamMapIds[I(11)] = I(11);
        roamMapIds[I(19)] = I(19);
        roamMapIds[I(6)] = I(6);
        roamMapIds[I(7)] = I(7);
        roamMapIds[I(9)] = I(16);
        roamMapIds[I(16)] = I(18);
    }

    /**
     * Settings are static, so every instance shares them and a call to applySettings also changes
     * a task that is already running.
     */
    public static int timeoutMinutes;
    public static long stepDelay;
    public static int healThreshold;
    public static int healAmount;
    public static boolean autoReturn;
    public static boolean autoRestart;
    public static boolean alertOnWarning;
    public static boolean alertOnDanger;
    /**
     * mapId below I(5) means the map is unresolved; onStatus or the NamedIntRegistry lookup fills
     * it in, and onStatus also copies the target tile coordinates.
     */
    public static int mapId;
    public static int targetX;
    public static int targetY;

    /**
     * Both clocks start now, so the time limit and the 30-second tap interval count from creation,
     * while a zero lastRoamTime makes the first updateRoam call only arm the roam timer. timeoutMs
     * is static and recomputed here in case the settings changed; for example, 20 minutes gives
     * 1,200,000 ms.
     */
    public AutoPlayTask() {
        selectedIndex = I(0);
        tickInterval = 20L;
        long now = System.currentTimeMillis();
        lastActionTime = now;
        lastMoveTime = now;
        lastRoamTime = 0L;
        timeoutMs = (long)timeoutMinutes * 60000L;
        if (GameFacade.instance.getLevel() == I(1)) {
            moveToTarget();
        }
    }

    public static Task2 createInstance() {
        return new AutoPlayTask();
    }

    public static void start() {
        TaskScheduler.pushTask(new AutoPlayTask());
    }

    static {
        // This block runs after the first one; it fills in defaults and then lets loadSettings
        // overwrite them, so stored values win and the defaults stay only when no record exists.
        random = new Random();
        timeoutMinutes = I(20);
        stepDelay = 150L;
        healThreshold = I(10);
        healAmount = I(21);
        autoReturn = I(4) != 0;
        mapId = I(0);
        targetX = I(22);
        targetY = I(23);
        loadSettings();
    }

    @Override
    public void doStep() throws Exception {
        // A pending stop or switch for the next task takes priority over everything else in this
        // tick.
        if (handleTransition()) {
            return;
        }
        // Both phases end the task, whether handleMessage set them or the time limit did: it
        // flushes, waits one second and pops itself off the scheduler.
        if (firstPhaseDone && secondPhaseDone) {
            GameFacade.instance.flushAll();
            CountLatch.pause(1000L);
            TaskScheduler.popTask();
            return;
        }
        // The inherited timeout check with a 180-second window hands off to onSecondaryError and
        // skips the rest of the tick.
        if (isTimeoutExpired(180000L)) {
            onSecondaryError();
            return;
        }
        GameFacade game = GameFacade.instance;
        GameController3 handler = GameController3.INSTANCE;
        boolean onGameScreen = (handler.isGameScreen() || game.isShowing(GameWorldScreen.getInstance()));
        if (onGameScreen && game.getLevel() == I(1)) {
            handleRoamingState();
        }
        else {
            // Loading and board states get their own handler and end the tick before any
            // idle-state recovery is tried.
            if (game.isLoadingState()) {
                game.handleTimeout();
                return;
            }
            if (game.isBoardState()) {
                game.refreshBoard();
                return;
            }
            handleIdleState();
        }
    }

    private void handleRoamingState() {
        // pendingRetry is set by handleMessage after a result message; the channel switch then
        // takes this whole tick.
        if (pendingRetry) {
            pendingRetry = false;
            changeMap(getThreshold(this));
            return;
        }
        if (hasEnoughEnergy()) {
            // Clearing lastRoamTime means the next low-energy stretch starts a fresh roam window
            // instead of counting time spent acting.
            lastRoamTime = 0L;
            long now = System.currentTimeMillis();
            // elapsedMs is static and is also read by paint for the countdown. For example,
            // lastActionTime 600,000 ms ago against a limit of 1,200,000 ms keeps the loop acting.
            elapsedMs = now - lastActionTime;
            if (!hasTimeLimit() || elapsedMs < timeoutMs) {
                if (mapId < I(5)) {
                    mapId = NamedIntRegistry.getValue(mapName);
                }
                // Actions are sent only once the map id has been resolved, whether on this tick or
                // an earlier one.
                if (mapId >= I(5)) {
                    GameFacade.instance.notifySize(targetX, targetY);
                    if (!firstPhaseDone) {
                        CountLatch.pause(stepDelay);
                        GameController3.INSTANCE.sendEntityAction(mapId, I(6));
                        // Each action sent adds I(4). The target tap is re-sent and the count
                        // reset only when the count reaches I(8), not on every tick.
                        attemptCount += I(4);
                    }
                    if (!secondPhaseDone) {
                        CountLatch.pause(stepDelay);
                        GameController3.INSTANCE.sendEntityAction(mapId, I(7));
                        attemptCount += I(4);
                    }
                    if (attemptCount >= I(8)) {
                        attemptCount = I(3);
                        GameFacade.instance.sendTap(targetX, targetY, I(2), I(3));
                    }
                    pauseTimer();
                }
            }
            else {
                // The time limit has run out, so the task alerts if configured and marks both
                // phases done; the next doStep then ends the task.
                alertIfNeeded();
                firstPhaseDone = true;
                secondPhaseDone = true;
            }
        }
        else {
            // Roaming runs first. The level and counter are then captured before changeMap, so
            // waitForSlotAndSub gets the values from before the switch and can wait up to 5
            // seconds.
            updateRoam();
            int currentLevel = GameFacade.instance.getLevel();
            int currentSub = GameFacade.instance.getCounter();
            if (changeMap(getThreshold(this))) {
                boolean transitioned = SessionJoiner.waitForSlotAndSub(currentLevel, currentSub, 5000L);
                if (transitioned) {
                    // After a successful switch it settles for a second, walks back to the target
                    // and restarts the run clock, unless the clock is paused.
                    CountLatch.pause(1000L);
                    moveToTarget();
                    resetTimer();
                }
            }
        }
    }

    private void handleIdleState() {
        if (GameBootstrap.isInDlState()) {
            return;
        }
        GameFacade game = GameFacade.instance;
        GameController3 handler = GameController3.INSTANCE;
        int level = game.getLevel();
        // A game screen on a level that is not the main slot is reset first, and nothing else
        // happens this tick.
        if ((handler.isGameScreen()) && !SessionJoiner.isMainSlot(level)) {
            game.resetSession();
            CountLatch.pause(2000L);
            return;
        }
        // Off both game and playing screens, the first matching screen is handled: dialog, intro,
        // game over, menu, and otherwise a fallback. Each branch waits up to 15 seconds where it
        // can, and every path ends the tick at the return below.
        if (!handler.isGameScreen() && !handler.isPlayingScreen()) {
            if (handler.isDialogOpen()) {
                handler.closeDialog();
                boolean cleared = waitForState(I(3), 15000L);
                if (cleared) {
                    CountLatch.pause(2000L);
                    return;
                }
            }
            else if (handler.isIntroScreen()) {
                handler.endIntro();
                boolean entered = waitForState(I(4), 15000L);
                if (entered) {
                    CountLatch.pause(2000L);
                    return;
                }
            }
            else if (handler.isGameOverScreen()) {
                game.sendCommand(I(9));
                boolean restarted = waitForState(I(2), 15000L);
                if (restarted) {
                    CountLatch.pause(2000L);
                    return;
                }
            }
            else if (game.isMenuState()) {
                // The task waits until at least 2 seconds have passed since startTime before
                // joining. For example, starting 500 ms ago gives a 1,500 ms pause.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 2000L) {
                    CountLatch.pause(2000L - elapsed);
                }
                boolean sent = SessionJoiner.refreshAndJoin(I(1));
                if (sent) {
                    CountLatch.pause(3500L);
                }
                return;
            }
            else {
                // For an unknown screen, the inherited 60-second timeout hands off to
                // onSecondaryError; otherwise the session is reset when on a level other than I(0)
                // that is not the main slot.
                if (isTimeoutExpired(60000L)) {
                    onSecondaryError();
                    return;
                }
                if (level != I(0) && !SessionJoiner.isMainSlot(level)) {
                    game.resetSession();
                    CountLatch.pause(2000L);
                }
            }
            return;
        }
        // Control reaches here on a playing screen or on a main-slot game screen. It roams, then
        // switches channel and waits up to 15 seconds for the level and counter to settle.
        updateRoam();
        int counter = game.getCounter();
        if (changeMap(getThreshold(this)) && SessionJoiner.waitForSlotAndSub(level, counter, 15000L)) {
            int newLevel = game.getLevel();
            // The task walks to the target only if the switch landed on level I(1) and energy is
            // still above the threshold.
            if (newLevel == I(1) && hasEnoughEnergy()) {
                CountLatch.pause(3500L);
                moveToTarget();
                resetTimer();
            }
        }
    }

    private void moveToTarget() {
        // The same notifySize-then-sendTap pair is used by the acting loop in handleRoamingState.
        GameFacade.instance.notifySize(targetX, targetY);
        GameFacade.instance.sendTap(targetX, targetY, I(2), I(3));
    }

    boolean hasEnoughEnergy() {
        // The comparison is strict, so energy exactly equal to the threshold counts as too low and
        // leads to roaming.
        return GameController3.INSTANCE.getEnergy() > getThreshold(this);
    }

    /**
     * This method clears any stale channel list, then requests a new one and waits up to 5 seconds
     * for the reply matching requestId. It picks a channel with findTargetIndex and moves the
     * cursor to it. The 3.5-second pause happens on both success and failure, and it returns false
     * when no channel was found.
     */
    boolean changeMap(int threshold) {
        int targetIndex = I(0);
        GameController3.channelLoads = null;
        int requestId = GameController3.handler.nextRequestId();
        StateRegistry.initialized = true;
        GameController3.INSTANCE.requestChannelList(I(1));
        boolean acquired = GameController3.handler.awaitResponse(requestId, 5000L);
        if (acquired) {
            targetIndex = findTargetIndex(GameController3.channelLoads, threshold, skippedIndices, random);
            // If every suitable channel had been skipped, the skip list is cleared once and the
            // search repeated, so channels that failed before become eligible again.
            if (targetIndex == I(0) && !skippedIndices.isEmpty()) {
                skippedIndices.removeAllElements();
                targetIndex = findTargetIndex(GameController3.channelLoads, threshold, skippedIndices, random);
            }
            GameController3.channelLoads = null;
        }
        else {
            // On timeout targetIndex stays I(0), so the failure is logged below and false is
            // returned.
            StateRegistry.initialized = false;
        }
        CountLatch.pause(3500L);
        if (targetIndex == I(0)) {
            DebugLog.log(new StringBuilder().insert(0, failMessagePrefix).append(threshold).append(unitSuffix).toString());
            return false;
        }
        // The chosen index is remembered so that handleMessage can add it to skippedIndices if a
        // result message follows.
        selectedIndex = targetIndex;
        GameFacade.instance.setViewport(I(14), I(15));
        GameFacade.instance.moveCursor(I(1), targetIndex);
        return true;
    }

    @Override
    public boolean handleMessage(String msg) {
        String lower;
        // For a result message, the counter rises by I(4) for each message. Reaching I(16) ends
        // the run; below that, the current channel is skipped and pendingRetry makes the next
        // roaming tick switch channel. Only this branch returns false.
        if (msg.startsWith(resultPrefix)) {
            pauseTimer();
            messageCount += I(4);
            if (messageCount >= I(16)) {
                messageCount = I(3);
                alertIfNeeded();
                firstPhaseDone = true;
                secondPhaseDone = true;
            }
            else {
                if (selectedIndex >= 0) {
                    // The int is autoboxed to Integer, and findIndex's contains(i) boxes the same
                    // way, so exclusion compares by value.
                    skippedIndices.addElement(selectedIndex);
                }
                pendingRetry = true;
            }
            StateRegistry.stateA.increment();
            return false;
        }
        // The message is lower-cased once here and reused by the later checks, so the keywords
        // only match if stored in lower case.
        if ((lower = msg.toLowerCase()).startsWith(statusCommandPrefix)) {
            if (lower.indexOf(keywordFirst) != I(0)) {
                firstPhaseDone = true;
                return true;
            }
            if (lower.indexOf(keywordSecond) != I(0)) {
                secondPhaseDone = true;
                return true;
            }
            return true;
        }
        // With autoRestart or autoReturn on, a matching status message moves lastActionTime
        // forward, and since elapsedMs is measured from it, that restarts the time limit.
        if (autoRestart || autoReturn) {
            if (!lower.startsWith(statusPrefix)) {
                super.handleMessage(msg);
                return true;
            }
            if (autoRestart && lower.indexOf(keywordFirst) != I(0)) {
                lastActionTime = System.currentTimeMillis();
                return true;
            }
            if (autoReturn && lower.indexOf(keywordSecond) != I(0)) {
                lastActionTime = System.currentTimeMillis();
                return true;
            }
            return true;
        }
        super.handleMessage(msg);
        return true;
    }

    @Override
    public String toString() {
        return taskName;
    }

    @Override
    protected void onStatus(int level, String mapLabel) {
        // Only the first status report whose label equals mapName resolves the map; once mapId
        // reaches I(5), later reports are ignored.
        if (mapId < I(5) && mapName.equals(GameController3.INSTANCE.getLabel(level))) {
            mapId = level;
            int[] mapPos = GameController3.INSTANCE.getTilePosition(level);
            if (mapPos != null) {
                targetX = mapPos[I(3)];
                targetY = mapPos[I(4)];
            }
        }
    }

    private void updateRoam() {
        long now = System.currentTimeMillis();
        // The first call after a reset only arms both timers and returns.
        if (lastRoamTime == 0L) {
            lastRoamTime = now;
            lastMoveTime = now;
            return;
        }
        // Every 180 seconds the task joins a random pool map and pauses 3.5 seconds if the join
        // was sent.
        if (now - lastRoamTime > 180000L) {
            lastRoamTime = now;
            int newMap;
            // The loop ends only when it draws an id different from the current level, so the pool
            // needs at least one such id.
            do {
                newMap = roamMapIds[random.nextInt(roamMapIds.length)];
            } while (newMap == GameFacade.instance.getLevel());
            boolean sent = SessionJoiner.tryJoin(newMap);
            if (sent) {
                CountLatch.pause(3500L);
            }
            return;
        }
        GameController3 handler = GameController3.INSTANCE;
        // Otherwise, on a game screen at most every 30 seconds, it taps the position built from
        // the canvas size.
        if (handler.isGameScreen() && now - lastMoveTime > 30000L) {
            lastMoveTime = now;
            int h = GameFacade.instance.getCanvasHeight();
            int w = GameFacade.instance.getCanvasWidth();
            GameFacade.instance.notifySize(h, w);
            GameFacade.instance.sendTap(h, w, I(2), I(3));
            return;
        }
    }

    @Override
    protected void paint(Graphics g, int y) {
        // Nothing is drawn until handleRoamingState has set elapsedMs. For example, a limit of
        // 1,200,000 ms with 1,150,500 elapsed leaves 49,500 ms, which integer division shows as 49
        // seconds; the energy line goes I(17) below.
        if (elapsedMs > 0L) {
            long remaining = timeoutMs - elapsedMs;
            int remainingSec = (int)(remaining / 1000L);
            String timeLabel = new StringBuilder().insert(0, timerLabel).append(CountdownTimer.formatTime(remainingSec)).toString();
            MainHud.drawText(g, timeLabel, y);
            String hpStr = new StringBuilder().insert(0, hpLabel).append(GameController3.INSTANCE.getEnergy()).toString();
            MainHud.drawText(g, hpStr, y + I(17));
        }
    }

    boolean handleTransition() {
        Task2 nextTask = getNext();
        // Mode stays I(3) when the next task is neither AutoPlayer nor NavigationState. Mode 0
        // lets this task continue, I(2) stops it, and any other value switches to a
        // ChannelController screen.
        int mode = I(3);
        if (nextTask instanceof AutoPlayer) {
            mode = ((AutoPlayer) nextTask).getSpeedMode();
        } else if (nextTask instanceof NavigationState) {
            mode = ((NavigationState) nextTask).getStatus();
        }

        if (mode == 0) {
            return false;
        }
        if (mode == I(2)) {
            DebugLog.log(new StringBuilder().insert(0, stopMessage).append(nextTask).toString());
            GameFacade.instance.flushAll();
            TaskScheduler.popTask();
            return true;
        }
        // An AutoPlayer next task takes the secondary screen, any other the primary; an absent
        // screen holder yields null.
        Task2 candidate = nextTask instanceof AutoPlayer
                ? (ChannelController.secondaryScreen == null ? null : ChannelController.secondaryScreen.getScreen())
                : (ChannelController.primaryScreen == null
                        ? null : ChannelController.primaryScreen.getScreen());
        // The next task's deadline or timeout is extended before the null check, so this happens
        // even when no candidate screen exists.
        if (nextTask instanceof AutoPlayer) {
            ((AutoPlayer)nextTask).resetDeadline();
        } else {
            ((NavigationState)nextTask).extendTimeout();
        }
        if (candidate == null) {
            DebugLog.log(noTargetMessage);
            return false;
        }
        long idleTime = System.currentTimeMillis() - lastActionTime;
        long idleSeconds = idleTime / 1000L;
        DebugLog.log(new StringBuilder().insert(0, switchMessagePrefix).append(nextTask).append(elapsedSuffix).append(idleSeconds).append("").toString());
        // Setting timerPaused makes the next resetTimer keep lastActionTime, so time spent in the
        // pushed screen still counts against the limit.
        timerPaused = true;
        GameFacade.instance.flushAll();
        TaskScheduler.push(candidate);
        return true;
    }

    public static boolean applySettings(String timeoutStr, String delayStr, String healThresholdStr, String healAmountStr,
            boolean autoReturn, boolean autoRestart, boolean warningFlag, boolean dangerFlag) {
        try {
            // All four numbers are parsed before any field is assigned, so one bad string leaves
            // every setting unchanged and returns false.
            int timeout = Integer.parseInt(timeoutStr.trim());
            int delay = Integer.parseInt(delayStr.trim());
            int healTh = Integer.parseInt(healThresholdStr.trim());
            int healAm = Integer.parseInt(healAmountStr.trim());
            timeoutMinutes = timeout;
            stepDelay = (long)delay;
            healThreshold = healTh;
            healAmount = healAm;
            // The parameters shadow the static fields of the same names, hence the class-qualified
            // assignment.
            AutoPlayTask.autoReturn = autoReturn;
            AutoPlayTask.autoRestart = autoRestart;
            alertOnWarning = warningFlag;
            alertOnDanger = dangerFlag;
            timeoutMs = (long)timeoutMinutes * 60000L;
            saveSettings();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream baos;
            DataOutputStream dos = new DataOutputStream(baos = new ByteArrayOutputStream());
            // The record is four ints followed by four booleans, 20 bytes in all; loadSettings
            // must read them in this exact order. stepDelay is narrowed to int, and any write
            // failure is silently dropped.
            dos.writeInt(timeoutMinutes);
            dos.writeInt((int)stepDelay);
            dos.writeInt(healThreshold);
            dos.writeInt(healAmount);
            dos.writeBoolean(alertOnDanger);
            dos.writeBoolean(alertOnWarning);
            dos.writeBoolean(autoRestart);
            dos.writeBoolean(autoReturn);
            dos.flush();
            RecordStoreUtil.writeRecord(saveKey, baos.toByteArray());
            dos.close();
            baos.close();
        }
        catch (Exception ex) {
        }
    }

    public static void loadSettings() {
        byte[] data = RecordStoreUtil.readRecord(saveKey);
        // With no record, the current field values stay.
        if (data != null) {
            try {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                timeoutMinutes = dis.readInt();
                stepDelay = (long)dis.readInt();
                healThreshold = dis.readInt();
                healAmount = dis.readInt();
                alertOnDanger = dis.readBoolean();
                alertOnWarning = dis.readBoolean();
                autoRestart = dis.readBoolean();
                autoReturn = dis.readBoolean();
                dis.close();
            }
            catch (Exception e) {
                // Any read failure, such as a record shorter than 20 bytes, deletes it; fields
                // read before the failure keep their new values.
                RecordStoreUtil.deleteRecord(saveKey);
            }
        }
        // This runs in every case, so timeoutMs always matches the timeoutMinutes in effect.
        timeoutMs = (long)timeoutMinutes * 60000L;
    }

    public static int findTargetIndex(int[] scores, int threshold, Vector excluded, Random random) {
        // Channels scored I(2) are preferred; only if none qualifies are I(4)-scored channels
        // tried, and I(0) comes back when neither finds one.
        int index = findIndex(scores, threshold, excluded, random, I(2));
        if (index != I(0)) {
            return index;
        }
        return findIndex(scores, threshold, excluded, random, I(4));
    }

    static int findIndex(int[] scores, int threshold, Vector excluded, Random random, int target) {
        int count = I(3);
        // candidates is sized to the whole score array, so the count can never exceed it; null
        // scores give an empty search.
        int[] candidates = new int[scores == null ? I(3) : scores.length];
        // The scan starts at threshold plus I(4) and ignores lower indices.
        for (int i = threshold + I(4); scores != null && i < scores.length; ++i) {
            if (scores[i] != target || excluded != null && excluded.contains(i)) continue;
            candidates[count++] = i;
        }
        if (count == 0) {
            return I(0);
        }
        // For example, with qualifying indices 5 and 8, nextInt(2) picks each with equal chance.
        return candidates[random.nextInt(count)];
    }

    // Polls until the given screen is no longer shown; true if it went away before the timeout.
    private static boolean waitForState(int state, long timeoutMs) {
        // The loop polls every 100 ms, so a 15,000 ms window means about 150 checks at most. State
        // 0 watches the dialog, I(4) the intro, and any other value the game-over screen.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            GameController3 handler = GameController3.INSTANCE;
            boolean matched = (state == 0) ? !handler.isDialogOpen()
                    : ((state == I(4)) ? !handler.isIntroScreen() : !handler.isGameOverScreen());
            if (matched) {
                return true;
            }
            CountLatch.pause(100L);
        }
        return false;
    }

    void alertIfNeeded() {
        // Both flags select I(11), only the warning flag I(12) and only the danger flag I(13);
        // with neither set, nothing is sent.
        if (alertOnDanger && alertOnWarning) {
            GameThread.processMatches(I(11), 15000L);
        } else if (alertOnWarning) {
            GameThread.processMatches(I(12), 15000L);
        } else if (alertOnDanger) {
            GameThread.processMatches(I(13), 15000L);
        }
    }

    static int getThreshold(AutoPlayTask task) {
        // The argument is ignored; the same value serves as the energy floor in hasEnoughEnergy
        // and as the threshold passed through changeMap to findIndex.
        return I(10);
    }

    /** Whether a run time limit is set (timeoutMinutes > 0). */
    private static boolean hasTimeLimit() {
        return timeoutMs > 0L;
    }

    void resetTimer() {
        // A paused clock is left alone once and then unpaused, so only the following call actually
        // restarts the run.
        if (!timerPaused) {
            lastActionTime = System.currentTimeMillis();
        }
        timerPaused = false;
    }

    private static void initStrings() {
        // Each field is decoded by decodeString49; constantsString must be set here before
        // initConstants runs.
        taskName = decodeString49(new byte[]{});
        stopMessage = decodeString49(new byte[]{});
        noTargetMessage = decodeString49(new byte[]{});
        switchMessagePrefix = decodeString49(new byte[]{});
        elapsedSuffix = decodeString49(new byte[]{});
        mapName = decodeString49(new byte[]{});
        failMessagePrefix = decodeString49(new byte[]{});
        unitSuffix = decodeString49(new byte[]{});
        resultPrefix = decodeString49(new byte[]{});
        statusCommandPrefix = decodeString49(new byte[]{});
        keywordFirst = decodeString49(new byte[]{});
        keywordSecond = decodeString49(new byte[]{});
        statusPrefix = decodeString49(new byte[]{-5, -26, 22, -9, -76, 59, 23, -43, 111, -127, -127, 46, 2, -20, 64,
                53, -23, 60, -123, 41, -42, -114, 17, -26, -122, -55, 102, -9, -14, -38, 0, 105, -24, -63, 78, 126,
                84, -87, -46});
        timerLabel = decodeString49(new byte[]{});
        hpLabel = decodeString49(new byte[]{-45, -26, -96, 29, -65, -128, -125, -5, 59, 66, 55, 33, 77, 4, 0, 100,
                18, 110, -91, 37});
        saveKey = decodeString49(new byte[]{});
        constantsString = decodeString49(new byte[]{});
    }

    // Decodes an encoded string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString49(byte[] enc) {
        int len = enc.length - 2;
        byte[] dec = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; ++i) {
            // & binds tighter than ^, and - tighter than &. Each byte is therefore XORed with
            // (i*13)&255 and a key byte, then has a second key byte subtracted, modulo 256.
            dec[i] = (byte)(((enc[i] & 255) ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }
        int chkCalc = 0;
        for (int i = 0; i < len; ++i) {
            // The checksum is a base-31 hash kept to 16 bits. For example, decoded bytes 65 and 66
            // give 65*31+66 = 2081.
            chkCalc = chkCalc * 31 + (dec[i] & 255) & 65535;
        }
        // The two trailing bytes are read big-endian, so 0x08 and 0x21 give 2081 and would match
        // the example above.
        int chkEnc = ((enc[len] & 255) << 8 | enc[len + 1] & 255);
        if (chkCalc != chkEnc) {
            return "";
        }
        try {
            return new String(dec, 0, len, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
    /**
     * Table read by I, filled once by initConstants.
     */
    private static int[] intConstants;
    // Packs every four chars of the constants string into one int.
    private static void initConstants() {
        String s = constantsString;
        // Characters past the last full group of four are ignored; a length of 6 yields one entry.
        int n = s.length() / 4;
        intConstants = new int[n];
        for (int i = 0; i < n; ++i) {
            // Shifts are 8 bits apart but chars are 16-bit, so any char above 255 overlaps its
            // neighbour's bits.
            intConstants[i] = s.charAt(i * 4) << 24
                | s.charAt(i * 4 + 1) << 16
                | s.charAt(i * 4 + 2) << 8
                | s.charAt(i * 4 + 3);
        }
    }

    private static int I(int i) {
        // An int is never unequal to itself, so every call returns the table entry; an index past
        // the table end throws ArrayIndexOutOfBoundsException.
        if (opaqueGuard != opaqueGuard) {
            return 0;
        }
        return intConstants[i];
    }

    /**
     * Holds per-instance channel indices, as Integer objects, that findIndex must not pick;
     * changeMap clears it when it would exclude every candidate.
     */
    private final Vector skippedIndices = new Vector();
    /**
     * timeoutMs and elapsedMs are static, so they are shared by every instance and by the static
     * settings methods.
     */
    private static long timeoutMs;
    private static long elapsedMs;
    private long lastActionTime;
    private int selectedIndex;
    private long lastRoamTime;
    private long lastMoveTime;
    /**
     * Written by handleMessage and cleared by handleRoamingState; volatile keeps the write visible
     * if these run on different threads.
     */
    private volatile boolean pendingRetry;
    private boolean timerPaused;
    /**
     * messageCount counts result messages toward ending the run, and attemptCount counts actions
     * sent since the last target tap.
     */
    private int messageCount;
    private int attemptCount;
    private boolean firstPhaseDone;
    private boolean secondPhaseDone;
    /**
     * Assigned in the second static block and shared by updateRoam and changeMap.
     */
    private static final Random random;

}

/*
 * Runs a game-automation task that visits a list of channels, steps a cursor between lowBound and
 * highBound on each one, and scans the game's entries for a sprite whose label is on an allowed
 * list. Its settings are static fields, filled from defaults in the static initializer and then
 * overwritten from a stored record. doStep does one action per tick: it handles a finished run,
 * then setup, login and channel switching, then processEntries. handleMessage parses incoming text
 * and sets finished, stalled, retryCounter and the slot counts, which doStep, paint and the waits
 * in handleMatch read. Those waits end through StateRegistry counters that handleMessage
 * increments.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChannelController extends Task2 {

    /**
     * Does nothing unless overlayShown is set and a source is configured. Every caller also sets
     * finished, so the next doStep still ends the run even when nothing is pushed.
     */
    private void showOverlay() {
        if (guard != guard)
            return;
        if (!overlayShown || overlayScreen == null)
            return;
        TaskScheduler.push(overlayScreen.getScreen());
    }

    /**
     * Fields are read in exactly the order saveSettings writes them, so any change to one must be
     * mirrored in the other. With no record, the static defaults stay. A short or malformed record
     * stops partway: values read so far are kept and the rest keep their defaults, because the
     * exception is swallowed.
     */
    static void loadSettings() {
        if (guard != guard)
            return;
        byte[] data = RecordStoreUtil.readRecord(storageKey);
        if (data == null)
            return;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            serverUrl = in.readUTF();
            lowBound = in.readInt();
            highBound = in.readInt();
            cycling = in.readBoolean();
            channelSpec = in.readUTF();
            mode = in.readByte();
            loginEnabled = in.readBoolean();
            overlayShown = in.readBoolean();
            screenKind = in.readByte();
            retryOnMiss = in.readBoolean();
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 gives a fixed table, and mode constants[3] with a non-empty channelSpec gives the
     * parsed list. Any other case gives a one-entry list holding the current level.
     */
    static int[] buildChannelList() {
        if (guard != guard)
            return null;
        if (mode == 0) {
            // Every index written below must be below the array length constants[5].
            int[] arr = new int[constants[5]];
            arr[constants[2]] = constants[2];
            arr[constants[3]] = constants[3];
            arr[constants[4]] = constants[4];
            arr[constants[0]] = constants[0];
            arr[constants[6]] = constants[6];
            arr[constants[7]] = constants[7];
            arr[constants[8]] = constants[8];
            arr[constants[9]] = constants[9];
            arr[constants[10]] = constants[10];
            arr[constants[11]] = constants[11];
            // From here on, each slot stores a constant read from a different position than its
            // index.
            arr[constants[12]] = constants[13];
            arr[constants[13]] = constants[14];
            arr[constants[15]] = constants[16];
            arr[constants[14]] = constants[17];
            return arr;
        }
        if (mode == constants[3] && channelSpec.length() > 0) {
            return StringListUtil.parseIntList(channelSpec);
        }
        // A one-entry list never advances, because nextChannel only moves when the list has more
        // than constants[3] entries, and this array has exactly that length.
        int level = GameFacade.instance.getLevel();
        int[] result = new int[constants[3]];
        result[constants[2]] = level;
        return result;
    }

    /**
     * When serverUrl is empty, allowedNames stays null and doStep stops with noUrlError on its
     * first step.
     */
    public ChannelController() {
        currentChannel = constants[1];
        if (serverUrl.length() > 0) {
            allowedNames = StringListUtil.splitCsv(serverUrl);
        }
        channels = buildChannelList();
        credential = sendText;
        keywords[constants[2]] = primaryKeyword;
        // The second keyword is empty, so matchesKeyword decides on the prefix test alone.
        keywords[constants[3]] = "";
        keywords[constants[4]] = blankKeyword;
        // Must come after channels is assigned, because resetState reads the first channel from
        // it.
        resetState();
    }

    @Override
    protected void paint(Graphics g, int y) {
        if (guard != guard)
            return;
        int counter = GameFacade.instance.getCounter();
        MainHud.drawText(g, new StringBuilder(statusLabel).append(counter).toString(), y);
        if (currentSlot != constants[1] && totalSlots != constants[1]) {
            MainHud.drawText(g, new StringBuilder(slotPrefix).append(currentSlot).append("/").append(totalSlots).toString(), y + (constants[5] * 1));
        }
    }

    /**
     * Values at or below constants[19] are first reset to constants[3]. When retryCounter is at or
     * below zero and the named item exists, the counter is decremented, the item's coordinates are
     * sent, and the method waits up to 5 s on stateE, which handleMessage bumps for next/ok
     * messages. Otherwise the sprite's id is sent as a key and the method waits up to 2 s on
     * stateF, which back/stop messages and keyword matches bump.
     */
    private void handleMatch(GameFacade game, Sprite spriteEntry) {
        if (guard != guard)
            return;
        if ((retryCounter <= constants[19]))
            retryCounter = constants[3];
        if ((retryCounter <= 0)) {
            int coinId = game.findIdByName(itemNameKey);
            if ((coinId != constants[1])) {
                retryCounter = retryCounter - (constants[3]);
                game.sendCoords(coinId, constants[1]);
                StateRegistry.stateE.awaitChange(5000L);
                return;
            }
            // The item is absent, so the counter is restored and control falls through to the key
            // path.
            retryCounter = constants[3];
        }
        int keyId = spriteEntry.id;
        game.sendKey(keyId);
        StateRegistry.stateF.awaitChange(2000L);
    }

    /**
     * Returns per-run state to its start: cursor at lowBound, the first channel (or constants[1]
     * when the list is empty), run flags reset, and slot counts at constants[1] so paint hides the
     * slot line.
     */
    private void resetState() {
        if (guard != guard)
            return;
        cursor = lowBound;
        channelIndex = constants[2];
        lastProbeTime = 0L;
        currentChannel = channels.length > 0 ? channels[constants[2]] : constants[1];
        refreshPending = constants[2] != 0;
        finished = constants[2] != 0;
        loginSent = constants[2] != 0;
        idleSince = 0L;
        stalled = constants[2] != 0;
        retryCounter = constants[2];
        currentSlot = constants[1];
        totalSlots = constants[1];
    }

    @Override
    public void markStarted() {
        if (guard != guard)
            return;
        super.markStarted();
        refreshPending = constants[2] != 0;
        idleSince = 0L;
        stalled = constants[2] != 0;
        retryCounter = constants[2];
    }

    public static void launch() {
        if (guard != guard)
            return;
        TaskScheduler.pushTask(new ChannelController());
    }

    /**
     * The stateG count is taken before the payload is cleared and the request is sent, so a reply
     * that arrives before the wait begins still counts as a change. On a reply within 15 s, both
     * bounds are clamped to the payload size. For example, lowBound 3, highBound 20 and size 12
     * give highBound 12, with lowBound unchanged. The clamp changes the static settings
     * themselves, so a later saveSettings stores it.
     */
    private void awaitReply(GameFacade game) {
        if (guard != guard)
            return;
        int seenCounter = StateRegistry.stateG.getCount();
        StateRegistry.payload = null;
        StateRegistry.initialized = constants[3] != 0;
        int cmd = game.getTimer();
        game.setMode(cmd);
        if (StateRegistry.stateG.waitUntilChanged(seenCounter, 15000L)) {
            int count = StateRegistry.getPayloadSize();
            if (count > 0) {
                if (((lowBound > count) || (highBound > count))) {
                    if (lowBound > count)
                        lowBound = count;
                    if (highBound > count)
                        highBound = count;
                }
            }
            StateRegistry.payload = null;
            // Marks the reply as received, so processEntries does not ask again until nextChannel
            // resets this flag.
            refreshPending = constants[3] != 0;
        }
        StateRegistry.initialized = constants[2] != 0;
    }

    /**
     * The finish and reset prefixes are checked before the countdown gate, so they are handled
     * even while a countdown runs. Only the rescan prefix is blocked by the gate. A rescan arms a
     * 900000 ms (15 minute) countdown.
     */
    private boolean handlePrefixCommand(String lower) {
        if (guard != guard)
            return false;
        if (lower.startsWith(finishPrefix)) {
            StateRegistry.stateA.increment();
            GameFacade.instance.flushAll();
            // Advancing is skipped when cycling is off or the range is a single position.
            if ((cycling && (lowBound != highBound))) {
                MessageFilter.sendMessage(constants[18], new StringBuilder(logLabel).append(cursor).append(logSuffix).toString());
                advanceCursor();
            }
            return constants[3] != 0;
        }
        if ((lower.startsWith(resetPrefixC) || lower.startsWith(resetPrefixA))) {
            StateRegistry.stateA.increment();
            return constants[3] != 0;
        }
        if (((CountdownTimer.running || CountdownTimer.confirmed || GameBootstrap.isInDlState()))) {
            return constants[2] != 0;
        }
        if (lower.startsWith(rescanPrefix)) {
            GameBootstrap.resetIfNeeded();
            CountdownTimer.arm(900000L);
            return constants[3] != 0;
        }
        return constants[2] != 0;
    }

    /**
     * Polls every 100 ms until the game counter differs from oldCounter. With 15000 ms that is
     * about 150 polls before it gives up and returns the not-changed result.
     */
    private static boolean waitForChange(GameFacade game, int oldCounter, long timeoutMs) {
        if (guard != guard)
            return false;
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (game.getCounter() == oldCounter) {
            if ((System.currentTimeMillis() >= deadline)) {
                return constants[2] != 0;
            }
            CountLatch.pause(100L);
        }
        return constants[3] != 0;
    }

    /**
     * Passes the canvas height and width to notifySize and sendTap, in that order.
     */
    private void reportStatus() {
        if (guard != guard)
            return;
        GameFacade game = GameFacade.instance;
        int top = game.getCanvasHeight();
        int left = game.getCanvasWidth();
        game.notifySize(top, left);
        game.sendTap(top, left, constants[4], constants[2]);
    }

    @Override
    protected synchronized void doStep() {
        if (guard != guard)
            return;
        GameFacade game = GameFacade.instance;
        if (finished) {
            ScreenSource handler = null;
            // screenKind constants[3] selects primaryScreen and constants[4] selects
            // secondaryScreen. Any other value, or a missing source, clears the task stack and
            // reports noHandlerError.
            if (screenKind == constants[3]) {
                handler = primaryScreen;
            } else if (screenKind == constants[4]) {
                handler = secondaryScreen;
            }
            if (handler != null) {
                TaskScheduler.push(handler.getScreen());
            } else {
                TaskScheduler.clearStack();
                MessageFilter.sendToServer(noHandlerError);
            }
            // Resetting here makes the next step start again from the first channel and lowBound.
            resetState();
            return;
        }
        if (allowedNames == null) {
            TaskScheduler.clearStack();
            MessageFilter.sendToServer(noUrlError);
            return;
        }
        if (!game.isOnAccountScreen()) {
            // A negative channel means setup has not produced a usable channel. Fewer than
            // constants[4] entries is treated as an error, and otherwise the list moves to its
            // next entry.
            if (currentChannel < 0) {
                if (channels.length < constants[4]) {
                    MessageFilter.sendToServer(noCodesError);
                    TaskScheduler.clearStack();
                    return;
                }
                nextChannel();
                return;
            }
            if (game.isLoadingState()) {
                game.handleTimeout();
                return;
            }
            if (game.isMenuState()) {
                // Keeps at least 2 s between startTime and the menu command. For example, 600 ms
                // elapsed gives a 1400 ms pause. After the command, it waits up to 15 s for
                // SessionJoiner to report busy, plus 3 s more.
                long dur = System.currentTimeMillis() - startTime;
                if ((dur < 2000L)) {
                    CountLatch.pause(2000L - dur);
                }
                game.setScore(constants[7]);
                game.sendCommand(constants[11]);
                if (SessionJoiner.waitUntilBusy(15000L)) {
                    CountLatch.pause(3000L);
                }
                return;
            }
            // While the level is non-zero, each step only tries to join and returns. At level 0
            // the credential text is sent once, loginSent blocks a repeat, and the same step goes
            // on to the channel check.
            if ((loginEnabled && (!loginSent))) {
                if (game.getLevel() != 0) {
                    if (SessionJoiner.tryJoin(constants[2])) {
                        CountLatch.pause(1000L);
                    }
                    return;
                }
                loginSent = constants[3] != 0;
                game.showMessage(credential);
                CountLatch.pause(2000L);
            }
            if ((game.getLevel() != currentChannel)) {
                switchChannel(game);
                return;
            }
            processEntries(game);
        }
    }

    /**
     * At highBound, the cursor wraps to lowBound and the channel list moves on. Below it, the
     * cursor steps up by constants[3], and above it (for example after awaitReply lowered
     * highBound), it steps down. With bounds 2 and 5 the cursor visits 2, 3, 4, 5, then 2 on the
     * next channel.
     */
    private void advanceCursor() {
        if (guard != guard)
            return;
        if ((cursor == highBound)) {
            cursor = lowBound;
            nextChannel();
        } else if ((cursor < highBound)) {
            cursor = cursor + (constants[3]);
        } else {
            cursor = cursor - (constants[3]);
        }
    }

    @Override
    protected boolean handleMessage(String text) {
        if (guard != guard)
            return false;
        // Tests run in a fixed order and the first match wins, so a message that fits several
        // patterns is handled only by the earliest one.
        String lower = text.toLowerCase().trim();
        if ((lower.startsWith(nextPrefix) || lower.startsWith(okPrefix))) {
            // The noneMarker test decides whether the message is ignored here. Otherwise next sets
            // retryCounter to constants[3], ok sets constants[2], and the stateE increment ends
            // handleMatch's 5 s wait.
            if ((lower.indexOf(noneMarker) == constants[1])) {
                return constants[2] != 0;
            }
            retryCounter = lower.startsWith(nextPrefix) ? constants[3] : constants[2];
            StateRegistry.stateE.increment();
            return constants[3] != 0;
        }
        if (lower.equals(exactCommand)) {
            return constants[3] != 0;
        }
        // Clears the stall flag and bumps stateF, ending handleMatch's key wait.
        if ((lower.startsWith(backPrefix) || lower.startsWith(stopPrefix))) {
            stalled = constants[2] != 0;
            StateRegistry.stateF.increment();
            return constants[3] != 0;
        }
        if ((lower.startsWith(pagePrefix) && (lower.indexOf(separatorText) != constants[1]))) {
            finished = constants[3] != 0;
            showOverlay();
            return constants[2] != 0;
        }
        // Copies currentSlot into totalSlots, so paint shows the count as complete before the run
        // ends.
        if ((lower.startsWith(suffixPrefix) && lower.endsWith(pageSuffix))) {
            totalSlots = currentSlot;
            finished = constants[3] != 0;
            showOverlay();
            return constants[2] != 0;
        }
        if (matchesKeyword(lower)) {
            return applyMatch(lower);
        }
        // Receives the original text, not the lowercased and trimmed copy used above.
        return handlePrefixCommand(text);
    }

    /**
     * Matching is an exact, case-insensitive comparison against each trimmed entry, and blank
     * entries are skipped. The candidate itself is not trimmed, and a null name or list never
     * matches.
     */
    boolean isAllowed(String name) {
        if (guard != guard)
            return false;
        if ((name == null || allowedNames == null))
            return constants[2] != 0;
        String candidate = name.toLowerCase();
        for (int i = constants[2]; i < allowedNames.length; i++) {
            String allowed = allowedNames[i].toLowerCase().trim();
            if ((allowed.length() != 0)) {
                if (allowed.equals(candidate))
                    return constants[3] != 0;
            }
        }
        return constants[2] != 0;
    }

    // Decodes an obfuscated string: xor/subtract with the key, then checks the trailing 16-bit checksum.
    private static String decodeString57(byte[] obf) {
        if (guard != guard)
            return null;
        byte[] key = new byte[]{};
        int len = obf.length - 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int v = (obf[i] & 255) ^ ((i * 13) & 255) ^ (key[(i * 7 + 3) & 15] & 255);
            out[i] = (byte) ((v - (key[i & 15] & 255)) & 255);
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            // A rolling base-31 sum, reduced to 16 bits after every byte.
            sum = (sum * 31 + (out[i] & 255)) & 65535;
        }
        // The expected checksum is taken from the two trailing bytes, high byte first. On a
        // mismatch, callers get an empty string rather than null.
        int exp = ((obf[len] & 255) << 8) | (obf[(len + 1)] & 255);
        if ((sum != exp))
            return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    boolean matchesKeyword(String lower) {
        if (guard != guard)
            return false;
        // The wrapper prefix is removed from both the text and the primary keyword by skipping
        // constants[12] characters, so wrapped and unwrapped forms compare alike.
        String rest = lower;
        if (rest.startsWith(wrapperPrefix)) {
            rest = rest.substring(constants[12]).trim();
        }
        String prefix = keywords[constants[2]].toLowerCase();
        if (prefix.startsWith(wrapperPrefix)) {
            prefix = prefix.substring(constants[12]).trim();
        }
        int hit = (rest.startsWith(prefix) || rest.startsWith(altPrefix)) ? constants[3] : constants[2];
        // With a blank second keyword, the prefix or altPrefix hit alone decides. Otherwise the
        // second keyword must also appear somewhere in the remaining text.
        if (((keywords[constants[3]] == null) || (keywords[constants[3]].length() <= 0))) {
            return (hit & 1) != 0;
        }
        if (hit != 0 && rest.indexOf(keywords[constants[3]].toLowerCase()) != constants[1]) {
            return constants[3] != 0;
        }
        return constants[2] != 0;
    }

    private void processEntries(GameFacade game) {
        if (guard != guard)
            return;
        // A reply is requested only once per channel: when none has arrived yet and the timer
        // already equals the current channel.
        if ((!refreshPending && (game.getTimer() == currentChannel))) {
            awaitReply(game);
        }
        Sprite hit = null;
        Vector sprites = game.copyEntries();
        // Only the first sprite with an allowed label is used, because the loop breaks after it.
        for (int i = constants[2]; i < sprites.size(); i++) {
            Sprite sprite = (Sprite) sprites.elementAt(i);
            if ((sprite == null)) {
                continue;
            }
            if (((isAllowed(sprite.label) == false))) {
                continue;
            }
            hit = sprite;
            // The idle clock starts at the first match and keeps running until a step finds no
            // match.
            if ((isSwitchable() && (idleSince <= 0L))) {
                idleSince = System.currentTimeMillis();
                stalled = constants[3] != 0;
            }
            // While a match is present, a status probe and a notification go out at most once
            // every 6 s.
            if (System.currentTimeMillis() - lastProbeTime > 6000L) {
                lastProbeTime = System.currentTimeMillis();
                reportStatus();
                String msg = new StringBuilder(fetchLogPrefix).append(sprite.label).toString();
                MessageFilter.notify(msg);
            }
            break;
        }
        if ((hit != null)) {
            // With retryOnMiss off, a match only blocks cursor movement, and nothing is sent to
            // the sprite.
            if ((retryOnMiss == false)) {
                return;
            }
            handleMatch(game, hit);
            return;
        }
        // A stall that has lasted over 45 s since the first match ends the run through the overlay
        // and finished path.
        if ((stalled && (isSwitchable() && (idleSince > 0L)))) {
            if ((System.currentTimeMillis() - idleSince > 45000L)) {
                showOverlay();
                finished = constants[3] != 0;
                return;
            }
        }
        stalled = constants[2] != 0;
        idleSince = 0L;
        // Without a match, a status probe goes out at most once every 30 s.
        if (System.currentTimeMillis() - lastProbeTime > 30000L) {
            lastProbeTime = System.currentTimeMillis();
            reportStatus();
            CountLatch.pause(1000L);
        }
        if (game.hasPending()) {
            return;
        }
        // Moves the game to the cursor and waits up to 15 s for the counter to change, plus 3 s.
        // The cursor advances only on a later step, once the counter equals it.
        if (cursor != game.getCounter()) {
            MessageFilter.sendMessage(constants[18], new StringBuilder(logLabel).append(cursor).toString());
            int before = game.getCounter();
            game.moveCursor(game.getLevel(), cursor);
            if (waitForChange(game, before, 15000L)) {
                CountLatch.pause(3000L);
            }
            return;
        }
        // A single-position range never advances, so the task stays on this channel.
        if ((lowBound == highBound)) {
            return;
        }
        advanceCursor();
    }

    /**
     * The stateF increment comes before any other check, so handleMatch's wait ends even when
     * counting is disabled by emptyMarker.
     */
    private boolean applyMatch(String lower) {
        if (guard != guard)
            return false;
        stalled = constants[2] != 0;
        StateRegistry.stateF.increment();
        if (keywords[constants[4]].equals(emptyMarker)) {
            return constants[2] != 0;
        }
        parseCounts(lower, keywords[constants[4]].toLowerCase());
        // The run ends only when both counts parsed and current has reached total. For example,
        // 3/5 continues and 5/5 finishes.
        if ((currentSlot == constants[1] || totalSlots == constants[1] || (currentSlot < totalSlots))) {
            return retryOnMiss;
        }
        showOverlay();
        finished = constants[3] != 0;
        return retryOnMiss;
    }

    /**
     * A one-character marker is searched from the end of the text and a longer marker from the
     * start. If either number fails to parse, both slot counts revert to constants[1]. The counts
     * are static, so every instance shares them.
     */
    static void parseCounts(String lower, String marker) {
        if (guard != guard)
            return;
        int idx = (marker.length() == constants[3])
                ? lower.lastIndexOf(marker.charAt(constants[2]))
                : lower.indexOf(marker);
        if ((idx == constants[1]))
            return;
        String tail = lower.substring(idx + marker.length());
        // At least constants[4] pieces are needed. Text after the marker with no slash leaves the
        // counts unchanged.
        String[] parts = splitPath(tail);
        if ((parts.length < constants[4]))
            return;
        String numA = StringListUtil.keepDigits(parts[constants[2]].trim());
        String numB = parts[constants[3]];
        // The second piece is cut at the character whose code is constants[20], so text after the
        // total is ignored.
        int sep = numB.indexOf(constants[20]);
        if ((sep != constants[1])) {
            numB = numB.substring(constants[2], sep);
        }
        numB = StringListUtil.keepDigits(numB.trim());
        try {
            currentSlot = Integer.parseInt(numA);
            totalSlots = Integer.parseInt(numB);
        } catch (NumberFormatException e) {
            currentSlot = constants[1];
            totalSlots = constants[1];
        }
    }

    /**
     * Returns the not-switchable result only when there is neither an overlay nor a screen kind,
     * so the 45 s idle timeout applies only when ending a run has somewhere to go.
     */
    private boolean isSwitchable() {
        if (guard != guard)
            return false;
        if (!overlayShown && (screenKind == 0)) {
            return constants[2] != 0;
        }
        return constants[3] != 0;
    }

    /**
     * Outside the main slot, it sends constants[10] and waits up to 15 s for availability, then
     * returns, so the move itself happens on a later step. Inside the main slot, it sets the
     * viewport when a slot target exists, then waits up to 15 s for the slot to change, plus 3 s.
     */
    private void switchChannel(GameFacade game) {
        if (guard != guard)
            return;
        int currentLevel = game.getLevel();
        if ((SessionJoiner.isMainSlot(currentLevel) == false)) {
            game.sendCommand(constants[10]);
            if (SessionJoiner.waitForAvailable(15000L)) {
                CountLatch.pause(2000L);
            }
            return;
        }
        int[] pos = SessionJoiner.getSlotTarget(currentChannel);
        if (pos != null) {
            game.setViewport(pos[constants[2]], pos[constants[3]]);
        }
        game.moveCursor(currentChannel, constants[1]);
        if (SessionJoiner.waitForSlotChange(currentLevel, 15000L)) {
            CountLatch.pause(3000L);
        }
    }

    private void nextChannel() {
        if (guard != guard)
            return;
        // A list that is not longer than constants[3] stays on its current channel. Otherwise the
        // index wraps to the first entry after the last one.
        if (channels.length > constants[3]) {
            channelIndex = channelIndex + (constants[3]);
            if (channelIndex >= channels.length) {
                channelIndex = constants[2];
            }
            currentChannel = channels[channelIndex];
            // Resetting this flag makes processEntries request a fresh reply on the new channel.
            refreshPending = constants[2] != 0;
        }
    }

    private static String[] splitPath(String value) {
        if (guard != guard)
            return null;
        String[] raw = KeyValueStore.split(value, "/");
        int len = raw.length;
        // One trailing empty piece is dropped, so text ending in a slash does not count as an
        // extra part.
        if ((len > 0 && raw[len - constants[3]].length() == 0)) {
            len = len - 1;
        }
        String[] parts = new String[len];
        System.arraycopy(raw, constants[2], parts, constants[2], len);
        return parts;
    }

    private static void initStrings() {
        if (guard != guard)
            return;
        // Must finish before initConstants, which reads constantTable set at the end of this
        // method. Any entry whose checksum fails becomes an empty string.
        sendText = decodeString57(new byte[]{});
        primaryKeyword = decodeString57(new byte[]{});
        blankKeyword = decodeString57(new byte[]{});
        displayName = decodeString57(new byte[]{});
        noHandlerError = decodeString57(new byte[]{});
        noUrlError = decodeString57(new byte[]{});
        noCodesError = decodeString57(new byte[]{});
        fetchLogPrefix = decodeString57(new byte[]{});
        logLabel = decodeString57(new byte[]{});
        itemNameKey = decodeString57(new byte[]{});
        nextPrefix = decodeString57(new byte[]{});
        okPrefix = decodeString57(new byte[]{});
        noneMarker = decodeString57(new byte[]{});
        exactCommand = decodeString57(new byte[]{});
        backPrefix = decodeString57(new byte[]{});
        stopPrefix = decodeString57(new byte[]{});
        pagePrefix = decodeString57(new byte[]{});
        separatorText = decodeString57(new byte[]{});
        suffixPrefix = decodeString57(new byte[]{});
        pageSuffix = decodeString57(new byte[]{});
        wrapperPrefix = decodeString57(new byte[]{});
        altPrefix = decodeString57(new byte[]{});
        emptyMarker = decodeString57(new byte[]{});
        finishPrefix = decodeString57(new byte[]{});
        logSuffix = decodeString57(new byte[]{});
        resetPrefixC = decodeString57(new byte[]{});
        resetPrefixA = decodeString57(new byte[]{});
        rescanPrefix = decodeString57(new byte[]{});
        statusLabel = decodeString57(new byte[]{});
        slotPrefix = decodeString57(new byte[]{});
        storageKey = decodeString57(new byte[]{});
        defaultUrl = decodeString57(new byte[]{-93, -119, -112, 111, -68, 116, -37, -13, -122, 42, -65, -66, -119, -58, -103, 0, 125, 93, 102, 22, 58});
        hostSpec = decodeString57(new byte[]{});
        constantTable = decodeString57(new byte[]{});
    }

    // Unpacks the constant table: every four chars form one big-endian int.
    private static void initConstants() {
        if (guard != guard)
            return;
        String raw = constantTable;
        // Characters beyond a multiple of four are ignored. For example, 10 characters give 2
        // ints.
        int count = raw.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = (raw.charAt(i * 4) << 24)
                    | (raw.charAt(i * 4 + 1) << 16)
                    | (raw.charAt(i * 4 + 2) << 8)
                    | raw.charAt(i * 4 + 3);
        }
    }

    /**
     * Fields are written in exactly the order loadSettings reads them. mode and screenKind keep
     * only their low 8 bits through writeByte. Any failure is swallowed, so the caller gets no
     * signal.
     */
    public static void saveSettings() {
        if (guard != guard)
            return;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF(serverUrl);
            out.writeInt(lowBound);
            out.writeInt(highBound);
            out.writeBoolean(cycling);
            out.writeUTF(channelSpec);
            out.writeByte(mode);
            out.writeBoolean(loginEnabled);
            out.writeBoolean(overlayShown);
            out.writeByte(screenKind);
            out.writeBoolean(retryOnMiss);
            RecordStoreUtil.writeRecord(storageKey, buffer.toByteArray());
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        if (guard != guard)
            return null;
        return displayName;
    }

    static {
        // Order matters: strings, then the constants table, then defaults, and finally stored
        // settings that override them. overlayShown, screenKind and retryOnMiss get no default
        // here, so they keep Java's false or 0 unless the record sets them.
        initStrings();
        initConstants();
        serverUrl = ChannelController.defaultUrl;
        lowBound = ChannelController.constants[2];
        highBound = ChannelController.constants[11];
        cycling = ChannelController.constants[3] != 0;
        channelSpec = ChannelController.hostSpec;
        mode = ChannelController.constants[3];
        loginEnabled = ChannelController.constants[3] != 0;
        currentSlot = ChannelController.constants[1];
        totalSlots = ChannelController.constants[1];
        loadSettings();
    }

    /**
     * Supplies the task pushed when a run finishes or when the overlay is shown.
     */
    public interface ScreenSource {
        Task2 getScreen();
    }

    /**
     * These settings, through retryOnMiss, are the persisted ones. The three ScreenSource fields
     * are not stored.
     */
    public static String serverUrl;
    public static int lowBound;
    public static int highBound;
    public static boolean cycling;
    public static String channelSpec;
    public static int mode;
    public static boolean loginEnabled;
    public static boolean overlayShown;
    public static ScreenSource overlayScreen;
    public static int screenKind;
    public static ScreenSource primaryScreen;
    public static ScreenSource secondaryScreen;
    public static boolean retryOnMiss;

    private final String credential;
    /**
     * Sized from constants[0], which the static initializer fills before any instance exists.
     */
    private final String[] keywords = new String[constants[0]];

    private static int[] constants;

    private static String sendText;
    private static String displayName;
    private static String noUrlError;
    private static String noCodesError;
    private static String itemNameKey;
    private static String noHandlerError;
    private static String logLabel;
    private static String fetchLogPrefix;
    private static String blankKeyword;
    private static String constantTable;
    private static String primaryKeyword;
    private static String backPrefix;
    private static String exactCommand;
    private static String noneMarker;
    private static String okPrefix;
    private static String nextPrefix;
    private static String suffixPrefix;
    private static String separatorText;
    private static String pagePrefix;
    private static String stopPrefix;
    private static String pageSuffix;
    private static String wrapperPrefix;
    private static String altPrefix;
    private static String emptyMarker;
    private static String finishPrefix;
    private static String logSuffix;
    private static String resetPrefixC;
    private static String resetPrefixA;
    private static String rescanPrefix;
    private static String statusLabel;
    private static String slotPrefix;
    private static String defaultUrl;
    private static String hostSpec;
    private static String storageKey;
    private int currentChannel;
    private int cursor;
    private int channelIndex;
    private long lastProbeTime;
    private long idleSince;
    /**
     * These two are static, so paint and parseCounts share them across instances.
     */
    private static int currentSlot;
    private static int totalSlots;
    private String[] allowedNames;
    private int[] channels;
    private boolean finished;
    private int retryCounter;
    private boolean refreshPending;
    private boolean loginSent;
    private boolean stalled;
    private static int guard;
}

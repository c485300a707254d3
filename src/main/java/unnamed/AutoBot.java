package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * AutoBot is a Task2 pushed onto TaskScheduler: doStep drives it on each step, onStatus reacts to
 * incoming text, paint shows its progress and handleMessage catches two command prefixes. All
 * instances share the static rule tables and the progress map. Each instance keeps its own side,
 * timing, home point and scan position.
 */
public final class AutoBot extends Task2
{

    /**
     * side chooses the rule table (exactEntries for 0, affixEntries otherwise). It also chooses
     * which counters count as this bot's own, through counter modulo constants[5].
     */
    private final int side;
    /**
     * lastMoveTime and nextTickDelay pace the periodic tap in doStep. A tap fires only once more
     * than nextTickDelay ms have passed since lastMoveTime, and both are renewed after each tap.
     */
    private long lastMoveTime;
    private long nextTickDelay;
    private static String scoreLabelPrefix;
    private static String infoPrefix;
    private static Vector exactEntries;
    private static Vector affixEntries;
    /**
     * Maps storageKey to the last count, so a new AutoBot with the same height and side resumes
     * from the stored count. reset clears it.
     */
    private static Hashtable progressByKey;
    private final int targetPos;
    private int count;
    /**
     * Persists between moveToTarget calls so each scan resumes where the last stopped.
     * handleMessage also advances it.
     */
    private int scanIndex;
    private final String storageKey;
    private final int homeX;
    private final int homeY;
    /**
     * Set after the first attempt to load rules into an empty table. If the table is still empty
     * on a later step, doStep either pops the task or clears the stack.
     */
    private boolean retryPending;
    /**
     * Zero means not waiting. onStatus stamps it when startTrigger arrives, and once 5000 ms pass
     * from that stamp doStep stops tapping and moves instead.
     */
    private long idleSince;
    private static final int[][] slotTable;
    private static final Random random;

    /**
     * Must run before decodeConstants, because it assigns encodedConstants; the static block keeps
     * that order.
     */
    private static void initStrings()
    {
        resetMessage = decodeString42(new byte[0]);
        labelPrefix = decodeString42(new byte[0]);
        sideNameFirst = decodeString42(new byte[0]);
        sideLabel = decodeString42(new byte[0]);
        statusPrefix = decodeString42(new byte[0]);
        idleMessage = decodeString42(new byte[0]);
        startTrigger = decodeString42(new byte[0]);
        triggerText = decodeString42(new byte[0]);
        secondTriggerText = decodeString42(new byte[0]);
        countTrigger = decodeString42(new byte[0]);
        commandPrefixA = decodeString42(new byte[0]);
        commandPrefixB = decodeString42(new byte[0]);
        scoreLabelPrefix = decodeString42(new byte[]
        {
            117, -102, -40, -110, 2, -82, -95, 88, 66, -60, 
            -7, -84, -34, -109, 117, -113, 113, 116, 0
        });
        infoPrefix = decodeString42(new byte[0]);
        resourcePrefix = decodeString42(new byte[0]);
        resourceSuffix = decodeString42(new byte[0]);
        encodedConstants = decodeString42(new byte[0]);
    }

    // Unpacks four chars of the encoded string into each int
    private static void decodeConstants()
    {
        String s = encodedConstants;
        // Characters beyond a multiple of four are ignored; a 10-char string yields two ints.
        int i = s.length() / 4;
        constants = new int[i];
        for(int j = 0; j < i; j++)
            constants[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);

    }

    // Decodes an encoded string; the last two bytes hold a checksum, on mismatch "" is returned
    private static String decodeString42(byte data[])
    {
        // data needs at least two bytes; i excludes the two checksum bytes.
        int i = data.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = {
        };
        for(int j = 0; j < i; j++)
            decoded[j] = (byte)((data[j] & 0xff ^ j * 13 & 0xff ^ key[j * 7 + 3 & 15] & 0xff) - (key[j & 15] & 0xff) & 0xff);

        int k = 0;
        for(int l = 0; l < i; l++)
            k = k * 31 + (decoded[l] & 0xff) & 0xffff;

        // The stored checksum is big-endian in the final two bytes.
        int i1 = (data[i] & 0xff) << 8 | data[i + 1] & 0xff;
        if(k != i1)
            return "";
        try
        {
            // A decoding failure falls into the catch and also yields "".
            return new String(decoded, 0, i, "UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    public AutoBot(int i)
    {
        GameFacade gamefacade = GameFacade.instance;
        side = i;
        lastMoveTime = System.currentTimeMillis();
        // Random multiplier times constants[2] plus constants[3], in milliseconds since it is
        // compared against currentTimeMillis differences.
        nextTickDelay = randomRange(constants[0], constants[1]) * constants[2] + constants[3];
        // Adopts the current counter as a fixed target only when already on level constants[4] at
        // a counter whose parity matches side; otherwise constants[6] marks no target.
        targetPos = gamefacade.getLevel() != constants[4] || gamefacade.getCounter() % constants[5] != side ? constants[6] : gamefacade.getCounter();
        // Height 3 and side 1 give the key "3-1".
        storageKey = gamefacade.getHeight() + "-" + i;
        Integer integer = (Integer)progressByKey.get(storageKey);
        count = integer == null ? constants[7] : integer.intValue();
        int j = randomRange(constants[8], constants[9]);
        int k = randomRange(constants[10], constants[11]);
        homeX = j;
        homeY = k;
    }

    @Override
    protected void doStep()
    {
        GameFacade gamefacade = GameFacade.instance;
        // After 300000 ms the task resets the bootstrap, arms a 16000 ms countdown and drops any
        // idle wait.
        if(isTimeoutExpired(300000L))
        {
            idleSince = 0L;
            GameBootstrap.resetIfNeeded();
            CountdownTimer.arm(16000L);
            return;
        }
        // With no rules, the first pass marks the retry and loads the side's resource. A later
        // pass that still finds the table empty either pops this task, logging the queued next
        // one, or clears the whole stack.
        if(currentList().isEmpty())
        {
            if(retryPending && hasQueuedNext())
            {
                DebugLog.log(statusPrefix + getNext());
                MessageFilter.notify(idleMessage);
                TaskScheduler.popTask();
                return;
            }
            if(retryPending)
            {
                TaskScheduler.clearStack();
                MessageFilter.sendToServer(idleMessage);
                return;
            }
            retryPending = constants[0] != 0;
            loadResource(side);
            return;
        }
        // While the account screen is shown, the step does nothing.
        if(!gamefacade.isOnAccountScreen())
        {
            if(gamefacade.isLoadingState() && !isMyTurn())
            {
                gamefacade.handleTimeout();
                return;
            }
            if(gamefacade.isMenuState())
            {
                // Keeps at least 2000 ms after startTime: 500 ms elapsed gives a 1500 ms pause.
                long l = System.currentTimeMillis() - startTime;
                if(l < 2000L)
                    CountLatch.pause(2000L - l);
                gamefacade.setScore(constants[12]);
                gamefacade.sendCommand(constants[13]);
                // The extra 3000 ms pause happens only if SessionJoiner turned busy within 15000
                // ms.
                if(SessionJoiner.waitUntilBusy(15000L))
                    CountLatch.pause(3000L);
                return;
            }
            // Any other level resets the session and pauses 2000 ms.
            if(gamefacade.getLevel() == constants[6] || SessionJoiner.isMainSlot(gamefacade.getLevel()))
            {
                // On this bot's own turn, taps at canvas size while not waiting or within 5000 ms
                // of idleSince. If the delay has not elapsed, the step just returns.
                if(isMyTurn() && (idleSince <= 0L || System.currentTimeMillis() - idleSince <= 5000L))
                {
                    if(System.currentTimeMillis() - lastMoveTime > nextTickDelay)
                    {
                        lastMoveTime = System.currentTimeMillis();
                        nextTickDelay = randomRange(constants[0], constants[1]) * constants[2] + constants[3];
                        gamefacade.notifySize(gamefacade.getCanvasHeight(), gamefacade.getCanvasWidth());
                        gamefacade.sendTap(gamefacade.getCanvasHeight(), gamefacade.getCanvasWidth(), constants[5], constants[7]);
                        CountLatch.pause(1000L);
                        return;
                    }
                } else
                {
                    // Level and counter are captured before moving so waitForPosition can see them
                    // change. Only a confirmed change leads to the home tap and a fresh
                    // lastMoveTime.
                    int i = gamefacade.getCounter();
                    int j = gamefacade.getLevel();
                    moveToTarget(gamefacade);
                    if(waitForPosition(gamefacade, j, i, 5000L))
                    {
                        CountLatch.pause(1000L);
                        gamefacade.notifySize(homeX, homeY);
                        gamefacade.sendTap(homeX, homeY, constants[5], constants[7]);
                        lastMoveTime = System.currentTimeMillis();
                        idleSince = 0L;
                    }
                }
            } else
            {
                gamefacade.resetSession();
                CountLatch.pause(2000L);
            }
            return;
        } else
        {
            return;
        }
    }

    @Override
    protected void onStatus(int status, String text)
    {
        GameFacade gamefacade = GameFacade.instance;
        // Text is handled only on level constants[4]. Matching uses the lowercased text, so
        // trigger strings match only in lowercase.
        if(gamefacade.getLevel() != constants[4])
            return;
        String lowerText = text.toLowerCase();
        // startTrigger starts the idle wait only when there is no fixed target and no wait is
        // running.
        if(idleSince == 0L && targetPos == constants[6] && lowerText.startsWith(startTrigger))
        {
            idleSince = System.currentTimeMillis();
            return;
        }
        if(side == 0 && lowerText.indexOf(triggerText) != constants[6])
        {
            // Side 0 uses the trimmed part of the text after triggerText as an exact lookup key;
            // an empty remainder is ignored.
            String ruleText = KeyValueStore.split(lowerText, triggerText)[constants[7]].trim();
            if(ruleText.length() > 0)
            {
                pauseTimer();
                idleSince = 0L;
                sendRuleAsync(side, ruleText);
            }
        } else
        if(side == constants[0] && lowerText.indexOf(secondTriggerText) != constants[6])
        {
            pauseTimer();
            idleSince = 0L;
            // Other sides pass the whole lowercased line, which findRule matches by prefix and
            // suffix.
            sendRuleAsync(side, lowerText);
        } else
        if(lowerText.startsWith(countTrigger) && lowerText.indexOf(" " + getPlayerName().toLowerCase() + " ") != constants[6])
        {
            // Counts only lines that start with countTrigger and contain the player name
            // surrounded by spaces. The new total is stored so later instances resume from it.
            count += constants[0];
            progressByKey.put(storageKey, count);
        }
    }

    @Override
    protected void paint(Graphics g, int i)
    {
        MainHud.drawText(g, scoreLabelPrefix + count, i);
        // The second line is drawn constants[15] below the first.
        MainHud.drawText(g, infoPrefix + GameFacade.instance.getCounter(), i + constants[15]);
    }

    private boolean isMyTurn()
    {
        GameFacade gamefacade = GameFacade.instance;
        return gamefacade.getLevel() == constants[4] && gamefacade.getCounter() % constants[5] == side;
    }

    private void moveToTarget(GameFacade gamefacade)
    {
        // With a fixed target of this side's parity, moves there unless already on it, then skips
        // the scan.
        if(targetPos != constants[6] && targetPos % constants[5] == side)
        {
            if(gamefacade.getLevel() != constants[4] || gamefacade.getCounter() != targetPos)
            {
                gamefacade.setViewport(homeX, homeY);
                gamefacade.moveCursor(constants[4], targetPos);
            }
            return;
        }
        // i is the fallback size when no payload arrives; j at constants[6] means no candidate was
        // found.
        int i = constants[10];
        int j = constants[6];
        // Reads the change count and clears the payload before setMode, so waitUntilChanged sees
        // only a fresh update and stale data is not read.
        int k = StateRegistry.stateG.getCount();
        StateRegistry.payload = null;
        StateRegistry.initialized = constants[0] != 0;
        gamefacade.setMode(constants[13]);
        if(StateRegistry.stateG.waitUntilChanged(k, 5000L))
        {
            int payload[];
            if((payload = StateRegistry.payload) != null && payload.length > 0)
            {
                i = payload.length;
                // Wraps scanIndex once past the end. The loop resumes from the previous position,
                // so successive calls rotate through candidates of this side's parity with a
                // positive payload value that are not the current position.
                if(scanIndex >= payload.length)
                    scanIndex = constants[7];
                for(; scanIndex < payload.length; scanIndex += constants[0])
                    if(scanIndex % constants[5] == side && payload[scanIndex] > 0 && (gamefacade.getLevel() != constants[4] || gamefacade.getCounter() != scanIndex))
                    {
                        j = scanIndex;
                        break;
                    }

                // When a payload arrives but holds no candidate, the method returns without
                // moving.
                if(j == constants[6])
                {
                    StateRegistry.initialized = constants[7] != 0;
                    return;
                }
            }
            StateRegistry.payload = null;
        }
        StateRegistry.initialized = constants[7] != 0;
        gamefacade.setViewport(homeX, homeY);
        if(j != constants[6])
        {
            gamefacade.moveCursor(constants[4], j);
        } else
        {
            // Derives the largest random index from the payload length: i / constants[5] -
            // constants[0], capped at constants[14]. A negative result falls back to constants[7]
            // for the upper bound.
            int l = i / constants[5] - constants[0];
            if(l > constants[14])
                l = constants[14];
            int slot = slotTable[side][randomRange(constants[7], l < 0 ? constants[7] : l)];
            if(gamefacade.getLevel() != constants[4] || gamefacade.getCounter() != slot)
                gamefacade.moveCursor(constants[4], slot);
        }
    }

    @Override
    protected boolean handleMessage(String message)
    {
        // Both prefixes advance scanIndex so the next scan skips ahead, bump stateA and consume
        // the message. Other messages go to Task2.
        if(message.startsWith(commandPrefixA) || message.startsWith(commandPrefixB))
        {
            scanIndex += constants[0];
            StateRegistry.stateA.increment();
            return constants[0] != 0;
        } else
        {
            return super.handleMessage(message);
        }
    }

    @Override
    public int getCode()
    {
        return count;
    }

    @Override
    public String toString()
    {
        return labelPrefix + (side != 0 ? sideLabel : sideNameFirst);
    }

    private static String getPlayerName()
    {
        String s;
        // Yields "" when there is no player or no label, so onStatus searches for two adjacent
        // spaces.
        return (s = GameMidlet.player != null ? ((Sprite) GameMidlet.player).label: null) != null ? s : "";
    }

    private static boolean waitForPosition(GameFacade gamefacade, int level, int counter, long timeoutMs)
    {
        // Polls every 100 ms. It returns the constants[0] test once level or counter differs, and
        // the constants[7] test when the deadline passes first.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while(gamefacade.getLevel() == level && gamefacade.getCounter() == counter) 
        {
            if(System.currentTimeMillis() >= deadline)
                return constants[7] != 0;
            CountLatch.pause(100L);
        }
        return constants[0] != 0;
    }

    static void sendRuleAsync(final int side, final String rule)
    {
        (new Thread(new Runnable() {

            @Override
            public void run()
            {
                String reply;
                if((reply = AutoBot.findRule(side, rule)) != null)
                    GameFacade.instance.showMessage(reply);
            }
        })).start();
    }

    public static boolean loadRules(int i, DataInputStream datainputstream)
        throws IOException
    {
        // Format: one marker byte compared with constants[0], an int record count, then that many
        // UTF strings. Any other marker loads nothing.
        if(datainputstream.readByte() == constants[0])
        {
            int j = datainputstream.readInt();
            for(int k = constants[7]; k < j; k++)
            {
                String fields[] = splitFields(datainputstream.readUTF());
                // Side 0 keeps records of reply and key; other sides keep reply, prefix and
                // suffix. Records with the wrong field count or an empty field are skipped.
                // Entries are appended, never replaced.
                if(i == 0)
                {
                    if(fields.length == constants[5] && fields[constants[7]].length() > 0 && fields[constants[0]].length() > 0)
                    {
                        exactEntries.addElement(new String[] {
                            fields[constants[7]], fields[constants[0]]
                        });
                    }
                } else
                if(fields.length == constants[16] && fields[constants[7]].length() > 0 && fields[constants[0]].length() > 0 && fields[constants[5]].length() > 0)
                    affixEntries.addElement(new String[] {
                        fields[constants[7]], fields[constants[0]], fields[constants[5]]
                    });
            }

            return constants[0] != 0;
        }
        return constants[7] != 0;
    }

    // Splits on '|' and drops one trailing empty field
    private static String[] splitFields(String line)
    {
        // If split returns a trailing empty element, one is dropped, so "a|b|" gives two fields.
        String parts[] = KeyValueStore.split(line, "|");
        int i = parts.length;
        if(i > 0 && parts[i - constants[0]].length() == 0)
            i--;
        String result[] = new String[i];
        System.arraycopy(parts, constants[7], result, constants[7], i);
        return result;
    }

    public static String findRule(int side, String text)
    {
        // Scans in load order and returns the reply of the first match; null means no rule.
        Vector vector = side == 0 ? exactEntries : affixEntries;
        for(int j = constants[7]; j < vector.size(); j++)
        {
            String entry[] = (String[])vector.elementAt(j);
            if(side == 0 ? text.equals(entry[constants[0]]) : text.startsWith(entry[constants[0]]) && text.endsWith(entry[constants[5]]))
                return entry[constants[7]];
        }

        return null;
    }

    private Vector currentList()
    {
        return side == 0 ? exactEntries : affixEntries;
    }

    public static void loadResource(int i)
    {
        // The resource name is resourcePrefix, the side number and resourceSuffix. A missing
        // resource returns silently, and any Throwable while reading is swallowed. The stream is
        // closed in the finally before that.
        InputStream inputstream = AutoBot.class.getResourceAsStream(resourcePrefix + i + resourceSuffix);
        if(inputstream == null)
            return;
        try
        {
            DataInputStream datainputstream = new DataInputStream(inputstream);
            try
            {
                loadRules(i, datainputstream);
            }
            finally
            {
                datainputstream.close();
            }
            return;
        }
        catch(Throwable throwable)
        {
            return;
        }
    }

    static int randomRange(int min, int max)
    {
        // Inclusive at both ends: randomRange(2, 5) is 2 + nextInt(4), so 2 to 5. max < min makes
        // nextInt throw IllegalArgumentException.
        return min + random.nextInt((max - min) + 1);
    }

    public static void launch(int i)
    {
        TaskScheduler.pushTask(new AutoBot(i));
    }

    public static void reset()
    {
        // Emptying the tables makes the next doStep reload rules. Clearing progress restarts every
        // count.
        exactEntries.removeAllElements();
        affixEntries.removeAllElements();
        progressByKey.clear();
        MessageFilter.sendToServer(resetMessage);
    }

    private static String resetMessage;
    private static String labelPrefix;
    private static String sideNameFirst;
    private static String sideLabel;
    private static String statusPrefix;
    private static String idleMessage;
    private static String startTrigger;
    private static String triggerText;
    private static String secondTriggerText;
    private static String countTrigger;
    private static String commandPrefixA;
    private static String commandPrefixB;
    private static String resourcePrefix;
    private static String resourceSuffix;
    private static String encodedConstants;
    private static int constants[];
    static 
    {
        // Strings come first and constants second, because every later line indexes constants.
        initStrings();
        decodeConstants();
        exactEntries = new Vector();
        affixEntries = new Vector();
        progressByKey = new Hashtable();
        slotTable = new int[constants[5]][constants[17]];
        random = new Random();
        // Positions divisible by constants[5] fill row 0, the others fill row 1
        int j = constants[7];
        int k = constants[7];
        // Scans positions below constants[10]. j and k keep counting past constants[17], but only
        // the first constants[17] positions of each row are stored.
        for(int l = constants[7]; l < constants[10]; l++)
            if(l % constants[5] == 0)
            {
                if(j < constants[17])
                    slotTable[constants[7]][j] = l;
                j++;
            } else
            {
                if(k < constants[17])
                    slotTable[constants[0]][k] = l;
                k++;
            }

    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class UpgradeController extends Task2
{
    private static String lowFundsKey;
    private static String startPrefix;
    private static String startScreenKey;
    private static String summaryTail;
    private static String summaryTotal;
    private static String constTableData;
    public static float growthRate;
    private static String displayName;
    private static long lastSaveTime;
    private static String upKeyword;
    private static String summaryRatio;
    private static String summaryBase;
    private static String summaryHeader;
    private static String selectorKey;
    public static float baseCost;
    private static boolean hasPendingAction;
    private static String summaryLevel;
    private static String settingsKey;
    private static int[] constTable;
    private static int stage;
    private static int opaqueGuard;
    private static int streak;
    private static int lastMode;
    private static int targetId;
    private static String messagePrefix;
    private static float currentCost;
    private static String downKeyword;

    static
    {
        initStrings();
        initConstTable();
        baseCost = 10000.0F;
        growthRate = 2.1F;
        targetId = constTable[1];
        loadState();
    }

    public UpgradeController()
    {
        resetState();
    }

    private void pauseBeforeNext(GameFacade facade)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        if (facade.isPlayable())
        {
            long elapsed = System.currentTimeMillis() - startTime;

            if (elapsed < 3000L)
            {
                CountLatch.pause(3000L - elapsed);
            }
        }

        if (SessionJoiner.moveToSlot(constTable[5], constTable[9], constTable[10]))
        {
            lastSaveTime = System.currentTimeMillis();
            CountLatch.pause(3000L);
        }
        else
        {
            CountLatch.pause(2000L);
        }
    }

    private static Actor3 findById(int id)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        Vector entries = GameFacade.instance.copyEntries();

        for (int index = constTable[0]; index < entries.size(); ++index)
        {
            Object entry;

            if ((entry = entries.elementAt(index)) instanceof Actor3 && ((Sprite)entry).id == id)
            {
                return (Actor3)entry;
            }
        }

        return null;
    }

    static void resetState()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        currentCost = baseCost;
        streak = constTable[0];
        lastMode = constTable[0];
        stage = constTable[0];
        targetId = constTable[1];
        hasPendingAction = constTable[0] != 0;
    }

    public static void saveState()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output;

            (output = new DataOutputStream(buffer)).writeInt((int)baseCost);
            output.writeFloat(growthRate);
            output.flush();
            RecordStoreUtil.writeRecord(settingsKey, buffer.toByteArray());
            output.close();
            buffer.close();
        }
        catch (Exception e)
        {
            ;
        }
    }

    @Override
    protected void doStep()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        GameFacade facade;

        if (isTimeoutExpired(180000L))
        {
            GameBootstrap.resetIfNeeded();
            CountdownTimer.arm(16000L);
        }
        else if (!(facade = GameFacade.instance).isOnAccountScreen())
        {
            if (facade.isLoadingState() && facade.getLevel() != constTable[5])
            {
                facade.handleTimeout();
            }
            else if (!facade.isPlayable() && facade.getLevel() == constTable[5])
            {
                if (GameFacade2.instance.getMoney() <= constTable[6])
                {
                    TaskScheduler.clearStack();
                    MessageFilter.sendToServer(lowFundsKey);
                }
                else
                {
                    if (targetId == constTable[1])
                    {
                        targetId = NamedIntRegistry.getValue(selectorKey);
                    }

                    if (stage == constTable[2])
                    {
                        if (targetId >= constTable[7] && lastMode > 0)
                        {
                            float available = GameFacade2.instance.getMoney() - constTable[6];

                            if (currentCost > available)
                            {
                                currentCost = available;
                            }

                            if (currentCost > 3.0E7F)
                            {
                                currentCost = 3.0E7F;
                            }

                            pauseTimer();
                            GameFacade2.instance.sendMessage(constTable[8], lastMode, String.valueOf((int)Math.ceil(currentCost)));
                        }
                        else
                        {
                            resetState();
                        }

                        stage = constTable[3];
                    }

                    if (System.currentTimeMillis() - lastSaveTime > 30000L)
                    {
                        lastSaveTime = System.currentTimeMillis();
                        facade.notifySize(constTable[9], constTable[10]);
                        facade.sendTap(constTable[9], constTable[10], constTable[2], constTable[0]);
                    }
                }
            }
            else
            {
                this.pauseBeforeNext(facade);
            }
        }
    }

    public static void start()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        TaskScheduler.pushTask(new UpgradeController());
        MessageFilter.notify(startScreenKey);
    }

    // Packs every four characters of the decoded data into one int.
    private static void initConstTable()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        String data = constTableData;
        int count = data.length() / 4;
        constTable = new int[count];

        for (int index = 0; index < count; ++index)
        {
            constTable[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
        }
    }

    static void loadState()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        byte[] record;

        if ((record = RecordStoreUtil.readRecord(settingsKey)) != null)
        {
            try
            {
                DataInputStream input;

                baseCost = (input = new DataInputStream(new ByteArrayInputStream(record))).readInt();
                growthRate = input.readFloat();
                input.close();
            }
            catch (Exception e)
            {
                RecordStoreUtil.deleteRecord(settingsKey);
            }
        }
    }

    @Override
    public String toString()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        return displayName;
    }

    private static void initStrings()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        startScreenKey = decodeString56(new byte[] {});
        displayName = decodeString56(new byte[] {});
        settingsKey = decodeString56(new byte[] {});
        summaryHeader = decodeString56(new byte[] {});
        summaryBase = decodeString56(new byte[] {});
        summaryRatio = decodeString56(new byte[] {});
        summaryLevel = decodeString56(new byte[] {});
        summaryTotal = decodeString56(new byte[] {});
        summaryTail = decodeString56(new byte[] {});
        selectorKey = decodeString56(new byte[] {});
        startPrefix = decodeString56(new byte[] {});
        messagePrefix = decodeString56(new byte[] {});
        upKeyword = decodeString56(new byte[] {});
        downKeyword = decodeString56(new byte[] {});
        lowFundsKey = decodeString56(new byte[] {});
        constTableData = decodeString56(new byte[] {});
    }

    public static String formatGrowth(float base, float rate, int count)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        float value = base;
        int cost;
        int total = cost = (int)base;

        if (count >= constTable[2])
        {
            for (int step = constTable[2]; step <= count; step++)
            {
                cost = (int)Math.ceil(value *= rate);
                total += cost;
            }
        }
        else
        {
            count = constTable[3];
        }

        return new StringBuilder(summaryHeader).append(Game.formatNumber((int)base)).append(summaryBase).append(rate).append(summaryRatio).append(count).append(summaryLevel).append(Game.formatNumber(cost)).append(summaryTotal).append(Game.formatNumber(total)).append(summaryTail).append(Game.formatNumber((int)(cost + cost * 0.95))).toString();
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString56(byte[] input)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        int length = input.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[] {};

        for (int i = 0; i < length; i++)
        {
            decoded[i] = (byte)((input[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }

        int sum = 0;

        for (int j = 0; j < length; j++)
        {
            sum = sum * 31 + (decoded[j] & 0xff) & 0xffff;
        }

        if (sum != ((input[length] & 0xff) << 8 | input[length + 1] & 0xff))
        {
            return "";
        }

        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    protected void onStatus(int id, String s)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        Sprite sprite;

        if (targetId == constTable[1] && (sprite = findById(id)) != null && selectorKey.equals(sprite.label))
        {
            targetId = id;
        }

        int separatorIndex;

        if (stage == 0)
        {
            if (s.startsWith(startPrefix))
            {
                stage = constTable[2];
                hasPendingAction = constTable[0] != 0;
            }
            else if (!hasPendingAction)
            {
                stage = constTable[3];
            }
        }
        else if (stage == constTable[3] && s.startsWith(messagePrefix))
        {
            hasPendingAction = constTable[3] != 0;

            String keyword;

            if ((keyword = (separatorIndex = s.lastIndexOf(constTable[4]) + constTable[2]) > 0 && separatorIndex <= s.length() ? s.substring(separatorIndex) : "").equalsIgnoreCase(upKeyword))
            {
                if (lastMode == constTable[2])
                {
                    streak = constTable[0];
                    currentCost = baseCost;
                }
                else if (lastMode == constTable[3])
                {
                    streak += constTable[3];
                }

                lastMode = constTable[2];
            }
            else if (keyword.equalsIgnoreCase(downKeyword))
            {
                if (lastMode == constTable[3])
                {
                    streak = constTable[0];
                    currentCost = baseCost;
                }
                else if (lastMode == constTable[2])
                {
                    streak += constTable[3];
                }

                lastMode = constTable[3];
            }
            else
            {
                lastMode = constTable[0];
            }

            if (streak > 0)
            {
                currentCost *= growthRate;
            }

            stage = constTable[0];
        }
    }
}

/*
 * Runs a scheduled TargetSeeker task whose behaviour is driven by game state read from GameFacade
 * and GameFacade4. Static setup decodes its message strings and unpacks an int table that supplies
 * every threshold and id. showMenu builds list entries whose OpenScreenAction calls openScreen,
 * which checks the home id and pushes a new instance onto TaskScheduler. Each step does nothing
 * while the account screen is shown, runs handleAction while state N is at or below a threshold,
 * and otherwise defers to the parent step. processState is rate-limited and either alerts and
 * recovers or attacks, depending on a mode chosen from state AI.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StatusScreen extends TargetSeeker
{

    public StatusScreen(int homeX)
    {
        // homeX is stored by the parent; openScreen later checks it with isValidHome.
        super(homeX);
    }

    private static void initStrings()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // These fields must be set before initConstants runs, because it reads encodedTable; the
        // static block calls the two in that order.
        itemPrefix = decryptString(new byte[] {
        });
        defaultItemLabel = decryptString(new byte[] {
        });
        label = decryptString(new byte[] {
        });
        blockedMessage = decryptString(new byte[] {
            49, -69, -17, 53, 79, -72, 42, -87, 35, -83, -32, 65, 75, 18, -51, 39, -59, 35, 30, 0, 
            -112, -90, -56, -43, 43, 14, -123, -49, 22, -115, 97, 44, 101, 83, 33, 0, 
            -83, -47, 56, 88, -101, 85, 46, 54, -80
        });
        readyMessage = decryptString(new byte[] {
        });
        lowLevelMessage = decryptString(new byte[] {
        });
        busyMessage = decryptString(new byte[] {
        });
        alertText = decryptString(new byte[] {
            -70, 99, -123, 96, -104, -44, -103, 93, 32, -61, 15, 55, 75, -29, 81, 124, 39, -108, -62, 32, 
            102, 68, -3, 45, 116, 29, -116, 12, 100, 66, -72, 0, -76, 83, 78, 48, 
            71, 65, -51, 80, -124, 67, 45, -124, -108, 65, 36, 122, -120, 29
        });
        commandToken = decryptString(new byte[] {
        });
        exitCommandPrefix = decryptString(new byte[] {
        });
        commandGroupPrefix = decryptString(new byte[] {
        });
        addCommandToken = decryptString(new byte[] {
        });
        bRCommandToken = decryptString(new byte[] {
        });
        paintPrefix = decryptString(new byte[] {
        });
        paintSuffix = decryptString(new byte[] {
        });
        encodedTable = decryptString(new byte[] {
        });
    }

    // Unpacks the encoded table into ints, four chars per value.
    private static void initConstants()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        String table = encodedTable;
        // Integer division drops any trailing chars, so a 9-char table yields 2 ints.
        int count = table.length() / 4;
        constants = new int[count];
        for (int n = 0; n < count; n++)
        {
            // The four chars are packed big-endian, so chars 0,0,1,2 give 0x0102 = 258; charAt
            // returns 16-bit values, so a char above 0xFF would overlap the neighbouring byte's
            // bits.
            constants[n] = table.charAt(n * 4) << 24 | table.charAt(n * 4 + 1) << 16 | table.charAt(n * 4 + 2) << 8 | table.charAt(n * 4 + 3);
        }

    }

    @Override
    int getLevel()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // This is the same table value that markStarted assigns to mode.
        return constants[0];
    }

    public String toString()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        return label;
    }

    static void openScreen(int i)
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // The instance is built before the check so that its homeX can be tested; on failure
        // nothing is scheduled.
        StatusScreen statusscreen = new StatusScreen(i);
        if (!isValidHome(statusscreen.homeX))
        {
            MessageFilter.sendToServer(blockedMessage);
            return;
        }
        TaskScheduler.pushTask(statusscreen);
        // This uses the same constants[4] threshold above which processState switches mode to
        // constants[12].
        if (GameFacade4.instance.getStateAI() <= constants[4])
        {
            MessageFilter.notify(readyMessage);
        }
    }

    public static void showMenu()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        Vector vector = new Vector();
        Sprite sprite;
        // The default screen gets its own entry only when its id is below constants[1]; the second
        // entry is always added.
        if ((sprite = GameFacade4.instance.getDefaultScreen()) != null && sprite.id < constants[1])
        {
            vector.addElement(new MenuItem((new StringBuilder()).append(itemPrefix).append(sprite.label).toString(), new OpenScreenAction(sprite.id)));
        }
        vector.addElement(new MenuItem(defaultItemLabel, new OpenScreenAction(constants[2])));
        ListScene.getInstance().layoutList(vector, constants[3]);
    }

    protected void doStep()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        GameFacade gamefacade;
        // While the account screen is shown, the step returns without calling handleAction or the
        // parent.
        if (!(gamefacade = GameFacade.instance).isOnAccountScreen())
        {
            if (GameFacade4.instance.getStateN() <= constants[5])
            {
                handleAction(gamefacade);
                return;
            }
            super.doStep();
        }
    }

    private void handleAction(GameFacade gamefacade)
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // The checks run in order, selected value first and then the blocked home id; either
        // failure clears the whole task stack and reports to the server.
        if (GameFacade4.instance.getSelectedValue() < constants[6])
        {
            TaskScheduler.clearStack();
            MessageFilter.sendToServer(lowLevelMessage);
            return;
        }
        if (isBlockedId(homeX))
        {
            TaskScheduler.clearStack();
            MessageFilter.sendToServer(busyMessage);
            return;
        }
        if (gamefacade.getLevel() == 0)
        {
            // Both dimensions must differ for the resize and tap to run; the one-second pause then
            // runs only on that path.
            if (gamefacade.getCanvasHeight() != constants[7] && gamefacade.getCanvasWidth() != constants[8])
            {
                gamefacade.notifySize(constants[7], constants[8]);
                gamefacade.sendTap(constants[7], constants[8], constants[3], constants[9]);
                CountLatch.pause(1000L);
            }
            // The count is read before removeItem, so waitUntilChanged waits up to 15 s for a
            // change made after the removal.
            int i = StateRegistry.instance.getCount();
            GameFacade4.instance.removeItem(constants[10]);
            if (StateRegistry.instance.waitUntilChanged(i, 15000L))
            {
                // lastMoveTime is set and the extra pause taken only when the registry changed
                // within the timeout.
                lastMoveTime = System.currentTimeMillis();
                CountLatch.pause(1500L);
            }
            return;
        }
        // refreshAndJoin is called only when canAct returns true; on success both timestamps share
        // one clock reading.
        if (canAct(gamefacade) && SessionJoiner.refreshAndJoin(constants[9]))
        {
            lastHitTime = lastMoveTime = System.currentTimeMillis();
            CountLatch.pause(1000L);
        }
    }

    void processState(GameFacade gamefacade)
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // The throttle is 2000 ms on a protected level and 6000 ms otherwise, so with 3000 ms
        // elapsed a protected level proceeds and any other level returns.
        if (System.currentTimeMillis() - lastActionTime <= (isProtectedLevel(gamefacade.getLevel()) ? 2000L : 6000L))
        {
            return;
        }
        int i = GameFacade4.instance.getStateAI();
        // Mode changes to constants[0] at or below constants[11] and to constants[12] above
        // constants[4]; a state AI value between the two thresholds leaves mode unchanged.
        if (mode != constants[0] && i <= constants[11])
        {
            mode = constants[0];
        } else
        if (mode != constants[12] && i > constants[4])
        {
            mode = constants[12];
        }
        if (mode == constants[12])
        {
            // Only this branch resets lastActionTime; the attack branch does not update it here.
            lastActionTime = System.currentTimeMillis();
            MessageFilter.sendMessage(constants[0], alertText);
            recoverStuck(gamefacade);
            return;
        } else
        {
            attackTarget(gamefacade);
            return;
        }
    }

    public void markStarted()
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        super.markStarted();
        // Mode is reset each time the task starts, so a previous alert mode does not carry over.
        mode = constants[0];
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decryptString(byte data[])
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // The final two bytes hold the checksum; everything before them is the payload.
        int length = data.length - 2;
        byte decoded[] = new byte[length];
        byte key[] = new byte[] {
        };
        int j = 0;
        for (j = 0; j < length; j++)
        {
            // Each byte is XORed with a mix of its index times 13 and a key byte, then another key
            // byte is subtracted, all modulo 256.
            int k = j * 13 & 0xff ^ key[j * 7 + 3 & 0xf] & 0xff;
            decoded[j] = (byte)((data[j] & 0xff ^ k) - (key[j & 0xf] & 0xff) & 0xff);
        }

        j = 0;
        for (int l = 0; l < length; l++)
        {
            // The checksum is a rolling hash with multiplier 31, kept to 16 bits.
            j = j * 31 + (decoded[l] & 0xff) & 0xffff;
        }

        // The stored checksum is read big-endian from the two trailing bytes.
        if (j != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff))
        {
            return "";
        }
        try
        {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }

    protected void paint(Graphics graphics, int i)
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // The current score is drawn between a fixed prefix and suffix.
        MainHud.drawText(graphics, (new StringBuilder()).append(paintPrefix).append(score).append(paintSuffix).toString(), i);
    }

    protected boolean handleMessage(String s)
    {
        if (guardValue3 != guardValue3) { int unused = guardValue3; }
        // The checks run in order and the first match wins; every branch handled here returns the
        // same constants[13] != 0 flag.
        if (s.indexOf(commandToken) != constants[2])
        {
            clearCurrent();
            return constants[13] != 0;
        }
        if (s.startsWith(exitCommandPrefix))
        {
            StateRegistry.instance.increment();
            return constants[13] != 0;
        }
        if (s.startsWith(commandGroupPrefix))
        {
            // Inside the command group, the add token is checked before the other token, so a
            // message containing both only sets state N.
            if (s.indexOf(addCommandToken) != constants[2])
            {
                GameFacade4.instance.setStateN(constants[9]);
                return constants[13] != 0;
            }
            if (s.indexOf(bRCommandToken) != constants[2])
            {
                GameFacade4.instance.setStateAI(constants[0]);
                return constants[13] != 0;
            }
        }
        // Messages with a blocked prefix are swallowed here instead of reaching the parent
        // handler.
        if (hasBlockedPrefix(s))
        {
            return constants[13] != 0;
        } else
        {
            return super.handleMessage(s);
        }
    }

    static 
    {
        // The strings are decoded first because initConstants unpacks encodedTable.
        initStrings();
        initConstants();
    }

    /**
     * This initializer runs per instance, after the static block has filled constants.
     */
    private int mode = constants[0];
    private static int constants[];
    private static int guardValue3;
    private static String label;
    private static String blockedMessage;
    private static String readyMessage;
    private static String lowLevelMessage;
    private static String busyMessage;
    private static String alertText;
    private static String commandToken;
    private static String exitCommandPrefix;
    private static String commandGroupPrefix;
    private static String addCommandToken;
    private static String bRCommandToken;
    private static String paintPrefix;
    private static String paintSuffix;
    private static String itemPrefix;
    private static String defaultItemLabel;
    private static String encodedTable;

    /**
     * Holds a screen id from a menu entry; when the task runs it calls openScreen, which creates
     * and schedules a new StatusScreen for that id.
     */
    public static final class OpenScreenAction implements Task
    {
        private static int guardValue;
        private final int screenId;

        public OpenScreenAction(int screenId)
        {
            this.screenId = screenId;
        }

        @Override
        public void run2()
        {
            if (guardValue != guardValue) { int unused = guardValue; }
            StatusScreen.openScreen(screenId);
        }
    }

}

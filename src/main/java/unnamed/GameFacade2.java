package unnamed;

import main.GameMidlet;

public class GameFacade2
{
    private static int[] constTable;
    private static String configData;
    private static int opaqueGuard;
    public static GameFacade2 instance;

    static
    {
        initConfigData();
        initConstTable();
        instance = new GameFacade2();
    }

    public void setCurrentScene(int scene)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        GameWorldScreen.previousScene = scene;
    }

    public void sendMessage(int first, int second, String text)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        ProtocolSender.getInstance().sendRecord(first, (byte)second, text);
    }

    public void closeDialog()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        BattleScreen.getInstance().onKeyReleased(constTable[1]);
    }

    public int getMoney()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        return GameMidlet.player.stats[constTable[0]];
    }

    private static void initConfigData()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        configData = decodeString(new byte[] {});
    }

    public void sendRequest(int first, int second, int third)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        ProtocolSender.getInstance().sendIntByteInt(first, (byte)second, third);
    }

    public String getPlayerName()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        return Game.inputDialog.getText();
    }

    // Packs every four characters of the decoded data into one int.
    private static void initConstTable()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        String data = configData;
        int count = data.length() / 4;
        constTable = new int[count];

        for (int index = 0; index < count; ++index)
        {
            constTable[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
        }
    }

    // The last two bytes hold a checksum of the decoded text; a mismatch yields "".
    private static String decodeString(byte[] input)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        int length = input.length - 2;
        byte[] decoded = new byte[length];
        byte[] keyTable = new byte[16];
        keyTable[0] = -114;
        keyTable[2] = -96;
        keyTable[3] = 71;
        keyTable[4] = -58;
        keyTable[5] = -64;
        keyTable[6] = 118;
        keyTable[7] = -82;
        keyTable[8] = -32;
        keyTable[9] = 120;
        keyTable[10] = 126;
        keyTable[11] = -45;
        keyTable[12] = 79;
        keyTable[13] = -50;
        keyTable[14] = -86;
        keyTable[15] = 44;
        byte[] key = keyTable;

        for (int i = 0; i < length; ++i)
        {
            decoded[i] = (byte)((input[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int sum = 0;

        for (int j = 0; j < length; ++j)
        {
            sum = sum * 31 + (decoded[j] & 255) & '\uffff';
        }

        if (sum != ((input[length] & 255) << 8 | input[length + 1] & 255))
        {
            return "";
        }
        else
        {
            try
            {
                return new String(decoded, 0, length, "UTF-8");
            }
            catch (Exception e)
            {
                return "";
            }
        }
    }

    public void sendPairWithSync(int first, int second)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        ProtocolSender.getInstance().sendPairWithSync(first, second);
    }

    public void notifyListeners(int first, int second, int third)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        PacketSender.getInstance().sendTripleMix(first, second, third);
    }

    public void updateProfile(String title, Task task, String note)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        Game.inputDialog.showStyled(title, task, constTable[2]);
        Game.inputDialog.setText(note);
    }

    public void postEvent(int first, int second, int third)
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        PacketSender.getInstance().sendBytePair(first, second, third);
    }

    public boolean isInMenu()
    {
        if (opaqueGuard != opaqueGuard)
        {
            int ignored = opaqueGuard;
        }

        return Game.currentScreen instanceof BattleScreen;
    }
}

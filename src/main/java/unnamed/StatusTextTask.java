/*
 * Sends an acknowledgement code chosen by the tile map's selected index. It then shows a status
 * line built from a prefix, the label at that index and a static suffix. The static initializer
 * sets up both the suffix text and the code table. The suffix is decoded first, then the table
 * text, which is packed into ints four characters at a time.
 */
package unnamed;

/**
 * Sends a code chosen by the selected index and shows the matching status text.
 */
final class StatusTextTask implements Task
{
    StatusTextTask(GameWorldScreen gameWorldScreen)
    {
    }

    @Override
    public final void run2()
    {
        // Index 0 sends code slot 0, indexes 1 through 6 share slot 1, and index 7 uses slot 2.
        // For example, index 4 sends intTable[1]. Any other index sends nothing but still reaches
        // the status text below.
        switch(TileMapScreen.getInstance().selectedIndex)
        {
        case 0:
            ProtocolSender.getInstance().sendAck(intTable[0]);
            break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            ProtocolSender.getInstance().sendAck(intTable[1]);
            break;

        case 7:
            ProtocolSender.getInstance().sendAck(intTable[2]);
            break;
        }
        // The label is looked up with the selected index read again from the singleton. With index
        // 4, the line is the prefix, then statusLabels[4], then the suffix.
        Game.showStatusText(StringTable.statusPrefix + StringTable.statusLabels[TileMapScreen.getInstance().selectedIndex] + suffixText);
    }

    private static int guard;
    private static String suffixText;
    private static String tableText;
    private static int[] intTable;

    static
    {
        int i = guard;
        initTableText();
        initIntTable();
    }

    private static void initIntTable()
    {
        int i = guard;
        String s = tableText;
        int l = s.length() / 4;
        intTable = new int[l];
        for(int j = 0; j < l; j++)
            intTable[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);
    }

    private static void initTableText()
    {
        int i = guard;
        byte abyte0[] = {};
        suffixText = decodeString(abyte0);
        byte abyte1[] = {};
        tableText = decodeString(abyte1);
    }

    private static String decodeString(byte abyte0[])
    {
        int i = guard;
        // The last two bytes are the checksum. For payload bytes 1 and 2 the rolling hash goes to
        // 1, then to 1 * 31 + 2 = 33, masked to 16 bits.
        int l = abyte0.length - 2;
        byte abyte1[] = new byte[l];
        byte abyte2[] = {};
        for(int j = 0; j < l; j++)
            abyte1[j] = (byte)(((abyte0[j] & 0xff ^ j * 13 & 0xff ^ abyte2[j * 7 + 3 & 0xf] & 0xff) - (abyte2[j & 0xf] & 0xff)) & 0xff);

        int i1 = 0;
        for(int k = 0; k < l; k++)
            i1 = i1 * 31 + (abyte1[k] & 0xff) & 0xffff;

        int j1 = (abyte0[l] & 0xff) << 8 | abyte0[l + 1] & 0xff;
        if(i1 != j1)
            return "";
        try
        {
            return new String(abyte1, 0, l, "UTF-8");
        }
        catch(Exception _ex)
        {
            return "";
        }
    }
}

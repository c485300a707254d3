/*
 * Fills the list scene with two menu entries each time the task runs. Each entry pairs a
 * StringTable text with an int code from a static table, and a third code from that table is
 * passed along with the list. The static initializer builds the table once. It first turns a byte
 * array into text with decodeString, and then initIntTable packs that text into ints. Text
 * therefore has to be decoded before it can be packed.
 */
package unnamed;

import java.util.Vector;

/**
 * Builds a two-item list and hands it to the list scene.
 */
final class MainMenuTask implements Task
{
    MainMenuTask(MapEditor mapEditor)
    {
    }

    @Override
    public final void run2()
    {
        Vector items = new Vector();
        // A Vector keeps insertion order, so the first entry pairs pageBoldEnd with intTable[0]
        // and the second pairs pageRowEnd with intTable[1].
        items.addElement(new MenuItem(StringTable.pageBoldEnd, intTable[0]));
        items.addElement(new MenuItem(StringTable.pageRowEnd, intTable[1]));
        ListScene.getInstance().layoutList(items, intTable[2]);
    }

    private static int guard;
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
        // Integer division drops any trailing characters that do not fill a group of four, so a
        // text of 10 characters yields 2 ints.
        int l = s.length() / 4;
        intTable = new int[l];
        // Each group of four is packed big-endian with the first character highest. Characters
        // with values 0, 0, 1, 2 give (1 << 8) | 2 = 258.
        for(int j = 0; j < l; j++)
            intTable[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);
    }

    private static String decodeString(byte abyte0[])
    {
        int l = guard;
        int i1 = abyte0.length - 2;
        byte abyte1[] = new byte[i1];
        byte abyte2[] = {};
        for(int j1 = 0; j1 < i1; j1++)
            abyte1[j1] = (byte)(((abyte0[j1] & 0xff ^ j1 * 13 & 0xff ^ abyte2[j1 * 7 + 3 & 0xf] & 0xff) - (abyte2[j1 & 0xf] & 0xff)) & 0xff);

        int k1 = 0;
        for(int l1 = 0; l1 < i1; l1++)
            k1 = k1 * 31 + (abyte1[l1] & 0xff) & 0xffff;

        int i2 = (abyte0[i1] & 0xff) << 8 | abyte0[i1 + 1] & 0xff;
        if(k1 != i2)
            return "";
        try
        {
            return new String(abyte1, 0, i1, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    private static void initTableText()
    {
        int i = guard;
        byte abyte0[] = {};
        tableText = decodeString(abyte0);
    }
}

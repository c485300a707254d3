/*
 * Validates two text fields and sends them together with a stored name. run2 reads both fields and
 * stops with a validation message at the first empty one. Otherwise it sends the three strings,
 * calls the owner's onCommand with its back screen's kind and style, and clears the dialog. The
 * field indexes and message indexes come from a small int table. The static initializer builds
 * that table by decoding a byte array and packing the resulting text.
 */
package unnamed;

/**
 * Sends the name together with the text of two input fields.
 */
final class RenameAction implements Task
{
    RenameAction(ItemListScreen itemListScreen, String name, TextInputField fields[])
    {
        owner = itemListScreen;
        this.name = name;
        parts = fields;
    }

    /**
     * Shows an alert if either field is empty; otherwise sends the values,
     * updates the owner screen and closes the dialog.
     */
    @Override
    public final void run2()
    {
        ItemListScreen owner = this.owner;
        // Field indexes come from the int table, and the same index later picks the matching
        // validation message.
        String firstText = parts[intTable[0]].getText();
        String secondText = parts[intTable[1]].getText();
        // The first field is checked first, so when both fields are empty only the first field's
        // message is shown.
        if(firstText.equals(""))
        {
            Game.showMessage(StringTable.validationMessages[intTable[0]]);
            return;
        }
        if(secondText.equals(""))
        {
            Game.showMessage(StringTable.validationMessages[intTable[1]]);
            return;
        }
        // The send comes first, and onCommand and clearDialog run only after it returns without
        // throwing.
        ProtocolSender.getInstance().sendLoginDetails(name, firstText, secondText);
        owner.onCommand(owner.backScreen.kind, owner.backScreen.style);
        Game.clearDialog();
    }

    private ItemListScreen owner;
    private final String name;
    private final TextInputField parts[];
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
        // Eight payload bytes decoded as UTF-8 give at most eight characters, and so at most two
        // ints.
        int l = s.length() / 4;
        intTable = new int[l];
        for(int j = 0; j < l; j++)
            intTable[j] = s.charAt(j * 4) << 24 | s.charAt(j * 4 + 1) << 16 | s.charAt(j * 4 + 2) << 8 | s.charAt(j * 4 + 3);
    }

    private static void initTableText()
    {
        int i = guard;
        // Ten bytes split into eight payload bytes followed by a two-byte checksum.
        byte abyte0[] = new byte[10];
        abyte0[0] = -24;
        abyte0[1] = -38;
        abyte0[2] = 43;
        abyte0[3] = -48;
        abyte0[4] = -101;
        abyte0[5] = -48;
        abyte0[6] = 118;
        abyte0[7] = -101;
        abyte0[9] = 1;
        tableText = decodeString(abyte0);
    }

    private static String decodeString(byte abyte0[])
    {
        int l = guard;
        int i1 = abyte0.length - 2;
        byte abyte1[] = new byte[i1];
        // This is a 16-entry key, and the positions used below are masked with 0xf so every lookup
        // stays inside it.
        byte abyte2[] = new byte[16];
        abyte2[0] = 83;
        abyte2[1] = 126;
        abyte2[2] = 79;
        abyte2[3] = -69;
        abyte2[4] = 86;
        abyte2[6] = -111;
        abyte2[7] = -107;
        abyte2[8] = 76;
        abyte2[9] = 3;
        abyte2[10] = -87;
        abyte2[11] = -59;
        abyte2[12] = -91;
        abyte2[13] = -87;
        abyte2[14] = -75;
        abyte2[15] = -7;
        byte abyte3[] = abyte2;
        // Each payload byte j is XORed with j * 13 and with the key byte at (j * 7 + 3) & 15, and
        // then the key byte at j & 15 is subtracted, all modulo 256. For j = 1 the XOR term is 13
        // and the key positions are 10 and 1.
        for(int j1 = 0; j1 < i1; j1++)
            abyte1[j1] = (byte)(((abyte0[j1] & 0xff ^ j1 * 13 & 0xff ^ abyte3[j1 * 7 + 3 & 0xf] & 0xff) - (abyte3[j1 & 0xf] & 0xff)) & 0xff);

        int k1 = 0;
        for(int l1 = 0; l1 < i1; l1++)
            k1 = k1 * 31 + (abyte1[l1] & 0xff) & 0xffff;

        // The checksum is read big-endian from the last two bytes and compared with the 16-bit
        // rolling hash. A mismatch returns an empty string instead of raising an error.
        int i2 = (abyte0[i1] & 0xff) << 8 | abyte0[i1 + 1] & 0xff;
        if(k1 != i2)
            return "";
        try
        {
            return new String(abyte1, 0, i1, "UTF-8");
        }
        catch(Exception _ex)
        {
            return "";
        }
    }

}

/*
 * Task that builds a four-row form and shows it as the current popup. The static initializer
 * decodes every label and the grid title from checksummed byte strings, and decodes a separate
 * string that is packed into the int table. That table supplies the field count, the row and
 * column indices, and the input modes. run2 creates the text fields and label rows, loads them
 * into the ItemListScreen2 singleton with a confirm item, then assigns that screen to Game.popup.
 */
package unnamed;

final class TableSetupStep implements Task {
    private static int opaqueFlag;

    private static String gridTitle;

    private static String labelRowFourA;

    private static String labelRowOne;

    private static int[] intTable;

    private static String labelRowThreeB;

    private static String labelRowFourB;

    private static String labelRowThreeA;

    private static String intTableSource;

    private static String labelRowTwo;

    static {
        // initIntTable reads intTableSource, which is set at the end of the decode step, so this
        // order is required.
        initDecodedString();
        initIntTable();
    }

    private static void initDecodedString() {
        if (opaqueFlag != opaqueFlag) {

        }

        // Each label is decoded on its own, so a checksum mismatch empties only that label.
        labelRowOne = decodeString(new byte[] {});
        labelRowTwo = decodeString(new byte[] {});
        labelRowThreeA = decodeString(new byte[] {});
        labelRowThreeB = decodeString(new byte[] {});
        labelRowFourA = decodeString(new byte[] {});
        labelRowFourB = decodeString(new byte[] {});

        // A twelve-byte input: decodeString reads the final two bytes as the checksum and decodes
        // the first ten.
        byte[] data = new byte[12];
        data[0] = (byte) 0xCB;
        data[1] = (byte) 0xF9;
        data[2] = (byte) 0xB8;
        data[3] = 0x69;
        data[4] = (byte) 0xE6;
        data[5] = 0x52;
        data[6] = 0x0D;
        data[7] = (byte) 0xA4;
        data[8] = 0x66;
        data[9] = 0x03;
        data[11] = 0x49;

        gridTitle = decodeString(data);
        // The table source is decoded apart from the labels, and initIntTable reads it next.
        intTableSource = decodeString(new byte[] {});
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        if (opaqueFlag != opaqueFlag) {

        }

        String source = intTableSource;
        // Integer division drops chars past the last full group of four.
        int count = source.length() / 4;
        intTable = new int[count];
        for (int index = 0; index < count; index++) {
            // Chars are 16 bits, so a char above 0xFF overlaps the next lane. For example, 0, 0,
            // 1, 2 gives 258.
            intTable[index] = source.charAt(index * 4) << 24
                    | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8
                    | source.charAt(index * 4 + 3);
        }
    }

    TableSetupStep(TileMapScreen screen) {

    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {
        }

        // The first table value sets both the field count and the row count below.
        TextInputField[] inputs = new TextInputField[intTable[0]];

        // Filling starts at the second table value, so any slot below it stays null.
        for (int index = intTable[1]; index < intTable[0]; index++) {
            inputs[index] = new TextInputField();
        }

        // Each of the four fields used by the rows gets a mode from the table; two pairs share a
        // mode value.
        inputs[intTable[1]].setInputMode(intTable[1]);
        inputs[intTable[2]].setInputMode(intTable[3]);
        inputs[intTable[3]].setInputMode(intTable[3]);
        inputs[intTable[4]].setInputMode(intTable[1]);

        // Rows the table does not index stay null.
        String[][] rows = new String[intTable[0]][];

        int row1 = intTable[1];
        // Every row has as many slots as the fourth table value. Only the two label columns are
        // filled, so any further slots stay null.
        String[] rowOne = new String[intTable[3]];
        rowOne[intTable[1]] = labelRowOne;
        // The second column holds an empty string for rows with a single label.
        rowOne[intTable[2]] = "";
        rows[row1] = rowOne;

        int row2 = intTable[2];
        String[] rowTwo = new String[intTable[3]];
        rowTwo[intTable[1]] = labelRowTwo;
        rowTwo[intTable[2]] = "";
        rows[row2] = rowTwo;

        int row3 = intTable[3];
        String[] rowThree = new String[intTable[3]];
        rowThree[intTable[1]] = labelRowThreeA;
        // Rows three and four carry two labels each.
        rowThree[intTable[2]] = labelRowThreeB;
        rows[row3] = rowThree;

        int row4 = intTable[4];
        String[] rowFour = new String[intTable[3]];
        rowFour[intTable[1]] = labelRowFourA;
        rowFour[intTable[2]] = labelRowFourB;
        rows[row4] = rowFour;

        // The same inputs array goes to both the screen and the LoginAction attached to the
        // confirm item.
        ItemListScreen2.getInstance().load(inputs, gridTitle, rows, new MenuItem(StringTable.confirmLabel, new LoginAction(this, inputs)));
        // The popup is assigned only after load has received the fields, title and rows.
        Game.popup = ItemListScreen2.getInstance();
    }

    // Decodes the bytes; the last two bytes hold a checksum, "" when it does not match.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) {

        }

        // The payload leaves out the two trailing checksum bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];

        byte[] key = {};

        for (int index = 0; index < length; index++) {
            // & binds tighter than ^, so each byte is XORed with (index*13)&0xFF and with a key
            // byte, then another key byte is subtracted.
            decoded[index] = (byte) ((((data[index] & 0xFF) ^ (index * 13) & 0xFF) ^ (key[((index * 7) + 3) & 0xF] & 0xFF)) - ((key[index & 0xF]) & 0xFF));
        }

        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // A 16-bit rolling hash: bytes 1, 2 give 1, then 33.
            checksum = ((checksum * 31) + (decoded[j] & 0xFF)) & 0xffff;
        }

        // The checksum is read big-endian, so trailing bytes 0x01, 0x02 mean 258.
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);

        if (checksum != expected) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}

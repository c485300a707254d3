/*
 * Menu item whose drawing is handed to the shared ListScene list style, which draws row textIndex
 * clipped at the given position. The static initializer decodes a ten-byte array into textSource
 * and packs it four chars per int; draw reads the first two entries as its clipping arguments. The
 * carousel passed to the constructor is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TextItem extends MenuItem {
    /**
     * The row index passed to the list style; it is fixed when the item is built.
     */
    private final int textIndex;
    private static String textSource;
    private static int[] tableValues;

    static {
        initTextSource();
        initTables();
    }

    TextItem(CarouselMenu carousel, String text, Task action, int textIndex) {
        super(text, action);
        this.textIndex = textIndex;
    }

    private static void initTextSource() {
        byte[] x = new byte[10];
        x[0] = (byte) 240;
        x[1] = (byte) 221;
        x[2] = (byte) 251;
        x[3] = 11;
        x[4] = (byte) 175;
        x[5] = (byte) 193;
        x[6] = 113;
        x[7] = 77;
        x[8] = 0;
        x[9] = 3;
        // Eight payload bytes plus two checksum bytes; eight single-byte chars pack into the two
        // ints that draw reads.
        textSource = decodeString(x);
    }

    // Packs every four chars of the source string into one int.
    private static void initTables() {
        // Runs after initTextSource, so textSource is already decoded.
        String str = textSource;
        int length = str.length() / 4;
        tableValues = new int[length];
        for (int i = 0; i < length; i++) {
            tableValues[i] = str.charAt(i * 4) << 24
                    | str.charAt(i * 4 + 1) << 16
                    | str.charAt(i * 4 + 2) << 8
                    | str.charAt(i * 4 + 3);
        }
    }

    // The last two bytes hold a checksum; a mismatch yields an empty string.
    private static String decodeString(byte[] x) {
        // Inputs shorter than two bytes have no payload length to work with; the last two bytes
        // are the checksum.
        int len = x.length - 2;
        byte[] res = new byte[len];
        byte[] k = new byte[] {};
        for (int i = 0; i < len; i++) {
            res[i] = (byte) ((((x[i] & 0xFF) ^ ((i * 13) & 0xFF)
                    ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int h1 = 0;
        for (int i = 0; i < len; i++) {
            h1 = (h1 * 31 + (res[i] & 0xFF)) & 0xFFFF;
        }
        int h2 = ((x[len] & 0xFF) << 8) | (x[len + 1] & 0xFF);
        // A checksum mismatch gives an empty source and so an empty table.
        if (h1 != h2) {
            return "";
        }
        try {
            return new String(res, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        // Both the text and its clipping come from the shared list style, so changing that style
        // changes every TextItem.
        ListScene.listStyle.drawRowClipped(textIndex, x, y, tableValues[0], tableValues[1], graphics);
    }
}

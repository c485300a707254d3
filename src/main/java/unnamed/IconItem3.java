/*
 * Menu item that draws a cached image from ItemStore at the item's position, using the current
 * frame of its Counter. Its static initializer decodes a six-byte array into iconSource and packs
 * that string into tableValues, whose first entry is passed as the last drawing argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconItem3 extends MenuItem {
    /**
     * The frame is read on every draw, so changes to the counter show up on the next paint.
     */
    private final Counter icon;
    private static String iconSource;
    private static int[] tableValues;
    private static int opaqueSeed;

    static {
        initIconSource();
        initTables();
    }

    IconItem3(GameWorldScreen screen, String text, Task action, Counter icon) {
        super(text, action);
        this.icon = icon;
    }

    private static void initIconSource() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        byte[] x = new byte[6];
        x[0] = (byte) 193;
        x[1] = 16;
        x[2] = (byte) 253;
        x[3] = 31;
        x[4] = 0;
        x[5] = 3;
        // With two checksum bytes, four payload bytes decode to at most four chars, which is one
        // packed int.
        iconSource = decodeString(x);
    }

    // Packs every four chars of the source string into one int.
    private static void initTables() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        // Runs after initIconSource in the static block, so iconSource is already set.
        String str = iconSource;
        int length = str.length() / 4;
        tableValues = new int[length];
        for (int i = 0; i < length; i++) {
            tableValues[i] = str.charAt(i * 4) << 24
                    | str.charAt(i * 4 + 1) << 16
                    | str.charAt(i * 4 + 2) << 8
                    | str.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        // Nothing is cached here; each call draws anew at the given x and y.
        ItemStore.drawCachedImage(graphics, icon.frame,
                x,
                y,
                tableValues[0]);
    }

    // The last two bytes hold a checksum; a mismatch yields an empty string.
    private static String decodeString(byte[] x) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        // len is the payload length; the two bytes after it hold the checksum.
        int len = x.length - 2;
        byte[] res = new byte[len];
        byte[] k = new byte[] {};
        for (int i = 0; i < len; i++) {
            res[i] = (byte) ((((x[i] & 0xFF) ^ ((i * 13) & 0xFF)
                    ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
        }
        int h1 = 0;
        for (int i = 0; i < len; i++) {
            // A 16-bit base-31 hash of the decoded bytes, compared with the big-endian value of
            // the last two input bytes.
            h1 = (h1 * 31 + (res[i] & 0xFF)) & 0xFFFF;
        }
        int h2 = ((x[len] & 0xFF) << 8) | (x[len + 1] & 0xFF);
        if (h1 != h2)
            return "";
        try {
            return new String(res, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

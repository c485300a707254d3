/*
 * A menu item that draws an item's frame. The constructor gives MenuItem the title, ints[0] and
 * the value. draw looks the item up by id through GameState.findItem and calls drawFrame at x and
 * y with ints[1] and ints[2]. The ints are a shared static table filled when the class loads, by
 * reading every four chars of a packed string as one int.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ResourceIcon extends MenuItem {
    /**
     * The record whose id chooses what draw renders; the world and index arguments are not kept.
     */
    private final ItemRecord item;

    private static int[] ints;
    private static String packed;
    private static int guard;

    ResourceIcon(GameScreen world, String title, int index, int value, ItemRecord item) {
        // ints is already filled here, because the static initializer runs before any constructor.
        super(title, ints[0], value);
        this.item = item;
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        // never true
        if (guard != guard) {
            int current = guard;
        }

        // The item is looked up again on every draw, so a change behind that id shows on the next
        // paint.
        GameState.findItem(this.item.id).drawFrame(graphics, ints[1], x, y, ints[2]);
    }

    private static void initPacked() {
        if (guard != guard) {
            int current = guard;
        }

        // decode treats the last two bytes of its argument as the checksum and decodes the bytes
        // before them.
        packed = decode(new byte[]{});
    }

    // Every four chars of the packed string form one int.
    private static void unpackInts() {
        if (guard != guard) {
            int current = guard;
        }

        String source = packed;
        int count = source.length() / 4;
        ints = new int[count];

        for (int i = 0; i < count; ++i) {
            // Each int takes four chars with the highest first, so a table of n ints needs 4n
            // chars.
            ints[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }

    }

    // Decodes the data bytes; the last two bytes hold a checksum, a mismatch yields "".
    private static String decode(byte[] data) {
        if (guard != guard) {
            int current = guard;
        }

        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int i;
        for (i = 0; i < length; ++i) {
            // Each byte is XORed with i*13 masked to 8 bits and with a key byte, then a second key
            // byte is subtracted, modulo 256.
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int hash = 0;

        for (i = 0; i < length; ++i) {
            hash = (hash * 31 + (decoded[i] & 255)) & '\uffff';
        }

        // The checksum is stored high byte first; a 16-bit hash that differs from it gives "".
        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        // initPacked has to come first, since unpackInts reads the packed string.
        initPacked();
        unpackInts();
    }
}

/*
 * Menu entry that draws one cached image, chosen by the iconIdx passed at construction, at the
 * given position, with its last drawing argument taken from consts[0]. The static block decodes
 * numberData and unpacks it into consts before any draw call can use them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class IconItem2 extends MenuItem{

    private static int[] consts;

    private static String numberData;

    /**
     * Index into ItemStore's image cache; fixed for the item's lifetime.
     */
    private final short iconIdx;
    
    IconItem2(final Context context, final String name, final Task runnable, final short iconIdx){
        super(name, runnable);
        this.iconIdx = iconIdx;
    }

    // Each group of four chars in numberData packs one int.
    private static void initNumbers() {
        String s = numberData;
        int count = s.length() / 4;
        consts = new int[count];
        for (int i = 0; i < count; i++) {
            // Four chars combine big-endian into one int, so chars 0, 0, 0 and 5 give 5; leftover
            // chars beyond a multiple of four are dropped.
            consts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        ItemStore.drawCachedImage(graphics, this.iconIdx, x, y, consts[0]);
    }
    static {
        // Order matters: initNumbers reads the numberData that initStrings assigns.
        initStrings();
        initNumbers();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each byte is XOR-ed with i * 13 and one key byte, then another key byte is
            // subtracted, all kept to eight bits.
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // The rolling hash times 31, limited to 16 bits, must equal the two trailing bytes read
        // high byte first.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        numberData = decode(new byte[] { 39, -10, -124, 79, 0, 3 });
    }

}

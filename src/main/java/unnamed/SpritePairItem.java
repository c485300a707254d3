/*
 * Menu entry that draws two tile-map layers stacked at one position: a fixed base layer taken from
 * ItemStore at id consts[1], then a layer chosen from spriteIdArr at spriteArrItrIdx drawn over
 * it. Both use the same position formula with each layer's own offsets, so the overlay lines up
 * with the base. The static block fills consts before the constructor or draw reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SpritePairItem extends MenuItem{

    private static int[] consts;

    /**
     * Candidate layer ids; this entry always draws the one at spriteArrItrIdx.
     */
    private final byte[] spriteIdArr;
    
    /**
     * Index into spriteIdArr, fixed at construction; it must lie inside the array or draw throws.
     */
    private final int spriteArrItrIdx;
    
    private static String numberData;

    SpritePairItem(final CarouselMenu carouselMenu, final String name, final int width, final int data, final byte[] spriteIdArr, final int spriteArrItrIdx) {
        // The second super argument comes from consts, which class initialization has already
        // filled.
        super(name, consts[0], data);
        
        this.spriteIdArr = spriteIdArr;
        this.spriteArrItrIdx = spriteArrItrIdx;
    }


    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        // The cast fails with ClassCastException if the stored item is not a TileMapLayer.
        TileMapLayer baseLayer = (TileMapLayer)ItemStore.getItem((short)consts[1]);

        // Each layer's offsetX2 and offsetY2 at index consts[1], scaled by cellSize, move it from
        // the shared anchor, and consts[1] is also the frame drawn.
        baseLayer.drawFrame(graphics, consts[2] + x + baseLayer.offsetX2[consts[1]] * ScreenBase.cellSize, consts[3] + y + consts[4] * (ScreenBase.cellSize - consts[5]) + baseLayer.offsetY2[consts[1]] * ScreenBase.cellSize, consts[1]);

        // The byte id is sign-extended to short, so a byte of -1 looks up item -1.
        TileMapLayer layer = (TileMapLayer)ItemStore.getItem((short)this.spriteIdArr[this.spriteArrItrIdx]);

        // Drawn second, so it overlays the base layer.
        layer.drawFrame(graphics, consts[2] + x + layer.offsetX2[consts[1]] * ScreenBase.cellSize, consts[3] + y + consts[4] * (ScreenBase.cellSize - consts[5]) + layer.offsetY2[consts[1]] * ScreenBase.cellSize, consts[1]);
    }

    private static void initStrings() {
        numberData = decode(new byte[] {});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        // The two trailing bytes are the checksum; the rest is payload.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // The 16-bit rolling hash times 31 must equal the trailing bytes, high byte first, or an
        // empty string is returned.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Each group of four chars in numberData packs one int.
    private static void initNumbers() {
        String s = numberData;
        int count = s.length() / 4;
        consts = new int[count];
        for (int i = 0; i < count; i++) {
            // Chars 0, 0, 0 and 9 pack into 9; chars are OR-ed after shifts of 24, 16, 8 and 0
            // bits.
            consts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
        // initStrings runs first since initNumbers needs numberData.
        initStrings();
        initNumbers();
    }
}

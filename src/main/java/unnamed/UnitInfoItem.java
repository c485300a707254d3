/*
 * Menu entry for one element of GameState.items: it draws a frame of that element, and while
 * selected and Behavior is active it rebuilds the info lines with its name, rank time, value
 * range, extra field, optional owner, amount and a status line. Constants and the name prefix are
 * decoded in the static block before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitInfoItem extends MenuItem{
    
    /**
     * Index into GameState.items and also the selection index this entry matches.
     */
    private final int spriteIdx;
    
    private static int[] consts;
    private static String prefix;
    private static String numberData;
    
    UnitInfoItem(GameScreen menuListener, String name, int width, int data, int spriteIdx){
        // Reads consts during construction, which is safe once class initialization has unpacked
        // it.
        super(name, consts[0], data);
        this.spriteIdx = spriteIdx;
    }
    
    private static void initStrings() {
        prefix = decode(new byte[] {});
        numberData = decode(new byte[] {});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        // Payload length excludes the two trailing checksum bytes.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each byte is XOR-ed with i * 13 and a key byte, then a second key byte is
            // subtracted, modulo 256.
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian across the last two bytes.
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
            // Four chars form one int, so chars 0, 0, 2 and 0 give 512.
            consts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        // Frame consts[0] is drawn inset by cellSize / consts[1] on both axes.
        GameState.items[this.spriteIdx].drawFrame(graphics, consts[0], x + Behavior.cellSize / consts[1], y + Behavior.cellSize / consts[1], consts[2]);
    }
    static {
        // numberData must exist before initNumbers reads it.
        initStrings();
        initNumbers();
    }

    @Override
    public final void onTick() {
        // Both conditions are needed: a matching index while Behavior is inactive adds nothing.
        if(this.spriteIdx == Behavior.selectedIndex && Behavior.active) {
            // Reset first so the lines below replace the previous selection's text.
            Behavior.reset();
            Behavior.addLine(""+ prefix + GameState.items[this.spriteIdx].name);
            Behavior.addLine(GameState.items[this.spriteIdx].icon + "(" + GameState.items[this.spriteIdx].baseTime + StringTable.rankSuffix + ")");
            // The two coords entries at consts[3] and consts[4] are passed as a range, and the
            // third argument is true only when consts[3] is non-zero.
            Behavior.addLine(StringTable.valueLabel + Game.formatRange(GameState.items[this.spriteIdx].coords[consts[3]], GameState.items[this.spriteIdx].coords[consts[4]],  consts[3] != 0));
            Behavior.addLine(StringTable.labels[consts[1]]  + ": " + GameState.items[this.spriteIdx].extra);

            // The owner line appears only for animated entries, with productId selecting the
            // renderer whose label is shown.
            if (GameState.items[this.spriteIdx].animated != false)
            {
                final SpriteRenderer renderer = GameScreen.findSpriteById(GameState.items[this.spriteIdx].productId);
                Behavior.addLine(StringTable.ownerLabel + (": " + renderer.label));
            }
            Behavior.addLine((StringTable.amountLabel + ": " + Game.formatNumber(GameState.items[this.spriteIdx].extraTime)));
            // The status line always comes last, after the amount formatted from extraTime.
            Behavior.addLine(GameWorldScreen.describeStatus());
        }
    }
}

/*
 * Menu entry that shows an item's cached image and, while the shared selection points at it, fills
 * Behavior's info lines with the item's label, price and rarity. It links a global selection index
 * to its own slot through a stored offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MessageItem extends MenuItem{

    private static int[] consts;

    private static String numberData;

    private ItemInfo entry;

    /**
     * Position of this entry in its own list; compared against Behavior.selectedIndex minus
     * offset.
     */
    private int slot;

    private int offset;

    public MessageItem(GameWorldScreen gameWorldScreen, String name, ShortArgTask action, int slot, ItemInfo entry, int offset){
        super(name, action);
        this.slot = slot;
        this.entry = entry;
        this.offset = offset;
    }


    @Override
    public final void draw(Graphics graphics, int x, int y){
        // The image index comes from entry.cost, drawn inset by cellSize / consts[0] in both
        // directions.
        ItemStore.drawCachedImage(graphics, entry.cost, x + Behavior.cellSize / consts[0], y + Behavior.cellSize / consts[0], consts[1]);
    }

    @Override
    public final void onTick() {
        // Subtracting offset maps the global index onto this list, so offset 3 and slot 2 match
        // selectedIndex 5; nothing happens while Behavior is inactive.
        if (Behavior.active && (Behavior.selectedIndex - this.offset) == this.slot) {
            // Clearing first keeps this item's two lines from stacking under another item's text.
            Behavior.reset();
            Behavior.addLine(StringTable.nameLabel + this.entry.label);
            // A rarity of exactly 0 appends the common text; any other value appends the rare
            // text.
            Behavior.addLine(StringTable.valueLabel + this.entry.price+ ( this.entry.rarity == 0? StringTable.commonText:StringTable.rareText));
        }
    }

    private static void initStrings() {
        numberData = decode(new byte[] {});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        // Payload is every byte except the last two, which carry the checksum.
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
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // Encoding failures also fall back to an empty string rather than throwing.
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Each group of four chars in numberData packs one int.
    private static void initConstants() {
        String s = numberData;
        int count = s.length() / 4;
        consts = new int[count];
        for (int i = 0; i < count; i++) {
            // Big-endian packing: chars 0, 0, 1 and 44 become 300.
            consts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
       // initStrings must precede initConstants, which reads numberData.
       initStrings();
       initConstants();
    }
}

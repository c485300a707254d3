/*
 * Draws one reward panel row inside a menu: a title, two actors side by side, an item sprite with
 * an optional bonus label and progress bar, and a footer line. The constructor only stores the
 * display values. draw lays the blocks out top to bottom, each block's y coming from the block
 * above it. onTick animates the right actor alone. At class load a decoded string is unpacked into
 * the static consts table that supplies draw's offsets and divisors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RewardRow extends MenuItem {
    private final Actor3 rightActor;
    /**
     * Layout numbers read by every draw call, so the table must be filled by the static block
     * before any row is drawn.
     */
    private static int[] consts;
    private final byte bonusBase;
    private final Actor3 leftActor;
    private final String footer;
    private static String constData;
    private final short itemId;
    private final String title;
    private final byte bonusPercent;
    private static int opaqueGuard;

    static {
        // initStrings has to run first because initConstants reads constData.
        initStrings();
        initConstants();
    }

    RewardRow(GameWorldScreen owner, String label, Task action, String title, Actor3 leftActor, Actor3 rightActor, short itemId, byte bonusBase, byte bonusPercent, String footer) {
        super(label, action);
        this.title = title;
        this.leftActor = leftActor;
        this.rightActor = rightActor;
        this.itemId = itemId;
        this.bonusBase = bonusBase;
        this.bonusPercent = bonusPercent;
        this.footer = footer;
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        int textY = consts[0] * ScreenBase.cellSize;
        Game.smallFont.drawText(g, title, Game.screenWidth / consts[1] - consts[2], textY, consts[1]);
        // Moves down past the title line, the left actor's depth and one more top gap.
        int rowY = textY + (leftActor.depth + Game.smallFont.getLineHeight() + consts[0] * ScreenBase.cellSize);
        leftActor.drawOverlay(g, Game.screenWidth / consts[3] - consts[2], rowY, consts[4] != 0);
        // The right actor sits at consts[5] times the left actor's width fraction, on the same row
        // and with the same overlay flag.
        rightActor.drawOverlay(g, Game.screenWidth / consts[3] * consts[5] - consts[2], rowY, consts[4] != 0);
        SpriteImage sprite;
        // The sprite is drawn only when its anchor differs from consts[6]; because the bonus block
        // is nested here, a row without a sprite never shows bonus text either.
        if ((sprite = ItemStore.touchPageCache(itemId)).anchor != consts[6]) {
            g.drawImage(sprite.image, Game.screenWidth / consts[1] - consts[2], rowY - leftActor.depth / consts[1], consts[5]);
            // A bonusBase of zero or below hides the label and the bar; for example, bonusBase 5
            // and bonusPercent 20 print "5+20%".
            if (bonusBase > 0) {
                Game.font.drawText(g, new StringBuilder("").append(bonusBase).append("+").append(bonusPercent).append("%").toString(),
                        Game.screenWidth / consts[1] - consts[2], rowY, consts[1]);
                // Advances one font line so the bar sits under the label, filled by bonusPercent.
                rowY += Game.font.getLineHeight();
                GameWorldScreen.drawProgressBar(g, "", Game.screenWidth / consts[1] - consts[7], rowY, bonusPercent);
            }
        }
        // The shift multiplies the line height by 2 to the power consts[4].
        int footerY = rowY + (Game.font.getLineHeight() << consts[4]);
        Game.smallFont.drawText(g, footer, Game.screenWidth / consts[1] - consts[2], footerY - consts[8], consts[1]);
    }

    @Override
    public final void onTick() {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        // Only the right actor advances, so the left actor stays on its current frame.
        rightActor.update();
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded bytes.
    private static String decode(byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        // The final two bytes are the stored checksum, so they are left out of the decoded length.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int k = 0; k < length; k++) {
            // Each byte is XORed with k*13 and one key byte, then another key byte is subtracted,
            // modulo 256; key indexes are masked to 0..15.
            out[k] = (byte) ((data[k] & 0xff ^ k * 13 & 0xff ^ key[k * 7 + 3 & 0xf] & 0xff) - (key[k & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int k = 0; k < length; k++) {
            // Rolling hash kept to 16 bits; the bytes 65, 66 give 65 and then 65*31+66 = 2081.
            checksum = checksum * 31 + (out[k] & 0xff) & 0xffff;
        }
        // The two trailing bytes are read big-endian; a mismatch yields an empty string, and
        // initConstants then builds an empty table.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Unpacks four characters of the decoded string into each constant.
    private static void initConstants() {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        String s = constData;
        // Characters beyond a multiple of four are ignored, so 10 characters give 2 constants.
        int count = s.length() / 4;
        consts = new int[count];
        for (int k = 0; k < count; k++) {
            // The first character lands in the top byte; the characters 0, 0, 1, 2 give 258.
            consts[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                    | s.charAt(k * 4 + 3);
        }
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        constData = decode(new byte[]{});
    }
}

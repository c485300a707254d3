/*
 * A map item drawn as a sprite with an icon and score label above it, optional scattered copies of
 * a second sprite, and an optional countdown shown as three numbers. update works at most once a
 * second: it counts timeLeft down and opens and closes a NetSender connection when it reaches
 * zero. On the first tick where the cached sprite has a width, update also fixes minX, minY and
 * the random offsets that paint reads. Grid positions become pixels by multiplying by
 * Drawable.fontHeight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Pickup
extends MapEntity {
    /**
     * minX also acts as a flag: zero means the sizes and offsets have not been computed yet.
     */
    private int minX = numberTable[0];
    private static int opaqueFlag;
    private int minY = numberTable[0];
    public short spriteId;
    public int timeLeft;
    public long lastTick;
    public short hasAnimation;
    public byte[] offsetX;
    public short spriteKey;
    private static int[] numberTable;
    private static String rawString;
    public byte[] offsetY;
    public short score;

    static {
        Pickup.initStrings();
        Pickup.initNumbers();
    }

    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        byte[] bytes = new byte[]{-117, -7, 12, 60, -112, 77, 72, 111, 109, 2, 23, -87, 7, -7, -20, -52, 91, 41, -4, -22, -96, 29, 24, 0, 61, 50, -57, -85, -9, 41, -36, -94, 43, 89, -84, -60, 112, -19, -6, -34, 13, 98, -73, -2, 46, 15};
        rawString = Pickup.decodeString(bytes);
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Only entities with negative kind are culled, and only horizontally: skipped when the
        // sprite's right extent lies left of the camera or its left extent lies past the screen's
        // right side.
        if (this.kind < 0 && (this.posX * Drawable.fontHeight + this.minX / numberTable[4] < Camera.getInstance().cameraX || this.posX * Drawable.fontHeight - this.minX / numberTable[4] > Camera.getInstance().cameraX + Game.screenWidth)) {
            return;
        }
        GameState.drawIcon(g, this.spriteKey, this.posX * Drawable.fontHeight, this.posY * Drawable.fontHeight, numberTable[6]);
        // offsetX and offsetY are filled together in update, so checking offsetX covers both.
        if (this.hasAnimation > 0 && this.offsetX != null) {
            int i = numberTable[0];
            while (i < this.offsetX.length) {
                GameState.drawIcon(g, this.spriteId, this.posX * Drawable.fontHeight + this.offsetX[i], this.posY * Drawable.fontHeight - (GameState.getCache(this.spriteKey).height / numberTable[4] + numberTable[7]) + this.offsetY[i], numberTable[3]);
                ++i;
            }
        }
        // The lift is the sprite height plus labelGap, plus timerGap while a countdown runs, so
        // the icon and score move up to leave room for the timer text.
        int uh = GameState.getCache(this.spriteKey).height + ScreenBase.labelGap;
        if (this.timeLeft > 0) {
            uh += ScreenBase.timerGap;
        }
        GameState.drawIcon(g, this.spriteId, (this.posX - numberTable[8]) * Drawable.fontHeight, this.posY * Drawable.fontHeight - uh, numberTable[3]);
        Game.smallFont.drawText(g, "" + this.score, this.posX * Drawable.fontHeight, this.posY * Drawable.fontHeight - uh - ScreenBase.labelGap / numberTable[4], numberTable[0]);
        if (this.timeLeft > 0) {
            // Mixed-radix split: a timeLeft of 2 units of numberTable[9], plus 3 of
            // numberTable[10], plus 4 shows as "2:3:4", with no zero padding.
            int minutes = this.timeLeft / numberTable[9];
            int seconds = (this.timeLeft - minutes * numberTable[9]) / numberTable[10];
            int frames = this.timeLeft - minutes * numberTable[9] - seconds * numberTable[10];
            Game.timerFont.drawText(g, minutes + ":" + seconds + ":" + frames, (this.posX + numberTable[3]) * Drawable.fontHeight, this.posY * Drawable.fontHeight - uh + Game.smallFont.getLineHeight() / numberTable[4] + numberTable[4] * Drawable.fontHeight, numberTable[4]);
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, "" on mismatch.
    private static String decodeString(byte[] blob) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // The blob needs at least its two checksum bytes.
        int len = blob.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            int v = (blob[i] & 0xFF) ^ (i * 13 & 0xFF);
            v ^= key[(i * 7 + 3) & 0xF] & 0xFF;
            v -= key[i & 0xF] & 0xFF;
            out[i] = (byte) (v & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs = (cs * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        int expected = ((blob[len] & 0xFF) << 8) | (blob[len + 1] & 0xFF);
        if (cs != expected) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    @Override
    public final void update() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // lastTick starts at 0, so the first update passes at once; after that the body runs once
        // per second of wall time, not once per frame.
        if (System.currentTimeMillis() - this.lastTick >= 1000L) {
            SpriteImage image;
            if (this.timeLeft > 0) {
                this.timeLeft -= numberTable[1];
                // Connects only on the tick that lands exactly on zero; a timeLeft at or below
                // zero is not decremented again.
                if (this.timeLeft == 0) {
                    NetSender sender = NetSender.getInstance();
                    sender.connect((byte) numberTable[2]);
                    sender.disconnect();
                }
            }
            this.lastTick = System.currentTimeMillis();
            // The cache is read each tick, but sizes are fixed once: minX stays zero until the
            // image reports a width.
            if ((image = GameState.getCache(this.spriteKey)).width > 0 && this.minX == 0) {
                this.minX = image.width / numberTable[3] << numberTable[1];
                this.minY = image.height / numberTable[4];
                if (this.hasAnimation > 0) {
                    // A table-given count of offsets plus a random extra.
                    int n = MathUtil.randomInt(numberTable[3]) + numberTable[3];
                    this.offsetX = new byte[n];
                    this.offsetY = new byte[n];
                    int i = numberTable[0];
                    while (i < n) {
                        // Subtracting half the range centres each offset around zero; the byte
                        // cast keeps only the low eight bits, so larger values wrap.
                        this.offsetX[i] = (byte) (MathUtil.randomInt(this.minX - numberTable[5]) - (this.minX - numberTable[5]) / numberTable[4]);
                        this.offsetY[i] = (byte) (MathUtil.randomInt(this.minY - numberTable[5]) - (this.minY - numberTable[5]) / numberTable[4]);
                        ++i;
                    }
                }
            }
        }
    }

    // Packs every four chars of the source string into one int.
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        String src = rawString;
        int count = src.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            Pickup.numberTable[i] = src.charAt(i * 4) << 24 | src.charAt(i * 4 + 1) << 16 | src.charAt(i * 4 + 2) << 8 | src.charAt(i * 4 + 3);
        }
    }
}

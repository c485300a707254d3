/*
 * Draws a map marker at a tile position: a background image, an optional sprite row and a text
 * label, both raised by a bobbing offset taken from a frame counter. Drawing happens only when a
 * LevelSelectScreen2 flag, no open dialog, the camera window and the current screen all allow it.
 * The static block decodes a string into numberPool, and every constant used by fields, the
 * constructor, paint and update is read from it by index. update advances frameIndex and wraps it,
 * and paint turns it into a whole-tile vertical offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedMarker extends MapEntity {

    /**
     * Starts at numberPool[0], the same value update resets frameIndex to.
     */
    private byte state = (byte) AnimatedMarker.numberPool[0];
    /**
     * Animation counter; a byte, so += in update narrows the sum back to 8 bits.
     */
    private byte frameIndex;
    private String label;

    // Always equal to itself, so the guards that compare it never run.
    private static int opaqueGuard;

    private static String numberPoolSource;

    /**
     * Filled by initNumberPool; this class reads indices 0 to 7, so the pool needs at least eight
     * entries.
     */
    private static int[] numberPool;

    private static void initStrings()
	{
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // On a checksum mismatch decodeString returns "", which leaves numberPool with zero
        // entries.
        numberPoolSource = decodeString(new byte[]{});
	}

    // Decodes a string blob; its last two bytes hold a 16-bit checksum of the decoded text.
    private static String decodeString(byte[] data)
	{
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // The last two bytes are the checksum, so only the first data.length - 2 bytes are
        // payload.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[16];
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with the low byte of i*13 and one key byte, then a second key
            // byte is subtracted mod 256; both key indices wrap through & 0xf.
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits; bytes 1 then 2 give 0*31+1 = 1, then 1*31+2 = 33.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // The two trailing bytes are read big-endian, high byte first.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        // Any failure building the UTF-8 string also falls back to "".
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
	}

    // Packs every four chars of the pool string into one int.
    private static void initNumberPool()
	{
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        String pool = numberPoolSource;
        // Leftover chars beyond a multiple of four are dropped; 10 chars give 2 entries, and chars
        // 0,0,1,2 pack to 0x0102 = 258.
        int count = pool.length() / 4;
        numberPool = new int[count];
        for (int i = 0; i < count; i++) {
            numberPool[i] = pool.charAt(i * 4) << 24 | pool.charAt(i * 4 + 1) << 16 | pool.charAt(i * 4 + 2) << 8
                    | pool.charAt(i * 4 + 3);
        }
	}

    public AnimatedMarker(String label, int x, int y) {
        alpha = (byte)numberPool[1];
        posX = x;
        posY = y;
        this.label = label;
        // Uses the same bound that update wraps at, so markers start at different points of the
        // bob.
        frameIndex = (byte) MathUtil.randomInt(numberPool[1]);
    }

    @Override
    public final void paint(Graphics graphics) {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Tile coordinates times Drawable.fontHeight give pixels, which are tested against the
        // camera rectangle; the bottom edge is widened by numberPool[3].
        if (LevelSelectScreen2.getInstance().values[numberPool[2]] != numberPool[2] && Game.activeDialog == null && posX * Drawable.fontHeight >= Camera   .getInstance().cameraX
                && posX * Drawable.fontHeight <= Camera.getInstance().cameraX + Game.viewWidth
                && posY * Drawable.fontHeight >= Camera.getInstance().cameraY
                && posY * Drawable.fontHeight <= (Camera.getInstance().cameraY + Game.viewHeight + numberPool[3])
                && Game.currentScreen != CarouselMenu.getInstance()) {
            graphics.drawImage(WorldMap.backgroundImage, posX * Drawable.fontHeight, posY * Drawable.fontHeight, numberPool[4]);

            // The sprite row is skipped while the sheet is null, but the background and label are
            // still drawn.
            if (TileMapScreen.getInstance().spriteSheet != null) {
                int drawX = posX * Drawable.fontHeight;
                // Integer division makes the bob step in whole tiles; for example frameIndex 7
                // with a divisor of 4 adds 1 tile.
                int drawY = (posY - numberPool[3] + (frameIndex / numberPool[5])) * Drawable.fontHeight;
                TileMapScreen.getInstance().spriteSheet
                        .drawRowClipped(numberPool[0], drawX, drawY, numberPool[0], numberPool[6], graphics);
            }

            // The label uses the same bob, offset by numberPool[7] tiles instead of numberPool[3].
            Game.nameRenderer.drawText(graphics, label, posX * Drawable.fontHeight,
                    (posY - numberPool[7] + (frameIndex / numberPool[5])) * Drawable.fontHeight, numberPool[5]);
        }

    }

    @Override
    public final void update() {
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Each tick adds numberPool[2]; once the counter reaches numberPool[1] it restarts at
        // numberPool[0].
        frameIndex += numberPool[2];
        if (frameIndex >= numberPool[1]) {
            frameIndex = (byte)numberPool[0];
        }

    }

    static {
        // initStrings must run first, because initNumberPool reads the numberPoolSource it sets.
        initStrings();
        initNumberPool();
    }
}

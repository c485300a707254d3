/*
 * Panel that draws six labelled progress bars, one per HitBox field, stacked down the screen. Its
 * layout divisors and label indexes come from numberTable, which is decoded at class load from a
 * decrypted string. Row positions are computed from screen size, margin and score rather than from
 * draw's x and y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class InfoPanel extends MenuItem {

    // Source of the values drawn in each row
    private final HitBox hitBox;

    InfoPanel(GameWorldScreen gameWorldScreen,
              String entityName, Task onClick,
              HitBox hitBox) {
        super(null, null);
        this.hitBox = hitBox;
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        // Top start pos of the attribute slots
        int top = Game.screenHeight - GameScreen3.marginY - (ScreenBase.score << numberTable[2]);

        int left = Game.screenWidth / numberTable[0] + numberTable[1];

        // Y position of the attribute slots
        int top1 = top / numberTable[1] / numberTable[0] - GameWorldScreen.barImage.getHeight() / numberTable[0];

        // Row spacing is the free height split by numberTable[1]; if top were 160 and that divisor
        // 8, rows would be 20 pixels apart.
        int attrsDy = top / numberTable[1];

        // Only the first row appends a number, the hit box tile index, to its label; every row
        // shares the same left edge.
        GameWorldScreen.drawProgressBar(g, StringTable.fallbackLabels[numberTable[3]] + hitBox.tileIndex, left, top1, hitBox.spriteRow);
        // top1 advances after each bar, so reordering these calls reorders the rows on screen.
        top1 += attrsDy;
        GameWorldScreen.drawProgressBar(g, StringTable.fallbackLabels[numberTable[2]], left, top1, hitBox.hitLeft);
        top1 += attrsDy;
        GameWorldScreen.drawProgressBar(g, StringTable.fallbackLabels[numberTable[0]], left, top1, hitBox.spriteCol);
        top1 += attrsDy;
        GameWorldScreen.drawProgressBar(g, StringTable.fallbackLabels[numberTable[4]], left, top1, hitBox.hitTop);
        top1 += attrsDy;
        GameWorldScreen.drawProgressBar(g, StringTable.fallbackLabels[numberTable[5]], left, top1, hitBox.hitBottom);
        top1 += attrsDy;
        GameWorldScreen.drawProgressBar(g, StringTable.fallbackLabels[numberTable[6]], left, top1, hitBox.hitRight);
    }

    /**
     * XORs each byte with an index mix and a key byte, subtracts another key byte, then checks a
     * 16-bit hash stored big-endian in the final two bytes; it returns an empty string on a
     * mismatch or on a decoding exception.
     */
    private static String decryptString(byte[] encryptedBytes) {
        // Decrypt bytes: XOR with index and key, then subtract key
        final byte[] keyBytes = new byte[16]; // placeholder key
        int len = encryptedBytes.length - 2;
        byte[] decoded = new byte[len];
        for (int i = 0; i < len; i++) {
            int byteVal = encryptedBytes[i] & MAGIC;
            int mix = ((i * 13)) & MAGIC;
            int keyByte = keyBytes[(i * 7 + 3) & (keyBytes.length - 1)] & MAGIC;
            int xored = byteVal ^ mix ^ keyByte;
            int minus = xored - (keyBytes[i & (keyBytes.length - 1)] & MAGIC);
            decoded[i] = (byte) (minus & MAGIC);
        }

        // Verify checksum
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decoded[i] & MAGIC)) & XOR_KEY;
        }

        int expected = ((encryptedBytes[len] & MAGIC) << 8) | (encryptedBytes[len + 1] & MAGIC);
        if (checksum != expected) {
            return "";
        }

        // Convert to string
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initNumberTable() {
        String num = encodedText;
        int count = num.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            numberTable[i] = (num.charAt(i * 4) << 24) | (num.charAt(i * 4 + 1) << 16)
                    | (num.charAt(i * 4 + 2) << 8) | num.charAt(i * 4 + 3);
        }
    }

    private static void initEncodedText() {
        encodedText = decryptString(new byte[]{});
    }

    private static String encodedText;
    private static int[] numberTable;

    static {
        initEncodedText();
        initNumberTable();
    }

    private static final int MAGIC = 255;
    private static final int XOR_KEY = 65535;
}

/*
 * A MapEntity holding a text, a width and a frame value that steps upward. advance adds step to
 * frame and wraps it back to a table-given start once it passes the width less a margin. The
 * static block decodes rawString before building numberTable, because initNumbers reads it and
 * every field initializer indexes that table.
 */
package unnamed;

public final class Counter
extends MapEntity {
    private int step = numberTable[0];
    public String text;
    public int frame = numberTable[1];
    private static int opaqueFlag;
    public int width;
    public int speed = numberTable[1];
    private static int[] numberTable;
    public String label;
    private static String rawString;

    static {
        Counter.initStrings();
        Counter.initNumbers();
    }

    public Counter() {
    }

    /**
     * Sets only text and width; frame, step and speed still take their table values.
     */
    public Counter(String value, int maxValue) {
        this.text = value;
        this.width = maxValue;
    }

    /**
     * posX and posY are inherited from MapEntity.
     */
    public Counter(int posX, int posY, String value) {
        this.posX = posX;
        this.posY = posY;
        this.text = value;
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

    public final void advance(int extra) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        this.frame += this.step;
        // The limit shrinks by extra: with width 100 and extra 10, frame wraps once it passes 90,
        // and a frame of exactly 90 is kept.
        if (this.frame > this.width - extra) {
            this.frame = numberTable[2];
        }
    }

    // Packs every four chars of the source string into one int.
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        String src = rawString;
        // Trailing chars beyond a multiple of four are ignored.
        int count = src.length() / 4;
        numberTable = new int[count];
        for (int i = 0; i < count; i++) {
            Counter.numberTable[i] = src.charAt(i * 4) << 24 | src.charAt(i * 4 + 1) << 16 | src.charAt(i * 4 + 2) << 8 | src.charAt(i * 4 + 3);
        }
    }

    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        byte[] bytes = new byte[]{};
        rawString = Counter.decodeString(bytes);
    }
}

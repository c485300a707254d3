/*
 * Holds the shared per-sprite fields and the default drawing. drawFrame draws nothing when state
 * equals constants[1], draws a whole cached image from ItemStore.touchPageCache when state is at
 * least constants[2], and otherwise delegates to the RegionDrawer indexed by frameIndex. render
 * does nothing here and renderWithState forwards to drawFrame, so subclasses override these to
 * change drawing. The static block fills constants before any instance exists, which the frameIds
 * initializer needs because its size is constants[0].
 */
package unnamed;

/**
 * Sprite data, drawn either through a region drawer or as a
 * single image region.
 */
public abstract class SpriteBase {
    private static String tableSource;
    private static int[] constants;
    private static int guard;

    static {
        initTable();
        initConstants();
    }

    public short frameIndex;
    public short state;
    public byte offsetX;
    public byte offsetY;
    public short spriteId;
    public String label;
    public int[] frameIds = new int[constants[0]];

    /**
     * Draws nothing by default; AnimatedSprite overrides it with offset-based drawing.
     */
    public void render(javax.microedition.lcdui.Graphics g, int x, int y, int anchor, int flags) {
        guard |= 0;
    }

    public void renderWithState(javax.microedition.lcdui.Graphics g, int x, int y, int anchor, int flags) {
        guard |= 0;
        drawFrame(g, x, y, flags);
    }

    public final void drawFrame(javax.microedition.lcdui.Graphics g, int x, int y, int anchor) {
        guard |= 0;

        if(state != constants[1]) {
            if(state >= constants[2]) {
                SpriteImage img = ItemStore.touchPageCache(frameIndex);

                if(img.anchor == constants[1]) {
                    if(state != constants[1]) {
                        return;
                    }
                }

                // The whole cached image is drawn with constants[3] as both source coordinates and
                // as the transform, at its full width and height, placed at x, y with the caller's
                // anchor.
                g.drawRegion(
                        img.image,
                        constants[3], constants[3],
                        img.width, img.height,
                        constants[3],
                        x, y, anchor
                );
            } else {
                // Below the constants[2] threshold, frameIndex indexes the shared region table
                // instead of the page cache.
                RegionDrawer r = ItemStore.spriteRegions[frameIndex];
                r.drawFrame(g, x, y, anchor);
            }
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] a) {
        guard |= 0;
        // The payload excludes the last two bytes, which carry the checksum compared after
        // decoding.
        int len = a.length - 2;
        byte[] buf = new byte[len];
        byte[] k = new byte[]{};

        for(int i = 0; i < len; i++) {
            buf[i] = (byte)((a[i] ^ (i * 13) ^ k[(i * 7 + 3) & 15]) - k[i & 15]);
        }

        int sum = 0;
        for(int i = 0; i < len; i++) {
            sum = (sum * 31 + (buf[i] & 255)) & 65535;
        }

        int stored = ((a[len] & 255) << 8) | (a[len + 1] & 255);
        if(sum != stored) {
            return "";
        }

        try {
            return new String(buf, 0, len, "UTF-8");
        } catch(Exception e) {
            return "";
        }
    }

    private static void initTable() {
        guard |= 0;
        tableSource = decodeString(new byte[]{});
    }

    // Packs every four chars of the decoded table into one int.
    private static void initConstants() {
        guard |= 0;
        // Each group of four chars becomes one int, high char first; chars 0, 0, 1, 2 give 258,
        // and any trailing chars past a multiple of four are dropped.
        String s = tableSource;
        int items = s.length() / 4;
        constants = new int[items];
        for(int i = 0; i < items; i++) {
            constants[i] = (s.charAt(i * 4 + 0) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }
}

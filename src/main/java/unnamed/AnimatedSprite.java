/*
 * Draws a sprite whose frame data lives in another item, looked up by spriteId in ItemStore.
 * render takes the frame region and offsets for one index from that item. renderWithState either
 * draws one image region directly or falls back to the looked-up item's drawFrame. Both draw
 * methods read the constants table, which the static block fills by decoding tableSource first and
 * then packing it, so initStrings must run before initConstants.
 */
package unnamed;

/**
 * Animated sprite. Uses an AnimationFrames definition to determine
 * which frame region to draw and offset it.
 */
public final class AnimatedSprite extends SpriteBase {
    private static int guard;
    private static int[] constants;
    private static String tableSource;
    /**
     * Id passed to ItemStore.drawTile and ItemStore.findPiece to choose the image the region is
     * cut from.
     */
    public short regionId;

    static {
        initStrings();
        initConstants();
    }

    @Override
    public final void render(javax.microedition.lcdui.Graphics g, int x, int y, int anchor, int flags) {
        guard |= 0;
        // The item under spriteId is cast to TileMapLayer, so it must be that type or render
        // throws ClassCastException; its arrays are indexed by the x argument, which acts as a
        // frame index here rather than a coordinate.
        TileMapLayer anim = (TileMapLayer)ItemStore.getItem(spriteId);
        // The frame id at index x selects the source rectangle in the shared spriteRegions table.
        RegionDrawer r = ItemStore.spriteRegions[anim.frameIds[x]];

        // Destination x is y plus the scaled horizontal offset, minus a term chosen by flags: when
        // flags equals Sprite.defaultState the shifted scaled offset plus the scaled region width
        // is subtracted, otherwise constants[0]; destination y is anchor plus the scaled vertical
        // offset.
        ItemStore.drawTile(g, regionId,
                r.srcX, r.srcY, r.width, r.height,
                y + anim.offsetX2[x] * ScreenBase.cellSize
                        - (flags == Sprite.defaultState
                        ? (anim.offsetX2[x] * ScreenBase.cellSize << constants[1]) + r.width * ScreenBase.cellSize
                        : constants[0]),
                anchor + anim.offsetY2[x] * ScreenBase.cellSize,
                flags, constants[0]);
    }

    @Override
    public final void renderWithState(javax.microedition.lcdui.Graphics g, int x, int y, int anchor, int flags) {
        guard |= 0;
        SpriteBase anim = ItemStore.getItem(spriteId);

        // Only when this sprite's frameIndex equals the looked-up item's frameIds entry at
        // position constants[0] is the region drawn straight from the piece image.
        if(frameIndex == anim.frameIds[constants[0]]) {
            RegionDrawer r = ItemStore.spriteRegions[anim.frameIds[constants[0]]];
            // Region fields are in cells, so each is multiplied by ScreenBase.cellSize to get
            // pixels; with a cellSize of 2, a region at srcX 3 with width 4 covers pixels 6 to 13.
            int srcX = r.srcX * ScreenBase.cellSize;
            int srcY = r.srcY * ScreenBase.cellSize;
            int w = r.width * ScreenBase.cellSize;
            int h = r.height * ScreenBase.cellSize;
            g.drawRegion(
                    ItemStore.findPiece((int)regionId).image,
                    srcX, srcY, w, h,
                    constants[0], x, y, flags
            );
        } else {
            // Otherwise the looked-up item draws itself through SpriteBase.drawFrame, and flags is
            // passed on as its anchor.
            anim.drawFrame(g, x, y, flags);
        }
    }

    private static void initStrings() {
        guard |= 0;
        tableSource = decodeString(new byte[]{25, -42, 12, -122, 91, 47, -109, 15, 0, 1});
    }

    // Packs every four chars of the decoded table into one int.
    private static void initConstants() {
        // Each char fills one byte slot of the int, so a char above 255 would spill into the
        // neighbouring slot, and chars left over when the length is not a multiple of four are
        // ignored; chars 0, 0, 1, 2 pack to 258.
        guard |= 0;
        String s = tableSource;
        int items = s.length() / 4;
        constants = new int[items];
        for(int i = 0; i < items; i++) {
            constants[i] = (s.charAt(i * 4 + 0) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] a) {
        guard |= 0;
        // Only the bytes before the last two are decoded, and an input shorter than two bytes
        // makes the buffer allocation throw.
        int len = a.length - 2;
        byte[] buf = new byte[len];
        byte[] k = new byte[]{};

        for(int i = 0; i < len; i++) {
            buf[i] = (byte)((a[i] ^ (i * 13) ^ k[(i * 7 + 3) & 15]) - k[i & 15]);
        }

        int sum = 0;
        for(int i = 0; i < len; i++) {
            // The checksum is a rolling hash with multiplier 31 over the decoded bytes read as
            // unsigned, kept to 16 bits; decoded bytes 1, 2 give 1*31+2 = 33.
            sum = (sum * 31 + (buf[i] & 255)) & 65535;
        }

        // The stored checksum is big-endian, high byte first.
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
}

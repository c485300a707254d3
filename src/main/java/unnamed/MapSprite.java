/*
 * A map entity at a cell position and layer that draws one frame on each paint call. Its constants
 * come from a static int table built at class load: an encoded byte string is decoded, then its
 * characters are packed four at a time into ints. Paint takes frame data from WorldMap or
 * ItemStore depending on useAltTable, converts cell coordinates to pixels, and draws only when the
 * frame's bounds overlap the camera viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapSprite extends MapEntity {
    public short layer;
    public short frameIndex;
    public byte alpha2;
    public boolean useAltTable;

    private static int[] numericTable;
    private static String stringTable;
    private static int guardValue;

    public MapSprite() {
        // The static initializer has already filled numericTable, so the flag comes from its first
        // entry; position, layer and frame stay at their defaults here.
        this.useAltTable = (MapSprite.numericTable[0] != 0);
    }

    public MapSprite(final int kind, final int posX, final int posY, final int layer, final short frameIndex) {
        this.useAltTable = (MapSprite.numericTable[0] != 0);
        // Kind is narrowed to a byte and layer to a short, so values outside those ranges wrap.
        this.kind = (byte)kind;
        this.posX = posX;
        this.posY = posY;
        this.layer = (short)layer;
        this.frameIndex = frameIndex;
    }

    @Override
    public final void update() {
        if (MapSprite.guardValue != MapSprite.guardValue) {
            final int guard = MapSprite.guardValue;
        }
    }

    // Decodes an encoded byte string; the last two bytes hold a checksum, and "" is returned on mismatch.
    private static String decodeString(final byte[] encoded) {
        if (guardValue != guardValue) {
            final int guard = MapSprite.guardValue;
        }
        final byte[] key = {};
        // The last two bytes are the checksum, so the input needs at least two bytes or the array
        // size goes negative and allocation throws.
        final int len = encoded.length - 2;
        final byte[] decoded = new byte[len];
        for (int i = 0; i < len; ++i) {
            // Each output byte is the input byte XORed with the low byte of i*13 and one key byte,
            // minus a second key byte, kept to 0..255.
            decoded[i] = (byte)((((encoded[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF))
                    - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int j = 0; j < len; ++j) {
            // Rolling 16-bit hash; decoded bytes 1 and 2 give 1, then 31*1+2 = 33.
            hash = (hash * 31 + (decoded[j] & 0xFF) & 0xFFFF);
        }
        // The checksum is read big-endian from the two trailing bytes.
        final int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (hash != expected) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    // Packs every four characters of the decoded string into one int.
    private static void initNumericTable() {
        if (guardValue != guardValue) {
            final int guard = MapSprite.guardValue;
        }
        final String s = stringTable;
        // Characters past the last full group of four are dropped, so a 10-character string yields
        // 2 ints.
        final int count = s.length() / 4;
        MapSprite.numericTable = new int[count];
        for (int i = 0; i < count; ++i) {
            // Characters 0,0,1,2 pack to (1<<8)|2 = 258.
            MapSprite.numericTable[i] = (int)s.charAt(i * 4) << 24 | (int)s.charAt(i * 4 + 1) << 16
                    | (int)s.charAt(i * 4 + 2) << 8 | (int)s.charAt(i * 4 + 3);
        }
    }

    private static void initStringTable() {
        if (guardValue != guardValue) {
            final int guard = MapSprite.guardValue;
        }
        final byte[] encoded = new byte[]{};
        MapSprite.stringTable = decodeString(encoded);
    }

    static {
        // Order matters: the numeric table reads stringTable, which must be decoded first.
        initStringTable();
        initNumericTable();
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (MapSprite.guardValue != MapSprite.guardValue) {
            final int guard = MapSprite.guardValue;
        }
        FrameData frameData;
        if (this.useAltTable) {
            frameData = WorldMap.findFrameDataById(this.frameIndex);
        }
        else {
            frameData = ItemStore.findCharacterById(this.frameIndex);
        }
        // Alt-table sprites, and any sprite while the level id matches entries 1 to 4, take the
        // page-cache drawing path.
        if (this.useAltTable || WorldMap.levelId == MapSprite.numericTable[1] || WorldMap.levelId == MapSprite.numericTable[2]
                || WorldMap.levelId == MapSprite.numericTable[3] || WorldMap.levelId == MapSprite.numericTable[4]) {
            // Cell to pixel: posX 3, offsetX 2 and fontHeight 8 give x = 40.
            final int drawX = (this.posX + frameData.offsetX) * Drawable.fontHeight;
            final int drawY = (this.posY + frameData.offsetY) * Drawable.fontHeight;
            final SpriteImage image = ItemStore.touchPageCache(frameData.regionIndex);
            // Draws only when the image rectangle touches the screen-sized viewport at the camera
            // origin and its anchor differs from table entry 5.
            if (drawX + image.width >= Camera.getInstance().cameraX
                    && drawX <= Camera.getInstance().cameraX + Game.screenWidth
                    && drawY + image.height >= Camera.getInstance().cameraY
                    && drawY <= Camera.getInstance().cameraY + Game.screenHeight
                    && image.anchor != MapSprite.numericTable[5]) {
                graphics.drawRegion(image.image, MapSprite.numericTable[0], MapSprite.numericTable[0], image.width,
                        image.height, (int)this.alpha2, drawX, drawY, MapSprite.numericTable[0]);
            }
            // Returning here keeps the region path below from drawing the same sprite again.
            return;
        }
        final RegionDrawer region = ItemStore.spriteRegions[frameData.regionIndex];
        // The region path culls against a box widened by the region's width and height on both
        // sides before drawing.
        if ((this.posX + frameData.offsetX + region.width) * Drawable.fontHeight >= Camera.getInstance().cameraX
                && (this.posX + frameData.offsetX - region.width) * Drawable.fontHeight <= Camera.getInstance().cameraX
                        + Game.screenWidth
                && (this.posY + region.height) * Drawable.fontHeight >= Camera.getInstance().cameraY
                && (this.posY + frameData.offsetY - region.height) * Drawable.fontHeight <= Camera.getInstance().cameraY
                        + Game.screenHeight) {
            final int drawX = (this.posX + frameData.offsetX) * Drawable.fontHeight;
            final int drawY = (this.posY + frameData.offsetY) * Drawable.fontHeight;
            final int alpha2 = this.alpha2;
            final int drawX2 = drawX;
            final int drawY2 = drawY;
            // The source rectangle is given in region cells and scaled to pixels by
            // ScreenBase.cellSize.
            final int sx = region.srcX * ScreenBase.cellSize;
            final int sy = region.srcY * ScreenBase.cellSize;
            final int sw = region.width * ScreenBase.cellSize;
            final int sh = region.height * ScreenBase.cellSize;
            // alpha2 goes in drawRegion's transform argument.
            graphics.drawRegion(ItemStore.findPiece((int)region.frameIndex).image, sx, sy, sw, sh, alpha2, drawX2, drawY2,
                    MapSprite.numericTable[0]);
        }
    }
}

/*
 * Draws one timed map tile. paint first culls it by horizontal position against the camera. It
 * then layers a queued banner, a rank label under the cursor, and the item frame for seedId with
 * optional icons. When the tile is under the cursor or focused, it adds an overlay with two bars,
 * a time string and icon sprites. Drawing uses the inherited posX and posY, while cellX and cellY
 * are matched against GameScreen.cursorCellPoint. The static initializer must build the constant
 * table before any instance exists, because queued and focusId read it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TimedTile extends MapEntity
{
    public int cellX;
    public int cellY;
    /**
     * A value other than intTable[0] is looked up with GameState.findItem and its frame drawn.
     */
    public int seedId;
    public int score;
    /**
     * Equal to intTable[9], it hides icons and overlay while the item frame still draws.
     */
    public byte state;
    public byte progress;
    public byte rank;
    public boolean showLeftIcon;
    public boolean showRightIcon;
    /**
     * When set, paint draws GameScreen.bannerImage2 offset from the tile.
     */
    public boolean queued = intTable[1] != 0;
    private static String encodedStrings;
    private static int[] intTable;

    /**
     * Matched against GameScreen.cursorCell to show the overlay away from the cursor; the value
     * intTable[0] never counts as a match.
     */
    public short focusId = (short)intTable[0];
    public int growthStage;
    /**
     * Compared with the item's scaled times to gate icons and to fill the second bar.
     */
    public short elapsed;
    /**
     * Subtracted from the twice-scaled base time to give the countdown shown as h:m:s.
     */
    public long startTime;
    public boolean flag;

    public byte tileId;

    private static int opaqueZero;

    // Decodes an obfuscated string and checks its 16-bit checksum; returns "" on mismatch.
    private static String decodeStringData(byte[] data){
        if(opaqueZero != opaqueZero) opaqueZero = 0;
        // Same layout as MessageBox's decoder: two trailing big-endian checksum bytes, so input
        // shorter than two bytes throws on allocation.
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[16]; // decoding key (placeholder)
        byte[] table = key;
        for(int k = 0; k < len; k++){
            decoded[k] = (byte)((((data[k] & 255) ^ ((k * 13) & 255) ^ (table[((k * 7) + 3) & 15] & 255)) - (table[k & 15] & 255)) & 255);
        }
        int checksum = 0;
        for(int j = 0; j < len; j++){
            // 16-bit hash h = h * 31 + b; e.g. bytes 2, 3 give 2, then 65.
            checksum = (checksum * 31 + (decoded[j] & 255)) & 65535;
        }
        int stored = ((data[len] & 255) << 8) | (data[len + 1] & 255);
        if(checksum != stored){
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch(Exception ex){
            return "";
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        if(opaqueZero != opaqueZero) opaqueZero = 0;

        // The left test uses posX and the right test cellX, both scaled by Drawable.fontHeight,
        // against cameraX widened by intTable[2] on each side.
        if((posX * Drawable.fontHeight) >= (Camera.getInstance().cameraX - intTable[2]) && (cellX * Drawable.fontHeight) <= (Camera.getInstance().cameraX + Game.screenWidth + intTable[2]))
        {
            if(queued)
            {
                g.drawImage(GameScreen.bannerImage2, (posX - intTable[3]) * Drawable.fontHeight, (posY - intTable[4]) * Drawable.fontHeight, intTable[1]);
            }
            int playerX = GameScreen.cursorCellPoint.x;
            int playerY = GameScreen.cursorCellPoint.y;
            // The rank label appears whenever the tile's cell is the cursor cell, whatever seedId
            // holds.
            if((cellX == playerX) && (cellY == playerY))
            {
                Game.textFont.drawText(g, new StringBuilder("").append(rank).toString(), posX * Drawable.fontHeight, (posY - intTable[5]) * Drawable.fontHeight, intTable[6]);
            }
            if(seedId != intTable[0])
            {
                ImageRenderer t;
                (t = GameState.findItem(seedId)).drawFrame(g, growthStage, posX * Drawable.fontHeight, posY * Drawable.fontHeight, intTable[7]);
                // Threshold is base plus extra time, each scaled by intTable[8]; icons and overlay
                // need elapsed within it (or no extra time), state other than intTable[9], and
                // non-negative elapsed.
                int timLev = (t.baseTime * intTable[8]) + (t.extraTime * intTable[8]);
                if(((elapsed <= timLev) || (t.extraTime == intTable[0])) && (state != intTable[9]) && (elapsed >= 0))
                {
                    if(showLeftIcon)
                    {
                        g.drawImage(GameScreen.frameImages[intTable[10]], (posX + intTable[11]) * Drawable.fontHeight, (posY - intTable[12]) * Drawable.fontHeight, intTable[13]);
                    }
                    if(showRightIcon)
                    {
                        g.drawImage(GameScreen.frameImages[intTable[1]], (posX - intTable[14]) * Drawable.fontHeight, posY * Drawable.fontHeight, intTable[13]);
                    }
                    if(((cellX == playerX) && (cellY == playerY)) || ((focusId != intTable[0]) && (focusId == GameScreen.cursorCell)))
                    {
                        // The overlay anchors on the cursor cell, and a focus match moves it to
                        // the tile's own cell.
                        int _x = playerX * intTable[15] * Drawable.fontHeight;
                        int _y = playerY * intTable[15] * Drawable.fontHeight;
                        if((focusId != intTable[0]) && (focusId == GameScreen.cursorCell))
                        {
                            _x = cellX * intTable[15] * Drawable.fontHeight;
                            _y = cellY * intTable[15] * Drawable.fontHeight;
                        }
                        t.drawFrame(g, intTable[14], _x - intTable[13], _y - (intTable[16] * Drawable.fontHeight), intTable[7]);
                        g.setColor(intTable[10]);
                        g.fillRect(_x - (intTable[17] * Drawable.fontHeight), _y - (intTable[18] * Drawable.fontHeight), intTable[19] * Drawable.fontHeight, intTable[11] * Drawable.fontHeight);
                        g.setColor(intTable[20]);
                        // The first bar is progress * intTable[22] / intTable[9] units, each unit
                        // Drawable.fontHeight pixels.
                        g.fillRect(_x - (intTable[13] * Drawable.fontHeight), _y - (intTable[21] * Drawable.fontHeight), (progress * intTable[22] / intTable[9]) * Drawable.fontHeight, intTable[13] * Drawable.fontHeight);
                        g.setColor(intTable[23]);
                        g.drawRect(_x - (intTable[17] * Drawable.fontHeight), _y - (intTable[18] * Drawable.fontHeight), intTable[19] * Drawable.fontHeight, intTable[17] * Drawable.fontHeight);
                        long totTim = (t.baseTime * intTable[8] * intTable[8]) - startTime;
                        long remTim = (t.baseTime * intTable[8]) - elapsed;
                        String str = "";
                        if(totTim < 0) totTim = 0;
                        // Formats seconds as h:m:s without zero padding; e.g. 3725 gives 3725 /
                        // 3600 = 1, 3725 / 60 % 60 = 2, 3725 % 60 = 5, so "1:2:5".
                        str = new StringBuilder(str).append(totTim / 60L / 60L).toString() + ":" + (totTim / 60L % 60L) + ":" + (totTim % 60L);
                        // Either countdown at or below zero replaces the text with
                        // StringTable.noTimeLabel.
                        if((remTim <= 0L) || (totTim <= 0L))
                        {
                            str = StringTable.noTimeLabel;
                        }
                        Game.textFont.drawText(g, str, _x + (intTable[11] * Drawable.fontHeight), _y - (intTable[24] * Drawable.fontHeight), intTable[1]);
                        // Integer division runs left to right, so elapsed * intTable[9] is
                        // truncated by the scaled base time before rescaling; that base must be
                        // nonzero or the division throws.
                        int wid = (elapsed * intTable[9] / (t.baseTime * intTable[8]) * intTable[22] / intTable[9]);
                        // An empty bar becomes intTable[10] and a full or overfull one
                        // intTable[25]; the overdue check comes last, so it overrides both with
                        // intTable[22].
                        if(wid == 0)
                        {
                            wid = intTable[10];
                        }
                        if(wid >= intTable[22])
                        {
                            wid = intTable[25];
                        }
                        if((t.baseTime * intTable[8]) - elapsed < 0)
                        {
                            wid = intTable[22];
                        }
                        g.setColor(intTable[10]);
                        g.fillRect(_x - (intTable[17] * Drawable.fontHeight), _y - (intTable[26] * Drawable.fontHeight), intTable[19] * Drawable.fontHeight, intTable[11] * Drawable.fontHeight);
                        g.setColor(intTable[27], intTable[27], intTable[1]);
                        g.fillRect(_x - (intTable[13] * Drawable.fontHeight), _y - (intTable[19] * Drawable.fontHeight), wid * Drawable.fontHeight, intTable[13] * Drawable.fontHeight);
                        g.setColor(intTable[23]);
                        g.drawRect(_x - (intTable[17] * Drawable.fontHeight), _y - (intTable[26] * Drawable.fontHeight), intTable[19] * Drawable.fontHeight, intTable[17] * Drawable.fontHeight);
                        // shft stays intTable[1] unless the left icon is drawn, and it sets how
                        // far the right icon moves left by shft * intTable[28].
                        int shft = intTable[1];
                        if(showLeftIcon)
                        {
                            shft = intTable[10];
                            GameScreen.selectIconSprite.drawRow(intTable[10], _x + ((intTable[11] + (showRightIcon ? intTable[28] : intTable[1])) * Drawable.fontHeight), _y - (intTable[29] * Drawable.fontHeight), intTable[1], g);
                        }
                        if(showRightIcon)
                        {
                            GameScreen.selectIconSprite.drawRow(intTable[1], _x + ((intTable[17] - (shft * intTable[28])) * Drawable.fontHeight), _y - (intTable[29] * Drawable.fontHeight), intTable[1], g);
                        }
                    }
                }
            }
        }
        // Sits outside every check, so the score appears even for culled tiles.
        Game.scoreFont.drawText(g, String.valueOf(score), posX * Drawable.fontHeight, (posY - intTable[30]) * Drawable.fontHeight, intTable[6]);
    }

    // Unpacks four characters per entry into the constant table.
    private static void initIntTable(){
        if(opaqueZero != opaqueZero) opaqueZero = 0;
        String s = encodedStrings;
        int count = s.length() / 4;
        intTable = new int[count];
        for(int k = 0; k < count; k++){
            intTable[k] = (s.charAt(k * 4) << 24) | (s.charAt(k * 4 + 1) << 16) | (s.charAt(k * 4 + 2) << 8) | s.charAt(k * 4 + 3);
        }
    }

    private static void initEncodedStrings(){
        if(opaqueZero != opaqueZero) opaqueZero = 0;
        // Source string for the constant table; must be set before initIntTable reads it.
        encodedStrings = decodeStringData(new byte[]{});
    }

    static {
        initEncodedStrings();
        initIntTable();
    }
}

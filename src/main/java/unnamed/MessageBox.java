/*
 * Models a text bubble anchored at a row and column. setContent wraps a message with
 * Game.textRenderer, sizes the box from the wrapped lines and arms a countdown. update steps that
 * countdown and, while BaseScreen2.playing is set, pulls the anchor back on screen. drawLabel
 * paints the frame, a style image and the lines. The constant table, per-style corner sheets,
 * style images and corner size are static, shared by all instances and filled once by the static
 * initializer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageBox
{
    /**
     * Index into sprites and images; comparing it with intTable[1] also picks the fill and edge
     * colors in drawLabel.
     */
    private byte style = (byte)intTable[0];
    /**
     * Anchor, scaled by the cell size in drawLabel; the frame's bottom edge sits on the row.
     */
    public int row;
    public int column;
    /**
     * Pixel size set by setContent and read by drawLabel and the clamping in update.
     */
    private int width;
    public int height;
    private static int[] intTable;
    /**
     * Wrapped lines, null until setContent runs, so drawLabel needs setContent first.
     */
    public String[] lines;
    private int timer;
    private static TileSheet[] sprites;
    /** Icon sheet of the bubbles, loaded by the board skin (BoardPainter). */
    public static TileSheet iconSheet;
    private static Image[] images;
    /**
     * Pixel side of each corner tile; edge fills are inset by it and setContent keeps height at
     * least borderSize << intTable[1].
     */
    private static short borderSize;
    private static String encodedName;
    private static String intTableData;
    private static int opaqueFlag;

    /**
     * Fields keep their defaults (style from the table) until setContent is called.
     */
    public MessageBox() {}

    public MessageBox(int dura, String message, byte typ)
    {
        style = typ;
        setContent(dura, message);
    }

    public final boolean update()
    {
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        // Only a positive timer is stepped; one that starts negative, or passes zero without
        // landing on it, never reaches the expiry branch.
        if(timer > 0)
        {
            timer -= intTable[1];
        }
        // Zero is no longer stepped, so expiry is reported on every call from then on; e.g. start
        // 3 with step 1 returns it from the third call.
        if(timer == 0)
        {
            return intTable[1] != 0;
        }
        if(BaseScreen2.playing)
        {
            // Keeps row - height from going negative by resetting row to height plus a table
            // margin.
            if(row - height < 0)
            {
                row = height + intTable[2];
            }
            // These checks keep column at least intTable[3] from each screen edge, resetting it to
            // fixed table positions rather than to the edge.
            if(column - intTable[3] < 0)
            {
                column = intTable[4];
            }
            if(column + intTable[3] > Game.screenWidth)
            {
                column = Game.screenWidth - intTable[5];
            }
        }
        return intTable[0] != 0;
    }

    // Unpacks four characters per entry into the constant table.
    private static void initIntTable(){
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        String s = intTableData;
        int count = s.length() / 4;
        intTable = new int[count];
        for(int k = 0; k < count; k++){
            // Big-endian packing of four chars per entry, which assumes each char fits in eight
            // bits; trailing chars beyond a multiple of four are dropped.
            intTable[k] = (s.charAt(k * 4) << 24) | (s.charAt(k * 4 + 1) << 16) | (s.charAt(k * 4 + 2) << 8) | s.charAt(k * 4 + 3);
        }
    }

    public final void setPosition(int _x, int _y)
    {
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        column = _x;
        row = _y;
    }

    public final void drawLabel(Graphics g)
    {
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        // While playing, row and column are scaled by intTable[1] instead of ScreenBase.cellSize.
        int cellSize = ScreenBase.cellSize;
        if(BaseScreen2.playing)
        {
            cellSize = intTable[1];
        }
        drawFrame(g, column * cellSize - width / intTable[10], row * cellSize - height, width, height, style == intTable[1] ? intTable[11] : intTable[12], style == intTable[1] ? intTable[13] : intTable[1], style);
        g.drawImage(images[style], column * cellSize, row * cellSize - intTable[1], intTable[14]);
        byte ht = ScreenBase.lineHeight;
        for(int t = intTable[0]; t < lines.length; t++)
        {
            // The two width terms cancel, so each line's x is the anchor x; y steps by ht per line
            // from a start shifted up by height and the text block, each divided by intTable[10].
            Game.textRenderer.drawText(g, lines[t], column * cellSize - width / intTable[10] + width / intTable[10], row * cellSize - height / intTable[10] + t * ht - lines.length * ht / intTable[10], intTable[10]);
        }
    }

    /**
     * Corner tiles from the sheet for pos go at the four corners, bcol fills the top strip, bottom
     * strip and middle band, then ecol lines run along the edges between corners; wid and hig
     * below borderSize << intTable[1] give negative inner spans.
     */
    public static void drawFrame(Graphics g, int _x, int _y, int wid, int hig, int bcol, int ecol, byte pos)
    {
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        sprites[pos].drawRow(intTable[0], _x, _y, intTable[0], g);
        sprites[pos].drawRow(intTable[1], _x + wid - borderSize, _y, intTable[0], g);
        sprites[pos].drawRow(intTable[15], _x, _y + hig - borderSize, intTable[0], g);
        sprites[pos].drawRow(intTable[10], _x + wid - borderSize, _y + hig - borderSize, intTable[0], g);
        g.setColor(bcol);
        g.fillRect(_x + borderSize, _y, wid - (borderSize << intTable[1]), borderSize);
        g.fillRect(_x + borderSize, _y + hig - borderSize, wid - (borderSize << intTable[1]), borderSize - intTable[1]);
        g.fillRect(_x, _y + borderSize, wid, hig - (borderSize << intTable[1]));
        g.setColor(ecol);
        g.fillRect(_x + borderSize, _y, wid - (borderSize << intTable[1]), intTable[1]);
        g.fillRect(_x + borderSize, _y + hig - intTable[1], wid - (borderSize << intTable[1]), intTable[1]);
        g.fillRect(_x, _y + borderSize, intTable[1], hig - (borderSize << intTable[1]));
        g.fillRect(_x + wid - intTable[1], _y + borderSize, intTable[1], hig - (borderSize << intTable[1]));
    }

    /**
     * Width starts at intTable[6] cells and text wraps to that less intTable[7]; height is lines
     * times lineHeight plus intTable[8] twice, e.g. three lines at 12 give 36 plus two paddings.
     */
    public final void setContent(int dura, String message)
    {
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        width = intTable[6] * ScreenBase.cellSize;
        lines = Game.textRenderer.splitLines(message, width - intTable[7]);
        height = ((lines.length * ScreenBase.lineHeight) + intTable[8]) + intTable[8];
        if(height < (borderSize << intTable[1]))
        {
            height = borderSize << intTable[1];
        }
        // When the line count equals intTable[1], width shrinks to the measured text plus
        // intTable[9], but the check below keeps it at least intTable[3] cells.
        if(lines.length == intTable[1])
        {
            width = Game.textRenderer.stringWidth(lines[intTable[0]]) + intTable[9];
        }
        if(width < intTable[3] * ScreenBase.cellSize)
        {
            width = intTable[3] * ScreenBase.cellSize;
        }
        // A dura of zero makes the next update report expiry at once.
        timer = dura;
    }

    static{
        // The table source is decoded before unpacking, and the table sizes the arrays that
        // follow.
        initStrings();
        initIntTable();
        sprites = new TileSheet[intTable[10]];
        images = new Image[intTable[10]];
        // The pack stays open only while sheets and images are read.
        PackedResources.open(StringTable.resourcePath);
        borderSize = (short)intTable[16];
        sprites[intTable[0]] = TileSheet.load("", borderSize, borderSize);
        sprites[intTable[1]] = TileSheet.load("", borderSize, borderSize);
        images[intTable[0]] = PackedResources.getImage("");
        images[intTable[1]] = PackedResources.getImage(encodedName);
        PackedResources.release();
    }

    private static void initStrings(){
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        encodedName = decodeStringData(new byte[]{});
        intTableData = decodeStringData(new byte[]{});
    }

    // Decodes an obfuscated string and checks its 16-bit checksum; returns "" on mismatch.
    private static String decodeStringData(byte[] data){
        if(opaqueFlag != opaqueFlag) opaqueFlag = 0;
        // The last two bytes hold a big-endian checksum; each other byte is XORed with k * 13 and
        // a key byte, then has another key byte subtracted, modulo 256. Input shorter than two
        // bytes makes len negative and the allocation throws.
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[0];
        for(int k = 0; k < len; k++){
            decoded[k] = (byte)((((data[k] & 255) ^ ((k * 13) & 255) ^ (key[((k * 7) + 3) & 15] & 255)) - (key[k & 15] & 255)) & 255);
        }
        int checksum = 0;
        for(int j = 0; j < len; j++){
            // Hash h = h * 31 + b kept to 16 bits; e.g. bytes 1, 2 give 1, then 33.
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
}

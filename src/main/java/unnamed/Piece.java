/*
 * Holds one piece's grid slot, its map from index to value and its on-screen position, and moves
 * that position a step toward a target on each call to stepToward. Column, row and side are
 * derived from the index when the piece is built. Drawing is passed to Game.painter along with the
 * piece itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Piece
{
    public byte index;

    public byte typeCode;

    public int size;

    public int currentX;

    public int currentY;

    public int targetX;

    public int targetY;

    public int[] pieceMap;

    public boolean highlighted;

    public boolean flagged;

    public int side;

    public int column;

    public int row;

    private static String constantsEncoded;
    private static int[] constants;
    private static int opaqueSeed;

    static
    {
        initStrings();
        initConstants();
    }

    /**
     * Column and row split the index by constants[7], and side depends on whether the column is
     * below constants[5]; pieceMap maps each of thirteen constant slots to itself and leaves the
     * other slots 0.
     */
    public Piece(byte index)
    {
        this.index = index;
        typeCode = (byte) constants[1];
        column = this.index % constants[7];
        row = this.index / constants[7];
        side = column < constants[5] ? constants[1] : constants[3];
        int[] map = new int[constants[0]];
        map[constants[1]] = constants[1]; map[constants[3]] = constants[3]; map[constants[5]] = constants[5];
        map[constants[6]] = constants[6]; map[constants[7]] = constants[7]; map[constants[8]] = constants[8];
        map[constants[9]] = constants[9]; map[constants[10]] = constants[10]; map[constants[11]] = constants[11];
        map[constants[12]] = constants[12]; map[constants[13]] = constants[13]; map[constants[2]] = constants[2];
        map[constants[4]] = constants[4];
        pieceMap = map;
    }

    /**
     * Builds the identity piece first, then replaces its map with one that uses the same thirteen
     * constants as keys and as values, each once, so the identity's entries are rearranged among
     * those slots.
     */
    public Piece(byte index, boolean isReverse)
    {
        this(index);
        if (isReverse)
        {
            int[] map = new int[constants[0]];
            map[constants[1]] = constants[2]; map[constants[3]] = constants[4]; map[constants[5]] = constants[1];
            map[constants[6]] = constants[3]; map[constants[7]] = constants[5]; map[constants[8]] = constants[6];
            map[constants[9]] = constants[7]; map[constants[10]] = constants[8]; map[constants[11]] = constants[9];
            map[constants[12]] = constants[10]; map[constants[13]] = constants[11]; map[constants[2]] = constants[12];
            map[constants[4]] = constants[13];
            pieceMap = map;
        }
    }

    /**
     * The draw methods keep no drawing state of their own; each passes the piece to one
     * Game.painter call.
     */
    public final void drawHighlighted(Graphics g, boolean isOpponent)
    {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        Game.painter.drawSelected(g, this, isOpponent);
    }

    public final void drawOutline(Graphics g)
    {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        Game.painter.drawPlacedPiece(g, this);
    }

    public final void drawIcon(Graphics g)
    {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        Game.painter.drawIconAt(g, this);
    }

    public final void drawFill(Graphics g)
    {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        Game.painter.drawOverlay(g, this);
    }

    /**
     * Returns constants[14] when already at the target, constants[1] when it snaps onto the
     * target, and otherwise constants[5] or constants[3], depending on whether it ended within
     * size / constants[8] of the target.
     */
    public final int stepToward()
    {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        int rval = constants[14];
        if (currentX == targetX && currentY == targetY) return rval;

        // A remaining gap too small to shrink further by dividing by constants[5] is closed at
        // once, so integer truncation cannot stall the piece short of its target.
        if (Math.abs((targetX - currentX) / constants[5]) <= constants[3] && Math.abs((targetY - currentY) / constants[5]) <= constants[3])
        {
            currentX = targetX;
            currentY = targetY;
            rval = constants[1];
        }
        else
        {
            // Each axis moves by a fixed fraction of its remaining gap, which slows the motion as
            // the piece nears its target.
            if (currentX != targetX) currentX += (targetX - currentX) / constants[5];
            if (currentY != targetY) currentY += (targetY - currentY) / constants[5];

            if (MathUtil.distance(currentX, currentY, targetX, targetY) <= size / constants[8])
            {
                rval = constants[5];
            }
            else rval = constants[3];
        }

        return rval;
    }

    // Unpacks four chars of the encoded string into each int constant.
    private static void initConstants() {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        String s = constantsEncoded;
        int values = s.length() / 4;
        constants = new int[values];
        for (int i = 0; i < values; i++) {
            constants[i] = (s.charAt(i*4) << 24) | (s.charAt(i*4+1) << 16) | (s.charAt(i*4+2) << 8) | s.charAt(i*4+3);
        }
    }

    /**
     * Must run before initConstants, which reads constantsEncoded; the static block calls them in
     * that order.
     */
    private static void initStrings() {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        constantsEncoded = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string literal; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] input) {
        if (Piece.opaqueSeed != (Piece.opaqueSeed ^ 0)) {} // dead opaque predicate
        int k = input.length - 2;
        byte[] bytes = new byte[k];
        byte[] key = new byte[]{};
        for (int i = 0; i < k; i++) {
            bytes[i] = (byte)(((input[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0x0F] & 0xFF)) - (key[i & 0x0F] & 0xFF) & 0xFF);
        }
        int check = 0;
        for (int i = 0; i < k; i++) {
            check = check * 31 + (bytes[i] & 0xFF) & 0xFFFF;
        }
        int storedCheck = ((input[k] & 0xFF) << 8) | (input[k + 1] & 0xFF);
        if (check != storedCheck) return "";
        try { return new String(bytes, 0, k, "UTF-8"); } catch (Exception e) { return ""; }
    }

}

/*
 * Draws one sprite frame from a cached image page at a fixed screen position and steps through one
 * of three built-in frame sequences over time. The static block decodes the number table, then
 * fills frameSequences, with every index and value taken from intTable. advance picks the frame
 * each tick and paint draws it. Instances share tileWidth and tileHeight, so whichever object was
 * constructed last sets them for all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimator {

    private static int guardToken;
    /**
     * Position within the current sequence; it wraps back to the start after the last entry.
     */
    private int animTick;
    private static String textTable;
    private int sequence;
    /**
     * Frame shown while paused.
     */
    int fixedFrame;
    private int destX;
    private int destY;
    /**
     * Frame lists indexed by the sequence id; each holds intTable[10] entries.
     */
    private static int[][] frameSequences;
    private static int[] intTable;
    /**
     * Frame row currently drawn; paint multiplies it by tileHeight to find the source y.
     */
    private int frameIndex;
    private static byte tileHeight;
    private static byte tileWidth;

    public SpriteAnimator(int x, int y, int seq, int fixedFrame, boolean paused) {
        this.destX = x;
        this.destY = y;
        this.sequence = seq;
        this.fixedFrame = fixedFrame;
        this.paused = paused;
        // Overwrites the shared tile size on every construction; when cellSize equals intTable[2],
        // both sides use the square size intTable[3].
        tileHeight = (byte) intTable[0];
        tileWidth = (byte) intTable[1];
        if (ScreenBase.cellSize == intTable[2]) {
            tileHeight = (byte) intTable[3];
            tileWidth = (byte) intTable[3];
        }
    }

    static {
        initTextTable();
        initIntTable();
        // Can only run after initIntTable, because every array size, index and frame value below
        // is read from intTable.
        frameSequences = new int[intTable[9]][];

        int[] seq0 = new int[intTable[10]];
        seq0[intTable[6]] = intTable[11];
        seq0[intTable[8]] = intTable[6];
        seq0[intTable[2]] = intTable[12];
        seq0[intTable[9]] = intTable[8];
        seq0[intTable[13]] = intTable[11];
        seq0[intTable[14]] = intTable[2];
        seq0[intTable[11]] = intTable[12];
        seq0[intTable[12]] = intTable[9];
        frameSequences[intTable[6]] = seq0;

        int[] seq1 = new int[intTable[10]];
        seq1[intTable[6]] = intTable[11];
        seq1[intTable[8]] = intTable[14];
        seq1[intTable[2]] = intTable[12];
        seq1[intTable[9]] = intTable[13];
        seq1[intTable[13]] = intTable[11];
        seq1[intTable[14]] = intTable[9];
        seq1[intTable[11]] = intTable[12];
        seq1[intTable[12]] = intTable[2];
        frameSequences[intTable[8]] = seq1;

        int[] seq2 = new int[intTable[10]];
        seq2[intTable[6]] = intTable[12];
        seq2[intTable[8]] = intTable[13];
        seq2[intTable[2]] = intTable[11];
        seq2[intTable[9]] = intTable[8];
        seq2[intTable[13]] = intTable[12];
        seq2[intTable[14]] = intTable[9];
        seq2[intTable[11]] = intTable[11];
        seq2[intTable[12]] = intTable[14];
        frameSequences[intTable[2]] = seq2;
    }
    /**
     * When set, advance shows fixedFrame instead of stepping a sequence.
     */
    boolean paused;


    private static void initTextTable() {
        if (SpriteAnimator.guardToken != SpriteAnimator.guardToken) {
            int _g = SpriteAnimator.guardToken;
        }

        textTable = decryptString(new byte[] {});
    }


    private static void initIntTable() {
        if (SpriteAnimator.guardToken != SpriteAnimator.guardToken) {
            int _g = SpriteAnimator.guardToken;
        }

        final String _t = SpriteAnimator.textTable;
        final int _n = _t.length() / 4;
        intTable = new int[_n];

        for (int _i = 0; _i < _n; _i++) {
            // Packs four characters into each int, first character highest; chars 0,0,1,2 give
            // 258.
            intTable[_i] = (_t.charAt(_i * 4) << 24) |
                            (_t.charAt(_i * 4 + 1) << 16) |
                            (_t.charAt(_i * 4 + 2) << 8) |
                            (_t.charAt(_i * 4 + 3));
        }
    }

    public final void paint(Graphics graphics) {
        if (SpriteAnimator.guardToken != SpriteAnimator.guardToken) {
            int _g = SpriteAnimator.guardToken;
        }
        // Draws nothing when the cached page's anchor equals intTable[5]. Frames are stacked
        // vertically on the page, so frame 3 starts 3*tileHeight down at a fixed x.
        if (ItemStore.touchPageCache((short) intTable[4]).anchor != intTable[5]) {
            int _srcY = this.frameIndex * SpriteAnimator.tileHeight;
            graphics.drawRegion(
                ItemStore.touchPageCache((short) intTable[4]).image,
                intTable[6],
                _srcY,
                SpriteAnimator.tileWidth,
                SpriteAnimator.tileHeight,
                intTable[6],
                this.destX,
                this.destY,
                intTable[7]
            );
        }
    }

    private static String decryptString(byte[] data) {
        if (SpriteAnimator.guardToken != SpriteAnimator.guardToken) {
            int _g = SpriteAnimator.guardToken;
        }
        // Treats the final two bytes as a big-endian 16-bit check value and decodes the rest. Each
        // byte is XORed with (i*13)&0xFF and a key byte, then another key byte is subtracted.
        int _len = data.length - 2;
        byte[] _res = new byte[_len];
        byte[] _k = {};

        for (int _i = 0; _i < _len; _i++) {
            int _ch = (data[_i] & 0xFF) ^ ((_i * 13) & 0xFF);
            _ch ^= (_k[(_i * 7 + 3) & 0x0F] & 0xFF);
            _ch = _ch - (_k[_i & 0x0F] & 0xFF);
            _res[_i] = (byte) (_ch & 0xFF);
        }

        int _hash = 0;
        for (int _i = 0; _i < _len; _i++) {
            // Folding bytes {1,2} as hash*31+b gives 33; a result that differs from the stored
            // check value produces an empty string.
            _hash = (_hash * 31 + (_res[_i] & 0xFF)) & 0xFFFF;
        }

        int _base = _len;
        int _expected = ((data[_base] & 0xFF) << 8) | (data[_base + 1] & 0xFF);

        if (_hash != _expected) {
            return "";
        }

        try {
            String _final = new String(_res, 0, _len, "UTF-8");
            return _final;
        } catch (Exception _e) {
            return "";
        }
    }

    public final void advance() {
        if (SpriteAnimator.guardToken != SpriteAnimator.guardToken) {
            int g = SpriteAnimator.guardToken;
        }
        if (!this.paused) {
            // Moves one step only every intTable[2] frames, so the animation rate is tied to the
            // global frame counter, not to how often advance is called. Stepping past the last
            // index wraps to the start.
            if (Game.frameCount % intTable[2] == 0) {
                this.animTick += intTable[8];
                if (this.animTick > frameSequences[this.sequence].length - intTable[8]) {
                    this.animTick = intTable[6];
                }
            }
            // The frame is looked up on every call, not just on steps, so a change of sequence
            // shows up at once.
            this.frameIndex = frameSequences[this.sequence][this.animTick];
            return;
        }
        this.frameIndex = this.fixedFrame;
    }
}

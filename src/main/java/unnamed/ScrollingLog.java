/*
 * Keeps a scrollable log of word-wrapped text lines and draws the visible part with a scroll bar.
 * appendLines wraps incoming text, appends it, drops the oldest lines past a cap, and recomputes
 * the scroll limit. update runs once per frame. It moves a target position (scrollPos) from keys
 * or pointer drags, applies fling momentum with limited overscroll, and eases the drawn position
 * (offset) toward the target with a fixed-point spring. scrollPos, maxScroll, offset and the
 * spring values are static, so all instances share one scroll state. paint then draws only the
 * lines that fall in the window at offset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollingLog {

    private static int guardToken;
    /**
     * Offset captured when a drag starts; the drag distance is added to it.
     */
    private int baseOffset;
    /**
     * Pixel height of the text window, set by recalcLayout.
     */
    public int viewHeight;
    private static int springDelta;
    public int index;
    /**
     * Fling speed in scaled units; update divides it down before applying it and decays it every
     * frame.
     */
    private int velocity;
    public Vector lines = new Vector();
    public boolean active;
    /**
     * Target scroll position; offset is eased toward it.
     */
    public static int scrollPos;
    public static int maxScroll;
    /**
     * Scroll position actually drawn; it can go past 0 or maxScroll by a limited amount while
     * flinging.
     */
    private static int offset;
    /**
     * Pointer Y sampled periodically during a drag, used to measure the flick on release.
     */
    private int dragStartY;
    private boolean dragging;
    private long dragStartTick;
    public boolean bottomAligned;
    private long tick;
    private static String textTable;
    private static int lineHeight;
    private static int[] intTable;
    /**
     * Holds the sub-pixel part of the spring step that has not been applied yet, carried over
     * between frames.
     */
    private static int springRemainder;

    static {
        initTextTable();
        initIntTable();
        // Read once the tables are built; every scroll step and visible-line range below uses it.
        lineHeight = Game.font.getLineHeight();
    }
    public String label;
    public String title;
    public MenuItem owner;
    public MenuItem panel;

    public ScrollingLog(String title, int index, MenuItem panel, MenuItem owner, boolean bottomAligned) {
        this.label = "";
        this.baseOffset = intTable[0];
        this.dragging = intTable[0] != 0;
        this.title = title;
        this.index = index;
        this.panel = panel;
        this.bottomAligned = bottomAligned;

        // With no owner given, the world screen's back command is used when that screen exists.
        if (owner == null && GameApp.worldScreen != null) {
            this.owner = GameApp.worldScreen.backCommand;
        } else {
            this.owner = owner;
        }

        // The layout has to be computed before reset, which uses viewHeight to derive maxScroll.
        this.recalcLayout();
        this.reset();
        this.active = intTable[1] != 0;
    }

    private void recalcLayout() {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        ListPanel panel = ListPanel.getInstance();
        // The window height is the panel height minus the padding, a score-based inset, a fixed
        // margin and, only when bottomAligned, the view's bottom inset.
        int base = panel.heightPx - ListPanel.pad;
        int scoreInset = ScreenBase.score << intTable[1];
        int margin = intTable[2];
        int inset = this.bottomAligned ? GameApp.view.bottomInset : intTable[0];
        this.viewHeight = base - scoreInset - margin - inset;
    }

    public final void update() {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }

        // increment tick
        this.tick += 1L;
        boolean clampScroll = intTable[0] != 0;

        // keyboard navigation
        if (Game.keyStates[intTable[9]]) {
            clampScroll = intTable[1] != 0;
            ScrollingLog.scrollPos -= ScrollingLog.lineHeight;
        } else if (Game.keyStates[intTable[10]]) {
            ScrollingLog.scrollPos += ScrollingLog.lineHeight;
            clampScroll = intTable[1] != 0;
        }

        // start drag
        if (Game.pointerPressed) {
            // Consumes the press, then starts a drag from the current drawn offset with any fling
            // cancelled.
            Game.pointerPressed = intTable[0] != 0;
            this.baseOffset = ScrollingLog.offset;
            this.dragging = intTable[1] != 0;
            this.velocity = intTable[0];
        }

        // drag handling
        if (this.dragging) {
            if (Game.pointerHeld) {
                // Resamples the pointer position every few frames, so the flick on release is
                // measured over a recent interval rather than the whole drag.
                if (Game.frameCount % intTable[11] == 0) {
                    this.dragStartY = Game.pointerY;
                    this.dragStartTick = this.tick;
                }
                this.velocity = intTable[0];
                ScrollingLog.scrollPos = this.baseOffset + Game.dragDistanceY();
                // Past either end, the drag distance is divided down to give resistance.
                if (ScrollingLog.scrollPos < 0 || ScrollingLog.scrollPos > ScrollingLog.maxScroll) {
                    ScrollingLog.scrollPos = this.baseOffset + Game.dragDistanceY() / intTable[9];
                }
                ScrollingLog.offset = ScrollingLog.scrollPos;
            }
            if (Game.pointerReleased) {
                int delta = (int) (this.tick - this.dragStartTick);
                int diff;
                // A flick counts only if the pointer moved far enough, within a short enough time,
                // while still inside the bounds. Integer division comes first: diff 40 over delta
                // 4 gives 10 before scaling.
                if (MathUtil.abs(diff = this.dragStartY - Game.pointerY) > intTable[12]
                        && delta < intTable[4]
                        && ScrollingLog.scrollPos > 0
                        && ScrollingLog.scrollPos < ScrollingLog.maxScroll) {
                    this.velocity = diff / delta * intTable[4];
                }
                // release drag
                this.dragStartTick = -1L;
            }
        }

        // clamp scroll pos
        if (clampScroll) {
            if (ScrollingLog.scrollPos < 0) {
                ScrollingLog.scrollPos = intTable[0];
            }
            if (ScrollingLog.scrollPos > ScrollingLog.maxScroll) {
                ScrollingLog.scrollPos = ScrollingLog.maxScroll;
            }
        }

        // momentum and drift handling
        if (this.velocity != 0) {
            if (ScrollingLog.offset < 0 || ScrollingLog.offset > ScrollingLog.maxScroll) {
                this.velocity -= this.velocity / intTable[7];
                ScrollingLog.offset += this.velocity / intTable[13];
                if (this.velocity / intTable[4] <= intTable[1]) {
                    this.velocity = intTable[0];
                }
            }
            if (ScrollingLog.offset < 0) {
                if (ScrollingLog.offset < -this.viewHeight / intTable[9]) {
                    ScrollingLog.offset = -this.viewHeight / intTable[9];
                    ScrollingLog.scrollPos = intTable[0];
                    this.velocity = intTable[0];
                }
            } else if (ScrollingLog.offset > ScrollingLog.maxScroll) {
                if (ScrollingLog.offset > ScrollingLog.maxScroll + this.viewHeight / intTable[9]) {
                    ScrollingLog.offset = ScrollingLog.maxScroll + this.viewHeight / intTable[9];
                    ScrollingLog.scrollPos = ScrollingLog.maxScroll;
                    this.velocity = intTable[0];
                }
            } else {
                ScrollingLog.offset += this.velocity / intTable[4];
            }
            // While a fling is active, the target simply follows the fling, so the spring below
            // does no extra work.
            ScrollingLog.scrollPos = ScrollingLog.offset;
            this.velocity -= this.velocity / intTable[4];
            // Stops once the scaled step truncates to zero, so very small velocities do not leave
            // the view drifting.
            if (this.velocity / intTable[4] == 0) {
                this.velocity = intTable[0];
            }
        } else if (ScrollingLog.offset < 0) {
            ScrollingLog.scrollPos = intTable[0];
        } else if (ScrollingLog.offset > ScrollingLog.maxScroll) {
            ScrollingLog.scrollPos = ScrollingLog.maxScroll;
        }

        // interpolate offset to desired scrollPos
        if (ScrollingLog.offset != ScrollingLog.scrollPos) {
            // Subtraction binds tighter than the shift, so the distance is scaled up as a whole.
            // Adding it to the remainder and shifting right moves offset by a fixed fraction of
            // the gap each frame. The mask keeps only the leftover low bits for the next frame.
            ScrollingLog.springDelta = ScrollingLog.scrollPos - ScrollingLog.offset << intTable[9];
            ScrollingLog.springRemainder += ScrollingLog.springDelta;
            ScrollingLog.offset += ScrollingLog.springRemainder >> intTable[7];
            ScrollingLog.springRemainder &= intTable[14];
        }

        // update scroll bar visuals
        ScrollBar.getInstance().update(ScrollingLog.offset, ScrollingLog.scrollPos);
    }

    public final void reset() {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        this.recalcLayout();
        ScrollingLog.offset = intTable[0];
        ScrollingLog.scrollPos = intTable[0];
        this.clampScroll();
        // Ends with target equal to drawn position, so no spring motion starts right after a
        // reset.
        ScrollingLog.scrollPos = ScrollingLog.offset;
    }

    public final void paint(Graphics graphics) {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        // The scroll bar thumb sits at the right edge. The clip leaves out both side panels, and
        // the translate lets lines be drawn at content coordinates.
        ScrollBar.getInstance().paintThumb(graphics, Game.screenWidth - intTable[6], intTable[0]);
        graphics.setClip(intTable[0], intTable[0], Game.screenWidth - (GameApp.panelWidth << intTable[1]), this.viewHeight + intTable[7]);
        graphics.translate(intTable[0], -ScrollingLog.offset);
        int firstVisible;
        // offset is negative during top overscroll, so the first line is clamped to 0.
        if ((firstVisible = ScrollingLog.offset / ScrollingLog.lineHeight) < 0) {
            firstVisible = intTable[0];
        }
        int lastVisible;
        if ((lastVisible = firstVisible + this.viewHeight / ScrollingLog.lineHeight + intTable[1]) > this.lines.size()) {
            lastVisible = this.lines.size();
        }
        for (; firstVisible < lastVisible; firstVisible++) {
            String line = (String) this.lines.elementAt(firstVisible);
            int drawOffset = intTable[4] * ScreenBase.cellSize;
            int y = firstVisible * ScrollingLog.lineHeight + intTable[8];
            Game.font.drawText(graphics, line, drawOffset, y, intTable[0]);
        }
    }

    private static void initIntTable() {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }

        final String _t = ScrollingLog.textTable;
        final int _n = _t.length() / 4;
        ScrollingLog.intTable = new int[_n];

        for (int _i = 0; _i < _n; _i++) {
            ScrollingLog.intTable[_i] = (_t.charAt(_i * 4) << 24)
                                      | (_t.charAt(_i * 4 + 1) << 16)
                                      | (_t.charAt(_i * 4 + 2) << 8)
                                      | (_t.charAt(_i * 4 + 3));
        }

    }

    public final void logEntry(String label, String value) {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        // Marks the log active, sends the entry to Logger as well, and adds it as "label: value".
        this.active = intTable[1] != 0;
        Logger.log(label, value);
        this.appendLines(label + ": " + value);
    }

    /**
     * Decoded text uses all bytes except the last two, which hold a 16-bit check value. Each byte
     * is XORed with (i*13)&0xFF and a key byte, then reduced by a key byte. On a checksum or UTF-8
     * failure the method returns an empty string.
     */
    private static String decryptString(byte[] data) {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        int _len = data.length - 2;
        byte[] _res = new byte[_len];
        byte[] _k = new byte[16]; // placeholder key

        for (int _i = 0; _i < _len; _i++) {
            int _ch = (data[_i] & 0xFF) ^ ((_i * 13) & 0xFF);
            _ch ^= (_k[(_i * 7 + 3) & 0x0F] & 0xFF);
            _ch = _ch - (_k[_i & 0x0F] & 0xFF);
            _res[_i] = (byte) (_ch & 0xFF);
        }

        int _hash = 0;
        for (int _i = 0; _i < _len; _i++) {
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

    private static void initTextTable() {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        ScrollingLog.textTable = decryptString(new byte[] {});
    }

    public final void appendLines(String text) {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        Vector wrappedLines;
        // The wrap width is the screen width minus both panels, a margin and an indent measured in
        // cells. It has to match the x and clip used in paint.
        int lineCount = (wrappedLines = Game.font.wrapText(text, Game.screenWidth
                - ((GameApp.panelWidth << intTable[1]) + intTable[3] + intTable[4] * (ScreenBase.cellSize - intTable[1]))))
                        .size();
        for (int i = intTable[0]; i < lineCount; i++) {
            this.lines.addElement(wrappedLines.elementAt(i));
            // Caps the history: once the count passes intTable[5], the oldest line is dropped each
            // time.
            if (this.lines.size() > intTable[5]) {
                this.lines.removeElementAt(intTable[0]);
            }
        }
        // Recomputes the scroll limits only while this log is the screen on show. An off-screen
        // log leaves the shared scroll state alone.
        if (GameApp.getInstance().getScreen(GameApp.getInstance().currentIndex) == this) {
            this.clampScroll();
        }
    }

    public final void clampScroll() {
        if (ScrollingLog.guardToken != ScrollingLog.guardToken) {
            int g = ScrollingLog.guardToken;
        }
        int size = this.lines.size();
        ScrollBar scrollBar = ScrollBar.getInstance();
        // The content height is the line count times lineHeight; maxScroll is that height minus
        // the window height, and never goes below the lower bound.
        scrollBar.setSizes(size * ScrollingLog.lineHeight, this.viewHeight);
        ScrollingLog.maxScroll = size * ScrollingLog.lineHeight - this.viewHeight;
        if (ScrollingLog.maxScroll < 0) {
            ScrollingLog.maxScroll = intTable[0];
        }
        // Keeps the view pinned to the end. For example, 20 lines of 15px in a 150px window give
        // maxScroll 150. A target of 140 is within one line of it and jumps to 150, so newly added
        // lines stay in view.
        if (MathUtil.abs(ScrollingLog.scrollPos - ScrollingLog.maxScroll) <= ScrollingLog.lineHeight) {
            ScrollingLog.scrollPos = ScrollingLog.maxScroll;
        }
    }
}

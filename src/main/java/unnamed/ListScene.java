/*
 * Pop-up list that shows a Vector of MenuItem entries either as a vertical menu panel or as a
 * horizontal strip of fixed-size cells, with key navigation, touch dragging, flick momentum and
 * tap selection. A caller lays it out with layoutList or layoutGrid, which size and place the
 * panel and register it as Game.currentList. After that, update turns input into a target offset
 * (deviation) and selection, onHide animates scrollOffset and the slide-in offset toward their
 * targets, and paint draws from those fields. Picking an item or releasing outside the panel
 * clears Game.currentList; outside releases also run callback. All tuning numbers come from the
 * packed int table optionFlags, built once in the static initializer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list menu screen. Displays items from a Vector with
 * touch scrolling, pointer drag input, and item selection.
 *
 * Supports vertical (horizontal=false) and horizontal (horizontal=true)
 * scrolling modes.
 */
public final class ListScene extends unnamed.BaseScene {

    public int totalHeight;
    private int startTouchY;
    public int totalWidth;
    private int maxScroll;
    /**
     * Current scroll position in pixels along the scrolling axis; paint translates by its
     * negation.
     */
    private int scrollOffset;
    private int velocity;
    /**
     * Slide-in offset applied as a vertical translate in paint; layout sets it to Game.viewHeight
     * and onHide eases it back.
     */
    private int scrollX;
    private int touchDelta;
    /**
     * Counts update calls, so gesture timings built from it are in frames, not milliseconds.
     */
    private long lastFrameTime;
    /**
     * Read per instance, which works because the static initializer has already filled optionFlags
     * before any constructor runs.
     */
    private boolean horizontal = optionFlags[0] != 0;
    private int itemHeight;
    private Vector items;
    private int itemCount;
    /**
     * Panel length along the scroll axis; onHide lets the content overshoot either edge by extent
     * / optionFlags[3].
     */
    private int extent;
    private long touchStartTime;
    /**
     * Value of lastFrameTime when touchTime was last sampled; -1 after a release.
     */
    private long trackedDuration;
    private int selectedItem;
    /**
     * Target scroll offset that onHide eases scrollOffset toward.
     */
    private int deviation;
    /**
     * Fixed-point accumulator carrying the sub-pixel remainder of the easing step between frames.
     */
    private int activeOption;
    private boolean active;
    /**
     * When true the highlight is neither drawn nor activated on release.
     */
    private boolean selectionHidden;
    private int scrollY;
    private static ListScene instance;
    private static int[] optionFlags;
    private static String optionText;
    public static TileSheet listStyle;
    public static ForwardAction2 callback;

    /**
     * Packs each group of four characters of optionText into one int, first character in the top
     * byte; characters 0, 0, 0 and 5 give 5, and any characters left over after the last full
     * group are ignored.
     */
    private static void initConstants() {
        String t = optionText;
        int count = t.length() / 4;
        optionFlags = new int[count];
        for (int i = 0; i < count; i++) {
            optionFlags[i] = (t.charAt(i * 4) << 24) | (t.charAt(i * 4 + 1) << 16)
                    | (t.charAt(i * 4 + 2) << 8) | (t.charAt(i * 4 + 3));
        }
    }

    /**
     * The last two bytes of data hold a 16-bit checksum, high byte first; each other byte is XORed
     * with (i * 13) & 0xFF and a key-table byte, and another key-table byte is subtracted.
     */
    private static String decodeChecked(byte[] data) {
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] k = {}; // empty key table
        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int ki = (k[i & 0xF] & 0xFF);
            int ks = (k[i * 7 + 3 & 0xF] & 0xFF);
            result[i] = (byte) ((b ^ ((i * 13) & 0xFF) ^ ks) - ki & 0xFF);
        }
        // Rolling hash ck = ck * 31 + byte, kept to 16 bits, over the decoded bytes; a mismatch
        // with the stored checksum returns the empty string.
        int ck = 0;
        for (int j = 0; j < len; j++)
            ck = (ck * 31 + (result[j] & 0xFF)) & 0xFFFF;
        if (ck != ((data[len] & 0xFF) << 8 | (data[len + 1] & 0xFF)))
            return "";
        try { return new String(result, 0, len, "UTF-8"); }
        catch (Exception e) { return ""; }
    }

    private static void initOptionText() {
        optionText = decodeChecked(new byte[] {});
    }

    // Static initialization
    static {
        // Must run before initConstants, which reads optionText.
        initOptionText();
        initConstants();
    }

    public ListScene() {
        itemCount = optionFlags[0];
        startTouchY = optionFlags[0];
        active = optionFlags[0] != 0;
        // Builds the soft-key items once; the layout methods later adjust backScreen.
        onShow();
    }

    /**
     * Updates the slide-in offset, momentum scrolling and edge snapping.
     */
    @Override
    public final void onHide() {
        // Moves scrollX a fraction of its remaining distance toward zero each frame, with the
        // fraction set by the shift optionFlags[1].
        if (scrollX != 0) {
            scrollX += -scrollX >> optionFlags[1];
        }
        if (scrollX == optionFlags[18]) {
            scrollX = optionFlags[0];
        }

        // Momentum phase: outside [0, maxScroll] the velocity gets extra friction, and once the
        // content overshoots an edge by more than extent / optionFlags[3] it is pinned there, the
        // target is set to that edge and the motion stops.
        if (velocity != 0) {
            if (scrollOffset < 0 || scrollOffset > maxScroll) {
                velocity -= velocity / optionFlags[2];
                scrollOffset += velocity / optionFlags[4];
                if (velocity / optionFlags[8] <= optionFlags[1]) {
                    velocity = optionFlags[0];
                }
            }
            if (scrollOffset < 0) {
                if (scrollOffset < -extent / optionFlags[3]) {
                    scrollOffset = -extent / optionFlags[3];
                    deviation = optionFlags[0];
                    velocity = optionFlags[0];
                }
            } else if (scrollOffset > maxScroll) {
                if (scrollOffset > maxScroll + extent / optionFlags[3]) {
                    scrollOffset = maxScroll + extent / optionFlags[3];
                    deviation = maxScroll;
                    velocity = optionFlags[0];
                }
            } else {
                scrollOffset += velocity / optionFlags[8];
            }
            // While coasting the target follows the content itself, so the easing below does
            // nothing until velocity reaches zero.
            deviation = scrollOffset;
            velocity -= velocity / optionFlags[8];
            if (velocity / optionFlags[8] == 0) {
                velocity = optionFlags[0];
            }
        } else if (scrollOffset < 0) {
            deviation = optionFlags[0];
        } else if (scrollOffset > maxScroll) {
            deviation = maxScroll;
        }

        // Eases toward the target in fixed point: the gap is scaled up, added to the accumulator,
        // and its scaled-down part moves scrollOffset; masking the accumulator keeps only the
        // fractional remainder.
        if (scrollOffset != deviation) {
            touchDelta = (deviation - scrollOffset) << optionFlags[3];
            activeOption += touchDelta;
            scrollOffset += activeOption >> optionFlags[2];
            activeOption &= optionFlags[12];
        }

        if (scrollY > y) {
            int diff = (scrollY - y) >> optionFlags[3];
            if (diff <= 0) diff = optionFlags[1];
            scrollY -= diff;
        }
        scrollY = y;
    }

    /**
     * Per-frame logic: keyboard selection, touch drag, and scroll update.
     */
    @Override
    public final void update() {
        super.update();
        lastFrameTime++;

        // Set only when a navigation key moves the selection; at the end it recentres the view on
        // the new item.
        boolean wrapped = optionFlags[0] != 0;

        // D-pad navigation (with wrapping)
        if (Game.isKeyDown(optionFlags[3]) || Game.isKeyDown(optionFlags[2])) {
            wrapped = optionFlags[1] != 0;
            // Moving up from the first item wraps to the end, and moving down past the last wraps
            // back; key navigation also makes the highlight visible.
            selectedItem -= optionFlags[1];
            if (selectedItem < 0) {
                selectedItem = itemCount - optionFlags[1];
            }
            selectionHidden = optionFlags[0] != 0;
        } else if (Game.isKeyDown(optionFlags[10]) || Game.isKeyDown(optionFlags[11])) {
            wrapped = optionFlags[1] != 0;
            selectedItem += optionFlags[1];
            if (selectedItem > itemCount - optionFlags[1]) {
                selectedItem = optionFlags[0];
            }
            selectionHidden = optionFlags[0] != 0;
        }

        // Touch drag detection
        if (Game.pointerPressed && Game.pointerInside(x - optionFlags[3],
                scrollY - optionFlags[9], totalWidth + optionFlags[2],
                totalHeight + optionFlags[12])) {
            Game.pointerPressed = optionFlags[0] != 0;
            // Remembers the offset at press time so later drag distances are applied relative to
            // it; the start time is kept in 10 ms units.
            startTouchY = scrollOffset;
            touchStartTime = System.currentTimeMillis() / 10L;
            active = optionFlags[1] != 0;
        }

        // Drag tracking
        if (active) {
            int dragDelta = Game.dragDistanceY();
            if (horizontal) {
                dragDelta = Game.dragDistanceX();
            }

            long dragDuration = System.currentTimeMillis() / 10L - touchStartTime;

            // While the finger is down, every optionFlags[5]-th frame samples pointerY and the
            // frame counter, giving a recent reference point for the flick speed on release.
            if (Game.pointerHeld) {
                if (Game.frameCount % optionFlags[5] == 0) {
                    touchTime = Game.pointerY;
                    trackedDuration = lastFrameTime;
                }
                // Holding the pointer cancels any momentum still running.
                velocity = optionFlags[0];

                // Small drags pick the item under the finger: with deviation 40, pointerY 130,
                // scrollY 100 and itemHeight 20, (40 + 130 - 100) / 20 selects item 3.
                if (Math.abs(dragDelta) < optionFlags[4] * ScreenBase.cellSize) {
                    int yPos = deviation + Game.pointerY - scrollY;
                    selectedItem = yPos / itemHeight;

                    if (horizontal) {
                        yPos = deviation + Game.pointerX - x;
                        selectedItem = yPos / itemHeight;
                    }

                    clampSelection();
                }

                // A drag past the threshold changes the highlight flag, while a short hold of 100
                // to 200 ms changes it the other way.
                if (MathUtil.abs(dragDelta) >= optionFlags[4] * ScreenBase.cellSize) {
                    selectionHidden = optionFlags[1] != 0;
                } else if (dragDuration > 10L && dragDuration < 20L) {
                    selectionHidden = optionFlags[0] != 0;
                }

                deviation = startTouchY + dragDelta;
                // Past either end the drag distance is divided by optionFlags[5], so the content
                // lags behind the finger at the edges.
                if (deviation < 0 || deviation > maxScroll) {
                    deviation = startTouchY + dragDelta / optionFlags[5];
                }
                scrollOffset = deviation;
            }

            if (Game.pointerReleased && Game.pointerInside(x - optionFlags[3],
                    scrollY - optionFlags[9], totalWidth + optionFlags[2],
                    totalHeight + optionFlags[12])) {

                // Frames since the last sample; the flick speed is pointer travel over this span,
                // scaled by optionFlags[8], and only applies when the content is strictly inside
                // the scroll range.
                int gestureFrames = (int) (lastFrameTime - trackedDuration);

                if (MathUtil.abs(touchTime - Game.pointerY) > optionFlags[13]
                        && gestureFrames < optionFlags[8] && deviation > 0
                        && deviation < maxScroll) {
                    velocity = (touchTime - Game.pointerY) / gestureFrames * optionFlags[8];
                }

                trackedDuration = -1L;

                // A release without a real drag counts as a tap: the item under the pointer is
                // chosen again and activated, unless the highlight is hidden; a tap of 100 ms or
                // less changes selectionHidden first.
                if (Math.abs(dragDelta) < optionFlags[4] * ScreenBase.cellSize) {
                    if (dragDuration <= 10L) {
                        selectionHidden = optionFlags[0] != 0;
                    }

                    if (!selectionHidden) {
                        int yPos = deviation + Game.pointerY - scrollY;
                        selectedItem = yPos / itemHeight;

                        if (horizontal) {
                            yPos = deviation + Game.pointerX - x;
                            selectedItem = yPos / itemHeight;
                        }

                        clampSelection();

                        activateSelected();
                    }
                }

                Game.pointerReleased = optionFlags[0] != 0;
            }
        }

        // Release without a drag in the panel closes the list
        if (Game.pointerReleased) {
            if (!active) {
                horizontal = optionFlags[0] != 0;
                Game.currentList = null;
                if (callback != null) {
                    callback.run2();
                }
            }
            active = optionFlags[0] != 0;
            Game.pointerReleased = optionFlags[0] != 0;
        }

        // Centres the selected item in the view, then clamps the target to [0, maxScroll].
        if (wrapped) {
            int viewSize = horizontal ? totalWidth : totalHeight;
            deviation = selectedItem * itemHeight
                    - viewSize / optionFlags[3] + itemHeight / optionFlags[3];

            if (deviation > maxScroll) {
                deviation = maxScroll;
                return;
            }
            if (deviation < 0) {
                deviation = optionFlags[0];
            }
        }
    }

    /**
     * Any out-of-range index, too low or too high, resets to optionFlags[0], so the item lookups
     * that follow get an index below itemCount.
     */
    private void clampSelection() {
        if (selectedItem < 0) {
            selectedItem = optionFlags[0];
        }
        if (selectedItem >= itemCount) {
            selectedItem = optionFlags[0];
        }
    }

    /**
     * Renders the list panel, item highlight and labels, either as a
     * horizontal strip or as a vertical list.
     */
    @Override
    public final void paint(Graphics g) {

        // The vertical slide-in offset applies to both layouts.
        g.translate(optionFlags[0], scrollX);

        if (horizontal) {
            Graphics canvas = g;
            ListScene list = this;
            Game.resetClip(g);
            Game.painter.drawIcon(g, x, y, totalWidth, totalHeight);
            // Moves the origin inside the border, clips to one row of cells, then shifts by
            // -scrollOffset so item positions can be given in content coordinates.
            g.translate(x + ScreenBase.score + optionFlags[3], y + ScreenBase.score + optionFlags[3]);
            g.setClip(optionFlags[0], optionFlags[0], totalWidth - (ScreenBase.score << optionFlags[1]) - optionFlags[2], itemHeight);
            g.translate(-scrollOffset, optionFlags[0]);
            int startIdx;
            // Only items from the first visible cell through the number of cells that fit in
            // totalWidth, plus optionFlags[3], are drawn; the end is capped at itemCount.
            if ((startIdx = scrollOffset / itemHeight) < 0) {
                startIdx = optionFlags[0];
            }
            int endIdx;
            if ((endIdx = startIdx + totalWidth / itemHeight + optionFlags[3]) > itemCount) {
                endIdx = itemCount;
            }
            if (!selectionHidden) {
                ListPanel.drawFrame(g, selectedItem * itemHeight, optionFlags[0], itemHeight, itemHeight);
            }
            for (int idx = startIdx; idx < endIdx; idx++) {
                ((MenuItem) list.items.elementAt(idx)).draw(canvas, idx * list.itemHeight + list.itemHeight / optionFlags[3], list.itemHeight / optionFlags[3]);
            }
            if (list.selectedItem >= 0 && list.selectedItem < list.items.size()) {
                MenuItem selected = (MenuItem) list.items.elementAt(list.selectedItem);
                // The label of the selected item sits above the strip, so the clip is widened
                // beyond the cell row.
                canvas.setClip(list.scrollOffset - optionFlags[14], optionFlags[15], list.scrollOffset + Game.screenWidth + optionFlags[16], list.totalHeight + optionFlags[7]);
                int labelX = list.selectedItem * list.itemHeight + list.itemHeight / optionFlags[3];
                // When the strip is wider than the screen, the centred label is pushed back inside
                // the visible part of the scrolled strip.
                if (list.itemCount * list.itemHeight + (ScreenBase.score << optionFlags[1]) + optionFlags[8] > Game.screenWidth) {
                    int halfWidth = Game.font.stringWidth(selected.text) / optionFlags[3];
                    if (labelX - halfWidth < list.scrollOffset) {
                        labelX = list.scrollOffset + halfWidth;
                    } else if (labelX + halfWidth > Game.screenWidth + list.scrollOffset - optionFlags[12]) {
                        labelX = Game.screenWidth + list.scrollOffset - halfWidth - optionFlags[12];
                    }
                }

                Game.font.drawText(canvas, selected.text, labelX, -ScreenBase.labelHeight - ScreenBase.score - optionFlags[11] - (ScreenBase.cellSize == optionFlags[3] ? optionFlags[12] : optionFlags[0]), optionFlags[3]);
            }

            Game.resetClip(canvas);
        } else if (itemCount != 0) {
            // Cancels any earlier translation so the panel is drawn in screen coordinates.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            Graphics canvas = g;
            ListScene list = this;
            Game.resetClip(g);
            if (LevelSelectScreen.ready) {
                Game.painter.drawLine(g, x - optionFlags[3], scrollY - optionFlags[9], totalWidth + optionFlags[2], totalHeight + optionFlags[12]);
            } else {
                Game.painter.drawIcon(g, x - optionFlags[3], scrollY - optionFlags[9], totalWidth + optionFlags[2], totalHeight + optionFlags[12]);
            }

            g.setClip(x, scrollY, totalWidth, totalHeight);
            g.translate(x + optionFlags[5], scrollY + optionFlags[1]);
            g.translate(optionFlags[0], -scrollOffset);
            // Vertical offset that centres a line of text of height ScreenBase.stateC in each row.
            int textOffset = (itemHeight - ScreenBase.stateC) / optionFlags[3];

            // Every row is drawn; the clip set above hides rows scrolled out of the panel.
            for (int i = optionFlags[0]; i < list.itemCount; i++) {
                canvas.setColor(optionFlags[0]);
                if (!list.selectionHidden && i == list.selectedItem) {
                    if (LevelSelectScreen.ready) {
                        canvas.setColor(optionFlags[17]);
                        canvas.fillRect(optionFlags[0], i * list.itemHeight, list.totalWidth - optionFlags[11], list.itemHeight);
                    } else {
                        Game.painter.drawHighlight(canvas, optionFlags[0], i * list.itemHeight, list.totalWidth - optionFlags[11], list.itemHeight);
                    }
                }

                if (LevelSelectScreen.ready) {
                    Game.font.drawText(canvas, ((MenuItem) list.items.elementAt(i)).text, optionFlags[6], i * list.itemHeight + textOffset, optionFlags[0]);
                } else {
                    Game.painter.drawCaption(canvas, ((MenuItem) list.items.elementAt(i)).text, optionFlags[6], i * list.itemHeight + textOffset, optionFlags[0]);
                }
            }
        }

        super.paint(g);
    }

    /**
     * Sets up the back and exit soft-key items.
     */
    @Override
    public final void onShow() {
        // The back item exists only when Game.panelMode is 0; the exit item is always rebuilt.
        if (Game.panelMode == 0) {
            super.backScreen = new MenuItem(StringTable.backLabel, optionFlags[0]);
        }
        super.pauseScreen = new MenuItem(StringTable.exitLabel, optionFlags[1]);
    }

    /**
     * Configures the list as a horizontal strip of fixed-size cells.
     */
    public final void layoutGrid(Vector items, int centerX, int cellWidth, int cellHeight) {
        // An empty list returns at once, leaving the previous layout and Game.currentList as they
        // were.
        if (items.size() == 0) {
            return;
        }

        if (Game.panelMode > 0) {
            selectionHidden = optionFlags[1] != 0;
        }

        itemCount = items.size();
        scrollX = Game.viewHeight;
        horizontal = optionFlags[1] != 0;

        // Width is the cells plus a border on both sides, capped at the screen width; the panel is
        // centred on centerX and pushed to the left edge if that would start off screen.
        totalWidth = (itemCount * cellWidth) + (ScreenBase.score << optionFlags[1]) + optionFlags[2];
        if (totalWidth > Game.screenWidth) {
            totalWidth = Game.screenWidth;
        }

        x = centerX - totalWidth / optionFlags[3];

        totalHeight = cellHeight + (ScreenBase.score << optionFlags[1]) + optionFlags[2];

        if (x < 0) {
            x = optionFlags[0];
        }

        // Bottom-aligned above GameScreen3.marginY, leaving room for another border.
        y = Game.screenHeight - GameScreen3.marginY - totalHeight - (ScreenBase.score << optionFlags[1]);
        scrollY = y;

        itemHeight = cellHeight;
        this.items = items;
        // Keeps the previous selection if it still fits the new list; layoutList resets it
        // instead.
        clampSelection();

        // Scroll range is the content width minus the inner width of the strip, never below
        // optionFlags[0].
        maxScroll = itemCount * itemHeight
                - (totalWidth - (ScreenBase.score << optionFlags[1]) - optionFlags[2]);
        if (maxScroll < 0) {
            maxScroll = optionFlags[0];
        }

        extent = totalWidth;
        // Cleared on every layout, so a caller that wants a close action must set callback after
        // calling this.
        callback = null;
        Game.currentList = this;
    }

    /**
     * Handles a list command: 0 activates the selection, 1 closes the list.
     */
    @Override
    public final void onCommand(int action, int arg) {
        switch (action) {
            case 0:
                activateSelected();
                return;
            case 1:
                horizontal = optionFlags[0] != 0;
                Game.currentList = null;
                if (callback != null) {
                    callback.run2();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Configures the list in vertical mode with auto-sized width and height.
     */
    public final void layoutList(Vector menuList, int anchor) {
        // An empty list returns at once without changing anything.
        if (menuList.size() == 0) {
            return;
        }

        if (Game.panelMode > 0) {
            selectionHidden = optionFlags[1] != 0;
        }

        // Row height comes from GameScreen3.frameCount.
        itemHeight = GameScreen3.frameCount;
        scrollX = Game.viewHeight;
        layoutHeight = optionFlags[0];
        this.items = menuList;
        itemCount = this.items.size();
        this.totalWidth = this.totalHeight = optionFlags[0];

        int maxWidth = optionFlags[0];

        // Width follows the widest label plus padding, then is kept between screenWidth /
        // optionFlags[5] and screenWidth - optionFlags[2].
        for (int i = optionFlags[0]; i < itemCount; i++) {
            MenuItem item = (MenuItem) this.items.elementAt(i);
            int labelWidth;
            if ((labelWidth = Game.textMetrics.stringWidth(item.text) + optionFlags[4]) > maxWidth) {
                maxWidth = labelWidth;
            }
            totalHeight += itemHeight;
        }

        int limit = Game.screenWidth / optionFlags[5];
        if (maxWidth < limit) {
            maxWidth = limit;
        }
        limit = Game.screenWidth - optionFlags[2];
        if (maxWidth > limit) {
            maxWidth = limit;
        }

        totalWidth = maxWidth;
        totalHeight += optionFlags[2];

        // Place the panel by anchor: 0 left, 1 right, otherwise centred
        if (anchor == 0) {
            x = optionFlags[3] * (Game.panelMode != 0 ? optionFlags[3] : optionFlags[1]);
        } else if (anchor == optionFlags[1]) {
            x = Game.screenWidth - totalWidth - optionFlags[3];
        } else {
            x = (Game.screenWidth >> optionFlags[1]) - (totalWidth >> optionFlags[1]);
        }

        // Truncate height to fit visible area when items exceed max rows
        if (itemCount > optionFlags[6]) {
            totalHeight = GameScreen3.frameCount * optionFlags[6] + optionFlags[2];
        }

        y = Game.viewHeight - totalHeight - ScreenBase.score - GameScreen3.marginY;
        if (LevelSelectScreen.ready) {
            y = Game.screenHeight - GameScreen3.marginY - totalHeight - optionFlags[6];
        }

        // Push panel down if view area is smaller than threshold
        if (Game.viewHeight < optionFlags[7]) {
            y += optionFlags[8];
        }

        // Starting scrollY one row below the view height.
        scrollY = Game.viewHeight - itemHeight;
        // In panel modes the panel is placed against the screen bottom and the back item is
        // removed.
        if (Game.panelMode > 0) {
            y = Game.screenHeight - totalHeight - ScreenBase.score - optionFlags[5];
            if (Game.panelMode == optionFlags[1]) {
                y -= optionFlags[9];
            }
            super.backScreen = null;
        }

        horizontal = optionFlags[0] != 0;
        selectedItem = optionFlags[0];

        // Compute scroll range: items beyond the visible capacity can scroll
        maxScroll = (itemCount - optionFlags[6]) * itemHeight;
        if (maxScroll < 0) {
            maxScroll = optionFlags[0];
        }

        deviation = optionFlags[0];
        scrollOffset = optionFlags[0];

        // Runs after all layout fields are set, so the refresh sees the final geometry.
        if (Game.needsRefresh) {
            Game.refreshLayout();
        }

        callback = null;
        extent = totalHeight;
        Game.currentList = this;
    }

    /**
     * Closes the list and runs the highlighted item: its owner screen,
     * its action, or otherwise the router.
     */
    private void activateSelected() {

        // The list is cleared as current before dispatch, so the handler can open another list
        // without it being cleared afterwards.
        horizontal = optionFlags[0] != 0;
        Game.currentList = null;

        // Expects selectedItem to be a valid index; the callers clamp it first.
        MenuItem item = (MenuItem) items.elementAt(selectedItem);

        // Dispatch order is the owner screen first, then the item's action, then the current
        // screen.
        if (item.owner != null) {
            // Let the owning screen handle it
            item.owner.onKeyReleased(item.kind);
            return;
        }

        // Has an action callback
        if (item.action != null) {
            item.action.run2();
            return;
        }

        // Otherwise let the router handle it
        Game.currentScreen.onListCommand(item.kind, item.style);
    }

    /**
     * pointerY sampled during a drag, used as the start point of a flick.
     */
    private int touchTime;
    public int x;
    public int y;
    private int layoutHeight;

    /**
     * Returns the singleton ListScene instance, creating it on first call.
     */
    public static ListScene getInstance() {
        // The instance is created once and reused, so selection and scroll state carry over
        // between uses.
        if (instance == null) {
            return instance = new ListScene();
        }
        return instance;
    }
}

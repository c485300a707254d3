/*
 * Shows a scrollable two-level list, where each group comes from GameMidlet.levelNames at the
 * index held in LevelSelectScreen2's values, and the selected group can expand to list its entries
 * beneath it. layoutList sizes the view from ListPanel and computes maxScroll. clampScroll derives
 * a targetScroll that brings the highlighted row into view, onHide moves scrollY toward
 * targetScroll on each call and applies fling velocity, and paint draws the rows shifted by
 * scrollY. update turns key presses, drags and taps into group or entry changes and expansion, and
 * through onCommand into a login via AccountScreen. Scroll position, view size and list origin are
 * static, so every instance shares them, and getInstance builds one instance lazily.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class LevelSelectScreen3 extends GameScreen3 {

    /**
     * Integers unpacked by initTable; most constants in this class are read from it, so it must
     * hold every index used, up to 17.
     */
    private static int[] numbers3;
    public static LevelSelectScreen3 instance;
    private static String encodedNumbers;
    /**
     * Counts update calls; fling speed is measured in these frames.
     */
    private long frameCount2;
    /**
     * Fling speed set when the pointer is released and reduced in onHide; nonzero means the list
     * is still coasting.
     */
    private int scrollVelocity;
    private static int viewHeight;
    private static int listX;
    private static int listY;
    /**
     * Current pixel offset of the list; while dragging or flinging it may pass below zero or above
     * maxScroll by a bounded margin.
     */
    private static int scrollY;
    private static int targetScroll;
    private boolean dragging;
    private int dragStartY;
    /**
     * Fixed-point accumulator that keeps the fractional part of each easing step for the next
     * call.
     */
    private static int scrollMomentum;
    private static int scrollStep;
    /**
     * Largest normal scroll offset, recomputed by layoutList and never left negative there.
     */
    private static int maxScroll;
    private int lastTouchY;
    private long touchTime;
    /**
     * frameCount2 at the last sampled pointer position, and -1 after a release.
     */
    private long lastTapFrame;
    private Image cursorImage2;
    /**
     * When true, the selected group's entries are listed under it and state is the entry row
     * within that group, where row 0 of a group is its title.
     */
    private boolean expanded;
    private int pendingRow;
    public int selectedGroup;
    private static int guard;

    static {
        // initEncoded must run first, because initTable reads encodedNumbers.
        initEncoded();
        initTable();
    }

    /**
     * The constructor reads the cursor image between PackedResources.open and release, then builds
     * the soft-key items through onShow.
     */
    public LevelSelectScreen3() {
        super();
        this.expanded = LevelSelectScreen3.numbers3[0] != 0;
        this.pendingRow = LevelSelectScreen3.numbers3[0];
        PackedResources.open(StringTable.menuPack);
        this.cursorImage2 = PackedResources.getImage("");
        PackedResources.release();
        this.onShow();
        MathUtil.loadSettings();
    }

    // Builds the number table from groups of four characters.
    private static void initTable() {
        // Each int packs four chars, high first, with 8-bit shifts: the chars 0,0,1,2 give 0x0102
        // = 258. A trailing group of fewer than four chars is dropped by the integer division.
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        String s = LevelSelectScreen3.encodedNumbers;
        int n = s.length() / 4;
        LevelSelectScreen3.numbers3 = new int[n];
        for (int i = 0; i < n; ++i) {
            LevelSelectScreen3.numbers3[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
    }

    private void clampScroll() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        // The highlighted row index is selectedGroup, plus state when expanded, which matches the
        // y that paint uses for the highlight. It is multiplied by the row height frameCount, then
        // adjusted by viewHeight and frameCount each divided by numbers3[3]. maxScroll must be
        // current, so layoutList has to run first.
        LevelSelectScreen3.targetScroll = (this.selectedGroup + (this.expanded ? this.state : LevelSelectScreen3.numbers3[0])) * GameScreen3.frameCount - LevelSelectScreen3.viewHeight / LevelSelectScreen3.numbers3[3] + GameScreen3.frameCount / LevelSelectScreen3.numbers3[3];
        // Results below zero become numbers3[0], and results above maxScroll become maxScroll.
        if (LevelSelectScreen3.targetScroll < 0) {
            LevelSelectScreen3.targetScroll = LevelSelectScreen3.numbers3[0];
        }
        if (LevelSelectScreen3.targetScroll > LevelSelectScreen3.maxScroll) {
            LevelSelectScreen3.targetScroll = LevelSelectScreen3.maxScroll;
        }
    }

    /**
     * Moves by one group from update and wraps at both ends: past the last group it goes to
     * numbers3[0], and below zero it goes to count minus numbers3[1].
     */
    private void setGroup(int group) {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        this.selectedGroup = group;
        if (this.selectedGroup >= GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length) {
            this.selectedGroup = LevelSelectScreen3.numbers3[0];
        }
        if (this.selectedGroup < 0) {
            this.selectedGroup = GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length - LevelSelectScreen3.numbers3[1];
        }
    }

    @Override
    public final void setState(final int state, final boolean collapse) {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        this.state = state;
        if (this.state >= GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length || this.state <= 0) {
            this.state = LevelSelectScreen3.numbers3[0];
            if (collapse) {
                this.expanded = (LevelSelectScreen3.numbers3[0] != 0);
                this.layoutList();
            }
        }
    }

    @Override
    public final void onHide() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        if (this.scrollVelocity != 0) {
            // Beyond either end while coasting, velocity is damped by an extra numbers3[2] share
            // and scrollY advances by velocity / numbers3[6]; coasting stops once velocity /
            // numbers3[7] is at most numbers3[1].
            if (LevelSelectScreen3.scrollY < 0 || LevelSelectScreen3.scrollY > LevelSelectScreen3.maxScroll) {
                this.scrollVelocity -= this.scrollVelocity / LevelSelectScreen3.numbers3[2];
                LevelSelectScreen3.scrollY += this.scrollVelocity / LevelSelectScreen3.numbers3[6];
                if (this.scrollVelocity / LevelSelectScreen3.numbers3[7] <= LevelSelectScreen3.numbers3[1]) {
                    this.scrollVelocity = LevelSelectScreen3.numbers3[0];
                }
            }
            // Overscroll is capped at viewHeight / numbers3[3] past either end, and reaching the
            // cap stops the fling and targets that edge so the easing pulls the list back.
            if (LevelSelectScreen3.scrollY < 0) {
                if (LevelSelectScreen3.scrollY < -LevelSelectScreen3.viewHeight / LevelSelectScreen3.numbers3[3]) {
                    LevelSelectScreen3.scrollY = -LevelSelectScreen3.viewHeight / LevelSelectScreen3.numbers3[3];
                    LevelSelectScreen3.targetScroll = LevelSelectScreen3.numbers3[0];
                    this.scrollVelocity = LevelSelectScreen3.numbers3[0];
                }
            } else if (LevelSelectScreen3.scrollY > LevelSelectScreen3.maxScroll) {
                if (LevelSelectScreen3.scrollY > LevelSelectScreen3.maxScroll + LevelSelectScreen3.viewHeight / LevelSelectScreen3.numbers3[3]) {
                    LevelSelectScreen3.scrollY = LevelSelectScreen3.maxScroll + LevelSelectScreen3.viewHeight / LevelSelectScreen3.numbers3[3];
                    LevelSelectScreen3.targetScroll = LevelSelectScreen3.maxScroll;
                    this.scrollVelocity = LevelSelectScreen3.numbers3[0];
                }
            } else {
                LevelSelectScreen3.scrollY += this.scrollVelocity / LevelSelectScreen3.numbers3[7];
            }
            // While coasting, the target follows scrollY so the easing below does not pull against
            // the fling.
            LevelSelectScreen3.targetScroll = LevelSelectScreen3.scrollY;
            this.scrollVelocity -= this.scrollVelocity / LevelSelectScreen3.numbers3[7];
            if (this.scrollVelocity / LevelSelectScreen3.numbers3[7] == 0) {
                this.scrollVelocity = LevelSelectScreen3.numbers3[0];
            }
        } else if (LevelSelectScreen3.scrollY < 0) {
            LevelSelectScreen3.targetScroll = LevelSelectScreen3.numbers3[0];
        } else if (LevelSelectScreen3.scrollY > LevelSelectScreen3.maxScroll) {
            LevelSelectScreen3.targetScroll = LevelSelectScreen3.maxScroll;
        }
        // Eases scrollY toward targetScroll in fixed point.
        if (LevelSelectScreen3.scrollY != LevelSelectScreen3.targetScroll) {
            // The remaining gap is shifted left by numbers3[3] into the accumulator, the
            // accumulator shifted right by numbers3[2] moves scrollY, and the bits kept by the
            // numbers3[8] mask carry over, so each call closes part of the gap.
            LevelSelectScreen3.scrollStep = LevelSelectScreen3.targetScroll - LevelSelectScreen3.scrollY << LevelSelectScreen3.numbers3[3];
            LevelSelectScreen3.scrollMomentum += LevelSelectScreen3.scrollStep;
            LevelSelectScreen3.scrollY += LevelSelectScreen3.scrollMomentum >> LevelSelectScreen3.numbers3[2];
            LevelSelectScreen3.scrollMomentum &= LevelSelectScreen3.numbers3[8];
        }
        // The world behind the panel is advanced on every call, whether or not the list is moving.
        Game.world.updateWorld();
    }

    public final void layoutList() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        // In an input mode other than 0, this sets the inherited active flag, which paint uses to
        // hide the highlight.
        if (Game.inputMode > 0) {
            active = (LevelSelectScreen3.numbers3[1] != 0);
        }
        int c_2 = LevelSelectScreen3.numbers3[4];
        if (LevelSelectScreen3.numbers3[4] > Game.maxColumns) {
            c_2 = Game.maxColumns;
        }
        // The panel width uses numbers3[4] columns, capped by Game.maxColumns, and its height uses
        // numbers3[5] rows.
        ListPanel.getInstance().setup(StringTable.levelListTitle, c_2 * ScreenBase.cellSize, GameScreen3.frameCount * LevelSelectScreen3.numbers3[5], LevelSelectScreen3.numbers3[1]);
        LevelSelectScreen3.listX = ListPanel.getInstance().x + LevelSelectScreen3.numbers3[2];
        LevelSelectScreen3.listY = ListPanel.getInstance().y + ListPanel.pad + ScreenBase.score;
        // The visible height excludes the panel padding and ScreenBase.score shifted by
        // numbers3[1]; paint uses the same formula for its clip.
        LevelSelectScreen3.viewHeight = ListPanel.getInstance().heightPx - (ListPanel.pad + (ScreenBase.score << LevelSelectScreen3.numbers3[1]));
        // Content height less view height: for example 5 groups of 20 px with a 60 px view give
        // 100 - 60 = 40 when collapsed. Expansion adds the selected group's full array length in
        // rows.
        LevelSelectScreen3.maxScroll = GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length * GameScreen3.frameCount + (this.expanded ? (GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length * GameScreen3.frameCount) : LevelSelectScreen3.numbers3[0]) - LevelSelectScreen3.viewHeight;
        // The scroll resets to the top on each layout.
        LevelSelectScreen3.targetScroll = LevelSelectScreen3.numbers3[0];
        LevelSelectScreen3.scrollY = LevelSelectScreen3.numbers3[0];
        if (LevelSelectScreen3.maxScroll < 0) {
            LevelSelectScreen3.maxScroll = LevelSelectScreen3.numbers3[0];
        }
    }

    @Override
    public final void show() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        super.show();
        this.layoutList();
        this.pendingRow = LevelSelectScreen3.numbers3[0];
        if (super.backScreen == null) {
            this.onShow();
        }
        this.clampScroll();
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        Game.world.renderWorld(graphics);
        Game.world.paintEntities(graphics);
        Game.paintFloaters(graphics);
        ListPanel.getInstance().paintPanel(graphics);
        // The greeting is drawn only when a player exists and its label is not empty.
        if (GameMidlet.player != null && !((Sprite)GameMidlet.player).label.equals("")) {
            Game.titleFont.drawText(graphics, StringTable.greeting + ", " + ((Sprite)GameMidlet.player).label, ListPanel.getInstance().x + ListPanel.getInstance().width / LevelSelectScreen3.numbers3[3], ListPanel.getInstance().y - ScreenBase.titleGap, LevelSelectScreen3.numbers3[3]);
        }
        graphics.translate(LevelSelectScreen3.listX, LevelSelectScreen3.listY);
        graphics.setClip(LevelSelectScreen3.numbers3[0], LevelSelectScreen3.numbers3[0], ListPanel.getInstance().width - LevelSelectScreen3.numbers3[13], ListPanel.getInstance().heightPx - (ListPanel.pad + (ScreenBase.score << LevelSelectScreen3.numbers3[1])));
        // Shifting by -scrollY lets rows be drawn at their content coordinates inside the clip.
        graphics.translate(LevelSelectScreen3.numbers3[0], -LevelSelectScreen3.scrollY);
        if (!active) {
            // The highlight is drawn only while active is false, at the same row index that
            // clampScroll uses.
            Game.painter.drawHighlight(graphics, LevelSelectScreen3.numbers3[3] * ScreenBase.cellSize, this.selectedGroup * GameScreen3.frameCount + (this.expanded ? (this.state * GameScreen3.frameCount) : LevelSelectScreen3.numbers3[0]), ListPanel.getInstance().width - LevelSelectScreen3.numbers3[9] - LevelSelectScreen3.numbers3[2] * ScreenBase.cellSize, GameScreen3.frameCount);
        }
        // n is the text y of the current row. It starts at (row height - stateC) / numbers3[3] and
        // grows by one row height per group and per expanded entry, which must match the row
        // arithmetic in update.
        int n = (GameScreen3.frameCount - ScreenBase.stateC) / LevelSelectScreen3.numbers3[3];
        for (int i = LevelSelectScreen3.numbers3[0]; i < GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length; ++i) {
            Game.textFont.drawText(graphics, GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][i][LevelSelectScreen3.numbers3[0]], LevelSelectScreen3.numbers3[14] * ScreenBase.cellSize, n, LevelSelectScreen3.numbers3[0]);
            ListPanel.labelStyle.drawRowClipped(LevelSelectScreen3.numbers3[0], LevelSelectScreen3.numbers3[15] * ScreenBase.cellSize, n + ScreenBase.stateC / LevelSelectScreen3.numbers3[3], LevelSelectScreen3.numbers3[16], LevelSelectScreen3.numbers3[10], graphics);
            n += GameScreen3.frameCount;
            if (this.expanded && this.selectedGroup == i) {
                // Entries start at index numbers3[1], so a group's title row is not repeated, and
                // each entry gets the cursor image.
                for (int j = LevelSelectScreen3.numbers3[1]; j < GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][i].length; ++j, n += GameScreen3.frameCount) {
                    Game.textFont.drawText(graphics, GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][i][j], LevelSelectScreen3.numbers3[17] * ScreenBase.cellSize, n, LevelSelectScreen3.numbers3[0]);
                    graphics.drawImage(this.cursorImage2, LevelSelectScreen3.numbers3[14] * ScreenBase.cellSize, n + ScreenBase.stateC / LevelSelectScreen3.numbers3[3], LevelSelectScreen3.numbers3[10]);
                }
            }
        }
        super.paint(graphics);
        Game.paintOverlays(graphics);
    }

    private static void initEncoded() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        LevelSelectScreen3.encodedNumbers = decodeString28(new byte[]{});
    }

    @Override
    public final void onShow() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        if (StringTable.selectText != null) {
            if (Game.inputMode == 0) {
                super.backScreen = new MenuItem(StringTable.selectText, LevelSelectScreen3.numbers3[0]);
            }
            this.nextScreen = new MenuItem(StringTable.backText, LevelSelectScreen3.numbers3[3]);
        }
    }

    public static LevelSelectScreen3 getInstance() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return null;
        if (LevelSelectScreen3.instance == null) {
            return LevelSelectScreen3.instance = new LevelSelectScreen3();
        }
        return LevelSelectScreen3.instance;
    }

    @Override
    public final void onCommand(final int x, final int y) {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        switch (x) {
            case 0:
                if (!this.expanded) {
                    this.expanded = (LevelSelectScreen3.numbers3[1] != 0);
                    this.layoutList();
                    super.state = LevelSelectScreen3.numbers3[1] + MathUtil.randomInt(GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length - LevelSelectScreen3.numbers3[1]);
                    this.clampScroll();
                }
                else if (this.state > 0) {
                    Game.showMessage(StringTable.loginMessage);
                    AccountScreen.getInstance().lastTime = System.currentTimeMillis();
                    AccountScreen.getInstance().login();
                }
                else {
                    this.expanded = (LevelSelectScreen3.numbers3[0] != 0);
                }
                break;
            case 2:
                this.expanded = (LevelSelectScreen3.numbers3[0] != 0);
                this.selectedGroup = LevelSelectScreen3.numbers3[0];
                this.state = LevelSelectScreen3.numbers3[0];
                AccountScreen.getInstance().show();
                break;
        }
    }

    @Override
    public final void update() {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return;
        ++this.frameCount2;
        boolean b = LevelSelectScreen3.numbers3[0] != 0;
        // Key numbers3[9] steps forward and key numbers3[3] steps back, by group when collapsed or
        // by entry when expanded; leaving the entries collapses the group.
        if (Game.isKeyPressed(LevelSelectScreen3.numbers3[9])) {
            b = (LevelSelectScreen3.numbers3[1] != 0);
            if (!this.expanded) {
                this.setGroup(this.selectedGroup + LevelSelectScreen3.numbers3[1]);
            }
            else {
                this.setState(super.state + LevelSelectScreen3.numbers3[1], LevelSelectScreen3.numbers3[1] != 0);
            }
        }
        else if (Game.isKeyPressed(LevelSelectScreen3.numbers3[3])) {
            b = (LevelSelectScreen3.numbers3[1] != 0);
            if (!this.expanded) {
                this.setGroup(this.selectedGroup - LevelSelectScreen3.numbers3[1]);
            }
            else {
                this.setState(super.state - LevelSelectScreen3.numbers3[1], LevelSelectScreen3.numbers3[1] != 0);
            }
        }
        // A press inside the list clears pointerPressed so later handlers skip it, and starts a
        // drag from the current scroll.
        if (Game.pointerPressed && Game.pointerInside(LevelSelectScreen3.listX, LevelSelectScreen3.listY, ListPanel.getInstance().width, LevelSelectScreen3.viewHeight)) {
            Game.pointerPressed = (LevelSelectScreen3.numbers3[0] != 0);
            this.dragStartY = LevelSelectScreen3.scrollY;
            this.dragging = (LevelSelectScreen3.numbers3[1] != 0);
            // Stored in hundredths of a second.
            this.touchTime = System.currentTimeMillis() / 10L;
        }
        if (this.dragging) {
            final long heldTime = System.currentTimeMillis() / 10L - this.touchTime;
            final int dragY = Game.dragDistanceY();
            if (Game.pointerHeld) {
                // The pointer is sampled every numbers3[10] game frames, and the release uses the
                // last sample to measure a fling.
                if (Game.frameCount % LevelSelectScreen3.numbers3[10] == 0) {
                    this.lastTouchY = Game.pointerY;
                    this.lastTapFrame = this.frameCount2;
                }
                this.scrollVelocity = LevelSelectScreen3.numbers3[0];
                // Row under the finger: (scroll + pointerY - listY) / row height. For example,
                // scroll 40, pointerY 130, listY 50 and height 20 give (40 + 80) / 20 = 6. When
                // expanded, state becomes the row offset from the group.
                int touchedRow = (LevelSelectScreen3.targetScroll + Game.pointerY - LevelSelectScreen3.listY) / GameScreen3.frameCount;
                if (this.expanded) {
                    super.state = touchedRow - this.selectedGroup;
                }
                else if (touchedRow >= 0 && touchedRow < GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length) {
                    this.selectedGroup = touchedRow;
                }
                // A drag of at least numbers3[6] cells sets active, which hides the highlight and
                // later blocks the tap; a hold of 0.1 to 0.2 s clears it.
                if (MathUtil.abs(dragY) >= LevelSelectScreen3.numbers3[6] * ScreenBase.cellSize) {
                    active = (LevelSelectScreen3.numbers3[1] != 0);
                }
                else if (heldTime > 10L && heldTime < 20L) {
                    active = (LevelSelectScreen3.numbers3[0] != 0);
                }
                LevelSelectScreen3.targetScroll = this.dragStartY + dragY;
                // Past either end, only dragY / numbers3[3] is applied, so the list resists
                // overscroll.
                if (LevelSelectScreen3.targetScroll < 0 || LevelSelectScreen3.targetScroll > LevelSelectScreen3.maxScroll) {
                    LevelSelectScreen3.targetScroll = this.dragStartY + dragY / LevelSelectScreen3.numbers3[3];
                }
                // While the finger is down, scrollY jumps to the target with no easing.
                LevelSelectScreen3.scrollY = LevelSelectScreen3.targetScroll;
            }
            if (Game.pointerReleased && Game.pointerInside(LevelSelectScreen3.listX, LevelSelectScreen3.listY, ListPanel.getInstance().width, LevelSelectScreen3.viewHeight)) {
                final int flingFrames = (int)(this.frameCount2 - this.lastTapFrame);
                final int flingDistance = this.lastTouchY - Game.pointerY;
                // A fling needs more than numbers3[11] px moved since the last sample, fewer than
                // numbers3[7] frames, and a scroll strictly inside the range. For example, 30 px
                // over 3 frames gives 10 * numbers3[7].
                if (MathUtil.abs(flingDistance) > LevelSelectScreen3.numbers3[11] && flingFrames < LevelSelectScreen3.numbers3[7] && LevelSelectScreen3.targetScroll > 0 && LevelSelectScreen3.targetScroll < LevelSelectScreen3.maxScroll) {
                    this.scrollVelocity = flingDistance / flingFrames * LevelSelectScreen3.numbers3[7];
                }
                this.lastTapFrame = -1L;
                // A short drag counts as a tap, and a tap held at most 0.1 s clears active.
                if (Math.abs(dragY) < LevelSelectScreen3.numbers3[6] * ScreenBase.cellSize) {
                    if (heldTime <= 10L) {
                        active = (LevelSelectScreen3.numbers3[0] != 0);
                    }
                    if (!active) {
                        final int tappedRow = (LevelSelectScreen3.targetScroll + Game.pointerY - LevelSelectScreen3.listY) / GameScreen3.frameCount;
                        if (this.expanded) {
                            // Rows from selectedGroup + 1 to just before selectedGroup + rows are
                            // entries of the open group; choosing one and calling onCommand(0)
                            // starts the login.
                            if (tappedRow - this.selectedGroup > 0 && tappedRow - this.selectedGroup < GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length) {
                                super.state = tappedRow - this.selectedGroup;
                                this.onCommand(LevelSelectScreen3.numbers3[0], LevelSelectScreen3.numbers3[12]);
                            }
                            else {
                                // A row at or above the open group collapses the list and selects
                                // that row's group.
                                if (tappedRow - this.selectedGroup <= 0) {
                                    this.expanded = (LevelSelectScreen3.numbers3[0] != 0);
                                    super.state = LevelSelectScreen3.numbers3[0];
                                    this.selectedGroup = tappedRow;
                                    b = (LevelSelectScreen3.numbers3[1] != 0);
                                }
                                else if (tappedRow >= GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length + this.selectedGroup && tappedRow < GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length - LevelSelectScreen3.numbers3[1] + GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length) {
                                    this.expanded = (LevelSelectScreen3.numbers3[0] != 0);
                                    super.state = LevelSelectScreen3.numbers3[0];
                                    this.selectedGroup = tappedRow - GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]][this.selectedGroup].length + LevelSelectScreen3.numbers3[1];
                                    b = (LevelSelectScreen3.numbers3[1] != 0);
                                }
                            }
                        }
                        else if (tappedRow >= 0 && tappedRow < GameMidlet.levelNames[LevelSelectScreen2.getInstance().values[LevelSelectScreen3.numbers3[2]]].length) {
                            // When collapsed, a tap selects the group and onCommand(0) expands it.
                            this.selectedGroup = tappedRow;
                            this.onCommand(LevelSelectScreen3.numbers3[0], LevelSelectScreen3.numbers3[12]);
                        }
                    }
                }
            }
        }
        // Any release ends the drag, including one outside the list.
        if (Game.pointerReleased) {
            this.dragging = (LevelSelectScreen3.numbers3[0] != 0);
        }
        if (b) {
            this.clampScroll();
        }
        super.update();
    }

    /**
     * Each output byte is the input byte XORed with i * 13 and with a key byte at (i * 7 + 3) mod
     * 16, minus the key byte at i mod 16. The text is returned only if the trailing checksum
     * matches and the bytes form valid UTF-8, and "" otherwise.
     */
    private static String decodeString28(byte[] data) {
        if (LevelSelectScreen3.guard != LevelSelectScreen3.guard) return null;
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < n) {
            out[i] = (byte) (((data[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff) & 0xff);
            ++i;
        }
        // The last two bytes hold a checksum of the decoded text.
        int check = 0;
        int j = 0;
        while (j < n) {
            // The hash is kept to 16 bits: bytes 1 and 2 give 1, then 1 * 31 + 2 = 33.
            check = check * 31 + (out[j] & 0xff) & 0xffff;
            ++j;
        }
        // The expected checksum is read big-endian from the two trailing bytes.
        int checkExpected = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
        if (check != checkExpected) return "";
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

}

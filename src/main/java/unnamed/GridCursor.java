/*
 * Moves a selected cell index over a grid, using direction keys and pointer drags, and turns that
 * index into scroll offsets. The offsets live in four static fields that every instance shares.
 * configure must run before tick or setIndex, because it sets the column count and cell sizes they
 * divide by. Each tick reads and clears key and pointer flags on Game, updates the index, the
 * offsets and the fling velocities, and reports the selection to Game.currentScreen through
 * setState and setPaused. Key moves set the offsets through updatePixelTargets, which does nothing
 * while a drag is active; drags write the offsets directly.
 */
package unnamed;

public final class GridCursor
{

    /**
     * Scroll offset on the row axis, taken from the index's row in updatePixelTargets or from
     * pointer motion in tick; being static, every GridCursor sees the same value.
     */
    public static int pixelX;

    /**
     * Follows pixelX on key moves only when the row is 0 or above rowCount - constants[1], and on
     * every tick of a drag.
     */
    public static int displayX;

    /**
     * Counterpart of pixelX on the column axis, taken from index % columnCount.
     */
    public static int displayYPixel;

    public static int displayY;

    public int x;

    public int y;

    /**
     * Selected cell counted row by row: row is index / columnCount and column is index %
     * columnCount.
     */
    private int index;

    /**
     * Pointer position from the previous tick, with the pointer's y kept here and its x in
     * displayY2; each tick subtracts the new position from it to get that tick's motion.
     */
    private int displayX2;

    private int displayY2;

    /**
     * Upper clamp for pixelX, set in configure as areaWidth - paddingY and never below
     * constants[0].
     */
    public int maxX;

    public int maxY;

    private int cellHeight;

    private int cellWidth;

    private int columnCount;

    private int rowCount;

    private int startX;

    private int startY;

    public int paddingX;

    private int paddingY;

    private int cellCount;

    /**
     * Set during a tick when a direction key was handled, so the offsets are recomputed only after
     * a key move.
     */
    private boolean moved;

    public boolean wrapping = constants[0] != 0;

    public boolean tracking;

    private boolean ready;

    /**
     * Tick count when the press began; tick subtracts it to get dt, which decides tap versus drag
     * and whether dragging still moves the index.
     */
    private long startTick;

    private long tick;

    private int originX;

    public int originY;

    /**
     * Pointer position sampled on even ticks during a drag; on release the distance from this
     * sample gives the fling velocity.
     */
    private int anchorX;

    private int anchorY;

    /**
     * Tick of the last anchor sample, used as the time base for the release velocity and set to -1
     * after release.
     */
    private long lastTickX;

    private long lastTickY;

    public int velocityX;

    public int velocityY;

    public int stepX;

    public int stepY;

    private boolean snapPending;

    /**
     * Countdown started by a short tap; when it reaches exactly 0, tick confirms the selection
     * through setState.
     */
    private int pauseTicks;

    private static String labelPrefix;
    private static String labelDisplayX;
    private static String labelMaxX;
    private static String labelPaddingY;
    private static String labelCellHeight;
    private static String labelColumnCount;
    private static String labelRowCount;
    private static String labelCellCount;
    private static String labelWrapping;
    private static String labelTracking;
    private static String labelPointerDragged;

    private int areaHeight;

    private static String constantsEncoded;
    private static int[] constants;
    private static int opaqueSeed;

    /**
     * initStrings must run first, because initConstants unpacks constantsEncoded, which
     * initStrings sets; the wrapping field initializer also reads constants, which works because
     * static initialization ends before any instance exists.
     */
    static
    {
        initStrings();
        initConstants();
    }

    // Decodes an obfuscated string literal; yields "" when the trailing checksum does not match.
    private static String decodeString(byte[] input) {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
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

    private static void initStrings() {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        labelPrefix = decodeString(new byte[]{});
        labelDisplayX = decodeString(new byte[]{});
        labelMaxX = decodeString(new byte[]{});
        labelPaddingY = decodeString(new byte[]{});
        labelCellHeight = decodeString(new byte[]{});
        labelColumnCount = decodeString(new byte[]{});
        labelRowCount = decodeString(new byte[]{});
        labelCellCount = decodeString(new byte[]{});
        labelWrapping = decodeString(new byte[]{});
        labelTracking = decodeString(new byte[]{});
        labelPointerDragged = decodeString(new byte[]{});
        constantsEncoded = decodeString(new byte[]{});
    }

    // Unpacks four chars of the encoded string into each int constant.
    private static void initConstants() {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        String s = constantsEncoded;
        int values = s.length() / 4;
        constants = new int[values];
        for (int i = 0; i < values; i++) {
            constants[i] = (s.charAt(i*4) << 24) | (s.charAt(i*4+1) << 16) | (s.charAt(i*4+2) << 8) | s.charAt(i*4+3);
        }
    }

    /**
     * Geometry fields stay zero here, so calling tick or setIndex before configure divides by a
     * zero columnCount.
     */
    public GridCursor()
    {
        ready = constants[0] != 0;
        tick = 0L;
        startX = constants[0];
        startY = constants[0];
        tracking = constants[0] != 0;
        snapPending = constants[0] != 0;
        lastTickX = 0L;
        lastTickY = 0L;
    }

    /**
     * Moves the selection without calling setState on the screen; the offsets stay unchanged while
     * Game.pointerDragged is set.
     */
    public final void setIndex(int i)
    {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        index = i;
        updatePixelTargets();
    }

    /**
     * Centres the selected cell: the offset is row * cellHeight minus paddingY / constants[3] plus
     * cellHeight / constants[3], then clamped. For example, index 7 with columnCount 3 gives row 2
     * and column 1.
     */
    private void updatePixelTargets() {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        if (!Game.pointerDragged) {
            pixelX = (index / columnCount * cellHeight - paddingY / constants[3]) + cellHeight / constants[3];
            if (pixelX < 0) pixelX = constants[0];
            if (pixelX > maxX) pixelX = maxX;
            // The visible offset jumps only at the first row or past rowCount - constants[1];
            // other rows update pixelX but leave displayX where it was.
            if ((index / columnCount) > (rowCount - constants[1]) || (index / columnCount) == 0) {
                displayX = pixelX;
            }
            displayYPixel = (index % columnCount * cellWidth - paddingX / constants[3]) + cellWidth / constants[3];
            if (displayYPixel < 0) displayYPixel = constants[0];
            if (displayYPixel > maxY) displayYPixel = maxY;
            if ((index % columnCount) > (columnCount - constants[1]) || (index % columnCount) == 0) {
                displayY = displayYPixel;
            }
        }
    }

    /**
     * rowCount is areaWidth / cellHeight and columnCount is areaHeight / cellWidth, so a zero
     * cellHeight or cellWidth throws ArithmeticException. It also resets index and the four static
     * offsets, which every other instance sees too.
     */
    public final void configure(int originX, int originY, int cellWidth, int cellHeight, int areaHeight, int areaWidth, int paddingX, int paddingY, int cellCount) {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        ready = constants[0] != 0;
        this.originX = originX; this.originY = originY;
        this.rowCount = areaWidth / cellHeight;
        this.columnCount = areaHeight / cellWidth;
        this.cellCount = cellCount;
        this.cellWidth = cellWidth; this.cellHeight = cellHeight;
        this.areaHeight = areaHeight; this.paddingY = paddingY; this.paddingX = paddingX;
        index = constants[0]; pixelX = constants[0]; displayX = constants[0];
        maxX = areaWidth - this.paddingY; if (maxX < 0) maxX = constants[0];
        displayYPixel = constants[0]; displayY = constants[0];
        maxY = areaHeight - this.paddingX; if (maxY < 0) maxY = constants[0];
        wrapping = constants[1] != 0;
        tick = 0L;
    }

    /**
     * Alternates a decoded label with the current value of each geometry and state field, then
     * adds the global drag flag.
     */
    public final String debugString()
    {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        return new StringBuilder(labelPrefix)
                .append(pixelX)
                .append(labelDisplayX)
                .append(displayX)
                .append(labelMaxX)
                .append(maxX)
                .append(labelPaddingY)
                .append(paddingY)
                .append(labelCellHeight)
                .append(cellHeight)
                .append(labelColumnCount)
                .append(columnCount)
                .append(labelRowCount)
                .append(rowCount)
                .append(labelCellCount)
                .append(cellCount)
                .append(labelWrapping)
                .append(wrapping)
                .append(labelTracking)
                .append(tracking)
                .append(labelPointerDragged)
                .append(Game.pointerDragged)
                .toString();
    }

    /**
     * Runs once per frame: key moves first, then the tap countdown or the pointer tracking, with
     * tick counting frames for every timing test.
     */
    public final void tick()
    {
        if (GridCursor.opaqueSeed != (GridCursor.opaqueSeed ^ 0)) {} // dead opaque predicate
        tick++;
        moved = constants[0] != 0;
        // Only the first pressed key in this order is handled. Moving past the last cell wraps to
        // constants[0], and moving below 0 wraps to cellCount - constants[1].
        if (Game.keyStates[constants[2]]) {
            index += columnCount;
            if (index >= cellCount) index = constants[0];
        } else if (Game.keyStates[constants[3]]) {
            index -= columnCount;
            if (index < 0) index = cellCount - constants[1];
        } else if (Game.keyStates[constants[4]]) {
            index += constants[1];
            if (index >= cellCount) index = constants[0];
        } else if (Game.keyStates[constants[5]]) {
            index -= constants[1];
            if (index < 0) index = cellCount - constants[1];
        }
        // Clearing the four key flags makes a held key move the selection once per press, not once
        // per tick.
        if (Game.keyStates[constants[5]] || Game.keyStates[constants[4]] || Game.keyStates[constants[2]] || Game.keyStates[constants[3]]) {
            moved = constants[1] != 0;
            Game.currentScreen.setState(index, constants[0] != 0);
            Game.keyStates[constants[5]] = constants[0] != 0;
            Game.keyStates[constants[4]] = constants[0] != 0;
            Game.keyStates[constants[2]] = constants[0] != 0;
            Game.keyStates[constants[3]] = constants[0] != 0;
        }
        if (moved) updatePixelTargets();

        // Key moves above still apply while a popup or dialog is open; only the tap countdown and
        // the pointer handling are skipped.
        if (Game.popup != null || Game.activeDialog != null) return;

        if (pauseTicks > 0) {
            pauseTicks -= constants[1];
            if (pauseTicks == 0 && Game.currentScreen != Behavior.instance)
                Game.currentScreen.setState(index, constants[1] != 0);
        } else {
            // A press inside the area starts tracking from the current visible offsets and cancels
            // any fling velocity.
            if (Game.pointerPressed && Game.pointerInside(originX, originY, areaHeight, paddingY)) {
                displayX2 = Game.pressY; displayY2 = Game.pressX;
                Game.pointerPressed = constants[0] != 0;
                startTick = tick;
                startX = displayX; startY = displayY;
                tracking = constants[1] != 0;
                velocityX = constants[0]; velocityY = constants[0];
            }
            // mdx and mdy are the motion since the previous tick, and the stored position is then
            // updated so the next tick measures from here.
            if (tracking) {
                long dt = tick - startTick;
                int mdx = displayX2 - Game.pointerY;
                displayX2 = Game.pointerY;
                int mdy = displayY2 - Game.pointerX;
                displayY2 = Game.pointerX;
                if (Game.pointerDragged) {
                    // Sampling only on even ticks gives the release velocity a reference point at
                    // least one tick old, except when the release comes on a sampling tick.
                    if ((tick % 2L) == 0L) {
                        anchorX = Game.pointerY;
                        anchorY = Game.pointerX;
                        lastTickX = tick;
                        lastTickY = tick;
                    }
                    velocityX = constants[0]; velocityY = constants[0];
                    // Strictly inside the bounds, the offset follows each tick's motion and startX
                    // moves along with it. At or past an edge, it is startX plus the total drag
                    // distance divided by constants[3], so the edge drags more slowly.
                    if (pixelX > 0 && pixelX < maxX) {
                        pixelX = startX + mdx; startX = pixelX;
                    } else {
                        pixelX = startX + Game.dragDistanceY() / constants[3];
                    }
                    if (displayYPixel > 0 && displayYPixel < maxY) {
                        displayYPixel = startY + mdy; startY = displayYPixel;
                    } else {
                        displayYPixel = startY + Game.dragDistanceX() / constants[3];
                    }
                    displayX = pixelX; displayY = displayYPixel;
                    // In the first 20 ticks the selection follows the pointer. For example, pixelX
                    // 0 with the pointer 50 below originY and cellHeight 20 gives tx 2; with ty 1
                    // and columnCount 4, index becomes 9 before clamping to the grid.
                    if (dt < 20L) {
                        int tx = (pixelX + Game.pointerY - originY) / cellHeight;
                        int ty = (displayYPixel + Game.pointerX - originX) / cellWidth;
                        index = tx * columnCount + ty;
                        if (index < 0) index = constants[0];
                        if (index >= rowCount * columnCount) index = rowCount * columnCount - constants[1];
                        Game.currentScreen.setState(index, constants[0] != 0);
                    }
                    // A drag of at least constants[6] cells on either axis calls setPaused with
                    // the constants[1] flag; a short drag that has lasted 4 to 7 ticks instead
                    // sets snapPending and calls setPaused with the constants[0] flag.
                    if (MathUtil.abs(Game.dragDistanceY()) >= constants[6] * ScreenBase.cellSize || MathUtil.abs(Game.dragDistanceX()) >= constants[6] * ScreenBase.cellSize) {
                        Game.currentScreen.setPaused(constants[1] != 0);
                    } else if (dt > 3L && dt < 8L) {
                        snapPending = constants[0] != 0;
                        Game.currentScreen.setPaused(constants[0] != 0);
                    }
                }
                if (Game.pointerReleased) {
                    tracking = constants[0] != 0;
                    // Velocity is distance over ticks since the anchor, times constants[6], with
                    // the integer division done first: dfX 7 over dtF 2 gives 3 * constants[6]. It
                    // is set only for a large enough, recent enough motion while the offset is
                    // inside its bounds.
                    int dtF = (int)(tick - lastTickX);
                    int dfX = anchorX - Game.pointerY;
                    int dfY = anchorY - Game.pointerX;
                    if (MathUtil.abs(dfX) > constants[7] && dtF < constants[8] && pixelX > 0 && pixelX < maxX) {
                        velocityX = dfX / dtF * constants[6];
                    }
                    dtF = (int)(tick - lastTickY);
                    if (MathUtil.abs(dfY) > constants[7] && dtF < constants[8] && displayYPixel > 0 && displayYPixel < maxY) {
                        velocityY = dfY / dtF * constants[6];
                    }
                    lastTickX = -1L; lastTickY = -1L;
                    // A release within constants[6] cells counts as a tap. After at most 4 ticks
                    // the confirmation waits for the pauseTicks countdown; otherwise setState runs
                    // at once, and setPaused runs too unless the screen is Behavior.instance.
                    if (MathUtil.abs(Game.dragDistanceY()) < constants[6] * ScreenBase.cellSize && MathUtil.abs(Game.dragDistanceX()) < constants[6] * ScreenBase.cellSize) {
                        if (dt <= 4L) {
                            pauseTicks = constants[9];
                            Game.currentScreen.setPaused(constants[0] != 0);
                        } else {
                            Game.currentScreen.setState(index, constants[1] != 0);
                            if (Game.currentScreen != Behavior.instance) {
                                Game.currentScreen.setPaused(constants[1] != 0);
                            }
                        }
                        snapPending = constants[0] != 0;
                    }
                    Game.pointerReleased = constants[0] != 0;
                }
            }
        }
    }
}

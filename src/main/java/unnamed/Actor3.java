/*
 * Drives one map actor, either the local player or another unit, through a per-frame cycle. update
 * animates its particle effect, takes the next step of any breadth-first route and then calls
 * advance, which steers toward targetX/targetY, drains the queued moves, runs paired interactions,
 * applies velocity and the hop arc, and ends in the Sprite update. For the player, handleInput
 * turns held keys into a velocity that advance applies and then zeroes, so each frame's motion
 * comes from the latest handleInput. chaseTarget prepares the grid buffers through initGrid and
 * calls routeToTarget, whose route in stepX update reads from its end toward index 0, and
 * resetPathState ends a route. Nearly every constant comes from the numbers table, which the
 * static initializer unpacks before anything else runs, and much of the state sits in shared
 * statics of WorldMap, GameWorldScreen and GameMidlet.player.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class Actor3
extends Sprite {
    /**
     * Sheet that drawShadow draws the status icon from, using row statusFrame; that icon is
     * skipped while statusFrame is numbers[3].
     */
    public static TileSheet shadowSheet;
    /**
     * Sheet for the particles of effect; paint draws each particle from the row given by its kind
     * divided by numbers[5].
     */
    public static TileSheet particleSheet;
    /**
     * Sheet for the spark that paint draws above the actor while pauseTicks runs in state2
     * numbers[14]; the row alternates with Game.frameCount.
     */
    public static TileSheet sparkSheet;
    /**
     * Breadth-first queue of packed cells (y shifted left by numbers[27], plus x). initGrid gives
     * it one slot per map cell, and that is also the most the search can ever enqueue.
     */
    private short[] frontier;
    /**
     * For each queue slot, the packed cell it was reached from. The route is rebuilt by searching
     * frontier for these values.
     */
    private short[] parents;
    /**
     * Finished route, written goal first and start last, so update reads it from the end toward
     * index 0, one entry per arrival.
     */
    private short[] stepX;
    public short headItem;
    public short startIndex;
    /**
     * Column into frameTable. advance wraps it at numbers[11], and the constructor starts it at a
     * random value, so actors built together start at different columns.
     */
    private byte frameCounter;
    /**
     * Counts down once per advance and is refilled with a random value that shrinks as speedLevel
     * grows. paint adds the extra sprite numbers[21] while it is below numbers[2] plus speedLevel.
     */
    private short moveCooldown;
    /**
     * Frame counter through lines. Each line stays for numbers[15] advances, so the line shown is
     * patrolIndex divided by numbers[15].
     */
    private int patrolIndex;
    /**
     * Goal of chaseTarget and routeToTarget, in units of ScreenBase.cellSize times the map cell
     * size. resetPathState sets it to null for every actor except the player.
     */
    public Point3 target;
    /**
     * Set on the player when its route reaches the final step. While it holds in route mode,
     * advance offers each step to tryPlace first.
     */
    private boolean pathing;
    public int stepCount;
    public short levelIndex;
    public byte subIndex;
    /**
     * Replacement sprite id for worn items of kind numbers[15]; numbers[0] means no replacement.
     * The queue and the flash in advance both rewrite it.
     */
    public short alt;
    /**
     * Copy of alt kept while flashTimer runs; it is restored on every frame of the flash that
     * shows the item.
     */
    public short savedAlt;
    /**
     * Non-zero while alt flashes. advance starts it when alt takes one of three values and clears
     * it once it passes numbers[31].
     */
    public short flashTimer;
    /**
     * Frames since the last queue entry was applied. The ItemSlot whose yPos equals it is applied
     * next.
     */
    public short queueTimer;
    public int[] stats;
    public String[] lines;
    public String name;
    public String shortLabel;
    public int idleTicks;
    /**
     * Random bound for idleTicks, set once in the constructor; idle hops stop once idleTicks
     * passes it.
     */
    private byte idleLimit;
    public short maxSteps;
    public short hitRadius;
    /**
     * Grid indexed [x][y] and used by routeToTarget as the closed set. It is seeded from each
     * cell's code: the numbers[1] flag for code numbers[45] or a blocked code, the numbers[2] flag
     * for the rest. The search enters only cells whose entry is false and then stores the
     * numbers[2] flag, so no cell is queued twice.
     */
    public boolean[][] passable;
    /**
     * Divides the random cooldown refill in advance and raises the threshold at which paint draws
     * the extra sprite.
     */
    public byte speedLevel;
    public boolean ready;
    public short maxBounce;
    public short maxRange;
    /**
     * For the player, spriteIndex is clamped at -fallLimit in advance; checkExit also passes it to
     * movePlayer.
     */
    public short fallLimit;
    public short chaseRange;
    public short stepSize;
    /**
     * Frames the initiator of a pair waits before its advance completes the pair action.
     */
    public short actionDelay;
    public short spawnMode;
    /**
     * Wait taken from the height of a queued move. Leaving visible mode on arrival needs it to be
     * 0.
     */
    private short waitTicks;
    public byte nextDir;
    public byte dirFrame;
    /**
     * Extra vertical draw offset for special cells. It is set by setAnim, tryPlace and the queued
     * state changes, and cleared whenever the actor is at rest.
     */
    public byte facingOffset;
    private boolean moving;
    /**
     * Index in stepX of the route entry taken last. Each arrival lowers it by numbers[2] and moves
     * to the new index; a negative value turns route stepping off.
     */
    public int routeLength;
    /**
     * Frames left of a paired pause. When it reaches zero, advance applies the pair's end state,
     * clears both state2 values and drops partner and effect.
     */
    private byte pauseTicks;
    public String label2;
    /**
     * Marks an actor to leave the map: update removes it once it stands at its target with no
     * queued moves.
     */
    public boolean visible2;
    /**
     * Interaction state: 0 is none, numbers[33] follows a route, and other values name a pair
     * action that the initiator's advance completes.
     */
    public int state2;
    /**
     * Ids of the two actors in a pair; the initiator resets its own three ids to numbers[3] once
     * it completes the action.
     */
    public int initiatorId;
    public int responderId;
    public int pairId;
    public short pendingItem;
    /**
     * Queue of Point3 steps, one taken per arrival. Each is either a target at (x, y plus height)
     * or, when x and y both equal numbers[3], a state change carried in z, as setAnim queues it.
     */
    public Vector moves;
    /**
     * Particle cloud built when a numbers[29] pair pause starts. update moves it and paint draws
     * it until the pause ends.
     */
    private ParticleSet effect;
    /**
     * Other actor of a paused pair. pauseTicks is only set while it is non-null, and advance
     * writes its state, alt and state2 when the pause ends.
     */
    public Actor3 partner;
    /**
     * ItemSlot entries applied on a timer: each sets alt from its xPos when queueTimer equals its
     * yPos.
     */
    public Vector queue;
    /**
     * Worn items, drawn in list order. sortItems keeps them ascending by their sprite's offsetX
     * kind.
     */
    public Vector items;
    public int bonusStat;
    /**
     * Frames a horizontal key has been held. Motion starts once it exceeds numbers[4], and a press
     * in the direction already faced starts it at numbers[5] instead of 0.
     */
    private int holdTicks;
    /**
     * Angle from the actor to its target, computed by MathUtil.atan2 with y negated; its cos and
     * sin give the steering step.
     */
    private int headingAngle;
    public short leftIcon;
    public short rightIcon;
    public short auxIcon;
    public byte statusFrame;
    public short variant;
    public byte auxFrame;
    public byte slotIndex;
    public boolean marked;
    /**
     * Width of the full label in Game.ownFont, measured by setName. drawShadow places the side
     * icons from it.
     */
    private short labelWidth;
    /**
     * Animation frame passed to each item sprite, taken from frameTable by advance or setFrame.
     */
    public int frameIndex;
    /**
     * Vertical offset of the current hop, added to the drawn y. advance adds jumpVelocity to it
     * each frame and zeroes both when the hop ends.
     */
    public byte jumpOffset;
    public byte jumpVelocity;
    // Members other screens, handlers and the bot read on the player and the units
    public byte team;
    public int side;
    public short slot;
    public byte mapMode;
    public byte unitClass;
    public byte bodyType;
    public short petLevel;
    public boolean needsPlacement;
    public short defence;
    public short hitDamage;
    public int usedItemId;
    public Vector effects;
    public short effectIndex;
    public int status;
    public int vehicle;
    public int turn;
    public int mode;
    public int toggleState;
    public boolean needsSync;
    public int itemId;
    public int amount;
    public short gold;
    public int score;
    public short armor;
    public int currency;
    public byte currencyTier;
    public int pingInterval;
    public int stateId;
    public int entryId;
    public int statusCode;
    public byte stateAI;
    public byte stateN;
    public int[] values;
    public int[] stageValues;
    public int maxLevel;
    public int[] banks;
    public int connectionState;
    public int sessionId;
    public int maxValue;
    public int velY;
    public int coins;
    public int[] origin;
    public int bonus;
    public int bonusPercent;
    public int count;
    public int hitTimer;
    public int hp;
    public int maxHp;
    public int hpChange;
    public int mana;
    public int maxMana;
    public int manaChange;
    public int armorBlink;
    public int damageTaken;
    public boolean attacking;
    public boolean statusActive;
    public short offsetX;
    public short offsetY;
    public short baseX;
    public short baseY;
    public short currentX;
    public short rangeLimit;
    public byte faceDir;
    public int lastActionTime;
    public short actionInterval;
    public int pathX = -1;
    public int pathY = -1;
    public int pathTarget = -1;
    /**
     * Pieces of the log line that setStats prints; suffix also ends two of its floating texts.
     */
    private static String logStart;
    private static String logMid1;
    private static String logMid2;
    private static String suffix;
    /**
     * Text that initNumbers unpacks, four chars per int.
     */
    private static String numberSource;
    /**
     * Constant table that nearly all code here indexes. The static initializer fills it before any
     * constructor or method can run.
     */
    private static int[] numbers;
    private static int guard;
    /**
     * Animation rows indexed by state, with columns indexed by frameCounter. A state at or beyond
     * the row count leaves frameIndex unchanged.
     */
    private static byte[][] frameTable;
    /**
     * Horizontal label offset indexed by previousState, in units of Drawable.fontHeight.
     */
    private static byte[] xOffsets;

    /**
     * Starts with a stats array of numbers[0] slots, an empty move queue and a random animation
     * phase and idle limit. items stays null until addItem, so paint, sortItems and the other item
     * methods need it set first; only drawOverlay checks for null.
     */
    public Actor3() {
        int[] initialStats = new int[numbers[0]];
        initialStats[numbers[1]] = numbers[1];
        initialStats[numbers[2]] = numbers[3];
        initialStats[numbers[4]] = numbers[1];
        initialStats[numbers[5]] = numbers[1];
        this.stats = initialStats;
        this.label2 = "";
        this.moves = new Vector();
        this.visible2 = numbers[1] != 0;
        this.dirFrame = (byte)numbers[3];
        this.moving = numbers[1] != 0;
        this.pathing = numbers[1] != 0;
        this.state2 = numbers[1];
        this.idleTicks = numbers[3];
        this.holdTicks = numbers[1];
        this.alt = (short)numbers[0];
        this.flashTimer = (short)numbers[1];
        this.pendingItem = (short)numbers[3];
        this.leftIcon = (short)numbers[3];
        this.fallLimit = (short)numbers[1];
        this.rightIcon = (short)numbers[3];
        this.auxIcon = (short)numbers[3];
        this.headingAngle = numbers[1];
        this.statusFrame = (byte)numbers[3];
        this.variant = (byte)numbers[1];
        this.auxFrame = (byte)numbers[3];
        this.maxSteps = (short)numbers[6];
        this.hitRadius = (short)numbers[7];
        this.headItem = (short)numbers[1];
        this.startIndex = (short)numbers[1];
        this.maxBounce = (short)numbers[6];
        this.maxRange = (short)numbers[6];
        this.pauseTicks = (byte)numbers[1];
        this.queueTimer = (short)numbers[1];
        this.routeLength = numbers[1];
        this.alpha = (byte)numbers[1];
        this.depth = (short)numbers[8];
        this.frameCounter = (byte)MathUtil.randomInt(numbers[9]);
        this.idleLimit = (byte)(MathUtil.randomInt(numbers[10]) + numbers[11]);
    }

    /**
     * Allocates the search buffers at the current map size. chaseTarget calls it when passable is
     * null, which is the case on first use and after resetPathState has released the buffers of a
     * non-player actor.
     */
    public void initGrid() {
        int guardValue = Actor3.guard;
        short width = WorldMap.mapWidth;
        short height = WorldMap.mapRows;
        this.passable = new boolean[width][height];
        this.frontier = new short[width * height];
        this.parents = new short[width * height];
        this.stepX = new short[width * height];
    }

    @Override
    public void update() {
        int guardValue = Actor3.guard;
        // The effect holds numbers[5] particles. Each rises, wraps to numbers[1] once its y falls
        // below numbers[24], and zigzags sideways between bounds that narrow as |y| grows. In one
        // direction its alpha drops only on each turn; in the other it drops every frame.
        if (this.effect != null) {
            ParticleSet particleSet = this.effect;
            for (int index = numbers[1]; index < numbers[5]; ++index) {
                particleSet.ys[index] -= numbers[2];
                if (particleSet.ys[index] < numbers[24]) {
                    particleSet.ys[index] = numbers[1];
                    particleSet.alphas[index] = (byte)numbers[17];
                }
                particleSet.kinds[index] += numbers[2];
                if (particleSet.kinds[index] == numbers[17]) {
                    particleSet.kinds[index] = (byte)numbers[1];
                }
                // dirs holds the sign of the horizontal step, and shifting it left by numbers[2]
                // scales it to the step size.
                particleSet.xs[index] += particleSet.dirs[index] << numbers[2];
                if (particleSet.dirs[index] == numbers[2]) {
                    if (particleSet.xs[index] > numbers[11] - MathUtil.abs(particleSet.ys[index] / numbers[11])) {
                        particleSet.dirs[index] = (byte)numbers[3];
                        if (particleSet.alphas[index] > 0) {
                            particleSet.alphas[index] -= numbers[2];
                        }
                    }
                } else {
                    if (particleSet.xs[index] < -(numbers[11] - MathUtil.abs(particleSet.ys[index] / numbers[11]))) {
                        particleSet.dirs[index] = (byte)numbers[2];
                    }
                    if (particleSet.alphas[index] > 0) {
                        particleSet.alphas[index] -= numbers[2];
                    }
                }
            }
        }
        // sortItems sets moving when a later pass is needed. The sort then repeats on frames where
        // the count leaves remainder numbers[11] modulo numbers[25], until a pass leaves the flag
        // clear.
        if (this.moving && Game.frameCount % numbers[25] == numbers[11]) {
            this.sortItems();
        }
        if (this.visible2) {
            // While input is locked, the actors at the path start and at the target cell are kept
            // even when idle.
            if (!GameWorldScreen.inputLocked || this.id != GameWorldScreen.pathStartId && this.id != GameWorldScreen.toCellId) {
                if (this.moves.size() == 0 && this.posX == this.targetX && this.posY == this.targetY) {
                    WorldMap.removeMapObject(this);
                    if (GameWorldScreen.hoveredUnit != null && GameWorldScreen.hoveredUnit.id == this.id) {
                        GameWorldScreen.hoveredUnit = null;
                        WorldMap.targetEntity = null;
                    }
                }
            }
        }
        // Route stepping: each arrival at the current target takes the next entry in stepX and
        // unpacks it to a point cellSizeValue / numbers[4] into its map cell. Running past index 0
        // ends the route.
        if (this.targetX == this.posX && this.targetY == this.posY && this.routeLength >= 0) {
            this.routeLength -= numbers[2];
            // Route done: route mode and state2 are cleared, and for the player the overlay tile
            // goes back to numbers[3].
            if (this.routeLength < 0) {
                this.routeLength = numbers[3];
                this.pathing = numbers[1] != 0;
                this.state2 = numbers[1];
                if (this == GameMidlet.player) {
                    WorldMap.overlayTileId = numbers[3];
                }
            } else {
                int nextX = (this.stepX[this.routeLength] & numbers[26]) * WorldMap.cellSizeValue + WorldMap.cellSizeValue / numbers[4];
                int nextY = (this.stepX[this.routeLength] >> numbers[27]) * WorldMap.cellSizeValue + WorldMap.cellSizeValue / numbers[4];
                // At entry numbers[2] the exact target point replaces the cell point, the route
                // index jumps to numbers[1], and GameMidlet.player is flagged as pathing.
                if (this.routeLength == numbers[2]) {
                    GameMidlet.player.pathing = numbers[2] != 0;
                    nextX = this.target.x / ScreenBase.cellSize;
                    nextY = this.target.y / ScreenBase.cellSize;
                    this.routeLength = numbers[1];
                }
                // Other actors simply walk. For the player, canMoveTo and tryMoveAndRecord may act
                // on the step first. If neither does, it walks there, but only when the tile is
                // not a wall code. If either acts, resetPathState drops the route.
                if (this != GameMidlet.player) {
                    this.state = (byte)numbers[2];
                    this.moveTo(nextX, nextY);
                } else if (!this.canMoveTo(nextX - this.posX, nextY - this.posY) && !this.tryMoveAndRecord(nextX - this.posX, nextY - this.posY)) {
                    if (!WorldMap.isWallCode(WorldMap.tileCodeAt(nextX, nextY))) {
                        this.state = (byte)numbers[2];
                        this.moveTo(nextX, nextY);
                    }
                } else {
                    this.routeLength = numbers[1];
                    this.resetPathState();
                    this.pathing = numbers[1] != 0;
                }
            }
        }
        this.advance();
        // Only one queue entry is applied per frame. The first whose yPos equals the timer sets
        // alt and is removed, and the timer restarts at numbers[1] before this frame's increment.
        if (this.queue == null) return;
        {
            int index = numbers[1];
            while (index < this.queue.size()) {
                ItemSlot itemSlot;
                if ((itemSlot = (ItemSlot)this.queue.elementAt(index)).yPos == this.queueTimer) {
                    this.queueTimer = (short)numbers[1];
                    this.alt = itemSlot.xPos;
                    this.queue.removeElement(itemSlot);
                    break;
                }
                ++index;
            }
            this.queueTimer += numbers[2];
            return;
        }
    }

    /**
     * Packs each group of four chars of numberSource into one int, with the first char in the top
     * byte: chars 0, 0, 1, 2 give 258. Chars left after the last full group are ignored, because
     * the count is the length divided by 4.
     */
    private static void initNumbers() {
        int guardValue = Actor3.guard;
        String source = numberSource;
        int count = source.length() / 4;
        Actor3.numbers = new int[count];
        int index = 0;
        while (index < count) {
            Actor3.numbers[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
            ++index;
        }
    }

    /**
     * Splits value into a level and a fraction. Starting at level numbers[2], it subtracts level
     * times numbers[23] per level until the remainder would go negative. It then stores that level
     * and, as subIndex, the last remainder divided by the level, because numbers[23] cancels out.
     * A remainder of 15 at level 2 gives subIndex 7. levelIndex goes through a byte cast, so
     * levels above 127 wrap.
     */
    public void computeSteps(int value) {
        int guardValue = Actor3.guard;
        this.stepCount = value;
        int level = numbers[2];
        while (true) {
            int cost = level * numbers[23];
            int remaining = value;
            if ((value -= cost) < 0) {
                this.levelIndex = (short)(byte)level;
                this.subIndex = (byte)(remaining * numbers[23] / (level * numbers[23]));
                return;
            }
            ++level;
        }
    }

    /**
     * Builds a four-direction breadth-first route from the actor's map cell to the target's cell.
     * When both are already in the same cell, it walks straight to the target point instead. It
     * needs target and the initGrid buffers. On success routeLength indexes the start entry of
     * stepX; on failure it is numbers[1].
     */
    public void routeToTarget() {
        int guardValue = Actor3.guard;
        // target is stored in units ScreenBase.cellSize times finer than posX. Its cell is
        // therefore target divided by this product, while posX is divided by cellSizeValue alone.
        int cellSize = WorldMap.cellSizeValue * ScreenBase.cellSize;
        if (this.posX / WorldMap.cellSizeValue != this.target.x / cellSize || this.posY / WorldMap.cellSizeValue != this.target.y / cellSize) {
            int startX = this.posX / WorldMap.cellSizeValue;
            int startY = this.posY / WorldMap.cellSizeValue;
            int goalX = this.target.x / cellSize;
            int goalY = this.target.y / cellSize;
            int tail = numbers[2];
            int head = numbers[1];
            // Neighbour offsets for the four directions; offsetsX and offsetsY are read together
            // by dir.
            int[] offsetsX = new int[numbers[0]];
            offsetsX[numbers[1]] = numbers[1];
            offsetsX[numbers[2]] = numbers[3];
            offsetsX[numbers[4]] = numbers[2];
            offsetsX[numbers[5]] = numbers[1];
            int[] offsetsY = new int[numbers[0]];
            offsetsY[numbers[1]] = numbers[3];
            offsetsY[numbers[2]] = numbers[1];
            offsetsY[numbers[4]] = numbers[1];
            offsetsY[numbers[5]] = numbers[2];
            int found = numbers[1];
            // Clears the buffers and seeds passable from each cell's code. Cell indexes are
            // row-major, so x is cell % mapWidth and y is cell / mapWidth.
            for (int cell = numbers[1]; cell < this.passable.length * this.passable[numbers[1]].length; ++cell) {
                this.frontier[cell] = (short)numbers[1];
                this.parents[cell] = (short)numbers[1];
                this.stepX[cell] = (short)numbers[1];
                if (WorldMap.cellFlags[cell] != numbers[45] && !WorldMap.isBlockedCode(WorldMap.cellFlags[cell])) {
                    this.passable[cell % WorldMap.mapWidth][cell / WorldMap.mapWidth] = numbers[2] != 0;
                } else {
                    this.passable[cell % WorldMap.mapWidth][cell / WorldMap.mapWidth] = numbers[1] != 0;
                }
            }
            // A goal whose tile code counts as passable is reopened, so the search can end on it
            // even if the seeding closed it.
            if (WorldMap.isPassableCode(WorldMap.tileCodeAt(goalX * WorldMap.cellSizeValue, goalY * WorldMap.cellSizeValue))) {
                this.passable[goalX][goalY] = numbers[1] != 0;
            }
            // breadth-first search over the grid; cells are packed as (y << shift) + x
            this.frontier[numbers[1]] = (short)((startY << numbers[27]) + startX);
            // head reads and tail writes the same frontier array. Slots before head are settled;
            // slots from head to tail are waiting.
            for (; found == 0 && head < tail; ++head) {
                int cellX = this.frontier[head] & numbers[26];
                int cellY = this.frontier[head] >> numbers[27];
                for (int dir = numbers[1]; dir < numbers[0] && found == 0; ++dir) {
                    int nextX = cellX + offsetsX[dir];
                    int nextY = cellY + offsetsY[dir];
                    if (nextX >= 0 && nextX < this.passable.length && nextY >= 0 && nextY < this.passable[numbers[1]].length && !this.passable[nextX][nextY]) {
                        this.parents[tail] = this.frontier[head];
                        this.frontier[tail++] = (short)((nextY << numbers[27]) + nextX);
                        this.passable[nextX][nextY] = numbers[2] != 0;
                        // The search stops at the first queued cell equal to the goal, which is
                        // then frontier[tail - 1].
                        if (goalX == nextX && goalY == nextY) {
                            found = numbers[2];
                        }
                    }
                    // When the queue fills every map cell, the search also stops as found. The
                    // route then leads to the last cell queued, which need not be the goal.
                    if (tail >= this.passable.length * this.passable[numbers[1]].length) {
                        found = numbers[2];
                        break;
                    }
                }
            }
            this.routeLength = numbers[1];
            if (found != 0) {
                // Resets the hop state of GameMidlet.player, whichever actor is routing.
                GameMidlet.player.resetVelocity();
                // Rebuild: start from the last queued slot and write it. Then, for each step, scan
                // frontier for the slot whose cell equals the current parent and write that. The
                // scan is quadratic in the number of queued cells. It ends after writing slot 0,
                // the start cell.
                int current = tail - numbers[2];
                short[] path = this.stepX;
                int slot = this.routeLength;
                this.routeLength = slot + numbers[2];
                path[slot] = this.frontier[current];
                // walk back through the parents to record the route
                while (current > 0) {
                    for (int index = numbers[1]; index < tail; ++index) {
                        if (this.frontier[index] == this.parents[current]) {
                            current = index;
                            short[] route = this.stepX;
                            int nextSlot = this.routeLength;
                            this.routeLength = nextSlot + numbers[2];
                            route[nextSlot] = this.frontier[index];
                            break;
                        }
                    }
                }
            }
            // routeLength now counts the written entries; less numbers[2], it indexes the start
            // cell, which update steps down from.
            this.routeLength -= numbers[2];
            if (found == 0) {
                this.routeLength = numbers[1];
                if (this == GameMidlet.player) {
                    WorldMap.overlayTileId = numbers[3];
                }
            }
            return;
        }
        // Same cell: the actor walks to the target cell's origin in map units plus the target's
        // offset inside the cell divided by numbers[4].
        this.moveTo(this.target.x / cellSize * WorldMap.cellSizeValue + this.target.x % cellSize / numbers[4], this.target.y / cellSize * WorldMap.cellSizeValue + this.target.y % cellSize / numbers[4]);
    }

    /**
     * Ends any hop: jump velocity, offset and state return to rest.
     */
    public void resetVelocity() {
        int guardValue = Actor3.guard;
        this.jumpVelocity = (byte)numbers[1];
        this.jumpOffset = (byte)numbers[1];
        this.state = (byte)numbers[1];
    }

    /**
     * Equips an item by kind. Unknown ids and sprites with spriteId numbers[14] are ignored. A
     * worn item of the same offsetX kind is removed first, so the new one takes that kind's place.
     * items must already exist.
     */
    public void addItemChecked(ItemData itemData) {
        int guardValue = Actor3.guard;
        SpriteBase sprite;
        if ((sprite = ItemStore.getItem(itemData.priority)) == null || sprite.spriteId == numbers[14]) return;
        {
            ItemData current;
            if ((current = ItemStore.findElementByType(sprite.offsetX, this.items)) != null) {
                this.items.removeElement(current);
            }
            this.items.addElement(itemData);
            return;
        }
    }

    public int getStat() {
        int guardValue = Actor3.guard;
        return this.stats[numbers[1]];
    }

    public void setFace(byte value) {
        int guardValue = Actor3.guard;
        this.state = value;
    }

    /**
     * Requests an animation state; requests during a hop (state numbers[11]) are ignored. For
     * numbers[4], numbers[36] and numbers[0], the flag of the cell numbers[12] units above picks
     * facingOffset. Other values drop a non-player to numbers[1] unless it is in numbers[13].
     * Other actors also queue the value in moves, so it applies after their pending steps. The
     * player ends in the value at once, and numbers[11] starts a hop through startFall.
     */
    public void setAnim(byte value) {
        int guardValue = Actor3.guard;
        if (this.state == numbers[11]) return;
        if (value != numbers[4] && value != numbers[36] && value != numbers[0]) {
            if (this.state != numbers[13]) {
                this.state = (byte)numbers[1];
            }
        } else {
            short flag;
            // Flags numbers[40], numbers[46] and numbers[41] give offset numbers[47], scaled by
            // Drawable.fontHeight for numbers[46]. Flags numbers[39] and numbers[37] give
            // numbers[38]. Any other flag leaves the offset as it was.
            if ((flag = WorldMap.cellFlags[(this.posY - numbers[12]) / WorldMap.cellSizeValue * WorldMap.mapWidth + this.posX / WorldMap.cellSizeValue]) != numbers[40] && flag != numbers[46] && flag != numbers[41]) {
                if (flag == numbers[39] || flag == numbers[37]) {
                    this.facingOffset = (byte)numbers[38];
                }
            } else {
                this.facingOffset = (byte)numbers[47];
                if (flag == numbers[46]) {
                    this.facingOffset = (byte)(numbers[47] * Drawable.fontHeight);
                }
            }
            this.state = value;
        }
        if (value == numbers[11]) {
            this.startFall();
            return;
        }
        if (this.id != GameMidlet.player.id) {
            this.moves.addElement(new Point3(numbers[3], numbers[3], value));
            return;
        }
        this.state = value;
    }

    /**
     * Only acts in state numbers[0] and when a tile lies numbers[48] units above. If the tile code
     * numbers[43] units ahead in (dirX, dirY), raised by numbers[11], is numbers[45], the actor
     * leaves the state and its facing offset is cleared.
     */
    private void tryStep(int dirX, int dirY) {
        int guardValue = Actor3.guard;
        if (this.state != numbers[0]) return;
        if (WorldMap.tileIndexAt(this.posX, this.posY - numbers[48]) == numbers[3]) return;
        if (WorldMap.tileCodeAt(this.posX + dirX * numbers[43], this.posY + dirY * numbers[43] - numbers[11]) == numbers[45]) {
            this.state = (byte)numbers[1];
            this.facingOffset = (byte)numbers[1];
        }
    }

    public void setAlt(int value) {
        int guardValue = Actor3.guard;
        this.alt = (short)value;
    }

    /**
     * Per-frame motion, called at the end of update. In order it ticks the cooldown and animation,
     * runs the alt flash, steers or settles at the target, applies velocity, integrates the hop
     * and runs idle hops. It then zeroes velocity, ends a paired pause, rolls speech lines, and
     * finally calls the Sprite update.
     */
    public void advance() {
        int guardValue = Actor3.guard;
        // Refill example: at speedLevel 0 the random part is divided by numbers[2]; higher levels
        // divide it by more, so faster actors get shorter cooldowns.
        if (this.moveCooldown <= 0) {
            this.moveCooldown = (short)(numbers[11] + MathUtil.randomInt(numbers[28]) / (this.speedLevel + numbers[2]));
        }
        this.moveCooldown -= numbers[2];
        this.frameCounter += numbers[2];
        if (this.frameCounter >= numbers[11]) {
            this.frameCounter = (byte)numbers[1];
        }
        // Negative states share row numbers[1], and states past the table keep the previous
        // frameIndex.
        if (this.state < 0) {
            this.frameIndex = Actor3.frameTable[numbers[1]][this.frameCounter];
        } else if (this.state < Actor3.frameTable.length) {
            this.frameIndex = Actor3.frameTable[this.state][this.frameCounter];
        }
        // Flash: while flashTimer runs, alt shows numbers[0] when flashTimer % numbers[11] exceeds
        // numbers[30], and the saved value otherwise. The timer stops on such a frame once it
        // passes numbers[31], which leaves alt at numbers[0].
        if (this.flashTimer != 0 || this.alt == numbers[29] || this.alt == numbers[22] || this.alt == numbers[9]) {
            if (this.flashTimer == 0) {
                this.savedAlt = this.alt;
            }
            this.flashTimer += numbers[2];
            if (this.flashTimer % numbers[11] > numbers[30]) {
                if (this.flashTimer > numbers[31]) {
                    this.flashTimer = (short)numbers[1];
                }
                this.alt = (short)numbers[0];
            } else {
                this.alt = this.savedAlt;
            }
        }
        // Steering runs for other actors, and for the player while state2 is set or on
        // BaseScreen2, but never during a hop.
        if ((this != GameMidlet.player || this.state2 != 0 || Game.currentScreen == BaseScreen2.instance) && this.state != numbers[11]) {
            // Arrival means being within one speed step, measured from the drawn point posY +
            // spriteIndex.
            if (MathUtil.distance(this.posX, this.posY + this.spriteIndex, this.targetX, this.targetY) <= this.speed) {
                // On arrival in visible mode, where vertical motion goes into spriteIndex, with no
                // wait left: visible mode ends and spriteIndex returns to 0.
                if (this.visible && this.waitTicks == 0) {
                    this.waitTicks = (short)numbers[1];
                    this.visible = numbers[1] != 0;
                    this.spriteIndex = (short)numbers[1];
                }
                // The first arrival of a paired actor starts the pause. For state2 numbers[14] it
                // lasts numbers[25] frames. For numbers[29] it lasts numbers[10] frames, both alts
                // become numbers[32] and a particle effect starts.
                if (this.partner != null && this.pauseTicks == 0) {
                    if (this.state2 == numbers[14]) {
                        this.pauseTicks = (byte)numbers[25];
                    } else if (this.state2 == numbers[29]) {
                        this.pauseTicks = (byte)numbers[10];
                        this.alt = (short)numbers[32];
                        this.partner.alt = (short)numbers[32];
                        this.effect = new ParticleSet(this, this.posX, this.posY);
                    }
                }
                // Route mode: the actor snaps onto the step point, keeps nextDir as its facing,
                // and reports its position to GameWorldScreen unless a dialog is open; update
                // supplies the next step.
                if (this.state2 == numbers[33]) {
                    this.nextDir = this.previousState;
                    this.posX = this.targetX;
                    this.posY = this.targetY;
                    if (this.routeLength <= 0) {
                        this.state2 = numbers[1];
                    }
                    if (Game.activeDialog == null) {
                        GameWorldScreen.getInstance().movePlayer(this.posX, this.posY, this.previousState, this.spriteIndex);
                    }
                    if (GameWorldScreen.inputLocked && GameMidlet.player.id == this.id) {
                        this.previousState = (byte)numbers[1];
                    }
                } else {
                    // Other actors re-anchor their target to where they stand before the next
                    // queued step is taken.
                    if (this.id != GameMidlet.player.id) {
                        this.targetX = this.posX;
                        this.targetY = this.posY + this.spriteIndex;
                    }
                    // Empty queue: a walk state numbers[2] settles to numbers[1], and the facing
                    // becomes nextDir.
                    if (this.moves.size() == 0) {
                        if (this.state == numbers[2]) {
                            this.state = (byte)numbers[1];
                        }
                        this.previousState = this.nextDir;
                    } else {
                        // Queued step: the height part doubles as the wait and, when non-zero,
                        // switches to visible mode, so the vertical part is walked in spriteIndex.
                        Point3 point3 = (Point3)this.moves.elementAt(numbers[1]);
                        this.moveTo(point3.x, point3.y + point3.height);
                        this.waitTicks = point3.height;
                        if (point3.height != 0) {
                            this.visible = numbers[2] != 0;
                        }
                        // a queued entry with no position carries a state change
                        if (this.targetX == numbers[3] && this.targetY == numbers[3]) {
                            this.targetX = this.posX;
                            this.targetY = this.posY + this.spriteIndex;
                            // Leaving state numbers[13] writes numbers[34] into the current cell's
                            // flag. Entering it snaps to the target and writes numbers[35]. The
                            // cell is therefore marked on the map while the actor is in that
                            // state.
                            if (this.state == numbers[13]) {
                                WorldMap.cellFlags[this.posY / WorldMap.cellSizeValue * WorldMap.mapWidth + this.posX / WorldMap.cellSizeValue] = (short)numbers[34];
                            }
                            this.state = (byte)point3.z;
                            if (this.state == numbers[13]) {
                                this.posY = this.targetY;
                                this.posX = this.targetX;
                                WorldMap.cellFlags[this.posY / WorldMap.cellSizeValue * WorldMap.mapWidth + this.posX / WorldMap.cellSizeValue] = (short)numbers[35];
                            }
                            int cellIndex;
                            // For states numbers[4], numbers[36] and numbers[0], when the cell
                            // above is on the map, the tile numbers[11] units above is examined.
                            // Flags numbers[40], numbers[39], numbers[35] and numbers[41] become
                            // numbers[35], which tryPush later turns back by the cell's tile code.
                            if ((this.state == numbers[4] || this.state == numbers[36] || this.state == numbers[0]) && (cellIndex = (this.posY - WorldMap.cellSizeValue) / WorldMap.cellSizeValue * WorldMap.mapWidth + this.posX / WorldMap.cellSizeValue) >= 0 && cellIndex < WorldMap.cellFlags.length) {
                                if (this.state == numbers[0] && WorldMap.cellFlags[cellIndex] == numbers[37]) {
                                    this.facingOffset = (byte)numbers[38];
                                }
                                int tileIndex = WorldMap.tileIndexAt(this.posX, this.posY - numbers[11]);
                                this.targetY = this.posY;
                                if (tileIndex != numbers[3]) {
                                    short flag;
                                    if ((flag = WorldMap.cellFlags[tileIndex]) == numbers[39]) {
                                        this.facingOffset = (byte)numbers[38];
                                    }
                                    if (flag == numbers[40] || flag == numbers[39] || flag == numbers[35] || flag == numbers[41]) {
                                        WorldMap.cellFlags[tileIndex] = (short)numbers[35];
                                    }
                                }
                            }
                        } else {
                            // A positional entry carries its facing in z.
                            this.nextDir = (byte)point3.z;
                            this.previousState = this.nextDir;
                        }
                        // Each arrival consumes exactly one queued entry.
                        this.moves.removeElementAt(numbers[1]);
                    }
                }
                // Pair upkeep, for any state2 other than 0 and route mode. A responder whose
                // initiator has left the map drops out.
                if (this.state2 != 0 && this.state2 != numbers[33]) {
                    if (this.id == this.responderId && WorldMap.findEntityById(this.initiatorId) == null) {
                        this.state2 = numbers[1];
                        this.initiatorId = numbers[3];
                    } else if (this.initiatorId != numbers[3] && this.responderId != numbers[3]) {
                        Actor3 initiator = WorldMap.findEntityById(this.initiatorId);
                        Actor3 responder;
                        if ((responder = WorldMap.findEntityById(this.responderId)) != null && initiator != null) {
                            // both actors turn to face each other
                            if (responder.posX > initiator.posX) {
                                // The actor further right takes Sprite.defaultState and the other
                                // numbers[1]: the directions faceToward gives for a lower and a
                                // higher x.
                                responder.previousState = responder.nextDir = Sprite.defaultState;
                                int facing = numbers[1];
                                initiator.nextDir = (byte)facing;
                                initiator.previousState = (byte)facing;
                            } else {
                                int facing = numbers[1];
                                responder.nextDir = (byte)facing;
                                responder.previousState = (byte)facing;
                                initiator.previousState = initiator.nextDir = Sprite.defaultState;
                            }
                            // Only the initiator's advance completes the pair, after actionDelay
                            // frames; the responder's own ids stay as they are.
                            if (this.id == this.initiatorId) {
                                if (this.actionDelay > 0) {
                                    this.actionDelay -= numbers[2];
                                } else {
                                    switch (this.state2) {
                                        // Case -3 may add a weather particle system when
                                        // weatherType is numbers[3]. Case 9 moves
                                        // GameWorldScreen's turn phase and syncs the responder's
                                        // slot. Case 12 only clears both states. Other values keep
                                        // state2 while the ids are reset.
                                        case -3: {
                                            if (WorldMap.weatherType == numbers[3]) {
                                                ParticleSystem particleSystem = new ParticleSystem(numbers[4], numbers[1]);
                                                Game.effects.addElement(particleSystem);
                                            }
                                            this.state2 = numbers[1];
                                            responder.state2 = numbers[1];
                                            break;
                                        }
                                        case 9: {
                                            if (this == GameMidlet.player) {
                                                GameWorldScreen.getInstance().setTurnPhase((byte)numbers[9]);
                                            } else if (GameMidlet.player.state2 == numbers[27] && this.id == GameMidlet.player.initiatorId) {
                                                GameWorldScreen.getInstance().setTurnPhase((byte)numbers[27]);
                                                GameMidlet.player.state2 = numbers[1];
                                            }
                                            GameWorldScreen.getInstance().syncUnitSlot(responder);
                                            this.state2 = numbers[1];
                                            responder.state2 = numbers[1];
                                            break;
                                        }
                                        case 12: {
                                            responder.state2 = numbers[1];
                                            this.state2 = numbers[1];
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    this.pairId = numbers[3];
                                    this.initiatorId = numbers[3];
                                    this.responderId = numbers[3];
                                }
                            }
                        } else {
                            // With either actor missing, those present are released from the pair
                            // and unblocked.
                            if (initiator != null) {
                                initiator.state2 = numbers[1];
                                initiator.blocked = numbers[1] != 0;
                            }
                            if (responder != null) {
                                responder.state2 = numbers[1];
                                responder.blocked = numbers[1] != 0;
                            }
                        }
                    }
                }
            } else {
                // Not yet arrived: step toward the target along headingAngle. The trig values are
                // fixed point, so the product is shifted right by numbers[11].
                this.headingAngle = MathUtil.atan2(this.targetX - this.posX, -(this.targetY - (this.posY + this.spriteIndex)));
                int dx = this.speed * MathUtil.cos(this.headingAngle) >> numbers[11];
                int dy = -(this.speed * MathUtil.sin(this.headingAngle)) >> numbers[11];
                // During a route, the player's step goes to tryPlace first. If that settles it on
                // a special cell, the route ends and this frame adds no velocity.
                if (this.pathing && this.state2 == numbers[33] && GameMidlet.player.tryPlace(this.posX + dx, this.posY + this.spriteIndex + dy)) {
                    this.resetPathState();
                    this.velocityX = this.velocityY = numbers[1];
                } else {
                    this.velocityX = dx;
                    this.velocityY = dy;
                    this.jumpVelocity = (byte)numbers[1];
                    this.jumpOffset = (byte)numbers[1];
                    this.facingOffset = (byte)numbers[1];
                    this.faceToward(this.posX + dx);
                    // tryPush runs once for each axis still off target, so it can run twice in one
                    // frame.
                    if (this.posX != this.targetX) {
                        this.tryPush();
                    }
                    if (this.posY + this.spriteIndex != this.targetY) {
                        this.tryPush();
                    }
                    this.state = (byte)numbers[2];
                }
            }
        }
        // Visible mode puts the vertical part into spriteIndex instead of posY, and the player's
        // spriteIndex is kept at or above -fallLimit.
        if (this.visible) {
            this.posX += this.velocityX;
            this.spriteIndex += this.velocityY;
            if (this.id == GameMidlet.player.id && this.spriteIndex < -this.fallLimit) {
                this.spriteIndex = (short)(-this.fallLimit);
            }
        } else {
            this.posX += this.velocityX;
            this.posY += this.velocityY;
        }
        // Hop: startFall launches jumpVelocity at -facing, and each frame in state numbers[11]
        // adds numbers[2]. The hop ends when the velocity's magnitude reaches facing again or the
        // offset exceeds numbers[42].
        this.jumpOffset += this.jumpVelocity;
        if (this.state == numbers[11]) {
            this.jumpVelocity += numbers[2];
        }
        if (Math.abs(this.jumpVelocity) >= this.facing || Math.abs(this.jumpOffset) > numbers[42]) {
            this.state = (byte)numbers[1];
            this.jumpVelocity = (byte)numbers[1];
            this.jumpOffset = (byte)numbers[1];
        }
        // Idle hops: while idleTicks is counting and the actor is at rest, a hop starts every
        // numbers[17] ticks. Counting stops at numbers[3] once idleLimit is passed; startFall
        // restarts it, and handleInput stops it.
        if (this.idleTicks != numbers[3] && this.state == 0) {
            this.idleTicks += numbers[2];
            if (this.idleTicks > this.idleLimit) {
                this.idleTicks = numbers[3];
            } else if (this.idleTicks % numbers[17] == 0) {
                this.startFall();
            }
        }
        // Rest clears facingOffset, and a walk with no velocity falls back to rest. Velocity is
        // then zeroed, so motion lasts only for the frame it was set in.
        if (this.state == 0) {
            this.facingOffset = (byte)numbers[1];
        }
        if (this.state == numbers[2] && this.velocityX == 0 && this.velocityY == 0) {
            this.state = (byte)numbers[1];
        }
        this.velocityX = numbers[1];
        this.velocityY = numbers[1];
        // End of a paired pause. For numbers[14], both actors take state numbers[0] and alt
        // numbers[25]; for numbers[29], both take alt numbers[43]. Both leave the pair and the
        // effect is dropped.
        if (this.pauseTicks > 0) {
            this.pauseTicks -= numbers[2];
            if (this.pauseTicks == 0) {
                if (this.state2 == numbers[14]) {
                    this.partner.state = (byte)numbers[0];
                    this.partner.alt = (short)numbers[25];
                    this.state = (byte)numbers[0];
                    this.alt = (short)numbers[25];
                } else if (this.state2 == numbers[29]) {
                    this.alt = (short)numbers[43];
                    this.partner.alt = (short)numbers[43];
                }
                this.state2 = numbers[1];
                this.partner.state2 = numbers[1];
                this.partner = null;
                this.effect = null;
            }
        }
        // Speech: a new MessageBox is built every frame for the current line. Actors with id at
        // least numbers[44] loop their lines; others drop them after the last. The box style
        // depends on whether initiatorId reaches numbers[44].
        if (this.lines != null) {
            this.currentStep = new MessageBox(numbers[23], this.lines[this.patrolIndex / numbers[15]], (byte)(this.initiatorId >= numbers[44] ? numbers[2] : numbers[1]));
            this.patrolIndex += numbers[2];
            if (this.patrolIndex >= this.lines.length * numbers[15]) {
                if (this.id >= numbers[44]) {
                    this.patrolIndex = numbers[1];
                } else {
                    this.lines = null;
                }
            }
        }
        super.update();
    }

    static {
        // Order matters: initStrings produces numberSource, initNumbers unpacks it, and only then
        // can frameTable and xOffsets index numbers.
        Actor3.initStrings();
        Actor3.initNumbers();
        // numbers[12] rows, each of numbers[11] columns. Most rows repeat one frame in every
        // column. Rows numbers[1], numbers[2] and numbers[13] switch to a second frame for the
        // five columns listed last. Row numbers[43] differs only in column numbers[27].
        Actor3.frameTable = new byte[Actor3.numbers[12]][];
        Actor3.frameTable[Actor3.numbers[1]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[1]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[2]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[4]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[5]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[0]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[30]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[17]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[22]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[27]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[1]][Actor3.numbers[9]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[2]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[1]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[2]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[4]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[5]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[0]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[30]] = (byte)Actor3.numbers[4];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[17]] = (byte)Actor3.numbers[4];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[22]] = (byte)Actor3.numbers[4];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[27]] = (byte)Actor3.numbers[4];
        Actor3.frameTable[Actor3.numbers[2]][Actor3.numbers[9]] = (byte)Actor3.numbers[4];
        Actor3.frameTable[Actor3.numbers[4]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[1]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[2]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[4]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[5]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[0]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[30]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[17]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[22]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[27]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[4]][Actor3.numbers[9]] = (byte)Actor3.numbers[5];
        Actor3.frameTable[Actor3.numbers[5]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[1]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[2]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[4]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[5]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[0]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[30]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[17]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[22]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[27]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[5]][Actor3.numbers[9]] = (byte)Actor3.numbers[0];
        Actor3.frameTable[Actor3.numbers[0]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[1]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[2]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[4]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[5]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[0]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[30]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[17]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[22]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[27]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[0]][Actor3.numbers[9]] = (byte)Actor3.numbers[30];
        Actor3.frameTable[Actor3.numbers[30]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[1]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[2]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[4]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[5]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[0]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[30]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[17]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[22]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[27]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[30]][Actor3.numbers[9]] = (byte)Actor3.numbers[17];
        Actor3.frameTable[Actor3.numbers[17]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[1]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[2]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[4]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[5]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[0]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[30]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[17]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[22]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[27]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[17]][Actor3.numbers[9]] = (byte)Actor3.numbers[22];
        Actor3.frameTable[Actor3.numbers[22]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[1]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[2]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[4]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[5]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[0]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[30]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[17]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[22]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[27]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[22]][Actor3.numbers[9]] = (byte)Actor3.numbers[27];
        Actor3.frameTable[Actor3.numbers[27]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[1]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[2]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[4]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[5]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[0]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[30]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[17]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[22]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[27]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[27]][Actor3.numbers[9]] = (byte)Actor3.numbers[9];
        Actor3.frameTable[Actor3.numbers[9]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[1]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[2]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[4]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[5]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[0]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[30]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[17]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[22]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[27]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[9]][Actor3.numbers[9]] = (byte)Actor3.numbers[11];
        Actor3.frameTable[Actor3.numbers[11]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[1]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[2]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[4]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[5]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[0]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[30]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[17]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[22]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[27]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[11]][Actor3.numbers[9]] = (byte)Actor3.numbers[29];
        Actor3.frameTable[Actor3.numbers[29]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[1]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[2]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[4]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[5]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[0]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[30]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[17]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[22]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[27]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[29]][Actor3.numbers[9]] = (byte)Actor3.numbers[43];
        Actor3.frameTable[Actor3.numbers[43]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[1]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[2]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[4]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[5]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[0]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[30]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[17]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[22]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[27]] = (byte)Actor3.numbers[14];
        Actor3.frameTable[Actor3.numbers[43]][Actor3.numbers[9]] = (byte)Actor3.numbers[36];
        Actor3.frameTable[Actor3.numbers[36]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[1]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[2]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[4]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[5]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[0]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[30]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[17]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[22]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[27]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[36]][Actor3.numbers[9]] = (byte)Actor3.numbers[13];
        Actor3.frameTable[Actor3.numbers[13]] = new byte[Actor3.numbers[11]];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[1]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[2]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[4]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[5]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[0]] = (byte)Actor3.numbers[1];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[30]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[17]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[22]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[27]] = (byte)Actor3.numbers[2];
        Actor3.frameTable[Actor3.numbers[13]][Actor3.numbers[9]] = (byte)Actor3.numbers[2];
        // numbers[5] label offsets, indexed by previousState in drawShadow.
        byte[] offsets = new byte[Actor3.numbers[5]];
        offsets[Actor3.numbers[1]] = (byte)Actor3.numbers[51];
        offsets[Actor3.numbers[2]] = (byte)Actor3.numbers[1];
        offsets[Actor3.numbers[4]] = (byte)Actor3.numbers[2];
        Actor3.xOffsets = offsets;
    }

    /**
     * Stores the pending item and removes from the map any Wanderer that shares this actor's id.
     * refresh then re-adds the actor, and dropFinished inside it may overwrite pendingItem again.
     */
    public void setStatus(short item) {
        int guardValue = Actor3.guard;
        this.pendingItem = item;
        Wanderer wanderer;
        if ((wanderer = WorldMap.findWanderer(this.id)) != null) {
            WorldMap.removeMapObject(wanderer);
            this.pendingItem = item;
        }
        this.refresh();
    }

    /**
     * Exchange sort of items, ascending by their sprites' offsetX. Each outer slot is compared
     * with every later one and swapped when larger, so the smaller stays in the outer slot: kinds
     * 3, 1, 2 become 1, 3, 2, then 1, 2, 3. An outer item with no sprite is skipped. moving is set
     * when a later item's sprite has offsetY numbers[3] or when a lookup throws, and update then
     * repeats the sort.
     */
    public void sortItems() {
        int guardValue = Actor3.guard;
        this.moving = numbers[1] != 0;
        try {
            for (int outer = numbers[1]; outer < this.items.size() - numbers[2]; ++outer) {
                ItemData itemData;
                if (ItemStore.getItem((itemData = (ItemData)this.items.elementAt(outer)).priority) == null) {
                    continue;
                }
                for (int inner = outer + numbers[2]; inner < this.items.size(); ++inner) {
                    ItemData other;
                    if (ItemStore.getItem((other = (ItemData)this.items.elementAt(inner)).priority).offsetY == numbers[3]) {
                        this.moving = numbers[2] != 0;
                    }
                    if (ItemStore.getItem(other.priority) != null && ItemStore.getItem(itemData.priority).offsetX > ItemStore.getItem(other.priority).offsetX) {
                        this.items.setElementAt(itemData, inner);
                        this.items.setElementAt(other, outer);
                        itemData = other;
                    }
                }
            }
            return;
        }
        catch (Exception exception) {
            this.moving = numbers[2] != 0;
            return;
        }
    }

    /**
     * Fills the log pieces, suffix and numberSource through decodeString, and must run before
     * initNumbers.
     */
    private static void initStrings() {
        int guardValue = Actor3.guard;
        Actor3.logStart = Actor3.decodeString(new byte[]{});
        byte[] encoded = new byte[6];
        encoded[0] = 36;
        encoded[1] = 46;
        encoded[2] = 89;
        encoded[3] = 66;
        encoded[4] = 8;
        Actor3.logMid1 = Actor3.decodeString(encoded);
        Actor3.logMid2 = Actor3.decodeString(new byte[]{});
        Actor3.suffix = Actor3.decodeString(new byte[]{});
        Actor3.numberSource = Actor3.decodeString(new byte[]{});
    }

    /**
     * Reverses a byte transform on every byte except the last two. Each is XORed with index times
     * 13 and with the key byte at (index * 7 + 3) & 15, then the key byte at index & 15 is
     * subtracted, all modulo 256. The text is returned as UTF-8 only when its checksum matches;
     * otherwise, or if UTF-8 decoding fails, the result is the empty string.
     */
    private static String decodeString(byte[] encoded) {
        int guardValue = Actor3.guard;
        int length = encoded.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        int index = 0;
        while (index < length) {
            decoded[index] = (byte)((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
            ++index;
        }
        // the last two bytes hold a checksum of the decoded text
        int checksum = 0;
        int position = 0;
        while (position < length) {
            checksum = checksum * 31 + (decoded[position] & 255) & 65535;
            ++position;
        }
        if (checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception exception) {
            return "";
        }
    }

    /**
     * Draws the actor at the given screen coordinates. It draws the background image offset by
     * facing, then each item in list order with the alt substitution for kind numbers[15]. When
     * withLabel is set it adds the label through drawShadow, and it ends with Sprite.paint.
     */
    @Override
    public void drawOverlay(Graphics graphics, int x, int y, boolean withLabel) {
        int guardValue = Actor3.guard;
        graphics.drawImage(WorldMap.backgroundImage, x + (this.previousState == Sprite.defaultState ? numbers[4] : numbers[14]), y - numbers[2], numbers[5]);
        if (this.items != null) {
            int size = this.items.size();
            for (int index = numbers[1]; index < size; ++index) {
                SpriteBase sprite;
                if ((sprite = ItemStore.getItem(((ItemData)this.items.elementAt(index)).priority)) != null) {
                    if (sprite.offsetX == numbers[15] && this.alt != numbers[0]) {
                        sprite = ItemStore.getItem(this.alt);
                    }
                    sprite.render(graphics, this.frameIndex, x, y, this.previousState);
                }
            }
        }
        if (withLabel) {
            this.drawShadow(graphics, x, y - ScreenBase.labelOffset);
        }
        super.paint(graphics);
    }

    /**
     * Map drawing in world units scaled by Drawable.fontHeight. Actors are skipped when their x,
     * widened by numbers[12] on each side, misses the camera span. Blocked actors are skipped too,
     * and so is every actor while the carousel menu is current with its timer running.
     */
    @Override
    public void paint(Graphics graphics) {
        int guardValue = Actor3.guard;
        if ((this.posX + numbers[12]) * Drawable.fontHeight >= Camera.getInstance().cameraX && (this.posX - numbers[12]) * Drawable.fontHeight <= Camera.getInstance().cameraX + Game.screenWidth && !this.blocked && (Game.menuTimer <= 0 || Game.currentScreen != CarouselMenu.getInstance())) {
            // In state numbers[13] the background image is skipped, and only item kinds
            // numbers[10], numbers[15] and numbers[16] are drawn.
            if (this.state != numbers[13]) {
                graphics.drawImage(WorldMap.backgroundImage, (this.posX + (this.previousState == Sprite.defaultState ? numbers[4] : numbers[14])) * Drawable.fontHeight, (this.posY - numbers[2]) * Drawable.fontHeight, numbers[5]);
            }
            int size = this.items.size();
            int drawExtra = numbers[1];
            for (int index = numbers[1]; index < size; ++index) {
                SpriteBase sprite;
                if ((sprite = ItemStore.getItem(((ItemData)this.items.elementAt(index)).priority)) != null && (this.state != numbers[13] || sprite.offsetX == numbers[10] || sprite.offsetX == numbers[15] || sprite.offsetX == numbers[16])) {
                    // The kind numbers[15] slot shows alt when set. With alt at numbers[0], the
                    // extra sprite numbers[21] is drawn right after it during the last frames of
                    // each cooldown cycle, below numbers[2] plus speedLevel.
                    if (sprite.offsetX == numbers[15]) {
                        if (this.alt != numbers[0]) {
                            sprite = ItemStore.getItem(this.alt);
                        } else if ((this.alt == numbers[0] || this.alt == numbers[17]) && this.moveCooldown < numbers[2] + this.speedLevel) {
                            drawExtra = numbers[2];
                        }
                    }
                    // On levels numbers[18] and numbers[19] only special kinds and kind
                    // numbers[20] are drawn.
                    if (WorldMap.levelId != numbers[18] && WorldMap.levelId != numbers[19] || ItemStore.isSpecialKind(sprite.offsetX) || sprite.offsetX == numbers[20]) {
                        // The drawn y stacks posY with the hop, facing and spriteIndex offsets.
                        sprite.render(graphics, this.frameIndex, this.posX * Drawable.fontHeight, (this.posY + this.jumpOffset + this.facingOffset + this.spriteIndex) * Drawable.fontHeight, this.previousState);
                        if (drawExtra != 0) {
                            drawExtra = numbers[1];
                            SpriteBase extra = ItemStore.getItem((short)numbers[21]);
                            if (WorldMap.levelId != numbers[18] && WorldMap.levelId != numbers[19] || ItemStore.isSpecialKind(extra.offsetX) || extra.offsetX == numbers[20]) {
                                extra.render(graphics, this.frameIndex, this.posX * Drawable.fontHeight, (this.posY + this.jumpOffset + this.facingOffset + this.spriteIndex) * Drawable.fontHeight, this.previousState);
                            }
                        }
                    }
                }
            }
            // The label shows when the first LevelSelectScreen2 value is 0 or this actor is the
            // map's target entity, except on level numbers[18].
            if ((LevelSelectScreen2.getInstance().values[numbers[1]] == 0 || this == WorldMap.targetEntity) && WorldMap.levelId != numbers[18]) {
                this.drawShadow(graphics, this.posX * Drawable.fontHeight, (this.posY + this.spriteIndex) * Drawable.fontHeight - ScreenBase.labelOffset);
            }
            if (this.effect != null) {
                ParticleSet particleSet = this.effect;
                for (int index = numbers[1]; index < numbers[5]; ++index) {
                    Actor3.particleSheet.drawRowClipped(particleSet.kinds[index] / numbers[5], (particleSet.startX + particleSet.xs[index]) * ScreenBase.cellSize, (particleSet.startY + particleSet.ys[index]) * ScreenBase.cellSize, numbers[1], numbers[5], graphics);
                }
            }
            // The spark alternates rows by Game.frameCount % numbers[17] and sits depth /
            // numbers[4] above the actor.
            if (this.pauseTicks > 0 && this.state2 == numbers[14]) {
                Actor3.sparkSheet.drawRowClipped(Game.frameCount % numbers[17] >= numbers[5] ? numbers[1] : numbers[2], this.posX * Drawable.fontHeight, this.posY * Drawable.fontHeight - this.depth / numbers[4], numbers[1], numbers[5], graphics);
            }
            super.paint(graphics);
        }
    }

    /**
     * GameWorldScreen.altStats selects slot numbers[5] instead of slot numbers[1]; getStatAlt
     * reads the same slot back.
     */
    public void setStatA(int value) {
        int guardValue = Actor3.guard;
        if (GameWorldScreen.altStats) {
            this.stats[numbers[5]] = value;
            return;
        }
        this.stats[numbers[1]] = value;
    }

    /**
     * Tries to settle the actor on the special cell at (x, y), only from states 0 or numbers[2]
     * and with no pair running. Flags numbers[40], numbers[46] and numbers[41] give state
     * numbers[4] with offset numbers[47]. Flag numbers[39] gives numbers[4] with numbers[38]. Both
     * snap x and y. Flag numbers[37] gives state numbers[0] and snaps only x. Each success reports
     * to GameWorldScreen and sets the turn phase.
     */
    public boolean tryPlace(int x, int y) {
        int guardValue = Actor3.guard;
        if (this.state != 0 && this.state != numbers[2] || this.state2 != 0 && this.state2 != numbers[33]) {
            return numbers[1] != 0;
        }
        short flag;
        if ((flag = WorldMap.cellFlags[y / WorldMap.cellSizeValue * WorldMap.mapWidth + x / WorldMap.cellSizeValue]) != numbers[40] && flag != numbers[46] && flag != numbers[41]) {
            if (flag == numbers[39]) {
                this.state = (byte)numbers[4];
                this.facingOffset = (byte)numbers[38];
                // Snap example with cellSizeValue 16 and x 37: x becomes 32 + 16 / numbers[4], and
                // y 37 becomes 32 + 16 - numbers[2].
                this.posX = x / WorldMap.cellSizeValue * WorldMap.cellSizeValue + WorldMap.cellSizeValue / numbers[4];
                this.posY = y / WorldMap.cellSizeValue * WorldMap.cellSizeValue + WorldMap.cellSizeValue - numbers[2];
                GameWorldScreen.getInstance().movePlayer(this.posX, y, this.previousState, this.spriteIndex);
                GameWorldScreen.getInstance().setTurnPhase((byte)numbers[4]);
                return numbers[2] != 0;
            }
            if (flag == numbers[37]) {
                this.state = (byte)numbers[0];
                this.facingOffset = (byte)numbers[38];
                this.posX = x / WorldMap.cellSizeValue * WorldMap.cellSizeValue + WorldMap.cellSizeValue / numbers[4];
                GameWorldScreen.getInstance().movePlayer(this.posX, y, this.previousState, this.spriteIndex);
                GameWorldScreen.getInstance().setTurnPhase((byte)numbers[0]);
                return numbers[2] != 0;
            }
            return numbers[1] != 0;
        }
        this.state = (byte)numbers[4];
        this.facingOffset = (byte)numbers[47];
        this.posX = x / WorldMap.cellSizeValue * WorldMap.cellSizeValue + WorldMap.cellSizeValue / numbers[4];
        this.posY = y / WorldMap.cellSizeValue * WorldMap.cellSizeValue + WorldMap.cellSizeValue - numbers[2];
        GameWorldScreen.getInstance().movePlayer(this.posX, this.posY, this.previousState, this.spriteIndex);
        GameWorldScreen.getInstance().setTurnPhase(this.state);
        return numbers[2] != 0;
    }

    /**
     * Picks frameIndex from the given row, or from row numbers[1] when the row is negative, at the
     * current frameCounter column.
     */
    public void setFrame(int row) {
        int guardValue = Actor3.guard;
        if (row < 0) {
            this.frameIndex = Actor3.frameTable[numbers[1]][this.frameCounter];
            return;
        }
        this.frameIndex = Actor3.frameTable[row][this.frameCounter];
    }

    /**
     * Removes the first worn item whose sprite kind equals slotType, then adds the new item
     * through addItem whether or not one was removed.
     */
    public void replaceItem(int itemId, int slotType) {
        int guardValue = Actor3.guard;
        int index = numbers[1];
        while (index < this.items.size()) {
            ItemData itemData;
            if (slotType == ItemStore.getItem((itemData = (ItemData)this.items.elementAt(index)).priority).offsetX) {
                this.items.removeElement(itemData);
                break;
            }
            ++index;
        }
        this.addItem(new ItemData((short)itemId));
    }

    /**
     * Sets only the goal and the facing; advance walks there over the following frames.
     */
    public void moveTo(int targetX, int targetY) {
        int guardValue = Actor3.guard;
        this.targetX = targetX;
        this.targetY = targetY;
        this.faceToward(targetX);
    }

    /**
     * Drops finished items, then passes this actor to WorldMap.wrapAndAddEntity.
     */
    public void refresh() {
        int guardValue = Actor3.guard;
        this.dropFinished();
        WorldMap.wrapAndAddEntity(this);
    }

    /**
     * Only in state numbers[13]. It leaves that state, targets the map's warp point and calls
     * NetworkCommands.sendIfPlatform with numbers[1]. It then reports the player's position, with
     * fallLimit as the last argument, and clears key state numbers[27].
     */
    private void checkExit() {
        int guardValue = Actor3.guard;
        if (this.state != numbers[13]) return;
        {
            this.state = (byte)numbers[1];
            this.setTarget(WorldMap.warpTargetX, WorldMap.warpTargetY);
            NetworkCommands.getInstance().sendIfPlatform(numbers[1]);
            GameWorldScreen.getInstance().movePlayer(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.previousState, GameMidlet.player.fallLimit);
            Game.keyStates[numbers[27]] = numbers[1] != 0;
            return;
        }
    }

    /**
     * Calls tryAttackMove only after tryMove accepted the step, and returns tryMove's answer.
     */
    private boolean tryMoveAndRecord(int dx, int dy) {
        int guardValue = Actor3.guard;
        boolean moved;
        if (moved = this.tryMove(dx, dy)) {
            this.tryAttackMove(dx, dy);
        }
        return moved;
    }

    /**
     * Turns held direction keys into this frame's velocity, which advance applies and clears.
     * Nothing happens while the actor is in state numbers[3], blocked, in a pair or route, or
     * while input is locked.
     */
    public void handleInput() {
        int guardValue = Actor3.guard;
        if (this.state == numbers[3] || this.blocked) return;
        if (this.state2 != 0) return;
        if (GameWorldScreen.inputLocked) {
            return;
        }
        this.velocityX = numbers[1];
        this.velocityY = numbers[1];
        // Key numbers[4] moves toward negative y: by speed in visible mode, otherwise by speed
        // minus numbers[2]. After tryMoveAndRecord accepts the step, the tile action is tried. If
        // it does not act, tryPlace may settle the actor on the cell above; if it acts, motion
        // stops.
        if (Game.keyStates[numbers[4]]) {
            Camera.getInstance().lastFollowTime = 0L;
            this.idleTicks = numbers[3];
            this.checkExit();
            if (this.visible) {
                this.velocityY = -this.speed;
            } else if (this.tryMoveAndRecord(this.velocityX, -(this.speed - numbers[2]))) {
                if (!this.canMoveTo(this.velocityX, -(this.speed - numbers[2]))) {
                    this.tryPlace(this.posX + this.velocityX, this.posY - (this.speed - numbers[2]));
                } else {
                    this.velocityX = numbers[1];
                    this.velocityY = numbers[1];
                }
            }
        } else if (Game.keyStates[numbers[27]]) {
            Camera.getInstance().lastFollowTime = 0L;
            this.idleTicks = numbers[3];
            this.tryPush();
            this.tryStep(numbers[1], numbers[2]);
            if (this.visible) {
                this.velocityY = this.speed;
                if (this.spriteIndex + this.speed >= 0) {
                    this.spriteIndex = (short)numbers[1];
                    if (WorldMap.tileCodeAt(this.posX, this.posY + WorldMap.cellSizeValue / numbers[4]) == numbers[45]) {
                        this.visible = numbers[1] != 0;
                    } else {
                        this.velocityY = numbers[1];
                    }
                }
            } else if (!this.canMoveTo(this.velocityX, this.speed - numbers[2])) {
                this.tryMoveAndRecord(this.velocityX, this.speed - numbers[2]);
            } else {
                this.velocityX = numbers[1];
                this.velocityY = numbers[1];
            }
        }
        // Horizontal keys numbers[0] (negative x) and numbers[17] set the facing at once but move
        // only once holdTicks passes numbers[4]. Outside visible mode the tile action looks ahead
        // speed plus numbers[27] or numbers[17], and tryStep then checks the tile ahead.
        if (Game.keyStates[numbers[0]]) {
            Camera.getInstance().lastFollowTime = 0L;
            this.idleTicks = numbers[3];
            if (this.holdTicks == 0 && this.previousState == Sprite.defaultState) {
                this.holdTicks = numbers[5];
            }
            this.previousState = Sprite.defaultState;
            if (this.holdTicks > numbers[4]) {
                if (this.visible) {
                    this.velocityX = -this.speed;
                } else if (!this.canMoveTo(-(this.speed + numbers[27]), this.velocityY)) {
                    this.tryMoveAndRecord(-(this.speed + numbers[27]), this.velocityY);
                    this.tryStep(numbers[3], numbers[1]);
                } else {
                    this.velocityX = numbers[1];
                    this.velocityY = numbers[1];
                }
            }
            this.holdTicks += numbers[2];
        } else if (Game.keyStates[numbers[17]]) {
            Camera.getInstance().lastFollowTime = 0L;
            this.idleTicks = numbers[3];
            if (this.holdTicks == 0 && this.previousState == 0) {
                this.holdTicks = numbers[5];
            }
            this.previousState = (byte)numbers[1];
            if (this.holdTicks > numbers[4]) {
                if (this.visible) {
                    this.velocityX = this.speed;
                } else if (!this.canMoveTo(this.speed + numbers[17], this.velocityY)) {
                    this.tryMoveAndRecord(this.speed + numbers[17], this.velocityY);
                    this.tryStep(numbers[2], numbers[1]);
                } else {
                    this.velocityX = numbers[1];
                    this.velocityY = numbers[1];
                }
            }
            this.holdTicks += numbers[2];
        } else {
            this.holdTicks = numbers[1];
        }
        // a direction change while another key is held must be sent
        int changed = numbers[1];
        if (Game.keysPressed[numbers[4]]) {
            if (Game.keyStates[numbers[0]] || Game.keyStates[numbers[17]] || Game.keyStates[numbers[27]]) {
                changed = numbers[2];
            }
        } else if (Game.keysPressed[numbers[0]]) {
            if (Game.keyStates[numbers[4]] || Game.keyStates[numbers[17]] || Game.keyStates[numbers[27]]) {
                changed = numbers[2];
            }
        } else if (Game.keysPressed[numbers[17]]) {
            if (Game.keyStates[numbers[0]] || Game.keyStates[numbers[4]] || Game.keyStates[numbers[27]]) {
                changed = numbers[2];
            }
        } else if (Game.keysPressed[numbers[27]] && (Game.keyStates[numbers[0]] || Game.keyStates[numbers[17]] || Game.keyStates[numbers[4]])) {
            changed = numbers[2];
        }
        // Releasing any direction also counts as a change and clears the released flags; the
        // report is skipped in states numbers[4], numbers[36] and numbers[0].
        if (Game.keysReleased[numbers[4]] || Game.keysReleased[numbers[0]] || Game.keysReleased[numbers[17]] || Game.keysReleased[numbers[27]]) {
            changed = numbers[2];
            Game.clearReleasedKeys();
        }
        if (changed != 0 && this.state != numbers[4] && this.state != numbers[36] && this.state != numbers[0] && !Game.keysReleased[numbers[4]]) {
            GameWorldScreen.getInstance().movePlayer(this.posX, this.posY, this.previousState, this.spriteIndex);
        }
        // A walk that produced no velocity settles to rest, and any velocity in visible mode makes
        // it a walk.
        if (this.velocityX == 0 && this.velocityY == 0 && this.state == numbers[2]) {
            this.state = (byte)numbers[1];
        }
        if (this.visible && (this.velocityX != 0 || this.velocityY != 0)) {
            this.state = (byte)numbers[2];
        }
        // Pressed flags are cleared here, so each press is seen by one handleInput call.
        int cleared = numbers[1];
        Game.keysPressed[numbers[27]] = cleared != 0;
        Game.keysPressed[numbers[17]] = cleared != 0;
        Game.keysPressed[numbers[0]] = cleared != 0;
        Game.keysPressed[numbers[4]] = cleared != 0;
    }

    public int getStatAlt() {
        int guardValue = Actor3.guard;
        if (GameWorldScreen.altStats) {
            return this.stats[numbers[5]];
        }
        return this.stats[numbers[1]];
    }

    /**
     * Starts routing toward target. Other actors always route. The player routes only when the
     * target cell's code is numbers[45], blocked or passable, or on level numbers[18]. A cell
     * index of 0 or past the map keeps the default code numbers[50].
     */
    public void chaseTarget() {
        int guardValue = Actor3.guard;
        if (this.passable == null) {
            this.initGrid();
        }
        int targetCode = numbers[50];
        int cellSize = WorldMap.cellSizeValue * ScreenBase.cellSize;
        if (this.target.y / cellSize * WorldMap.mapWidth + this.target.x / cellSize > 0 && this.target.y / cellSize * WorldMap.mapWidth + this.target.x / cellSize < WorldMap.cellFlags.length) {
            targetCode = WorldMap.cellFlags[this.target.y / cellSize * WorldMap.mapWidth + this.target.x / cellSize];
        }
        if (this != GameMidlet.player || targetCode == numbers[45] || WorldMap.levelId == numbers[18] || WorldMap.isBlockedCode(targetCode) || WorldMap.isPassableCode(targetCode)) {
            this.target.z = numbers[1];
            // Routing starts only from state2 0 or route mode, so a pair in progress is not
            // interrupted. The actor stops where it stands before the search, and the player's
            // overlay tile shows the side the target lies on.
            if (this.state2 == 0 || this.state2 == numbers[33]) {
                this.state2 = numbers[33];
                this.idleTicks = numbers[3];
                this.targetX = this.posX;
                this.targetY = this.posY;
                if (this == GameMidlet.player) {
                    if (this.posX > this.target.x / ScreenBase.cellSize) {
                        WorldMap.overlayTileId = Sprite.defaultState;
                    } else {
                        WorldMap.overlayTileId = numbers[1];
                    }
                }
                this.routeToTarget();
            }
        }
    }

    /**
     * Logs the three values. Then, for the stat in slot numbers[1], the one in slot numbers[4] and
     * bonusStat, it shows any change as floating text at a random height above the actor before
     * storing the new value: 10 going to 13 shows 3. Unchanged values show nothing, and the last
     * two texts end with suffix.
     */
    public void setStats(int first, int second, int third) {
        int guardValue = Actor3.guard;
        System.out.println(new StringBuilder(Actor3.logStart).append(first).append(Actor3.logMid1).append(second).append(Actor3.logMid2).append(third).toString());
        if (this.stats[numbers[1]] != first) {
            Game.showFloatingText(first - this.stats[numbers[1]] + "", this.posX, this.posY - MathUtil.randomInt(numbers[25]), numbers[3], numbers[1], numbers[3]);
            this.stats[numbers[1]] = first;
        }
        if (this.stats[numbers[4]] != second) {
            Game.showFloatingText(second - this.stats[numbers[4]] + Actor3.suffix, this.posX, this.posY - MathUtil.randomInt(numbers[25]), numbers[3], numbers[1], numbers[3]);
            this.stats[numbers[4]] = second;
        }
        if (this.bonusStat != third) {
            Game.showFloatingText(third - this.bonusStat + Actor3.suffix, this.posX, this.posY - MathUtil.randomInt(numbers[25]), numbers[3], numbers[1], numbers[3]);
            this.bonusStat = third;
        }
    }

    /**
     * Draws the name label with its icons. top is y, less depth, plus the hop and facing offsets,
     * all scaled by Drawable.fontHeight. A left icon shifts the text right by numbers[22] units,
     * while the right icon and the status row sit past half the label width. The player uses
     * Game.ownFont and other actors use Game.otherFont.
     */
    public void drawShadow(Graphics graphics, int x, int y) {
        int guardValue = Actor3.guard;
        int iconShift = numbers[1];
        int top = y - this.depth * Drawable.fontHeight + (this.jumpOffset + this.facingOffset) * Drawable.fontHeight;
        if (this.leftIcon != numbers[3]) {
            iconShift = numbers[22];
            ItemStore.drawCachedImage(graphics, this.leftIcon, x + Actor3.xOffsets[this.previousState] * Drawable.fontHeight - this.labelWidth / numbers[4], top + ScreenBase.labelOffset / numbers[4], numbers[5]);
        }
        int textX = x + (Actor3.xOffsets[this.previousState] + iconShift) * Drawable.fontHeight;
        if (this.rightIcon != numbers[3]) {
            ItemStore.drawCachedImage(graphics, this.rightIcon, textX + this.labelWidth / numbers[4] + numbers[17] * Drawable.fontHeight, top + ScreenBase.labelOffset / numbers[4], numbers[5]);
        }
        if (this.statusFrame != numbers[3]) {
            Actor3.shadowSheet.drawRowClipped(this.statusFrame, textX + this.labelWidth / numbers[4] + numbers[22] * Drawable.fontHeight, top + numbers[5], numbers[1], numbers[5], graphics);
        }
        if (this.id == GameMidlet.player.id) {
            Game.ownFont.drawText(graphics, this.label, textX, top, numbers[4]);
            return;
        }
        Game.otherFont.drawText(graphics, this.label, textX, top, numbers[4]);
    }

    /**
     * Removes worn items whose sprite kind is numbers[3] and keeps the priority of the last one
     * removed in pendingItem.
     */
    public void dropFinished() {
        int guardValue = Actor3.guard;
        int index = numbers[1];
        while (index < this.items.size()) {
            ItemData itemData;
            if (ItemStore.getItem((itemData = (ItemData)this.items.elementAt(index)).priority).offsetX == numbers[3]) {
                this.items.removeElement(itemData);
                this.pendingItem = itemData.priority;
            }
            ++index;
        }
    }

    /**
     * Creates the list on first use; unlike addItemChecked, it does not check for an existing item
     * of the same kind.
     */
    public void addItem(ItemData itemData) {
        int guardValue = Actor3.guard;
        if (this.items == null) {
            this.items = new Vector();
        }
        this.items.addElement(itemData);
    }

    /**
     * Outside states numbers[4] and numbers[36] this only calls checkExit. Inside them, with a
     * tile numbers[48] units above, the actor returns to rest. A cell that advance marked
     * numbers[35] gets its flag back from cellTiles: tile numbers[45] gives numbers[39], tile
     * numbers[49] gives numbers[41], and any other tile gives numbers[40].
     */
    public void tryPush() {
        int guardValue = Actor3.guard;
        if (this.state != numbers[4] && this.state != numbers[36]) {
            this.checkExit();
            return;
        }
        int tileIndex;
        if ((tileIndex = WorldMap.tileIndexAt(this.posX, this.posY - numbers[48])) == numbers[3]) return;
        this.state = (byte)numbers[1];
        this.facingOffset = (byte)numbers[1];
        if (WorldMap.cellFlags[tileIndex] == numbers[35]) {
            if (WorldMap.cellTiles[tileIndex] == numbers[45]) {
                WorldMap.cellFlags[tileIndex] = (short)numbers[39];
                return;
            }
            if (WorldMap.cellTiles[tileIndex] == numbers[49]) {
                WorldMap.cellFlags[tileIndex] = (short)numbers[41];
                return;
            }
            WorldMap.cellFlags[tileIndex] = (short)numbers[40];
            return;
        }
    }

    /**
     * Stores slot numbers[1] and rebuilds label2 as the formatted number plus
     * StringTable.numberSuffix.
     */
    public void setStatText(int value) {
        int guardValue = Actor3.guard;
        this.stats[numbers[1]] = value;
        this.label2 = Game.formatNumber(this.stats[numbers[1]]) + StringTable.numberSuffix;
    }

    /**
     * Reports whether the world's tile action handled the step at (posX + dx, posY + dy); callers
     * stop or skip their own move when it did. Other actors, the player in state numbers[3] and
     * any open dialog get the numbers[1] flag without a check. A handled step also ends a walk.
     */
    private boolean canMoveTo(int dx, int dy) {
        int guardValue = Actor3.guard;
        if (this != GameMidlet.player) {
            return numbers[1] != 0;
        }
        if (this.state != numbers[3] && Game.activeDialog == null) {
            boolean blocked;
            if ((blocked = Game.world.handleTileAction(this.posX + dx, this.posY + dy)) && this.state == numbers[2]) {
                this.state = (byte)numbers[1];
            }
            return blocked;
        }
        return numbers[1] != 0;
    }

    /**
     * An equal x keeps the current facing.
     */
    private void faceToward(int x) {
        int guardValue = Actor3.guard;
        if (x > this.posX) {
            this.previousState = (byte)numbers[1];
            return;
        }
        if (x < this.posX) {
            this.previousState = Sprite.defaultState;
        }
    }

    /**
     * Starts a hop only from rest or walk. The launch speed is facing, negated, and an idle count
     * that is not running starts at numbers[1].
     */
    public void startFall() {
        int guardValue = Actor3.guard;
        if (this.state != 0 && this.state != numbers[2]) return;
        this.state = (byte)numbers[11];
        if (this.idleTicks == numbers[3]) {
            this.idleTicks = numbers[1];
        }
        this.jumpVelocity = (byte)(-this.facing);
    }

    /**
     * Ends route following. The player keeps target and the buffers for its next route and resets
     * the overlay tile. Other actors release them, so chaseTarget reallocates the buffers through
     * initGrid, and target must be set again before routing.
     */
    private void resetPathState() {
        int guardValue = Actor3.guard;
        this.routeLength = numbers[1];
        this.pathing = numbers[1] != 0;
        this.state2 = numbers[1];
        if (this == GameMidlet.player) {
            WorldMap.overlayTileId = numbers[3];
            return;
        }
        this.target = null;
        this.frontier = null;
        this.parents = null;
        this.stepX = null;
        this.passable = null;
    }

    public void setStatB(int value) {
        int guardValue = Actor3.guard;
        this.stats[numbers[4]] = value;
    }

    /**
     * Labels longer than numbers[22] chars get a shortLabel of their first numbers[17] chars plus
     * two dots. labelWidth is measured on the full text in Game.ownFont for every actor.
     */
    public void setName(String text) {
        int guardValue = Actor3.guard;
        this.label = text;
        if (text.length() > numbers[22]) {
            this.shortLabel = text.substring(numbers[1], numbers[17]) + "..";
        } else {
            this.shortLabel = text;
        }
        this.labelWidth = (short)Game.ownFont.stringWidth(text);
    }

    public String getName() {
        return this.label;
    }

    /** Stops the actor where it stands: the queued moves are dropped and the target is its position. */
    public void stop() {
        this.moves.removeAllElements();
        this.targetX = this.posX;
        this.targetY = this.posY;
        // A negative routeLength stops update from stepping a route, because that block needs
        // routeLength >= 0.
        this.routeLength = -1;
    }

    /** A new round on a board: the changes shown beside the bars start again. */
    public void resetStats() {
        this.hpChange = 0;
        this.manaChange = 0;
        this.damageTaken = 0;
        this.armorBlink = 0;
        this.attacking = false;
        this.statusActive = false;
    }

    /** Takes the name of a player the player list knows, when this actor has none yet. */
    public void loadNickname(int playerId) {
        // findItem is consulted only when allItems is loaded, and a match replaces whatever label
        // the actor already has.
        Actor3 known = ItemListScreen3.allItems != null ? ItemListScreen3.findItem(playerId) : null;
        if (known != null) {
            this.setName(known.label);
        }
    }

}

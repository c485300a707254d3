/*
 * A monster that trails a followed actor (target2) and draws itself with sprite data looked up
 * from that actor's pendingItem. When the actor moves far enough, update queues a waypoint near
 * it. The monster idles until its delay runs out, then pickWaypoint takes the oldest waypoint, or
 * a random nearby step if none are queued. moveTowardTarget then pushes it outward step by step
 * until it passes targetDistance, and resetMovement starts the next move or idle. Every tuning
 * constant is read from numberPool, so the static initializer must fill it before any instance is
 * built or drawn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class Wanderer extends Monster {
    /**
     * Text produced by decodeString in initPoolString; initNumberPool reads it, so it must be
     * assigned first.
     */
    private static String poolString;
    private static int opaqueValue;

    // integer constants unpacked from poolString, four chars per value
    private static int[] numberPool;

    /**
     * Builds the fixed byte payload, passes it through decodeString and keeps the result in
     * poolString.
     */
    private static void initPoolString() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        byte b[] = new byte[141];
        b[0] = (byte) 110;
        b[1] = (byte) 15;
        b[2] = (byte) -9;
        b[3] = (byte) 89;
        b[4] = (byte) 109;
        b[5] = (byte) 16;
        b[6] = (byte) -57;
        b[7] = (byte) -65;
        b[8] = (byte) 61;
        b[9] = (byte) -7;
        b[10] = (byte) -31;
        b[11] = (byte) 126;
        b[12] = (byte) 109;
        b[13] = (byte) -99;
        b[14] = (byte) 90;
        b[15] = (byte) -77;
        b[16] = (byte) -66;
        b[17] = (byte) -33;
        b[18] = (byte) 7;
        b[19] = (byte) -115;
        b[20] = (byte) 93;
        b[21] = (byte) 64;
        b[22] = (byte) -105;
        b[23] = (byte) -19;
        b[24] = (byte) 109;
        b[25] = (byte) -55;
        b[26] = (byte) 49;
        b[27] = (byte) -3;
        b[28] = (byte) -99;
        b[29] = (byte) 77;
        b[30] = (byte) 106;
        b[31] = (byte) -16;
        b[32] = (byte) -50;
        b[33] = (byte) -81;
        b[34] = (byte) 87;
        b[35] = (byte) -123;
        b[36] = (byte) -115;
        b[37] = (byte) -80;
        b[38] = (byte) 103;
        b[39] = (byte) 17;
        b[40] = (byte) 93;
        b[41] = (byte) -103;
        b[42] = (byte) 65;
        b[43] = (byte) 109;
        b[44] = (byte) -51;
        b[45] = (byte) 125;
        b[46] = (byte) -70;
        b[47] = (byte) 4;
        b[48] = (byte) 35;
        b[49] = (byte) -64;
        b[50] = (byte) -70;
        b[51] = (byte) -84;
        b[52] = (byte) 62;
        b[53] = (byte) -89;
        b[54] = (byte) -6;
        b[55] = (byte) 64;
        b[56] = (byte) 72;
        b[57] = (byte) -88;
        b[58] = (byte) -42;
        b[59] = (byte) -7;
        b[60] = (byte) 48;
        b[61] = (byte) -22;
        b[62] = (byte) 9;
        b[63] = (byte) -24;
        b[64] = (byte) 46;
        b[65] = (byte) 79;
        b[66] = (byte) -73;
        b[67] = (byte) 17;
        b[68] = (byte) 45;
        b[69] = (byte) -48;
        b[70] = (byte) 7;
        b[71] = (byte) 85;
        b[72] = (byte) -3;
        b[73] = (byte) 57;
        b[74] = (byte) -95;
        b[75] = (byte) 92;
        b[76] = (byte) 45;
        b[77] = (byte) -35;
        b[78] = (byte) 26;
        b[79] = (byte) -125;
        b[80] = (byte) 126;
        b[81] = (byte) 31;
        b[82] = (byte) -57;
        b[83] = (byte) 124;
        b[84] = (byte) 29;
        b[86] = (byte) -34;
        b[87] = (byte) -28;
        b[88] = (byte) -67;
        b[89] = (byte) -52;
        b[90] = (byte) -78;
        b[91] = (byte) -99;
        b[92] = (byte) -100;
        b[93] = (byte) 78;
        b[94] = (byte) -27;
        b[95] = (byte) -14;
        b[96] = (byte) 64;
        b[97] = (byte) -17;
        b[98] = (byte) -43;
        b[99] = (byte) 46;
        b[100] = (byte) -113;
        b[101] = (byte) -60;
        b[102] = (byte) -25;
        b[103] = (byte) -9;
        b[104] = (byte) -33;
        b[105] = (byte) 49;
        b[106] = (byte) 70;
        b[107] = (byte) 124;
        b[108] = (byte) -107;
        b[109] = (byte) -67;
        b[110] = (byte) 122;
        b[111] = (byte) -57;
        b[112] = (byte) -91;
        b[113] = (byte) -65;
        b[114] = (byte) -6;
        b[115] = (byte) -18;
        b[116] = (byte) 126;
        b[117] = (byte) 26;
        b[118] = (byte) 119;
        b[119] = (byte) -57;
        b[120] = (byte) 77;
        b[121] = (byte) -87;
        b[122] = (byte) -101;
        b[123] = (byte) 126;
        b[124] = (byte) -67;
        b[125] = (byte) 109;
        b[126] = (byte) -116;
        b[127] = (byte) 23;
        b[128] = (byte) -18;
        b[129] = (byte) -113;
        b[130] = (byte) 110;
        b[131] = (byte) -35;
        b[132] = (byte) -19;
        b[133] = (byte) -112;
        b[134] = (byte) 79;
        b[135] = (byte) 23;
        b[136] = (byte) -67;
        b[137] = (byte) 121;
        b[138] = (byte) 110;
        b[139] = (byte) 103;
        b[140] = (byte) -38;
        poolString = decodeString(b);
    }

    /**
     * Packs each run of four chars into one int, first char in the highest bits. For chars 0, 0,
     * 1, 2 the value is (1 << 8) | 2 = 258. Chars are OR-ed without masking, so a char above 255
     * spills into the bits of its neighbour. Trailing chars that do not fill a group of four are
     * dropped: a length of 10 gives 2 values. An empty poolString gives an empty array, and every
     * later numberPool lookup would then throw.
     */
    private static void initNumberPool() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        String t = poolString;
        int l = t.length() / 4;
        numberPool = new int[l];
        for (int i = 0; i < l; i++) {
            numberPool[i] = t.charAt(i * 4) << 24 | t.charAt(i * 4 + 1) << 16 |
                    t.charAt(i * 4 + 2) << 8 | t.charAt(i * 4 + 3);
        }
    }

    // Decodes the payload; the last two bytes hold a checksum, on mismatch an empty string is returned.
    static private String decodeString(byte[] d) {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        // The last two bytes are the checksum, so only the first n bytes become output.
        int n = d.length - 2;
        byte o[] = new byte[n];
        byte k[] = new byte[0];
        for (int i = 0; i < n; i++) {
            o[i] = (byte) ((((d[i] & 0xff) ^ ((i * 13) & 0xff) ^ ((k[((i * 7) + 3) & 0xf]) & 0xff)) - ((k[i & 0xf]) & 0xff)) & 0xff);
        }
        // Rolling checksum over the output bytes, kept to 16 bits: bytes 1, 2 give 1, then 1 * 31
        // + 2 = 33.
        int g = 0;
        for (int j = 0; j < n; j++) {
            g = (g * 31 + (o[j] & 0xff)) & 0xffff;
        }
        // Stored checksum, high byte first.
        int q = ((d[n] & 0xff) << 8) | (d[n + 1] & 0xff);
        // Any mismatch yields an empty string instead of partly decoded text.
        if (g != q) {
            return "";
        }
        try {
            // An encoding failure also falls back to the empty string.
            return new String(o, 0, n, "UTF-8");
        } catch (Exception x) {
            return "";
        }
    }


    /**
     * Shared by all instances, with numberPool[15] slots; paint and drawSprite pick the slot from
     * alerted.
     */
    public static Image[] images;

    /**
     * The followed actor. Its position feeds the waypoint queue, its pendingItem selects the
     * sprite data, its speed scales movement, and its blocked flag hides this monster.
     */
    public Actor3 target2;
    /**
     * The item's flags, read once in the constructor. Larger values raise moveSpeed, shorten the
     * animation interval and widen the random state roll.
     */
    private int speedTier;
    private int moveSpeed;
    /**
     * Set only in the constructor. moveTowardTarget places the monster at this point plus an
     * outward offset, and bobbing runs only while posY equals originY.
     */
    private int originX;
    private int originY;
    /**
     * Position of the most recently queued waypoint, used to decide when the followed actor has
     * moved far enough to queue another.
     */
    private int lastTargetX;
    private int lastTargetY;
    /**
     * Vertical offset added to the drawn y. bobDirection chooses whether update raises or lowers
     * it.
     */
    private int bobOffset;
    private int bobDirection;
    /**
     * First-in first-out queue of Point3: update appends to the end and pickWaypoint removes from
     * the front.
     */
    private java.util.Vector waypoints = new Vector();
    /**
     * Assigned only in paint. It selects the marker image, forces the rolled state in update and
     * enables bobbing.
     */
    private boolean alerted;
    /**
     * Indexed by state, then frameIndex; the result indexes the item's tileIds, offsetX2 and
     * offsetY2 arrays.
     */
    private static final byte[][] frameTable;

    /**
     * Draws the monster at the given screen point rather than its world position, with a health
     * bar above it. The bar fill is hp * numberPool[3] / numberPool[17]. So hp equal to
     * numberPool[17] fills the full frame width numberPool[3], and half of it fills half, with
     * integer rounding down.
     */
    public final void drawSprite(Graphics g, int x, int y, int hp) {
        TileMapLayer item;
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        // When the item's offsetX equals numberPool[12], nothing is drawn at all, not even the
        // bar.
        if ((item = (TileMapLayer) ItemStore.getItem(target2.pendingItem)).offsetX == numberPool[12]) { return; }
        SpriteImage s;
        RegionDrawer ss;
        // When facing defaultState, the drawn x is shifted back by the mirrored offset plus the
        // frame width, so the flipped region lines up with the unflipped one.
        boolean direction = previousState == Sprite.defaultState;
        // The bar and the sprite share this top edge: y plus the current frame's vertical offset.
        int hpy = y + item.offsetY2[frameTable[state][frameIndex]];
        ListPanel.fillRectColor(x - numberPool[5], hpy - numberPool[5], numberPool[3], numberPool[10], numberPool[21], g);
        g.setColor(numberPool[22]);
        g.drawRect(x - numberPool[5], hpy - numberPool[5], numberPool[3], numberPool[10]);
        // bar width scales with hp
        ListPanel.fillRectColor(x - numberPool[23], hpy - numberPool[23], hp * numberPool[3] / numberPool[17], numberPool[15], numberPool[24], g);

        // Items with offsetX at or above numberPool[19] draw a whole cached page image at its
        // native size. Others cut a region from a piece image, with source coordinates scaled by
        // Drawable.fontHeight.
        if (item.offsetX >= numberPool[19]) {
            s = ItemStore.touchPageCache(item.tileIds[frameTable[state][frameIndex]]);
            // A page whose anchor equals numberPool[12] is skipped, but by now the bar has already
            // been drawn.
            if (s.anchor == numberPool[12]) {
                return;
            }
            g.drawImage(images[alerted ? numberPool[4] : numberPool[11]], x, y - numberPool[11], numberPool[10]);
            g.drawRegion(s.image, numberPool[4], numberPool[4], s.width, s.height, previousState, x + item.offsetX2[frameTable[state][frameIndex]] * Drawable.fontHeight - ((direction) ? ((((item.offsetX2[frameTable[state][frameIndex]]) * ScreenBase.cellSize) << numberPool[11]) + s.width * ScreenBase.cellSize) : numberPool[4]), hpy + bobOffset, numberPool[4]);

        } else {
            // The region source is found by the frame's tile id; its frameIndex selects the piece
            // image.
            ss = ItemStore.spriteRegions[item.tileIds[frameTable[state][frameIndex]]];
            g.drawImage(images[alerted ? numberPool[4] : numberPool[11]], x, y - numberPool[11], numberPool[10]);
            g.drawRegion(ItemStore.findPiece((int) ss.frameIndex).image, ss.srcX * Drawable.fontHeight, ss.srcY * Drawable.fontHeight, ss.width * Drawable.fontHeight, ss.height * Drawable.fontHeight, previousState, x + item.offsetX2[frameTable[state][frameIndex]] * Drawable.fontHeight - (direction ? ((((item.offsetX2[frameTable[state][frameIndex]]) * ScreenBase.cellSize) << numberPool[11]) + ss.width * ScreenBase.cellSize) : numberPool[4]), hpy + bobOffset, numberPool[4]);
        }
    }

    /**
     * Draws at world coordinates scaled by Drawable.fontHeight, but only when within
     * numberPool[18] cells of the camera's horizontal view on either side and target2 is not
     * blocked. For example, at posX 100 with margin m and scale f, it draws when (100 + m) * f >=
     * cameraX and (100 - m) * f <= cameraX + screenWidth.
     */
    @Override
    public final void paint(Graphics g) {
        TileMapLayer item;
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        if (((((posX + numberPool[18]) * Drawable.fontHeight) >= Camera.getInstance().cameraX) && ((posX - numberPool[18]) * Drawable.fontHeight) <= (Camera.getInstance().cameraX + Game.screenWidth)) && !target2.blocked) {
            // Nothing is drawn while the carousel menu is current and its timer is still running.
            if (Game.menuTimer > 0 && Game.currentScreen == CarouselMenu.getInstance()) {
                return;
            } else if ((item = (TileMapLayer) ItemStore.getItem(target2.pendingItem)).offsetX == numberPool[12]) {
                return;
            }
            SpriteImage ss;
            RegionDrawer ff;
            boolean direction = previousState == Sprite.defaultState;
            if (item.offsetX >= numberPool[19]) {
                ss = ItemStore.touchPageCache(item.tileIds[frameTable[state][frameIndex]]);
                if (ss.anchor == numberPool[12]) {
                    return;
                }

                // The first frame whose height plus the item's first vertical offset stays below
                // numberPool[20] sets alerted and starts bobbing. A zero height never qualifies.
                if (!alerted && item.offsetY2[numberPool[4]] + ss.height < numberPool[20] && ss.height > 0) {
                    alerted = numberPool[11] != 0;
                    bobDirection = numberPool[11];
                }
                // The marker image goes one cell above the monster, chosen by alerted.
                g.drawImage(images[alerted ? numberPool[4] : numberPool[11]], posX * Drawable.fontHeight, ((this.posY - numberPool[11]) * Drawable.fontHeight), numberPool[10]);
                g.drawRegion(ss.image, numberPool[4], numberPool[4], ss.width, ss.height, previousState, posX * Drawable.fontHeight + item.offsetX2[frameTable[state][frameIndex]] * Drawable.fontHeight - (direction ? ((((item.offsetX2[frameTable[state][frameIndex]]) * ScreenBase.cellSize) << numberPool[11]) + ss.width * ScreenBase.cellSize) : numberPool[4]), (this.posY + bobOffset) * Drawable.fontHeight + item.offsetY2[frameTable[state][frameIndex]] * Drawable.fontHeight, numberPool[4]);
            } else {
                // Same alert check and drawing as above, but sourced from a piece-image region.
                ff = ItemStore.spriteRegions[item.tileIds[frameTable[state][frameIndex]]];
                if (!alerted && item.offsetY2[numberPool[4]] + ff.height < numberPool[20] && ff.height > 0) {
                    alerted = numberPool[11] != 0;
                    bobDirection = numberPool[11];
                }

                g.drawImage(images[alerted ? numberPool[4] : numberPool[11]], posX * Drawable.fontHeight, ((this.posY - numberPool[11]) * Drawable.fontHeight), numberPool[10]);
                g.drawRegion(ItemStore.findPiece((int) ff.frameIndex).image, ff.srcX * Drawable.fontHeight, ff.srcY * Drawable.fontHeight, ff.width * Drawable.fontHeight, ff.height * Drawable.fontHeight, previousState, posX * Drawable.fontHeight + item.offsetX2[frameTable[state][frameIndex]] * Drawable.fontHeight - (direction ? ((((item.offsetX2[frameTable[state][frameIndex]]) * ScreenBase.cellSize) << numberPool[11]) + ff.width * ScreenBase.cellSize) : numberPool[4]), (this.posY + bobOffset) * Drawable.fontHeight + item.offsetY2[frameTable[state][frameIndex]] * Drawable.fontHeight, numberPool[4]);
            }
        }
    }

    /**
     * Runs when a move ends. It sets a random idle delay of numberPool[16] plus
     * randomInt(numberPool[17]). If waypoints are queued, it cancels that idle and starts the next
     * move at once: it faces the target, restarts speed2 and uses the faster numberPool[15] +
     * speedTier. Otherwise moveSpeed gets a random share of speedTier.
     */
    @Override
    public final void resetMovement() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        // The base reset runs first, so the values assigned below are the ones that stay in place.
        super.resetMovement();
        delayTicks = numberPool[16] + MathUtil.randomInt(numberPool[17]);
        if (waypoints.size() > 0) {
            this.pickWaypoint();
            previousState = (byte) ((target.x > posX)
                    ? numberPool[4]
                    : Sprite.defaultState);
            updateTarget();
            state = (byte) numberPool[11];
            delayTicks = numberPool[4];
            speed2 = numberPool[11];
            moveSpeed = numberPool[15] + speedTier;
            return;
        }
        moveSpeed = numberPool[11] + (MathUtil.randomInt(speedTier));
    }

    /**
     * Per-frame step: advances animation, bobs when alerted, queues waypoints behind target2, then
     * either counts down the idle delay or moves.
     */
    @Override
    public final void update() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        int i;
        // frameIndex steps once every numberPool[10] - speedTier frames; with an interval of 3, it
        // steps on frames 0, 3, 6 and so on.
        if (Game.frameCount % (numberPool[10] - speedTier) == 0) {
            frameIndex += numberPool[11];
        }
        int tickframe = Game.frameCount;
        // Bobbing happens only in the moving state while level with the origin row. bobOffset
        // swings between numberPool[13] and numberPool[10], reversing once it passes either bound.
        if (state == numberPool[11] && this.posY == originY) {
            if (alerted) {
                if (bobDirection == numberPool[11]) {
                    bobOffset += numberPool[11];
                    if (bobOffset > numberPool[10]) {
                        bobDirection = numberPool[12];
                    }
                } else {
                    bobOffset -= numberPool[11];
                    if (bobOffset < numberPool[13]) {
                        bobDirection = numberPool[11];
                    }
                }
            }
        }


        // Wraps frameIndex at the row length of frameTable so lookups stay in bounds.
        if (frameIndex >= numberPool[14]) {
            frameIndex = numberPool[4];
        }
        if (lastTargetX != target2.posX || lastTargetY != target2.posY) {
            // A waypoint is queued only after target2 moves more than numberPool[1] from the last
            // queued point. Its sideways offset is random and mirrored when target2.previousState
            // is 0. The offset is dropped if the tile there differs from numberPool[2].
            if (MathUtil.distance(lastTargetX, lastTargetY, target2.posX, target2.posY) > numberPool[1]) {
                i = numberPool[5] + MathUtil.randomInt(numberPool[3]);
                if (target2.previousState == 0) {
                    i = -(numberPool[5] + MathUtil.randomInt(numberPool[3]));
                }
                if (WorldMap.tileCodeAt(target2.posX + i, target2.posY) != numberPool[2]) {
                    i = numberPool[4];
                }

                waypoints.addElement(new Point3(target2.posX + i, target2.posY));
                lastTargetX = target2.posX + i;
                lastTargetY = target2.posY;
            }
        }

        // Idle branch: any state other than the moving state.
        if (state != numberPool[11]) {
            // When the delay runs out, the next target is taken, the monster turns toward it and
            // switches to the moving state.
            if (delayTicks <= 0) {
                this.pickWaypoint();
                previousState = (byte) ((target.x > posX)
                        ? numberPool[4]
                        : Sprite.defaultState);
                updateTarget();
                state = (byte) numberPool[11];
                return;
            }
            // At the start of each animation cycle a new state is rolled. Only the value
            // numberPool[15] is kept, and it comes with a random facing; any other roll becomes
            // numberPool[4]. An alerted monster always takes numberPool[15].
            if (frameIndex == 0) {
                state = (byte) MathUtil.randomInt(numberPool[10] + (speedTier << numberPool[11]));
                if (state != numberPool[15])
                    state = (byte) numberPool[4];
                else previousState = (byte) MathUtil.randomBetween(numberPool[4], Sprite.defaultState);
                if (alerted) {
                    state = (byte) numberPool[15];
                }
            }
            delayTicks -= numberPool[11];

            // Straying more than numberPool[6] from target2 ends the idle early: the zero delay
            // makes the next update pick a waypoint, and moveSpeed becomes numberPool[0].
            if (MathUtil.distance(posX, this.posY, target2.posX, target2.posY) > numberPool[6]) {
                super.resetMovement();
                delayTicks = numberPool[4];
                moveSpeed = numberPool[0];
                return;
            }
        } else {
            moveTowardTarget();
        }
    }

    /**
     * Speed is moveSpeed scaled by target2.speed / numberPool[17]; for example, moveSpeed 4 with
     * target2.speed at half the divisor gives 2. From numberPool[25] on, target2's speed is
     * ignored, and a result of zero or less is replaced by numberPool[11]. The position is
     * recomputed from the origin along targetAngle, so each call lands farther out as speed2
     * grows, until the distance passes targetDistance.
     */
    @Override
    public final void moveTowardTarget() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        int speed = (this.moveSpeed * target2.speed) / numberPool[17];
        if (this.target2.speed >= numberPool[25]) {
            speed = this.moveSpeed;
        }
        if (speed <= 0) {
            speed = numberPool[11];
        }
        int speedcos = speed * (this.speed2 * MathUtil.cos(MathUtil.normalizeAngle(this.targetAngle)) >> numberPool[5]);
        int speedsin = -speed * this.speed2 * MathUtil.sin(MathUtil.normalizeAngle(this.targetAngle)) >> numberPool[5];
        this.posX = this.originX + speedcos;
        this.posY = this.originY + speedsin;
        int distance = MathUtil.distance(this.originX, this.originY, this.posX, this.posY);
        this.speed2 += numberPool[11];
        if (distance > this.targetDistance) {
            this.resetMovement();
        }

    }


    /**
     * Takes the oldest queued waypoint if there is one. Otherwise it steps target.x by
     * randomInt(numberPool[3]) - numberPool[5], keeping the step only if target.x stays within
     * numberPool[6] of the player. The result is then kept inside the map, scaled by numberPool[8]
     * per cell.
     */
    @Override
    public final void pickWaypoint() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        if (waypoints.size() > 0) {
            Point3 way = (Point3) waypoints.elementAt(numberPool[4]);
            target.x = way.x;
            target.y = way.y;
            waypoints.removeElementAt(numberPool[4]);
        } else {
            int xd = MathUtil.randomInt(numberPool[3]) - numberPool[5];

            if (MathUtil.abs((target.x + xd) - GameMidlet.player.posX) >= numberPool[6]) {
                xd = numberPool[4];

            }
            target.x += xd;
            target.y = this.posY;

        }
        // The checks form an else-if chain, so at most one bound is corrected per call; when x is
        // out of range, y is left unchecked that time.
        if (target.x < 0) {
            target.x = numberPool[7];

        } else if (target.x > (WorldMap.mapWidth * numberPool[8])) {
            target.x = (WorldMap.mapWidth * numberPool[8]) - numberPool[7];
        } else if (target.y < 0) {
            target.y = numberPool[7];
        } else if (target.y > ((WorldMap.mapRows * numberPool[8]) - numberPool[8])) {
            target.y = (WorldMap.mapRows * numberPool[8]) - numberPool[9];
        }
    }

    /**
     * Only picks a fresh target point; no other state is cleared here.
     */
    @Override
    public final void clearState() {
        if (opaqueValue != opaqueValue) {
            int copy = opaqueValue;
        }
        this.pickWaypoint();
    }

    /**
     * Spawns at a random point near t1, and that point serves as the start position, the origin
     * and the first target. t1 must be non-null and its pendingItem must resolve to a
     * TileMapLayer, or the cast or field read throws.
     */
    public Wanderer(Actor3 t1) {
        alpha = (byte) numberPool[0];
        target2 = t1;
        target = new Point3();
        target.x = (target2.posX - numberPool[1]) + MathUtil.randomInt(numberPool[2]);
        target.y = (target2.posY - numberPool[3]) + MathUtil.randomInt(numberPool[1]);
        originX = posX = target.x;
        originY = this.posY = target.y;
        speedTier = ((TileMapLayer) ItemStore.getItem(target2.pendingItem)).flags;
    }

    static {
        // Order matters: the pool string must exist before it is unpacked, and every numberPool
        // read below and in the instance methods needs the unpacked values.
        initPoolString();
        initNumberPool();

        images = new Image[numberPool[15]];
        {
            // Each row covers one state, and the same twelve frame positions are assigned in every
            // row, each to an entry index used by the drawing code.
            final byte[][] table = new byte[numberPool[10]][];
            int slot = numberPool[4];
            final byte[] firstRow = new byte[numberPool[14]];
            firstRow[numberPool[4]] = (byte) numberPool[10];
            firstRow[numberPool[11]] = (byte) numberPool[10];
            firstRow[numberPool[15]] = (byte) numberPool[10];
            firstRow[numberPool[10]] = (byte) numberPool[10];
            firstRow[numberPool[0]] = (byte) numberPool[10];
            firstRow[numberPool[7]] = (byte) numberPool[10];
            firstRow[numberPool[26]] = (byte) numberPool[10];
            firstRow[numberPool[27]] = (byte) numberPool[10];
            firstRow[numberPool[28]] = (byte) numberPool[10];
            firstRow[numberPool[23]] = (byte) numberPool[10];
            firstRow[numberPool[5]] = (byte) numberPool[10];
            firstRow[numberPool[29]] = (byte) numberPool[10];
            table[slot] = firstRow;
            slot = numberPool[11];
            final byte[] secondRow = new byte[numberPool[14]];
            secondRow[numberPool[4]] = (byte) numberPool[4];
            secondRow[numberPool[11]] = (byte) numberPool[4];
            secondRow[numberPool[15]] = (byte) numberPool[4];
            secondRow[numberPool[10]] = (byte) numberPool[11];
            secondRow[numberPool[0]] = (byte) numberPool[11];
            secondRow[numberPool[7]] = (byte) numberPool[11];
            secondRow[numberPool[26]] = (byte) numberPool[4];
            secondRow[numberPool[27]] = (byte) numberPool[4];
            secondRow[numberPool[28]] = (byte) numberPool[4];
            secondRow[numberPool[23]] = (byte) numberPool[11];
            secondRow[numberPool[5]] = (byte) numberPool[11];
            secondRow[numberPool[29]] = (byte) numberPool[11];
            table[slot] = secondRow;
            slot = numberPool[15];
            final byte[] thirdRow = new byte[numberPool[14]];
            thirdRow[numberPool[4]] = (byte) numberPool[15];
            thirdRow[numberPool[11]] = (byte) numberPool[15];
            thirdRow[numberPool[15]] = (byte) numberPool[15];
            thirdRow[numberPool[10]] = (byte) numberPool[10];
            thirdRow[numberPool[0]] = (byte) numberPool[10];
            thirdRow[numberPool[7]] = (byte) numberPool[10];
            thirdRow[numberPool[26]] = (byte) numberPool[15];
            thirdRow[numberPool[27]] = (byte) numberPool[15];
            thirdRow[numberPool[28]] = (byte) numberPool[15];
            thirdRow[numberPool[23]] = (byte) numberPool[10];
            thirdRow[numberPool[5]] = (byte) numberPool[10];
            thirdRow[numberPool[29]] = (byte) numberPool[10];
            table[slot] = thirdRow;
            frameTable = table;

        }
    }

}

/*
 * Simulates and draws a chain of points hanging from an owning Actor3. Each frame a distance
 * constraint keeps each link near restLength, the free end moves by a growing velocityY, and once
 * the chain settles the free end wanders toward random pull targets while a trail of growing
 * rounded shapes is emitted. update advances this state and rebuilds renderPoints, which draw then
 * reads. attach binds the owner and computes two anchor positions from its item layout; selectSide
 * and advanceStage reposition points from those anchors. All tuning numbers come from a static
 * table unpacked at class load, and the colors table is built from it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class Actor {
    private static int guard;
    /**
     * Shared by every instance and filled by the static block before any constructor runs; the
     * index order is fixed by the packing in initConstants, so every index used here must lie
     * below its length.
     */
    private static int[] constants;
    /**
     * Set by initStrings and then unpacked by initConstants, so the static block must call those
     * two in that order.
     */
    private static String encodedConstants;
    /**
     * points is the simulated chain: index 0 is the held end and pointCount-1 is the free end.
     * renderPoints is the per-frame copy whose x is remapped around the owner's posX for drawing.
     */
    Point3 points[], renderPoints[];
    /**
     * tip.z equal to constants[4] tells update to recapture tip, pullTarget and pullPoint from the
     * free end. pullPoint steps toward pullTarget, and new targets are picked relative to tip.
     */
    private Point3 tip, pullTarget, pullPoint;
    /**
     * Each trail entry uses z as a growing size that wraps back after trailLife. anchors holds the
     * attachment positions computed in attach, indexed by side.
     */
    private Point3 trail[], anchors[];
    /**
     * Copied from constants[11] at class load; update compares restLength with it to tell whether
     * the settled-length switch has happened yet.
     */
    private static int defaultRestLength;
    /**
     * settled becomes constants[0] once a relaxation pass moves no point. animTimer equal to
     * constants[4] means the attach animation is idle; any other value counts frames.
     */
    int settled, restLength, heldItemId, animTimer;
    private int velocityY, swingPhase, stage, waitTicks, idleTicks, animPhase, pullFactor, trailLife;
    /**
     * The constructor assigns this twice; the second, randomized value is the one that sizes
     * points and renderPoints.
     */
    public byte pointCount;
    boolean pinned, retracting, flexible;
    private boolean landed;
    /**
     * update returns at once while this is null. The code casts it to Sprite and Drawable, so the
     * owner must be both.
     */
    public Actor3 owner;

    public Actor() {
        pullFactor = constants[0];
        pointCount = (byte) constants[1];
        stage = constants[2];
        restLength = defaultRestLength;
        velocityY = constants[3];
        settled = constants[2];
        animTimer = constants[4];
        trailLife = constants[5];
        heldItemId = constants[4];
        flexible = constants[2] != 0;
        pinned = constants[2] != 0;
        retracting = constants[2] != 0;
        landed = constants[2] != 0;
        swingPhase = constants[2];
        waitTicks = constants[2];
        animPhase = constants[2];
        // Overrides the earlier assignment with constants[6] plus a random amount, before the
        // arrays below are sized from it.
        pointCount = (byte) (constants[6] + MathUtil.randomInt(constants[7]));
        trail = new Point3[constants[8]];
        for (int i = constants[2]; i < constants[8]; i++) {
            // The starting x of constants[9] is the marker update treats as not yet placed. The
            // i*constants[10] z offsets make the entries grow out of phase.
            trail[i] = new Point3(constants[9], constants[2], i * constants[10]);
        }
        anchors = new Point3[constants[8]];
        // Only these two slots get objects. advanceStage reads slot constants[0], and update calls
        // selectSide only with these two indices.
        anchors[constants[2]] = new Point3();
        anchors[constants[0]] = new Point3();
        points = new Point3[pointCount];
        renderPoints = new Point3[pointCount];
        for (int i = constants[2]; i < pointCount; i++) {
            points[i] = new Point3();
            renderPoints[i] = new Point3();
        }
        tip = new Point3(constants[2], constants[2], constants[4]);
        pullTarget = new Point3(constants[2], constants[2], constants[4]);
        pullPoint = new Point3();
    }

    /**
     * Must run before draw each frame. It relaxes the chain while stage is nonzero, runs the
     * attach animation, shortens flexible chains, grows the trail, moves the free end toward its
     * target, and then rebuilds renderPoints.
     */
    public final void update() {
        if (guard != guard) { int copy = guard; }
        if (owner == null) return;
        // animPhase wraps at constants[17]; draw divides it by constants[13] to pick a text frame.
        animPhase += constants[0];
        if (animPhase >= constants[17])
            animPhase = constants[2];
        Actor actor = this;
        if (stage != 0) {
            // When settled, points 1 up to (but not including) pointCount-constants[8] are shifted
            // by constants[17] in y. The constraint pass that follows then pulls them back toward
            // their neighbours.
            if (settled == constants[0]) {
                for (int i = constants[0]; i < actor.pointCount - constants[8]; i++)
                    actor.points[i].y += constants[17];
                Actor actor1 = actor;
                // While landed and holding an item, swingPhase counts frames. Below constants[8]
                // the points shift x one way; between constants[7] and constants[18] they shift
                // the other way. After constants[14], waitTicks counts down and then restarts the
                // cycle with a new random wait.
                if (actor.landed && actor.heldItemId > 0) {
                    actor.swingPhase += constants[0];
                    if (actor.swingPhase < constants[8]) {
                        for (int j = constants[0]; j < actor1.pointCount; j++)
                            actor1.points[j].x -= constants[17];

                    } else if (actor.swingPhase > constants[7] && actor.swingPhase < constants[18]) {
                        for (int k = constants[0]; k < actor1.pointCount; k++)
                            actor1.points[k].x += constants[17];

                    } else if (actor.swingPhase > constants[14]) {
                        actor.waitTicks -= constants[0];
                        if (actor.waitTicks < 0) {
                            actor.swingPhase = constants[2];
                            actor.waitTicks = MathUtil.randomInt(constants[19]);
                        }
                    }
                } else {
                    actor.waitTicks = MathUtil.randomInt(constants[19]);
                }
                // Fires only on settled frames while restLength still equals the default; the
                // flexible shortening below changes it afterwards.
                if (actor.restLength == defaultRestLength)
                    actor.restLength = constants[6];
            }
            // Any point moved in either pass sets flag; a pass with no moves marks the chain
            // settled at the end.
            boolean flag = constants[2] != 0;
            int last = actor.pointCount - constants[0];
            int tailSkip = constants[0];
            // When pinned the forward pass runs to the last point. Otherwise it stops settled
            // points short of the end, leaving the tail to the backward pass and the wander logic.
            if (actor.pinned)
                tailSkip = constants[2];
            // pull each point back to within restLength of the previous one
            for (int i = constants[0]; i < actor.pointCount - actor.settled * tailSkip; i++) {
                int dist;
                // Points within restLength+constants[0] of their predecessor are left alone and do
                // not clear settled. Otherwise excess = dist - restLength is split by cos and sin
                // of the atan2 angle, scaled down by constants[11] bits. For example, dist 10 with
                // restLength 6 gives excess 4, and dx is 4 times the fixed-point cosine shifted
                // right.
                if ((dist = MathUtil.distance(actor.points[i].x, actor.points[i].y, actor.points[i - constants[0]].x, actor.points[i - constants[0]].y)) > actor.restLength + constants[0]) {
                    flag = constants[0] != 0;
                    int excess;
                    int dx = (excess = dist - actor.restLength) * MathUtil.cos(MathUtil.normalizeAngle(MathUtil.atan2(actor.points[i - constants[0]].x - actor.points[i].x, -(actor.points[i - constants[0]].y - actor.points[i].y)))) >> constants[11];
                    int dy = -(excess * MathUtil.sin(MathUtil.normalizeAngle(MathUtil.atan2(actor.points[i - constants[0]].x - actor.points[i].x, -(actor.points[i - constants[0]].y - actor.points[i].y))))) >> constants[11];
                    actor.points[i].x += dx;
                    actor.points[i].y += dy;
                }
            }

            // The free end moves only while its y is below posY + facingOffset + constants[15].
            // velocityY grows by constants[0] per moving frame and is re-randomized in resetState.
            if (actor.points[last].y < ((Drawable) actor.owner).posY + actor.owner.facingOffset + constants[15]) {
                actor.points[last].x += constants[11];
                actor.points[last].y += actor.velocityY;
                actor.velocityY += constants[0];
            }
            if (!actor.pinned) {
                // same constraint, walking back from the free end
                for (int i = last - constants[0]; i > 0; i--) {
                    int dist;
                    if ((dist = MathUtil.distance(actor.points[i].x, actor.points[i].y, actor.points[i + constants[0]].x, actor.points[i + constants[0]].y)) > actor.restLength + constants[0]) {
                        flag = constants[0] != 0;
                        int angle = MathUtil.atan2(actor.points[i + constants[0]].x - actor.points[i].x, -(actor.points[i + constants[0]].y - actor.points[i].y));
                        int excess = dist - actor.restLength;
                        int dx = excess * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> constants[11];
                        int dy = -(excess * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> constants[11];
                        actor.points[i].x += dx;
                        actor.points[i].y += dy;
                    }
                }

            }
            if (!flag)
                actor.settled = constants[0];
        }
        // Counts frames after attach sets animTimer to constants[2]. On frames where frameCount %
        // constants[7] == constants[8], the owner state toggles between constants[8] and
        // constants[16]. On a toggle after constants[20] frames, the chain advances a stage and
        // the timer goes idle.
        if (animTimer != constants[4]) {
            animTimer += constants[0];
            if (Game.frameCount % constants[7] == constants[8])
                if (((Sprite) owner).state == constants[8]) {
                    ((Sprite) owner).state = (byte) constants[16];
                    if (animTimer > constants[20]) {
                        advanceStage();
                        animTimer = constants[4];
                    }
                } else {
                    ((Sprite) owner).state = (byte) constants[8];
                }
        }
        Actor actor2 = this;
        if (flexible) {
            // Flexible chains lose constants[0] of rest length every constants[17] frames while
            // above constants[7]. On those same frames, unpinned chains whose owner is not the
            // player switch side according to the owner state.
            if (restLength > constants[7] && Game.frameCount % constants[17] == constants[13])
                restLength -= constants[0];
            if (!pinned && Game.frameCount % constants[17] == constants[13] && owner != GameMidlet.player) {
                if (((Sprite) owner).state == constants[8])
                    selectSide(constants[0]);
                else
                    selectSide(constants[2]);
            }
            // Once a pinned chain has shrunk to constants[7], restLength becomes constants[8]. If
            // no neighbouring points differ in x by more than constants[0], the chain counts as
            // landed and tip.z takes constants[21].
            if (pinned && restLength <= constants[7]) {
                restLength = constants[8];
                int movingSegments = constants[2];
                if (!landed) {
                    for (int i = constants[2]; i < actor2.pointCount - constants[0]; i++) {
                        Point3 point = actor2.points[i];
                        if (MathUtil.abs(actor2.points[i + constants[0]].x - point.x) > constants[0])
                            movingSegments++;
                    }
                }
                if (movingSegments == 0 && !actor2.landed) {
                    actor2.tip.z = constants[21];
                    actor2.landed = constants[0] != 0;
                }
            }
        }
        // Re-runs attach on the current owner once its state is one of the two toggle states; draw
        // shows nothing until this clears retracting.
        if (retracting && (((Sprite) owner).state == constants[8] || ((Sprite) owner).state == constants[16])) {
            attach(owner);
            retracting = constants[2] != 0;
        }
        if (settled != 0) {
            Actor actor3 = this;
            // An entry restarts at renderPoints[pointCount-constants[8]] when its size is zero or
            // its x still holds the marker. It then grows by constants[8] per frame if flexible,
            // or constants[0] otherwise, and wraps after trailLife (plus constants[11] when
            // flexible).
            for (int i = constants[2]; i < constants[8]; i++) {
                if (actor3.trail[i].z == 0 || actor3.trail[i].x == constants[9]) {
                    actor3.trail[i].x = actor3.renderPoints[actor3.pointCount - constants[8]].x;
                    actor3.trail[i].y = actor3.renderPoints[actor3.pointCount - constants[8]].y;
                }
                if (actor3.flexible)
                    actor3.trail[i].z += constants[8];
                else
                    actor3.trail[i].z += constants[0];
                if (actor3.trail[i].z > actor3.trailLife + (actor3.flexible ? constants[11] : constants[2]))
                    actor3.trail[i].z = constants[2];
            }
        }
        if (!pinned && settled == constants[0]) {
            // Capturing sets tip, pullTarget and pullPoint to the free end together, so dx and dy
            // are zero and a new target is chosen further down in this same frame.
            if (tip.z == constants[4]) {
                pullPoint.x = pullTarget.x = tip.x = points[pointCount - constants[0]].x;
                pullPoint.y = pullTarget.y = tip.y = points[pointCount - constants[0]].y;
                tip.z = constants[2];
                idleTicks = constants[4];
            }
            // dx and dy are taken before stepping. The reached-target check therefore uses the
            // start-of-frame gap, and a target is replaced one frame after pullPoint reaches it.
            int dx = pullPoint.x - pullTarget.x;
            int dy = pullPoint.y - pullTarget.y;
            if (idleTicks > 0)
                idleTicks -= constants[0];
            // step the free end one unit toward the pull target
            if ((idleTicks <= 0 || flexible) && Game.frameCount % constants[8] == constants[0]) {
                if (MathUtil.abs(dx) > 0) {
                    if (dx > 0)
                        pullPoint.x -= constants[0];
                    else
                        pullPoint.x += constants[0];
                    points[pointCount - constants[0]].x = pullPoint.x;
                }
                if (MathUtil.abs(dy) > 0) {
                    if (dy > 0)
                        pullPoint.y -= constants[0];
                    else
                        pullPoint.y += constants[0];
                    points[pointCount - constants[0]].y = pullPoint.y;
                }
            }
            if (MathUtil.abs(dx) <= 0 && MathUtil.abs(dy) <= 0) {
                // Waits constants[22] plus a random number of ticks. The new x is tip.x +
                // constants[11] minus a random amount; the new y is tip.y plus a random amount.
                idleTicks = constants[22] + MathUtil.randomInt(constants[23]);
                pullTarget.x = (tip.x + constants[11]) - MathUtil.randomInt(constants[19]);
                pullTarget.y = tip.y + MathUtil.randomInt(constants[17]);
            }
        }
        // Recomputed every frame from the owner's previousState, so rendering follows state
        // changes made after attach.
        if (((Sprite) owner).previousState == 0)
            pullFactor = constants[0];
        else
            pullFactor = constants[4];
        for (int i = constants[2]; i < pointCount; i++) {
            int offset = points[i].x - ((Drawable) owner).posX;
            // x is posX*cellSize + pullFactor*offset. For example, posX 100, cellSize 1 and a
            // point at 110 give 100 + 10*pullFactor. The point at pointCount-constants[8], where
            // draw puts the image, is rewritten only when it differs from posX + pullFactor*offset
            // by more than constants[0].
            if (i != pointCount - constants[8] || MathUtil.abs(renderPoints[i].x - (((Drawable) owner).posX + pullFactor * offset)) > constants[0])
                renderPoints[i].x = ((Drawable) owner).posX * ScreenBase.cellSize + pullFactor * offset;
            renderPoints[i].y = points[i].y;
        }

    }

    /**
     * Draws nothing while retracting or while the attach animation runs. The posY translate
     * applied when cellSize exceeds constants[0] is undone at the end, so both translate calls
     * must stay paired.
     */
    public final void draw(Graphics g) {
        if (guard != guard) { int copy = guard; }
        if (retracting || animTimer != constants[4])
            return;
        if (ScreenBase.cellSize > constants[0])
            g.translate(constants[2], ((Drawable) owner).posY);
        // The trail is drawn only for a settled, unpinned chain whose first trail x lies inside
        // the camera window. The color is colors[WorldMap.isNight], so isNight must index one of
        // its constants[8] entries.
        if (settled != 0 && !pinned && trail[constants[2]].x > 0
                && trail[constants[2]].x > Camera.getInstance().cameraX && trail[constants[2]].x < Camera.getInstance().cameraX + Game.screenWidth) {
            g.setColor(colors[WorldMap.isNight]);
            for (int i = constants[2]; i < constants[8]; i++) {
                // Each shape is z wide and z/constants[8] tall, offset left by z/constants[8] and
                // up by z/constants[7], so it expands around its start point as z grows.
                g.drawRoundRect(trail[i].x - trail[i].z / constants[8], trail[i].y - trail[i].z / constants[7], trail[i].z, trail[i].z / constants[8], trail[i].z, trail[i].z);
            }
        }
        g.setColor(constants[24]);
        // The chain is drawn if either its held end or its free end has x inside the camera
        // window.
        if (((renderPoints[constants[2]].x > Camera.getInstance().cameraX && renderPoints[constants[2]].x < Camera.getInstance().cameraX + Game.screenWidth) || (renderPoints[pointCount - constants[0]].x > Camera.getInstance().cameraX
                && renderPoints[pointCount - constants[0]].x < Camera.getInstance().cameraX + Game.screenWidth))) {
            // The loop ends at pointCount-constants[0]-settled, so a settled chain omits its last
            // segment. A segment is skipped when its next point's y is not below posY +
            // facingOffset + constants[19].
            for (int i = constants[2]; i < pointCount - constants[0] - settled; i++) {
                if (renderPoints[i + constants[0]].y < ((Drawable) owner).posY + owner.facingOffset + constants[19])
                    g.drawLine(renderPoints[i].x, renderPoints[i].y, renderPoints[i + constants[0]].x, renderPoints[i + constants[0]].y);
            }

            if (settled == 0 && (renderPoints[pointCount - constants[0]].y < ((Drawable) owner).posY + owner.facingOffset + constants[11]))
                ListPanel.fillRectColor(renderPoints[pointCount - constants[0]].x, renderPoints[pointCount - constants[0]].y, constants[8], constants[8], constants[2], g);
            // The image sits at the same point update treats specially when rebuilding
            // renderPoints.
            int startX = renderPoints[pointCount - constants[8]].x;
            int startY = renderPoints[pointCount - constants[8]].y;

            g.drawImage(GameScreen2.getInstance().image, startX, startY, constants[13]);
            if (pinned && heldItemId > 0) {
                int frame;
                frame = constants[2];
                // The text row frame advances with animPhase, one step per constants[13] ticks.
                frame += animPhase / constants[13];
                int startWX = renderPoints[pointCount - constants[8]].x + constants[8];
                int startWY = renderPoints[pointCount - constants[8]].y + constants[7];

                GameScreen2.getInstance().textBox.drawRowClipped(frame, startWX, startWY, constants[2], constants[25], g);

                PlainSprite panel;
                // The item sprite shows only on frames where frameCount % constants[11] exceeds
                // constants[15], and only when ItemStore returns an item for heldItemId.
                if (Game.frameCount % constants[11] > constants[15] && (panel = (PlainSprite) ItemStore.getItem((short) heldItemId)) != null)
                    panel.drawFrame(g, ((Drawable) owner).posX * ScreenBase.cellSize, ((Drawable) owner).posY - constants[26] * ScreenBase.cellSize, constants[13]);
            }
        }
        if (ScreenBase.cellSize > constants[0])
            g.translate(constants[2], -((Drawable) owner).posY);
    }

    // unpacks four chars per int
    private static void initConstants() {
        if (guard != guard) { int copy = guard; }
        String s = encodedConstants;
        // Trailing chars beyond a multiple of four are dropped. For example, chars with codes 0,
        // 0, 1, 2 give (1<<8)|2 = 258.
        int len = s.length() / 4;
        constants = new int[len];
        for (int i = 0; i < len; i++)
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
    }

    /**
     * attach calls this. velocityY starts at the negative of constants[11] plus a random amount;
     * update then raises it by constants[0] per moving frame.
     */
    public final void resetState() {
        if (guard != guard) { int copy = guard; }
        stage = constants[2];
        settled = constants[2];
        velocityY = -(constants[11] + MathUtil.randomInt(constants[7]));
        animTimer = constants[4];
        flexible = constants[2] != 0;
        pinned = constants[2] != 0;
        landed = constants[2] != 0;
    }

    // the last two bytes hold a checksum of the decoded text
    private static String decodeString(byte[] encoded) {
        if (guard != guard) { int copy = guard; }
        // The last two bytes hold the big-endian checksum, so the input needs at least two bytes.
        // The hash keeps only 16 bits of hash*31 + byte; for example, bytes 1 and 2 give 31+2 =
        // 33. A mismatch or a failed UTF-8 conversion returns an empty string.
        int len = encoded.length - 2;
        byte decoded[] = new byte[len];
        byte key[] = {};
        for (int i = 0; i < len; i++)
            decoded[i] = (byte) (((encoded[i] & 255) ^ (i * 13 & 255) ^ (key[i * 7 + 3 & 15] & 255)) - (key[i & 15] & 255) & 255);
        int hash = 0;
        for (int i = 0; i < len; i++)
            hash = hash * 31 + (decoded[i] & 255) & 65535;

        if (hash != ((encoded[len] & 255) << 8 | encoded[len + 1] & 255))
            return "";
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // Order matters here: the string must be decoded before it is unpacked, and both must
        // finish before defaultRestLength and colors read constants. colors is declared further
        // down without an initializer, so the table assigned here is not overwritten.
        initStrings();
        initConstants();
        defaultRestLength = constants[11];
        int[] table = new int[constants[8]];
        table[constants[2]] = constants[27];
        table[constants[0]] = constants[28];
        colors = table;
    }

    private static void initStrings() {
        if (guard != guard) { int copy = guard; }
        byte strData[] = {};
        encodedConstants = decodeString(strData);
    }

    /**
     * Raises stage, restores the default rest length and collapses every point onto anchor
     * constants[0], so the next update relaxes the chain out from there. settled is left as it
     * was.
     */
    public final void advanceStage() {
        if (guard != guard) { int copy = guard; }
        stage += constants[0];
        restLength = defaultRestLength;
        for (int i = constants[2]; i < pointCount; i++) {
            points[i].x = anchors[constants[0]].x;
            points[i].y = anchors[constants[0]].y;
        }

    }

    /**
     * Moves only point 0 to anchors[side]. Side constants[0] gives owner state constants[16], and
     * any other side gives constants[8], which are the states update's toggle and retract checks
     * read.
     */
    public final void selectSide(int side) {
        if (guard != guard) { int copy = guard; }
        points[constants[2]].x = anchors[side].x;
        points[constants[2]].y = anchors[side].y;
        if (side == constants[0])
            ((Sprite) owner).state = (byte) constants[16];
        else
            ((Sprite) owner).state = (byte) constants[8];
    }

    /**
     * Binds target, resets motion, starts the attach animation and clears heldItemId, then builds
     * both anchors from the item found by type constants[12]. That item is replaced by the one its
     * spriteId names when spriteId is not negative, and findByType must return non-null here. Tile
     * entries constants[13] and constants[14] give each anchor's offset plus region width, scaled
     * by cellSize. Resetting tip.z forces a wander recapture, and a target on the player's team
     * sets the turn phase.
     */
    public final void attach(Actor3 target) {
        if (guard != guard) { int copy = guard; }
        owner = target;
        if (((Sprite) owner).previousState == 0)
            pullFactor = constants[0];
        else
            pullFactor = constants[4];
        resetState();
        animTimer = constants[2];
        heldItemId = constants[2];
        TileMapLayer panel = ItemStore.findByType(target.items, constants[12]);
        if (panel.spriteId >= 0)
            panel = (TileMapLayer) ItemStore.getItem(panel.spriteId);
        TileMapLayer layer = panel;
        RegionDrawer def1 = ItemStore.spriteRegions[layer.tileIds[constants[13]]];
        RegionDrawer def2 = ItemStore.spriteRegions[layer.tileIds[constants[14]]];
        int baseX = target.posX;
        int baseY = ((Drawable) target).posY + target.facingOffset;
        anchors[constants[2]].x = baseX + layer.offsetX2[constants[13]] * ScreenBase.cellSize + def1.width * ScreenBase.cellSize;
        anchors[constants[2]].y = baseY + layer.offsetY2[constants[13]] * ScreenBase.cellSize - constants[15] * (ScreenBase.cellSize - constants[0]);
        anchors[constants[0]].x = baseX + layer.offsetX2[constants[14]] * ScreenBase.cellSize + def2.width * ScreenBase.cellSize;
        anchors[constants[0]].y = baseY + layer.offsetY2[constants[14]] * ScreenBase.cellSize - constants[15] * (ScreenBase.cellSize - constants[0]);
        tip.z = constants[4];
        if (target.team == GameMidlet.player.team) {
            GameWorldScreen.getInstance();
            GameWorldScreen.setTurnPhase((byte) constants[16]);
        }
    }

    public static int colors[];
}

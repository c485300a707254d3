/*
 * Runs a spinning-ring reward minigame drawn on top of another screen. While the player holds the
 * action key, update swings a pointer heading upward. On release it sends the slot id and the pull
 * strength to the server. onSpinResult then stores the rewards for the local player, or applies
 * them at once to another actor. Each onHide call advances the ring spin, the particle bursts and
 * the timed reveal, and paint draws the current state from the same fields. open must run before
 * onHide or paint, because both use backScreen; onCommand 2 closes the screen and applies the
 * stored rewards.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class RingScreen extends GameScreen3 {

   private Image baseIcon;
   private Image ringImage;
   private Image idleIcon;
   private Point3 center;
   private Image markerIcon;
   /**
    * Heading captured at the moment of a valid release; onSpinResult turns it into the spin
    * length.
    */
   private int aimAngle;
   private int radius;
   /**
    * Ring rotation in units finer than a degree; dividing by constants[15] gives the base angle of
    * slot 0.
    */
   private int ringOffset;
   /**
    * Current spin speed, subtracted from ringOffset on each onHide call and slowed step by step.
    */
   private int spinFrames;
   private int stepAngle;
   /**
    * Pointer angle in degrees: it rises while the key is held and falls back toward constants[7]
    * otherwise.
    */
   private int heading;
   private int slotCount;
   private boolean running;
   /**
    * Field initialisers run after the static block, so constants is already filled here.
    */
   private boolean canFire = constants[1] != 0;
   private short slot;
   /**
    * Start of the reveal in tenths of a second, the same unit every elapsed-time check uses.
    */
   private long startTicks;
   /**
    * KeyCell rewards; onSpinResult replaces this Vector with the one it receives.
    */
   private Vector targets = new Vector();
   /**
    * Level objects used as particles: posX/posY hold position, timer the horizontal speed, offsetY
    * the vertical speed, initialLevel the age.
    */
   private Vector projectiles;
   /**
    * One flag per reveal; when all constants[3] flags are set, the state moves from aim to fire.
    */
   private boolean[] slotFilled;
   /**
    * Set by onSpinResult and cleared by onHide once the spin has stopped and the reveal starts.
    */
   private boolean pendingStart;
   /**
    * Screen drawn and updated underneath; it is shown again on close.
    */
   private GameScreen3 backScreen;
   private MenuItem idleState, aimState, fireState;
   private TileSheet projectileSprite;

   private static String rewardUnitLabel;
   private static String constantData;
   private static int[] constants;
   private static RingScreen instance;
   private static int opaqueGuard;

    static {
        initStrings();
        initConstants();
    }

    /**
     * Images are fetched only while the pack is open, so release comes after the last getImage.
     */
    public RingScreen() {
        startTicks = 0L;
        PackedResources.open(StringTable.ringPack);
        baseIcon = PackedResources.getImage("");
        ringImage = PackedResources.getImage("");
        idleIcon = PackedResources.getImage("");
        projectileSprite = TileSheet.load("", constants[4] * ScreenBase.cellSize, constants[4] * ScreenBase.cellSize);
        markerIcon = PackedResources.getImage("");
        PackedResources.release();
        // Narrow screens, whose centre lies left of the threshold, get the smaller ring radius.
        if (Game.centerX < constants[5]) {
            radius = constants[6];
        } else {
            radius = constants[7];
        }
        center = new Point3(Game.centerX, Game.centerY);
        stepAngle = constants[8];
        // Integer division: a step that does not divide the span evenly leaves the remainder
        // unused.
        slotCount = constants[9] / stepAngle;
        idleState = new MenuItem(StringTable.idleCommandLabel, constants[1]);
        aimState = new MenuItem(StringTable.aimCommandLabel, constants[2]);
        fireState = new MenuItem(StringTable.fireCommandLabel, constants[10]);
        nextScreen = idleState;
        heading = constants[7];
        slotFilled = new boolean[constants[3]];
        projectiles = new Vector();
    }

    @Override
    public final void onHide() {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        // Keeps the underlying screen ticking first; backScreen is null until open sets it, so
        // this call throws if open was never called.
        backScreen.onHide();
        if (spinFrames > 0) {
            // Rotating backwards can go below zero, so the offset is wrapped by adding the full
            // range constants[13].
            ringOffset -= spinFrames;
            if (ringOffset < 0) {
                ringOffset += constants[13];
            }
            // Below the slow threshold the speed is kept until the base angle lands on a multiple
            // of stepAngle, so the spin stops with a slot exactly aligned.
            if (spinFrames < constants[14]) {
                if (ringOffset / constants[15] % constants[8] == 0) {
                    spinFrames = constants[1];
                }
            } else {
                spinFrames -= constants[2];
            }
            // Only at frames whose counter leaves residue constants[17] modulo constants[16] does
            // a burst appear at a random slot's spot on the ring.
            if (Game.frameCount % constants[16] == constants[17]) {
                int randomSlot = MathUtil.randomInt(slotCount);
                int angle;
                // Angles past constants[9] wrap by one turn; for example 370 becomes 10.
                if ((angle = ringOffset / constants[15] + randomSlot * stepAngle) > constants[9]) {
                    angle -= 360;
                }
                int normalized = MathUtil.normalizeAngle(angle);
                // The trig results are fixed point, so the shift scales them back to pixels; y is
                // negated because screen y grows downward.
                int offsetX = radius * MathUtil.cos(normalized) >> constants[14];
                int offsetY = -(radius * MathUtil.sin(normalized)) >> constants[14];
                spawnProjectiles(center.x + offsetX, center.y + offsetY);
            }
        } else if (pendingStart) {
            RingScreen screen = this;
            pendingStart = constants[1] != 0;
            running = constants[2] != 0;
            canFire = constants[1] != 0;
            startTicks = System.currentTimeMillis() / 100L;
            for (int index = constants[1]; index < screen.targets.size(); index++) {
                KeyCell cell = (KeyCell) screen.targets.elementAt(index);
                int angle;
                if (index == 0) {
                    angle = constants[18];
                } else if (index == constants[2]) {
                    angle = constants[19];
                } else {
                    angle = constants[20];
                }
                int normalized = MathUtil.normalizeAngle(angle);
                int offsetX = screen.radius * MathUtil.cos(normalized) >> constants[14];
                int offsetY = -(screen.radius * MathUtil.sin(normalized)) >> constants[14];
                cell.x = screen.center.x + offsetX;
                cell.y = screen.center.y + offsetY;
            }
        }
        // In the aim state, counts the reveals done; once every slot is filled it moves on to the
        // fire state.
        if (nextScreen == aimState) {
            int filled = constants[1];
            for (int index = constants[1]; index < slotFilled.length; index++) {
                if (slotFilled[index]) {
                    filled++;
                }
            }
            if (filled == constants[3]) {
                nextScreen = fireState;
            }
        }
        // Moves each particle by its speeds, adds gravity to the vertical speed, and ages it until
        // it expires after constants[15] steps.
        for (int index = constants[1]; index < projectiles.size(); index++) {
            Level level = (Level) projectiles.elementAt(index);
            Level particle = level;
            level.posX += particle.timer;
            // Outside that band the horizontal speed moves one unit toward zero each step, because
            // dividing it by its own absolute value gives its sign; for example a speed of 5
            // becomes 4.
            if (particle.timer > constants[2] || particle.timer < constants[12]) {
                particle.timer -= particle.timer / MathUtil.abs(particle.timer);
            }
            particle.posY += particle.offsetY;
            particle.offsetY += constants[2];
            particle.initialLevel += constants[2];
            if (particle.initialLevel > constants[15]) {
                projectiles.removeElement(particle);
            }
        }
        // Each target is revealed once, when the elapsed tenths pass a threshold that grows with
        // its index; that moment sets its flag and fires a burst at its position.
        if (running) {
            for (int index = constants[1]; index < targets.size(); index++) {
                if (!slotFilled[index] && System.currentTimeMillis() / 100L - startTicks > (index + constants[2]) * constants[0]) {
                    slotFilled[index] = constants[2] != 0;
                    KeyCell cell = (KeyCell) targets.elementAt(index);
                    spawnProjectiles(cell.x, cell.y);
                }
            }
        }
    }

    /**
     * The sprite row comes from the particle age divided by constants[0], so the frame changes as
     * the particle ages.
     */
    private void paintProjectiles(Graphics g) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        for (int index = constants[1]; index < projectiles.size(); index++) {
            Level particle = (Level) projectiles.elementAt(index);
            projectileSprite.drawRowClipped(particle.initialLevel / constants[0], particle.posX, particle.posY, constants[1], constants[3], g);
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        // Back screen and overlays go first, so the ring draws over them.
        backScreen.drawContent(g);
        Game.paintOverlays(g);
        int baseAngle = ringOffset / constants[15];
        // Markers are drawn only for slots whose wrapped angle lies in the visible arc from
        // constants[24] to constants[25].
        for (int slotIndex = constants[1]; slotIndex < slotCount; slotIndex++) {
            int angle;
            if ((angle = baseAngle + slotIndex * stepAngle) > constants[9]) {
                angle -= 360;
            }
            if (angle >= constants[24] && angle <= constants[25]) {
                int normalized = MathUtil.normalizeAngle(angle);
                int offsetX = radius * MathUtil.cos(normalized) >> constants[14];
                int offsetY = -(radius * MathUtil.sin(normalized)) >> constants[14];
                g.drawImage(markerIcon, center.x + offsetX, center.y + offsetY, constants[3]);
            }
        }
        // Draws a label beside each revealed target, chosen by kind: kind 1 an item frame with
        // text, kinds 2 to 4 a unit label above a number.
        if (running) {
            Graphics g1 = g;
            RingScreen screen = this;
            for (int index = constants[1]; index < screen.targets.size(); index++) {
                if (System.currentTimeMillis() / 100L - screen.startTicks > (index + constants[2]) * constants[0]) {
                    KeyCell cell;
                    switch ((cell = (KeyCell) screen.targets.elementAt(index)).kind) {
                        case 1:
                            ItemStore.getItem(cell.flags).drawFrame(g1, cell.x, cell.y, constants[3]);
                            Game.font.drawText(g1, cell.text, cell.x - constants[26], cell.y - constants[27], constants[2]);
                            break;
                        case 2:
                            Game.font.drawText(g1, StringTable.firstStatUnit, cell.x, cell.y - ScreenBase.fontHeight / constants[10], constants[10]);
                            Game.font.drawText(g1, String.valueOf(cell.cellHeight), cell.x - constants[26], cell.y - constants[16], constants[2]);
                            break;
                        case 3:
                            Game.font.drawText(g1, "", cell.x, cell.y - ScreenBase.fontHeight / constants[10], constants[10]);
                            Game.font.drawText(g1, String.valueOf(cell.cellWidth), cell.x - constants[26], cell.y - constants[16], constants[2]);
                            break;
                        case 4:
                            Game.font.drawText(g1, StringTable.thirdStatUnit, cell.x, cell.y - ScreenBase.fontHeight / constants[10], constants[10]);
                            Game.font.drawText(g1, String.valueOf(cell.index), cell.x - constants[26], cell.y - constants[16], constants[2]);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Counts slots treated as revealed, so the reveal threshold grows with each one found.
        int revealed = constants[1];
        for (int slotIndex = constants[1]; slotIndex < slotCount; slotIndex++) {
            int angle;
            if ((angle = baseAngle + slotIndex * stepAngle) > constants[9]) {
                angle -= 360;
            }
            if (angle >= constants[24] && angle <= constants[25]) {
                int normalized = MathUtil.normalizeAngle(angle);
                int offsetX = radius * MathUtil.cos(normalized) >> constants[14];
                int offsetY = -(radius * MathUtil.sin(normalized)) >> constants[14];
                long elapsed = System.currentTimeMillis() / 100L - startTicks;
                // While running, slots between constants[18] and constants[20] whose elapsed time
                // falls outside the current reveal window skip the idle icon and advance the
                // counter; every other visible slot gets the idle icon.
                if (running && angle >= constants[18] && angle <= constants[20] && (elapsed > (revealed + constants[2]) * constants[0] || elapsed <= (revealed + constants[2]) * constants[0] - constants[0])) {
                    revealed++;
                } else {
                    g.drawImage(idleIcon, center.x + offsetX, center.y + offsetY, constants[3]);
                }
                // The base icon is drawn for every visible slot, whether or not its idle icon was
                // skipped.
                g.drawImage(baseIcon, center.x + offsetX, center.y + offsetY, constants[3]);
            }
        }
        // Draws the same ring region twice with two transforms and anchors, building the full ring
        // from one image part.
        g.drawRegion(ringImage, constants[1], constants[1], constants[28], constants[29], constants[1], center.x, center.y, constants[30]);
        g.drawRegion(ringImage, constants[1], constants[1], constants[28], constants[29], constants[2], center.x, center.y, constants[31]);
        // Pointer triangle: tip along the heading, base corners to either side
        int headingNormalized = MathUtil.normalizeAngle(heading);
        // The tip lies a quarter-scale radius plus a margin out along the heading.
        int tipX = (radius / constants[3] + constants[10]) * MathUtil.cos(headingNormalized) >> constants[14];
        int tipY = -((radius / constants[3] + constants[10]) * MathUtil.sin(headingNormalized)) >> constants[14];
        int leftAngle;
        // The base corners sit at heading plus and minus constants[7], wrapped into 0 to 360, at
        // distance constants[32] from the centre.
        if ((leftAngle = heading + constants[7]) > constants[9]) {
            leftAngle -= 360;
        }
        int leftNormalized = MathUtil.normalizeAngle(leftAngle);
        int leftX = constants[32] * MathUtil.cos(leftNormalized) >> constants[14];
        int leftY = -(constants[32] * MathUtil.sin(leftNormalized)) >> constants[14];
        int rightAngle;
        if ((rightAngle = heading - constants[7]) < 0) {
            rightAngle += 360;
        }
        int rightNormalized = MathUtil.normalizeAngle(rightAngle);
        int rightX = constants[32] * MathUtil.cos(rightNormalized) >> constants[14];
        int rightY = -(constants[32] * MathUtil.sin(rightNormalized)) >> constants[14];
        g.setColor(constants[33]);
        g.fillTriangle(center.x + tipX, center.y + tipY, center.x + leftX, center.y + leftY, center.x + rightX, center.y + rightY);
        // With the arc size equal to the width, this rounded rectangle fills a circle that covers
        // the pointer's hub.
        g.fillRoundRect(center.x - constants[32], center.y - constants[32], constants[34], constants[34], constants[34], constants[34]);
        // Particles are drawn only while they can be moving, during a spin or a reveal.
        if (running || spinFrames > 0) {
            paintProjectiles(g);
        }
        // Drawn last, so the base class's output lies over the ring.
        super.paint(g);
    }

    /**
     * Created on first use; later calls return the same screen and its state.
     */
    public static RingScreen getInstance() {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        if (instance == null) {
            return instance = new RingScreen();
        }
        return instance;
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        rewardUnitLabel = decodeString(new byte[]{});
        constantData = decodeString(new byte[]{});
    }

    /**
     * A result for another actor is applied to that actor at once, shifted by the spin delay, and
     * ignored if no such entity exists on the map.
     */
    public final void onSpinResult(int actorId, int delay, Vector rewards) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        if (actorId != GameMidlet.player.id) {
            Actor3 actor;
            if ((actor = WorldMap.findEntityById(actorId)) != null) {
                applyRewards(rewards, actor, delay + constants[23] + constants[15]);
                return;
            }
            return;
        }
        // For the local player the rewards are only stored; onHide reveals them after the spin.
        nextScreen = aimState;
        this.targets = rewards;
        // A harder pull means a higher aimAngle, so the spin starts faster and lasts longer.
        spinFrames = constants[23] + (aimAngle - constants[7]);
        pendingStart = constants[2] != 0;
        Game.flushPending();
    }

    /**
     * Must be called before the screen runs, since it sets backScreen and the slot id that update
     * sends.
     */
    public final void open(GameScreen3 previous, short slotId) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        backScreen = previous;
        slot = slotId;
        // Clears the held key, so a press left over from the previous screen does not start
        // swinging the pointer.
        Game.keyStates[constants[0]] = constants[1] != 0;
        super.show();
    }

    // Packs four chars of the decoded string into each int
    private static void initConstants() {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        String data = constantData;
        int count = data.length() / 4;
        constants = new int[count];
        // Builds each int from four chars, high char first; for example the chars 0, 0, 1 and 44
        // give (1 << 8) | 44 = 300.
        for (int index = 0; index < count; ++index) {
            constants[index] = (data.charAt(index * 4) << 24) | (data.charAt(index * 4 + 1) << 16) | (data.charAt(index * 4 + 2) << 8) | data.charAt(index * 4 + 3);
        }
    }

    /**
     * Adds constants[14] particles; each index divisible by constants[10] moves in the other
     * horizontal direction.
     */
    private void spawnProjectiles(int startX, int startY) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        for (int index = constants[1]; index < constants[14]; ++index) {
            int direction = constants[2];
            if (index % constants[10] == 0) {
                direction = constants[12];
            }
            Level particle;
            (particle = new Level(startX, startY)).initialLevel = constants[1];
            // Horizontal speed is a random magnitude with the chosen sign; vertical speed starts
            // negative, so particles rise before gravity pulls them down.
            particle.timer = direction * (MathUtil.randomInt(constants[6]) / constants[14]);
            particle.offsetY = -MathUtil.randomInt(constants[21]) / constants[14];
            projectiles.addElement(particle);
        }
    }

    /**
     * The last argument is passed through as the display offset of the floating text or image; in
     * onSpinResult it carries the spin delay.
     */
    private static void applyRewards(Vector list, Actor3 player, int offsetX) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        for (int index = constants[1]; index < list.size(); ++index) {
            KeyCell cell = (KeyCell) list.elementAt(index);
            String text = "";
            // Kind 1 floats an item image cut from the item sheet; kinds 2 to 4 raise a stat and
            // build text of the form "+N unit".
            switch (cell.kind) {
                case 1:
                    SpriteBase item = ItemStore.getItem(cell.flags);
                    RegionDrawer region = ItemStore.spriteRegions[item.frameIndex];
                    Game.floatImage(constants[1], player.posX,
                            ((Drawable) player).posY - constants[11], constants[12],
                            MathUtil.cropImage(region.srcX * ScreenBase.cellSize,
                                    region.srcY * ScreenBase.cellSize,
                                    region.width * ScreenBase.cellSize,
                                    region.height * ScreenBase.cellSize,
                                    ItemStore.findPiece((int) region.frameIndex).image),
                            offsetX);
                    break;
                case 2:
                    text = new StringBuilder("+").append(cell.cellHeight).append(StringTable.firstStatUnit).toString();
                    player.setStatText(player.stats[constants[1]] + cell.cellHeight);
                    // Each stat reward moves the offset by 20, so successive texts are staggered
                    // rather than stacked.
                    offsetX += 20;
                    break;
                case 3:
                    text = new StringBuilder("+").append(cell.cellWidth).append(rewardUnitLabel).toString();
                    player.computeSteps(player.stepCount + cell.cellWidth);
                    offsetX += 20;
                    break;
                case 4:
                    text = new StringBuilder("+").append(cell.index).append(StringTable.thirdStatUnit).toString();
                    player.stats[constants[10]] += cell.index;
                    offsetX += 20;
                    break;
            }
            // Kind 1 and unknown kinds leave the text empty, so no floating text is shown for
            // them.
            if (!text.equals("")) {
                Game.showFloatingText(text, player.posX,
                        ((Drawable) player).posY - constants[11],
                        constants[12], constants[2], offsetX);
            }
        }
    }

    @Override
    public final void onCommand(int command, int arg) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        switch (command) {
            // Command 0 re-arms firing; command 1 is ignored.
            case 0:
                canFire = constants[2] != 0;
                return;
            case 1:
                return;
            // Closing restores the back screen, resets the reveal flags, particles and state, then
            // grants the stored rewards to the local player.
            case 2:
                GameScreen3 previous = backScreen;
                previous.show();
                RingScreen screen = this;
                running = constants[1] != 0;
                nextScreen = idleState;
                for (int index = constants[1]; index < constants[3]; index++) {
                    screen.slotFilled[index] = constants[1] != 0;
                }
                screen.projectiles.removeAllElements();
                applyRewards(screen.targets, GameMidlet.player, constants[1]);
                break;
        }
    }

    // Decodes an embedded string; yields "" when the trailing checksum does not match
    private static String decodeString(byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};
        for (int index = 0; index < length; ++index) {
            decoded[index] = (byte) ((data[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
        }
        int checksum = 0;
        for (int index = 0; index < length; ++index) {
            // The checksum is a rolling hash kept to 16 bits; for example the decoded bytes 1 and
            // 2 give 1, then 1 * 31 + 2 = 33.
            checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
        }
        // The stored checksum is read big-endian from the final two bytes.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void update() {
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        // Input is handled only before the reveal starts; pointer presses and releases are copied
        // into the same key slot as the action key.
        if (!running) {
            if (Game.inputMode == constants[2]) {
                if (Game.pointerPressed) {
                    Game.keyStates[constants[0]] = constants[2] != 0;
                }
                if (Game.pointerReleased) {
                    Game.keysReleased[constants[0]] = constants[2] != 0;
                }
            }
            // Holding the key raises the heading by constants[3] per call up to constants[22], but
            // only while firing is armed and no result is pending; otherwise it sinks back to
            // constants[7].
            if (Game.keyStates[constants[0]] && !pendingStart && canFire) {
                if (heading < constants[22]) {
                    heading += constants[3];
                }
            } else if (heading > constants[7]) {
                heading -= constants[3];
            }
            if (Game.keysReleased[constants[0]]) {
                // A release counts only if the pointer is above its rest angle, no result is
                // pending and firing is armed; the server gets the pull beyond rest.
                if (!(heading <= constants[7] || pendingStart || !canFire)) {
                    aimAngle = heading;
                    ProtocolSender.getInstance().sendShortInt(slot, aimAngle - constants[7]);
                    Game.beforeRequest();
                }
                // The release flag is cleared here, so each release is handled just once.
                Game.keysReleased[constants[0]] = constants[1] != 0;
            }
        }
        super.update();
    }

}

/*
 * Animates a vector of particles of one of four kinds, chosen at construction. Each particle is a
 * Level whose posX and posY are kept scaled by intConstants[1], and the draw code divides that
 * scale back out. The constructor sizes and seeds the vector and loads the sheets that kinds 1 and
 * 3 draw. update moves every particle according to its kind, adds a gust offset shared by all
 * instances, and recycles particles that pass a bottom bound. paint then draws the visible ones in
 * camera-translated world coordinates. Kind 2 also drains over time, dropping elements each second
 * until none are left, and then unregisters itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleSystem extends ScreenObject {
    private static String stringConstantA;
    /**
     * Loop bound for update and paint; kept equal to particles.size() after every removal.
     */
    private int particleCount;
    private Vector particles;
    /**
     * Shared by all instances: its baseline is intConstants[3], a gust raises it, and it decays
     * back once windTimer reaches zero.
     */
    private static int windOffset;
    /**
     * Loaded on first use by kind 1 and kept for every later instance.
     */
    private static TileSheet spriteSheet;
    /**
     * For kind 2, the number of seconds after startTime that must pass before the next batch of
     * particles is removed; it grows by intConstants[2] per batch.
     */
    public int spawnTimer;
    /**
     * Chosen once per class load and multiplied by windOffset in the horizontal drift of kinds 1
     * to 3.
     */
    private static int windSpeed;
    private static String stringConstantB;
    private static String stringConstantC;
    private static int[] intConstants;
    /**
     * Frames left before a gust starts decaying; it counts down by one step per update.
     */
    private static int windTimer;
    /**
     * Wall-clock seconds at construction, compared with the current time by the kind 2 drain.
     */
    private int startTime;
    private static int opaqueCheck;
    /**
     * Unlike spriteSheet, this sheet is reloaded every time a kind 3 system is constructed.
     */
    private static TileSheet effectSheet;
    private byte kind = (byte)ParticleSystem.intConstants[0];

    static {
        initStringConstants();
        initIntConstants();
        // These lines index intConstants, so they must run after both init calls.
        windOffset = intConstants[3];
        windSpeed = MathUtil.chance(intConstants[2], intConstants[11]);
    }

    public ParticleSystem(int type, int size) {
        particleCount = intConstants[0];
        particles = new Vector<Level>();
        kind = (byte)type;
        // A base count from size, which a different factor replaces when cellSize equals
        // intConstants[2]; kinds 0, 1 and 3 then override it, so only kind 2 keeps a size-based
        // count.
        particleCount = size * intConstants[1];
        if (ScreenBase.cellSize == intConstants[2]) {
            particleCount = size * intConstants[3];
        }
        startTime = (int)(System.currentTimeMillis() / 1000L);
        switch (type) {
            case 0:
                // Scales with screen area: screen width times height divided by intConstants[4],
                // plus intConstants[5].
                particleCount = Game.screenWidth * Game.screenHeight / intConstants[4] + intConstants[5];
                break;
            case 1:
                particleCount = intConstants[6];
                if (spriteSheet == null) {
                    // Sheets are read only while the effects pack is open, and the pack is
                    // released right after loading.
                    PackedResources.open(StringTable.effectsPack);
                    spriteSheet = TileSheet.load(stringConstantB, intConstants[7] * ScreenBase.cellSize, intConstants[1] * ScreenBase.cellSize);
                    PackedResources.release();
                }
                break;
            case 3:
                particleCount = Game.screenWidth * Game.screenHeight / intConstants[4];
                PackedResources.open(StringTable.effectsPack);
                effectSheet = TileSheet.load(stringConstantC, intConstants[3] * ScreenBase.cellSize, intConstants[3] * ScreenBase.cellSize);
                PackedResources.release();
                break;
            default:
                break;
        }
        for (int k = intConstants[0]; k < particleCount; k++) {
            Level z;
            ((Drawable)(z = new Level(intConstants[0], (Camera.getInstance().cameraY - (Game.screenHeight << intConstants[2]) + MathUtil.randomInt(Game.screenHeight << intConstants[2])) * intConstants[1]))).posX = (-Game.screenWidth / intConstants[8] + MathUtil.randomInt(WorldMap.mapWidth * WorldMap.cellSizeValue + Game.screenWidth)) * intConstants[1];
            // offsetY acts as a depth layer that sets fall speed, parallax and sprite row; its
            // range narrows when type is intConstants[9] or kind is intConstants[8].
            if (type != intConstants[9] && kind != intConstants[8]) {
                z.offsetY = MathUtil.randomInt(intConstants[10]);
            } else {
                z.offsetY = MathUtil.randomInt(intConstants[9]);
            }
            // score is the animation length in steps, and initialLevel starts at a random step
            // below it so particles do not animate in step with each other.
            z.score = intConstants[7] + (MathUtil.randomInt(intConstants[9]) << intConstants[8]);
            z.speed = MathUtil.chance(intConstants[11], intConstants[2]);
            z.initialLevel = MathUtil.randomInt(z.score);
            z.mode = (byte)MathUtil.randomInt(intConstants[12]);
            particles.addElement(z);
        }
        // For this type, an exchange sort puts particles in ascending offsetY, and paint draws
        // them in vector order. Assigning z = z1 after a swap keeps z as the current minimum for
        // slot i.
        if (type == intConstants[8]) {
            for (int i = intConstants[0]; i < particles.size() - intConstants[2]; i++) {
                Level z = (Level)particles.elementAt(i);
                for (int j = i + intConstants[2]; j < particles.size(); j++) {
                    Level z1 = (Level)particles.elementAt(j);
                    if (z.offsetY > z1.offsetY) {
                        particles.setElementAt(z, j);
                        particles.setElementAt(z1, i);
                        z = z1;
                    }
                }
            }
        }
    }

    private static void initIntConstants() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        String s;
        int count = (s = stringConstantA).length() / 4;
        intConstants = new int[count];
        for (int k = 0; k < count; k++) {
            intConstants[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8 | s.charAt(k * 4 + 3);
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        Game.drawBackground(graphics);
        // The translation makes world coordinates map onto the screen for all kinds below.
        graphics.translate(-Camera.getInstance().cameraX, -Camera.getInstance().cameraY);
        switch (kind) {
            case 0:
                Graphics canvas = graphics;
                ParticleSystem system = this;
                graphics.setColor(intConstants[13]);
                for (int i = intConstants[0]; i < system.particleCount; i++) {
                    Level z = (Level)system.particles.elementAt(i);
                    int offset = intConstants[8] - z.offsetY;
                    // Each particle is a one-column rect, taller for higher offsetY. The cameraX
                    // term shifts layers by different amounts, giving a parallax effect that
                    // depends on depth.
                    canvas.fillRect(Camera.getInstance().cameraX * offset * intConstants[12] / intConstants[14] + z.posX / intConstants[1], z.posY / intConstants[1], intConstants[2], z.offsetY + intConstants[2]);
                }
                return;
            case 1:
                canvas = graphics;
                system = this;
                for (int i = intConstants[0]; i < system.particleCount; i++) {
                    Level z;
                    // Culls only on the left, right and top edges; the sprite frame is
                    // initialLevel / (score / intConstants[10]).
                    if (((Drawable)(z = (Level)system.particles.elementAt(i))).posX * ScreenBase.cellSize / intConstants[1] > Camera.getInstance().cameraX && z.posX * ScreenBase.cellSize / intConstants[1] < Camera.getInstance().cameraX + Game.screenWidth && z.posY * ScreenBase.cellSize / intConstants[1] > Camera.getInstance().cameraY) {
                        spriteSheet.drawRowClipped(z.initialLevel / (z.score / intConstants[10]), z.posX * ScreenBase.cellSize / intConstants[1], z.posY * ScreenBase.cellSize / intConstants[1], intConstants[0], intConstants[9], canvas);
                    }
                }
                return;
            case 2:
                // When depth equals intConstants[11], no tile sheet is looked up and nothing is
                // drawn.
                if (depth == intConstants[11]) {
                    return;
                }
                SpriteSheet sheet = ItemStore.findTileById(depth);
                for (int i = intConstants[0]; i < particleCount; i++) {
                    Level z = (Level)particles.elementAt(i);
                    Level z1 = z;
                    // The frame counter advances on every paint, but it wraps to zero only for
                    // particles that are on screen and have a sheet.
                    z.count += intConstants[2];
                    // Unlike kinds 1 and 3, this kind also culls the bottom edge, using
                    // viewHeight.
                    if (z1.posX * ScreenBase.cellSize / intConstants[1] > Camera.getInstance().cameraX && z1.posX * ScreenBase.cellSize / intConstants[1] < Camera.getInstance().cameraX + Game.screenWidth && z1.posY * ScreenBase.cellSize / intConstants[1] > Camera.getInstance().cameraY && z1.posY * ScreenBase.cellSize / intConstants[1] < Camera.getInstance().cameraY + Game.viewHeight) {
                        if (sheet != null) {
                            if (z1.count >= sheet.frameIndices.length) {
                                z1.count = intConstants[0];
                            }
                            sheet.drawFrame(graphics, z1.posX / intConstants[1], z1.posY / intConstants[1], z1.count);
                        }
                        z1.mode += intConstants[2];
                        if (z1.mode >= intConstants[12]) {
                            z1.mode = (byte)intConstants[0];
                        }
                    }
                }
                return;
            case 3:
                for (int i = intConstants[0]; i < particleCount; i++) {
                    Level z;
                    if (((Drawable)(z = (Level)particles.elementAt(i))).posX * ScreenBase.cellSize / intConstants[1] > Camera.getInstance().cameraX && z.posX * ScreenBase.cellSize / intConstants[1] < Camera.getInstance().cameraX + Game.screenWidth && z.posY * ScreenBase.cellSize / intConstants[1] > Camera.getInstance().cameraY) {
                        // The sprite row is intConstants[8] - offsetY, so each depth layer uses
                        // its own row.
                        effectSheet.drawRow(intConstants[8] - z.offsetY, z.posX * ScreenBase.cellSize / intConstants[1], z.posY * ScreenBase.cellSize / intConstants[1], intConstants[0], graphics);
                    }
                }
                break;
            default:
                break;
        }
    }

    private static void initStringConstants() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        stringConstantB = decryptString(new byte[]{});
        stringConstantC = decryptString(new byte[]{});
        // stringConstantA must be decoded here before initIntConstants reads it, which is why the
        // static block calls this first.
        stringConstantA = decryptString(new byte[]{});
    }

    @Override
    public final void update() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        int roll = intConstants[2];
        // On one frame in every intConstants[15], roll takes a random value; only a roll of 0
        // starts a gust.
        if (Game.frameCount % intConstants[15] == intConstants[9]) {
            roll = MathUtil.randomInt(intConstants[16]);
        }
        // A new gust starts only when the wind is at its baseline, so gusts never stack.
        if (roll == 0 && windOffset == intConstants[3]) {
            windOffset = intConstants[3] + MathUtil.randomInt(intConstants[12]);
            windTimer = intConstants[5] + MathUtil.randomInt(intConstants[17]);
        }
        if (windTimer > 0) {
            windTimer -= intConstants[2];
        }
        // After the timer runs out, the offset drops by one step on selected frames until it is
        // back at baseline.
        if (windTimer == 0 && windOffset > intConstants[3] && Game.frameCount % intConstants[10] == intConstants[8]) {
            windOffset -= intConstants[2];
        }
        switch (kind) {
            case 0:
                ParticleSystem system = this;
                for (int i = intConstants[0]; i < system.particleCount; i++) {
                    Level z = (Level)system.particles.elementAt(i);
                    Level z1 = z;
                    // Fall speed grows with offsetY, so deeper layers move at different rates.
                    z.posY += (z1.offsetY + intConstants[2]) * intConstants[16] + (intConstants[9] - z1.offsetY) * intConstants[9];
                    z1.timer += intConstants[2];
                    z1.posX += z1.offsetY + intConstants[2] << intConstants[8];
                    // Kind 0's bottom bound follows the camera, while the other kinds use the
                    // map's height.
                    if (z1.posY / intConstants[1] > Camera.getInstance().cameraY + Game.screenHeight - (intConstants[10] - z1.offsetY) * intConstants[5]) {
                        system.recycleParticle(z1);
                    }
                    int offsetFactor = intConstants[8] - z1.offsetY;
                    int shift = Camera.getInstance().cameraX * offsetFactor * intConstants[12] / intConstants[14];
                    // Wraps a particle by a screen width plus a margin once its parallax-shifted
                    // position leaves the view on either side, so the field covers the view
                    // without respawning.
                    if (z1.posX / intConstants[1] + shift < Camera.getInstance().cameraX - intConstants[1]) {
                        z1.posX += (Game.screenWidth + intConstants[12]) * intConstants[1];
                    }
                    if (z1.posX / intConstants[1] + shift > Camera.getInstance().cameraX + Game.screenWidth + intConstants[1]) {
                        z1.posX -= (Game.screenWidth + intConstants[12]) * intConstants[1];
                    }
                }
                return;

            case 1:
                system = this;
                for (int i = intConstants[0]; i < system.particleCount; i++) {
                    Level z = (Level)system.particles.elementAt(i);
                    Level z1 = z;
                    z.posY += intConstants[1];
                    // Horizontal drift is the particle's own speed plus the shared wind; the
                    // animation step wraps at score.
                    z1.posX += z1.speed * intConstants[1] + windOffset * windSpeed;
                    z1.initialLevel += intConstants[2];
                    if (z1.initialLevel >= z1.score) {
                        z1.initialLevel = intConstants[0];
                    }
                    if (z1.posY / intConstants[1] > WorldMap.mapRows * WorldMap.cellSizeValue - (intConstants[10] - z1.offsetY) * intConstants[12]) {
                        system.recycleParticle(z1);
                    }
                }
                return;

            case 2:
                // Once per elapsed second past spawnTimer, intConstants[3] particles are taken
                // from the front. If the vector empties partway, the system unregisters and stops
                // updating.
                if (System.currentTimeMillis() / 1000L - startTime > spawnTimer) {
                    spawnTimer += intConstants[2];
                    for (int i = intConstants[0]; i < intConstants[3]; i++) {
                        particles.removeElementAt(intConstants[0]);
                        particleCount = particles.size();
                        if (particleCount == 0) {
                            unregister();
                            return;
                        }
                    }

                }
                system = this;
                for (int i = intConstants[0]; i < system.particleCount; i++) {
                    Level z = (Level)system.particles.elementAt(i);
                    Level z1 = z;
                    z.posY += (z1.offsetY + intConstants[8]) * intConstants[3];
                    z1.posX += (z1.offsetY + intConstants[2] << intConstants[2]) + windOffset * windSpeed;
                    if (z1.posY / intConstants[1] > WorldMap.mapRows * WorldMap.cellSizeValue - (intConstants[10] - z1.offsetY) * intConstants[12]) {
                        system.recycleParticle(z1);
                    }
                }
                return;

            case 3:
                system = this;
                for (int i = intConstants[0]; i < system.particleCount; i++) {
                    Level z = (Level)system.particles.elementAt(i);
                    Level z1 = z;
                    z.posY += (z1.offsetY + intConstants[10]) * intConstants[9];
                    z1.posX += (z1.offsetY + intConstants[2] << intConstants[2]) + windOffset * windSpeed;
                    if (z1.posY / intConstants[1] > WorldMap.mapRows * WorldMap.cellSizeValue - (intConstants[10] - z1.offsetY) * intConstants[12]) {
                        system.recycleParticle(z1);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void recycleParticle(Level z) {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        // When enabled is set, spent particles are removed for good, and the system unregisters
        // once none remain; otherwise the particle respawns at a random spot near the top of the
        // view.
        if (enabled) {
            particles.removeElement(z);
            particleCount = particles.size();
            if (particles.size() == 0) {
                super.unregister();
                return;
            }
        } else {
            z.posY = (Camera.getInstance().cameraY - Game.topMargin + MathUtil.randomInt(Game.screenHeight << intConstants[2])) * intConstants[1];
            z.posX = (-Game.screenWidth / intConstants[8] + MathUtil.randomInt(WorldMap.mapWidth * WorldMap.cellSizeValue + Game.screenWidth)) * intConstants[1];
        }
    }

    /**
     * The last two bytes of data hold a 16-bit checksum (hash times 31, kept to 16 bits) of the
     * unmixed bytes; a mismatch or a failed UTF-8 decode gives an empty string.
     */
    private static String decryptString(byte[] data) {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        int len = data.length - 2;
        byte[] plain = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            plain[i] = (byte)((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < len; j++) {
            checksum = checksum * 31 + (plain[j] & 0xff) & 0xffff;
        }
        if (checksum != ((data[len] & 0xff) << 8 | data[len + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void unregister() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        super.unregister();
    }
}

/*
 * Map sprite for an item that travels to a destination, bobs while drawn, and can rise off the map
 * or drop onto it. setTarget and moveTo set the start, destination, height, velocity and phase.
 * update then advances that phase once per tick, easing the position toward targetX2/targetY2,
 * changing height, and removing the sprite from WorldMap when a flight or a rise ends. paint draws
 * WorldMap.backgroundImage at the ground position and then either an item frame or a cached page
 * image, lifted by height and shifted by the bob offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FlyingItem extends Sprite {
    public int targetX2;
    public int targetY2;
    public byte kind5;
    public short spriteId;
    public int delay;
    private byte bounceStep = (byte)constants[0];
    private byte bounceOffset;
    private byte bounceDir;
    private byte velocity;
    private short height;
    /**
     * Selects the update branch: 0 and 1 fly toward the target, 3 rises until removed, and 4 falls
     * while height is positive.
     */
    private byte phase;
    private static String encodedConstants;
    private static int[] constants;
    private static int opaqueSeed;

    public FlyingItem() {
        this.alpha = (byte)constants[1];
    }

    private static void initStrings() {
        int opaqueSeed_ = opaqueSeed;

        encodedConstants = decodeString(new byte[] {});
    }

    static {
        initStrings();
        initConstants();
    }

    private static String decodeString(byte[] data) {
        int opaqueSeed_ = opaqueSeed;

        int len = data.length - 2;
        byte[] decoded = new byte[len];

        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) (
                (
                    ((data[i] & 0xFF)
                    ^ ((i * 13) & 0xFF)
                    ^ ((key[(i * 7 + 3) & 0x0F]) & 0xFF))
                    - (key[i & 0x0F] & 0xFF)
                )
                    & 0xFF
            );
        }

        // The last two bytes hold a checksum of the decoded text
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }

        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public FlyingItem(byte kind, short spriteId, int delay) {
        this.delay = delay;
        this.alpha = (byte)constants[1];
        this.kind5 = kind;
        this.spriteId = spriteId;
        this.bounceDir = (byte)constants[2];
        SpriteBase item;
        // Depth comes from the sprite region height only when the item's frame index lies inside
        // spriteRegions; otherwise the inherited depth stays.
        if ((item = ItemStore.getItem(this.spriteId)).frameIndex < ItemStore.spriteRegions.length) {
            this.depth = ItemStore.spriteRegions[item.frameIndex].height;
        }

        this.bounceOffset = (byte)MathUtil.randomInt(constants[3]);
    }

    public final void setTarget(int entityId) {
        int opaqueSeed_ = opaqueSeed;
        Drawable entity;
        // If no entity has this id, the item keeps its position and gets phase constants[7]; both
        // paths reset height, and velocity is set afterwards.
        if ((entity = WorldMap.findEntityById(entityId)) != null) {
            this.targetX2 = entity.posX;
            this.targetY2 = entity.posY;
            this.phase = (byte)constants[0];
            this.height = (short)constants[2];
        } else {
            this.height = (short)constants[2];
            this.phase = (byte)constants[7];
        }

        this.velocity = (byte)constants[10];
    }

    public final void moveTo(int entityId, short x, short y) {
        int opaqueSeed_ = opaqueSeed;
        Drawable entity;
        // An id equal to constants[11] means no source entity, so the item is placed straight at
        // (x, y).
        if (entityId == constants[11]) {
            this.posX = x;
            this.posY = y;
            this.phase = (byte)constants[4];
        } else if ((entity = WorldMap.findEntityById(entityId)) != null) {
            this.posX = entity.posX;
            this.posY = entity.posY;
            this.phase = (byte)constants[2];
            this.velocity = (byte)constants[10];
            this.height = (short)constants[2];
        } else {
            this.phase = (byte)constants[6];
            this.posX = x;
            this.posY = y;
            this.height = (short)constants[12];
            this.velocity = (byte)constants[2];
        }

        // The destination is (x, y) on every path, so in the entity case the item flies from that
        // entity to the point.
        this.targetX2 = x;
        this.targetY2 = y;
    }

    @Override
    public final void paint(Graphics graphics) {
        int opaqueSeed_ = opaqueSeed;
        graphics.drawImage(WorldMap.backgroundImage, this.posX, this.posY + constants[0], constants[9]);
        if (this.kind5 == 0) {
            // Drawn y is posY plus bounceOffset/constants[3] minus height; for example posY 100,
            // height 8 and a quotient of 1 draw at 93.
            ItemStore.getItem(this.spriteId).renderWithState(graphics, this.posX, this.posY + this.bounceOffset / constants[3] - this.height, constants[2], constants[9]);
        } else {
            this.depth = (short)(ItemStore.touchPageCache(this.spriteId).height + constants[3]);
            ItemStore.drawCachedImage(graphics, this.spriteId, this.posX, this.posY + this.bounceOffset / constants[3] - this.height, constants[9]);
        }

        // bounceOffset grows by the fixed bounceStep, and bounceDir only flips sign once the
        // magnitude reaches constants[3].
        this.bounceOffset += this.bounceStep;
        if (MathUtil.abs(this.bounceOffset) >= constants[3]) {
            this.bounceDir = (byte)(-this.bounceDir);
        }

    }

    @Override
    public final void update() {
        int opaqueSeed_ = opaqueSeed;
        switch (this.phase) {
            case 0:
            case 1:
                // The arithmetic shift moves a fraction of the remaining gap each tick, so a gap
                // of 40 with a shift of 2 moves 10. Small positive gaps move 0 and small negative
                // gaps move -1, so the snap below finishes the trip.
                this.posX += (short)(this.targetX2 - this.posX >> constants[4]);
                this.posY += (short)(this.targetY2 - this.posY >> constants[4]);
                // While velocity is at least constants[5], height climbs by it and velocity drops
                // by constants[0] each tick.
                if (this.velocity >= constants[5]) {
                    this.height += this.velocity;
                    this.velocity -= constants[0];
                }
                // Flight continues while both axes are at least constants[6] away or height is
                // above constants[0]. Once either axis is close and height is low, the item snaps
                // to the target.
                if (MathUtil.abs(this.posX - this.targetX2) >= constants[6] && MathUtil.abs(this.posY - this.targetY2) >= constants[6] || this.height > constants[0]) {
                    return;
                }
                this.posX = this.targetX2;
                this.posY = this.targetY2;
                this.height = (short)constants[2];
                this.velocity = (byte)constants[2];
                // Only the phase equal to constants[0] is removed on arrival; either way the phase
                // then becomes constants[4].
                if (this.phase == constants[0]) {
                    WorldMap.removeMapObject(this);
                }
                this.phase = (byte)constants[4];
                return;
            case 3:
                // Rises by constants[7] per tick and is removed once height passes constants[8].
                this.height += constants[7];
                if (this.height > constants[8]) {
                    WorldMap.removeMapObject(this);
                    return;
                }
                break;
            case 4:
                // Falls with velocity growing by constants[0] per tick until height is zero or
                // below, then rests at height constants[2] with phase constants[4].
                if (this.height > 0) {
                    this.height -= this.velocity;
                    this.velocity += constants[0];
                    return;
                }

                this.height = (short)constants[2];
                this.phase = (byte)constants[4];
                break;
            default:
                break;
        }

    }

    private static void initConstants() {
        int opaqueSeed_ = opaqueSeed;

        // Each constant is packed into four chars
        String encoded = encodedConstants;
        int count = encoded.length() / 4;
        constants = new int[count];

        for (int i = 0; i < count; i++) {
            int idx = i * 4;
            constants[i] = (encoded.charAt(idx)     << 24)
                        | (encoded.charAt(idx + 1) << 16)
                        | (encoded.charAt(idx + 2) << 8)
                        |  encoded.charAt(idx + 3);
        }
    }
}

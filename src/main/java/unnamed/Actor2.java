/*
 * Monster subclass that alternates between heading for the shared origin point and wandering to
 * random grid-aligned spots. Static setup decodes a packed constant table and seeds the shared
 * level and mode from it, and every instance reads these statics. pickWaypoint chooses the
 * destination from the enabled flag. resetMovement switches an enabled actor off once it comes
 * within range of origin and reports its kind to GameScreen. idleUpdate switches it back on
 * depending on mode and alive.
 */
package unnamed;

public final class Actor2 extends Monster {

    public static Point3 origin;

    /**
     * Shared by all instances; each constructor call adds constants[1] to it, wrapping within the
     * byte range.
     */
    public static byte level;
    private static String encodedConstants;
    public static short mode;
    private static int[] constants;
    private static int opaqueSeed;

    public Actor2() {
    }

    public Actor2(int id, byte type) {
        super(constants[0], constants[0], id, type);
        level = (byte)(level + constants[1]);
    }

    private static void initConstants() {
        int opaqueSeed_ = opaqueSeed;

        // Each constant is packed into four chars
        String encoded = encodedConstants;
        int count = encoded.length() / 4;
        constants = new int[count];

        for (int i = 0; i < count; i++) {
            int idx = i * 4;
            // Big-endian: the first char lands in the top byte, so chars 0, 0, 1, 2 give 258;
            // chars left over beyond a multiple of four are dropped.
            constants[i] = (encoded.charAt(idx)     << 24)
                        | (encoded.charAt(idx + 1) << 16)
                        | (encoded.charAt(idx + 2) << 8)
                        |  encoded.charAt(idx + 3);
        }
    }

    private static void initStrings() {
        int opaqueSeed_ = opaqueSeed;

        encodedConstants = decodeString(new byte[] {});
    }

    static {
        // Order matters: initConstants parses the string that initStrings stores, and the two
        // assignments below read the parsed table.
        initStrings();
        initConstants();
        level = (byte)constants[0];
        mode = (short)constants[9];
    }

    private static String decodeString(byte[] data) {
        int opaqueSeed_ = opaqueSeed;

        int len = data.length - 2;
        byte[] decoded = new byte[len];

        byte[] key = new byte[]{};
        for (int i = 0; i < len; i++) {
            // Each payload byte is XORed with the low byte of i*13 and with one key byte, then has
            // a second key byte subtracted modulo 256; both key indexes wrap at 16.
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

    @Override
    public final void resetMovement() {
        int opaqueSeed_ = opaqueSeed;
        if (!this.enabled && MathUtil.randomSlot(constants[6]) == 0) {
            this.delayTicks = constants[13];
        }

        // Coming within constants[14] of origin resets the flags and the delay, then passes mode
        // and this actor's kind on; the base movement reset below runs in every case.
        if (this.enabled && MathUtil.distance(origin.x, origin.y, this.posX, this.posY) < constants[14]) {
            this.enabled = constants[0] != 0;
            this.alive = constants[0] != 0;
            this.delayTicks = constants[13];
            GameScreen.getInstance();
            GameScreen.tryUseItem(mode, this.kind);
        }

        super.resetMovement();
    }

    @Override
    public final void pickWaypoint() {
        int opaqueSeed_ = opaqueSeed;

        if (this.enabled) {
            this.speed = constants[6];
            this.target = origin;
        } else {
            // Wandering targets are offset from (constants[10], constants[3]) by random counts
            // shifted left by constants[6], so they fall on a grid of that power of two.
            this.target = new Point3(constants[10] + (MathUtil.randomInt(constants[11]) << constants[6]), constants[3] + (MathUtil.randomInt(constants[12]) << constants[6]));
        }

    }

    @Override
    public final void onDeath() {
        int opaqueSeed_ = opaqueSeed;
        this.setTarget((GameScreen.playerLevel + constants[2]) * constants[3] + (MathUtil.randomInt((WorldMap.mapWidth - GameScreen.mapWidthCells - GameScreen.playerLevel - constants[4]) * constants[5]) << constants[6]), constants[7] + (MathUtil.randomInt(constants[8]) << constants[6]));
    }

    @Override
    public final void clearState() {
        int opaqueSeed_ = opaqueSeed;
        this.target = new Point3();
        this.pickWaypoint();
    }

    @Override
    public final void idleUpdate() {
        int opaqueSeed_ = opaqueSeed;
        // mode starts as constants[9] narrowed to short, so this branch is taken until mode is
        // reassigned, provided the value fits in a short.
        if (mode == constants[9]) {
            this.enabled = constants[0] != 0;
        } else if (this.alive && !this.enabled) {
            this.enabled = constants[1] != 0;
        }

    }
}

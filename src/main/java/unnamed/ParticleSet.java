/*
 * Holds a burst of config[0] particles in parallel arrays of position, kind, direction and alpha,
 * plus the start point they share. The constructor seeds each particle, taking every size and seed
 * value from config, which is decoded from packed text at class load.
 */
package unnamed;

public final class ParticleSet {
    int[] xs;
    int[] ys;
    int startX;
    int startY;
    byte[] kinds;
    byte[] dirs;
    byte[] alphas;
    private static int[] config;
    private static int opaque;
    private static String encodedText;
    static {
        initText();
        initConfig();
    }

    public ParticleSet(Sprite owner, int x, int y) {
        this.startX = x;
        this.startY = y;
        // All five arrays share length config[0], so one index addresses one particle.
        this.xs = new int[config[0]];
        this.ys = new int[config[0]];
        this.kinds = new byte[config[0]];
        this.dirs = new byte[config[0]];
        this.alphas = new byte[config[0]];
        // Entries below config[1] keep Java's zero defaults. xs is never seeded here, so every
        // particle starts at x offset 0.
        for (int index = config[1]; index < config[0]; index++) {
            this.kinds[index] = (byte) MathUtil.randomInt(config[2]);
            // Particles are staggered along y. Particle 3 starts at -3 * config[3], one config[3]
            // step beyond particle 2.
            this.ys[index] = -index * config[3];
            // The direction is config[5] when randomInt(config[4]) returns 0, and config[6]
            // otherwise.
            this.dirs[index] = (byte) (MathUtil.randomInt(config[4]) == 0 ? config[5] : config[6]);
            this.alphas[index] = (byte) config[7];
        }
    }

    private static void initText() {
        if (opaque != opaque) {
            int value = opaque;
        }
        byte[] data = new byte[] {
        };
        encodedText = decodeText(data);
    }

    private static void initConfig() {
        if (opaque != opaque) {
            int value = opaque;
        }
        String text = encodedText;
        // Trailing chars short of a group of four are ignored.
        int count = text.length() / 4;
        config = new int[count];
        // Each value is packed into four chars, most significant first.
        for (int index = 0; index < count; index++) {
            config[index] = text.charAt(index * 4) << 24 | text.charAt(index * 4 + 1) << 16 | text.charAt(index * 4 + 2) << 8 | text.charAt(index * 4 + 3);
        }
    }

    private static String decodeText(byte[] data) {
        if (opaque != opaque) {
            int value = opaque;
        }
        byte[] key = {};
        int length = data.length - 2;
        byte[] plain = new byte[length];
        for (int index = 0; index < length; index++) {
            plain[index] = (byte) ((data[index] & 0xFF ^ (index * 13 & 0xFF) ^ key[index * 7 + 3 & 15] & 0xFF) - (key[index & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            checksum = checksum * 31 + (plain[index] & 255) & 0xFFFF;
        }
        // The last two bytes carry the checksum of the decoded text.
        int expected = (data[length] & 0xFF) << 8 | data[length + 1] & 0xFF;
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

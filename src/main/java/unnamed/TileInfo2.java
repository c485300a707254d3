/*
 * Plain data holder for one tile: image name, width, slot and layer, plus a delay drawn at random
 * for each instance. The static block decodes a built-in byte blob into numberPool before any
 * instance exists, because the delay initializer uses numberPool[0] as the bound for
 * MathUtil.randomInt.
 */
package unnamed;

public final class TileInfo2 {
    public String imageName;
    public short width;
    public byte slot;

    private static int[] numberPool;
    private static String numberPoolSource;

    /**
     * Drawn anew for each instance, so tiles built together get independent delays.
     */
    public int delay = MathUtil.randomInt(TileInfo2.numberPool[0]);
    // Always equal to itself, so the guards that compare it never run.
    private static int opaqueGuard;

    public byte layer;


    // Packs every four chars of the pool string into one int.
    private static void initNumberPool()
	{
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        String pool = numberPoolSource;
        // Leftover chars beyond a multiple of four are dropped; 10 chars give 2 entries.
        int count = pool.length() / 4;
        numberPool = new int[count];
        for (int i = 0; i < count; i++) {
            numberPool[i] = pool.charAt(i * 4) << 24 | pool.charAt(i * 4 + 1) << 16 | pool.charAt(i * 4 + 2) << 8
                    | pool.charAt(i * 4 + 3);
        }
    }

    private static void initStrings()
	{
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // Six bytes: the first four are payload and the last two, with index 4 left at its default
        // 0, form the checksum.
        byte[] encoded = new byte[6];
        encoded[0] = 100;
        encoded[1] = -86;
        encoded[2] = -23;
        encoded[3] = -114;
        encoded[5] = 9;
        numberPoolSource = decodeString(encoded);
	}


    // Decodes a string blob; its last two bytes hold a 16-bit checksum of the decoded text.
    private static String decodeString(byte[] data)
	{
        if (opaqueGuard != opaqueGuard) {
            int guard = opaqueGuard;
        }
        // The last two bytes are the checksum, so only data.length - 2 bytes are decoded.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits; bytes 1 then 2 give 1, then 1*31+2 = 33.
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        // The checksum is compared big-endian; a mismatch returns "", which leaves numberPool with
        // zero entries.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
	}

    static {
        // initStrings must run first, because initNumberPool reads the numberPoolSource it sets.
        initStrings();
        initNumberPool();
    }


}

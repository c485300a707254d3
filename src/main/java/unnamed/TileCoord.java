/*
 * Holds three byte fields. The four-argument constructor copies typeId and level and sets flag
 * from the first packed constant. Its static block decodes a six-byte array and packs the
 * resulting chars into intTable.
 */
package unnamed;

public final class TileCoord {
    public byte typeId;
    public byte flag;
    public byte level;

    public TileCoord() {
    }

    // The second and third arguments are ignored; flag always takes the packed default.
    public TileCoord(byte typeId, byte flag, byte reserved, byte level) {
        this.typeId = typeId;
        this.flag = (byte)intTable[0];
        this.level = level;
    }

    private static int opaqueGuard;

    // Packs four chars of packedText into each int.
    private static void initIntTable() {
        String packed = packedText;
        intTable = new int[packed.length() / 4];
        for (int i = 0; i < intTable.length; ++i) {
            intTable[i] = ((packed.charAt(i * 4) << 24) | (packed.charAt(i * 4 + 1) << 16) | (packed.charAt(i * 4 + 2) << 8) | packed.charAt(i * 4 + 3));
        }
    }

    private static int[] intTable;
    private static void initPackedText() {
        // Four encoded bytes plus a two-byte check; the int count follows the decoded char count
        // at four chars per int, not the byte count.
        byte[] encoded = new byte[] {30, -58, -101, 126, 0, 0};
        packedText = decodeString(encoded);
    }

    private static String packedText;
    static { initPackedText(); initIntTable(); }
    private static String decodeString(byte[] payload) {
        // Always false; never runs.
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        byte[] key = new byte[] {};
        int len = payload.length - 2;
        byte[] data = new byte[len];
        for (int idx = 0; idx < len; ++idx) {
            int encKey = key[(idx * 7 + 3) & 15] & 0xFF;
            int encoded = payload[idx] & 0xFF;
            encoded ^= (idx * 13) & 0xFF;
            encoded ^= encKey;
            encoded -= (key[idx & 15] & 0xFF);
            data[idx] = (byte) (encoded & 0xFF);
        }
        int check = 0;
        for (int idx = 0; idx < len; ++idx) {
            check = (check * 31 + (data[idx] & 0xFF)) & 0xFFFF;
        }
        // The check is read big-endian, with the high byte at len and the low byte at len + 1.
        int expected = ((payload[len] & 0xFF) << 8) | (payload[len + 1] & 0xFF);
        if (check != expected) return "";
        try {
            // Any UTF-8 conversion failure falls back to the empty string.
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

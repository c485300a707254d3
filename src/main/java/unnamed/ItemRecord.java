/*
 * Holds one mutable item entry, with an icons array sized from config, and offers a linear lookup
 * of entries by id in a Vector. The static block decodes config from packed text at class load,
 * before any instance exists.
 */
package unnamed;

import java.util.Vector;

public final class ItemRecord {
    public short id;
    public byte kind;
    public short tier;
    public String name = "";
    public int count;
    /**
     * config is already set here, because the static block runs before any instance is built.
     */
    public int[] icons = new int[config[0]];
    private static int[] config;
    private static int opaque;
    private static String encodedText;
    static {
        // Order matters, because initConfig unpacks what initText stores.
        initText();
        initConfig();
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
        // On a mismatch config ends up empty, since zero chars give zero values.
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static ItemRecord find(Vector records, int code) {
        if (opaque != opaque) {
            int value = opaque;
        }
        int size = records.size();
        // Scans from config[1] to the end and returns the first match, or null. Every element in
        // that range must be an ItemRecord or the cast throws. id is a short widened to int, so
        // codes outside the short range never match.
        for (int index = config[1]; index < size; index++) {
            ItemRecord record;
            if ((record = (ItemRecord) records.elementAt(index)).id == code) {
                return record;
            }
        }
        return null;
    }
}

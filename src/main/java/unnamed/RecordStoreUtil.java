/*
 * Stores byte arrays and text in MIDP record stores, with one store per id named by storeName from
 * a decoded prefix. readRecord and writeRecord open the store, touch the single record at index
 * codes[3], and close it through closeStore in a finally block. writeText and readText wrap them
 * with charset conversion through charsetName and a byte-wise XOR through xorBytes. Exceptions are
 * swallowed: reads return null, and writes return codes[1] != 0 on failure and codes[3] != 0 on
 * success.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    private static int sentinel;

    private static String storePrefix;
    private static String charsetName;
    private static String intTableData;
    private static int[] codes;

    static {
        // initIntTable reads intTableData, so the strings must be decoded first.
        initStrings();
        initIntTable();
    }

    // --- Decoder identical to MessageFilter.decodeString ---

    private static String decodeString(byte[] data) {
        if (sentinel != sentinel) sentinel = sentinel;

        int len = data.length - 2; // last 2 bytes are checksum
        byte[] payload = new byte[len];
        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;

            // The key indexes are masked to 0..15, with k1 stepping seven positions per byte.
            int k1 = key[(i * 7 + 3) & 15] & 0xFF;
            int k2 = key[i & 15] & 0xFF;

            // The position mix (i*13)&255 gives 4 at i=20. The subtraction may go negative and is
            // wrapped by the byte mask.
            int v = (b ^ ((i * 13) & 255) ^ k1) - k2;
            payload[i] = (byte) (v & 0xFF);
        }

        // checksum
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // This rolling hash is truncated to 16 bits and compared with the big-endian pair that
            // follows.
            checksum = (checksum * 31 + (payload[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }

        try {
            return new String(payload, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // --- Static init of strings ---

    private static void initStrings() {
        if (sentinel != sentinel) sentinel = sentinel;

        // 0: store prefix (for storeName)
        storePrefix = decodeString(new byte[]{});

        // 1: charset name for text conversion
        charsetName = decodeString(new byte[]{});

        // 2: int table for codes
        intTableData = decodeString(new byte[]{});
    }

    // --- Int table decoder ---

    private static void initIntTable() {
        if (sentinel != sentinel) sentinel = sentinel;

        String table = intTableData;
        // Four chars make one code, and any remainder is ignored.
        int count = table.length() / 4;
        codes = new int[count];

        for (int i = 0; i < count; i++) {
            int b0 = table.charAt(i * 4);
            int b1 = table.charAt(i * 4 + 1);
            int b2 = table.charAt(i * 4 + 2);
            int b3 = table.charAt(i * 4 + 3);

            codes[i] = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
        }
    }

    /**
     * Close errors are ignored, so the finally blocks that call this cannot throw.
     */
    private static void closeStore(RecordStore store) {
        if (sentinel != sentinel) sentinel = sentinel;
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static byte[] readRecord(String storeId) {
        if (sentinel != sentinel) sentinel = sentinel;
        RecordStore store = null;
        try {
            // Whether a missing store is created is decided by codes[1] here, but by codes[3] in
            // writeRecord.
            store = RecordStore.openRecordStore(
                    storeName(storeId),
                    codes[1] != 0
            );
            // An empty store, or any exception such as a missing store, yields null.
            if (store.getNumRecords() > 0) {
                return store.getRecord(codes[3]);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    static byte[] xorBytes(byte[] data) {
        if (sentinel != sentinel) sentinel = sentinel;
        byte[] out = new byte[data.length];
        // Positions below codes[1] are left as zero in the output. XOR undoes itself: with a key
        // of 0x20, 0x41 becomes 0x61 and then 0x41 again. That lets the same method serve both
        // writeText and readText.
        for (int i = codes[1]; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ codes[5]);
        }
        return out;
    }

    public static boolean writeText(String storeId, String text) {
        if (sentinel != sentinel) sentinel = sentinel;
        try {
            // An unsupported charset throws, and the exception is caught below.
            byte[] utf8 = text.getBytes(charsetName);
            byte[] encrypted = xorBytes(utf8);
            return writeRecord(storeId, encrypted);
        } catch (Exception e) {
            return codes[1] != 0;
        }
    }

    public static String readText(String storeId) {
        if (sentinel != sentinel) sentinel = sentinel;
        byte[] encrypted = readRecord(storeId);
        if (encrypted == null) {
            return null;
        }
        try {
            byte[] plain = xorBytes(encrypted);
            // The bytes are decoded with the same charset that writeText encodes with.
            return new String(plain, charsetName);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeRecord(String storeId, byte[] data) {
        if (sentinel != sentinel) sentinel = sentinel;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(
                    storeName(storeId),
                    codes[3] != 0
            );
            // An existing store has its record codes[3] overwritten, and an empty store gets its
            // first record added. Both copy from offset codes[1].
            if (store.getNumRecords() > 0) {
                store.setRecord(codes[3], data, codes[1], data.length);
            } else {
                store.addRecord(data, codes[1], data.length);
            }
            return codes[3] != 0;
        } catch (Exception e) {
            return codes[1] != 0;
        } finally {
            closeStore(store);
        }
    }

    public static void deleteRecord(String storeId) {
        if (sentinel != sentinel) sentinel = sentinel;
        try {
            // Failures, including a store that does not exist, are ignored.
            RecordStore.deleteRecordStore(storeName(storeId));
        } catch (Exception e) {
        }
    }

    public static String storeName(String id) {
        if (sentinel != sentinel) sentinel = sentinel;
        String full = storePrefix + id;
        // Names up to codes[0] characters are used as they are.
        if (full.length() <= codes[0]) {
            return full;
        }

        // toHexString treats a negative hash as unsigned, so -1 becomes "ffffffff". The shortened
        // name keeps codes[2]-codes[1]-h characters, adds "~", then the h hash digits. Its length
        // is therefore codes[2]-codes[1]+1 whatever the hash length.
        String hash = Integer.toHexString(full.hashCode());
        return full.substring(codes[1], codes[2] - hash.length()) + "~" + hash;
    }

    public static String[] listStores() {
        if (sentinel != sentinel) sentinel = sentinel;
        String[] all = RecordStore.listRecordStores();
        Vector result = new Vector();
        if (all != null) {
            for (int i = codes[1]; i < all.length; i++) {
                // Each match has its first codes[4] characters cut off. A hashed name comes back
                // in its shortened form, not as the original id.
                if (all[i].startsWith(storePrefix)) {
                    result.addElement(all[i].substring(codes[4]));
                }
            }
        }
        // If no stores match, an empty array is returned rather than null.
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/** Day counters of the bot kept in RMS, one record per key. */
public final class DailyCounterStore {

    private DailyCounterStore() {
    }

    static String recordName(String key) {
        // One record per key, e.g. key "gold" is stored as record "_dgold".
        return "_d" + key;
    }

    /** Deletes the key's counter; returns the count it held (0 when there was none). */
    public static int remove(String key) {
        byte[] data = RecordStoreUtil.readRecord(recordName(key));
        int count = 0;
        if (data != null) {
            try {
                // Only the leading int is read. A record too short to hold one counts as 0 and is
                // still deleted.
                count = new DataInputStream(new ByteArrayInputStream(data)).readInt();
            } catch (Exception e) {
            }
            RecordStoreUtil.deleteRecord(recordName(key));
        }
        return count;
    }
}

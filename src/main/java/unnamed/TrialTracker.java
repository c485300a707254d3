/*
 * Keeps per-key usage counters and trial settings in static fields, stores them as two byte
 * records through RecordStoreUtil, and decides whether the trial has run out by count or by time.
 * activate selects a key and reloads both records. The add methods and the run-count methods
 * change counters and write them back at once. setTrialDays and setCountLimit write the state
 * record, and updateExpiry refreshes the derived expiry. Every public method that changes a field
 * is synchronized on the class, because all mutable data is shared static state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public final class TrialTracker {

    /**
     * runCount through eventCount make up the counter record; countLimit and trialDays belong to
     * the state record.
     */
    public static int sessionCount, runCount, actionCount, errorCount, eventCount, countLimit, trialDays;
    /**
     * Set only by updateExpiry, and left empty while trialDays is not positive.
     */
    public static String expiryDate = "";
    public static String currentKey;

    private static int installCode;
    /**
     * installTime and periodStart are stored in the state record; expiryTime is derived from
     * periodStart and never stored.
     */
    private static long installTime, periodStart, expiryTime;
    /**
     * Holds the keyPos last given to activate, so that a change of position alone also forces a
     * reload.
     */
    private static int currentKeyHash;
    /**
     * Baseline for run deltas; while it equals numbers[0], updateRunCount counts nothing.
     */
    private static int lastReportedRuns;
    private static int opaqueFlag;

    private static int[] numbers;
    private static String encodedNumbers;
    private static String counterKeySuffix;
    private static String stateKeySuffix;

    private static String timeZoneId;

    /**
     * Keys whose counters were loaded since class load, used as a set with Boolean.TRUE values.
     */
    private static final Hashtable seenKeys = new Hashtable();

    static {
        // initStrings must run first because initNumbers reads encodedNumbers, and the two
        // assignments after them read numbers.
        initStrings();
        initNumbers();
        lastReportedRuns = TrialTracker.numbers[0];
        currentKeyHash = TrialTracker.numbers[0];
    }

    // Packs every four chars of the decoded string into one int.
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        String s = encodedNumbers;
        // Trailing characters beyond a multiple of four are dropped; for example, length 10 gives
        // 2 ints, and chars 'A','B','C','D' pack to 0x41424344.
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }

    static String stateKey(String key) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // listStoredKeys relies on this "_" plus key plus suffix shape to recover keys.
        return "_" + key + stateKeySuffix;
    }

    static String counterKey(String key) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        return "_" + key + counterKeySuffix;
    }

    /**
     * lastReportedRuns is updated on every call, but the records reload only when the position or
     * key differs, or when no key is set yet; counters load before state.
     */
    public static synchronized void activate(int keyPos, String key, int runs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        lastReportedRuns = runs;
        if (keyPos != currentKeyHash || currentKey == null || !currentKey.equals(key)) {
            currentKeyHash = keyPos;
            currentKey = key;
            loadCounters();
            loadState(runs);
        }
    }

    private static void loadCounters() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // With no current key nothing is read, so the counters stay at their reset values.
        byte[] data = currentKey != null
                ? RecordStoreUtil.readRecord(counterKey(currentKey)) : null;
        resetCounters();
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(
                        new ByteArrayInputStream(data));
                // The read order must match the write order in saveCounters: five ints, 20 bytes.
                // A short or bad record throws, and is then deleted and replaced by reset values.
                runCount = in.readInt();
                sessionCount = in.readInt();
                actionCount = in.readInt();
                errorCount = in.readInt();
                eventCount = in.readInt();
            } catch (Exception e) {
                RecordStoreUtil.deleteRecord(counterKey(currentKey));
                resetCounters();
            }
        }
        // Hashtable.put returns null only the first time a key is put. The first load of a key
        // since class load therefore resets three counters and saves them. The null check is
        // needed because Hashtable rejects null keys.
        if (currentKey != null && seenKeys.put(currentKey, Boolean.TRUE) == null) {
            sessionCount = TrialTracker.numbers[2];
            actionCount = TrialTracker.numbers[2];
            errorCount = TrialTracker.numbers[2];
            saveCounters();
        }
    }

    private static void resetCounters() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        runCount = TrialTracker.numbers[2];
        sessionCount = TrialTracker.numbers[2];
        actionCount = TrialTracker.numbers[2];
        errorCount = TrialTracker.numbers[2];
        eventCount = TrialTracker.numbers[2];
    }

    /**
     * Failed writes are ignored, so the fields may hold newer values than the stored record.
     */
    static void saveCounters() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        if (currentKey != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bos);
                out.writeInt(runCount);
                out.writeInt(sessionCount);
                out.writeInt(actionCount);
                out.writeInt(errorCount);
                out.writeInt(eventCount);
                RecordStoreUtil.writeRecord(counterKey(currentKey), bos.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    private static void loadState(int runs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // A missing record is treated as a fresh install. The layout is int, long, int, int, long,
        // 28 bytes, read in the order saveState writes it.
        byte[] data = currentKey != null
                ? RecordStoreUtil.readRecord(stateKey(currentKey)) : null;
        if (data == null) {
            initInstall(runs);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(
                    new ByteArrayInputStream(data));
            installCode = in.readInt();
            installTime = in.readLong();
            trialDays = in.readInt();
            countLimit = in.readInt();
            periodStart = in.readLong();
            updateExpiry();
        } catch (Exception e) {
            RecordStoreUtil.deleteRecord(stateKey(currentKey));
            initInstall(runs);
        }
    }

    /**
     * Starts a new trial: the runs value becomes installCode, and both limits take numbers[2].
     * State is saved before updateExpiry derives the expiry fields.
     */
    private static void initInstall(int runs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        installCode = runs;
        // Date.getTime gives epoch milliseconds whatever the calendar's zone, so this is the
        // current instant.
        installTime = Calendar.getInstance(TimeZone.getTimeZone(
                TrialTracker.timeZoneId)).getTime().getTime();
        trialDays = TrialTracker.numbers[2];
        countLimit = TrialTracker.numbers[2];
        periodStart = System.currentTimeMillis();
        saveState();
        updateExpiry();
    }

    static void saveState() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        if (currentKey != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bos);
                out.writeInt(installCode);
                out.writeLong(installTime);
                out.writeInt(trialDays);
                out.writeInt(countLimit);
                out.writeLong(periodStart);
                RecordStoreUtil.writeRecord(stateKey(currentKey), bos.toByteArray());
            } catch (Exception e) {
            }
        }
    }

    /**
     * n is not range-checked, so a negative n lowers the counter and a large one wraps like any
     * int sum.
     */
    public static synchronized void addActions(int n) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        actionCount += n;
        saveCounters();
    }

    public static synchronized void addEvents(int n) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        eventCount += n;
        saveCounters();
    }

    public static synchronized void addErrors(int n) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        errorCount += n;
        saveCounters();
    }

    public static synchronized void addSessions(int n) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        sessionCount += n;
        saveCounters();
    }

    public static synchronized void beginSession(int runs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Applies any pending run delta, then clears the baseline so further updateRunCount calls
        // do nothing until activate sets a new one.
        updateRunCount(runs);
        lastReportedRuns = TrialTracker.numbers[0];
    }

    public static synchronized void updateRunCount(int runs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Negative runs are ignored. From baseline 5, runs 8 adds 3 and moves the baseline to 8;
        // runs 6 after that subtracts 2.
        if (runs >= 0 && lastReportedRuns != TrialTracker.numbers[0]
                && runs != lastReportedRuns) {
            runCount += runs - lastReportedRuns;
            lastReportedRuns = runs;
            saveCounters();
        }
    }

    // 86400000 ms per trial day.
    static void updateExpiry() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        formatDate(installTime);
        if (trialDays > 0) {
            // The long literal keeps the product from overflowing int; 7 days adds 604800000 ms.
            // expiryTime counts from periodStart, while expiryDate counts from installTime.
            expiryTime = periodStart + trialDays * 86400000L;
            expiryDate = formatDate(installTime + trialDays * 86400000L);
        } else {
            expiryTime = 0L;
            expiryDate = "";
        }
    }

    /**
     * Does not touch expiry; isExpired reads countLimit directly on each call.
     */
    public static synchronized void setCountLimit(int limit) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        countLimit = limit;
        saveState();
    }

    public static synchronized void setTrialDays(int days) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        trialDays = days;
        saveState();
        // Saves first, then derives expiryTime and expiryDate from the new day count.
        updateExpiry();
    }

    public static synchronized boolean isExpired(long currentTimeMs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // The count limit is checked before the time limit. A limit of zero or less, or an
        // expiryTime of 0, turns that check off.
        if (countLimit > 0
                && runCount >= countLimit) {
            return TrialTracker.numbers[1] != 0;
        }
        if (expiryTime > 0L
                && currentTimeMs >= expiryTime) {
            return TrialTracker.numbers[1] != 0;
        }
        // Reached when neither limit applies; the result comes from numbers[2], the other branches
        // from numbers[1].
        return TrialTracker.numbers[2] != 0;
    }

    public static synchronized void resetInstall(int runs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Counters are cleared and saved, then state restarts with a new installTime and
        // periodStart; seenKeys is left as it is.
        resetCounters();
        saveCounters();
        initInstall(runs);
    }

    public static String[] listStoredKeys() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        String[] names = RecordStoreUtil.listStores();
        Vector keys = new Vector();
        for (int i = TrialTracker.numbers[2]; i < names.length; i++) {
            String name = names[i];
            if (name.startsWith("_")
                    && (name.endsWith(counterKeySuffix) || name.endsWith(stateKeySuffix))) {
                // Cuts numbers[1] leading and numbers[5] trailing characters. Keys found in both
                // records are added only once, through the contains check.
                String key = name.substring(TrialTracker.numbers[1],
                        name.length() - TrialTracker.numbers[5]);
                if (key.length() > 0 && !keys.contains(key)) {
                    keys.addElement(key);
                }
            }
        }
        String[] out = new String[keys.size()];
        keys.copyInto(out);
        return out;
    }

    public static void removeKey(String key) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Only the stored records are removed; the fields and seenKeys keep the current key's
        // values.
        RecordStoreUtil.deleteRecord(counterKey(key));
        RecordStoreUtil.deleteRecord(stateKey(key));
    }

    public static String formatDate(long epochMs) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Uses the default time zone, unlike the calendar in initInstall. Three fields chosen
        // through numbers are joined with "/", and numbers[1] is added to the middle one.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(epochMs));
        return cal.get(TrialTracker.numbers[3]) + "/"
                + (cal.get(TrialTracker.numbers[4]) + TrialTracker.numbers[1]) + "/"
                + cal.get(TrialTracker.numbers[1]);
    }

    // The last two bytes carry a checksum of the decoded text.
    private static String decodeString(byte[] encoded) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        int len = encoded.length - 2;
        byte[] decrypted = new byte[len];
        byte[] seed = new byte[]{};
        for (int i = 0; i < len; ++i) {
            // k1 depends only on the position; the indexes into seed are masked into 0..15.
            int k1 = (i * 13) & 0xFF;
            int k2 = seed[(i * 7 + 3) & 0xF] & 0xFF;
            int k3 = seed[i & 0xF] & 0xFF;
            // XORs with k1 and k2, then subtracts k3 modulo 256.
            decrypted[i] = (byte) (((encoded[i] & 0xFF) ^ k1 ^ k2) - k3 & 0xFF);
        }
        int checksum = 0;
        for (int i = 0; i < len; ++i) {
            // A 16-bit hash with multiplier 31; for example, bytes 1 and 2 give 1*31+2 = 33.
            checksum = (checksum * 31 + (decrypted[i] & 0xFF)) & 0xFFFF;
        }
        // The last two bytes are read big-endian.
        int expected = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (checksum != expected) {
            // A checksum mismatch yields "" instead of an exception, as does a decoding failure
            // below.
            return "";
        }
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Decodes the two record-name suffixes, the time zone ID for initInstall, and the text
        // that initNumbers packs into ints.
        counterKeySuffix = decodeString(new byte[]{});
        stateKeySuffix = decodeString(new byte[]{});
        timeZoneId = decodeString(new byte[]{});
        encodedNumbers = decodeString(new byte[]{
                (byte)0xa9,(byte)0xee,(byte)0x8d,(byte)0xbc,(byte)0x40,0x1d,(byte)0xb3,0x53,
                (byte)0xa2,(byte)0xa6,(byte)0x99,(byte)0xf6,(byte)0xfa,(byte)0xea,0x52,0x57,
                0x3e,(byte)0xff,0x00,(byte)0x96,(byte)0xbf,0x0c,(byte)0xa4,0x7c,
                (byte)0xf2,(byte)0x96,0x49,0x23,(byte)0x97,0x7c
        });
    }
}

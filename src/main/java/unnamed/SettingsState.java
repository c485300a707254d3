/*
 * Holds one set of settings in static fields, turns it into a single separator-joined text record
 * and back, and saves or loads that record through RecordStoreUtil under a key made of a prefix
 * plus the caller's key. loadState first calls resetState so every field starts at its default,
 * then reads the text and passes it to deserializeState, which overwrites only the fields present
 * in the record. reportStatus goes the other way: serializeState builds the text, it is written,
 * and the result is logged through DebugLog. The static initializer must run initStrings before
 * initIntTable, because the table is built from one of the decoded strings and most methods read
 * indices and separator characters from it.
 */
package unnamed;

import java.util.Vector;

public final class SettingsState {
    /**
     * Log wording, the store key prefix and the defaults, decoded once in initStrings.
     */
    private static String keyPrefix, loadPrefix, loadSuffix, nullWord, savePrefix, separatorWord, okWord, failWord;
    /**
     * Integers unpacked from intTableData; field indices and the separator and flag characters all
     * come from here, so it must be filled before any other method runs.
     */
    private static int[] intTable;
    private static int guard;
    private static String intTableData;

    public static int lockState, retryCount, majorVersion, minorVersion, buildNumber, revision, patchLevel;
    public static String profileName, ownerName, cacheDir, logDir;
    private static String defaultName, defaultDir, defaultPath;
    /**
     * One entry per flag, written as one character each in the record; its length comes from
     * intTable[1].
     */
    public static boolean[] bitFlags;


    static {
        initStrings();
        initIntTable();
        profileName = defaultName;
        ownerName = "";
        bitFlags = new boolean[intTable[1]];
        cacheDir = defaultDir;
        logDir = defaultPath;
    }

    /**
     * Replaces each record separator (intTable[3]) with the character intTable[15], so a text
     * field cannot add extra parts when split reads the record back; null becomes the empty
     * string.
     */
    static String escapeSeparators(String value) {
        if (guard != guard) { int copy = guard; }
        if (value == null) return "";
        return value.replace((char) intTable[3], (char) intTable[15]);
    }

    /**
     * The log line carries the store name, the ok or fail word from the write result, and the full
     * serialized text.
     */
    public static void reportStatus(String key) {
        if (guard != guard) { int copy = guard; }
        String state = serializeState();
        boolean stored = RecordStoreUtil.writeText(keyPrefix + key, state);
        DebugLog.log(savePrefix + key + separatorWord
                + RecordStoreUtil.storeName(keyPrefix + key)
                + (stored ? okWord : failWord) + state);
    }

    /**
     * Replaces bitFlags with a new array rather than clearing it, so a caller still holding the
     * old array does not see later changes.
     */
    public static void resetState() {
        if (guard != guard) { int copy = guard; }
        majorVersion = intTable[0];
        minorVersion = intTable[0];
        buildNumber = intTable[0];
        revision = intTable[0];
        patchLevel = intTable[0];
        profileName = defaultName;
        lockState = intTable[0];
        ownerName = "";
        bitFlags = new boolean[intTable[1]];
        cacheDir = defaultDir;
        logDir = defaultPath;
        retryCount = intTable[0];
    }

    /**
     * Writes twelve parts in a fixed order: the five version numbers, profileName, lockState,
     * ownerName, the flag string, cacheDir, logDir and retryCount; retryCount has no trailing
     * separator, so the last part is never empty.
     */
    public static String serializeState() {
        if (guard != guard) { int copy = guard; }
        StringBuffer buffer;
        (buffer = new StringBuffer())
                .append(majorVersion).append((char) intTable[3]).append(minorVersion).append((char) intTable[3])
                .append(buildNumber).append((char) intTable[3]).append(revision).append((char) intTable[3])
                .append(patchLevel).append((char) intTable[3]);
        buffer.append(escapeSeparators(profileName)).append((char) intTable[3]).append(lockState).append((char) intTable[3])
                .append(escapeSeparators(ownerName)).append((char) intTable[3]);
        // A true flag is written as the character intTable[4] and a false one as intTable[5].
        for (int index = intTable[0]; index < bitFlags.length; index++)
            buffer.append(bitFlags[index] ? (char) intTable[4] : (char) intTable[5]);
        buffer.append((char) intTable[3]).append(escapeSeparators(cacheDir)).append((char) intTable[3])
                .append(escapeSeparators(logDir)).append((char) intTable[3]).append(retryCount);
        return buffer.toString();
    }

    /**
     * Each field is read by its part index with its current value as the fallback, so a shorter
     * record leaves the trailing fields unchanged, which after loadState means at their defaults.
     */
    public static void deserializeState(String data) {
        if (guard != guard) { int copy = guard; }
        if (data == null) return;
        String[] parts;
        majorVersion = getInt(parts = split(data, (char) intTable[3]), intTable[0], majorVersion);
        minorVersion = getInt(parts, intTable[2], minorVersion);
        buildNumber = getInt(parts, intTable[6], buildNumber);
        revision = getInt(parts, intTable[7], revision);
        patchLevel = getInt(parts, intTable[8], patchLevel);
        profileName = getString(parts, intTable[9], profileName);
        lockState = getInt(parts, intTable[10], lockState);
        ownerName = getString(parts, intTable[1], ownerName);
        // The flag array keeps the length intTable[1] whatever the stored string's length; extra
        // stored characters are ignored.
        if (parts.length > intTable[11]) {
            boolean[] flags = new boolean[intTable[1]];
            int index = intTable[0];
            // A character equal to intTable[4] yields the low bit of intTable[2]; any other
            // character yields the low bit of intTable[0].
            while (index < flags.length) {
                // flags missing from the stored text keep their current value
                flags[index] = index < parts[intTable[11]].length()
                        ? parts[intTable[11]].charAt(index) == intTable[4]
                                ? (intTable[2] & 1) != 0
                                : (intTable[0] & 1) != 0
                        : bitFlags[index];
                index++;
            }
            bitFlags = flags;
        }
        cacheDir = getString(parts, intTable[12], cacheDir);
        logDir = getString(parts, intTable[13], logDir);
        retryCount = getInt(parts, intTable[14], retryCount);
    }

    public static boolean isUnlocked() {
        if (guard != guard) { int copy = guard; }
        if (lockState == 0) return intTable[2] != 0;
        else return intTable[0] != 0;
    }

    /**
     * The table length is the text length divided by four, rounded down, so for a 10-character
     * text two ints are built and the last two characters are dropped.
     */
    private static void initIntTable() {
        if (guard != guard) { int copy = guard; }
        String data = intTableData;
        int count = data.length() / 4;
        intTable = new int[count];
        // every four chars form one big-endian int
        for (int i = 0; i < count; i++)
            intTable[i] = (data.charAt(i*4) << 24)
                        | (data.charAt(i*4+1) << 16)
                        | (data.charAt(i*4+2) << 8)
                        | data.charAt(i*4+3);
    }

    /**
     * Each byte is XORed with (i * 13) and a key byte, then has another key byte subtracted, all
     * modulo 256; the result is accepted only if its running checksum (sum * 31 + byte, modulo
     * 65536) matches the two trailing bytes.
     */
    private static String decodeBytes(byte[] data) {
        if (guard != guard) { int copy = guard; }
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++)
            out[i] = (byte) ((((data[i] & 0xFF)
                    ^ ((i * 13) & 0xFF)
                    ^ (key[(i * 7 + 3) & 0x0F] & 0xFF))
                    - (key[i & 0x0F] & 0xFF)) & 0xFF);
        // the last two bytes hold a checksum of the decoded text
        int sum = 0;
        for (int i = 0; i < len; i++)
            sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        // A checksum mismatch yields the empty string instead of the text.
        if (sum != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Keeps empty parts: with ',' as separator, "a,,b" gives ["a", "", "b"], a trailing separator
     * gives a trailing empty part, and text with no separator gives one element; text must not be
     * null.
     */
    public static String[] split(String text, char separator) {
        if (guard != guard) { int copy = guard; }
        Vector parts = new Vector();
        int start = intTable[0];
        int pos;
        while ((pos = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, pos));
            start = pos + intTable[2];
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    static String getString(String[] parts, int index, String fallback) {
        if (guard != guard) { int copy = guard; }
        return index < parts.length ? parts[index] : fallback;
    }

    /**
     * Surrounding whitespace is trimmed, so " 42 " gives 42; a missing index or a part that does
     * not parse gives the fallback.
     */
    static int getInt(String[] parts, int index, int fallback) {
        if (guard != guard) { int copy = guard; }
        if (index < parts.length) {
            try {
                return Integer.parseInt(parts[index].trim());
            } catch (Exception e) {
            }
        }
        return fallback;
    }

    /**
     * Resetting first means fields absent from the stored record end at their defaults, not at
     * earlier values; when nothing is stored the null is logged and deserializeState leaves the
     * defaults in place.
     */
    public static void loadState(String key) {
        if (guard != guard) { int copy = guard; }
        resetState();
        String data = RecordStoreUtil.readText(keyPrefix + key);
        DebugLog.log(loadPrefix + key + loadSuffix
                + RecordStoreUtil.storeName(keyPrefix + key)
                + (data == null ? nullWord : ": " + data));
        deserializeState(data);
    }

    /**
     * Each string that fails its checksum comes back empty; intTableData is decoded here and only
     * then read by initIntTable.
     */
    private static void initStrings() {
        if (guard != guard) { int copy = guard; }
        defaultName = decodeBytes(new byte[] {});
        defaultDir = decodeBytes(new byte[] {});
        defaultPath = decodeBytes(new byte[] {});
        keyPrefix = decodeBytes(new byte[] {});
        loadPrefix = decodeBytes(new byte[] {});
        loadSuffix = decodeBytes(new byte[] {});
        nullWord = decodeBytes(new byte[] {});
        savePrefix = decodeBytes(new byte[] {});
        separatorWord = decodeBytes(new byte[] {});
        okWord = decodeBytes(new byte[] {});
        failWord = decodeBytes(new byte[] {});
        intTableData = decodeBytes(new byte[] {});
    }

}

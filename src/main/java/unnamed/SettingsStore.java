/*
 * Holds the program's settings in public static fields and moves them between memory, one
 * delimited text line, and RecordStoreUtil storage. serialize writes 14 fields in a fixed order
 * with a single separator character between them. loadSettings reads the fields back by position
 * and keeps the current value of any field that is missing, or, for integers, unparsable.
 * reloadFrom resets to defaults, reads the text stored under keyPrefix plus a code, logs the
 * outcome and loads it. verifyCode serializes, writes under that same key, logs, and reports
 * whether the write succeeded.
 */
package unnamed;

public final class SettingsStore {
    private static int[] intTable;

    public static boolean[] flagsA;

    public static boolean[] flagsB;

    public static String primaryCode;

    public static String secondaryCode;

    public static String mode;

    public static int scoreA;

    public static int scoreB;

    public static int scoreC;

    public static int limit;

    public static int offset;

    public static int bonusA;

    public static int bonusB;

    private static int capA;

    private static int capB;

    private static String defaultMode;

    private static String keyPrefix;

    private static String prefixA;

    private static String middleText;

    private static String nullText;

    private static String logPrefix;

    private static String separatorText;

    private static String trueText;

    private static String falseText;
    private static String packedTable;
    private static int opaqueSeed;

    static {
        initStrings();
        initIntTable();
        // Flag array lengths are fixed here; parseFlags keeps them because it copies the current
        // length.
        flagsA = new boolean[intTable[0]];
        flagsB = new boolean[intTable[1]];
        primaryCode = "43";
        secondaryCode = "33";
        mode = defaultMode;
        // scoreA, scoreB, scoreC, offset, bonusA and bonusB keep Java's default of 0 here, whereas
        // resetDefaults sets them from intTable[2].
        limit = intTable[3];
        capA = intTable[4];
        capB = intTable[4];
    }

    public static boolean isEnabled() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Returns the truth of intTable[5] when bonusB equals intTable[5], and the truth of
        // intTable[2] otherwise, so the answer depends wholly on the table contents.
        return bonusB == intTable[5] ? intTable[5] != 0 : intTable[2] != 0;
    }

    public static void loadSettings(String text) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        // A null text, such as when nothing is stored, leaves every field untouched.
        if (text != null) {
            // Each index taken from intTable below must equal that value's position in serialize's
            // output, or values land in the wrong fields on reload.
            String fields[] = SettingsState.split(text, (char) intTable[6]);
            flagsA = parseFlags(fields, intTable[2], flagsA);
            flagsB = parseFlags(fields, intTable[5], flagsB);
            primaryCode = parseString(fields, intTable[7], primaryCode);
            secondaryCode = parseString(fields, intTable[1], secondaryCode);
            mode = parseString(fields, intTable[8], mode);
            scoreA = parseInt(fields, intTable[9], scoreA);
            scoreB = parseInt(fields, intTable[10], scoreB);
            scoreC = parseInt(fields, intTable[0], scoreC);
            limit = parseInt(fields, intTable[11], limit);
            offset = parseInt(fields, intTable[12], offset);
            bonusA = parseInt(fields, intTable[13], bonusA);
            bonusB = parseInt(fields, intTable[14], bonusB);
            capA = parseInt(fields, intTable[15], capA);
            capB = parseInt(fields, intTable[16], capB);
        }
    }

    public static void resetDefaults() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        flagsA = new boolean[intTable[0]];
        flagsB = new boolean[intTable[1]];
        primaryCode = "43";
        secondaryCode = "33";
        mode = defaultMode;
        scoreA = intTable[2];
        scoreB = intTable[2];
        scoreC = intTable[2];
        limit = intTable[3];
        offset = intTable[2];
        bonusA = intTable[2];
        bonusB = intTable[2];
        capA = intTable[4];
        capB = intTable[4];
    }

    public static String serialize() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Output is flagsA chars, separator, flagsB chars, then twelve more separator-prefixed
        // values: 14 fields joined by 13 separators.
        StringBuffer buffer = new StringBuffer();
        appendFlags(buffer, flagsA);
        buffer.append((char) intTable[6]);
        appendFlags(buffer, flagsB);
        // encodeField swaps any separator inside a string for another character so the value
        // cannot split into extra fields; parseString returns the swapped form as it is.
        buffer.append((char) intTable[6]).append(encodeField(primaryCode));
        buffer.append((char) intTable[6]).append(encodeField(secondaryCode));
        buffer.append((char) intTable[6]).append(encodeField(mode));
        buffer.append((char) intTable[6]).append(scoreA);
        buffer.append((char) intTable[6]).append(scoreB);
        buffer.append((char) intTable[6]).append(scoreC);
        buffer.append((char) intTable[6]).append(limit);
        buffer.append((char) intTable[6]).append(offset);
        buffer.append((char) intTable[6]).append(bonusA);
        buffer.append((char) intTable[6]).append(bonusB);
        buffer.append((char) intTable[6]).append(capA);
        buffer.append((char) intTable[6]).append(capB);
        return buffer.toString();
    }

    public static void reloadFrom(String code) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Resetting first means fields absent from the stored text end at their defaults rather
        // than at their previous values.
        resetDefaults();
        String stored = RecordStoreUtil.readText(new StringBuilder(keyPrefix).append(code).toString());
        // The log shows nullText when nothing was read, or ": " followed by the stored text.
        DebugLog.log(new StringBuilder(prefixA).append(code).append(middleText).append(RecordStoreUtil.storeName(new StringBuilder(keyPrefix).append(code).toString())).append(stored == null ? nullText : ": " + stored).toString());
        loadSettings(stored);
    }

    public static boolean verifyCode(String code) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        String current = serialize();
        // Writes under the same key that reloadFrom reads, so a later reloadFrom with this code
        // restores these values.
        boolean ok = RecordStoreUtil.writeText(new StringBuilder(keyPrefix).append(code).toString(), current);
        DebugLog.log(new StringBuilder(logPrefix).append(code).append(separatorText).append(RecordStoreUtil.storeName(new StringBuilder(keyPrefix).append(code).toString())).append(ok ? trueText : falseText).append(current).toString());
        return ok;
    }

    static void appendFlags(StringBuffer buffer, boolean[] flags) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // One character per flag, starting at index intTable[2].
        for (int idx = intTable[2]; idx < flags.length; idx++) {
            buffer.append(flags[idx] ? (char) intTable[17] : (char) intTable[18]);
        }
    }

    static boolean[] parseFlags(String[] fields, int index, boolean[] current) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // When the field is missing, the caller's array itself is returned, not a copy.
        if (index >= fields.length) {
            return current;
        }
        // Flags beyond the field's text keep their current values. With 4 flags and a 2-char
        // field, the first two come from the text and the last two are copied from current. A char
        // equal to intTable[17] maps to the low bit of intTable[5], and any other char to the low
        // bit of intTable[2].
        boolean[] result = new boolean[current.length];
        for (int idx = intTable[2]; idx < result.length; idx++) {
            result[idx] = idx < fields[index].length()
                    ? (fields[index].charAt(idx) == intTable[17] ? (intTable[5] & 1) != 0 : (intTable[2] & 1) != 0)
                    : current[idx];
        }
        return result;
    }

    static int parseInt(String[] fields, int index, int fallback) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        if (index < fields.length) {
            try {
                // Whitespace is trimmed first; text such as "abc" or an empty field falls back.
                return Integer.parseInt(fields[index].trim());
            } catch (Exception e) {
                return fallback;
            }
        }
        return fallback;
    }

    static String parseString(String[] fields, int index, String fallback) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // String fields are taken raw, without trimming, and an empty field gives "".
        return index < fields.length ? fields[index] : fallback;
    }

    static String encodeField(String value) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Null becomes "" so serialize never writes the word null.
        return value == null ? "" : value.replace((char) intTable[6], (char) intTable[19]);
    }

    private static void initStrings() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        defaultMode = decodeText(new byte[] { 0, -105, -121, 36, -92, 35, 12, 51, 6, -116, -53, -39, -21 });
        keyPrefix = decodeText(new byte[] {});
        prefixA = decodeText(new byte[] {});
        middleText = decodeText(new byte[] {});
        nullText = decodeText(new byte[] {});
        logPrefix = decodeText(new byte[] {});
        separatorText = decodeText(new byte[] {});
        trueText = decodeText(new byte[] {});
        falseText = decodeText(new byte[] {});
        packedTable = decodeText(new byte[] {});
    }

    /**
     * Same scheme as the decoder in OptionMenu: a two-byte trailing checksum, and "" on any
     * mismatch or encoding failure.
     */
    private static String decodeText(byte[] data) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = new byte[] {};

        for (int idx = 0; idx < length; idx++) {
            int mixed = data[idx] & 255
                    ^ (idx * 13 & 255)
                    ^ (key[idx * 7 + 3 & 15] & 255);
            out[idx] = (byte) ((mixed - (key[idx & 15] & 255)) & 255);
        }

        int hash = 0;
        for (int k = 0; k < length; k++) {
            hash = (hash * 31 + (out[k] & 255)) & 65535;
        }

        int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
        if (hash != expected) {
            return "";
        }

        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Packs four chars per int, as in OptionMenu; initStrings must run first to set packedTable.
     */
    private static void initIntTable() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        String packed = packedTable;
        int count = packed.length() / 4;
        intTable = new int[count];

        for (int idx = 0; idx < count; idx++) {
            intTable[idx] = (packed.charAt(idx * 4) << 24)
                    | (packed.charAt(idx * 4 + 1) << 16)
                    | (packed.charAt(idx * 4 + 2) << 8)
                    | packed.charAt(idx * 4 + 3);
        }
    }
}

/*
 * Rewrites the last word of a text field according to a mode kept in the record store under
 * PREF_KEY. mode loads and caches that value, and saveMode updates the cache and the record.
 * applyTo sends the field's text through convert only for the two converting modes, numbers[0] and
 * numbers[3]. convert turns the mode into a table variant and calls transliterate. transliterate
 * either swaps one earlier char of the trailing segment through PRON_TABLE and drops the trailing
 * token char, or replaces a trailing pair with a single char. All string tables are decoded before
 * the static block builds numbers and the per-variant arrays.
 */
package unnamed;

/**
 * Rewrites the last word of a text field through character lookup tables,
 * depending on a mode that is kept in the record store.
 */
public final class TextTransformer {

    /**
     * Record name that both mode and saveMode use, so they always address the same record.
     */
    private static final String PREF_KEY =
        decodeString(new byte[]{});

    /**
     * Read as a grid: row k is a char's position in PRON_CHARS, each row is numbers[5] chars wide,
     * and the column is the trailing token's position in PRON_TOKENS[variant].
     */
    private static final String PRON_TABLE =
        decodeString(new byte[]{
            (byte)0x6d, (byte)0x69, (byte)0x9b, (byte)0xb3, (byte)0x37, (byte)0x93, (byte)0xfb, (byte)0xd2,
            (byte)0xcf, (byte)0xc7, (byte)0x0a, (byte)0xf4, (byte)0xae, (byte)0x8b, (byte)0x66, (byte)0x76,
            (byte)0x9b, (byte)0x5e, (byte)0x73, (byte)0x22, (byte)0x3e, (byte)0xc0, (byte)0x65, (byte)0x59,
            (byte)0xf5, (byte)0xd9, (byte)0xd1, (byte)0x46, (byte)0x4f, (byte)0x03, (byte)0x5e, (byte)0x3f,
            (byte)0xcd, (byte)0x35, (byte)0x19, (byte)0x78, (byte)0xbb, (byte)0x3a, (byte)0x61, (byte)0x72,
            (byte)0xd8, (byte)0xa7, (byte)0xa9, (byte)0x4c, (byte)0x0d, (byte)0x6b, (byte)0x64, (byte)0xe3,
            (byte)0xd5, (byte)0xf7, (byte)0x0d, (byte)0x42, (byte)0x9d, (byte)0x5a, (byte)0xc5, (byte)0xba,
            (byte)0x13, (byte)0x57, (byte)0x79, (byte)0xec, (byte)0xc0, (byte)0x09, (byte)0xe0, (byte)0xab,
            (byte)0xd4, (byte)0xc7, (byte)0xc1, (byte)0xb2, (byte)0x4d, (byte)0x66, (byte)0x19, (byte)0xf8,
            (byte)0x4d, (byte)0x21, (byte)0x3f, (byte)0xf4, (byte)0xf7, (byte)0xc5, (byte)0xc4, (byte)0x80,
            (byte)0x8b, (byte)0xb9, (byte)0xb2, (byte)0xb0, (byte)0x47, (byte)0x83, (byte)0xd9, (byte)0xc0,
            (byte)0xb6, (byte)0xed, (byte)0x23, (byte)0x8f, (byte)0xbc, (byte)0xc3, (byte)0x1d, (byte)0x67,
            (byte)0xab, (byte)0x6e, (byte)0x11, (byte)0xd2, (byte)0x2e, (byte)0xc2, (byte)0x55, (byte)0x49,
            (byte)0x99, (byte)0xe7, (byte)0xea, (byte)0x7a, (byte)0xb0, (byte)0x99, (byte)0x04, (byte)0x59,
            (byte)0x25, (byte)0xf7, (byte)0x69, (byte)0x68, (byte)0x83, (byte)0xcc, (byte)0x63, (byte)0x4e,
            (byte)0xfd, (byte)0xb1, (byte)0xd3, (byte)0x04, (byte)0x66, (byte)0x91, (byte)0x54, (byte)0xf3,
            (byte)0x3f, (byte)0x29, (byte)0x03, (byte)0xc4, (byte)0xb7, (byte)0x12, (byte)0x6d, (byte)0x70,
            (byte)0x27, (byte)0x81, (byte)0xb3, (byte)0x1e, (byte)0x14, (byte)0x53, (byte)0xee, (byte)0xff,
            (byte)0x1b, (byte)0xdf, (byte)0x89, (byte)0xa2, (byte)0xbd, (byte)0x6a, (byte)0xe5, (byte)0xda,
            (byte)0x65, (byte)0x77, (byte)0x59, (byte)0xde, (byte)0x20, (byte)0xe9, (byte)0xc8, (byte)0xe9,
            (byte)0xb5, (byte)0xbb, (byte)0x99, (byte)0xf8, (byte)0x67, (byte)0xba, (byte)0xb5, (byte)0xf2,
            (byte)0x0c, (byte)0x27, (byte)0x2a, (byte)0xd7, (byte)0x8e, (byte)0x11, (byte)0xe4, (byte)0x60,
            (byte)0x7a, (byte)0x77, (byte)0xc1, (byte)0xa0, (byte)0x40, (byte)0x0c, (byte)0xa2, (byte)0x39,
            (byte)0xbd, (byte)0x0e, (byte)0xf8, (byte)0x44, (byte)0xa7, (byte)0x8a, (byte)0x76, (byte)0x1b,
            (byte)0xad, (byte)0xb6, (byte)0x79, (byte)0x58, (byte)0x9a, (byte)0xda, (byte)0xa9, (byte)0xb0,
            (byte)0xe7, (byte)0x70, (byte)0xd1, (byte)0x28, (byte)0x6e, (byte)0xa6, (byte)0x44, (byte)0x03,
            (byte)0x32, (byte)0x14, (byte)0x40, (byte)0x62, (byte)0xfd, (byte)0x53, (byte)0x4b, (byte)0x84,
            (byte)0x1d, (byte)0x91, (byte)0x92, (byte)0x24, (byte)0x06, (byte)0x2c, (byte)0x74, (byte)0xd3,
            (byte)0xf2, (byte)0xc9, (byte)0xe3, (byte)0x07, (byte)0xb5, (byte)0x53, (byte)0x3b, (byte)0xe8,
            (byte)0x2d, (byte)0x41, (byte)0x1e, (byte)0xf0, (byte)0xe9, (byte)0x73, (byte)0xce, (byte)0x9a,
            (byte)0x7b, (byte)0xbe, (byte)0xde, (byte)0x82, (byte)0x5e, (byte)0x9d, (byte)0x05, (byte)0xf9,
            (byte)0x4e, (byte)0x17, (byte)0x3a, (byte)0xb1, (byte)0x00, (byte)0xc8, (byte)0x21, (byte)0x09,
            (byte)0x94, (byte)0x64, (byte)0xb9, (byte)0x99, (byte)0x72, (byte)0x7c, (byte)0xd2, (byte)0x3f,
            (byte)0x8d, (byte)0x1e, (byte)0x7a, (byte)0xb4, (byte)0xb7, (byte)0x86, (byte)0x84, (byte)0x40,
            (byte)0xb8, (byte)0x79, (byte)0x73, (byte)0x83, (byte)0x07, (byte)0xc2, (byte)0xca, (byte)0x80,
            (byte)0xf7, (byte)0x18, (byte)0xe3, (byte)0x4e, (byte)0x1b, (byte)0x03, (byte)0x5e, (byte)0x3e,
            (byte)0xeb, (byte)0x2f, (byte)0x4a, (byte)0x12, (byte)0xed, (byte)0x69, (byte)0x95, (byte)0x8a,
            (byte)0xa2, (byte)0xa7, (byte)0xa9, (byte)0x5d, (byte)0xf0, (byte)0x59, (byte)0xad, (byte)0x99,
            (byte)0xe5, (byte)0x1c, (byte)0x29, (byte)0x28, (byte)0xfa, (byte)0x8c, (byte)0x23, (byte)0xa7,
            (byte)0x3d, (byte)0x71, (byte)0x02, (byte)0xc4, (byte)0x26, (byte)0x3a, (byte)0x14, (byte)0xb3,
            (byte)0xc4, (byte)0xe9, (byte)0xc3, (byte)0xef, (byte)0x77, (byte)0x52, (byte)0x06, (byte)0x30,
            (byte)0x67, (byte)0xd4, (byte)0x66, (byte)0x41,
        });

    /**
     * PRON_VALUES, PRON_INDEX[variant] and PAIR_REPLACEMENTS are parallel. Entry i of the first
     * two forms a pair, and entry i of PAIR_REPLACEMENTS is its replacement. Only the first
     * numbers[6] entries are read.
     */
    private static final String PRON_VALUES =
        decodeString(new byte[]{});

    private static final String PRON_CHARS =
        decodeString(new byte[]{});

    private static final String PAIR_REPLACEMENTS =
        decodeString(new byte[]{});

    /**
     * Stored into PRON_TOKENS by the static block; it lists the trailing chars that trigger the
     * table path for its variant.
     */
    private static final String PAIR_CHARS_SHORT =
        decodeString(new byte[]{
            (byte)0x1b, (byte)0x16, (byte)0x0b, (byte)0x27,
            (byte)0x83, (byte)0x00, (byte)0x33
        });

    private static final String PAIR_CHARS_LONG =
        decodeString(new byte[]{});

    private static final String PAIR_MAP_LONG =
        decodeString(new byte[]{});

    private static final String PAIR_MAP_SHORT =
        decodeString(new byte[]{});

    private static final String INT_DATA =
        decodeString(new byte[]{});

    /**
     * Both arrays are indexed by variant, which convert computes as mode - numbers[0].
     */
    private static final String[] PRON_TOKENS;
    private static final String[] PRON_INDEX;
    private static int opaqueInt;
    private static int[] numbers;

    /**
     * Inputs of the previous convert call, shared by every caller, so any call with new text or a
     * new mode replaces them.
     */
    private static String lastText;
    private static int lastMode;
    /**
     * modeCache keeps the mode in memory, and modeLoaded stops mode from reading the record store
     * again.
     */
    private static int modeCache;
    private static boolean modeLoaded = false;

    static {
        numbers = buildIntData();
        PRON_TOKENS = new String[numbers[3]];
        PRON_TOKENS[numbers[1]] = PAIR_CHARS_LONG;
        PRON_TOKENS[numbers[0]] = PAIR_CHARS_SHORT;
        PRON_INDEX = new String[numbers[3]];
        PRON_INDEX[numbers[1]] = PAIR_MAP_LONG;
        PRON_INDEX[numbers[0]] = PAIR_MAP_SHORT;
        modeCache = numbers[2];
    }

    public static int mode() {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        // Once modeLoaded becomes true, later changes to the stored record are not seen until
        // saveMode sets the cache.
        if (!modeLoaded) {
            modeLoaded = numbers[0] != 0;
            byte[] stored = RecordStoreUtil.readRecord(PREF_KEY);
            if (stored != null && stored.length > 0) {
                // The stored byte is signed, so a saved value above 127 reads back negative.
                modeCache = stored[numbers[1]];
            } else {
                modeCache = numbers[2];
            }
        }
        return modeCache;
    }

    /**
     * The cache is set before writing, so mode returns the new value without rereading. The cast
     * keeps only the low byte: saving 300 stores 44, while modeCache still holds 300.
     */
    public static void saveMode(int mode) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        modeLoaded = numbers[0] != 0;
        modeCache = mode;
        byte[] record = new byte[numbers[0]];
        record[numbers[1]] = (byte) mode;
        RecordStoreUtil.writeRecord(PREF_KEY, record);
    }

    public static void applyTo(TextInputField input) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        int value = mode();
        if (value == numbers[0] || value == numbers[3]) {
            String text = input.getText();
            String updated = convert(text, value);
            // setText is called only when the conversion changed something, so unchanged text is
            // not written back to the field.
            if (!updated.equals(text)) {
                input.setText(updated);
            }
        }
    }

    public static String convert(String source, int mode) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        // Any mode other than the two converting ones passes the text through unchanged.
        if (mode != numbers[0] && mode != numbers[3]) {
            return source;
        }

        // Skip the work while the text and the mode have not changed since the last call.
        if (source.equals(lastText) && mode == lastMode) {
            return source;
        }
        lastText = source;
        lastMode = mode;

        // mode numbers[0] selects variant 0, and mode numbers[3] selects variant numbers[3] -
        // numbers[0].
        int table = mode - numbers[0];
        return transliterate(source, table);
    }

    /**
     * Only the segment after the last occurrence of the char with code numbers[4] is rewritten.
     * The prefix, including that char, is kept. Texts or segments shorter than numbers[3] are
     * returned as they are.
     */
    public static String transliterate(String value, int variant) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        int length = value.length();
        if (length < numbers[3]) {
            return value;
        }

        int tailStart;
        // lastIndexOf with an int argument looks for the char with that code.
        int space = value.lastIndexOf(numbers[4]);
        if (space >= 0) {
            tailStart = space + numbers[0];
        } else {
            tailStart = numbers[1];
        }
        // The separator is the final char, so there is no segment to rewrite.
        if (tailStart >= length) {
            return value;
        }

        String segment = value.substring(tailStart, length);
        int tailLength = segment.length();
        if (tailLength < numbers[3]) {
            return value;
        }

        int tail = tailLength - numbers[0];
        // tail is the index of the segment's last char, and its position in PRON_TOKENS[variant]
        // becomes the table column indexPos.
        int indexPos = PRON_TOKENS[variant].indexOf(segment.charAt(tail));
        if (indexPos >= 0) {
            int source = findMappableIndex(segment, tail);
            // A negative index means no char in the segment has a row in the table, so the text
            // stays as it was.
            if (source < 0) {
                return value;
            }
            char original = segment.charAt(source);
            int k = indexInPronChars(original);
            // With k=2 and indexPos=3, this reads the char at 2*numbers[5]+3.
            char replacement = PRON_TABLE.charAt(k * numbers[5] + indexPos);
            String result = segment.substring(numbers[1], tail);
            // substring drops the trailing token char. replace then swaps every occurrence of
            // original in the rest of the segment, not only the one at source.
            result = result.replace(original, replacement);
            return value.substring(numbers[1], tailStart) + result;
        }

        // Fallback path: the last numbers[3] chars are compared with each pair in order, and the
        // first match wins.
        String lastTwo = segment.substring(tailLength - numbers[3], tailLength);
        for (int i = numbers[1]; i < numbers[6]; i++) {
            String pair = new StringBuilder()
            .append(PRON_VALUES.charAt(i))
            .append(PRON_INDEX[variant].charAt(i))
            .toString();
            if (lastTwo.equals(pair)) {
                String mapped = String.valueOf(PAIR_REPLACEMENTS.charAt(i));
                // When the whole text is just the matched chars, the result is the mapped char
                // alone.
                if (length == numbers[3]) {
                    return mapped;
                }
                return value.substring(numbers[1], length - numbers[3]) + mapped;
            }
        }
        return value;
    }

    /**
     * Returns -1 when c is not in PRON_CHARS, since String.indexOf does so.
     */
    private static int indexInPronChars(char c) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        return PRON_CHARS.indexOf(c);
    }

    /**
     * Picks the char whose table row will be used. Very short segments (tail < numbers[3]) test
     * only the char at numbers[1]. If the char just before the tail is not in PRON_CHARS, or tail
     * > numbers[3], the search runs backward from tail - numbers[3] down to 0. Otherwise it runs
     * forward from numbers[1] up to, but not including, tail. numbers[2] is returned when nothing
     * matches.
     */
    private static int findMappableIndex(String segment, int tail) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        if (tail < numbers[3]) {
            if (indexInPronChars(segment.charAt(numbers[1])) >= 0) {
                return numbers[1];
            }
            return numbers[2];
        }
        if (indexInPronChars(segment.charAt(tail - numbers[0])) < 0 || tail > numbers[3]) {
            for (int j = tail - numbers[3]; j >= 0; j--) {
                if (indexInPronChars(segment.charAt(j)) >= 0) {
                    return j;
                }
            }
            return numbers[2];
        }
        for (int j = numbers[1]; j < tail; j++) {
            if (indexInPronChars(segment.charAt(j)) >= 0) {
                return j;
            }
        }
        return numbers[2];
    }

    // Reverses the string obfuscation; yields an empty string when the checksum does not match.
    private static String decodeString(byte[] encoded) {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        byte[] key = {};
        int len = encoded.length - 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int b = encoded[i] & 0xFF;
            int k1 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int k2 = key[i & 0x0F] & 0xFF;
            out[i] = (byte)((b ^ ((i * 13) & 0xFF) ^ k1) - k2);
        }
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum = (sum * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        // The last two input bytes hold the checksum, high byte first. It is compared with the
        // 16-bit rolling sum*31 of the output, so output bytes 1,2 must carry 33.
        int cs = ((encoded[len] & 0xFF) << 8) | (encoded[len + 1] & 0xFF);
        if (sum != cs) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Packs every four chars of INT_DATA into one int.
    private static int[] buildIntData() {
        if (opaqueInt != opaqueInt) {
            int ignored = opaqueInt;
        }
        // Trailing chars beyond a multiple of four are dropped; ten chars yield two ints.
        int[] out = new int[INT_DATA.length() / 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (INT_DATA.charAt(i * 4) << 24)
            | (INT_DATA.charAt(i * 4 + 1) << 16)
            | (INT_DATA.charAt(i * 4 + 2) << 8)
            | INT_DATA.charAt(i * 4 + 3);
        }
        return out;
    }
}

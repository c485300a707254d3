/*
 * Classifies activity names into integer categories by matching text, and maps between several
 * integer code sets. At class load, initStrings decodes every lookup string, initIntTable unpacks
 * the shared numbers table from one of them, and the static block builds parallel key and value
 * arrays and a keyword table from those numbers. All text matching goes through normalize, so
 * stored keys and caller input are compared in the same lowercased, folded, separator-collapsed
 * form. categorize tries the keyword table longest first, then the prefix, keyword-pair and token
 * rules in turn, and classifyRecord feeds it a record's name and label.
 */
package unnamed;

/**
 * Keyword-based classification of activity names. The keyword and lookup
 * strings are stored in encoded form and decoded on class initialization.
 */
public final class KeywordClassifier {

    private static String keywordText25;
    private static String tokenMarker;
    private static String keyPrefixA;
    /**
     * Source text for the numbers table. initIntTable reads it four chars per entry, so it must be
     * decoded before initIntTable runs.
     */
    private static String packedNumbers;
    private static String keywordText3;
    private static String tokenWordB;
    private static String keywordText6;
    private static String keyWordE;
    private static String blankReplacement;
    /**
     * Keyword table, reordered by the static block so that longer normalized texts come first;
     * categorize returns the category of the first entry found in the input.
     */
    private static final Keyword[] keywords;
    private static String keywordText5;
    private static String keyWordF;
    private static String label2;
    private static String keywordText23;
    private static String keywordText1;
    private static String keyWordD;
    private static String keywordText8;
    /**
     * Words accepted by isKnownWord, compared after normalizing both sides.
     */
    private static final String[] knownWords;
    /**
     * Parallel to labels: parseLabel returns the code at the index whose label matches.
     */
    private static final int[] labelCodes;
    private static String label9;
    private static String label6;
    private static String keywordText18;
    private static String keyWordC;
    private static String prefixMarker;
    private static String codeKey1;
    private static String keywordText13;
    private static String keywordText26;
    private static String keywordText17;
    private static String label0;
    private static String keyPrefixB;
    /**
     * Parallel to codeValues and of the same length. Null entries are slots with no name and are
     * skipped by mapNameToCode, so their codes can never be reached by name.
     */
    private static final String[] codeKeys;
    private static String keywordText19;
    private static String knownWord1;
    private static String keywordText9;
    private static String tokenPrefixC;
    private static String codeKey6;
    private static String keywordText11;
    private static String label5;
    private static String tokenPrefixD;
    private static String label7;
    private static String label3;
    /**
     * Shared integer table unpacked from packedNumbers. Every array size, index, category and
     * return code in this class is read from it, so nothing may use it before initIntTable has
     * run.
     */
    private static int[] numbers;
    private static String labelPrefix15;
    /**
     * Codes returned by mapNameToCode, matched by index to codeKeys.
     */
    private static int[] codeValues;
    private static String codeKey5;
    private static String keywordText14;
    private static int opaque;
    private static String label4;
    private static String blankMarker;
    private static String keyWordB;
    private static String keywordText2;
    private static String label1;
    /**
     * Replacement chars for normalize: a char found at position k of foldFrom is written as the
     * char at position k of foldTo, so the two strings must be index-aligned.
     */
    private static String foldTo;
    /**
     * Input values for mapKindCode; the result is taken from kindValues at the same index.
     */
    private static final int[] kindKeys;
    private static String keyWordA;
    private static String keywordText22;
    /**
     * Chars that normalize rewrites; see foldTo for the index pairing.
     */
    private static String foldFrom;
    private static String knownWord2;
    private static String keywordText20;
    private static String prefixTokenA;
    private static String prefixReplacement;
    private static String keywordText15;
    private static String keywordText16;
    private static String keywordText10;
    private static String keywordText0;
    private static String codeKey9;
    private static String keywordText4;
    private static String prefixTokenB;
    private static String tokenPrefixA;
    private static String knownWord0;
    /**
     * Label texts for parseLabel, paired by index with labelCodes.
     */
    private static final String[] labels;
    private static String label8;
    private static String keywordText24;
    private static String cleanLabelPrefix;
    private static String codeKey0;
    private static String keywordText7;
    private static String tokenPrefixB;
    private static String prefixAlpha;
    /**
     * Results for mapKindCode, paired by index with kindKeys.
     */
    private static final int[] kindValues;
    private static String keywordText12;
    private static String keywordText21;
    private static String tokenWordA;

    static {
        // The order matters: initIntTable reads packedNumbers, which initStrings sets, and every
        // line after this indexes numbers. The Keyword constructor also calls normalize, which
        // reads numbers, foldFrom and foldTo, so the keyword table can only be built after both
        // calls.
        initStrings();
        initIntTable();
        // codeValues and codeKeys are built with the same length and the same index expressions,
        // so entry k of one always pairs with entry k of the other.
        int[] codes = new int[numbers[14]];
        codes[numbers[0]] = numbers[20];
        codes[numbers[5]] = numbers[21];
        codes[numbers[7]] = numbers[22];
        codes[numbers[19]] = numbers[23];
        codes[numbers[15]] = numbers[24];
        codes[numbers[16]] = numbers[25];
        codes[numbers[9]] = numbers[26];
        codes[numbers[17]] = numbers[27];
        codes[numbers[8]] = numbers[28];
        codes[numbers[2]] = numbers[29];
        codes[numbers[3]] = numbers[30];
        codeValues = codes;
        String[] keys = new String[numbers[14]];
        keys[numbers[0]] = codeKey0;
        keys[numbers[5]] = codeKey1;
        // Slots left null have a code in codeValues but no name, so mapNameToCode passes over
        // them.
        keys[numbers[7]] = null;
        keys[numbers[19]] = null;
        keys[numbers[15]] = null;
        keys[numbers[16]] = codeKey5;
        keys[numbers[9]] = codeKey6;
        keys[numbers[17]] = null;
        keys[numbers[8]] = null;
        keys[numbers[2]] = codeKey9;
        keys[numbers[3]] = null;
        codeKeys = keys;
        // kindKeys and kindValues share length and indices; mapKindCode searches the first for a
        // kind and returns the second at the match.
        int[] kinds = new int[numbers[16]];
        kinds[numbers[0]] = numbers[20];
        kinds[numbers[5]] = numbers[21];
        kinds[numbers[7]] = numbers[25];
        kinds[numbers[19]] = numbers[26];
        kinds[numbers[15]] = numbers[29];
        kindKeys = kinds;
        int[] kindResults = new int[numbers[16]];
        kindResults[numbers[0]] = numbers[31];
        kindResults[numbers[5]] = numbers[17];
        kindResults[numbers[7]] = numbers[17];
        kindResults[numbers[19]] = numbers[31];
        kindResults[numbers[15]] = numbers[3];
        kindValues = kindResults;
        // Three known words, read only by isKnownWord.
        String[] words = new String[numbers[19]];
        words[numbers[0]] = knownWord0;
        words[numbers[5]] = knownWord1;
        words[numbers[7]] = knownWord2;
        knownWords = words;
        // Each Keyword stores its text normalized once here, so categorize never normalizes
        // keyword text per call. Several entries share a category, so different keywords can lead
        // to the same result.
        Keyword[] table = new Keyword[numbers[18]];
        table[numbers[0]] = new Keyword(keywordText0, numbers[0], numbers[5] != 0);
        table[numbers[5]] = new Keyword(keywordText1, numbers[9], numbers[5] != 0);
        table[numbers[7]] = new Keyword(keywordText2, numbers[8], numbers[0] != 0);
        table[numbers[19]] = new Keyword(keywordText3, numbers[7], numbers[5] != 0);
        table[numbers[15]] = new Keyword(keywordText4, numbers[2], numbers[5] != 0);
        table[numbers[16]] = new Keyword(keywordText5, numbers[15], numbers[5] != 0);
        table[numbers[9]] = new Keyword(keywordText6, numbers[11], numbers[5] != 0);
        table[numbers[17]] = new Keyword(keywordText7, numbers[7], numbers[0] != 0);
        table[numbers[8]] = new Keyword(keywordText8, numbers[19], numbers[0] != 0);
        table[numbers[2]] = new Keyword(keywordText9, numbers[15], numbers[0] != 0);
        table[numbers[3]] = new Keyword(keywordText10, numbers[16], numbers[5] != 0);
        table[numbers[14]] = new Keyword(keywordText11, numbers[16], numbers[0] != 0);
        table[numbers[11]] = new Keyword(keywordText12, numbers[9], numbers[0] != 0);
        table[numbers[4]] = new Keyword(keywordText13, numbers[8], numbers[0] != 0);
        table[numbers[12]] = new Keyword(keywordText14, numbers[2], numbers[0] != 0);
        table[numbers[10]] = new Keyword(keywordText15, numbers[14], numbers[0] != 0);
        table[numbers[32]] = new Keyword(keywordText16, numbers[10], numbers[5] != 0);
        table[numbers[13]] = new Keyword(keywordText17, numbers[11], numbers[0] != 0);
        table[numbers[33]] = new Keyword(keywordText18, numbers[12], numbers[0] != 0);
        table[numbers[34]] = new Keyword(keywordText19, numbers[12], numbers[5] != 0);
        table[numbers[31]] = new Keyword(keywordText20, numbers[13], numbers[0] != 0);
        table[numbers[35]] = new Keyword(keywordText21, numbers[13], numbers[5] != 0);
        table[numbers[36]] = new Keyword(keywordText22, numbers[37], numbers[0] != 0);
        table[numbers[38]] = new Keyword(keywordText23, numbers[35], numbers[0] != 0);
        table[numbers[37]] = new Keyword(keywordText24, numbers[33], numbers[0] != 0);
        table[numbers[39]] = new Keyword(keywordText25, numbers[34], numbers[0] != 0);
        table[numbers[40]] = new Keyword(keywordText26, numbers[39], numbers[0] != 0);
        keywords = table;
        // Insertion sort so that longer keywords are matched first
        for (int i = numbers[5]; i < keywords.length; i++) {
            Keyword current = keywords[i];
            int j;
            // Shifts entries right while the earlier one is strictly shorter, giving a descending
            // order by normalized length. The strict comparison keeps keywords of equal length in
            // table order. For lengths 3, 5, 4 the result is 5, 4, 3, so an input holding a 7-char
            // keyword that contains a 4-char one gets the 7-char keyword's category.
            for (j = i - numbers[5]; j >= 0 && keywords[j].normalizedText.length() < current.normalizedText.length(); j--) {
                keywords[j + numbers[5]] = keywords[j];
            }
            keywords[j + numbers[5]] = current;
        }
        // labelCodes and labels are built with the same length and indices, so entry k pairs with
        // entry k for parseLabel.
        int[] labelValues = new int[numbers[3]];
        labelValues[numbers[0]] = numbers[20];
        labelValues[numbers[5]] = numbers[21];
        labelValues[numbers[7]] = numbers[22];
        labelValues[numbers[19]] = numbers[24];
        labelValues[numbers[15]] = numbers[25];
        labelValues[numbers[16]] = numbers[26];
        labelValues[numbers[9]] = numbers[27];
        labelValues[numbers[17]] = numbers[28];
        labelValues[numbers[8]] = numbers[29];
        labelValues[numbers[2]] = numbers[30];
        labelCodes = labelValues;
        String[] labelNames = new String[numbers[3]];
        labelNames[numbers[0]] = label0;
        labelNames[numbers[5]] = label1;
        labelNames[numbers[7]] = label2;
        labelNames[numbers[19]] = label3;
        labelNames[numbers[15]] = label4;
        labelNames[numbers[16]] = label5;
        labelNames[numbers[9]] = label6;
        labelNames[numbers[17]] = label7;
        labelNames[numbers[8]] = label8;
        labelNames[numbers[2]] = label9;
        labels = labelNames;
    }

    private static void initStrings() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        // Each field is set from the result of decodeBytes, which yields an empty string when its
        // checksum does not match.
        foldFrom = decodeBytes(new byte[]{});
        foldTo = decodeBytes(new byte[]{});
        keyPrefixA = decodeBytes(new byte[]{});
        keyWordA = decodeBytes(new byte[]{});
        keyWordB = decodeBytes(new byte[]{});
        keyPrefixB = decodeBytes(new byte[]{});
        keyWordC = decodeBytes(new byte[]{});
        keyWordD = decodeBytes(new byte[]{});
        keyWordE = decodeBytes(new byte[]{});
        keyWordF = decodeBytes(new byte[]{});
        tokenMarker = decodeBytes(new byte[]{});
        tokenPrefixA = decodeBytes(new byte[]{});
        tokenWordA = decodeBytes(new byte[]{});
        tokenPrefixB = decodeBytes(new byte[]{});
        tokenPrefixC = decodeBytes(new byte[]{});
        tokenPrefixD = decodeBytes(new byte[]{});
        tokenWordB = decodeBytes(new byte[]{});
        prefixAlpha = decodeBytes(new byte[]{});
        prefixTokenA = decodeBytes(new byte[]{});
        prefixTokenB = decodeBytes(new byte[]{});
        labelPrefix15 = decodeBytes(new byte[]{});
        blankMarker = decodeBytes(new byte[]{});
        blankReplacement = decodeBytes(new byte[]{});
        prefixMarker = decodeBytes(new byte[]{});
        prefixReplacement = decodeBytes(new byte[]{});
        cleanLabelPrefix = decodeBytes(new byte[]{});
        codeKey0 = decodeBytes(new byte[]{});
        codeKey1 = decodeBytes(new byte[]{});
        codeKey5 = decodeBytes(new byte[]{});
        codeKey6 = decodeBytes(new byte[]{});
        codeKey9 = decodeBytes(new byte[]{});
        knownWord0 = decodeBytes(new byte[]{});
        knownWord1 = decodeBytes(new byte[]{});
        knownWord2 = decodeBytes(new byte[]{});
        // Bytes left unassigned in this array keep Java's default value of zero.
        byte[] encoded = new byte[13];
        encoded[0] = -118;
        encoded[1] = 118;
        encoded[2] = -125;
        encoded[3] = 79;
        encoded[4] = 37;
        encoded[5] = -116;
        encoded[6] = -114;
        encoded[9] = -86;
        encoded[10] = 77;
        encoded[11] = -112;
        encoded[12] = -57;
        keywordText0 = decodeBytes(encoded);
        keywordText1 = decodeBytes(new byte[]{});
        keywordText2 = decodeBytes(new byte[]{});
        keywordText3 = decodeBytes(new byte[]{});
        keywordText4 = decodeBytes(new byte[]{});
        keywordText5 = decodeBytes(new byte[]{});
        keywordText6 = decodeBytes(new byte[]{});
        keywordText7 = decodeBytes(new byte[]{});
        keywordText8 = decodeBytes(new byte[]{});
        keywordText9 = decodeBytes(new byte[]{});
        keywordText10 = decodeBytes(new byte[]{});
        keywordText11 = decodeBytes(new byte[]{});
        keywordText12 = decodeBytes(new byte[]{});
        keywordText13 = decodeBytes(new byte[]{});
        keywordText14 = decodeBytes(new byte[]{});
        keywordText15 = decodeBytes(new byte[]{});
        keywordText16 = decodeBytes(new byte[]{});
        keywordText17 = decodeBytes(new byte[]{});
        keywordText18 = decodeBytes(new byte[]{});
        keywordText19 = decodeBytes(new byte[]{});
        keywordText20 = decodeBytes(new byte[]{});
        keywordText21 = decodeBytes(new byte[]{});
        keywordText22 = decodeBytes(new byte[]{});
        keywordText23 = decodeBytes(new byte[]{});
        keywordText24 = decodeBytes(new byte[]{});
        keywordText25 = decodeBytes(new byte[]{});
        keywordText26 = decodeBytes(new byte[]{});
        label0 = decodeBytes(new byte[]{});
        label1 = decodeBytes(new byte[]{});
        label2 = decodeBytes(new byte[]{});
        label3 = decodeBytes(new byte[]{});
        label4 = decodeBytes(new byte[]{});
        label5 = decodeBytes(new byte[]{});
        label6 = decodeBytes(new byte[]{});
        label7 = decodeBytes(new byte[]{});
        label8 = decodeBytes(new byte[]{});
        label9 = decodeBytes(new byte[]{});
        packedNumbers = decodeBytes(new byte[]{});
    }

    /**
     * Normalizes the name and compares it with each non-null codeKeys entry, also normalized, so
     * case and separator differences do not matter. The first equal entry wins and its codeValues
     * entry is returned; with no match the result is numbers[6].
     */
    public static int mapNameToCode(String name) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String normalized = normalize(name);
        for (int idx = numbers[0]; idx < codeValues.length; idx++) {
            if (codeKeys[idx] != null && normalized.equals(normalize(codeKeys[idx]))) {
                return codeValues[idx];
            }
        }
        return numbers[6];
    }

    /**
     * When the normalized text starts with labelPrefix15, the first numbers[15] chars are dropped
     * and the rest trimmed before the search. The search is an exact match against each normalized
     * label; the first hit returns its labelCodes entry and a miss returns numbers[6].
     */
    public static int parseLabel(String raw) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String normalized;
        if ((normalized = normalize(raw)).startsWith(labelPrefix15)) {
            normalized = normalized.substring(numbers[15]).trim();
        }
        for (int idx = numbers[0]; idx < labelCodes.length; idx++) {
            if (normalized.equals(normalize(labels[idx]))) {
                return labelCodes[idx];
            }
        }
        return numbers[6];
    }

    /**
     * A substring test on the normalized forms of both arguments. An argument that normalizes to
     * empty counts as found in any label, since indexOf of an empty string is 0.
     */
    public static boolean containsText(String label, String keyword) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        if (normalize(label).indexOf(normalize(keyword)) >= 0) {
            return numbers[5] != 0;
        }
        return numbers[0] != 0;
    }

    /**
     * Linear search of kindKeys; the first equal entry decides, so if two kind keys held the same
     * value only the earlier one could be returned. An unknown kind yields numbers[0].
     */
    public static int mapKindCode(int kind) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        for (int idx = numbers[0]; idx < kindKeys.length; idx++) {
            if (kindKeys[idx] == kind) {
                return kindValues[idx];
            }
        }
        return numbers[0];
    }

    /**
     * Null becomes an empty string. The blank check runs first and overrides the prefix check. The
     * prefix rule swaps in prefixReplacement only if the text does not already contain it, so
     * running an already-replaced value through again leaves it unchanged. Otherwise the trimmed
     * text is returned; both tests use containsText, so they ignore case and separator
     * differences.
     */
    public static String cleanInput(String raw) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        if (raw == null) {
            return "";
        }
        String trimmed;
        if (containsText(trimmed = raw.trim(), blankMarker)) {
            return blankReplacement;
        }
        if (containsText(trimmed, prefixMarker) && !containsText(trimmed, prefixReplacement)) {
            return prefixReplacement;
        }
        return trimmed;
    }

    /**
     * The last two bytes of data hold a 16-bit big-endian checksum of the decoded text, so the
     * payload is data.length minus two bytes.
     */
    private static String decodeBytes(byte[] data) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each output byte is the input byte XORed with the low byte of i times 13 and with a
            // key byte chosen by (i times 7 plus 3) masked to 0 to 15, minus a second key byte
            // chosen by i masked to 0 to 15, all kept to 8 bits.
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Running hash: multiply by 31, add the next decoded byte, keep the low 16 bits.
            // Decoded bytes 65 and 66 give 65, then 65 times 31 plus 66, which is 2081 (0x0821),
            // so the trailer must be 0x08 0x21.
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // The last two bytes carry a checksum of the decoded text
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            // Any failure to build the UTF-8 string yields an empty string, the same as a checksum
            // mismatch.
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stages run in a fixed order and the first to produce a result wins: keyword substrings
     * longest first, then classifyPrefixed, then classifyByKeywords, then classifyByTokens. The
     * two middle stages count as a hit only when they return a non-negative value. Input that
     * normalizes to empty returns numbers[6] before any stage runs.
     */
    public static int categorize(String typeName) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String normalized;
        if ((normalized = normalize(typeName)).length() == 0) {
            return numbers[6];
        }
        for (int idx = numbers[0]; idx < keywords.length; idx++) {
            if (normalized.indexOf(keywords[idx].normalizedText) >= 0) {
                return keywords[idx].category;
            }
        }
        int prefixed;
        if ((prefixed = classifyPrefixed(normalized)) >= 0) {
            return prefixed;
        }
        int byKeywords;
        if ((byKeywords = classifyByKeywords(normalized)) >= 0) {
            return byKeywords;
        }
        // The token rule's result is returned as is, including its no-match value.
        return classifyByTokens(normalized);
    }

    /**
     * The prefix test runs on the normalized form, but the numbers[15] chars are cut from the
     * cleaned, not normalized, text.
     */
    public static String cleanLabel(String raw) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String cleaned;
        if (normalize(cleaned = cleanInput(raw)).startsWith(cleanLabelPrefix)) {
            cleaned = cleaned.substring(numbers[15]).trim();
        }
        return cleaned;
    }

    /**
     * Maps an incoming type number to a code. Types 6 and 7 share a code, as do 12 to 15, 17 and
     * 24. Types 4 and 16 give numbers[6], the same as a value outside the range. Any other value
     * from 0 up to but not including numbers[18] gives numbers[0]. A negative type or one at or
     * above numbers[18] gives numbers[6].
     */
    public static int mapTypeCode(int type) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        switch (type) {
            case 2:
                return numbers[5];
            case 3:
                return numbers[7];
            case 4:
                return numbers[6];
            case 5:
                return numbers[15];
            case 6:
            case 7:
                return numbers[16];
            case 8:
                return numbers[9];
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 24:
                return numbers[17];
            case 16:
                return numbers[6];
            default:
                if (type >= 0 && type < numbers[18]) {
                    return numbers[0];
                }
                return numbers[6];
        }
    }

    /**
     * Applies only to text starting with prefixAlpha. The padded text is searched first for
     * prefixTokenA, then for prefixTokenB, so text holding both gets the first result.
     */
    static int classifyPrefixed(String text) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        if (!text.startsWith(prefixAlpha)) {
            return numbers[6];
        }
        String padded;
        // Padding with a space on each side lets a token that carries surrounding spaces match the
        // first or last word of the text as well as inner words.
        if ((padded = " " + text + " ").indexOf(prefixTokenA) >= 0) {
            return numbers[14];
        }
        if (padded.indexOf(prefixTokenB) >= 0) {
            return numbers[3];
        }
        return numbers[6];
    }

    /**
     * Text without tokenMarker is rejected at once. Otherwise the prefix checks run in order A, B,
     * C, D and the first that holds decides. A and D also require their token word somewhere in
     * the padded text, while B and C need only the prefix.
     */
    static int classifyByTokens(String text) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String padded;
        if ((padded = " " + text + " ").indexOf(tokenMarker) < 0) {
            return numbers[6];
        }
        if (text.startsWith(tokenPrefixA) && padded.indexOf(tokenWordA) >= 0) {
            return numbers[10];
        }
        if (text.startsWith(tokenPrefixB)) {
            return numbers[11];
        }
        if (text.startsWith(tokenPrefixC)) {
            return numbers[12];
        }
        if (text.startsWith(tokenPrefixD) && padded.indexOf(tokenWordB) >= 0) {
            return numbers[13];
        }
        return numbers[6];
    }

    /**
     * Maps a code number to a kind. Codes 6, 7 and 8 share a result, as do 12 and 13. Every code
     * not listed, for example 0, 1, 16, 18 or 20, gives numbers[6].
     */
    public static int mapCodeKind(int code) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        switch (code) {
            case 2:
                return numbers[5];
            case 3:
                return numbers[7];
            case 4:
                return numbers[19];
            case 5:
                return numbers[15];
            case 6:
            case 7:
            case 8:
                return numbers[16];
            case 9:
                return numbers[17];
            case 10:
                return numbers[8];
            case 11:
                return numbers[2];
            case 12:
            case 13:
                return numbers[3];
            case 14:
                return numbers[14];
            case 15:
                return numbers[11];
            case 17:
                return numbers[4];
            case 19:
                return numbers[12];
            case 24:
                return numbers[10];
            default:
                return numbers[6];
        }
    }

    /**
     * Text starting with keyPrefixA and holding keyWordA or keyWordB gives numbers[7]. Text
     * starting with keyPrefixB and holding any of keyWordC, keyWordD or keyWordE is then split by
     * keyWordF: numbers[8] if it is present, numbers[9] if not. Anything else gives numbers[6],
     * which categorize treats as a miss only when it is negative.
     */
    static int classifyByKeywords(String text) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String padded = " " + text + " ";
        if (text.startsWith(keyPrefixA) && (padded.indexOf(keyWordA) >= 0 || padded.indexOf(keyWordB) >= 0)) {
            return numbers[7];
        }
        if (text.startsWith(keyPrefixB)
                && (padded.indexOf(keyWordC) >= 0 || padded.indexOf(keyWordD) >= 0 || padded.indexOf(keyWordE) >= 0)) {
            if (padded.indexOf(keyWordF) >= 0) {
                return numbers[8];
            }
            return numbers[9];
        }
        return numbers[6];
    }

    /**
     * Equality after normalizing both sides, so inputs differing only in case, folded chars or
     * separator runs still match.
     */
    public static boolean isKnownWord(String word) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String folded = normalize(word);
        for (int idx = numbers[0]; idx < knownWords.length; idx++) {
            if (folded.equals(normalize(knownWords[idx]))) {
                return numbers[5] != 0;
            }
        }
        return numbers[0] != 0;
    }

    /**
     * Null becomes an empty string. Each char is lowercased; chars equal to numbers[1] to
     * numbers[4] act as separators, and the others go through the foldFrom to foldTo mapping
     * before being appended.
     */
    public static String normalize(String text) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        if (text == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        // Set after separator characters; collapses runs of them into one separator
        int pendingSeparator = numbers[0];
        for (int idx = numbers[0]; idx < text.length(); idx++) {
            char lower;
            if ((lower = Character.toLowerCase(text.charAt(idx))) != numbers[1] && lower != numbers[2]
                    && lower != numbers[3] && lower != numbers[4]) {
                // A single numbers[1] char is written before the next kept char after any run of
                // separators, so runs collapse to one. Leading separators are dropped because the
                // buffer is still empty, and trailing ones never get a following char, so they
                // vanish too.
                if (pendingSeparator != 0 && buffer.length() > 0) {
                    buffer.append((char) numbers[1]);
                }
                pendingSeparator = numbers[0];
                int foldIndex = foldFrom.indexOf(lower);
                buffer.append(foldIndex >= 0 ? foldTo.charAt(foldIndex) : lower);
            } else {
                pendingSeparator = numbers[5];
            }
        }
        return buffer.toString();
    }

    /**
     * name and label are joined with one space so that keywords and tokens can match across both
     * fields. Java string concatenation turns a null field into the text null, which then takes
     * part in matching.
     */
    public static int classifyRecord(UsageEntry entry) {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        return categorize(entry.name + " " + entry.label);
    }

    /**
     * Integer division drops leftover chars: a packed string of length 10 yields two numbers and
     * ignores the last two chars.
     */
    private static void initIntTable() {
        if (opaque != opaque) {
            int ignored = opaque;
        }
        String packed = packedNumbers;
        int count = packed.length() / 4;
        numbers = new int[count];
        // Each number is packed into four chars, most significant first
        for (int idx = 0; idx < count; idx++) {
            // The four chars are shifted by 24, 16, 8 and 0 bits and ORed together, so chars 0, 0,
            // 1, 2 give 0x0102, which is 258.
            numbers[idx] = packed.charAt(idx * 4) << 24 | packed.charAt(idx * 4 + 1) << 16 | packed.charAt(idx * 4 + 2) << 8
                    | packed.charAt(idx * 4 + 3);
        }
    }

    /**
     * One entry of the keyword table, holding the category that categorize returns when the
     * normalized text is found in the input.
     */
    public static final class Keyword {
        public final int category;
        private String text;
        public final String normalizedText;
        private boolean flagged;

        /**
         * Normalizes at construction so that matching and the length sort in the static block both
         * work on the normalized form.
         */
        Keyword(String text, int category, boolean flagged) {
            this.text = text;
            normalizedText = KeywordClassifier.normalize(text);
            this.category = category;
            this.flagged = flagged;
        }
    }
}

/*
 * Compares and searches text after normalizing it: normalize lowercases each character, maps it
 * through accentTable to a replacement, and collapses runs of the characters intTable[2] to
 * intTable[6] into one intTable[6] character, dropping them at both ends. containsNormalized
 * checks a value against a list split by splitList through SettingsState.split, and containsText
 * does a substring test on the normalized forms. extractNumberPair and hasValidRange scan for a
 * delimiter with digits on both sides. The static initializer decodes the strings, then builds
 * intTable from one of them, then fills accentTable; the methods rely on both tables being ready.
 */
package unnamed;

public final class TextMatcher {
    private static String accentGroupA, accentGroupB, accentGroupC, accentGroupD, accentGroupE, accentGroupF;
    private static String intTableData;
    /**
     * Even slots hold the characters to match and the next odd slot holds the replacement, of
     * which only the first character is used; the length comes from intTable[12].
     */
    private static final String[] accentTable;
    private static int[] intTable;
    private static int guard;


    static {
        initAccentStrings();
        initIntTable();
        // pairs of (characters to match, replacement)
        String[] table = new String[intTable[12]];
        table[intTable[0]] = accentGroupA;
        table[intTable[1]] = "";
        table[intTable[13]] = accentGroupB;
        table[intTable[14]] = "";
        table[intTable[15]] = accentGroupC;
        table[intTable[16]] = "";
        table[intTable[17]] = accentGroupD;
        table[intTable[18]] = "";
        table[intTable[19]] = accentGroupE;
        table[intTable[4]] = "";
        table[intTable[2]] = accentGroupF;
        table[intTable[20]] = "";
        table[intTable[21]] = "";
        table[intTable[3]] = "";
        accentTable = table;
    }

    /**
     * Same unpacking as in SettingsState: four characters per int, and any leftover characters are
     * dropped.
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
     * Same decoding as in SettingsState: a per-byte transform, then a checksum over the two
     * trailing bytes, giving the empty string on mismatch or a decoding failure.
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
        if (sum != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An empty normalized key gives the no-match result before the list is read; empty list items
     * are skipped, so an empty entry never matches, and the match is exact after normalizing, so
     * differences of case and accent do not count.
     */
    public static boolean containsNormalized(String text, String list) {
        if (guard != guard) { int copy = guard; }
        String key;
        if ((key = normalize(text)).length() == 0) return intTable[0] != 0;
        String[] items = splitList(list);
        for (int i = intTable[0]; i < items.length; i++) {
            String item;
            if ((item = normalize(items[i])).length() > 0 && item.equals(key)) return intTable[1] != 0;
        }
        return intTable[0] != 0;
    }

    /**
     * intTableData is decoded here, and initIntTable reads it next.
     */
    private static void initAccentStrings() {
        if (guard != guard) { int copy = guard; }
        accentGroupA = decodeBytes(new byte[] {});
        accentGroupB = decodeBytes(new byte[] {});
        accentGroupC = decodeBytes(new byte[] {});
        accentGroupD = decodeBytes(new byte[] {});
        accentGroupE = decodeBytes(new byte[] {});
        accentGroupF = decodeBytes(new byte[] {});
        intTableData = decodeBytes(new byte[] {});
    }

    /**
     * Lowercases first and then scans the pairs two slots at a time; the first group containing
     * the character wins, and a character in no group is returned lowercased.
     */
    static char foldAccent(char c) {
        if (guard != guard) { int copy = guard; }
        char lower = Character.toLowerCase(c);
        for (int index = intTable[0]; index < accentTable.length; index += 2)
            if (accentTable[index].indexOf(lower) >= 0)
                return accentTable[index + intTable[1]].charAt(intTable[0]);
        return lower;
    }

    public static String normalize(String text) {
        if (guard != guard) { int copy = guard; }
        if (text == null) return "";
        StringBuffer buffer = new StringBuffer();
        // Set when a collapsible character was seen since the last kept one.
        int pending = intTable[0];
        for (int index = intTable[0]; index < text.length(); index++) {
            char current;
            if ((current = text.charAt(index)) == intTable[2] || current == intTable[3]
                    || current == intTable[4] || current == intTable[5]
                    || current == intTable[6])
                pending = intTable[1];
            else {
                // One intTable[6] character is added only between kept characters, so with S for
                // those characters, "SSaSSbS" becomes "a", one intTable[6] character, then "b".
                if (pending != 0 && buffer.length() > 0) buffer.append((char) intTable[6]);
                pending = intTable[0];
                buffer.append(foldAccent(current));
            }
        }
        return buffer.toString();
    }

    /**
     * Null becomes the empty string, which splits into one empty item that containsNormalized
     * skips.
     */
    public static String[] splitList(String text) {
        if (guard != guard) { int copy = guard; }
        return SettingsState.split(text == null ? "" : text, (char) intTable[7]);
    }

    /**
     * The loops in extractNumberPair and hasValidRange stop only on a negative result, so the
     * not-found value from intTable[11] is what ends them.
     */
    static int findDelimiter(String text, int from) {
        if (guard != guard) { int copy = guard; }
        for (int index = from; index < text.length(); index++)
            if (isDelimiter(text.charAt(index))) return index;
        return intTable[11];
    }

    /**
     * The delimiter characters are intTable[7], which also separates list items in splitList, and
     * intTable[10].
     */
    static boolean isDelimiter(char c) {
        if (guard != guard) { int copy = guard; }
        return c == intTable[7] || c == intTable[10]
                ? intTable[1] != 0
                : intTable[0] != 0;
    }

    /**
     * Digits are the characters from intTable[8] to intTable[9]; the index returned is the first
     * one past the run, or from itself when no digit follows.
     */
    static int skipDigits(String text, int from) {
        if (guard != guard) { int copy = guard; }
        int index;
        for (index = from; index < text.length()
                && text.charAt(index) >= intTable[8]
                && text.charAt(index) <= intTable[9]; index++) {
        }
        return index;
    }

    /**
     * A null text, a null part or a blank part gives the no-match result before anything is
     * normalized.
     */
    public static boolean containsText(String text, String part) {
        if (guard != guard) { int copy = guard; }
        return text == null || part == null || part.trim().length() == 0
                ? intTable[0] != 0
                : normalize(text).indexOf(normalize(part)) >= 0
                ? intTable[1] != 0
                : intTable[0] != 0;
    }

    /**
     * Returns the first delimiter that has at least one digit before it and one after it, together
     * with those digits: with D as delimiter, "ab12D34c" gives "12D34"; a delimiter without digits
     * on both sides is skipped.
     */
    public static String extractNumberPair(String text) {
        if (guard != guard) { int copy = guard; }
        if (text == null) return "";
        for (int pos = findDelimiter(text, intTable[0]); pos >= 0;
                pos = findDelimiter(text, pos + intTable[1])) {
            int start = skipDigitsBack(text, pos);
            int end;
            if (start < pos && (end = skipDigits(text, pos + intTable[1])) > pos + intTable[1])
                return text.substring(start, end);
        }
        return "";
    }

    /**
     * The result is true when the left number is at least the right and the right is above zero:
     * with D as delimiter, "10D5" gives true, "3D7" does not match, and "5D0" is skipped; digits
     * too long for an int are skipped as well.
     */
    public static boolean hasValidRange(String text) {
        if (guard != guard) { int copy = guard; }
        if (text == null) return intTable[0] != 0;
        for (int pos = findDelimiter(text, intTable[0]); pos >= 0;
                pos = findDelimiter(text, pos + intTable[1])) {
            int start = skipDigitsBack(text, pos);
            int end;
            if (start < pos && (end = skipDigits(text, pos + intTable[1])) > pos + intTable[1]) {
                try {
                    int low = Integer.parseInt(text.substring(start, pos)), high;
                    if ((high = Integer.parseInt(text.substring(pos + intTable[1], end))) > 0
                            && low >= high) return intTable[1] != 0;
                } catch (NumberFormatException e) {
                }
            }
        }
        return intTable[0] != 0;
    }

    /**
     * Steps left while the character before the index is a digit and returns where that run
     * starts, or from itself when no digit precedes it.
     */
    static int skipDigitsBack(String text, int from) {
        if (guard != guard) { int copy = guard; }
        int index;
        for (index = from; index > 0 && text.charAt(index - intTable[1]) >= intTable[8]
                && text.charAt(index - intTable[1]) <= intTable[9]; index--) {
        }
        return index;
    }

}

/*
 * Keeps an in-memory, timestamped debug log and, when file logging is on, hands the whole log to
 * FileStorage after each entry. The static initializer decodes the message strings, builds an int
 * constant table that supplies every threshold, character and flag used here, then probes a
 * bundled resource to set enabled and fileLogging. Every public method returns at once when
 * enabled is false. logTileGrid, logError and setContext format a message and pass it to log,
 * which alone touches the shared buffer. The log path starts in the storage directory and is
 * switched once to a name built from the player's label when that label appears.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;

import main.GameMidlet;

public final class DebugLog {

    private static String debugResourcePath;
    private static String fileNameSuffix;
    private static String sepC;
    private static String sepA;
    private static String sepB;
    private static String sepE;
    private static String sepD;
    /**
     * Last value given to setContext; only assigned while logging is enabled.
     */
    public static String context;
    /**
     * Guards the switch to the player-based log path in log, so the path is rebuilt from the label
     * at most once after this flag is set.
     */
    private static boolean folderResolved;
    /**
     * Set by checkDebugResource from the resource header check; the static block uses it to choose
     * which table entry fileLogging comes from.
     */
    private static boolean debugEnabledFromResource;
    /**
     * Null until log first needs a file path.
     */
    private static String logFilePath;
    private static String logFileSuffix;
    private static String logPrefixA;
    private static String contextPrefix;
    private static String gridPrefix;
    private static String gridSuffix;
    private static String sepF;
    private static String sepG;
    private static String errorPrefix;
    private static String numberTableSource;
    /**
     * Shared log text for all callers; log trims it from the front so it keeps only the newest
     * characters.
     */
    private static final StringBuffer buffer;
    private static int[] numbers;
    public static final boolean enabled;

    /**
     * Must run before initNumbers, because numberTableSource is one of the strings decoded here.
     */
    private static void initStrings() {
        debugResourcePath = decodeString(new byte[]{});
        fileNameSuffix = decodeString(new byte[]{});
        logPrefixA = decodeString(new byte[]{});
        logFileSuffix = decodeString(new byte[]{});
        contextPrefix = decodeString(new byte[]{});
        gridPrefix = decodeString(new byte[]{});
        sepA = decodeString(new byte[]{});
        sepB = decodeString(new byte[]{});
        sepC = decodeString(new byte[]{});
        sepD = decodeString(new byte[]{});
        sepF = decodeString(new byte[]{});
        sepE = decodeString(new byte[]{});
        sepG = decodeString(new byte[]{});
        gridSuffix = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        numberTableSource = decodeString(new byte[]{});
    }

    // Builds the constant table from groups of four characters, one int each.
    private static void initNumbers() {
        // Each group of four characters becomes one big-endian int, for example character codes 0,
        // 0, 1, 2 give 258; characters past the last full group are dropped, so a 10-character
        // source yields 2 entries.
        String s = numberTableSource;
        int n = s.length() / 4;
        numbers = new int[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = (s.charAt(i * 4)     << 24)
                       | (s.charAt(i * 4 + 1) << 16)
                       | (s.charAt(i * 4 + 2) << 8)
                       |  s.charAt(i * 4 + 3);
        }
    }

    // Decodes an encoded string; the last two bytes hold a checksum, a mismatch yields "".
    private static String decodeString(byte[] d) {
        // Each byte is XORed with (i*13)&0xFF, XORed with key byte (i*7+3)&15, then reduced by key
        // byte i&15, keeping the low 8 bits. The result is then checked with a 16-bit rolling hash
        // h*31+byte, e.g. decoded bytes 1, 2 give 1 and then 33, which must equal the big-endian
        // value of the last two input bytes.
        int len = d.length - 2;
        byte[] k = new byte[]{  };
        byte[] p = new byte[len];
        for (int i = 0; i < len; i++) {
            int b = (d[i] & 0xFF) ^ ((i * 13) & 0xFF);
            b ^= (k[(i * 7 + 3) & 15] & 0xFF);
            b -= (k[i & 15] & 0xFF);
            p[i] = (byte) (b & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) {
            h = h * 31 + (p[i] & 0xFF);
            h &= 0xFFFF;
        }
        int exp = ((d[len] & 0xFF) << 8) | (d[len + 1] & 0xFF);
        if (h != exp) return "";
        try {
            return new String(p, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
	initStrings();
	initNumbers();
        // Order matters: the constant table must exist before the resource probe and the
        // fileLogging choice read from it.
        enabled = checkDebugResource();
        fileLogging = enabled && !debugEnabledFromResource
            ? (numbers[10] & 1) != 0
            : (numbers[0] & 1) != 0;
        buffer = new StringBuffer();
    }

    /**
     * Prefixes "0" when value is below numbers[18], giving two-character fields for the clock
     * parts in log.
     */
    private static String twoDigits(int value) {
        return value < numbers[18] ? "0" + String.valueOf(value) : String.valueOf(value);
    }

    /**
     * Dumps up to two rows of mainLayer, read row-major with rowWidth entries per row. With an
     * offset k taken from numbers[10], the lower row reads indices (rowCount-k)*rowWidth + x, for
     * example k=1, rowWidth 4, rowCount 3 gives indices 8 to 11; the upper row uses the
     * numbers[12] offset and only exists when rowCount exceeds numbers[10]. mainLayer must be long
     * enough for these indices.
     */
    public static void logTileGrid(
            int mapId,
            int posX,
            int posY,
            int rowWidth,
            int rowCount,
            short[] mainLayer,
            int cols,
            int l2Rows) {
        if (!enabled) {
            return;
        }
        StringBuffer lowerRow = new StringBuffer();
        StringBuffer upperRow = new StringBuffer();
        for (int x = numbers[0]; x < rowWidth; x++) {
            int lowerIdx = (rowCount - numbers[10]) * rowWidth + x;
            lowerRow.append(mainLayer[lowerIdx]).append((char) numbers[17]);
            if (rowCount > numbers[10]) {
                int upperIdx = (rowCount - numbers[12]) * rowWidth + x;
                upperRow.append(mainLayer[upperIdx]).append((char) numbers[17]);
            }
        }
        // Only logged; posY is divided by numbers[21] and shifted by the numbers[10] offset.
        int targetRow = posY / numbers[21] - numbers[10];
        log(
            new StringBuilder(gridPrefix).append(mapId)
            .append(sepA).append(posX)
            .append(sepB).append(posY)
            .append(sepC).append(targetRow)
            .append(sepD).append(rowWidth)
            .append("").append(rowCount)
            .append(sepF).append(cols)
            .append(sepE).append(l2Rows)
            .append(sepG).append((Object) lowerRow)
            .append(gridSuffix).append((Object) upperRow)
            .toString());
    }

    /**
     * Reads once into a numbers[8]-byte buffer; the header matches only if that one read filled
     * the buffer and three fixed positions hold the expected values. A missing resource or any
     * Throwable falls through to the default result from numbers[0].
     */
    private static boolean checkDebugResource() {
        try {
            InputStream is = DebugLog.class.getResourceAsStream(debugResourcePath);
            if (is != null) {
                byte[] buf = new byte[numbers[8]];
                int read = is.read(buf);
                is.close();
                debugEnabledFromResource = read == numbers[8]
                    && buf[numbers[0]] == numbers[9] && buf[numbers[10]] == numbers[11] && buf[numbers[12]] == numbers[9]
                    ? (numbers[10] & 1) != 0 : (numbers[0] & 1) != 0;
                return numbers[10] != 0;
            }
        } catch (Throwable t) {
        }
        return numbers[0] != 0;
    }

    public static void logError(String msg, Throwable e) {
        if (enabled) {
            // Appending e goes through String.valueOf, so a null Throwable is written as "null".
            log(new StringBuilder(errorPrefix).append(msg).append(": ").append(e).toString());
        }
    }

    /**
     * Synchronized so entries from several threads never interleave in the shared buffer or race
     * on the path fields.
     */
    public static synchronized void log(String msg) {
        if (!enabled) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        buffer.append(twoDigits(calendar.get(numbers[13])))
            .append((char) numbers[14])
            .append(twoDigits(calendar.get(numbers[15])))
            .append((char) numbers[14])
            .append(twoDigits(calendar.get(numbers[16])))
            .append((char) numbers[17])
         .append(msg)
         .append((char) numbers[18]);

        // Over the numbers[19] limit, everything but the last numbers[20] characters is removed;
        // for example with 1000 and 800, a 1010-character buffer loses its first 210.
        if (buffer.length() > numbers[19]) {
            buffer.delete(numbers[0], buffer.length() - numbers[20]);
        }

        if (!fileLogging) {
            return;
        }
        // The fallback path is built lazily, once, from the storage directory.
        if (logFilePath == null) {
            logFilePath = FileStorage.getDirectory() + fileNameSuffix;
        }
        if (!folderResolved
                && GameMidlet.player != null
                && ((Sprite) GameMidlet.player).label != null
                && ((Sprite) GameMidlet.player).label.length() > 0) {
            folderResolved = numbers[10] != 0;
            logFilePath = FileStorage.getDirectory()
                + logPrefixA
                + sanitize(((Sprite) GameMidlet.player).label)
                + logFileSuffix;
        }
        // Passes the whole retained buffer, not just the new entry, on every call.
        FileStorage.writeText(logFilePath, buffer.toString());
    }

    /**
     * Output has the same length as the input: characters inside any of the three inclusive ranges
     * are kept, every other one becomes the numbers[7] character. A null s throws.
     */
    static String sanitize(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = numbers[0]; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= numbers[1] && c <= numbers[2])
                    || (c >= numbers[3] && c <= numbers[4])
                    || (c >= numbers[5] && c <= numbers[6])) {
                sb.append(c);
            } else {
                sb.append((char) numbers[7]);
            }
        }
        return sb.toString();
    }

    public static void setContext(String s) {
        if (!enabled) {
            return;
        }
        context = s;
        // String.valueOf makes a null context log as "null".
        log(contextPrefix.concat(String.valueOf(s)));
    }

    /**
     * Final field, assigned in the static block above despite being declared here.
     */
    public static final boolean fileLogging;
}

/*
 * Provides fixed-point trigonometry built from a quarter-wave sine table, integer distance and
 * angle helpers, random choices, image cropping and recoloring, and storage of bytes and strings
 * in the MIDP record store under a byte-wise XOR mask. The static initializer runs first: it
 * decodes three byte arrays into a record-name prefix, a charset name and a packed string, then
 * unpacks that string into the int array that the other methods read for their limits, offsets and
 * table values, and then fills the sine table. initTables must be called after that, before cos or
 * atan2, because it derives the cosine and tangent tables from the sine table. Saving masks the
 * bytes and writes one fixed record id in a store named by prefix plus key, and loading reads that
 * same id and removes the mask again.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class MathUtil {
    /**
     * Scaled tangent for each table angle, computed as sine shifted left by constants[4] and
     * divided by cosine. atan2 scans it in index order for the first entry at least as large as
     * its ratio, so the entries must rise with the index.
     */
    private static int[] tanTable;
    /**
     * Filled only by the static initializer, and only at the indices it names; any other index
     * stays zero.
     */
    private static short[] sinTable;
    /**
     * Mirror image of sinTable, built by initTables; cos reads it, so it stays null until
     * initTables has run.
     */
    private static short[] cosTable;
    /**
     * Charset for converting strings to and from record bytes; saveString and loadString both use
     * it, so stored text round-trips only while it stays the same.
     */
    private static String charsetName;
    /**
     * Put in front of every record-store name, so a save and a later load meet only when both run
     * with the same prefix.
     */
    private static String recordPrefix;
    /**
     * Key whose record loadSettings reads into hostValue.
     */
    public static String recordKey;
    /**
     * Decoded text that initConstants cuts into four-character groups, one group per int.
     */
    private static String packedConstants;
    /**
     * Set once by the static initializer; almost every method here reads its limits, offsets,
     * masks and table values from this array, so none of them can run before the class is
     * initialized.
     */
    private static int[] constants;
    /**
     * Shared generator behind every random helper here; reseed replaces it.
     */
    public static Random random;
    // string slots read back from the record store by loadSettings()
    public static String storedValue;
    /**
     * Filled by loadSettings from the record under recordKey; null when that record can't be read.
     */
    public static String hostValue;

    /**
     * Returns a value from 0 to bound minus 1; Random.nextInt throws IllegalArgumentException when
     * bound is zero or negative.
     */
    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * Looks up the cosine in cosTable, so initTables must have run first. The angle is wrapped
     * once, then its range picks a table index and a sign: the index is i itself, or a boundary
     * constant minus i, or i minus a boundary, and the result is negative in the second and third
     * ranges.
     */
    public final static int cos(int i) {
        int angle_pos;
        // Wraps at most one period, so the input should lie within one period of the table range,
        // or the index can leave the table.
        i = normalizeAngle(i);
        if (i >= 0 && i < constants[2])
            angle_pos = cosTable[i];
        else if (i >= constants[2] && i < constants[5])
            angle_pos = -cosTable[constants[5] - i];
        else if (i >= constants[5] && i < constants[6])
            angle_pos = -cosTable[i - constants[5]];
        else
            angle_pos = cosTable[constants[7] - i];
        return angle_pos;
    }

    /**
     * Adds or subtracts 360 at most once. For example -30 fails the first test and becomes 330 in
     * the second, but a value two periods out stays out of range.
     */
    public final static int normalizeAngle(int i) {
        if (i >= constants[7])
            i -= 360;
        if (i < 0)
            i += 360;
        return i;
    }

    /**
     * Decodes encoded image bytes through the platform, starting at offset constants[1] and
     * running for the array's full length.
     */
    public static Image createImage(byte[] imageBytes) {
        return Image.createImage(imageBytes, constants[1], imageBytes.length);
    }

    /**
     * Returns the text only when a 16-bit checksum over the decoded bytes matches the two bytes at
     * the end of the input; on a mismatch or a decoding error it returns the empty string, which
     * callers then use as their value.
     */
    private static String decodeString(byte[] input) {
        // The text length leaves out the two trailing checksum bytes.
        int len = input.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        for(int i = 0; i < len; i++) {
            int b = input[i] & 0xff;
            // In Java & binds tighter than ^, so each byte is XORed with (i * 13) & 0xff and with
            // one key byte, then another key byte is subtracted, and the (byte) cast keeps only
            // the low eight bits.
            result[i] = (byte)((b ^ ( i * 13 ) & 0xff ^ ( key[(i * 7 + 3) & 0x0f] & 0xff ) ) - (key[i & 0x0f] & 0xff));
        }
        // the last two bytes hold a checksum of the decoded text
        int c = 0;
        for(int i = 0; i < len; i++) {
            // + binds tighter than &, so this is (c * 31 + byte) & 0xffff, which keeps the hash
            // within 16 bits. For the bytes 65 and 66, c goes 65, then 65 * 31 + 66 = 2081.
            c = c * 31 + (result[i] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian: high byte first, low byte second.
        int sum = ((input[len] & 0xff) << 8) | ((input[len+1]) & 0xff);
        if(c != sum)
            return "";
        try {
            // Decodes as UTF-8 regardless of charsetName.
            return new String(result, 0, len, "UTF-8");
        } catch(Exception e) {}
        return "";
    }

    /**
     * Encodes with charsetName and stores the bytes through saveRecord. Any failure, from an
     * unsupported charset to a record-store error, is printed and swallowed, so the caller can't
     * tell whether the save happened.
     */
    public static void saveString(String key, String contents) {
        try {
            byte[] bcon = contents.getBytes(charsetName);
            saveRecord(key, bcon);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an angle in table steps for the direction (x, y); note the x-first parameter order.
     * It scales |y / x| by the same shift used for tanTable, takes the first table index whose
     * tangent reaches that ratio, and then moves that first-range angle into the right range by
     * the signs of x and y.
     */
    public final static int atan2(int x, int y) {
        int f;
        if (x != 0) {
            // Integer division truncates toward zero; a large y can overflow when shifted left
            // before the division.
            int i = Math.abs((y << constants[4]) / x);
            int j;
            for (j = constants[1]; j <=constants[2]; j++) {
                if (tanTable[j] >= i) {
                    break;
                }
            }
            // No entry reached the ratio, so the angle falls back to constants[1].
            if (j > constants[2])
                j = constants[1];
            f = j;
            // x negative with y not negative: the angle is reflected about the boundary
            // constants[5].
            if (y >= 0 && x < 0)
                f = constants[5] - j;
            // Both negative: half a turn is added to the first-range angle.
            if (y < 0 && x < 0)
                f += 180;
            // y negative with x not negative: the angle is reflected back from constants[7].
            if (y < 0 && x >= 0)
                f = constants[7] - j;
            return f;
        }
        // With x zero only the sign of y matters; y of zero also takes the constants[6] branch.
        return y > 0 ? constants[2] : constants[6];
    }

    /**
     * Resolves through the String class, so a relative path is looked up next to that class; an
     * absolute path starting with "/" reaches the application's resources. Returns null when the
     * resource is missing.
     */
    public static InputStream getResourceStream(String path) {
        return "".getClass().getResourceAsStream(path);
    }

    /**
     * Rebuilds AccountScreen.totalScore as constants[9] plus the hashCode of each menu item's
     * text, then saves the account data; the sum wraps silently on int overflow.
     */
    public static void refreshItems() {
        AccountScreen.totalScore = constants[9];
        for (int i = constants[1]; i < GameScreen.getInstance().menuItems.size(); i++) {
            MenuItem item = (MenuItem)GameScreen.getInstance().menuItems.elementAt(i);
            // A menu item whose text is null throws NullPointerException here, before anything is
            // saved.
            AccountScreen.totalScore += item.text.hashCode();
        }
        // Runs only after the sum is complete, so the saved score covers every item.
        AccountScreen.getInstance().saveData();
    }

    /**
     * Reads record id constants[9] from the store named prefix plus key and removes the XOR mask.
     * Returns null when any step throws, including when the store or the record does not exist.
     */
    public static byte[] loadRecord(String key) {
        byte[] data;
        try {
            // The create-if-missing flag comes from constants[1].
            RecordStore recordstore = RecordStore.openRecordStore(recordPrefix + key, (constants[1] != 0));
            data = recordstore.getRecord(constants[9]);
            recordstore.closeRecordStore();
        } catch (Exception ex) {
            return null;
        }
        // getRecord can give null for a record with no data, and xorBytes passes null through.
        return xorBytes(data);
    }

    /**
     * Returns a when the draw from 0 to constants[8] minus 1 comes out as 0, so a has a chance of
     * one in constants[8].
     */
    public static int chance(int a, int b) {
        return random.nextInt(constants[8]) == 0 ? a : b;
    }

    /**
     * Computes the Euclidean distance by an integer Newton iteration on the squared distance; for
     * the points (0, 0) and (3, 4) the squared distance is 25 before the root is taken.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dist = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        // Equal points give zero, and a sum that overflowed into the negative range also takes
        // this early return.
        if (dist <= 0)
            return constants[1];
        int sqrt, z;
        // First guess for the root, derived from the squared distance itself.
        z = (dist + constants[9]) / constants[8];
        do {
            sqrt = z;
            // Each step averages the guess with the squared distance divided by the guess, using
            // constants[8] and a shift by constants[9]; the loop ends once a step changes the
            // guess by no more than constants[9].
            z = z / constants[8] + dist / (z << constants[9]);
        } while (Math.abs(sqrt - z) > constants[9]);
        return z;
    }

    /**
     * Copies the w by h block whose top-left corner is (x, y) into an ARGB array with scan length
     * w, then builds a new image whose alpha flag comes from constants[9]. getRGB throws
     * IllegalArgumentException when the block reaches outside img.
     */
    public static Image cropImage(int x, int y, int w, int h, Image img) {
        int[] rgbData = new int[w * h];
        img.getRGB(rgbData, constants[1], w, x, y, w, h);
        return Image.createRGBImage(rgbData, w, h, (constants[9] != 0));
    }

    /**
     * Integer.MIN_VALUE has no positive int, so it comes back unchanged.
     */
    public static int abs(int z) {
        return z >= 0 ? z : -z;
    }

    /**
     * Fills the three string slots from their records; each slot becomes null when its record
     * can't be read.
     */
    public static void loadSettings() {
        GameMidlet.storedAppValue = loadString(ListPanel.appName);
        storedValue = loadString(GameMidlet.layoutRecordKey);
        hostValue = loadString(recordKey);
    }

    /**
     * Masks the array in place and returns the same array, so applying it twice restores the
     * bytes; callers' arrays are changed too. Null passes straight through.
     */
    private static byte[] xorBytes(byte[] buffer) {
        if (buffer == null)
            return buffer;
        for (int i = constants[1]; i < buffer.length; i++)
            buffer[i] = (byte)(buffer[i] ^ constants[10]);
        return buffer;
    }

    /**
     * Must run after the static initializer, because it reads sinTable, and before cos or atan2
     * use the tables it builds. Each cosine is the sine read from the far end of the first range,
     * and each tangent divides the shifted sine by that cosine.
     */
    public static void initTables() {
        cosTable = new short[constants[0]];
        tanTable = new int[constants[0]];
        for (int i = constants[1]; i <= constants[2]; i++) {
            cosTable[i] = sinTable[constants[2] - i];
            // A zero cosine would divide by zero, so that tangent gets the fixed value
            // constants[3].
            if (cosTable[i] == 0)
                tanTable[i] = constants[3];
            else
                tanTable[i] = (sinTable[i] << constants[4]) / cosTable[i];
        }
    }

    /**
     * Returns null when loadRecord does, and otherwise decodes with charsetName.
     */
    public static String loadString(String key) {
        byte[] record;
        if ((record = loadRecord(key)) == null)
            return null;
        try {
            return new String(record, charsetName);
        } catch (Exception ex) {
            // If the charset isn't supported, the platform default charset is used instead.
            return new String(record);
        }
    }

    /**
     * Builds a new image in which every pixel exactly equal to colorToRemove, alpha byte included,
     * becomes constants[11]; the source image is left unchanged.
     */
    public static Image replaceColor(Image img, int colorToRemove) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] rgbArray = new int[w * h];
        img.getRGB(rgbArray, constants[1], w, constants[1], constants[1], w, h);
        for (int i = constants[1]; i < rgbArray.length; i++) {
            if (rgbArray[i] == colorToRemove) {
                rgbArray[i] = constants[11];
            }
        }
        // Alpha processing follows constants[9], as in cropImage.
        return Image.createRGBImage(rgbArray, w, h, (constants[9] != 0));
    }

    /**
     * Joins two byte arrays, the first one first, and decodes the result as a single encoded
     * image.
     */
    public static Image createImageFromParts(byte[] part1, byte[] part2) {
        byte[] combined = new byte[part1.length + part2.length];
        System.arraycopy(part1, constants[1], combined, constants[1], part1.length);
        System.arraycopy(part2, constants[1], combined, part1.length, part2.length);
        return Image.createImage(combined, constants[1], combined.length);
    }

    /**
     * Same range logic as cos, but read from sinTable, with the result negative in the third and
     * fourth ranges.
     */
    public final static int sin(int i) {
        int angle_pos;
        i = normalizeAngle(i);
        if (i >= 0 && i < constants[2])
            angle_pos = sinTable[i];
        else if (i >= constants[2] && i < constants[5])
            angle_pos = sinTable[constants[5] - i];
        else if (i >= constants[5] && i < constants[6])
            angle_pos = -sinTable[i - constants[5]];
        else
            angle_pos = -sinTable[constants[7] - i];
        return angle_pos;
    }

    /**
     * Decodes the record prefix, the charset name and the packed constants; it has to run before
     * initConstants, which reads packedConstants.
     */
    private static void initStrings() {
        byte[] recordPrefixBytes = new byte[] { };
        recordPrefix = decodeString(recordPrefixBytes);
        byte[] charsetNameBytes = new byte[] { };
        charsetName = decodeString(charsetNameBytes);
        // The decoded text of this array is what initConstants cuts into four-character groups.
        byte[] constantsBytes = new byte[] { (byte)200, (byte)253, (byte)197, (byte)5, (byte)119, (byte)132, 
                                     (byte)140, (byte)248, (byte)8, (byte)106, (byte)178, (byte)218, (byte)243, (byte)149, 
                                     (byte)15, (byte)128, (byte)89, (byte)238, (byte)116, (byte)176, (byte)71, (byte)212, 
                                     (byte)210, (byte)136, (byte)88, (byte)90, (byte)32, (byte)100, (byte)130, 
                                     (byte)6, (byte)193, (byte)143, (byte)104, (byte)93, (byte)98, (byte)232, (byte)151, 
                                     (byte)36, (byte)44, (byte)86, (byte)104, (byte)10, (byte)18, (byte)193, (byte)151, 
                                     (byte)73, (byte)211, (byte)44, (byte)197, (byte)74, (byte)16, (byte)17, (byte)231, 
                                     (byte)57, (byte)191, (byte)165, (byte)231, (byte)185, (byte)133, (byte)16, (byte)226, 
                                     (byte)102, (byte)112, (byte)61, (byte)136, (byte)189, (byte)161, (byte)32, (byte)55, 
                                     (byte)68, (byte)75, (byte)56, (byte)200, (byte)170, (byte)44, (byte)32, (byte)50, 
                                     (byte)150, (byte)178, (byte)13, (byte)216, (byte)237, (byte)12, (byte)112, (byte)7, 
                                     (byte)148, (byte)153, (byte)200, (byte)24, (byte)154, (byte)27, (byte)112, (byte)66, 
                                     (byte)198, (byte)132, (byte)221, (byte)40, (byte)29, (byte)184, (byte)64, (byte)87, 
                                     (byte)228, (byte)231, (byte)152, (byte)40, (byte)74, (byte)215, (byte)128, (byte)146, 
                                     (byte)246, (byte)214, (byte)173, (byte)120, (byte)77, (byte)83, (byte)33, (byte)167, 
                                     (byte)52, (byte)60, (byte)191, (byte)120, (byte)58, (byte)2, (byte)18, (byte)194, 
                                     (byte)38, (byte)30, (byte)125, (byte)54, (byte)207, (byte)69, (byte)224, (byte)247, 
                                     (byte)17, (byte)12, (byte)120, (byte)136, (byte)169, (byte)177, (byte)224, (byte)242, 
                                     (byte)86, (byte)122, (byte)77, (byte)152, (byte)173, (byte)240, (byte)139, (byte)199, 
                                     (byte)84, (byte)92, (byte)27, (byte)216, (byte)218, (byte)226, (byte)243, (byte)100, 
                                     (byte)134, (byte)126, (byte)29, (byte)218, (byte)221, (byte)229, (byte)0, (byte)212, 
                                     (byte)220, (byte)172, (byte)216, (byte)232, (byte)157, (byte)146, (byte)64, (byte)81, 
                                     (byte)191, (byte)174, (byte)237, (byte)56, (byte)29, (byte)213, (byte)80, (byte)102, 
                                     (byte)18, (byte)252, (byte)232, (byte)56, (byte)107, (byte)66, (byte)144, (byte)97, 
                                     (byte)13, (byte)222, (byte)189, (byte)55, (byte)121, (byte)5, (byte)160, (byte)183, 
                                     (byte)217, (byte)204, (byte)184, (byte)73, (byte)255, (byte)114, (byte)160, (byte)178, 
                                     (byte)2, (byte)14, (byte)141, (byte)103, (byte)11, (byte)117, (byte)240, (byte)135, 
                                     (byte)15, (byte)28, (byte)72, (byte)153, (byte)237, (byte)34, (byte)240, (byte)194, 
                                     (byte)80, (byte)62, (byte)93, (byte)151, (byte)95, (byte)37, (byte)192, (byte)215, 
                                     (byte)100, (byte)119, (byte)24, (byte)168, (byte)203, (byte)144, (byte)240, (byte)18, 
                                     (byte)118, (byte)110, (byte)53, (byte)248, (byte)205, (byte)146, (byte)222, (byte)199, 
                                     (byte)180, (byte)188, (byte)40, (byte)193, (byte)186, (byte)130, (byte)81, (byte)96, 
                                     (byte)215, (byte)158, (byte)253, (byte)200, (byte)231, (byte)197, (byte)96, (byte)118, 
                                     (byte)201, (byte)13, (byte)248, (byte)8, (byte)106, (byte)73, (byte)96, (byte)114, 
                                     (byte)215, (byte)51, (byte)82, (byte)24, (byte)45, (byte)53, (byte)148, (byte)71, 
                                     (byte)212, (byte)221, (byte)69, (byte)249, (byte)90, (byte)98, (byte)176, (byte)109, 
                                     (byte)6, (byte)254, (byte)146, (byte)21, (byte)237, (byte)101, (byte)128, (byte)151, 
                                     (byte)198, (byte)44, (byte)88, (byte)106, (byte)10, (byte)18, (byte)192, (byte)210, 
                                     (byte)41, (byte)46, (byte)109, (byte)134, (byte)154, (byte)85, (byte)208, (byte)231, 
                                     (byte)148, (byte)124, (byte)104, (byte)186, (byte)221, (byte)194, (byte)16, (byte)226, 
                                     (byte)135, (byte)94, (byte)61, (byte)182, (byte)139, (byte)133, (byte)32, (byte)55, 
                                     (byte)170, (byte)76, (byte)56, (byte)202, (byte)111, (byte)242, (byte)32, (byte)50, 
                                     (byte)117, (byte)142, (byte)13, (byte)230, (byte)166, (byte)245, (byte)112, (byte)5, 
                                     (byte)50, (byte)156, (byte)200, (byte)24, (byte)183, (byte)162, (byte)112, (byte)64, 
                                     (byte)110, (byte)190, (byte)221, (byte)40, (byte)51, (byte)37, (byte)64, (byte)85, 
                                     (byte)94, (byte)236, (byte)152, (byte)40, (byte)101, (byte)82, (byte)128, (byte)144, 
                                     (byte)180, (byte)82, (byte)173, (byte)120, (byte)77, (byte)205, (byte)144, (byte)167, 
                                     (byte)58, (byte)250, (byte)54, (byte)120, (byte)58, (byte)2, (byte)185, (byte)162, 
                                     (byte)38, (byte)32, (byte)51, (byte)232, (byte)125, (byte)69, (byte)224, (byte)157, 
                                     (byte)4, (byte)12, (byte)118, (byte)202, (byte)95, (byte)50, (byte)224, (byte)242, 
                                     (byte)189, (byte)78, (byte)77, (byte)166, (byte)111, (byte)251, (byte)48, (byte)199, 
                                     (byte)84, (byte)48, (byte)8, (byte)216, (byte)216, (byte)161, (byte)183, (byte)2, 
                                     (byte)134, (byte)126, (byte)238, (byte)232, (byte)221, (byte)227, (byte)205, (byte)139, 
                                     (byte)164, (byte)172, (byte)216, (byte)198, (byte)138, (byte)146, (byte)66, (byte)23, 
                                     (byte)215, (byte)174, (byte)237, (byte)56, (byte)58, (byte)213, (byte)80, (byte)101, 
                                     (byte)185, (byte)17, (byte)232, (byte)56, (byte)122, (byte)146, (byte)144, (byte)98, 
                                     (byte)228, (byte)35, (byte)250, (byte)8, (byte)61, (byte)5, (byte)255, (byte)183, 
                                     (byte)196, (byte)203, (byte)179, (byte)72, (byte)42, (byte)114, (byte)242, (byte)178, 
                                     (byte)22, (byte)51, (byte)157, (byte)88, (byte)109, (byte)117, (byte)173, (byte)135, 
                                     (byte)20, (byte)27, (byte)108, (byte)152, (byte)26, (byte)34, (byte)164, (byte)194, 
                                     (byte)70, (byte)3, (byte)180, (byte)168, (byte)157, (byte)165, (byte)155, (byte)215, 
                                     (byte)100, (byte)107, (byte)38, (byte)168, (byte)202, (byte)209, (byte)92, (byte)18, 
                                     (byte)118, (byte)110, (byte)212, (byte)248, (byte)205, (byte)144, (byte)89, (byte)39, 
                                     (byte)180, (byte)188, (byte)16, (byte)248, (byte)186, (byte)129, (byte)225, (byte)34, 
                                     (byte)166, (byte)158, (byte)58, (byte)200, (byte)253, (byte)192, (byte)5, (byte)119, 
                                     (byte)132, (byte)140, (byte)190, (byte)8, (byte)106, (byte)177, (byte)196, (byte)114, 
                                     (byte)214, (byte)206, (byte)8, (byte)24, (byte)45, (byte)48, (byte)34, (byte)71, 
                                     (byte)212, (byte)220, (byte)204, (byte)88, (byte)90, (byte)97, (byte)39, (byte)130, 
                                     (byte)6, (byte)254, (byte)94, (byte)104, (byte)93, (byte)96, (byte)78, (byte)23, 
                                     (byte)36, (byte)44, (byte)88, (byte)182, (byte)10, (byte)18, (byte)195, (byte)144, 
                                     (byte)190, (byte)46, (byte)109, (byte)184, (byte)202, (byte)85, (byte)208, (byte)228, 
                                     (byte)58, (byte)236, (byte)104, (byte)184, (byte)250, (byte)2, (byte)16, (byte)226, 
                                     (byte)101, (byte)160, (byte)165, (byte)136, (byte)189, (byte)133, (byte)111, (byte)55, 
                                     (byte)68, (byte)75, (byte)246, (byte)104, (byte)170, (byte)242, (byte)32, (byte)240, 
                                     (byte)150, (byte)142, (byte)0, (byte)166, (byte)66, (byte)245, (byte)112, (byte)7, 
                                     (byte)89, (byte)156, (byte)200, (byte)27, (byte)216, (byte)245, (byte)112, (byte)66, 
                                     (byte)198, (byte)194, (byte)221, (byte)40, (byte)30, (byte)99, (byte)155, (byte)87, 
                                     (byte)228, (byte)236, (byte)211, (byte)40, (byte)74, (byte)81, (byte)66, (byte)222, 
                                     (byte)246, (byte)238, (byte)173, (byte)130, (byte)77, (byte)21, (byte)157, (byte)100, 
                                     (byte)186, (byte)60, (byte)168, (byte)123, (byte)121, (byte)138, (byte)208, (byte)162, 
                                     (byte)38, (byte)102, (byte)125, (byte)72, (byte)126, (byte)0, (byte)82, (byte)247, 
                                     (byte)4, (byte)12, (byte)47, (byte)136, (byte)234, (byte)49, (byte)35, (byte)103, 
                                     (byte)86, (byte)78, (byte)77, (byte)110, (byte)173, (byte)181, (byte)61, (byte)4, 
                                     (byte)204, (byte)92, (byte)8, (byte)216, (byte)17, (byte)226, (byte)48, (byte)7, 
                                     (byte)197, (byte)221, (byte)29, (byte)232, (byte)221, (byte)25, (byte)0, (byte)23, 
                                     (byte)169, (byte)107, (byte)118, (byte)232, (byte)138, (byte)146, (byte)13, (byte)82, 
                                     (byte)182, (byte)147, (byte)160, (byte)98, (byte)13, (byte)213, (byte)80, (byte)49, 
                                     (byte)244, (byte)252, (byte)229, (byte)123, (byte)208, (byte)66, (byte)144, (byte)98, 
                                     (byte)41, (byte)222, (byte)189, (byte)53, (byte)254, (byte)86, (byte)160, (byte)183, 
                                     (byte)196, (byte)156, (byte)184, (byte)72, (byte)41, (byte)49, (byte)112, (byte)178, 
                                     (byte)22, (byte)14, (byte)82, (byte)88, (byte)109, (byte)112, (byte)61, (byte)116, 
                                     (byte)20, (byte)28, (byte)72, (byte)106, (byte)26, (byte)34, (byte)243, (byte)135, 
                                     (byte)48, (byte)62, (byte)93, (byte)168, (byte)206, (byte)165, (byte)192, (byte)212, 
                                     (byte)41, (byte)148, (byte)24, (byte)168, (byte)202, (byte)110, (byte)0, (byte)18, 
                                     (byte)117, (byte)147, (byte)107, (byte)248, (byte)205, (byte)149, (byte)107, (byte)39, 
                                     (byte)180, (byte)187, (byte)229, (byte)164, (byte)186, (byte)130, (byte)80, (byte)244, 
                                     (byte)166, (byte)158, (byte)240, (byte)181, (byte)59, (byte)197, (byte)96, (byte)119, 
                                     (byte)93, (byte)140, (byte)248, (byte)11, (byte)41, (byte)245, (byte)96, (byte)114, 
                                     (byte)214, (byte)166, (byte)205, (byte)24, (byte)33, (byte)53, (byte)32, (byte)208 };
        packedConstants = decodeString(constantsBytes);
    }

    // one of the two values, each with even chance
    public static int randomBetween(int a, int b) {
        // Uses a bound of 2 directly, so it doesn't depend on constants.
        return random.nextInt(2) == 0 ? a : b;
    }

    // a new generator, seeded from the clock
    public static void reseed() {
        random = new Random();
    }

    /**
     * The argument is not read; the result runs from 0 to constants[8] minus 1.
     */
    public static int randomSlot(int ignored) {
        return random.nextInt(constants[8]);
    }

    /**
     * Masks data in place, so the caller's array holds masked bytes afterwards. It overwrites
     * record id constants[9] when the store already has a record, and otherwise adds the first
     * one. loadRecord reads that same id, so the added record has to get that id for a later load
     * to find it. Record-store errors are thrown to the caller.
     */
    public static void saveRecord(String key, byte[] data) throws RecordStoreException {
        byte[] result = xorBytes(data);
        // The create-if-missing flag comes from constants[9].
        RecordStore s = RecordStore.openRecordStore(recordPrefix + key, (constants[9] != 0));
        if (s.getNumRecords() > 0)
            s.setRecord(constants[9], result, constants[1], result.length);
        else
            s.addRecord(result, constants[1], result.length);
        s.closeRecordStore();
    }

    // each constant is packed as four characters, high bits first
    private static void initConstants() {
        String s = packedConstants;
        // Characters beyond the last full group of four are ignored.
        int numInts = s.length() / 4;
        constants = new int[numInts];
        for (int i = 0; i < numInts; i++) {
            // Each character is ORed into its own byte lane, so every character must be below 256
            // or it spills into the next lane.
            constants[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    static {
        // Order matters: the strings must be decoded before the constants are unpacked, and the
        // constants before anything below indexes them.
        initStrings();
        initConstants();
        
        random = new Random();
        // quarter-wave sine lookup table
        sinTable = new short[constants[0]];
        // Both the index and the value of each entry come from constants, so every index must be
        // below constants[0], the table length.
        sinTable[constants[1]] = (short)constants[1];
        sinTable[constants[9]] = (short)constants[12];
        sinTable[constants[8]] = (short)constants[13];
        sinTable[constants[14]] = (short)constants[15];
        sinTable[constants[16]] = (short)constants[17];
        sinTable[constants[18]] = (short)constants[19];
        sinTable[constants[20]] = (short)constants[21];
        sinTable[constants[22]] = (short)constants[23];
        sinTable[constants[24]] = (short)constants[25];
        sinTable[constants[26]] = (short)constants[27];
        sinTable[constants[4]] = (short)constants[28];
        sinTable[constants[29]] = (short)constants[30];
        sinTable[constants[31]] = (short)constants[32];
        sinTable[constants[33]] = (short)constants[34];
        sinTable[constants[35]] = (short)constants[36];
        sinTable[constants[37]] = (short)constants[38];
        sinTable[constants[39]] = (short)constants[40];
        sinTable[constants[41]] = (short)constants[42];
        sinTable[constants[12]] = (short)constants[43];
        sinTable[constants[44]] = (short)constants[45];
        sinTable[constants[46]] = (short)constants[47];
        sinTable[constants[48]] = (short)constants[49];
        sinTable[constants[50]] = (short)constants[51];
        sinTable[constants[52]] = (short)constants[53];
        sinTable[constants[54]] = (short)constants[55];
        sinTable[constants[56]] = (short)constants[57];
        sinTable[constants[58]] = (short)constants[59];
        sinTable[constants[60]] = (short)constants[61];
        sinTable[constants[62]] = (short)constants[63];
        sinTable[constants[64]] = (short)constants[65];
        sinTable[constants[66]] = (short)constants[67];
        sinTable[constants[68]] = (short)constants[69];
        sinTable[constants[70]] = (short)constants[71];
        sinTable[constants[72]] = (short)constants[73];
        sinTable[constants[74]] = (short)constants[75];
        sinTable[constants[76]] = (short)constants[77];
        sinTable[constants[13]] = (short)constants[78];
        sinTable[constants[79]] = (short)constants[80];
        sinTable[constants[81]] = (short)constants[82];
        sinTable[constants[83]] = (short)constants[84];
        sinTable[constants[85]] = (short)constants[86];
        sinTable[constants[87]] = (short)constants[88];
        sinTable[constants[89]] = (short)constants[90];
        sinTable[constants[91]] = (short)constants[92];
        sinTable[constants[93]] = (short)constants[94];
        sinTable[constants[95]] = (short)constants[96];
        sinTable[constants[97]] = (short)constants[98];
        sinTable[constants[99]] = (short)constants[100];
        sinTable[constants[101]] = (short)constants[102];
        sinTable[constants[103]] = (short)constants[104];
        sinTable[constants[105]] = (short)constants[106];
        sinTable[constants[107]] = (short)constants[108];
        sinTable[constants[109]] = (short)constants[110];
        sinTable[constants[111]] = (short)constants[112];
        sinTable[constants[15]] = (short)constants[113];
        sinTable[constants[114]] = (short)constants[115];
        sinTable[constants[116]] = (short)constants[117];
        sinTable[constants[118]] = (short)constants[119];
        sinTable[constants[120]] = (short)constants[121];
        sinTable[constants[122]] = (short)constants[123];
        sinTable[constants[124]] = (short)constants[125];
        sinTable[constants[126]] = (short)constants[127];
        sinTable[constants[128]] = (short)constants[129];
        sinTable[constants[130]] = (short)constants[131];
        sinTable[constants[132]] = (short)constants[133];
        sinTable[constants[134]] = (short)constants[135];
        sinTable[constants[136]] = (short)constants[137];
        sinTable[constants[138]] = (short)constants[139];
        sinTable[constants[140]] = (short)constants[141];
        sinTable[constants[142]] = (short)constants[143];
        sinTable[constants[144]] = (short)constants[145];
        sinTable[constants[17]] = (short)constants[146];
        sinTable[constants[147]] = (short)constants[148];
        sinTable[constants[149]] = (short)constants[150];
        sinTable[constants[151]] = (short)constants[152];
        sinTable[constants[153]] = (short)constants[154];
        sinTable[constants[155]] = (short)constants[156];
        sinTable[constants[157]] = (short)constants[158];
        sinTable[constants[159]] = (short)constants[160];
        sinTable[constants[161]] = (short)constants[162];
        sinTable[constants[163]] = (short)constants[164];
        sinTable[constants[165]] = (short)constants[166];
        sinTable[constants[167]] = (short)constants[168];
        sinTable[constants[169]] = (short)constants[170];
        sinTable[constants[171]] = (short)constants[172];
        sinTable[constants[173]] = (short)constants[174];
        sinTable[constants[175]] = (short)constants[176];
        sinTable[constants[177]] = (short)constants[178];
        // Two indices get the same value, constants[178].
        sinTable[constants[179]] = (short)constants[178];
        sinTable[constants[19]] = (short)constants[180];
        // The entry at constants[2] shares constants[180] with the one before it; it is the last
        // index that initTables and atan2 read.
        sinTable[constants[2]] = (short)constants[180];
    }
}

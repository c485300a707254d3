/*
 * Loads one bitmap font per language index and uses it to measure, draw and word-wrap text, and to
 * replace placeholders. The static initializer decodes the name fields, builds the constants array
 * and fills the strings table that the constructor indexes by language. The constructor reads a
 * charset string, one advance byte per charset character and a glyph height, then loads a glyph
 * sheet whose rows hold one glyph each. drawText, stringWidth and wrapText all look characters up
 * in that charset and advance by the same charWidths.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font backed by a packed glyph sheet.
public final class BitmapFont implements Font {
    private static String thirdFontFile;
    private byte[] charWidths;
    private static String fifthFontFile;
    private int charHeight;
    private static String resourcePrefix;
    private Image glyphImage;
    private static String constantsSource;
    private static int[] constants;
    private static String fourthFontFile;
    private static String eighthFontFile;
    private String charset;
    private char drawChar;
    private char measureChar;
    private static String secondFontFile;
    private static String firstFontFile;
    private static int guard;
    private static String seventhFontFile;
    private static String sixthFontFile;

    static {
        // initStrings must run first because initConstants reads constantsSource, and the table
        // below needs constants for its size and slots.
        initStrings();
        initConstants();
        String[] table = new String[constants[6]];
        table[constants[0]] = firstFontFile;
        table[constants[1]] = secondFontFile;
        table[constants[7]] = thirdFontFile;
        table[constants[8]] = fourthFontFile;
        table[constants[9]] = fifthFontFile;
        table[constants[10]] = sixthFontFile;
        table[constants[11]] = seventhFontFile;
        table[constants[12]] = eighthFontFile;
        strings = table;
    }

    // Load font meta + glyph sheet.
    public BitmapFont(int langIndex) {
        try {
            // The stream holds a readUTF charset, then one signed byte per charset character, then
            // the height byte; a langIndex outside the table throws and lands in the catch below.
            DataInputStream in = new DataInputStream(
                MathUtil.getResourceStream(StringTable.getEntry() + resourcePrefix + strings[langIndex]));
            charset = in.readUTF();
            charWidths = new byte[charset.length()];
            int i = constants[0];
            while (i < charWidths.length) {
                charWidths[i] = in.readByte();
                ++i;
            }
            charHeight = in.readByte();
            // The sheet is named by the decimal language index, so index 3 loads image "3"; the
            // pack is released right after the lookup.
            PackedResources.open(StringTable.packName);
            glyphImage = PackedResources.getImage(String.valueOf(langIndex));
            PackedResources.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Replace placeholder.
    @Override
    public final String formatText(String text, String from, String to) {
        if (guard != guard) {
            ++guard;
        }
        // Copies the text before each match and then the replacement, and skips past the matched
        // text so matches never overlap; the text after the last match is added after the loop.
        StringBuffer sb = new StringBuffer();
        int idx = text.indexOf(from);
        int start = constants[0];
        int len = from.length();
        while (idx != constants[3]) {
            sb.append(text.substring(start, idx)).append(to);
            idx += len;
            start = idx;
            idx = text.indexOf(from, start);
        }
        sb.append(text.substring(start, text.length()));
        return sb.toString();
    }

    // Draw text with simple alignment.
    @Override
    public final void drawText(Graphics g, String text, int x, int y, int align) {
        if (guard != guard) {
            ++guard;
        }
        int len = text.length();
        int curX;
        // An align of 0 starts at x, an align equal to constants[1] ends the text at x, and any
        // other value moves left by the width shifted right by constants[1].
        if (align == 0) {
            curX = x;
        } else if (align == constants[1]) {
            curX = x - stringWidth(text);
        } else {
            curX = x - (stringWidth(text) >> constants[1]);
        }
        int i = constants[0];
        while (i < len) {
            drawChar = text.charAt(i);
            // This character draws no glyph and advances by the first glyph's width shifted right
            // by constants[1], the same rule as stringWidth.
            if (drawChar == constants[2]) {
                curX += charWidths[constants[0]] >> constants[1];
            } else {
                // A character missing from the charset falls back to the glyph at index
                // constants[0].
                int idx = charset.indexOf(drawChar);
                if (idx == constants[3]) {
                    idx = constants[0];
                }
                if (idx >= 0) {
                    // Glyphs are stacked vertically at full image width, so index 4 with a height
                    // of 10 copies source rows 40 to 49.
                    g.drawRegion(glyphImage, constants[0], idx * charHeight, glyphImage.getWidth(), charHeight, constants[0], curX, y, constants[4]);
                }
                curX += charWidths[idx];
            }
            ++i;
        }
    }

    // Split into lines list.
    @Override
    public final String[] splitLines(String text, int maxW) {
        if (guard != guard) {
            ++guard;
        }
        // Keeps the order of wrapText's lines.
        Vector lines = wrapText(text, maxW);
        String[] lineArr = new String[lines.size()];
        int j = constants[0];
        while (j < lineArr.length) {
            lineArr[j] = (String)lines.elementAt(j);
            ++j;
        }
        return lineArr;
    }

    // Wrap text by glyph widths.
    @Override
    public final Vector wrapText(String text, int maxW) {
        if (guard != guard) {
            ++guard;
        }
        Vector out = new Vector();
        int len = text.length();
        // Text this short comes back as a single unmeasured line.
        if (len <= constants[1]) {
            Vector lines = new Vector();
            lines.addElement(text);
            return lines;
        }
        String segment = "";
        int start = constants[0];
        int i = constants[0];
        while (true) {
            // Appends characters while the segment measures under maxW, and stops early at a
            // constants[5] character or at the last index; with maxW of 0 or less nothing is
            // appended, yet the step below still emits one character, so the loop always advances.
            if (stringWidth(segment) < maxW) {
                segment = segment + text.charAt(i);
                ++i;
                if (text.charAt(i) != constants[5]) {
                    if (i < len - constants[1]) {
                        continue;
                    }
                    i = len - constants[1];
                }
            }
            // Step back to a break point so the line does not end mid-word.
            if (i != len - constants[1] && text.charAt(i + constants[1]) != constants[2]) {
                // Walks i back until the next character is constants[5] or a constants[2] that
                // follows a different character; reaching start means no break point was found, so
                // the cut stays where width stopped it.
                int back = i;
                while (text.charAt(i + constants[1]) != constants[5]
                        && (text.charAt(i + constants[1]) != constants[2] || text.charAt(i) == constants[2])
                        && i != start) {
                    --i;
                }
                if (i == start) {
                    i = back;
                }
            }
            out.addElement(text.substring(start, i + constants[1]));
            if (i == len - constants[1]) {
                return out;
            }
            start = i + constants[1];
            // Leading constants[2] characters are skipped so the next line does not begin with
            // them.
            while (start != len - constants[1] && text.charAt(start) == constants[2]) {
                ++start;
            }
            if (start == len - constants[1]) {
                break;
            }
            i = start;
            segment = "";
        }
        return out;
    }

    // Resource lookup table.
    private static String[] strings;

    // Section 1: encoded strings.
    private static void initStrings() {
        if (guard != guard) {
            ++guard;
        }
        // Each field is decoded through decodeString.
        resourcePrefix = decodeString(new byte[]{});
        firstFontFile = decodeString(new byte[]{});
        secondFontFile = decodeString(new byte[]{});
        thirdFontFile = decodeString(new byte[]{});
        fourthFontFile = decodeString(new byte[]{});
        fifthFontFile = decodeString(new byte[]{});
        sixthFontFile = decodeString(new byte[]{});
        seventhFontFile = decodeString(new byte[]{});
        eighthFontFile = decodeString(new byte[]{-112, -22, -2, 125, 0});
        constantsSource = decodeString(new byte[]{});
    }

    // Decode obfuscated string pack.
    private static String decodeString(byte[] buf) {
        if (guard != guard) {
            ++guard;
        }
        // The last two bytes are a big-endian 16-bit checksum; each earlier byte is XORed with
        // (i*13)&0xFF and one key byte, then another key byte is subtracted, wrapping to 0..255.
        int len = buf.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; ++i) {
            int b = buf[i] & 0xFF;
            int k1 = i * 13 & 0xFF;
            int k2 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int k3 = key[i & 0x0F] & 0xFF;
            out[i] = (byte) (((b ^ k1 ^ k2) - k3) & 0xFF);
        }
        // Checksum is sum*31 plus each decoded byte, kept to 16 bits; decoded bytes 1 and 2 give
        // 33, so the trailer must be 0x00 0x21, and a mismatch yields an empty string.
        int sum = 0;
        for (int i = 0; i < len; ++i) {
            sum = sum * 31 + (out[i] & 0xFF);
            sum &= 0xFFFF;
        }
        if (sum != ((buf[len] & 0xFF) << 8 | (buf[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Measure string width.
    @Override
    public final int stringWidth(String text) {
        if (guard != guard) {
            ++guard;
        }
        // Adds charWidths per character with drawText's lookup and fallback, so characters of
        // width 5 and 6 measure 11.
        int width = constants[0];
        int i = constants[0];
        while (i < text.length()) {
            measureChar = text.charAt(i);
            if (measureChar == constants[2]) {
                width += charWidths[constants[0]] >> constants[1];
            } else {
                int idx = charset.indexOf(measureChar);
                if (idx == constants[3]) {
                    idx = constants[0];
                }
                width += charWidths[idx];
            }
            ++i;
        }
        return width;
    }

    // Section 2: decoded constants.
    private static void initConstants() {
        if (guard != guard) {
            ++guard;
        }
        String src = constantsSource;
        // Each group of four characters packs big-endian into one int, so codes 0, 0, 1, 2 give
        // 258; characters above 255 are not masked and spill into the next byte, and leftover
        // characters past a multiple of four are ignored.
        int n = src.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; ++i) {
            constants[i] = (src.charAt(i * 4) << 24)
                | (src.charAt(i * 4 + 1) << 16)
                | (src.charAt(i * 4 + 2) << 8)
                | src.charAt(i * 4 + 3);
        }
    }

    // Line height.
    @Override
    public final int getLineHeight() {
        if (guard != guard) {
            ++guard;
        }
        // The same height read in the constructor that sets each glyph's row height in drawText.
        return charHeight;
    }
}

/*
 * A single-line text entry widget for a key-driven canvas. It holds the typed text, a cursor and a
 * pixel scroll offset, and turns key codes into characters either by multi-tap cycling through
 * per-key label strings or by inserting the key code directly. handleKeyPress is the entry point
 * for key events and routes each key to deleteChar, insertChar, handleMultiTapKey, cycleCaseMode
 * or cycleLastChar; every edit path then calls refreshMask and adjustScroll so the masked text,
 * display text and scroll stay in step. tick must run once per frame: it commits pending multi-tap
 * characters, handles pointer focus and applies held left/right keys. The key tables, the pending
 * key and the case mode are static, so every instance shares one multi-tap state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputField {

    /**
     * Four decoded labels, one per slot, filled in the static block.
     */
    public static final String[] modeNames;
    /**
     * Key whose multi-tap cycle is in progress. It is reset to number[7] whenever no character is
     * pending, and handleMultiTapKey compares a new key against it to decide between cycling the
     * last character and starting a new one.
     */
    private static int currentKey;
    /**
     * Case rule applied to multi-tap characters, shared by all fields. Value 0 gives lower case,
     * number[0] and number[6] give upper case, and any other value takes the last character of the
     * key's label. cycleCaseMode steps it and wraps it back to number[1].
     */
    public static int caseMode;
    /**
     * Key code that calls cycleCaseMode. setKeyLayout sets it, and tick reads it so that pressing
     * it does not cancel the one-shot case mode.
     */
    private static int modeToggleKey;
    /**
     * Key code that triggers cycleLastChar in input mode 0. It keeps the int default until
     * setKeyLayout assigns it.
     */
    private static int cycleKey;
    /**
     * Labels used when Game.qwertyKeyboard is set. The array has the same length as keyPadMap, one
     * label per key row.
     */
    private static String[] predictiveKeys;
    /**
     * Multi-tap commit timeouts in ticks. timerPresetIndex selects the one copied into
     * pendingCharTimer on each multi-tap insert.
     */
    private static int[] timerPreset;
    private static int timerPresetIndex;
    /**
     * When set, handleKeyPress inserts key codes verbatim instead of cycling labels. On a keypad,
     * any key in number[16]..number[19] turns it on, and only setMultiTapEnabled turns it off
     * again.
     */
    private static boolean multiTapEnabled;
    /**
     * One row of raw key codes per logical qwerty key. The index of the row that contains a
     * pressed code, plus number[14], becomes the label index that handleMultiTapKey uses.
     */
    private static int[][] keyPadMap;
    /**
     * Character table that cycleLastChar steps through, starting from the position of the
     * character it anchors on.
     */
    private static String charSet;
    /**
     * Keypad labels for input mode 0. setKeyLayout rewrites the entries for the 0, star and hash
     * keys.
     */
    private static String[] symbolKeys;
    /**
     * Keypad labels for the digit modes number[6] and number[13]. Several slots reuse the keyChars
     * strings from the symbol table.
     */
    private static String[] digitKeys;
    /**
     * Set from Game.canvas by the first field constructed and never cleared.
     */
    private static Game owner;
    /**
     * Menu item built in the constructor around a ConditionalCommand bound to this field; getItem
     * hands it out.
     */
    private MenuItem painterHolder;

    /**
     * Action of the item most recently returned by getItem. It is recorded even when getItem
     * returns null.
     */
    public static Task lastPainter;
    /**
     * Index in charSet of the character that cycleLastChar anchored on; scrollIndex is added to it
     * to pick each replacement.
     */
    private int charSetOffset;
    /**
     * Step within the current cycleLastChar group. It runs from number[1] up to number[31]
     * exclusive and then wraps.
     */
    private int scrollIndex;
    /**
     * Text position being rewritten by cycleLastChar, or number[9] when nothing is anchored. tick
     * resets it once half a second has passed without a cycle.
     */
    private int pendingCharPos;
    /**
     * Time of the last cycleLastChar call in tenths of a second, as whole milliseconds divided by
     * 100.
     */
    private long lastTimeTenths;

    /**
     * The real content. maskedText and displayText are both derived from it.
     */
    private String text;
    /**
     * Copy of text with every character shown as an asterisk, kept current only in input mode
     * number[6].
     */
    private String maskedText;
    /**
     * The string that gets measured and painted: maskedText in mode number[6], otherwise text.
     * adjustScroll and paint recompute it.
     */
    public String displayText;
    /**
     * Insertion point, from 0 to text.length(). Edits insert at this index and deletions remove
     * the character just before it.
     */
    public int cursor;
    /**
     * Never positive; adjustScroll clamps it so the end of the text cannot scroll past the right
     * margin.
     */
    public int scrollOffset;   // horizontal scroll offset in pixels, never positive
    /**
     * Index of the current character within the pending key's label string.
     */
    private int charIndex;
    /**
     * Upper bound on text.length() checked by both insert paths. Text that is already longer is
     * not cut.
     */
    private int maxLength;
    private boolean focused;
    /**
     * Field width in pixels, used by the edge tests in adjustScroll, by the pointer hit test and
     * by painting.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Top-left corner of the field, used by paint and by the pointer hit test in tick.
     */
    public int originX;
    public int originY;
    public int tickCount;
    /**
     * Ticks left before the pending multi-tap character is committed. While it is above zero,
     * refreshMask also shows the character before the cursor in clear.
     */
    public int pendingCharTimer;
    /**
     * Restarted at number[2] on every cursor move in handleKeyPress and counted down in tick.
     */
    public int moveLockTimer;
    /**
     * Selects input behaviour. 0 cycles symbolKeys, number[0] inserts key codes directly, and
     * number[6] and number[13] cycle digitKeys and let insertChar accept only certain key ranges.
     * Mode number[6] is also masked and ignores held left/right keys.
     */
    private int inputMode;
    /**
     * When true, a pointer press outside the field (but on the screen above the bar) drops focus.
     */
    public boolean autoFocus;
    public String placeholder;
    private boolean blinkEnabled = number[1] != 0;
    /**
     * Its cellHeight sets viewHeight in the constructor, so it must be assigned before any field
     * is created.
     */
    public static TileSheet frameSprite;

    public static int baseIndex;
    /**
     * Game.frameCount at the last focus change or case-mode change.
     */
    public static int frameStamp;
    public static int sharedState;

    // all integer constants of this class, unpacked from NUMBER
    private static int[] number;
    /**
     * Decoded text from which initNumbers builds the number table, four characters per value.
     */
    private static String NUMBER;

    private static String keyChars1;
    private static String keyChars2;
    private static String keyChars3;
    private static String keyChars4;
    private static String keyChars5;
    private static String keyChars6;
    private static String keyChars7;
    private static String keyChars8;
    private static String keyChars9;
    private static String digitChars1;
    private static String digitChars2;
    private static String digitChars3;
    private static String digitChars4;
    private static String predictiveChars1;
    private static String predictiveChars2;
    private static String predictiveChars3;
    private static String predictiveChars4;
    private static String predictiveChars5;
    private static String predictiveChars6;
    private static String predictiveChars7;
    private static String predictiveChars8;
    private static String predictiveChars9;
    private static String predictiveChars10;
    private static String predictiveChars11;
    private static String modeName1;
    private static String modeName2;
    private static String modeName3;
    private static String modeName4;
    private static String charSetString;

    static {
        // The order matters: initNumbers reads NUMBER, which initStrings fills in, and every
        // statement below indexes number.
        initStrings();
        initNumbers();
        timerPresetIndex = number[0];
        // Timeout table. Each slot is chosen by a number index, and slot number[0] is the one
        // timerPresetIndex starts on.
        int[] presets = new int[number[36]];
        presets[number[1]] = number[37];
        presets[number[0]] = number[29];
        presets[number[6]] = number[3];
        presets[number[13]] = number[38];
        presets[number[34]] = number[31];
        presets[number[39]] = number[34];
        presets[number[31]] = number[6];
        timerPreset = presets;
        baseIndex = number[1];
        // Keypad label per key. The key-0 label starts with a space, so the first multi-tap press
        // on that key gives a space. The star and hash slots hold single characters.
        String[] symbols = new String[number[12]];
        symbols[number[1]] = " 0";
        symbols[number[0]] = keyChars1;
        symbols[number[6]] = keyChars2;
        symbols[number[13]] = keyChars3;
        symbols[number[34]] = keyChars4;
        symbols[number[39]] = keyChars5;
        symbols[number[31]] = keyChars6;
        symbols[number[36]] = keyChars7;
        symbols[number[20]] = keyChars8;
        symbols[number[38]] = keyChars9;
        symbols[number[2]] = "*";
        symbols[number[3]] = "#";
        symbolKeys = symbols;
        // Digit-mode labels. The 0, star and hash slots all give "0".
        String[] digits = new String[number[12]];
        digits[number[1]] = "0";
        digits[number[0]] = "1";
        digits[number[6]] = digitChars1;
        digits[number[13]] = digitChars2;
        digits[number[34]] = keyChars4;
        digits[number[39]] = keyChars5;
        digits[number[31]] = digitChars3;
        digits[number[36]] = keyChars7;
        digits[number[20]] = digitChars4;
        digits[number[38]] = keyChars9;
        digits[number[2]] = "0";
        digits[number[3]] = "0";
        digitKeys = digits;
        // One label per keyPadMap row. The empty slots make the multi-tap branches divide by a
        // zero length, so those rows are not usable in label mode.
        String[] predictive = new String[number[40]];
        predictive[number[1]] = " 0";
        predictive[number[0]] = predictiveChars1;
        predictive[number[6]] = predictiveChars2;
        predictive[number[13]] = predictiveChars3;
        predictive[number[34]] = predictiveChars4;
        predictive[number[39]] = predictiveChars5;
        predictive[number[31]] = predictiveChars6;
        predictive[number[36]] = predictiveChars7;
        predictive[number[20]] = predictiveChars8;
        predictive[number[38]] = "";
        predictive[number[2]] = "0";
        predictive[number[3]] = "0";
        predictive[number[12]] = predictiveChars9;
        predictive[number[41]] = predictiveChars10;
        predictive[number[29]] = "";
        predictive[number[10]] = predictiveChars11;
        predictive[number[42]] = "";
        predictiveKeys = predictive;
        // Start with no pending key and the base case mode.
        currentKey = number[7];
        caseMode = number[1];
        String[] names = new String[number[34]];
        names[number[1]] = modeName1;
        names[number[0]] = modeName2;
        names[number[6]] = modeName3;
        names[number[13]] = modeName4;
        modeNames = names;
        modeToggleKey = number[3];
        charSet = charSetString;
        // raw key codes that map to each key row
        int[][] keyMap = new int[number[40]][];
        int index0 = number[1];
        int[] row0 = new int[number[6]];
        row0[number[1]] = number[26];
        row0[number[0]] = number[14];
        keyMap[index0] = row0;
        int index1 = number[0];
        int[] row1 = new int[number[6]];
        row1[number[1]] = number[43];
        row1[number[0]] = number[44];
        keyMap[index1] = row1;
        int index2 = number[6];
        int[] row2 = new int[number[6]];
        row2[number[1]] = number[45];
        row2[number[0]] = number[46];
        keyMap[index2] = row2;
        int index3 = number[13];
        int[] row3 = new int[number[6]];
        row3[number[1]] = number[47];
        row3[number[0]] = number[48];
        keyMap[index3] = row3;
        int index4 = number[34];
        int[] row4 = new int[number[6]];
        row4[number[1]] = number[49];
        row4[number[0]] = number[50];
        keyMap[index4] = row4;
        int index5 = number[39];
        int[] row5 = new int[number[6]];
        row5[number[1]] = number[51];
        row5[number[0]] = number[52];
        keyMap[index5] = row5;
        int index6 = number[31];
        int[] row6 = new int[number[6]];
        row6[number[1]] = number[53];
        row6[number[0]] = number[54];
        keyMap[index6] = row6;
        int index7 = number[36];
        int[] row7 = new int[number[6]];
        row7[number[1]] = number[55];
        row7[number[0]] = number[56];
        keyMap[index7] = row7;
        int index8 = number[20];
        int[] row8 = new int[number[6]];
        row8[number[1]] = number[57];
        row8[number[0]] = number[58];
        keyMap[index8] = row8;
        int index9 = number[38];
        int[] row9 = new int[number[6]];
        row9[number[1]] = number[15];
        row9[number[0]] = number[59];
        keyMap[index9] = row9;
        int index10 = number[2];
        int[] row10 = new int[number[6]];
        row10[number[1]] = number[5];
        row10[number[0]] = number[60];
        keyMap[index10] = row10;
        int index11 = number[3];
        int[] row11 = new int[number[6]];
        row11[number[1]] = number[4];
        row11[number[0]] = number[61];
        keyMap[index11] = row11;
        int index12 = number[12];
        int[] row12 = new int[number[6]];
        row12[number[1]] = number[62];
        row12[number[0]] = number[63];
        keyMap[index12] = row12;
        int index13 = number[41];
        int[] row13 = new int[number[6]];
        row13[number[1]] = number[64];
        row13[number[0]] = number[18];
        keyMap[index13] = row13;
        // This row accepts three raw codes for the same logical key; every other row has two.
        int index14 = number[29];
        int[] row14 = new int[number[13]];
        row14[number[1]] = number[65];
        row14[number[0]] = number[66];
        row14[number[6]] = number[19];
        keyMap[index14] = row14;
        int index15 = number[10];
        int[] row15 = new int[number[6]];
        row15[number[1]] = number[67];
        row15[number[0]] = number[68];
        keyMap[index15] = row15;
        int index16 = number[42];
        int[] row16 = new int[number[6]];
        row16[number[1]] = number[69];
        row16[number[0]] = number[70];
        keyMap[index16] = row16;
        keyPadMap = keyMap;
    }

    /**
     * Builds an empty field in input mode 0 with the cursor at the start. baseIndex is advanced to
     * the next frame, and viewHeight is taken from frameSprite, which therefore must already be
     * loaded.
     */
    public TextInputField() {
        this.autoFocus = number[0] != 0;
        this.text = "";
        this.maskedText = "";
        this.displayText = "";
        this.cursor = number[1];
        this.tickCount = number[1];
        this.maxLength = number[8];
        this.scrollOffset = number[1];
        this.pendingCharTimer = number[1];
        this.charIndex = number[1];
        this.moveLockTimer = number[2];
        this.inputMode = number[1];
        this.placeholder = "";
        this.pendingCharPos = number[9];
        this.charSetOffset = number[1];
        this.scrollIndex = number[1];
        this.lastTimeTenths = 0L;
        this.text = "";
        // Stamps the frame after the current one on the shared baseIndex, so the most recently
        // built field decides its value.
        baseIndex = Game.frameCount + number[0];
        this.painterHolder = new MenuItem(StringTable.inputTitle, new ConditionalCommand(this));
        if (owner == null) {
            owner = Game.canvas;
        }

        // Besides setting focus, setFocus always clears the shared pending key and records
        // frameStamp. It resets caseMode only if the flag differs from the initial false.
        this.setFocus(number[1] != 0);
        this.viewHeight = frameSprite.cellHeight;
    }

    /**
     * Works in two phases. When nothing is anchored, it walks back from the cursor to the nearest
     * character that appears in charSet and records that character's charSet index and text
     * position, without changing the text. Each later call within half a second advances
     * scrollIndex and replaces the anchored character with charSet[charSetOffset + scrollIndex].
     * For an anchor at charSet index j, successive calls give j+1, j+2 and so on, and then wrap
     * back to j after number[31] steps.
     */
    private void cycleLastChar() {
        // Refreshed on every call so the half-second expiry in tick counts from the latest press.
        lastTimeTenths = System.currentTimeMillis() / 100L;
        if (pendingCharPos != number[9]) {
            scrollIndex += number[0];
            if (scrollIndex >= number[31]) {
                scrollIndex = number[1];
            }
            String head = text.substring(number[1], pendingCharPos);
            String tail = text.substring(pendingCharPos + number[0]);
            String nextChar = charSet.substring(charSetOffset + scrollIndex, charSetOffset + scrollIndex + number[0]);
            text = head + nextChar + tail;
        } else {
            // Local copy that shadows the field, so the backward search leaves the real cursor
            // where it is.
            int cursor = this.cursor;
            while (cursor > 0) {
                char charAt = text.charAt(cursor - number[0]);
                for (int j = number[1]; j < charSet.length(); j++) {
                    if (charAt == charSet.charAt(j)) {
                        charSetOffset = j;
                        scrollIndex = number[1];
                        pendingCharPos = cursor - number[0];
                        return;
                    }
                }

                cursor--;
            }
            // No character before the cursor is in charSet, so no anchor is set.
            pendingCharPos = number[9];
        }
    }

    /**
     * Sets focus directly. caseMode returns to number[1] only when focus actually changes, while
     * the pending key is always cleared so a multi-tap cycle never carries across a focus call.
     */
    public final void setFocus(boolean focus) {
        if (focused != focus) {
            caseMode = number[1];
        }

        currentKey = number[7];
        frameStamp = Game.frameCount;
        this.focused = focus;
    }

    /**
     * Keeps the cursor visible by changing scrollOffset. centerX is the pixel x of the cursor
     * within the whole string. Direction number[9] nudges right by one character when the cursor
     * comes within number[10] pixels of the left edge, and number[0] nudges left when it passes
     * viewWidth minus number[11]. Any other value, which callers pass as number[1], places the
     * cursor at viewWidth minus number[12]. A final clamp keeps the offset between -(text width
     * minus that margin) and 0.
     */
    private void adjustScroll(int direction) {
        if (this.inputMode == number[6]) {
            this.displayText = this.maskedText;
        } else {
            this.displayText = this.text;
        }

        // Width of the characters before the cursor, so the cursor must not exceed
        // displayText.length().
        final int centerX = Game.font.stringWidth(this.displayText.substring(number[1], this.cursor));
        if (direction == number[9]) {
            if (centerX + this.scrollOffset < number[10]) {
                if (this.cursor > 0 && this.cursor < this.displayText.length()) {
                    this.scrollOffset += Game.font.stringWidth(this.displayText.substring(this.cursor, this.cursor + number[0]));
                }
            }
        } else if (direction == number[0]) {
            if (centerX + this.scrollOffset > this.viewWidth - number[11] &&
                    this.cursor < this.displayText.length() && this.cursor > 0) {
                this.scrollOffset -= Game.font.stringWidth(this.displayText.substring(this.cursor - number[0], this.cursor));
            }
        } else {
            // Example: if the text is 100 px wide with the cursor at the end and viewWidth minus
            // number[12] is 60, the offset becomes -40. With a 30 px text it would be +30, which
            // the clamp below turns into 0.
            this.scrollOffset = -(centerX - (this.viewWidth - number[12]));
        }

        if (this.scrollOffset > 0) {
            this.scrollOffset = number[1];
        } else if (this.scrollOffset < 0) {
            final int maxOffset = Game.font.stringWidth(this.displayText) - (this.viewWidth - number[12]);
            if (this.scrollOffset < -maxOffset) {
                this.scrollOffset = -maxOffset;
            }
        }
    }

    public final String getText() {
        return this.text;
    }

    // decodes an encrypted string; the last two bytes hold a checksum of the plain bytes
    private static String decodeString(byte[] data) {
        // The final two bytes are the stored checksum, not content.
        int len = data.length - 2;
        byte[] result = new byte[len];
        byte[] key = {};
        // Each output byte undoes three layers modulo 256: an XOR with the low byte of i*13, an
        // XOR with the key byte at (i*7+3) mod 16, and a subtraction of the key byte at i mod 16.
        for (int i = 0; i < len; i++) {
            int encoded = (data[i] & 0xFF) ^ ((i * 13) & 0xFF);
            int keyed = encoded ^ (key[(i * 7 + 3) & 0x0F] & 0xFF);
            result[i] = (byte) ((keyed - (key[i & 0x0F] & 0xFF)) & 0xFF);
        }

        // A 16-bit rolling hash (times 31 plus each byte) over the decoded bytes, compared against
        // the trailing pair read as a big-endian value.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (result[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            // A mismatch yields the empty string instead of an error, so any string built from
            // damaged bytes comes out empty.
            return "";
        }

        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Replaces the content and moves the cursor to the end. A null argument is ignored. Any
     * pending multi-tap character is dropped, and scrolling is recomputed so the cursor's right
     * margin is kept.
     */
    public final void setText(final String text) {
        if (text == null) {
            return;
        }
        currentKey = number[7];
        pendingCharTimer = number[1];
        charIndex = number[1];
        this.text = text;
        this.displayText = text;
        refreshMask();
        cursor = text.length();
        adjustScroll(number[1]);
    }

    /**
     * Callers must expect null: the item is handed out only when Game.modalDepth is 0. lastPainter
     * is updated in both cases.
     */
    public final MenuItem getItem() {
        lastPainter = this.painterHolder.action;
        return Game.modalDepth == 0 ? this.painterHolder : null;
    }

    /**
     * Turns a key into a label character for input modes 0, number[6] and number[13], and hands it
     * to insertChar in mode number[0]. Pressing the key that is still pending replaces the
     * character before the cursor with the next one in its label. Any other key inserts the first
     * character of its own label at the cursor and starts the commit timer.
     */
    private void handleMultiTapKey(int key) {
        if (inputMode == 0 || inputMode == number[6] || inputMode == number[13]) {

            int mappedKey = key;
            // Qwerty keyboards always use predictiveKeys. Keypads use digitKeys in the two digit
            // modes and symbolKeys otherwise.
            final String[] activeLabels = Game.qwertyKeyboard ? predictiveKeys :
                    (inputMode == number[6] || inputMode == number[13]) ? digitKeys : symbolKeys;

            // map raw key codes to label indexes
            if (Game.qwertyKeyboard) {
                // Raw code to row index plus number[14], so subtracting number[14] below gives the
                // row. A code in no row leaves found at number[9] and the key is ignored. On
                // keypads the key code itself minus number[14] indexes the labels.
                int found = number[9];
                search:
                for (int ri = number[1]; ri < keyPadMap.length; ri++) {
                    for (int ci = number[1]; ci < keyPadMap[ri].length; ci++) {
                        if (keyPadMap[ri][ci] == key) {
                            found = ri + number[14];
                            break search;
                        }
                    }
                }

                mappedKey = found;
                if (found == number[9]) {
                    return;
                }
            }

            // No timeout check is needed here, because tick resets currentKey when the timer
            // expires, after which the same key starts a new character.
            if (mappedKey == currentKey) {
                // same key cycling through characters
                this.charIndex = (this.charIndex + number[0]) % activeLabels[mappedKey - number[14]].length();
                final char inserted = activeLabels[mappedKey - number[14]].charAt(this.charIndex);
                char caseAdjusted;
                if (caseMode == 0) {
                    caseAdjusted = Character.toLowerCase(inserted);
                } else if (caseMode == number[0]) {
                    caseAdjusted = Character.toUpperCase(inserted);
                } else if (caseMode == number[6]) {
                    caseAdjusted = Character.toUpperCase(inserted);
                } else {
                    // In the remaining case mode the result is always the label's last character,
                    // whatever charIndex holds.
                    caseAdjusted = activeLabels[mappedKey - number[14]].charAt(activeLabels[mappedKey - number[14]].length() - number[0]);
                }

                // Overwrites the character just before the cursor, the one this key inserted
                // earlier, and leaves the cursor in place.
                String newText = text.substring(number[1], this.cursor - number[0]) + caseAdjusted;
                if (this.cursor < text.length()) {
                    newText += text.substring(this.cursor, text.length());
                }

                this.text = newText;
                // Every cycle restarts the commit countdown.
                this.pendingCharTimer = timerPreset[timerPresetIndex];
                refreshMask();
            } else {
                // A full field ignores new keys and leaves currentKey unchanged.
                if (text.length() < maxLength) {
                    // One-shot upper case (number[0]) ends when a different key interrupts a
                    // pending character; tick ends it on commit.
                    if (caseMode == number[0] && currentKey != number[7]) {
                        caseMode = number[1];
                    }

                    this.charIndex = number[1];
                    final char inserted2 = activeLabels[mappedKey - number[14]].charAt(this.charIndex);
                    char caseAdjusted2;
                    if (caseMode == 0) {
                        caseAdjusted2 = Character.toLowerCase(inserted2);
                    } else if (caseMode == number[0]) {
                        caseAdjusted2 = Character.toUpperCase(inserted2);
                    } else if (caseMode == number[6]) {
                        caseAdjusted2 = Character.toUpperCase(inserted2);
                    } else {
                        caseAdjusted2 = activeLabels[mappedKey - number[14]].charAt(activeLabels[mappedKey - number[14]].length() - number[0]);
                    }

                    String newText2 = text.substring(number[1], this.cursor) + caseAdjusted2;
                    if (this.cursor < text.length()) {
                        newText2 += text.substring(this.cursor, text.length());
                    }

                    this.text = newText2;
                    this.pendingCharTimer = timerPreset[timerPresetIndex];
                    cursor += number[0];
                    refreshMask();
                    adjustScroll(number[1]);
                    // Remembered so the next press of this key cycles the character instead of
                    // adding one.
                    currentKey = mappedKey;
                }
            }

        } else if (inputMode == number[0]) {
            insertChar(key);
            pendingCharTimer = number[0];
        }
    }

    /**
     * Switches the shared direct-insert flag for all fields.
     */
    public static void setMultiTapEnabled(boolean enabled) {
        multiTapEnabled = enabled;
        Game.font.stringWidth(modeName3);
    }

    /**
     * Static read of focus for code that holds only a field reference.
     */
    static boolean getFocusFlag(TextInputField field) {
        return field.focused;
    }

    /**
     * Removes the character before the cursor and steps the cursor back. It does nothing at
     * position 0.
     */
    public final void deleteChar() {
        if (this.cursor > 0 && this.text.length() > 0) {
            this.text = this.text.substring(number[1], this.cursor - number[0]) + this.text.substring(this.cursor, this.text.length());
            this.cursor -= number[0];
            this.adjustScroll(number[1]);
            this.refreshMask();
        }
    }

    /**
     * Inserts the key code as a character at the cursor if maxLength allows. In the two digit
     * modes a code outside the ranges number[14]..number[15], number[16]..number[17] and
     * number[18]..number[19] is dropped.
     */
    private void insertChar(final int key) {
        if (inputMode == number[6] || inputMode == number[13]) {
            if (key < number[14] || key > number[15]) {
                if (key < number[16] || key > number[17]) {
                    if (key < number[18] || key > number[19]) {
                        return;
                    }
                }
            }
        }

        if (this.text.length() < this.maxLength) {
            String s = this.text.substring(number[1], this.cursor) + (char) key;
            if (this.cursor < this.text.length()) {
                s += this.text.substring(this.cursor, this.text.length());
            }

            this.text = s;
            this.cursor += number[0];
            this.refreshMask();
            this.adjustScroll(number[1]);
        }
    }

    /**
     * Chooses masked or plain text, sets a full-screen clip that is number[32] wider than the
     * screen, and delegates drawing to Game.painter. The focus flag is passed as the cursor-blink
     * switch.
     */
    public final void paint(final Graphics graphics) {
        boolean blinkCursor = this.focused;
        if (this.inputMode == number[6]) {
            this.displayText = this.maskedText;
        } else {
            this.displayText = this.text;
        }

        graphics.setClip(number[1],
                number[1],
                Game.screenWidth + number[32],
                Game.screenHeight);
        graphics.setColor(number[33]);

        Game.painter.drawElementState(graphics, this.originX, this.originY, this.viewWidth, this.viewHeight, this, blinkCursor);
    }

    public final void setInputMode(int mode) {
        this.inputMode = mode;
    }

    public final int getMaxLength() {
        return maxLength;
    }

    /**
     * Fills every label string, charSetString and NUMBER through decodeString. It must finish
     * before initNumbers.
     */
    private static void initStrings() {
        modeName3 = decodeString(new byte[]{});
        byte[] bytes4 = new byte[38];
        bytes4[0] = -91;
        bytes4[1] = -39;
        bytes4[2] = 43;
        bytes4[3] = 72;
        bytes4[4] = -68;
        bytes4[5] = 86;
        bytes4[6] = 116;
        bytes4[7] = -22;
        bytes4[8] = 39;
        bytes4[9] = -6;
        bytes4[10] = 19;
        bytes4[11] = 64;
        bytes4[12] = -125;
        bytes4[13] = -72;
        bytes4[14] = -64;
        bytes4[15] = 90;
        bytes4[16] = 123;
        bytes4[17] = 38;
        bytes4[18] = -39;
        bytes4[19] = -124;
        bytes4[20] = -120;
        bytes4[21] = -63;
        bytes4[22] = -23;
        bytes4[23] = -101;
        bytes4[24] = 125;
        bytes4[26] = -54;
        bytes4[27] = -110;
        bytes4[28] = 5;
        bytes4[29] = 43;
        bytes4[30] = -65;
        bytes4[31] = -36;
        bytes4[32] = 10;
        bytes4[33] = 124;
        bytes4[34] = 120;
        bytes4[35] = -66;
        bytes4[36] = 90;
        bytes4[37] = -95;
        keyChars1 = decodeString(bytes4);
        keyChars2 = decodeString(new byte[]{});
        keyChars3 = decodeString(new byte[]{});
        keyChars4 = decodeString(new byte[]{});
        keyChars5 = decodeString(new byte[]{});
        keyChars6 = decodeString(new byte[]{});
        keyChars7 = decodeString(new byte[]{});
        keyChars8 = decodeString(new byte[]{});
        keyChars9 = decodeString(new byte[]{});
        digitChars1 = decodeString(new byte[]{});
        digitChars2 = decodeString(new byte[]{});
        digitChars3 = decodeString(new byte[]{});
        digitChars4 = decodeString(new byte[]{});
        predictiveChars1 = decodeString(new byte[]{});
        predictiveChars2 = decodeString(new byte[]{});
        predictiveChars3 = decodeString(new byte[]{});
        predictiveChars4 = decodeString(new byte[]{});
        predictiveChars5 = decodeString(new byte[]{});
        predictiveChars6 = decodeString(new byte[]{});
        predictiveChars7 = decodeString(new byte[]{});
        predictiveChars8 = decodeString(new byte[]{});
        predictiveChars9 = decodeString(new byte[]{});
        predictiveChars10 = decodeString(new byte[]{});
        predictiveChars11 = decodeString(new byte[]{});
        modeName1 = decodeString(new byte[]{});
        byte[] bytes5 = new byte[5];
        bytes5[0] = -112;
        bytes5[1] = 19;
        bytes5[2] = 12;
        bytes5[4] = 66;
        modeName2 = decodeString(bytes5);
        modeName4 = decodeString(new byte[]{});
        byte[] bytes6 = new byte[185];
        bytes6[0] = 112;
        bytes6[1] = 112;
        bytes6[2] = 74;
        bytes6[3] = -52;
        bytes6[4] = 67;
        bytes6[5] = -44;
        bytes6[6] = -3;
        bytes6[7] = 107;
        bytes6[8] = -77;
        bytes6[9] = 123;
        bytes6[10] = -57;
        bytes6[11] = -46;
        bytes6[12] = 27;
        bytes6[13] = 49;
        bytes6[14] = 72;
        bytes6[16] = -7;
        bytes6[17] = -114;
        bytes6[18] = 122;
        bytes6[19] = 5;
        bytes6[20] = 10;
        bytes6[21] = -124;
        bytes6[22] = -83;
        bytes6[23] = 1;
        bytes6[24] = -63;
        bytes6[25] = 100;
        bytes6[26] = 77;
        bytes6[27] = -39;
        bytes6[28] = -60;
        bytes6[29] = -5;
        bytes6[30] = 22;
        bytes6[31] = -78;
        bytes6[32] = 80;
        bytes6[33] = -53;
        bytes6[34] = -8;
        bytes6[35] = 78;
        bytes6[36] = -59;
        bytes6[37] = 68;
        bytes6[38] = -92;
        bytes6[39] = -94;
        bytes6[40] = -61;
        bytes6[41] = -35;
        bytes6[42] = 78;
        bytes6[43] = 117;
        bytes6[44] = -5;
        bytes6[45] = -40;
        bytes6[46] = -77;
        bytes6[47] = 36;
        bytes6[48] = 98;
        bytes6[49] = 42;
        bytes6[50] = 60;
        bytes6[51] = 87;
        bytes6[52] = 108;
        bytes6[53] = 13;
        bytes6[54] = 14;
        bytes6[55] = -71;
        bytes6[56] = 10;
        bytes6[57] = -63;
        bytes6[58] = -73;
        bytes6[59] = -94;
        bytes6[60] = -93;
        bytes6[61] = -127;
        bytes6[62] = -48;
        bytes6[63] = -16;
        bytes6[64] = 105;
        bytes6[65] = 52;
        bytes6[66] = -54;
        bytes6[67] = -108;
        bytes6[68] = 28;
        bytes6[69] = 20;
        bytes6[70] = 62;
        bytes6[71] = -117;
        bytes6[72] = 81;
        bytes6[73] = -109;
        bytes6[74] = -5;
        bytes6[75] = 73;
        bytes6[76] = 117;
        bytes6[77] = -115;
        bytes6[78] = -63;
        bytes6[79] = -30;
        bytes6[80] = 52;
        bytes6[81] = 96;
        bytes6[82] = 119;
        bytes6[83] = -66;
        bytes6[84] = 86;
        bytes6[85] = 28;
        bytes6[86] = -9;
        bytes6[87] = 65;
        bytes6[88] = -127;
        bytes6[89] = -93;
        bytes6[90] = -83;
        bytes6[91] = -113;
        bytes6[92] = 13;
        bytes6[93] = 49;
        bytes6[94] = 87;
        bytes6[95] = -61;
        bytes6[96] = 16;
        bytes6[97] = -120;
        bytes6[98] = -104;
        bytes6[99] = -20;
        bytes6[100] = 8;
        bytes6[101] = -76;
        bytes6[102] = -98;
        bytes6[103] = 61;
        bytes6[104] = -109;
        bytes6[105] = 74;
        bytes6[106] = 39;
        bytes6[107] = 51;
        bytes6[108] = 11;
        bytes6[109] = 55;
        bytes6[110] = 15;
        bytes6[111] = -110;
        bytes6[112] = 64;
        bytes6[113] = -40;
        bytes6[114] = -82;
        bytes6[115] = 94;
        bytes6[116] = -10;
        bytes6[117] = -82;
        bytes6[118] = -76;
        bytes6[119] = 83;
        bytes6[120] = 41;
        bytes6[121] = 8;
        bytes6[122] = 55;
        bytes6[123] = -71;
        bytes6[124] = -27;
        bytes6[125] = 41;
        bytes6[126] = -39;
        bytes6[127] = -102;
        bytes6[128] = -76;
        bytes6[129] = 18;
        bytes6[130] = -44;
        bytes6[131] = 104;
        bytes6[132] = 124;
        bytes6[133] = 122;
        bytes6[134] = 68;
        bytes6[135] = -87;
        bytes6[136] = 59;
        bytes6[137] = -5;
        bytes6[138] = 43;
        bytes6[139] = -85;
        bytes6[140] = -76;
        bytes6[141] = -79;
        bytes6[142] = -47;
        bytes6[143] = -128;
        bytes6[144] = 122;
        bytes6[145] = 12;
        bytes6[146] = -34;
        bytes6[147] = -74;
        bytes6[148] = 76;
        bytes6[149] = 42;
        bytes6[150] = 16;
        bytes6[151] = -26;
        bytes6[152] = 112;
        bytes6[153] = 13;
        bytes6[154] = -67;
        bytes6[155] = -111;
        bytes6[156] = 43;
        bytes6[157] = 105;
        bytes6[158] = -17;
        bytes6[159] = -48;
        bytes6[160] = 10;
        bytes6[161] = 70;
        bytes6[162] = -86;
        bytes6[163] = -76;
        bytes6[164] = 82;
        bytes6[165] = -12;
        bytes6[166] = -34;
        bytes6[167] = 89;
        bytes6[168] = -103;
        bytes6[169] = -69;
        bytes6[170] = -61;
        bytes6[171] = 41;
        bytes6[172] = 21;
        bytes6[173] = 65;
        bytes6[174] = 105;
        bytes6[175] = 10;
        bytes6[176] = -34;
        bytes6[177] = 98;
        bytes6[178] = 68;
        bytes6[179] = -26;
        bytes6[180] = -20;
        bytes6[181] = -118;
        bytes6[182] = -128;
        bytes6[183] = 70;
        bytes6[184] = 52;
        charSetString = decodeString(bytes6);
        byte[] bytes7 = new byte[301];
        bytes7[0] = -41;
        bytes7[1] = -75;
        bytes7[2] = -21;
        bytes7[3] = -114;
        bytes7[4] = -29;
        bytes7[5] = -73;
        bytes7[6] = 59;
        bytes7[7] = -56;
        bytes7[8] = -16;
        bytes7[9] = -98;
        bytes7[10] = 32;
        bytes7[11] = 98;
        bytes7[12] = 122;
        bytes7[13] = 118;
        bytes7[14] = -22;
        bytes7[15] = 122;
        bytes7[16] = 7;
        bytes7[17] = 101;
        bytes7[18] = 27;
        bytes7[19] = -68;
        bytes7[20] = -45;
        bytes7[21] = -25;
        bytes7[22] = 107;
        bytes7[23] = -126;
        bytes7[24] = -96;
        bytes7[25] = -82;
        bytes7[26] = -16;
        bytes7[27] = -70;
        bytes7[28] = -51;
        bytes7[29] = -27;
        bytes7[30] = 23;
        bytes7[31] = 126;
        bytes7[32] = -78;
        bytes7[33] = -51;
        bytes7[34] = -117;
        bytes7[35] = 111;
        bytes7[36] = 3;
        bytes7[37] = 20;
        bytes7[38] = 70;
        bytes7[39] = -92;
        bytes7[40] = -45;
        bytes7[41] = 63;
        bytes7[42] = 69;
        bytes7[43] = -113;
        bytes7[44] = -99;
        bytes7[45] = -43;
        bytes7[46] = -57;
        bytes7[47] = -114;
        bytes7[48] = -89;
        bytes7[49] = -59;
        bytes7[50] = 123;
        bytes7[51] = -56;
        bytes7[52] = 115;
        bytes7[53] = 71;
        bytes7[54] = -53;
        bytes7[55] = 113;
        bytes7[56] = 64;
        bytes7[57] = 14;
        bytes7[58] = 80;
        bytes7[59] = 12;
        bytes7[60] = -22;
        bytes7[61] = -58;
        bytes7[62] = 122;
        bytes7[63] = -110;
        bytes7[64] = -105;
        bytes7[65] = -11;
        bytes7[66] = -85;
        bytes7[67] = 31;
        bytes7[68] = -93;
        bytes7[69] = 119;
        bytes7[70] = -5;
        bytes7[71] = 65;
        bytes7[72] = 48;
        bytes7[73] = 94;
        bytes7[74] = 96;
        bytes7[75] = -23;
        bytes7[76] = 58;
        bytes7[77] = 54;
        bytes7[78] = -86;
        bytes7[79] = 75;
        bytes7[80] = -57;
        bytes7[81] = -91;
        bytes7[82] = -37;
        bytes7[83] = 62;
        bytes7[84] = -109;
        bytes7[85] = -89;
        bytes7[86] = 43;
        bytes7[87] = 114;
        bytes7[88] = -32;
        bytes7[89] = 110;
        bytes7[90] = 48;
        bytes7[91] = 112;
        bytes7[92] = 74;
        bytes7[93] = 102;
        bytes7[94] = -102;
        bytes7[95] = -2;
        bytes7[96] = -14;
        bytes7[97] = -108;
        bytes7[98] = 76;
        bytes7[99] = -24;
        bytes7[100] = 62;
        bytes7[101] = -106;
        bytes7[102] = -122;
        bytes7[103] = 96;
        bytes7[104] = -48;
        bytes7[105] = -66;
        bytes7[106] = -64;
        bytes7[107] = -53;
        bytes7[108] = 6;
        bytes7[109] = 86;
        bytes7[110] = -54;
        bytes7[111] = 1;
        bytes7[112] = 20;
        bytes7[113] = 5;
        bytes7[114] = 59;
        bytes7[115] = 127;
        bytes7[116] = 82;
        bytes7[117] = 7;
        bytes7[118] = -117;
        bytes7[119] = -104;
        bytes7[120] = -96;
        bytes7[121] = -50;
        bytes7[122] = -112;
        bytes7[123] = -40;
        bytes7[124] = 100;
        bytes7[125] = -122;
        bytes7[126] = 58;
        bytes7[127] = -47;
        bytes7[128] = 42;
        bytes7[129] = 53;
        bytes7[130] = 107;
        bytes7[131] = 15;
        bytes7[132] = 81;
        bytes7[133] = 55;
        bytes7[134] = -69;
        bytes7[135] = 72;
        bytes7[136] = 67;
        bytes7[137] = 30;
        bytes7[138] = -96;
        bytes7[139] = -24;
        bytes7[140] = -32;
        bytes7[141] = -10;
        bytes7[142] = 106;
        bytes7[143] = -31;
        bytes7[144] = -109;
        bytes7[145] = -27;
        bytes7[146] = 96;
        bytes7[147] = 64;
        bytes7[148] = -38;
        bytes7[149] = 103;
        bytes7[150] = -21;
        bytes7[151] = 56;
        bytes7[152] = 28;
        bytes7[153] = 46;
        bytes7[154] = 112;
        bytes7[155] = 56;
        bytes7[156] = -14;
        bytes7[157] = 38;
        bytes7[158] = 90;
        bytes7[159] = -79;
        bytes7[160] = -2;
        bytes7[161] = -107;
        bytes7[162] = -53;
        bytes7[163] = -17;
        bytes7[164] = -83;
        bytes7[165] = -105;
        bytes7[166] = 27;
        bytes7[167] = -24;
        bytes7[168] = 41;
        bytes7[169] = 126;
        bytes7[171] = 72;
        bytes7[172] = 95;
        bytes7[173] = 22;
        bytes7[174] = -118;
        bytes7[175] = 65;
        bytes7[176] = 48;
        bytes7[177] = 69;
        bytes7[178] = -5;
        bytes7[179] = -65;
        bytes7[180] = -64;
        bytes7[181] = -57;
        bytes7[182] = 75;
        bytes7[183] = -40;
        bytes7[184] = -16;
        bytes7[185] = -114;
        bytes7[186] = -48;
        bytes7[187] = -104;
        bytes7[188] = -101;
        bytes7[189] = 70;
        bytes7[190] = -6;
        bytes7[191] = 17;
        bytes7[192] = 92;
        bytes7[193] = 117;
        bytes7[194] = 43;
        bytes7[195] = 79;
        bytes7[196] = 109;
        bytes7[197] = -9;
        bytes7[198] = 123;
        bytes7[199] = -120;
        bytes7[200] = 92;
        bytes7[201] = -34;
        bytes7[202] = -32;
        bytes7[203] = -88;
        bytes7[204] = 77;
        bytes7[205] = -74;
        bytes7[206] = 42;
        bytes7[207] = 33;
        bytes7[208] = 28;
        bytes7[209] = 37;
        bytes7[210] = 91;
        bytes7[211] = 31;
        bytes7[212] = 95;
        bytes7[213] = 39;
        bytes7[214] = -85;
        bytes7[215] = 120;
        bytes7[216] = -100;
        bytes7[217] = -18;
        bytes7[218] = -80;
        bytes7[219] = -8;
        bytes7[220] = 63;
        bytes7[221] = -26;
        bytes7[222] = 26;
        bytes7[223] = -15;
        bytes7[224] = -2;
        bytes7[225] = -43;
        bytes7[226] = -117;
        bytes7[227] = 47;
        bytes7[228] = 9;
        bytes7[229] = 87;
        bytes7[230] = -37;
        bytes7[231] = 40;
        bytes7[232] = -86;
        bytes7[233] = 62;
        bytes7[234] = 64;
        bytes7[235] = 8;
        bytes7[236] = -47;
        bytes7[237] = -42;
        bytes7[238] = 74;
        bytes7[239] = -127;
        bytes7[240] = -94;
        bytes7[241] = -123;
        bytes7[242] = -69;
        bytes7[243] = -1;
        bytes7[244] = -5;
        bytes7[245] = -121;
        bytes7[246] = 11;
        bytes7[247] = 24;
        bytes7[248] = -62;
        bytes7[249] = 78;
        bytes7[250] = 16;
        bytes7[251] = 88;
        bytes7[252] = -9;
        bytes7[253] = 6;
        bytes7[254] = -70;
        bytes7[255] = 81;
        bytes7[256] = 17;
        bytes7[257] = 53;
        bytes7[258] = -21;
        bytes7[259] = -113;
        bytes7[260] = -29;
        bytes7[261] = -11;
        bytes7[262] = -84;
        bytes7[263] = -56;
        bytes7[264] = -16;
        bytes7[265] = -98;
        bytes7[266] = 7;
        bytes7[267] = 104;
        bytes7[268] = 122;
        bytes7[269] = 118;
        bytes7[270] = -103;
        bytes7[271] = 97;
        bytes7[272] = 7;
        bytes7[273] = 101;
        bytes7[274] = -40;
        bytes7[275] = 95;
        bytes7[276] = -45;
        bytes7[277] = -25;
        bytes7[278] = 43;
        bytes7[279] = -72;
        bytes7[280] = -96;
        bytes7[281] = -82;
        bytes7[282] = 127;
        bytes7[283] = -72;
        bytes7[284] = -118;
        bytes7[285] = -90;
        bytes7[286] = -20;
        bytes7[287] = 49;
        bytes7[288] = 119;
        bytes7[289] = 21;
        bytes7[290] = -72;
        bytes7[291] = 111;
        bytes7[292] = 3;
        bytes7[293] = 23;
        bytes7[294] = -17;
        bytes7[295] = 104;
        bytes7[296] = -112;
        bytes7[297] = -2;
        bytes7[298] = -4;
        bytes7[299] = 9;
        bytes7[300] = 36;
        NUMBER = decodeString(bytes7);
    }

    // every four chars of NUMBER form one big-endian int
    private static void initNumbers() {
        // Example: the characters 0, 0, 1, 2 combine to 1*256 + 2 = 258. Leftover characters
        // beyond a multiple of four are ignored.
        final String s = NUMBER;
        final int length = s.length() / 4;
        number = new int[length];
        for (int i = 0; i < length; ++i) {
            number[i] = (
                    s.charAt(i * 4) << 24 |
                            s.charAt(i * 4 + 1) << 16 |
                            s.charAt(i * 4 + 2) << 8 |
                            s.charAt(i * 4 + 3));
        }
    }

    /**
     * Only future inserts are limited; text that is already longer is kept.
     */
    public final void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Dispatches one key event. Delete keys come first, then the direct-insert shortcuts, then the
     * case-toggle and cycle keys (tested on the raw code), then remapping of two codes into the
     * keypad range, and finally multi-tap, direct insertion or cursor movement. It returns
     * number[1] != 0 after a completed edit or move and number[0] != 0 when the key falls through.
     */
    public final boolean handleKeyPress(int key) {

        if (Game.qwertyKeyboard) {
            // On qwerty the delete keys do not return, so processing continues with the same key
            // code.
            if (key == number[20] || key == number[21]) {
                deleteChar();
            }
        } else if (key == number[20] || key == number[22] || key == number[23]) {
            deleteChar();
            return number[0] != 0;
        }

        // Any keypad key in number[16]..number[19] permanently enables direct insertion.
        if (!Game.qwertyKeyboard && key >= number[16] && key <= number[19]) {
            multiTapEnabled = number[0] != 0;
        }

        if (multiTapEnabled && !Game.qwertyKeyboard) {
            // Key number[24] first marks itself pending. A second press before the timer reaches
            // the current preset swaps the character before the cursor for (char) number[25].
            if (key == number[24]) {
                if (key == currentKey && pendingCharTimer < timerPreset[timerPresetIndex]) {
                    // pressed again before the timeout: replace the character before the cursor
                    this.text = this.text.substring(number[1], this.cursor - number[0]) + (char) number[25] + this.text.substring(this.cursor);
                    this.displayText = this.text;
                    this.refreshMask();
                    this.adjustScroll(number[1]);
                    currentKey = number[7];
                    return number[1] != 0;
                }

                currentKey = number[24];
            }

            // With direct insertion on a keypad, key codes from number[26] upward go straight in
            // as characters.
            if (key >= number[26]) {
                insertChar(key);
                return number[1] != 0;
            }
        }

        // Recording the toggle key as currentKey lets tick see that the last key was the toggle,
        // so it does not undo the new one-shot case.
        if (!multiTapEnabled && key == modeToggleKey) {
            cycleCaseMode();
            pendingCharTimer = number[0];
            currentKey = key;
            return number[1] != 0;
        } else if (key == cycleKey && inputMode == 0) {
            cycleLastChar();
            return number[1] != 0;
        }

        // These two codes are remapped only after the toggle and cycle checks, so those checks
        // still see the raw codes, while the remapped values land inside the keypad range handled
        // below.
        if (key == number[5]) {
            key = number[27];
        }
        if (key == number[4]) {
            key = number[28];
        }

        if (Game.qwertyKeyboard && key >= number[14]) {
            if (multiTapEnabled) {
                insertChar(key);
                pendingCharTimer = number[0];
            } else {
                handleMultiTapKey(key);
            }
        } else if (key >= number[14] && key <= number[28]) {
            handleMultiTapKey(key);
        } else {
            charIndex = number[1];
            currentKey = number[7];
            if (key == number[29]) {
                // Left and right move the cursor by one within 0..text.length() and recentre the
                // scroll. A move blocked at either end falls through and returns the fall-through
                // value.
                if (this.cursor > 0) {
                    this.cursor -= number[0];
                    this.adjustScroll(number[1]);
                    this.moveLockTimer = number[2];
                    return number[1] != 0;
                }
            } else if (key == number[10]) {
                if (this.cursor < this.text.length()) {
                    this.cursor += number[0];
                    this.adjustScroll(number[1]);
                    this.moveLockTimer = number[2];
                    return number[1] != 0;
                }
            } else {
                if (key == number[30]) {
                    this.deleteChar();
                    return number[1] != 0;
                }

                // Any unhandled key becomes currentKey, so a following keypad key never counts as
                // a repeat.
                currentKey = key;
            }
        }

        return number[0] != 0;
    }

    /**
     * Per-frame update in four steps: multi-tap commit countdown, pointer focus, expiry of the
     * cycleLastChar anchor, and held arrow keys.
     */
    public final void tick() {
        this.tickCount += number[0];
        if (this.pendingCharTimer > 0) {
            this.pendingCharTimer -= number[0];
            // Commit happens when the countdown reaches zero, or early when caseMode is above
            // number[6]. Clearing currentKey makes the next press of the same key start a new
            // character. Example: with a preset of N ticks, the character is fixed N ticks after
            // the last press.
            if (this.pendingCharTimer == 0 || caseMode > number[6]) {
                // multi-tap timeout ran out: commit the pending character
                this.charIndex = number[1];
                if (this.focused && caseMode == number[0] && currentKey != modeToggleKey) {
                    caseMode = number[1];
                }
                currentKey = number[7];
                // With the timer at zero, refreshMask masks the character that was shown in clear.
                this.refreshMask();
            }
        }

        if (this.moveLockTimer > 0) {
            this.moveLockTimer -= number[0];
        }

        // Only presses on the screen above half the bar height count, and only while no popup is
        // open. A hit anywhere in the field's box, extended by number[31] above and number[12] in
        // height, takes focus and consumes the press.
        if (Game.pointerPressed && Game.popup == null) {
            if (Game.pointerPressed) {
                if (Game.pointerInside(
                        number[1],
                        number[1],
                        Game.screenWidth,
                        Game.screenHeight - Game.barHeight / number[6])) {
                    if (Game.pointerInside(
                            this.originX,
                            this.originY - number[31],
                            this.viewWidth,
                            this.viewHeight + number[12])) {
                        // Assigned directly instead of through setFocus, so the shared case mode
                        // and pending key survive a tap.
                        this.focused = number[0] != 0;
                        Game.pointerPressed = number[1] != 0;
                        FocusManager.setFocused(this);
                    } else if (this.autoFocus) {
                        this.focused = number[1] != 0;
                    }
                }
            }
        }

        // forget the cycled character half a second after the last cycle
        if (pendingCharPos != number[9] && System.currentTimeMillis() / 100L - lastTimeTenths > 5L) {
            pendingCharPos = number[9];
        }

        // Held left and right flags in Game.keyStates move the cursor by one per tick, with
        // clamping, and are then cleared so that one press moves once. The edge-nudge directions
        // are used, masked mode ignores the moves, and the flags are not read while a dialog is
        // open.
        if (this.focused) {
            if (Game.activeDialog == null) {
                if (Game.keyStates[number[34]]) {
                    if (this.inputMode != number[6]) {
                        this.cursor -= number[0];
                        if (this.cursor < 0) {
                            this.cursor = number[1];
                        }
                        this.adjustScroll(number[9]);
                    }
                    Game.keyStates[number[34]] = number[1] != 0;
                } else if (Game.keyStates[number[31]]) {
                    if (this.inputMode != number[6]) {
                        this.cursor += number[0];
                        if (this.cursor > this.text.length()) {
                            this.cursor = this.text.length();
                        }
                        this.adjustScroll(number[0]);
                    }
                    Game.keyStates[number[31]] = number[1] != 0;
                }

            }
        }
    }


    /**
     * Advances the shared case mode and wraps it to number[1] after number[13]. Marking the toggle
     * key as current keeps tick's one-shot reset from firing at once, and frameStamp records when
     * the change happened.
     */
    public static void cycleCaseMode() {
        if ((caseMode += number[0]) > number[13]) {
            caseMode = number[1];
        }

        currentKey = modeToggleKey;
        frameStamp = Game.frameCount;
    }

    /**
     * Only in mode number[6] does this rebuild maskedText as one asterisk per character. While a
     * character is still pending it shows the one before the cursor in clear: text "abc" with the
     * cursor at 3 and the timer running gives "**c". In other modes maskedText is left as it is.
     */
    private void refreshMask() {
        if (inputMode == number[6]) {
            maskedText = "";
            int i;
            for (i = number[1]; i < text.length(); ++i) {
                maskedText += "*";
            }

            if (pendingCharTimer > 0 && cursor > 0) {
                maskedText = maskedText.substring(number[1], cursor - number[0]) + text.charAt(cursor - number[0]) +
                        maskedText.substring(cursor, maskedText.length());
            }
        }

    }

    public final boolean isFocused() {
        return this.focused;
    }

    /**
     * Chooses which of the 0, star and hash labels starts with a space, so that key types a space
     * on its first press. It also swaps the toggle and cycle roles between the codes number[4] and
     * number[5]. A value not matched by any branch changes nothing.
     */
    public static void setKeyLayout(int layout) {
        if (layout == number[0]) {
            symbolKeys[number[1]] = "0";
            symbolKeys[number[2]] = " *";
            symbolKeys[number[3]] = "#";
            modeToggleKey = number[4];
            cycleKey = number[5];
        } else if (layout == 0) {
            symbolKeys[number[1]] = " 0";
            symbolKeys[number[2]] = "*";
            symbolKeys[number[3]] = "#";
            modeToggleKey = number[4];
            cycleKey = number[5];
        } else if (layout == number[6]) {
            symbolKeys[number[1]] = "0";
            symbolKeys[number[2]] = "*";
            symbolKeys[number[3]] = " #";
            modeToggleKey = number[5];
            cycleKey = number[4];
        }
    }

    public final int getInputMode() {
        return inputMode;
    }

}

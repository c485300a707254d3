/*
 * Shows a short text, optionally with an icon or an image, at a grid position scaled to pixels
 * when drawn, and drifts it vertically on each update until it removes itself from
 * Game.floatingTexts. A constructor sets position, text, step and delay; update counts the delay
 * down, then advances a frame counter and moves the text; draw renders nothing while the delay is
 * positive. Thresholds, steps and drawing flags all come from the static int pool numbers, which
 * the static block fills before any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText {

    private static int numbers[];
    private static String encodedNumbers;
    private String textToDraw = "";
    private int scrollX;
    private int scrollY;
    /**
     * These field initializers run before either constructor body and read numbers, so the static
     * block must already have filled the pool; the constructors then overwrite both fields.
     */
    private boolean borderedText = numbers[0] != 0;
    private byte fontType = (byte)numbers[1];
    private byte selected;
    private int waitTime;
    private Image bt;
    private short leftMapIndex;
    private short rightMapIndex;
    private int frames_count;

    static 
    {
        initEncodedNumbers();
        unpackNumbers();
    }

    public FloatingText (int scrollX, int scrollY, int text, int selected, Image bt, int waitTime, int leftMapIndex, int MapsIndex)
    {
        this.leftMapIndex = (short)numbers[1];
        rightMapIndex = (short)numbers[1];
        this.waitTime = waitTime;
        this.selected = (byte)selected;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        // A positive value gets a leading plus, a negative one keeps the minus from string
        // conversion, and zero gives an empty text: 5 gives "+5", -3 gives "-3".
        if (text > 0)
        {
            textToDraw = "+";
        }
        textToDraw += text;
        if (text == 0)
        {
            textToDraw = "";
        }
        this.bt = bt;
        borderedText = numbers[0] != 0;
        fontType = (byte)numbers[1];
        this.leftMapIndex = (short)leftMapIndex;
        rightMapIndex = (short)MapsIndex;
    }

    /**
     * Unlike the int constructor, this one starts frames_count at numbers[0], reads the bordered
     * flag from numbers[2] and takes the font type from the caller; both map indices stay at
     * numbers[1] and bt stays null, so no icon or image is drawn.
     */
    public FloatingText (int scrollX, int scrollY, String text, int selected, int fontType, int waitTime)
    {
        leftMapIndex = (short)numbers[1];
        rightMapIndex = (short)numbers[1];
        this.waitTime = waitTime;
        this.selected = (byte)selected;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        textToDraw = text;
        frames_count = numbers[0];
        borderedText = numbers[2] != 0;
        this.fontType = (byte)fontType;
        leftMapIndex = (short)numbers[1];
        rightMapIndex = (short)numbers[1];
    }

    public final void draw(Graphics gr)
    {
        if (Game.currentScreen == BattleScreen.instance)
        {
            Game.resetClip(gr);
        }
        if (waitTime > 0)
        {
            return;
        }
        // Grid-to-pixel scale: the cell size normally, numbers[2] on the battle screen or while
        // the second base screen is playing or showing a result.
        int info = ScreenBase.cellSize;
        if (Game.currentScreen == BaseScreen2.instance && (BaseScreen2.playing || BaseScreen2.showingResult) || Game.currentScreen == BattleScreen.instance)
        {
            info = numbers[2];
        }
        Font font = Game.font;
        // Bordered text uses borderedFont for font type 0 and borderedFontAlt for any other type;
        // unbordered text always uses Game.font.
        if (borderedText)
        {
            if (fontType == 0)
            {
                font = Game.borderedFont;
            } else
            {
                byte selectedType = fontType;
                font = Game.borderedFontAlt;
            }
        }
        font.drawText(gr, textToDraw, scrollX * info, scrollY * info, numbers[6]);
        // Without an image, an icon is drawn numbers[7] cells above the text, with leftMapIndex
        // taking precedence; an index equal to numbers[1] counts as absent.
        if (bt == null)
        {
            if (leftMapIndex != numbers[1])
            {
                GameState.drawIcon(gr, leftMapIndex, scrollX * info, (scrollY - numbers[7]) * info, numbers[8]);
            } else
            if (rightMapIndex != numbers[1])
            {
                ItemStore.drawCachedImage(gr, rightMapIndex, scrollX * info, (scrollY - numbers[7]) * info, numbers[8]);
            }
            return;
        }
        if (!borderedText)
        {
            gr.drawImage(bt, scrollX * info, scrollY * info, numbers[8]);
        }
    }

    public final void update()
    {
        if (waitTime > 0)
        {
            waitTime -= numbers[2];
            return;
        }
        frames_count += numbers[2];
        // Past numbers[3] frames the image is released and the object leaves Game.floatingTexts,
        // yet this call still moves it once more.
        if (frames_count > numbers[3])
        {
            bt = null;
            Game.floatingTexts.removeElement(this);
        }
        // For frames below numbers[4] the step is selected times numbers[5]; after that it is just
        // selected.
        if (frames_count < numbers[4])
        {
            scrollY += numbers[5] * selected;
        } else
        {
            scrollY += selected;
        }
    }

    private static void initEncodedNumbers()
    {
        byte encoded[] = new byte[0];
        encodedNumbers = decode(encoded);
    }

    // Every four chars of the decoded string form one int of the pool.
    private static void unpackNumbers()
    {
        String s = encodedNumbers;
        int i = s.length() / 4;
        numbers = new int[i];
        for (int j = 0; j < i; j++)
        {
            // Big-endian packing: chars 0, 0, 1, 2 give 258; chars past the last multiple of four
            // are dropped.
            numbers[j] = s.charAt(j * 4) << 24 | s.charAt((j * 4) + 1) << 16 | s.charAt((j * 4) + 2) << 8 | s.charAt((j * 4) + 3);
        }

    }

    // Decodes the bytes and checks them against the trailing 16-bit checksum.
    private static String decode(byte encoded[])
    {
        int i = encoded.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = new byte[0];
        for (int j = 0; j < i; j++)
        {
            // Each byte is XORed with the low byte of j * 13 and with one key byte, then another
            // key byte is subtracted; masking with 0xf cycles both key positions through 16 slots.
            decoded[j] = (byte)((encoded[j] & 0xff ^ (j * 13) & 0xff ^ key[(j * 7 + 3) & 0xf] & 0xff) - (key[j & 0xf] & 0xff));
        }

        int l = 0;
        for (int k = 0; k < i; k++)
        {
            // Rolling hash kept to 16 bits: decoded bytes 1, 2 give 1, then 31 + 2 = 33, matching
            // checksum bytes 0x00, 0x21.
            l = l * 31 + (decoded[k] & 0xff) & 0xffff;
        }

        if (l != ((encoded[i] & 0xff) << 8 | encoded[i + 1] & 0xff))
        {
            return "";
        }
        try
        {
            return new String(decoded, 0, i, "UTF-8");
        }
        catch (Exception exception)
        {
            return "";
        }
    }
}

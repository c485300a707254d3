/*
 * A single shared screen shows a grid of numbered cells. The player moves a highlight with keys or
 * a pointer, and the screen asks for confirmation before acting on the chosen cell. The static
 * block decodes an image name, a dialog text and an integer table, and the layout factors, key
 * codes and cell values below come from fixed positions in that table. show() builds the tile
 * sheet, layout and cell values on its first call only and then makes this screen the active
 * dialog. After that, update() moves selectedIndex, paint() draws from the cached layout, and
 * onKeyReleased() reacts to the menu item indices.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelSelectScreen4 extends BaseScreen {

    private int offsetX;
    private int gridWidth;
    private static String imageName;
    private int gridHeight;
    private static int guard;
    /**
     * Cell position of the highlight. In both paint and update its column is selectedIndex %
     * numbers[4] and its row is selectedIndex / numbers[4].
     */
    private int selectedIndex;
    /**
     * Integer table parsed from numberText. The screen reads its layout factors, key codes and
     * cell values from fixed indexes in it.
     */
    private static int[] numbers;
    /**
     * Number drawn in each cell, indexed by cell position. It is filled once in show() and kept
     * afterwards.
     */
    private int[] values;
    private static String numberText;
    private int offsetY;
    private int cellWidth;
    private TileSheet sheet;
    public static LevelSelectScreen4 instance;
    private static String dialogText;
    private int cellHeight;

    static {
        // initStrings must run first because initNumbers parses numberText, which initStrings
        // fills.
        initStrings();
        initNumbers();
    }

    private static void initNumbers() {

        int marker = guard;
        if (marker != guard) marker = guard;

        String text = numberText;

        // Characters left over after a multiple of four are dropped by the integer division; for
        // example, 10 characters give 2 ints.
        int count = text.length() / 4;
        numbers = new int[count];

        // every four characters form one big-endian int
        for (int i = 0; i < count; i++) {
            // For characters with codes 0, 0, 1 and 2, the value is (1 << 8) | 2 = 258.
            numbers[i] =
                (text.charAt(i * 4)     << 24) |
                (text.charAt(i * 4 + 1) << 16) |
                (text.charAt(i * 4 + 2) << 8)  |
                (text.charAt(i * 4 + 3));
        }
    }

    /**
     * Static accessor that lets other classes in the package read the highlighted cell of a given
     * screen.
     */
    static int getSelectedIndex(LevelSelectScreen4 screen)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        return screen.selectedIndex;
    }

    @Override
    public final void onKeyReleased(int menuIndex)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        switch(menuIndex)
        {
        case 0: 
            Game.showConfirm(dialogText, new SelectEntryAction(this));
            break;

        case 1: 
            Game.activeDialog = null;
            break;
        }
    }

    /**
     * Creates the shared screen on the first call and returns that same object on every later
     * call.
     */
    public static LevelSelectScreen4 getInstance()
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        if(instance == null)
        {
            return instance = new LevelSelectScreen4();
        } else
        {
            return instance;
        }
    }

    /**
     * Static accessor for the cell values built in show(); it returns the array itself, so callers
     * see the screen's live data.
     */
    static int[] getValues(LevelSelectScreen4 screen)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        return screen.values;
    }

    public final void show()
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        LevelSelectScreen4 ss_signed = this;
        // The null check makes the setup run once. Later calls keep the existing layout and
        // selection and only reactivate the screen.
        if(ss_signed.sheet == null)
        {
            try
            {
                // The image path is StringTable.getEntry() followed by imageName. The first size
                // argument switches between two table entries depending on whether
                // ScreenBase.cellSize equals numbers[0], and the second scales with cellSize.
                ss_signed.sheet = new TileSheet(Image.createImage((new StringBuilder()).append(StringTable.getEntry()).append(imageName).toString()), ScreenBase.cellSize == numbers[0] ? numbers[1] : numbers[2], numbers[3] * ScreenBase.cellSize);
            }
            catch(IOException exception)
            {
                exception.printStackTrace();
            }
            // The grid spans numbers[4] sheet frames plus a margin that scales with cellSize.
            // cellWidth and cellHeight then split this total evenly over numbers[4] columns and
            // rows, so each cell gets a share of the margin.
            ss_signed.gridWidth = ss_signed.sheet.cellWidth * numbers[4] + numbers[5] * ScreenBase.cellSize;
            ss_signed.gridHeight = ss_signed.sheet.cellHeight * numbers[4] + numbers[6] * ScreenBase.cellSize;
            // The offsets are the spare screen space divided by numbers[0]. paint() translates by
            // them, and update() adds them for pointer hit tests.
            ss_signed.offsetX = (Game.screenWidth - ss_signed.gridWidth) / numbers[0];
            ss_signed.offsetY = (Game.screenHeight - ss_signed.gridHeight) / numbers[0];
            ss_signed.cellHeight = ss_signed.gridHeight / numbers[4];
            ss_signed.cellWidth = ss_signed.gridWidth / numbers[4];
            // Cell values are written to slots chosen by table entries; any slot not named here
            // stays 0.
            int values[] = new int[numbers[7]];
            values[numbers[8]] = numbers[9];
            values[numbers[10]] = numbers[11];
            values[numbers[0]] = numbers[12];
            values[numbers[4]] = numbers[13];
            values[numbers[14]] = numbers[15];
            values[numbers[16]] = numbers[17];
            values[numbers[18]] = numbers[19];
            values[numbers[20]] = numbers[21];
            values[numbers[22]] = numbers[23];
            ss_signed.values = values;
            // The OK and Back items are created with this screen as their owner and stored in
            // nextScreen and pauseScreen, which paint() passes to the hint bar.
            ss_signed.nextScreen = new MenuItem(StringTable.okLabel, numbers[8], ss_signed);
            ss_signed.pauseScreen = new MenuItem(StringTable.backLabel, numbers[10], ss_signed);
        }
        // This runs on every call, so reopening the screen after onKeyReleased cleared it brings
        // back the cached grid.
        Game.activeDialog = this;
    }

    /**
     * Recovers a string from a byte array whose last two bytes hold a big-endian 16-bit checksum
     * of the decoded content. Every other byte is combined with its position and with two key
     * entries picked by the low index bits.
     */
    private static String decodeText(byte[] data) {

        int marker = guard;
        if (marker != guard) marker = guard;

        int len = data.length - 2;
        byte[] raw = new byte[len];

        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int k1 = (i * 13) & 0xFF;
            int k2 = key[((i * 7 + 3) & 0xF)] & 0xFF;
            int k3 = key[(i & 0xF)] & 0xFF;
            raw[i] = (byte)(((b ^ k1 ^ k2) - k3) & 0xFF);
        }

        // Rolling hash computed as checksum * 31 + byte and kept to 16 bits; for example, decoded
        // bytes 1 and 2 give 1 * 31 + 2 = 33.
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        // A mismatch yields an empty string instead of an exception, so callers get no error
        // signal.
        if (checksum != expected) {
            return "";
        }

        // A failed byte-to-string conversion also falls back to an empty string.
        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void paint(Graphics g)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        Game.painter.drawBackground(g);
        Game.resetClip(g);
        Game.painter.drawDefaultSlot(g, offsetX, offsetY, gridWidth, gridHeight);
        // After translating, cell positions are computed from zero, so the column and row formula
        // matches update() without adding the offsets.
        g.translate(offsetX, offsetY);
        for(int i = numbers[8]; i < values.length; i++)
        {
            // The highlighted cell uses a different sheet row from the other cells. Each anchor is
            // cellWidth / numbers[0] into the cell plus column * cellWidth, and likewise for rows.
            sheet.drawRowClipped(selectedIndex == i ? numbers[10] : numbers[8], cellWidth / numbers[0] + i % numbers[4] * cellWidth, cellHeight / numbers[0] + i / numbers[4] * cellHeight, numbers[8], numbers[4], g);
            // The number shares the frame's x anchor and is lifted by ScreenBase.stateD /
            // numbers[0] above its y anchor.
            Game.font.drawText(g, String.valueOf(values[i]), cellWidth / numbers[0] + i % numbers[4] * cellWidth, (cellHeight / numbers[0] + i / numbers[4] * cellHeight) - ScreenBase.stateD / numbers[0], numbers[0]);
        }

        Game.resetClip(g);
        LevelSelectScreen.drawHint(g, backScreen, super.nextScreen, pauseScreen);
    }

    @Override
    public final void onHide()
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;
    }

    /**
     * Fills imageName, dialogText and numberText; initNumbers depends on the last of these.
     */
    private static void initStrings() {

        int marker = guard;
        if (marker != guard) marker = guard;

        imageName = decodeText(new byte[] {
        });

        byte[] dialogBytes = {
            (byte)0xE8, (byte)0x6E, (byte)0xA4, (byte)0x90,
            (byte)0x45, (byte)0xE5, (byte)0x54, (byte)0x7C,
            (byte)0x08, (byte)0xAD, (byte)0xDB, (byte)0x28,
            (byte)0x8D, (byte)0x96, (byte)0x75, (byte)0x9F,
            (byte)0x1E, (byte)0x32, (byte)0xE9, (byte)0x00,
            (byte)0x22, (byte)0x46, (byte)0x1F, (byte)0x61,
            (byte)0xE8, (byte)0xE5, (byte)0x15, (byte)0xE9,
            (byte)0x7D, (byte)0x47, (byte)0x11, (byte)0xBA,
            (byte)0x6E, (byte)0x5D, (byte)0xB5, (byte)0x30,
            (byte)0xF2, (byte)0xA6, (byte)0xEF, (byte)0xB1,
            (byte)0xD0, (byte)0xB5, (byte)0xDB, (byte)0xDC,
            (byte)0xB8, (byte)0xC3, (byte)0x24, (byte)0x1B,
            (byte)0x7C, (byte)0x10
        };
        
        dialogText = decodeText(dialogBytes);

        byte[] numberBytes = {
        };
        
        numberText = decodeText(numberBytes);
    }

    @Override
    public final void update()
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        super.update();
        if(Game.isKeyPressed(numbers[0]))
        {
            // Steps back one row (numbers[4] cells) only when the highlight is below the first
            // row.
            if(selectedIndex / numbers[4] > 0)
            {
                selectedIndex -= numbers[4];
            }
        } else
        if(Game.isKeyPressed(numbers[14]))
        {
            // Steps back one cell only when the highlight is not in the first column, so it never
            // wraps to the previous row.
            if(selectedIndex % numbers[4] > 0)
            {
                selectedIndex -= numbers[10];
            }
        } else
        if(Game.isKeyPressed(numbers[18]))
        {
            // Steps forward one cell only while the column is below numbers[0].
            if(selectedIndex % numbers[4] < numbers[0])
            {
                selectedIndex += numbers[10];
            }
        } else
        if(Game.isKeyPressed(numbers[22]))
        {
            // Steps forward one row only while the row is below numbers[0].
            if(selectedIndex / numbers[4] < numbers[0])
            {
                selectedIndex += numbers[4];
            }
        }
        // Pointer hit tests use screen coordinates, so the offsets are added here, unlike in
        // paint, which draws after translating.
        if(Game.pointerPressed)
        {
            for(int i = numbers[8]; i < values.length; i++)
            {
                if(Game.pointerInside(offsetX + i % numbers[4] * cellWidth, offsetY + i / numbers[4] * cellHeight, cellWidth, cellHeight))
                {
                    // On a hit, the press flag is overwritten from the table and selection jumps
                    // to the touched cell. The first matching cell wins.
                    Game.pointerPressed = numbers[8] != 0;
                    selectedIndex = i;
                    break;
                }
            }

        }
    }
}

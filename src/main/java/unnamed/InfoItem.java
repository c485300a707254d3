/*
 * Menu item that draws a cached image for one GameConfig entry. While that entry is selected, it
 * fills the shared Behavior text lines with the entry's details. Constants come from an embedded
 * string that the static initializer decodes and unpacks into an int table. onTick compares the
 * stored index with Behavior.selectedIndex minus GameState.items.length. These items are therefore
 * numbered after the GameState items in one selection sequence.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 信息项 / Information item.
 */
final class InfoItem extends MenuItem
{
    private static int guard;

    /** 解码后的常量表 / Decoded constant table */
    private static int[] numbers;

    /**
     * Position of this entry among the info items, counted from zero after the last GameState
     * item.
     */
    private final int index;
    private final GameConfig info;
    private static String labelPrefix;

    /** 常量表的编码来源 / Encoded source of the constant table */
    private static String encodedNumbers;

    /**
     * Strings are decoded before the table is unpacked, since initNumbers reads encodedNumbers.
     */
    static
    {
        initStrings();
        initNumbers();
    }

    InfoItem(GameScreen screen, String text, int kind, int style, GameConfig info, int index)
    {
        super(text, numbers[0], style);
        this.info = info;
        this.index = index;
    }

    private static void initStrings()
    {
        if (guard != guard) { int copy = guard; }
        labelPrefix = decode(new byte[] {});
        encodedNumbers = decode(new byte[] {
            13, -117, -26, -95, -126, 66, -99, 126, 11, 0, -115, 106, -97, 83, -100, 81, -35, 91, 22, 120, 74, 14
        });
    }

    private static void initNumbers()
    {
        if (guard != guard) { int copy = guard; }
        String source = encodedNumbers;
        int count = source.length() / 4;
        numbers = new int[count];
        for (int n = 0; n < count; n++)
            numbers[n] = source.charAt(n * 4) << 24 | source.charAt(n * 4 + 1) << 16 | source.charAt(n * 4 + 2) << 8
                    | source.charAt(n * 4 + 3);
    }

    @Override
    public final void draw(Graphics graphics, int x, int y)
    {
        if (guard != guard) { int copy = guard; }
        // Both coordinates are shifted by Behavior.cellSize divided by numbers[1]. A zero entry
        // there would throw ArithmeticException while drawing.
        ItemStore.drawCachedImage(graphics, info.bonus, x + Behavior.cellSize / numbers[1],
                y + Behavior.cellSize / numbers[1], numbers[2]);
    }

    /** 解码内嵌字符串，校验失败时返回空串 / Decodes an embedded string, "" on checksum mismatch */
    private static String decode(byte[] data)
    {
        if (guard != guard) { int copy = guard; }
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int pos = 0; pos < length; pos++)
            out[pos] = (byte) ((data[pos] & 0xff ^ pos * 13 & 0xff ^ key[pos * 7 + 3 & 0xf] & 0xff) - (key[pos & 0xf] & 0xff)
                    & 0xff);
        int checksum = 0;
        // This is the same 16-bit check used by the other items. The running value is multiplied
        // by 31, the next byte is added, and the result is masked to 0xffff.
        for (int pos = 0; pos < length; pos++)
            checksum = checksum * 31 + (out[pos] & 0xff) & 0xffff;
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff))
            return "";
        try
        {
            return new String(out, 0, length, "UTF-8");
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    public final void onTick()
    {
        if (guard != guard) { int copy = guard; }
        // Only the matching item rebuilds the lines: for example index 2 when selectedIndex equals
        // items.length + 2. It does so only while Behavior.active is set, and it runs on every
        // tick that meets both conditions.
        if (index == Behavior.selectedIndex - GameState.items.length)
            if (Behavior.active)
            {
                // The lines are cleared first, so the five lines below replace the previous item's
                // text instead of adding to it.
                Behavior.reset();
                Behavior.addLine(new StringBuilder(labelPrefix).append(info.mode).toString());
                Behavior.addLine(info.name + "(" + info.seed + StringTable.closeLabel + ")");
                // The third argument to formatRange is true exactly when numbers[3] is nonzero.
                Behavior.addLine(StringTable.statsLabel + Game.formatRange(
                    info.counters[numbers[3]], info.counters[numbers[4]],
                    numbers[3] != 0));
                Behavior.addLine(info.label);
                Behavior.addLine(GameWorldScreen.describeStatus());
            }
    }
}

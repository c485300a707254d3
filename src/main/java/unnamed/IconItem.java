/*
 * Menu item that paints one icon in place of caption text. The static initializer decodes the
 * embedded constant string and then unpacks it into an int table. The constructor passes the first
 * table entry to MenuItem as the action kind. draw passes the second and third entries, with the
 * position, to GameState.drawIcon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 图标菜单项 / Icon item.
 */
final class IconItem extends MenuItem
{
    /** 解码后的常量表 / Decoded constant table */
    private static int[] numbers;

    /** 常量表的编码来源 / Encoded source of the constant table */
    private static String encodedNumbers;

    private static int guard;

    /**
     * initStrings has to run before initNumbers, because initNumbers reads encodedNumbers and
     * would get null if the order were swapped.
     */
    static
    {
        initStrings();
        initNumbers();
    }

    IconItem(GameScreen screen, String text, int kind)
    {
        super(text, numbers[0]);
    }

    private static void initStrings()
    {
        if (guard != guard) { int copy = guard; }
        encodedNumbers = decode(new byte[] {});
    }

    /** 解码内嵌字符串，校验失败时返回空串 / Decodes an embedded string, "" on checksum mismatch */
    private static String decode(byte[] data)
    {
        if (guard != guard) { int copy = guard; }
        // The last two bytes of data hold the checksum, so only the bytes before them are decoded
        // into out.
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int pos = 0; pos < length; pos++)
            out[pos] = (byte) ((data[pos] & 0xff ^ pos * 13 & 0xff ^ key[pos * 7 + 3 & 0xf] & 0xff) - (key[pos & 0xf] & 0xff)
                    & 0xff);
        // The rolling hash is kept to 16 bits. For decoded bytes 1 and 2 it becomes 1, then 1*31+2
        // = 33, so the trailing pair must be 0x00 0x21 or the result is "".
        int checksum = 0;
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
    public final void draw(Graphics graphics, int x, int y)
    {
        if (guard != guard) { int copy = guard; }
        GameState.drawIcon(graphics, numbers[1], x, y, numbers[2]);
    }

    private static void initNumbers()
    {
        if (guard != guard) { int copy = guard; }
        String source = encodedNumbers;
        // Each group of four characters makes one int, first character highest. Characters after
        // the last full group are dropped, so 10 characters give 2 entries.
        int count = source.length() / 4;
        numbers = new int[count];
        for (int n = 0; n < count; n++)
            numbers[n] = source.charAt(n * 4) << 24 | source.charAt(n * 4 + 1) << 16 | source.charAt(n * 4 + 2) << 8
                    | source.charAt(n * 4 + 3);
    }
}

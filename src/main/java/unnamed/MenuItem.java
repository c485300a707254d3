/*
 * Base menu entry holding caption text, a style, an action kind and an optional Task or owner
 * screen. execute picks exactly one target in fixed order: the Task; else the owner's
 * onKeyReleased with the kind; else the text input screen while its input mode is on; else the
 * current screen's onCommand with kind and style. Subclasses override draw and onTick. The default
 * draw paints the text as a caption, and the default onTick does nothing. Every constructor reads
 * numbers[0], which the static initializer fills from the decoded constant string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 菜单项 / Menu item.
 */
public class MenuItem
{
    private static int guard;

    /** 任务 / Task */
    public Task action;

    /** 所属屏幕 / Owner screen */
    public ScreenBase owner;

    /** 文本内容 / Text content */
    public String text;

    /** 样式 / Style */
    public short style;

    /** 动作类型 / Action type */
    public byte kind;

    /** 解码后的常量表 / Decoded constant table */
    private static int[] numbers;

    /** 常量表的编码来源 / Encoded source of the constant table */
    private static String encodedNumbers;

    static
    {
        initStrings();
        initNumbers();
    }

    public MenuItem(String text, Task action)
    {
        this.style = (short) numbers[0];
        this.text = text;
        this.action = action;
    }

    public MenuItem(String text, int kind)
    {
        this.style = (short) numbers[0];
        this.text = text;
        // The kind is narrowed to a byte, so 300 is stored as 44.
        this.kind = (byte) kind;
    }

    public MenuItem(String text, int kind, ScreenBase owner)
    {
        this.style = (short) numbers[0];
        this.text = text;
        this.kind = (byte) kind;
        this.owner = owner;
    }

    public MenuItem(String text, int kind, int style)
    {
        this.style = (short) numbers[0];
        this.text = text;
        this.kind = (byte) kind;
        // The default style is overwritten here. The cast through byte keeps only the low 8 bits,
        // sign-extended, so 200 becomes -56.
        this.style = (short)(byte) style;
    }

    private static void initStrings()
    {
        if (guard != guard) { int copy = guard; }
        encodedNumbers = decode(new byte[] {});
    }

    /**
     * 执行菜单项 / Execute menu item.
     */
    public final void execute()
    {
        if (guard != guard) { int copy = guard; }
        // A set Task takes priority even when an owner exists as well.
        if (action != null)
            action.run2();
        else if (owner != null)
            owner.onKeyReleased(kind);
        else if (MainScreen.active2)
            MainScreen.getInstance().onCommand(kind, style);
        else
            Game.currentScreen.onCommand(kind, style);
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

    public void draw(Graphics graphics, int x, int y)
    {
        if (guard != guard) { int copy = guard; }
        // The caption is drawn at the given position, with the second table entry as the last
        // argument.
        Game.painter.drawCaption(graphics, text, x, y, numbers[1]);
    }

    public void onTick()
    {
        if (guard != guard) { int copy = guard; }
    }
}

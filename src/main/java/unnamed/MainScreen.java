/*
 * Singleton screen holding a text input field placed above the bottom bar. Key presses reach the
 * field only while the static active2 flag is on. open feeds a first key to the field and, if that
 * leaves text in it, records the sink and turns input on. The submit command offers the text to
 * TimerSetting.applyInput and, only if that returns false, to the sink; it then clears the field.
 * When LevelSelectScreen.ready is set, paint draws the hint bar instead of the normal frame, and
 * updateLayout raises the field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 文本输入屏幕 / Text input screen.
 */
public final class MainScreen extends ScreenBase
{
    /** 文本输入视图 / Text input view */
    public TextInputField view;

    /** 上次提交时间（防抖）/ Last submit time (debounce) */
    private long lastBackTime;

    /** 是否处于输入模式 / Whether in input active mode */
    public static boolean active2;

    /** 解码后的常量表 / Decoded constant table */
    private static int[] numbers;

    /** 常量表的编码来源 / Encoded source of the constant table */
    private static String encodedNumbers;

    private static int guard;

    /** 单例 / Singleton instance */
    public static MainScreen instance;

    /** 文本完成回调 / Text completion listener */
    public TextSink listener;

    /**
     * active2 takes its start value from numbers[0], so the table must be built earlier in this
     * initializer.
     */
    static
    {
        initStrings();
        initNumbers();
        active2 = numbers[0] != 0;
    }

    protected MainScreen()
    {
        backScreen = new MenuItem(StringTable.backLabel, numbers[0]);
        nextScreen = new MenuItem(StringTable.okLabel, numbers[1]);

        view = new TextInputField();
        view.autoFocus = numbers[0] != 0;
        view.setFocus(numbers[1] != 0);
        // updateLayout sets viewWidth. originX then divides the horizontal margin left over by
        // numbers[3], so this call has to come before the originX line.
        updateLayout();
        view.originX = (Game.screenWidth - view.viewWidth) / numbers[3];
        view.setMaxLength(numbers[4]);
        pauseScreen = view.getItem();
    }

    public final void handleKey(int key)
    {
        if (guard != guard) { int copy = guard; }
        if (active2)
            view.handleKeyPress(key);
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

    private static void initStrings()
    {
        if (guard != guard) { int copy = guard; }
        encodedNumbers = decode(new byte[] {});
    }

    public final void updateLayout()
    {
        if (guard != guard) { int copy = guard; }
        // The field's top edge is bottomY minus the bar height, minus its own height, minus a
        // margin of numbers[5].
        view.originY = Game.bottomY - Game.barHeight - view.viewHeight - numbers[5];
        // In ready mode the field moves up a further numbers[3] cells, leaving room for the hint
        // bar drawn by LevelSelectScreen.
        if (LevelSelectScreen.ready)
            view.originY -= numbers[3] * ScreenBase.cellSize;
        view.viewWidth = Game.screenWidth - numbers[6];
    }

    @Override
    public final void update()
    {
        if (guard != guard) { int copy = guard; }
        view.tick();
        TextTransformer.applyTo(view);
        // The field tick and text transform run on every update. The base update is skipped while
        // ready mode has pending entries.
        if (LevelSelectScreen.ready && Game.pendingCount != 0)
            return;
        super.update();
    }

    public static MainScreen getInstance()
    {
        if (guard != guard) { int copy = guard; }
        // The screen is created on the first call, and the same object is returned afterwards.
        if (instance == null)
        {
            instance = new MainScreen();
            return instance;
        }
        else
            return instance;
    }

    @Override
    public final void paint(Graphics graphics)
    {
        if (guard != guard) { int copy = guard; }
        if (LevelSelectScreen.ready)
            LevelSelectScreen.drawHint(graphics, backScreen, nextScreen, pauseScreen);
        else
            super.paint(graphics);
        view.paint(graphics);
    }

    public final void reset()
    {
        if (guard != guard) { int copy = guard; }
        view.setText("");
        active2 = numbers[0] != 0;
        view.setFocus(numbers[1] != 0);
        // In ready mode with the saved flag set, clearing also resets that flag. It writes
        // numbers[0] into slot numbers[2] of LevelSelectScreen2.values and then persists the
        // settings.
        if (LevelSelectScreen.ready && LevelSelectScreen2.saved)
        {
            LevelSelectScreen2.saved = numbers[0] != 0;
            LevelSelectScreen2.getInstance().values[numbers[2]] = numbers[0];
            Game.settings.save();
        }
    }

    public final void open(int key, TextSink sink)
    {
        if (guard != guard) { int copy = guard; }
        // Input starts only when no other screen is current; otherwise the key is ignored here.
        if (Game.currentScreen == null)
        {
            view.handleKeyPress(key);
            // If the key left the field empty, listener and active2 keep their earlier values.
            if (!view.getText().equals(""))
            {
                listener = sink;
                active2 = numbers[1] != 0;
            }
            // The layout is recomputed in every case, because the ready flag may have changed
            // since the last layout.
            updateLayout();
        }
    }

    @Override
    public final void onCommand(int action, int arg)
    {
        if (guard != guard) { int copy = guard; }
        switch (action)
        {
        // Command 0 discards the text and leaves input mode, using the same steps as reset but
        // without saving anything.
        case 0:
            view.setText("");
            active2 = numbers[0] != 0;
            view.setFocus(numbers[1] != 0);
            break;

        case 1:
            long now;
            // Submits are debounced. One at 5000 ms after an accepted one at 3500 ms is dropped,
            // since 1500 < 2000. lastBackTime advances only when a listener is present.
            if ((now = System.currentTimeMillis()) - lastBackTime < 2000L)
                return;
            if (listener != null)
            {
                // The sink receives the text only when applyInput returns false. The field is
                // cleared either way.
                if (!TimerSetting.applyInput(view.getText()))
                    listener.write(view.getText());
                view.setText("");
                active2 = numbers[0] != 0;
                view.setFocus(numbers[1] != 0);
                lastBackTime = now;
            }
            break;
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
}

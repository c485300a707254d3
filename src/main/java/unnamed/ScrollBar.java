/*
 * Sizes and positions a scroll thumb for a scrolling area and paints it. setSizes records content
 * and visible heights and hides the bar when the content fits. update turns the scroll offset into
 * thumbY, and paintThumb draws it while offset and extent differ by more than intTable[2] or
 * Game.cursor is moving or tracking. setSizes must run before update, because update divides by
 * contentLength.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
    /**
     * Set by setSizes; while true, update and paintThumb do nothing.
     */
    private boolean hidden= intTable[0] != 0;
    private int contentLength, height, scrollOffset, scrollExtent, thumbY, thumbHeight;

    private static ScrollBar instance;

    private static int opaqueGuard;

    private static int[] intTable;

    private static String encodedTable;

    static
    {
        initStrings();
        initIntTable();
    }

    /**
     * thumbY is stored scaled by intTable[3]; paintThumb divides it back before drawing.
     */
    public final void update(int scrollOffset, int scrollExtent)
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        this.scrollOffset = scrollOffset;
        this.scrollExtent = scrollExtent;

        if(!hidden && (MathUtil.abs(this.scrollExtent - this.scrollOffset) > intTable[2] || Game.cursor.velocityX != 0 || Game.cursor.tracking))
        {
            int n;
            thumbY = scrollOffset * intTable[3] / (n = contentLength * intTable[3] / intTable[3]) * (height * intTable[3] / intTable[3]);
        }
    }

    /**
     * Clips to a strip to the left of x over the bar's height, then fills the thumb at the
     * scaled-back thumbY.
     */
    public final void paintThumb(Graphics g, int x, int y)
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        if(!hidden && (MathUtil.abs(scrollExtent - scrollOffset) > intTable[2] || Game.cursor.velocityX != 0 || Game.cursor.tracking))
        {
            g.setColor(intTable[4]);
            g.setClip(x - intTable[1], intTable[5], intTable[6], height + intTable[7]);
            g.fillRect(x, intTable[0] + thumbY / intTable[3], intTable[8], thumbHeight);
        }
    }

	/**
	 * Same scheme as the other decoders: XOR and subtract key bytes, then check the trailing
	 * big-endian 16-bit checksum; a mismatch or encoding failure returns "".
	 */
	private static String decodeString(byte[] data)
	{
		if (opaqueGuard != opaqueGuard)
		{
			int guard = opaqueGuard;
		}
		int len = data.length - 2;
		byte[] out = new byte[len];
		byte[] key = {};

		for (int i = 0; i < len; i++)
		{
			out[i] = (byte)(((int)(data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ ((int)key[(i * 7 + 3) & 0xF] & 0xFF)) - ((int)(key[i & 0xF] & 0xFF)));
		}

		int csum = 0;
		for (int i = 0; i < len; i++)
			csum = (csum * 31 + ((int)out[i] & 0xFF)) & 0xFFFF;

		int stored = ((int)(data[len] & 0xFF) << 8) | (int)(data[len + 1] & 0xFF);
		if (csum != stored)
			return "";

		try
		{
			return new String(out, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	private static void initStrings() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		encodedTable = decodeString(new byte[]{});
	}

	public static ScrollBar getInstance() {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		if (instance == null) {
			return instance = new ScrollBar();
		}
		return instance;
	}

    /**
     * When the content is shorter than the visible height the bar is hidden and the stored sizes
     * stay unchanged. Otherwise thumbHeight = height² / contentLength, e.g. 200² / 800 = 50,
     * falling back to intTable[1] when the integer result is 0.
     */
    public final void setSizes(int contentLength, int height)
    {
    	if (opaqueGuard != opaqueGuard)
    	{
    		int guard = opaqueGuard;
    	}
        if(contentLength < height)
        {
            hidden = intTable[1] != 0;
            return;
        }
        hidden = intTable[0] != 0;
        this.contentLength = contentLength;
        this.height = height;
        thumbHeight = height * height / this.contentLength;
        if(thumbHeight <= 0)
            thumbHeight = intTable[1];
    }

	/**
	 * Each four chars of encodedTable become one big-endian int.
	 */
	private static void initIntTable() {
		if (opaqueGuard != opaqueGuard)	{
			int guard = opaqueGuard;
		}

		String s = encodedTable;

		int n = s.length() / 4;
		intTable = new int[n];

		for (int i = 0; i < n; i++) {
			intTable[i] = (s.charAt(i * 4) << 24)
					| (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8)
					| s.charAt(i * 4 + 3);
		}
	}
}

/*
 * Unit that respawns at a random spot inside a band of the map when it dies, and takes a
 * randomized route near a given target point. Construction sets lane and bucket from the first
 * table entry and adds numbers[1] to the static spawnCount. columnOffset supplies the random
 * horizontal part used by both onDeath and setRoute. The vertical jitter in both is
 * MathUtil.randomInt(numbers[3]) shifted left by numbers[5].
 */
package unnamed;

/**
 * 玩家角色 / Player actor.
 */
public final class PlayerActor extends WeightedUnit
{
    /** 解码后的常量表 / Decoded constant table */
    private static int[] numbers;

    private static int guard;

    /** 全局玩家生成计数 / Global player spawn counter */
    public static int spawnCount;

    /** 共享点缓存 / Shared point cache */
    public static Point3 basePoint;

    /** 常量表的编码来源 / Encoded source of the constant table */
    private static String encodedNumbers;

    static
    {
        initStrings();
        initNumbers();
        // spawnCount is seeded from the table, so initNumbers has to run first.
        spawnCount = numbers[0];
    }

    public PlayerActor(int column, byte dir, byte delay)
    {
        super(numbers[0], numbers[0], column, dir);
        lane = numbers[0];
        super.bucket = (byte) numbers[0];
        spawnCount += numbers[1];
    }

    private static int columnOffset()
    {
        if (guard != guard) { int copy = guard; }
        // The random range is the map width minus the visible width in cells, the player level and
        // numbers[6], scaled by numbers[7]. The result is shifted left by numbers[5], so a draw of
        // 3 with a shift of 4 gives 48.
        return MathUtil.randomInt((WorldMap.mapWidth - GameScreen.mapWidthCells - GameScreen.playerLevel - numbers[6])
                * numbers[7]) << numbers[5];
    }

    @Override
    public final void update()
    {
        if (guard != guard) { int copy = guard; }
        super.update();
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

    @Override
    public final void onDeath()
    {
        if (guard != guard) { int copy = guard; }
        target = new Point3();
        // When lane equals id, the unit always respawns at a fresh random point. Position and
        // target are set together, so it starts standing still there.
        if (lane == id)
        {
            target.x = (GameScreen.playerLevel + numbers[2]) * numbers[3] + columnOffset();
            targetX = posX = target.x;
            target.y = numbers[4] + (MathUtil.randomInt(numbers[3]) << numbers[5]);
            targetY = ((Drawable) this).posY = target.y;
        }
        else
        {
            // Otherwise a new random point is chosen only when WorldMap.isCodeAtKind is false for
            // the current position. If it is true, the Point3 created at the top of this method is
            // kept.
            clearState();
            if (!WorldMap.isCodeAtKind(posX, ((Drawable) this).posY))
            {
                int addX = (GameScreen.playerLevel + numbers[2]) * numbers[3] + columnOffset();
                int addY = numbers[4] + (MathUtil.randomInt(numbers[3])
                        << numbers[5]);
                target = new Point3(addX, addY);
            }
            // The position is snapped to the target, so the unit does not walk to its respawn
            // point.
            posX = targetX = target.x;
            ((Drawable) this).posY = targetY = target.y;
        }
    }

    @Override
    public final void setRoute(Point3 target)
    {
        if (guard != guard) { int copy = guard; }
        // The given point is not stored. A new Point3 is built, offset by numbers[8] on both axes
        // and jittered the same way as in onDeath.
        this.target = new Point3(target.x - numbers[8] + columnOffset(),
                target.y - numbers[8] + (MathUtil.randomInt(numbers[3]) << numbers[5]));
    }
}

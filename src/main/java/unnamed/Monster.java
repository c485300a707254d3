/*
 * Moves a sprite along legs toward a target point and draws it with bars, a value label and status
 * icons. Each update either waits out a pause, idles (counting down delayTicks and then aiming at
 * target), or steps along the current leg through moveTowardTarget, and then hands off to the
 * Sprite update. The state, frameTimer and previousState set there choose the cell that paint or
 * drawOverlay cuts from the type's image. Per-type data is looked up through
 * GameState.findQuest(typeId) on each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Monster extends Sprite
{

    public boolean[] needs = new boolean[constants2[1]];
    private static int guardValue;
    public Point3 target;
    /**
     * Field initializers read constants2, which the static block has filled before any constructor
     * runs.
     */
    public boolean alive = constants2[0] != 0;
    private static String encodedText;
    public int health2;
    public byte yOffset;
    public int targetDistance;
    public int targetAngle;
    public int speed2;
    public int delayTicks;
    public byte typeId;
    public int barLength;
    public int frameIndex = constants2[0];
    public boolean pausing;
    public byte frameCell;
    public boolean enabled;
    public long startTime;
    public int frameTimer2;
    private static int[] constants2;

    public Monster()
    {
        frameTimer2 = constants2[0];
        pausing = constants2[0] != 0;
        startTime = constants2[0];
        alpha = (byte)constants2[1];
    }

    /**
     * Places the monster at x, y through setTarget, takes its label from the type config's name
     * and seeds frameTimer from MathUtil.randomInt(constants2[4]), so instances start at differing
     * animation phases.
     */
    public Monster(int x, int y, int id, byte type)
    {
        frameTimer2 = constants2[0];
        pausing = constants2[0] != 0;
        startTime = constants2[0];
        label = GameState.findQuest(type).name;
        alpha = (byte)constants2[1];
        setTarget(x, y);
        previousState = (byte)constants2[0];
        state = (byte)constants2[0];
        this.id = id;
        frameIndex = constants2[0];
        facing = (byte)constants2[2];
        velocityY = facing;
        speed = constants2[3];
        typeId = type;
        frameTimer = MathUtil.randomInt(constants2[4]);
    }

    /**
     * Ends the current leg. targetX and targetY become the current position, which
     * moveTowardTarget then uses as the leg's start point, and velocity and speed2 return to
     * constants2[0].
     */
    public void resetMovement()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        state = (byte)constants2[0];
        targetX = posX;
        targetY = posY;
        velocityX = constants2[0];
        velocityY = constants2[0];
        speed2 = constants2[0];
    }

    /**
     * Each call recomputes the position as the leg start plus an offset along targetAngle that
     * grows with speed2, rather than adding a step to posX. The leg ends when the distance from
     * the start passes targetDistance, or when tryMove returns true.
     */
    public void moveTowardTarget()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        int dx = speed * (speed2 * MathUtil.cos(MathUtil.normalizeAngle(targetAngle)) >> constants2[19]);
        // Unlike dx, the shift here applies after the multiplication by speed. The sine is negated
        // to match the negated y difference used in updateTarget.
        int dy = -speed * speed2 * MathUtil.sin(MathUtil.normalizeAngle(targetAngle)) >> constants2[19];
        // When tryMove returns true the leg stops; the velocity step is applied only if
        // tryAttackMove also returns true.
        if(tryMove(dx, dy))
        {
            if(tryAttackMove(dx, dy))
            {
                posX += velocityX;
                posY += velocityY;
            }
            resetMovement();
            return;
        }
        posX = targetX + dx;
        posY = targetY + dy;
        int travelled = MathUtil.distance(targetX, targetY, posX, posY);
        // Because speed2 grows on each call, the offset grows linearly: after n calls it is about
        // n times the first offset.
        speed2 += constants2[3];
        if(travelled > targetDistance)
            resetMovement();
    }

    public void clearState()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
    }

    public void idleUpdate()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
    }

    /**
     * Each call either waits out a pause or advances the animation timer and then runs one of two
     * branches: idle (state other than constants2[3]) or moving.
     */
    @Override
    public void update()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        if(pausing)
        {
            if(Game.nowMillis() - startTime > constants2[19])
                pausing = constants2[0] != 0;
            return;
        }
        // frameTimer cycles from constants2[0] up to just below constants2[4] and indexes a column
        // of config.cells when drawing.
        frameTimer += constants2[3];
        if(frameTimer >= constants2[4])
            frameTimer = constants2[0];
        idleUpdate();
        if(state != constants2[3])
        {
            // At each wrap of frameTimer a random state is drawn from a range that widens with
            // typeId. Any result other than constants2[1] falls back to constants2[0]; otherwise
            // previousState is re-rolled.
            if(frameTimer == 0)
            {
                state = (byte)MathUtil.randomInt(constants2[12] + (typeId - constants2[20]) * constants2[12]);
                if(state != constants2[1])
                    state = (byte)constants2[0];
                else
                    previousState = (byte)MathUtil.chance(constants2[0], Sprite.defaultState);
            }
            if(delayTicks > 0)
            {
                delayTicks -= constants2[3];
                return;
            }
            // After the delay the sprite faces the target's side through previousState, which is
            // passed to drawRegion as the transform. The state then switches to constants2[3], so
            // the next update takes the moving branch.
            clearState();
            if(target.x > posX)
                previousState = (byte)constants2[0];
            else
                previousState =  Sprite.defaultState;
            updateTarget();
            state = (byte)constants2[3];
        } else
        {
            moveTowardTarget();
        }
        super.update();
    }

    @Override
    public final void drawOverlay(Graphics g, int x, int y, boolean flag)
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        GameConfig config;
        SpriteImage piece;
        if((piece = ItemStore.getItemCacheEntry((config = GameState.findQuest(typeId)).entries[frameIndex])).anchor == constants2[6])
            return;
        // A depth of 0 means unset. It is then cached as the image height divided by config.kind,
        // which is the height of one vertically stacked cell.
        if(depth == 0)
            depth = (short)(piece.height / config.kind);
        if(alpha != constants2[7])
            frameCell = config.cells[state][frameTimer];
        // The source rectangle is the full image width and depth tall, starting frameCell*depth
        // down. The anchor differs when config.category equals constants2[2].
        g.drawRegion(piece.image, constants2[0], frameCell * depth, piece.width, depth, previousState, x, y + yOffset, config.category != constants2[2] ? constants2[9] : constants2[10]);
        drawHud(g, depth + constants2[1], x, y, this);
    }

    /**
     * Draws at the world position scaled by Drawable.fontHeight. It skips sprites outside the
     * camera's horizontal window, widened by constants2[5] on each side, and draws nothing while
     * CarouselMenu is the current screen.
     */
    @Override
    public void paint(Graphics g)
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        GameConfig config;
        SpriteImage piece;
        if((posX * Drawable.fontHeight + constants2[5]) < Camera.getInstance().cameraX ||  posX * Drawable.fontHeight - constants2[5] > Camera.getInstance().cameraX + Game.screenWidth ||  Game.currentScreen == CarouselMenu.getInstance())
            return;
        if((piece = ItemStore.getItemCacheEntry((config = GameState.findQuest(typeId)).entries[frameIndex])).anchor == constants2[6])
            return;
        if(depth == 0)
            depth = (short)(piece.height / config.kind);
        if(alpha != constants2[7])
            frameCell = config.cells[state][frameTimer];
        // For category constants2[2] the sprite is drawn higher by (depth / constants2[8]) <<
        // constants2[3]; other categories get no extra lift.
        g.drawRegion(piece.image, constants2[0], frameCell * depth, piece.width, depth, previousState, posX * Drawable.fontHeight, (posY * Drawable.fontHeight + (yOffset - (config.category != constants2[2] ? constants2[0] : (depth /constants2[8]) << constants2[3]))), ((config.category != constants2[2]) ? constants2[9] : constants2[10]));
        super.paint(g);
        drawHud(g, depth + constants2[1], posX * Drawable.fontHeight, posY * Drawable.fontHeight, this);
    }

    /**
     * Draws two filled bars, a value line and status icons stacked above (x, y), raised by lift.
     * Owners other than this draw nothing.
     */
    private void drawHud(Graphics graphics, int lift, int x, int y, Drawable owner)
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        if(owner == this)
        {
            // healthLeft is the type's seed times constants2[11] minus health2. When health2
            // exceeds that product, the label comes from TimeFormatter instead and is skipped when
            // it is null.
            int healthLeft = GameState.findQuest(typeId).seed * constants2[11] - health2;
            int ox;
            if(health2 > GameState.findQuest(typeId).seed * constants2[11])
            {
                ListPanel.fillRectColor(x - ((ox = frameIndex * constants2[12]) + constants2[13]) * Drawable.fontHeight / constants2[1], y - (constants2[14] +  yOffset) * Drawable.fontHeight - lift, (ox + constants2[13]) * Drawable.fontHeight, constants2[2] * Drawable.fontHeight, constants2[3], graphics);
                ListPanel.fillRectColor(x - ((ox + constants2[15]) * Drawable.fontHeight) / constants2[1], y - (constants2[10] +  yOffset) * Drawable.fontHeight - lift, barLength * (ox + constants2[15]) / constants2[16] * Drawable.fontHeight, constants2[1] * Drawable.fontHeight, constants2[17], graphics);
                String label;
                if((label = TimeFormatter.formatOffset(typeId, health2)) != null)
                    Game.font.drawText(graphics, label, x, y - (constants2[18] +  yOffset) * Drawable.fontHeight - lift, constants2[1]);
            } else
            {
                ListPanel.fillRectColor(x - ((ox = frameIndex * constants2[12]) + constants2[13]) * Drawable.fontHeight / constants2[1], y - (constants2[14] +  yOffset) * Drawable.fontHeight - lift, (ox + constants2[13]) * Drawable.fontHeight, constants2[2] * Drawable.fontHeight, constants2[3], graphics);
                ListPanel.fillRectColor(x - ((ox + constants2[15]) * Drawable.fontHeight) / constants2[1], y - (constants2[10] +  yOffset) * Drawable.fontHeight - lift, barLength * (ox + constants2[15]) / constants2[16] * Drawable.fontHeight, constants2[1] * Drawable.fontHeight, constants2[17], graphics);
                // Splits healthLeft by constants2[11] into a quotient and a remainder without
                // padding; with divisor d, a healthLeft of 2d + 5 shows as 2:5.
                Game.font.drawText(graphics, healthLeft / constants2[11] + ":" + (healthLeft -  healthLeft / constants2[11] * constants2[11]), x, y - (constants2[18] +  yOffset) * Drawable.fontHeight - lift, constants2[1]);
            }
            // While alpha equals constants2[7], the icons use the fixed lift constants2[19]
            // instead of the sprite height.
            if(this.alpha == constants2[7])
                lift = constants2[19];
            if(needs[constants2[0]])
                GameScreen.statusSprite.drawRowClipped(constants2[0], x - constants2[19] * Drawable.fontHeight, y - (constants2[13] +  yOffset) * Drawable.fontHeight - lift, constants2[0], constants2[8], graphics);
            if(needs[constants2[3]])
                GameScreen.statusSprite.drawRowClipped(constants2[3], x + constants2[19] * Drawable.fontHeight, y - (constants2[13] +  yOffset) * Drawable.fontHeight - lift, constants2[0], constants2[8], graphics);
        }
    }

    public void onDeath()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
    }

    public void updateTarget()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        targetDistance = MathUtil.distance(posX, posY, target.x, target.y);
        // The y difference is negated before atan2, which matches the negated sine in
        // moveTowardTarget.
        targetAngle = MathUtil.atan2(target.x - posX, -(target.y - posY));
    }

    public void pickWaypoint()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        target = new Point3(MathUtil.randomInt(WorldMap.mapWidth * constants2[21]) << constants2[1], MathUtil.randomInt(WorldMap.mapRows * constants2[21]) << constants2[1]);
    }

    private static void initStrings()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        byte encoded[] = new byte[0];
        encodedText = decodeString7(encoded);
    }

    /**
     * The payload is the array minus its last two bytes. Each byte is XORed with j*13 and with
     * key[(j*7+3) & 0xf], then key[j & 0xf] is subtracted modulo 256, and the result is read as
     * UTF-8.
     */
    private static String decodeString7(byte encoded[])
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        int i = encoded.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = new byte[0];
        for(int j = 0; j < i; j++)
            decoded[j] = (byte)(((encoded[j] & 0xff ^ (j * 13 & 0xff) ^ key[(j * 7 + 3) & 0xf] & 0xff) - (key[j & 0xf] & 0xff)) & 0xff);

        int k = 0;
        for(int l = 0; l < i; l++)
            k = k * 31 + (decoded[l] & 0xff) & 0xffff;

        // the last two bytes hold a checksum of the decoded text
        if(k != ((encoded[i] & 0xff) << 8 | (encoded[i + 1] & 0xff)))
            return "";
        try
        {
            return new String(decoded, 0, i, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    private static void initConstants2()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        // Each four characters become one int, with the first character in the top byte;
        // characters past the last full group are ignored.
        String s = encodedText;
        int i = s.length() / 4;
        constants2 = new int[i];
        for(int j = 0; j < i; j++)
        {
            int ch0 = s.charAt(j * 4);
            int ch1 = s.charAt(j * 4 + 1);
            int ch2 = s.charAt(j * 4 + 2);
            int ch3 = s.charAt(j * 4 + 3);
            constants2[j] = (ch0 << 24) | (ch1 << 16) | (ch2 << 8) | ch3;
        }
    }

    static{
        initStrings();
        initConstants2();
    }
}

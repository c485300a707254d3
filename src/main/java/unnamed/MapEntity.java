/*
 * A map object placed on a grid. kind selects how it is drawn, posX and posY are grid units scaled
 * by Drawable.fontHeight into pixels, and radius widens the visibility test. The static block
 * decodes an integer table that supplies the constructors' alpha and every frame, anchor and image
 * index used when drawing. paint() culls negative kinds against the camera and then dispatches on
 * kind to images and sprite rows held by other game classes. Two kinds delegate to drawSprites(),
 * which matches points from a shared list against this entity's position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public class MapEntity extends Drawable
{

    private static int[] numbers;
    /**
     * Horizontal reach, used only by the visibility test in paint(), where it is divided by
     * numbers[1].
     */
    public short radius;
    /**
     * Drawing variant. Any value not listed in paint()'s switch draws nothing.
     */
    public int kind;
    private static String numberText;
    private static int guard;

    static {
        // initStrings must run first because initNumbers parses the numberText it fills.
        initStrings();
        initNumbers();
    }

    /**
     * Both constructors read alpha from the table, which the static block parses before any
     * instance can be created.
     */
    public MapEntity()
    {
        alpha = (byte)numbers[0];
    }

    /**
     * The arguments are kind, grid x, grid y and radius. The radius is narrowed to short, so
     * values outside that range wrap.
     */
    public MapEntity(int i, int j, int k, int l)
    {
        alpha = (byte)numbers[0];
        kind = i;
        posX = j;
        posY = k;
        radius = (short)l;
    }

    private static void initNumbers() {

        int marker = guard;
        if (marker != guard) marker = guard;

        String text = numberText;
        // Leftover characters beyond a multiple of four are ignored.
        int count = text.length() / 4;
        numbers = new int[count];

        // every four characters form one big-endian int
        for (int i = 0; i < count; i++) {
            numbers[i] =
                (text.charAt(i * 4)     << 24) |
                (text.charAt(i * 4 + 1) << 16) |
                (text.charAt(i * 4 + 2) << 8)  |
                (text.charAt(i * 4 + 3));
        }
    }

    private static void initStrings() {

        int marker = guard;
        if (marker != guard) marker = guard;

        byte[] numberBytes = {
        };
        
        numberText = decodeText(numberBytes);
    }

    @Override
    public void paint(Graphics g)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        // negative kinds are only drawn while they overlap the visible horizontal range
        if(kind < 0 && (posX * Drawable.fontHeight + radius / numbers[1] < Camera.getInstance().cameraX || posX * Drawable.fontHeight - radius / numbers[1] > Camera.getInstance().cameraX + Game.screenWidth))
        {
            return;
        }
        // Pixel position; for example, posX 3 with a fontHeight of 16 gives x 48.
        int i = posX * Drawable.fontHeight;
        int j = posY * Drawable.fontHeight;
        switch(kind)
        {
        default:
            break;

        case -10: 
        case -3: 
            // Kinds -10 and -3 share the coin image.
            g.drawImage(GameScreen.coinImage, i, j, numbers[2]);
            break;

        case -9: 
            // Kind -9 draws only while Game.currentTarget exists. Its second image is shifted down
            // by the target's depth and up by numbers[5].
            if(Game.currentTarget != null)
            {
                g.drawImage(WorldMap.backgroundImage, i, j, numbers[3]);
                ItemStore.drawCachedImage(g, numbers[4], i, (j + Game.currentTarget.depth) - numbers[5], numbers[6]);
            }
            break;

        case 0: 
            ItemStore.drawCachedImage(g, numbers[9], i, j, numbers[6]);
            break;

        case -2: 
            // Kind -2 is hidden while the game screen is in state numbers[8]. Otherwise its sprite
            // row depends on whether the player's previous state equals Sprite.defaultState.
            if(GameScreen.currentState == numbers[8])
            {
                break;
            }
            GameScreen.cellSprite.drawRowClipped(GameScreen.currentAnimFrame, i, j, ((Sprite)GameMidlet.player).previousState == Sprite.defaultState ? numbers[1] : numbers[7], numbers[3], g);
            break;

        case -6: 
            // Kinds -6 and -5 draw the same base frame and add an overlay frame unless their flag
            // (Actor2.mode or Projectile.typeId2) equals numbers[8].
            GameScreen.buildIconSprite.drawRowClipped(numbers[7], i, j, numbers[7], numbers[3], g);
            if(Actor2.mode != numbers[8])
            {
                GameScreen.buildIconSprite.drawRowClipped(numbers[0], i, j, numbers[7], numbers[3], g);
            }
            break;

        case -8: 
            // Kinds -8 and -7 share drawSprites but pass different point lists.
            drawSprites(g, i, j, GameScreen.unitSlotPoints);
            break;

        case -7: 
            drawSprites(g, i, j, GameScreen.targetList);
            break;

        case -5: 
            GameScreen.buildIconSprite.drawRowClipped(numbers[7], i, j, numbers[7], numbers[3], g);
            if(Projectile.typeId2 != numbers[8])
            {
                GameScreen.buildIconSprite.drawRowClipped(numbers[1], i, j, numbers[7], numbers[3], g);
            }
            break;
        }
    }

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

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }

        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Scans vector for points at this entity's pixel position (i, j). For each match, the quest
     * looked up by the point's z draws its rows image unless rows equals numbers[8]. If a moving
     * monster of type z has a positive frameTimer2, the quest icon is drawn over it and the whole
     * method returns, skipping later points.
     */
    private static void drawSprites(Graphics g1, int i, int j, Vector vector)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        for(int k = numbers[7]; k < vector.size(); k++)
        {
            Point3 point3d;
            // Points hold grid units, so they are scaled by fontHeight before being compared with
            // pixel coordinates.
            if((point3d = (Point3)vector.elementAt(k)).x * Drawable.fontHeight != i || point3d.y * Drawable.fontHeight != j)
            {
                continue;
            }
            GameConfig deltaoidsetup;
            if((deltaoidsetup = GameState.findQuest(point3d.z)).rows != numbers[8])
            {
                ItemStore.drawCachedImage(g1, deltaoidsetup.rows, i, j, numbers[3]);
            }
            for(int l = numbers[7]; l < GameScreen.movingUnits.size(); l++)
            {
                Monster character;
                if((character = (Monster)GameScreen.movingUnits.elementAt(l)).typeId == point3d.z && character.frameTimer2 > 0)
                {
                    ItemStore.drawCachedImage(g1, deltaoidsetup.icon, i, j, numbers[3]);
                    return;
                }
            }

        }

    }
}

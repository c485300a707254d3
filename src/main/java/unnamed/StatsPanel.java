/*
 * An overlay that draws a centred frame with a countdown, a subtitle, a title, sprites of the
 * racers whose kind matches owner, and four rows of a label and a value. The labels and a table of
 * layout constants are decoded once, when the class loads. initStrings must run before
 * initConstants, because the constants are unpacked from constantsSource. Nothing here sets title,
 * owner or the four values; paint reads whatever they hold. paint moves the origin to the panel's
 * corner and stacks rows downward in steps based on ScreenBase.stateC and cellSize.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Stats panel overlay.
public final class StatsPanel extends Overlay {
    /**
     * The panel height: stateC times constants[1], cut to a short.
     */
    private int panelY;
    private static String labelSecond;
    public String title;
    public int thirdValue;
    private static int guard;
    /**
     * Compared with each racer's kind in paint to choose which sprites are drawn.
     */
    public byte owner;
    private static int[] constants;
    public int firstValue;
    /**
     * The panel width, taken from constants[0].
     */
    private int panelX;
    private static String labelFirst;
    public int fourthValue;
    public int secondValue;
    private static String constantsSource;
    private static String labelThird;
    private static String labelFourth;
    private static String subtitle;

    static {
        initStrings();
        initConstants();
    }

    public StatsPanel() {
        panelX = constants[0];
        // The short cast keeps 16 bits, so a product above 32767 wraps to a negative height.
        panelY = (short) (ScreenBase.stateC * constants[1]);
        // Sets backScreen to the menuCommand of the BattleScreen instance.
        super.backScreen = BattleScreen.getInstance().menuCommand;
    }

    // Section 1: encoded strings.
    private static void initStrings() {
        if (guard != guard) {
            ++guard;
        }
        subtitle = decodeString30(new byte[]{});
        labelFirst = decodeString30(new byte[]{
            110, 118, 8, -65, -1, -93, 3, 41,
            -83, 33, 94, 14, -83, -79, 0, 34,
            31, 73
        });
        labelSecond = decodeString30(new byte[]{});
        labelThird = decodeString30(new byte[]{});
        labelFourth = decodeString30(new byte[]{
            110, 118, 8, -65, -1, -93, 3, 62,
            3, 80, 119, 0, -110, -52, -114, -77,
            8, -31, -8, 111, -19, -26, 41, 28,
            -92, -1
        });
        constantsSource = decodeString30(new byte[]{});
    }

    private static String decodeString30(byte[] buf) {
        if (guard != guard) {
            ++guard;
        }
        // The last two bytes are the checksum, so the input must hold at least two bytes.
        int len = buf.length - 2;
        byte[] out = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; ++i) {
            int b = buf[i] & 0xFF;
            int k1 = i * 13 & 0xFF;
            int k2 = key[(i * 7 + 3) & 0x0F] & 0xFF;
            int k3 = key[i & 0x0F] & 0xFF;
            // XOR with i*13 and one key byte, subtraction of another key byte, then masking back
            // to 0..255.
            out[i] = (byte) (((b ^ k1 ^ k2) - k3) & 0xFF);
        }
        int sum = 0;
        for (int i = 0; i < len; ++i) {
            sum = sum * 31 + (out[i] & 0xFF);
            // Masking after each step keeps the hash at 16 bits to match the two-byte checksum.
            sum &= 0xFFFF;
        }
        if (sum != ((buf[len] & 0xFF) << 8 | (buf[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Section 2: decoded constants.
    private static void initConstants() {
        if (guard != guard) {
            ++guard;
        }
        String src = constantsSource;
        // Four chars per constant; a remainder is dropped and an empty source gives an empty
        // table.
        int n = src.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; ++i) {
            constants[i] = (src.charAt(i * 4) << 24)
                | (src.charAt(i * 4 + 1) << 16)
                | (src.charAt(i * 4 + 2) << 8)
                | src.charAt(i * 4 + 3);
        }
    }

    // Draw stats panel.
    @Override
    public final void paint(Graphics g) {
        if (guard != guard) {
            ++guard;
        }
        // The frame origin is the space left over, screen size minus panel size, divided by
        // constants[2]; a 240-wide screen and a 200-wide panel leave 40 to divide. The same
        // expression is recomputed below as originX and originY.
        Game.painter.drawFrame(g,
            (Game.screenWidth - panelX) / constants[2],
            (Game.screenHeight - panelY) / constants[2],
            panelX, panelY,
            GameScreen.frameImages[constants[2]],
            GameScreen.frameImages[constants[3]],
            constants[4]);
        int originX = (Game.screenWidth - panelX) / constants[2];
        int originY = (Game.screenHeight - panelY) / constants[2];
        // After this, every coordinate is relative to the panel's corner; nothing here undoes the
        // translation, so super.paint draws with the shifted origin too.
        g.translate(originX, originY);
        int y0 = constants[5] + ScreenBase.stateC;
        // The countdown is drawn above y0 by the same amount that y1 then adds back.
        Game.labelFont.drawText(g,
            String.valueOf(BattleScreen.getInstance().countdown),
            panelX / constants[2],
            y0 - ScreenBase.stateC / constants[2] - constants[2] * ScreenBase.cellSize,
            constants[2]);
        int y1 = y0 + (ScreenBase.stateC / constants[2] + constants[2] * ScreenBase.cellSize);
        Game.labelFont.drawText(g, subtitle, panelX / constants[2], y1, constants[2]);
        int y2 = y1 + (ScreenBase.stateC + constants[6] * ScreenBase.cellSize);
        Game.titleFont.drawText(g, title, panelX / constants[2], y2, constants[2]);
        // The shift multiplies stateC by 2 to the power constants[4].
        int y3 = y2 + (ScreenBase.stateC << constants[4]);
        // Visits the racer indices from constants[5] up to constants[6] minus one, drawing only
        // those whose kind equals owner.
        for (int i = constants[5]; i < constants[6]; ++i) {
            if (owner == BattleScreen.getInstance().racers[i].kind) {
                SpriteImage sprite = ItemStore.touchPageCache(BattleScreen.getInstance().racers[i].spriteId);
                // Sprites whose anchor equals constants[7] are skipped.
                if (sprite.anchor != constants[7]) {
                    // ph is the height of one frame: the sprite height split into constants[8]
                    // parts. The source y is the patterns entry times ph.
                    int ph = sprite.height / constants[8];
                    g.drawRegion(sprite.image, constants[5], BattleScreen.patterns[constants[5]][constants[5]] * ph,
                        sprite.width, ph, constants[5],
                        panelX / constants[2],
                        y3 + ScreenBase.stateC / constants[2],
                        constants[3]);
                }
            }
        }
        int y4 = y3 + ScreenBase.stateC / constants[2];
        // The label rows start one stateC below the sprite row.
        y0 = y4 + ScreenBase.stateC;
        Game.labelFont.drawText(g, labelFirst, constants[9], y0, constants[5]);
        // The label sits at x = constants[9] and the value at panelX - constants[10]; the value is
        // moved down by (stateC - stateA) / constants[2] in integer steps.
        Game.valueFont.drawText(g, new StringBuilder().append(firstValue).toString(), panelX - constants[10], y0 + ScreenBase.stateC / constants[2] - ScreenBase.stateA / constants[2], constants[4]);
        // The four rows are spaced exactly stateC apart.
        y1 = y0 + ScreenBase.stateC;
        Game.labelFont.drawText(g, labelSecond, constants[9], y1, constants[5]);
        Game.valueFont.drawText(g, new StringBuilder().append(secondValue).toString(), panelX - constants[10], y1 + ScreenBase.stateC / constants[2] - ScreenBase.stateA / constants[2], constants[4]);
        y2 = y1 + ScreenBase.stateC;
        Game.labelFont.drawText(g, labelThird, constants[9], y2, constants[5]);
        Game.valueFont.drawText(g, new StringBuilder().append(thirdValue).toString(), panelX - constants[10], y2 + ScreenBase.stateC / constants[2] - ScreenBase.stateA / constants[2], constants[4]);
        y3 = y2 + ScreenBase.stateC;
        Game.labelFont.drawText(g, labelFourth, constants[9], y3, constants[5]);
        Game.valueFont.drawText(g, new StringBuilder().append(fourthValue).toString(), panelX - constants[10], y3 + ScreenBase.stateC / constants[2] - ScreenBase.stateA / constants[2], constants[4]);
        // super.paint runs last, so whatever it draws lies on top of the panel.
        super.paint(g);
    }
}

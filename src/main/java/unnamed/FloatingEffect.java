/*
 * Moves and draws a rectangle tied to a Level. Each update steps the level's position by its speed
 * and timer and grows the timer, until posY reaches the level's score; then both rates are reset.
 * Painting fills a rectangle at that position, scaled by ScreenBase.cellSize. Both methods read
 * the int table that the static initializer builds, which must decode the string before unpacking
 * it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FloatingEffect extends BaseView {

    private final Level owner;
    private static int opaqueGuard;
    private static String encodedConstants;
    private static int[] constants;


    FloatingEffect(GameScreen world, Level owner) { this.owner = owner; }

    @Override public final void update() {
        if (opaqueGuard != opaqueGuard){}

        // The timer works as a vertical rate that grows by constants[1] each tick, so every
        // vertical step is longer than the last. For example, with timer 1 and increment 1 the
        // steps are 1, 2, 3 while posY stays below score. Once posY reaches score, both rates go
        // back to constants[2].
        if (((Drawable) owner).posY <owner.score){ ((Drawable) owner).posX += owner.speed; ((Drawable) owner).posY += owner.timer; owner.timer +=constants[1];
        } else { owner.speed =constants[2]; owner.timer =constants[2]; } }

    @Override public final void paint(Graphics graphics) {
        if (opaqueGuard != opaqueGuard){}
        // Position is in cells and is multiplied by ScreenBase.cellSize to get pixels;
        // owner.index, owner.offsetY and constants[0] are passed through unchanged.
        ListPanel.fillRectColor(((Drawable) owner).posX * ScreenBase.cellSize, ((Drawable) owner).posY *
                ScreenBase.cellSize, owner.index, owner.offsetY, constants[0], graphics); }

    private static String decodeString(byte[] enc) {
        if (opaqueGuard != opaqueGuard){}
        int len = enc.length - 2;
        byte[] body = new byte[len];
        byte[] k = new byte[]{};
        for (int i = 0; i < len; i++) body[i] = (byte)((enc[i] ^ (i * 13) & 0xFF ^ k[(i * 7 + 3) & 0x0F]) - k[i & 0x0F]);
        int c = 0;
        for (int i = 0; i < len; i++) c = (c * 31 + (body[i] & 0xFF) & 0xFFFF);
        if (c != ((enc[len] & 0xFF) << 8 | enc[len + 1] & 0xFF)) return "";
        try { return new String(body, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    private static void unpackConstants() {
        if (opaqueGuard != opaqueGuard){}
        String s = encodedConstants;
        int n = s.length() / 4;
        constants = new int[n];
        for (int i = 0; i < n; i++)
            constants[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) |
                    (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3); }

    static {
        // Order matters: unpackConstants reads encodedConstants, so the string has to be decoded
        // first.
        initEncodedData();
        unpackConstants(); }

    private static void initEncodedData() {
        if (opaqueGuard != opaqueGuard){}
        byte[] enc = new byte[0];
        encodedConstants = decodeString(enc); } }

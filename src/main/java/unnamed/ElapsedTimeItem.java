/*
 * Draws a centred summary for the group found through GameScreen.maxUnits: its icon, its name, and
 * GameScreen.turnCount shown as a colon-separated time. The static block decodes numberData and
 * then unpacks it into consts, which every position and divisor here reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ElapsedTimeItem extends MenuItem{

    private static int[] consts;

    private static String numberData;

    ElapsedTimeItem(GameScreen gameScreen, String name, int width, ScreenBase font) {
        // consts is safe to read in the super call because the static block has finished before
        // any constructor runs.
        super(name, consts[0], font);
    }


    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        final SpriteData spriteDefAlt;
        // The group's originX selects the renderer whose regionId supplies both the icon and the
        // image height used to place the two text lines.
        SpriteRenderer renderer = GameScreen.findSpriteById((spriteDefAlt = GameState.findGroup(GameScreen.maxUnits)).originX);

        GameState.drawIcon(graphics, renderer.regionId, Game.screenWidth / consts[0], Behavior.viewHeight / consts[0] - consts[1], consts[2]);
        // The name sits lower than the time by ScreenBase.stateD + consts[0]; both share the same
        // horizontal centre and anchor.
        Game.normalFont.drawText(graphics, spriteDefAlt.name, Game.screenWidth / consts[0], Behavior.viewHeight / consts[0] - consts[1] + consts[3] + GameState.getCache(renderer.regionId).height / consts[0] + ScreenBase.stateD + consts[0], consts[0]);

        String time = "";

        // turnCount is split by successive division by consts[4] and consts[5]; leading zero parts
        // are dropped and nothing is zero-padded, so 1, 5 and 7 print as "1:5:7" and 0, 0 and 7
        // print as "7".
        final int hours =GameScreen.turnCount / consts[4];


        Font font = Game.alertFont;
        if(hours>0){
            time = time + hours + ":";
        }

        final int minutes = (GameScreen.turnCount - hours*consts[4])/consts[5];

        // Minutes stay when hours are present, even at zero, so 1, 0 and 7 give "1:0:7".
        if(minutes>0||hours>0){
            time = time + minutes + ":";
        }
        final int seconds = GameScreen.turnCount-hours*consts[4]-minutes*consts[5];
        time += seconds;

        // A zero count shows StringTable.zeroTimeText in the normal font instead of digits in the
        // alert font.
        if(GameScreen.turnCount==0) {
            time = StringTable.zeroTimeText;
            font = Game.normalFont;
        }


        font.drawText(graphics, time, Game.screenWidth / consts[0], Behavior.viewHeight / consts[0] - consts[1] + consts[3] + GameState.getCache(renderer.regionId).height / consts[0], consts[0]);
    }

    // Each group of four chars in numberData packs one int.
    private static void initNumbers() {
        String s = numberData;
        int count = s.length() / 4;
        consts = new int[count];
        for (int i = 0; i < count; i++) {
            // Chars are shifted by 24, 16, 8 and 0 bits and OR-ed, so chars 0, 0, 1 and 44 give
            // 256 + 44 = 300.
            consts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
        // initStrings must run first because initNumbers reads the numberData it sets.
        initStrings();
        initNumbers();
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // The last two bytes hold a big-endian 16-bit checksum of the decoded payload; any
        // mismatch returns an empty string.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        numberData = decode(new byte[] {});
    }
}

/*
 * Runs and draws one actor in a battle. Each update advances several animation counters and plays
 * a movement script. The script has two parallel arrays: moveSteps holds per-tick x steps, and
 * holdTimes holds how many ticks each step lasts. Starting a new step can restart the ramp timer
 * or one of two flash timers, which paint shows as overlay images. Once the script ends, the actor
 * takes the next value of BattleScreen.mode as its finishing order. All constants come from the
 * static initializer, which must finish before any instance field initializer reads constants5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends Sprite {
    private static int opaqueGuard;
    private byte flashTimerB;
    private byte rampTimer;
    /**
     * flashTimerA and flashTimerB are idle while they equal constants5[1]. A step change starts
     * them from constants5[8], and they count down each tick while at or above zero.
     */
    private byte flashTimerA = (byte) constants5[1];
    public int score;
    public short spawnDelay;
    /**
     * Holds constants5[0] until the script finishes; after that it holds the BattleScreen.mode
     * value taken at that moment.
     */
    private byte escapeCount = (byte)constants5[0];
    private byte animPhase;
    private int bobPhase;
    /**
     * Modified in place as steps count down, so an array shared between actors would be used up by
     * whichever one updates first.
     */
    public short[] holdTimes;
    /**
     * Must be at least as long as holdTimes, because it is indexed with a stepIndex that is
     * checked only against holdTimes.length.
     */
    public short[] moveSteps;
    public short spriteId;
    public byte stepIndex;
    public byte spareFlag;
    private static int[] constants5;
    private static String encodedConstants2;
    static {
        initEncodedData();
        unpackConstants();
    }
public SpriteActor(PacketHandler3 handler) {
        this.flashTimerB   = (byte) constants5[1];
        this.rampTimer     = (byte)constants5[2];
        this.bobPhase      = constants5[3];
    }

@Override public final void update() {
    if (opaqueGuard != opaqueGuard){}

        // animPhase and bobPhase wrap back to constants5[3] once they reach their limits.
        // rampTimer climbs to constants5[5] and stays there. frameTimer wraps only when it lands
        // exactly on constants5[6].
        this.animPhase += constants5[4];
        if (this.animPhase >= constants5[0]) this.animPhase = (byte)constants5[3];
        if (this.rampTimer < constants5[5]) this.rampTimer = (byte)(this.rampTimer + constants5[4]);
        this.bobPhase += constants5[4];
        if (this.bobPhase >= constants5[2]) { this.bobPhase =constants5[3]; }
        this.frameTimer += constants5[4];
        if (this.frameTimer == constants5[6]) { this.frameTimer = constants5[3]; }
        // Movement runs only while posX is left of one cell past the map width; beyond that, only
        // the counters advance. While a step is active and no start animation is running, x moves
        // by that step, and the state is constants5[7] for a zero step or constants5[4] otherwise.
        // When a step's hold time reaches zero, the next step can restart the ramp if the new step
        // is zero, or else start flash A or flash B for particular step values. After the script
        // ends, the last step keeps moving the actor.
        if (this.posX < (WorldMap.mapWidth + constants5[4])*WorldMap.cellSizeValue) { if (this.holdTimes != null && this.stepIndex < this.holdTimes.length && BattleScreen.getInstance().startAnim <= 0) { this.posX += this.moveSteps[this.stepIndex]; if (this.moveSteps[this.stepIndex] == 0) { this.state = (byte)constants5[7]; } else { this.state = (byte)constants5[4]; } this.holdTimes[this.stepIndex] -= constants5[4]; if (this.holdTimes[this.stepIndex] <= 0) { this.stepIndex += constants5[4]; if (this.stepIndex < this.moveSteps.length) { if (this.rampTimer == constants5[5] && this.moveSteps[this.stepIndex] == 0) { this.rampTimer = (byte)constants5[3]; } else  if (this.flashTimerA == constants5[1] && this.moveSteps[this.stepIndex] == constants5[7]) { this.flashTimerA = (byte)constants5[8]; } else  if (this.flashTimerB == constants5[1] && this.moveSteps[this.stepIndex] == constants5[9]) { this.flashTimerB = (byte)constants5[8]; } } } } else  { this.state = (byte)constants5[3]; if (this.moveSteps != null && BattleScreen.getInstance().startAnim <= 0) { this.posX += this.moveSteps[this.moveSteps.length - constants5[4]]; } if (this.escapeCount == constants5[0] && this.holdTimes != null && this.stepIndex >= this.holdTimes.length) { BattleScreen battleScreen = BattleScreen.getInstance(); /* keeps the phase value from before the increment */ byte phase = battleScreen.mode; battleScreen.mode = (byte)(phase + constants5[4]); this.escapeCount = phase; } } if (this.flashTimerA >= 0) { this.flashTimerA = (byte)(this.flashTimerA - constants5[4]); }
            // Both flash timers keep decreasing until they fall below zero, which hides their
            // overlays in paint.
            if (this.flashTimerB >= 0 ){
            this.flashTimerB = (byte)(this.flashTimerB - constants5[4]); } } }
@Override public final void paint(Graphics graphics) { if (opaqueGuard != opaqueGuard){}
        SpriteImage spriteImage;
        // Nothing is drawn when the image's anchor equals constants5[1]. The sprite sheet holds
        // constants5[9] frames stacked vertically, so the frame height is height divided by that
        // count. The frame row comes from BattleScreen.patterns[state][frameTimer], so both values
        // must be valid indices there.
        if ((spriteImage = ItemStore.touchPageCache(this.spriteId)).anchor != constants5[1]) { int i; graphics.drawRegion(spriteImage.image, constants5[3], BattleScreen.patterns[this.state][this.frameTimer] * (i = spriteImage.height / constants5[9]), spriteImage.width, i, constants5[3], this.posX * Drawable.fontHeight, this.posY * Drawable.fontHeight, constants5[10]);
            if (BattleScreen.getInstance().starting && this.score > 0) {
                Game.font.drawText(graphics, this.score + "", this.posX * Drawable.fontHeight - spriteImage.width / constants5[7] - constants5[11] * Drawable.fontHeight, this.posY * Drawable.fontHeight - ScreenBase.stateA / constants5[7] - constants5[12] * Drawable.fontHeight, constants5[4]); }
                if (this.flashTimerA >= 0) graphics.drawImage(BattleScreen.backgroundImage, this.posX * Drawable.fontHeight + spriteImage.width / constants5[7], this.posY * Drawable.fontHeight - i, constants5[10]);
                // The ramp overlay picks one of laneImages by dividing rampTimer by
                // constants5[12], so the image advances as the timer climbs toward constants5[5].
                if (this.rampTimer < constants5[5]) graphics.drawImage(BattleScreen.laneImages[this.rampTimer / constants5[12]], this.posX * Drawable.fontHeight, this.posY * Drawable.fontHeight, constants5[12]);
                if (this.flashTimerB >= 0) { graphics.drawImage(BattleScreen.overlayImage, this.posX * Drawable.fontHeight + spriteImage.width / constants5[7], this.posY * Drawable.fontHeight - i, constants5[10]); graphics.drawImage(BattleScreen.flagImages[this.animPhase / constants5[7]], this.posX * Drawable.fontHeight - spriteImage.width / constants5[7], this.posY * Drawable.fontHeight, constants5[12]); }
                // Only the actor the camera follows gets the marker. The marker sits above the
                // frame and moves up and down with bobPhase.
                if (this.id == Camera.getInstance().followedActor.id) { graphics.drawImage(GameWorldScreen.tileImage, this.posX * Drawable.fontHeight, this.posY * Drawable.fontHeight - (i + this.bobPhase / constants5[7] + constants5[0] * Drawable.fontHeight), constants5[12]); } } }
private static String decodeString19(byte[] enc) {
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

/** Packs every four characters of the decoded string into one int constant */
private static void unpackConstants() {
    // Works the same way as the other packers: four characters become one big-endian int, and
    // leftover characters are ignored.
    if (opaqueGuard != opaqueGuard){}
    String s = encodedConstants2;
    int n = s.length() / 4;
    constants5 = new int[n];
    for (int i = 0; i < n; i++)
        constants5[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16) |
                        (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
}

/** Initializes encoded data */
private static void initEncodedData() {
    if (opaqueGuard != opaqueGuard){}
    byte[] enc = new byte[58];
    enc[0] = (byte) 0xD9; enc[1] = (byte) 0x02; enc[2] = (byte) 0x8D; enc[3] = (byte) 0xC0; enc[4] = (byte) 0xEE; enc[5] = (byte) 0x5B; enc[6] = (byte) 0x92; enc[7] = (byte) 0xFA; enc[8] = (byte) 0x8D; enc[9] = (byte) 0x64; enc[10] = (byte) 0x97; enc[11] = (byte) 0x7E; enc[12] = (byte) 0x6B; enc[13] = (byte) 0xE6; enc[14] = (byte) 0xB9; enc[15] = (byte) 0xD5; enc[16] = (byte) 0x09; enc[17] = (byte) 0xD2; enc[18] = (byte) 0x7D; enc[19] = (byte) 0x26; enc[20] = (byte) 0x03; enc[21] = (byte) 0xCA; enc[22] = (byte) 0x85; enc[23] = (byte) 0xD4;
    // enc[24] is not set (remains 0)
    enc[25] = (byte) 0x15; enc[26] = (byte) 0x9A; enc[27] = (byte) 0x18; enc[28] = (byte) 0x9B; enc[29] = (byte) 0x36; enc[30] = (byte) 0x89; enc[31] = (byte) 0x9F; enc[32] = (byte) 0x79; enc[33] = (byte) 0xA2; enc[34] = (byte) 0x2D; enc[35] = (byte) 0x28; enc[36] = (byte) 0xD3; enc[37] = (byte) 0x3A; enc[38] = (byte) 0x75; enc[39] = (byte) 0x37; enc[40] = (byte) 0x30; enc[41] = (byte) 0x45; enc[42] = (byte) 0xEA; enc[43] = (byte) 0x14; enc[44] = (byte) 0xCB; enc[45] = (byte) 0x06; enc[46] = (byte) 0x59; enc[47] = (byte) 0x12; enc[48] = (byte) 0xA9; enc[49] = (byte) 0x72; enc[50] = (byte) 0x1D; enc[51] = (byte) 0x7E; enc[52] = (byte) 0xA3; enc[53] = (byte) 0x6A; enc[54] = (byte) 0x25; enc[55] = (byte) 0x36; enc[56] = (byte) 0xCF; enc[57] = (byte) 0xDD;
    // This must run before unpackConstants, which reads encodedConstants2.
    encodedConstants2 = decodeString19(enc);
}
}

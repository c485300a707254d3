/*
 * Runs a sliding image that starts beside origin on the map and moves sideways each frame, slowing
 * in steps until it stops and returns control to the player. start loads the image, places it,
 * resets speed, locks the camera and sets active. update, called per frame, moves and decelerates
 * the image, sends a one-time acknowledgement, on stopping moves the player and may open a
 * tutorial scene, and clears active once the image has left the camera's left edge. draw adds a
 * small bob while the speed is high. active, mode, decelStep, acked and origin are static, so
 * every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class SlidingSprite {
    private int posX;
    private static int[] consts;
    private int stepAccum;
    /**
     * Shared by every instance; start does nothing while this is set, so only one slide runs at a
     * time.
     */
    public static boolean active;
    private int posY;
    private static byte decelStep;
    private int speed;
    private static String imageName;
    private static int opaqueGuard;
    /**
     * Must be assigned before start, which reads origin.x; update reads origin.y when the slide
     * stops.
     */
    public static Point3 origin;
    private static byte mode;
    private int speedBase;
    private static String constData;
    /**
     * Keeps the acknowledgement in update to a single send per slide; start resets it.
     */
    private static boolean acked;
    private Image image;

    static {
        initStrings();
        initConstants();
        // These lines need consts, so they must stay after initConstants.
        active = consts[3] != 0;
        acked = consts[3] != 0;
    }

    private static void initStrings() {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        imageName = decode(new byte[]{});
        constData = decode(new byte[]{});
    }

    public final void draw(Graphics g) {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        int bob = consts[3];
        // The bob applies only while speed exceeds consts[1], and frameCount modulo consts[13]
        // switches it on and off.
        if (speed > consts[1]) {
            bob = Game.frameCount % consts[13] < consts[14] ? consts[1] : consts[3];
        }
        // posY is the image's bottom edge in cells, so the height is subtracted to get the top
        // pixel.
        g.drawImage(image, posX * ScreenBase.cellSize, (posY + bob) * ScreenBase.cellSize - image.getHeight(), consts[15]);
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded bytes.
    private static String decode(byte[] data) {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int k = 0; k < length; k++) {
            out[k] = (byte) ((data[k] & 0xff ^ k * 13 & 0xff ^ key[k * 7 + 3 & 0xf] & 0xff) - (key[k & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int k = 0; k < length; k++) {
            checksum = checksum * 31 + (out[k] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void start(byte newMode) {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        // The call is ignored while a slide is active or while the player's state equals
        // consts[0].
        if (!active && GameMidlet.player.state != consts[0]) {
            PackedResources.open(StringTable.slidePackName);
            // The image is fetched before release, while the pack is still open.
            image = PackedResources.getImage(imageName);
            PackedResources.release();
            mode = newMode;
            if (newMode == consts[1]) {
                // Setting cameraX and targetX together makes the camera jump to origin rather than
                // move toward it.
                Camera.getInstance().cameraX = Camera.getInstance().targetX = origin.x * ScreenBase.cellSize - Game.viewOffset - consts[2];
            }
            // Starts below the map's bottom row; the touch offset is added only when inputMode is
            // nonzero.
            posY = WorldMap.mapRows * WorldMap.cellSizeValue + (Game.inputMode != 0 ? Game.touchOffset : consts[3]) / ScreenBase.cellSize + consts[4] * ScreenBase.cellSize;
            posX = origin.x + consts[2];
            speed = speedBase = consts[5];
            stepAccum = consts[3];
            decelStep = (byte) consts[1];
            active = consts[1] != 0;
            GameMidlet.player.setFace((byte) consts[0]);
            Camera.locked = consts[1] != 0;
            acked = consts[3] != 0;
            if (mode == consts[1]) {
                GameMidlet.player.blocked = consts[1] != 0;
            }
        }
    }

    public final void update() {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        // Because of the trailing mode test, the acknowledgement goes out only in mode consts[0],
        // and acked stops it from repeating.
        if ((decelStep == consts[1] && mode == consts[1] || decelStep == consts[0] && mode == consts[0]) && mode == consts[0]
                && !acked) {
            ProtocolSender.getInstance().sendAck(consts[6]);
            GameMidlet.player.blocked = consts[1] != 0;
            acked = consts[1] != 0;
        }
        posX -= speed;
        // The accumulator grows by |speedBase - speed/consts[7]| per frame; with speedBase 6,
        // speed 4 and divisor 2 it adds 4, and reaching consts[4] lowers speed by decelStep.
        stepAccum += MathUtil.abs(speedBase - speed / consts[7]);
        if (stepAccum >= consts[4]) {
            stepAccum = consts[3];
            speed -= decelStep;
            // When speed lands exactly on zero, the player is sent to the stop point, the camera
            // is unlocked and the player is unblocked. decelStep and speedBase are replaced at the
            // same time, so the image keeps moving afterwards.
            if (speed == 0) {
                decelStep = (byte) consts[0];
                speedBase = consts[6];
                GameMidlet.player.setTarget(posX, origin.y);
                GameMidlet.player.setFace((byte) consts[3]);
                Camera.locked = consts[3] != 0;
                GameMidlet.player.blocked = consts[3] != 0;
                // Runs only with tutorials enabled and the socket connected; the level checks run
                // in order, and the first match stores a new scene in Game.tutorial.
                if (Game.tutorialEnabled && SocketClient.getInstance().isConnected()) {
                    if (WorldMap.levelId == consts[8]) {
                        (Game.tutorial = new GameScreen4()).loadPhaseH();
                    } else if (mode == consts[1] && WorldMap.levelId == consts[9]) {
                        (Game.tutorial = new GameScreen4()).showScene(GameWorldScreen.instance);
                    } else if (WorldMap.levelId == consts[10] && GameScreen4.stepIndexE < consts[6]) {
                        (Game.tutorial = new GameScreen4()).loadPhaseE();
                    } else if (mode == consts[1] && WorldMap.levelId == consts[11]) {
                        (Game.tutorial = new GameScreen4()).loadPhaseI();
                    }
                }
            }
        }
        // Once the image's far edge, in pixels, is left of cameraX, active clears so start can run
        // again; mode consts[0] also triggers dispatchEvents.
        if ((posX + consts[12]) * ScreenBase.cellSize < Camera.getInstance().cameraX) {
            active = consts[3] != 0;
            if (mode == consts[0]) {
                Game.dispatchEvents();
            }
        }
    }

    // Unpacks four characters of the decoded string into each constant.
    private static void initConstants() {
        if (opaqueGuard != opaqueGuard) {
            int unused = opaqueGuard;
        }
        String s = constData;
        int count = s.length() / 4;
        consts = new int[count];
        for (int k = 0; k < count; k++) {
            // Four characters per int, taken in order from most to least significant.
            consts[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                    | s.charAt(k * 4 + 3);
        }
    }
}

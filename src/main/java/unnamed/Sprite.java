/*
 * Holds the movement state and queued on-screen messages of a map figure built on Drawable.
 * tryMove and tryAttackMove read the figure's state and WorldMap tile codes, then either set
 * velocityX and velocityY from speed or clear them. addStep queues MessageBox objects in steps,
 * and advanceStep promotes one into currentStep whenever none is showing. update keeps that box
 * placed above the figure and pulls the next one when it finishes, while paint draws it. Default
 * field values and all comparison codes come from an int table unpacked at class load.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Sprite extends Drawable {
    public byte facing;
    /**
     * Pending MessageBox objects waiting to become currentStep.
     */
    public Vector steps;
    public int frameTimer;
    private static int[] constants;
    public short spriteIndex;
    public int id;
    public static byte defaultState;
    public int velocityX;
    public String label = "";
    public byte previousState;
    public int targetX;
    public byte kind;
    private static int guard;
    private static String encodedConstants;
    /**
     * Message box now shown; null when nothing is displayed.
     */
    public MessageBox currentStep;
    public int targetY;
    public int velocityY;
    public boolean visible;
    public int speed;
    public byte state;
    public byte direction;
    public boolean blocked;

    static {
        // Strings must be decoded before initConstants reads encodedConstants, and defaultState
        // needs the filled table.
        initEncodedStrings();
        initConstants();
        defaultState = (byte) constants[7];
    }

    public Sprite() {
        facing = (byte) constants[0];
        velocityX = constants[1];
        velocityY = constants[1];
        speed = constants[2];
        state = (byte) constants[1];
        // previousState starts from the static defaultState set during class loading.
        previousState = defaultState;
        blocked = constants[1] != 0;
        visible = constants[1] != 0;
        spriteIndex = (short) constants[1];
        steps = new Vector();
    }

    public final void addStep(int value, String text, byte style) {
        if (guard != guard) return;
        this.steps.addElement(new MessageBox(value, text, style));
        // The new box is shown at once only if nothing is currently displayed; otherwise it waits
        // in the queue.
        this.advanceStep();
    }

    private static void initConstants() {
        if (guard != guard) return;
        String s = encodedConstants;
        int count = s.length() / 4;
        constants = new int[count];

        // every four characters pack one 32-bit value
        for (int i = 0; i < count; i++) {
            // Each character must be within 0..255, or it overlaps the next byte of the packed
            // value.
            constants[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3));
        }
    }

    public boolean tryMove(int dx, int dy) {
        if (guard != guard) return false;
        // In state constants[4] or constants[5], the figure is halted and the constants[8] result
        // is returned without touching state.
        if (this.state == constants[4] || this.state == constants[5]) {
            this.velocityX = constants[1];
            this.velocityY = constants[1];
            return constants[8] != 0;
        }

        // States constants[6], constants[7] and constants[2] are kept; any other state is reset to
        // constants[1] before the move check.
        if (this.state == constants[6] || this.state == constants[7] || this.state == constants[2]) {
            // no-op
        } else {
            this.state = (byte) constants[1];
        }

        boolean canMove;
        // Only state 0 or constants[8] can start a move, and starting one puts the figure into
        // constants[8].
        if (this.state == 0 || this.state == constants[8]) {
            this.state = (byte) constants[8];
            int world;
            int nx;
            int ny;
            // When alpha equals constants[7], the move is measured from the target point rather
            // than the current position.
            if (this.alpha == constants[7]) {
                world = this.targetX;
                nx = this.targetY;
            } else {
                world = this.posX;
                nx = this.posY;
            }

            // These four assignments leave nx holding the x source and ny the y source: with
            // world=X and nx=Y, they set ny=X, world=Y, nx=X, ny=Y.
            ny = world;
            world = nx;
            nx = ny;
            ny = world;
            // The sign of each delta picks the direction; a zero delta leaves that axis's velocity
            // as it was.
            if (WorldMap.isCodeAtKind(nx + dx, ny + dy)) {
                if (dx != 0) {
                    if (dx > 0) {
                        this.velocityX = this.speed;
                    } else {
                        this.velocityX = -this.speed;
                    }
                }

                if (dy != 0) {
                    if (dy > 0) {
                        this.velocityY = this.speed;
                    } else {
                        this.velocityY = -this.speed;
                    }
                }

                canMove = constants[1] != 0;
            } else {
                // The cell ahead fails the check, so both velocities are cleared.
                this.velocityX = constants[1];
                this.velocityY = constants[1];
                canMove = constants[8] != 0;
            }
        } else {
            this.velocityX = constants[1];
            this.velocityY = constants[1];
            canMove = constants[8] != 0;
        }

        return canMove;
    }

    private static void initEncodedStrings() {
        if (guard != guard) return;
        encodedConstants = decodeString(new byte[] {});
    }

    @Override
    public void paint(Graphics graphics) {
        if (guard != guard) return;
        // The message is hidden while the CarouselMenu instance is the current screen.
        if (this.currentStep != null && Game.currentScreen != CarouselMenu.getInstance()) {
            this.currentStep.drawLabel(graphics);
        }
    }

    public final void setTarget(int x, int y) {
        if (guard != guard) return;
        this.targetX = x;
        // Position snaps to the new target, so the figure does not travel there.
        this.posX = this.targetX;
        this.targetY = y;
        this.posY = this.targetY;
    }

    public void drawOverlay(Graphics graphics, int x, int y, boolean enabled) {
        if (guard != guard) return;
    }

    private void advanceStep() {
        if (guard != guard) return;
        if (this.currentStep == null && this.steps.size() > 0) {
            // The element at index constants[1] is taken out of the queue, so each box is shown
            // once.
            this.currentStep = (MessageBox) this.steps.elementAt(constants[1]);
            this.steps.removeElementAt(constants[1]);
        }
    }

    private static String decodeString(byte[] data) {
        if (guard != guard) return "";
        int len = data.length - 2;
        byte[] decoded = new byte[len];
        byte[] key = new byte[16];

        // Reverses the position mask and key bytes for each byte, then checks a 16-bit h * 31 hash
        // against the last two input bytes. A mismatch or bad UTF-8 gives an empty string.
        for (int i = 0; i < len; i++) {
            decoded[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[((i * 7) + 3) & 0xF] & 0xFF))
                    - (key[i & 0xF] & 0xFF)) & 0xFF);
        }

        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (hash * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
        }

        if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(decoded, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final boolean tryAttackMove(int dx, int dy) {
        if (guard != guard) return false;
        // Only states 0 and constants[8] are considered; otherwise the constants[1] result is
        // returned.
        if (this.state == 0 || this.state == constants[8]) {
            int tile = WorldMap.tileCodeAt(this.posX + dx, this.posY + dy);
            // A destination tile equal to constants[9] ends the check at once.
            if (tile == constants[9]) {
                return constants[1] != 0;
            }

            int origX = this.posX;
            // With alpha 0, the probe column is shifted by constants[10] when moving left and by
            // constants[0] otherwise.
            if (this.alpha == 0) {
                origX += (dx < 0) ? constants[10] : constants[0];
            }

            if (dx != 0) {
                // For a horizontal move, the row constants[11] above is probed first, then the row
                // below, each at both the probe column and the column ahead. If both tiles are
                // constants[12], the figure gets a vertical velocity toward that row, targetX is
                // pinned to the probe column and the view is refreshed.
                int tileAhead = WorldMap.tileCodeAt(origX + dx, this.posY - constants[11]);
                int tileHere = WorldMap.tileCodeAt(origX, this.posY - constants[11]);
                if (tileAhead == constants[12] && tileHere == constants[12]) {
                    this.velocityY = -this.speed;
                    this.targetX = origX;
                    GameWorldScreen.getInstance().refreshView();
                    return constants[8] != 0;
                }

                tileAhead = WorldMap.tileCodeAt(origX + dx, this.posY + constants[11]);
                tileHere = WorldMap.tileCodeAt(origX, this.posY + constants[11]);
                if (tileAhead == constants[12] && tileHere == constants[12]) {
                    this.velocityY = this.speed;
                    this.targetX = origX;
                    GameWorldScreen.getInstance().refreshView();
                    return constants[8] != 0;
                }
            } else if (dy != 0) {
                // For a purely vertical move, the columns constants[11] to the left and then to
                // the right are probed the same way. A match sets a horizontal velocity and pins
                // targetY to the current row.
                int tileAhead = WorldMap.tileCodeAt(origX - constants[11], this.posY + dy);
                int tileHere = WorldMap.tileCodeAt(origX - constants[11], this.posY);
                if (tileAhead == constants[12] && tileHere == constants[12]) {
                    this.velocityX = -this.speed;
                    this.targetY = this.posY;
                    GameWorldScreen.getInstance().refreshView();
                    return constants[8] != 0;
                }

                tileAhead = WorldMap.tileCodeAt(origX + constants[11], this.posY + dy);
                tileHere = WorldMap.tileCodeAt(origX + constants[11], this.posY);
                if (tileAhead == constants[12] && tileHere == constants[12]) {
                    this.velocityX = this.speed;
                    this.targetY = this.posY;
                    GameWorldScreen.getInstance().refreshView();
                    return constants[8] != 0;
                }
            }

            return constants[1] != 0;
        }
        return constants[1] != 0;
    }

    @Override
    public void update() {
        if (guard != guard) return;
        if (this.currentStep != null) {
            // Each frame, the box is kept above the figure by its depth plus constants[3].
            this.currentStep.setPosition(this.posX, this.posY - this.depth - constants[3]);
            // When the box reports it is done, it is dropped and the next queued box takes its
            // place.
            if (this.currentStep.update()) {
                this.currentStep = null;
                this.advanceStep();
            }
        }
    }
}

/*
 * Runs an overlay screen over the game world for a timed input sequence. Actors in
 * GameWorldScreen.animations are found by owner entity id and are attached, flagged or removed as
 * events arrive. For the local player, a received set of frame images is shown one at a time, and
 * each choice is stored as one byte. update, onKeyPressed and moveBy feed recordInput only while
 * the local actor is flexible and not pinned, and onHide records a default entry once the
 * per-frame delay runs out. When every frame has an entry, the bytes are sent through PacketSender
 * and the actor is pinned.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class GameScreen2 extends GameScreen3 {
    private MenuItem menuPanel;
    /**
     * Milliseconds allowed per frame before onHide records a default entry. When it equals
     * constants[21], paint draws no frame, no floating text is shown and the first entry is
     * recorded at once.
     */
    private short delay;
    private int clampY;
    /**
     * Ints unpacked from encodedText1 by initConstants. Most literals in this class are entries of
     * this table, so the static block must fill it before any instance field initializer reads it.
     */
    private static int[] constants;
    public TileSheet textBox;
    private static String encodedText1;
    private MenuItem actionPanel;
    /**
     * Holds one image per received frame and is sized to match frameData, so frameIndex indexes
     * both arrays.
     */
    private Image[] frames;
    /**
     * The local player's actor; assignActor replaces it when it rebuilds the actor owned by
     * GameMidlet.player.
     */
    private Actor player = new Actor();
    private static int guard;
    /**
     * Index of the frame now waiting for input; once it reaches frameData.length the sequence is
     * complete.
     */
    private int frameIndex = constants[3];
    /**
     * Vertical position in cells; paint multiplies it by ScreenBase.cellSize to get pixels.
     */
    private int frameRow;
    private int mode2;
    private static GameScreen2 instance;
    private MenuItem mainPanel = new MenuItem(StringTable.mainMenuLabel, constants[3]);
    private int frameX;
    /**
     * Lowered by onHide while the player's state equals constants[0]. When it drops below zero it
     * is reset and the actor's side is switched.
     */
    private int countdown;
    public javax.microedition.lcdui.Image image;
    private static String encodedText2;
    /**
     * frameData[i] is the input byte recorded while frames[i] was on screen; the whole array is
     * sent once it is full.
     */
    private byte[] frameData;
    private int clampX;
    /**
     * Time of the last recorded input or frame setup, used by onHide for the timeout and by paint
     * for the highlight colour.
     */
    private long lastFrameTime;

    public GameScreen2() {
        this.menuPanel = new MenuItem(StringTable.menuLabel, constants[4]);
        this.actionPanel = new MenuItem(StringTable.actionLabel, constants[0]);
        this.backScreen = this.mainPanel;
        // The image and the TileSheet are read between open and release, so both loads must stay
        // inside that bracket.
        PackedResources.open(StringTable.imagePackName);
        this.image = PackedResources.getImage(encodedText2);
        this.textBox = TileSheet.load("", constants[5] * ScreenBase.cellSize, constants[5] * ScreenBase.cellSize);
        PackedResources.release();
        this.mode2 = constants[6];
    }

    /**
     * Adds an animation actor for a world entity only when the entity's state is constants[0] or
     * constants[1]; other states, and unknown ids, do nothing.
     */
    public static void spawnActor(final int entityId, final int team) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n3 = GameScreen2.guard;
        }
        Actor3 entity;
        if ((entity = WorldMap.findEntityById(entityId)) != null && (((Sprite) entity).state == constants[0] || ((Sprite) entity).state == constants[1])) {
            final Actor actor = new Actor();
            GameWorldScreen.animations.addElement(actor);
            actor.attach(entity);
            actor.advanceStage();
            // The last point sits at a fixed offset from the entity plus a random term from
            // MathUtil.randomInt, so each spawn lands at a slightly different x.
            actor.points[actor.pointCount - constants[4]].x = entity.posX + constants[10] + (ScreenBase.cellSize - constants[4]) * constants[27] + MathUtil.randomInt(constants[28]);
            actor.points[actor.pointCount - constants[4]].y = ((Drawable) entity).posY;
            actor.settled = constants[4];
            actor.animTimer = constants[21];
            actor.selectSide(constants[4]);
            // The team value picks the extra flags: one value only makes the actor flexible,
            // another also pins it and sets its rest length, and any other value leaves both flags
            // untouched.
            if (team == constants[0]) {
                actor.flexible = constants[4] != 0;
            } else if (team == constants[19]) {
                actor.flexible = constants[4] != 0;
                actor.pinned = constants[4] != 0;
                actor.restLength = constants[0];
            }
        }
    }

    /**
     * Drops the entity's actor from the animation list. For the local player it first resets the
     * panels and input, and leaves backScreen null when an actor exists while AutoPlayer is
     * recovering.
     */
    public final void removeActor(final int entityId) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        final Actor actorById = findActor(entityId);
        if (entityId == GameMidlet.player.id) {
            this.backScreen = this.mainPanel;
            this.nextScreen = this.actionPanel;
            Game.resetInput();
            if (actorById != null && AutoPlayer.isRecovering()) {
                this.backScreen = null;
            }
        }
        if (actorById != null) {
            GameWorldScreen.animations.removeElement(actorById);
        }
    }

    /**
     * While the sequence is running, at most one input is recorded per update; the key checks run
     * in a fixed order, and the first key found down wins.
     */
    @Override
    public final void update() {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        if (this.player.flexible && !this.player.pinned) {
            if (Game.isKeyDown(constants[0])) {
                this.recordInput(constants[0]);
            } else if (Game.isKeyDown(constants[9])) {
                this.recordInput(constants[4]);
            } else if (Game.isKeyDown(constants[18])) {
                this.recordInput(constants[19]);
            } else if (Game.isKeyDown(constants[20])) {
                this.recordInput(constants[9]);
            }
        }
        super.update();
    }

    /**
     * Creates the screen on first call and returns that same object afterwards.
     */
    public static GameScreen2 getInstance() {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        if (GameScreen2.instance == null) {
            return GameScreen2.instance = new GameScreen2();
        }
        return GameScreen2.instance;
    }

    /**
     * During the sequence only the MIDP key codes for numeric keys 2, 4, 6 and 8 are kept, as
     * flags in Game.keyStates offset by constants[17]; other keys are dropped. Outside the
     * sequence every key goes to the world screen.
     */
    @Override
    public final void onKeyPressed(final int key) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        if (this.player.flexible && !this.player.pinned) {
            switch (key) {
                case 50:
                case 52:
                case 54:
                case 56: {
                    Game.keyStates[key - constants[17]] = constants[4] != 0;
                    break;
                }
            }
        } else {
            GameWorldScreen.getInstance().onKeyPressed(key);
        }
    }

    /**
     * Records an input that does not come from a key, under the same flexible-and-not-pinned
     * condition as update.
     */
    public final void moveBy(final int input) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        if (this.player.flexible && !this.player.pinned) {
            this.recordInput(input);
        }
    }

    /**
     * Scans linearly and returns the first actor whose owner has the id, or null. Every element of
     * the list is cast to Actor.
     */
    public static Actor findActor(final int entityId) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        for (int i = constants[3]; i < GameWorldScreen.animations.size(); ++i) {
            final Actor actor;
            if ((actor = (Actor) GameWorldScreen.animations.elementAt(i)).owner.id == entityId) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Starts a sequence for an entity's actor. It returns early if the actor is missing, its
     * settled value is zero, its owner's state is not constants[0] or constants[1], or it is
     * already flexible, so a second batch is ignored while one is running.
     */
    public final void onFramesReceived(final int entityId, final int slot, final short delay, final byte[][] imageData) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        final Actor actor;
        if ((actor = findActor(entityId)) == null || actor.settled == 0) {
            return;
        }
        if (((Sprite) actor.owner).state != constants[1] && ((Sprite) actor.owner).state != constants[0]) {
            return;
        }
        if (actor.flexible) {
            return;
        }
        actor.flexible = constants[4] != 0;
        actor.selectSide(constants[3]);
        ((Sprite) actor.owner).state = (byte) constants[0];
        actor.heldItemId = slot;
        if (delay != constants[21]) {
            Game.showFloatingText(StringTable.floatMessage, ((Drawable) actor.owner).posX, ((Drawable) actor.owner).posY - constants[11], constants[21], constants[4], constants[21]);
        }
        // Only the local player gets the images and the buffers; for other entities only the
        // actor's flags and the floating text change.
        if (entityId == GameMidlet.player.id) {
            this.lastFrameTime = System.currentTimeMillis();
            this.frameIndex = constants[3];
            this.countdown = constants[0];
            this.frames = new Image[imageData.length];
            this.frameData = new byte[imageData.length];
            for (int i = constants[3]; i < this.frames.length; ++i) {
                this.frames[i] = MathUtil.createImage(imageData[i]);
            }
            this.delay = delay;
            // The frame is placed at a render point near the end of the player's point list,
            // shifted up by constants[26] rows.
            this.frameX = this.player.renderPoints[this.player.pointCount - constants[0]].x;
            this.frameRow = this.player.renderPoints[this.player.pointCount - constants[0]].y - constants[26];
            if (delay == constants[21]) {
                this.recordInput(constants[3]);
            }
            // With a real delay the raw image data also goes to AutoPlayer; with the sentinel
            // delay an entry is recorded at once instead.
            if (delay != constants[21]) {
                AutoPlayer.setPendingData(imageData);
            }
        }
    }

    /**
     * Ends an actor's turn. If the owner's state has left constants[0] or constants[1], the actor
     * is only removed. Otherwise the actor is pinned with the given slot, and for the local player
     * control passes either to AutoPlayer or to menuPanel.
     */
    public final void toggleActor(final int entityId, final int slot) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        final Actor actorById;
        if ((actorById = findActor(entityId)) != null) {
            if (((Sprite) actorById.owner).state != constants[0] && ((Sprite) actorById.owner).state != constants[1]) {
                GameWorldScreen.animations.removeElement(actorById);
                return;
            }
            // A negative slot shows the cancel text, except for the local player while an
            // AutoPlayer exists.
            if (slot < 0 && (actorById.owner.id != GameMidlet.player.id || AutoPlayer.getInstance() == null)) {
                Game.showFloatingText(StringTable.cancelMessage, ((Drawable) actorById.owner).posX, ((Drawable) actorById.owner).posY - constants[11], constants[21], constants[4], constants[21]);
            }
            actorById.heldItemId = slot;
            actorById.pinned = constants[4] != 0;
            actorById.selectSide(constants[3]);
            if (actorById.owner.id == GameMidlet.player.id) {
                Game.resetInput();
                if (AutoPlayer.getInstance() != null) {
                    this.nextScreen = null;
                    AutoPlayer.setActive(constants[4] != 0);
                } else {
                    this.nextScreen = this.menuPanel;
                }
            }
        } else if (entityId == GameMidlet.player.id && AutoPlayer.getInstance() != null) {
            this.retreatPlayer();
            AutoPlayer.setActive(constants[3] != 0);
        }
    }

    /**
     * Serves as the periodic timeout check as well as forwarding the hide to the world screen.
     */
    @Override
    public final void onHide() {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        GameWorldScreen.getInstance().onHide();
        if (this.player.flexible && !this.player.pinned) {
            // Example: with delay 1000 and the last entry at t=0, a call at t=1200 records
            // constants[3] as the default entry; recordInput then resets lastFrameTime, so the
            // next frame gets its own full delay.
            if (this.frameData != null && this.frameIndex < this.frameData.length && System.currentTimeMillis() - this.lastFrameTime > this.delay) {
                this.recordInput(constants[3]);
            }
            if (((Sprite) GameMidlet.player).state == constants[0]) {
                this.countdown -= constants[4];
                if (this.countdown < 0) {
                    this.countdown = constants[3];
                    this.player.selectSide(constants[4]);
                }
            }
        }
    }

    /**
     * On success the player is reset and this screen is shown again with the camera offset to half
     * the screen height divided by constants[19]; on failure the message is shown with this screen
     * as its parent.
     */
    public final void onResult(final boolean success, final String message) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        if (success) {
            this.player.resetState();
            this.backScreen = this.mainPanel;
            this.show();
            Camera.setFollowOffset(Game.screenHeight / constants[19]);
            Game.resetInput();
        } else {
            Game.showMessage(message, constants[3], this);
        }
    }

    /**
     * Must run before initConstants, which reads encodedText1.
     */
    private static void initEncodedTexts() {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        GameScreen2.encodedText2 = decodeString10(new byte[] {});
        GameScreen2.encodedText1 = decodeString10(new byte[] {});
    }

    /**
     * Command 0 calls connect with a type byte and then disconnect, writing nothing between them,
     * and clears backScreen; commands 1 and 2 send a ping, and 2 also pulls the player back. Other
     * values are ignored.
     */
    @Override
    public final void onCommand(final int command, final int value) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n3 = GameScreen2.guard;
        }
        switch (command) {
            case 0: {
                if (((Sprite) GameMidlet.player).state != constants[0] && ((Sprite) GameMidlet.player).state != constants[1]) {
                    GameWorldScreen.getInstance().show();
                }
                final PacketSender instance;
                (instance = PacketSender.getInstance()).connect((byte) constants[2]);
                instance.disconnect();
                Game.flushInput();
                this.backScreen = null;
                break;
            }
            case 1: {
                PacketSender.getInstance().sendPing();
                Game.flushInput();
                break;
            }
            case 2: {
                this.retreatPlayer();
                PacketSender.getInstance().sendPing();
                break;
            }
        }
    }

    /**
     * Moves the player away horizontally by constants[7], leftward when previousState is 0 and
     * rightward otherwise, and up by constants[8]. It then detaches the local actor and returns to
     * the world screen; enterPlacement chooses previousState.
     */
    private void retreatPlayer() {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        GameMidlet.player.resetVelocity();
        if (((Sprite) GameMidlet.player).previousState == 0) {
            GameMidlet.player.posX -= constants[7];
        } else {
            GameMidlet.player.posX += constants[7];
        }
        ((Drawable) GameMidlet.player).posY -= constants[8];
        Camera.setFollowOffset(Game.screenHeight / constants[8]);
        GameWorldScreen.animations.removeElement(this.player);
        GameWorldScreen.getInstance().show();
    }

    /**
     * List commands are ignored by this screen.
     */
    @Override
    public final void onListCommand(final int command, final int value) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n3 = GameScreen2.guard;
        }
    }

    /**
     * The world is always drawn first and the base screen last. The current frame appears only
     * with no AutoPlayer, an active sequence and a real delay.
     */
    @Override
    public final void paint(final Graphics graphics) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        GameWorldScreen.getInstance().drawContent(graphics);
        if (AutoPlayer.getInstance() == null) {
            if (this.player.flexible && !this.player.pinned) {
                if (this.delay != constants[21]) {
                    Game.drawHud(graphics);
                    graphics.translate(-Camera.getInstance().cameraX, -Camera.getInstance().cameraY);
                    graphics.setColor(constants[22]);
                    if (this.frames != null && this.frameIndex < this.frames.length) {
                        // The box behind the frame uses one colour during the first 50 ms after an
                        // entry and another afterwards.
                        if (System.currentTimeMillis() - this.lastFrameTime > 50L) {
                            graphics.setColor(constants[23]);
                        } else {
                            graphics.setColor(constants[24]);
                        }
                        graphics.fillRoundRect(this.frameX - constants[4], this.frameRow * ScreenBase.cellSize - constants[4], this.frames[this.frameIndex].getWidth() + constants[0], this.frames[this.frameIndex].getHeight() + constants[0], constants[25], constants[25]);
                        graphics.drawImage(this.frames[this.frameIndex], this.frameX, this.frameRow * ScreenBase.cellSize, constants[3]);
                    }
                }
            }
        }
        super.paint(graphics);
    }

    /**
     * Looks for the entity in the world first, then in ItemListScreen3.items. That loop does not
     * stop on a match, so the last item with the id wins.
     */
    public final void openDialog(final int entityId, final byte title, final byte percent, final int count, final short iconId) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n4 = GameScreen2.guard;
        }
        Actor3 actor3 = WorldMap.findEntityById(entityId);
        if (actor3 == null && ItemListScreen3.items != null) {
            for (int i = constants[3]; i < ItemListScreen3.items.size(); ++i) {
                final Actor3 actor4;
                if ((actor4 = (Actor3) ItemListScreen3.items.elementAt(i)).id == entityId) {
                    actor3 = actor4;
                }
            }
        }
        // Builds a one-tab Behavior screen holding a single SummaryPanel with the confirm prompt.
        // Input is reset even when no entity is found.
        if (actor3 != null) {
            final Vector vector = new Vector<SummaryPanel>();
            vector.addElement(new SummaryPanel(this, null, constants[3], actor3, title, percent, count, iconId));
            final Behavior behavior = Behavior.getInstance();
            final String[] prompts = new String[constants[4]];
            prompts[constants[3]] = StringTable.confirmPrompt;
            behavior.setTabs(prompts, new Vector[constants[4]], vector);
            Behavior.getInstance().show();
        }
        Game.resetInput();
    }

    public final boolean enterPlacement(final int x, final int y) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n3 = GameScreen2.guard;
        }
        final int screenWidth = Game.screenWidth;
        // Example: a width of 240 with constants[9] equal to 4 gives 180, which is then capped to
        // constants[10] cells from the right edge.
        this.clampX = screenWidth - screenWidth / constants[9];
        if (this.clampX > Game.screenWidth - constants[10] * ScreenBase.cellSize) {
            this.clampX = Game.screenWidth - constants[10] * ScreenBase.cellSize;
        }
        this.clampY = constants[11];
        if (this.clampY < ((Game.screenHeight - WorldMap.mapWidth * constants[12]) / constants[0] + constants[13] * ScreenBase.cellSize)) {
            this.clampY = ((Game.screenHeight - WorldMap.mapWidth * constants[12]) / constants[0] + constants[13] * ScreenBase.cellSize);
        }
        this.frameIndex = constants[3];
        final int tileIndexAt = WorldMap.tileIndexAt(x, y);
        // The tile checked sits constants[4] past the target's index. Three tile values set
        // previousState to 0 and mirror clampY to the other side of the screen; any other tile
        // restores Sprite.defaultState.
        if (WorldMap.cellTiles[tileIndexAt + constants[4]] == constants[14] || WorldMap.cellTiles[tileIndexAt + constants[4]] == constants[15] || WorldMap.cellTiles[tileIndexAt + constants[4]] == constants[1]) {
            ((Sprite) GameMidlet.player).previousState = (byte) constants[3];
            this.clampY = Game.screenHeight - this.clampY;
        } else {
            ((Sprite) GameMidlet.player).previousState = Sprite.defaultState;
        }
        GameMidlet.player.setTarget(x, y);
        final PacketSender instance;
        (instance = PacketSender.getInstance()).connect((byte) constants[16]);
        instance.disconnect();
        Game.flushInput();
        this.nextScreen = this.actionPanel;
        Game.repaintAll();
        return constants[4] != 0;
    }

    /**
     * Rebuilds the actor for an entity, dropping any existing one first. If the owner's state is
     * not constants[0], the actor gets only the owner reference, and actors of other players are
     * marked retracting; otherwise attach is called.
     */
    public final void assignActor(final int entityId) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        final Actor3 actor3;
        if ((actor3 = WorldMap.findEntityById(entityId)) != null) {
            final Actor actorById;
            if ((actorById = findActor(actor3.id)) != null) {
                GameWorldScreen.animations.removeElement(actorById);
            }
            Actor player = new Actor();
            if (actor3.id == GameMidlet.player.id) {
                Game.resetInput();
                this.player = player;
            } else {
                player = new Actor();
            }
            GameWorldScreen.animations.addElement(player);
            if (((Sprite) actor3).state != constants[0]) {
                player.owner = actor3;
                if (actor3.id != GameMidlet.player.id) {
                    player.retracting = constants[4] != 0;
                }
            } else {
                player.attach(actor3);
            }
        }
    }

    // Decodes an obfuscated UTF-8 string; the last two bytes hold a checksum, "" is returned on mismatch
    private static String decodeString10(final byte[] array) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        final int n;
        // The last two bytes are the checksum and are not decoded, so the input must hold at least
        // two bytes.
        final byte[] array2 = new byte[n = array.length - 2];
        final byte[] key = {};
        for (int i = 0; i < n; ++i) {
            // Each byte is XORed with the low byte of i*13 and with one key byte, then reduced by
            // another key byte, modulo 256. Both key indices are masked to 0..15.
            array2[i] = (byte)((((array[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[i * 7 + 3 & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int n2 = 0;
        for (int j = 0; j < n; ++j) {
            // Rolling hash kept to 16 bits: for decoded bytes 65 and 66 it gives 65, then 65*31+66
            // = 2081.
            n2 = n2 * 31 + (array2[j] & 0xFF) & 0xFFFF;
        }
        // Compared with the two trailing bytes read big-endian.
        if (n2 != ((array[n] & 0xFF) << 8 | (array[n + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(array2, 0, n, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    /**
     * Only command 0 acts on release, pulling the player back.
     */
    @Override
    public final void onKeyReleased(final int command) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        switch (command) {
            case 0: {
                this.retreatPlayer();
                break;
            }
        }
    }

    // Packs every four chars of encodedText1 into one int
    private static void initConstants() {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n = GameScreen2.guard;
        }
        final String encodedText1;
        GameScreen2.constants = new int[(encodedText1 = GameScreen2.encodedText1).length() / 4];
        for (int i = 0; i < GameScreen2.constants.length; ++i) {
            // Each char is shifted into one byte lane, first char highest: chars 0, 0, 1, 2 give
            // 258. Chars above 0xFF overlap the neighbouring lanes, and chars left over past a
            // multiple of four are dropped.
            GameScreen2.constants[i] = (encodedText1.charAt(i * 4) << 24 | encodedText1.charAt(i * 4 + 1) << 16 | encodedText1.charAt(i * 4 + 2) << 8 | encodedText1.charAt(i * 4 + 3));
        }
    }

    static {
        initEncodedTexts();
        initConstants();
    }

    /**
     * Expects frameData from onFramesReceived. The write is skipped when frameIndex is out of
     * range, but the index still advances.
     */
    private void recordInput(final int input) {
        if (GameScreen2.guard != GameScreen2.guard) {
            final int n2 = GameScreen2.guard;
        }
        this.lastFrameTime = System.currentTimeMillis();
        if (this.frameIndex < this.frameData.length) {
            this.frameData[this.frameIndex] = (byte) input;
        }
        this.frameIndex += constants[4];
        // While the player's state is not constants[0], each entry switches the side and restarts
        // the countdown that onHide counts down.
        if (((Sprite) GameMidlet.player).state != constants[0]) {
            this.player.selectSide(constants[3]);
            this.countdown = constants[0];
        }
        // With three frames, the third call reaches the length: the actor is pinned, which stops
        // all further recording paths, and the full byte array is sent.
        if (this.frameIndex >= this.frameData.length) {
            this.player.selectSide(constants[3]);
            this.player.pinned = constants[4] != 0;
            PacketSender.getInstance().sendBytes(constants[4] != 0, this.frameData);
            Game.flushInput();
        }
    }
}

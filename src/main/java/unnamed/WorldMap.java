/*
 * Holds the current map as static grids: cellTiles gives each cell's tile from tileSheet and
 * cellFlags gives its action code, both row-major with mapWidth columns and mapRows rows.
 * loadLevel picks day or night from the clock, builds the background strip and tile sheet, reads
 * the level record, and hands the bytes to loadLevelCells. loadLevelCells turns them into tiles,
 * flags, effects, labels and spawn points, then places the player at the entry. Each frame,
 * updateWorld advances the camera, entities and effect emitters; renderWorld and paintTiles draw
 * the background and tiles, and paintEntities merges three y-sorted lists. Pointer input goes
 * through updateScroll for dragging and tapping and through handleTileAction for the code under a
 * point. Every number comes from intConstants, so the static initializer must build that table
 * before anything else runs.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class WorldMap {

    /**
     * Cursor into effectsList during paintEntities' merge. It is reset to zero at the start of
     * each paint and advanced by one each time an effect is drawn.
     */
    private int rowsDrawn;

    /**
     * Number of map rows. loadLevel sets it from the level index when a record is found, and
     * loadLevelCells divides the record length by it to get mapWidth.
     */
    public static short mapRows;

    /**
     * Every numeric constant the class uses. initIntTable unpacks it from intTableSource, and it
     * is read through fixed indices everywhere else.
     */
    private static int[] intConstants;

    /**
     * Name of the packed resource that openRecordData opens to find a level's raw tile bytes.
     */
    private static String recordStoreName;

    /**
     * The effectsList element paintEntities is currently comparing, or null once that list is used
     * up.
     */
    private Drawable currentXItem;

    /**
     * Two fill colours indexed by isNight. loadLevel copies the current one into backColor and
     * also uses it for the sky band of the composed ground image.
     */
    private static int[] timeOfDayColorTable;

    /**
     * Cursor into entityList during paintEntities' merge. It restarts at zero on each paint.
     */
    private int yDrawIndex;

    /**
     * Camera x at the moment the pointer went down. updateScroll adds the drag distance to it, so
     * the map follows the finger from where the drag began.
     */
    private static int cameraOriginX;

    /**
     * Camera y at the moment the pointer went down. It is paired with cameraOriginX.
     */
    private static int cameraOriginY;

    /**
     * Player y saved when a tile with code 108 or 109 is tapped, just before the request is sent.
     */
    public static int spawnY;

    /**
     * Sliding sprite that handleTileAction (code -1) and loadLevelCells (tile 139) start.
     * updateWorld and paintEntities drive it only while SlidingSprite.active is set.
     */
    private static SlidingSprite effectPlayer;

    /**
     * Target y handed to enterWarp, kept for use once the warp completes.
     */
    public static int warpTargetY;

    /**
     * Sheet the map cells are drawn from; its cell size is cellSizeValue * ScreenBase.cellSize.
     * loadLevel rebuilds it when the time of day changes or it is still null, and setTilesetData
     * replaces it outright.
     */
    public static TileSheet tileSheet;

    /**
     * Row passed to shadowSheet when drawing the tap marker. Both the marker's animation and its
     * drawing are skipped while it equals intConstants[17].
     */
    public static int overlayTileId;

    /**
     * Background variant the current groundImage was composed for. loadLevel rebuilds the image
     * only when the new level wants another variant or the time of day changed; rebuildLevel sets
     * it to intConstants[17] to force the next rebuild.
     */
    private static int tileVariantDefault;

    /**
     * Menu entry created by the constructor with a ShutdownAction bound to this map. loadLevel
     * resets its text on every level change.
     */
    public static MenuItem viewPanel;

    /**
     * Effect drawables (icons, markers, labels, sprite copies) kept in ascending posY order so
     * paintEntities can merge them. clearTransientLists empties it on each level change.
     */
    public static Vector effectsList;

    /**
     * Player x saved when a tile with code 108 or 109 is tapped.
     */
    public static int spawnX;

    /**
     * Cursor into foregroundList during paintEntities' merge.
     */
    private int zDrawIndex;

    /**
     * Label text addEdgeHint uses instead of StringTable.exitLabel when its kind argument equals
     * intConstants[7].
     */
    private static String altSoundName;

    /**
     * Tile index of each cell, at row * mapWidth + column. paintTiles splits each value into a
     * sheet row and column and skips cells holding intConstants[17].
     */
    public static short[] cellTiles;

    private static int guardValue;

    /**
     * Sheet for the animated marker drawn where the player tapped. It is created only on pointer
     * devices, with frame sizes that depend on Game.inputMode.
     */
    private static TileSheet shadowSheet;

    public static Image backgroundImage;

    /**
     * Mode the map was loaded in. While it differs from intConstants[17], addTileEffect and
     * addSpriteEffect add nothing, and the entry search in loadLevelCells looks for lastWarpId
     * instead of the previous level.
     */
    public static int stateCode;

    /**
     * StatusEffects spawned by layer-2 emitters. The list is created on first use and painted by
     * paintTiles under the map tiles.
     */
    public static Vector projectileList;

    /**
     * Index of the current level, kept as the level number minus intConstants[7]. loadLevel
     * assigns it only after loadLevelCells returns, so code inside loadLevelCells that reads it
     * sees the previous level.
     */
    public static int levelId;

    /**
     * The foregroundList element paintEntities is currently comparing, cast to Level.
     */
    private Level currentZItem;

    /**
     * Action or collision code of each cell, indexed like cellTiles. tileCodeAt reads it for taps,
     * and the entry search matches it against the level the player came from.
     */
    public static short[] cellFlags;

    /**
     * Resource path that loadLevel completes with the isNight digit to pick the day or night
     * tileset bytes.
     */
    private static String tilesetPrefix;

    /**
     * Label given to the keeper actor that loadLevelCells creates on the level with index
     * intConstants[50].
     */
    private static String spawnLabel;

    /**
     * Size of one map cell in map units. loadLevel sets it to intConstants[1] for ordinary
     * tilesets and to intConstants[27] for the fallback sheet. Every cell-to-pixel conversion and
     * every tap lookup divides or multiplies by it.
     */
    public static int cellSizeValue;

    /**
     * GameTable emitters that updateWorld ticks each frame. Each one spawns a StatusEffect every
     * interval frames into one of four lists chosen by its layer.
     */
    public static Vector topEffectList;

    /**
     * Random value chosen in the constructor; rain drops are spawned only while it is nonzero.
     */
    private static int weatherEnabled;

    /**
     * Text printed in front of the level index after each load.
     */
    private static String debugLogPrefix;

    /**
     * Small images that drift left across the background. They are null when isNight equals
     * intConstants[7], which also stops them from being updated or drawn.
     */
    private Point3[] sparkPositions;

    /**
     * Decorations drawn behind the tiles with parallax; buildLayers sets it. Each point carries x,
     * y, the image id in z and a parallax step in height.
     */
    public static Vector decorationList;

    /**
     * Order counter shared by tiles 145 and 163 in loadLevelCells, so cells of both kinds count as
     * one group for addEdgeHint. It is reset at the start of each call.
     */
    private static byte stepCounter;

    /**
     * Composed background strip. When it is null, paintTiles fills the screen with one colour and
     * skips decorations, rain, drifting images and projectiles.
     */
    public static Image groundImage;

    /**
     * Value of isNight the current tileSheet was built for. It is set to intConstants[17] when a
     * fixed sheet is loaded or a reload must be forced, so the next loadLevel rebuilds the sheet.
     */
    public static int loadedTimeOfDay;

    /**
     * Source string for intConstants; each int is packed in four chars.
     */
    private static String intTableSource;

    /**
     * Path of the tile sheet used for the level index intConstants[49]. That sheet also switches
     * cellSizeValue to intConstants[27].
     */
    private static String fallbackImagePath;

    /**
     * StatusEffects from layer-3 emitters. paintFrontEffects draws them apart from the map, so
     * they can be painted above everything else.
     */
    public static Vector topEffectList2;

    /**
     * MapSprite sources whose footprints spawnBuildEffects stamps into cellFlags and whose
     * pixel-positioned copies it adds as effects.
     */
    public static Vector spawnSources;

    /**
     * The entityList element paintEntities is currently comparing.
     */
    private Drawable currentYItem;

    /**
     * Path of the palette bytes that loadLevel combines with the tileset bytes through
     * MathUtil.createImageFromParts.
     */
    private static String tilesetPalettePath;

    /**
     * Active weather kind, with intConstants[17] meaning none. Rain drops are spawned only while
     * it is none, and particle systems only while it is set.
     */
    public static byte weatherType;

    /**
     * Number of map columns, derived from the record length divided by mapRows. Every cell index
     * divides or takes the remainder by it.
     */
    public static short mapWidth;

    /**
     * True from pointer press to pointer release. While it is set, updateScroll moves the camera
     * with the drag.
     */
    private boolean followCamera;

    /**
     * FrameData definitions that findFrameDataById searches by their extentX value.
     */
    public static Vector spriteDefList;

    /**
     * Fill colour behind the ground image for the current time of day.
     */
    public static int backColor;

    /**
     * Background variant for each level index. Entries equal to intConstants[17] mean the level
     * has no background strip; entries the static initializer leaves unset stay zero.
     */
    public static byte[] tileTransitions;

    /**
     * Frame counter that climbs to intConstants[14] and restarts. paintEntities divides it by
     * intConstants[16] to bob the target arrow.
     */
    private static int animFrameTimer;

    /**
     * Warp code the player last tapped. loadLevelCells copies it into lastWarpId once the new map
     * is built.
     */
    public static int pendingWarpId;

    /**
     * Point where the player last tapped, in map coordinates. Its z field is the frame counter of
     * the tap marker. It exists only on pointer devices.
     */
    public static Point3 sparkPlayer;

    /**
     * Image name of the arrow drawn over the targeted entity.
     */
    private static String assetGroupName;

    /**
     * Path of the tile sheet used for the level index intConstants[50].
     */
    private static String overlayImagePath;

    /**
     * Time of day chosen in loadLevel from the hour. It indexes timeOfDayColorTable and is
     * appended as a digit to background and tileset resource names.
     */
    public static byte isNight;

    /**
     * Actors, wanderers and layer-0 effects kept in ascending posY order; updateWorld updates and
     * re-sorts it every frame. The first match in a linear scan wins in findWanderer,
     * findEntityById and target selection.
     */
    public static Vector entityList;

    /**
     * Rain drops as Point3: x and y on the map, z a colour index into colorPalette.
     */
    private static Vector rainDropList;

    /**
     * Warp code the current map was entered through. When stateCode is not the default,
     * loadLevelCells places the player at the cell carrying this code.
     */
    public static int lastWarpId;

    /**
     * Rain colours, indexed by each drop's z; its length is intConstants[15], the same bound
     * spawnWeatherDrops passes for z.
     */
    private static int[] colorPalette;

    /**
     * Entity the target arrow marks. updateWorld picks it and drops it again by distance;
     * selectNextTarget cycles it; removeMapObject(Drawable) clears it.
     */
    public static Drawable targetEntity;

    /**
     * Targeting distance in cells. For entities whose alpha equals intConstants[18] it is shifted
     * left by intConstants[7] before comparing.
     */
    private static int aggroRange;

    /**
     * Level drawables kept in ascending posY order and merged last on ties by paintEntities.
     */
    public static Vector foregroundList;

    /**
     * Image name for shadowSheet.
     */
    private static String playerSpriteName;

    /**
     * Target x handed to enterWarp.
     */
    public static int warpTargetX;

    static {
        // initStrings must run first: initIntTable reads intTableSource, which initStrings sets,
        // and every following line indexes intConstants.
        initStrings();
        initIntTable();
        levelId = intConstants[17];
        // Table of background variants indexed by level index. Only the listed indices get a
        // variant; every other entry keeps the default zero.
        byte[] transitions = new byte[intConstants[87]];
        transitions[intConstants[6]] = (byte) intConstants[7];
        transitions[intConstants[7]] = (byte) intConstants[7];
        transitions[intConstants[16]] = (byte) intConstants[7];
        transitions[intConstants[0]] = (byte) intConstants[7];
        transitions[intConstants[15]] = (byte) intConstants[7];
        transitions[intConstants[25]] = (byte) intConstants[7];
        transitions[intConstants[14]] = (byte) intConstants[7];
        transitions[intConstants[18]] = (byte) intConstants[7];
        transitions[intConstants[26]] = (byte) intConstants[7];
        transitions[intConstants[34]] = (byte) intConstants[6];
        transitions[intConstants[9]] = (byte) intConstants[6];
        transitions[intConstants[5]] = (byte) intConstants[7];
        transitions[intConstants[27]] = (byte) intConstants[0];
        transitions[intConstants[30]] = (byte) intConstants[0];
        transitions[intConstants[28]] = (byte) intConstants[0];
        transitions[intConstants[3]] = (byte) intConstants[0];
        transitions[intConstants[29]] = (byte) intConstants[0];
        transitions[intConstants[43]] = (byte) intConstants[16];
        transitions[intConstants[44]] = (byte) intConstants[17];
        transitions[intConstants[50]] = (byte) intConstants[17];
        transitions[intConstants[8]] = (byte) intConstants[17];
        transitions[intConstants[2]] = (byte) intConstants[6];
        transitions[intConstants[163]] = (byte) intConstants[6];
        transitions[intConstants[74]] = (byte) intConstants[6];
        transitions[intConstants[1]] = (byte) intConstants[16];
        transitions[intConstants[31]] = (byte) intConstants[16];
        // Published only after it is filled, so code reading tileTransitions never sees a partly
        // built table.
        tileTransitions = transitions;
        cellSizeValue = intConstants[1];
        isNight = (byte) intConstants[6];
        weatherType = (byte) intConstants[17];
        effectsList = new Vector();
        entityList = new Vector();
        foregroundList = new Vector();
        weatherEnabled = intConstants[6];
        rainDropList = new Vector();
        // Rain colours, one per value that spawnWeatherDrops can put into a drop's z.
        int[] colors = new int[intConstants[15]];
        colors[intConstants[6]] = intConstants[164];
        colors[intConstants[7]] = intConstants[165];
        colors[intConstants[16]] = intConstants[166];
        colors[intConstants[0]] = intConstants[167];
        colorPalette = colors;
        // Day and night fill colours, with slots indexed by isNight.
        int[] timeColors = new int[intConstants[16]];
        timeColors[intConstants[6]] = intConstants[168];
        timeColors[intConstants[7]] = intConstants[2];
        timeOfDayColorTable = timeColors;
        loadedTimeOfDay = intConstants[17];
        tileVariantDefault = intConstants[17];
        stateCode = intConstants[17];
        effectPlayer = new SlidingSprite();
        overlayTileId = intConstants[17];
        aggroRange = intConstants[0];
        spawnX = intConstants[17];
        spawnY = intConstants[17];
        animFrameTimer = intConstants[6];
        lastWarpId = intConstants[6];
        pendingWarpId = intConstants[17];
        warpTargetX = intConstants[17];
        warpTargetY = intConstants[17];
    }

    /**
     * Builds the world's menu entry, rolls whether rain may appear, and loads the images this
     * class keeps from the world resource pack. The pack stays open only between open and release,
     * so every getImage call has to sit between those two calls.
     */
    public WorldMap() {
        viewPanel = new MenuItem(StringTable.worldMenuText, new ShutdownAction(this));
        // Rolled once per WorldMap; spawnWeatherDrops adds rain only while the result is nonzero.
        weatherEnabled = MathUtil.randomInt(intConstants[0]);
        cellSizeValue = intConstants[1];
        PackedResources.open(StringTable.worldResources);
        GameWorldScreen.targetArrow = PackedResources.getImage(assetGroupName);
        backgroundImage = PackedResources.getImage("");
        // The tap marker exists only on pointer devices. Its frame size, scaled by
        // ScreenBase.cellSize, depends on the input mode.
        if (Game.hasPointer) {
            if (Game.inputMode == 0) {
                shadowSheet = new TileSheet(PackedResources.getImage(playerSpriteName),
                        intConstants[2] * ScreenBase.cellSize, intConstants[3] * ScreenBase.cellSize);
            } else {
                shadowSheet = new TileSheet(PackedResources.getImage(playerSpriteName),
                        intConstants[4] * ScreenBase.cellSize, intConstants[5] * ScreenBase.cellSize);
            }
            // Created only here, so updateScroll and the marker code may touch sparkPlayer only
            // under Game.hasPointer or when shadowSheet is set.
            sparkPlayer = new Point3();
        }
        PackedResources.release();
    }

    /**
     * Turns pointer gestures into camera scrolling or a walk order. It does nothing on the
     * Behavior screen, without a pointer, or while a dialog, list or popup is open. A press stores
     * the camera origin and starts following. A drag beyond intConstants[8] in either axis moves
     * the camera target to origin plus drag. A release ends following, and if the pointer moved
     * less than intConstants[9] in both axes, it counts as a tap.
     */
    public final void updateScroll() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (Behavior.getInstance() != Game.currentScreen && Game.hasPointer) {
            if (Game.activeDialog != null || Game.currentList != null || Game.popup != null) {
                return;
            }
            // Gestures count anywhere on the screen, because the checked rectangle runs from the
            // origin over the full screen size.
            if (Game.pointerInside(intConstants[6], intConstants[6], Game.screenWidth, Game.screenHeight)) {
                int dx = Game.dragDistanceX();
                int dy = Game.dragDistanceY();
                if (Game.pointerPressed) {
                    // Clears the press flag so the same press is handled only once, and records
                    // the camera origin that the drag offsets are added to.
                    Game.pointerPressed = intConstants[6] != 0;
                    cameraOriginX = Camera.getInstance().cameraX;
                    cameraOriginY = Camera.getInstance().cameraY;
                    followCamera = intConstants[7] != 0;
                }
                if (followCamera) {
                    if (Game.pointerDragged
                            && (MathUtil.abs(dx) > intConstants[8] || MathUtil.abs(dy) > intConstants[8])) {
                        Camera.getInstance().targetX = cameraOriginX + dx;
                        Camera.getInstance().targetY = cameraOriginY + dy;
                        // The camera is steered through setTargetFromPoint with the game's camera
                        // offsets added back to the raw target.
                        Camera.getInstance().setTargetFromPoint(Camera.getInstance().targetX + Game.cameraOffsetX,
                                Camera.getInstance().targetY + Game.cameraOffsetY);
                        // Recorded in tenths of a second (milliseconds divided by 100), so the
                        // camera knows when it was last moved by hand.
                        Camera.getInstance().lastFollowTime = System.currentTimeMillis() / 100L;
                    }
                    if (Game.pointerReleased) {
                        // The release flag is consumed here, so other handlers in the same frame
                        // do not react to the same release.
                        Game.pointerReleased = intConstants[6] != 0;
                        followCamera = intConstants[6] != 0;
                        // a short tap (not a drag) sends the player to the tapped point
                        if (MathUtil.abs(dx) < intConstants[9] && MathUtil.abs(dy) < intConstants[9]
                                && !GameWorldScreen.inputLocked) {
                            // Converts screen coordinates to map coordinates by adding the camera
                            // position; for example, a tap at (40, 30) with the camera at (200,
                            // 100) targets (240, 130).
                            sparkPlayer.x = Game.pointerX + Camera.getInstance().cameraX;
                            sparkPlayer.y = Game.pointerY + Camera.getInstance().cameraY;
                            // A tap above the map would give a negative y, so it is clamped to the
                            // top edge.
                            if (sparkPlayer.y < 0) {
                                sparkPlayer.y = intConstants[6];
                            }
                            // The reused sparkPlayer point becomes the player's target, and the
                            // same point marks the spot for the tap marker drawn by paintTiles.
                            GameMidlet.player.target = sparkPlayer;
                            GameMidlet.player.chaseTarget();
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds an icon over the run of equal tiles that starts at cell. It sits at the cell's left
     * edge plus measureSameTileRun's offset, and intConstants[15] above the cell's bottom. Nothing
     * is added unless stateCode still equals intConstants[17].
     */
    private static void addTileEffect(int effectId, int cell) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (stateCode == intConstants[17]) {
            TileIcon icon = new TileIcon(effectId, columnToPixel(cell) + measureSameTileRun(cell, cellTiles),
                    rowToPixel(cell) + cellSizeValue - intConstants[15], intConstants[6]);
            effectsList.addElement(icon);
        }
    }

    /**
     * Fills sparkPositions with intConstants[15] points spread across the visible columns. Each x
     * is the camera x plus a random step of intConstants[8], and each y is intConstants[13] minus
     * a random step of intConstants[9]. The array is cleared first, so at the night value
     * intConstants[7] nothing is left to update or draw.
     */
    private void spawnWanderers() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        sparkPositions = null;
        if (isNight != intConstants[7]) {
            sparkPositions = new Point3[intConstants[15]];
            for (int i = intConstants[6]; i < sparkPositions.length; i++) {
                int px = Camera.getInstance().cameraX
                        + MathUtil.randomInt(Game.screenWidth / intConstants[8] + intConstants[25]) * intConstants[8];
                int py = intConstants[13] - MathUtil.randomInt(intConstants[0]) * intConstants[9];
                sparkPositions[i] = new Point3(px, py);
            }
            // MathUtil.reseed runs after the random placement, so later random draws do not follow
            // on from this sequence.
            MathUtil.reseed();
        }
    }

    /**
     * Linear search for the wanderer wrapping the actor with this id. Entities whose alpha equals
     * intConstants[15] are treated as Wanderer and matched through target2.id. It returns the
     * first match or null.
     */
    public static Wanderer findWanderer(int id) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int i = intConstants[6]; i < entityList.size(); i++) {
            Drawable drawable;
            if ((drawable = (Drawable) entityList.elementAt(i)).alpha == intConstants[15]
                    && ((Wanderer) drawable).target2.id == id) {
                return (Wanderer) drawable;
            }
        }
        return null;
    }

    /**
     * Removes an actor and the wanderer that wraps it, found through findWanderer by the actor's
     * id. Vector.removeElement takes only the first equal element, so at most one wrapper goes per
     * call.
     */
    public static void removeMapObject(Actor3 actor) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        entityList.removeElement(actor);
        Wanderer wanderer;
        if ((wanderer = findWanderer(actor.id)) != null) {
            entityList.removeElement(wanderer);
        }
    }

    /**
     * Applies event data for the given level. It stamps the footprint of every ItemStore sprite
     * whose kind matches and adds a pixel-positioned copy of it as an effect. It then marks each
     * session item on this level with intConstants[61] and labels it with the session summary.
     */
    private static void refreshTilesForEvent(int eventId) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int i = intConstants[6]; i < ItemStore.entries.size(); i++) {
            MapSprite sprite;
            if ((sprite = (MapSprite) ItemStore.entries.elementAt(i)).kind == eventId) {
                // The FrameData comes from ItemStore.findCharacterById using the sprite's
                // frameIndex, and stampSpritePattern writes its footprint into cellFlags.
                stampSpritePattern(sprite, ItemStore.findCharacterById((int) sprite.frameIndex));
                // Sprite positions are in cells, so they are multiplied by cellSizeValue to give
                // map units for the drawable copy.
                effectsList.addElement(new MapSprite(sprite.kind, sprite.posX * cellSizeValue,
                        sprite.posY * cellSizeValue, sprite.layer, sprite.frameIndex));
            }
        }
        if (ItemStore.sessions != null) {
            for (int i = intConstants[6]; i < ItemStore.sessions.size(); i++) {
                SessionInfo session = (SessionInfo) ItemStore.sessions.elementAt(i);
                for (int k = intConstants[6]; k < session.items.size(); k++) {
                    Point3 item;
                    if ((item = (Point3) session.items.elementAt(k)).z == eventId) {
                        // The flag is written only when the computed index is inside cellFlags.
                        // The label is added either way.
                        if (item.y * mapWidth + item.x >= 0 && item.y * mapWidth + item.x < cellFlags.length) {
                            cellFlags[item.y * mapWidth + item.x] = (short) intConstants[61];
                        }
                        addLabel(session.summary, item.x * cellSizeValue + cellSizeValue / intConstants[16],
                                item.y * cellSizeValue + cellSizeValue / intConstants[16]);
                    }
                }
            }
        }
    }

    /**
     * True for any warp code (from intConstants[20] up to -1) and for the listed codes.
     * isPassableCode checks the same list plus intConstants[64], [65], [66] and [67].
     */
    public static boolean isWallCode(int code) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (code >= intConstants[20] && code < 0) {
            return intConstants[7] != 0;
        }
        if (code != intConstants[51] && code != intConstants[52] && code != intConstants[53] && code != intConstants[54]
                && code != intConstants[55] && code != intConstants[56] && code != intConstants[57] && code != intConstants[58]
                && code != intConstants[59] && code != intConstants[60] && code != intConstants[61] && code != intConstants[62]
                && code != intConstants[63] && code != intConstants[46] && code != intConstants[32] && code != intConstants[68]
                && code != intConstants[47] && code != intConstants[48] && code != intConstants[69] && code != intConstants[70]
                && code != intConstants[10] && code != intConstants[71] && code != intConstants[72] && code != intConstants[73]
                && code != intConstants[74]) {
            return intConstants[6] != 0;
        }
        return intConstants[7] != 0;
    }

    /**
     * Replaces the rain drops. Drops are made only when isNight is nonzero, weatherEnabled was
     * rolled nonzero and no weather kind is set. The count is random up to a screen width divided
     * by intConstants[9]. Each drop starts at a random map x and a random height above the top
     * edge, with a random colour index below intConstants[15].
     */
    private static void spawnWeatherDrops() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        rainDropList.removeAllElements();
        if (isNight != 0 && weatherEnabled != 0 && weatherType == intConstants[17]) {
            // The levels with index intConstants[34] or intConstants[27] start their drops from
            // intConstants[70] above the top instead of intConstants[82]; apart from that the two
            // branches match.
            if (levelId != intConstants[34] && levelId != intConstants[27]) {
                int count = MathUtil.randomInt(Game.screenWidth / intConstants[9]);
                for (int i = intConstants[6]; i < count; i++) {
                    rainDropList.addElement(new Point3(MathUtil.randomInt(mapWidth * cellSizeValue),
                            -(intConstants[82] + MathUtil.randomInt(Game.cameraOffsetY)),
                            MathUtil.randomInt(intConstants[15])));
                }
            } else {
                int count = MathUtil.randomInt(Game.screenWidth / intConstants[9]);
                for (int i = intConstants[6]; i < count; i++) {
                    rainDropList.addElement(new Point3(MathUtil.randomInt(mapWidth * cellSizeValue),
                            -(intConstants[70] + MathUtil.randomInt(Game.cameraOffsetY)),
                            MathUtil.randomInt(intConstants[15])));
                }
            }
        }
    }

    /**
     * Sets every resource name and label this class uses, each by passing its stored bytes through
     * decodeString. The static initializer calls it before initIntTable, which depends on
     * intTableSource being set here.
     */
    private static void initStrings() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        assetGroupName = decodeString(new byte[]{});
        playerSpriteName = decodeString(new byte[]{});
        recordStoreName = decodeString(new byte[]{});
        byte[] array = new byte[14];
        array[0] = 110;
        array[1] = 12;
        array[2] = 59;
        array[3] = 97;
        array[4] = 113;
        array[5] = -49;
        array[6] = 99;
        array[7] = 89;
        array[8] = 99;
        array[9] = -69;
        array[10] = -44;
        array[11] = -46;
        array[12] = 107;
        overlayImagePath = decodeString(array);
        tilesetPrefix = decodeString(new byte[]{});
        tilesetPalettePath = decodeString(new byte[]{});
        fallbackImagePath = decodeString(new byte[]{});
        debugLogPrefix = decodeString(new byte[]{});
        spawnLabel = decodeString(new byte[]{});
        altSoundName = decodeString(new byte[]{});
        intTableSource = decodeString(new byte[]{});
    }

    /**
     * Stores flag and picks the drawn tile by row. Cells in the top row (cell / mapWidth == 0) get
     * intConstants[127] and all others get intConstants[14].
     */
    private static void setCellTile(int cell, byte flag) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        cellFlags[cell] = (short) flag;
        if (cell / mapWidth == 0) {
            cellTiles[cell] = (short) intConstants[127];
            return;
        }
        cellTiles[cell] = (short) intConstants[14];
    }

    /**
     * Switches the map to the given level number. It clears per-level state and lists, chooses day
     * or night from the hour, rebuilds the ground image and tile sheet if needed, reads the level
     * record and builds the grids through loadLevelCells. It then adds weather, drifting images
     * and rain and re-adds the player. index is the level number minus intConstants[7], and it
     * becomes levelId only after loadLevelCells, which relies on still seeing the previous
     * levelId.
     */
    public final void loadLevel(int level) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // While the Ent instance is active, the load state is reset and pending input is dropped,
        // so no stale tap is handled on the new map.
        if (Ent.getInstance().isActive()) {
            Game.loadState = intConstants[6];
            Game.resetInput();
        }
        if (Game.tutorial != null) {
            Game.tutorial = null;
        }
        Game.hud.reset();
        GameMidlet.player.routeLength = intConstants[6];
        stateCode = intConstants[17];
        viewPanel.text = StringTable.worldMenuText;
        Game.weatherEffects.removeAllElements();
        GameMidlet.player.visible2 = intConstants[6] != 0;
        SlidingSprite.active = intConstants[6] != 0;
        Camera.locked = intConstants[6] != 0;
        GameMidlet.player.setFace((byte) intConstants[6]);
        // Empties every drawable list, including entityList, so the player must be added back at
        // the end.
        clearTransientLists();
        GameWorldScreen.animations.removeAllElements();
        targetEntity = null;
        GameWorldScreen.hoveredUnit = null;
        int hour;
        // Hours from intConstants[14] up to, but not including, intConstants[44] count as day
        // (intConstants[6]); every other hour counts as night (intConstants[7]).
        if ((hour = Calendar.getInstance().get(intConstants[5])) < intConstants[44] && hour >= intConstants[14]) {
            isNight = (byte) intConstants[6];
        } else {
            isNight = (byte) intConstants[7];
        }
        backColor = timeOfDayColorTable[isNight];
        int index;
        // Levels other than intConstants[49] with no background variant (outside the table or
        // marked intConstants[17]) get no ground image. tileVariantDefault is reset so a later
        // level with a background rebuilds it.
        if ((index = level - intConstants[7]) != intConstants[49]
                && (index < 0 || index >= tileTransitions.length || tileTransitions[index] == intConstants[17])) {
            tileVariantDefault = intConstants[17];
            groundImage = null;
        } else if (index == intConstants[49] || tileVariantDefault != tileTransitions[index]
                || loadedTimeOfDay != isNight) {
            // The level intConstants[49] always uses variant intConstants[6]; other levels take
            // theirs from tileTransitions.
            int variant;
            if (index == intConstants[49]) {
                variant = intConstants[6];
            } else {
                variant = tileTransitions[index];
            }
            tileVariantDefault = variant;
            PackedResources.open(StringTable.backgroundResources);
            // Names are built by string concatenation; for example, variant 3 at isNight 1 asks
            // for "31", and the second image asks for "1".
            Image image = PackedResources.getImage(String.valueOf(variant) + isNight);
            Image image2 = PackedResources.getImage(String.valueOf(isNight));
            // The ground image is a square of intConstants[48] cells. It gets a sky band in the
            // time-of-day colour, the time-of-day layer at row intConstants[41], and the variant
            // layer at row intConstants[48], both drawn with anchor intConstants[83].
            Graphics graphics = (groundImage = Image.createImage(intConstants[48] * ScreenBase.cellSize,
                    intConstants[48] * ScreenBase.cellSize)).getGraphics();
            ListPanel.fillRectColor(intConstants[6], intConstants[6], intConstants[48] * ScreenBase.cellSize,
                    intConstants[9] * ScreenBase.cellSize, timeOfDayColorTable[isNight], graphics);
            graphics.drawImage(image2, intConstants[6], intConstants[41] * ScreenBase.cellSize, intConstants[83]);
            graphics.drawImage(image, intConstants[6], intConstants[48] * ScreenBase.cellSize, intConstants[83]);
            PackedResources.release();
        }
        // The tile sheet is rebuilt only when the time of day changed or none exists yet. For the
        // two fixed sheets, loadedTimeOfDay is set to intConstants[17], so the next level change
        // loads a fresh sheet.
        if (loadedTimeOfDay != isNight || tileSheet == null) {
            if (index == intConstants[50]) {
                try {
                    loadedTimeOfDay = intConstants[17];
                    tileSheet = new TileSheet(Image.createImage(StringTable.getEntry() + overlayImagePath),
                            cellSizeValue * ScreenBase.cellSize, cellSizeValue * ScreenBase.cellSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (index != intConstants[49]) {
                // Ordinary levels use cell size intConstants[1] and the tileset for the current
                // time of day, glued together from image bytes and palette bytes.
                cellSizeValue = intConstants[1];
                loadedTimeOfDay = isNight;
                InputStream tilesetStream = MathUtil.getResourceStream(StringTable.getEntry() + tilesetPrefix + isNight);
                InputStream paletteStream = MathUtil.getResourceStream(StringTable.getEntry() + tilesetPalettePath);
                try {
                    // Each stream is read into an array sized by available(), and the two arrays
                    // are combined by MathUtil.createImageFromParts.
                    byte[] tilesetBytes = new byte[tilesetStream.available()];
                    tilesetStream.read(tilesetBytes);
                    byte[] paletteBytes = new byte[paletteStream.available()];
                    paletteStream.read(paletteBytes);
                    tileSheet = new TileSheet(MathUtil.createImageFromParts(tilesetBytes, paletteBytes),
                            cellSizeValue * ScreenBase.cellSize, cellSizeValue * ScreenBase.cellSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The fallback sheet changes the cell size, which every cell conversion after
                    // this point uses.
                    cellSizeValue = intConstants[27];
                    loadedTimeOfDay = intConstants[17];
                    tileSheet = new TileSheet(Image.createImage(StringTable.getEntry() + fallbackImagePath),
                            cellSizeValue * ScreenBase.cellSize, cellSizeValue * ScreenBase.cellSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        InputStream recordStream;
        // mapRows is set only when a record exists. Without one, loadLevelCells gets a null stream
        // and keeps the previous tile grid and sizes.
        if ((recordStream = openRecordData(level)) != null) {
            mapRows = (short) intConstants[26];
            // The cases are level indices with their own row counts; any index not listed keeps
            // intConstants[26].
            switch (index) {
                case 9:
                    mapRows = (short) intConstants[26];
                    break;
                case 10:
                    mapRows = (short) intConstants[34];
                    break;
                case 17:
                    mapRows = (short) intConstants[14];
                    break;
                case 18:
                    mapRows = (short) intConstants[9];
                    break;
                case 19:
                    mapRows = (short) intConstants[30];
                    break;
                case 20:
                case 57:
                case 58:
                case 59:
                case 62:
                case 63:
                case 64:
                case 100:
                case 101:
                case 103:
                case 104:
                case 109:
                    mapRows = (short) intConstants[5];
                    break;
                case 21:
                    mapRows = (short) intConstants[18];
                    break;
                case 25:
                    mapRows = (short) intConstants[18];
                    break;
                case 60:
                case 61:
                case 65:
                    mapRows = (short) intConstants[25];
                    break;
                case 107:
                    mapRows = (short) intConstants[29];
                    break;
                case 108:
                    mapRows = (short) intConstants[26];
                    break;
                default:
                    break;
            }
        }
        // resetFlags is true here, so loadLevelCells allocates new flags and adds the first-load
        // effects.
        loadLevelCells(recordStream, level, intConstants[7] != 0);
        // Assigned only now, so loadLevelCells could still use the old value to find the exit
        // leading back to the previous level.
        levelId = index;
        System.out.println(new StringBuilder(debugLogPrefix).append(levelId).toString());
        // Weather particles are added only on levels that have a background variant.
        if (weatherType != intConstants[17] && levelId < tileTransitions.length
                && tileTransitions[levelId] != intConstants[17]) {
            ParticleSystem system = new ParticleSystem(weatherType, intConstants[6]);
            Game.weatherEffects.addElement(system);
        }
        spawnWanderers();
        spawnWeatherDrops();
        // The player is put back into entityList, which clearTransientLists emptied.
        if (Ent.getInstance().isActive() && GameMidlet.player.items != null) {
            addEntityNow(GameMidlet.player);
        }
        if (Game.loadState == 0) {
            Game.loadState = intConstants[7];
        }
        System.gc();
    }

    /**
     * Map y of the top edge of cell's row. For example, with mapWidth 20 and cellSizeValue 16,
     * cell 45 is in row 2, at y 32.
     */
    private static int rowToPixel(int cell) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        return cell / mapWidth * cellSizeValue;
    }

    /**
     * Per-frame update. It advances the camera, updates and re-sorts entities and foreground
     * items, updates effects, moves the drifting images, and every intConstants[15] frames picks
     * or drops the auto-target. It then ticks the emitters in topEffectList, updates the layer-2
     * and layer-3 effects, and advances the tap-marker and arrow counters. Any exception ends the
     * frame's update at that point, and nothing is reported.
     */
    public final void updateWorld() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        try {
            Camera.getInstance().update();
            // Entities are updated and re-sorted unless the carousel menu is shown in a non-zero
            // input mode. The sort after updating keeps the painter's order right after actors
            // move.
            if ((Game.inputMode == 0 || Game.currentScreen != CarouselMenu.getInstance()) && entityList.size() > 0) {
                for (int i = intConstants[6]; i < entityList.size(); i++) {
                    ((Drawable) entityList.elementAt(i)).update();
                }
                sortByY(entityList);
            }
            if (foregroundList.size() > 0) {
                // Foreground items are sorted before they are updated, unlike entities.
                sortByY(foregroundList);
                for (int i = intConstants[6]; i < foregroundList.size(); i++) {
                    ((Drawable) foregroundList.elementAt(i)).update();
                }
            }
            if (effectsList.size() > 0) {
                for (int i = intConstants[6]; i < effectsList.size(); i++) {
                    ((Drawable) effectsList.elementAt(i)).update();
                }
            }
            if (sparkPositions != null) {
                for (int i = intConstants[6]; i < sparkPositions.length; i++) {
                    // Each image drifts left by intConstants[7] per frame. Once it is
                    // intConstants[10] past the camera's left edge, it is moved beyond the right
                    // edge with a random spacing and a new random height.
                    sparkPositions[i].x -= intConstants[7];
                    if (sparkPositions[i].x < Camera.getInstance().cameraX - intConstants[10]) {
                        sparkPositions[i].x = Camera.getInstance().cameraX + Game.screenWidth + intConstants[11]
                                + MathUtil.randomInt(intConstants[9]) * intConstants[12];
                        sparkPositions[i].y = intConstants[13] - MathUtil.randomInt(intConstants[14]) * intConstants[9];
                    }
                }
            }
            // Auto-targeting runs on one frame in every intConstants[15], and only when the board
            // is idle, no popup or carousel is shown, cheats are off, and the level index is not
            // the none value intConstants[17].
            if (Game.frameCount % intConstants[15] == intConstants[16] && !GameScreen.boardDirty
                    && (levelId != intConstants[1] || Game.inputMode == 0)
                    && GameScreen.currentState == intConstants[17] && !GameScreen.cheatsEnabled
                    && BaseScreen2.instance != Game.currentScreen && levelId != intConstants[17]
                    && Game.currentScreen != CarouselMenu.instance && Game.popup == null) {
                if (targetEntity == null) {
                    // Stops at the first index where selectNearbyTarget accepts a candidate, so
                    // the earliest in-range entity in y order wins.
                    for (int i = intConstants[6]; i < entityList.size() && !selectNearbyTarget(i); i++) {}
                } else if (MathUtil.abs(targetEntity.posX - GameMidlet.player.posX) / cellSizeValue
                        >= (targetEntity.alpha == intConstants[18] ? aggroRange << intConstants[7] : aggroRange)
                        || MathUtil.abs(targetEntity.posY - GameMidlet.player.posY) / cellSizeValue
                        >= (targetEntity.alpha == intConstants[18] ? aggroRange << intConstants[7] : aggroRange)) {
                    targetEntity = null;
                    GameWorldScreen.hoveredUnit = null;
                }
            }
            if (SlidingSprite.active) {
                effectPlayer.update();
            }
            if (topEffectList != null) {
                for (int i = intConstants[6]; i < topEffectList.size(); i++) {
                    GameTable emitter;
                    // Emitters are ticked only while their effect id still resolves through
                    // ItemStore.findTileById; otherwise they stay in the list without advancing.
                    if (ItemStore.findTileById((emitter = (GameTable) topEffectList.elementAt(i)).effectId) != null) {
                        // Layer-0 emitters follow their owner. When the owner is no longer in
                        // entityList, the emitter is removed instead.
                        if (emitter.layer == 0) {
                            Drawable owner;
                            if ((owner = findEntityById(emitter.ownerId)) == null) {
                                topEffectList.removeElement(emitter);
                                continue;
                            }
                            emitter.originX = (short) owner.posX;
                            emitter.originY = (short) owner.posY;
                        }
                        // A new effect is made when tick reaches interval; tick then restarts from
                        // zero and is incremented again at the bottom of this pass.
                        if (emitter.tick == emitter.interval) {
                            emitter.tick = (short) intConstants[6];
                            StatusEffect effect;
                            (effect = new StatusEffect()).spriteId = emitter.effectId;
                            effect.ownerId = emitter.ownerId;
                            effect.layer = emitter.layer;
                            switch (emitter.pattern) {
                                case 0:
                                    effect.posX = emitter.originX;
                                    effect.posY = emitter.originY;
                                    break;
                                case 1: {
                                    // Pattern 1 scatters the effect inside a circle. It takes a
                                    // random radius up to emitter.radius and a random angle below
                                    // intConstants[19], and multiplies the radius by MathUtil's
                                    // fixed-point cos and sin, shifted right by intConstants[9].
                                    // The y offset is negated, so positive sine moves the effect
                                    // up.
                                    int radius = MathUtil.randomInt(emitter.radius);
                                    int angle = MathUtil.randomInt(intConstants[19]);
                                    int offsetX = radius * MathUtil.cos(MathUtil.normalizeAngle(angle)) >> intConstants[9];
                                    int offsetY = -(radius * MathUtil.sin(MathUtil.normalizeAngle(angle))) >> intConstants[9];
                                    effect.posX = emitter.originX;
                                    effect.posY = emitter.originY;
                                    effect.offsetX = (short) offsetX;
                                    effect.offsetY = (short) offsetY;
                                    break;
                                }
                                case 2:
                                    effect.posX = emitter.originX;
                                    effect.posY = emitter.originY;
                                    if (emitter.layer == 0) {
                                        // Pattern 2 steps through the emitter's offset tables.
                                        // Layer-0 effects keep the offset apart from the position,
                                        // while other layers add it into the position.
                                        effect.offsetX = emitter.offsetsX[emitter.offsetIndex];
                                        effect.offsetY = emitter.offsetsY[emitter.offsetIndex];
                                        break;
                                    }
                                    effect.posX += emitter.offsetsX[emitter.offsetIndex];
                                    effect.posY += emitter.offsetsY[emitter.offsetIndex];
                                    break;
                                default:
                                    break;
                            }
                            emitter.count += intConstants[7];
                            emitter.offsetIndex += intConstants[7];
                            // offsetIndex wraps back to the start once it passes the end of the
                            // offset table.
                            if (emitter.offsetsX != null && emitter.offsetIndex >= emitter.offsetsX.length) {
                                emitter.offsetIndex = (short) intConstants[6];
                            }
                            // Emitters with a count limit (maxCount other than intConstants[17])
                            // are removed when the limit is reached. The effect made on this tick
                            // is still added below.
                            if (emitter.maxCount != intConstants[17] && emitter.count >= emitter.maxCount) {
                                topEffectList.removeElement(emitter);
                            }
                            // The emitter's layer picks the list for the new effect. Layers 0 and
                            // 1 are re-sorted at once because paintEntities expects y order;
                            // layers 2 and 3 are drawn in insertion order, and their lists are
                            // created on first use.
                            switch (emitter.layer) {
                                case 0:
                                    entityList.addElement(effect);
                                    entityList = sortByY(entityList);
                                    break;
                                case 1:
                                    effectsList.addElement(effect);
                                    effectsList = sortByY(effectsList);
                                    break;
                                case 2:
                                    if (projectileList == null) {
                                        projectileList = new Vector();
                                    }
                                    projectileList.addElement(effect);
                                    break;
                                case 3:
                                    if (topEffectList2 == null) {
                                        topEffectList2 = new Vector();
                                    }
                                    topEffectList2.addElement(effect);
                                    break;
                                default:
                                    break;
                            }
                        }
                        emitter.tick += intConstants[7];
                    }
                }
            }
            if (projectileList != null) {
                for (int i = intConstants[6]; i < projectileList.size(); i++) {
                    ((StatusEffect) projectileList.elementAt(i)).update();
                }
            }
            if (topEffectList2 != null) {
                for (int i = intConstants[6]; i < topEffectList2.size(); i++) {
                    ((StatusEffect) topEffectList2.elementAt(i)).update();
                }
            }
            // The tap marker animates only while the player still has a route. z cycles from zero
            // up to intConstants[9], and paintTiles draws frame z / intConstants[16].
            if (shadowSheet != null && overlayTileId != intConstants[17] && GameMidlet.player.routeLength > 0) {
                sparkPlayer.z += intConstants[7];
                if (sparkPlayer.z >= intConstants[9]) {
                    sparkPlayer.z = intConstants[6];
                }
            }
            // The arrow bob counter restarts from zero after reaching intConstants[14].
            if ((animFrameTimer += intConstants[7]) < intConstants[14]) {
                return;
            }
            animFrameTimer = intConstants[6];
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Adds one label for a group of equal cells and acts only for the group's first cell (order
     * 0). If the tile to the right matches, it scans right to the end of the run and centres the
     * label over it. Otherwise, if the tile below matches, it scans down and centres the label
     * along the column, intConstants[0] to the right of the cell's left edge. A cell with no
     * matching neighbour gets no label.
     */
    private static void addEdgeHint(int cell, byte order, int kind) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (order == 0) {
            if (cell + intConstants[7] < cellTiles.length && cellTiles[cell] == cellTiles[cell + intConstants[7]]) {
                for (int k = cell; k < cellTiles.length; k++) {
                    if (cellTiles[k] != cellTiles[k + intConstants[7]]) {
                        // The y offset depends on stateCode, and kind intConstants[16] adds a
                        // further offset.
                        addLabel(kind != intConstants[7] ? StringTable.exitLabel : altSoundName,
                                columnToPixel(cell) + (k - cell + intConstants[7]) * cellSizeValue / intConstants[16],
                                rowToPixel(cell) + (stateCode == intConstants[17] ? cellSizeValue / intConstants[16] : cellSizeValue)
                                        + (kind == intConstants[16] ? cellSizeValue / intConstants[16] : intConstants[6]));
                        return;
                    }
                }
            } else if (cell + mapWidth < cellTiles.length && cellTiles[cell] == cellTiles[cell + mapWidth]) {
                for (int k = cell; k < cellTiles.length; k += mapWidth) {
                    if (cellTiles[k] != cellTiles[k + mapWidth]) {
                        addLabel(kind != intConstants[7] ? StringTable.exitLabel : altSoundName,
                                columnToPixel(cell) + intConstants[0],
                                rowToPixel(cell) + ((k - cell) / mapWidth + intConstants[7]) * cellSizeValue / intConstants[16]);
                        return;
                    }
                }
            }
        }
    }

    // sorts drawables in place by their y coordinate so lower ones are painted later
    public static Vector sortByY(Vector vector) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // For each position i, the element held for i is compared with every later one. Whenever
        // it has the larger posY the two swap and the smaller becomes the new holder, so the
        // smallest remaining posY ends up at i. For example, posY 30, 10, 20 becomes 10, 30, 20
        // and then 10, 20, 30. Equal values never swap. Any exception stops sorting and is
        // ignored, and the same vector is returned.
        try {
            int size = vector.size();
            for (int i = intConstants[6]; i < size - intConstants[7]; i++) {
                Drawable e1 = (Drawable) vector.elementAt(i);
                for (int j = i + intConstants[7]; j < size; j++) {
                    Drawable e2 = (Drawable) vector.elementAt(j);
                    if (e1.posY > e2.posY) {
                        vector.setElementAt(e1, j);
                        vector.setElementAt(e2, i);
                        e1 = e2;
                    }
                }
            }
        } catch (Exception e) {}
        return vector;
    }

    /**
     * Draws the map layer. It resets the clip, moves the graphics origin by minus the camera
     * position so later drawing uses map coordinates, then paints the tiles. Graphics.translate
     * adds to the current translation, so the graphics must come in at the screen origin.
     */
    public final void renderWorld(Graphics graphics) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Game.resetClip(graphics);
        Game.resetClip(graphics);
        graphics.translate(-Camera.getInstance().cameraX, -Camera.getInstance().cameraY);
        paintTiles(graphics);
    }

    // unpacks four characters per int into the constant table
    private static void initIntTable() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Each int takes four chars, highest first; for example, chars with codes 0, 0, 1 and 16
        // make 0x110, which is 272. Chars left over after the last full group of four are ignored.
        String source = intTableSource;
        int count = source.length() / 4;
        intConstants = new int[count];
        for (int i = 0; i < count; i++) {
            intConstants[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16
                    | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }
    }

    /**
     * Linear search of spriteDefList for the definition whose extentX equals id. It returns null
     * if none matches, and spriteDefList must already be set.
     */
    public static FrameData findFrameDataById(int id) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int size = spriteDefList.size();
        for (int i = intConstants[6]; i < size; i++) {
            FrameData frameData;
            if ((frameData = (FrameData) spriteDefList.elementAt(i)).extentX == id) {
                return frameData;
            }
        }
        return null;
    }

    /**
     * True for any warp code and for every code isWallCode accepts, plus intConstants[64], [65],
     * [66] and [67].
     */
    public static boolean isPassableCode(int code) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (code >= intConstants[20] && code < 0) {
            return intConstants[7] != 0;
        }
        if (code != intConstants[51] && code != intConstants[52] && code != intConstants[53] && code != intConstants[54]
                && code != intConstants[55] && code != intConstants[56] && code != intConstants[57] && code != intConstants[58]
                && code != intConstants[59] && code != intConstants[60] && code != intConstants[61] && code != intConstants[62]
                && code != intConstants[63] && code != intConstants[64] && code != intConstants[65] && code != intConstants[46]
                && code != intConstants[66] && code != intConstants[67] && code != intConstants[32] && code != intConstants[68]
                && code != intConstants[47] && code != intConstants[48] && code != intConstants[69] && code != intConstants[70]
                && code != intConstants[10] && code != intConstants[71] && code != intConstants[72] && code != intConstants[73]
                && code != intConstants[74]) {
            return intConstants[6] != 0;
        }
        return intConstants[7] != 0;
    }

    /**
     * Labels are added only while the Ent instance has labelsEnabled set. They are appended
     * unsorted, so the caller has to re-sort effectsList.
     */
    private static void addLabel(String label, int x, int y) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (Ent.getInstance().labelsEnabled) {
            effectsList.addElement(new AnimatedMarker(label, x, y));
        }
    }

    /**
     * Flag of the cell under a map point. The index is row * mapWidth + column; for example, with
     * cellSizeValue 16 and mapWidth 20, the point (50, 40) is row 2, column 3, cell 43. Points
     * that fail the checks return intConstants[75], which handleTileAction ignores.
     */
    public static int tileCodeAt(int x, int y) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (x >= 0 && x <= mapWidth * cellSizeValue && y / cellSizeValue * mapWidth + x / cellSizeValue >= 0
                && y / cellSizeValue * mapWidth + x / cellSizeValue < cellFlags.length) {
            return cellFlags[y / cellSizeValue * mapWidth + x / cellSizeValue];
        }
        return intConstants[75];
    }

    /**
     * Map x of the left edge of cell's column. For example, with mapWidth 20 and cellSizeValue 16,
     * cell 45 is column 5, at x 80.
     */
    private static int columnToPixel(int cell) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        return cell % mapWidth * cellSizeValue;
    }

    /**
     * Adds a Wanderer wrapper only when the actor's pendingItem differs from intConstants[17]. The
     * actor itself is not added.
     */
    public static void wrapAndAddEntity(Actor3 actor) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (actor.pendingItem != intConstants[17]) {
            Wanderer wanderer = new Wanderer(actor);
            entityList.addElement(wanderer);
        }
    }

    /**
     * Looks up a level's raw tile bytes under its decimal number, so level 12 is the key "12". A
     * new PackedResources is created on every call and stored in the shared instance. The result
     * is null when the pack has no entry for the level.
     */
    public static InputStream openRecordData(int level) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        PackedResources.instance = new PackedResources(recordStoreName);
        String key = String.valueOf(level);
        byte[] entry = PackedResources.instance.getEntry(key);
        ByteArrayInputStream stream = null;
        if (entry != null) {
            try {
                stream = new ByteArrayInputStream(entry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Empties weather, effects, entities and foreground, and drops the emitter and layer-2 and
     * layer-3 lists entirely. Code that reads those three must first check for null.
     */
    private static void clearTransientLists() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Game.weatherEffects.removeAllElements();
        effectsList.removeAllElements();
        entityList.removeAllElements();
        foregroundList.removeAllElements();
        projectileList = null;
        topEffectList2 = null;
        topEffectList = null;
        System.gc();
    }

    /**
     * Stamps the footprint of each spawn source into cellFlags and adds a copy positioned in map
     * units, keeping its useAltTable setting. It then re-sorts the effects. Every source's
     * frameIndex must match a FrameData, because stampSpritePattern reads the definition it gets.
     */
    public static void spawnBuildEffects() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (spawnSources != null && spriteDefList != null) {
            for (int i = intConstants[6]; i < spawnSources.size(); i++) {
                MapSprite sprite;
                FrameData frameData = findFrameDataById((sprite = (MapSprite) spawnSources.elementAt(i)).frameIndex);
                stampSpritePattern(sprite, frameData);
                MapSprite copy;
                (copy = new MapSprite(sprite.kind, sprite.posX * cellSizeValue, sprite.posY * cellSizeValue,
                        sprite.layer, sprite.frameIndex)).useAltTable = sprite.useAltTable;
                effectsList.addElement(copy);
            }
            sortByY(effectsList);
        }
    }

    /**
     * Acts on the cell flag under a tapped map point and returns whether the tap was consumed.
     * While a tutorial runs, only codes that GameScreen4 accepts go through, and off-map points
     * return false at once. Every case that ends with break counts as handled. The default branch
     * returns false unless the code is a warp.
     */
    public final boolean handleTileAction(int x, int y) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int code = tileCodeAt(x, y);
        // The && binds tighter than ||: a tap is rejected when a tutorial runs and the code does
        // not match, or when the point is off the map.
        if (Game.tutorial != null && !GameScreen4.matchesKey(code) || code == intConstants[75]) {
            return intConstants[6] != 0;
        }
        switch (code) {
            // Code -1 stops walking. With a background strip it starts the sliding sprite; without
            // one it opens the exit menu.
            case -1:
                GameWorldScreen.getInstance().stopMoving();
                if (levelId == intConstants[31]) {
                    GameScreen.getInstance();
                }
                if (groundImage != null) {
                    effectPlayer.start((byte) intConstants[17]);
                    break;
                }
                GameWorldScreen.getInstance().showExitMenu();
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
                GameWorldScreen.getInstance().stopMoving();
                // These codes are level indices, so the code itself is sent as the move
                // destination.
                PacketSender.getInstance().sendMoveRequest(code, intConstants[17]);
                break;
            case 9:
                openMenuPanel();
                break;
            case 10:
                Game.closeMenus();
                GameWorldScreen.getInstance().stopMoving();
                // Codes 10 and 19 go to fixed destinations and reset loadedTimeOfDay, so the next
                // loadLevel reloads the tile sheet.
                loadedTimeOfDay = intConstants[17];
                PacketSender.getInstance().sendMoveRequest(intConstants[9], intConstants[17]);
                break;
            case 12:
                openMenuPanel();
                break;
            case 17:
                openMenuPanel();
                break;
            case 19:
                Game.closeMenus();
                GameWorldScreen.getInstance().stopMoving();
                loadedTimeOfDay = intConstants[17];
                PacketSender.getInstance().sendMoveRequest(intConstants[50], intConstants[17]);
                break;
            case 20:
                NetworkCommands.getInstance().sendItemIndex((short) intConstants[6]);
                Game.closeMenus();
                break;
            case 21:
                MapEditor.getInstance().toggle();
                break;
            case 23:
                ProtocolSender.getInstance().sendLevel(intConstants[34]);
                Game.closeMenus();
                break;
            case 24:
                // Enters the level when unit data exists and the player is the current player;
                // otherwise it closes menus and switches on auto mode.
                if (GameScreen.tileUnits != null && GameScreen.currentPlayerId == GameMidlet.player.id) {
                    GameScreen.getInstance().enterLevel(GameScreen.currentPlayerId, GameScreen.tileUnits, GameScreen.movingUnits,
                            GameScreen.selectedSlot, GameScreen.gameMode, GameScreen.maxUnits, GameScreen.turnCount);
                    break;
                }
                Game.closeMenus();
                GameScreen.getInstance().setAutoMode(GameMidlet.player.id, intConstants[7] != 0);
                break;
            case 25:
                GameScreen.getInstance().showCityMenu();
                break;
            case 27:
            case 56:
                // Storage opens on every level except the three listed indices.
                if (levelId != intConstants[44] && levelId != intConstants[22] && levelId != intConstants[21]) {
                    GameWorldScreen.getInstance().openStorage();
                }
                break;
            case 28:
                GameScreen.getInstance().showResearchMenu();
                break;
            case 29:
                Game.closeMenus();
                PacketSender.getInstance().sendMoveRequest(GameWorldScreen.targetLevel, intConstants[17]);
                break;
            case 52:
                GameScreen.getInstance().showStockMenu();
                break;
            case 53: {
                GameScreen.getInstance();
                GameScreen.toggleSound();
                break;
            }
            case 54:
                return GameScreen2.getInstance().enterPlacement(x, y);
            case 55: {
                Game.closeMenus();
                ProtocolSender sender;
                (sender = ProtocolSender.getInstance()).connect((byte) intConstants[77]);
                sender.disconnect();
                break;
            }
            case 57:
                GameWorldScreen.getInstance().stopMoving();
                GameWorldScreen.getInstance().openShop((byte) intConstants[7]);
                break;
            case 58:
                GameWorldScreen.getInstance().openShop((byte) intConstants[16]);
                break;
            case 59:
                GameWorldScreen.getInstance().openShop((byte) intConstants[0]);
                break;
            case 62:
                GameWorldScreen.getInstance().stopMoving();
                GameWorldScreen.getInstance().openShop((byte) intConstants[14]);
                break;
            case 63:
                GameWorldScreen.getInstance().openShop((byte) intConstants[18]);
                break;
            case 64:
                GameWorldScreen.getInstance().openShop((byte) intConstants[26]);
                break;
            case 68:
            case 69:
            case 70: {
                GameWorldScreen.getInstance();
                // Codes 68 to 70 select a board by subtracting intConstants[64] from the code.
                GameWorldScreen.openBoard(code - intConstants[64]);
                break;
            }
            case 71:
                Game.closeMenus();
                ProtocolSender.getInstance().sendOptionByte((byte) intConstants[17]);
                break;
            case 78:
                GameWorldScreen.getInstance().openService(StringTable.serviceTitle, intConstants[25]);
                break;
            case 83: {
                // Looks for a session item on the tapped cell of this level. Items record the
                // level number in z, which is levelId plus intConstants[7]. A match shows a join
                // or cancel menu and consumes the tap; no match still counts as handled.
                int column = x / cellSizeValue;
                int row = y / cellSizeValue;
                int targetColumn = column;
                WorldMap worldMap = Game.world;
                if (ItemStore.sessions != null) {
                    for (int i = intConstants[6]; i < ItemStore.sessions.size(); i++) {
                        SessionInfo session = (SessionInfo) ItemStore.sessions.elementAt(i);
                        for (int k = intConstants[6]; k < session.items.size(); k++) {
                            Point3 item;
                            if ((item = (Point3) session.items.elementAt(k)).x == targetColumn && item.y == row
                                    && levelId + intConstants[7] == item.z) {
                                Vector options;
                                (options = new Vector()).addElement(
                                        new MenuItem(StringTable.joinText, new LoginTask(worldMap, session)));
                                options.addElement(new MenuItem(StringTable.cancelText, new EmptyCommand(worldMap)));
                                Game.showMenu(session.title, options);
                                return intConstants[7] != 0;
                            }
                        }
                    }
                }
                break;
            }
            case 84:
                GameScreen.getInstance().showItemsForType((byte) intConstants[16], (byte) intConstants[25]);
                break;
            case 85:
                GameScreen.getInstance().showItemsForType((byte) intConstants[0], (byte) intConstants[25]);
                break;
            case 86: {
                // Sends the tapped cell's index relative to the cell of Projectile.basePoint, so
                // the list slot depends on the offset from that base.
                int tappedIndex = tileIndexAt(x, y);
                int baseIndex = tileIndexAt(Projectile.basePoint.x, Projectile.basePoint.y);
                GameScreen.getInstance().onListSelect(intConstants[16], tappedIndex - baseIndex, GameScreen.targetList);
                break;
            }
            case 87: {
                int tappedIndex = tileIndexAt(x, y);
                int baseIndex = tileIndexAt(PlayerActor.basePoint.x, PlayerActor.basePoint.y);
                GameScreen.getInstance().onListSelect(intConstants[7], tappedIndex - baseIndex, GameScreen.unitSlotPoints);
                break;
            }
            case 89: {
                // The size sent depends on the level: intConstants[7] on indices intConstants[21]
                // and [22], intConstants[16] on index intConstants[30], and intConstants[0] on any
                // other.
                int service;
                if (levelId != intConstants[21] && levelId != intConstants[22]) {
                    if (levelId == intConstants[30]) {
                        service = intConstants[16];
                    } else {
                        service = intConstants[0];
                    }
                } else {
                    service = intConstants[7];
                }
                ProtocolSender.getInstance().sendSize(service);
                Game.closeMenus();
                break;
            }
            case 93:
                GameWorldScreen.getInstance().openService(StringTable.serviceTitle, intConstants[15]);
                break;
            case 94:
                ProtocolSender.getInstance().sendSize(intConstants[15]);
                Game.closeMenus();
                break;
            case 95:
                Game.closeMenus();
                // The player's position is saved before the command goes out.
                GameScreen.savedX = GameMidlet.player.posX;
                GameScreen.savedY = GameMidlet.player.posY;
                NetSender.getInstance().sendCommandC(intConstants[6], intConstants[6]);
                break;
            case 96:
                Game.closeMenus();
                GameScreen.savedX = GameMidlet.player.posX;
                GameScreen.savedY = GameMidlet.player.posY;
                NetSender.getInstance().sendCommandH(intConstants[6], intConstants[6]);
                break;
            case 97:
                GameScreen.getInstance().showTradeMenu();
                break;
            case 98:
                GameScreen.getInstance().tick2();
                break;
            case 100: {
                GameWorldScreen.getInstance();
                GameWorldScreen.openGuild(intConstants[25]);
                break;
            }
            case 101: {
                GameWorldScreen.getInstance();
                GameWorldScreen.openGuild(intConstants[14]);
                break;
            }
            case 103: {
                GameWorldScreen.getInstance();
                GameWorldScreen.openGuild(intConstants[0]);
                break;
            }
            case 104: {
                GameWorldScreen.getInstance();
                GameWorldScreen.openGuild(intConstants[15]);
                break;
            }
            case 107:
                Game.closeMenus();
                GameWorldScreen.previousScene = levelId;
                ProtocolSender.getInstance().sendLevel(intConstants[27]);
                break;
            case 108:
            case 109:
                spawnX = GameMidlet.player.posX;
                spawnY = GameMidlet.player.posY;
                Game.closeMenus();
                GameWorldScreen.dialogType = (byte) intConstants[7];
                GameWorldScreen.dialogPage = (byte) intConstants[6];
                NetworkCommands.getInstance().sendItemIndex((short) intConstants[15]);
                break;
            case 110:
                Game.closeMenus();
                NetworkCommands.getInstance().sendIndex(GameMidlet.player.id);
                break;
            case 111: {
                Game.closeMenus();
                ProtocolSender sender;
                (sender = ProtocolSender.getInstance()).connect((byte) intConstants[78]);
                sender.disconnect();
                break;
            }
            case 112:
                // Ignored while the player is already in state intConstants[28]. Otherwise the
                // tapped x is snapped to a fixed point inside its cell and the player walks there.
                // The editor page is set one cell beyond that point, on the side away from the
                // player. The new position and facing are then reported.
                if (GameMidlet.player.state != intConstants[28]) {
                    MapEditor.getInstance().anchorRow = GameMidlet.player.posY;
                    int targetX;
                    if ((targetX = x / cellSizeValue * cellSizeValue + cellSizeValue / intConstants[16] + intConstants[7])
                            < GameMidlet.player.posX) {
                        MapEditor.getInstance().pageIndex = targetX + cellSizeValue;
                    } else {
                        MapEditor.getInstance().pageIndex = targetX - cellSizeValue;
                    }
                    GameMidlet.player.moveTo(targetX, y / cellSizeValue * cellSizeValue + intConstants[25]);
                    GameWorldScreen.getInstance();
                    GameWorldScreen.movePlayer(GameMidlet.player.posX, GameMidlet.player.posY,
                            GameMidlet.player.previousState, GameMidlet.player.spriteIndex);
                    GameMidlet.player.setFace((byte) intConstants[28]);
                    NetworkCommands.getInstance().sendIntAction(intConstants[28]);
                }
                break;
            default:
                // codes below zero down to intConstants[20] are warp points
                if (code >= intConstants[20] && code < 0) {
                    Game.closeMenus();
                    // The warp code is kept so loadLevelCells can store it in lastWarpId. The
                    // index sent is the code minus intConstants[20], the inverse of the flag
                    // rebuildLevel writes for warp tiles.
                    pendingWarpId = code;
                    NetworkCommands.getInstance().sendItemIndex((short) (code - intConstants[20]));
                    break;
                }
                // A tap on code intConstants[76] in the top row while the player is hidden either
                // shows the player (when exit is allowed) or sends one exit request; exitRequested
                // keeps it from being sent twice. The tap is still reported as not consumed.
                if (!GameMidlet.player.visible2 && y / cellSizeValue == 0 && code == intConstants[76]) {
                    if (GameWorldScreen.exitAllowed) {
                        GameMidlet.player.visible2 = intConstants[7] != 0;
                    } else {
                        PacketSender sender = PacketSender.getInstance();
                        if (!GameWorldScreen.exitRequested) {
                            GameWorldScreen.exitRequested = intConstants[7] != 0;
                            sender.connect((byte) intConstants[67]);
                            sender.disconnect();
                        }
                    }
                }
                return intConstants[6] != 0;
        }
        return intConstants[7] != 0;
    }

    /**
     * Removes one drawable and clears the target first if it pointed at it.
     */
    public static void removeMapObject(Drawable drawable) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (targetEntity == drawable) {
            targetEntity = null;
        }
        entityList.removeElement(drawable);
    }

    /**
     * Gives a marker cell the look of its left neighbour, or of its right neighbour when the cell
     * is in the first column, so the marker does not show on the drawn map.
     */
    private static void copyTileFromNeighbor(int cell, short[] tiles) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (cell % mapWidth == 0) {
            tiles[cell] = tiles[cell + intConstants[7]];
            return;
        }
        tiles[cell] = tiles[cell - intConstants[7]];
    }

    /**
     * Paints the layer-3 effects in insertion order. The caller decides when in the frame that
     * happens.
     */
    public static void paintFrontEffects(Graphics graphics) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (topEffectList2 != null) {
            for (int i = intConstants[6]; i < topEffectList2.size(); i++) {
                ((StatusEffect) topEffectList2.elementAt(i)).paint(graphics);
            }
        }
    }

    /**
     * Adds a positive effect id as a TileIcon and any other id as a plain MapEntity. Like
     * addTileEffect, it adds nothing once stateCode differs from intConstants[17].
     */
    public static void addSpriteEffect(int effectId, int x, int y) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (stateCode == intConstants[17]) {
            MapEntity entity;
            if (effectId > 0) {
                entity = new TileIcon(effectId, x, y, intConstants[6]);
            } else {
                entity = new MapEntity(effectId, x, y, intConstants[6]);
            }
            effectsList.addElement(entity);
        }
    }

    /**
     * Moves the target to the next acceptable entity after the current one in entityList, wrapping
     * to the start and up to the current index. If the current one is the only candidate, it is
     * picked again. With no target set, it does nothing.
     */
    public static void selectNextTarget() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (targetEntity != null) {
            int current = intConstants[6];
            int size = entityList.size();
            for (int i = intConstants[6]; i < size; i++) {
                Drawable drawable;
                // Wanderers (alpha intConstants[15]) are skipped when looking for the current
                // position. If the target is not found, the search starts after index
                // intConstants[6].
                if ((drawable = (Drawable) entityList.elementAt(i)).alpha != intConstants[15] && drawable == targetEntity) {
                    current = i;
                    break;
                }
            }
            targetEntity = null;
            for (int i = current + intConstants[7]; i < size && !selectNearbyTarget(i); i++) {}
            if (targetEntity == null) {
                for (int i = intConstants[6]; i <= current && !selectNearbyTarget(i); i++) {}
            }
            return;
        }
    }

    /**
     * Takes a tile sheet sent as image bytes and rebuilds the map from it. The parameter hides the
     * field, so the field is written through the class name. Setting stateCode before rebuildLevel
     * decides whether addTileEffect and addSpriteEffect add anything during the rebuild.
     */
    public final void setTilesetData(byte stateCode, byte[] data) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        WorldMap.stateCode = stateCode;
        tileSheet = new TileSheet(MathUtil.createImage(data), cellSizeValue * ScreenBase.cellSize,
                ScreenBase.cellSize * cellSizeValue);
        rebuildLevel();
        Game.loadState = intConstants[6];
    }

    /**
     * Asks the player to confirm; ConditionalPacketTask runs when the prompt is accepted.
     */
    private void openMenuPanel() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Game.showConfirm(StringTable.warpPrompt, new ConditionalPacketTask(this));
    }

    /**
     * Finds where to place the player next to the group of equal flags that starts at cell. For a
     * horizontal run it returns the run's middle, one cell below the row's centre, or one cell
     * above when the cell is in the last row. For a vertical run it returns the column's middle,
     * one cell to the left, or to the right when the cell is in the first column. A lone cell
     * gives null and the player stays put.
     */
    private static Point3 findExitPoint(int cell) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (cell + intConstants[7] < cellFlags.length && cellFlags[cell] == cellFlags[cell + intConstants[7]]) {
            for (int k = cell; k < cellFlags.length; k++) {
                if (cellFlags[k] != cellFlags[k + intConstants[7]]) {
                    int offset = cellSizeValue;
                    if (cell / mapWidth == mapRows - intConstants[7]) {
                        offset = -cellSizeValue;
                    }
                    return new Point3(columnToPixel(cell) + (k - cell + intConstants[7]) * cellSizeValue / intConstants[16],
                            rowToPixel(cell) + cellSizeValue / intConstants[16] + offset);
                }
            }
        } else if (cell + mapWidth < cellFlags.length && cellFlags[cell] == cellFlags[cell + mapWidth]) {
            for (int k = cell; k < cellFlags.length; k += mapWidth) {
                if (cellFlags[k] != cellFlags[k + mapWidth]) {
                    int offset = -cellSizeValue;
                    if (cell % mapWidth == 0) {
                        offset = cellSizeValue;
                    }
                    return new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16] + offset,
                            rowToPixel(cell) + ((k - cell) / mapWidth + intConstants[7]) * cellSizeValue / intConstants[16]);
                }
            }
        }
        return null;
    }

    /**
     * Draws entities, effects and foreground items in one pass, lowest posY first, then the target
     * arrow and the sliding sprite. The three lists must each already be in ascending posY order.
     */
    public final void paintEntities(Graphics graphics) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        yDrawIndex = intConstants[6];
        rowsDrawn = intConstants[6];
        zDrawIndex = intConstants[6];
        // merges the three y-sorted lists while painting
        while (yDrawIndex < entityList.size() || rowsDrawn < effectsList.size() || zDrawIndex < foregroundList.size()) {
            currentZItem = null;
            currentXItem = null;
            currentYItem = null;
            if (yDrawIndex < entityList.size()) {
                currentYItem = (Drawable) entityList.elementAt(yDrawIndex);
            }
            if (rowsDrawn < effectsList.size()) {
                currentXItem = (Drawable) effectsList.elementAt(rowsDrawn);
            }
            if (zDrawIndex < foregroundList.size()) {
                currentZItem = (Level) foregroundList.elementAt(zDrawIndex);
            }
            // An entity is drawn only when its posY is strictly below both other heads, and an
            // effect only when strictly below the foreground head. On ties, foreground items go
            // first, then effects, then entities. Each pass draws exactly one item, so the loop
            // ends after every element of the three lists has been drawn.
            if (currentYItem != null && (currentXItem == null || currentYItem.posY < currentXItem.posY)
                    && (currentZItem == null || currentYItem.posY < currentZItem.posY)) {
                currentYItem.paint(graphics);
                yDrawIndex += intConstants[7];
                continue;
            }
            if (currentXItem != null && (currentZItem == null || currentXItem.posY < currentZItem.posY)) {
                currentXItem.paint(graphics);
                rowsDrawn += intConstants[7];
                continue;
            }
            if (currentZItem != null) {
                currentZItem.paint(graphics);
                zDrawIndex += intConstants[7];
            }
        }
        // The arrow is drawn only in input mode 0. It sits above the target by its depth, or by
        // intConstants[9] for alpha intConstants[18], and bobs with animFrameTimer. Its
        // coordinates are scaled by ScreenBase.cellSize like the tiles.
        if (Game.inputMode == 0 && targetEntity != null) {
            graphics.drawImage(GameWorldScreen.targetArrow, targetEntity.posX * ScreenBase.cellSize,
                    (targetEntity.posY - (targetEntity.alpha == intConstants[18] ? intConstants[9]
                            : (int) targetEntity.depth)) * ScreenBase.cellSize - animFrameTimer / intConstants[16],
                    intConstants[0]);
        }
        if (SlidingSprite.active) {
            effectPlayer.draw(graphics);
        }
    }

    /**
     * Paints everything under the drawables. Without a background strip it fills the view with one
     * colour. With one, it fills with backColor, then draws the repeated strip with parallax,
     * decorations, rain, drifting images and layer-2 effects, and covers the sides when the map is
     * narrower than the screen. Then come the visible cells and, last, the tap marker.
     */
    public final void paintTiles(Graphics graphics) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (groundImage == null) {
            graphics.setColor(intConstants[7]);
            graphics.fillRect(Camera.getInstance().cameraX, Camera.getInstance().cameraY, Game.screenWidth, Game.screenHeight);
        } else {
            graphics.setColor(backColor);
            graphics.fillRect(Camera.getInstance().cameraX, Camera.getInstance().cameraY, Game.screenWidth, Game.screenHeight);
            // the background scrolls slower than the camera (parallax)
            int bgX = Camera.getInstance().cameraX * intConstants[11] / intConstants[79];
            // Index of the first strip copy that reaches the view; for example, a strip width of
            // 100, camera x 250 and bgX 50 give copy 2.
            int firstTile = (Camera.getInstance().cameraX - bgX) / (intConstants[48] * ScreenBase.cellSize);
            int bgY = -(intConstants[68] - cellSizeValue + cellSizeValue / intConstants[16]) * ScreenBase.cellSize;
            if (levelId == intConstants[49]) {
                bgY += intConstants[80] * ScreenBase.cellSize;
            }
            // Draws enough copies to cover one screen width plus one more, so no gap shows while
            // the strip scrolls.
            for (int i = firstTile; i <= firstTile + Game.screenWidth / (intConstants[48] * ScreenBase.cellSize)
                    + intConstants[7]; i++) {
                graphics.drawImage(groundImage, bgX + i * intConstants[48] * ScreenBase.cellSize, bgY, intConstants[6]);
            }
            if (decorationList != null) {
                for (int i = intConstants[6]; i < decorationList.size(); i++) {
                    Point3 decoration = (Point3) decorationList.elementAt(i);
                    // Each decoration scrolls at its own rate: its parallax step in height adds
                    // intConstants[0] per step to the base factor intConstants[11].
                    int decorationX = Camera.getInstance().cameraX * (intConstants[11] + decoration.height * intConstants[0])
                            / intConstants[79];
                    ItemStore.drawCachedImage(graphics, decoration.z, decoration.x + decorationX, decoration.y,
                            intConstants[81]);
                }
            }
            int size;
            if ((size = rainDropList.size()) > 0) {
                for (int i = intConstants[6]; i < size; i++) {
                    Point3 drop = (Point3) rainDropList.elementAt(i);
                    // Drops are 1 by 1 rectangles coloured by their z and shifted with the strip's
                    // parallax offset, so they move with the background rather than with the
                    // tiles.
                    graphics.setColor(colorPalette[drop.z]);
                    graphics.fillRect(drop.x + bgX, drop.y, intConstants[7], intConstants[7]);
                }
            }
            if (sparkPositions != null) {
                for (int i = intConstants[6]; i < sparkPositions.length; i++) {
                    graphics.drawImage(TileMapScreen.flyImages[intConstants[6]], sparkPositions[i].x,
                            sparkPositions[i].y, intConstants[6]);
                }
            }
            if (Game.weatherEffects.size() > 0) {
                for (int i = intConstants[6]; i < Game.weatherEffects.size(); i++) {
                    Game.weatherEffects.elementAt(i);
                }
            }
            if (projectileList != null) {
                for (int i = intConstants[6]; i < projectileList.size(); i++) {
                    ((StatusEffect) projectileList.elementAt(i)).paint(graphics);
                }
            }
            // When the map is narrower than the screen, the areas left and right of the map are
            // covered with colour intConstants[6].
            if (Game.screenWidth > mapWidth * cellSizeValue) {
                graphics.setColor(intConstants[6]);
                graphics.fillRect(Camera.getInstance().cameraX, Camera.getInstance().cameraY, -Camera.getInstance().cameraX,
                        Game.screenHeight);
                graphics.fillRect(mapWidth * cellSizeValue * ScreenBase.cellSize, Camera.getInstance().cameraY,
                        -Camera.getInstance().cameraX, Game.screenHeight);
            }
        }
        int lastColumn;
        // The last visible column and row are clamped to the map size, so the loop never indexes
        // past the grid.
        if ((lastColumn = (Camera.getInstance().cameraX + Game.screenWidth) / cellSizeValue + intConstants[7]) > mapWidth) {
            lastColumn = mapWidth;
        }
        int lastRow;
        if ((lastRow = (Camera.getInstance().cameraY + Game.screenHeight) / cellSizeValue + intConstants[7]) > mapRows) {
            lastRow = mapRows;
        }
        int firstColumn;
        if ((firstColumn = Camera.getInstance().cameraX / (cellSizeValue * ScreenBase.cellSize)) < 0) {
            firstColumn = intConstants[6];
        }
        // Rows are drawn from the top row down to the last visible one.
        for (int row = intConstants[6]; row < lastRow; row++) {
            for (int column = firstColumn; column < lastColumn; column++) {
                short tile;
                if ((tile = cellTiles[row * mapWidth + column]) != intConstants[17]) {
                    // The tile value is split by tileSheet.rowCount into a sheet row and column;
                    // for example, with rowCount 8, tile 19 is drawn from row 2, column 3.
                    int tileRow = tile / tileSheet.rowCount;
                    tileSheet.drawCellClipped(tileRow, tile % tileSheet.rowCount, column * cellSizeValue * ScreenBase.cellSize,
                            row * cellSizeValue * ScreenBase.cellSize, graphics);
                }
            }
        }
        // The tap marker is drawn on top of the tiles, using the frame from sparkPlayer.z and the
        // overlayTileId row.
        if (shadowSheet != null && overlayTileId != intConstants[17] && GameMidlet.player.routeLength > 0) {
            shadowSheet.drawRowClipped(sparkPlayer.z / intConstants[16], sparkPlayer.x, sparkPlayer.y, overlayTileId,
                    intConstants[0], graphics);
        }
    }

    /**
     * Sets the enabled flag of every existing weather effect to intConstants[7] != 0, adds a new
     * particle system for any weather other than intConstants[17], and records the kind. A later
     * loadLevel adds that kind again on levels with a background strip.
     */
    public static void setWeather(byte weather) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int i = intConstants[6]; i < Game.weatherEffects.size(); i++) {
            ((ScreenObject) Game.weatherEffects.elementAt(i)).enabled = intConstants[7] != 0;
        }
        if (weather != intConstants[17]) {
            ParticleSystem system = new ParticleSystem(weather, intConstants[6]);
            Game.weatherEffects.addElement(system);
        }
        weatherType = weather;
    }

    /**
     * Writes a cell's flag and drawn tile together. The flag comes in as a byte, so only
     * byte-sized codes can be stored this way.
     */
    private static void setCellTileAndFlag(int cell, byte flag, int tile) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        cellFlags[cell] = (short) flag;
        cellTiles[cell] = (short) tile;
    }

    /**
     * True for any warp code and for each of the listed codes, including 0. The list is a
     * different set from the one isWallCode and isPassableCode use.
     */
    public static boolean isBlockedCode(int code) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (code >= intConstants[20] && code < 0) {
            return intConstants[7] != 0;
        }
        if (code != intConstants[17] && code != intConstants[21] && code != intConstants[22] && code != intConstants[23]
                && code != intConstants[24] && code != 0 && code != intConstants[7] && code != intConstants[16]
                && code != intConstants[0] && code != intConstants[15] && code != intConstants[25] && code != intConstants[14]
                && code != intConstants[18] && code != intConstants[26] && code != intConstants[27] && code != intConstants[5]
                && code != intConstants[28] && code != intConstants[3] && code != intConstants[29] && code != intConstants[30]
                && code != intConstants[31] && code != intConstants[1] && code != intConstants[32] && code != intConstants[33]
                && code != intConstants[34] && code != intConstants[35] && code != intConstants[36] && code != intConstants[37]
                && code != intConstants[38] && code != intConstants[39] && code != intConstants[2] && code != intConstants[40]
                && code != intConstants[41] && code != intConstants[42] && code != intConstants[43] && code != intConstants[44]
                && code != intConstants[45] && code != intConstants[46] && code != intConstants[47] && code != intConstants[48]
                && code != intConstants[49] && code != intConstants[9] && code != intConstants[50]) {
            return intConstants[6] != 0;
        }
        return intConstants[7] != 0;
    }

    /**
     * Decides whether the entity at index is close enough to target. Wanderers, the player and
     * alpha intConstants[14] are excluded, and the distance must be within the targeting range in
     * both axes, in whole cells. An alpha-0 actor becomes the hovered unit, and becomes the
     * target, only while its visible2 flag is clear; other kinds always become the target. It
     * returns true for every in-range candidate, and that ends the callers' search loops.
     */
    private static boolean selectNearbyTarget(int index) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        Drawable candidate;
        if ((candidate = (Drawable) entityList.elementAt(index)).alpha != intConstants[15]
                && candidate != GameMidlet.player && candidate.alpha != intConstants[14]
                && Math.abs(candidate.posX - GameMidlet.player.posX) / cellSizeValue
                < (candidate.alpha == intConstants[18] ? aggroRange << intConstants[7] : aggroRange)
                && Math.abs(candidate.posY - GameMidlet.player.posY) / cellSizeValue
                < (candidate.alpha == intConstants[18] ? aggroRange << intConstants[7] : aggroRange)) {
            if (candidate.alpha != 0 || !((Actor3) candidate).visible2) {
                targetEntity = candidate;
            }
            if (candidate.alpha == 0 && !((Actor3) candidate).visible2) {
                GameWorldScreen.hoveredUnit = (Actor3) entityList.elementAt(index);
            }
            return intConstants[7] != 0;
        }
        return intConstants[6] != 0;
    }

    /**
     * Starts a warp: it stores the target point, resets stateCode, closes menus, moves the game
     * state to intConstants[34] if it is not there already, then sends the move request.
     */
    public static void enterWarp(byte warp, byte entry, int warpTargetX, int warpTargetY) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        WorldMap.warpTargetX = warpTargetX;
        WorldMap.warpTargetY = warpTargetY;
        stateCode = intConstants[17];
        Game.closeMenus();
        if (GameMidlet.gameState != intConstants[34]) {
            ProtocolSender.getInstance().sendLevel(intConstants[34]);
        }
        PacketSender.getInstance().sendMoveRequest(warp, entry);
    }

    /**
     * Same cell index as tileCodeAt, but it returns the index itself, or intConstants[17] when the
     * point is off the map.
     */
    public static int tileIndexAt(int x, int y) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        if (x >= 0 && x <= mapWidth * cellSizeValue && y / cellSizeValue * mapWidth + x / cellSizeValue < cellFlags.length) {
            return y / cellSizeValue * mapWidth + x / cellSizeValue;
        }
        return intConstants[17];
    }

    public static void setCellFlag(int column, int row, byte flag) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        // Always writes intConstants[45] into the flag at row * mapWidth + column.
        cellFlags[row * mapWidth + column] = (short) intConstants[45];
    }

    // decodes an obfuscated string; the last two bytes hold a checksum of the result
    private static String decodeString(byte[] data) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        // The check runs over the decoded bytes and keeps a 16-bit value. For example, bytes 65
        // and 66 give 65 * 31 + 66 = 2081, which is 0x0821, so the trailing pair must be 0x08
        // 0x21. Any mismatch or decoding failure yields an empty string.
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
        }
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * First entity in entityList with alpha 0 and this id, or null. Alpha 0 is what allows the
     * casts to Sprite and Actor3.
     */
    public static Actor3 findEntityById(int id) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int i = intConstants[6]; i < entityList.size(); i++) {
            Drawable drawable;
            if ((drawable = (Drawable) entityList.elementAt(i)).alpha == 0 && ((Sprite) drawable).id == id) {
                return (Actor3) drawable;
            }
        }
        return null;
    }

    /**
     * Builds the cell grids. With a stream it reads one byte per cell and derives mapWidth; with
     * resetFlags it allocates fresh flags. Then it classifies cells in one of three ways,
     * depending on whether the level index is intConstants[50], intConstants[49] or any other.
     * Per-kind counters let only the first cell of a group add its effect or edge hint. Afterwards
     * it applies event data, sorts effects, places the player at the entry cell and initialises
     * the camera. rebuildLevel calls it with no stream and resetFlags false, after writing marker
     * tiles and flags itself.
     */
    public final void loadLevelCells(InputStream stream, int level, boolean resetFlags) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int count128 = intConstants[6];
        int count129 = intConstants[6];
        int count143 = intConstants[6];
        int count141 = intConstants[6];
        int count144 = intConstants[6];
        int count147 = intConstants[6];
        int count148 = intConstants[6];
        int count149 = intConstants[6];
        int count152 = intConstants[6];
        int count199 = intConstants[6];
        int plotIndex = intConstants[6];
        int count175 = intConstants[6];
        int count176 = intConstants[6];
        int count177 = intConstants[6];
        int count191 = intConstants[6];
        int count196 = intConstants[6];
        int count195 = intConstants[6];
        int count197 = intConstants[6];
        int count193 = intConstants[6];
        int count192 = intConstants[6];
        int count194 = intConstants[6];
        int count63 = intConstants[6];
        int count140 = intConstants[6];
        int count139 = intConstants[6];
        int count102 = intConstants[6];
        int count153 = intConstants[6];
        int count172 = intConstants[6];
        int count173 = intConstants[6];
        int count174 = intConstants[6];
        int count150 = intConstants[6];
        int count127 = intConstants[6];
        int count151 = intConstants[6];
        int count181 = intConstants[6];
        int count185 = intConstants[6];
        int count186 = intConstants[6];
        int count187 = intConstants[6];
        int count190 = intConstants[6];
        int count200 = intConstants[6];
        int count201 = intConstants[6];
        int count202 = intConstants[6];
        stepCounter = (byte) intConstants[6];
        // Order counters for tile kinds 130 to 138 and 164 to 167, indexed by the tile minus
        // intConstants[112] or by fixed indices, so each kind counts its own group.
        byte[] tileStates = new byte[intConstants[30]];
        try {
            if (stream != null) {
                // Width follows from the record size; for example, 600 bytes over 15 rows gives 40
                // columns, and any leftover bytes are never read.
                mapWidth = (short) (stream.available() / mapRows);
                cellTiles = new short[mapRows * mapWidth];
            }
            if (resetFlags) {
                cellFlags = new short[mapRows * mapWidth];
            }
            for (int cell = intConstants[6]; cell < mapRows * mapWidth; cell++) {
                if (stream != null) {
                    cellTiles[cell] = (short) stream.read();
                    // Bytes equal to intConstants[84] become intConstants[17], the value
                    // paintTiles leaves undrawn.
                    if (cellTiles[cell] == intConstants[84]) {
                        cellTiles[cell] = (short) intConstants[17];
                    }
                }
            }
            if (level - intConstants[7] == intConstants[50]) {
                GameWorldScreen.pathNodes = new Vector();
                for (int cell = intConstants[6]; cell < cellTiles.length; cell++) {
                    // On this level every cell first gets intConstants[85] if its tile is below
                    // intConstants[4], and intConstants[76] otherwise.
                    cellFlags[cell] = (short) (cellTiles[cell] < intConstants[4] ? intConstants[85] : intConstants[76]);
                    if (cellTiles[cell] == intConstants[86]) {
                        cellFlags[cell] = (short) intConstants[9];
                        cellTiles[cell] = (short) intConstants[7];
                        // Cell number intConstants[7] also serves as the player's start: the
                        // player's position and walk target are set next to it and it gets an exit
                        // label.
                        if (cell == intConstants[7]) {
                            cellTiles[cell] = (short) intConstants[29];
                            Drawable playerBody = GameMidlet.player;
                            Sprite playerSprite = GameMidlet.player;
                            int px = columnToPixel(cell) + cellSizeValue;
                            playerSprite.targetX = px;
                            playerBody.posX = px;
                            int py = rowToPixel(cell) + intConstants[27];
                            playerSprite.targetY = py;
                            playerBody.posY = py;
                            addLabel(StringTable.exitLabel, columnToPixel(cell) + cellSizeValue / intConstants[16],
                                    rowToPixel(cell) + intConstants[27]);
                        }
                        // Moving cell forward here means the loop's own step also skips the cell
                        // after the match.
                        cell = cell + intConstants[7];
                    } else if (cellTiles[cell] == intConstants[55]) {
                        Point3 slot = new Point3();
                        slot.x = columnToPixel(cell);
                        slot.y = rowToPixel(cell);
                        // Each path node gets a width that depends on how many nodes were
                        // collected before it, so the values step with the node's position in the
                        // list.
                        slot.width = (short) ((intConstants[25] - GameWorldScreen.pathNodes.size() % intConstants[14]
                                << intConstants[7]) + GameWorldScreen.pathNodes.size() / intConstants[14]);
                        GameWorldScreen.pathNodes.addElement(slot);
                    }
                }
                // The keeper is placed at fixed cell coordinates (intConstants[87],
                // intConstants[26]), given a fixed id and one item, and faces Sprite.defaultState.
                Actor3 keeper = new Actor3();
                Drawable keeperBody = keeper;
                Sprite keeperSprite = keeper;
                int keeperX = intConstants[87] * cellSizeValue;
                keeperSprite.targetX = keeperX;
                keeperBody.posX = keeperX;
                int keeperY = intConstants[26] * cellSizeValue + cellSizeValue / intConstants[16];
                keeperSprite.targetY = keeperY;
                keeperBody.posY = keeperY;
                keeper.label = spawnLabel;
                keeper.id = intConstants[88];
                keeper.addItem(new ItemData((short) intConstants[89]));
                byte direction = Sprite.defaultState;
                keeper.nextDir = direction;
                keeperSprite.previousState = direction;
                entityList.addElement(keeper);
            } else if (level - intConstants[7] == intConstants[49]) {
                for (int cell = intConstants[6]; cell < mapRows * mapWidth; cell++) {
                    // Each tile intConstants[90] has a random chance to hold a visitor, which
                    // borrows the item list of a random BaseScreen2 actor and gets alpha
                    // intConstants[34].
                    if (cellTiles[cell] == intConstants[90] && MathUtil.randomInt(intConstants[16]) == intConstants[7]) {
                        Actor3 visitor = new Actor3();
                        visitor.items = ((Actor3) BaseScreen2.actors
                                .elementAt(MathUtil.randomInt(BaseScreen2.actors.size()))).items;
                        Drawable visitorBody = visitor;
                        Sprite visitorSprite = visitor;
                        int vx = columnToPixel(cell) + intConstants[27];
                        visitorSprite.targetX = vx;
                        visitorBody.posX = vx;
                        int vy = rowToPixel(cell) + intConstants[27];
                        visitorSprite.targetY = vy;
                        visitorBody.posY = vy;
                        visitor.state = (byte) intConstants[16];
                        visitor.alpha = (byte) intConstants[34];
                        entityList.addElement(visitor);
                    }
                    if (cellTiles[cell] == intConstants[37]) {
                        TileIcon icon = new TileIcon(intConstants[91], columnToPixel(cell) + cellSizeValue,
                                rowToPixel(cell), intConstants[6]);
                        effectsList.addElement(icon);
                    } else if (cellTiles[cell] == intConstants[92]) {
                        TileIcon icon = new TileIcon(intConstants[93], columnToPixel(cell) + cellSizeValue,
                                rowToPixel(cell), intConstants[6]);
                        effectsList.addElement(icon);
                    }
                }
            } else {
                for (int cell = intConstants[6]; cell < mapRows * mapWidth; cell++) {
                    // Default classification by tile value. Marker intConstants[94] is blocked
                    // (intConstants[85]) and marker intConstants[95] gets intConstants[76];
                    // rebuildLevel writes those two markers for ordinary sheet tiles. Markers
                    // intConstants[96] and [97] keep the flag already set. Other tiles are mapped
                    // by value ranges.
                    if (cellTiles[cell] != intConstants[94]) {
                        if (cellTiles[cell] == intConstants[95]) {
                            cellFlags[cell] = (short) intConstants[76];
                        } else if (cellTiles[cell] != intConstants[96] && cellTiles[cell] != intConstants[97]) {
                            cellFlags[cell] = cellTiles[cell] >= intConstants[98] && cellTiles[cell] <= intConstants[99]
                                    ? (short) intConstants[85]
                                    : (short) (cellTiles[cell] >= intConstants[100] && cellTiles[cell] <= intConstants[101]
                                    ? intConstants[85]
                                    : cellTiles[cell] != intConstants[64] && cellTiles[cell] != intConstants[59]
                                    ? cellTiles[cell] >= intConstants[8] && cellTiles[cell] <= intConstants[74] ? intConstants[66]
                                    : cellTiles[cell] < intConstants[18] ? intConstants[85] : intConstants[76]
                                    : intConstants[67]);
                            if (cellTiles[cell] >= intConstants[102] && cellTiles[cell] <= intConstants[51]) {
                                cellFlags[cell] = (short) intConstants[85];
                            }
                            // Tile intConstants[24] becomes code intConstants[39] except on the
                            // listed level indices.
                            if (cellTiles[cell] == intConstants[24] && level - intConstants[7] != intConstants[24]
                                    && level - intConstants[7] != intConstants[72] && level - intConstants[7] != intConstants[73]
                                    && level - intConstants[7] != intConstants[71] && level - intConstants[7] != intConstants[10]
                                    && level - intConstants[7] != intConstants[72]) {
                                cellFlags[cell] = (short) intConstants[39];
                            }
                            if (cellTiles[cell] == intConstants[103] || cellTiles[cell] == intConstants[104]) {
                                cellFlags[cell] = (short) intConstants[85];
                            }
                        }
                    } else {
                        cellFlags[cell] = (short) intConstants[85];
                    }
                    // Special tiles are handled whenever a record was read, and also without one
                    // unless the game state is intConstants[5].
                    if (stream != null || GameMidlet.gameState != intConstants[5]) {
                        switch (cellTiles[cell]) {
                            case -1:
                                cellFlags[cell] = (short) intConstants[76];
                                break;
                            case 24:
                            case 25:
                            case 26:
                                // Tiles 24 to 28 add their effects only on a first load
                                // (resetFlags), so a rebuild does not add them twice.
                                if (resetFlags) {
                                    addSpriteEffect(intConstants[105], columnToPixel(cell) + intConstants[5], rowToPixel(cell));
                                }
                                break;
                            case 27:
                                if (resetFlags) {
                                    addSpriteEffect(intConstants[106], columnToPixel(cell) + intConstants[5],
                                            rowToPixel(cell) + intConstants[7]);
                                }
                                break;
                            case 28:
                                if (resetFlags) {
                                    if (!Ent.getInstance().isActive()) {
                                        cellTiles[cell] = (short) intConstants[15];
                                        break;
                                    }
                                    addSpriteEffect(intConstants[6], columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) + cellSizeValue - intConstants[16]);
                                }
                                break;
                            case 63:
                            case 65:
                                // Tiles 63 and 65 become exits (intConstants[39]) except on the
                                // listed levels. The exit label's offset depends on the level
                                // index.
                                if (level - intConstants[7] != intConstants[72] && level - intConstants[7] != intConstants[73]
                                        && level - intConstants[7] != intConstants[71] && level - intConstants[7] != intConstants[10]
                                        && level - intConstants[7] != intConstants[72]) {
                                    cellFlags[cell] = (short) intConstants[39];
                                    int order = count63;
                                    count63 = (byte) (count63 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[6]);
                                    if (level - intConstants[7] != intConstants[23] && level - intConstants[7] != intConstants[24]) {
                                        if (level - intConstants[7] != intConstants[35] && level - intConstants[7] != intConstants[36]) {
                                            addLabel(StringTable.exitLabel, columnToPixel(cell) - intConstants[27],
                                                    rowToPixel(cell) + intConstants[27]);
                                            break;
                                        }
                                        addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[27],
                                                rowToPixel(cell) + intConstants[83]);
                                        break;
                                    }
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) - intConstants[27],
                                            rowToPixel(cell) + intConstants[27]);
                                }
                                break;
                            case 97:
                                cellFlags[cell] = (short) intConstants[63];
                                break;
                            case 98:
                                cellFlags[cell] = (short) intConstants[57];
                                addTileEffect(intConstants[153], cell);
                                if (level - intConstants[7] != intConstants[21] && level - intConstants[7] != intConstants[22]) {
                                    break;
                                }
                                cellTiles[cell] = (short) intConstants[39];
                                break;
                            case 102: {
                                cellFlags[cell] = (short) intConstants[67];
                                Track.stops.addElement(new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16],
                                        rowToPixel(cell) + cellSizeValue));
                                Point3 vehicle = new Point3(intConstants[154], rowToPixel(cell) + cellSizeValue);
                                // Every second vehicle (or the other half on level
                                // intConstants[155]) starts past the right screen edge instead of
                                // at x intConstants[154].
                                if (count102 % intConstants[16] == (level != intConstants[155] ? intConstants[7] : intConstants[6])) {
                                    vehicle.x = (Game.screenWidth + intConstants[8]) / ScreenBase.cellSize;
                                }
                                Track.vehicles.addElement(vehicle);
                                count102 = (byte) (count102 + intConstants[7]);
                                break;
                            }
                            case 110:
                                GameScreen.cursorPoint = new Point3(columnToPixel(cell) - cellSizeValue + intConstants[26],
                                        rowToPixel(cell) - intConstants[16]);
                                addSpriteEffect(intConstants[156], columnToPixel(cell) + intConstants[5], rowToPixel(cell));
                                break;
                            case 127:
                                // Tiles 127 and 178 share count127, so only the first cell of
                                // either kind adds the effect and edge hint.
                                if (count127 == 0) {
                                    addSpriteEffect(intConstants[107], columnToPixel(cell) + intConstants[83],
                                            rowToPixel(cell) + cellSizeValue - intConstants[16]);
                                    int order = count127;
                                    count127 = (byte) (count127 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[21], intConstants[48]);
                                break;
                            case 128: {
                                if (count128 == 0) {
                                    addTileEffect(intConstants[108], cell);
                                    byte order = (byte) count128;
                                    count128 = (short) (byte) (order + intConstants[7]);
                                    addEdgeHint(cell, order, intConstants[16]);
                                }
                                // After the flag is set, the cell takes the tile of the cell
                                // below, so that row must exist.
                                setCellTileAndFlag(cell, (byte) intConstants[51], intConstants[25]);
                                short[] tiles = cellTiles;
                                tiles[cell] = tiles[cell + mapWidth];
                                break;
                            }
                            case 129:
                            case 160:
                                if (count129 == 0) {
                                    if (level - intConstants[7] == intConstants[43]) {
                                        addTileEffect(intConstants[109], cell);
                                    } else {
                                        addTileEffect(intConstants[110], cell);
                                    }
                                    int order = count129;
                                    count129 = (byte) (count129 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell,
                                        (byte) (cellTiles[cell] == intConstants[111] ? intConstants[23] : intConstants[24]),
                                        intConstants[48]);
                                break;
                            case 130:
                            case 131:
                            case 132:
                            case 133:
                            case 134:
                            case 135:
                            case 136:
                            case 137:
                            case 138: {
                                int stateIndex;
                                // For tiles 130 to 138 the flag is the tile minus
                                // intConstants[112], and that same value indexes the kind's order
                                // counter.
                                int flag = stateIndex = cellTiles[cell] - intConstants[112];
                                byte order = tileStates[stateIndex];
                                tileStates[stateIndex] = (byte) (order + intConstants[7]);
                                addEdgeHint(cell, order, intConstants[6]);
                                setCellTile(cell, (byte) flag);
                                break;
                            }
                            case 139: {
                                cellFlags[cell] = (short) intConstants[17];
                                int order = count139;
                                count139 = (byte) (count139 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                // levelId still holds the previous level here, so the sliding
                                // sprite starts only when the previous index was intConstants[17],
                                // the map has a background strip, and the level is not
                                // intConstants[2].
                                if (levelId == intConstants[17] && level != intConstants[2] && groundImage != null) {
                                    SlidingSprite.origin = new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) - cellSizeValue / intConstants[16]);
                                    effectPlayer.start((byte) intConstants[7]);
                                }
                                copyTileFromNeighbor(cell, cellTiles);
                                break;
                            }
                            case 140: {
                                int order = count140;
                                byte next = (byte) (count140 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[31], intConstants[51]);
                                // This counter grows by two steps per cell, so every cell after
                                // the first gets a non-zero order.
                                count140 = (byte) (next + intConstants[7]);
                                break;
                            }
                            case 141: {
                                if (count141 == 0) {
                                    addTileEffect(intConstants[113], cell);
                                    int order = count141;
                                    count141 = (byte) (count141 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[6]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[1], intConstants[25]);
                                short[] tiles = cellTiles;
                                tiles[cell] = tiles[cell + mapWidth];
                                break;
                            }
                            case 142:
                                setCellTileAndFlag(cell, (byte) intConstants[85], intConstants[18]);
                                // Plot cells are stored in GameScreen.unitCells in scan order, as
                                // column, row and zero.
                                GameScreen.getInstance().unitCells[plotIndex] = new Point3(cell % mapWidth, cell / mapWidth,
                                        intConstants[6]);
                                plotIndex = (byte) (plotIndex + intConstants[7]);
                                break;
                            case 143: {
                                if (count143 == 0) {
                                    addTileEffect(intConstants[114], cell);
                                    int order = count143;
                                    count143 = (byte) (count143 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[32], intConstants[45]);
                                short[] tiles = cellTiles;
                                tiles[cell] = tiles[cell + mapWidth];
                                break;
                            }
                            case 144:
                                if (count144 == 0) {
                                    addTileEffect(intConstants[115], cell);
                                    int order = count144;
                                    count144 = (byte) (count144 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[33], intConstants[25]);
                                break;
                            case 145: {
                                byte order;
                                // Tiles 145 and 163 share stepCounter, so they count as one group
                                // for addEdgeHint.
                                stepCounter = (byte) ((order = stepCounter) + intConstants[7]);
                                addEdgeHint(cell, order, intConstants[6]);
                                // The flag depends on both the new level and the previous levelId,
                                // which has not been updated yet.
                                if (level - intConstants[7] != intConstants[22]
                                        && (level - intConstants[7] != intConstants[23] || levelId != intConstants[43])) {
                                    if (levelId == intConstants[74]) {
                                        setCellTileAndFlag(cell, (byte) intConstants[74], intConstants[17]);
                                        break;
                                    }
                                    setCellTileAndFlag(cell, (byte) intConstants[34], intConstants[17]);
                                    if (level - intConstants[7] == intConstants[10]) {
                                        cellTiles[cell] = (short) intConstants[116];
                                    }
                                    break;
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[43], intConstants[17]);
                                break;
                            }
                            case 147:
                            case 161:
                                if (count147 == 0) {
                                    addTileEffect(intConstants[117], cell);
                                    int order = count147;
                                    count147 = (byte) (count147 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell,
                                        (byte) (cellTiles[cell] == intConstants[118] ? intConstants[35] : intConstants[36]),
                                        intConstants[48]);
                                break;
                            case 148:
                            case 162:
                                if (count148 == 0) {
                                    if (level == intConstants[44]) {
                                        addSpriteEffect(intConstants[109], columnToPixel(cell) + intConstants[1],
                                                rowToPixel(cell) + cellSizeValue - intConstants[16]);
                                    } else {
                                        addSpriteEffect(intConstants[119], columnToPixel(cell) + intConstants[120],
                                                rowToPixel(cell) + cellSizeValue - intConstants[16]);
                                    }
                                    int order = count148;
                                    count148 = (byte) (count148 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell,
                                        (byte) (cellTiles[cell] == intConstants[121] ? intConstants[37] : intConstants[38]),
                                        intConstants[48]);
                                break;
                            case 149:
                                if (count149 == 0) {
                                    addTileEffect(intConstants[122], cell);
                                    // The edge hint appears only for the current player. The
                                    // counter still advances either way, so the effect is added
                                    // only once.
                                    if (GameMidlet.player.id == GameScreen.currentPlayerId) {
                                        addEdgeHint(cell, (byte) count149, intConstants[16]);
                                    }
                                    count149 = (byte) (count149 + intConstants[7]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[56], intConstants[15]);
                                break;
                            case 150:
                                if (count150 == 0) {
                                    addTileEffect(intConstants[123], cell);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[52], intConstants[6]);
                                if (level == intConstants[87]) {
                                    cellTiles[cell] = (short) intConstants[15];
                                }
                                count150 = (byte) (count150 + intConstants[7]);
                                break;
                            case 151:
                                if (count151 == 0) {
                                    addTileEffect(intConstants[124], cell);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[53], intConstants[6]);
                                count151 = (byte) (count151 + intConstants[7]);
                                break;
                            case 152:
                                if (count152 == 0) {
                                    addTileEffect(intConstants[125], cell);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[65],
                                        level - intConstants[7] == intConstants[31] ? intConstants[51] : intConstants[6]);
                                count152 = (byte) (count152 + intConstants[7]);
                                break;
                            case 153:
                                if (count153 == 0) {
                                    int order = count153;
                                    count153 = (byte) (count153 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[6]);
                                }
                                setCellTile(cell, (byte) intConstants[5]);
                                break;
                            case 155:
                                setCellTileAndFlag(cell, (byte) intConstants[85], intConstants[51]);
                                if (Projectile.level > 0) {
                                    setCellTileAndFlag(cell, (byte) intConstants[58], intConstants[104]);
                                    addSpriteEffect(intConstants[95], columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                    Projectile.activeSprite = new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                }
                                break;
                            case 156:
                                setCellTileAndFlag(cell, (byte) intConstants[85], intConstants[25]);
                                if (Actor2.level > 0) {
                                    setCellTileAndFlag(cell, (byte) intConstants[59], intConstants[25]);
                                    addSpriteEffect(intConstants[97], columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                    Actor2.origin = new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                }
                                break;
                            case 157:
                                setCellTileAndFlag(cell, (byte) intConstants[85], intConstants[103]);
                                Projectile.basePoint = new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16],
                                        rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                break;
                            case 158:
                                setCellTileAndFlag(cell, (byte) intConstants[85], intConstants[25]);
                                if (PlayerActor.spawnCount > 0) {
                                    PlayerActor.basePoint = new Point3(columnToPixel(cell) + cellSizeValue / intConstants[16],
                                            rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                }
                                break;
                            case 159: {
                                int tile = intConstants[15];
                                if (level - intConstants[7] == intConstants[31]) {
                                    tile = intConstants[25];
                                } else if (level - intConstants[7] != intConstants[21]
                                        && level - intConstants[7] != intConstants[22]) {
                                    if (level - intConstants[7] == intConstants[30]) {
                                        tile = intConstants[6];
                                    }
                                } else {
                                    tile = intConstants[116];
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[54], tile);
                                addTileEffect(intConstants[126], cell);
                                break;
                            }
                            case 163: {
                                byte order;
                                stepCounter = (byte) ((order = stepCounter) + intConstants[7]);
                                addEdgeHint(cell, order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[27], intConstants[17]);
                                break;
                            }
                            case 164:
                                addEdgeHint(cell, tileStates[intConstants[34]], intConstants[6]);
                                tileStates[intConstants[34]] += intConstants[7];
                                setCellTileAndFlag(cell, (byte) intConstants[30], intConstants[14]);
                                break;
                            case 165:
                                addEdgeHint(cell, tileStates[intConstants[9]], intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[28], intConstants[6]);
                                tileStates[intConstants[9]] += intConstants[7];
                                break;
                            case 166:
                                addEdgeHint(cell, tileStates[intConstants[5]], intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[3], intConstants[6]);
                                tileStates[intConstants[5]] += intConstants[7];
                                break;
                            case 167:
                                addEdgeHint(cell, tileStates[intConstants[27]], intConstants[6]);
                                tileStates[intConstants[27]] += intConstants[7];
                                setCellTileAndFlag(cell, (byte) intConstants[29], intConstants[127]);
                                break;
                            case 172:
                                setCellTileAndFlag(cell, (byte) intConstants[76], intConstants[48]);
                                // Tiles 172, 173, 174 and 202 add an effect on every Nth cell of
                                // their kind, where N is intConstants[0] or intConstants[15].
                                if (count172 % intConstants[0] == 0) {
                                    addSpriteEffect(intConstants[109], columnToPixel(cell) + intConstants[128],
                                            rowToPixel(cell) + cellSizeValue);
                                }
                                count172 = (byte) (count172 + intConstants[7]);
                                break;
                            case 173:
                                setCellTileAndFlag(cell, (byte) intConstants[76], intConstants[48]);
                                if (count173 % intConstants[15] == 0) {
                                    addSpriteEffect(intConstants[129], columnToPixel(cell) + intConstants[120],
                                            rowToPixel(cell) + cellSizeValue);
                                }
                                count173 = (byte) (count173 + intConstants[7]);
                                break;
                            case 174:
                                setCellTileAndFlag(cell, (byte) intConstants[76], intConstants[48]);
                                if (count174 % intConstants[15] == 0) {
                                    addSpriteEffect(intConstants[130], columnToPixel(cell) + intConstants[120],
                                            rowToPixel(cell) + cellSizeValue);
                                }
                                count174 = (byte) (count174 + intConstants[7]);
                                break;
                            case 175: {
                                int order = count175;
                                count175 = (byte) (count175 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[40], intConstants[48]);
                                break;
                            }
                            case 176: {
                                int order = count176;
                                count176 = (byte) (count176 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[41], intConstants[48]);
                                break;
                            }
                            case 177: {
                                int order = count177;
                                count177 = (byte) (count177 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[42], intConstants[48]);
                                break;
                            }
                            case 178:
                                if (count127 == 0) {
                                    addSpriteEffect(intConstants[107], columnToPixel(cell) + cellSizeValue,
                                            rowToPixel(cell) + cellSizeValue - intConstants[16]);
                                    int order = count127;
                                    count127 = (byte) (count127 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[22], intConstants[48]);
                                break;
                            case 179:
                                // Tiles 177, 179 and 180 all share count177, so a hint or effect
                                // is added only for the very first cell among them.
                                if (count177 == 0) {
                                    int order = count177;
                                    count177 = (byte) (count177 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[16]);
                                    addTileEffect(intConstants[129], cell);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[44], intConstants[48]);
                                break;
                            case 180: {
                                int order = count177;
                                count177 = (byte) (count177 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[43], intConstants[131]);
                                if (level - intConstants[7] == intConstants[72]) {
                                    cellTiles[cell] = (short) intConstants[6];
                                }
                                break;
                            }
                            case 181:
                                if (level - intConstants[7] != intConstants[72] && level - intConstants[7] != intConstants[73]
                                        && level - intConstants[7] != intConstants[71] && level - intConstants[7] != intConstants[10]
                                        && level - intConstants[7] != intConstants[72]) {
                                    if (count181 == 0) {
                                        addLabel(StringTable.exitLabel, columnToPixel(cell) + cellSizeValue / intConstants[16],
                                                rowToPixel(cell) + cellSizeValue / intConstants[16]);
                                    }
                                    count181 = (byte) (count181 + intConstants[7]);
                                    setCellTileAndFlag(cell, (byte) intConstants[39], intConstants[132]);
                                }
                                break;
                            case 182:
                                GameScreen.spawnPoint = new Point3(columnToPixel(cell), rowToPixel(cell));
                                setCellTileAndFlag(cell, (byte) intConstants[85], intConstants[133]);
                                break;
                            case 183:
                                GameScreen.mapOrigin = new Point3(columnToPixel(cell) + intConstants[1],
                                        rowToPixel(cell) + intConstants[1]);
                                setCellTileAndFlag(cell, (byte) intConstants[76], intConstants[30]);
                                break;
                            case 184:
                                break;
                            case 185:
                                // On level intConstants[44] the counter moves one step per cell
                                // and marks the second and third cells; on other levels it moves
                                // two steps per cell. Any tile that reaches the default case
                                // resets this counter and count139.
                                if (count185 == intConstants[7] && level == intConstants[44]) {
                                    addSpriteEffect(intConstants[134], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                }
                                if (level == intConstants[44]) {
                                    setCellTileAndFlag(cell, (byte) intConstants[46], intConstants[127]);
                                    if (count185 == intConstants[16]) {
                                        addLabel(StringTable.exitLabel, columnToPixel(cell), rowToPixel(cell) + intConstants[31]);
                                    }
                                } else {
                                    int order = count185;
                                    count185 = (byte) (count185 + intConstants[7]);
                                    addEdgeHint(cell, (byte) order, intConstants[6]);
                                    setCellTileAndFlag(cell, (byte) intConstants[46], intConstants[116]);
                                }
                                count185 = (byte) (count185 + intConstants[7]);
                                break;
                            case 186:
                                // The counter is increased before the check, so the label goes on
                                // the cell where it reaches intConstants[0] and the effect where
                                // it reaches intConstants[16].
                                if ((byte) (count186 = (byte) (count186 + intConstants[7])) == intConstants[0]) {
                                    addLabel(StringTable.exitLabel, columnToPixel(cell), rowToPixel(cell) + intConstants[1]);
                                }
                                setCellTileAndFlag(cell, (byte) intConstants[68], intConstants[43]);
                                if (count186 == intConstants[16]) {
                                    addSpriteEffect(intConstants[135], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                }
                                break;
                            case 187:
                                // Coin markers and the active flag are given only when the local
                                // player is the current player; for other players the cell is
                                // blocked.
                                if (count187 == 0 && GameScreen.currentPlayerId == GameMidlet.player.id) {
                                    effectsList.addElement(new MapEntity(intConstants[136], columnToPixel(cell) + intConstants[8],
                                            rowToPixel(cell) + intConstants[8], GameScreen.coinImage.getWidth()));
                                }
                                count187 = (byte) (count187 + intConstants[7]);
                                setCellTileAndFlag(cell,
                                        (byte) (GameScreen.currentPlayerId == GameMidlet.player.id ? intConstants[47] : intConstants[85]),
                                        intConstants[15]);
                                break;
                            case 188:
                                if (GameScreen.currentPlayerId == GameMidlet.player.id) {
                                    effectsList.addElement(new MapEntity(intConstants[136], columnToPixel(cell) + intConstants[8],
                                            rowToPixel(cell) + intConstants[8], GameScreen.coinImage.getWidth()));
                                }
                                setCellTileAndFlag(cell,
                                        (byte) (GameScreen.currentPlayerId == GameMidlet.player.id ? intConstants[48] : intConstants[85]),
                                        intConstants[15]);
                                break;
                            case 189:
                                // The selected city drawable is moved onto this cell and added to
                                // the effects.
                                GameScreen.selectedCityData.posX = columnToPixel(cell) + intConstants[27];
                                GameScreen.selectedCityData.posY = rowToPixel(cell) + intConstants[27];
                                if (GameMidlet.player.id == GameScreen.currentPlayerId) {
                                    cellFlags[cell] = (short) intConstants[69];
                                }
                                cellTiles[cell] = (short) intConstants[15];
                                effectsList.addElement(GameScreen.selectedCityData);
                                if (GameMidlet.player.id == GameScreen.currentPlayerId) {}
                                break;
                            case 190:
                                cellFlags[cell] = (short) intConstants[70];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count190 == 0) {
                                    addSpriteEffect(intConstants[137], columnToPixel(cell) + intConstants[83],
                                            rowToPixel(cell) + intConstants[8]);
                                    GameScreen.moveCounter = columnToPixel(cell) + intConstants[87];
                                    GameScreen.cellScrollOffset = rowToPixel(cell) + intConstants[9];
                                    if (GameScreen.currentPlayerId == GameMidlet.player.id) {
                                        addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[83],
                                                rowToPixel(cell) + intConstants[1]);
                                    }
                                }
                                count190 = (byte) (count190 + intConstants[7]);
                                break;
                            case 191:
                                cellFlags[cell] = (short) intConstants[74];
                                if (level - intConstants[7] == intConstants[73]) {
                                    cellTiles[cell] = (short) intConstants[6];
                                    if (count191 == intConstants[7]) {
                                        addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[27],
                                                rowToPixel(cell) + intConstants[27]);
                                    }
                                } else {
                                    cellTiles[cell] = (short) (count191 % intConstants[16] == 0 ? intConstants[132]
                                            : intConstants[102]);
                                    if (count191 == intConstants[7]) {
                                        addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                                rowToPixel(cell) + intConstants[27]);
                                    }
                                }
                                count191 = (byte) (count191 + intConstants[7]);
                                break;
                            case 192:
                                cellFlags[cell] = (short) intConstants[138];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count192 == 0) {
                                    addSpriteEffect(intConstants[139], columnToPixel(cell) + intConstants[83],
                                            rowToPixel(cell) + intConstants[1]);
                                }
                                count192 = (byte) (count192 + intConstants[7]);
                                break;
                            case 193:
                                cellFlags[cell] = (short) intConstants[10];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count193 == intConstants[7]) {
                                    addSpriteEffect(intConstants[140], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[11]);
                                }
                                count193 = (byte) (count193 + intConstants[7]);
                                break;
                            case 194:
                                cellFlags[cell] = (short) intConstants[141];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count194 == 0) {
                                    addSpriteEffect(intConstants[142], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                }
                                count194 = (byte) (count194 + intConstants[7]);
                                break;
                            case 195:
                                cellFlags[cell] = (short) intConstants[143];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count195 == intConstants[7]) {
                                    addSpriteEffect(intConstants[144], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                }
                                count195 = (byte) (count195 + intConstants[7]);
                                break;
                            case 196:
                                cellFlags[cell] = (short) intConstants[71];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count196 == intConstants[7]) {
                                    addSpriteEffect(intConstants[145], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[11]);
                                }
                                count196 = (byte) (count196 + intConstants[7]);
                                break;
                            case 197:
                                cellFlags[cell] = (short) intConstants[73];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count197 == intConstants[7]) {
                                    addSpriteEffect(intConstants[146], columnToPixel(cell) + intConstants[27],
                                            rowToPixel(cell) + intConstants[1]);
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[11]);
                                }
                                count197 = (byte) (count197 + intConstants[7]);
                                break;
                            case 198:
                                cellFlags[cell] = (short) intConstants[147];
                                cellTiles[cell] = (short) intConstants[15];
                                addSpriteEffect(intConstants[148], columnToPixel(cell) + intConstants[27],
                                        rowToPixel(cell) + intConstants[8]);
                                break;
                            case 199:
                                cellFlags[cell] = (short) intConstants[72];
                                cellTiles[cell] = (short) intConstants[15];
                                if (count199 == intConstants[7]) {
                                    addSpriteEffect(intConstants[149], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[11]);
                                }
                                count199 = (byte) (count199 + intConstants[7]);
                                break;
                            case 200:
                                cellFlags[cell] = (short) intConstants[49];
                                if (count200 == intConstants[7]) {
                                    addSpriteEffect(intConstants[150], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[1]);
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[11]);
                                }
                                count200 = (byte) (count200 + intConstants[7]);
                                cellTiles[cell] = (short) intConstants[25];
                                break;
                            case 201:
                                cellFlags[cell] = (short) intConstants[50];
                                cellTiles[cell] = (short) intConstants[25];
                                if (count201 == intConstants[7]) {
                                    addSpriteEffect(intConstants[151], columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[8]);
                                    addLabel(StringTable.exitLabel, columnToPixel(cell) + intConstants[1],
                                            rowToPixel(cell) + intConstants[11]);
                                }
                                count201 = (byte) (count201 + intConstants[7]);
                                break;
                            case 202:
                                setCellTileAndFlag(cell, (byte) intConstants[76], intConstants[48]);
                                if (count202 % intConstants[15] == 0) {
                                    addSpriteEffect(intConstants[15], columnToPixel(cell) + (cellSizeValue << intConstants[7]),
                                            rowToPixel(cell) + cellSizeValue);
                                }
                                count202 = (byte) (count202 + intConstants[7]);
                                break;
                            case 203: {
                                // Tile 203 shares count181 with tile 181.
                                int order = count181;
                                count181 = (byte) (count181 + intConstants[7]);
                                addEdgeHint(cell, (byte) order, intConstants[6]);
                                setCellTileAndFlag(cell, (byte) intConstants[152], intConstants[48]);
                                break;
                            }
                            case 204:
                                cellTiles[cell] = (short) intConstants[127];
                                cellFlags[cell] = (short) intConstants[9];
                                // Tile 204 shares count201 with tile 201.
                                if (count201 == intConstants[7]) {
                                    addLabel(StringTable.exitLabel, columnToPixel(cell), rowToPixel(cell) + intConstants[11]);
                                }
                                count201 = (byte) (count201 + intConstants[7]);
                                break;
                            default:
                                // Any other tile resets the 185 and 139 counters, so those groups
                                // are counted again after an interruption.
                                count185 = intConstants[6];
                                count139 = intConstants[6];
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Receives the level number, not the index, to match sprite kinds and session items.
        refreshTilesForEvent(level);
        sortByY(effectsList);
        // levelId is still the previous level here. The previous level intConstants[1] counts as
        // intConstants[33] when the player is not the current player.
        if (levelId == intConstants[1] && GameScreen.currentPlayerId != GameMidlet.player.id) {
            levelId = intConstants[33];
        }
        int entryCode;
        // The player is placed next to the cell whose flag equals the previous level's index, the
        // codes handleTileAction sends as move requests. In a non-default stateCode the last warp
        // code is used instead.
        if ((entryCode = levelId) != intConstants[17] && stateCode != intConstants[17]) {
            entryCode = lastWarpId;
        }
        if (level - intConstants[7] != intConstants[50]) {
            for (int cell = intConstants[6]; cell < cellFlags.length; cell++) {
                int row = cell / mapWidth;
                int column = cell % mapWidth;
                // Only the first matching cell is used. If findExitPoint finds no run there, the
                // player keeps its position.
                if (cellFlags[row * mapWidth + column] == (short) entryCode) {
                    Point3 exit;
                    if ((exit = findExitPoint(cell)) != null) {
                        GameMidlet.player.posX = exit.x;
                        GameMidlet.player.posY = exit.y;
                    }
                    break;
                }
            }
        }
        // Level intConstants[92] always starts the player at a fixed x in the bottom row.
        if (level == intConstants[92]) {
            GameMidlet.player.posX = intConstants[157];
            GameMidlet.player.posY = mapRows * cellSizeValue - cellSizeValue;
        }
        // lastWarpId is updated only after the entry search, so that search could still use the
        // warp the player came through.
        if (pendingWarpId != intConstants[17]) {
            lastWarpId = pendingWarpId;
        }
        Camera.getInstance().followedActor = GameMidlet.player;
        // The camera starts following the player and is set up for the level number.
        Camera.getInstance().init(level);
        if (Game.hasPointer) {
            GameMidlet.player.initGrid();
        }
    }

    /**
     * Adds an actor and lets it refresh itself. It is appended without sorting, and updateWorld
     * re-sorts on the next frame.
     */
    public static void addEntityNow(Actor3 actor) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        entityList.addElement(actor);
        actor.refresh();
    }

    /**
     * Writes one flag into every cell a sprite covers. The flag depends on the definition's tile
     * count, and each child offset is added to the sprite's cell. For example, a sprite at (4, 2)
     * with part (1, 0) and mapWidth 20 marks cell 45.
     */
    private static void stampSpritePattern(MapSprite sprite, FrameData frameData) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int flag = intConstants[76];
        if (frameData.tileCount == intConstants[7]) {
            flag = intConstants[66];
        } else if (frameData.tileCount == intConstants[16]) {
            flag = intConstants[64];
        }
        for (int i = intConstants[6]; i < frameData.children.size(); i++) {
            Point3 part = (Point3) frameData.children.elementAt(i);
            cellFlags[(sprite.posY + part.y) * mapWidth + sprite.posX + part.x] = (short) flag;
        }
    }

    /**
     * True when the cell under the point has code intConstants[85] or [45]. It is also true when
     * the player's vehicle is intConstants[95] and the code is one of intConstants[64] to [67].
     */
    public static boolean isCodeAtKind(int x, int y) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        int code;
        if ((code = tileCodeAt(x, y)) != intConstants[85] && code != intConstants[45]) {
            if (GameMidlet.player.vehicle == intConstants[95] && (code == intConstants[66] || code == intConstants[65]
                    || code == intConstants[67] || code == intConstants[64])) {
                return intConstants[7] != 0;
            }
            return intConstants[6] != 0;
        }
        return intConstants[7] != 0;
    }

    /**
     * Counts the equal tiles from cell onward in the flat array, so a run can cross into the next
     * row. It returns that count times cellSizeValue divided by intConstants[16].
     */
    private static int measureSameTileRun(int cell, short[] tiles) {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        for (int k = cell; k < tiles.length; k++) {
            if (tiles[k] != tiles[k + intConstants[7]]) {
                return (k - cell + intConstants[7]) * cellSizeValue / intConstants[16];
            }
        }
        return intConstants[6];
    }

    /**
     * Rebuilds the map after setTilesetData, from the sheet-based tile codes in cellTiles. It
     * keeps a copy of the drawn tiles, turns cellTiles into the marker codes loadLevelCells
     * understands, sets warp flags, and runs loadLevelCells without a stream. It then restores the
     * copy as the drawn tiles, resets camera and input, forces the next loadLevel to rebuild
     * background and sheet, adds build effects and reports the level.
     */
    public final void rebuildLevel() {
        if (guardValue != guardValue) {
            int guard = guardValue;
        }
        SlidingSprite.active = intConstants[6] != 0;
        clearTransientLists();
        // The player is added back at once because clearTransientLists just emptied entityList.
        addEntityNow(GameMidlet.player);
        short[] tiles = new short[cellTiles.length];
        cellFlags = new short[cellTiles.length];
        // Per-kind counters indexed by special, so only the first cell of a kind adds its icon or
        // edge hint.
        byte[] counts = new byte[intConstants[10]];
        int gateCount = intConstants[6];
        for (int cell = intConstants[6]; cell < cellTiles.length; cell++) {
            tiles[cell] = cellTiles[cell];
        }
        for (int cell = intConstants[6]; cell < cellTiles.length; cell++) {
            // Codes in the first band of rowCount values become marker intConstants[94], and codes
            // in the second band become intConstants[95]. loadLevelCells turns those into blocked
            // and intConstants[76] flags. Codes above both bands are special kinds.
            if (cellTiles[cell] < tileSheet.rowCount) {
                cellTiles[cell] = (short) intConstants[94];
            } else if (cellTiles[cell] < tileSheet.rowCount << intConstants[7]) {
                cellTiles[cell] = (short) intConstants[95];
            } else {
                int special;
                switch (special = cellTiles[cell] - (tileSheet.rowCount << intConstants[7])) {
                    case 0: {
                        cellTiles[cell] = (short) intConstants[70];
                        TileIcon icon = new TileIcon(intConstants[153], columnToPixel(cell) + cellSizeValue / intConstants[16],
                                rowToPixel(cell) + cellSizeValue / intConstants[16], intConstants[6]);
                        effectsList.addElement(icon);
                        break;
                    }
                    case 2:
                        cellTiles[cell] = (short) intConstants[158];
                        break;
                    case 3:
                        cellTiles[cell] = (short) intConstants[159];
                        break;
                    case 12:
                        cellTiles[cell] = (short) intConstants[157];
                        break;
                    case 13:
                        cellTiles[cell] = (short) intConstants[160];
                        break;
                    case 14:
                        addEdgeHint(cell, (byte) gateCount, intConstants[6]);
                        gateCount = (byte) (gateCount + intConstants[7]);
                        cellTiles[cell] = (short) intConstants[161];
                        tiles[cell] = (short) intConstants[81];
                        break;
                    case 15:
                        tiles[cell] = (short) intConstants[6];
                        cellTiles[cell] = (short) intConstants[162];
                        break;
                    default:
                        addEdgeHint(cell, counts[special], intConstants[6]);
                        // Warp kinds get the flag special plus intConstants[20]. handleTileAction
                        // subtracts intConstants[20] again, so the index it sends is special.
                        cellFlags[cell] = (short) (byte) (special + intConstants[20]);
                        cellTiles[cell] = (short) intConstants[96];
                        break;
                }
                // The first cell of a kind adds an icon when GameWorldScreen.tileTypes has an
                // entry for it, centred over the run of equal tiles in the saved copy.
                if (special > 0 && counts[special] == 0 && special - intConstants[7] < GameWorldScreen.tileTypes.length
                        && GameWorldScreen.tileTypes[special - intConstants[7]] != intConstants[17]) {
                    TileIcon icon = new TileIcon(GameWorldScreen.tileTypes[special - intConstants[7]],
                            columnToPixel(cell) + measureSameTileRun(cell, tiles),
                            rowToPixel(cell) + cellSizeValue - intConstants[15], intConstants[6]);
                    effectsList.addElement(icon);
                }
                // Except for kind intConstants[28], special cells take a neighbour's tile in the
                // saved copy, so no marker shows on the drawn map.
                if (special != intConstants[28]) {
                    copyTileFromNeighbor(cell, tiles);
                }
                counts[special] += intConstants[7];
            }
        }
        Camera.locked = intConstants[6] != 0;
        GameMidlet.player.state = (byte) intConstants[6];
        // Level numbers are the index plus intConstants[7], matching what loadLevelCells
        // subtracts. resetFlags is false, so the flags written above are kept.
        loadLevelCells(null, GameWorldScreen.targetLevel + intConstants[7], intConstants[6] != 0);
        levelId = GameWorldScreen.targetLevel;
        // Replaces the marker tiles loadLevelCells worked on with the saved copy. Its tile changes
        // are dropped, and only its flags and effects stay.
        cellTiles = tiles;
        Camera.getInstance().init(GameWorldScreen.targetLevel + intConstants[7]);
        Game.resetInput();
        tileVariantDefault = intConstants[17];
        loadedTimeOfDay = intConstants[17];
        spawnBuildEffects();
        PacketSender.getInstance().sendMoveRequest(GameWorldScreen.targetLevel, intConstants[17]);
    }

    // ---- members the world screen, the camera and the race screen use ----
    /** The background decorations the server sends with a map (Point3: x, y, image id in z, parallax in height). */
    public static Vector backLayer;
    /** The foreground decorations the server sends with a map. */
    public static Vector frontLayer;
    /** A position the player is put at once the map is entered (-1: none). */
    public static int pendingPositionX = -1;
    /**
     * Pairs with pendingPositionX; -1 means no pending position.
     */
    public static int pendingPositionY = -1;
    /** The map mode the loaded map was made for (-1: none). */
    public static int mapMode = -1;
    public static Vector overlays;
    public static int mapState = -1;
    public static Vector mapData;
    /** The event running on the level (null: none). */
    public static Object currentEvent;
    public static int focusIndex;

    /** Takes the layers the server sent with the map as the map's decorations. */
    public static void buildLayers() {
        // Only the back layer is used, and paintTiles draws it only while groundImage is set, so
        // decorations show only on maps with a background strip.
        decorationList = backLayer;
    }
}

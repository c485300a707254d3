/*
 * Loads one player's map into the shared WorldMap statics and runs an on-screen editor over it.
 * setLevelData fills the tile grid, derives a flag for each cell, puts the player at a computed
 * spawn point and stamps each placed object's footprint. After that, the static editMode and
 * previewMode flags decide whether update walks the player or steers a cell cursor. Menu actions
 * arrive through onListCommand and onCommand, which paint tile types, pick, move, toggle or remove
 * placed objects, and send results through NetworkCommands and ProtocolSender. savedTiles keeps a
 * snapshot of the grid for change detection and revert, and levelInfo must be set before
 * setLevelData runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * One instance is shared through getInstance; the TextSink role is served by write, which forwards
 * a typed name.
 */
public final class MapEditor extends GameScreen3 implements TextSink {
    /**
     * Stored by loadLevel and passed back unchanged when reloadLevel rebuilds the two lists.
     */
    private int levelId;
    public int pageIndex;

    /**
     * Computed once in setLevelData; confirmExit and focusPlayer move the player back here when
     * editing ends.
     */
    private Point3 spawnPoint;
    // Menu item
    private MenuItem editCommand;
    private MenuItem secondaryCommand;
    private MenuItem defaultCommand;
    
    // Trạng thái Sửa map
    public static boolean editMode;
    public static boolean previewMode;

    // Con trỏ và đối tượng
    private int selectedType = numbers[0]; // Kiểu map hoặc unit item được chọn
    /**
     * Cursor position in cells, found by dividing world positions by numbers[10]; multiplying by
     * the same factor converts back when the player and objects follow the cursor.
     */
    private int cursorX; // Tại đây con trỏ
    private int cursorY;
    /**
     * Copied from WorldMap.cellTiles in buildObjectMenu only while this is null, so reopening the
     * menu keeps the first snapshot. Leaving edit mode compares against it to decide whether to
     * send the grid, and confirmExit or the revert command restore it and clear it.
     */
    private short[] savedTiles; // kiểm tra xem map có bị chỉnh sửa ko ?
    /**
     * While this differs from numbers[0], update drags placedObjects.elementAt(selectedIndex)
     * along with the cursor; picking an object sets it and resetState clears it.
     */
    public int selectedIndex; // Index của đối tượng đang được di chuyển
    
    // Hiển thị đồ hoạ 
    private int[] colors; // tô từng ô lưới trên map
    /**
     * Set when a tile type is chosen, according to which side of solidThreshold that type lies on.
     * drawContent uses it to pick which cells to outline and to decide whether the type's label is
     * drawn above the cursor.
     */
    private int showLabel = numbers[0]; // hiển thị hoặc ẩn nhãn tên item mỗi khi đặt ở ô đó
    /**
     * Remembered after each successful paint, so choosing another tile type moves the cursor,
     * player and camera back to the last painted cell.
     */
    private int lastX; // Vị trí x của lần đặt gần nhất
    private int lastY;// Vị trí y của lần đặt gần nhất
    /**
     * Its pitch names the requested map image, and its image is cut into the tile sheet.
     * setLevelData reads the image height, so both must be present before that call.
     */
    private SpriteData2 levelInfo; // Ảnh map định dạng SpriteData2
    /**
     * The caller's Vector is kept by reference, so objects added, removed or moved here change
     * that same list.
     */
    private Vector placedObjects; // Các Unit item đã được đặt trên map
    /**
     * When this equals numbers[9], setLevelData loads a separate level, and the item filters in
     * buildTypeMenu, showMatches and case 18 also admit flags other than numbers[4] and
     * numbers[1].
     */
    public byte mapMode = (byte) numbers[0]; // Kiểu map
    private byte mapKind;
    /**
     * Compared with the local player's id to offer the owner's command set and the owner-only menu
     * entries.
     */
    private int playerId; // Id chủ map
    public static MapEditor instance;
    /**
     * onChoice moves an ItemData between sourceList and targetList, and reloadLevel rebuilds the
     * two tabs from them.
     */
    private Vector sourceList; // nguồn Unit item dành cho người chơi
    private Vector targetList; // Đích Unit item dành cho người chơi ( Có thể đặt lên map )
    /**
     * Set when an object is picked up to move: the cell it started from plus its frameIndex,
     * handed out by getAnchor.
     */
    private Point3 anchor; // toạ độ khi đặt Unit lên map
    public int anchorRow;
    
    // Xử lý map 
    private static short solidThreshold; // Ô có chỉ số nhỏ hơn giá trị này là ô trống
    private Image playerSprite; // Ảnh con trỏ
    /**
     * placeOnMap compares a character's extentX with these to choose the footprint flag; wallType
     * also blocks removal in case 13 when it equals the object's frameIndex.
     */
    private short doorType;
    private short wallType;
    /**
     * Vertical offset of the cursor image; drawContent advances it once per frame and wraps it
     * after numbers[12], so the cursor bobs.
     */
    private int animFrame; 
    /**
     * Indexed by tile value. An entry whose maxLevel and minLevel both equal numbers[0] is left
     * out of the paint menu, is never outlined, and cannot be painted over.
     */
    private RecordEntry[] objectTypes; // dành cho game item

    static {
        // Order matters: initNumbers parses numberTableText, which initEncodedStrings sets, and
        // the three fields below read the finished table. The later declarations of numbers and of
        // the strings carry no initializers, so nothing resets them after this block runs.
        initEncodedStrings();
        initNumbers();
        solidThreshold = (short) MapEditor.numbers[2];
        previewMode = MapEditor.numbers[2] != 0;
        editMode = MapEditor.numbers[2] != 0;
	}
    
    /**
     * Builds the three reusable commands and loads the cursor image; PackedResources is opened,
     * read once and released in that order.
     */
    public MapEditor() {
        selectedIndex = numbers[0];
        lastX = numbers[0];
        lastY = numbers[0];
        
        colors = new int[numbers[1]];
        colors[numbers[2]] = numbers[3];
        colors[numbers[4]] = numbers[5];
        
        wallType = (short) numbers[6];
        doorType = (short) numbers[7];
        
        animFrame = numbers[2];
        
        editCommand = new MenuItem(StringTable.cmdEdit, numbers[2]);
        secondaryCommand = new MenuItem(StringTable.cmdSecondary, numbers[4]);
        defaultCommand = new MenuItem(StringTable.cmdDefault, numbers[1]);
        
        PackedResources.open(StringTable.packName);
        playerSprite = PackedResources.getImage(mapImageName);
        PackedResources.release();
    }
    
    // Phương thức lấy và thiết lập instance
    public static MapEditor getInstance() {
    	// Creates the editor on first use and returns the same object afterwards.
    	return instance == null ? (instance = new MapEditor()) : instance;
    }
    
    // Khởi tạo MapEditor
    public final void setLevelData(byte mapTheme, int playerId, short[] tileData, byte mapWidth, Vector placedObjects, Vector entities) {       
        // The WorldMap statics are replaced by this map's data. mapRows uses integer division, so
        // 125 tiles with a width of 12 give 10 rows.
        this.mapMode = mapTheme;
        this.playerId = playerId;
        this.placedObjects = placedObjects;
        WorldMap.mapWidth = (short)mapWidth;
        WorldMap.mapRows = (short)(tileData.length / mapWidth);
        WorldMap.cellTiles = tileData;

        // The level to load depends on the theme: numbers[9] selects the fixed level numbers[24],
        // and any other theme an offset from numbers[7].
        if (this.mapMode == numbers[9]) {
            Game.world.loadLevel(numbers[24]);
        } else {
            Game.world.loadLevel(numbers[7] + this.mapMode);
        }
        WorldMap.loadedTimeOfDay = numbers[0];
        
        // Đánh dấu ô trống và tìm các ô đáy đặc biệt để xác định vị trí sinh nhân vật.
        int sp = numbers[0], maxh = numbers[2];
        // Each column is walked top to bottom. Cells below solidThreshold get flag numbers[17] and
        // the rest get numbers[25]; the placement checks later look for numbers[17]. Both loops
        // start at numbers[2].
        for (int i = numbers[2]; i < mapWidth; i++) {
            for (int j = numbers[2]; j < WorldMap.mapRows; j++) {
                if (WorldMap.cellTiles[j * mapWidth + i] < solidThreshold) {
                    WorldMap.cellFlags[j * mapWidth + i] = (short)numbers[17];
                } else {
                    WorldMap.cellFlags[j * mapWidth + i] = (short)numbers[25];
                }
            }
            // The bottom cell of a column (row mapRows - numbers[4]) counts as special when its
            // value equals the number of tile-high rows in levelInfo.image minus numbers[4]. That
            // is the same tile height the TileSheet below is cut with. Such a cell takes the tile
            // from row mapRows - numbers[1] and gets flag numbers[26], maxh rises, and the first
            // such column sets sp in world units.
            if (WorldMap.cellTiles[(WorldMap.mapRows - numbers[4]) * mapWidth + i] == levelInfo.image.getHeight() / (numbers[10] * ScreenBase.cellSize) - numbers[4]) {
                WorldMap.cellTiles[(WorldMap.mapRows - numbers[4]) * mapWidth + i] = WorldMap.cellTiles[(WorldMap.mapRows - numbers[1]) * mapWidth + i];
                WorldMap.cellFlags[(WorldMap.mapRows - numbers[4]) * mapWidth + i] = (short)numbers[26];
                maxh++;
                if (sp == numbers[0]) sp = i * (numbers[10]);
            }
        }
        // tìm vị trí sinh ban đầu của nhân vật
        spawnPoint = new Point3(sp + maxh * (numbers[10]) / numbers[1], WorldMap.mapRows * (numbers[10]) - numbers[27]);
        DebugLog.logTileGrid(this.mapMode, levelInfo.pitch, levelInfo.image.getHeight(), mapWidth, WorldMap.mapRows, WorldMap.cellTiles, sp, maxh);
        // spawnPoint's x is sp plus maxh*numbers[10]/numbers[1], multiplied before dividing, and
        // its y is the map height in world units less numbers[27]. The player and its wanderer are
        // both moved there, so the wanderer's target matches the new position.
        GameMidlet.player.posX = spawnPoint.x;
        GameMidlet.player.posY = spawnPoint.y;
        Wanderer wanderer = WorldMap.findWanderer(GameMidlet.player.id);
        if (wanderer != null) {
            wanderer.setTarget(GameMidlet.player.posX, GameMidlet.player.posY);
            wanderer.resetMovement();
        }
        // The camera is set up from the theme; the tile sheet built next uses the same tile height
        // that the bottom-cell test assumed.
        Camera.getInstance().init(numbers[28] + this.mapMode);
        
        // Lấy dữ liệu ảnh tileSheet từ levelInfo.image
        WorldMap.tileSheet = new TileSheet(levelInfo.image, numbers[10] * ScreenBase.cellSize, numbers[10] * ScreenBase.cellSize);
        
        // Each entity's target is set to its own position, so it does not start walking. The local
        // player is skipped because the spawn code above already placed it.
        for (int i = numbers[2]; i < entities.size(); i++) {
            Actor3 actor = (Actor3) entities.elementAt(i);
            actor.targetX = actor.posX;
            actor.targetY = actor.posY;
            if (actor.id != GameMidlet.player.id) {
                WorldMap.addEntityNow(actor);
            }
        }
        
        // These hold the position given to the most recently auto-placed object. An object that
        // finds no free cell reuses it and stacks on that cell; before any placement they hold
        // numbers[2].
        int reloadCount = numbers[2];
        int reloadCursorY = numbers[2];
        
        // Đối tượng chưa có vị trí được đặt vào ô trống đầu tiên trên map
        for (int i = numbers[2]; i < this.placedObjects.size(); i++) {
            // Objects at exactly (0,0) have no position yet. The scan takes the first numbers[17]
            // cell in row-major order, so the top-most, then left-most, free cell wins. placeOnMap
            // stamps that cell before the next object is scanned, and each assignment is reported
            // with sendBlockData in cell units.
            MapSprite objectAtCursor = (MapSprite) this.placedObjects.elementAt(i);
            if (objectAtCursor.posX == 0 && objectAtCursor.posY == 0) {
                boolean found = numbers[2] != 0;
                for (int j = numbers[2]; j < WorldMap.cellTiles.length; j++) {
                    if (WorldMap.cellFlags[j] == numbers[17]) {
                        objectAtCursor.posX = (j % WorldMap.mapWidth) * (numbers[10]);
                        objectAtCursor.posY = (j / WorldMap.mapWidth) * (numbers[10]);
                        reloadCount = objectAtCursor.posX;
                        reloadCursorY = (byte) objectAtCursor.posY;
                        found = numbers[4] != 0;
                        placeOnMap(objectAtCursor);
                        NetworkCommands.getInstance().sendBlockData(objectAtCursor.frameIndex, numbers[2], numbers[2], objectAtCursor.posX / (numbers[10]), objectAtCursor.posY / (numbers[10]), objectAtCursor.alpha2);
                        break;
                    }
                }
                if (!found) {
                    objectAtCursor.posX = reloadCount;
                    objectAtCursor.posY = reloadCursorY;
                    NetworkCommands.getInstance().sendBlockData(objectAtCursor.frameIndex, numbers[2], numbers[2], objectAtCursor.posX / (numbers[10]), objectAtCursor.posY / (numbers[10]), objectAtCursor.alpha2);
                }
            }
            // An object hanging under a solid cell is shifted down by numbers[4] world units, the
            // same adjustment addObject applies.
            if (isOnWall(objectAtCursor)) {
                objectAtCursor.posY += numbers[4];
            }
        }
        
        // The view is refreshed before the second pass. That pass adds every object to effectsList
        // and stamps its footprint, including objects already stamped above; sorting by y then
        // sets the draw order.
        GameWorldScreen.getInstance().refreshView();
        for (int i = numbers[2]; i < this.placedObjects.size(); i++) {
            MapSprite objectAtCursor = (MapSprite) this.placedObjects.elementAt(i);
            WorldMap.effectsList.addElement(objectAtCursor);
            placeOnMap(objectAtCursor);
        }
        WorldMap.sortByY(WorldMap.effectsList);
        show();
        Game.hideWaiting();
    }
    
    // Kiểm tra đối tượng có nằm ngay dưới một ô đặc hay không
    private static boolean isOnWall(MapSprite objectAtCursor) {
        // Types whose flags are numbers[1] or numbers[9] never match. For other types the check
        // matches when the cell above the object's cell is solid and its own cell is empty; it
        // then returns numbers[4] != 0, and otherwise numbers[2] != 0.
        if (ItemStore.findCharacterById((int)objectAtCursor.frameIndex).flags != numbers[1]
        		&& ItemStore.findCharacterById((int)objectAtCursor.frameIndex).flags != numbers[9]) {
            int up = (objectAtCursor.posY / (numbers[10]) - numbers[4]) * WorldMap.mapWidth + objectAtCursor.posX / (numbers[10]);
            if (WorldMap.cellTiles[up] >= solidThreshold
                    && WorldMap.cellTiles[objectAtCursor.posY / (numbers[10]) * WorldMap.mapWidth + objectAtCursor.posX / (numbers[10])] < solidThreshold) {
                return numbers[4] != 0;
            }
        }
        return numbers[2] != 0;
    }
    
    /**
     * Stores the tile type list, builds the paint menu straight away and clears the wait
     * indicator.
     */
    public final void setObjectTypes(RecordEntry[] types) {
        objectTypes = types;
        buildObjectMenu();
        Game.hideWaiting();
    }

    /**
     * Takes the player off the map so the cursor replaces it, snapshots the grid and installs the
     * edit commands. It then lays out one entry per tile type that has a level range; each entry's
     * text is the label plus the formatted range, and it carries the type index twice.
     */
    private void buildObjectMenu() {
        syncCursorToPlayer();
        
        // The copy is made element by element, so painting into WorldMap.cellTiles leaves the
        // snapshot unchanged.
        if (savedTiles == null) {
            savedTiles = new short[WorldMap.cellTiles.length];
            for (int i = numbers[2]; i < WorldMap.cellTiles.length; i++) {
                savedTiles[i] = WorldMap.cellTiles[i];
            }
        }
        
        previewMode = numbers[2] != 0;
        
        nextScreen = editCommand;
        pauseScreen = secondaryCommand;
        super.backScreen = new MenuItem(StringTable.cmdOk, numbers[12]);
        
        Vector items = new Vector();
        for (int i = numbers[2]; i < objectTypes.length; i++) {
            if (objectTypes[i].maxLevel != numbers[0] || objectTypes[i].minLevel != numbers[0]) {
                items.addElement(new TransparentSprite(this, objectTypes[i].label + "(" +
                        Game.formatRange(objectTypes[i].maxLevel, objectTypes[i].minLevel, numbers[4] != 0) + ")", numbers[13], i, i));
            }
        }
        // With no eligible types nothing is laid out, but the commands set above still apply.
        if (items.size() > 0) {
            ListScene.getInstance().layoutGrid(items, Game.centerX, (numbers[14]) * ScreenBase.cellSize, (numbers[14]) * ScreenBase.cellSize);
        }
    }
    
    /**
     * A new object gets the same wall adjustment, joins both the editor list and the draw list,
     * stamps its footprint and triggers a depth sort.
     */
    public final void addObject(MapSprite sprite) {
        if (isOnWall(sprite)) {
            sprite.posY += numbers[4];
        }
        placedObjects.addElement(sprite);
        WorldMap.effectsList.addElement(sprite);
        placeOnMap(sprite);
        WorldMap.sortByY(WorldMap.effectsList);
    }
    
    public final void removeObject(MapSprite sprite) {
    	// Tìm đối tượng cần xóa
        MapSprite targetSprite = null;
        for (int i = numbers[2]; i < placedObjects.size(); i++) {
            MapSprite s = (MapSprite) placedObjects.elementAt(i);
            // The argument carries cell coordinates while stored objects hold world positions, so
            // only the stored values are divided. The first object matching both cell and
            // frameIndex is taken. Its footprint is released before it leaves placedObjects,
            // because stampFootprint counts this object among the cell's occupants.
            if (s.posX / (numbers[10]) == sprite.posX && s.posY / (numbers[10]) == sprite.posY && s.frameIndex == sprite.frameIndex) {
                targetSprite = s;
                break;
            }
        }
        
        // Cập nhật cờ ô đặt đối tượng
        stampFootprint(targetSprite);
        
        // Xóa đối tượng
        WorldMap.effectsList.removeElement(targetSprite);
        placedObjects.removeElement(targetSprite);
        
        // Cập nhật giao diện
        Game.repaintAll();
        Game.hideWaiting();
    }
    
    public final void onItemChosen(final int mode, final int mapMode, short id, Vector vector) {
        // With a non-zero mode, each actor in vector copies its mapMode onto the stored item with
        // the same id, and the picker is rebuilt. With mode 0 the call sets the player's mapMode
        // and prepares the map image.
        if (mode != 0) {
            for (int i = numbers[2]; i < vector.size(); ++i) {
                final Actor3 actor = (Actor3) vector.elementAt(i);
                Actor3 actor2 = ItemListScreen3.findItem(actor.id);
                if (actor != null && actor2 != null) {
                    actor2.mapMode = actor.mapMode;
                }
            }
            Game.hideWaiting();
            this.openPicker();
            return;
        }
        GameMidlet.player.mapMode = (byte) mapMode;
        GameWorldScreen.getInstance().show();
        boolean b;
        // An already loaded levelInfo counts as ready without any id comparison. Otherwise the
        // stored record is tried, and it is used only if its pitch equals id. When neither holds,
        // a placeholder carrying the requested id is made and a request is sent, leaving the wait
        // indicator up.
        if (this.levelInfo == null) {
            this.loadSavedLevel();
            if (this.levelInfo != null && id == this.levelInfo.pitch) {
                b = (numbers[4] != 0);
            } else {
                if (this.levelInfo == null) {
                    this.levelInfo = new SpriteData2();
                    this.levelInfo.pitch = id;
                }
                NetworkCommands commands;
                (commands = NetworkCommands.getInstance()).connect((byte) numbers[36]);
                commands.disconnect();
                b = (numbers[2] != 0);
            }
        } else {
            b = (numbers[4] != 0);
        }
        // On the ready path, a pending request value is forwarded and cleared first, and in that
        // case pendingLoad is not set. Only when nothing is pending is pendingLoad set and the
        // wait indicator hidden. The not-ready path sets pendingLoad as well.
        if (b) {
            if (GameWorldScreen.pendingRequest != numbers[0]) {
                NetworkCommands.getInstance().sendValue(GameWorldScreen.pendingRequest);
                GameWorldScreen.pendingRequest = numbers[0];
                return;
            }
            Game.pendingLoad = numbers[4];
            Game.hideWaiting();
            return;
        }
        Game.pendingLoad = numbers[4];
    }
    
    /**
     * Builds one ItemSlot2 row per heading, so every parallel array except details needs at least
     * headings.length entries; a null details gives each row numbers[0]. The rows go into a single
     * titled tab of Behavior, which is shown only when at least one row exists.
     */
    public final void writeObjectData(final byte dialogType, final String title, final String[] headings, final short[] primaries, final short[] spares, final String[] subheadings, final String[] notes, final int[] details, final short[] secondaries) {
        GameWorldScreen.getInstance();
        GameWorldScreen.attachPlayer(GameMidlet.player);
        final Vector vector = new Vector();
        for (int i = numbers[2]; i < headings.length; ++i) {
            vector.addElement(new ItemSlot2(this, StringTable.cmdOk, new OpenDialogCommand(this, dialogType, spares[i], notes[i]), i, headings[i], primaries[i], spares[i], subheadings[i], (details == null) ? numbers[0] : details[i], notes[i], secondaries[i]));
        }
        if (vector.size() > 0) {
            Behavior.getInstance().show();
            Behavior.singleList = (numbers[4] != 0);
            final Behavior behavior = Behavior.getInstance();
            String[] titles = new String[numbers[4]];
            titles[numbers[2]] = title;
            Vector[] lists = new Vector[numbers[4]];
            lists[numbers[2]] = vector;
            behavior.setTabs(titles, lists, null);
        }
    }
    
    public final void confirmExit(final short code, final String text) {
        Game.hideWaiting();
        // A code of 0 offers two choices and returns. Any other code shows the text, and
        // numbers[1] also restores the grid snapshot. On every non-zero path the snapshot is
        // dropped, the player returns to spawnPoint, and the select command and camera are reset.
        if (code == 0) {
            final Vector vector = new Vector();
            vector.addElement(new MenuItem(StringTable.choiceA, numbers[31]));
            vector.addElement(new MenuItem(StringTable.choiceB, numbers[32]));
            Game.showMenu(text, vector);
            return;
        }
        Game.showMessage(text);
        if (code == numbers[1]) {
            WorldMap.cellTiles = this.savedTiles;
        }
        this.savedTiles = null;
        Game.repaintAll();
        GameMidlet.player.posX = this.spawnPoint.x;
        GameMidlet.player.posY = this.spawnPoint.y;
        nextScreen = GameWorldScreen.getInstance().selectCommand;
        Camera.getInstance().init(numbers[28] + this.mapMode);
    }
    
    public final void openPicker() {
        // Works in three stages. With no item list yet, the list is requested and pendingMode is
        // set. If the list is busy, the busy flag is cleared and another request is sent. Only
        // after both checks are items filtered by this editor's mapMode.
        if (ItemListScreen3.allItems == null) {
            Game.showWaiting();
            PacketWriter.getInstance().sendMarkerM();
            ItemListScreen3.pendingMode = (byte) numbers[1];
            return;
        }
        if (ItemListScreen3.busy) {
            ItemListScreen3.busy = (numbers[2] != 0);
            Game.showWaiting();
            NetworkCommands.getInstance().sendOffset(numbers[4]);
            return;
        }
        final Vector vector = new Vector();
        for (int i = numbers[2]; i < ItemListScreen3.allItems.size(); ++i) {
            final Actor3 actor3;
            if ((actor3 = (Actor3) ItemListScreen3.allItems.elementAt(i)).mapMode == this.mapMode) {
                vector.addElement(actor3);
            }
        }
        // When nothing matches and the list screen is current, its overlay is shown again before
        // the message.
        if (vector.size() == 0) {
            if (Game.currentScreen == ItemListScreen3.getInstance()) {
                ItemListScreen3.getInstance().overlay.show();
            }
            Game.showMessage(StringTable.msgNoUnits);
            return;
        }
        // The list screen is shown before its items are assigned and laid out, and the select
        // button is built last.
        ItemListScreen3.getInstance().show();
        ItemListScreen3.items = vector;
        ItemListScreen3.getInstance().layout();
        ItemListScreen3.getInstance().buildSelectButton();
    }
    
    public final void loadLevel(final Vector sourceList, final Vector targetList, final int levelId, final byte mapKind) {
        this.sourceList = sourceList;
        this.targetList = targetList;
        this.levelId = levelId;
        this.mapKind = mapKind;
        // Source rows and target rows are built with different modes, numbers[8] and numbers[1].
        // While the carousel menu is current nothing is shown, though both lists and the ids are
        // still stored.
        Vector sourceRows = GameWorldScreen.getInstance().buildItemList(sourceList, GameMidlet.player.id, numbers[8]);
        Vector targetRows = GameWorldScreen.getInstance().buildItemList(targetList, GameMidlet.player.id, numbers[1]);
        if (Game.currentScreen != CarouselMenu.instance) {
            Behavior.getInstance().dualList = (numbers[4] != 0);
            final Behavior behavior = Behavior.getInstance();
            String[] titles = new String[numbers[1]];
            titles[numbers[2]] = StringTable.pageImageLabel;
            titles[numbers[4]] = StringTable.tabObjects;
            Vector[] lists = new Vector[numbers[1]];
            lists[numbers[2]] = sourceRows;
            lists[numbers[4]] = targetRows;
            behavior.setTabs(titles, lists, null);
            // Slot numbers[2] gets the item command for the source list, and slot numbers[4] a
            // default command that forwards through ForwardAction2.
            final MenuItem sourceCommand = GameWorldScreen.getInstance().createItemCommand(sourceList, numbers[4], numbers[4], numbers[2] != 0);
            final MenuItem menuItem = new MenuItem(StringTable.cmdDefault, new ForwardAction2(this));
            Behavior.getInstance().setCommand(sourceCommand, numbers[2]);
            Behavior.getInstance().setCommand(menuItem, numbers[4]);
            if (Game.currentScreen != Behavior.getInstance()) {
                Behavior.getInstance().show();
            }
        }
    }
    
    public final void reloadLevel() {
        // The tab and row are saved before clearTabs and put back after loadLevel. The first
        // refresh lets the tabs reflect the new lists before the row is clamped.
        final int tabIndex = Behavior.tabIndex;
        final int rowIndex = Behavior.selectedIndex;
        Behavior.getInstance().clearTabs();
        this.loadLevel(this.sourceList, this.targetList, this.levelId, this.mapKind);
        Behavior.tabIndex = tabIndex;
        Behavior.getInstance().refresh();
        final int size = Behavior.getInstance().tabs[tabIndex].size();
        int newRow = 0;
        // A row still inside the tab is kept. A row past the end moves to size - numbers[4] when
        // the tab still has rows, and to numbers[2] when it is empty. For example, row 2 in a tab
        // that shrank to 2 rows is pulled back.
        pickRow: {
            if (rowIndex >= size) {
                if (size > 0) {
                    newRow = size - numbers[4];
                    break pickRow;
                }
            } else {
                newRow = rowIndex;
                break pickRow;
            }
            newRow = numbers[2];
        }
        Behavior.selectedIndex = newRow;
        Behavior.getInstance().refresh();
        Game.cursor.setIndex(Behavior.selectedIndex);
    }
    
    public final void onChoice(final boolean moved, final String text) {
        // When the flag is false the call only shows the text. Otherwise the selected row moves
        // from the source list (tab 0) to the target list, or the other way round, and the tabs
        // are rebuilt keeping the position.
        if (!moved) {
            Game.showMessage(text);
            return;
        }
        final int tabIndex = Behavior.tabIndex;
        final int rowIndex = Behavior.selectedIndex;
        if (tabIndex == 0) {
            final ItemData itemData = (ItemData) this.sourceList.elementAt(rowIndex);
            this.targetList.addElement(itemData);
            this.sourceList.removeElement(itemData);
        }
        else {
            final ItemData itemData2 = (ItemData) this.targetList.elementAt(rowIndex);
            this.sourceList.addElement(itemData2);
            this.targetList.removeElement(itemData2);
        }
        this.reloadLevel();
        Game.hideWaiting();
    }
    
    @Override
    public final void onHide() {
        GameWorldScreen.getInstance().onHide();
        // On hide, when neither editing nor previewing, this screen takes WorldMap.viewPanel as
        // its pause command if it has none and the world screen has one.
        if (!MapEditor.editMode && !MapEditor.previewMode && super.pauseScreen == null && ((ScreenBase) GameWorldScreen.getInstance()).pauseScreen != null) {
            super.pauseScreen = WorldMap.viewPanel;
        }
    }

    /**
     * Counts the placed objects whose cell matches the given object's cell, counting the object
     * itself while it is still in placedObjects. The footprint is reset to numbers[17] only when
     * that count equals numbers[4]; otherwise the flags stay. It runs before a removal and when an
     * object is picked up to move.
     */
    private void stampFootprint(MapSprite objectAtCursor) {
        // Đếm số đối tượng tại cùng ô
        int count = numbers[2];
        for (int i = numbers[2]; i < placedObjects.size(); i++) {
            MapSprite s = (MapSprite) placedObjects.elementAt(i);
            if (s.posX / (numbers[10]) == objectAtCursor.posX / (numbers[10]) && s.posY / (numbers[10]) == objectAtCursor.posY / (numbers[10])) {
                count++;
            }
        }

        // Giải phóng các ô khi chỉ còn một đối tượng ở đó
        if (count == numbers[4]) {
            // Each child Point3 is a cell offset from the object's cell. For example, an object at
            // cell (3,4) with offset (1,0) on a 10-wide map touches index (4+0)*10+3+1 = 44.
            FrameData frameData = ItemStore.findCharacterById((int)objectAtCursor.frameIndex);
            for (int i = numbers[2]; i < frameData.children.size(); i++) {
                Point3 point = (Point3) frameData.children.elementAt(i);
                int tileIndex = (objectAtCursor.posY / (numbers[10]) + point.y) * WorldMap.mapWidth + objectAtCursor.posX / (numbers[10]) + point.x;
                WorldMap.cellFlags[tileIndex] = (short) (numbers[17]);
            }
        }   
    }
    
    public final void placeOnMap(MapSprite objectAtCursor) {
        // Door and wall extents are checked before tileCount; any other type keeps numbers[25],
        // the same flag the level pass gives solid cells.
        FrameData frameData = ItemStore.findCharacterById((int)objectAtCursor.frameIndex);
        int n = numbers[25];
        if (frameData.extentX == doorType) {
            n = numbers[33];
        } else if (frameData.extentX == wallType) {
            n = numbers[24];
        } else if (frameData.tileCount == numbers[4]) {
            n = numbers[34];
        } else if (frameData.tileCount == numbers[1]) {
            n = numbers[35];
        }

        // Uses the same cell arithmetic as stampFootprint, so stamping and releasing touch the
        // same cells.
        for (int i = numbers[2]; i < frameData.children.size(); i++) {
            Point3 point = (Point3) frameData.children.elementAt(i);
            int tileIndex = (objectAtCursor.posY / (numbers[10]) + point.y) * WorldMap.mapWidth + objectAtCursor.posX / (numbers[10]) + point.x;
            WorldMap.cellFlags[tileIndex] = (short) n;
        }
    }

    public static boolean hasSavedLevel() {
        MapEditor mapEditor;
        // Calls getInstance, so asking creates the editor if needed; the answer depends only on
        // levelInfo and its image being present.
        if ((mapEditor = getInstance()).levelInfo != null && mapEditor.levelInfo.image != null) {
            return numbers[4] != 0;
        }
        return numbers[2] != 0;
    }
    
    private SpriteData2 loadSavedLevel() {
        final DataInputStream openStream;
        // Record layout is a short pitch, a short solidThreshold, then the remaining bytes as the
        // image data. With no record, levelInfo is left unchanged and null is returned.
        if ((openStream = ItemStore.openStream(MapEditor.saveRecordName)) == null) {
            return null;
        }
        this.levelInfo = new SpriteData2();
        try {
            this.levelInfo.pitch = openStream.readShort();
            MapEditor.solidThreshold = openStream.readShort();
            // available() is taken as the size of the rest of the record. On any exception the
            // stack trace is printed and the partly filled levelInfo is still returned.
            final byte[] array = new byte[openStream.available()];
            openStream.read(array);
            this.levelInfo.image = MathUtil.createImage(array);
            openStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.levelInfo;
    }

    public final void saveLevel(final byte[] array, int solidThreshold) {
        // Updates the threshold and image in memory, then writes the same layout loadSavedLevel
        // reads. DataOutputStream writes straight into the byte array stream, so toByteArray
        // already holds every byte before close.
        MapEditor.solidThreshold = (short) solidThreshold;
        this.levelInfo.image = MathUtil.createImage(array);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(this.levelInfo.pitch);
            dataOutputStream.writeShort(solidThreshold);
            dataOutputStream.write(array);
            MathUtil.saveRecord(MapEditor.saveRecordName, byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Uses the same pending-request handling as the ready path in onItemChosen.
        if (GameWorldScreen.pendingRequest != numbers[0]) {
            NetworkCommands.getInstance().sendValue(GameWorldScreen.pendingRequest);
            GameWorldScreen.pendingRequest = numbers[0];
            return;
        }
        Game.hideWaiting();
    }

    @Override
    public final void write(final String name) {
        // A name that is empty after trimming is dropped.
        if (!name.trim().equals("")) {
            PacketSender.getInstance().sendName(name);
        }
    }
    
    private void syncCursorToPlayer() {
		Game.resetInput();
    	// Converts the player's world position to the cursor cell, then takes the player off the
    	// map so only the cursor image marks the spot; focusPlayer adds it back.
    	cursorX = GameMidlet.player.posX / (numbers[10]);
        cursorY = GameMidlet.player.posY / (numbers[10]);
        WorldMap.removeMapObject(GameMidlet.player);
    }

    // Menu chọn nhóm đối tượng có thể đặt trên map
    private void buildTypeMenu() {
        Vector items = new Vector();
        for (int i = numbers[2]; i < ItemStore.characters.size(); i++) {
            FrameData frameData = (FrameData) ItemStore.characters.elementAt(i);
            // && binds tighter than ||. Flags 0 is always skipped, flags numbers[4] or numbers[1]
            // always pass, and other flags pass only when mapMode equals numbers[9].
            if (frameData.flags == 0 || (frameData.flags != numbers[4] && frameData.flags != numbers[1]) && mapMode != numbers[9]) {
                continue;
            }
            // The group name is the label text before the first colon; a label whose indexOf
            // result equals numbers[0] is skipped.
            int n = frameData.label.indexOf(":");
            if (n == numbers[0]) {
                continue;
            }
            String type = frameData.label.substring(numbers[2], n);
            boolean found = numbers[2] != 0;
            // The first character seen for each group becomes that group's menu entry and carries
            // its own index.
            for (int j = numbers[2]; j < items.size(); j++) {
                MenuItem item = (MenuItem) items.elementAt(j);
                if (item.text.equals(type)) {
                    found = numbers[4] != 0;
                }
            }
            if (!found || items.size() == 0) {
                items.addElement(new MenuItem(type, numbers[15], i));
            }
        }
        ListScene.getInstance().layoutList(items, numbers[1]);
    }

    /** A tile action on the own map (WorldMap.handleTileAction): starts moving the cursor, or leaves that mode. */
    public final void toggle() {
        // Leaving goes through resetState, which also restores the player if it is missing;
        // entering hides the player and seeds the cursor from its position.
        if (editMode) {
            resetState();
        } else {
            switchToEdit();
        }
    }

    public final int getMapKind() {
        return mapKind;
    }

    @Override
    public final void show() {
        super.show();
        updateCommands();
    }

    @Override
    public final void update() {
        super.update();
        // Outside edit mode, the world simulation and player input run instead of the cursor.
        if (!editMode) {
            Game.world.updateWorld();
            GameMidlet.player.handleInput();
            return;
        }
        boolean moved = numbers[2] != 0;
        // At most one key moves the cursor per frame, checked in the order up, left, right, down.
        // A step is refused when isBlocked rejects the target cell, and the result is then clamped
        // to the grid. Left and right also set the player sprite's facing.
        if (Game.isKeyPressed(numbers[1])) {
            if (!isBlocked(cursorX, cursorY - numbers[4])) {
                cursorY -= numbers[4];
            }
            if (cursorY < 0) {
                cursorY = numbers[2];
            }
            moved = numbers[4] != 0;
        } else if (Game.isKeyPressed(numbers[9])) {
            if (!isBlocked(cursorX - numbers[4], cursorY)) {
                cursorX -= numbers[4];
            }
            if (cursorX < 0) {
                cursorX = numbers[2];
            }
            moved = numbers[4] != 0;
            ((Sprite) GameMidlet.player).direction = Sprite.defaultState;
        } else if (Game.isKeyPressed(numbers[18])) {
            if (!isBlocked(cursorX + numbers[4], cursorY)) {
                cursorX += numbers[4];
            }
            if (cursorX >= WorldMap.mapWidth) {
                cursorX = WorldMap.mapWidth - numbers[4];
            }
            moved = numbers[4] != 0;
            ((Sprite) GameMidlet.player).direction = (byte) numbers[2];
        } else if (Game.isKeyPressed(numbers[19])) {
            if (!isBlocked(cursorX, cursorY + numbers[4])) {
                cursorY += numbers[4];
            }
            if (cursorY >= WorldMap.mapRows) {
                cursorY = WorldMap.mapRows - numbers[4];
            }
            moved = numbers[4] != 0;
        }
        // A tap becomes a cell by adding the camera offset to the pointer position and dividing by
        // the scaled cell size. Tapping the cell already under the cursor runs the primary command
        // before the cursor moves. Taps do not consult isBlocked, and clearing pointerPressed
        // stops one tap from being handled twice.
        if (Game.pointerPressed) {
            int tappedX = (Camera.getInstance().cameraX + Game.pointerX) / (WorldMap.cellSizeValue * ScreenBase.cellSize);
            int tappedY = (Camera.getInstance().cameraY + Game.pointerY) / (WorldMap.cellSizeValue * ScreenBase.cellSize);
            // Chạm lại đúng ô đang chọn thì thực hiện lệnh chính
            if (tappedX == cursorX && tappedY == cursorY && nextScreen != null) {
                nextScreen.execute();
            }
            cursorX = tappedX;
            cursorY = tappedY;
            moved = numbers[4] != 0;
            Game.pointerPressed = numbers[2] != 0;
        }
        if (moved) {
            // The player stands in for the cursor, offset by numbers[20] inside the cell. A
            // picked-up object snaps to the cell origin, and the draw list is re-sorted because
            // the object's y may have changed.
            GameMidlet.player.posX = cursorX * numbers[10] + numbers[20];
            GameMidlet.player.posY = cursorY * numbers[10] + numbers[20];
            if (selectedIndex != numbers[0] && placedObjects.size() > 0) {
                MapSprite selected = (MapSprite) placedObjects.elementAt(selectedIndex);
                selected.posX = cursorX * numbers[10];
                selected.posY = cursorY * numbers[10];
                WorldMap.sortByY(WorldMap.effectsList);
            }
        }
    }

    // Ô nằm ngoài map hoặc ô không đi qua được thì con trỏ không di chuyển vào
    private static boolean isBlocked(int x, int y) {
        // Outside the grid, and on the two tile values rowCount - numbers[1] and numbers[0], the
        // result is numbers[4] != 0. Any other tile gives numbers[2] != 0. update moves the cursor
        // only when this returns false.
        if (x < 0 || y < 0 || x >= WorldMap.mapWidth || y >= WorldMap.mapRows) {
            return numbers[4] != 0;
        }
        if (WorldMap.cellTiles[y * WorldMap.mapWidth + x] != WorldMap.tileSheet.rowCount - numbers[1]
                && WorldMap.cellTiles[y * WorldMap.mapWidth + x] != numbers[0]) {
            return numbers[2] != 0;
        }
        return numbers[4] != 0;
    }

    @Override
	public final void onKeyPressed(int keyCode) {
        // MainScreen receives the key first, then the base class handling runs.
        MainScreen.getInstance().open(keyCode, this);
        super.onKeyPressed(keyCode);
    }
	
    @Override
    public final void onEnter() {
    	GameWorldScreen.getInstance().show();
    }
    
    public static void openHelp() {
        Game.inputDialog.showText(StringTable.pageTableHeadMarker, numbers[42], numbers[1]);
    }
    
    @Override
    public final void onListCommand(int action, int index) {
    	// n stays numbers[0] when no placed object's cell equals the cursor cell, and
    	// objectAtCursor is then null. When objects share a cell, the first one in placedObjects
    	// wins.
    	int n = numbers[0];
        for (int i = numbers[2]; i < placedObjects.size(); i++) {
            MapSprite objectAtCursor = (MapSprite) placedObjects.elementAt(i);
            if (objectAtCursor.posX / (numbers[10]) == cursorX && objectAtCursor.posY / (numbers[10]) == cursorY) {
                n = i;
                break;
            }
        }

        MapSprite objectAtCursor = null;
        if (n != numbers[0]) {
        	objectAtCursor = (MapSprite) placedObjects.elementAt(n);
        }

        switch (action) {
            case 8: // bật chế độ di chuyển con trỏ
            	switchToEdit();
                return;
            case 7: // vào chế độ sửa map
                // Edit mode is switched on even before the tile type list exists. When the list is
                // missing, a request is sent and the wait indicator shown, and setObjectTypes
                // later builds the menu.
                editMode = numbers[4] != 0;
                if (objectTypes == null) {
                    if (objectTypes == null) {
                        Game.resetInput();
                        NetworkCommands commands;
                        (commands = NetworkCommands.getInstance()).connect((byte)numbers[40]);
                        commands.disconnect();
                        Game.showWaiting();
                    }
                    return;
                }
                buildObjectMenu();
                return;
            case 14:
            	Behavior.getInstance().clearTabs();
                Game.showTextInput(StringTable.msgPress, numbers[41]);
                return;
            case 13: // gỡ đối tượng tại con trỏ
                // Objects whose frameIndex equals wallType cannot be removed; any other object
                // needs a confirmation, and ReleaseItemCommand receives it.
                if (n != numbers[0] && objectAtCursor.frameIndex != wallType) {
                    Game.showConfirm(StringTable.promptRemove, new ReleaseItemCommand(this, objectAtCursor));
                    return;
                }
                Game.showMessage(StringTable.msgNoTarget);
                return;
            case 12: // đổi trạng thái đối tượng
                if (n == numbers[0]) {
                    Game.showMessage(StringTable.msgNoTarget);
                    return;
                }
                // A zero alpha2 becomes numbers[1] and any other value becomes numbers[2]. The new
                // state is sent with the cursor cell given as both positions.
                if (objectAtCursor.alpha2 == 0) {
                    objectAtCursor.alpha2 = (byte)numbers[1];
                } else {
                    objectAtCursor.alpha2 = (byte)numbers[2];
                }
                NetworkCommands.getInstance().sendBlockData(objectAtCursor.frameIndex, cursorX, cursorY, cursorX, cursorY, objectAtCursor.alpha2);
                return;
            case 11: // chọn đối tượng để di chuyển
                if (n == numbers[0]) {
                    Game.showMessage(StringTable.msgNoTarget);
                    return;
                }
                // selectedType becomes the index of the first character whose extentX matches the
                // object's frameIndex, so preview drawing and placement checks use that character.
                selectedIndex = n;
                for (int i = numbers[2]; i < ItemStore.characters.size(); i++) {
                    if (((FrameData)ItemStore.characters.elementAt(i)).extentX == objectAtCursor.frameIndex) {
                        selectedType = i;
                        break;
                    }
                }
                // Back and pause are removed, so the use command is the only way to finish the
                // move. The object's old footprint is released, and anchor keeps its starting cell
                // and frameIndex.
                super.backScreen = null;
                pauseScreen = null;
                stampFootprint(objectAtCursor);
                anchor = new Point3(cursorX, cursorY, objectAtCursor.frameIndex);
                nextScreen = new MenuItem(StringTable.cmdUseItem, new UseItemCommand(this, objectAtCursor));
                return;
            case 6: // menu
                buildTypeMenu();
                return;
            case 5: // back
            	GameWorldScreen.getInstance().show();
                return;
            case 4:
            	Game.inputDialog.showText(StringTable.pageTableHeadMarker + ":", numbers[39], numbers[1]);
                return;
            case 3: // chọn người chơi
            	openObjectPicker();
                return;
            case 2: {
                Vector items = new Vector();
                items.addElement(new MenuItem(StringTable.cmdLoad, numbers[18]));
                items.addElement(new MenuItem(StringTable.cmdSaveAs, numbers[38]));
                // Rename is offered only while at least one object is placed.
                if (placedObjects.size() > 0) {
                    items.addElement(new MenuItem(StringTable.cmdRename, numbers[19]));
                }
                ListScene.getInstance().layoutList(items, numbers[1]);
                return;
            }
            case 1: {
                ProtocolSender sender;
                (sender = ProtocolSender.getInstance()).connect((byte) numbers[37]);
                sender.disconnect();
                return;
            }
            case 15: {
                // Builds numbers[8] text fields with the first one focused; ItemArrayTask receives
                // them when the secondary command confirms, and back sends action numbers[19].
                TextInputField[] slots = new TextInputField[numbers[8]];
                for (int i = numbers[2]; i < numbers[8]; i++) {
                    slots[i] = new TextInputField();
                    slots[i].setInputMode(numbers[1]);
                }
                slots[numbers[2]].setFocus(numbers[4] != 0);
                MenuItem confirmCommand = new MenuItem(StringTable.cmdSecondary, new ItemArrayTask(this, slots));
                Behavior.getInstance().clearTabs();
                ItemListScreen2.getInstance().open(slots, StringTable.storageTitle, StringTable.storageHint, confirmCommand);
                Game.popup = ItemListScreen2.getInstance();
                ((ScreenBase) ItemListScreen2.getInstance()).backScreen = new MenuItem(StringTable.cmdBack, numbers[19]);
                return;
            }
            case 16:
                // index points into WorldMap.entityList; values out of range fall through without
                // sending anything.
                if (index < WorldMap.entityList.size()) {
                    Sprite sprite = (Sprite) WorldMap.entityList.elementAt(index);
                    NetworkCommands.getInstance().sendIntAction(sprite.id);
                    return;
                }
                break;
            case 17: // chọn loại ô để vẽ
                for (int i = numbers[2]; i < objectTypes.length; i++) {
                    if (i == index) {
                        // The loop walks every type just to match index. Returning to the last
                        // painted cell also moves the camera to the player, scaled by cellSize.
                        if (lastX != numbers[0]) {
                            cursorX = lastX;
                            cursorY = lastY;
                            GameMidlet.player.posX = lastX * (numbers[10]);
                            GameMidlet.player.posY = lastY * (numbers[10]);
                            Camera.getInstance().setTargetFromPoint(GameMidlet.player.posX * ScreenBase.cellSize, GameMidlet.player.posY * ScreenBase.cellSize);
                        }
                        selectedType = i;
                        // A type below solidThreshold sets showLabel to numbers[4], and any other
                        // type sets it to numbers[2]. drawContent compares showLabel with 0 and
                        // with numbers[4] to choose the cells to outline.
                        if (selectedType < solidThreshold) {
                            showLabel = numbers[4];
                        } else {
                            showLabel = numbers[2];
                        }
                    }
                }
                return;
            case 18: // mở danh sách đối tượng cùng nhóm
                for (int i = numbers[2]; i < ItemStore.characters.size(); i++) {
                    if (i != index) {
                        continue;
                    }
                    FrameData frameData = (FrameData) ItemStore.characters.elementAt(i);
                    // Uses the same group filter as buildTypeMenu; the chosen character's label
                    // prefix goes to showMatches, which clears the edit state first.
                    if (frameData.flags == 0 || (frameData.flags != numbers[4] && frameData.flags != numbers[1]) && mapMode != numbers[9]) {
                        continue;
                    }
                    int position = frameData.label.indexOf(":");
                    if (position == numbers[0]) {
                        continue;
                    }
                    String type = frameData.label.substring(numbers[2], position);
                    showMatches(type);
                }
                break;
            default:
                return;
        }
    }
    
    @Override
    public final void onCommand(int action, int index) {
    	switch (action) {
            case 50:
                // Sends the whole tile grid with numbers[4] as the second argument, where the exit
                // path below uses numbers[2].
                NetworkCommands.getInstance().sendShortArray(WorldMap.cellTiles, numbers[4]);
                Game.showWaiting();
                return;
            case 51:
                // Puts the snapshot back and drops it, so the next buildObjectMenu takes a fresh
                // copy.
                WorldMap.cellTiles = savedTiles;
                savedTiles = null;
                Game.repaintAll();
                return;
            case 53:
                ProtocolSender.getInstance().sendStatus(numbers[2]);
                Game.showWaiting();
                return;
            case 100:
                NetworkCommands.getInstance().sendNamedValue(Game.inputDialog.getText(), numbers[2], numbers[2]);
                Game.hideWaiting();
                return;
            case 101:
                ProtocolSender.getInstance().sendNameAndType(Game.inputDialog.getText(), (byte)numbers[2]);
                break;
            case 1: { // thoát chế độ sửa, gửi map nếu có thay đổi
                // Leaving tile painting clears the selection and the last painted cell. The grid
                // is sent only if some cell differs from the snapshot, and that loop relies on
                // savedTiles having been set by buildObjectMenu. The snapshot itself is kept.
                selectedType = numbers[0];
                showLabel = numbers[0];
                lastX = numbers[0];
                lastY = numbers[0];
                boolean hasChanges = numbers[2] != 0;
                for (int i = numbers[2]; i < savedTiles.length; i++) {
                    if (savedTiles[i] != WorldMap.cellTiles[i]) {
                        hasChanges = numbers[4] != 0;
                        break;
                    }
                }
                if (hasChanges) {
                    NetworkCommands.getInstance().sendShortArray(WorldMap.cellTiles, numbers[2]);
                    Game.showWaiting();
                }
                focusPlayer();
                editMode = numbers[2] != 0;
                updateCommands();
                pauseScreen = null;
                return;
            }
            case 2: {
                Vector saveItems = new Vector();
                // Owner-only entries come first. The extra entry appears only when more than
                // numbers[4] entities have alpha 0, and cancel is added for everyone.
                if (playerId == GameMidlet.player.id) {
                    saveItems.addElement(new MenuItem(StringTable.tabObjects, numbers[4]));
                    saveItems.addElement(new MenuItem(StringTable.cmdUnitInfo, numbers[1]));
                    int hiddenCount = numbers[2];
                    for (int i = numbers[2]; i < WorldMap.entityList.size(); i++) {
                        if (((Drawable) WorldMap.entityList.elementAt(i)).alpha == 0) {
                            hiddenCount++;
                        }
                    }
                    if (hiddenCount > numbers[4]) {
                        saveItems.addElement(new MenuItem(StringTable.cmdMore, numbers[8]));
                    }
                    saveItems.addElement(new MenuItem(StringTable.cmdClose, numbers[9]));
                }
                saveItems.addElement(new MenuItem(StringTable.cmdCancel, numbers[12]));
                ListScene.getInstance().layoutList(saveItems, numbers[2]);
                return;
            }
            case 4:
            	resetState();
                return;
            case 0: { // vẽ loại ô đang chọn vào vị trí con trỏ
                // Painting rules: with no type chosen nothing happens. A cell whose current type
                // has both levels at numbers[0] is protected. A type may only replace a tile on
                // its own side of solidThreshold: with a threshold of 10, type 3 may replace 7 but
                // not 12.
                if (selectedType == numbers[0]) {
                    return;
                }
                int cellIndex = cursorY * WorldMap.mapWidth + cursorX;
                if (WorldMap.cellTiles[cellIndex] < objectTypes.length && objectTypes[WorldMap.cellTiles[cellIndex]].minLevel == numbers[0] &&
                		objectTypes[WorldMap.cellTiles[cellIndex]].maxLevel == numbers[0]) {
                    Game.showMessage(StringTable.msgCannotPlace);
                    return;
                }
                if ((selectedType < solidThreshold && WorldMap.cellTiles[cellIndex] >= solidThreshold) || (selectedType >= solidThreshold && WorldMap.cellTiles[cellIndex] < solidThreshold)) {
                    Game.showMessage(StringTable.msgCannotPlace);
                    return;
                }
                // The painted cell is remembered for the next type change; the snapshot is
                // untouched, so the difference is found when edit mode ends.
                lastX = cursorX;
                lastY = cursorY;
                WorldMap.cellTiles[cursorY * WorldMap.mapWidth + cursorX] = (short)selectedType;
                return;
            }
            case 3: {
                Vector vector = new Vector();
                vector.addElement(new MenuItem(StringTable.cmdFirst, numbers[29]));
                vector.addElement(new MenuItem(StringTable.cmdSecond, numbers[20]));
                vector.addElement(new MenuItem(StringTable.cmdThird, numbers[30]));
                ListScene.getInstance().layoutList(vector, numbers[1]);
                ListScene popup = ListScene.getInstance();
                // The popup is centred horizontally on the cursor cell and placed above it in
                // screen coordinates; a negative x or y is replaced by numbers[2].
                int popupX = cursorX * (numbers[10]) * ScreenBase.cellSize - Camera.getInstance().cameraX - ListScene.getInstance().totalWidth / numbers[1] + numbers[20];
                int popupY = cursorY * (numbers[10]) * ScreenBase.cellSize - Camera.getInstance().cameraY - ListScene.getInstance().totalHeight - numbers[20];
                popup.x = popupX;
                popup.y = popupY;
                if (popup.x < 0) {
                	popup.x = numbers[2];
                }
                if (popup.y < 0) {
                	popup.y = numbers[2];
                }
                return;
            }
            case 5:
                buildObjectMenu();
                return;
            case 8:
                ItemListScreen2.getInstance();
                Game.popup = null;
                return;
            default:
                break;
        }
    }

    private static void openObjectPicker() {
        Vector items = new Vector();
        for (int i = numbers[2]; i < WorldMap.entityList.size(); i++) {
            Sprite entity = (Sprite) WorldMap.entityList.elementAt(i);
            // Lists only entities with alpha 0 other than the local player; each entry carries
            // that entity's index in entityList.
            if (entity.alpha == 0 && entity.id != GameMidlet.player.id) {
                items.addElement(new MenuItem(entity.label, numbers[11], i));
            }
        }
        ListScene.getInstance().layoutList(items, numbers[2]);
    }

    private void resetState() {
        // Clears the selection and both modes and restores the normal commands. The player is
        // re-added only if the map lacks it, so it is not added twice.
        selectedIndex = numbers[0];
        selectedType = numbers[0];
        editMode = numbers[2] != 0;
        previewMode = numbers[2] != 0;
        updateCommands();
        pauseScreen = null;
        if (WorldMap.findEntityById(GameMidlet.player.id) == null) {
            focusPlayer();
        }
    }
    
    // Hiện danh sách các đối tượng có nhãn chứa chuỗi được chọn
    private void showMatches(String target) {
        // resetState runs first, so any move or preview in progress ends. A character passes when
        // its label contains target anywhere (indexOf not numbers[0]) and it meets the same flag
        // rule as buildTypeMenu.
        resetState();
        Vector matches = new Vector();
        for (int i = numbers[2]; i < ItemStore.characters.size(); i++) {
            FrameData frameData = (FrameData) ItemStore.characters.elementAt(i);
            int position = frameData.label.indexOf(target);
            if (frameData.flags == 0 || position == numbers[0] || 
            		(mapMode != numbers[9] && frameData.flags != numbers[4] && frameData.flags != numbers[1])) {
                continue;
            }
            // The row text is the label after its first colon. The range comes from duration and
            // extentY, the same pair buyObject passes to the price dialog.
            String matched = frameData.label.substring(frameData.label.indexOf(":") + numbers[4]);
            String levelRange = Game.formatRange(frameData.duration, frameData.extentY, numbers[4] != 0);
            // Each row's StartLevelAction keeps the character index and the group name, and the
            // list callback forwards through ForwardAction2.
            matches.addElement(new LabelledRowPanel(this, "", new StartLevelAction(this, i, target), frameData, numbers[16], levelRange, matched));
        }
        if (matches.size() > 0) {
            ListScene.getInstance().layoutGrid(matches, Game.centerX, numbers[16], numbers[16]);
            ListScene.callback = new ForwardAction2(this);
        }
    }

    private void drawCell(Graphics graphics, int x, int y, int tileType, int size) {
        // Position and size are in world units scaled by cellSize; the box side is numbers[4] less
        // than size.
        graphics.setColor(colors[tileType]);
        graphics.drawRect(x * ScreenBase.cellSize, y * ScreenBase.cellSize, (size - numbers[4]) * ScreenBase.cellSize, (size - numbers[4]) * ScreenBase.cellSize);
    }
    
    // Hiển thị lưới ô hợp lệ, con trỏ và item đang đặt trên map
    @Override
    public final void drawContent(Graphics graphics) {
    	// Layer order is world, grid and cursor box, entities, then preview image, cursor image
    	// and label, then floaters, front effects and overlay. So the grid lies under entities
    	// while the cursor image lies above them.
    	Game.world.renderWorld(graphics);
    	if (editMode && Game.activeDialog == null) {
    	    // When painting a tile type, showLabel 0 outlines solid tiles that have a level range
    	    // and showLabel numbers[4] outlines empty tiles, matching the side rule in onCommand
    	    // case 0. The chosen tile row is drawn at the cursor.
    	    if (!previewMode && selectedIndex == numbers[0]) {
    	        if (selectedType != numbers[0]) {
    	            for (int i = numbers[2]; i < WorldMap.cellFlags.length; i++) {
    	                if ((showLabel == 0 && WorldMap.cellTiles[i] >= solidThreshold && WorldMap.cellTiles[i] < objectTypes.length &&
    	                		(objectTypes[WorldMap.cellTiles[i]].minLevel != numbers[0] || objectTypes[WorldMap.cellTiles[i]].maxLevel != numbers[0]))
    	                		|| (showLabel == numbers[4] && WorldMap.cellTiles[i] < solidThreshold)) {
    	                    drawCell(graphics, numbers[1] + (i % WorldMap.mapWidth) * (numbers[10]), numbers[1] + (i / WorldMap.mapWidth) * (numbers[10]), numbers[2], numbers[21]);
    	                }
    	            }
    	            WorldMap.tileSheet.drawRowClipped(selectedType, cursorX * numbers[10] * ScreenBase.cellSize, cursorY * numbers[10] * ScreenBase.cellSize,
    	                    numbers[2], numbers[2], graphics);
    	        }
    	    } else if (selectedType != numbers[0]) {
    	        FrameData frameData;
    	        // When placing or moving an object, most types outline cells flagged numbers[17],
    	        // except the cursor's own cell. Types with flags numbers[1] or numbers[9] instead
    	        // outline empty cells directly below a solid cell, the same rule isPlacementValid
    	        // enforces. i >= mapWidth keeps i - mapWidth inside the array.
    	        if ((frameData = (FrameData) ItemStore.characters.elementAt(selectedType)).flags != numbers[1] && frameData.flags != numbers[9]) {
    	            for (int i = numbers[2]; i < WorldMap.cellFlags.length; i++) {
    	                if (WorldMap.cellFlags[i] == numbers[17] && (i % WorldMap.mapWidth != cursorX || i / WorldMap.mapWidth != cursorY)) {
    	                    drawCell(graphics, numbers[1] + (i % WorldMap.mapWidth) * (numbers[10]), numbers[1] + (i / WorldMap.mapWidth) * (numbers[10]), numbers[2], numbers[21]);
    	                }
    	            }
    	        } else {
    	            for (int i = numbers[2]; i < WorldMap.cellTiles.length; i++) {
    	                if (i >= WorldMap.mapWidth && WorldMap.cellTiles[i] < solidThreshold && WorldMap.cellTiles[i - WorldMap.mapWidth] >= solidThreshold) {
    	                    drawCell(graphics, numbers[1] + (i % WorldMap.mapWidth) * (numbers[10]), numbers[1] + (i / WorldMap.mapWidth) * (numbers[10]), numbers[2], numbers[21]);
    	                }
    	            }
    	        }
    	    }
    	    // The cursor box uses colour slot numbers[4] and a full numbers[10] size.
    	    drawCell(graphics, cursorX * (numbers[10]), cursorY * (numbers[10]), numbers[4], numbers[10]);
    	}
    	Game.world.paintEntities(graphics);
    	if (editMode) {
    	    if (previewMode && selectedType != numbers[0]) {
    	        FrameData frameData = (FrameData) ItemStore.characters.elementAt(selectedType);
    	        // The preview image sits at the cursor cell plus the character's own offsets.
    	        ItemStore.drawCachedImage(graphics, frameData.regionIndex, (cursorX * (numbers[10]) + frameData.offsetX) * ScreenBase.cellSize, (cursorY * (numbers[10]) + frameData.offsetY) * ScreenBase.cellSize, numbers[2]);
    	    }
    	    if (Game.activeDialog == null) {
    	        graphics.drawImage(playerSprite, (cursorX * (numbers[10]) + numbers[20]) * ScreenBase.cellSize,
    	        		(cursorY * (numbers[10]) + animFrame) * ScreenBase.cellSize, numbers[22]);
    	    }
    	    // The label reads objectTypes[selectedType], so it depends on selectedType being a
    	    // tile type index.
    	    if (showLabel != numbers[0]) {
    	        Game.font.drawText(graphics, objectTypes[selectedType].label + "(" + Game.formatRange(objectTypes[selectedType].maxLevel, objectTypes[selectedType].minLevel,
    	        		numbers[4] != 0) + ")", (cursorX * (numbers[10]) + numbers[20]) * ScreenBase.cellSize, (cursorY * (numbers[10]) - numbers[23]) * ScreenBase.cellSize, numbers[1]);
    	    }
    	    animFrame += numbers[4];
    	    if (animFrame > numbers[12]) {
    	        animFrame = numbers[2];
    	    }
    	}
    	Game.paintFloaters(graphics);
    	WorldMap.paintFrontEffects(graphics);
    	Overlay2.paint(graphics);
    }
    
    // Trả về true nếu không thể đặt đối tượng tại vị trí con trỏ (kèm thông báo lý do)
    private boolean isPlacementValid(FrameData itemType) {
        // For types with flags numbers[1] or numbers[9], a same-type object already on the cursor
        // cell refuses the placement, unless it is the object being moved. After that, the cell
        // above must be solid and the cursor cell empty. Other types need flag numbers[17] on the
        // cursor cell and on every footprint cell.
        if (itemType.flags == numbers[1] || itemType.flags == numbers[9]) {
            String errMsg = "";
            for (int i = numbers[2]; i < placedObjects.size(); i++) {
                MapSprite placedobjectsSprite = (MapSprite) placedObjects.elementAt(i);
                if (i != selectedIndex && placedobjectsSprite.frameIndex == itemType.extentX &&
                		cursorX == placedobjectsSprite.posX / (numbers[10]) && cursorY == placedobjectsSprite.posY / (numbers[10])) {
                    errMsg = StringTable.msgOccupied;
                    break;
                }
            }
            if (!errMsg.equals("")) {
            	Game.showMessage(errMsg);
            	return numbers[4] != 0;
            }
            if (itemType.flags == numbers[1] || itemType.flags == numbers[9]) {
                int index = (cursorY - numbers[4]) * WorldMap.mapWidth + cursorX;
                if (WorldMap.cellTiles[index] < solidThreshold || WorldMap.cellTiles[cursorY * WorldMap.mapWidth + cursorX] >= solidThreshold) {
                    Game.showMessage(StringTable.msgNotOnTile);
                    return numbers[4] != 0;
                }
            }
        } else {
            // item không thể đặt lên ô đã bị chiếm
            if (WorldMap.cellFlags[cursorY * WorldMap.mapWidth + cursorX] != numbers[17]) {
                Game.showMessage(StringTable.msgCannotPlace);
                return numbers[4] != 0;
            }
        	// Kiểm tra các ô mà đối tượng chiếm
            for (int i = numbers[2]; i < itemType.children.size(); i++) {
                Point3 gridRef = (Point3) itemType.children.elementAt(i);
                // Uses the same offset arithmetic as placeOnMap, so an accepted footprint covers
                // exactly the cells that will be stamped.
                int cellIndex = (cursorY + gridRef.y) * WorldMap.mapWidth + cursorX + gridRef.x;
                if (WorldMap.cellFlags[cellIndex] != numbers[17]) {
                    Game.showMessage(StringTable.msgCannotPlace);
                    return numbers[4] != 0;
                }
            }
        }
        return numbers[2] != 0;
    }

    private void focusPlayer() {
        // The player is put back on the map at spawnPoint with state numbers[2], and the camera
        // aims at the scaled spawn position.
        WorldMap.addEntityNow(GameMidlet.player);
        GameMidlet.player.posX = spawnPoint.x;
        GameMidlet.player.posY = spawnPoint.y;
        ((Sprite) GameMidlet.player).state = (byte)numbers[2];
        Camera.getInstance().setTargetFromPoint(spawnPoint.x * ScreenBase.cellSize, spawnPoint.y * ScreenBase.cellSize);
    }
    
    private void updateCommands() {
        // For the owner, the select command is relabelled OK; that changes the world screen's own
        // command object. Visitors keep the default back command and get the select command only
        // while inputMode is 0.
        if (playerId == GameMidlet.player.id) {
            nextScreen = GameWorldScreen.getInstance().selectCommand;
            nextScreen.text = StringTable.cmdOk;
            super.backScreen = defaultCommand;
            return;
        }
        super.backScreen = defaultCommand;
        if (Game.inputMode == 0) {
            nextScreen = GameWorldScreen.getInstance().selectCommand;
        }
    }
    
    private void switchToEdit() {
        // Cursor mode runs with OK and secondary commands (actions numbers[8] and numbers[9]) and
        // no back command, so leaving goes through those two.
        nextScreen = new MenuItem(StringTable.cmdOk, numbers[8]);
        pauseScreen = new MenuItem(StringTable.cmdSecondary, numbers[9]);
        super.backScreen = null;
        editMode = numbers[4] != 0;
        cursorX = GameMidlet.player.posX / (numbers[10]);
        cursorY = GameMidlet.player.posY / (numbers[10]);
        WorldMap.removeMapObject(GameMidlet.player);
    }
    
    @Override
    public final void paint(Graphics g) {
        // Content is drawn first, then the base screen, then overlays on top.
        drawContent(g);
        super.paint(g);
        Game.paintOverlays(g);
    }

    public final void resetLists() {
        // Drops both item lists before sending the move request and resetting the loaded time of
        // day.
        targetList = null;
        sourceList = null;
        PacketSender.getInstance().sendMoveRequest(numbers[26], numbers[2]);
        WorldMap.loadedTimeOfDay = numbers[0];
    }

    // Truy cập cho các lớp hành động của màn hình này
    static void setCursorX(MapEditor editor, int x) {
        // These static helpers let action classes in the package read and change the editor's
        // private state.
        editor.cursorX = x;
    }

    static int getCursorX(MapEditor editor) {
        return editor.cursorX;
    }

    static void setCursorY(MapEditor editor, int y) {
        editor.cursorY = y;
    }

    static int getCursorY(MapEditor editor) {
        return editor.cursorY;
    }

    static void setLastX(MapEditor editor, int lastX) {
        editor.lastX = lastX;
    }

    static int getLastX(MapEditor editor) {
        return editor.lastX;
    }

    static void setLastY(MapEditor editor, int lastY) {
        editor.lastY = lastY;
    }

    static int getLastY(MapEditor editor) {
        return editor.lastY;
    }

    static void setSelectedType(MapEditor editor, int selectedType) {
        editor.selectedType = selectedType;
    }

    /**
     * Returns the stored Point3 itself, so a caller's changes alter anchor.
     */
    static Point3 getAnchor(MapEditor editor) {
        return editor.anchor;
    }

    static void openTypeMenu(MapEditor editor) {
        editor.buildTypeMenu();
    }

    static void syncCursor(MapEditor editor) {
        editor.syncCursorToPlayer();
    }

    static void reset(MapEditor editor) {
        editor.resetState();
    }

    static void startEditing(MapEditor editor) {
        editor.switchToEdit();
    }

    static void openMatches(MapEditor editor, String target) {
        editor.showMatches(target);
    }

    /**
     * True means the placement is refused, as in isPlacementValid.
     */
    static boolean checkPlacement(MapEditor editor, FrameData frameData) {
        return editor.isPlacementValid(frameData);
    }

    /**
     * The editor argument is not used; the check depends only on the sprite and WorldMap.
     */
    static boolean checkOnWall(MapEditor editor, MapSprite sprite) {
        return isOnWall(sprite);
    }

    // Mua đối tượng thứ index nếu có thể đặt tại vị trí con trỏ
    static void buyObject(MapEditor editor, int index, String target) {
        // The price dialog opens only when the placement is not refused; its three actions cover
        // placing a building, placing a unit and resetting the target.
        FrameData frameData = (FrameData) ItemStore.characters.elementAt(index);
        if (!editor.isPlacementValid(frameData)) {
            Game.showPriceDialog(frameData.duration, frameData.extentY, new PlaceBuildingAction(editor, frameData, target),
                    new PlaceUnitAction(editor, frameData, target), new ResetTargetAction(editor));
        }
    }

	// Decode chuỗi
    
    private static int[] numbers;
    /**
     * Together with numbers, these are set only by the static block; none has an initializer, so
     * the values set there stay.
     */
    private static String saveRecordName;
    private static String mapImageName;
    private static String numberTableText;
    /**
     * The two resource names come from inline arrays and the number table from tableBytes;
     * initNumbers parses numberTableText afterwards.
     */
    private static void initEncodedStrings() {
        mapImageName = decodeString(new byte[]{});
        saveRecordName = decodeString(new byte[]{});

        byte[] tableBytes = new byte[]{-72, -81, -69, -69, -117, 73, 30, 84, 111, -128,
        		-16, -44, -100, -65, 122, -9, 45, -39, 75, 36,
        		-25, 88, -115, -27, 60, -80, 99, -102, -95, -79,
        		73, -89, 93, -50, -107, -104, 46, -88, 57, 53,
        		15, -32, 83, -118, 60, 95, -106, 87, -115, 30,
        		118, -56, 94, -8, 61, 5, -33, 16, -115, 90,
        		12, 15, -7, 7, -67, 46, -93, 56, -114, -56,
        		15, 85, -81, 64, 106, 106, -36, -1, 106, 55,
        		-19, 126, -60, 104, -66, 24, -59, -91, 127, 112,
        		-12, 58, -84, -81, 22, -25, 29, -114, 57, 88,
        		-18, 104, -107, -11, 79, -96, -25, -54, 124, -97,
        		2, -105, 77, -34, 53, -120, 30, -72, 115, -59,
        		31, -48, -114, -102, 76, 79, -65, 71, 125, -18,
        		109, -8, 78, -120, 111, 21, -17, 0, 67, -86,
        		28, 63, -118, 119, -83, 62, 95, 40, 126, -40,
        		78, -88, -2, -1, -25, 69, 45, 41, 115, -30,
        		-100, -125, -97, -41, -17, 106, 84, -75, -113, 96,
        		-33, 10, -68, -33, 118, 18, 76, 83, -81, -121,
        		-97, 61, 56, -123, 95, -112, 61, -38, -116, -113,
        		5, -29, 115};
        numberTableText = decodeString(tableBytes);
    }
        
    /**
     * The output is two bytes shorter than the input, because the last two input bytes hold a
     * big-endian 16-bit checksum. Each output byte XORs the input byte with i*13 masked to a byte
     * and with an entry of mapFn, then subtracts another mapFn entry; both entries are picked by
     * positions masked to 0..15. A checksum mismatch or a failed UTF-8 decode yields "".
     */
    private static String decodeString(byte[] encrypted) {
        int length = encrypted.length - 2;
        byte[] decrypted = new byte[length];
        byte[] mapFn = {};

        for (int i = 0; i < length; i++) {
            int n2 = encrypted[i] & 0xFF;
            int n3 = (i * 13) & 0xFF;
            int n4 = (mapFn[(i * 7 + 3) & 0xF]) & 0xFF;
            int n5 = (mapFn[i & 0xF]) & 0xFF;
            int n6 = ((n2 ^ n3 ^ n4) - n5) & 0xFF;
            decrypted[i] = (byte) n6;
        }

        // The checksum multiplies by 31 and adds each output byte, masked to 16 bits; bytes 1 then
        // 2 give 1 and then 1*31+2 = 33.
        int checksum = 0;
        for (int m = 0; m < length; m++) {
            checksum = (checksum * 31 + (decrypted[m] & 0xFF)) & 0xFFFF;
        }
        int expectedChecksum = ((encrypted[length] & 0xFF) << 8) | (encrypted[length + 1] & 0xFF);
        if (checksum != expectedChecksum) {
        	// Sai checksum thì trả về chuỗi rỗng
            return "";
        }
        try {
            return new String(decrypted, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Every 4 chars form one int, with the first char in the top byte: chars 0,0,1,2 give 258.
     * Chars beyond a multiple of 4 are ignored, so 10 chars give 2 ints. The chars are OR-ed
     * without masking, so only values up to 255 keep their bytes apart.
     */
    private static void initNumbers() {
        String s = numberTableText;
        int count = s.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = ((s.charAt(i * 4) << 24) |
                          (s.charAt(i * 4 + 1) << 16) |
                          (s.charAt(i * 4 + 2) << 8) |
                           s.charAt(i * 4 + 3));
        }
    }
}

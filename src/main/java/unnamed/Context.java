package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * The listener of the socket (SocketClient.setListener). It reads the base packets itself
 * (their types are this client's own numbering, below); every other packet that the reader
 * thread passes on goes to the packet handler of the module that is active, which
 * GameController.handleMessage installs (farm, race, world, server, board lobby) and the
 * resets clear. A failed, lost or timed-out connection takes the player back to the
 * account screen. The static part reads what several modules share: the session list of
 * the maps (ItemStore.sessions, shown and joined from WorldMap) and the people on a map.
 */
public final class Context implements ConnectionListener {

    /** Switches the game module: byte module (GameController.handleMessage). */
    public static final byte MODULE = 95;
    /** Logged in: the world handler and the first level start (GameController.resetGame). */
    public static final byte ENTER_GAME = 96;
    /** A prompt: text, whether it asks to leave the game (GameController.showPrompt). */
    public static final byte PROMPT = 97;
    /** A dialog: text, detail (GameController.showDialog). */
    public static final byte DIALOG = 98;
    /** An option menu: id, type, labels, then a title, hint and marks when present (GameController.showOptions). */
    public static final byte OPTIONS = 99;
    /** A setting prompt: setting id, choice, text (GameController.handleAction). */
    public static final byte SETTING = 101;
    /** A message: text; the running bot task reads it first (Task2.handleMessage), else GameController.showMessage. */
    public static final byte MESSAGE = 102;
    /** A price to confirm: cost, text; "yes" sends the cost (IntArgTask). */
    public static final byte COST = 103;
    /** A choice: id, type, title, then label and icon of each row (IconItem2); the chosen row is sent (SendSelectionTask). */
    public static final byte CHOICE = 104;
    /** A text to read: title, message, shown on OK (ShowDialogAction). */
    public static final byte INFO = 105;
    /** An actor's queued changes: actor id, count, then x and y each (ItemSlot, Actor3.queue). */
    public static final byte ACTOR_QUEUE = 106;
    /** A sprite sheet for ItemStore.tiles: id, image, regions, frame indices, frames (TileData). */
    public static final byte SPRITE_SHEET = 107;
    /** A status line for the running bot task: id, text (Task2.onStatus). */
    public static final byte TASK_STATUS = 108;
    /** A text for the running bot task (Task2.onText). */
    public static final byte TASK_TEXT = 109;
    /** A key and value for the running bot task (Task2.onKeyValue). */
    public static final byte TASK_KEY_VALUE = 110;
    /** The running bot task may start (Task2.onStart). */
    public static final byte TASK_START = 111;
    /** The bot's session failed: reset and retry (Task2.onFatalError). */
    public static final byte TASK_FATAL = 112;
    /** The item list the bot waits for: count, item ids (StateRegistry.setPendingList). */
    public static final byte PENDING_LIST = 113;
    /** The bot's item list is void (StateRegistry.clearPending). */
    public static final byte PENDING_CLEAR = 114;
    /** The list the bot asked for with its status request is in (ResetGroups.resetTertiaryGroup; AutoTask, StartupScreen wait for it). */
    public static final byte LIST_READY = -74;
    /** A text message to send: address, text (SmsSender, on its own thread). */
    public static final byte SMS = 115;
    /** Login details from the server: email, password; stored and logged in with (AccountScreen.setCredentials). */
    public static final byte ACCOUNT = 116;
    /** The account's nickname (AccountScreen.setNickname). */
    public static final byte NICKNAME = 117;
    /** ItemStore.loadAll: the pieces and versions of the resources. */
    public static final byte RESOURCE_VERSIONS = -99;
    /** ItemStore.updatePiece: one image piece. */
    public static final byte RESOURCE_PIECE = -98;
    /** ItemStore.applySpriteData. */
    public static final byte SPRITE_DATA = -97;
    /** ItemStore.applyItemData. */
    public static final byte ITEM_DATA = -96;
    /** ItemStore.applyDialogData. */
    public static final byte DIALOG_DATA = -95;
    /** ItemStore.applyCharacterData. */
    public static final byte CHARACTER_DATA = -94;
    /** ItemStore.applyMarkerData. */
    public static final byte MARKER_DATA = -93;
    /** AudioPlayer.addSample: a sample the client asked for. */
    public static final byte SOUND_SAMPLE = -92;
    /** AudioPlayer.startPlayback: the server offers a sound. */
    public static final byte SOUND_PLAY = -91;

    private static Context instance;

    public PacketListener messageHandler;

    /** The receiver of the server's prompts, dialogs and option menus; its tasks are built from it. */
    private GameController controller;

    public static Context getInstance() {
        if (instance == null) {
            instance = new Context();
        }
        return instance;
    }

    private GameController controller() {
        if (controller == null) {
            controller = new GameController();
        }
        return controller;
    }

    public final void handleMessage(DataBuffer packet) {
        try {
            DataInputStream in = packet.getInput();
            switch (packet.type) {
                case MODULE:
                    GameController.handleMessage(in.readByte());
                    return;
                case ENTER_GAME:
                    GameController.resetGame();
                    return;
                case PROMPT: {
                    String message = in.readUTF();
                    controller().showPrompt(message, in.readBoolean());
                    return;
                }
                case DIALOG: {
                    String message = in.readUTF();
                    controller().showDialog(message, in.readUTF());
                    return;
                }
                case OPTIONS: {
                    int menuId = in.readInt();
                    byte menuType = in.readByte();
                    String[] labels = new String[in.readByte()];
                    for (int i = 0; i < labels.length; i++) {
                        labels[i] = in.readUTF();
                    }
                    String title = null;
                    String hint = null;
                    boolean[] states = null;
                    if (in.readBoolean()) {
                        title = in.readUTF();
                        hint = in.readUTF();
                        states = new boolean[labels.length];
                        for (int i = 0; i < states.length; i++) {
                            states[i] = in.readBoolean();
                        }
                    }
                    controller().showOptions(menuId, menuType, labels, title, hint, states);
                    return;
                }
                case SETTING: {
                    byte settingId = in.readByte();
                    byte choice = in.readByte();
                    controller().handleAction(settingId, choice, in.readUTF());
                    return;
                }
                case MESSAGE: {
                    String message = in.readUTF();
                    Task2 top = TaskScheduler.peek();
                    if (top == null || !top.handleMessage(message)) {
                        GameController.showMessage(message);
                    }
                    return;
                }
                case COST: {
                    IntArgTask pay = new IntArgTask(this, in.readInt());
                    Game.showConfirm(in.readUTF(), pay);
                    return;
                }
                case CHOICE: {
                    SendSelectionTask send = new SendSelectionTask(this, in.readInt(), in.readByte());
                    String title = in.readUTF();
                    Vector items = new Vector();
                    byte count = in.readByte();
                    for (int i = 0; i < count; i++) {
                        items.addElement(new IconItem2(this, in.readUTF(), send, in.readShort()));
                    }
                    Game.showMenu(title, items);
                    return;
                }
                case INFO: {
                    String title = in.readUTF();
                    Game.showDialog(title, new ShowDialogAction(this, title, in.readUTF()));
                    return;
                }
                case ACTOR_QUEUE: {
                    Actor3 actor = WorldMap.findEntityById(in.readInt());
                    Vector queue = new Vector();
                    short count = in.readShort();
                    for (int i = 0; i < count; i++) {
                        ItemSlot slot = new ItemSlot(this);
                        slot.xPos = in.readShort();
                        slot.yPos = in.readShort();
                        queue.addElement(slot);
                    }
                    if (actor != null) {
                        actor.queue = queue;
                    }
                    return;
                }
                case SPRITE_SHEET:
                    ItemStore.tiles.addElement(readSpriteSheet(in));
                    return;
                case TASK_STATUS: {
                    int id = in.readInt();
                    String text = in.readUTF();
                    Task2 top = TaskScheduler.peek();
                    if (top != null) {
                        top.onStatus(id, text);
                    }
                    return;
                }
                case TASK_TEXT: {
                    String text = in.readUTF();
                    Task2 top = TaskScheduler.peek();
                    if (top != null) {
                        top.onText(text);
                    }
                    return;
                }
                case TASK_KEY_VALUE: {
                    String key = in.readUTF();
                    String value = in.readUTF();
                    Task2 top = TaskScheduler.peek();
                    if (top != null) {
                        top.onKeyValue(key, value);
                    }
                    return;
                }
                case TASK_START: {
                    Task2 top = TaskScheduler.peek();
                    if (top != null) {
                        top.onStart();
                    }
                    return;
                }
                case TASK_FATAL:
                    Task2.onFatalError();
                    return;
                case PENDING_LIST: {
                    Vector list = new Vector();
                    short count = in.readShort();
                    for (int i = 0; i < count; i++) {
                        list.addElement(new ItemData(in.readShort()));
                    }
                    StateRegistry.setPendingList(list);
                    return;
                }
                case PENDING_CLEAR:
                    StateRegistry.clearPending();
                    return;
                case LIST_READY:
                    ResetGroups.resetTertiaryGroup();
                    return;
                case SMS: {
                    String address = in.readUTF();
                    new Thread(new SmsSender(address, in.readUTF())).start();
                    return;
                }
                case ACCOUNT: {
                    String email = in.readUTF();
                    AccountScreen.getInstance().setCredentials(email, in.readUTF());
                    return;
                }
                case NICKNAME:
                    AccountScreen.getInstance().setNickname(in.readUTF());
                    return;
                case RESOURCE_VERSIONS: {
                    Vector pieces = new Vector();
                    short count = in.readShort();
                    for (int i = 0; i < count; i++) {
                        SpriteData2 piece = new SpriteData2();
                        piece.height = in.readShort();
                        piece.pitch = in.readShort();
                        pieces.addElement(piece);
                    }
                    ItemStore.loadAll(pieces, in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
                    return;
                }
                case RESOURCE_PIECE: {
                    SpriteData2 piece = new SpriteData2();
                    piece.height = in.readShort();
                    piece.width = in.readShort();
                    piece.pixels = readBytes(in);
                    piece.pitch = in.readShort();
                    ItemStore.updatePiece(piece);
                    return;
                }
                case SPRITE_DATA:
                    ItemStore.applySpriteData(readBytes(in));
                    return;
                case ITEM_DATA:
                    ItemStore.applyItemData(readBytes(in));
                    return;
                case DIALOG_DATA:
                    ItemStore.applyDialogData(readBytes(in));
                    return;
                case CHARACTER_DATA:
                    ItemStore.applyCharacterData(readBytes(in));
                    return;
                case MARKER_DATA:
                    ItemStore.applyMarkerData(readBytes(in));
                    return;
                case SOUND_SAMPLE:
                    AudioPlayer.instance.addSample(readBytes(in), in.readByte());
                    return;
                case SOUND_PLAY:
                    AudioPlayer.instance.startPlayback(in.readUTF(), in.readByte());
                    return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return;
        }
        PacketListener handler = this.messageHandler;
        if (handler != null) {
            handler.onPacket(packet);
        }
    }

    public final void onConnectionFailed() {
        Game.showStatusText(StringTable.notConnectedText);
    }

    public final void onConnectionLost() {
        GameBootstrap.resetIfNeeded();
        Game.showStatusText(StringTable.notConnectedText);
    }

    public final void onDisconnected() {
        GameBootstrap.resetIfNeeded();
        Game.showStatusText(StringTable.notConnectedText);
    }

    /** Reads a sprite sheet: id, image bytes, regions, frame indices, then the frames (tiles, rows, columns). */
    private SpriteSheet readSpriteSheet(DataInputStream in) throws IOException {
        SpriteSheet sheet = new SpriteSheet();
        sheet.count = in.readShort();
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        sheet.image = Image.createImage(png, 0, png.length);
        sheet.regions = new RegionDrawer[in.readShort()];
        for (int i = 0; i < sheet.regions.length; i++) {
            RegionDrawer region = new RegionDrawer();
            region.tileId = in.readShort();
            region.frameIndex = in.readShort();
            region.srcX = (short) in.readUnsignedByte();
            region.srcY = (short) in.readUnsignedByte();
            region.width = in.readByte();
            region.height = in.readByte();
            sheet.regions[i] = region;
        }
        sheet.frameIndices = new byte[in.readByte()];
        in.readFully(sheet.frameIndices);
        sheet.frames = new TileData[in.readByte()];
        for (int i = 0; i < sheet.frames.length; i++) {
            TileData frame = new TileData(this);
            int parts = in.readByte();
            frame.data = new byte[parts];
            frame.indices = new short[parts];
            frame.offsets = new short[parts];
            for (int j = 0; j < parts; j++) {
                frame.data[j] = in.readByte();
                frame.indices[j] = in.readShort();
                frame.offsets[j] = in.readShort();
            }
            sheet.frames[i] = frame;
        }
        return sheet;
    }

    /** A block of bytes: its length, then the bytes. */
    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    /** Reads one session: id, texts, then its places on the maps (x, y, map). */
    private static SessionInfo readSession(DataInputStream in) throws IOException {
        SessionInfo session = new SessionInfo(instance);
        session.count = in.readInt();
        session.title = in.readUTF();
        session.summary = in.readUTF();
        session.author = in.readUTF();
        session.link = in.readUTF();
        session.detail = in.readUTF();
        session.items = new Vector();
        byte places = in.readByte();
        for (int i = 0; i < places; i++) {
            short x = in.readShort();
            short y = in.readShort();
            session.items.addElement(new Point3(x, y, in.readInt()));
        }
        return session;
    }

    /** The people on a map that the map editor loads: a count, then one entity each. */
    public static Vector readList(DataBuffer buffer) throws IOException {
        short count = buffer.getInput().readShort();
        Vector entities = new Vector();
        for (int i = 0; i < count; i++) {
            entities.addElement(PacketHandler2.readEntity(buffer));
        }
        return entities;
    }

    /** The whole session list: a count, then the sessions. */
    public static void handleRecord(DataBuffer buffer) throws IOException {
        DataInputStream in = buffer.getInput();
        short count = in.readShort();
        Vector sessions = new Vector();
        for (int i = 0; i < count; i++) {
            sessions.addElement(readSession(in));
        }
        ItemStore.sessions = sessions;
    }

    /** One session starts: it replaces the one with its id or joins the list. */
    public static void handleSessionStart(DataBuffer buffer) throws IOException {
        SessionInfo session = readSession(buffer.getInput());
        if (ItemStore.sessions == null) {
            ItemStore.sessions = new Vector();
        }
        removeSession(session.count);
        ItemStore.sessions.addElement(session);
    }

    /** One session ends: its id follows. */
    public static void handleSessionEnd(DataBuffer buffer) throws IOException {
        removeSession(buffer.getInput().readInt());
    }

    private static void removeSession(int id) {
        if (ItemStore.sessions == null) {
            return;
        }
        for (int i = ItemStore.sessions.size() - 1; i >= 0; i--) {
            if (((SessionInfo) ItemStore.sessions.elementAt(i)).count == id) {
                ItemStore.sessions.removeElementAt(i);
            }
        }
    }
}

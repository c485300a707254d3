package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Receives server packets and dispatches each by its type byte to the map editor, the world screen
 * or the session context. The static initializer decodes keyString, packs it into keys and only
 * then creates the shared instance, so keys is ready before any packet arrives. registerHandler
 * installs that instance as Context's message handler. onPacket reads each packet's fields from
 * its input stream in a fixed order, builds the objects the target expects and makes one call. Any
 * exception while reading or handling is printed and the packet is dropped.
 */
public final class ServerMessageHandler extends PacketBase implements PacketListener {
    /**
     * Created once in the static initializer and installed by registerHandler.
     */
    public static ServerMessageHandler instance;
    /** MapEditor.writeObjectData: the list of map objects (the id is chosen here; the server's value is not known). */
    public static final byte OBJECT_DATA = -100;
    /** MapEditor.addObject: an object placed on the map (frame, column, row, state). */
    public static final byte OBJECT_ADDED = -90;
    /** MapEditor.onChoice: whether the chosen row moved between the editor's two lists, and a message. */
    public static final byte ITEM_MOVED = -89;
    private static int guard;
    private static String keyString;
    private static int[] keys;

    static {
        initStrings();
        initKeys();
        // Created last, after keys exists.
        instance = new ServerMessageHandler();
    }

    // Packs every four characters of the decoded string into one int.
    private static void initKeys() {
        if (guard != guard) {
            int i = guard;
        }
        String s = keyString;
        // Leftover characters beyond a multiple of four are ignored.
        int n = s.length() / 4;
        keys = new int[n];
        for (int i = 0; i < n; i++) {
            // Big-endian packing: codes 0x01, 0x02, 0x03, 0x04 give 0x01020304.
            keys[i] = (((((s.charAt(i * 4) << 8) | s.charAt((i * 4) + 1)) << 8) | s.charAt((i * 4) + 2)) << 8) | s.charAt((i * 4) + 3);
        }
    }

    public static void registerHandler() {
        if (guard != guard) {
            int i = guard;
        }
        // Replaces whatever handler the Context singleton held before.
        Context.getInstance().messageHandler = instance;
    }

    @Override
    public final void onPacket(DataBuffer buffer) {
        if (guard != guard) {
            int i = guard;
        }
        try {
            // Types without a case fall to default and are ignored.
            switch (buffer.type) {
                case -75: {
                    int id = buffer.getInput().readInt();
                    // keys[0] is passed as the third argument, and the ReportCommand carries this
                    // handler and the id read above.
                    Game.inputDialog.showStyled(StringTable.confirmPrompt, new ReportCommand(this, id), keys[0]);
                    return;
                }
                case -73: {
                    short id = buffer.getInput().readShort();
                    // The payload length is an int that comes before the bytes. The short id read
                    // first is passed to saveLevel after the data.
                    byte[] data = new byte[buffer.getInput().readInt()];
                    buffer.getInput().read(data);
                    MapEditor.getInstance().saveLevel(data, id);
                    return;
                }
                case -67: {
                    byte mode = buffer.getInput().readByte();
                    // These defaults from keys are kept only when the mode is not zero.
                    int value = keys[1];
                    int id = keys[0];
                    Vector list = null;
                    // Mode 0 carries one short id and one byte value. Any other mode carries a
                    // count-prefixed list of item ids, each with a byte amount.
                    if (mode == 0) {
                        id = buffer.getInput().readShort();
                        value = buffer.getInput().readByte();
                    } else {
                        list = new Vector();
                        short count = buffer.getInput().readShort();
                        // The loop index starts at keys[0] rather than a literal.
                        for (int i = keys[0]; i < count; i++) {
                            Actor3 item = new Actor3();
                            item.itemId = buffer.getInput().readInt();
                            item.amount = buffer.getInput().readByte();
                            list.addElement(item);
                        }
                    }
                    // list stays null in mode 0.
                    MapEditor.getInstance().onItemChosen(mode, value, (short) id, list);
                    return;
                }
                // Identifies the object to remove by frame and raw column and row bytes. Unlike
                // -65 and OBJECT_ADDED, these positions are not multiplied by keys[2].
                case -66: {
                    MapSprite object = new MapSprite();
                    object.frameIndex = buffer.getInput().readShort();
                    object.posX = buffer.getInput().readByte();
                    object.posY = buffer.getInput().readByte();
                    MapEditor.getInstance().removeObject(object);
                    return;
                }
                // Field order is map type byte, map id int, counted layer bytes, an extra byte,
                // counted objects, then a list read by Context.readList. Reordering any read would
                // misalign every later field.
                case -65: {
                    short mapType = (short) buffer.getInput().readByte();
                    int mapId = buffer.getInput().readInt();
                    short layerCount = buffer.getInput().readShort();
                    short[] layers = new short[layerCount];
                    for (int i = keys[0]; i < layerCount; i++) {
                        layers[i] = (short) buffer.getInput().readByte();
                    }
                    short extra = (short) buffer.getInput().readByte();
                    Vector objects = new Vector();
                    short objectCount = buffer.getInput().readShort();
                    for (int i = keys[0]; i < objectCount; i++) {
                        MapSprite object = new MapSprite();
                        object.frameIndex = buffer.getInput().readShort();
                        // Grid bytes are multiplied by keys[2] to get stored coordinates.
                        object.posX = buffer.getInput().readByte() * keys[2];
                        object.posY = buffer.getInput().readByte() * keys[2];
                        object.alpha2 = buffer.getInput().readByte();
                        objects.addElement(object);
                    }
                    Vector extraList = Context.readList(buffer);
                    // MapData is reset only after every field is read, just before the editor
                    // receives the new level.
                    MapData.reset();
                    MapEditor.getInstance().setLevelData((byte) mapType, mapId, layers, (byte) extra, objects, extraList);
                    return;
                }
                case -46: {
                    short id = buffer.getInput().readShort();
                    String text = buffer.getInput().readUTF();
                    MapEditor.getInstance().confirmExit(id, text);
                    return;
                }
                case -43: {
                    // Each entry is a label followed by two ints stored as minLevel and maxLevel.
                    short count = buffer.getInput().readShort();
                    RecordEntry[] entries = new RecordEntry[count];
                    for (int i = keys[0]; i < count; i++) {
                        entries[i] = new RecordEntry();
                        entries[i].label = buffer.getInput().readUTF();
                        entries[i].minLevel = buffer.getInput().readInt();
                        entries[i].maxLevel = buffer.getInput().readInt();
                    }
                    MapEditor.getInstance().setObjectTypes(entries);
                    return;
                }
                case OBJECT_ADDED: {
                    MapSprite object = new MapSprite();
                    object.frameIndex = buffer.getInput().readShort();
                    // Uses the same keys[2] scaling as the objects in -65.
                    object.posX = buffer.getInput().readByte() * keys[2];
                    object.posY = buffer.getInput().readByte() * keys[2];
                    object.alpha2 = buffer.getInput().readByte();
                    MapEditor.getInstance().addObject(object);
                    return;
                }
                case ITEM_MOVED: {
                    // The boolean is read before the string, matching the order in the packet.
                    boolean moved = buffer.getInput().readBoolean();
                    MapEditor.getInstance().onChoice(moved, buffer.getInput().readUTF());
                    return;
                }
                case OBJECT_DATA: {
                    DataInputStream in = buffer.getInput();
                    byte kind = in.readByte();
                    String title = in.readUTF();
                    // This loop starts at 0, unlike the others. Each row reads seven fields in a
                    // fixed order into parallel arrays indexed by row.
                    int count = in.readShort();
                    String[] headings = new String[count];
                    short[] primaries = new short[count];
                    short[] spares = new short[count];
                    String[] subheadings = new String[count];
                    String[] notes = new String[count];
                    int[] details = new int[count];
                    short[] secondaries = new short[count];
                    for (int i = 0; i < count; i++) {
                        headings[i] = in.readUTF();
                        primaries[i] = in.readShort();
                        spares[i] = in.readShort();
                        subheadings[i] = in.readUTF();
                        notes[i] = in.readUTF();
                        details[i] = in.readInt();
                        secondaries[i] = in.readShort();
                    }
                    MapEditor.getInstance().writeObjectData(kind, title, headings, primaries, spares, subheadings, notes, details, secondaries);
                    return;
                }
                // Types 51, 76 and 77 pass the whole buffer on, so the callee does its own
                // reading.
                case 51:
                    GameWorldScreen.getInstance().setMapData(MapData.parse(buffer));
                    return;
                case 76:
                    Context.handleSessionStart(buffer);
                    return;
                case 77:
                    Context.handleSessionEnd(buffer);
                    // break reaches the return after the switch, so this case ends like the
                    // others.
                    break;
                default:
                    return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    private static void initStrings() {
        if (guard != guard) {
            int i = guard;
        }
        byte[] b = {};
        keyString = decryptString(b);
    }

    // Decodes an obfuscated string; the last two bytes hold a 16-bit checksum.
    private static String decryptString(byte[] b) {
        if (guard != guard) {
            int i = guard;
        }
        int len = b.length - 2;
        byte[] key = {};
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int mixed = (b[i] & 255) ^ ((i * 13) & 255);
            byte keyByte = key[((i * 7) + 3) & 15];
            // Uses the same scheme as the task classes: XOR with 13*i and with the key byte at
            // (7i+3) mod 16, then subtract the key byte at i mod 16. The ^ 0 terms leave the
            // values unchanged.
            result[i] = (byte) ((((keyByte & 255) ^ 0) ^ mixed) - (key[i & 15] & 255));
        }
        long checksum = 0;
        for (int j = 0; j < len; j++) {
            // checksum is a long but is masked to 16 bits every step, matching the two trailing
            // bytes read big-endian.
            checksum = (((31 * checksum) + (result[j] & 255)) ^ 0) & 65535;
        }
        long expected = ((b[len] & 255) << 8) | (b[len + 1] & 255);
        if (checksum != ((expected ^ 0) & 65535)) {
            return "";
        }
        try {
            return new String(result, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

package unnamed;

import java.util.Vector;

public final class ServerMessageHandler extends PacketBase implements PacketListener {
    public static ServerMessageHandler instance;
    private static int guard;
    private static String keyString;
    private static int[] keys;

    static {
        initStrings();
        initKeys();
        instance = new ServerMessageHandler();
    }

    // Packs every four characters of the decoded string into one int.
    private static void initKeys() {
        if (guard != guard) {
            int i = guard;
        }
        String s = keyString;
        int n = s.length() / 4;
        keys = new int[n];
        for (int i = 0; i < n; i++) {
            keys[i] = (((((s.charAt(i * 4) << 8) | s.charAt((i * 4) + 1)) << 8) | s.charAt((i * 4) + 2)) << 8) | s.charAt((i * 4) + 3);
        }
    }

    public static void registerHandler() {
        if (guard != guard) {
            int i = guard;
        }
        Context.getInstance().serverHandler = instance;
    }

    @Override
    public final void onPacket(DataBuffer buffer) {
        if (guard != guard) {
            int i = guard;
        }
        try {
            switch (buffer.command) {
                case -75: {
                    int id = buffer.reader().readInt();
                    Game.dialog.show(StringTable.confirmPrompt, new PromptTask(this, id), keys[0]);
                    return;
                }
                case -73: {
                    short id = buffer.reader().readShort();
                    byte[] data = new byte[buffer.reader().readInt()];
                    buffer.reader().read(data);
                    WorldState.getInstance().loadData(data, id);
                    return;
                }
                case -67: {
                    byte mode = buffer.reader().readByte();
                    int value = keys[1];
                    int id = keys[0];
                    Vector list = null;
                    if (mode == 0) {
                        id = buffer.reader().readShort();
                        value = buffer.reader().readByte();
                    } else {
                        list = new Vector();
                        short count = buffer.reader().readShort();
                        for (int i = keys[0]; i < count; i++) {
                            Actor3 item = new Actor3();
                            item.itemId = buffer.reader().readInt();
                            item.amount = buffer.reader().readByte();
                            list.addElement(item);
                        }
                    }
                    WorldState.getInstance().updateList(mode, value, (short) id, list);
                    return;
                }
                case -66: {
                    MapObject object = new MapObject();
                    object.id = buffer.reader().readShort();
                    object.x = buffer.reader().readByte();
                    object.y = buffer.reader().readByte();
                    WorldState.getInstance().updateObject(object);
                    return;
                }
                case -65: {
                    short mapType = (short) buffer.reader().readByte();
                    int mapId = buffer.reader().readInt();
                    short layerCount = buffer.reader().readShort();
                    short[] layers = new short[layerCount];
                    for (int i = keys[0]; i < layerCount; i++) {
                        layers[i] = (short) buffer.reader().readByte();
                    }
                    short extra = (short) buffer.reader().readByte();
                    Vector objects = new Vector();
                    short objectCount = buffer.reader().readShort();
                    for (int i = keys[0]; i < objectCount; i++) {
                        MapObject object = new MapObject();
                        object.id = buffer.reader().readShort();
                        object.x = buffer.reader().readByte() * keys[2];
                        object.y = buffer.reader().readByte() * keys[2];
                        object.type = buffer.reader().readByte();
                        objects.addElement(object);
                    }
                    Vector extraList = Context.readList(buffer);
                    MapData.reset();
                    WorldState.getInstance().loadMap((byte) mapType, mapId, layers, (byte) extra, objects, extraList);
                    return;
                }
                case -46: {
                    short id = buffer.reader().readShort();
                    String text = buffer.reader().readUTF();
                    WorldState.getInstance().setName(id, text);
                    return;
                }
                case -43: {
                    short count = buffer.reader().readShort();
                    RankEntry[] entries = new RankEntry[count];
                    for (int i = keys[0]; i < count; i++) {
                        entries[i] = new RankEntry();
                        entries[i].name = buffer.reader().readUTF();
                        entries[i].score = buffer.reader().readInt();
                        entries[i].rank = buffer.reader().readInt();
                    }
                    WorldState.getInstance().setEntries(entries);
                    return;
                }
                case 51:
                    GameWorldScreen.getInstance().update(MapData.parse(buffer));
                    return;
                case 76:
                    Context.handleUpdate(buffer);
                    return;
                case 77:
                    Context.handleDetail(buffer);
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
            result[i] = (byte) ((((keyByte & 255) ^ 0) ^ mixed) - (key[i & 15] & 255));
        }
        long checksum = 0;
        for (int j = 0; j < len; j++) {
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

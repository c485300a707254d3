package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * The listener of the socket (SocketClient.setListener). Every packet that the reader
 * thread passes on goes to the packet handler of the module that is active, which
 * GameController.handleMessage installs (farm, race, world, server, board lobby) and the
 * resets clear. A failed, lost or timed-out connection takes the player back to the
 * account screen. The static part reads what several modules share: the session list of
 * the maps (ItemStore.sessions, shown and joined from WorldMap) and the people on a map.
 */
public final class Context implements ConnectionListener {

    private static Context instance;

    // Packet types that belong to no module (chosen here: the first commit's reader is missing).
    public static final byte RESOURCE_VERSIONS = -99; // ItemStore.loadAll: the pieces and versions of the resources
    public static final byte RESOURCE_PIECE = -98; // ItemStore.updatePiece: one image piece
    public static final byte SPRITE_DATA = -97; // ItemStore.applySpriteData
    public static final byte ITEM_DATA = -96; // ItemStore.applyItemData
    public static final byte DIALOG_DATA = -95; // ItemStore.applyDialogData
    public static final byte CHARACTER_DATA = -94; // ItemStore.applyCharacterData
    public static final byte MARKER_DATA = -93; // ItemStore.applyMarkerData
    public static final byte SOUND_SAMPLE = -92; // AudioPlayer.addSample: a sample the client asked for
    public static final byte SOUND_PLAY = -91; // AudioPlayer.startPlayback: the server offers a sound

    public PacketListener messageHandler;

    public static Context getInstance() {
        if (instance == null) {
            instance = new Context();
        }
        return instance;
    }

    public final void handleMessage(DataBuffer packet) {
        // resources and sounds belong to no module: they are read here, the rest goes on
        try {
            DataInputStream in = packet.getInput();
            switch (packet.type) {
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
        } catch (RecordStoreException e) {
            e.printStackTrace();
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

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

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

    public PacketListener messageHandler;

    public static Context getInstance() {
        if (instance == null) {
            instance = new Context();
        }
        return instance;
    }

    public final void handleMessage(DataBuffer packet) {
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

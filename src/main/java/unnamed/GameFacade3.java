/*
 * Exposes game state as plain ids, counts and arrays, and forwards player actions to the network
 * senders and game screen. Static setup runs in a fixed order: decode the packed strings, unpack
 * them into the constants table, then create the shared instance. Every later method reads that
 * table for start indices, not-found defaults and boolean results. Lookups follow one pattern:
 * guard the id and the source list, find the record through GameState or GameScreen, then return
 * one field or a table default. Action methods forward their arguments to a sender, often adding
 * GameScreen.currentPlayerId as read at call time.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public class GameFacade3 {
    /**
     * Decoded text that initConstants unpacks; nothing else reads it, so a checksum failure in
     * decode leaves it empty and the table gets zero entries.
     */
    private static String packedConstants;
    public static GameFacade3 instance;
    /**
     * Replaces an empty normalized name in indexOfEntry.
     */
    private static String fallbackName;
    /**
     * Filled once by initConstants and read by nearly every method as a loop start, empty-array
     * size, not-found result or index. Booleans are made by comparing an entry with zero, so no
     * method may run before static setup finishes.
     */
    private static int[] constants;
    static {
        // initConstants reads packedConstants, so initDecodedBytes must run first; the instance is
        // created only after both tables exist.
        initDecodedBytes(); initConstants(); instance = new GameFacade3();
    }

    private static void initDecodedBytes() {
        fallbackName = decode(new byte[] {});
        packedConstants = decode(new byte[] {0x2F,(byte)0x8E,0x5B,0x22,(byte)0x98,0x3F,0x36,0x0E,(byte)0x8A,(byte)0xF3,(byte)0xF8,(byte)0x80,(byte)0xBF,(byte)0xB6,(byte)0xAE,0x00,(byte)0xBC,0x5E,(byte)0xAB,(byte)0xF2,0x22,(byte)0xA4,0x20,(byte)0xE2,(byte)0xD8,(byte)0xBC,0x69,(byte)0x97,(byte)0xD5,0x25,0x51,0x13,(byte)0x96,0x61,0x3A,(byte)0x9F,(byte)0xB0,0x09,(byte)0x93,(byte)0xF0,0x7D,(byte)0xEC,0x19,(byte)0xE7,0x41,0x15,(byte)0x81,(byte)0xE3,0x51,(byte)0xFE,(byte)0xCB,(byte)0x92,(byte)0xAE,0x04,(byte)0x80,0x02,(byte)0x84,(byte)0xBD,0x78});
    }

    // Every four chars of the decoded string form one big-endian int constant.
    private static void initConstants() {
        String key = packedConstants;
        // Integer division drops trailing characters, e.g. a 10-char string gives 2 constants and
        // chars 8 and 9 are ignored.
        int count = key.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = key.charAt(i * 4) << 24 | key.charAt(i * 4 + 1) << 16 | key.charAt(i * 4 + 2) << 8 | key.charAt(i * 4 + 3);
        }

    }

    // The last two bytes hold a 16-bit checksum of the decoded text; a mismatch yields "".
    private static String decode(byte[] xorKey) {
        // The final two bytes are the checksum, so only the bytes before them are decoded.
        int length = xorKey.length - 2;
        byte[] decoded = new byte[length];
        byte key[] = {};
        for (int i = 0; i < length; i++) {
                // Each output byte is the input byte XORed with (i*13)&0xFF and one key byte,
                // minus another key byte, then masked back to 8 bits so the subtraction wraps
                // instead of going negative.
                decoded[i] = (byte)((((xorKey[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 15] & 0xFF)) - (key[i & 15] & 0xFF)) & 0xFF);
                }
                int h = 0;
        for (int i = 0; i < length; i++) {
                // Rolling hash kept to 16 bits: bytes 1 then 2 give h=1, then 1*31+2=33.
                h = (h * 31 + (decoded[i] & 0xFF)) & 0xFFFF;
                }
                // Big-endian read of the trailing pair, e.g. 0x01,0x02 gives 258.
                int expected = ((xorKey[length] & 0xFF) << 8) | (xorKey[length + 1] & 0xFF);
        if (h != expected) return "";
        try {
            // Reached only when the hash matches; an encoding failure also returns the empty
            // string.
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Builds one Position per Vector element, in order. A null Vector gives an array of size
     * constants[0], and null elements become Position(constants[2], constants[0]). Non-null
     * elements must be ItemRecord, or the cast throws ClassCastException.
     */
    static Position[] toRecordArray(Vector items) {
        if (items == null) return new Position[constants[0]];
        // The loop walks a copied array, so its length is fixed even if the Vector changes
        // afterwards.
        Object[] objs = new Object[items.size()];
        items.copyInto(objs);
        Position[] out = new Position[objs.length];
        for (int i = constants[0]; i < objs.length; i++) {
            ItemRecord ri = (ItemRecord)objs[i];
            out[i] = (ri == null) ? new Position(constants[2], constants[0]) : new Position(ri.id, ri.count);
        }
        return out;
    }

    /**
     * Returns each group's frameCount in list order; a null group list gives an array of size
     * constants[0].
     */
    public int[] getEntryIds() {
        Vector list = GameState.groups;
        int[] out = new int[(list == null) ? constants[0] : list.size()];
        for (int i = constants[0]; i < out.length; i++) out[i] = ((SpriteData)list.elementAt(i)).frameCount;
        return out;
    }

    /**
     * Both sides go through KeywordClassifier.normalize, so matching follows its rules. Groups
     * with a null name are skipped, and the first match's frameCount is returned, or constants[2]
     * when nothing matches.
     */
    public int indexOfName(String name) {
        Vector list = GameState.groups;
        String normalized = KeywordClassifier.normalize(name);
        for (int i = constants[0]; list != null && i < list.size(); i++) {
            SpriteData g = (SpriteData)list.elementAt(i);
            if (g.name != null && normalized.equals(KeywordClassifier.normalize(g.name))) return g.frameCount;
        }
        return constants[2];
    }

    public short[] getShortEntries(int entryId) {
        // The id is narrowed to short for the lookup, so 40000 passes the non-negative check in
        // hasShortEntry but is looked up as -25536.
        SpriteData item = hasShortEntry(entryId) ? GameState.findGroup((short)entryId) : null;
        return item == null ? null : item.yOffsets;
    }

    public short[] getEntryAmounts(int entryId) {
        SpriteData item = hasShortEntry(entryId) ? GameState.findGroup((short)entryId) : null;
        return item == null ? null : item.xOffsets;
    }

    public int getOutputId(int entryId) {
        SpriteData item = hasShortEntry(entryId) ? GameState.findGroup((short)entryId) : null;
        return item == null ? constants[2] : item.originX;
    }

    public boolean hasShortEntry(int entryId) {
        // The whole && chain is the ?: condition. A found group gives constants[3] != 0, anything
        // else constants[0] != 0, and every boolean method below uses this idiom.
        return entryId >= 0 && GameState.groups != null && GameState.findGroup((short)entryId) != null ? constants[3] != 0 : constants[0] != 0;
    }

    public boolean isEntryEnabled(int entryId) {
        if (entryId < 0) return constants[0] != 0;
        if (GameState.items == null) return constants[0] != 0;
        ImageRenderer item = GameState.findItem(entryId);
        // Needs both a found item and its animated flag; a missing item takes the false branch
        // without dereferencing.
        return item != null && item.animated ? constants[3] != 0 : constants[0] != 0;
    }

    public boolean hasEntry(int entryId) {
        return entryId >= 0 && GameState.items != null && GameState.findItem(entryId) != null ? constants[3] != 0 : constants[0] != 0;
    }

    public boolean containsItem(int entryId) {
        // Has no negative-id or null-list guard, unlike the item lookups; it relies entirely on
        // findQuest.
        return GameState.findQuest(entryId) != null ? constants[3] != 0 : constants[0] != 0;
    }

    public int getEntrySeed(int entryId) {
        GameConfig item = GameState.findQuest(entryId);
        return item == null ? constants[2] : item.seed;
    }

    public int getSecondCounter(int entryId) {
        GameConfig item = GameState.findQuest(entryId);
        // The counters array is indexed by a table entry, so it must have more elements than
        // constants[3].
        return item == null ? constants[0] : item.counters[constants[3]];
    }

    public int getFirstCounter(int entryId) {
        GameConfig item = GameState.findQuest(entryId);
        return item == null ? constants[0] : item.counters[constants[0]];
    }

    public int getEntryDifficulty(int entryId) {
        GameConfig item = GameState.findQuest(entryId);
        return item == null ? constants[2] : item.category;
    }

    /**
     * The item getters share one guard order: negative id, then null item table, then lookup. The
     * width, column and height getters default to constants[2]; the weight and linked-id getters
     * default to constants[0].
     */
    public int getTileWidth(int entryId) {
        if (entryId < 0) return constants[2];
        if (GameState.items == null) return constants[2];
        ImageRenderer item = GameState.findItem(entryId);
        return item == null ? constants[2] : item.extra;
    }

    public int getColumnCount(int entryId) {
        if (entryId < 0) return constants[2];
        if (GameState.items == null) return constants[2];
        ImageRenderer item = GameState.findItem(entryId);
        return item == null ? constants[2] : item.icon;
    }

    public int getEntryWeight(int entryId) {
        if (entryId < 0) return constants[0];
        if (GameState.items == null) return constants[0];
        ImageRenderer item = GameState.findItem(entryId);
        // Reads coords at index constants[3]; getLinkedId reads the same array at constants[0].
        return item == null ? constants[0] : item.coords[constants[3]];
    }

    public int getTileHeight(int entryId) {
        if (entryId < 0) return constants[2];
        if (GameState.items == null) return constants[2];
        ImageRenderer item = GameState.findItem(entryId);
        return item == null ? constants[2] : item.extraTime;
    }

    public int getLinkedId(int entryId) {
        if (entryId < 0) return constants[0];
        if (GameState.items == null) return constants[0];
        ImageRenderer item = GameState.findItem(entryId);
        return item == null ? constants[0] : item.coords[constants[0]];
    }

    public int indexOfEntry(String normalizedName) {
        // Returns constants[2] at once when the item table is null.
        if (GameState.items == null) return constants[2];
        String needle = KeywordClassifier.normalize(normalizedName);
        // An empty normalized needle is swapped for fallbackName before scanning.
        if (needle.equals("")) needle = fallbackName;
        for (int i = constants[0]; i < GameState.items.length; i++) {
            ImageRenderer entry = GameState.items[i];
            // Returns the entry's id field, not its array position; null slots are skipped.
            if (entry != null && needle.equals(KeywordClassifier.normalize(entry.lowerName))) return entry.id;
        }
        return constants[2];
    }

    public void selectItem(int entryId) {
        // Sends currentPlayerId as it is when called, so the selection goes out for whichever
        // player is current then.
        NetSender.getInstance().sendCommandS(GameScreen.currentPlayerId, entryId);
    }

    public void resetCounters() {
        NetSender.getInstance().sendCommandM(constants[0], constants[0]);
    }

    public void assignSlot(int itemId, int slotIndex) {
        NetSender.getInstance().sendCommandN(GameScreen.currentPlayerId, itemId, slotIndex);
    }

    public void removeSlot(int slotIndex) {
        // Narrowed to short, so slot indices above 32767 wrap.
        NetSender.getInstance().sendShortG((short)slotIndex);
    }

    public void addItemCount(int entryId, int amount) {
        GameConfig item = GameState.findQuest(entryId);
        // An unknown quest sends nothing.
        if (item == null) return;
        NetSender.getInstance().sendItemRef(item, amount);
    }

    public void resetLayout() {
        NetSender.getInstance().sendCommandR(constants[0], constants[0]);
    }

    public void clearTimer() {
        NetSender.getInstance().sendCommandJ(constants[0]);
    }

    public void clearCounter() {
        NetSender.getInstance().sendCommandJ(constants[3]);
    }

    public void setFlag(int isEnabled) {
        // The second argument is a fixed table boolean; only the first comes from the caller.
        GameScreen.getInstance().setAutoMode(isEnabled, constants[3] != 0);
    }

    public void flushEvents() {
        Game.beforeRequest();
    }

    public void removeEntry(int index) {
        GameScreen.getInstance().clearCellAt(index);
    }

    public void assignSlotIndex(int toSlot, int fromSlot) {
        NetSender.getInstance().sendCommandN(GameScreen.currentPlayerId, toSlot, fromSlot);
    }

    public void useItem(int itemId) {
        NetSender.getInstance().sendShortV((short)itemId);
    }

    public void placeItem(int itemId, int x, int y) {
        // x is narrowed to a byte, so 200 is sent as -56, while y goes as a full int.
        NetSender.getInstance().sendShortByteInt((short)itemId, (byte)x, y);
    }

    public void selectSlot(int index) {
        NetSender.getInstance().sendCommandB(GameScreen.currentPlayerId, index);
    }

    public void saveState() {
        // Passes GameScreen's current static fields unchanged in this order, so the values are
        // read at the moment of the call.
        GameScreen.getInstance().enterLevel(GameScreen.currentPlayerId, GameScreen.tileUnits, GameScreen.movingUnits, GameScreen.selectedSlot, GameScreen.gameMode, GameScreen.maxUnits, GameScreen.turnCount);
    }

    public void resetSession() {
        GameScreen.getInstance().tick2();
    }

    public void openDefaultView() {
        GameScreen.getInstance().onKeyReleased(constants[4]);
    }

    public int getSelectedIndex() {
        return GameScreen.currentPlayerId;
    }

    public int getTurnCount() {
        return GameScreen.maxUnits;
    }

    public int getStartLevel() {
        return GameScreen.selectedSlot;
    }

    /**
     * The group getters differ only in which GameScreen Vector they snapshot through
     * toRecordArray.
     */
    public Position[] getGroup1() {
        return toRecordArray(GameScreen.inventoryItems);
    }

    public Position[] getGroup2() {
        return toRecordArray(GameScreen.rewardItems);
    }

    public Position[] getGroup3() {
        return toRecordArray(GameScreen.soldItems);
    }

    public Position[] getAllItems() {
        return toRecordArray(GameScreen.getPendingItems());
    }

    public int findNamedItem(String name) {
        // Scans GameFacade's entry copy for Actor3 objects whose entryId is at least constants[1]
        // and whose label equals name exactly, without the normalization used by indexOfName;
        // constants[2] means no match.
        Vector list = GameFacade.instance.copyEntries();
        for (int i = constants[0]; i < list.size(); i++) {
            Object obj = list.elementAt(i);
            if (obj instanceof Actor3 && ((Actor3)obj).entryId >= constants[1] && name.equals(((Sprite)((Actor3)obj)).label)) return ((Actor3)obj).entryId;
        }
        return constants[2];
    }

    public int getCurrentTurn() {
        return GameScreen.turnCount;
    }

    public int getCurrentState() {
        return WorldMap.levelId;
    }

    public int getMaxLevel() {
        return GameMidlet.player.maxLevel;
    }

    public int getBankValue() {
        // The bank getters read fixed positions constants[4] and constants[0] of the player's
        // banks array.
        return GameMidlet.player.banks[constants[4]];
    }

    public int getFirstBank() {
        return GameMidlet.player.banks[constants[0]];
    }

    public void clearSlotSelection() {
        ProtocolSender sender = ProtocolSender.getInstance();
        // Opens with a fixed table byte and closes straight away, so nothing else is sent between
        // the two calls.
        sender.connect((byte)constants[7]);
        sender.disconnect();
    }

    public void queueEvent(int itemId) {
        PacketSender.getInstance().sendTripleMix(constants[8], constants[9], (itemId));
    }

    public void sendMessage(int messageId, byte tplId, String extra) {
        ProtocolSender.getInstance().sendRecord(messageId, tplId, extra);
    }

    public void queueMessage(int messageId, int tplId, int flag) {
        PacketSender.getInstance().sendBytePair(messageId, tplId, flag);
    }

    public void notifyEvent(int coord) {
        ProtocolSender.getInstance().sendStatus(coord);
    }

    public void scheduleTick(int itemId) {
        ProtocolSender.getInstance().sendScore(itemId);
    }

    public void sendIfNew(int messageId, byte length, int savetype) {
        // Cache key joins the arguments with dashes, e.g. 5, 2, 1 gives "5-2-1". A cache hit skips
        // the network send entirely.
        if (ItemListScreen3.getInstance().loadCached(messageId + "-" + length + "-" + savetype)) return;
        ProtocolSender.getInstance().sendIntByteInt(messageId, length, savetype);
    }

    public void resetMode() {
        NetSender sender = NetSender.getInstance();
        // Same connect-then-disconnect pair as clearSlotSelection, but on NetSender and with
        // constants[5].
        sender.connect((byte)constants[5]);
        sender.disconnect();
    }

    public void setMode(int newMode) {
        NetSender.getInstance().sendIntByte(GameScreen.currentPlayerId, (byte)newMode);
    }

    public void setSlotValue(int keys, int slotIndex) {
        NetSender.getInstance().sendCommandP(GameScreen.currentPlayerId, keys, slotIndex);
    }

    public boolean isIdle() {
        return GameFacade.instance.isBoardState();
    }

    public boolean isBusy() {
        return GameFacade.instance.isMenuState();
    }

    public boolean isConnected() {
        // Any connectionState other than constants[2] counts as connected.
        if (GameMidlet.player.connectionState != constants[2]) return constants[3] != 0;
        return constants[0] != 0;
    }

    public boolean isSocketConnected() {
        return SocketClient.getInstance().isConnected();
    }

    public boolean hasUnits() {
        if (GameScreen.tileUnits != null) return constants[3] != 0;
        return constants[0] != 0;
    }

    public boolean hasUnit(int unitId) {
        if (GameScreen.findSpriteById(unitId) != null) return constants[3] != 0;
        return constants[0] != 0;
    }

    public int getUnitCount(int unitId) {
        SpriteRenderer u = GameScreen.findSpriteById(unitId);
        return u == null ? constants[0] : u.colorIndex;
    }

    public int getUnitMax(int unitId) {
        SpriteRenderer u = GameScreen.findSpriteById(unitId);
        return u == null ? constants[0] : u.colorValue;
    }

    public int getSessionId() {
        return GameMidlet.player.sessionId;
    }

    public void refreshDisplay() {
        GameFacade.instance.refreshBoard();
    }

    public int getTimeLeft() {
        Pickup cd = GameScreen.selectedCityData;
        // The city getters read selectedCityData; when none is selected they return fixed table
        // defaults that differ per field.
        return cd == null ? constants[3] : cd.timeLeft;
    }

    public int getAnimationFlag() {
        Pickup cd = GameScreen.selectedCityData;
        return cd == null ? constants[0] : cd.hasAnimation;
    }

    public int getScore() {
        Pickup cd = GameScreen.selectedCityData;
        return cd == null ? constants[2] : cd.score;
    }

    /**
     * Builds one ConnectionState per tileUnits element. sizeZ records the element's index even for
     * null elements, which otherwise keep default fields. timeout comes from
     * getColumnCount(seedId) and inherits its guards and constants[2] default.
     */
    public ConnectionState[] getUnitRecords() {
        Vector units = GameScreen.tileUnits;
        if (units == null) return new ConnectionState[constants[0]];
        Object[] arr = new Object[units.size()];
        units.copyInto(arr);
        ConnectionState[] out = new ConnectionState[arr.length];
        for (int i = constants[0]; i < arr.length; i++) {
            ConnectionState s = new ConnectionState();
            s.sizeZ = i;
            TimedTile c = (TimedTile)arr[i];
            if (c != null) {
                s.maxTimeout = c.seedId;
                s.sizeY = c.growthStage;
                s.portBase = c.progress;
                s.retries = c.elapsed;
                s.lastSeen = c.startTime;
                s.closing = c.showRightIcon;
                s.connected = c.showLeftIcon;
                s.sizeX = c.tileId;
                s.port = c.rank;
                s.timeout = getColumnCount(c.seedId);
            }
            out[i] = s;
        }
        return out;
    }

    /**
     * Mirrors getUnitRecords for movingUnits; limit comes from getEntrySeed(typeId), so an unknown
     * type gives constants[2]. Non-null elements must be Monster.
     */
    public TimerState[] getUnitSnapshots() {
        Vector units = GameScreen.movingUnits;
        if (units == null) return new TimerState[constants[0]];
        Object[] arr = new Object[units.size()];
        units.copyInto(arr);
        TimerState[] out = new TimerState[arr.length];
        for (int i = constants[0]; i < arr.length; i++) {
            TimerState s = new TimerState();
            Monster mv = (Monster)arr[i];
            if (mv != null) {
                s.cursorX = mv.posX;
                s.cursorY = mv.typeId;
                s.total = mv.barLength;
                s.ready = mv.alive;
                s.paused = mv.needs[constants[0]];
                s.muted = mv.needs[constants[3]];
                s.offset = mv.health2;
                s.pageIndex = mv.frameTimer2;
                s.limit = getEntrySeed(mv.typeId);
            }
            out[i] = s;
        }
        return out;
    }

    public int getGold() {
        return GameScreen.gameMode;
    }

    public void clearCache() {
        ItemListScreen3.clearCache();
    }

    public boolean isReady() {
        // The three session checks differ only in the table entry passed to refreshAndJoin.
        return SessionJoiner.refreshAndJoin(constants[6]);
    }

    public boolean isActive() {
        return SessionJoiner.refreshAndJoin(constants[11]);
    }

    public boolean isJoinable() {
        return SessionJoiner.refreshAndJoin(constants[10]);
    }

    /**
     * Polls WorldMap.levelId every 100 ms until it matches. The state is checked before the
     * deadline, so a match returns true at once even with timeoutMs 0. It gives up when the
     * deadline passes or the scheduler queue reports nothing. A timeout of 250 ms allows about
     * three pauses, and a timeout near Long.MAX_VALUE overflows the deadline to a negative value,
     * so the wait gives up on the first miss.
     */
    public boolean waitForState(int expectedState, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (getCurrentState() != expectedState) {
            if (System.currentTimeMillis() >= deadline || TaskScheduler.peek() == null) return constants[0] != 0;
            CountLatch.pause(100L);
        }
        return constants[3] != 0;
    }
}

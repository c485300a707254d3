/*
 * Exposes one shared instance that reads and drives game state kept in static fields elsewhere:
 * player stats, unit, tile and item lists, the world map and the current screen. It also forwards
 * actions to several network senders. Class loading decodes a key string and unpacks it into the
 * constants table before creating instance, so every method can index constants. List getters take
 * a snapshot of a Vector through toArray under the vector's lock, then cast each element into a
 * typed array. Lookups by cell id go through GameScreen.findSpriteById and fall back to
 * constants[0] when no sprite is found.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

public class GameFacade5 {
    public static GameFacade5 instance;
    /**
     * Integers unpacked from encodedKeys; methods use them as loop starts, fallback values and
     * boolean results.
     */
    private static final int[] constants;
    private static String encodedKeys;

    static {
        // Must run first, because the loop below reads encodedKeys.
        initStrings();
        {
            // Each constant is packed into four consecutive chars
            int count = encodedKeys.length() / 4;
            constants = new int[count];
            for (int i = 0; i < count; i++) {
                // Four chars are packed big-endian into one int, e.g. chars 0, 0, 1, 2 give (1 <<
                // 8) | 2 = 258; chars left over past a multiple of four are ignored.
                constants[i] = (encodedKeys.charAt(i * 4) << 24) | (encodedKeys.charAt(i * 4 + 1) << 16) | (encodedKeys.charAt(i * 4 + 2) << 8) | encodedKeys.charAt(i * 4 + 3);
            }
        }
        // Created last, so instance can only be reached once constants is filled.
        instance = new GameFacade5();
    }

    public boolean isReady() {
        return SocketClient.getInstance().isConnected();
    }

    public void setVolumeLevel(final int level) {
        GameWorldScreen.focusUnit(level);
    }

    public int getLevelIndex() {
        return GameMidlet.player.levelIndex;
    }

    public void refreshView() {
        PacketWriter.getInstance().sendStatusK();
    }

    public void clearSession() {
        ItemListScreen3.clearCache();
    }

    public void sendAction(final int first, final int second) {
        NetSender.getInstance().sendCommandN(GameScreen.currentPlayerId, first, second);
    }

    public Monster[] getItemArray() {
        final Object[] array = toArray(GameScreen.movingUnits);
        final Monster[] result = new Monster[array.length];
        // Slots below constants[0] stay null in result.
        for (int i = constants[0]; i < array.length; ++i) {
            result[i] = (Monster)array[i];
        }
        return result;
    }

    public Sprite findByName(final String name) {
        final Object[] array = toArray(WorldMap.entityList);
        for (int i = constants[0]; i < array.length; ++i) {
            final Sprite sprite;
            // Only the label is lowercased, so name must already be lower case to match; null
            // entries are skipped and the first match is returned.
            if ((sprite = (Sprite)array[i]) != null && sprite.label != null && sprite.label.toLowerCase().equals(name)) {
                return sprite;
            }
        }
        return null;
    }

    public void sendCommand(final int first, final int second, final int third) {
        // Casts narrow the arguments: first keeps its low 16 bits and second its low 8, so 300
        // passed as second is sent as 44.
        NetSender.getInstance().sendShortByteInt((short)first, (byte)second, third);
    }

    public boolean hasActiveSession() {
        if (ItemListScreen3.allItems != null) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public int getStageValue() {
        return GameMidlet.player.stageValues[constants[0]];
    }

    public void saveProgress() {
        GameScreen.getInstance().tick2();
    }

    public void applyEffect(final int effect) {
        PacketSender.getInstance().sendBytePair(effect, constants[0], constants[0]);
    }

    public void setFlagState(final int flag) {
        GameScreen.getInstance().setAutoMode(flag, constants[1] != 0);
    }

    public void removeEffect(final int effect) {
        PacketSender.getInstance().sendTripleMix(effect, constants[0], constants[0]);
    }

    public int getScore() {
        return GameMidlet.player.score;
    }

    public boolean isAdMode() {
        if (Game.currentScreen == ItemListScreen3.getInstance()) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public int getHeightOf(final int cellId) {
        SpriteRenderer renderer;
        // Falls back to constants[0] when no sprite has this id; getWidthOf follows the same
        // pattern.
        if ((renderer = GameScreen.findSpriteById(cellId)) == null) {
            return constants[0];
        }
        return renderer.colorValue;
    }

    private static void initStrings() {
        encodedKeys = decode(new byte[0]);
    }

    public void setTile(final int x, final int y, final int tileId) {
        final short[] cells = WorldMap.cellTiles;
        // Row-major index: with mapWidth 10, x 3 and y 2 give cell 23; only this flat index is
        // checked, and writes outside the array are dropped.
        final int cellIndex = y * WorldMap.mapWidth + x;
        if (cells != null && cellIndex >= 0 && cellIndex < cells.length) {
            cells[cellIndex] = (short)tileId;
        }
    }

    public String getCurrentName() {
        // Returns null unless a GameScreen is the current screen.
        if (Game.currentScreen instanceof GameScreen) {
            return GameScreen.getInstance().displayName;
        }
        return null;
    }

    public int getWidthOf(final int cellId) {
        SpriteRenderer renderer;
        if ((renderer = GameScreen.findSpriteById(cellId)) == null) {
            return constants[0];
        }
        return renderer.colorIndex;
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match
    private static String decode(final byte[] data) {
        final int length = data.length - 2;
        final byte[] decoded = new byte[length];
        final byte[] key = new byte[0];
        for (int i = 0; i < length; ++i) {
            decoded[i] = (byte)(((0xFF & data[i]) ^ (0xFF & i * 13) ^ (0xFF & key[i * 7 + 3 & 0xF])) - (0xFF & key[i & 0xF]) & 0xFF);
        }
        int checksum = 0;
        for (int j = 0; j < length; ++j) {
            // The hash is kept to 16 bits, so decoded bytes 1 and 2 give 1, then 1*31+2 = 33,
            // which must equal the trailing bytes 0x00 0x21.
            checksum = (checksum * 31 + (0xFF & decoded[j]) & 0xFFFF);
        }
        if (checksum != (((0xFF & data[length]) << 8) | (0xFF & data[length + 1]))) {
            return "";
        }
        try {
            return new String(decoded, 0, length, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    public void updateHud() {
        if (ItemListScreen3.getInstance().overlay != null) {
            ItemListScreen3.getInstance().overlay.show();
        }
    }

    /**
     * Callers get a copy they can iterate without holding the lock; a null list yields an array of
     * length constants[0].
     */
    static Object[] toArray(final Vector list) {
        if (list == null) {
            return new Object[constants[0]];
        }
        final Object[] array;
        // Vector's own methods lock this same object, so no add or remove can run between size and
        // copyInto.
        synchronized (list) {
            array = new Object[list.size()];
            list.copyInto(array);
        }
        return array;
    }

    public Actor3[] getArrayI() {
        final Object[] array = toArray(ItemListScreen3.allItems);
        final Actor3[] entities = new Actor3[array.length];
        for (int i = constants[0]; i < array.length; ++i) {
            entities[i] = (Actor3)array[i];
        }
        return entities;
    }

    public boolean hasEntry(final int cellId) {
        if (GameScreen.findSpriteById(cellId) != null) {
            return constants[1] != 0;
        }
        return constants[0] != 0;
    }

    public int getMaxLevel() {
        return GameMidlet.player.maxLevel;
    }

    public TimedTile[] getTimedTileArray() {
        final Object[] array = toArray(GameScreen.tileUnits);
        final TimedTile[] cells = new TimedTile[array.length];
        for (int i = constants[0]; i < array.length; ++i) {
            cells[i] = (TimedTile)array[i];
        }
        return cells;
    }

    public void releaseKey(final int key) {
        PacketSender.getInstance().sendShort((short)key);
    }

    public int getSpeed() {
        return GameMidlet.player.speed;
    }

    public void applyLabel(final Monster monster, final String text) {
        if (monster != null) {
            if (text != null && !text.equals("")) {
                // Clears currentStep before queueing the text; a null monster, or null or empty
                // text, leaves the monster untouched.
                monster.currentStep = null;
                monster.addStep(constants[2], text, (byte)constants[0]);
            }
        }
    }

    public int findRecordAmount(final int code) {
        final Object[] items = toArray(GameScreen.inventoryItems);
        for (int i = constants[0]; i < items.length; ++i) {
            final ItemRecord record;
            // The first record with a matching id supplies the count; if none matches,
            // constants[0] is returned.
            if ((record = (ItemRecord)items[i]) != null && record.id == code) {
                return record.count;
            }
        }
        return constants[0];
    }

    public int getStageValueAlt() {
        return GameMidlet.player.stageValues[constants[3]];
    }
}

/*
 * Caches game data that is downloaded from a server and kept in the record store: sprite pieces,
 * sprite regions, items, dialogs, characters and markers. loadAll restores each kind from its
 * record and compares the stored version with the one passed in. It requests every missing or
 * stale kind over the network and counts each request in pendingWrites. Each apply method and
 * updatePiece consumes one reply, persists it and decrements the counter. commitData acts only
 * when the counter reaches zero: it saves versions and pieces, builds images and starts the level;
 * lookup, drawing and on-demand cache helpers then serve the game from these static tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class ItemStore {
    /**
     * On-demand images keyed by the decimal string of a short id; getItemCacheEntry fills it and
     * pruneCaches evicts from it.
     */
    public static Hashtable imageCache = new Hashtable();
    public static Vector markers = new Vector();
    /**
     * Second on-demand cache with the same keying and eviction as imageCache, filled by
     * touchPageCache.
     */
    public static Hashtable pageCache = new Hashtable();
    /**
     * Stored version of the item data; versionB tracks regions, versionC dialogs, versionD
     * characters and versionE markers, and all five are persisted together in the fixed order A,
     * D, B, C, E.
     */
    private static int versionA;
    private static int versionB;
    private static int versionC;
    private static int versionD;
    private static int versionE;
    public static Vector characters = new Vector();
    public static String signature;
    /**
     * Built by restorePieces from the day count and the clock, then read by restoreItems, so
     * restorePieces must run first.
     */
    private static String signatureSeed;
    public static Vector dialogs;
    public static Vector entries;
    public static Vector sessions;
    /**
     * Items indexed by their state value, so a slot whose id never appeared in the data stays
     * null.
     */
    public static SpriteBase[] items;
    public static Hashtable extraItems = new Hashtable();
    public static Vector tiles = new Vector();
    /**
     * Pieces still being assembled during loading; commitData empties this vector and sets it to
     * null, after which pieces are reached through pieceById.
     */
    private static Vector pendingPieces = new Vector();
    /**
     * Finished pieces keyed by the decimal string of their height field, which serves as the piece
     * id.
     */
    private static Hashtable pieceById = new Hashtable();
    /**
     * Number of outstanding downloads: loadAll adds one per request, each reply handler subtracts
     * one, and commitData does its work only at zero.
     */
    public static int pendingWrites;
    /**
     * Regions indexed by tileId; renderPiece and the TileMapLayer tile lists index straight into
     * it.
     */
    public static RegionDrawer[] spriteRegions;
    /**
     * Pre-rendered copies of pieces keyed by height; only created on devices flagged with limited
     * or broken transforms, otherwise it stays null and renderPiece is skipped.
     */
    private static Hashtable scaledImages;
    /**
     * Number pool unpacked from packedConstants; each branch and sentinel in this class reads its
     * value from here instead of using a literal.
     */
    private static int[] constants;
    private static String storeNameKey;
    private static String storePrefix;
    private static String versionKey;
    private static String spriteDataKey;
    private static String signatureKey;
    private static String pageDataKey;
    private static String characterDataKey;
    private static String markerDataKey;
    private static String pieceStoreKey;
    private static String itemDataKey;
    private static String logPrefixKey;
    private static String settingsKey;
    private static String packedConstants;

    // Decodes an obfuscated string; the last two bytes hold a checksum of the decoded text.
    private static String decodeString(byte[] bytes) {
        // The last two input bytes are the checksum, so only the first length bytes are decoded.
        int length = bytes.length - 2;
        byte[] dst = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with (i * 13) & 255 and with one key byte, then another key byte
            // is subtracted; for i = 2 the positional mask is 26.
            dst[i] = (byte) ((((bytes[i] & 255) ^ ((i * 13) & 255)) ^ (key[(((i * 7) + 3) & 15)] & 255)) - (key[i & 15] & 255));
        }
        int checksum = 0;
        for (int i2 = 0; i2 < length; i2++) {
            // Rolling hash mod 65536: decoded bytes 1 then 2 give 1, then 31 + 2 = 33, which must
            // equal the big-endian pair 0x00, 0x21.
            checksum = ((checksum * 31) + (dst[i2] & 255)) & 65535;
        }
        if (checksum != (((bytes[length] & 255) << 8) | (bytes[length + 1] & 255))) {
            // A checksum mismatch yields an empty string rather than an exception.
            return "";
        }
        try {
            return new String(dst, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    static {
        // initKeys must run first because it decodes packedConstants, which initConstants unpacks,
        // and pendingWrites is seeded from the pool only after both steps.
        initKeys();
        initConstants();
        pendingWrites = constants[3];
    }

    /**
     * Writes three derived strings to persistent storage, each key and value built by joining name
     * fragments from other classes.
     */
    public static void saveAllResources() {
        MathUtil.saveString(ListPanel.appName, GameMidlet.versionPrefix + GameScreen.versionLabel);
        MathUtil.saveString(GameMidlet.recordName, MathUtil.recordKey + GameWorldScreen.title);
        MathUtil.saveString(MathUtil.recordKey, GameMidlet.recordPrefix + TileMapScreen.recordSuffix);
    }

    /**
     * Writes every pending piece as short height, short width, int byte count, the pixel bytes and
     * short pitch, the layout restorePieces reads back, then stores the current signature.
     */
    private static void savePieces() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(pendingPieces.size());
            // Starts at the pool's first entry while the count written above is the full vector
            // size, so the two must agree for restorePieces to read back the same number of
            // pieces.
            for (int i = constants[0]; i < pendingPieces.size(); i++) {
                SpriteData2 piece = (SpriteData2) pendingPieces.elementAt(i);
                dos.writeShort(piece.height);
                dos.writeShort(piece.width);
                dos.writeInt(piece.pixels.length);
                dos.write(piece.pixels);
                dos.writeShort(piece.pitch);
            }
            MathUtil.saveRecord(pieceStoreKey, baos.toByteArray());
            dos.close();
            // Any failure while writing is swallowed, so neither record nor signature is
            // guaranteed to be saved.
            MathUtil.saveString(signatureKey, signature);
        } catch (Exception e) {
        }
    }

    /**
     * Persists the saved mode as one byte followed by the saved text as UTF; loadSettings reads
     * the same two fields in the same order.
     */
    public static void saveSettings() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(GameMidlet.savedMode);
            dos.writeUTF(GameMidlet.savedText);
            MathUtil.saveRecord(settingsKey, baos.toByteArray());
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds pendingPieces from its record and returns whether pieces were restored; loadAll
     * treats false as a reason to request every initial piece.
     */
    private static boolean restorePieces() {
        DataInputStream di = openStream(pieceStoreKey);
        // Whole days since the epoch (86400000 ms each) minus a fixed offset.
        String days = String.valueOf((int) ((System.currentTimeMillis() / 86400000L) - 15340L));
        String dayLength = String.valueOf(days.length());
        // Seed is the digit count of days, the current millis and days itself; a days value of
        // 5000 gives "4", then the millis, then "5000".
        signatureSeed = dayLength + System.currentTimeMillis() + days;
        if (di == null) {
            return constants[0] != 0;
        }
        try {
            short count = di.readShort();
            pendingPieces = new Vector();
            for (int i = constants[0]; i < count; i++) {
                SpriteData2 piece = new SpriteData2();
                piece.height = di.readShort();
                piece.width = di.readShort();
                piece.pixels = new byte[di.readInt()];
                di.read(piece.pixels);
                piece.pitch = di.readShort();
                pendingPieces.addElement(piece);
            }
            di.close();
        } catch (Exception e) {
            // A truncated or corrupt record deletes its store so the next start finds nothing to
            // restore.
            deleteRecordStore(pieceStoreKey);
        }
        return constants[1] != 0;
    }

    /**
     * On a miss, stores an empty placeholder first and requests the data, so repeated calls for
     * the same id send only one request; on a hit, a non-negative anchor is refreshed to the
     * current time in seconds, which resets its age in pruneCaches, while a negative anchor is
     * left unchanged.
     */
    public static SpriteImage getItemCacheEntry(short numOrIdx) {
        SpriteImage item = (SpriteImage) imageCache.get(String.valueOf((int) numOrIdx));
        if (item == null) {
            item = new SpriteImage();
            imageCache.put(String.valueOf((int) numOrIdx), item);
            ProtocolSender.getInstance().sendOptionShort(numOrIdx);
        } else if (item.anchor >= 0) {
            item.anchor = (int) (System.currentTimeMillis() / 1000);
        }
        return item;
    }

    /**
     * Compares type against five pool entries and returns one pool flag for a match and another
     * otherwise.
     */
    public static boolean isSpecialKind(int type) {
        if (type != constants[11] && type != constants[12] && type != constants[13] && type != constants[14]
                && type != constants[15]) {
            return constants[0] != 0;
        }
        return constants[1] != 0;
    }

    /**
     * Leaves GameMidlet's saved fields unchanged when no settings record exists.
     */
    public static void loadSettings() {
        DataInputStream di = openStream(settingsKey);
        if (di != null) {
            try {
                GameMidlet.savedMode = di.readByte();
                GameMidlet.savedText = di.readUTF();
                di.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the item record, builds the signature if none was loaded yet, and parses and indexes
     * the items when the record exists; the return value tells loadAll whether items were
     * restored.
     */
    private static boolean restoreItems() throws IOException {
        byte[] data = MathUtil.loadRecord(itemDataKey);
        if (signature == null) {
            // Build the signature from the seed and the sum of its digits at odd positions.
            char[] chrs = signatureSeed.toCharArray();
            int num = constants[0];
            int i = constants[1];
            // Sums the digit characters from one pool index upward in steps of two, stopping short
            // of the end; the seed consists of digits, so each character parses as a single digit.
            while (i < chrs.length - constants[1]) {
                num += Integer.parseInt(String.valueOf(chrs[i]));
                i += 2;
            }
            String sum = String.valueOf(num);
            // The signature is the digit count of the sum, then the head of the seed, then the
            // sum, then the rest of the seed, split at one pool offset.
            signature = String.valueOf(sum.length()) + signatureSeed.substring(constants[0], constants[5]) + num
                    + signatureSeed.substring(constants[5], signatureSeed.length());
        }
        if (data == null) {
            return constants[0] != 0;
        }
        // The false flag makes parseItems read a leading count instead of a single record.
        items = indexItems(parseItems(data, constants[0] != 0));
        return constants[1] != 0;
    }

    /**
     * Restores every data kind and, for each one that is missing or whose stored version differs
     * from the given one, records the new version, sends the matching request and counts it in
     * pendingWrites; commitData at the end completes loading immediately when nothing was
     * requested.
     */
    public static void loadAll(Vector initialPieces, int regionVersion, int itemVersion, int dialogVersion,
            int characterVersion, int markerVersion) {
        // Records the store prefix under its key before any record is touched.
        MathUtil.saveString(storeNameKey, storePrefix);
        try {
            // Counting restarts here, replacing the pool value set in the static initializer.
            pendingWrites = constants[0];
            byte[] data;
            DataInputStream in;
            if ((data = MathUtil.loadRecord(versionKey)) != null) {
                in = new DataInputStream(new ByteArrayInputStream(data));
                // Read order A, D, B, C, E must match the write order in commitData.
                versionA = in.readInt();
                versionD = in.readInt();
                versionB = in.readInt();
                versionC = in.readInt();
                versionE = in.readInt();
            }
            // restorePieces must run before restoreItems because it sets signatureSeed, which the
            // signature is built from.
            if (!restorePieces()) {
                pendingPieces = initialPieces;
                int count = initialPieces.size();
                for (int i = constants[0]; i < count; i++) {
                    SpriteData2 piece = (SpriteData2) initialPieces.elementAt(i);
                    NetworkCommands.getInstance().sendShortSelect(piece.height);
                    pendingWrites += constants[1];
                }
            } else {
                // Merges by height: initial pieces not in the restored list are added and
                // requested, and restored pieces whose pitch differs from the initial one are only
                // re-requested.
                int count = initialPieces.size();
                for (int i = constants[0]; i < count; i++) {
                    SpriteData2 piece = (SpriteData2) initialPieces.elementAt(i);
                    SpriteData2 piece3 = findPieceInList(piece.height);
                    if (piece3 == null) {
                        pendingPieces.addElement(piece);
                        NetworkCommands.getInstance().sendShortSelect(piece.height);
                        pendingWrites += constants[1];
                    } else if (piece.pitch != piece3.pitch) {
                        NetworkCommands.getInstance().sendShortSelect(piece.height);
                        pendingWrites += constants[1];
                    }
                }
            }
            byte[] regionData = MathUtil.loadRecord(spriteDataKey);
            // A signature stored under signatureKey replaces any earlier value; restoreItems
            // builds one only if this load returns null.
            signature = MathUtil.loadString(signatureKey);
            int hasRegions;
            if (regionData == null) {
                hasRegions = constants[0];
            } else {
                spriteRegions = parseSpriteRegions(regionData);
                hasRegions = constants[1];
            }
            // A missing region record is handled like a version mismatch: the version is adopted
            // and the data requested.
            if (hasRegions == 0) {
                versionB = regionVersion;
                NetworkCommands.getInstance().sendCommand();
                pendingWrites += constants[1];
            } else if (versionB != regionVersion) {
                versionB = regionVersion;
                NetworkCommands.getInstance().sendCommand();
                pendingWrites += constants[1];
            }
            if (!restoreItems()) {
                versionA = itemVersion;
                NetworkCommands.getInstance().sendDone();
                pendingWrites += constants[1];
            } else if (versionA != itemVersion) {
                versionA = itemVersion;
                NetworkCommands.getInstance().sendDone();
                pendingWrites += constants[1];
            } else {
                // Links are resolved here only when items are current; after a download,
                // applyItemData resolves them instead.
                resolveItemLinks();
            }
            byte[] dialogData;
            int hasDialogs;
            if ((dialogData = MathUtil.loadRecord(pageDataKey)) == null) {
                hasDialogs = constants[0];
            } else {
                parseDialogs(dialogData);
                hasDialogs = constants[1];
            }
            if (hasDialogs == 0) {
                versionC = dialogVersion;
                NetworkCommands.getInstance().sendConfirm();
                pendingWrites += constants[1];
            } else if (versionC != dialogVersion) {
                versionC = dialogVersion;
                NetworkCommands.getInstance().sendConfirm();
                pendingWrites += constants[1];
            }
            byte[] characterData;
            int hasCharacters;
            if ((characterData = MathUtil.loadRecord(characterDataKey)) == null) {
                hasCharacters = constants[0];
            } else {
                characters = parseCharacters(characterData);
                // WorldMap shares the same Vector object, so both see later changes to it.
                WorldMap.spriteDefList = characters;
                hasCharacters = constants[1];
            }
            if (hasCharacters == 0) {
                versionD = characterVersion;
                NetworkCommands.getInstance().sendRelease();
                pendingWrites += constants[1];
            } else if (versionD != characterVersion) {
                versionD = characterVersion;
                NetworkCommands.getInstance().sendRelease();
                pendingWrites += constants[1];
            }
            byte[] markerData;
            int hasMarkers;
            if ((markerData = MathUtil.loadRecord(markerDataKey)) == null) {
                hasMarkers = constants[0];
            } else {
                parseMarkers(markerData);
                hasMarkers = constants[1];
            }
            if (hasMarkers == 0) {
                versionE = markerVersion;
                NetworkCommands.getInstance().sendReset();
                pendingWrites += constants[1];
            } else if (versionE != markerVersion) {
                versionE = markerVersion;
                NetworkCommands.getInstance().sendReset();
                pendingWrites += constants[1];
            }
            // Completes loading only if no request was sent; otherwise the last reply handler
            // triggers it.
            commitData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids at or above one pool bound come from extraItems, creating and requesting a TileMapLayer
     * placeholder on first use; smaller ids index items directly, so they must be inside its
     * length.
     */
    public static SpriteBase getItem(short idx) {
        if (idx >= constants[9]) {
            SpriteBase item = (SpriteBase) extraItems.get(String.valueOf((int) idx));
            if (item == null) {
                item = new TileMapLayer();
                item.state = (short) constants[3];
                extraItems.put(String.valueOf((int) idx), item);
                ProtocolSender.getInstance().sendCommandShort(idx);
            }
            return item;
        }
        return items[idx];
    }

    /**
     * Parses before saving, so a payload that fails to parse throws and is never persisted; the
     * counter is decremented before parsing either way.
     */
    public static void applySpriteData(byte[] data) throws IOException, RecordStoreException {
        pendingWrites -= constants[1];
        spriteRegions = parseSpriteRegions(data);
        MathUtil.saveRecord(spriteDataKey, data);
        commitData();
    }

    public static void applyItemData(byte[] data) throws IOException, RecordStoreException {
        pendingWrites -= constants[1];
        items = indexItems(parseItems(data, constants[0] != 0));
        MathUtil.saveRecord(itemDataKey, data);
        resolveItemLinks();
        commitData();
    }

    /**
     * Resolves each entry's priority through getItem, which may create and request placeholders,
     * and returns the first TileMapLayer whose offsetX equals kind, or null for a null vector or
     * no match.
     */
    public static TileMapLayer findByType(Vector items, int kind) {
        if (items != null) {
            for (int i = constants[0]; i < items.size(); i++) {
                ItemData item = (ItemData) items.elementAt(i);
                SpriteBase base = getItem(item.priority);
                if (item != null && (base instanceof TileMapLayer) && ((TileMapLayer) base).offsetX == kind) {
                    return (TileMapLayer) base;
                }
            }
        }
        return null;
    }

    /**
     * Like findByType, but accepts any item class and requires a non-null vector.
     */
    public static ItemData findElementByType(int kind, Vector items) {
        int count = items.size();
        for (int i = constants[0]; i < count; i++) {
            ItemData item = (ItemData) items.elementAt(i);
            if (getItem(item.priority).offsetX == kind) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches on the priority field, not on the item's state.
     */
    public static ItemData findElementById(Vector items, int id) {
        int count = items.size();
        for (int i = constants[0]; i < count; i++) {
            ItemData item = (ItemData) items.elementAt(i);
            if (item.priority == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Characters are identified by extentX; linear search, first match wins.
     */
    public static FrameData findCharacterById(int typeId) {
        int count = characters.size();
        for (int i = constants[0]; i < count; i++) {
            if (((FrameData) characters.elementAt(i)).extentX == typeId) {
                return (FrameData) characters.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Tiles are identified by their count field; linear search, first match wins.
     */
    public static SpriteSheet findTileById(short typeId) {
        for (int i = constants[0]; i < tiles.size(); i++) {
            SpriteSheet tile = (SpriteSheet) tiles.elementAt(i);
            if (tile.count == typeId) {
                return tile;
            }
        }
        return null;
    }

    public static void applyDialogData(byte[] data) throws IOException, RecordStoreException {
        pendingWrites -= constants[1];
        parseDialogs(data);
        MathUtil.saveRecord(pageDataKey, data);
        commitData();
    }

    public static void applyCharacterData(byte[] data) throws IOException, RecordStoreException {
        pendingWrites -= constants[1];
        // Clears the old vector before replacing it; WorldMap.spriteDefList still referenced that
        // vector until the reassignment below.
        characters.removeAllElements();
        characters = parseCharacters(data);
        WorldMap.spriteDefList = characters;
        MathUtil.saveRecord(characterDataKey, data);
        commitData();
    }

    public static void applyMarkerData(byte[] data) throws IOException, RecordStoreException {
        pendingWrites -= constants[1];
        // Clears the previous vector, which WorldMap.spawnSources may still reference, before
        // parseMarkers installs a new one.
        markers.removeAllElements();
        parseMarkers(data);
        MathUtil.saveRecord(markerDataKey, data);
        commitData();
    }

    /**
     * Copies the downloaded pixels, pitch and width onto the pending piece with the same height; a
     * piece with no match is ignored but still counts as one finished download.
     */
    public static void updatePiece(SpriteData2 piece) {
        pendingWrites -= constants[1];
        int count = pendingPieces.size();
        for (int i = constants[0]; i < count; i++) {
            SpriteData2 piece2 = (SpriteData2) pendingPieces.elementAt(i);
            if (piece2.height == piece.height) {
                piece2.pixels = piece.pixels;
                piece2.pitch = piece.pitch;
                piece2.width = piece.width;
                break;
            }
        }
        commitData();
    }

    // Runs once every pending download has arrived: saves versions and pieces, then builds the images.
    private static void commitData() {
        if (pendingWrites == 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                // Same field order as the reads in loadAll.
                dos.writeInt(versionA);
                dos.writeInt(versionD);
                dos.writeInt(versionB);
                dos.writeInt(versionC);
                dos.writeInt(versionE);
                MathUtil.saveRecord(versionKey, baos.toByteArray());
                dos.close();
            } catch (Exception e) {
            }
            savePieces();
            int count = pendingPieces.size();
            for (int i = constants[0]; i < count; i++) {
                SpriteData2 piece = (SpriteData2) pendingPieces.elementAt(i);
                // A width other than the pool sentinel names another pending piece: this piece's
                // bytes are copied over the start of that piece's buffer, and the piece adopts the
                // combined buffer, so the named piece must exist and be at least as long.
                if (piece.width != constants[3]) {
                    SpriteData2 piece2 = findPieceInList(piece.width);
                    byte[] pixels = piece2.pixels;
                    System.arraycopy(piece.pixels, constants[0], pixels, constants[0], piece.pixels.length);
                    piece.pixels = pixels;
                }
                piece.image = MathUtil.createImage(piece.pixels);
            }
            if (Game.limitedTransforms || Game.brokenTransforms) {
                scaledImages = new Hashtable();
            }
            // Pixel buffers are released once images exist, and pieceById must be filled before
            // renderPiece, which looks pieces up through findPiece.
            for (int i = constants[0]; i < pendingPieces.size(); i++) {
                SpriteData2 piece = (SpriteData2) pendingPieces.elementAt(i);
                piece.pixels = null;
                pieceById.put(new StringBuilder().append(piece.height).toString(), piece);
            }
            for (int i = constants[0]; i < pendingPieces.size(); i++) {
                SpriteData2 piece = (SpriteData2) pendingPieces.elementAt(i);
                if (scaledImages != null) {
                    renderPiece(piece);
                }
            }
            pendingPieces.removeAllElements();
            // After this no pending-list lookup works, and loading cannot be committed twice.
            pendingPieces = null;
            GameMidlet.instance.onDataLoaded();
            GameWorldScreen.getInstance().startLevel();
        }
    }

    /**
     * Each record starts with short id, int value, short priority and short spriteId; spriteId
     * then selects a PlainSprite (label, byte, short), a TileMapLayer (label, four bytes, short,
     * then a fixed pool count of short-byte-byte tile triples) or otherwise an AnimatedSprite with
     * one short regionId.
     */
    public static Vector parseItems(byte[] data, boolean singleEntry) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int count = constants[1];
        // With singleEntry the data holds one record and no leading count.
        if (!singleEntry) {
            count = dis.readShort();
        }
        Vector list = new Vector();
        for (int i = constants[0]; i < count; i++) {
            int id = dis.readShort();
            int values2 = dis.readInt();
            short priority = dis.readShort();
            short spriteId = dis.readShort();
            if (spriteId == constants[2]) {
                PlainSprite item = new PlainSprite();
                item.state = (short) id;
                item.frameIds[constants[0]] = values2;
                item.frameIds[constants[1]] = priority;
                item.spriteId = spriteId;
                item.label = dis.readUTF();
                item.offsetY = dis.readByte();
                item.frameIndex = dis.readShort();
                list.addElement(item);
            } else if (spriteId != constants[3]) {
                AnimatedSprite item2 = new AnimatedSprite();
                item2.state = (short) id;
                item2.frameIds[constants[0]] = values2;
                item2.frameIds[constants[1]] = priority;
                item2.spriteId = spriteId;
                item2.regionId = dis.readShort();
                list.addElement(item2);
            } else {
                TileMapLayer item3 = new TileMapLayer();
                item3.state = (short) id;
                item3.frameIds[constants[0]] = values2;
                item3.frameIds[constants[1]] = priority;
                item3.spriteId = spriteId;
                item3.label = dis.readUTF();
                item3.offsetY = dis.readByte();
                item3.offsetX = dis.readByte();
                item3.mode = dis.readByte();
                item3.flags = dis.readByte();
                item3.frameIndex = dis.readShort();
                item3.tileIds = new short[constants[4]];
                item3.offsetX2 = new byte[constants[4]];
                item3.offsetY2 = new byte[constants[4]];
                for (int j = constants[0]; j < constants[4]; j++) {
                    item3.tileIds[j] = dis.readShort();
                    item3.offsetX2[j] = dis.readByte();
                    item3.offsetY2[j] = dis.readByte();
                }
                list.addElement(item3);
            }
        }
        return list;
    }

    /**
     * Searches only pendingPieces, so it is usable only until commitData clears the list.
     */
    private static SpriteData2 findPieceInList(int height) {
        int count = pendingPieces.size();
        for (int i = constants[0]; i < count; i++) {
            SpriteData2 piece = (SpriteData2) pendingPieces.elementAt(i);
            if (piece.height == height) {
                return piece;
            }
        }
        return null;
    }

    /**
     * Valid only after commitData has indexed the pieces; returns null for unknown heights.
     */
    public static SpriteData2 findPiece(int height) {
        return (SpriteData2) pieceById.get(String.valueOf(height));
    }

    /**
     * A non-negative spriteId links to a base item whose label is used instead of the item's own.
     */
    public static String getItemName(SpriteBase item) {
        if (item.spriteId >= 0) {
            return getItem(item.spriteId).label;
        }
        return item.label;
    }

    /**
     * Both the linked base and an unlinked item must be TileMapLayer instances, or the cast throws
     * ClassCastException.
     */
    public static int getItemKind(SpriteBase item) {
        if (item.spriteId >= 0) {
            return ((TileMapLayer) getItem(item.spriteId)).flags;
        }
        return ((TileMapLayer) item).flags;
    }

    // Pre-renders the regions of a piece into a separate image with the background colour replaced.
    private static void renderPiece(SpriteData2 piece) {
        // The new image has the size of the piece image and is first filled with one pool colour.
        Image img = Image.createImage(piece.image.getWidth(), piece.image.getHeight());
        Graphics g = img.getGraphics();
        g.setColor(constants[8]);
        g.fillRect(constants[0], constants[0], img.getWidth(), img.getHeight());
        int i = constants[0];
        while (i < spriteRegions.length) {
            // Only regions whose frameIndex equals this piece's height are copied, from cell-sized
            // source coordinates to destination srcX, srcY.
            if (spriteRegions[i] != null && piece.height == spriteRegions[i].frameIndex) {
                g.drawRegion(piece.image, spriteRegions[i].srcX * ScreenBase.cellSize, spriteRegions[i].srcY * ScreenBase.cellSize, spriteRegions[i].width * ScreenBase.cellSize, spriteRegions[i].height * ScreenBase.cellSize, Sprite.defaultState, spriteRegions[i].srcX, spriteRegions[i].srcY, constants[0]);
            }
            i++;
        }
        for (int i2 = constants[0]; i2 < items.length; i2++) {
            // Only linked items with a state below the extra-item bound are drawn, and each one's
            // base item must be a TileMapLayer.
            if (!(items[i2] == null || items[i2].spriteId < 0 || items[i2].state >= constants[9])) {
                TileMapLayer obstacle = (TileMapLayer) getItem(items[i2].spriteId);
                for (int j = constants[0]; j < obstacle.tileIds.length; j++) {
                    RegionDrawer map = spriteRegions[obstacle.tileIds[j]];
                    if (((AnimatedSprite) items[i2]).regionId == piece.height) {
                        int frameImageIdx = map.srcX;
                        int stateSprite = map.srcY;
                        int x = map.width;
                        int y = map.height;
                        SpriteData2 piece2 = findPiece((int) piece.height);
                        g.drawRegion(piece2.image, frameImageIdx * ScreenBase.cellSize, stateSprite * ScreenBase.cellSize, x * ScreenBase.cellSize, y * ScreenBase.cellSize, Sprite.defaultState, map.srcX, map.srcY, constants[0]);
                    }
                }
            }
        }
        // The pool colour set here is passed to replaceColor, and the result is stored under the
        // piece's height for drawTile.
        Image dest_image = MathUtil.replaceColor(img, constants[10]);
        SpriteData2 new_idx = new SpriteData2();
        new_idx.width = piece.width;
        new_idx.height = piece.height;
        new_idx.image = dest_image;
        new_idx.pitch = piece.pitch;
        scaledImages.put(new StringBuilder().append(new_idx.height).toString(), new_idx);
    }

    /**
     * Draws nothing while the entry's anchor still holds the pool sentinel; the first call also
     * requests a missing image.
     */
    public static void drawCachedImage(Graphics g, int imageIdx, int x, int y, int anchor) {
        if (touchPageCache((short) imageIdx).anchor != constants[3]) {
            g.drawImage(touchPageCache((short) imageIdx).image, x, y, anchor);
        }
    }

    public static void drawTile(Graphics g, int tileId, int col, int row, int colSpan, int rowSpan, int x, int y, int transform, int anchor) {
        // On devices flagged with limited or broken transforms, any non-zero transform draws the
        // pre-rendered copy with the pool's default transform instead of transforming at draw
        // time.
        if (transform != 0 && (Game.limitedTransforms || Game.brokenTransforms)) {
            g.drawRegion(((SpriteData2) scaledImages.get(String.valueOf(tileId))).image, col * ScreenBase.cellSize, row * ScreenBase.cellSize, colSpan * ScreenBase.cellSize, rowSpan * ScreenBase.cellSize, constants[0], x, y, constants[0]);
            return;
        }
        g.drawRegion(findPiece(tileId).image, col * ScreenBase.cellSize, row * ScreenBase.cellSize, colSpan * ScreenBase.cellSize, rowSpan * ScreenBase.cellSize, transform, x, y, constants[0]);
    }

    public static void setEntries(Vector vector) {
        entries = vector;
    }

    /**
     * Each cache is pruned only when it holds more entries than a pool limit; an entry older than
     * Game.cacheTimeout seconds is removed unless its anchor is the sentinel; anchor 1000, now
     * 1100 and timeout 60 give age 100, so it goes.
     */
    public static void pruneCaches() {
        if (pageCache.size() > constants[15]) {
            Enumeration e = pageCache.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                SpriteImage tex = (SpriteImage) pageCache.get(key);
                if (tex.anchor != constants[3] && (System.currentTimeMillis() / 1000) - tex.anchor > Game.cacheTimeout) {
                    pageCache.remove(key);
                }
            }
        }
        if (imageCache.size() > constants[15]) {
            Enumeration e2 = imageCache.keys();
            while (e2.hasMoreElements()) {
                String key2 = (String) e2.nextElement();
                SpriteImage tex2 = (SpriteImage) imageCache.get(key2);
                if (tex2.anchor != constants[3] && (System.currentTimeMillis() / 1000) - tex2.anchor > Game.cacheTimeout) {
                    imageCache.remove(key2);
                }
            }
        }
    }

    /**
     * Same miss and refresh rules as getItemCacheEntry, but on pageCache and with a different
     * network request.
     */
    public static SpriteImage touchPageCache(short imageIdx) {
        SpriteImage tex = (SpriteImage) pageCache.get(String.valueOf((int) imageIdx));
        if (tex == null) {
            tex = new SpriteImage();
            pageCache.put(String.valueOf((int) imageIdx), tex);
            NetworkCommands.getInstance().sendShortAction(imageIdx);
        } else if (tex.anchor >= 0) {
            tex.anchor = (int) (System.currentTimeMillis() / 1000);
        }
        return tex;
    }

    // Unpacks the number pool: every four characters form one int.
    private static void initConstants() {
        String packed = packedConstants;
        int len = packed.length() / 4;
        constants = new int[len];
        for (int i = 0; i < len; i++) {
            // Each character should be below 256, or its bits spill into the neighbouring byte;
            // the codes 0, 0, 1, 44 give (1 << 8) | 44 = 300.
            constants[i] = (packed.charAt(i * 4) << 24) | (packed.charAt((i * 4) + 1) << 16) | (packed.charAt((i * 4) + 2) << 8) | packed.charAt((i * 4) + 3);
        }
    }

    /**
     * Decodes every record key and the packed number pool once, at class initialization.
     */
    private static void initKeys() {
        storeNameKey = decodeString(new byte[0]);
        byte[] prefixBytes = new byte[7];
        prefixBytes[0] = 119;
        prefixBytes[1] = -63;
        prefixBytes[2] = -119;
        prefixBytes[4] = 26;
        prefixBytes[5] = 77;
        prefixBytes[6] = 3;
        storePrefix = decodeString(prefixBytes);
        versionKey = decodeString(new byte[0]);
        spriteDataKey = decodeString(new byte[0]);
        byte[] signatureKeyBytes = new byte[17];
        signatureKeyBytes[0] = 53;
        signatureKeyBytes[1] = 22;
        signatureKeyBytes[2] = -54;
        signatureKeyBytes[3] = -70;
        signatureKeyBytes[4] = 43;
        signatureKeyBytes[5] = -123;
        signatureKeyBytes[6] = -66;
        signatureKeyBytes[7] = 84;
        signatureKeyBytes[8] = 70;
        signatureKeyBytes[9] = -123;
        signatureKeyBytes[10] = -85;
        signatureKeyBytes[11] = -40;
        signatureKeyBytes[12] = 103;
        signatureKeyBytes[13] = -113;
        signatureKeyBytes[14] = -81;
        signatureKeyBytes[16] = 47;
        signatureKey = decodeString(signatureKeyBytes);
        pageDataKey = decodeString(new byte[0]);
        characterDataKey = decodeString(new byte[0]);
        markerDataKey = decodeString(new byte[0]);
        pieceStoreKey = decodeString(new byte[0]);
        itemDataKey = decodeString(new byte[0]);
        logPrefixKey = decodeString(new byte[0]);
        settingsKey = decodeString(new byte[0]);
        packedConstants = decodeString(new byte[0]);
    }

    /**
     * Returns null when no record exists, which callers use to tell an absent record from an empty
     * one.
     */
    public static DataInputStream openStream(String key) {
        byte[] data = MathUtil.loadRecord(key);
        if (data == null) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        return new DataInputStream(bais);
    }

    /**
     * The array length is the largest state plus one pool step; items sharing a state overwrite
     * each other, the later one winning.
     */
    private static SpriteBase[] indexItems(Vector list) {
        int maxId = constants[0];
        for (int i = constants[0]; i < list.size(); i++) {
            SpriteBase item = (SpriteBase) list.elementAt(i);
            if (item.state > maxId) {
                maxId = item.state;
            }
        }
        SpriteBase[] indexed = new SpriteBase[maxId + constants[1]];
        for (int i = constants[0]; i < list.size(); i++) {
            SpriteBase item = (SpriteBase) list.elementAt(i);
            indexed[item.state] = item;
        }
        return indexed;
    }

    /**
     * Record layout: short count, then per region short tileId, short frameIndex, unsigned byte
     * srcX and srcY, signed byte width and height; regions are indexed by tileId.
     */
    private static RegionDrawer[] parseSpriteRegions(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        short count = dis.readShort();
        Vector list = new Vector();
        int maxId = constants[0];
        for (int i = constants[0]; i < count; i++) {
            RegionDrawer geo = new RegionDrawer();
            geo.tileId = dis.readShort();
            if (geo.tileId > maxId) {
                maxId = geo.tileId;
            }
            geo.frameIndex = dis.readShort();
            geo.srcX = (short) dis.readUnsignedByte();
            geo.srcY = (short) dis.readUnsignedByte();
            geo.width = (short) dis.readByte();
            geo.height = (short) dis.readByte();
            list.addElement(geo);
        }
        RegionDrawer[] indexed = new RegionDrawer[maxId + constants[1]];
        for (int i = constants[0]; i < list.size(); i++) {
            RegionDrawer geo = (RegionDrawer) list.elementAt(i);
            indexed[geo.tileId] = geo;
        }
        return indexed;
    }

    /**
     * Record layout: short count, then per dialog short id, UTF name, a second UTF that is
     * skipped, int icon, byte kind, short tier; replaces the whole dialogs vector.
     */
    private static void parseDialogs(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        short count = dis.readShort();
        dialogs = new Vector();
        for (int i = constants[0]; i < count; i++) {
            ItemRecord dialog = new ItemRecord();
            dialog.id = dis.readShort();
            dialog.name = dis.readUTF();
            dis.readUTF();
            dialog.icons[constants[0]] = dis.readInt();
            dialog.kind = dis.readByte();
            dialog.tier = dis.readShort();
            dialogs.addElement(dialog);
        }
    }

    /**
     * Each character also carries a byte count of points followed by x, y byte pairs; a count of
     * zero or less adds none.
     */
    private static Vector parseCharacters(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        short count = dis.readShort();
        Vector list = new Vector();
        for (int i = constants[0]; i < count; i = i + constants[1]) {
            FrameData char2 = new FrameData();
            char2.extentX = dis.readShort();
            char2.label = dis.readUTF();
            dis.readUTF();
            char2.regionIndex = dis.readShort();
            char2.tileCount = dis.readShort();
            char2.offsetX = (short) dis.readByte();
            char2.offsetY = (short) dis.readByte();
            char2.duration = dis.readShort();
            // One pool value marks a duration that is replaced by another pool value; any
            // non-negative duration is then multiplied by a pool factor.
            if (char2.duration == constants[6]) {
                char2.duration = constants[3];
            }
            if (char2.duration >= 0) {
                char2.duration *= constants[7];
            }
            char2.extentY = dis.readShort();
            char2.flags = dis.readByte();
            char2.children = new Vector();
            byte p_num = dis.readByte();
            for (int j = constants[0]; j < p_num; j = (byte) (j + constants[1])) {
                Point3 p_frame = new Point3();
                p_frame.x = dis.readByte();
                p_frame.y = dis.readByte();
                char2.children.addElement(p_frame);
            }
            list.addElement(char2);
        }
        return list;
    }

    private static void parseMarkers(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        // WorldMap.spawnSources is pointed at the new vector before it is filled, so both share
        // it.
        markers = new Vector();
        WorldMap.spawnSources = markers;
        short count = dis.readShort();
        System.out.println(logPrefixKey.concat(String.valueOf(count)));
        for (int i = constants[0]; i < count; i = i + constants[1]) {
            MapSprite map = new MapSprite();
            map.layer = dis.readShort();
            map.frameIndex = dis.readShort();
            map.kind = dis.readByte();
            map.posX = dis.readByte();
            map.posY = dis.readByte();
            markers.addElement(map);
        }
    }

    // Items that point to a base item take over its label, offsets and frame.
    private static void resolveItemLinks() {
        // Reads the base by indexing items directly, so every base id must lie within the array
        // and be loaded.
        for (int i = constants[0]; i < items.length; i++) {
            if (items[i] != null && items[i].spriteId >= 0) {
                SpriteBase base = items[items[i].spriteId];
                items[i].label = base.label;
                items[i].offsetY = base.offsetY;
                items[i].offsetX = base.offsetX;
                items[i].frameIndex = base.frameIndex;
            }
        }
    }

    /**
     * Deletes every record store the suite owns, not only those with this class's prefix, ignoring
     * all errors.
     */
    public static void deleteAllRecordStores() {
        try {
            String[] stores = RecordStore.listRecordStores();
            if (stores == null) {
                return;
            }
            for (int i = constants[0]; i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the store named by the prefix plus key; errors such as a missing store are ignored.
     */
    public static void deleteRecordStore(String key) {
        try {
            RecordStore.deleteRecordStore(storePrefix.concat(String.valueOf(key)));
        } catch (Exception e) {
        }
    }
}

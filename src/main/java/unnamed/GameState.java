/*
 * Keeps the client's copies of downloaded game data in static fields: images, tile regions, item
 * and slot definitions, quests, messages, groups and a timed sprite cache. updateState compares
 * the versions the server reports with those in local record storage, restores what is current and
 * asks NetSender for the rest, adding numbers[2] to pendingOps for each request. The reply
 * handlers updateImage, loadTiles and saveItems parse and store the data, subtract the same
 * amount, and send sendCommandX when pendingOps reaches zero. The static initializer must fill the
 * record keys and the numbers table before any method is called.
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
import javax.microedition.rms.RecordStoreException;

import main.GameMidlet;

public final class GameState {
	/**
	 * Indexed by image id and reallocated by updateState with the length the server reports, so
	 * slots not yet loaded or received stay null.
	 */
	public static Image[] images;

	/**
	 * Count of outstanding server requests; zero after any decrement or at the end of updateState
	 * triggers sendCommandX.
	 */
	public static int pendingOps;
	public static Vector quests;
	public static Vector messages;
	public static Vector groups;

	/**
	 * Maps String.valueOf(id) to a SpriteImage whose anchor holds its last access time in seconds;
	 * entries whose anchor equals numbers[0] are neither drawn by drawIcon nor evicted by
	 * purgeCache.
	 */
	public static Hashtable cache;
	/**
	 * The items and tiles versions last accepted; written by saveCounters under statsKey and by
	 * persistState under stateKey.
	 */
	private static int savedItemsVersion;
	private static int savedTilesVersion;
	/**
	 * Record store names, all set in initStrings before first use.
	 */
	private static String statsKey;
	private static String stateKey;
	private static String imageKeyPrefix;
	private static String itemsKey;
	private static String tilesKey;

	/**
	 * Decoded text that initNumbers unpacks into numbers; not read after that.
	 */
	private static String encodedNumbers;
	// constant pool unpacked from encodedNumbers, four chars per int
	private static int[] numbers;

	/**
	 * namePrefix goes in front of the version label, and the msgPart fragments are pieces that
	 * buildMessages joins into GameWorldScreen.title.
	 */
	private static String namePrefix;
	private static String msgPartA;
	private static String msgPartB;
	private static String msgPartC;
	private static String msgPartD;
	private static String msgPartE;
	private static String msgPartF;
	private static String msgPartG;
	private static String msgPartH;
	private static String msgPartI;

	private static byte imageCount;
	/**
	 * Per-image versions as last stored, compared with the server's list in updateState and
	 * updated one by one in updateImage.
	 */
	private static short[] imageVersions;
	/**
	 * Indexed by tileId, so ids missing from the tile data leave null gaps.
	 */
	public static RegionDrawer[] tiles;
	/**
	 * Plain items followed by animated items, in the order parseAll reads them.
	 */
	public static ImageRenderer[] items;
	private static ItemRecord[] slots;

	private static int opaque;

	/**
	 * Each group of four chars becomes one int, the first char in the top byte; for example the
	 * chars 0, 0, 1, 2 give (1 << 8) | 2 = 258, and a trailing group shorter than four chars is
	 * dropped.
	 */
	private static void initNumbers() {
		if (opaque != opaque) { int ignored = opaque; }
		String s = encodedNumbers;
		int count = s.length() / 4;
		numbers = new int[count];
		for (int i = 0; i < count; i++) {
			numbers[i] = (s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
					| (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
		}
	}

	// the last two bytes hold a checksum of the decoded text
	private static String decodeString(byte[] data) {
		if (opaque != opaque) { int ignored = opaque; }
		// Every byte before the last two is payload; each is recovered by XOR with (i*13)&0xFF and
		// key[(i*7+3)&0xF], then subtracting key[i&0xF], all modulo 256.
		int payloadLen = data.length - 2;
		byte[] payload = new byte[payloadLen];

		byte[] key = {};
		for (int i = 0; i < payloadLen; i++) {
			payload[i] = (byte) ((((data[i] & 0xFF) ^ (i * 13 & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
					- (key[i & 0xF] & 0xFF)) & 0xFF);
		}
		// Rolling hash with multiplier 31, cut to 16 bits after each step; payload bytes 1, 2 give
		// 1, then 31 + 2 = 33.
		int check = 0;
		for (int i = 0; i < payloadLen; i++) {
			check = (check * 31) + (payload[i] & 0xFF);
			check = check & 0xFFFF;
		}
		// Read as big-endian; a mismatch or an invalid UTF-8 payload yields "" instead of an
		// exception.
		int expected = ((data[data.length - 2] & 0xFF) << 8) | (data[data.length - 1] & 0xFF);
		if (check != expected) return "";
		try {
			return new String(payload, 0, payloadLen, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	static {
		// initStrings must run first, because it produces encodedNumbers, which initNumbers then
		// unpacks.
		initStrings();
		initNumbers();
		// Empty containers let the find methods and getCache work before any item data has been
		// parsed.
		quests = new Vector();
		messages = new Vector();
		groups = new Vector();
		cache = new Hashtable();
		pendingOps = numbers[0];
	}

	private static void initStrings() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		// Each record key and message fragment is decoded once here and stays fixed for the rest
		// of the run.
		statsKey = decodeString(new byte[]{});
		imageKeyPrefix = decodeString(new byte[]{});
		namePrefix = decodeString(new byte[]{});
		msgPartI = decodeString(new byte[]{});
		msgPartB = decodeString(new byte[]{});
		msgPartD = decodeString(new byte[]{});
		msgPartF = decodeString(new byte[]{});
		msgPartH = decodeString(new byte[]{});
		msgPartG = decodeString(new byte[]{});
		msgPartA = decodeString(new byte[]{});
		msgPartE = decodeString(new byte[]{});
		msgPartC = decodeString(new byte[]{});
		itemsKey = decodeString(new byte[]{

		});
		tilesKey = decodeString(new byte[]{
				-117,7,-83,57,2,-48,90,24,-78,113,
				127,-32,122,-101,0,
		});
		stateKey = decodeString(new byte[]{

		});
		// Decoded last; initNumbers reads this field right after this method returns.
		encodedNumbers = decodeString(new byte[]{
				41,76,-49,102,96,101,-36,-54,29,-113,
				-32,18,-49,-32,-57,-40,-70,93,-14,123,
				-99,-10,-63,-13,77,-65,48,-57,63,48,
				-9,-3,-119,-20,111,-122,-128,-59,124,104,
				125,-17,64,-69,111,0,39,-41,
				26,-3,-110,-80,61,86,97,-100,-83,31,
				-112,80,73,89,
		});
	}

	/**
	 * Reply handler for item definitions. It parses before saving, so data that makes parseAll
	 * throw is never written under itemsKey and cannot break loadItems on the next start.
	 */
	public static void saveItems(byte[] data) throws IOException, RecordStoreException {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		pendingOps = pendingOps - numbers[2];
		parseAll(data);
		MathUtil.saveRecord(itemsKey, data);
		if (pendingOps == 0) {
			NetSender.getInstance().sendCommandX();
		}
	}

	/**
	 * Layout: a short count, then for each tile a short tileId, a short frameIndex and four signed
	 * bytes srcX, srcY, width, height, so byte values 128 to 255 come out negative.
	 */
	private static void parseTiles(byte[] data) throws IOException {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		int count = dis.readShort();
		Vector tmp = new Vector();
		int maxId = numbers[1];
		for (int i = numbers[1]; i < count; i++) {
			RegionDrawer r = new RegionDrawer();
			r.tileId = dis.readShort();
			// A negative id would not fit the tiles index, so it is rejected as IOException;
			// loadCounts then deletes the stored record.
			if (r.tileId < 0) {
				throw new IOException();
			}
			if (r.tileId > maxId) {
				maxId = r.tileId;
			}
			r.frameIndex = dis.readShort();
			r.srcX = (short) dis.readByte();
			r.srcY = (short) dis.readByte();
			r.width = (short) dis.readByte();
			r.height = (short) dis.readByte();
			tmp.addElement(r);
		}

		// Sized from the largest id, not the entry count, so each tile can be found directly by
		// id; if an id repeats, the later entry wins.
		tiles = new RegionDrawer[maxId + numbers[2]];
		for (int i = numbers[1]; i < count; i++) {
			RegionDrawer r = (RegionDrawer) tmp.elementAt(i);
			tiles[r.tileId] = r;
		}
	}

	/**
	 * getCache may create an empty placeholder and request it from the server; the image is drawn
	 * only when the anchor differs from numbers[0]. Each of the two calls refreshes the access
	 * time.
	 */
	public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		if (getCache((short) id).anchor != numbers[0]) {
			g.drawImage(getCache((short) id).image, x, y, anchor);
		}
	}

	/**
	 * Linear search; slots is null until parseAll has run once, and the result is null when no
	 * slot matches.
	 */
	public static ItemRecord findSlot(int id) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		for (int i = numbers[1]; i < slots.length; i++) {
			if (slots[i].id == id) return slots[i];
		}
		return null;
	}

	/**
	 * Matches on the mode field and returns the first such quest, or null.
	 */
	public static GameConfig findQuest(int id) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		int n = quests.size();
		for (int i = numbers[1]; i < n; i++) {
			GameConfig q = (GameConfig) quests.elementAt(i);
			if (q.mode == id) return q;
		}
		return null;
	}

	/**
	 * On a miss it stores a new empty SpriteImage and calls sendShortD once, so later calls with
	 * the same id get the same placeholder and make no new request. On a hit, a non-negative
	 * anchor is refreshed to the current time in seconds, while negative anchors are left as they
	 * are.
	 */
	public static SpriteImage getCache(short id) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		SpriteImage s = (SpriteImage) cache.get(String.valueOf(id));
		if (s == null) {
			s = new SpriteImage();
			cache.put(String.valueOf(id), s);
			NetSender.getInstance().sendShortD(id);
		} else if (s.anchor >= 0) {
			s.anchor = (int) (System.currentTimeMillis() / 1000L);
		}
		return s;
	}

	/**
	 * Called with the server's image count and per-image versions and its tiles and items
	 * versions; it restores or requests each kind of data and leaves pendingOps counting the
	 * requests sent.
	 */
	public static void updateState(byte count, short[] versions, int tilesVersion, int itemsVersion) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		// The stats record holds the items version and then the tiles version, the order
		// saveCounters writes; if reading fails the record is deleted and the earlier values
		// remain.
		byte[] buf = MathUtil.loadRecord(statsKey);

		if (buf != null) {
			ByteArrayInputStream ais = new ByteArrayInputStream(buf);
			DataInputStream dis = new DataInputStream(ais);
			try {
				savedItemsVersion = dis.readInt();
				savedTilesVersion = dis.readInt();
			} catch (IOException e2) {
				ItemStore.deleteRecordStore(statsKey);
			}
		}

		pendingOps = numbers[1];
		// Allocated before any image is restored, so images loaded earlier in the run are dropped.
		GameState.images = new Image[count];

		// When it succeeds, restoreState replaces imageCount, imageVersions and the two saved
		// versions just read from the stats record.
		if (!restoreState()) {
			imageCount = count;
			// The server's array is adopted as the stored one, so the version comparison below
			// finds no differences and the growth step is skipped because imageCount already
			// equals count.
			imageVersions = versions;
			// Resetting the stored versions makes the tiles and items checks below compare the
			// server values against numbers[0].
			savedTilesVersion = numbers[0];
			savedItemsVersion = numbers[0];

			for (int i = numbers[1]; i < count; i++) {
				NetSender.getInstance().sendShortI((short) i);
				pendingOps = pendingOps + numbers[2];
			}
		} else if (imageCount > 0) {
			for (int i = numbers[1]; i < imageCount; i++) {
				byte[] imgData = MathUtil.loadRecord(imageKeyPrefix.concat(String.valueOf(i)));
				GameState.images[i] = MathUtil.createImage(imgData);
			}
		}

		// Each image known before this call whose stored version differs from the server's is
		// requested again.
		for (int i = numbers[1]; i < imageCount; i++) {
			if (versions[i] != imageVersions[i]) {
				NetSender.getInstance().sendShortI((short) i);
				pendingOps = pendingOps + numbers[2];
			}
		}

		// Grows the version table when the server reports more images; for example 3 stored and 5
		// reported keeps the first 3 versions, requests ids 3 and 4, and sets imageCount to 5.
		if (count - imageCount > 0) {
			short[] tmp = imageVersions;
			imageVersions = new short[versions.length];
			for (int i = numbers[1]; i < tmp.length; i++) {
				imageVersions[i] = tmp[i];
			}
			for (int i = imageCount; i < count; i++) {
				NetSender.getInstance().sendShortI((short) i);
				pendingOps = pendingOps + numbers[2];
			}
			imageCount = count;
		}

		if (!loadCounts()) {
			// The new version is recorded before the tiles arrive and is written to storage later
			// by saveCounters or persistState.
			savedTilesVersion = tilesVersion;
			NetSender.getInstance().sendCommandE();
			pendingOps = pendingOps + numbers[2];
		} else if (savedTilesVersion != tilesVersion) {
			savedTilesVersion = tilesVersion;
			NetSender.getInstance().sendCommandE();
			pendingOps = pendingOps + numbers[2];
		}

		if (!loadItems()) {
			savedItemsVersion = itemsVersion;
			NetSender.getInstance().sendCommandU();
			pendingOps = pendingOps + numbers[2];
		} else if (savedItemsVersion != itemsVersion) {
			savedItemsVersion = itemsVersion;
			NetSender.getInstance().sendCommandU();
			pendingOps = pendingOps + numbers[2];
		}

		// Zero here means the reply handlers will not send sendCommandX, so it is sent at once.
		if (pendingOps == 0) {
			NetSender.getInstance().sendCommandX();
		}

		MathUtil.refreshItems();
	}

	/**
	 * Failures are swallowed, so the stored versions can stay older than the ones in memory.
	 */
	public static void saveCounters() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(savedItemsVersion);
			dos.writeInt(savedTilesVersion);
			byte[] buf = baos.toByteArray();
			MathUtil.saveRecord(statsKey, buf);
			dos.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reads the layout persistState writes: a byte count, the tiles and items ints, then count
	 * shorts. It returns numbers[1] != 0 when the record is missing or corrupt, deleting a corrupt
	 * one, and numbers[2] != 0 on success.
	 */
	private static boolean restoreState() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		DataInputStream dis = ItemStore.openStream(stateKey);
		if (dis == null) return numbers[1] != 0;
		try {
			imageCount = dis.readByte();
			savedTilesVersion = dis.readInt();
			savedItemsVersion = dis.readInt();
			imageVersions = new short[imageCount];
			for (int i = numbers[1]; i < imageCount; i++) {
				imageVersions[i] = dis.readShort();
			}
			dis.close();
		} catch (IOException e3) {
			ItemStore.deleteRecordStore(stateKey);
			return numbers[1] != 0;
		}
		return numbers[2] != 0;
	}

	/**
	 * Linear search by id over plain and then animated items; items must already be built by
	 * parseAll.
	 */
	public static ImageRenderer findItem(int id) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		for (int i = numbers[1]; i < items.length; i++) {
			if (id == items[i].id) return items[i];
		}
		return null;
	}

	/**
	 * Matches on the frameCount field, not on a separate id.
	 */
	public static SpriteData findGroup(short id) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		for (int i = numbers[1]; i < groups.size(); i++) {
			SpriteData d = (SpriteData) groups.elementAt(i);
			if (d.frameCount == id) return d;
		}
		return null;
	}

	/**
	 * Performs the same search as findItem.
	 */
	public static ImageRenderer findItemById(int id) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		for (int i = numbers[1]; i < items.length; i++) {
			if (items[i].id == id) return items[i];
		}
		return null;
	}

	/**
	 * Reply handler for one image. pendingOps is decreased even when the id is out of range, so a
	 * rejected reply still counts as answered.
	 */
	public static void updateImage(short id, short ver, byte[] data) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		pendingOps = pendingOps - numbers[2];
		if (id >= 0 && imageVersions != null && id < imageVersions.length
				&& GameState.images != null && id < GameState.images.length) {
			// The range check above covers both arrays, since they can differ in length after
			// updateState.
			imageVersions[id] = ver;
			GameState.images[id] = MathUtil.createImage(data);
			try {
				// Raw bytes are stored under the prefix plus the decimal id, the name updateState
				// loads them from; save errors are ignored.
				MathUtil.saveRecord(imageKeyPrefix.concat(String.valueOf(id)), data);
			} catch (Exception ignored) {
			}
			// Rewrites the whole state record so the next restoreState sees this version.
			persistState(imageCount, imageVersions, savedTilesVersion, savedItemsVersion);
		}
		if (pendingOps == 0) {
			NetSender.getInstance().sendCommandX();
		}
	}

	public static void buildMessages() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		// Clock-based offset in the range 0 to 5, used to vary the fragments and transforms below.
		GameMidlet.keyOffset = (int) (System.currentTimeMillis() % 6L);
		Behavior.reset();
		ListPanel.loadConfig();
		TileMapScreen.resetStatus();
		String vl = Game.transform(GameScreen.versionLabel, numbers[4]);
		// namePrefix is added again on each call, on top of any prefix added by an earlier call.
		GameScreen.versionLabel = namePrefix.concat(String.valueOf(vl));
		GameWorldScreen.title = GameScreen.versionLabel + GameMidlet.separatorB
				+ TileMapScreen.playerName
				+ Game.transform(GameMidlet.separatorA, numbers[7]);
		// The upper bound is the combined length of the two separators. Each pass builds a
		// property name, looks it up with System.getProperty, and appends one fragment to the
		// title.
		for (int s = numbers[1]; s < GameMidlet.separatorA.length() + GameMidlet.separatorB.length(); s++) {
			StringBuffer tmpbb = new StringBuffer(String.valueOf(GameWorldScreen.title));
			String m = "";
			String n2 = Game.transform(GameMidlet.separatorA, numbers[7])
					+ Game.transform(GameMidlet.separatorB, numbers[3])
					+ Game.transform(ListPanel.appName + (s - numbers[8]) + m, numbers[7]);
			int u = s - GameMidlet.keyOffset;
			String vv = System.getProperty(n2 + GameScreen.versionLabel.substring(numbers[5]) + m);
			if (vv == null) {
				// With no property set, u is tested against numbers[3] and then numbers[5] to pick
				// one of three fragment layouts.
				String tmp2 = u % numbers[3] == 0
						? GameMidlet.separatorB + "" + GameMidlet.separatorA + msgPartB + GameMidlet.keyOffset * numbers[9] + msgPartI + u + msgPartD
						: u % numbers[5] == 0
						? GameMidlet.separatorB + "" + GameMidlet.keyOffset + GameMidlet.separatorA + msgPartF + GameMidlet.keyOffset * numbers[10] + u + msgPartH
						: GameMidlet.separatorB + "" + GameMidlet.separatorA + GameMidlet.keyOffset + msgPartG + GameMidlet.keyOffset * numbers[11] + msgPartA + u + msgPartE;
				AccountScreen.statusText2 = AccountScreen.statusText2 + GameMidlet.separatorA;
				GameWorldScreen.title = tmpbb.append(tmp2).toString();
			} else {
				String tmp2 = new StringBuilder(msgPartC).append(GameMidlet.separatorA).append(m)
						.append(Game.transform(vv, GameMidlet.keyOffset)).append(u).append(msgPartH)
						.toString();
				AccountScreen.statusText2 = AccountScreen.statusText2 + ListPanel.appName;
				String tmp3 = tmp2;
				GameWorldScreen.title = tmpbb.append(tmp3).toString();
			}
			// The title must be at least numbers[3] chars long here, or substring throws
			// StringIndexOutOfBoundsException.
			TileMapScreen.playerName = TileMapScreen.playerName + GameWorldScreen.title.substring(numbers[1], numbers[3]);
		}
		ListPanel.loadConfig();
	}

	/**
	 * Only the first count versions are written; count is a signed byte, so restoreState reads it
	 * back with the same sign.
	 */
	private static void persistState(byte count, short[] versions, int tilesVersion, int itemsVersion) {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeByte(count);
			dos.writeInt(tilesVersion);
			dos.writeInt(itemsVersion);
			for (int i = numbers[1]; i < count; i++) {
				dos.writeShort(versions[i]);
			}
			byte[] buf = baos.toByteArray();
			MathUtil.saveRecord(stateKey, buf);
			dos.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Any exception from parsing deletes the tiles record, so the bad data is requested again
	 * instead of failing on every start.
	 */
	private static boolean loadCounts() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		byte[] data = MathUtil.loadRecord(tilesKey);
		if (data == null) return numbers[1] != 0;
		try {
			parseTiles(data);
		} catch (Exception e1) {
			ItemStore.deleteRecordStore(tilesKey);
			return numbers[1] != 0;
		}
		return numbers[2] != 0;
	}

	/**
	 * Reply handler for tile data, following the same order as saveItems: parse first, then save
	 * and check the count.
	 */
	public static void loadTiles(byte[] data) throws RecordStoreException,
			IOException {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		pendingOps = pendingOps - numbers[2];
		parseTiles(data);
		MathUtil.saveRecord(tilesKey, data);
		if (pendingOps == 0) {
			NetSender.getInstance().sendCommandX();
		}
	}

	/**
	 * Restores the value the static initializer gave pendingOps.
	 */
	public static void resetPending() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		pendingOps = numbers[0];
	}

	/**
	 * Like loadCounts, it deletes the record on a parse failure and reports it the same way as a
	 * missing record.
	 */
	private static boolean loadItems() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		byte[] buf = MathUtil.loadRecord(itemsKey);
		if (buf == null) return numbers[1] != 0;
		try {
			parseAll(buf);
		} catch (Exception e2) {
			ItemStore.deleteRecordStore(itemsKey);
			return numbers[1] != 0;
		}
		return numbers[2] != 0;
	}

	/**
	 * Sections come in a fixed order: plain items, slots, second coordinates of the plain items,
	 * second icons of the slots, quests, three groups of messages with animated items and groups
	 * between the second and third, and no lengths to skip by. slots, quests, messages and groups
	 * are replaced as they are read, while items is set only at the end, so a failure partway can
	 * leave new slots beside old items.
	 */
	private static void parseAll(byte[] data) throws IOException {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		int plainCount = checkCount(dis.readShort());
		ImageRenderer[] plainItems = new ImageRenderer[plainCount];
		for (int i = numbers[1]; i < plainCount; i++) {
			plainItems[i] = new ImageRenderer();
			// Plain item ids are signed bytes (from -128 to 127), while animated item ids below
			// are shorts.
			plainItems[i].id = (short) dis.readByte();
			plainItems[i].name = dis.readUTF();
			plainItems[i].lowerName = plainItems[i].name.toLowerCase();
			plainItems[i].flagBytes = new byte[numbers[3]];
			plainItems[i].flagBytes[numbers[1]] = dis.readByte();
			plainItems[i].flagBytes[numbers[2]] = dis.readByte();
			plainItems[i].baseTime = dis.readShort();
			plainItems[i].icon = dis.readShort();
			// Only the first coordinate is read here; the second comes after the slot section.
			plainItems[i].coords[numbers[1]] = dis.readShort();
			plainItems[i].extra = dis.readShort();
			plainItems[i].extraTime = dis.readShort();
			plainItems[i].shorts = new short[numbers[4]];
			for (int x = numbers[1]; x < plainItems[i].shorts.length; x++) {
				plainItems[i].shorts[x] = dis.readShort();
			}
		}

		// Slot ids are read as signed bytes; checkCount rejects a negative count before the array
		// is allocated.
		short slotCount = dis.readShort();
		checkCount(slotCount);
		slots = new ItemRecord[slotCount];
		for (int i = numbers[1]; i < slotCount; i++) {
			slots[i] = new ItemRecord();
			slots[i].id = (short) dis.readByte();
			slots[i].icons[numbers[1]] = dis.readShort();
		}

		for (int i = numbers[1]; i < plainCount; i++) {
			plainItems[i].coords[numbers[2]] = dis.readShort();
		}

		for (int i = numbers[1]; i < slotCount; i++) {
			slots[i].icons[numbers[2]] = dis.readShort();
		}

		// Not passed through checkCount; a negative count gives an empty quest list.
		int questCount = dis.readShort();
		quests = new Vector();
		for (int i = numbers[1]; i < questCount; i++) {
			GameConfig q = new GameConfig();
			q.mode = dis.readByte();
			q.name = dis.readUTF();
			q.label = dis.readUTF();
			q.counters[numbers[1]] = dis.readInt();
			q.counters[numbers[2]] = dis.readShort();
			q.seed = dis.readShort();
			q.productId = dis.readShort();
			// entries takes numbers[5] shorts and cells numbers[5] by numbers[6] bytes, read row
			// by row.
			for (int x = numbers[1]; x < numbers[5]; x++) {
				q.entries[x] = dis.readShort();
			}
			q.kind = dis.readByte();
			for (int x = numbers[1]; x < numbers[5]; x++) {
				for (int x2 = numbers[1]; x2 < numbers[6]; x2++) {
					q.cells[x][x2] = dis.readByte();
				}
			}
			q.category = dis.readByte();
			q.bonus = dis.readShort();
			q.icon = dis.readShort();
			q.rows = dis.readShort();
			quests.addElement(q);
		}

		messages = new Vector();
		// A signed byte count, so values above 127 read as negative and add no messages.
		int amount = dis.readByte();
		for (int i = numbers[1]; i < amount; i++) {
			SpriteRenderer r = new SpriteRenderer();
			// This group alone carries target and effect type bytes and gets visible from
			// numbers[2]; the next group gets it from numbers[1].
			r.visible = numbers[2] != 0;
			r.id = dis.readShort();
			r.regionId = dis.readShort();
			r.targetType = dis.readByte();
			r.effectType = dis.readByte();
			r.label = dis.readUTF();
			r.colorValue = dis.readShort();
			r.colorIndex = dis.readShort();
			messages.addElement(r);
		}

		int n = dis.readByte();
		for (int i = numbers[1]; i < n; i++) {
			SpriteRenderer r = new SpriteRenderer();
			r.visible = numbers[1] != 0;
			r.id = dis.readShort();
			r.regionId = dis.readShort();
			r.label = dis.readUTF();
			r.colorValue = dis.readShort();
			r.colorIndex = dis.readShort();
			messages.addElement(r);
		}

		int animatedCount = checkCount(dis.readByte());
		ImageRenderer[] animatedItems = new ImageRenderer[animatedCount];
		for (int i = numbers[1]; i < animatedCount; i++) {
			animatedItems[i] = new ImageRenderer();
			animatedItems[i].animated = numbers[2] != 0;
			animatedItems[i].id = dis.readShort();
			animatedItems[i].name = dis.readUTF();
			animatedItems[i].lowerName = animatedItems[i].name.toLowerCase();
			animatedItems[i].baseTime = dis.readShort();
			animatedItems[i].coords[numbers[1]] = dis.readShort();
			animatedItems[i].coords[numbers[2]] = dis.readShort();
			animatedItems[i].productId = dis.readShort();
			animatedItems[i].extraTime = dis.readShort();
			animatedItems[i].layerFlags = dis.readByte();
			animatedItems[i].shorts = new short[numbers[4]];
			for (int x = numbers[1]; x < animatedItems[i].shorts.length; x++) {
				animatedItems[i].shorts[x] = dis.readShort();
			}
		}

		groups = new Vector();
		int groupCount = dis.readShort();
		for (int i = numbers[1]; i < groupCount; i++) {
			SpriteData d = new SpriteData();
			d.frameCount = dis.readShort();
			d.name = dis.readUTF();
			d.originX = dis.readShort();
			d.originY = dis.readShort();
			// Offsets come in pairs, with the y value read before the x value.
			int offsetCount = checkCount(dis.readShort());
			d.yOffsets = new short[offsetCount];
			d.xOffsets = new short[offsetCount];
			for (int x = numbers[1]; x < offsetCount; x++) {
				d.yOffsets[x] = dis.readShort();
				d.xOffsets[x] = dis.readShort();
			}
			groups.addElement(d);
		}

		byte messageCount = dis.readByte();
		for (int i = numbers[1]; i < messageCount; i++) {
			SpriteRenderer r = new SpriteRenderer();
			r.visible = numbers[1] != 0;
			r.id = dis.readShort();
			r.regionId = dis.readShort();
			r.label = dis.readUTF();
			// In this last group the two color fields are ints, not the shorts used by the earlier
			// groups.
			r.colorValue = dis.readInt();
			r.colorIndex = dis.readInt();
			messages.addElement(r);
		}

		// For example 3 plain and 2 animated items give indices 0 to 2 for plain and 3 to 4 for
		// animated.
		items = new ImageRenderer[plainCount + animatedCount];
		for (int i = numbers[1]; i < plainCount; i++) {
			items[i] = plainItems[i];
		}
		for (int i = plainCount; i < animatedCount + plainCount; i++) {
			items[i] = animatedItems[i - plainCount];
		}
	}

	/**
	 * Turns a negative count into an IOException, so the callers' delete-on-failure paths run
	 * instead of failing on array allocation.
	 */
	private static int checkCount(int count) throws IOException {
		if (count < 0) {
			throw new IOException();
		}
		return count;
	}

	/**
	 * Runs only when the cache holds more than numbers[12] entries. Any entry not marked with
	 * numbers[0] whose age in seconds exceeds Game.cacheTimeout is removed; for example anchor
	 * 1000, now 1300 and timeout 200 give age 300 and removal, and a negative anchor always yields
	 * a large age.
	 */
	public static void purgeCache() {
		if (GameState.opaque != GameState.opaque) { int ignored = GameState.opaque; }
		if (cache.size() > numbers[12]) {
			Enumeration e = cache.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				SpriteImage si = (SpriteImage) cache.get(key);
				if (si.anchor != numbers[0]) {
					long ct = System.currentTimeMillis() / 1000L;
					if (ct - si.anchor > Game.cacheTimeout) {
						cache.remove(key);
					}
				}
			}
		}
	}
}

/*
 * Parses server packets and routes each one to the screen or static state it changes. install
 * creates the single handler and registers it with Context; onPacket then switches on buf.type,
 * reads that type's fields in wire order, and calls the receiver or replaces a stored list.
 * readEntity, readLayer and readStats parse records that several packet types share. Any exception
 * inside onPacket is caught and printed, so a short or malformed packet abandons the rest of that
 * packet while the handler stays registered. The named byte constants label the negative type
 * codes; the rest are matched by literal values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import main.GameMidlet;

// Handles incoming game packets
public final class PacketHandler2 extends PacketBase implements PacketListener {
	/**
	 * Created by install and reused by later calls.
	 */
	public static PacketHandler2 instance;

	// Packet types of the world's receivers.
	public static final byte MAP_ENTER = -128; // GameWorldScreen.enterMap: the player enters a map
	public static final byte MAP_LOAD = -127; // GameWorldScreen.loadMap: a map's tiles and tileset
	public static final byte ARENA_LOAD = -126; // GameWorldScreen.loadArena: the arena of a battle
	public static final byte UNIT_MOVE = -125; // GameWorldScreen.moveUnit: another unit's next step
	public static final byte UNIT_REMOVE = -124; // GameWorldScreen.removeUnit: a unit leaves the map
	public static final byte UNIT_CHAT = -123; // GameWorldScreen.showChat: a unit says a line
	public static final byte UNIT_DEFENCE = -122; // GameWorldScreen.setUnitDefence
	public static final byte UNIT_ITEM_TOGGLE = -121; // GameWorldScreen.toggleUnitItem: a unit puts an item on or off
	public static final byte UNIT_ITEM_REMOVE = -120; // GameWorldScreen.removeUnitItem
	public static final byte PET_LEVEL = -119; // GameWorldScreen.setPetLevel
	public static final byte ITEM_RESULT = -118; // GameWorldScreen.applyItemResult: an item was used
	public static final byte PURCHASE = -117; // GameWorldScreen.applyPurchase: a bought item
	public static final byte FLYING_ITEM = -116; // GameWorldScreen.spawnFlyingItem
	public static final byte UNIT_INFO = -115; // GameWorldScreen.showUnitInfo: a unit's stats and equipment
	public static final byte REQUEST = -114; // GameWorldScreen.showRequestDialog: another player asks something
	public static final byte BATTLE_MODE = -113; // GameWorldScreen.startBattleMode
	public static final byte OPTIONS = -112; // GameWorldScreen.showOptions: a menu of server options
	public static final byte DIALOG_LIST = -111; // GameWorldScreen.showText: the dialogs of one kind
	public static final byte ENTRIES = -110; // GameWorldScreen.showEntries: the carousel's entries
	public static final byte SUMMARY = -109; // GameWorldScreen.showSummary: a stats summary
	public static final byte TEAM = -108; // GameWorldScreen.selectTeam
	public static final byte EXIT = -107; // GameWorldScreen.onExit: a message, after an export clears the list cache
	public static final byte TILESET = -106; // WorldMap.setTilesetData: the map's tileset image
	public static final byte WEATHER = -105; // WorldMap.setWeather
	public static final byte WARP = -104; // WorldMap.enterWarp: the server sends the player through a warp
	public static final byte MAP_SPRITES = -103; // ItemStore.setEntries: the event sprites of the maps
	public static final byte SPIN_RESULT = -102; // RingScreen.onSpinResult: the lucky wheel's result
	public static final byte HOME_RESULT = -101; // TileMapScreen.handleResult: the answer to the home screen's request
	public static final byte SHOP_ITEMS = -88; // GameWorldScreen.shopItems: the shop's items (the gift page, the shop grid)
	public static final byte EVENTS = -87; // GameWorldScreen.pendingEvents: the events the world's menus offer
	public static final byte BUILD_QUEUE = -86; // GameWorldScreen.buildQueue: the rows the world's menu shows in view mode
	public static final byte MAP_EFFECT = -85; // WorldMap.topEffectList: an effect emitter joins the map
	public static final byte FLYING_ITEM_TARGET = -80; // GameWorldScreen.updateFlyingItem: the unit a flying item moves to
	public static final byte LOOK_RESULT = -79; // PlayScreen.finish: the answer to the look sent from the avatar screen


	/**
	 * Unpacked from encodedStrings; constants[1] starts the entity, frame and channel loops,
	 * constants[0] is the value that selects a text field in types 58 and 59, and constants[2] is
	 * the base for armor.
	 */
	private static int[] constants;
	private static String encodedStrings;
	/**
	 * Printed before the count of unread bytes in the type 58 log line.
	 */
	private static String logPrefix;
	private static int guard;

	static {
		// initConstants unpacks encodedStrings, so the strings must be decoded first.
		initEncodedStrings();
		initConstants();
	}

	/**
	 * Four chars make one int, first char in the top byte: chars 0, 0, 1, 2 give 258. A trailing
	 * partial group is dropped.
	 */
	private static void initConstants() {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		final String encoded = PacketHandler2.encodedStrings;
		final int count = encoded.length() / 4;
		PacketHandler2.constants = new int[count];
		for (int i = 0; i < count; ++i) {
			PacketHandler2.constants[i] = (encoded.charAt(i * 4) << 24
				| encoded.charAt(i * 4 + 1) << 16
				| encoded.charAt(i * 4 + 2) << 8
				| encoded.charAt(i * 4 + 3));
		}
	}

	/**
	 * The two trailing input bytes are a big-endian 16-bit checksum, a rolling times-31 hash of
	 * the decoded bytes; if it does not match, or the UTF-8 conversion fails, the result is empty.
	 */
	private static String decodeString(final byte[] input) {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		final int length = input.length - 2;
		final byte[] output = new byte[length];
		final byte[] key = {};
		for (int i = 0; i < length; ++i) {
			output[i] = (byte)((((int)input[i] & 0xFF) ^ i * 13 & 0xFF ^ (int)key[i * 7 + 3 & 0xF] & 0xFF) - ((int)key[i & 0xF] & 0xFF) & 0xFF);
		}
		int checksum = 0;
		for (int j = 0; j < length; ++j) {
			checksum = checksum * 31 + ((int)output[j] & 0xFF) & 0xFFFF;
		}
		if (checksum != (((int)input[length] & 0xFF) << 8 | ((int)input[length + 1] & 0xFF))) {
			return "";
		}
		try {
			return new String(output, 0, length, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}
	}


	/**
	 * Repeated calls reuse the one instance but register it with Context again each time.
	 */
	public static void install() {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		if (PacketHandler2.instance == null) {
			PacketHandler2.instance = new PacketHandler2();
		}
		Context.getInstance().messageHandler = PacketHandler2.instance;
	}

	/**
	 * Wire order: int id, UTF name, byte item count with one short per item, shorts x and y, then
	 * bytes team and armor and shorts gold and score.
	 */
	public static Actor3 readEntity(final DataBuffer buf) throws IOException {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }

		final Actor3 entity = new Actor3();
		entity.id = buf.getInput().readInt();
		entity.setName(buf.getInput().readUTF());

		final byte itemCount = buf.getInput().readByte();

		for (int i = PacketHandler2.constants[1]; i < itemCount; ++i) {
			final ItemData item = new ItemData(buf.getInput().readShort());
			entity.addItem(item);
		}

		entity.targetX = buf.getInput().readShort();
		// Position and target start equal; both come from the one value read.
		entity.posX = entity.targetX;
		entity.targetY = buf.getInput().readShort();
		((Drawable) entity).posY = entity.targetY;
		entity.team = buf.getInput().readByte();
		// The difference from constants[2] is narrowed to a byte, so it wraps into -128..127: a
		// difference of 200 becomes -56.
		entity.armor = (short)(byte)(PacketHandler2.constants[2] - buf.getInput().readByte());
		entity.gold = buf.getInput().readShort();
		entity.score = buf.getInput().readShort();

		return entity;
	}

	/** A layer of decorations: a count, then x, y, image id and depth of each. */
	private static Vector readLayer(final DataInputStream in) throws IOException {
		final Vector layer = new Vector();
		// A zero or negative count yields an empty layer.
		final short count = in.readShort();
		for (int i = 0; i < count; ++i) {
			// Java evaluates these constructor arguments left to right, which keeps the reads in
			// wire order.
			final Point3 decoration = new Point3(in.readShort(), in.readShort(), in.readInt());
			decoration.height = in.readByte();
			layer.addElement(decoration);
		}
		return layer;
	}

	/** A unit's stats, in the order of HitBox's fields. */
	private static HitBox readStats(final DataInputStream in) throws IOException {
		final HitBox stats = new HitBox();
		stats.tileIndex = in.readShort();
		stats.hitLeft = in.readByte();
		stats.hitTop = in.readByte();
		stats.hitRight = in.readByte();
		stats.hitBottom = in.readByte();
		stats.spriteCol = in.readByte();
		stats.spriteRow = in.readByte();
		return stats;
	}

	private static void initEncodedStrings() {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		// logPrefix is decoded before encodedStrings; both must exist before initConstants runs.
		PacketHandler2.logPrefix = decodeString(new byte[]{});
		PacketHandler2.encodedStrings = decodeString(new byte[]{});
	}


	@Override
	public void onPacket(final DataBuffer buf) {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		try {
			final DataInputStream in = buf.getInput();
			// Each case reads its type's fields in the order they arrive; reading one field too
			// few or too many would misparse every later field of that packet.
			switch (buf.type) {
			case 51: {
				GameWorldScreen.getInstance().addUnit(PacketHandler2.readEntity(buf));
				break;
			}
			// Type 78 is accepted and ignored; its payload is not read.
			case 78: {
				break;
			}
			case 84: {
				final int actorId = buf.getInput().readInt();
				final short value = buf.getInput().readShort();
				GameScreen2.getInstance().toggleActor(actorId, value);
				break;
			}
			case 85: {
				final int actorId = buf.getInput().readInt();
				GameScreen2.getInstance().removeActor(actorId);
				break;
			}
			case 87: {
				final int id = buf.getInput().readInt();
				final byte team = buf.getInput().readByte();
				GameScreen2.getInstance();
				GameScreen2.spawnActor(id, team);
				break;
			}
			case 82: {
				final int id2 = buf.getInput().readInt();
				GameScreen2.getInstance().assignActor(id2);
				break;
			}
			case 91: {
				final int entityId = buf.getInput().readInt();
				final short animId = buf.getInput().readShort();
				final short dir = buf.getInput().readShort();
				final int flags = buf.getInput().readByte();
				final byte[][] frameData = new byte[flags][];
				// The count byte gives the number of frame blocks, each a short length followed by
				// that many bytes. A negative count throws at allocation and ends in the catch.
				for (int i = PacketHandler2.constants[1]; i < flags; ++i) {
					frameData[i] = new byte[buf.getInput().readShort()];
					buf.getInput().read(frameData[i]);
				}
				GameScreen2.getInstance().onFramesReceived(entityId, animId, dir, frameData);
				break;
			}
			case 93: {
				final int roomId = buf.getInput().readInt();
				final int roundTime = buf.getInput().readInt();
				GameWorldScreen.getInstance().startBattle(roomId, roundTime);
				break;
			}
			case 58: {
				final int srcActorId = buf.getInput().readInt();
				final int targetActorId = buf.getInput().readInt();
				final short damage = buf.getInput().readShort();
				String text = "";
				// The text is on the wire only when damage equals constants[0].
				if (damage == PacketHandler2.constants[0]) { text = buf.getInput().readUTF(); }
				final int eventType = buf.getInput().readInt();
				// This byte is read and discarded, then the bytes still unread are logged before
				// the three position ints.
				buf.getInput().readByte();
				System.out.println(new StringBuilder(PacketHandler2.logPrefix).append(buf.getInput().available()).toString());
				final int posX = buf.getInput().readInt();
				final int posY = buf.getInput().readInt();
				final int posZ = buf.getInput().readInt();
				GameWorldScreen.getInstance().onUnitEvent(srcActorId, targetActorId, damage, text, eventType, posX, posY, posZ);
				break;
			}
			case 59: {
				final int playerId = buf.getInput().readInt();
				final int entityId2 = buf.getInput().readInt();
				final short eventCode = buf.getInput().readShort();
				String param = "";
				int arg = PacketHandler2.constants[1];
				// Exactly one of a UTF parameter or a short argument follows, chosen by eventCode;
				// arg keeps constants[1] when the text is read.
				if (eventCode == PacketHandler2.constants[0]) { param = buf.getInput().readUTF(); }
				else { arg = (int)buf.getInput().readShort(); }
				// When Logger.filterEvent returns true the event is dropped and the world screen
				// never sees it.
				if (Logger.filterEvent(playerId, entityId2, eventCode, param)) { break; }
				GameWorldScreen.getInstance().onPlayerEvent(playerId, entityId2, eventCode, param, arg);
				break;
			}
			case 57: {
				final int actorId2 = buf.getInput().readInt();
				byte animType = buf.getInput().readByte();
				GameWorldScreen.getInstance();
				GameWorldScreen.setUnitState(actorId2, animType);
				break;
			}
			case 92: {
				// The assignment stores the boolean in GameWorldScreen.flagD; a ping interval
				// short follows only when it is true.
				if (GameWorldScreen.flagD = buf.getInput().readBoolean()) {
					GameMidlet.player.pingInterval = buf.getInput().readShort();
					break;
				}
				break;
			}
			case 60: {
				// A count byte, then that many signed bytes; the same array goes to
				// setChannelLoads and onRouteFound before the repaint.
				final int count2 = buf.getInput().readByte();
				final int[] data = new int[count2];
				for (int j = PacketHandler2.constants[1]; j < count2; ++j) {
					data[j] = (int)buf.getInput().readByte();
				}
				GameController3.setChannelLoads(data);
				GameWorldScreen.getInstance().onRouteFound(data);
				Game.repaintAll();
				break;
			}
			case 88: {
				final int npcId = buf.getInput().readInt();
				// shopId and dialogId arrive as bytes and are narrowed back to bytes for
				// openDialog, so the widening changes no value.
				final int shopId = buf.getInput().readByte();
				final short dialogId = (short)buf.getInput().readByte();
				final int questId = buf.getInput().readInt();
				final short action = buf.getInput().readShort();
				GameScreen2.getInstance().openDialog(npcId, (byte)shopId, (byte)dialogId, questId, action);
				break;
			}
			case 86: {
				final boolean success = buf.getInput().readBoolean();
				String errorMsg = "";
				// The error text is present only on failure; on success the current auto-play
				// restarts after onResult has run.
				if (!success) { errorMsg = buf.getInput().readUTF(); }
				GameScreen2.getInstance().onResult(success, errorMsg);
				if (success) { AutoPlayer.restartCurrent(); }
				break;
			}
			case 53: {
				final int animId2 = buf.getInput().readInt();
				GameWorldScreen.getInstance();
				GameWorldScreen.removeAnimation(animId2);
				break;
			}
			case 54: {
				// Context parses types 54 and 55 from buf itself.
				Context.handleRecord(buf);
				break;
			}
			case 55: {
				Context.handleSessionStart(buf);
				break;
			}
			case -68: {
				final byte pixel = buf.getInput().readByte();
				final int colorCount = buf.getInput().readInt();
				GameWorldScreen.getInstance().onSelectionMade(pixel, colorCount);
				break;
			}
			case -69: {
				// Type -69 carries no fields; it only shows the error message dialog.
				Game.showDialog(StringTable.errorMessage, new ShowMessageAction(this));
				break;
			}
			case MAP_ENTER: {
				// Arguments are read left to right: two bytes, two shorts, Context's list, then
				// two decoration layers.
				GameWorldScreen.getInstance().enterMap(in.readByte(), in.readByte(), in.readShort(), in.readShort(),
						Context.readList(buf), readLayer(in), readLayer(in));
				break;
			}
			case MAP_LOAD: {
				// Map data and the PNG are each an int length followed by that many bytes;
				// readFully blocks until all of them arrive or throws at end of stream.
				final byte[] data = new byte[in.readInt()];
				in.readFully(data);
				final byte mapId = in.readByte();
				final byte requiredMode = in.readByte();
				final byte width = in.readByte();
				final byte[] png = new byte[in.readInt()];
				in.readFully(png);
				final short[] types = new short[in.readShort()];
				for (int i = 0; i < types.length; ++i) {
					types[i] = in.readShort();
				}
				// An empty PNG passes a null image instead of decoding zero bytes.
				GameWorldScreen.loadMap(data, mapId, requiredMode, width, png.length == 0 ? null : MathUtil.createImage(png),
						types, readLayer(in), readLayer(in));
				break;
			}
			case ARENA_LOAD: {
				GameWorldScreen.getInstance().loadArena(in.readByte(), Context.readList(buf), readLayer(in), readLayer(in));
				break;
			}
			case UNIT_MOVE: {
				// Four ints, then a short, in argument order.
				GameWorldScreen.moveUnit(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readShort());
				break;
			}
			case UNIT_REMOVE: {
				GameWorldScreen.removeUnit(in.readInt());
				break;
			}
			case UNIT_CHAT: {
				GameWorldScreen.showChat(in.readInt(), in.readUTF());
				break;
			}
			case UNIT_DEFENCE: {
				GameWorldScreen.setUnitDefence(in.readInt(), in.readShort());
				break;
			}
			case UNIT_ITEM_TOGGLE: {
				GameWorldScreen.toggleUnitItem(in.readInt(), in.readShort());
				break;
			}
			case UNIT_ITEM_REMOVE: {
				GameWorldScreen.removeUnitItem(in.readInt(), in.readInt());
				break;
			}
			case PET_LEVEL: {
				GameWorldScreen.setPetLevel(in.readInt(), in.readByte());
				break;
			}
			case ITEM_RESULT: {
				GameWorldScreen.applyItemResult(in.readShort(), in.readInt());
				break;
			}
			case PURCHASE: {
				// A short, a UTF string, then three ints.
				GameWorldScreen.applyPurchase(in.readShort(), in.readUTF(), in.readInt(), in.readInt(), in.readInt());
				break;
			}
			case FLYING_ITEM: {
				GameWorldScreen.spawnFlyingItem(in.readByte(), in.readInt(), in.readShort(), in.readInt(), in.readShort(), in.readShort());
				break;
			}
			case UNIT_INFO: {
				final int unitId = in.readInt();
				final HitBox stats = readStats(in);
				// The partner record follows only when this boolean is true; the remaining fields
				// come after it in argument order.
				final Actor3 partner = in.readBoolean() ? PacketHandler2.readEntity(buf) : null;
				GameWorldScreen.getInstance().showUnitInfo(unitId, stats, partner, in.readUTF(), in.readShort(), in.readByte(),
						in.readByte(), in.readUTF(), in.readShort(), in.readUTF());
				break;
			}
			case REQUEST: {
				// A full entity record comes before the request text.
				GameWorldScreen.getInstance().showRequestDialog(PacketHandler2.readEntity(buf), in.readUTF());
				break;
			}
			case BATTLE_MODE: {
				GameWorldScreen.getInstance().startBattleMode(in.readByte());
				break;
			}
			case OPTIONS: {
				final int extra = in.readInt();
				final int n = in.readInt();
				final String caption = in.readUTF();
				final String[] options = new String[in.readByte()];
				for (int i = 0; i < options.length; ++i) {
					options[i] = in.readUTF();
				}
				// SettingsMenu gets the options first; when it returns true it has taken them, and
				// the world screen's menu is not shown.
				if (SettingsMenu.openSearchResult(extra, n, caption, options)) {
					break;
				}
				GameWorldScreen.getInstance().showOptions(extra, n, caption, options);
				break;
			}
			case DIALOG_LIST: {
				GameWorldScreen.getInstance().showText(in.readUTF(), in.readInt());
				break;
			}
			case ENTRIES: {
				final Vector entries = new Vector();
				final byte count = in.readByte();
				// Each entry is a UTF label and two ints, stored in speed and frame.
				for (int i = 0; i < count; ++i) {
					final Counter entry = new Counter();
					entry.label = in.readUTF();
					entry.speed = in.readInt();
					entry.frame = in.readInt();
					entries.addElement(entry);
				}
				GameWorldScreen.getInstance().showEntries(entries);
				break;
			}
			case SUMMARY: {
				// Reuses readStats, so the summary has the same layout as the stats in UNIT_INFO.
				GameWorldScreen.getInstance().showSummary(readStats(in));
				break;
			}
			case TEAM: {
				GameWorldScreen.selectTeam(in.readInt());
				break;
			}
			case EXIT: {
				GameWorldScreen.onExit(in.readBoolean(), in.readUTF());
				break;
			}
			case TILESET: {
				// A state byte, then an int-length PNG passed on as raw bytes.
				final byte stateCode = in.readByte();
				final byte[] png = new byte[in.readInt()];
				in.readFully(png);
				Game.world.setTilesetData(stateCode, png);
				break;
			}
			case WEATHER: {
				WorldMap.setWeather(in.readByte());
				break;
			}
			case WARP: {
				// Two bytes, then two ints.
				WorldMap.enterWarp(in.readByte(), in.readByte(), in.readInt(), in.readInt());
				break;
			}
			case MAP_SPRITES: {
				final Vector sprites = new Vector();
				final short count = in.readShort();
				for (int i = 0; i < count; ++i) {
					// Each sprite is three bytes, then two shorts, in constructor order.
					sprites.addElement(new MapSprite(in.readByte(), in.readByte(), in.readByte(), in.readShort(), in.readShort()));
				}
				ItemStore.setEntries(sprites);
				break;
			}
			case SPIN_RESULT: {
				final int actorId = in.readInt();
				final int delay = in.readInt();
				final Vector rewards = new Vector();
				final byte count = in.readByte();
				for (int i = 0; i < count; ++i) {
					// Each reward is a kind byte, a flags short and UTF text, then three ints for
					// cell height, cell width and index.
					final KeyCell reward = new KeyCell();
					reward.kind = in.readByte();
					reward.flags = in.readShort();
					reward.text = in.readUTF();
					reward.cellHeight = in.readInt();
					reward.cellWidth = in.readInt();
					reward.index = in.readInt();
					rewards.addElement(reward);
				}
				RingScreen.getInstance().onSpinResult(actorId, delay, rewards);
				break;
			}
			case HOME_RESULT: {
				TileMapScreen.getInstance().handleResult(in.readByte(), in.readUTF(), in.readUTF(), in.readUTF());
				break;
			}
			case SHOP_ITEMS: {
				final Vector items = new Vector();
				final short count = in.readShort();
				for (int i = 0; i < count; ++i) {
					final ItemInfo item = new ItemInfo();
					item.cost = in.readShort();
					item.label = in.readUTF();
					item.price = in.readInt();
					item.rarity = in.readByte();
					items.addElement(item);
				}
				// The whole list is replaced, not merged, so a packet with a count of zero clears
				// the shop.
				GameWorldScreen.shopItems = items;
				break;
			}
			case EVENTS: {
				final Vector events = new Vector();
				final byte count = in.readByte();
				for (int i = 0; i < count; ++i) {
					final Counter event = new Counter();
					event.kind = in.readByte();
					event.text = in.readUTF();
					event.speed = in.readInt();
					event.frame = in.readInt();
					events.addElement(event);
				}
				// Replaces the pending events; each one is a kind byte, UTF text and two ints.
				GameWorldScreen.pendingEvents = events;
				break;
			}
			case BUILD_QUEUE: {
				final Vector rows = new Vector();
				final byte count = in.readByte();
				for (int i = 0; i < count; ++i) {
					final Counter row = new Counter();
					row.text = in.readUTF();
					row.frame = in.readInt();
					rows.addElement(row);
				}
				// Replaces the build queue; each row is UTF text and one int.
				GameWorldScreen.buildQueue = rows;
				break;
			}
			case MAP_EFFECT: {
				final GameTable emitter = new GameTable();
				emitter.effectId = in.readShort();
				emitter.layer = in.readByte();
				emitter.ownerId = in.readInt();
				emitter.interval = in.readShort();
				emitter.pattern = in.readByte();
				emitter.originX = in.readShort();
				emitter.originY = in.readShort();
				emitter.radius = in.readShort();
				// The offset count byte sizes both arrays; the pairs arrive interleaved, x then y
				// for each offset.
				emitter.offsetsX = new short[in.readByte()];
				emitter.offsetsY = new short[emitter.offsetsX.length];
				for (int i = 0; i < emitter.offsetsX.length; ++i) {
					emitter.offsetsX[i] = in.readShort();
					emitter.offsetsY[i] = in.readShort();
				}
				emitter.maxCount = in.readShort();
				// The list is created on first use; emitters are appended, so this packet adds to
				// it rather than replacing it.
				if (WorldMap.topEffectList == null) {
					WorldMap.topEffectList = new Vector();
				}
				WorldMap.topEffectList.addElement(emitter);
				break;
			}
			case FLYING_ITEM_TARGET: {
				GameWorldScreen.updateFlyingItem(in.readInt(), in.readInt());
				break;
			}
			case LOOK_RESULT: {
				PlayScreen.finish(in.readBoolean());
				break;
			}
			}
		}
		catch (Exception e) {
			// Errors are printed and swallowed, so the listener keeps receiving later packets.
			e.printStackTrace();
		}
	}
}

package unnamed;

import java.io.IOException;

import main.GameMidlet;

// Handles incoming game packets
public final class PacketHandler2 extends PacketBase implements PacketListener {
	public static PacketHandler2 instance;


	private static int[] constants;
	private static String encodedStrings;
	private static String logPrefix;
	private static int guard;

	static {
		initEncodedStrings();
		initConstants();
	}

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


	public static void install() {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		if (PacketHandler2.instance == null) {
			PacketHandler2.instance = new PacketHandler2();
		}
		Context.getInstance().messageHandler = PacketHandler2.instance;
	}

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
		entity.posX = entity.targetX;
		entity.targetY = buf.getInput().readShort();
		((Drawable) entity).posY = entity.targetY;
		entity.team = buf.getInput().readByte();
		entity.armor = (short)(byte)(PacketHandler2.constants[2] - buf.getInput().readByte());
		entity.gold = buf.getInput().readShort();
		entity.score = buf.getInput().readShort();

		return entity;
	}

	private static void initEncodedStrings() {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		PacketHandler2.logPrefix = decodeString(new byte[]{});
		PacketHandler2.encodedStrings = decodeString(new byte[]{});
	}


	@Override
	public void onPacket(final DataBuffer buf) {
		if (PacketHandler2.guard != PacketHandler2.guard) { final int unused = PacketHandler2.guard; }
		try {
			switch (buf.type) {
			case 51: {
				GameWorldScreen.getInstance().addUnit(PacketHandler2.readEntity(buf));
				break;
			}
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
				for (int i = PacketHandler2.constants[1]; i < flags; ++i) {
					frameData[i] = new byte[buf.getInput().readShort()];
					buf.getInput().read(frameData[i]);
				}
				GameScreen2.getInstance().onFramesReceived(entityId, animId, (short)dir, frameData);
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
				if (damage == PacketHandler2.constants[0]) { text = buf.getInput().readUTF(); }
				final int eventType = buf.getInput().readInt();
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
				if (eventCode == PacketHandler2.constants[0]) { param = buf.getInput().readUTF(); }
				else { arg = (int)buf.getInput().readShort(); }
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
				if (GameWorldScreen.flagD = buf.getInput().readBoolean()) {
					GameMidlet.player.pingInterval = buf.getInput().readShort();
					break;
				}
				break;
			}
			case 60: {
				final int count2 = buf.getInput().readByte();
				final int[] data = new int[count2];
				for (int j = PacketHandler2.constants[1]; j < count2; ++j) {
					data[j] = (int)buf.getInput().readByte();
				}
				GameController3.setHighScores(data);
				GameWorldScreen.getInstance().onRouteFound(data);
				Game.repaintAll();
				break;
			}
			case 88: {
				final int npcId = buf.getInput().readInt();
				final int shopId = buf.getInput().readByte();
				final short dialogId = (short)buf.getInput().readByte();
				final int questId = buf.getInput().readInt();
				final short action = buf.getInput().readShort();
				GameScreen2.getInstance().openDialog(npcId, (byte)shopId, (byte)dialogId, (int)questId, action);
				break;
			}
			case 86: {
				final boolean success = buf.getInput().readBoolean();
				String errorMsg = "";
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
				Game.showDialog(StringTable.errorMessage, new ShowMessageAction(this));
				break;
			}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Turns incoming packets into battle UI updates by switching on packet.type. Type 8 builds a popup
 * menu, 9 shows a chat bubble, 10 fills a StatsPanel as the pending result, 1 opens a battle in
 * one of three layouts, 2 shows racer info, and 5 updates one racer's score and the camera. Each
 * case reads from packet.getInput() in a fixed order that must match the sender's layout. Unknown
 * types are ignored, and any exception, such as a packet that ends early, is printed and the rest
 * of the packet dropped.
 */
package unnamed;

public final class PacketHandler3 implements PacketListener {
	// Always equal to itself, so the guards that compare it never run.
	private static int opaqueGuard;

	private static String numberPoolSource;

	private static int[] numberPool;

	public static PacketHandler3 instance;

	private static void initStrings()
	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		numberPoolSource = decodeString(new byte[]{});
	}

	// Decodes a string blob; its last two bytes hold a 16-bit checksum of the decoded text.
	private static String decodeString(byte[] data)
	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		int length = data.length - 2;
		byte[] decoded = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; i++) {
			decoded[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		int checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum = checksum * 31 + (decoded[i] & 0xff) & 0xffff;
		}
		if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(decoded, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// Packs every four chars of the pool string into one int.
	private static void initNumberPool()
	{
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}
		String pool = numberPoolSource;
		int count = pool.length() / 4;
		numberPool = new int[count];
		for (int i = 0; i < count; i++) {
			numberPool[i] = pool.charAt(i * 4) << 24 | pool.charAt(i * 4 + 1) << 16 | pool.charAt(i * 4 + 2) << 8
					| pool.charAt(i * 4 + 3);
		}
	}

	@Override
	public final void onPacket(DataBuffer packet) {
		if (opaqueGuard != opaqueGuard) {
			int guard = opaqueGuard;
		}

		try {
			switch (packet.type) {
				case 8 :
					byte count;
					// Count is a signed byte; a negative value makes the array allocation throw,
					// which the outer catch prints.
					short[] ids = new short[count = packet.getInput()
						.readByte()];
					String[] labels = new String[count];
					// Each entry is an id short followed by a UTF label; slots below numberPool[1]
					// keep their defaults.
					for (int i = numberPool[1]; i < count; ++i) {
						ids[i] = packet.getInput().readShort();
						labels[i] = packet.getInput().readUTF();
					}

					// An empty list opens no menu and only repaints.
					if (count > 0) {
						Game.popup = new ScrollableMenu(this, ids, labels);
					} else {
						Game.repaintAll();
					}

					return;
				case 9 :
					String text = packet.getInput().readUTF();
					BattleScreen.getInstance().showChatBubble(text);
					break;
				case 10 :
					BattleScreen.getInstance().pendingResult = new StatsPanel();
					// Owner byte first, then the title.
					BattleScreen.getInstance().pendingResult.owner = packet.getInput()
						.readByte();
					BattleScreen.getInstance().pendingResult.title = packet
						.getInput().readUTF();
					BattleScreen.getInstance();
					// This byte is read and not stored, which keeps the four ints that follow
					// aligned.
					packet.getInput().readByte();
					BattleScreen.getInstance().pendingResult.firstValue = packet
						.getInput().readInt();
					BattleScreen.getInstance().pendingResult.secondValue = packet
						.getInput().readInt();
					BattleScreen.getInstance().pendingResult.thirdValue = packet
						.getInput().readInt();
					BattleScreen.getInstance().pendingResult.fourthValue = packet
						.getInput().readInt();
					return;
				case 1 :
					// A leading 0 selects new actors without step lists; otherwise a boolean picks
					// between updating existing racers (true) and new actors with step lists
					// (false).
					if (packet.getInput().readByte() == 0) {
						// The actor count comes from numberPool[0], not from the packet, so the
						// sender must send exactly that many records.
						SpriteActor[] actors = new SpriteActor[numberPool[0]];

						for (int i = numberPool[1]; i < numberPool[0]; ++i) {
							actors[i] = new SpriteActor(this);
							actors[i].score = numberPool[1];
							actors[i].kind = packet.getInput().readByte();
							actors[i].spareFlag = packet.getInput().readByte();
							actors[i].spriteId = packet.getInput().readShort();
							actors[i].spawnDelay = packet.getInput().readShort();
						}

						short battleId = packet.getInput().readShort();
						BattleScreen.getInstance().open(actors, battleId,
							numberPool[1] != 0 ? true : false,
							numberPool[2] != 0 ? true : false);
					} else if (packet.getInput().readBoolean()) {
						// Writes into BattleScreen's existing racers, so that array must already
						// hold at least numberPool[0] entries.
						for (int i = numberPool[1]; i < numberPool[0]; ++i) {
							byte stepCount = packet.getInput().readByte();
							BattleScreen.getInstance().racers[i].holdTimes = new short[stepCount];
							BattleScreen.getInstance().racers[i].moveSteps = new short[stepCount];

							// Hold times and move steps arrive interleaved, one pair per step.
							for (int j = numberPool[1]; j < stepCount; ++j) {
								BattleScreen.getInstance().racers[i].holdTimes[j] = packet
									.getInput().readShort();
								BattleScreen.getInstance().racers[i].moveSteps[j] = packet
									.getInput().readShort();
								BattleScreen.getInstance();
							}
						}

						short battleId = packet.getInput().readShort();
						BattleScreen.getInstance().countdown = packet.getInput()
							.readShort();
						// The countdown is stamped with its arrival time, so it runs from when
						// this packet was handled.
						BattleScreen.getInstance().lastCountdownTick = System
							.currentTimeMillis();
						// Passes null in place of actors because the racers were updated in place
						// above.
						BattleScreen.getInstance().open((SpriteActor[]) null,
							battleId, numberPool[2] != 0 ? true : false,
							numberPool[1] != 0 ? true : false);
					} else {
						SpriteActor[] actors = new SpriteActor[numberPool[0]];

						for (int i = numberPool[1]; i < numberPool[0]; ++i) {
							actors[i] = new SpriteActor(this);
							actors[i].score = numberPool[1];
							actors[i].kind = packet.getInput().readByte();
							actors[i].spriteId = packet.getInput().readShort();
							// In this layout each actor carries its own step count and step pairs
							// right after its sprite id.
							byte stepCount = packet.getInput().readByte();
							actors[i].holdTimes = new short[stepCount];
							actors[i].moveSteps = new short[stepCount];

							for (int j = numberPool[1]; j < stepCount; ++j) {
								actors[i].holdTimes[j] = packet.getInput()
									.readShort();
								actors[i].moveSteps[j] = packet.getInput()
									.readShort();
							}
						}

						short battleId = packet.getInput().readShort();
						BattleScreen.getInstance().countdown = packet.getInput()
							.readShort();
						BattleScreen.getInstance().lastCountdownTick = System
							.currentTimeMillis();
						BattleScreen.getInstance().open(actors, battleId,
							numberPool[1] != 0 ? true : false,
							numberPool[1] != 0 ? true : false);
					}
					return;
				case 2 :
					short targetId = packet.getInput().readShort();
					String title = packet.getInput().readUTF();
					short amount = packet.getInput().readShort();
					// The kind arrives as a single byte and is narrowed back to a byte for
					// showRacerInfo.
					short kind = (short) packet.getInput().readByte();
					byte side = packet.getInput().readByte();
					byte slot = packet.getInput().readByte();
					BattleScreen.getInstance().showRacerInfo(targetId, title,
						amount, (byte) kind, side, slot);
					return;
				case 5 :
					byte unitKind = packet.getInput().readByte();

					int unitScore = packet.getInput().readInt();
					// Only the first racer whose kind matches is updated and made the camera
					// target; with no match the loop changes nothing and only the repaint runs.
					for (int i = numberPool[1]; i < BattleScreen
						.getInstance().racers.length; ++i) {
						if (unitKind == BattleScreen.getInstance().racers[i].kind) {
							BattleScreen.getInstance().racers[i].score =
								unitScore;
							BattleScreen.getInstance().cameraIndex = (byte) i;
							break;
						}
					}

					Game.repaintAll();
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static {
		// initStrings must run first, because initNumberPool reads the numberPoolSource it sets.
		initStrings();
		initNumberPool();
	}
}

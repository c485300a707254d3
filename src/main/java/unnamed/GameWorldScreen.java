package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class GameWorldScreen extends GameScreen3 implements TextSink {

	public static int targetLevel;
	private MenuItem infoPanel;
	public static byte lastStatus;
	public static byte currentLevel;
	private static String mapFileSuffix;
	private static int[] constants;
	public static boolean dirty;
	private static String actionSeparator;
	private static String aiStageLog;
	public static int pathStartId;
	public static Vector animations;
	public static byte mode;
	public static int previousScene;
	private static String encodedTable;
	private static String groupName5;
	public static int pendingMode;
	private static String duelStartLog;
	public static Vector shopItems;
	private byte turnTimer;
	private static String groupName3;
	public static String title;
	public static Vector pathNodes;
	private static String battleTypeLog;
	public static Actor3 selectedUnit;
	private static String duelSetupLog;
	public static Vector buildQueue;
	private int messageTimer;
	public static Vector pendingEvents;
	public static boolean paused;
	private static String categoryLog;
	public static Actor3 hoveredUnit;
	public static byte toMode;
	private static String widthSample;
	private int messageDelay;
	private MenuItem defaultCommand;
	private static String resultLog;
	public static byte uiState;
	public boolean pendingRefresh;
	private MenuItem helpCommand;
	public static int toCellId;
	private static String duelStageLog;
	private static String chatPrefix;
	private static String groupName4;
	private byte aiStage = (byte) constants[0];
	private Vector messages;
	static byte[] tileFlags;
	public static Image tileImage;
	private static String groupName6;
	private static String itemActionLabel;
	public static boolean flagD;
	public static boolean pendingAction;
	public static Image barImage;
	private static String groupName1;
	public static int targetSlot;
	public static boolean inputLocked;
	public static GameWorldScreen instance;
	private static String chatMarker;
	private static String groupName2;
	public static byte battleType;
	private static String duelStateLog;
	public static short[] tileTypes;
	public MenuItem selectCommand;
	public MenuItem backCommand;

	static {
		initStrings();
		decodeConstants();
		battleType = (byte) constants[4];
		uiState = (byte) constants[4];
		animations = new Vector();
		pendingMode = constants[4];
		dirty = constants[0] != 0;
		flagD = constants[0] != 0;
		inputLocked = constants[0] != 0;
		paused = constants[0] != 0;
		targetSlot = constants[4];
		byte[] flags = new byte[constants[9]];
		flags[constants[0]] = (byte) constants[24];
		flags[constants[2]] = (byte) constants[9];
		flags[constants[3]] = (byte) constants[15];
		flags[constants[15]] = (byte) constants[11];
		tileFlags = flags;
		pendingAction = constants[0] != 0;
		targetLevel = constants[4];
		previousScene = constants[4];
	}

	public GameWorldScreen() {
		turnTimer = (byte) constants[4];
		messages = new Vector();
		messageDelay = constants[5];
		pendingRefresh = constants[2] != 0;
		onShow();
	}

	public final void setMapData(Vector items) {
		GameMidlet.tradeItems = items;
		if (CarouselMenu.getInstance().musicEnabled) {
			CarouselMenu.getInstance();
			CarouselMenu.refresh();
			return;
		}
		showInventory();
	}

	private static void initStrings() {
		aiStageLog = decodeString(new byte[]{});
		duelStartLog = decodeString(new byte[]{});
		battleTypeLog = decodeString(new byte[]{});
		chatMarker = decodeString(new byte[]{});
		chatPrefix = decodeString(new byte[]{});
		resultLog = decodeString(new byte[]{});
		actionSeparator = decodeString(new byte[]{});
		widthSample = decodeString(new byte[]{});
		itemActionLabel = decodeString(new byte[]{});
		groupName1 = decodeString(new byte[]{});
		groupName2 = decodeString(new byte[]{});
		groupName3 = decodeString(new byte[]{});
		groupName4 = decodeString(new byte[]{});
		groupName5 = decodeString(new byte[]{});
		groupName6 = decodeString(new byte[]{});
		mapFileSuffix = decodeString(new byte[]{});
		categoryLog = decodeString(new byte[]{});
		duelSetupLog = decodeString(new byte[]{});
		duelStateLog = decodeString(new byte[]{});
		duelStageLog = decodeString(new byte[]{});
		encodedTable = decodeString(new byte[]{
				41, 84, 30, -20, -54, -41, 86, 58, -52, 98, -56, -56, 9, 91, -54, -36,
				-66, -59, -85, 125, 57, 68, -59, 26, -100, 82, 24, 93, -7, -117, -6, -110,
				-119, -12, -66, -24, 42, 119, -10, -98, -84, 2, 104, 21, -87, -69, 42, 97,
				89, 36, -114, 87, -59, 106, 100, 37, 124, -79, 123, 122, -40, 40, 25, 108,
				5, 20, 94, -84, 72, -3, -106, -23, 12, -95, -120, -119, 73, 97, -51, 89,
				126, 5, 107, -67, 121, 0, 70, 25, -36, -47, 64, -39, 57, 75, 95, -54,
				-55, -76, 10, -52, -22, -73, 35, 73, -20, 66, 50, 41, -23, 123, 0, -70,
				-103, -28, -64, 28, 26, 103, -110, 121, -68, 50, 106, 121, -39, -85, 10, 106,
				-87, -44, 97, 108, 74, 87, -49, -87, 76, -30, 35, 73, -119, -37, -90, 90,
				121, 4, -108, -7, -67, 56, 73, -106, -45, -111, 93, -103, 121, 11, 76, 10,
				9, 116, -58, -116, -86, -9, 3, 70, -29, -63, 43, 42, 104, -8, -24, -6,
				-39, -92, 2, -36, -38, -89, 72, 57, -4, 114, 64, 57, 25, 107, -53, -86,
				-23, -108, 62, 44, 10, -105, 125, 105, -116, 96, -61, -54, 101, -101, 76, 28,
				-2, -95, -21, 38, 58, 71, -78, 86, 92, 18, 88, 60, -71, -53, 58, -112,
				73, 52, 126, 127, 106, 55, -75, 53, 108, -62, -88, -53, 105, -5, 106, -1,
				25, 100, 75, 73, -102, -25, 102, -64, 60, -78, -8, -78, 89, 43, -102, 36,
				41, 84, 30, 4, -54, -41, 86, -64, -52, 98, -47, 11, -92, 91, -54, -61,
				-65, -48, -18, 60, -5, -45, 6, 89, -99, -92, 24, 25, -10, 73, 87, -118,
				-119, 3, -8, 94, -74, -95});
	}

	protected static void showStartScreen() {
		Ui.getInstance().show(Game.currentScreen);
	}

	public final void showText(String text, int mask) {
		Vector matches = new Vector();
		for (int i = constants[0]; i < ItemStore.records.size(); i++) {
			ItemRecord record;
			if ((record = (ItemRecord) ItemStore.records.elementAt(i)).group == mask) {
				matches.addElement(record);
			}
		}
		Vector entries = new Vector();
		for (int i = constants[0]; i < matches.size(); i++) {
			ItemRecord record = (ItemRecord) matches.elementAt(i);
			entries.addElement(new PartyPanel(this, StringTable.useLabel, new HandleSendTask(this, record), record, i));
		}
		Behavior.getInstance().show();
		Behavior layout = Behavior.getInstance();
		String[] titles = new String[constants[2]];
		titles[constants[0]] = text;
		Vector[] pages = new Vector[constants[2]];
		pages[constants[0]] = entries;
		layout.setPages(titles, pages, null);
	}

	private static void showDelta(int before, int after) {
		if (before != after) {
			Game.showFloatingText((after - before > 0 ? "+" : "") + (after - before), GameMidlet.player.x,
					GameMidlet.player.y - constants[40], constants[4], constants[0], constants[4]);
		}
	}

	public final void showOptions(int extra, int n, String caption, String[] options) {
		Vector items = new Vector();
		for (int i = constants[0]; i < options.length; i++) {
			items.addElement(new MenuItem(options[i], new OptionSelectAction(this, extra, n, i)));
		}
		Game.showMenu(caption, items);
	}

	@Override
	public final void onHide() {
		Game.mapView.tick();
		if (Game.popupLevel == 0 && WorldMap.selected != null) {
			if (hoveredUnit != null && ((Drawable) WorldMap.selected).kind != constants[11]
					&& hoveredUnit.id > constants[12]) {
				rightCommand = helpCommand;
			} else {
				rightCommand = null;
			}
			centerCommand = WorldMap.targetCommand;
			if (((Drawable) WorldMap.selected).kind == 0) {
				((MenuItem) centerCommand).text = ((Sprite) WorldMap.selected).name;
				if (((MenuItem) centerCommand).text.length() > constants[6]) {
					((MenuItem) centerCommand).text = ((MenuItem) centerCommand).text.substring(constants[0], constants[6]) + "..";
				}
			}
		}
		if (WorldMap.selected == null && centerCommand == WorldMap.targetCommand) {
			centerCommand = null;
			rightCommand = null;
		}
		// scripted duel: the referee announces, both fighters walk in, then the fight starts
		if (inputLocked) {
			if (aiStage == constants[2] && Game.controlMode == constants[4]) {
				System.out.println(new StringBuilder(aiStageLog).append(aiStage).toString());
				aiStage = (byte) constants[3];
				Actor3 referee = WorldMap.findUnit(constants[13]);
				Sprite challenger = WorldMap.findUnit(pathStartId);
				Sprite opponent = WorldMap.findUnit(toCellId);
				if (challenger != null && opponent != null) {
					Camera.getInstance().target = referee;
					System.out.println(duelStartLog);
					referee.say(constants[14], StringTable.duelIntro[constants[0]] + challenger.name
							+ StringTable.duelIntro[constants[2]] + opponent.name + StringTable.duelIntro[constants[3]],
							(byte) constants[2]);
				} else {
					cancelDuel();
				}
			}
			if (aiStage == constants[3] && Game.frameCount % constants[9] == constants[3]
					&& WorldMap.findUnit(constants[13]).bubble == null) {
				aiStage = (byte) constants[15];
				Actor3 challenger = WorldMap.findUnit(pathStartId);
				Actor3 opponent = WorldMap.findUnit(toCellId);
				if (challenger != null && opponent != null) {
					opponent.targetX = constants[16] * WorldMap.tileSize - WorldMap.tileSize;
					opponent.state = constants[17];
					challenger.targetX = constants[16] * WorldMap.tileSize - (WorldMap.tileSize << constants[2]);
					challenger.state = constants[17];
					Camera.getInstance().target = challenger;
				} else {
					cancelDuel();
				}
			}
			if (aiStage == constants[15]) {
				Actor3 challenger = WorldMap.findUnit(pathStartId);
				Actor3 opponent = WorldMap.findUnit(toCellId);
				if (challenger != null && opponent != null && challenger.state == 0 && opponent.state == 0) {
					aiStage = (byte) constants[9];
					Actor3 referee = WorldMap.findUnit(constants[13]);
					Camera.getInstance().target = referee;
					referee.say(constants[18], StringTable.duelRules[constants[0]] + challenger.name
							+ StringTable.duelIntro[constants[2]] + opponent.name, (byte) constants[2]);
					referee.say(constants[18], StringTable.duelRules[constants[2]], (byte) constants[2]);
					referee.say(constants[14], StringTable.duelRules[constants[3]], (byte) constants[2]);
					referee.say(constants[7], StringTable.duelRules[constants[15]], (byte) constants[2]);
				}
			}
			if (aiStage == constants[9]) {
				Sprite challenger = WorldMap.findUnit(pathStartId);
				Sprite opponent = WorldMap.findUnit(toCellId);
				challenger.pose = constants[9];
				opponent.pose = constants[9];
				Sprite referee;
				if ((referee = WorldMap.findUnit(constants[13])).bubble == null && referee.pendingSpeech.size() == 0) {
					if (pathStartId == GameMidlet.player.id) {
						PacketSender.getInstance().sendUnitAction(toCellId, constants[19]);
					}
					turnTimer = (byte) constants[0];
					aiStage = (byte) constants[11];
				}
			}
		}
		if (aiStage == constants[11] && turnTimer >= 0) {
			turnTimer += constants[2];
			if (turnTimer > constants[20]) {
				if (turnTimer == constants[21]) {
					ParticleSystem effect = new ParticleSystem(constants[3], constants[0]);
					Game.effects.addElement(effect);
					Camera.getInstance().target = GameMidlet.player;
					GameMidlet.player.pose = constants[9];
				}
				if (GameMidlet.player.id != pathStartId) {
					inputLocked = constants[0] != 0;
					turnTimer = (byte) constants[4];
				}
				if (GameMidlet.player.state == 0 && GameMidlet.player.id == pathStartId) {
					inputLocked = constants[0] != 0;
					Sprite challenger = WorldMap.findUnit(pathStartId);
					Sprite opponent = WorldMap.findUnit(toCellId);
					if (challenger != null && opponent != null) {
						challenger.pose = constants[9];
						opponent.pose = constants[9];
					}
					aiStage = (byte) constants[22];
					turnTimer = (byte) constants[4];
					PacketSender.getInstance().sendUnitAction(toCellId, constants[23]);
				}
			}
		}
		if (rightCommand == null && Game.popupLevel == 0 && Game.tutorial == null) {
			rightCommand = selectCommand;
		} else if (Game.tutorial != null) {
			rightCommand = null;
		}
		if (animations.size() > 0) {
			for (int i = constants[0]; i < animations.size(); i++) {
				((Actor) animations.elementAt(i)).update();
			}
		}
		if (messageTimer > 0) {
			messageTimer -= constants[2];
			if (messageTimer == 0) {
				if (messages.size() > 0) {
					messages.removeElementAt(constants[0]);
				}
				if (messages.size() > 0) {
					messageTimer = messageDelay;
				}
			}
		}
		ColorsTimer.tick(System.currentTimeMillis());
	}

	public final void showSummary(Dialog summary) {
		Vector entries;
		(entries = new Vector()).addElement(buildSummaryEntry(summary));
		Behavior.getInstance().showHeader = constants[2] != 0;
		Behavior layout = Behavior.getInstance();
		String[] titles = new String[constants[2]];
		titles[constants[0]] = StringTable.infoTitle;
		layout.setPages(titles, new Vector[constants[2]], entries);
		if (Game.currentScreen != Behavior.getInstance()) {
			Behavior.getInstance().show();
		}
	}

	private void applyUnitSelection(Actor3 unit, int screenRef) {
		copyToPreview(unit);
		byte[] catTypes = null;
		byte[] filter = new byte[constants[3]];
		if (battleType == constants[15]) {
			filter[constants[0]] = (byte) constants[15];
			filter[constants[2]] = (byte) constants[6];
		}
		System.out.println(new StringBuilder(categoryLog).append(battleType).toString());
		Vector[] categories;
		String[] headers;
		byte[] counts;
		switch (battleType) {
			case 1:
			case 6: {
				byte[] types = new byte[constants[3]];
				types[constants[0]] = (byte) constants[24];
				types[constants[2]] = (byte) constants[20];
				catTypes = types;
				(categories = new Vector[constants[3]])[constants[0]] = new Vector();
				categories[constants[2]] = new Vector();
				(headers = new String[constants[3]])[constants[0]] = StringTable.firstSkillTab;
				headers[constants[2]] = StringTable.secondSkillTab;
				filter[constants[0]] = (byte) constants[2];
				filter[constants[2]] = (byte) constants[22];
				counts = new byte[constants[3]];
				break;
			}
			case 2:
			case 7: {
				byte[] types = new byte[constants[3]];
				types[constants[0]] = (byte) constants[40];
				types[constants[2]] = (byte) constants[34];
				catTypes = types;
				(categories = new Vector[constants[3]])[constants[0]] = new Vector();
				categories[constants[2]] = new Vector();
				(headers = new String[constants[3]])[constants[0]] = StringTable.firstMagicTab;
				headers[constants[2]] = StringTable.secondMagicTab;
				counts = new byte[constants[3]];
				filter[constants[0]] = (byte) constants[3];
				filter[constants[2]] = (byte) constants[10];
				break;
			}
			default:
				(categories = new Vector[constants[2]])[constants[0]] = new Vector();
				(headers = new String[constants[2]])[constants[0]] = StringTable.skillsTab;
				counts = new byte[constants[2]];
				break;
		}
		for (int i = constants[0]; i < ItemStore.items.length; i++) {
			if (ItemStore.items[i].parent != constants[37]) {
				SpriteBase item;
				byte requiredClass;
				if ((item = ItemStore.items[i]).parent >= 0) {
					requiredClass = ((TileMapLayer) ItemStore.items[item.parent]).requiredClass;
				} else {
					requiredClass = ((TileMapLayer) item).requiredClass;
				}
				if (item != null && (item.prices[constants[0]] > 0 || item.prices[constants[2]] > 0)
						&& (unit.unitClass == requiredClass || requiredClass == 0)
						&& (filter[constants[0]] == item.category || filter[constants[2]] == item.category)
						&& item.parent > constants[37]) {
					if (catTypes == null) {
						byte index = counts[constants[0]];
						categories[constants[0]].addElement(new UnitInfoPanel(this, StringTable.selectLabel, new BuildRemovableList(this, item), item, index));
						counts[constants[0]] += constants[2];
					} else {
						for (int k = constants[0]; k < categories.length; k++) {
							if (catTypes[k] == item.type) {
								byte index = counts[k];
								categories[k].addElement(new UnitDetailPanel(this, StringTable.selectLabel, new BuildRemovableList2(this, item), item, index));
								counts[k] += constants[2];
							}
						}
					}
				}
			}
		}
		Behavior.getInstance().show();
		Behavior.tabbed = constants[2] != 0;
		Behavior.getInstance().setPages(headers, categories, null);
		Behavior.returnScreen = screenRef;
		Behavior.getInstance().restoreSelection();
		Game.repaintAll();
		if (WorldMap.mapId == constants[54] && Game.tutorialEnabled) {
			(Game.tutorial = new GameScreen4()).startLayoutGuide(Behavior.instance);
		}
	}

	public final void startBattle(int challengerId, int opponentId) {
		if (Game.currentScreen == Behavior.instance) {
			Behavior.getInstance().close();
		}
		System.out.println(duelSetupLog);
		Game.controlMode = constants[2];
		pathStartId = challengerId;
		toCellId = opponentId;
		inputLocked = constants[2] != 0;
		aiStage = (byte) constants[0];
		for (int i = constants[0]; i < pathNodes.size() - constants[2]; i++) {
			Point3 node = (Point3) pathNodes.elementAt(i);
			for (int j = i + constants[2]; j < pathNodes.size(); j++) {
				Point3 other = (Point3) pathNodes.elementAt(j);
				if (node.order > other.order) {
					pathNodes.setElementAt(other, i);
					pathNodes.setElementAt(node, j);
					node = other;
				}
			}
		}
		for (int i = constants[0]; i < WorldMap.objects.size() - constants[2]; i++) {
			Drawable first;
			if ((first = (Drawable) WorldMap.objects.elementAt(i)).kind == 0) {
				for (int j = i + constants[2]; j < WorldMap.objects.size(); j++) {
					Drawable second;
					if ((second = (Drawable) WorldMap.objects.elementAt(j)).kind == 0 && ((Actor3) first).id > ((Actor3) second).id) {
						WorldMap.objects.setElementAt(second, i);
						WorldMap.objects.setElementAt(first, j);
						first = second;
					}
				}
			}
		}
		for (int i = constants[0]; i < WorldMap.objects.size(); i++) {
			Drawable object;
			if ((object = (Drawable) WorldMap.objects.elementAt(i)).kind == 0) {
				Actor3 unit;
				(unit = (Actor3) object).path.removeAllElements();
				if (unit.id == opponentId) {
					unit.x = unit.targetX = constants[0];
					unit.y = unit.targetY = constants[6] * WorldMap.tileSize + WorldMap.tileSize / constants[3] - WorldMap.tileSize / constants[3];
					unit.pose = constants[3];
					aiStage = (byte) constants[2];
					unit.setPart(constants[59], constants[20]);
					unit.setPart(constants[60], constants[24]);
					unit.setPart(constants[61], constants[5]);
					unit.setPart(constants[62], constants[48]);
					unit.updateLook();
				} else if (unit.id == challengerId) {
					unit.x = unit.targetX = constants[0];
					unit.y = unit.targetY = constants[6] * WorldMap.tileSize + WorldMap.tileSize / constants[3] + WorldMap.tileSize / constants[3];
					unit.pose = constants[3];
					aiStage = (byte) constants[2];
					unit.setPart(constants[63], constants[20]);
					unit.setPart(constants[64], constants[24]);
					unit.updateLook();
				}
			}
		}
		Actor3 challenger = WorldMap.findUnit(challengerId);
		Actor3 opponent = WorldMap.findUnit(opponentId);
		WorldMap.objects.removeElement(challenger);
		WorldMap.objects.removeElement(opponent);
		int placed = constants[0];
		for (int i = constants[0]; i < WorldMap.objects.size(); i++) {
			Drawable object;
			Actor3 unit;
			if ((object = (Drawable) WorldMap.objects.elementAt(i)).kind == 0 && (unit = (Actor3) object).id != constants[13]) {
				Point3 node;
				Game.cursorX = Game.lastCursorX = (node = (Point3) pathNodes.elementAt(placed / constants[3])).x
						- Camera.getInstance().offsetX + WorldMap.tileSize / constants[3];
				Game.cursorY = Game.lastCursorY = node.y - Camera.getInstance().offsetY + WorldMap.tileSize / constants[3]
						+ i % constants[3] * (WorldMap.tileSize - constants[11]);
				placed++;
				unit.setPosition(Game.cursorX + Camera.getInstance().offsetX, Game.cursorY + Camera.getInstance().offsetY);
			}
		}
		WorldMap.objects.addElement(challenger);
		WorldMap.objects.addElement(opponent);
		WorldMap.sort(WorldMap.objects);
		Game.repaintAll();
		System.out.println(new StringBuilder(duelStateLog).append(inputLocked).append(duelStageLog).append(aiStage).toString());
	}

	@Override
	public final void show() {
		onShow();
		super.show();
	}

	public static void applyItemResult(short itemId, int level) {
		Game.repaintAll();
		Behavior.keepOpen = constants[2] != 0;
		ItemRecord record;
		if ((record = ItemRecord.find(ItemStore.records, itemId)) != null) {
			if (record.group == constants[11]) {
				NetworkCommands.getInstance().sendAppearance(GameMidlet.player.id);
			}
			GameMidlet.player.setLevel(level);
		}
	}

	public final void refreshView() {
		movePlayer(GameMidlet.player.x, GameMidlet.player.y, GameMidlet.player.direction, GameMidlet.player.speed);
	}

	public static void onExit(boolean exported, String title) {
		if (exported) {
			ItemListScreen3.getInstance();
			ItemListScreen3.closeAll();
		}
		Game.showMessage(title);
	}

	@Override
	public final void paintScene(Graphics g) {
		Game.resetClip(g);
		Game.mapView.paintBackground(g);
		if (animations.size() > 0) {
			for (int i = constants[0]; i < animations.size(); i++) {
				((Actor) animations.elementAt(i)).paint(g);
			}
		}
		Game.mapView.paintForeground(g);
		Game.resetClip(g);
		if (messages.size() != 0) {
			String s = (String) messages.elementAt(constants[0]);
			int steps;
			if ((steps = messageDelay - messageTimer) > constants[24]) {
				steps = constants[24];
			}
			int x = Game.screenWidth;
			for (int j = constants[0]; j < steps; j++) {
				x >>= constants[2];
			}
			Game.titleFont.drawString(g, s, x + constants[15], constants[3], constants[0]);
		}
		Game.resetClip(g);
		StatsPanel.paint(g);
	}

	public static GameWorldScreen getInstance() {
		if (instance == null) {
			instance = new GameWorldScreen();
		}
		return instance;
	}

	@Override
	public final void onShow() {
		defaultCommand = new MenuItem(StringTable.menuLabel, constants[0], this);
		leftCommand = defaultCommand;
		backCommand = CarouselMenu.getInstance().createItem(StringTable.exitLabel, new TextSink2(this), constants[1]);
		selectCommand = new MenuItem(Game.showLabels ? Game.popupLevel == 0 ? StringTable.selectLabel : StringTable.menuLabel : "",
				constants[2], this);
		if (Game.popupLevel > 0 && Game.tutorial == null) {
			leftCommand = selectCommand;
		}
		infoPanel = new MenuItem(StringTable.infoLabel, constants[3], this);
		helpCommand = new MenuItem(StringTable.interactLabel, constants[3]);
	}

	public static void sendRequest(Actor3 unit) {
		if (unit != null) {
			PacketSender.getInstance().sendInvite(unit.id);
			Game.showMessage(StringTable.requestText + " " + unit.name + "  " + StringTable.acceptLabel);
		}
	}

	private void addMessage(String text) {
		messages.addElement(text);
		if (messageTimer == 0) {
			messageTimer = messageDelay;
		}
	}

	public static void applyPurchase(short itemId, String message, int level, int experience, int points) {
		Game.showMessage(message);
		GameMidlet.player.setLevel(level);
		GameMidlet.player.setExperience(experience);
		GameMidlet.player.points = points;
		SpriteBase item;
		if ((item = ItemStore.getItem(itemId)).parent != constants[37]) {
			ItemData equipped;
			if ((equipped = ItemStore.findByType(item.type, GameMidlet.player.items)) != null) {
				equipped.itemId = itemId;
			} else if (item.type == constants[4] && GameMidlet.player.petId != constants[4]) {
				GameMidlet.player.setPet(itemId);
				NetworkCommands.getInstance().sendAppearance(GameMidlet.player.id);
			} else {
				GameMidlet.player.addItem(new ItemData(itemId));
				GameMidlet.player.updateLook();
			}
			GameMidlet.player.setAnimation(constants[8]);
			if (item.type == constants[4] && GameMidlet.player.petId == constants[4]) {
				GameMidlet.player.showPet();
				NetworkCommands.getInstance().sendAppearance(GameMidlet.player.id);
			}
		}
		GameMidlet.tradeItems = null;
	}

	public static void showChat(int unitId, String text) {
		Actor3 unit;
		if (WorldMap.mapId != constants[35] && WorldMap.mapId != constants[36] && (unit = WorldMap.findUnit(unitId)) != null) {
			unit.bubble = null;
			unit.say(constants[7], text, (byte) (unitId >= constants[12] ? constants[2] : constants[0]));
			if (unitId < constants[12]) {
				Ui ui = Ui.getInstance();
				String line = unit.name + ": " + text;
				ui.chatBox.addLine(line);
			}
		}
	}

	public static void drawProgressBar(Graphics g, String label, int x, int y, int value) {
		g.drawImage(barImage, x, y + constants[3], constants[41]);
		int width = barImage.getWidth() - constants[9] * ScreenBase.scale;
		int filled;
		if ((filled = value * width / constants[7]) > width) {
			filled = width;
		}
		if (filled < 0) {
			filled = constants[0];
		}
		Game.font.drawString(g, label, x - constants[42] * ScreenBase.scale,
				y + constants[9] * ScreenBase.scale - ScreenBase.fontHeight / constants[3], constants[2]);
		int left;
		ListPanel.fillRect(left = x - constants[43] * ScreenBase.scale, y + constants[9] * ScreenBase.scale - constants[2], filled,
				constants[9] * ScreenBase.scale, constants[44], g);
		ListPanel.fillRect(left, y + constants[11] * ScreenBase.scale - constants[2], filled, constants[2] * ScreenBase.scale,
				constants[45], g);
		ListPanel.fillRect(left + filled, y + constants[9] * ScreenBase.scale - constants[2], constants[2],
				constants[9] * ScreenBase.scale, constants[46], g);
		if (!label.equals("")) {
			Game.font.drawString(g, String.valueOf(value), x + constants[47] * ScreenBase.scale + Game.font.stringWidth(widthSample),
					y + constants[9] * ScreenBase.scale - ScreenBase.fontHeight / constants[3], constants[2]);
		}
	}

	protected static void requestJoin() {
		if (hoveredUnit != null) {
			Game.showWaiting(StringTable.requestText);
			PacketSender.getInstance().sendJoinRequest(hoveredUnit.id);
		}
	}

	@Override
	public final void onTargetCommand(int command, int value) {
		switch (command) {
			case 0:
				MainMenus.openMain();
				return;
			case 2:
				ProtocolSender.getInstance().sendTradeRequest(hoveredUnit.id);
				return;
			case 52:
				if (Game.currentScreen == TileMapView.screen && WorldMap.mapId == constants[4]) {
					Game.showLoading();
					ProtocolSender.getInstance().requestScreen(constants[6]);
				}
				break;
			default:
				break;
		}
	}

	public final void enterSelectedArea() {
		if (pendingRefresh) {
			pendingRefresh = constants[2] != 0;
			Game.showLoading();
			if (TileMapView.getInstance().selectedArea == constants[3]) {
				ProtocolSender.getInstance().sendMapChoice((byte) constants[4]);
				return;
			}
			byte[] maps = new byte[constants[10]];
			maps[constants[0]] = (byte) constants[0];
			maps[constants[2]] = (byte) constants[49];
			maps[constants[3]] = (byte) constants[20];
			maps[constants[15]] = (byte) constants[29];
			maps[constants[9]] = (byte) constants[30];
			maps[constants[11]] = (byte) constants[8];
			maps[constants[22]] = (byte) constants[41];
			PacketSender.getInstance().sendEnterMap(maps[TileMapView.getInstance().selectedArea], constants[4]);
		}
	}

	public static void loadMap(byte[] data, byte mapId, byte requiredMode, byte width, Image tileset, short[] types,
			Vector backLayer, Vector frontLayer) {
		tileTypes = types;
		Game.controlMode = constants[0];
		currentLevel = mapId;
		WorldMap.backLayer = backLayer;
		WorldMap.frontLayer = frontLayer;
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		WorldMap.tiles = new short[data.length];
		WorldMap.mapWidth = (short) width;
		WorldMap.mapHeight = (short) (data.length / width);
		WorldMap.tileset = tileset;
		if (tileset != null) {
			int[] rgb = new int[constants[9]];
			tileset.getRGB(rgb, constants[0], constants[3], constants[0], constants[0], constants[3], constants[3]);
			WorldMap.backgroundColor = rgb[constants[0]];
		}
		try {
			for (int i = constants[0]; i < WorldMap.tiles.length; i++) {
				WorldMap.tiles[i] = (short) stream.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (requiredMode != WorldMap.mapMode) {
			ProtocolSender.getInstance().requestMap(requiredMode);
			return;
		}
		Game.mapView.reload();
	}

	protected final void openChatWithTarget() {
		Ui.getInstance().openChat(hoveredUnit.id, hoveredUnit.name);
		Ui.getInstance().show(this);
	}

	protected static void inviteTarget() {
		if (hoveredUnit != null) {
			PacketSender.getInstance().sendTeamAction(constants[0], hoveredUnit.id);
		}
	}

	@Override
	public final void onKeyPressed(int command) {
		MainScreen.getInstance().handleKey(command, this);
		super.onKeyPressed(command);
	}

	public static void openLevel(int level) {
		targetLevel = level;
		previousScene = WorldMap.mapId;
		getInstance().refreshView();
		ProtocolSender.getInstance().requestScreen(constants[6]);
		Game.showLoading();
	}

	public static void previewEquip(SpriteBase item) {
		(selectedUnit = new Actor3()).direction = (byte) constants[0];
		selectedUnit.items = new Vector();
		int replaced = constants[0];
		for (int i = constants[0]; i < GameMidlet.player.items.size(); i++) {
			ItemData copy;
			(copy = new ItemData()).itemId = ((ItemData) GameMidlet.player.items.elementAt(i)).itemId;
			if (ItemStore.getItem(copy.itemId).type == item.type) {
				copy.itemId = item.id;
				replaced = constants[2];
			}
			selectedUnit.addItem(copy);
		}
		if (replaced == 0) {
			ItemData copy;
			(copy = new ItemData()).itemId = item.id;
			selectedUnit.addItem(copy);
			selectedUnit.updateLook();
		}
	}

	public final void enterMap(byte mapId, byte entryMode, short x, short y, Vector units, Vector backLayer, Vector frontLayer) {
		if (entryMode == constants[4]) {
			Game.showAlert(StringTable.mapErrorText, constants[25], null);
		} else {
			if (WorldMap.mapMode == constants[4]) {
				WorldMap.backLayer = backLayer;
				WorldMap.frontLayer = frontLayer;
			}
			Game.clearScreen();
			currentLevel = mapId;
			toMode = entryMode;
			hoveredUnit = null;
			WorldMap.selected = null;
			GameMidlet.player.state = constants[0];
			if (!Game.tutorialEnabled && mapId == WorldMap.mapId && (mapId != WorldMap.mapId || WorldMap.mapMode != constants[4])
					&& (WorldMap.mapMode != constants[4]
							|| WorldMap.mapId != constants[26] && WorldMap.mapId != constants[1] && WorldMap.mapId != constants[27])) {
				animations.removeAllElements();
				WorldMap.objects.removeAllElements();
				WorldMap.decorations.removeAllElements();
				Game.effects.removeAllElements();
				WorldMap.addUnit(GameMidlet.player);
			} else {
				GameMidlet.player.needsPlacement = constants[0] != 0;
				if (mapId != WorldMap.mapId) {
					GameMidlet.player.x = x;
					GameMidlet.player.y = y;
				}
				WorldMap.effects.removeAllElements();
				Game.mapView.loadArea(mapId + constants[2]);
			}
			if (backLayer != null) {
				WorldMap.buildLayers();
			}
			if (WorldMap.pendingPositionX != constants[4]) {
				GameMidlet.player.setPosition(WorldMap.pendingPositionX, WorldMap.pendingPositionY);
				WorldMap.pendingPositionY = constants[4];
				WorldMap.pendingPositionX = constants[4];
			}
			if (WorldMap.spawnX != constants[4]) {
				GameMidlet.player.x = WorldMap.spawnX;
				GameMidlet.player.y = WorldMap.spawnY;
				WorldMap.spawnY = constants[4];
				WorldMap.spawnX = constants[4];
				movePlayer(GameMidlet.player.x, GameMidlet.player.y, GameMidlet.player.direction, constants[0]);
			}
			Game.canvas.resetView();
			if (Game.currentScreen != this) {
				if (GameState2.pendingScreen == 0) {
					getInstance().show();
				} else {
					GameState2.pendingScreen = constants[3];
					SplashScreen2.getInstance().show();
				}
			}
			for (int i = constants[0]; i < units.size(); i++) {
				Drawable object;
				if ((object = (Drawable) units.elementAt(i)).kind == 0) {
					Actor3 unit = (Actor3) object;
					unit.targetX = unit.x;
					unit.targetY = unit.y;
					unit.lastDirection = unit.direction;
					unit.updateLook();
					if (unit.id != GameMidlet.player.id) {
						applyEquipClass(unit);
						WorldMap.addUnit(unit);
					}
				} else if (object.kind == constants[11]) {
					FlyingItem item = (FlyingItem) object;
					item.homeX = item.x;
					item.homeY = item.y;
					WorldMap.objects.addElement(item);
				}
			}
			if (SlidingSprite.active) {
				movePlayer(SlidingSprite.target.x, SlidingSprite.target.y, GameMidlet.player.direction, GameMidlet.player.speed);
			} else {
				GameMidlet.player.y += constants[2];
				refreshView();
			}
			setPlayerAnimation(GameMidlet.player.animation);
			if (Game.popupLevel == 0 && Game.tutorial == null) {
				leftCommand = defaultCommand;
			}
			hoveredUnit = null;
			if (WorldMap.mapId != constants[28]) {
				Game.repaintAll();
			}
			Game.canvas.sizeChanged(constants[0], constants[0]);
			if (Game.tutorialEnabled) {
				if (WorldMap.mapId == constants[29] && GameScreen4.stepCount != 0) {
					(Game.tutorial = new GameScreen4()).startMapGuide();
				} else if (!SlidingSprite.active && WorldMap.mapId == constants[30]) {
					(Game.tutorial = new GameScreen4()).startEntryGuide();
				} else if (WorldMap.mapId == constants[28] && GameScreen4.stage > 0) {
					(Game.tutorial = new GameScreen4()).startWorldGuide(instance);
				}
				leftCommand = null;
				rightCommand = null;
			}
			GameMidlet.player.busy = constants[0] != 0;
			GameMidlet.player.speed = (short) constants[0];
			GameMidlet.player.pose = constants[9];
			dirty = constants[0] != 0;
			inputLocked = constants[0] != 0;
			Game.activeForm = null;
			if (WorldMap.mapId == constants[31]) {
				Camera.getInstance().resetBounds();
				Camera.getInstance().snapToTarget();
			}
			if (Game.controlMode == 0) {
				Game.controlMode = constants[2];
			}
		}
		StateRegistry.instance.onMapChanged();
		MapStats.record(WorldMap.mapId, IndexSelectMenu.peer.current());
	}

	private static void applyEquipClass(Actor3 unit) {
		TileMapLayer layer;
		if ((layer = ItemStore.findEquipped(unit.items, constants[34])) != null) {
			unit.unitClass = layer.requiredClass;
		}
	}

	public static void setUnitDefence(int unitId, short defence) {
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			unit.defence = defence;
		}
	}

	public static void toggleUnitItem(int unitId, short itemId) {
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			if (ItemStore.getItem(itemId).type == constants[4]) {
				if (unit.petId == itemId) {
					Icon icon;
					if ((icon = WorldMap.findIcon(unit.id)) != null) {
						WorldMap.objects.removeElement(icon);
						unit.petId = (short) constants[4];
					}
				} else {
					unit.setPet(itemId);
					NetworkCommands.getInstance().sendAppearance(unit.id);
				}
			} else {
				ItemData item;
				if ((item = ItemStore.findById(unit.items, itemId)) != null) {
					unit.items.removeElement(item);
				} else {
					unit.wearItem(new ItemData(itemId));
					unit.updateLook();
				}
			}
			if (unitId == GameMidlet.player.id) {
				if (Game.currentScreen == Behavior.getInstance()) {
					Behavior.getInstance().close();
				}
				GameMidlet.tradeItems = null;
				Game.repaintAll();
			}
			dirty = constants[0] != 0;
		}
	}

	public static void setPlayerAnimation(int animation) {
		GameMidlet.player.setAnimation(animation);
		Actor3 player = GameMidlet.player;
		player.lastAnimation = player.animation;
		GameMidlet.player.frame = (short) constants[0];
		NetworkCommands.getInstance().sendEmote(animation + constants[7]);
	}

	public static void returnToMap() {
		PacketSender.getInstance().sendEnterMap(currentLevel, constants[4]);
		battleType = (byte) constants[4];
	}

	private void cancelDuel() {
		inputLocked = constants[0] != 0;
		aiStage = (byte) constants[0];
		for (int i = constants[0]; i < WorldMap.objects.size(); i++) {
			Drawable object;
			if ((object = (Drawable) WorldMap.objects.elementAt(i)).kind == 0) {
				((Actor3) object).pose = constants[9];
			}
		}
	}

	@Override
	public final void showInfo() {
		infoPanel.perform();
	}

	protected static void sendDuelRequest() {
		if (hoveredUnit != null && hoveredUnit.state == 0) {
			PacketSender.getInstance().sendUnitAction(hoveredUnit.id, constants[19]);
		}
	}

	public final void onActionResult(int unitId, int targetId, int result, String message, int value, int level,
			int experience, int points) {
		if (result == constants[4]) {
			Game.showMessage(message);
			return;
		}
		if (unitId == GameMidlet.player.id) {
			System.out.println(resultLog.concat(String.valueOf(value)));
			GameMidlet.player.setStats(level, experience, points);
		}
		applyCombatResult(constants[0], unitId, targetId, result, constants[0]);
	}

	public final void showEntries(Vector entries) {
		if (entries.size() != 0) {
			Vector items = new Vector();
			for (int i = constants[0]; i < entries.size(); i++) {
				Counter entry = (Counter) entries.elementAt(i);
				items.addElement(new ItemSlot2(this, entry.label, new OpenCardAction(this, entry), entry));
			}
			CarouselMenu.getInstance().setItems(items);
		}
	}

	public static boolean validateFields(TextInputField[] fields) {
		int error = constants[4];
		for (int i = constants[0]; i < constants[15]; i++) {
			if (fields[i].getText().equals("")) {
				error = i;
			}
		}
		if (!fields[constants[2]].getText().equals(fields[constants[3]].getText())) {
			error = constants[15];
		}
		if (fields[constants[0]].getText().equals(fields[constants[2]].getText())) {
			error = constants[9];
		}
		if (error != constants[4]) {
			Game.showMessage(StringTable.formErrors[error]);
			return constants[0] != 0;
		}
		return constants[2] != 0;
	}

	// unpacks the int constants stored four chars per value in the encoded table
	private static void decodeConstants() {
		String s = encodedTable;
		int count = s.length() / 4;
		constants = new int[count];
		for (int q = 0; q < count; q++) {
			constants[q] = s.charAt(q * 4) << 24 | s.charAt(q * 4 + 1) << 16 | s.charAt(q * 4 + 2) << 8
					| s.charAt(q * 4 + 3);
		}
	}

	public final void exitMode() {
		Game.showLoading();
		battleType = (byte) constants[4];
		uiState = (byte) constants[4];
		if (GameMidlet.gameState == constants[6]) {
			openWorldMap();
			return;
		}
		ProtocolSender.getInstance().requestScreen(constants[6]);
	}

	public final void showConfirm() {
		Game.confirm(StringTable.confirmText, new OpenMenuAction(this));
	}

	public static void setPlayerEmote(byte emote) {
		GameMidlet.player.setEmote(emote);
		NetworkCommands.getInstance().sendEmote(emote);
	}

	public final void showShop(byte flag, int category, String title, short[] itemIds, int targetId, String[] notes) {
		if (Game.currentScreen != Behavior.getInstance()) {
			copyToPreview(GameMidlet.player);
			if (category == constants[16]) {
				if (hoveredUnit == null) {
					return;
				}
				copyToPreview(hoveredUnit);
			} else {
				copyToPreview(GameMidlet.player);
			}
			Vector candidates = new Vector();
			if (flag == 0) {
				if (itemIds != null && itemIds.length != 0) {
					for (int i = constants[0]; i < itemIds.length; i++) {
						candidates.addElement(ItemStore.getItem(itemIds[i]));
					}
				} else {
					for (int i = constants[0]; i < ItemStore.items.length; i++) {
						SpriteBase item;
						if ((item = ItemStore.items[i]) != null
								&& (item.prices[constants[0]] > 0 || item.prices[constants[2]] > 0)
								&& category == item.category) {
							candidates.addElement(item);
						}
					}
				}
				if (category == constants[16]) {
					Vector[] groups = new Vector[constants[22]];
					for (int i = constants[0]; i < constants[22]; i++) {
						groups[i] = new Vector();
					}
					int[] categoryIndex = new int[constants[22]];
					for (int i = constants[0]; i < candidates.size(); i++) {
						SpriteBase item = (SpriteBase) candidates.elementAt(i);
						String note = "";
						if (notes != null && notes.length > 0) {
							note = notes[i];
						}
						String label = itemActionLabel;
						if (item.type == constants[20]) {
							groups[constants[0]].addElement(new ShowMenuAction(this, label,
									new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[0]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[0]],
									targetId, category));
							categoryIndex[constants[0]] += constants[2];
						} else if (item.type == constants[24]) {
							groups[constants[2]].addElement(new ShowMenuAction(this, label,
									new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[2]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[2]],
									targetId, category));
							categoryIndex[constants[2]] += constants[2];
						} else if (item.type == constants[25] || item.type == constants[36] || item.type == constants[11]) {
							groups[constants[3]].addElement(new ShowMenuAction(this, label,
									new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[3]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[3]],
									targetId, category));
							categoryIndex[constants[3]] += constants[2];
						} else if (item.type == constants[5]) {
							groups[constants[15]].addElement(new ShowMenuAction(this, label,
									new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[15]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[15]],
									targetId, category));
							categoryIndex[constants[15]] += constants[2];
						} else if (item.type == constants[48]) {
							groups[constants[9]].addElement(new ShowMenuAction(this, label,
									new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[9]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[9]],
									targetId, category));
							categoryIndex[constants[9]] += constants[2];
						} else {
							groups[constants[11]].addElement(new ShowMenuAction(this, label,
									new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[11]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[11]],
									targetId, category));
							categoryIndex[constants[11]] += constants[2];
						}
					}
					int pageCount = constants[0];
					for (int k = constants[0]; k < groups.length; k++) {
						// the last group is always shown, as the shop entries are added to it
						if (groups[k].size() > 0 || k == constants[11]) {
							pageCount++;
						}
					}
					String[] titles = new String[constants[22]];
					titles[constants[0]] = groupName1;
					titles[constants[2]] = groupName2;
					titles[constants[3]] = groupName3;
					titles[constants[15]] = groupName4;
					titles[constants[9]] = groupName5;
					titles[constants[11]] = groupName6;
					byte[] groupIds = new byte[constants[22]];
					groupIds[constants[0]] = (byte) constants[0];
					groupIds[constants[2]] = (byte) constants[2];
					groupIds[constants[3]] = (byte) constants[3];
					groupIds[constants[15]] = (byte) constants[15];
					groupIds[constants[9]] = (byte) constants[9];
					groupIds[constants[11]] = (byte) constants[11];
					Vector[] pages = new Vector[pageCount];
					byte[] pageIds = new byte[pageCount];
					String[] pageTitles = new String[pageCount];
					int page = constants[0];
					int k = constants[0];
					while (true) {
						if (k >= groups.length) {
							Behavior.getInstance().show();
							Behavior.tabbed = constants[2] != 0;
							Behavior.getInstance().setPages(pageTitles, pages, null);
							break;
						}
						if (groups[k].size() > 0 || k == constants[11]) {
							if (k == constants[11]) {
								int offset = groups[constants[11]].size();
								for (int m = constants[0]; m < shopItems.size(); m++) {
									ShopEntry entry = (ShopEntry) shopItems.elementAt(m);
									groups[constants[11]].addElement(new MessageItem(this, StringTable.giveLabel,
											new ShortArgTask(this, m, entry.itemId), m, entry, offset));
								}
							}
							pages[page] = groups[k];
							pageIds[page] = groupIds[k];
							pageTitles[page] = titles[k];
							page++;
						}
						k++;
					}
				} else {
					Vector list = new Vector();
					for (int i = constants[0]; i < candidates.size(); i++) {
						SpriteBase item = (SpriteBase) candidates.elementAt(i);
						String note = "";
						if (notes != null && notes.length > 0) {
							note = notes[i];
						}
						String label;
						if (category == constants[7]) {
							label = StringTable.upgradeLabel;
						} else if (category == constants[16]) {
							label = itemActionLabel;
						} else {
							label = StringTable.useLabel;
						}
						list.addElement(new ShowMenuAction(this, label,
								new UnitCommand(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category, note,
										targetId, i),
								item, itemIds != null ? itemIds[i] : (short) constants[4], i, targetId, category));
					}
					if (list.size() > 0) {
						Behavior.getInstance().show();
						Behavior.tabbed = constants[2] != 0;
						Behavior layout = Behavior.getInstance();
						String[] titles = new String[constants[2]];
						titles[constants[0]] = title;
						Vector[] pages = new Vector[constants[2]];
						pages[constants[0]] = list;
						layout.setPages(titles, pages, null);
					}
				}
				Game.repaintAll();
			}
		}
	}

	public static void moveUnit(int unitId, int tileX, int tileY, int order, short speed) {
		Actor3 unit = WorldMap.findUnit(unitId);
		if (unitId != GameMidlet.player.id && !inputLocked && unit != null) {
			if (unit.needsPlacement && unit.state == 0) {
				unit.needsPlacement = constants[0] != 0;
				unit.setPosition(tileX, tileY);
				unit.speed = speed;
			}
			if (unit.emotion == constants[33]) {
				unit.emotion = (byte) constants[0];
			}
			unit.actionTimer = constants[4];
			if (unit.state == 0) {
				Point3 point;
				(point = new Point3(tileX, tileY, order)).speed = speed;
				unit.path.addElement(point);
			}
		}
	}

	public static void copyToPreview(Actor3 unit) {
		(selectedUnit = new Actor3()).items = new Vector();
		selectedUnit.direction = (byte) constants[0];
		selectedUnit.unitClass = unit.unitClass;
		selectedUnit.bodyType = unit.bodyType;
		for (int i = constants[0]; i < unit.items.size(); i++) {
			ItemData item;
			(item = new ItemData()).itemId = ((ItemData) unit.items.elementAt(i)).itemId;
			selectedUnit.addItem(item);
		}
	}

	protected final void showInventory() {
		Actor3 player = GameMidlet.player;
		if (Game.currentScreen != CarouselMenu.instance) {
			Behavior.getInstance().showHeader = constants[2] != 0;
			Behavior layout = Behavior.getInstance();
			String[] titles = new String[constants[3]];
			titles[constants[0]] = StringTable.offerTab;
			titles[constants[2]] = StringTable.bagTab;
			Vector[] pages = new Vector[constants[3]];
			pages[constants[0]] = buildItemList(GameMidlet.tradeItems, player.id, constants[2]);
			pages[constants[2]] = buildEquipList(player, constants[0]);
			layout.setPages(titles, pages, null);
			Behavior.getInstance().setCommand(createItemCommand(player.items, constants[0], constants[0], constants[0] != 0), constants[2]);
			Behavior.getInstance().setCommand(createItemCommand(GameMidlet.tradeItems, constants[2], constants[0], constants[2] != 0), constants[0]);
			if (Game.currentScreen != Behavior.getInstance()) {
				Behavior.getInstance().show();
			}
		}
	}

	public static void spawnFlyingItem(byte type, int target, short itemId, int ownerId, short x, short y) {
		FlyingItem item;
		(item = new FlyingItem(type, itemId, ownerId)).launch(target, x, y);
		WorldMap.objects.addElement(item);
		WorldMap.sort(WorldMap.effects);
	}

	public final void onActionReply(int attackerId, int defenderId, int result, String message, int damage) {
		if (result == constants[4]) {
			Game.showMessage(message);
			return;
		}
		applyCombatResult(constants[2], attackerId, defenderId, result, damage);
	}

	public final void openWorldMap() {
		if (GameMidlet.player.unitClass == 0) {
			if (!ClassChoice.confirmed) {
				ClassSelectScreen.getInstance().show();
				Game.repaintAll();
				return;
			}
		} else {
			if (Game.currentScreen != Ui.instance && Game.currentScreen != ChatScreen.instance) {
				Game.controlMode = constants[0];
			}
			if (!pendingRefresh) {
				ProtocolSender.getInstance().requestScreen(constants[29]);
				ProtocolSender.getInstance().sendMapChoice((byte) constants[0]);
				return;
			}
			int size = constants[27] * ScreenBase.scale;
			WorldMap.mapMode = constants[4];
			Loader.setMessage(StringTable.loadingText);
			TileSheet sheet = TileSheet.load("", size, size);
			Loader.finish();
			Vector areas = new Vector();
			byte[] cells = new byte[constants[50]];
			int count = constants[0];
			InputStream stream = ItemStore.open(StringTable.resourcePath() + mapFileSuffix);
			try {
				for (int row = constants[0]; row < constants[16]; row++) {
					for (int column = constants[0]; column < constants[51]; column++) {
						cells[row * constants[51] + column] = (byte) stream.read();
						if (cells[row * constants[51] + column] == constants[52]) {
							MapArea area;
							(area = new MapArea()).column = (byte) column;
							area.row = (byte) row;
							area.id = (short) (count + constants[53]);
							area.name = StringTable.areaNames[count];
							areas.addElement(area);
							count++;
						}
					}
				}
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			WorldMap.mapId = constants[4];
			TileMapView.editable = constants[2] != 0;
			TileMapView.getInstance().setup(sheet, cells, areas, (byte) constants[51], constants[27] * ScreenBase.scale,
					new MenuItem(StringTable.selectLabel, new CloseMapAction(this)));
			TileMapView.getInstance().onClose = new MapCloseAction(this);
			TileMapView.getInstance().selectedArea = constants[15];
			TileMapView.getInstance().show();
			Game.repaintAll();
			if (TileMapView.hintCommand != null && TileMapView.hintShown == 0 && !Game.tutorialEnabled) {
				TileMapView.hintCommand.perform();
				TileMapView.hintShown = (byte) constants[2];
			}
		}
	}

	@Override
	public final void onPlayerCommand(int command, int value) {
		switch (command) {
			case 0:
				NetworkCommands.getInstance().sendStatusRequest(GameMidlet.player.id);
				Game.showLoading();
				return;
			case 1:
				TeamScreen.getInstance().open();
				return;
			case 2:
				ProtocolSender.getInstance().sendTradeRequest(value);
				return;
			case 3:
				getInstance().applyUnitSelection(GameMidlet.player, constants[0]);
				return;
			case 4:
				getInstance().applyUnitSelection(GameMidlet.player, constants[2]);
				break;
			default:
				break;
		}
	}

	public static void setUnitEffects(int unitId, Vector effects) {
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			unit.effects = effects;
			unit.effectIndex = (short) constants[0];
		}
	}

	public static void setPetLevel(int unitId, byte level) {
		if (unitId == GameMidlet.player.id) {
			GameMidlet.player.petLevel = (short) level;
			return;
		}
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			unit.petLevel = (short) level;
		}
	}

	public static String moneyText() {
		return StringTable.goldLabel + ": " + Game.formatMoney(GameMidlet.player.money[constants[0]]) + StringTable.goldSuffix;
	}

	public static void selectTeam(int team) {
		TeamScreen.getInstance().selectedTeam = (byte) team;
		if (GameMidlet.player.team != team && GameMidlet.player.team != constants[4]) {
			TeamScreen.getInstance().open();
			return;
		}
		Vector options;
		(options = new Vector()).addElement(new MenuItem(StringTable.joinTeamLabel, constants[0]));
		options.addElement(new MenuItem(StringTable.viewTeamLabel, constants[2]));
		ListScene.getInstance().show(options, constants[3]);
	}

	public final void addUnit(Actor3 unit) {
		applyEquipClass(unit);
		unit.updateLook();
		unit.needsPlacement = constants[2] != 0;
		Actor3 old;
		if ((old = WorldMap.findUnit(unit.id)) != null) {
			WorldMap.objects.removeElement(old);
		}
		WorldMap.addUnit(unit);
	}

	public final void showRequestDialog(Actor3 unit, String text) {
		if (BlockList.contains(unit.id)) {
			return;
		}
		ConfirmDialog dialog;
		(dialog = new ConfirmDialog(StringTable.requestTitle, constants[37],
				new MenuItem(StringTable.acceptLabel, new AcceptRequestAction(this, unit)),
				new MenuItem(StringTable.declineLabel, new DeclineRequestAction(this, unit)), constants[0] != 0)).setText(text);
		Ui ui = Ui.getInstance();
		dialog.persistent = constants[2] != 0;
		ui.addDialog(dialog);
		if (Game.currentScreen != Ui.getInstance()) {
			GameScreen3.unreadCount += constants[2];
		}
	}

	protected final void showQuickMenu() {
		Vector items = new Vector();
		for (int i = constants[0]; i < constants[9]; i++) {
			items.addElement(CarouselMenu.getInstance().createItem(StringTable.quickMenuLabels[i], new BuyItemAction(this, i), i + constants[10]));
		}
		CarouselMenu.getInstance().title = null;
		CarouselMenu.getInstance().setItems(items);
	}

	public final void showUnitInfo(int unitId, Dialog stats, Actor3 partner, String partnerText, short partnerItem,
			byte partnerFlag, byte partnerType, String partnerNote, short actionId, String actionLabel) {
		if (unitId == GameMidlet.player.id) {
			showDelta(GameMidlet.playerStats.health, stats.health);
			showDelta(GameMidlet.playerStats.strength, stats.strength);
			showDelta(GameMidlet.playerStats.agility, stats.agility);
			showDelta(GameMidlet.playerStats.intellect, stats.intellect);
			showDelta(GameMidlet.playerStats.stamina, stats.stamina);
			showDelta(GameMidlet.playerStats.luck, stats.luck);
			GameMidlet.playerStats = stats;
		}
		Game.repaintAll();
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null && pendingAction) {
			pendingAction = constants[0] != 0;
			Vector equipment = new Vector();
			if (unit.id != GameMidlet.player.id) {
				equipment = buildEquipList(unit, constants[0]);
			}
			Vector entries = new Vector();
			String money = StringTable.goldLabel + ": " + Game.formatMoney(GameMidlet.player.money[constants[0]],
					GameMidlet.player.money[constants[3]], GameMidlet.player.points, constants[2] != 0);
			Counter counter = new Counter(money, Game.font.stringWidth(money));
			Icon icon = WorldMap.findIcon(unit.id);
			UnitSummaryEntry summary = new UnitSummaryEntry(null, null, unit, icon, counter);
			unit.direction = (byte) constants[0];
			entries.addElement(summary);
			if (partner != null) {
				partner.status = unit.status;
				entries.addElement(new RewardRow(this, "", null, partnerText, unit, partner, partnerItem, partnerFlag, partnerType, partnerNote));
			}
			if (GameMidlet.player.id != unit.id) {
				entries.addElement(buildSummaryEntry(stats));
			}
			if (Game.currentScreen != CarouselMenu.instance) {
				Behavior.getInstance().showHeader = constants[2] != 0;
				if (GameMidlet.player.id == unit.id) {
					if (partner != null) {
						Behavior layout = Behavior.getInstance();
						String[] titles = new String[constants[3]];
						titles[constants[0]] = StringTable.infoTitle;
						titles[constants[2]] = StringTable.equipmentTab;
						layout.setPages(titles, new Vector[constants[3]], entries);
						if (actionId != constants[4]) {
							Behavior.getInstance().setCommand(new MenuItem(actionLabel, new ProgressPanelSkip(this, actionId)), constants[2]);
						}
					} else {
						Behavior layout = Behavior.getInstance();
						String[] titles = new String[constants[2]];
						titles[constants[0]] = StringTable.infoTitle;
						layout.setPages(titles, new Vector[constants[2]], entries);
					}
				} else if (partner != null) {
					Behavior layout = Behavior.getInstance();
					String[] titles = new String[constants[9]];
					titles[constants[0]] = StringTable.infoTitle;
					titles[constants[2]] = StringTable.equipmentTab;
					titles[constants[3]] = StringTable.itemsTab;
					titles[constants[15]] = StringTable.infoTitle;
					Vector[] pages = new Vector[constants[9]];
					pages[constants[0]] = null;
					pages[constants[2]] = null;
					pages[constants[3]] = null;
					pages[constants[15]] = equipment;
					layout.setPages(titles, pages, entries);
					if (actionId != constants[4]) {
						Behavior.getInstance().setCommand(new MenuItem(actionLabel, new ProgressPanelSkip2(this, actionId)), constants[2]);
					}
				} else {
					Behavior layout = Behavior.getInstance();
					String[] titles = new String[constants[15]];
					titles[constants[0]] = StringTable.infoTitle;
					titles[constants[2]] = StringTable.itemsTab;
					titles[constants[3]] = StringTable.infoTitle;
					Vector[] pages = new Vector[constants[15]];
					pages[constants[0]] = null;
					pages[constants[2]] = null;
					pages[constants[3]] = equipment;
					layout.setPages(titles, pages, entries);
				}
				if (Game.currentScreen != Behavior.getInstance()) {
					Behavior.getInstance().show();
				}
			}
		}
	}

	@Override
	public final void onMenuCommand(int command) {
		switch (command) {
			case 0:
				MainMenus.openMain();
				return;
			case 1:
				if (!inputLocked) {
					CarouselMenu.getInstance().toggle();
					return;
				}
				break;
			case 2:
				exitMode();
				return;
			case 3:
				resetGame();
				break;
			default:
				break;
		}
	}

	public static void addOverlay(Overlay overlay) {
		if (WorldMap.overlays == null) {
			WorldMap.overlays = new Vector();
		}
		WorldMap.overlays.addElement(overlay);
	}

	public static void removeUnit(int unitId) {
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			unit.stop();
			unit.removed = constants[2] != 0;
			Actor actor;
			if ((actor = GameScreen2.findAnimation(unitId)) != null) {
				animations.removeElement(actor);
			}
		}
	}

	public final void loadArena(byte arena, Vector units, Vector backLayer, Vector frontLayer) {
		byte[] areas = new byte[constants[10]];
		areas[constants[0]] = (byte) constants[55];
		areas[constants[2]] = (byte) constants[5];
		areas[constants[3]] = (byte) constants[56];
		areas[constants[15]] = (byte) constants[57];
		areas[constants[9]] = (byte) constants[58];
		areas[constants[11]] = (byte) constants[19];
		areas[constants[22]] = (byte) constants[23];
		WorldMap.backLayer = backLayer;
		WorldMap.frontLayer = frontLayer;
		Game.mapView.loadArea(areas[arena]);
		if (backLayer != null) {
			WorldMap.buildLayers();
		}
		for (int i = constants[0]; i < units.size(); i++) {
			Drawable object;
			if ((object = (Drawable) units.elementAt(i)).kind == 0) {
				Actor3 unit = (Actor3) object;
				unit.targetX = unit.x;
				unit.targetY = unit.y;
				unit.lastDirection = unit.direction;
				unit.updateLook();
				if (unit.id != GameMidlet.player.id) {
					applyEquipClass(unit);
					WorldMap.addUnit(unit);
				}
			} else if (object.kind == constants[11]) {
				FlyingItem item = (FlyingItem) object;
				item.homeX = item.x;
				item.homeY = item.y;
				WorldMap.objects.addElement(item);
			}
		}
		if (SlidingSprite.active) {
			movePlayer(SlidingSprite.target.x, SlidingSprite.target.y, GameMidlet.player.direction, GameMidlet.player.speed);
		} else {
			GameMidlet.player.y += constants[2];
			refreshView();
		}
		setPlayerAnimation(GameMidlet.player.animation);
		if (Game.tutorialEnabled && areas[arena] == constants[19]) {
			(Game.tutorial = new GameScreen4()).startArenaGuide();
		}
	}

	protected final void showPasswordForm() {
		TextInputField[] fields = new TextInputField[constants[15]];
		for (int i = constants[0]; i < constants[15]; i++) {
			fields[i] = new TextInputField();
			fields[i].setInputType(constants[3]);
		}
		fields[constants[0]].setFocused(constants[2] != 0);
		MenuItem ok = new MenuItem(StringTable.okLabel, new BuildTask(this, fields));
		ItemListScreen2.getInstance().setup(fields, StringTable.passwordTitle, StringTable.passwordHint, ok);
		Game.activeForm = ItemListScreen2.getInstance();
	}

	public final void startBattleMode(byte type) {
		if (battleType == constants[4]) {
			refreshView();
			System.out.println(battleTypeLog.concat(String.valueOf(type)));
			Game.showLoading();
			battleType = type;
			ProtocolSender.getInstance().requestScreen(constants[6]);
		}
	}

	public static void movePlayer(int x, int y, int direction, int speed) {
		if ((GameMidlet.gameState == constants[29] || GameMidlet.gameState == constants[8]) && !inputLocked) {
			GameMidlet.player.targetX = x;
			GameMidlet.player.targetY = y;
			PacketSender.getInstance().sendMove(x, y, direction, speed);
		}
	}

	public static void updateFlyingItem(int itemId, int value) {
		int i = constants[0];
		FlyingItem found;
		while (true) {
			if (i >= WorldMap.objects.size()) {
				found = null;
				break;
			}
			Drawable object;
			FlyingItem item;
			if ((object = (Drawable) WorldMap.objects.elementAt(i)).kind == constants[11] && (item = (FlyingItem) object).id == itemId) {
				found = item;
				break;
			}
			i++;
		}
		if (found != null) {
			found.setTarget(value);
		}
	}

	public final Vector buildEquipList(Actor3 unit, int mode) {
		Actor3 copy;
		(copy = new Actor3()).name = unit.name;
		copy.setLevel(unit.getLevel());
		copy.id = unit.id;
		copy.petId = unit.petId;
		copy.petLevel = unit.petLevel;
		for (int i = constants[0]; i < unit.items.size(); i++) {
			ItemData item;
			SpriteBase info;
			if ((info = ItemStore.getItem((item = (ItemData) unit.items.elementAt(i)).itemId)) != null
					&& info.type != constants[39] && info.type != constants[40]) {
				copy.addItem(item);
			}
		}
		if (copy.petId != constants[4]) {
			ItemData pet;
			(pet = new ItemData(copy.petId)).grade = (byte) (constants[7] - copy.petLevel);
			copy.items.addElement(pet);
		}
		new Vector();
		return buildItemList(copy.items, copy.id, constants[0]);
	}

	public final void confirmBuy(int itemId) {
		if (hoveredUnit != null) {
			TileMapLayer item;
			Game.showPriceDialog((item = (TileMapLayer) ItemStore.getItem((short) itemId)).prices[constants[0]],
					item.prices[constants[2]], new BuyTaskA(this, item), new BuyTaskB(this, item), null);
		}
	}

	public final void showBagMenu() {
		onPlayerCommand(constants[15], constants[4]);
	}

	public final Vector buildItemList(Vector items, int ownerId, int mode) {
		Vector entries = new Vector();
		for (int i = constants[0]; i < items.size(); i++) {
			ItemData item;
			SpriteBase info = ItemStore.getItem((item = (ItemData) items.elementAt(i)).itemId);
			String label = null;
			if (ownerId == GameMidlet.player.id && (!ItemStore.isLocked(info.type) || mode != 0)) {
				if (mode == constants[2]) {
					label = StringTable.tradeLabel;
				} else {
					label = StringTable.equipLabel;
				}
			}
			entries.addElement(new ItemSlotCmd(this, label, new ItemUseAction(this, item, ownerId, mode, i), item, i, mode));
		}
		return entries;
	}

	private void applyCombatResult(int act, int attackerId, int defenderId, int result, int damage) {
		Actor3 attacker = WorldMap.findUnit(attackerId);
		Actor3 defender = WorldMap.findUnit(defenderId);
		if (attacker != null && defender != null && attacker.state == 0 && defender.state == 0) {
			attacker.duelTarget = defender.id;
			attacker.duelLeader = attacker.id;
			defender.duelLeader = attacker.id;
			defender.duelTarget = defender.id;
			if (attackerId == GameMidlet.player.id) {
				GameMidlet.player.targetY = defender.y;
				int position;
				if (GameMidlet.player.x < defender.x) {
					position = defender.x - constants[1];
				} else {
					position = defender.x + constants[1];
				}
				GameMidlet.player.targetX = position;
				movePlayer(position, defender.y, GameMidlet.player.direction, GameMidlet.player.speed);
			}
			if (defenderId == GameMidlet.player.id) {
				movePlayer(GameMidlet.player.x, GameMidlet.player.y,
						attacker.direction == 0 ? (int) Sprite.defaultDirection : constants[0], GameMidlet.player.speed);
			}
			if (act == constants[2]) {
				defender.actionTimer = constants[4];
				switch (result) {
					case 0:
						defender.state = attacker.state = constants[33];
						addMessage(attacker.name + " " + StringTable.missedText + defender.name);
						break;
					case 100:
						if (defender.state == 0) {
							attacker.state = constants[37];
							defender.state = constants[37];
							attacker.path.removeAllElements();
							defender.path.removeAllElements();
							attacker.target = defender;
							attacker.walkTo(defender.x, defender.y + constants[11]);
						}
						break;
					case 101:
						if (defender.state == 0) {
							attacker.state = constants[8];
							defender.state = constants[8];
							attacker.path.removeAllElements();
							defender.path.removeAllElements();
							attacker.target = defender;
							if (attacker.x < defender.x) {
								attacker.walkTo(defender.x - constants[20], defender.y + constants[3]);
								break;
							}
							attacker.walkTo(defender.x + constants[20], defender.y + constants[3]);
						}
						break;
					case 102:
					case 103:
						defender.state = attacker.state = constants[38];
						defender.hitDamage = attacker.hitDamage = (short) damage;
						addMessage(attacker.name + " " + StringTable.giveLabel + " " + defender.name);
						break;
					default:
						addMessage(attacker.name + actionSeparator + defender.name);
						break;
				}
			} else {
				attacker.state = constants[29];
				defender.state = constants[6];
				defender.actionTimer = constants[4];
				defender.usedItemId = result;
				SpriteBase item = ItemStore.getItem((short) result);
				addMessage(attacker.name + " " + StringTable.usedText + " " + item.name + " " + StringTable.onText + " " + defender.name);
			}
			defender.lastAnimation = defender.animation;
			defender.frame = (short) constants[0];
			attacker.lastAnimation = attacker.animation;
			attacker.frame = (short) constants[0];
		}
	}

	private MenuItem buildSummaryEntry(Dialog summary) {
		return new StatsPanelSummary(this, null, null, summary);
	}

	protected final void inspectTarget() {
		if (hoveredUnit != null) {
			sendTargetAction(constants[7]);
		}
	}

	protected final void confirmItem(ItemRecord record) {
		Game.confirm(StringTable.confirmUseText, new BuildTaskB(this, record));
	}

	@Override
	public final void paint(Graphics g) {
		paintScene(g);
		Overlay2.paint(g);
		if (Game.tutorial == null || !GameScreen4.blocking) {
			super.paint(g);
		}
		Game.paintOverlays(g);
	}

	public static void applyUiSpeed() {
		int speed = constants[0];
		switch (uiState) {
			case 0:
				speed = constants[15];
				break;
			case 1:
				speed = constants[10];
				break;
			case 2:
				speed = constants[21];
				break;
			case 3:
				speed = constants[32];
				break;
			case 4:
				speed = constants[21];
				break;
			case 5:
				speed = constants[32];
				break;
			default:
				break;
		}
		ProtocolSender.getInstance().sendSpeed(speed);
	}

	public final MenuItem createItemCommand(Vector items, int ownerId, int mode, boolean confirm) {
		MenuItem command = new MenuItem(StringTable.viewLabel, new BuildCommandTask(this, items, ownerId, mode));
		if (confirm) {
			return new MenuItem(StringTable.menuLabel, new BuildCommandTask2(this, command, items));
		}
		return command;
	}

	public static void equipUsedItem(Actor3 unit) {
		ItemData item;
		if ((item = ItemStore.findByType(((TileMapLayer) ItemStore.getItem((short) unit.usedItemId)).type, unit.items)) == null) {
			unit.addItem(new ItemData((short) unit.usedItemId));
			unit.updateLook();
			return;
		}
		item.itemId = (short) unit.usedItemId;
	}

	public static void buyItem(int itemId) {
		confirmPurchase(ItemStore.getItem((short) itemId));
	}

	public final void showGrid(int[] cells) {
		if (StateRegistry.handleGrid(cells)) {
			return;
		}
		GridView.getInstance().setCells(cells);
		GridView.getInstance().open(this);
	}

	public final void handleTradeRequest(byte action, int unitId) {
		Game.repaintAll();
		Sprite unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			if (action == 0) {
				Game.confirm(StringTable.tradeRequestText + unit.name + ". " + StringTable.tradeQuestionText, new OnUnitPrompt(this, unitId));
				return;
			}
			if (action == constants[2]) {
				targetSlot = unitId;
				ProtocolSender.getInstance().requestScreen(constants[8]);
				Game.showLoading();
			}
		}
	}

	public static void sendTargetAction(int action) {
		PacketSender.getInstance().sendUnitAction(hoveredUnit.id, action);
	}

	public static void setUnitAction(int unitId, byte action) {
		Actor3 unit;
		if ((unit = WorldMap.findUnit(unitId)) != null) {
			if (action >= constants[7]) {
				unit.setAnimation(action - constants[7]);
				unit.lastAnimation = unit.animation;
				unit.frame = (short) constants[0];
				return;
			}
			unit.setEmote(action);
		}
	}

	public static void confirmPurchase(SpriteBase item) {
		Game.showPriceDialog(item.prices[constants[0]], item.prices[constants[2]], new BuyConfirmAction(item), new BuyCancelAction(item), null);
	}

	public static void removeUnitItem(int unitId, int itemId) {
		Actor3 unit;
		ItemData item;
		if (unitId != GameMidlet.player.id && (unit = WorldMap.findUnit(unitId)) != null
				&& (item = ItemStore.findById(unit.items, itemId)) != null) {
			unit.items.removeElement(item);
		}
	}

	public static void resetGame() {
		if (GameMidlet.player.items != null) {
			GameMidlet.player.items.removeAllElements();
		}
		WorldMap.mapState = constants[4];
		WorldMap.mapData = null;
		WorldMap.tileSize = constants[35];
		QuestLog.getInstance().clear();
		LoginScreen.getInstance().show();
		LoginScreen.getInstance().reset();
		GameState2.active = constants[0] != 0;
		GameState2.pendingScreen = constants[0];
		ItemListScreen3.pending = null;
		WorldMap.objects.removeAllElements();
		GameMidlet.player = new Actor3();
		GameMidlet.playerStats = new Dialog();
		Game.chatLog.removeAllElements();
		ChatHistory.getInstance().selection = null;
	}

	// decodes an obfuscated UTF-8 string whose last two bytes hold a checksum
	private static String decodeString(byte[] data) {
		int length = data.length - 2;
		byte[] out = new byte[length];
		byte[] key = {};
		for (int i = 0; i < length; i++) {
			out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
					& 0xff);
		}
		int hash = 0;
		for (int i = 0; i < length; i++) {
			hash = hash * 31 + (out[i] & 0xff) & 0xffff;
		}
		if (hash != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
			return "";
		}
		try {
			return new String(out, 0, length, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public final void processInput() {
		Overlay2.update();
		if (Game.pendingTap && Game.isPointerIn(constants[0], constants[0], Game.screenWidth, constants[0])) {
			Game.pendingTap = constants[0] != 0;
			ProtocolSender.getInstance().sendTap(GameMidlet.player.id);
		}
		if (Game.tutorial == null || !GameScreen4.blocking) {
			super.processInput();
		}
		Game.mapView.handleInput();
		GameMidlet.player.update();
	}

	@Override
	public final void onTextEntered(String text) {
		if (!text.trim().equals("")) {
			if (text.indexOf(chatMarker) != constants[4]) {
				if (hoveredUnit != null) {
					ProtocolSender.getInstance().sendWhisper(hoveredUnit.id, text);
					return;
				}
			} else {
				if (text.indexOf(chatPrefix) == 0 && hoveredUnit != null && hoveredUnit.bubble != null
						&& hoveredUnit.bubble.lines != null) {
					String message = text + " (";
					for (int i = constants[0]; i < hoveredUnit.bubble.lines.length; i++) {
						message = message + " " + hoveredUnit.bubble.lines[i];
					}
					String full = message + ").";
					ProtocolSender.getInstance().sendWhisper(hoveredUnit.id, full);
					return;
				}
				PacketSender.getInstance().sendChat(text);
			}
		}
	}
}

/*
 * Runs the main world screen of a networked game on the MIDP lcdui API: it draws the tile world,
 * steps per-tick logic in onHide, and applies server callbacks that load maps, move units, resolve
 * combat and fill tabbed panels (Behavior) with shop, inventory and deck entries. Most state is
 * held in static fields that other classes read and write, and getInstance keeps one lazily built
 * screen. Every numeric value comes from the constants table that the static initializer decodes,
 * so that initializer must finish before any other member runs. A scripted duel moves through the
 * aiStage values across successive onHide calls, and short status lines wait in a queue that
 * drawContent slides onto the screen one at a time.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class GameWorldScreen extends GameScreen3 implements TextSink {

	/**
	 * Level passed to openGuild. It is stored before the mode request goes to the server.
	 */
	public static int targetLevel;
	private MenuItem infoPanel;
	public static byte lastStatus;
	public static byte currentLevel;
	private static String mapFileSuffix;
	private static int[] constants;
	public static boolean dirty;
	private static String actionSeparator;
	private static String aiStageLog;
	/**
	 * Challenger id for the scripted duel. startBattle sets it, and onHide, the countdown and
	 * movement packets read it.
	 */
	public static int pathStartId;
	/**
	 * Actors that onHide updates and drawContent draws between the world layer and the entities.
	 * removeUnit and removeAnimation take entries out again.
	 */
	public static Vector animations;
	public static byte mode;
	public static int previousScene;
	private static String encodedTable;
	private static String groupName5;
	public static int pendingMode;
	private static String duelStartLog;
	/**
	 * ItemInfo entries that showShop appends to its last group. It must be non-null whenever that
	 * shop view is built.
	 */
	public static Vector shopItems;
	private byte turnTimer;
	private static String groupName3;
	public static String title;
	/**
	 * Points that startBattle sorts by z and uses as spectator positions. It needs one point for
	 * every constants[3] spectators placed.
	 */
	public static Vector pathNodes;
	private static String battleTypeLog;
	/**
	 * Preview actor built by copyToPreview or replaceUnit from copies of item ids, so editing it
	 * leaves the source unit's list unchanged.
	 */
	public static Actor3 selectedUnit;
	private static String duelSetupLog;
	public static Vector buildQueue;
	/**
	 * Ticks left before the front message is dropped. Zero means no message timer is running.
	 */
	private int messageTimer;
	/**
	 * Queue of events that other classes fill.
	 */
	public static Vector pendingEvents;
	public static boolean paused;
	private static String categoryLog;
	/**
	 * Unit under the cursor. Many request helpers guard against it being null, but onCommand case
	 * 2, focusUnit and openChatWithTarget do not.
	 */
	public static Actor3 hoveredUnit;
	public static byte toMode;
	private static String widthSample;
	/**
	 * Ticks each message stays at the front of the queue. drawContent also uses it to work out how
	 * far the slide-in has gone.
	 */
	private int messageDelay;
	private MenuItem defaultCommand;
	private static String resultLog;
	public static byte uiState;
	public boolean pendingRefresh;
	private MenuItem helpCommand;
	/**
	 * Opponent id for the scripted duel, paired with pathStartId.
	 */
	public static int toCellId;
	private static String duelStageLog;
	private static String chatPrefix;
	private static String groupName4;
	/**
	 * Stage of the scripted duel. This instance initializer reads constants safely, because class
	 * initialization, and with it decodeConstants, completes before any instance exists.
	 */
	private byte aiStage = (byte) constants[0];
	/**
	 * FIFO of strings from addMessage. Only element 0 is drawn, and onHide removes it when
	 * messageTimer reaches zero.
	 */
	private Vector messages;
	/**
	 * Four-entry byte table built in the static initializer. Its indices and values are all
	 * constants entries.
	 */
	static byte[] tileFlags;
	public static Image tileImage;
	private static String groupName6;
	private static String itemActionLabel;
	public static boolean flagD;
	/**
	 * Set by showProfile and cleared by showUnitInfo, so only the first stats reply after a
	 * request opens the info panel.
	 */
	public static boolean pendingAction;
	public static Image barImage;
	private static String groupName1;
	public static int targetSlot;
	/**
	 * While set, moveUnit ignores remote moves, movePlayer sends nothing and key 1 cannot open the
	 * carousel. startBattle sets it and cancelDuel or the countdown resets it.
	 */
	public static boolean inputLocked;
	public static GameWorldScreen instance;
	private static String chatMarker;
	private static String groupName2;
	/**
	 * Battle variant chosen by startBattleMode. constants[4] marks "none", and startBattleMode
	 * only accepts a new type while it holds that marker.
	 */
	public static byte battleType;
	private static String duelStateLog;
	public static short[] tileTypes;
	public MenuItem selectCommand;
	public MenuItem backCommand;

	static {
		// initStrings must run first, because decodeConstants reads encodedTable, which
		// initStrings assigns.
		initStrings();
		decodeConstants();
		// Every assignment from here on indexes constants, so it has to come after
		// decodeConstants.
		battleType = (byte) constants[4];
		uiState = (byte) constants[4];
		animations = new Vector();
		pendingMode = constants[4];
		dirty = constants[0] != 0;
		flagD = constants[0] != 0;
		inputLocked = constants[0] != 0;
		paused = constants[0] != 0;
		targetSlot = constants[4];
		// The array length and all four index/value pairs come from constants, so a change to the
		// table changes this layout.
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

	/**
	 * Runs once through getInstance. onShow is called here so the command items exist before the
	 * first show or onHide.
	 */
	public GameWorldScreen() {
		turnTimer = (byte) constants[4];
		messages = new Vector();
		messageDelay = constants[5];
		pendingRefresh = constants[2] != 0;
		onShow();
	}

	/**
	 * Stores the incoming list as the shared trade list. When the carousel's musicEnabled flag is
	 * set, the carousel menus are rebuilt instead of opening the inventory, which would read that
	 * list.
	 */
	public final void setMapData(Vector items) {
		GameMidlet.tradeItems = items;
		if (CarouselMenu.getInstance().musicEnabled) {
			CarouselMenu.getInstance();
			CarouselMenu.setupMenus();
			return;
		}
		showInventory();
	}

	/**
	 * Assigns every decoded string field from its byte array. encodedTable is the one
	 * decodeConstants later unpacks into the numeric table.
	 */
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

	/**
	 * Re-shows whatever screen Game.currentScreen currently names through the GameApp instance.
	 */
	protected static void showStartScreen() {
		GameApp.getInstance().show(Game.currentScreen);
	}

	/**
	 * Filters ItemStore.dialogs with an exact equality test on kind, not a bit test. Each match
	 * then becomes a PartyPanel whose index is its position in the filtered list, so indices run
	 * 0.. even when the matches are spread out in dialogs.
	 */
	public final void showText(String text, int mask) {
		Vector matches = new Vector();
		for (int i = constants[0]; i < ItemStore.dialogs.size(); i++) {
			ItemRecord record;
			if ((record = (ItemRecord) ItemStore.dialogs.elementAt(i)).kind == mask) {
				matches.addElement(record);
			}
		}
		Vector entries = new Vector();
		for (int i = constants[0]; i < matches.size(); i++) {
			ItemRecord record = (ItemRecord) matches.elementAt(i);
			entries.addElement(new PartyPanel(this, StringTable.useLabel, new HandleSendTask(this, record), record, i));
		}
		// Behavior is shown before its tabs are set, and the one tab takes the caller's text as
		// its title.
		Behavior.getInstance().show();
		Behavior layout = Behavior.getInstance();
		String[] titles = new String[constants[2]];
		titles[constants[0]] = text;
		Vector[] pages = new Vector[constants[2]];
		pages[constants[0]] = entries;
		layout.setTabs(titles, pages, null);
	}

	/**
	 * Floats the signed change of one stat above the player. For example, before 5 and after 8
	 * give "+3", and before 8 and after 5 give "-3", with the minus coming from the number itself.
	 * Equal values draw nothing.
	 */
	private static void showDelta(int before, int after) {
		if (before != after) {
			Game.showFloatingText((after - before > 0 ? "+" : "") + (after - before), GameMidlet.player.posX,
					GameMidlet.player.posY - constants[40], constants[4], constants[0], constants[4]);
		}
	}

	/**
	 * Each option carries extra, n and its own index, so DispatchCommand can tell which entry of
	 * which menu was chosen.
	 */
	public final void showOptions(int extra, int n, String caption, String[] options) {
		Vector items = new Vector();
		for (int i = constants[0]; i < options.length; i++) {
			items.addElement(new MenuItem(options[i], new DispatchCommand(this, extra, n, i)));
		}
		Game.showMenu(caption, items);
	}

	/**
	 * Called by the base screen and used here as the per-tick step: world update, soft-key choice,
	 * the duel stages, the duel countdown, animations and the message timer, in that order.
	 */
	@Override
	public final void onHide() {
		Game.world.updateWorld();
		// alpha is used throughout as a kind tag. Value 0 marks actors, which are cast to Sprite
		// or Actor3, and constants[11] marks FlyingItem.
		if (Game.popupLevel == 0 && WorldMap.targetEntity != null) {
			// The interact command is offered only when the hovered unit's id is above
			// constants[12] and the target is not a flying item. Otherwise no command is set.
			if (hoveredUnit != null && WorldMap.targetEntity.alpha != constants[11]
					&& hoveredUnit.id > constants[12]) {
				nextScreen = helpCommand;
			} else {
				nextScreen = null;
			}
			pauseScreen = WorldMap.viewPanel;
			if (WorldMap.targetEntity.alpha == 0) {
				pauseScreen.text = ((Sprite) WorldMap.targetEntity).label;
				// A label longer than constants[6] characters is cut to that many characters plus
				// "..", so a long name stays within the panel.
				if (pauseScreen.text.length() > constants[6]) {
					pauseScreen.text = pauseScreen.text.substring(constants[0], constants[6]) + "..";
				}
			}
		}
		// Once the target is gone, the view panel and its command are dropped, so a stale label is
		// not left on screen.
		if (WorldMap.targetEntity == null && pauseScreen == WorldMap.viewPanel) {
			pauseScreen = null;
			nextScreen = null;
		}
		// scripted duel: the referee announces, both fighters walk in, then the fight starts
		if (inputLocked) {
			// The stages below are separate ifs, so one call can move through a transition and
			// then test the next stage in the same tick.
			if (aiStage == constants[2] && Game.controlMode == constants[4]) {
				System.out.println(new StringBuilder(aiStageLog).append(aiStage).toString());
				aiStage = (byte) constants[3];
				Actor3 referee = WorldMap.findEntityById(constants[13]);
				Sprite challenger = WorldMap.findEntityById(pathStartId);
				Sprite opponent = WorldMap.findEntityById(toCellId);
				if (challenger != null && opponent != null) {
					Camera.getInstance().followedActor = referee;
					System.out.println(duelStartLog);
					referee.addStep(constants[14], StringTable.duelIntro[constants[0]] + challenger.label
							+ StringTable.duelIntro[constants[2]] + opponent.label + StringTable.duelIntro[constants[3]],
							(byte) constants[2]);
				} else {
					cancelDuel();
				}
			}
			// The fighters start walking only on frames where frameCount modulo constants[9]
			// equals constants[3], and only after the referee has finished its current line.
			if (aiStage == constants[3] && Game.frameCount % constants[9] == constants[3]
					&& WorldMap.findEntityById(constants[13]).currentStep == null) {
				aiStage = (byte) constants[15];
				Actor3 challenger = WorldMap.findEntityById(pathStartId);
				Actor3 opponent = WorldMap.findEntityById(toCellId);
				if (challenger != null && opponent != null) {
					// Both fighters head to column constants[16]. The opponent stops one cell
					// short and the challenger a further cell short, the shift by constants[2]
					// doubling cellSizeValue.
					opponent.targetX = constants[16] * WorldMap.cellSizeValue - WorldMap.cellSizeValue;
					opponent.state2 = constants[17];
					challenger.targetX = constants[16] * WorldMap.cellSizeValue - (WorldMap.cellSizeValue << constants[2]);
					challenger.state2 = constants[17];
					Camera.getInstance().followedActor = challenger;
				} else {
					cancelDuel();
				}
			}
			if (aiStage == constants[15]) {
				Actor3 challenger = WorldMap.findEntityById(pathStartId);
				Actor3 opponent = WorldMap.findEntityById(toCellId);
				// state2 of 0 on both fighters is taken as having finished walking. Only then does
				// the referee queue its four rule lines.
				if (challenger != null && opponent != null && challenger.state2 == 0 && opponent.state2 == 0) {
					aiStage = (byte) constants[9];
					Actor3 referee = WorldMap.findEntityById(constants[13]);
					Camera.getInstance().followedActor = referee;
					referee.addStep(constants[18], StringTable.duelRules[constants[0]] + challenger.label
							+ StringTable.duelIntro[constants[2]] + opponent.label, (byte) constants[2]);
					referee.addStep(constants[18], StringTable.duelRules[constants[2]], (byte) constants[2]);
					referee.addStep(constants[14], StringTable.duelRules[constants[3]], (byte) constants[2]);
					referee.addStep(constants[7], StringTable.duelRules[constants[15]], (byte) constants[2]);
				}
			}
			// This check runs before the block below, which uses all three entities without null
			// tests. cancelDuel moves aiStage back to the value startBattle starts from.
			if (aiStage == constants[9] && (WorldMap.findEntityById(pathStartId) == null
					|| WorldMap.findEntityById(toCellId) == null || WorldMap.findEntityById(constants[13]) == null)) {
				cancelDuel();
			}
			if (aiStage == constants[9]) {
				Sprite challenger = WorldMap.findEntityById(pathStartId);
				Sprite opponent = WorldMap.findEntityById(toCellId);
				challenger.speed = constants[9];
				opponent.speed = constants[9];
				Sprite referee;
				// The fight begins only after the referee has no current step and no queued steps.
				// Only the challenger's client sends the start packet, so one packet is sent per
				// duel.
				if ((referee = WorldMap.findEntityById(constants[13])).currentStep == null && referee.steps.size() == 0) {
					if (pathStartId == GameMidlet.player.id) {
						PacketSender.getInstance().sendIntShort(toCellId, constants[19]);
					}
					turnTimer = (byte) constants[0];
					aiStage = (byte) constants[11];
				}
			}
		}
		// The countdown is outside the inputLocked block, so it keeps running after input is
		// unlocked. turnTimer is a byte, so adding past 127 wraps it negative, and the >= 0 test
		// then fails.
		if (aiStage == constants[11] && turnTimer >= 0) {
			turnTimer += constants[2];
			if (turnTimer > constants[20]) {
				// The particle effect and the camera's return to the player happen on the single
				// tick where turnTimer equals constants[21].
				if (turnTimer == constants[21]) {
					ParticleSystem effect = new ParticleSystem(constants[3], constants[0]);
					Game.effects.addElement(effect);
					Camera.getInstance().followedActor = GameMidlet.player;
					GameMidlet.player.speed = constants[9];
				}
				// Clients that are not the challenger unlock at once. The challenger waits until
				// its own state2 returns to 0, then restores speeds, advances the stage and sends
				// the follow-up packet.
				if (GameMidlet.player.id != pathStartId) {
					inputLocked = constants[0] != 0;
					turnTimer = (byte) constants[4];
				}
				if (GameMidlet.player.state2 == 0 && GameMidlet.player.id == pathStartId) {
					inputLocked = constants[0] != 0;
					Sprite challenger = WorldMap.findEntityById(pathStartId);
					Sprite opponent = WorldMap.findEntityById(toCellId);
					if (challenger != null && opponent != null) {
						challenger.speed = constants[9];
						opponent.speed = constants[9];
					}
					aiStage = (byte) constants[22];
					turnTimer = (byte) constants[4];
					PacketSender.getInstance().sendIntShort(toCellId, constants[23]);
				}
			}
		}
		// selectCommand is the fallback soft command when nothing above chose one and no popup is
		// open. A running tutorial always clears the command.
		if (nextScreen == null && Game.popupLevel == 0 && Game.tutorial == null) {
			nextScreen = selectCommand;
		} else if (Game.tutorial != null) {
			nextScreen = null;
		}
		if (animations.size() > 0) {
			for (int i = constants[0]; i < animations.size(); i++) {
				((Actor) animations.elementAt(i)).update();
			}
		}
		// Example with two messages queued and a delay of D: the first shows for D ticks and is
		// removed, the timer restarts for the second, and after that the timer stays at 0 until
		// addMessage runs again.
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
		ThrottledTrigger.tryTrigger(System.currentTimeMillis());
	}

	/**
	 * The summary goes in as the fixed entries argument of setTabs, with an empty page array
	 * beside it. Behavior is shown only when it is not already the current screen, so an open
	 * panel is refreshed in place.
	 */
	public final void showSummary(HitBox summary) {
		Vector entries;
		(entries = new Vector()).addElement(buildSummaryEntry(summary));
		Behavior.getInstance().showHeader = constants[2] != 0;
		Behavior layout = Behavior.getInstance();
		String[] titles = new String[constants[2]];
		titles[constants[0]] = StringTable.infoTitle;
		layout.setTabs(titles, new Vector[constants[2]], entries);
		if (Game.currentScreen != Behavior.getInstance()) {
			Behavior.getInstance().show();
		}
	}

	/**
	 * Fills the deck panel with every catalogue item the unit's class may take. screenRef is
	 * stored as Behavior.returnScreen, so the panel knows where to go back to.
	 */
	private void applyUnitSelection(Actor3 unit, int screenRef) {
		copyToPreview(unit);
		byte[] catTypes = null;
		byte[] filter = new byte[constants[3]];
		// Cases below that set their own filter overwrite these two values, so they stay only on
		// the default path.
		if (battleType == constants[15]) {
			filter[constants[0]] = (byte) constants[15];
			filter[constants[2]] = (byte) constants[6];
		}
		System.out.println(new StringBuilder(categoryLog).append(battleType).toString());
		Vector[] categories;
		String[] headers;
		byte[] counts;
		// Cases 1/6 and 2/7 build two tabs, each keyed by an item type in catTypes. Every other
		// type builds one tab, and catTypes stays null.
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
			// Entries whose spriteId is constants[37] are skipped. An entry with spriteId >= 0
			// takes its class from the catalogue entry that spriteId points to.
			if (ItemStore.items[i] != null && ItemStore.items[i].spriteId != constants[37]) {
				SpriteBase item;
				byte requiredClass;
				if ((item = ItemStore.items[i]).spriteId >= 0) {
					requiredClass = ((TileMapLayer) ItemStore.items[item.spriteId]).mode;
				} else {
					requiredClass = ((TileMapLayer) item).mode;
				}
				// Listed only if one of the two frameIds values is positive, the class matches or
				// is 0 (open to all classes), offsetY hits either filter slot, and spriteId is
				// above constants[37].
				if (item != null && (item.frameIds[constants[0]] > 0 || item.frameIds[constants[2]] > 0)
						&& (unit.unitClass == requiredClass || requiredClass == 0)
						&& (filter[constants[0]] == item.offsetY || filter[constants[2]] == item.offsetY)
						&& item.spriteId > constants[37]) {
					if (catTypes == null) {
						byte index = counts[constants[0]];
						categories[constants[0]].addElement(new UnitInfoPanel(this, StringTable.selectLabel, new ActivateBoardCommand(this, item), item, index));
						counts[constants[0]] += constants[2];
					} else {
						// With typed tabs, an item goes into every tab whose type equals its
						// offsetX, so it may land in none. counts gives each entry its index
						// within its own tab.
						for (int k = constants[0]; k < categories.length; k++) {
							if (catTypes[k] == item.offsetX) {
								byte index = counts[k];
								categories[k].addElement(new UnitDetailPanel(this, StringTable.selectLabel, new DeactivateBoardCommand(this, item), item, index));
								counts[k] += constants[2];
							}
						}
					}
				}
			}
		}
		Behavior.getInstance().show();
		Behavior.showHeader = constants[2] != 0;
		Behavior.getInstance().setTabs(headers, categories, null);
		Behavior.returnScreen = screenRef;
		Behavior.getInstance().restoreSelection();
		Game.repaintAll();
		// On the tutorial level the tutorial scene is put on top of the panel just opened.
		if (WorldMap.levelId == constants[54] && Game.tutorialEnabled) {
			(Game.tutorial = new GameScreen4()).showScene(Behavior.instance);
		}
	}

	/**
	 * Sets up a scripted duel: both fighters are placed at fixed spots with swapped equipment,
	 * spectators are spread over pathNodes, and onHide takes over from stage constants[2].
	 */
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
		// Exchange sort ascending by z, where node tracks the current smallest. Example z = 3,1,2:
		// with i=0, 3 and 1 swap to give 1,3,2. With i=1, 3 and 2 swap to give 1,2,3.
		for (int i = constants[0]; i < pathNodes.size() - constants[2]; i++) {
			Point3 node = (Point3) pathNodes.elementAt(i);
			for (int j = i + constants[2]; j < pathNodes.size(); j++) {
				Point3 other = (Point3) pathNodes.elementAt(j);
				if (node.z > other.z) {
					pathNodes.setElementAt(other, i);
					pathNodes.setElementAt(node, j);
					node = other;
				}
			}
		}
		// The same sort by id, but only among actors. Non-actor entries keep their slots, because
		// only pairs with alpha 0 are ever swapped.
		for (int i = constants[0]; i < WorldMap.entityList.size() - constants[2]; i++) {
			Drawable first;
			if ((first = (Drawable) WorldMap.entityList.elementAt(i)).alpha == 0) {
				for (int j = i + constants[2]; j < WorldMap.entityList.size(); j++) {
					Drawable second;
					if ((second = (Drawable) WorldMap.entityList.elementAt(j)).alpha == 0 && ((Actor3) first).id > ((Actor3) second).id) {
						WorldMap.entityList.setElementAt(second, i);
						WorldMap.entityList.setElementAt(first, j);
						first = second;
					}
				}
			}
		}
		for (int i = constants[0]; i < WorldMap.entityList.size(); i++) {
			Drawable object;
			if ((object = (Drawable) WorldMap.entityList.elementAt(i)).alpha == 0) {
				Actor3 unit;
				(unit = (Actor3) object).moves.removeAllElements();
				if (unit.id == opponentId) {
					unit.posX = unit.targetX = constants[0];
					// The two cellSizeValue/constants[3] terms cancel, so the opponent stands on
					// the top edge of row constants[6]. The challenger below is two such fractions
					// lower.
					unit.posY = unit.targetY = constants[6] * WorldMap.cellSizeValue + WorldMap.cellSizeValue / constants[3] - WorldMap.cellSizeValue / constants[3];
					unit.speed = constants[3];
					// aiStage advances only when at least one fighter is found. If neither is
					// present it stays at constants[0], and the onHide stages never start.
					aiStage = (byte) constants[2];
					unit.replaceItem(constants[59], constants[20]);
					unit.replaceItem(constants[60], constants[24]);
					unit.replaceItem(constants[61], constants[5]);
					unit.replaceItem(constants[62], constants[48]);
					unit.sortItems();
				} else if (unit.id == challengerId) {
					unit.posX = unit.targetX = constants[0];
					unit.posY = unit.targetY = constants[6] * WorldMap.cellSizeValue + WorldMap.cellSizeValue / constants[3] + WorldMap.cellSizeValue / constants[3];
					unit.speed = constants[3];
					aiStage = (byte) constants[2];
					unit.replaceItem(constants[63], constants[20]);
					unit.replaceItem(constants[64], constants[24]);
					unit.sortItems();
				}
			}
		}
		Actor3 challenger = WorldMap.findEntityById(challengerId);
		Actor3 opponent = WorldMap.findEntityById(opponentId);
		// The fighters come out of the list so the spectator loop skips them, and they are added
		// back afterwards.
		WorldMap.entityList.removeElement(challenger);
		WorldMap.entityList.removeElement(opponent);
		int placed = constants[0];
		for (int i = constants[0]; i < WorldMap.entityList.size(); i++) {
			Drawable object;
			Actor3 unit;
			if ((object = (Drawable) WorldMap.entityList.elementAt(i)).alpha == 0 && (unit = (Actor3) object).id != constants[13]) {
				Point3 node;
				// Spectators are grouped constants[3] to a point. The row offset uses the list
				// index i, not placed. The cursor is in screen coordinates, and setTarget adds the
				// camera back to get world coordinates.
				Game.cursorX = Game.lastCursorX = (node = (Point3) pathNodes.elementAt(placed / constants[3])).x
						- Camera.getInstance().cameraX + WorldMap.cellSizeValue / constants[3];
				Game.cursorY = Game.lastCursorY = node.y - Camera.getInstance().cameraY + WorldMap.cellSizeValue / constants[3]
						+ i % constants[3] * (WorldMap.cellSizeValue - constants[11]);
				placed++;
				unit.setTarget(Game.cursorX + Camera.getInstance().cameraX, Game.cursorY + Camera.getInstance().cameraY);
			}
		}
		WorldMap.entityList.addElement(challenger);
		WorldMap.entityList.addElement(opponent);
		WorldMap.sortByY(WorldMap.entityList);
		Game.repaintAll();
		System.out.println(new StringBuilder(duelStateLog).append(inputLocked).append(duelStageLog).append(aiStage).toString());
	}

	/**
	 * The commands are rebuilt before showing, so their labels match the current popupLevel and
	 * showLabels.
	 */
	@Override
	public final void show() {
		onShow();
		super.show();
	}

	/**
	 * An unknown itemId only repaints and marks Behavior dirty. Records of kind constants[11] also
	 * broadcast the player through sendValue.
	 */
	public static void applyItemResult(short itemId, int level) {
		Game.repaintAll();
		Behavior.dirty = constants[2] != 0;
		ItemRecord record;
		if ((record = ItemRecord.find(ItemStore.dialogs, itemId)) != null) {
			if (record.kind == constants[11]) {
				NetworkCommands.getInstance().sendValue(GameMidlet.player.id);
			}
			GameMidlet.player.setStatText(level);
		}
	}

	/**
	 * Re-sends the player's current position, direction and speed. movePlayer drops this unless
	 * gameState allows it and input is unlocked.
	 */
	public final void refreshView() {
		movePlayer(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.previousState, GameMidlet.player.spriteIndex);
	}

	public static void onExit(boolean exported, String title) {
		if (exported) {
			ItemListScreen3.getInstance();
			ItemListScreen3.clearCache();
		}
		Game.showMessage(title);
	}

	/**
	 * The clip is reset between layers because each layer may narrow it: world, animations,
	 * entities, front message, result panel.
	 */
	@Override
	public final void drawContent(Graphics g) {
		Game.resetClip(g);
		Game.world.renderWorld(g);
		if (animations.size() > 0) {
			for (int i = constants[0]; i < animations.size(); i++) {
				((Actor) animations.elementAt(i)).draw(g);
			}
		}
		Game.world.paintEntities(g);
		Game.resetClip(g);
		if (messages.size() != 0) {
			String s = (String) messages.elementAt(constants[0]);
			int steps;
			// steps counts ticks since the front message appeared and is capped at constants[24].
			// x halves on each step. For a 240-pixel screen, steps 0..3 give 240, 120, 60 and 30,
			// so the text slides in from the right.
			if ((steps = messageDelay - messageTimer) > constants[24]) {
				steps = constants[24];
			}
			int x = Game.screenWidth;
			for (int j = constants[0]; j < steps; j++) {
				x >>= constants[2];
			}
			Game.titleFont.drawText(g, s, x + constants[15], constants[3], constants[0]);
		}
		Game.resetClip(g);
		if (Game.resultPanel != null) Game.resultPanel.paint(g);
	}

	/**
	 * Lazy singleton, and the constructor calls onShow.
	 */
	public static GameWorldScreen getInstance() {
		if (instance == null) {
			instance = new GameWorldScreen();
		}
		return instance;
	}

	@Override
	public final void onShow() {
		// All command items are rebuilt on each show. Labels depend on Game.showLabels and
		// popupLevel, and selectCommand has an empty label when labels are hidden.
		defaultCommand = new MenuItem(StringTable.menuLabel, constants[0], this);
		backScreen = defaultCommand;
		backCommand = CarouselMenu.getInstance().createItem(StringTable.exitLabel, new CleanupAction(this), constants[1]);
		selectCommand = new MenuItem(Game.showLabels ? Game.popupLevel == 0 ? StringTable.selectLabel : StringTable.menuLabel : "",
				constants[2], this);
		// While a popup is open outside the tutorial, the back soft key carries selectCommand
		// instead of the menu.
		if (Game.popupLevel > 0 && Game.tutorial == null) {
			backScreen = selectCommand;
		}
		infoPanel = new MenuItem(StringTable.infoLabel, constants[3], this);
		helpCommand = new MenuItem(StringTable.interactLabel, constants[3]);
	}

	/**
	 * A null unit sends nothing. Otherwise the request packet is sent and a waiting notice names
	 * the unit.
	 */
	public static void sendRequest(Actor3 unit) {
		if (unit != null) {
			PacketSender.getInstance().sendIndex(unit.id);
			Game.showMessage(StringTable.requestText + " " + unit.label + "  " + StringTable.acceptLabel);
		}
	}

	/**
	 * The timer is started only when idle, so queuing more text does not lengthen the time of the
	 * message already on screen.
	 */
	private void addMessage(String text) {
		messages.addElement(text);
		if (messageTimer == 0) {
			messageTimer = messageDelay;
		}
	}

	/**
	 * ItemData.priority holds an item id throughout, as ItemStore.getItem(priority) shows. An
	 * existing item with the same offsetX slot gets the new id in place rather than a second
	 * entry.
	 */
	public static void applyPurchase(short itemId, String message, int level, int experience, int points) {
		Game.showMessage(message);
		GameMidlet.player.setStatText(level);
		GameMidlet.player.setStatB(experience);
		GameMidlet.player.bonusStat = points;
		SpriteBase item;
		if ((item = ItemStore.getItem(itemId)).spriteId != constants[37]) {
			ItemData equipped;
			if ((equipped = ItemStore.findElementByType(item.offsetX, GameMidlet.player.items)) != null) {
				equipped.priority = itemId;
			} else if (item.offsetX == constants[4] && GameMidlet.player.pendingItem != constants[4]) {
				GameMidlet.player.setStatus(itemId);
				NetworkCommands.getInstance().sendValue(GameMidlet.player.id);
			} else {
				GameMidlet.player.addItem(new ItemData(itemId));
				GameMidlet.player.sortItems();
			}
			GameMidlet.player.setAlt(constants[8]);
			// Reads pendingItem after the branch above. For a type-constants[4] item with no
			// pending item, the player is refreshed and re-broadcast.
			if (item.offsetX == constants[4] && GameMidlet.player.pendingItem == constants[4]) {
				GameMidlet.player.refresh();
				NetworkCommands.getInstance().sendValue(GameMidlet.player.id);
			}
		}
		// The purchase ends the trade, so the shared trade list is dropped.
		GameMidlet.tradeItems = null;
	}

	public static void showChat(int unitId, String text) {
		Actor3 unit;
		// Chat is ignored on levels constants[35] and constants[36] and for unknown ids. Clearing
		// currentStep makes the new line replace whatever the unit was saying.
		if (WorldMap.levelId != constants[35] && WorldMap.levelId != constants[36] && (unit = WorldMap.findEntityById(unitId)) != null) {
			unit.currentStep = null;
			unit.addStep(constants[7], text, (byte) (unitId >= constants[12] ? constants[2] : constants[0]));
			// Only ids below constants[12] are echoed into the chat box. The same threshold picks
			// the step flag above.
			if (unitId < constants[12]) {
				GameApp ui = GameApp.getInstance();
				String line = unit.label + ": " + text;
				ui.chatBox.appendLines(line);
			}
		}
	}

	/**
	 * filled = value * width / constants[7], clamped to 0..width. A value equal to constants[7]
	 * fills the bar and half of it fills half. The three rectangles are the body, a stripe and a
	 * one-pixel edge at the fill end.
	 */
	public static void drawProgressBar(Graphics g, String label, int x, int y, int value) {
		g.drawImage(barImage, x, y + constants[3], constants[41]);
		int width = barImage.getWidth() - constants[9] * ScreenBase.cellSize;
		int filled;
		if ((filled = value * width / constants[7]) > width) {
			filled = width;
		}
		if (filled < 0) {
			filled = constants[0];
		}
		Game.font.drawText(g, label, x - constants[42] * ScreenBase.cellSize,
				y + constants[9] * ScreenBase.cellSize - ScreenBase.fontHeight / constants[3], constants[2]);
		int left;
		ListPanel.fillRectColor(left = x - constants[43] * ScreenBase.cellSize, y + constants[9] * ScreenBase.cellSize - constants[2], filled,
				constants[9] * ScreenBase.cellSize, constants[44], g);
		ListPanel.fillRectColor(left, y + constants[11] * ScreenBase.cellSize - constants[2], filled, constants[2] * ScreenBase.cellSize,
				constants[45], g);
		ListPanel.fillRectColor(left + filled, y + constants[9] * ScreenBase.cellSize - constants[2], constants[2],
				constants[9] * ScreenBase.cellSize, constants[46], g);
		// An empty label hides the number. Its x is shifted by the pixel width of widthSample.
		if (!label.equals("")) {
			Game.font.drawText(g, String.valueOf(value), x + constants[47] * ScreenBase.cellSize + Game.font.stringWidth(widthSample),
					y + constants[9] * ScreenBase.cellSize - ScreenBase.fontHeight / constants[3], constants[2]);
		}
	}

	protected static void requestJoin() {
		if (hoveredUnit != null) {
			Game.showWaiting(StringTable.requestText);
			PacketSender.getInstance().sendCommandId(hoveredUnit.id);
		}
	}

	/**
	 * Only commands 0, 2 and 52 act. Command 52 requests the mode only while the tile map screen
	 * is current on level constants[4].
	 */
	@Override
	public final void onCommand(int command, int value) {
		switch (command) {
			case 0:
				MainMenus.openMain();
				return;
			case 2:
				ProtocolSender.getInstance().sendTarget(hoveredUnit.id);
				return;
			case 52:
				if (Game.currentScreen == TileMapScreen.instance && WorldMap.levelId == constants[4]) {
					Game.showWaiting();
					ProtocolSender.getInstance().sendMode((byte) constants[6]);
				}
				break;
			default:
				break;
		}
	}

	public final void enterSelectedArea() {
		if (pendingRefresh) {
			pendingRefresh = constants[2] != 0;
			Game.showWaiting();
			// Index constants[3] sends a byte packet instead of a move. Any other index goes
			// through the maps table, so selectedIndex must be below constants[10].
			if (TileMapScreen.getInstance().selectedIndex == constants[3]) {
				ProtocolSender.getInstance().sendOptionalByte((byte) constants[4]);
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
			PacketSender.getInstance().sendMoveRequest(maps[TileMapScreen.getInstance().selectedIndex], constants[4]);
		}
	}

	/**
	 * data holds one tile per byte, read unsigned, so each tile is 0..255. The row count is
	 * data.length / width with integer division: 120 bytes at width 12 give 10 rows.
	 */
	public static void loadMap(byte[] data, byte mapId, byte requiredMode, byte width, Image tileset, short[] types,
			Vector backLayer, Vector frontLayer) {
		tileTypes = types;
		Game.controlMode = constants[0];
		currentLevel = mapId;
		WorldMap.backLayer = backLayer;
		WorldMap.frontLayer = frontLayer;
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		WorldMap.cellTiles = new short[data.length];
		WorldMap.mapWidth = (short) width;
		WorldMap.mapRows = (short) (data.length / width);
		WorldMap.tileSheet = new TileSheet(tileset, WorldMap.cellSizeValue * ScreenBase.cellSize, WorldMap.cellSizeValue * ScreenBase.cellSize);
		// The background colour is the top-left pixel of a constants[3]-square block read from the
		// tileset. rgb must be large enough to hold that block.
		if (tileset != null) {
			int[] rgb = new int[constants[9]];
			tileset.getRGB(rgb, constants[0], constants[3], constants[0], constants[0], constants[3], constants[3]);
			WorldMap.backColor = rgb[constants[0]];
		}
		try {
			for (int i = constants[0]; i < WorldMap.cellTiles.length; i++) {
				WorldMap.cellTiles[i] = (short) stream.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the map's required mode differs from the current one, the mode is requested and the
		// level is not rebuilt in this call.
		if (requiredMode != WorldMap.mapMode) {
			ProtocolSender.getInstance().sendFlag(requiredMode);
			return;
		}
		Game.world.rebuildLevel();
	}

	protected final void openChatWithTarget() {
		GameApp.getInstance().selectEntry(hoveredUnit.id, hoveredUnit.label);
		GameApp.getInstance().show(this);
	}

	protected static void inviteTarget() {
		if (hoveredUnit != null) {
			PacketSender.getInstance().sendByteInt(constants[0], hoveredUnit.id);
		}
	}

	/**
	 * MainScreen handles the key before the base screen does.
	 */
	@Override
	public final void onKeyPressed(int command) {
		MainScreen.getInstance().open(command, this);
		super.onKeyPressed(command);
	}

	/**
	 * previousScene keeps the current level before the mode switch, and the position is re-sent
	 * first.
	 */
	public static void openGuild(int level) {
		targetLevel = level;
		previousScene = WorldMap.levelId;
		getInstance().refreshView();
		ProtocolSender.getInstance().sendMode((byte) constants[6]);
		Game.showWaiting();
	}

	/**
	 * Every player item whose slot type (offsetX) matches the tried item is replaced by item.state
	 * in the preview. If none matches, the item is appended and the list is sorted.
	 */
	public static void replaceUnit(SpriteBase item) {
		(selectedUnit = new Actor3()).previousState = (byte) constants[0];
		selectedUnit.items = new Vector();
		int replaced = constants[0];
		for (int i = constants[0]; i < GameMidlet.player.items.size(); i++) {
			ItemData copy;
			(copy = new ItemData()).priority = ((ItemData) GameMidlet.player.items.elementAt(i)).priority;
			if (ItemStore.getItem(copy.priority).offsetX == item.offsetX) {
				copy.priority = item.state;
				replaced = constants[2];
			}
			selectedUnit.addItem(copy);
		}
		if (replaced == 0) {
			ItemData copy;
			(copy = new ItemData()).priority = item.state;
			selectedUnit.addItem(copy);
			selectedUnit.sortItems();
		}
	}

	/**
	 * Applies a server map entry. entryMode constants[4] means failure and only shows an error,
	 * though the two counters at the end still run.
	 */
	public final void enterMap(byte mapId, byte entryMode, short x, short y, Vector units, Vector backLayer, Vector frontLayer) {
		if (entryMode == constants[4]) {
			Game.showMessage(StringTable.mapErrorText, constants[25], null);
		} else {
			if (WorldMap.mapMode == constants[4]) {
				WorldMap.backLayer = backLayer;
				WorldMap.frontLayer = frontLayer;
			}
			Game.closeScreen();
			currentLevel = mapId;
			toMode = entryMode;
			hoveredUnit = null;
			WorldMap.targetEntity = null;
			GameMidlet.player.state2 = constants[0];
			// Given mapId == levelId, the second clause reduces to mapMode != constants[4], which
			// also makes the third clause true. The whole test is therefore: not tutorial, same
			// map, and mapMode not constants[4].
			if (!Game.tutorialEnabled && mapId == WorldMap.levelId && (mapId != WorldMap.levelId || WorldMap.mapMode != constants[4])
					&& (WorldMap.mapMode != constants[4]
							|| WorldMap.levelId != constants[26] && WorldMap.levelId != constants[1] && WorldMap.levelId != constants[27])) {
				// Re-entering the same map keeps the loaded level and only clears the lists,
				// putting the player back.
				animations.removeAllElements();
				WorldMap.entityList.removeAllElements();
				WorldMap.decorationList.removeAllElements();
				Game.effects.removeAllElements();
				WorldMap.addEntityNow(GameMidlet.player);
			} else {
				GameMidlet.player.needsPlacement = constants[0] != 0;
				// The position is taken from the packet only when the map changes. Otherwise the
				// player keeps its local position.
				if (mapId != WorldMap.levelId) {
					GameMidlet.player.posX = x;
					GameMidlet.player.posY = y;
				}
				WorldMap.effectsList.removeAllElements();
				Game.world.loadLevel(mapId + constants[2]);
			}
			if (backLayer != null) {
				WorldMap.buildLayers();
			}
			// The pending target and the spawn point are each used once and then reset to
			// constants[4]. Spawn runs second, so it sets the position while the target from above
			// stays.
			if (WorldMap.pendingPositionX != constants[4]) {
				GameMidlet.player.setTarget(WorldMap.pendingPositionX, WorldMap.pendingPositionY);
				WorldMap.pendingPositionY = constants[4];
				WorldMap.pendingPositionX = constants[4];
			}
			if (WorldMap.spawnX != constants[4]) {
				GameMidlet.player.posX = WorldMap.spawnX;
				GameMidlet.player.posY = WorldMap.spawnY;
				WorldMap.spawnY = constants[4];
				WorldMap.spawnX = constants[4];
				movePlayer(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.previousState, constants[0]);
			}
			Game.canvas.resetView();
			if (Game.currentScreen != this) {
				// A nonzero pendingScreen routes through the splash screen instead of showing this
				// screen directly.
				if (GameState2.pendingScreen == 0) {
					getInstance().show();
				} else {
					GameState2.pendingScreen = constants[3];
					SplashScreen2.getInstance().show();
				}
			}
			// Targets are set to the current position so units do not walk on arrival. The player
			// is skipped because it is already in the list.
			for (int i = constants[0]; i < units.size(); i++) {
				Drawable object;
				if ((object = (Drawable) units.elementAt(i)).alpha == 0) {
					Actor3 unit = (Actor3) object;
					unit.targetX = unit.posX;
					unit.targetY = unit.posY;
					unit.nextDir = unit.previousState;
					unit.sortItems();
					if (unit.id != GameMidlet.player.id) {
						applyEquipClass(unit);
						WorldMap.addEntityNow(unit);
					}
				} else if (object.alpha == constants[11]) {
					FlyingItem item = (FlyingItem) object;
					item.targetX2 = item.posX;
					item.targetY2 = item.posY;
					WorldMap.entityList.addElement(item);
				}
			}
			if (SlidingSprite.active) {
				movePlayer(SlidingSprite.origin.x, SlidingSprite.origin.y, GameMidlet.player.previousState, GameMidlet.player.spriteIndex);
			} else {
				// Without a sliding sprite, posY is shifted by constants[2] before refreshView
				// sends the position.
				GameMidlet.player.posY += constants[2];
				refreshView();
			}
			setPlayerAnimation(GameMidlet.player.alt);
			if (Game.popupLevel == 0 && Game.tutorial == null) {
				backScreen = defaultCommand;
			}
			hoveredUnit = null;
			if (WorldMap.levelId != constants[28]) {
				Game.repaintAll();
			}
			Game.canvas.sizeChanged(constants[0], constants[0]);
			if (Game.tutorialEnabled) {
				if (WorldMap.levelId == constants[29] && GameScreen4.stepIndexH != 0) {
					(Game.tutorial = new GameScreen4()).loadPhaseH();
				} else if (!SlidingSprite.active && WorldMap.levelId == constants[30]) {
					(Game.tutorial = new GameScreen4()).loadPhaseE();
				} else if (WorldMap.levelId == constants[28] && GameScreen4.stepIndexJ > 0) {
					(Game.tutorial = new GameScreen4()).startScene(instance);
				}
				backScreen = null;
				nextScreen = null;
			}
			GameMidlet.player.blocked = constants[0] != 0;
			GameMidlet.player.spriteIndex = (short) constants[0];
			GameMidlet.player.speed = constants[9];
			dirty = constants[0] != 0;
			inputLocked = constants[0] != 0;
			Game.popup = null;
			if (WorldMap.levelId == constants[31]) {
				Camera.getInstance().centerIfMapSmaller();
				Camera.getInstance().snapToTarget();
			}
			if (Game.controlMode == 0) {
				Game.controlMode = constants[2];
			}
		}
		// Runs on both paths, including the failure one.
		StateRegistry.instance.increment();
		MapStats.record(WorldMap.levelId, IndexSelectMenu.peer.current());
	}

	/**
	 * The class comes from the unit's item of type constants[34]. With no such item, unitClass is
	 * left as it was.
	 */
	private static void applyEquipClass(Actor3 unit) {
		TileMapLayer layer;
		if ((layer = ItemStore.findByType(unit.items, constants[34])) != null) {
			unit.unitClass = layer.mode;
		}
	}

	public static void setUnitDefence(int unitId, short defence) {
		Actor3 unit;
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			unit.defence = defence;
		}
	}

	/**
	 * Type-constants[4] items are toggled through pendingItem. The same id removes its Wanderer
	 * icon and clears the slot, but only when an icon is found. Other types are removed if present
	 * and added if absent.
	 */
	public static void toggleUnitItem(int unitId, short itemId) {
		Actor3 unit;
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			if (ItemStore.getItem(itemId).offsetX == constants[4]) {
				if (unit.pendingItem == itemId) {
					Wanderer icon;
					if ((icon = WorldMap.findWanderer(unit.id)) != null) {
						WorldMap.entityList.removeElement(icon);
						unit.pendingItem = (short) constants[4];
					}
				} else {
					unit.setStatus(itemId);
					NetworkCommands.getInstance().sendValue(unit.id);
				}
			} else {
				ItemData item;
				if ((item = ItemStore.findElementById(unit.items, itemId)) != null) {
					unit.items.removeElement(item);
				} else {
					unit.addItemChecked(new ItemData(itemId));
					unit.sortItems();
				}
			}
			// For the player the open panel and trade list are now stale, so both are dropped.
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

	/**
	 * Sends the animation plus constants[7]. setUnitState decodes values at or above that offset
	 * as an alt, which separates them from the raw values that setTurnPhase sends.
	 */
	public static void setPlayerAnimation(int animation) {
		GameMidlet.player.setAlt(animation);
		Actor3 player = GameMidlet.player;
		player.savedAlt = player.alt;
		GameMidlet.player.flashTimer = (short) constants[0];
		NetworkCommands.getInstance().sendAmount(animation + constants[7]);
	}

	public static void returnToMap() {
		PacketSender.getInstance().sendMoveRequest(currentLevel, constants[4]);
		battleType = (byte) constants[4];
	}

	/**
	 * Resets the duel stage and gives every actor speed constants[9], undoing the speed changes
	 * made during the duel stages.
	 */
	private void cancelDuel() {
		inputLocked = constants[0] != 0;
		aiStage = (byte) constants[0];
		for (int i = constants[0]; i < WorldMap.entityList.size(); i++) {
			Drawable object;
			if ((object = (Drawable) WorldMap.entityList.elementAt(i)).alpha == 0) {
				((Actor3) object).speed = constants[9];
			}
		}
	}

	@Override
	public final void onEnter() {
		infoPanel.execute();
	}

	protected static void sendDuelRequest() {
		// Only an idle hovered unit (state2 == 0) can be challenged. It uses the same packet code
		// as the duel start in onHide.
		if (hoveredUnit != null && hoveredUnit.state2 == 0) {
			PacketSender.getInstance().sendIntShort(hoveredUnit.id, constants[19]);
		}
	}

	/**
	 * result constants[4] is an error that only shows its message. Other results go through
	 * applyCombatResult with act constants[0], where result is read as an item id.
	 */
	public final void onUnitEvent(int unitId, int targetId, int result, String message, int value, int level,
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
				items.addElement(new IconItem3(this, entry.label, new OpenScreenAction(this, entry), entry));
			}
			CarouselMenu.getInstance().setItems(items);
		}
	}

	/**
	 * Checks run in order and a later failure overwrites an earlier one. Example: fields 0 and 2
	 * empty and field 1 not equal to field 2 gives error constants[15]. Among empty fields the
	 * highest index wins, and field 0 equal to field 1 overrides everything.
	 */
	public static boolean validateSlots(TextInputField[] fields) {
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
		// Characters beyond the last full group of four are ignored. Each char is shifted whole,
		// so the chars 0,0,1,2 give 258.
		int count = s.length() / 4;
		constants = new int[count];
		for (int q = 0; q < count; q++) {
			constants[q] = s.charAt(q * 4) << 24 | s.charAt(q * 4 + 1) << 16 | s.charAt(q * 4 + 2) << 8
					| s.charAt(q * 4 + 3);
		}
	}

	/**
	 * gameState constants[6] opens the world map locally. Any other state asks the server for the
	 * mode.
	 */
	public final void exitMode() {
		Game.showWaiting();
		battleType = (byte) constants[4];
		uiState = (byte) constants[4];
		if (GameMidlet.gameState == constants[6]) {
			openWorldMap();
			return;
		}
		ProtocolSender.getInstance().sendMode((byte) constants[6]);
	}

	public final void showExitMenu() {
		Game.showConfirm(StringTable.confirmText, new RefreshCommand(this));
	}

	public static void setTurnPhase(byte emote) {
		GameMidlet.player.setAnim(emote);
		NetworkCommands.getInstance().sendAmount(emote);
	}

	/**
	 * Does nothing while Behavior is already current. Category constants[16] needs a hovered unit
	 * and previews it instead of the player.
	 */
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
				// An explicit id list is used as given. Otherwise the catalogue is scanned for
				// items with a positive frameIds value in this category, and itemIds is nulled so
				// entries carry constants[4] as their id.
				if (itemIds != null && itemIds.length != 0) {
					for (int i = constants[0]; i < itemIds.length; i++) {
						candidates.addElement(ItemStore.getItem(itemIds[i]));
					}
				} else {
					itemIds = null;
					for (int i = constants[0]; i < ItemStore.items.length; i++) {
						SpriteBase item;
						if ((item = ItemStore.items[i]) != null
								&& (item.frameIds[constants[0]] > 0 || item.frameIds[constants[2]] > 0)
								&& category == item.offsetY) {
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
						// notes is indexed in step with candidates, so a non-empty notes array
						// must be at least as long as the candidate list.
						if (notes != null && notes.length > 0) {
							note = notes[i];
						}
						String label = itemActionLabel;
						// Items are grouped by slot type. The last group, constants[11], takes
						// every type not matched above, and categoryIndex gives each entry its
						// position inside its group.
						if (item.offsetX == constants[20]) {
							groups[constants[0]].addElement(new InfoWidget(this, label,
									new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[0]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[0]],
									targetId, category));
							categoryIndex[constants[0]] += constants[2];
						} else if (item.offsetX == constants[24]) {
							groups[constants[2]].addElement(new InfoWidget(this, label,
									new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[2]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[2]],
									targetId, category));
							categoryIndex[constants[2]] += constants[2];
						} else if (item.offsetX == constants[25] || item.offsetX == constants[36] || item.offsetX == constants[11]) {
							groups[constants[3]].addElement(new InfoWidget(this, label,
									new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[3]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[3]],
									targetId, category));
							categoryIndex[constants[3]] += constants[2];
						} else if (item.offsetX == constants[5]) {
							groups[constants[15]].addElement(new InfoWidget(this, label,
									new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[15]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[15]],
									targetId, category));
							categoryIndex[constants[15]] += constants[2];
						} else if (item.offsetX == constants[48]) {
							groups[constants[9]].addElement(new InfoWidget(this, label,
									new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
											note, targetId, categoryIndex[constants[9]]),
									item, itemIds != null ? itemIds[i] : (short) constants[4], categoryIndex[constants[9]],
									targetId, category));
							categoryIndex[constants[9]] += constants[2];
						} else {
							groups[constants[11]].addElement(new InfoWidget(this, label,
									new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category,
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
					// Copies each shown group into the next page slot in order, so empty groups
					// leave no gap in the tabs.
					while (true) {
						if (k >= groups.length) {
							Behavior.getInstance().show();
							Behavior.showHeader = constants[2] != 0;
							Behavior.getInstance().setTabs(pageTitles, pages, null);
							break;
						}
						if (groups[k].size() > 0 || k == constants[11]) {
							if (k == constants[11]) {
								// The shop entries take the group's size before they are appended
								// as their offset, so they number after the item widgets.
								int offset = groups[constants[11]].size();
								for (int m = constants[0]; m < shopItems.size(); m++) {
									ItemInfo entry = (ItemInfo) shopItems.elementAt(m);
									groups[constants[11]].addElement(new MessageItem(this, StringTable.giveLabel,
											new ShortArgTask(this, m, entry.cost), m, entry, offset));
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
						// Outside the grouped category the action label depends on the category,
						// and the panel opens only when the list has entries.
						if (category == constants[7]) {
							label = StringTable.upgradeLabel;
						} else if (category == constants[16]) {
							label = itemActionLabel;
						} else {
							label = StringTable.useLabel;
						}
						list.addElement(new InfoWidget(this, label,
								new RequestAction(this, item, itemIds != null ? itemIds[i] : (short) constants[4], category, note,
										targetId, i),
								item, itemIds != null ? itemIds[i] : (short) constants[4], i, targetId, category));
					}
					if (list.size() > 0) {
						Behavior.getInstance().show();
						Behavior.showHeader = constants[2] != 0;
						Behavior layout = Behavior.getInstance();
						String[] titles = new String[constants[2]];
						titles[constants[0]] = title;
						Vector[] pages = new Vector[constants[2]];
						pages[constants[0]] = list;
						layout.setTabs(titles, pages, null);
					}
				}
				Game.repaintAll();
			}
		}
	}

	/**
	 * Remote moves are ignored for the player, while input is locked, and for unknown ids. A unit
	 * still waiting for placement snaps to its first target and takes the speed from it.
	 */
	public static void moveUnit(int unitId, int tileX, int tileY, int order, short speed) {
		Actor3 unit = WorldMap.findEntityById(unitId);
		if (unitId != GameMidlet.player.id && !inputLocked && unit != null) {
			if (unit.needsPlacement && unit.state2 == 0) {
				unit.needsPlacement = constants[0] != 0;
				unit.setTarget(tileX, tileY);
				unit.spriteIndex = speed;
			}
			if (unit.state == constants[33]) {
				unit.state = (byte) constants[0];
			}
			unit.idleTicks = constants[4];
			// Moves queue only while state2 is 0. Point3 carries order as z and speed as height.
			if (unit.state2 == 0) {
				Point3 point;
				(point = new Point3(tileX, tileY, order)).height = speed;
				unit.moves.addElement(point);
			}
		}
	}

	/**
	 * New ItemData objects carrying the same ids are created, so editing the preview leaves the
	 * source unit's items untouched.
	 */
	public static void copyToPreview(Actor3 unit) {
		(selectedUnit = new Actor3()).items = new Vector();
		selectedUnit.previousState = (byte) constants[0];
		selectedUnit.unitClass = unit.unitClass;
		selectedUnit.bodyType = unit.bodyType;
		for (int i = constants[0]; i < unit.items.size(); i++) {
			ItemData item;
			(item = new ItemData()).priority = ((ItemData) unit.items.elementAt(i)).priority;
			selectedUnit.addItem(item);
		}
	}

	/**
	 * Needs GameMidlet.tradeItems to be non-null. The offer tab uses mode constants[2] (trade
	 * label), and the bag tab lists the player's equipment.
	 */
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
			layout.setTabs(titles, pages, null);
			// The player's list gets a plain view command. The trade list's command is wrapped in
			// a menu because confirm is set.
			Behavior.getInstance().setCommand(createItemCommand(player.items, constants[0], constants[0], constants[0] != 0), constants[2]);
			Behavior.getInstance().setCommand(createItemCommand(GameMidlet.tradeItems, constants[2], constants[0], constants[2] != 0), constants[0]);
			if (Game.currentScreen != Behavior.getInstance()) {
				Behavior.getInstance().show();
			}
		}
	}

	/**
	 * The item is placed on its path first, then added to the entity list.
	 */
	public static void spawnFlyingItem(byte type, int target, short itemId, int ownerId, short x, short y) {
		FlyingItem item;
		(item = new FlyingItem(type, itemId, ownerId)).moveTo(target, x, y);
		WorldMap.entityList.addElement(item);
		WorldMap.sortByY(WorldMap.effectsList);
	}

	/**
	 * Same error handling as onUnitEvent, but act constants[2] selects the attack branch, and
	 * damage is passed on.
	 */
	public final void onPlayerEvent(int attackerId, int defenderId, int result, String message, int damage) {
		if (result == constants[4]) {
			Game.showMessage(message);
			return;
		}
		applyCombatResult(constants[2], attackerId, defenderId, result, damage);
	}

	public final void openWorldMap() {
		// A class-0 player with confirmed set falls through both branches, so nothing happens at
		// all.
		if (GameMidlet.player.unitClass == 0) {
			if (!ClassChoice.confirmed) {
				PlayScreen.getInstance().show();
				Game.repaintAll();
				return;
			}
		} else {
			if (Game.currentScreen != GameApp.instance && Game.currentScreen != ChatScreen.instance) {
				Game.controlMode = constants[0];
			}
			// Without pendingRefresh the server is asked for the map. Otherwise the area grid is
			// built locally from a resource.
			if (!pendingRefresh) {
				ProtocolSender.getInstance().sendMode((byte) constants[29]);
				ProtocolSender.getInstance().sendOptionalByte((byte) constants[0]);
				return;
			}
			int size = constants[27] * ScreenBase.cellSize;
			WorldMap.mapMode = constants[4];
			Game.showWaiting(StringTable.loadingText);
			TileSheet sheet = TileSheet.load("", size, size);
			Game.hideWaiting();
			Vector areas = new Vector();
			byte[] cells = new byte[constants[50]];
			int count = constants[0];
			InputStream stream = MathUtil.getResourceStream(StringTable.getEntry() + mapFileSuffix);
			try {
				// The grid is constants[16] rows by constants[51] columns, so cells (length
				// constants[50]) must hold their product. Every cell equal to constants[52]
				// becomes an area, and areaNames needs one name per such cell.
				for (int row = constants[0]; row < constants[16]; row++) {
					for (int column = constants[0]; column < constants[51]; column++) {
						cells[row * constants[51] + column] = (byte) stream.read();
						if (cells[row * constants[51] + column] == constants[52]) {
							TileInfo2 area;
							(area = new TileInfo2()).slot = (byte) column;
							area.layer = (byte) row;
							area.width = (short) (count + constants[53]);
							area.imageName = StringTable.areaNames[count];
							areas.addElement(area);
							count++;
						}
					}
				}
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			WorldMap.levelId = constants[4];
			TileMapScreen.altRendering = constants[2] != 0;
			TileMapScreen.getInstance().loadMap(sheet, cells, areas, (byte) constants[51], constants[27] * ScreenBase.cellSize,
					new MenuItem(StringTable.selectLabel, new StatusTextTask(this)));
			TileMapScreen.getInstance().turnAction = new TurnAction(this);
			TileMapScreen.getInstance().selectedIndex = constants[15];
			TileMapScreen.getInstance().show();
			Game.repaintAll();
			// The hint task runs only once, because hintShown is set after it.
			if (TileMapScreen.currentTask != null && TileMapScreen.hintShown == 0 && !Game.tutorialEnabled) {
				TileMapScreen.currentTask.run2();
				TileMapScreen.hintShown = (byte) constants[2];
			}
		}
	}

	/**
	 * Cases 3 and 4 open the same deck panel and differ only in the return screen they store.
	 */
	@Override
	public final void onListCommand(int command, int value) {
		switch (command) {
			case 0:
				PacketSender.getInstance().sendInt(GameMidlet.player.id);
				Game.showWaiting();
				return;
			case 1:
				TeamScreen.getInstance().open();
				return;
			case 2:
				ProtocolSender.getInstance().sendTarget(value);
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
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			unit.effects = effects;
			// The index is reset so the new effect list plays from its start.
			unit.effectIndex = (short) constants[0];
		}
	}

	public static void setPetLevel(int unitId, byte level) {
		if (unitId == GameMidlet.player.id) {
			GameMidlet.player.petLevel = (short) level;
			return;
		}
		Actor3 unit;
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			unit.petLevel = (short) level;
		}
	}

	public static String describeStatus() {
		return StringTable.goldLabel + ": " + Game.formatMoney(GameMidlet.player.stats[constants[0]]) + StringTable.goldSuffix;
	}

	public static void selectTeam(int team) {
		TeamScreen.getInstance().selectedTeam = (byte) team;
		// A player already on a different team goes straight to the team screen. Otherwise join
		// and view options are offered.
		if (GameMidlet.player.team != team && GameMidlet.player.team != constants[4]) {
			TeamScreen.getInstance().open();
			return;
		}
		Vector options;
		(options = new Vector()).addElement(new MenuItem(StringTable.joinTeamLabel, constants[0]));
		options.addElement(new MenuItem(StringTable.viewTeamLabel, constants[2]));
		ListScene.getInstance().layoutList(options, constants[3]);
	}

	/**
	 * An existing actor with the same id is removed first, so no duplicate is kept. needsPlacement
	 * makes the first moveUnit snap it into place.
	 */
	public final void addUnit(Actor3 unit) {
		applyEquipClass(unit);
		unit.sortItems();
		unit.needsPlacement = constants[2] != 0;
		Actor3 old;
		if ((old = WorldMap.findEntityById(unit.id)) != null) {
			WorldMap.entityList.removeElement(old);
		}
		WorldMap.addEntityNow(unit);
	}

	public final void showRequestDialog(Actor3 unit, String text) {
		// Requests from blocked ids are dropped silently. Otherwise the dialog stays in the chat
		// UI, and the unread counter rises when that UI is not showing.
		if (BlockList.contains(unit.id)) {
			return;
		}
		ConfirmDialog dialog;
		(dialog = new ConfirmDialog(StringTable.requestTitle, constants[37],
				new MenuItem(StringTable.acceptLabel, new ReturnToMenuTask(this, unit)),
				new MenuItem(StringTable.declineLabel, new ToggleOptionTask(this, unit)), constants[0] != 0)).setText(text);
		GameApp ui = GameApp.getInstance();
		dialog.persistent = constants[2] != 0;
		ui.addDialog(dialog);
		if (Game.currentScreen != GameApp.getInstance()) {
			GameScreen3.unreadCount += constants[2];
		}
	}

	protected final void showQuickMenu() {
		Vector items = new Vector();
		for (int i = constants[0]; i < constants[9]; i++) {
			// Command ids are offset by constants[10], so each quick entry keeps its own id.
			items.addElement(CarouselMenu.getInstance().createItem(StringTable.quickMenuLabels[i], new CheckStateAction(this, i), i + constants[10]));
		}
		CarouselMenu.getInstance().currentMenu = null;
		CarouselMenu.getInstance().setItems(items);
	}

	public final void showUnitInfo(int unitId, HitBox stats, Actor3 partner, String partnerText, short partnerItem,
			byte partnerFlag, byte partnerType, String partnerNote, short actionId, String actionLabel) {
		// The floating deltas are worked out against the old hitBox, so the replacement has to
		// come after them.
		if (unitId == GameMidlet.player.id) {
			showDelta(GameMidlet.hitBox.tileIndex, stats.tileIndex);
			showDelta(GameMidlet.hitBox.hitLeft, stats.hitLeft);
			showDelta(GameMidlet.hitBox.hitTop, stats.hitTop);
			showDelta(GameMidlet.hitBox.hitRight, stats.hitRight);
			showDelta(GameMidlet.hitBox.hitBottom, stats.hitBottom);
			showDelta(GameMidlet.hitBox.spriteCol, stats.spriteCol);
			GameMidlet.hitBox = stats;
		}
		Game.repaintAll();
		Actor3 unit;
		// Only the reply to a showProfile request, marked by pendingAction, opens the panel, and
		// the flag is consumed here.
		if ((unit = WorldMap.findEntityById(unitId)) != null && pendingAction) {
			pendingAction = constants[0] != 0;
			Vector equipment = new Vector();
			if (unit.id != GameMidlet.player.id) {
				equipment = buildEquipList(unit, constants[0]);
			}
			Vector entries = new Vector();
			String money = StringTable.goldLabel + ": " + Game.formatMoney(GameMidlet.player.stats[constants[0]],
					GameMidlet.player.stats[constants[3]], GameMidlet.player.bonusStat, constants[2] != 0);
			Counter counter = new Counter(money, Game.font.stringWidth(money));
			Wanderer icon = WorldMap.findWanderer(unit.id);
			UnitSummaryEntry summary = new UnitSummaryEntry(null, null, unit, icon, counter);
			unit.previousState = (byte) constants[0];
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
				// The tab layout depends on whether this is the player and whether a partner is
				// shown. Other players' equipment goes in the last page, and the action command's
				// id comes from actionId.
				if (GameMidlet.player.id == unit.id) {
					if (partner != null) {
						Behavior layout = Behavior.getInstance();
						String[] titles = new String[constants[3]];
						titles[constants[0]] = StringTable.infoTitle;
						titles[constants[2]] = StringTable.equipmentTab;
						layout.setTabs(titles, new Vector[constants[3]], entries);
						if (actionId != constants[4]) {
							Behavior.getInstance().setCommand(new MenuItem(actionLabel, new EquipCommand(this, actionId)), constants[2]);
						}
					} else {
						Behavior layout = Behavior.getInstance();
						String[] titles = new String[constants[2]];
						titles[constants[0]] = StringTable.infoTitle;
						layout.setTabs(titles, new Vector[constants[2]], entries);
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
					layout.setTabs(titles, pages, entries);
					if (actionId != constants[4]) {
						Behavior.getInstance().setCommand(new MenuItem(actionLabel, new UnequipCommand(this, actionId)), constants[2]);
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
					layout.setTabs(titles, pages, entries);
				}
				if (Game.currentScreen != Behavior.getInstance()) {
					Behavior.getInstance().show();
				}
			}
		}
	}

	@Override
	public final void onKeyReleased(int command) {
		switch (command) {
			case 0:
				MainMenus.openMain();
				return;
			case 1:
				// Key 1 opens the carousel only when input is not locked, and key 3 resets the
				// whole session.
				if (!inputLocked) {
					CarouselMenu.getInstance().loadMainItems();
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
		// The overlay list is created on first use.
		if (WorldMap.overlays == null) {
			WorldMap.overlays = new Vector();
		}
		WorldMap.overlays.addElement(overlay);
	}

	public static void removeUnit(int unitId) {
		Actor3 unit;
		// The unit is stopped and its visible2 flag set, and its scripted animation is removed. It
		// stays in the entity list.
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			unit.stop();
			unit.visible2 = constants[2] != 0;
			Actor actor;
			if ((actor = GameScreen2.findActor(unitId)) != null) {
				animations.removeElement(actor);
			}
		}
	}

	public final void loadArena(byte arena, Vector units, Vector backLayer, Vector frontLayer) {
		// Maps an arena index to a level id, so arena must be below constants[10]. Units are then
		// placed the same way enterMap places them.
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
		Game.world.loadLevel(areas[arena]);
		if (backLayer != null) {
			WorldMap.buildLayers();
		}
		for (int i = constants[0]; i < units.size(); i++) {
			Drawable object;
			if ((object = (Drawable) units.elementAt(i)).alpha == 0) {
				Actor3 unit = (Actor3) object;
				unit.targetX = unit.posX;
				unit.targetY = unit.posY;
				unit.nextDir = unit.previousState;
				unit.sortItems();
				if (unit.id != GameMidlet.player.id) {
					applyEquipClass(unit);
					WorldMap.addEntityNow(unit);
				}
			} else if (object.alpha == constants[11]) {
				FlyingItem item = (FlyingItem) object;
				item.targetX2 = item.posX;
				item.targetY2 = item.posY;
				WorldMap.entityList.addElement(item);
			}
		}
		if (SlidingSprite.active) {
			movePlayer(SlidingSprite.origin.x, SlidingSprite.origin.y, GameMidlet.player.previousState, GameMidlet.player.spriteIndex);
		} else {
			GameMidlet.player.posY += constants[2];
			refreshView();
		}
		setPlayerAnimation(GameMidlet.player.alt);
		if (Game.tutorialEnabled && areas[arena] == constants[19]) {
			(Game.tutorial = new GameScreen4()).loadPhaseI();
		}
	}

	/**
	 * constants[15] fields with the first focused. SelectionAction checks them, and validateSlots
	 * reads that many fields.
	 */
	protected final void showPasswordForm() {
		TextInputField[] fields = new TextInputField[constants[15]];
		for (int i = constants[0]; i < constants[15]; i++) {
			fields[i] = new TextInputField();
			fields[i].setInputMode(constants[3]);
		}
		fields[constants[0]].setFocus(constants[2] != 0);
		MenuItem ok = new MenuItem(StringTable.okLabel, new SelectionAction(this, fields));
		ItemListScreen2.getInstance().open(fields, StringTable.passwordTitle, StringTable.passwordHint, ok);
		Game.popup = ItemListScreen2.getInstance();
	}

	/**
	 * A new battle type is accepted only while none is set. The position is re-sent before the
	 * type changes.
	 */
	public final void startBattleMode(byte type) {
		if (battleType == constants[4]) {
			refreshView();
			System.out.println(battleTypeLog.concat(String.valueOf(type)));
			Game.showWaiting();
			battleType = type;
			ProtocolSender.getInstance().sendMode((byte) constants[6]);
		}
	}

	/**
	 * Sets the local target and sends it only in gameState constants[29] or constants[8] with
	 * input unlocked. Otherwise the call has no effect.
	 */
	public static void movePlayer(int x, int y, int direction, int speed) {
		if ((GameMidlet.gameState == constants[29] || GameMidlet.gameState == constants[8]) && !inputLocked) {
			GameMidlet.player.targetX = x;
			GameMidlet.player.targetY = y;
			PacketSender.getInstance().sendShortQuad(x, y, direction, speed);
		}
	}

	/**
	 * Linear search over the entity list for a flying-item entry with this id. An unknown id does
	 * nothing.
	 */
	public static void updateFlyingItem(int itemId, int value) {
		int i = constants[0];
		FlyingItem found;
		while (true) {
			if (i >= WorldMap.entityList.size()) {
				found = null;
				break;
			}
			Drawable object;
			FlyingItem item;
			if ((object = (Drawable) WorldMap.entityList.elementAt(i)).alpha == constants[11] && (item = (FlyingItem) object).id == itemId) {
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
		(copy = new Actor3()).label = unit.label;
		copy.setStatText(unit.getStat());
		copy.id = unit.id;
		copy.pendingItem = unit.pendingItem;
		copy.petLevel = unit.petLevel;
		for (int i = constants[0]; i < unit.items.size(); i++) {
			ItemData item;
			SpriteBase info;
			if ((info = ItemStore.getItem((item = (ItemData) unit.items.elementAt(i)).priority)) != null
					&& info.offsetX != constants[39] && info.offsetX != constants[40]) {
				copy.addItem(item);
			}
		}
		if (copy.pendingItem != constants[4]) {
			ItemData pet;
			(pet = new ItemData(copy.pendingItem)).kind = (byte) (constants[7] - copy.petLevel);
			copy.items.addElement(pet);
		}
		new Vector();
		return buildItemList(copy.items, copy.id, constants[0]);
	}

	public final void confirmBuy(int itemId) {
		if (hoveredUnit != null) {
			TileMapLayer item;
			Game.showPriceDialog((item = (TileMapLayer) ItemStore.getItem((short) itemId)).frameIds[constants[0]],
					item.frameIds[constants[2]], new FieldRefTaskA(this, item), new FieldRefTaskB(this, item), null);
		}
	}

	public final void showBagMenu() {
		onListCommand(constants[15], constants[4]);
	}

	/**
	 * Items of other owners get a null label, so they show no action. For the player, special
	 * kinds get one only when mode is nonzero, and mode constants[2] gives the trade label.
	 */
	public final Vector buildItemList(Vector items, int ownerId, int mode) {
		Vector entries = new Vector();
		for (int i = constants[0]; i < items.size(); i++) {
			ItemData item;
			SpriteBase info = ItemStore.getItem((item = (ItemData) items.elementAt(i)).priority);
			String label = null;
			if (ownerId == GameMidlet.player.id && (!ItemStore.isSpecialKind(info.offsetX) || mode != 0)) {
				if (mode == constants[2]) {
					label = StringTable.tradeLabel;
				} else {
					label = StringTable.equipLabel;
				}
			}
			entries.addElement(new ProgressPanel(this, label, new TownActionListener(this, item, ownerId, mode, i), item, i, mode));
		}
		return entries;
	}

	/**
	 * Only acts when both units exist and are idle (state2 == 0). Both sides record the initiator
	 * and responder ids.
	 */
	private void applyCombatResult(int act, int attackerId, int defenderId, int result, int damage) {
		Actor3 attacker = WorldMap.findEntityById(attackerId);
		Actor3 defender = WorldMap.findEntityById(defenderId);
		if (attacker != null && defender != null && attacker.state2 == 0 && defender.state2 == 0) {
			attacker.responderId = defender.id;
			attacker.initiatorId = attacker.id;
			defender.initiatorId = attacker.id;
			defender.responderId = defender.id;
			if (attackerId == GameMidlet.player.id) {
				GameMidlet.player.targetY = defender.posY;
				int position;
				// The attacking player stands constants[1] away on its own side of the defender.
				// From x 10 against a defender at 50 it goes to 50 - constants[1].
				if (GameMidlet.player.posX < defender.posX) {
					position = defender.posX - constants[1];
				} else {
					position = defender.posX + constants[1];
				}
				GameMidlet.player.targetX = position;
				movePlayer(position, defender.posY, GameMidlet.player.previousState, GameMidlet.player.spriteIndex);
			}
			if (defenderId == GameMidlet.player.id) {
				movePlayer(GameMidlet.player.posX, GameMidlet.player.posY,
						attacker.previousState == 0 ? (int) Sprite.defaultState : constants[0], GameMidlet.player.spriteIndex);
			}
			if (act == constants[2]) {
				defender.idleTicks = constants[4];
				// Result 0 is a miss, 100 and 101 pair the units and walk the attacker up, and
				// 102/103 store the damage on both. Any other result only posts a message.
				switch (result) {
					case 0:
						defender.state2 = attacker.state2 = constants[33];
						addMessage(attacker.label + " " + StringTable.missedText + defender.label);
						break;
					case 100:
						if (defender.state2 == 0) {
							attacker.state2 = constants[37];
							defender.state2 = constants[37];
							attacker.moves.removeAllElements();
							defender.moves.removeAllElements();
							attacker.partner = defender;
							attacker.moveTo(defender.posX, defender.posY + constants[11]);
						}
						break;
					case 101:
						if (defender.state2 == 0) {
							attacker.state2 = constants[8];
							defender.state2 = constants[8];
							attacker.moves.removeAllElements();
							defender.moves.removeAllElements();
							attacker.partner = defender;
							if (attacker.posX < defender.posX) {
								attacker.moveTo(defender.posX - constants[20], defender.posY + constants[3]);
								break;
							}
							attacker.moveTo(defender.posX + constants[20], defender.posY + constants[3]);
						}
						break;
					case 102:
					case 103:
						defender.state2 = attacker.state2 = constants[38];
						defender.hitDamage = attacker.hitDamage = (short) damage;
						addMessage(attacker.label + " " + StringTable.giveLabel + " " + defender.label);
						break;
					default:
						addMessage(attacker.label + actionSeparator + defender.label);
						break;
				}
			} else {
				attacker.state2 = constants[29];
				defender.state2 = constants[6];
				defender.idleTicks = constants[4];
				defender.usedItemId = result;
				SpriteBase item = ItemStore.getItem((short) result);
				addMessage(attacker.label + " " + StringTable.usedText + " " + item.label + " " + StringTable.onText + " " + defender.label);
			}
			defender.savedAlt = defender.alt;
			defender.flashTimer = (short) constants[0];
			attacker.savedAlt = attacker.alt;
			attacker.flashTimer = (short) constants[0];
		}
	}

	private MenuItem buildSummaryEntry(HitBox summary) {
		return new InfoPanel(this, null, null, summary);
	}

	protected final void inspectTarget() {
		// focusUnit has no null check itself, so callers must guard it as this one does.
		if (hoveredUnit != null) {
			focusUnit(constants[7]);
		}
	}

	public final void showCardInfo(ItemRecord record) {
		Game.showConfirm(StringTable.confirmUseText, new NotifyAction(this, record));
	}

	@Override
	public final void paint(Graphics g) {
		drawContent(g);
		Overlay2.paint(g);
		// During an active tutorial scene the base screen's paint is skipped.
		if (Game.tutorial == null || !GameScreen4.active4) {
			super.paint(g);
		}
		Game.paintOverlays(g);
	}

	public static void applyUiSpeed() {
		int speed = constants[0];
		// UI states 2/4 and 3/5 share a value. Any other state sends constants[0].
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
		ProtocolSender.getInstance().sendTimer(speed);
	}

	public final MenuItem createItemCommand(Vector items, int ownerId, int mode, boolean confirm) {
		MenuItem command = new MenuItem(StringTable.viewLabel, new BuildRemovableListAction(this, items, ownerId, mode));
		if (confirm) {
			return new MenuItem(StringTable.menuLabel, new ShowMenuAction(this, command, items));
		}
		return command;
	}

	public static void syncUnitSlot(Actor3 unit) {
		ItemData item;
		// The unit's last used item replaces the item in its slot type, or is added and sorted
		// when the slot is empty.
		if ((item = ItemStore.findElementByType(((TileMapLayer) ItemStore.getItem((short) unit.usedItemId)).offsetX, unit.items)) == null) {
			unit.addItem(new ItemData((short) unit.usedItemId));
			unit.sortItems();
			return;
		}
		item.priority = (short) unit.usedItemId;
	}

	public static void useItem(int itemId) {
		confirmPurchase(ItemStore.getItem((short) itemId));
	}

	public final void onRouteFound(int[] cells) {
		// When the registry takes the cells as its payload, the grid view is not opened.
		if (StateRegistry.setPayload(cells)) {
			return;
		}
		GridView.getInstance().setCells(cells);
		GridView.getInstance().setContent(this);
	}

	public final void onSelectionMade(byte action, int unitId) {
		Game.repaintAll();
		Sprite unit;
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			if (action == 0) {
				Game.showConfirm(StringTable.tradeRequestText + unit.label + ". " + StringTable.tradeQuestionText, new IntPairTask(this, unitId));
				return;
			}
			// Action constants[2] stores the unit as targetSlot and requests mode constants[8].
			if (action == constants[2]) {
				targetSlot = unitId;
				ProtocolSender.getInstance().sendMode((byte) constants[8]);
				Game.showWaiting();
			}
		}
	}

	public static void focusUnit(int action) {
		PacketSender.getInstance().sendIntShort(hoveredUnit.id, action);
	}

	public static void setUnitState(int unitId, byte action) {
		Actor3 unit;
		if ((unit = WorldMap.findEntityById(unitId)) != null) {
			if (action >= constants[7]) {
				unit.setAlt(action - constants[7]);
				unit.savedAlt = unit.alt;
				unit.flashTimer = (short) constants[0];
				return;
			}
			unit.setAnim(action);
		}
	}

	public static void confirmPurchase(SpriteBase item) {
		Game.showPriceDialog(item.frameIds[constants[0]], item.frameIds[constants[2]], new NotifyCellCommand(item), new UpdateItemAction(item), null);
	}

	public static void removeUnitItem(int unitId, int itemId) {
		Actor3 unit;
		ItemData item;
		// Only remote units are handled. Unknown ids or items are ignored.
		if (unitId != GameMidlet.player.id && (unit = WorldMap.findEntityById(unitId)) != null
				&& (item = ItemStore.findElementById(unit.items, itemId)) != null) {
			unit.items.removeElement(item);
		}
	}

	public static void resetGame() {
		// The old player's items are cleared before a new player object replaces it.
		if (GameMidlet.player.items != null) {
			GameMidlet.player.items.removeAllElements();
		}
		WorldMap.mapState = constants[4];
		WorldMap.mapData = null;
		WorldMap.cellSizeValue = constants[35];
		QuestLog.getInstance().clear();
		AccountScreen.getInstance().show();
		AccountScreen.getInstance().loadAssets();
		GameState2.active = constants[0] != 0;
		GameState2.pendingScreen = constants[0];
		ItemListScreen3.allItems = null;
		WorldMap.entityList.removeAllElements();
		GameMidlet.player = new Actor3();
		GameMidlet.hitBox = new HitBox();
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
		// The checksum is a 16-bit rolling hash (×31) over the decoded bytes, compared to the last
		// two input bytes read big-endian. Bytes 1,2 give 1 and then 33, so the tail must be
		// 0x00,0x21. A mismatch returns "".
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
	public final void update() {
		Overlay2.update();
		// A press inside this strip is consumed here and sends the player id, so the base screen
		// never receives it.
		if (Game.pointerPressed && Game.pointerInside(constants[0], constants[0], Game.screenWidth, constants[0])) {
			Game.pointerPressed = constants[0] != 0;
			ProtocolSender.getInstance().sendIndex(GameMidlet.player.id);
		}
		if (Game.tutorial == null || !GameScreen4.active4) {
			super.update();
		}
		Game.world.updateScroll();
		GameMidlet.player.handleInput();
	}

	@Override
	public final void write(String text) {
		// Whitespace-only text is ignored. When indexOf(chatMarker) differs from constants[4], the
		// text goes only to the hovered unit, and with no hovered unit it is dropped.
		if (!text.trim().equals("")) {
			if (text.indexOf(chatMarker) != constants[4]) {
				if (hoveredUnit != null) {
					ProtocolSender.getInstance().sendIdentity(hoveredUnit.id, text);
					return;
				}
			} else {
				if (text.indexOf(chatPrefix) == 0 && hoveredUnit != null && hoveredUnit.currentStep != null
						&& hoveredUnit.currentStep.lines != null) {
					// Quotes the hovered unit's current lines. Text "hi" with lines "a","b"
					// becomes "hi ( a b).".
					String message = text + " (";
					for (int i = constants[0]; i < hoveredUnit.currentStep.lines.length; i++) {
						message = message + " " + hoveredUnit.currentStep.lines[i];
					}
					String full = message + ").";
					ProtocolSender.getInstance().sendIdentity(hoveredUnit.id, full);
					return;
				}
				PacketSender.getInstance().sendName(text);
			}
		}
	}

	// ---- members other classes use under these names ----
	/** Boards keep their points in the second stat slot (Actor3.setStatA/getStatAlt). */
	public static boolean altStats;
	/** The exit at the top row of the map lets the player walk out; else it is asked for once. */
	public static boolean exitAllowed;
	public static boolean exitRequested;
	public static byte dialogType;
	public static byte dialogPage;
	/** The arrow drawn over the selected target. */
	public static Image targetArrow;
	public static byte CLIENT_TYPE_US;
	/** The sync id last asked for when the world module starts. */
	public static int lastSelection;
	/** A request the map editor sends once its data is stored (0: none). */
	public static int pendingRequest;

	/** The world module starts (module message 8, or the resources are loaded). */
	public final void startLevel() {
		GameState2.active = true;
		openWorldMap();
	}

	/** The player stops walking (before a tile action opens a menu). */
	public final void stopMoving() {
		GameMidlet.player.stop();
		Game.resetInput();
	}

	/** The shop of an item category (a shop tile of the map). */
	public final void openShop(byte category) {
		showShop((byte) 0, category, StringTable.shopLabel, null, GameMidlet.player.id, null);
	}

	/** A service of the map offered as the items of its category. */
	public final void openService(String title, int category) {
		showShop((byte) 0, category, title, null, GameMidlet.player.id, null);
	}

	/** The storage tile: the player's bag. */
	public final void openStorage() {
		showInventory();
	}

	/** A board-game table of the map: the same request as the game entry of the level list. */
	public static void openBoard(int game) {
		// Selecting the game and firing command 0 sends the same request as the level list.
		LevelSelectScreen list = LevelSelectScreen.getInstance();
		list.selectedIndex = game;
		list.onCommand(0, 0);
	}

	/** The world screen with its main menu open. */
	public final void openMenu() {
		show();
		MainMenus.openMain();
	}

	/** The skills and items the player's class can take (the deck). */
	public final void openDeckEditor() {
		applyUnitSelection(GameMidlet.player, 0);
	}

	/** Leaving the map, once confirmed. */
	public static void refreshScreen() {
		getInstance().exitMode();
	}

	/** A shop item tried on the player. */
	public final void showDetails(short itemId) {
		replaceUnit(ItemStore.getItem(itemId));
	}

	/** A shop entry given: its price dialog. */
	public static void selectCard(short itemId) {
		confirmPurchase(ItemStore.getItem(itemId));
	}

	/** The items another player wears. */
	public final void showCards(Actor3 unit) {
		if (unit == null) {
			return;
		}
		// Unlike showProfile, this needs no server round trip and lists the equipment at once.
		Behavior.getInstance().showHeader = true;
		String[] titles = new String[1];
		titles[0] = unit.label;
		Vector[] pages = new Vector[1];
		pages[0] = buildEquipList(unit, 0);
		Behavior.getInstance().setTabs(titles, pages, null);
		if (Game.currentScreen != Behavior.getInstance()) {
			Behavior.getInstance().show();
		}
	}

	/** Asks for a player's stats; showUnitInfo shows them when they come. */
	public final void showProfile(Actor3 unit) {
		pendingAction = true;
		PacketSender.getInstance().sendInt(unit.id);
		Game.showWaiting();
	}

	/** A scripted animation ends. */
	public static void removeAnimation(int unitId) {
		Actor actor = GameScreen2.findActor(unitId);
		if (actor != null) {
			animations.removeElement(actor);
		}
	}

	/** The map editor puts the player on the map it builds. */
	public static void attachPlayer(Actor3 player) {
		WorldMap.addEntityNow(player);
		Camera.getInstance().followedActor = player;
	}
}

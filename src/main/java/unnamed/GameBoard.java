package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Board screen with a grid of cells.
 *
 * Players pick cells with the pointer or the cursor keys, or pick a source and a target cell
 * to move cell values. The screen shows the per-cell values, a round timer, prompts in the
 * command bar and flying "+n" score markers.
 */
public final class GameBoard extends BaseScreen2 {

  /**
   * Turn progress of the local player, checked when the round timer runs out.
   */
  private byte phaseState;

  /**
   * Whether the local player is choosing a source and a target cell.
   */
  private boolean awaitingTarget;

  /**
   * Cell the pending move starts from.
   */
  private byte moveSource;

  /**
   * Width of a board cell in pixels.
   */
  private static int cellWidth;

  /**
   * Index of the player whose cell values are shown.
   */
  private byte selectedUnit;

  /**
   * Height of a board cell in pixels.
   */
  private static int cellHeight;

  /**
   * Cell the pending move goes to.
   */
  private byte targetIndex;

  /**
   * Whether a move of cell values is in progress.
   */
  private boolean pendingMove;

  /**
   * Whether the wait label is shown above the board.
   */
  private boolean showHint;

  /**
   * Score changes per seat, applied in setUnitOffsets.
   */
  private int[] unitOffsets;

  /**
   * Height of a value icon in pixels.
   */
  public static int iconHeight;

  /**
   * Cell value markers that move over the board.
   */
  private Vector effects;

  /**
   * Whether the final layout values are applied to the animations.
   */
  private boolean ready;

  /**
   * Value texts shown over the cells.
   */
  private Vector popups = new Vector();

  /**
   * Entity indexes, as strings, of the entities whose kind differs from playerKind.
   */
  private Vector unitIds;

  /**
   * Whether board input is blocked.
   */
  public boolean busy;

  /**
   * Command shown while the player chooses a source cell.
   */
  private MenuItem idleSprite;

  /**
   * Command shown with the waiting and target prompts.
   */
  private MenuItem highlightSprite;

  /**
   * Chosen source cell, or consts[1] when none is chosen.
   */
  private byte selectedFrom;
  /**
   * Chosen target cell, or consts[1] when none is chosen.
   */
  private byte selectedTo;

  /**
   * Per-player flags set by selectUnit and cleared when the local player's turn begins.
   */
  private boolean[] unitActed;

  /**
   * Values per player and cell.
   */
  public byte[][] costTable;

  /**
   * Layout values received with setLayout.
   */
  private byte[] layout;

  /**
   * Frame counter of the wait label.
   */
  private byte animFrame;

  /**
   * Animated sprites in a row across the screen.
   */
  private Vector animations;

  /**
   * Command shown once the score changes are known.
   */
  private MenuItem cursorSprite;

  /**
   * Flying score markers.
   */
  private Vector projectiles;

  /**
   * Integer constants unpacked from constantsSource.
   */
  private static int[] consts;

  /**
   * Command text after a source cell was chosen.
   */
  private static String selectLabel;

  /**
   * Cell under the keyboard cursor.
   */
  private byte cursorIndex;

  /**
   * Command text while the player chooses a source cell.
   */
  private static String moveLabel;

  /**
   * Label drawn above the board.
   */
  private static String waitLabel;

  /**
   * Shared instance created by getInstance.
   */
  public static GameBoard instance;

  /**
   * Time limit of a turn.
   */
  public byte speedLevel;

  /**
   * Cells of the board.
   */
  private Vector cells;

  /**
   * Left edge of the board.
   */
  private int boardX;

  /**
   * Top edge of the board.
   */
  private int boardY;

  /**
   * Cursor arrow drawn over the cell under the cursor.
   */
  private Image arrowImage;

  /**
   * Text of the secondary command while waiting for the other players.
   */
  private static String waitPromptA;
  /**
   * Text of the primary command while waiting for the other players.
   */
  private static String waitPromptB;

  /**
   * Screen positions of the seats around the board.
   */
  private static Point3[] hitZones;
  /**
   * Command text while the player chooses a target cell.
   */
  private static String targetPrompt;

  /**
   * Number of picks made outside the move phase.
   */
  private byte animCounter;

  /**
   * Width of a value icon in pixels.
   */
  public static int iconWidth;

  /**
   * File name of the cursor arrow image.
   */
  private static String imagePath;

  /**
   * Packed source of consts.
   */
  private static String constantsSource;

  static {
    initStrings();
    initConstants();
  }


  /**
   * Creates the screen, loads the cursor arrow and sizes the cells for the screen width.
   */
  public GameBoard() {
    effects = new Vector();
    unitIds = new Vector();
    animations = new Vector();
    cells = new Vector();
    selectedFrom = (byte) consts[1];
    selectedTo = (byte) consts[1];
    unitActed = new boolean[consts[2]];
    costTable = new byte[consts[3]][consts[2]];
    layout = new byte[consts[4]];
    animFrame = (byte) consts[0];
    projectiles = new Vector();
    try {
      arrowImage = Image.createImage(StringTable.getEntry() + imagePath);
    } catch (IOException e) {
      e.printStackTrace();
    }
    clearGrid();
    unitOffsets = null;
    idleSprite = new MenuItem(StringTable.secondaryCommandStyle, consts[5]);
    cursorSprite = new MenuItem(StringTable.primaryCommandStyle, consts[6]);
    highlightSprite = new MenuItem(StringTable.secondaryCommandStyle, consts[7]);

    if (Game.screenWidth > consts[8]) {
      iconHeight = consts[9];
      iconWidth = consts[9];
      cellHeight = consts[10];
      cellWidth = consts[10];
      if (ScreenBase.cellSize == consts[11]) {
        cellHeight = consts[12];
        cellWidth = consts[12];
      }
    } else {
      iconHeight = consts[13];
      iconWidth = consts[13];
      cellHeight = consts[14];
      cellWidth = consts[14];
    }
    layoutCells();
  }

  /**
   * Unpacks consts from constantsSource, four characters per big-endian value.
   */
  private static void initConstants() {
    String packed = constantsSource;
    int count = packed.length() / 4;

    consts = new int[count];
    for (int i = 0; i < count; i++) {
      consts[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 |
              packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
    }
  }

  /**
   * Adds a cell value marker that moves from one point to another.
   * @param x1 The start X coordinate.
   * @param y1 The start Y coordinate.
   * @param x2 The target X coordinate.
   * @param y2 The target Y coordinate.
   * @param amount The value shown.
   * @param frame The icon frame.
   * @param slot The cell slot.
   * @param origin The cell the marker belongs to.
   * @param visible Not used; the marker is always created with false.
   */
  private void addEffect(int x1, int y1, int x2, int y2, int amount, int frame, int slot, int origin, boolean visible) {
    TileInfo tile = new TileInfo(x1, y1, x2, y2, amount, frame, slot, origin, consts[0] != 0);
    effects.addElement(tile);
  }

  /**
   * Shows the target prompt on the secondary command.
   */
  private void showTargetPrompt() {
    pauseScreen = highlightSprite;
    pauseScreen.text = targetPrompt;
  }

  /**
   * Starts a round with the given time limit: resets the state, places the entities
   * and sets up the commands.
   */
  public final void startRound(byte timeLimit) {
    super.resetBoard();
    Game.resetInput();
    resetState();
    BaseScreen2.resetAll();
    unitIds.removeAllElements();
    refreshUnits();
    for (int i = consts[0]; i < BaseScreen2.actors.size(); i++) {
      Actor3 actor;
      if ((actor = (Actor3) BaseScreen2.actors.elementAt(i)).id != BaseScreen2.playerKind) {
        unitIds.addElement(String.valueOf(i));
      }
    }
    if (GameMidlet.player.id != BaseScreen2.playerKind) {
      setWaitingPromptAndLabel();
    } else {
      nextScreen = null;
      pauseScreen = null;
    }
    BaseScreen2.paused = consts[0] != 0;
    BaseScreen2.playing = consts[15] != 0;
    BaseScreen2.timeLimit = timeLimit;
    BaseScreen2.startTime = Game.nowMillis();
  }

  /**
   * Handles pointer taps on the cells and the cursor keys.
   */
  @Override
  public final void update() {
    super.update();
    if (unitActed[BaseScreen2.indexOf(GameMidlet.player.id)] || GameMidlet.player.id == BaseScreen2.playerKind) {
      return;
    }
    GameBoard board = this;
    if (busy || !BaseScreen2.playing || BaseScreen2.paused || board.cells.size() <= 0 || !Game.pointerPressed) {
    } else {
      Game.pointerPressed = consts[0] != 0;
      for (int i = consts[0]; i < board.cells.size(); i++) {
        PositionData cell = (PositionData) board.cells.elementAt(i);
        if (Game.pointerX < cell.posX || Game.pointerX > cell.posX + board.cellWidth || Game.pointerY < cell.posY || Game.pointerY > cell.posY + board.cellHeight) {
          continue;
        }
        board.cursorIndex = (byte) i;
        if (!board.awaitingTarget) {
          if (board.unitActed[BaseScreen2.indexOf(GameMidlet.player.id)]) {
            break;
          }
          if (board.animCounter < consts[2]) {
            board.buildPopups();
          }
          board.animCounter += consts[15];
          break;
        }
        if (board.selectedTo != consts[1]) {
          break;
        }
        if (board.selectedFrom == consts[1]) {
          board.selectedFrom = board.cursorIndex;
          board.nextScreen.text = selectLabel;
          board.showTargetPrompt();
        } else {
          board.selectedTo = board.cursorIndex;
          board.tryConfirmMove();
        }
        break;
      }
    }
    if (Game.isKeyDown(consts[2])) {
      cursorIndex += consts[15];
      if (cursorIndex > consts[3]) {
        cursorIndex = (byte) consts[0];
      }
      return;
    }
    if (Game.isKeyDown(consts[24])) {
      cursorIndex -= consts[15];
      if (cursorIndex < 0) {
        cursorIndex = (byte) consts[3];
      }
      return;
    }
    if (Game.isKeyDown(consts[6])) {
      if (cursorIndex / consts[4] > 0) {
        return;
      }
      cursorIndex += (byte) consts[4];
      return;
    }
    if (Game.isKeyDown(consts[11])) {
      if (cursorIndex <= consts[11]) {
        return;
      }
      cursorIndex -= (byte) consts[4];
    }
  }

  /**
   * Raises the value of the cell under the cursor and adds a value text over every cell.
   */
  private void buildPopups() {
    ((PositionData) cells.elementAt(cursorIndex)).speed += consts[15];
    GameBoard board = this;
    for (int i = consts[0]; i < consts[2]; i++) {
      PositionData cell = (PositionData) board.cells.elementAt(i);
      int order = indexOfUnit(board.unitIds, BaseScreen2.indexOf(GameMidlet.player.id));
      int x = cell.posX + board.cellWidth / consts[11];
      int y = cell.posY + board.cellHeight / consts[11];
      int speed = cell.speed;
      int frame = frameForAction(order);
      DamageText popup = new DamageText(x, y, speed, frame);
      board.popups.addElement(popup);
    }
  }

  /**
   * Decodes an encoded string. The last two bytes hold a checksum; an empty string is
   * returned if it does not match.
   */
  private static String decodeString(byte[] input) {
    int length = input.length - 2;
    byte[] data = new byte[length];
    // placeholder key bytes
    byte[] factors = new byte[16];

    byte[] keys = factors;
    for (int i = 0; i < length; i++) {
      data[i] = (byte) ((input[i] & 0xff ^ (i * 13) & 0xff ^
              keys[(i * 7 + 3) & 0xf] & 0xff) - (keys[i & 0xf] & 0xff) & 0xff);
    }
    int checksum = 0;
    for (int i = 0; i < length; i++) {
      checksum = checksum * 31 + (data[i] & 0xff) & 0xffff;
    }
    if (checksum != ((input[length] & 0xff) << 8 | input[length + 1] & 0xff)) return "";
    try {
      return new String(data, 0, length, "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Resets the layout values, the per-player flags and the value table.
   */
  private void clearGrid() {
    for (int i = consts[0]; i < layout.length; i++) {
      layout[i] = (byte) consts[1];
    }
    for (int i = consts[0]; i < unitActed.length; i++) {
      unitActed[i] = consts[0] != 0;
    }
    for (int i = consts[0]; i < costTable.length; i++) {
      for (int j = consts[0]; j < costTable[i].length; j++) {
        costTable[i][j] = (byte) consts[0];
      }
    }
  }

  /**
   * Places every present entity at its seat and sets its face, frame and direction.
   */
  @Override
  public final void refreshUnits() {
    for (int i = consts[0]; i < BaseScreen2.actorCount; i++) {
      Actor3 actor;
      if ((actor = (Actor3) BaseScreen2.actors.elementAt(i)).id == consts[1]) {
        continue;
      }
      actor.facingOffset = (byte) consts[0];
      actor.setFace((byte) consts[0]);
      actor.setFrame(actor.state);
      actor.setTarget(hitZones[BaseScreen2.slotPoints[i]].x, hitZones[BaseScreen2.slotPoints[i]].y);
      if (BaseScreen2.slotPoints[i] == consts[11] || BaseScreen2.slotPoints[i] == consts[4] || BaseScreen2.slotPoints[i] == consts[24]) {
        actor.nextDir = actor.previousState = Sprite.defaultState;
        continue;
      }
      byte zero;
      actor.previousState = (zero = (byte) consts[0]);
      actor.nextDir = zero;
    }
  }

  /**
   * Selects a player, marks it and shows its cell values.
   */
  public final void selectUnit(byte index) {
    selectedUnit = index;
    unitActed[selectedUnit] = consts[15] != 0;
    rebuildCells();
  }

  /**
   * Stores the layout values, sends a list of cells through PacketWriter and adds
   * the row of animations.
   */
  public final void setLayout(byte[] data) {
    layout = data;
    Vector items = new Vector();
    for (int i = consts[0]; i < consts[2]; i++) {
      PositionData cell = new PositionData();
      if (i == layout[consts[0]]) {
        cell.speed = consts[2];
      }
      items.addElement(cell);
    }
    PacketWriter.getInstance().sendItems(items);
    spawnAnimations();
  }

  /**
   * Adds a row of animations, unless there already are some.
   * Spacing and position depend on the screen width.
   */
  private void spawnAnimations() {
    if (animations.size() <= 0) {
      if (Game.screenWidth > consts[8]) {
        int startX = Game.screenWidth / consts[11] - consts[27] * ScreenBase.cellSize;
        for (int i = consts[0]; i < consts[4]; i++) {
          addAnimation(startX + (i << consts[2]) * ScreenBase.cellSize, consts[21], i, i, consts[0] != 0);
        }
      } else {
        int startX = Game.screenWidth / consts[11] - consts[28];
        for (int i = consts[0]; i < consts[4]; i++) {
          addAnimation(startX + i * consts[28], consts[0], i, i, consts[0] != 0);
        }
      }
    }
  }

  /**
   * Starts moving a player's values from one cell to another.
   * Nothing happens when both cells are the same.
   */
  public final void setMove(byte unitIndex, byte sourceIndex, byte targetIndex) {
    if (sourceIndex != targetIndex) {
      selectedUnit = unitIndex;
      moveSource = sourceIndex;
      this.targetIndex = targetIndex;
      pendingMove = consts[15] != 0;
      phaseState = (byte) consts[4];
    }
  }

  /**
   * Recomputes the seat positions before the base class handles the event.
   */
  @Override
  public final void onShow() {
    layoutHitZones();
    super.onShow();
  }

  /**
   * Clears the session, switches to the result display and sends a marker through PacketWriter.
   */
  private void resumeGame() {
    BaseScreen2.resetSelection();
    BaseScreen2.showingResult = consts[15] != 0;
    PacketWriter.getInstance().sendMarkerQ();
  }

  /**
   * Computes the seat positions for the current screen size.
   */
  @Override
  public final void layoutHitZones() {
    super.layoutHitZones();
    if (Game.screenWidth > consts[16]) {
      Point3[] next = new Point3[consts[3]];
      next[consts[0]] = new Point3(consts[17] * ScreenBase.cellSize, consts[18] + consts[19] * ScreenBase.cellSize, consts[2]);
      next[consts[15]] = new Point3(consts[17] * ScreenBase.cellSize, Game.centerY + consts[20], consts[2]);
      next[consts[11]] = new Point3(Game.centerX, Game.bottomY - Game.barHeight - consts[21], consts[22]);
      next[consts[4]] = new Point3(Game.screenWidth - consts[23] * ScreenBase.cellSize, Game.centerY + consts[20], consts[21]);
      next[consts[24]] = new Point3(Game.screenWidth - consts[23] * ScreenBase.cellSize, consts[18] + consts[19] * ScreenBase.cellSize, consts[21]);
      hitZones = next;
      return;
    }
    Point3[] next = new Point3[consts[3]];
    next[consts[0]] = new Point3(consts[17], consts[25], consts[2]);
    next[consts[15]] = new Point3(consts[17], Game.centerY - consts[3], consts[2]);
    next[consts[11]] = new Point3(Game.centerX, Game.bottomY - Game.barHeight - consts[21], consts[22]);
    next[consts[4]] = new Point3(Game.screenWidth - consts[23], Game.centerY - consts[3], consts[21]);
    next[consts[24]] = new Point3(Game.screenWidth - consts[23], consts[25], consts[21]);
    hitZones = next;
  }

  /**
   * Draws the cells, the seat scores, the timer, the value markers and the cursor.
   */
  @Override
  public final void renderFrame(Graphics g) {
    super.renderFrame(g);
    if (BaseScreen2.playing || BaseScreen2.showingResult) {
      Game.drawBackground(g);
      Graphics target = g;
      GameBoard board = this;
      if (board.cells.size() > 0) {
        if (board.selectedFrom != consts[1]) {
          g.setColor(consts[29]);
          if (Game.frameCount % consts[17] > consts[21]) {
            g.fillRect(board.boardX + board.selectedFrom % consts[4] * (board.cellWidth + consts[21]),
                    board.boardY + board.selectedFrom / consts[4] * (board.cellHeight + consts[6]),
                    board.cellWidth, board.cellHeight);
          }
        }
        if (board.selectedTo != consts[1]) {
          g.setColor(consts[30]);
          if (Game.frameCount % consts[17] > consts[21]) {
            g.fillRect(board.boardX + board.selectedTo % consts[4] * (board.cellWidth + consts[21]),
                    board.boardY + board.selectedTo / consts[4] * (board.cellHeight + consts[6]),
                    board.cellWidth, board.cellHeight);
          }
        }
        for (int i = consts[0]; i < board.cells.size(); i++) {
          PositionData cell;
          if (ItemStore.touchPageCache((short) (Game.screenWidth > consts[8] ? consts[31] : consts[32])).anchor == consts[1]) {
            continue;
          }
          cell = (PositionData) board.cells.elementAt(i);
          int srcY = cell.frame * board.cellHeight;
          int drawX = board.boardX + i % consts[4] * (board.cellWidth + consts[21]);
          int drawY = board.boardY + i / consts[4] * (board.cellHeight + consts[6]);
          target.drawRegion(ItemStore.touchPageCache((short) (Game.screenWidth > consts[8] ? consts[31] : consts[32])).image, consts[0], srcY, board.cellWidth, board.cellHeight, consts[0], drawX, drawY, consts[0]);
        }
      }
    }
    drawEntities(g);
    if (BaseScreen2.playing || BaseScreen2.showingResult) {
      Game.drawBackground(g);
      Graphics target = g;
      GameBoard board = this;
      for (int i = consts[0]; i < BaseScreen2.actors.size(); i++) {
        Actor3 actor;
        if ((actor = (Actor3) BaseScreen2.actors.elementAt(i)).id != BaseScreen2.playerKind && actor.id == consts[1]) {
          continue;
        }
        if (board.turnOwner != actor.id || Game.frameCount % consts[21] >= consts[3]) {
          Game.smallFont.drawText(target, actor.getStatAlt() + StringTable.getDisplayName(), actor.posX, ((Drawable) actor).posY + consts[3], consts[11]);
        }
        int order;
        if ((order = indexOfUnit(board.unitIds, BaseScreen2.indexOf(actor.id))) == consts[1]) {
          continue;
        }
        if (ItemStore.touchPageCache((short) consts[33]).anchor == consts[1]) {
          continue;
        }
        target.drawRegion(ItemStore.touchPageCache((short) consts[33]).image, consts[0],
                frameForAction(order) * consts[13],
                consts[13], consts[13], consts[0], actor.posX, ((Drawable) actor).posY + consts[3] + ScreenBase.stateD, consts[34]);
      }
      if (BaseScreen2.playing || BaseScreen2.showingResult) {
        int remaining;
        if ((remaining = (int) (BaseScreen2.timeLimit - BaseScreen2.elapsed)) > 0 && !BaseScreen2.paused && board.animations.size() <= 0) {
          Game.textFont.drawText(g, String.valueOf(remaining), Game.centerX, consts[21], consts[11]);
        }
        if (board.showHint) {
          if (board.animFrame < consts[35]) {
            board.animFrame += consts[15];
          } else {
            board.animFrame = (byte) consts[35];
          }
          if (board.animFrame < consts[18]) {
            Game.labelFont.drawText(g, waitLabel, Game.centerX, boardY - consts[36], consts[11]);
          }
        }
      }
      if (board.popups.size() > 0) {
        for (int i = consts[0]; i < board.popups.size(); i++) {
          DamageText popup;
          if ((popup = (DamageText) board.popups.elementAt(i)).damage <= 0) {
            continue;
          }
          popup.draw(target);
        }
      }
      if (board.effects.size() > 0) {
        for (int i = consts[0]; i < board.effects.size(); i++) {
          TileInfo tile;
          Font font;
          if ((tile = (TileInfo) board.effects.elementAt(i)).amount <= 0 || tile.flipped) {
            continue;
          }
          font = Game.textFont;
          if (Game.screenWidth <= consts[8]) {
            font = Game.smallFont;
          }
          if (Game.keyFlashTimer > 0) {
            font = Game.bigFont;
          }
          int centerX = tile.posX + board.cellWidth / consts[24] + tile.slot % consts[11] * board.cellWidth / consts[11];
          int centerY = tile.posY + board.cellHeight / consts[24] + tile.slot / consts[11] * board.cellHeight / consts[11];
          if (ItemStore.touchPageCache((short) (Game.screenWidth > consts[8] ? consts[37] : consts[33])).anchor != consts[1]) {
            int srcY = tile.slot * iconHeight;
            g.drawRegion(ItemStore.touchPageCache((short) (Game.screenWidth > consts[8] ? consts[37] : consts[33])).image, consts[0], srcY, board.iconWidth, iconHeight, consts[0], centerX, centerY, consts[4]);
          }
          font.drawText(g, String.valueOf(tile.amount), centerX, centerY - font.getLineHeight() / consts[11], consts[11]);
        }
      }
      if (GameMidlet.player.id != BaseScreen2.playerKind && BaseScreen2.playing && board.animations.size() == 0) {
        g.drawImage(board.arrowImage, board.boardX + board.cellWidth / consts[11] + board.cursorIndex % consts[4] * (board.cellWidth + consts[21]), board.boardY + board.cellHeight / consts[11] + board.cursorIndex / consts[4] * (board.cellHeight + consts[6]) + Game.frameCount % consts[24] + consts[3], consts[4]);
      }
      renderAnimations(g);
    }
  }

  /**
   * Returns the position of the given entity index in the vector, or consts[1] if it is not there.
   */
  private static int indexOfUnit(Vector vector, int unitId) {
    for (int i = consts[0]; i < vector.size(); i++) {
      if (((String) vector.elementAt(i)).equals(String.valueOf(unitId))) {
        return i;
      }
    }
    return consts[1];
  }

  /**
   * Shows the waiting prompts on both commands.
   */
  public final void setWaitingPromptAndLabel() {
    nextScreen = BaseScreen2.selectMenu;
    pauseScreen = highlightSprite;
    nextScreen.text = waitPromptB;
    pauseScreen.text = waitPromptA;
  }

  /**
   * Starts the turn of the player at the given index and restarts the turn timer.
   * If it is the local player, the move phase begins.
   */
  public final void beginTurn(byte index) {
    int ownIndex = BaseScreen2.indexOf(GameMidlet.player.id);
    Actor3 actor = (Actor3) BaseScreen2.actors.elementAt(index);
    if (ownIndex == index) {
      unitActed[ownIndex] = consts[0] != 0;
      awaitingTarget = consts[15] != 0;
      pauseScreen = null;
      phaseState = (byte) consts[11];
      busy = consts[0] != 0;
    }
    turnOwner = actor.id;
    BaseScreen2.timeLimit = speedLevel;
    BaseScreen2.startTime = Game.nowMillis();
    if (!showHint) {
      showHint = consts[15] != 0;
    }
    if (GameMidlet.player.id == BaseScreen2.playerKind || ownIndex != index) {
    } else {
      nextScreen = BaseScreen2.selectMenu;
      nextScreen.text = moveLabel;
      pauseScreen = idleSprite;
    }
  }

  /**
   * Handles the select key on the cell under the cursor.
   */
  @Override
  public final void onSelect() {
    if (!awaitingTarget) {
      if (unitActed[BaseScreen2.indexOf(GameMidlet.player.id)]) {
        return;
      }
      if (animCounter < consts[2]) {
        buildPopups();
      }
      animCounter += consts[15];
    } else {
      if (selectedTo != consts[1]) {
        return;
      }
      if (selectedFrom == consts[1]) {
        selectedFrom = cursorIndex;
        nextScreen.text = selectLabel;
        showTargetPrompt();
      } else {
        selectedTo = cursorIndex;
        tryConfirmMove();
      }
    }
  }

  /**
   * Adds an animated sprite to the animation list. The last parameter is not used.
   */
  private void addAnimation(int x, int y, int frame, int slot, boolean visible) {
    SpriteAnimator animation = new SpriteAnimator(x, y, frame, slot, consts[0] != 0);
    animations.addElement(animation);
  }

  /**
   * Adds a value marker for every cell of the selected player.
   */
  private void rebuildCells() {
    for (int i = consts[0]; i < consts[2]; i++) {
      PositionData cell = (PositionData) cells.elementAt(i);
      int order = indexOfUnit(unitIds, selectedUnit);
      addEffect(cell.posX, cell.posY, cell.posX, cell.posY, costTable[selectedUnit][i], frameForAction(order), i, i, consts[0] != 0);
    }
  }

  /**
   * Advances the timer, the moving value markers, the animations and the score markers.
   */
  @Override
  public final void onHide() {
    super.onHide();
    if (!BaseScreen2.playing && !BaseScreen2.showingResult) {
      updateIdle();
      return;
    }
    BaseScreen2.elapsed = (int) ((System.currentTimeMillis() - BaseScreen2.startTime) / 1000L);
    if (BaseScreen2.playing && !BaseScreen2.paused && !BaseScreen2.showingResult && BaseScreen2.timeLimit - BaseScreen2.elapsed < 0L) {
      busy = consts[15] != 0;
      if (GameMidlet.player.id != BaseScreen2.playerKind) {
        if (phaseState == 0) {
          phaseState = (byte) consts[15];
          endTurn();
        }
        if (phaseState == consts[11]) {
          phaseState = (byte) consts[4];
          resumeGame();
        }
      }
    }
    GameBoard board = this;
    if (effects.size() > 0 && board.cells.size() > 0) {
      for (int i = consts[0]; i < board.effects.size(); i++) {
        TileInfo tile = (TileInfo) board.effects.elementAt(i);
        TileInfo candidate = tile;
        TileInfo moving = tile;
        // move halfway towards the target each tick
        if (tile.posX != moving.time) {
          if (moving.time - moving.posX >> consts[15] == 0) {
            moving.posX = moving.time;
          } else {
            moving.posX += moving.time - moving.posX >> consts[15];
          }
        }
        if (moving.posY != moving.frameB) {
          if (moving.frameB - moving.posY >> consts[15] == 0) {
            moving.posY = moving.frameB;
          } else {
            moving.posY += moving.frameB - moving.posY >> consts[15];
          }
        }
        if (moving.visible && moving.posX == moving.time && moving.posY == moving.frameB) {
          moving.flipped = consts[15] != 0;
        }
        if (candidate.flipped) {
          board.effects.removeElement(candidate);
          if (board.pendingMove) {
            PositionData cell = (PositionData) board.cells.elementAt(board.targetIndex);
            int order = indexOfUnit(board.unitIds, board.selectedUnit);
            board.addEffect(cell.posX, cell.posY, cell.posX, cell.posY, board.costTable[board.selectedUnit][board.targetIndex], frameForAction(order), board.targetIndex, board.targetIndex, consts[0] != 0);
            board.pendingMove = consts[0] != 0;
          }
        }
      }
      PositionData target = (PositionData) board.cells.elementAt(board.targetIndex);
      if (board.pendingMove) {
        for (int i = consts[0]; i < board.effects.size(); i++) {
          TileInfo tile;
          if ((tile = (TileInfo) board.effects.elementAt(i)).frameA != board.moveSource) {
            continue;
          }
          tile.time = target.posX;
          tile.frameB = target.posY;
          tile.visible = consts[15] != 0;
        }
      }
    }
    if (animations.size() > 0) {
      for (int i = consts[0]; i < animations.size(); i++) {
        SpriteAnimator animation;
        (animation = (SpriteAnimator) animations.elementAt(i)).advance();
        if (ready) {
          animation.fixedFrame = layout[i];
          animation.paused = consts[15] != 0;
        }
      }
    }
    for (int i = consts[0]; i < projectiles.size(); i++) {
      Level shot;
      int heading;
      // turn towards the target until the heading is close enough, then speed up
      if (MathUtil.abs((heading = MathUtil.atan2((shot = (Level) projectiles.elementAt(i)).cellX - shot.posX, -(shot.cellY - shot.posY))) - shot.offsetY) > consts[21]) {
        shot.offsetY -= shot.depth * shot.alpha;
        shot.offsetY = MathUtil.normalizeAngle(shot.offsetY);
      } else {
        shot.offsetY = heading;
        shot.mode += consts[11];
      }
      if (shot.initialLevel >= consts[24]) {
        shot.initialLevel = consts[0];
      }
      shot.initialLevel += consts[15];
      int dx = shot.mode * MathUtil.cos(shot.offsetY) >> consts[21];
      int dy = -(shot.mode * MathUtil.sin(shot.offsetY)) >> consts[21];
      if (MathUtil.distance(shot.posX, shot.posY, shot.cellX, shot.cellY) >= shot.mode) {
        shot.posX += dx;
        shot.posY += dy;
        continue;
      }
      projectiles.removeElement(shot);
    }
  }

  /**
   * Draws the board, then the score markers, then the base screen.
   */
  @Override
  public final void paint(Graphics g) {
    renderFrame(g);
    Game.drawBackground(g);
    Graphics target = g;
    GameBoard board = this;
    for (int i = consts[0]; i < board.projectiles.size(); i++) {
      Level shot;
      if ((shot = (Level) board.projectiles.elementAt(i)).mode < 0) {
        continue;
      }
      Game.textFont.drawText(target, "+" + shot.frame, shot.posX, shot.posY, consts[11]);
    }
    super.paint(g);
  }

  /**
   * Rebuilds the list of entity indexes after the base class handles the event.
   */
  @Override
  public final void onResume() {
    super.onResume();
    unitIds.removeAllElements();
    for (int i = consts[0]; i < BaseScreen2.actors.size(); i++) {
      if (((Actor3) BaseScreen2.actors.elementAt(i)).id == BaseScreen2.playerKind) {
        continue;
      }
      unitIds.addElement(String.valueOf(i));
    }
  }

  /**
   * Ends the local player's pick phase and sends the cells through PacketWriter.
   */
  private void endTurn() {
    BaseScreen2.resetSelection();
    busy = consts[15] != 0;
    PacketWriter.getInstance().sendItems(cells);
    popups.removeAllElements();
  }

  /**
   * Returns the shared instance, creating it on first use.
   */
  public static BaseScreen2 getInstance() {
    if (instance == null) {
      return instance = new GameBoard();
    }
    return instance;
  }

  /**
   * Sends the chosen source and target cells through PacketWriter, unless a move is in progress.
   */
  private void tryConfirmMove() {
    if (pendingMove) {
      return;
    }
    BaseScreen2.resetSelection();
    busy = consts[15] != 0;
    PacketWriter.getInstance().sendTwoBytes(selectedFrom, selectedTo);
    BaseScreen2.showingResult = consts[15] != 0;
    turnOwner = consts[1];
  }

  /**
   * Stores the score changes per seat and adds them to the present entities.
   */
  public final void setUnitOffsets(int[] offsets) {
    unitOffsets = offsets;
    ready = consts[15] != 0;
    BaseScreen2.paused = consts[15] != 0;
    pauseScreen = null;
    showHint = consts[0] != 0;
    animFrame = (byte) consts[0];
    nextScreen = cursorSprite;
    GameBoard board = this;
    for (int i = consts[0]; i < consts[3]; i = (byte) (i + consts[15])) {
      Actor3 actor;
      if ((actor = (Actor3) BaseScreen2.actors.elementAt(i)).id == consts[1]) {
        continue;
      }
      BaseScreen2.showStatus(actor.id, String.valueOf(board.unitOffsets[i]));
      actor.setStatA(actor.getStatAlt() + board.unitOffsets[i]);
    }
  }

  /**
   * Computes the board origin and creates the cells.
   */
  private void layoutCells() {
    cells.removeAllElements();
    boardX = Game.screenWidth / consts[11] - cellWidth - cellWidth / consts[11] - consts[21];
    boardY = Game.screenHeight / consts[11] - cellHeight - consts[13];
    for (int i = consts[0]; i < consts[2]; i++) {
      PositionData cell;
      (cell = new PositionData()).frame = i;
      cell.posX = boardX + i % consts[4] * (cellWidth + consts[21]);
      cell.posY = boardY + i / consts[4] * (cellHeight + consts[6]);
      cells.addElement(cell);
    }
  }

  /**
   * Decodes the strings used by this screen.
   */
  private static void initStrings() {
    imagePath = decodeString(new byte[] {});
    moveLabel = decodeString(new byte[] {86, -6, -56, -128, 5, -32, 85, 0});
    waitLabel = decodeString(new byte[] {});
    selectLabel = decodeString(new byte[] {});
    waitPromptA = decodeString(new byte[] {});
    waitPromptB = decodeString(new byte[] {});
    targetPrompt = decodeString(new byte[] {});
    constantsSource = decodeString(new byte[] {});
  }

  /**
   * Paints all animations.
   */
  private void renderAnimations(Graphics graphics) {
    if (animations.size() > 0) {
      for (int i = consts[0]; i < animations.size(); i++) {
        ((SpriteAnimator) animations.elementAt(i)).paint(graphics);
      }
    }
  }

  /**
   * Resets the state after the base class handles the event, unless a round is running.
   */
  @Override
  protected final void onLeave() {
    super.onLeave();
    if (!BaseScreen2.playing && !BaseScreen2.showingResult) {
      resetState();
    }
  }

  /**
   * Launches a "+amount" marker from one entity towards another. Nothing happens for 0.
   */
  public final void spawnProjectile(byte index1, byte index2, int frame) {
    if (frame != 0) {
      Drawable source = (Actor3) BaseScreen2.actors.elementAt(index1);
      Drawable target = (Actor3) BaseScreen2.actors.elementAt(index2);
      Level shot;
      (shot = new Level(source.posX, source.posY)).frame = (short) frame;
      shot.initialLevel = MathUtil.randomInt(consts[4]);
      shot.timer = (byte) MathUtil.atan2(target.posX - source.posX, -(target.posY - source.posY));
      shot.alpha = (byte) MathUtil.chance(consts[1], consts[15]);
      shot.offsetY = MathUtil.normalizeAngle(shot.timer + shot.alpha * consts[26]);
      byte dx = (byte) (consts[21] * MathUtil.cos(shot.offsetY) >> consts[21]);
      int dy = -(consts[21] * MathUtil.sin(shot.offsetY)) >> consts[21];
      shot.cellX = (short) target.posX;
      shot.cellY = (short) target.posY;
      shot.posX += dx;
      shot.posY += dy;
      shot.initialLevel = consts[0];
      shot.mode = (byte) (MathUtil.randomInt(consts[24]) + consts[11]);
      shot.depth = (short) (consts[6] + MathUtil.randomInt(consts[3]));
      projectiles.addElement(shot);
    }
  }

  /**
   * Ends the round and shows the results of the selected player.
   */
  public final void showResults() {
    BaseScreen2.playing = consts[0] != 0;
    BaseScreen2.showingResult = consts[15] != 0;
    unitIds.removeAllElements();
    refreshUnits();
    for (int i = consts[0]; i < BaseScreen2.actors.size(); i++) {
      if (((Actor3) BaseScreen2.actors.elementAt(i)).id == BaseScreen2.playerKind) {
        continue;
      }
      unitIds.addElement(String.valueOf(i));
    }
    rebuildCells();
    nextScreen = BaseScreen2.resultCommand;
  }

  /**
   * Clears selections, flags, markers and animations.
   */
  private void resetState() {
    selectedFrom = (byte) consts[1];
    selectedTo = (byte) consts[1];
    moveSource = (byte) consts[0];
    targetIndex = (byte) consts[0];
    selectedUnit = (byte) consts[0];
    awaitingTarget = consts[0] != 0;
    pendingMove = consts[0] != 0;
    showHint = consts[0] != 0;
    animFrame = (byte) consts[0];
    busy = consts[0] != 0;
    popups.removeAllElements();
    effects.removeAllElements();
    animations.removeAllElements();
    animCounter = (byte) consts[0];
    ready = consts[0] != 0;
    BaseScreen2.playing = consts[0] != 0;
    turnOwner = consts[1];
    phaseState = (byte) consts[0];
    BaseScreen2.showingResult = consts[0] != 0;
    clearGrid();
    for (int i = consts[0]; i < cells.size(); i++) {
      ((PositionData) cells.elementAt(i)).speed = consts[0];
    }
  }

  /**
   * Maps a position in the entity index list to an icon frame.
   */
  private static int frameForAction(int order) {
    switch (order) {
      case 0:
        return consts[4];
      case 1:
        return consts[0];
      case 2:
        return consts[15];
      case 3:
        return consts[11];
      default:
        return consts[1];
    }
  }

  /**
   * Handles the commands of this screen, then passes the command to the base class.
   */
  @Override
  public final void onCommand(int key, int keyMask) {
    switch (key) {
      case 7: {
        resumeGame();
        break;
      }
      case 8: {
        leaveScreen();
        projectiles.removeAllElements();
        BaseScreen2.paused = consts[0] != 0;
        BaseScreen2.playing = consts[0] != 0;
        BaseScreen2.showingResult = consts[0] != 0;
        turnOwner = consts[1];
        unitOffsets = null;
        popups.removeAllElements();
        effects.removeAllElements();
        selectedFrom = (byte) consts[1];
        selectedTo = (byte) consts[1];
        break;
      }
      case 9: {
        if (!awaitingTarget) {
          if (unitActed[BaseScreen2.indexOf(GameMidlet.player.id)]) {
            break;
          }
          phaseState = (byte) consts[15];
          endTurn();
          break;
        }
        if (selectedFrom != consts[1]) {
          selectedFrom = (byte) consts[1];
          nextScreen.text = moveLabel;
          pauseScreen = idleSprite;
          break;
        }
        break;
      }
    }
    super.onCommand(key, keyMask);
  }
}

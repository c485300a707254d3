/*
 * Runs a paged tutorial message box over the map and game screens. Each phase method loads its
 * text table once, rebuilds static tables of marker positions and expected keys, points and locks
 * the camera, adds a marker entity to WorldMap.effectsList, passes one text entry to
 * Game.tutorial.setLines and then increments its own static step counter. advanceLine moves
 * through the wrapped pages and, on the last page, picks the next phase or ends the tutorial
 * according to WorldMap.levelId and the counters. matchesKey compares a key with keyBytes at the
 * step just shown. paint and update act only while currentScene is Game.currentScreen and no popup
 * or dialog is open. The phase methods write to Game.tutorial rather than to this, so
 * Game.tutorial must be set before any of them runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen4 extends ScreenBase {
   public static int stepIndexE;
   private static int stepIndexF;
   public static boolean active4;
   private static int stepIndexG;
   public static int stepIndexH;
   private static int stepIndexI;
   public static int stepIndexJ;
   private static int stepIndexK;
   /**
    * Marker tile columns and rows for the phase now running. Each phase replaces them, so the
    * values stay valid only until the next phase starts.
    */
   private static short[] xPositions;
   private String[][] textsG;
   private String[][] textsM;
   private static GameScreen3 currentScene;
   private static String decodedStrings;
   private String[][] textsK;
   private String[][] textsE;
   private int originY;
   /**
    * Wrapped text, one array of lines per page. lineIndex selects the page that paint draws.
    */
   private String[][] lines;
   private String[][] textsH;
   private int originX;
   private static int[] numbers2;
   private int lineIndex;
   private int boxHeight;
   private static short[] yPositions;
   /**
    * Keys that matchesKey accepts, indexed by the step just shown.
    */
   private static byte[] keyBytes;
   static int levelIndex;
   public byte blinkTimer;
   private String[][] textsI;
   private String[][] textsL;
   private String[][] textsJ;
   public static boolean paused;
   /**
    * Selected-index values that nextText gives TileMapScreen, one per step of the map texts.
    */
   private static byte[] stepMarks;

   static {
      // Order matters here: initNumbers2 unpacks the string that initStrings stores, and every
      // later line reads numbers2.
      initStrings();
      initNumbers2();
      stepIndexE = numbers2[0];
      stepIndexF = numbers2[0];
      active4 = numbers2[0] != 0;
      stepIndexG = numbers2[0];
      stepIndexH = numbers2[0];
      stepIndexI = numbers2[0];
      stepIndexJ = numbers2[0];
      stepIndexK = numbers2[0];
      levelIndex = numbers2[0];
      paused = numbers2[0] != 0;
      byte[] marks = new byte[numbers2[7]];
      marks[numbers2[0]] = (byte)numbers2[11];
      marks[numbers2[1]] = (byte)numbers2[49];
      marks[numbers2[3]] = (byte)numbers2[4];
      marks[numbers2[11]] = (byte)numbers2[1];
      marks[numbers2[4]] = (byte)numbers2[7];
      stepMarks = marks;
   }

   public GameScreen4() {
      // A new box is active but not paused and starts on its first page. Its horizontal margin
      // comes from the table.
      this.blinkTimer = (byte)numbers2[0];
      paused = numbers2[0] != 0;
      active4 = numbers2[1] != 0;
      this.originX = numbers2[2];
      this.lineIndex = numbers2[0];
      super.nextScreen = new MenuItem("", new ForwardAction(this));
      super.backScreen = new MenuItem(StringTable.backLabel, new RegisterListenerAction(this));
   }

   // Decodes an obfuscated UTF-8 string; the last two bytes hold a 16-bit checksum.
   private static String decodeString23(byte[] data) {
      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for(int index = 0; index < length; ++index) {
         // Each byte is XORed with index*13 and with one key byte, then a second key byte is
         // subtracted modulo 256. Both key indices wrap at 16 through & 0xf.
         decoded[index] = (byte)((data[index] & 0xff ^ index * 13 & 0xff ^ key[index * 7 + 3 & 0xf] & 0xff) - (key[index & 0xf] & 0xff) & 0xff);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         // The hash multiplies by 31 and is kept to 16 bits. Bytes 65 and 66 give 0*31+65=65, then
         // 65*31+66=2081.
         checksum = checksum * 31 + (decoded[index] & 0xff) & 0xffff;
      }

      // The stored value is big-endian: bytes 0x08 and 0x21 rebuild to 2081. A mismatch yields an
      // empty string, and initNumbers2 then builds an empty table.
      if(checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   public static void resetState() {
      Game.tutorialEnabled = numbers2[1] != 0;
      levelIndex = numbers2[0];
      stepIndexJ = numbers2[0];
      stepIndexE = numbers2[0];
      stepIndexH = numbers2[0];
      stepIndexG = numbers2[0];
      stepIndexF = numbers2[0];
      paused = numbers2[0] != 0;
      active4 = numbers2[0] != 0;
   }

   private void computeHeight() {
      // The height is one stateA per line on the current page plus a padding term from score. The
      // floor below keeps pages with few lines at a fixed minimum height. This reads
      // lines[lineIndex], so the page index must be in range.
      this.boxHeight = this.lines[this.lineIndex].length * ScreenBase.stateA + (ScreenBase.score << numbers2[1]);
      if(this.boxHeight < (ScreenBase.score << numbers2[1]) + (ScreenBase.stateA << numbers2[1])) {
         this.boxHeight = (ScreenBase.score << numbers2[1]) + (ScreenBase.stateA << numbers2[1]);
      }

      this.originY = numbers2[7];
   }

   public static boolean matchesKey(int key) {
      // While paused, the result does not depend on the key.
      if(paused) {
         return numbers2[1] != 0;
      } else {
         switch(WorldMap.levelId) {
         case 9:
            // The counters are incremented after setLines, so counter minus numbers2[1] indexes
            // the step now on screen. Levels 9 and 23 check that index against the length, while
            // levels 25 and 57 check the counter with <=.
            if(stepIndexH - numbers2[1] < keyBytes.length && key == keyBytes[stepIndexH - numbers2[1]]) {
               return numbers2[1] != 0;
            }
            break;
         case 23:
            if(stepIndexI - numbers2[1] < keyBytes.length && key == keyBytes[stepIndexI - numbers2[1]]) {
               return numbers2[1] != 0;
            }
            break;
         case 25:
            if(stepIndexJ <= keyBytes.length && key == keyBytes[stepIndexJ - numbers2[1]]) {
               return numbers2[1] != 0;
            }
            break;
         case 57:
            if(stepIndexF <= keyBytes.length && key == keyBytes[stepIndexF - numbers2[1]]) {
               return numbers2[1] != 0;
            }
         }

         // Any other level, and any key that does not match, gives the same result.
         return numbers2[0] != 0;
      }
   }

   /**
    * Shows the next level text with no bounds check. The caller must keep stepIndexK inside
    * textsL.
    */
   public final void nextLevelText() {
      if(this.textsL == null) {
         this.textsL = StringTable.loadLevelTexts();
      }

      Game.tutorial.setLines(this.textsL[stepIndexK]);
      stepIndexK += numbers2[1];
   }

   public final void nextText() {
      // One step past the end of stepMarks ends the tutorial. Entries beyond stepMarks still show
      // text, but they no longer change the map selection.
      if(stepIndexG == stepMarks.length + numbers2[1]) {
         Game.tutorial = null;
         Game.tutorialEnabled = numbers2[0] != 0;
      } else {
         if(this.textsH == null) {
            this.textsH = StringTable.loadMapTexts();
         }

         currentScene = TileMapScreen.instance;
         active4 = numbers2[1] != 0;
         if(stepIndexG < stepMarks.length) {
            TileMapScreen.getInstance().selectedIndex = stepMarks[stepIndexG];
         }

         // The text is written to Game.tutorial, which need not be this instance.
         Game.tutorial.setLines(this.textsH[stepIndexG]);
         stepIndexG += numbers2[1];
      }
   }

   public static void startGame() {
      // Step numbers map onto position slots in the same way as the first three branches of
      // setupLevel.
      int slot = levelIndex;
      if(slot < numbers2[11]) {
         slot = numbers2[0];
      } else if(slot == numbers2[11]) {
         slot = numbers2[1];
      } else if(slot == numbers2[4]) {
         slot = numbers2[3];
      }

      // A box is built only when the slot exists in the current xPositions, which a previous phase
      // must have filled. Game.tutorial is set before setupLevel because setupLevel writes through
      // Game.tutorial.
      if(slot < xPositions.length) {
         Game.tutorial = new GameScreen4();
         GameScreen4 next = Game.tutorial;
         next.setupLevel();
      }

   }

   private void setLines(String[] texts) {
      this.lines = new String[texts.length][];

      for(int i = numbers2[0]; i < this.lines.length; ++i) {
         String text = texts[i];
         // The wrap width is the box width that paint frames, less numbers2[10] cells of margin.
         int width = Game.screenWidth - (this.originX << numbers2[1]);
         int margin = numbers2[10] * ScreenBase.cellSize;
         width -= margin;
         this.lines[i] = Game.textFont.splitLines(text, width);
      }

      // lineIndex is not reset here, so callers must leave it on a page the new text has.
      // showMessage resets it first.
      this.computeHeight();
      active4 = numbers2[1] != 0;
   }

   private static void initStrings() {
      decodedStrings = decodeString23(new byte[] {});
   }

   public final void loadPhaseI() {
      if(this.textsJ == null) {
         this.textsJ = StringTable.loadPhaseITexts();
      }

      currentScene = GameWorldScreen.instance;
      // The tables are rebuilt on every call, so matchesKey for level 23 sees this phase's keys.
      xPositions = new short[numbers2[11]];
      xPositions[numbers2[0]] = (short)numbers2[22];
      xPositions[numbers2[1]] = (short)numbers2[23];
      xPositions[numbers2[3]] = (short)numbers2[24];
      byte[] keys = new byte[numbers2[7]];
      keys[numbers2[0]] = (byte)numbers2[25];
      keys[numbers2[1]] = (byte)numbers2[26];
      keys[numbers2[3]] = (byte)numbers2[27];
      keys[numbers2[11]] = (byte)numbers2[16];
      keys[numbers2[4]] = (byte)numbers2[17];
      keyBytes = keys;
      if(stepIndexI != 0) {
         // After the last position, the closing message is shown and the counter stays unchanged.
         // A later call shows the message again.
         if(stepIndexI == xPositions.length) {
            this.showMessage(numbers2[28], numbers2[19]);
            return;
         }

         // From the second step on, the camera and a marker follow this step's column. advanceLine
         // places the first marker at the last page of step one.
         Camera.getInstance().setTargetFromPoint(xPositions[stepIndexI] * ScreenBase.cellSize, numbers2[8] * ScreenBase.cellSize);
         Camera.locked = numbers2[1] != 0;
         MapEntity marker = new MapEntity(numbers2[20], xPositions[stepIndexI], numbers2[21], numbers2[8]);
         WorldMap.effectsList.addElement(marker);
         WorldMap.sortByY(WorldMap.effectsList);
      }

      Game.tutorial.setLines(this.textsJ[stepIndexI]);
      stepIndexI += numbers2[1];
   }

   // Unpacks the decoded string into ints, four chars per value.
   private static void initNumbers2() {
      String packed = decodedStrings;
      int count = packed.length() / 4;
      numbers2 = new int[count];

      for(int i = 0; i < count; ++i) {
         numbers2[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8
               | packed.charAt(i * 4 + 3);
      }

   }

   @Override
   public final void update() {
      if(active4) {
         super.update();
      }

      if(active4 && currentScene == Game.currentScreen && Game.popup == null && Game.activeDialog == null) {
         if(this.lines != null) {
            // Four game keys are cleared each frame while text is shown, so the map ignores them
            // under the box.
            Game.keyStates[numbers2[3]] = Game.keyStates[numbers2[4]] = Game.keyStates[numbers2[5]] = Game.keyStates[numbers2[6]] = numbers2[0] != 0;
         }

         // Soft keys and fire are cleared until the last page, unless Behavior's screen is
         // current, so the player cannot skip ahead.
         if(this.lines != null && this.lineIndex < this.lines.length - numbers2[1] && Game.currentScreen != Behavior.getInstance()) {
            Game.leftSoftPressed = numbers2[0] != 0;
            Game.rightSoftPressed = numbers2[0] != 0;
            Game.firePressed = numbers2[0] != 0;
         }
      }

   }

   public final void loadPhaseH() {
      if(this.textsI == null) {
         this.textsI = StringTable.loadPhaseHTexts();
      }

      currentScene = GameWorldScreen.instance;
      xPositions = new short[numbers2[11]];
      xPositions[numbers2[0]] = (short)numbers2[12];
      xPositions[numbers2[1]] = (short)numbers2[13];
      xPositions[numbers2[3]] = (short)numbers2[14];
      // Here keyBytes has the same length as xPositions, which suits the < length check that
      // matchesKey uses for level 9.
      byte[] keys = new byte[numbers2[11]];
      keys[numbers2[0]] = (byte)numbers2[15];
      keys[numbers2[1]] = (byte)numbers2[16];
      keys[numbers2[3]] = (byte)numbers2[17];
      keyBytes = keys;
      // Step zero shows text only. Later steps centre the camera on xPositions[stepIndexH] and
      // mark it.
      if(stepIndexH != 0) {
         if(stepIndexH == xPositions.length) {
            this.showMessage(numbers2[18], numbers2[19]);
            return;
         }

         Camera.getInstance().setTargetFromPoint(xPositions[stepIndexH] * ScreenBase.cellSize, numbers2[8] * ScreenBase.cellSize);
         Camera.locked = numbers2[1] != 0;
      }

      if(stepIndexH != 0) {
         MapEntity marker = new MapEntity(numbers2[20], xPositions[stepIndexH], numbers2[21], numbers2[8]);
         WorldMap.effectsList.addElement(marker);
         WorldMap.sortByY(WorldMap.effectsList);
      }

      Game.tutorial.setLines(this.textsI[stepIndexH]);
      stepIndexH += numbers2[1];
   }

   public final void loadPhaseE() {
      if(this.textsE == null) {
         this.textsE = StringTable.loadPhaseETexts();
      }

      currentScene = GameWorldScreen.instance;
      // The first step sets only the expected key. The camera and markers begin at step one.
      if(stepIndexE == 0) {
         byte[] keys = new byte[numbers2[1]];
         keys[numbers2[0]] = (byte)numbers2[40];
         keyBytes = keys;
      } else {
         if(stepIndexE == this.textsE.length) {
            this.showMessage(numbers2[35], numbers2[35]);
            return;
         }

         // Steps below numbers2[4] mark the previous step's position, since both tables are read
         // at stepIndexE minus numbers2[1]. Later steps unlock the camera.
         if(stepIndexE < numbers2[4]) {
            short[] xs = new short[numbers2[11]];
            xs[numbers2[0]] = (short)numbers2[36];
            xs[numbers2[1]] = (short)numbers2[44];
            xs[numbers2[3]] = (short)numbers2[45];
            xPositions = xs;
            short[] ys = new short[numbers2[11]];
            ys[numbers2[0]] = (short)numbers2[46];
            ys[numbers2[1]] = (short)numbers2[46];
            ys[numbers2[3]] = (short)numbers2[36];
            yPositions = ys;
            Camera.getInstance().setTargetFromPoint(xPositions[stepIndexE - numbers2[1]] * ScreenBase.cellSize, yPositions[stepIndexE - numbers2[1]] * ScreenBase.cellSize);
            Camera.locked = numbers2[1] != 0;
            MapEntity marker = new MapEntity(numbers2[20], xPositions[stepIndexE - numbers2[1]], yPositions[stepIndexE - numbers2[1]], numbers2[8]);
            WorldMap.effectsList.addElement(marker);
            WorldMap.sortByY(WorldMap.effectsList);
         } else {
            Camera.locked = numbers2[0] != 0;
         }
      }

      Game.tutorial.setLines(this.textsE[stepIndexE]);
      stepIndexE += numbers2[1];
   }

   static void advanceLine(GameScreen4 screen) {
      // Pages remain, so move to the next one and recompute the box height for its line count.
      if(screen.lineIndex < screen.lines.length - numbers2[1]) {
         screen.lineIndex += numbers2[1];
         active4 = numbers2[1] != 0;
         screen.computeHeight();
         if(WorldMap.levelId == numbers2[47]) {
            // On this level, reaching the last page of phase I's first step places the marker and
            // camera for xPositions[0], which loadPhaseI skips at step zero.
            if(stepIndexI == numbers2[1] && screen.lineIndex == screen.lines.length - numbers2[1]) {
               Camera.getInstance().setTargetFromPoint(xPositions[numbers2[0]] * ScreenBase.cellSize, numbers2[8] * ScreenBase.cellSize);
               Camera.locked = numbers2[1] != 0;
               MapEntity marker = new MapEntity(numbers2[20], xPositions[stepIndexI - numbers2[1]], numbers2[21], numbers2[8]);
               WorldMap.effectsList.addElement(marker);
               WorldMap.sortByY(WorldMap.effectsList);
               return;
            }
         } else if(WorldMap.levelId == numbers2[48] && stepIndexH == numbers2[1] && screen.lineIndex == screen.lines.length - numbers2[1]) {
            screen.loadPhaseH();
            return;
         }
      } else if(screen.lineIndex == screen.lines.length - numbers2[1]) {
         Camera.locked = numbers2[0] != 0;
         if(numbers2[16] == WorldMap.levelId) {
            Game.tutorial = null;
            return;
         }

         // Once every map text has been shown, nextText runs once more and ends the tutorial.
         if(Game.currentScreen == TileMapScreen.instance && screen.textsH != null && stepIndexG == screen.textsH.length) {
            screen.nextText();
            return;
         }

         if(WorldMap.levelId == numbers2[34]) {
            // These step numbers continue the setup sequence with a new box. The old markers are
            // removed first so only the new one shows.
            if(levelIndex == numbers2[11] || levelIndex == numbers2[4] || levelIndex == numbers2[7] || levelIndex == numbers2[5]) {
               removeTimers();
               Game.tutorial = new GameScreen4();
               screen = Game.tutorial;
               screen.setupLevel();
               active4 = numbers2[1] != 0;
               return;
            }

            if(levelIndex == numbers2[49] && active4 && !paused) {
               screen.showMessage(numbers2[50], numbers2[51]);
               return;
            }
         } else if(WorldMap.levelId == numbers2[32]) {
            // After the last scene text the tutorial ends, but the code below still runs on the
            // old instance.
            if(stepIndexJ == screen.textsK.length - numbers2[1]) {
               Game.tutorial = null;
            }
         } else if(WorldMap.levelId == numbers2[52]) {
            // Rewinds to page zero before loading phase E, so setLines can index the page safely.
            screen.lineIndex = numbers2[0];
            if(!paused) {
               screen.loadPhaseE();
               return;
            }
         }

         // If no branch returned, the box moves back to its resting row and becomes inactive,
         // which makes paint blink it.
         screen.originY = numbers2[7];
         active4 = numbers2[0] != 0;
      }

   }

   public final void showScene(GameScreen3 scene) {
      if(this.textsK == null) {
         this.textsK = StringTable.loadSceneTexts();
      }

      currentScene = scene;
      // Step zero builds four positions and four keys. When the counter equals the text count, the
      // closing message is shown instead.
      if(stepIndexJ == 0) {
         short[] xs = new short[numbers2[4]];
         xs[numbers2[0]] = (short)numbers2[29];
         xs[numbers2[1]] = (short)numbers2[30];
         xs[numbers2[3]] = (short)numbers2[30];
         xs[numbers2[11]] = (short)numbers2[31];
         xPositions = xs;
         short[] ys = new short[numbers2[4]];
         ys[numbers2[0]] = (short)numbers2[32];
         ys[numbers2[1]] = (short)numbers2[30];
         ys[numbers2[3]] = (short)numbers2[30];
         ys[numbers2[11]] = (short)numbers2[32];
         yPositions = ys;
         byte[] keys = new byte[numbers2[4]];
         keys[numbers2[0]] = (byte)numbers2[33];
         keys[numbers2[1]] = (byte)numbers2[30];
         keys[numbers2[3]] = (byte)numbers2[30];
         keys[numbers2[11]] = (byte)numbers2[34];
         keyBytes = keys;
      } else if(stepIndexJ == this.textsK.length) {
         this.showMessage(numbers2[35], numbers2[19]);
         return;
      }

      // At step one the markers from earlier steps are removed.
      if(stepIndexJ == numbers2[1]) {
         removeTimers();
      }

      MapEntity marker = new MapEntity(numbers2[20], xPositions[stepIndexJ], yPositions[stepIndexJ], numbers2[8]);
      WorldMap.effectsList.addElement(marker);
      WorldMap.sortByY(WorldMap.effectsList);
      // The camera follows this step's column, but its row comes from a fixed table entry and not
      // from yPositions.
      Camera.getInstance().setTargetFromPoint(xPositions[stepIndexJ] * ScreenBase.cellSize, numbers2[8] * ScreenBase.cellSize);
      Camera.locked = numbers2[1] != 0;
      Game.tutorial.setLines(this.textsK[stepIndexJ]);
      stepIndexJ += numbers2[1];
   }

   private void setupLevel() {
      if(this.textsM == null) {
         this.textsM = StringTable.loadSetupTexts();
      }

      currentScene = GameScreen.instance;
      // The first step takes its positions from the live game state: a unit's cell, the spawn
      // point, the move counter, the selected city and the map origin. Later steps reuse these
      // positions.
      if(levelIndex == 0) {
         short[] xs = new short[numbers2[7]];
         xs[numbers2[0]] = (short)(GameScreen.getInstance().unitCells[numbers2[0]].x * WorldMap.cellSizeValue + numbers2[36]);
         xs[numbers2[1]] = (short)(GameScreen.spawnPoint.x + numbers2[36]);
         xs[numbers2[3]] = (short)GameScreen.moveCounter;
         xs[numbers2[11]] = (short)((Drawable)GameScreen.selectedCityData).posX;
         xs[numbers2[4]] = (short)(GameScreen.mapOrigin.x + numbers2[36]);
         xPositions = xs;
         short[] ys = new short[numbers2[7]];
         ys[numbers2[0]] = (short)numbers2[37];
         ys[numbers2[1]] = (short)numbers2[37];
         ys[numbers2[3]] = (short)(GameScreen.cellScrollOffset + numbers2[38]);
         ys[numbers2[11]] = (short)numbers2[37];
         ys[numbers2[4]] = (short)numbers2[37];
         yPositions = ys;
      }

      // Maps the step number to its slot in the position tables.
      int slot = levelIndex;
      if(slot < numbers2[11]) {
         slot = numbers2[0];
      } else if(slot == numbers2[11]) {
         slot = numbers2[1];
      } else if(slot == numbers2[4]) {
         slot = numbers2[3];
      } else if(slot == numbers2[7]) {
         slot = numbers2[11];
      } else if(slot == numbers2[5]) {
         slot = numbers2[4];
      }

      // Only some steps add a marker. The rest only move the camera.
      if(levelIndex < numbers2[11] || levelIndex == numbers2[4] || levelIndex == numbers2[7]) {
         MapEntity marker = new MapEntity(numbers2[20], xPositions[slot], yPositions[slot], numbers2[8]);
         WorldMap.effectsList.addElement(marker);
         WorldMap.sortByY(WorldMap.effectsList);
      }

      Camera.getInstance().setTargetFromPoint(xPositions[slot] * ScreenBase.cellSize, numbers2[37] * ScreenBase.cellSize);
      Camera.locked = numbers2[1] != 0;
      Game.tutorial.setLines(this.textsM[levelIndex]);
      levelIndex += numbers2[1];
      ((ScreenBase)GameScreen.getInstance()).backScreen = null;
   }

   private void showMessage(int tileX, int tileY) {
      // The page is reset before setLines because computeHeight reads lines[lineIndex]. Setting
      // paused makes matchesKey accept any key and stops phase E from reloading in advanceLine.
      this.lineIndex = numbers2[0];
      paused = numbers2[1] != 0;
      removeTimers();
      MapEntity marker = new MapEntity(numbers2[20], tileX, tileY, numbers2[8]);
      WorldMap.effectsList.addElement(marker);
      WorldMap.sortByY(WorldMap.effectsList);
      Camera.getInstance().setTargetFromPoint(tileX * ScreenBase.cellSize, tileY * ScreenBase.cellSize);
      Camera.locked = numbers2[1] != 0;
      String[] messageLines = StringTable.loadMessageLines();
      Game.tutorial.setLines(messageLines);
   }

   public final void startScene(GameScreen3 scene) {
      if(this.textsG == null) {
         this.textsG = StringTable.loadStartTexts();
      }

      currentScene = scene;
      // At step zero the camera's x is the raw table value plus an offset, with no cellSize
      // factor, unlike its y.
      if(stepIndexF == 0) {
         short[] xs = new short[numbers2[1]];
         xs[numbers2[0]] = (short)numbers2[39];
         xPositions = xs;
         byte[] keys = new byte[numbers2[1]];
         keys[numbers2[0]] = (byte)numbers2[40];
         keyBytes = keys;
         MapEntity marker = new MapEntity(numbers2[20], xPositions[stepIndexF] + numbers2[36], numbers2[41], numbers2[8]);
         WorldMap.effectsList.addElement(marker);
         WorldMap.sortByY(WorldMap.effectsList);
         Camera.getInstance().setTargetFromPoint(xPositions[stepIndexF] + numbers2[36], numbers2[42] * ScreenBase.cellSize);
      } else {
         // After the last start text, the closing message is shown and the counter is not
         // incremented.
         if(stepIndexF == this.textsG.length) {
            this.showMessage(numbers2[12], numbers2[43]);
            return;
         }

         Camera.locked = numbers2[1] != 0;
      }

      Game.tutorial.setLines(this.textsG[stepIndexF]);
      stepIndexF += numbers2[1];
   }

   private static void removeTimers() {
      for(int i = numbers2[0]; i < WorldMap.effectsList.size(); ++i) {
         Drawable entity = (Drawable)WorldMap.effectsList.elementAt(i);
         // Only faded marker entities of the kind every phase adds are removed. The cast runs
         // after the alpha test passes.
         if(entity.alpha == numbers2[1] && ((MapEntity)entity).kind == numbers2[20]) {
            WorldMap.effectsList.removeElement(entity);
            // removeElement shifts the later entries down, so the index is stepped back to avoid
            // skipping the next one.
            --i;
         }
      }

   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void paint(Graphics graphics) {
      if(currentScene == Game.currentScreen && Game.popup == null && Game.activeDialog == null) {
         Game.drawBackground(graphics);
         graphics.translate(numbers2[0], Game.topOffset);
         // An inactive box blinks: it is drawn only on the part of each frameCount cycle above
         // numbers2[3].
         if(active4 || Game.frameCount % numbers2[8] > numbers2[3]) {
            MessageBox.drawFrame(graphics, this.originX, this.originY, Game.screenWidth - (this.originX << numbers2[1]), this.boxHeight, numbers2[9], numbers2[1], (byte)numbers2[0]);
            if(this.lines != null && this.lines[this.lineIndex] != null) {
               int lift = numbers2[0];
               // A page with one line is raised by numbers2[3] pixels.
               if(this.lines[this.lineIndex].length == numbers2[1]) {
                  lift = numbers2[3];
               }

               for(int line = numbers2[0]; line < this.lines[this.lineIndex].length; ++line) {
                  // Text is centred on the box width. The y value centres the block of lines in
                  // boxHeight, then steps down one stateA per line.
                  Game.textFont.drawText(graphics, this.lines[this.lineIndex][line], this.originX + (Game.screenWidth - (this.originX << numbers2[1])) / numbers2[3],
                        this.originY + this.boxHeight / numbers2[3] - this.lines[this.lineIndex].length * ScreenBase.stateA / numbers2[3] + line * ScreenBase.stateA - lift,
                        numbers2[3]);
               }

               // blinkTimer wraps back to its start value once it reaches numbers2[6].
               this.blinkTimer += numbers2[1];
               if(this.blinkTimer >= numbers2[6]) {
                  this.blinkTimer = (byte)numbers2[0];
               }

               // The world translation is restored for the screen underneath: TileMapScreen scroll
               // and offsets, or otherwise the camera position.
               if(Game.currentScreen == TileMapScreen.instance) {
                  graphics.translate(-TileMapScreen.scrollX + TileMapScreen.getInstance().offsetX, -TileMapScreen.scrollY + TileMapScreen.getInstance().offsetY);
               } else {
                  graphics.translate(-Camera.getInstance().cameraX, -Camera.getInstance().cameraY);
               }
            }
         }

         if(active4) {
            super.paint(graphics);
            // The prompt over the second soft key flashes with frameCount, or stays lit in the
            // highlight font while keyFlashTimer runs.
            if(Game.frameCount % numbers2[2] > numbers2[7] || Game.keyFlashTimer > 0) {
               Font font = Game.normalFont;
               if(Game.keyFlashTimer > 0) {
                  font = Game.highlightFont;
               }

               font.drawText(graphics, StringTable.promptLabel, Game.softKeys[numbers2[1]].x + GameScreen3.busyFlag / numbers2[3],
                     Game.softKeys[numbers2[1]].y + Game.barHeight / numbers2[3] - ScreenBase.stateB / numbers2[3], numbers2[3]);
            }
         }
      }

   }
}

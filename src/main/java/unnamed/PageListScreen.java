/*
 * Shows one level's pages as a scrolling grid of PageInfo cells, lets the player pick one, and
 * sends choices and other commands through PacketWriter and ProtocolSender. The constructor fixes
 * cell size, column count and margins from the screen width and input mode. layoutGrid then
 * configures the shared Game.cursor from the page count, and drawPages paints only the rows near
 * the cursor's scroll position. setPages must supply a Vector before layoutGrid, setState, command
 * handling or painting, since all of them read pages. Static setup fills arr and packs arr[7] into
 * intTable, whose entries serve as indices, sizes and anchors throughout.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class PageListScreen extends GameScreen3 {
   private static int guard;
   private static String[] arr;
   private static int[] intTable;
   /**
    * currentMode starts equal to defaultMode. show passes it to the painter's scroll setting, and
    * drawPages draws countdown badges only while it still equals defaultMode.
    */
   public static byte defaultMode;
   public static byte modeAlt;
   public static byte currentMode;
   private static Image labelImage;
   private static Image badgeImage;
   private static Image leftMarkImage;
   private static Image rightMarkImage;
   public static Image selectionImage;
   public static PageListScreen instance;
   public static TileSheet tileRenderer;
   public byte level;
   /**
    * Number of cells per grid row, fixed by the constructor.
    */
   private int columns;
   /**
    * Left and top drawing margins in pixels. offsetY is recomputed by layoutGrid.
    */
   private int offsetX;
   private int offsetY;
   /**
    * Side length of one square cell in pixels.
    */
   private short cellSize;
   int lastSelected;
   Vector pages;
   /**
    * Item that setState runs when the player confirms the cell that is already selected. With
    * input mode 0 it also serves as nextScreen.
    */
   private MenuItem cursor;

   static {
      initStringTable();
      initIntTable();
      // The modes are assigned only after initIntTable, because they read from intTable.
      defaultMode = (byte)intTable[1];
      modeAlt = (byte)intTable[2];
      currentMode = defaultMode;
   }

   public PageListScreen() {
      // The cursor item is built first so that input mode 0 can reuse it as nextScreen.
      this.cursor = new MenuItem(StringTable.cursorTitle, intTable[1]);
      super.pauseScreen = new MenuItem(StringTable.okText, intTable[2]);
      if(Game.inputMode != 0) {
         super.nextScreen = new MenuItem(StringTable.secondaryText, intTable[3]);
      } else {
         super.nextScreen = this.cursor;
      }

      super.backScreen = new MenuItem(StringTable.backText, intTable[4]);
      // The default size scales with ScreenBase.cellSize. Input mode intTable[1] uses a fixed
      // size. Input mode 0 divides the screen width, switches to another divisor if the cell comes
      // out below intTable[8], and uses a third divisor on screens narrower than intTable[10].
      this.cellSize = (short)(intTable[5] * ScreenBase.cellSize);
      if(Game.inputMode == intTable[1]) {
         this.cellSize = (short)intTable[6];
      } else if(Game.inputMode == 0) {
         this.cellSize = (short)(Game.screenWidth / intTable[7]);
         if(this.cellSize < intTable[8]) {
            this.cellSize = (short)(Game.screenWidth / intTable[9]);
         }

         if(Game.screenWidth < intTable[10]) {
            this.cellSize = (short)(Game.screenWidth / intTable[2]);
         }
      }

      // Starts with one column more than fully fits, then drops one if the grid would leave less
      // than cellSize/intTable[2] of margin.
      this.columns = Game.screenWidth / this.cellSize + intTable[1];
      if(this.columns * this.cellSize > Game.screenWidth - this.cellSize / intTable[2]) {
         this.columns -= intTable[1];
      }

      this.offsetX = this.cellSize / intTable[2];
      this.offsetY = this.cellSize / intTable[2];
      this.offsetY += intTable[11];
      if(Game.screenWidth > this.columns * this.cellSize) {
         // When the grid is narrower than the screen, the leftover width is split by intTable[2]
         // to centre the grid, on top of the usual cell-fraction margin.
         this.offsetX = (Game.screenWidth - this.columns * this.cellSize) / intTable[2] + this.cellSize / intTable[2];
      }

   }

   @Override
   public final void onCommand(int command, int value) {
      if(guard != guard) {
         command = command;
      }

      switch(command) {
      case 1:
         // Acts on the page at the current selection index. If the world is paused and the price
         // is above the player's stat at intTable[9], it shows details instead.
         PageInfo page = (PageInfo)this.pages.elementAt(this.state);
         if(GameWorldScreen.paused && page.price > GameMidlet.player.stats[intTable[9]]) {
            getInstance().showDetails();
            return;
         }

         if(!page.flaggedRight) {
            // Unflagged pages are sent right away with the level and page number. Flagged pages
            // first open a styled dialog backed by ShowCurrentPageAction.
            PacketWriter.getInstance().sendByteByteString(this.level, page.pageNumber, "");
            Game.clearDialog();
            return;
         }

         Game.inputDialog.showStyled(StringTable.pageButtonStart, new ShowCurrentPageAction(this), intTable[2]);
         return;
      case 2:
         resetView();
         return;
      case 3:
         // Forwards to onListCommand, so the result is whichever case intTable[1] selects there.
         this.onListCommand(intTable[1], intTable[12]);
         return;
      case 4:
         this.showConfirmDialog();
         return;
      case 5:
         Game.clearDialog();
         PacketWriter.getInstance().sendMarkerJ();
         return;
      case 6:
         // Builds a four-entry menu: the secondary action, arr[5], the world screen's back command
         // and close.
         Vector items = new Vector();
         items.addElement(new MenuItem(StringTable.secondaryText, intTable[3]));
         items.addElement(new MenuItem(arr[5], intTable[4]));
         items.addElement(GameWorldScreen.getInstance().backCommand);
         items.addElement(new MenuItem(StringTable.closeText, intTable[13]));
         ListScene.getInstance().layoutList(items, intTable[0]);
         return;
      default:
      }
   }

   public final void showDetails() {
      if(guard != guard) {
         guard = guard;
      }

      // The confirm prompt uses arr[6], and its follow-up is a ResetStep bound to this screen.
      Game.showConfirm(arr[6], new ResetStep(this));
   }

   @Override
   public final void onListCommand(int command, int value) {
      if(guard != guard) {
         command = command;
      }

      switch(command) {
      case 1:
         Game.showMessage(StringTable.confirmText);
         PacketWriter.getInstance().sendFlag(this.level);
         return;
      case 3:
         Game.clearDialog();
         // Cases 3 and 7 do the same thing: close the dialog and send the player's item id.
         ProtocolSender.getInstance().sendItemUse(GameMidlet.player.itemId);
         return;
      case 4:
         resetView();
         return;
      case 5:
         Game.clearDialog();
         PacketWriter.getInstance().sendMarkerJ();
         return;
      case 6:
         this.showConfirmDialog();
         return;
      case 7:
         Game.clearDialog();
         ProtocolSender.getInstance().sendItemUse(GameMidlet.player.itemId);
         return;
      default:
      }
   }

   @Override
   public final void onEnter() {
      if(guard != guard) {
         guard = guard;
      }

      Game.clearDialog();
      resetView();
   }

   @Override
   public final void paint(Graphics graphics) {
      if(guard != guard) {
         guard = guard;
      }

      Game.resetClip(graphics);
      // Title text is arr[0], the shared title, a space and the level number.
      ItemListScreen4.drawTitleText(graphics, arr[0] + ItemListScreen4.title + " " + this.level);
      this.drawPages(graphics);
      LevelSelectScreen.drawHint(graphics, super.backScreen, this.nextScreen, super.pauseScreen);
      Game.paintOverlays(graphics);
   }

   @Override
   public final void onHide() {
      if(guard != guard) {
         guard = guard;
      }

   }

   // The last two bytes hold a checksum; a mismatch yields an empty string.
   private static String decodeString(byte[] encoded) {
      if(guard != guard) {
         guard = guard;
      }

      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[0];

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)(((encoded[index] & 255 ^ index * 13 & 255 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255));
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((encoded[length] & 255) << 8 | encoded[length + 1] & 255)) {
         return "";
      } else {
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   private void showConfirmDialog() {
      if(guard != guard) {
         guard = guard;
      }

      Game.inputDialog.showStyled(StringTable.applyText, new ApplyCountAction(this), intTable[9]);
   }

   public final void layoutGrid() {
      if(guard != guard) {
         guard = guard;
      }

      // Rows are the ceiling of pages divided by columns. For example, 7 pages in 3 columns gives
      // 7/3 = 2 with remainder 1, so 3 rows.
      int rows = this.pages.size() / this.columns;
      if(this.pages.size() % this.columns != 0) {
         ++rows;
      }

      // Replaces the constructor's offsetY. Screens narrower than intTable[16] use the fixed value
      // intTable[17].
      this.offsetY = intTable[15] * ScreenBase.cellSize;
      if(Game.screenWidth < intTable[16]) {
         this.offsetY = intTable[17];
      }

      // The cursor origin sits a cell fraction above and left of the drawing origin. Its content
      // height adds intTable[11] to the rows, its viewport height is the screen below that origin
      // less a bottom margin, and its item count is the number of pages.
      Game.cursor.configure(this.offsetX - this.cellSize / intTable[2], this.offsetY - this.cellSize / intTable[2], this.cellSize, this.cellSize, this.columns * this.cellSize, rows * this.cellSize + intTable[11], this.columns * this.cellSize, Game.screenHeight - (this.offsetY - this.cellSize / intTable[2]) - intTable[7], this.pages.size());
   }

   public static PageListScreen getInstance() {
      if(guard != guard) {
         guard = guard;
      }

      if(instance == null) {
         // Created lazily. The constructor reads Game.inputMode and the screen width, so both must
         // be set before the first call.
         instance = new PageListScreen();
      }

      return instance;
   }

   @Override
   public final void setState(int index, boolean confirm) {
      if(guard != guard) {
         guard = guard;
      }

      // A confirm on the already-selected index runs the cursor item before the range check.
      // Out-of-range indexes leave the state unchanged.
      if(confirm && this.state == index && this.cursor != null) {
         this.cursor.execute();
      }

      if(index >= 0 && index < this.pages.size()) {
         super.setState(index, confirm);
      }
   }

   private static void resetView() {
      if(guard != guard) {
         guard = guard;
      }

      // Cursor wrapping comes from intTable[0]; the marker is sent before any open dialog is
      // cleared.
      Game.cursor.wrapping = intTable[0] != 0;
      PacketWriter.getInstance().sendMarkerI();
      Game.clearDialog();
   }

   // Packs every four chars of the decoded source into one int.
   private static void initIntTable() {
      if(guard != guard) {
         guard = guard;
      }

      // arr[7] must already be filled, so initStringTable has to run first.
      String source = arr[7];
      int count = source.length() / 4;
      intTable = new int[count];

      for(int index = 0; index < count; ++index) {
         intTable[index] = source.charAt(index * 4) << 24 | source.charAt(index * 4 + 1) << 16 | source.charAt(index * 4 + 2) << 8 | source.charAt(index * 4 + 3);
      }

   }

   @Override
   public final void show() {
      if(guard != guard) {
         guard = guard;
      }

      LevelSelectScreen.confirmResume();
      GameScreen3.drawTransition();
      this.state = intTable[0];
      Game.painter.setScroll(currentMode);
      // The images are static, so they load only once for all instances. Each path is
      // StringTable.getEntry() plus a suffix from arr, and an IOException leaves the failing image
      // and any after it unloaded.
      if(labelImage == null) {
         try {
            labelImage = Image.createImage(StringTable.getEntry() + arr[1]);
            badgeImage = Image.createImage(StringTable.getEntry() + arr[2]);
            leftMarkImage = Image.createImage(StringTable.getEntry() + arr[3]);
            rightMarkImage = Image.createImage(StringTable.getEntry() + arr[4]);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // These flags are set before super.show so the base class sees them.
      Game.transitionState = intTable[1];
      this.active = intTable[1] != 0;
      GameMidlet.player.needsSync = intTable[0] != 0;
      MenuState.setSoundFlag(this.level);
      super.show();
   }

   @Override
   public final void update() {
      if(guard != guard) {
         guard = guard;
      }

      // While LevelSelectScreen is ready and the input mode is not 0, super.update is skipped
      // entirely.
      if(LevelSelectScreen.ready && Game.inputMode != 0) {
         BoardPainter painter = Game.painter;
         MenuItem back = super.backScreen;
         MenuItem secondary = this.nextScreen;
         MenuItem primary = super.pauseScreen;
         return;
      }

      super.update();
   }

   private static void initStringTable() {
      if(guard != guard) {
         guard = guard;
      }

      arr = new String[8];
      arr[0] = decodeString(new byte[]{});
      arr[1] = decodeString(new byte[]{});
      arr[2] = decodeString(new byte[]{});
      arr[3] = decodeString(new byte[]{});
      arr[4] = decodeString(new byte[]{});
      arr[5] = decodeString(new byte[]{});
      arr[6] = decodeString(new byte[]{});
      arr[7] = decodeString(new byte[]{});
   }

   protected final void showAltDialog() {
      if(guard != guard) {
         guard = guard;
      }

      Game.inputDialog.showStyled(StringTable.sendText, new SendPacketAction(this), intTable[0]);
   }

   public final void setPages(Vector pages) {
      if(guard != guard) {
         guard = guard;
      }

      // Keeps the caller's Vector itself, so later changes to it show up in the grid.
      this.pages = pages;
   }

   private void drawPages(Graphics graphics) {
      if(guard != guard) {
         guard = guard;
      }

      // Moves to the grid origin, then shifts up by GridCursor.displayX, which serves as the
      // vertical scroll here.
      graphics.translate(this.offsetX, this.offsetY);
      graphics.translate(intTable[0], -GridCursor.displayX);
      // First index to draw is the first visible row minus one extra row, clamped to intTable[0].
      int start = GridCursor.displayX / this.cellSize * this.columns - this.columns;
      if(start < 0) {
         start = intTable[0];
      }

      int end;
      // Starts from the visible rows plus extra rows of items, then counts down until end is no
      // more than the page count.
      for(end = start + Game.screenHeight / this.cellSize * this.columns + (this.columns << intTable[1]) + this.columns; end > this.pages.size(); --end) {
         ;
      }

      while(start < end) {
         // Index to cell position. For example, index 7 with 3 columns gives x = 1*cellSize and y
         // = 2*cellSize.
         int x = start % this.columns * this.cellSize;
         int y = start / this.columns * this.cellSize;
         PageInfo page = (PageInfo)this.pages.elementAt(start);
         // The selection image is drawn under the selected cell when highlighting is off or the
         // screen is inactive.
         if((!Game.highlightEnabled || !this.active) && start == this.state) {
            graphics.drawImage(selectionImage, x, y, intTable[9]);
         }

         tileRenderer.drawRowClipped(page.iconIndex, x, y, intTable[0], intTable[9], graphics);
         graphics.drawImage(labelImage, x - this.cellSize / intTable[7], y - intTable[14] * ScreenBase.cellSize, intTable[9]);
         Game.smallFont.drawText(graphics, page.pageNumber + "", x - this.cellSize / intTable[7], y - intTable[14] * ScreenBase.cellSize - ScreenBase.stateD / intTable[2], intTable[2]);
         // The label is drawn only for pages with a positive price.
         if(page.price > 0) {
            Game.smallFont.drawText(graphics, page.label, x, y - intTable[14] * ScreenBase.cellSize - ScreenBase.stateD / intTable[2], intTable[2]);
         }

         // The countdown badge appears only in the default mode and when the countdown is below
         // intTable[7].
         if(currentMode == defaultMode && page.countdown < intTable[7]) {
            graphics.drawImage(badgeImage, x + this.cellSize / intTable[7], y - intTable[14] * ScreenBase.cellSize, intTable[9]);
            Game.largeFont.drawText(graphics, page.countdown + "", x + this.cellSize / intTable[7], y - intTable[14] * ScreenBase.cellSize - ScreenBase.stateD / intTable[2], intTable[2]);
         }

         // Flag marks sit on a badge at the cell's lower-left and lower-right corners.
         if(page.flaggedLeft) {
            graphics.drawImage(badgeImage, x - this.cellSize / intTable[7], y + this.cellSize / intTable[9], intTable[9]);
            graphics.drawImage(leftMarkImage, x - this.cellSize / intTable[7], y + this.cellSize / intTable[9], intTable[9]);
         }

         if(page.flaggedRight) {
            graphics.drawImage(badgeImage, x + this.cellSize / intTable[7], y + this.cellSize / intTable[9], intTable[9]);
            graphics.drawImage(rightMarkImage, x + this.cellSize / intTable[7], y + this.cellSize / intTable[9], intTable[9]);
         }

         ++start;
      }

   }
}

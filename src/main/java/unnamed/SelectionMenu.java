/*
 * Modal dialog that shows wrapped message text in a box anchored above the bottom bar, with an
 * optional row of `MenuItem` choices and an optional animated `renderer` frame. `open` resets the
 * state and calls `layout` to size the box, then marks the alert screen as the active dialog.
 * `update` handles keys and pointer input, and `paint` draws the result. The current choice is
 * kept in the inherited `pauseScreen`, and `moveSelection` keeps it in step with `selected`. Every
 * size, key code and offset comes from `consts`, which the static initializer unpacks before any
 * instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SelectionMenu extends BaseScreen {
   private int y;
   /**
    * Holds -1 when no timed key press is pending; `update` checks for that value and `open`
    * restores it.
    */
   private long selectTime;
   private String text;
   /**
    * Stored in tenths of a second, and only set by `open` when there are no choices.
    */
   private long openTime;
   private int animFrame;
   private Vector items;
   private int itemHeight;
   private int itemCount;
   private int lineHeight;
   /**
    * Height taken up by the choice strip and the animation, so `paint` can center the text lines
    * in the rest of the box.
    */
   private int extraHeight;
   private static int guard;
   private long lastPollTime;
   private Vector lines;
   private int height;
   private static int[] consts;
   private int selected;
   private int width;
   public static TileSheet renderer;
   private static String constantsText;
   /**
    * Count-down set on each left or right move, which `paint` divides by `consts[1]` to show
    * feedback on the arrows.
    */
   private int rightRepeat;
   private int x;
   private int leftRepeat;
   public boolean animating;
   private int maxLabelWidth;

   /**
    * Until `open` runs, `selected` and `itemCount` start at `consts[0]`, and `lineHeight` is read
    * once from `ScreenBase.stateA`.
    */
   public SelectionMenu() {
      this.selected = consts[0];
      this.text = "";
      this.items = new Vector();
      this.animating = (consts[0] != 0);
      this.animFrame = consts[0];
      this.itemCount = consts[0];
      this.leftRepeat = consts[0];
      this.rightRepeat = consts[0];
      this.selectTime = -1L;
      this.maxLabelWidth = consts[0];
      this.lineHeight = ScreenBase.stateA;
   }

   private static void initEncodedText() {
      if(guard != guard) {
         int snapshot = guard;
      }

      byte[] bytes = new byte[]{-110, -19, 108, -126, -39, 93, -17, -98, -16, -108, -11, -112, 49, -4, 94, -116, -6, 61, -100, 82, 17, 13, -65, -31, -30, 36, 37, -16, -63, 38, 110, 25, 50, 125, -52, 98, 57, -47, 79, 49, -112, -27, 85, -128, -111, 29, -66, -23, -30, -93, -4, 50, 73, -122, 31, 1, 64, 0, -123, 19, 29, -113, -117, 124, -123, -83, 44, -62, -126, 64, -18, -98, 127, -111, -10, 35, -66, 127, 95, 76, -61, 2, 19, -49, -20, 77, -1, -95, -15, 100, -27, 48, 25, 47, 111, -100, 51, -14, -61, -1, -65, 61, -113, -15, -43, 113, 86, -125, 16, 31, 63, -20, 99, 93, -68, 114, 23, -19, 95, -63, -110, -107, -2};
      constantsText = decodeText(bytes);
   }

   @Override
   public final void onCommand(int code, int value) {
      if(guard != guard) {
         int snapshot = guard;
      }

      // Code -2 opens the world menu, code -1 stops the animation and closes the dialog by
      // clearing `Game.activeDialog`, and any other code goes to the current screen.
      switch(code) {
      case -2:
         GameWorldScreen.getInstance().openMenu();
         return;
      case -1:
         this.animating = (consts[0] != 0);
         Game.activeDialog = null;
         return;
      default:
         Game.currentScreen.onCommand(code, value);
         return;
      }
   }

   // Unpacks four characters of the decoded text into each integer constant.
   private static void initConsts() {
      if(guard != guard) {
         int snapshot = guard;
      }

      String encoded = constantsText;
      int count = encoded.length() / 4;
      consts = new int[count];

      for(int index = 0; index < count; ++index) {
         consts[index] = encoded.charAt(index * 4) << 24 | encoded.charAt(index * 4 + 1) << 16 | encoded.charAt(index * 4 + 2) << 8 | encoded.charAt(index * 4 + 3);
      }

   }

   private void moveSelection(int step) {
      if(guard != guard) {
         int snapshot = guard;
      }

      // With no choices, the selection and `pauseScreen` stay unchanged.
      if(this.itemCount > 0) {
         this.selected += step;
         // Moving back from the first item goes to `itemCount - consts[10]`, and moving past the
         // end returns to `consts[0]`; for example, `selected` 2 with three items and a step of +1
         // reaches 3, which then resets.
         if(this.selected < 0) {
            this.selected = this.itemCount - consts[10];
         }

         if(this.selected >= this.itemCount) {
            this.selected = consts[0];
         }

         // `pauseScreen` must always mirror `selected`, because `update` activates it on a tap.
         this.pauseScreen = (MenuItem)this.items.elementAt(this.selected);
      }

   }

   /** The choice taken in the dialog box. */
   public final int getSelectedIndex() {
      return this.selected;
   }

   public final void setActive(boolean active) {
      if(guard != guard) {
         int snapshot = guard;
      }

      this.animating = active;
      // The height is rebuilt from the line count, but `extraHeight` below is only added to, so
      // only `layout` resets it.
      this.height = this.lines.size() * this.lineHeight + consts[8];
      if(this.animating) {
         this.height += consts[12] * ScreenBase.cellSize + consts[13];
         this.extraHeight += consts[12] * ScreenBase.cellSize + consts[13];
      }

      int minHeight = this.itemHeight * consts[1] + (ScreenBase.cellSize - consts[10]) * consts[9];
      if(this.height < minHeight) {
         this.height = minHeight;
      }

      // Re-anchors the box above the bottom bar, because the height may have changed.
      this.y = Game.screenHeight - Game.barHeight - this.height - consts[6];
      // Restarts the 30 ms wait that `update` applies before it forwards the text to
      // `Game.showMessage`.
      this.lastPollTime = Game.nowMillis();
   }

   public final void showLocalized(String message, MenuItem item, Vector choices) {
      if(guard != guard) {
         int snapshot = guard;
      }

      // The message is passed through `MessageFilter.censor` first, and nothing opens if the
      // result is blank.
      message = MessageFilter.censor(message);
      if(!Logger.isBlank(message)) {
         this.open(message, item, choices);
      }

   }

   public final void open(String message, MenuItem item, Vector choices) {
      if(guard != guard) {
         int snapshot = guard;
      }

      // An active `MainScreen` is reset before the dialog takes over.
      if(MainScreen.active2) {
         MainScreen.getInstance().reset();
      }

      this.itemHeight = GameScreen3.frameCount;
      this.animating = (consts[0] != 0);
      this.text = message;
      this.pauseScreen = item;
      this.selected = consts[0];
      this.items = choices;
      if(this.items != null) {
         MenuItem first;
         // A non-null `choices` must hold at least one element, because `elementAt` on an empty
         // `Vector` throws.
         this.pauseScreen = first = (MenuItem)this.items.elementAt(this.selected);
         if(this.pauseScreen != null) {
            this.pauseScreen.action = first.action;
            this.pauseScreen.kind = first.kind;
            this.pauseScreen.owner = first.owner;
         }

         this.maxLabelWidth = consts[0];

         // Tracks the widest label so the arrows in `paint` bracket every choice. `this.width` is
         // still the value from the previous `layout` at this point, because `layout` runs later
         // in this method.
         for(int index = consts[0]; index < this.items.size(); ++index) {
            MenuItem entry = (MenuItem)this.items.elementAt(index);
            if(Game.font.stringWidth(entry.text) > this.maxLabelWidth) {
               this.maxLabelWidth = Game.font.stringWidth(entry.text) + (Game.hasPadding?this.width / consts[1]:consts[0]);
            }
         }
      } else {
         this.openTime = System.currentTimeMillis() / 100L;
      }

      this.itemCount = consts[0];
      if(this.items != null) {
         this.itemCount = this.items.size();
      }

      this.animFrame = consts[0];
      this.selectTime = -1L;
      // `layout` must run after `text`, `pauseScreen` and `itemHeight` are set, because it reads
      // all three.
      this.layout();
      Game.activeDialog = Game.alertScreen;
   }

   public final void layout() {
      if(guard != guard) {
         int snapshot = guard;
      }

      // Narrower screens use different margins: below `consts[3]` the margin is `consts[4]`, and
      // at or below `consts[5]` it is `consts[6]`.
      this.width = Game.screenWidth - consts[2];
      if(Game.screenWidth < consts[3]) {
         this.width = Game.screenWidth - consts[4];
         if(Game.screenWidth <= consts[5]) {
            this.width = Game.screenWidth - consts[6];
         }
      }

      if(this.text.equals(StringTable.emptyLabel)) {
         this.width = Game.centerX;
      }

      // Wrapping uses the final width minus a padding, so the line count and the height below
      // follow from the width chosen above.
      this.lines = Game.textRenderer.wrapText(this.text, this.width - consts[7]);
      this.height = this.lines.size() * this.lineHeight + consts[8];
      this.extraHeight = consts[0];
      // The choice strip is only counted when there is a current item, and it is recorded in
      // `extraHeight` so the text is centered without it.
      if(this.pauseScreen != null) {
         this.height += this.itemHeight + consts[9] * ScreenBase.cellSize;
         this.extraHeight += this.itemHeight + consts[9] * ScreenBase.cellSize;
      }

      // Clamps the height to a minimum that depends on the item height and the cell size.
      if(this.height < this.itemHeight * consts[1] + (ScreenBase.cellSize - consts[10]) * consts[9]) {
         this.height = this.itemHeight * consts[1] + (ScreenBase.cellSize - consts[10]) * consts[9];
      }

      // Centers the box horizontally on `Game.centerX`.
      this.x = Game.centerX - this.width / consts[11];
      this.y = Game.screenHeight - Game.barHeight - this.height - consts[6];
   }

   // Decodes an obfuscated UTF-8 string; yields an empty string when the trailing checksum does not match.
   private static String decodeText(byte[] data) {
      if(guard != guard) {
         int snapshot = guard;
      }

      int length = data.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = new byte[]{};

      for(int index = 0; index < length; ++index) {
         decoded[index] = (byte)((data[index] & 255 ^ 255 & index * 13 ^ key[index * 7 + 3 & 15] & 255) - (key[index & 15] & 255) & 255);
      }

      int checksum = 0;

      for(int index = 0; index < length; ++index) {
         checksum = checksum * 31 + (decoded[index] & 255) & '\uffff';
      }

      if(checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
         return "";
      }

      try {
         return new String(decoded, 0, length, "UTF-8");
      } catch (Exception e) {
         return "";
      }
   }

   @Override
   public final void paint(Graphics graphics) {
      if(guard != guard) {
         int snapshot = guard;
      }

      Game.drawBackground(graphics);
      // The background is always drawn, but the box appears only once at least five tenths of a
      // second have passed since `openTime`.
      if(System.currentTimeMillis() / 100L - this.openTime >= 5L) {
         Game.painter.drawRow(graphics, this.x, this.y, this.width, this.height, ListPanel.palette[consts[0]], ListPanel.palette[consts[10]], consts[0]);
         if(this.pauseScreen != null) {
            ListPanel.fillRectColor(this.x + consts[10], this.y + this.height - (this.itemHeight + consts[9] * ScreenBase.cellSize - consts[13]), this.width - consts[11], this.itemHeight, consts[14], graphics);
         }

         if(this.animating) {
            // The frame is centered horizontally, and vertically in the space between the bottom
            // of the text block and the bottom of the box.
            renderer.drawRowClipped(this.animFrame, this.x + this.width / consts[11], this.y + consts[13] + (this.height - this.extraHeight) / consts[11] + this.lines.size() * ScreenBase.stateA / consts[11] + (this.height - (consts[13] + (this.height - this.extraHeight) / consts[11] + this.lines.size() * ScreenBase.stateA / consts[11])) / consts[11], consts[0], consts[1], graphics);
         }

         if(this.itemCount > 0) {
            MenuItem current = (MenuItem)this.items.elementAt(this.selected);
            Game.font.drawText(graphics, current.text, Game.centerX, this.y + this.height - (this.itemHeight + consts[9] * ScreenBase.cellSize - consts[13]) + this.itemHeight / consts[11] - ScreenBase.stateC / consts[11], consts[11]);
            // Arrows are drawn only when there is more than one choice, spaced by `maxLabelWidth`
            // and highlighted by the repeat counters.
            if(this.itemCount > consts[10]) {
               Game.painter.drawArrows(graphics, Game.centerX - this.maxLabelWidth / consts[11] - consts[15], (Game.iconMode != consts[11]?ScreenBase.stateC / consts[11]:consts[0]) + this.y + this.height - (this.itemHeight + consts[9] * ScreenBase.cellSize - consts[13]) + GameScreen3.frameCount / consts[11] + consts[10] + (Game.iconMode == consts[10]?consts[16]:consts[0]) + (Game.iconMode == 0?consts[17]:consts[0]), consts[18] + this.maxLabelWidth, this.leftRepeat / consts[1], this.rightRepeat / consts[1]);
            }
         } else if(this.pauseScreen != null) {
            Game.font.drawText(graphics, this.pauseScreen.text, Game.centerX, this.y + this.height - (this.itemHeight + consts[9] * ScreenBase.cellSize - consts[13]) + this.itemHeight / consts[11] - ScreenBase.stateC / consts[11], consts[11]);
         }

         for(int index = consts[0]; index < this.lines.size(); ++index) {
            // The first line starts half the block height above the middle of the text area, then
            // each line is `stateA` lower; with two lines and a `stateA` of 10, the block spans 20
            // pixels centered there.
            Game.textRenderer.drawText(graphics, (String)this.lines.elementAt(index), Game.centerX, this.y + consts[13] + (this.height - this.extraHeight) / consts[11] - this.lines.size() * ScreenBase.stateA / consts[11] + index * ScreenBase.stateA, consts[11]);
         }
      }

   }

   @Override
   public final void update() {
      if(guard != guard) {
         int snapshot = guard;
      }

      if(this.animating) {
         // The frame index cycles from `consts[0]` up to just below `consts[19]`.
         this.animFrame += consts[10];
         if(this.animFrame >= consts[19]) {
            this.animFrame = consts[0];
         }

         // Only `setActive` sets `lastPollTime`, so this check measures time since the dialog was
         // last activated.
         if(Game.nowMillis() - this.lastPollTime > 30L) {
            String joined = "";

            for(int index = consts[0]; index < this.lines.size(); ++index) {
               joined = joined + (String)this.lines.elementAt(index) + " ";
            }

            Game.showMessage(joined, consts[20], null);
         }
      }

      if(this.selectTime != -1L && System.currentTimeMillis() / 100L - this.selectTime > 0L) {
         Game.keyStates[consts[21]] = consts[10] != 0;
      }

      // The counters fall by `consts[10]` on each update until they reach zero, and each move sets
      // them again to `consts[21]`.
      if(this.leftRepeat > 0) {
         this.leftRepeat -= consts[10];
      }

      if(this.rightRepeat > 0) {
         this.rightRepeat -= consts[10];
      }

      // A key press counts only when the pointer is not pressed, and the left key is tested before
      // the right one.
      if(Game.isKeyPressed(consts[13])) {
         this.moveSelection(consts[22]);
         this.leftRepeat = consts[21];
      } else if(Game.isKeyPressed(consts[23])) {
         this.moveSelection(consts[10]);
         this.rightRepeat = consts[21];
      }

      if(Game.pointerPressed) {
         int labelWidth = consts[0];
         int hitWidth;
         if(this.items != null && this.items.size() > 0) {
            MenuItem current = (MenuItem)this.items.elementAt(this.selected);
            labelWidth = Game.font.stringWidth(current.text) + consts[8];
         } else if(this.pauseScreen != null) {
            labelWidth = Game.font.stringWidth(this.pauseScreen.text) + consts[8];
         }

         // The tap target is the width of the current label plus padding, scaled by `cellSize`.
         hitWidth = labelWidth * ScreenBase.cellSize;
         // A tap on the label activates the current item and consumes the press.
         if(this.pauseScreen != null && Game.pointerInside(Game.centerX - hitWidth / consts[11], this.y + this.height - (this.itemHeight + consts[24] * ScreenBase.cellSize - consts[13]), hitWidth, this.itemHeight)) {
            Game.clearInput();
            this.goTo(this.pauseScreen);
            Game.pointerPressed = (consts[0] != 0);
         } else if(Game.pointerInside(this.x + consts[10], this.y + this.height - (this.itemHeight + consts[24] * ScreenBase.cellSize - consts[13]), this.width - consts[11], this.itemHeight)) {
            int offset;
            // `offset` is positive left of center, so a tap more than half the target width to the
            // left moves back and one as far to the right moves forward. A tap near the center
            // moves nothing but still consumes the press.
            if((offset = Game.centerX - Game.pointerX) > hitWidth / consts[11]) {
               this.moveSelection(consts[22]);
               this.leftRepeat = consts[21];
            } else if(offset < -hitWidth / consts[11]) {
               this.moveSelection(consts[10]);
               this.rightRepeat = consts[21];
            }

            Game.pointerPressed = (consts[0] != 0);
         }
      }

      // The base `update` runs after all dialog input has been handled.
      super.update();
   }

   static {
      // `initConsts` needs the text that this call decodes, so the order must stay as it is.
      initEncodedText();
      initConsts();
   }
}

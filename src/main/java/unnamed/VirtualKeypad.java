/*
 * Draws an on-screen keypad and turns pointer taps on it into key events for Game.canvas.
 * Constants and label strings are built once in the static initializer: strings first, then
 * numericConstants, which is unpacked from one of those strings. The constructor depends on that
 * table. It carves the keypad's area out of Game's layout and fills parallel label, icon and
 * key-code arrays. Each frame, handlePointer reads and overwrites Game's pointer flags, and paint
 * draws whichever of the two panels is up. The `shifted` flag picks the panel: the primary pad has
 * icon and mode keys, and the letter/digit panel shows the labels chosen by applyLabelSet from
 * TextInputField.caseMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VirtualKeypad {
   /**
    * Pixel size of the keypad area, shared by both panels; paint and the hit tests in
    * handlePointer use it for either origin.
    */
   private int width;
   private int height;
   /**
    * Grid of the primary pad; a cell index i sits at row i / columnCount, column i % columnCount.
    */
   private int rowCount;
   private int columnCount;
   /**
    * Top-left corner of the primary pad in absolute canvas coordinates, which is why paint undoes
    * any translation first.
    */
   private int originX;
   public int originY;
   /** Top of the soft-key bar while this keypad is up (LevelSelectScreen sets it; ScreenBase and Joystick read it). */
   public int bottomY;
   private int cellWidth;
   private int cellHeight;
   /**
    * Selects the letter/digit panel (the Alt geometry and activeLabels) instead of the primary
    * pad, in both paint and handlePointer.
    */
   private boolean shifted;
   /**
    * Set when the mode-key cell is pressed; the next pointer release decides between cycling the
    * case mode and opening the letter panel.
    */
   private boolean awaitingRelease;
   /**
    * Key code sent to Game.canvas for each primary-pad cell, indexed by cell number; handlePointer
    * sends nothing for cells at or past its length.
    */
   private byte[] keyCodes;
   /**
    * Parallel to iconIds: a primary cell whose label equals keyValues[j] is drawn with icon
    * iconIds[j].
    */
   private String[] keyValues;
   private byte[] iconIds;
   /**
    * Three label sets of equal length for the letter panel; activeLabels points at one of them and
    * is never copied.
    */
   private String[] labelsPlain;
   private String[] labelsUpper;
   private String[] digitLabels;
   private String[] activeLabels;
   /**
    * Labels of the primary-pad cells; modeKey draws the current case-mode name, a keyValues match
    * draws an icon, anything else draws nothing.
    */
   private String[] keyLabels;
   /**
    * Highlighted cell; numericConstants[0] is written here whenever nothing is held, and
    * handlePointer compares against it to tell whether a press is pending.
    */
   private int selectedIndex;
   /**
    * Geometry of the letter panel; it shares the primary pad's origin and size but uses its own
    * row and column counts.
    */
   private int originXAlt;
   private int originYAlt;
   private int cellWidthAlt;
   private int cellHeightAlt;
   private int columnCountAlt;
   private int rowCountAlt;
   /**
    * Time of the last mode-key press in hundredths of a second (currentTimeMillis / 10), so it
    * compares directly with the same expression in handlePointer.
    */
   private long lastTapTime;
   private static int opaqueGuard;
   /**
    * Every size, index, colour and key code in this class is read from this table, so
    * initNumericConstants must run before any instance is built or painted.
    */
   private static int[] numericConstants;
   private static String firstIconKey;
   private static String thirdIconKey;
   private static String secondIconKey;
   private static String fourthIconKey;
   private static String modeKey;
   private static String key1Label;
   private static String key2Label;
   private static String key3Label;
   private static String key4Label;
   private static String key5Label;
   private static String key6Label;
   private static String key7Label;
   private static String key8Label;
   private static String key9Label;
   /**
    * Source text for numericConstants; each four chars pack one int.
    */
   private static String encodedNumericTable;

   public VirtualKeypad() {
      this.selectedIndex = numericConstants[0];
      this.shifted = numericConstants[1] != 0;
      this.awaitingRelease = numericConstants[1] != 0;
      this.keyValues = new String[numericConstants[2]];
      this.keyValues[numericConstants[1]] = firstIconKey;
      this.keyValues[numericConstants[3]] = secondIconKey;
      this.keyValues[numericConstants[4]] = thirdIconKey;
      this.keyValues[numericConstants[5]] = fourthIconKey;
      this.iconIds = new byte[numericConstants[2]];
      this.iconIds[numericConstants[1]] = (byte)numericConstants[2];
      this.iconIds[numericConstants[3]] = (byte)numericConstants[6];
      this.iconIds[numericConstants[4]] = (byte)numericConstants[1];
      this.iconIds[numericConstants[5]] = (byte)numericConstants[4];
      // Chooses between two layouts. If the free space is at least as large as the panel width,
      // the pad becomes a strip spanning the panel width and takes height from Game.freeSpace.
      // Otherwise it becomes a column beside the panel at full canvas height and takes width from
      // Game.panelWidth. Game.mirrored records which branch ran, for paint and handlePointer.
      if (Game.freeSpace >= Game.panelWidth) {
         Game.mirrored = numericConstants[1] != 0;
         // Division binds tighter than <<, so this is (freeSpace / c[7]) << c[3], which keeps the
         // result a multiple of 1 << c[3].
         this.height = Game.freeSpace / numericConstants[7] << numericConstants[3];
         // The pad's height is taken from the shared free space, so each construction shrinks
         // Game.freeSpace again for everything laid out afterwards.
         Game.freeSpace -= this.height;
         this.originX = numericConstants[1];
         // The c[2] offset leaves the gap where paint draws its bar above the pad; subtracting it
         // from height below keeps the pad inside the slice it took.
         this.originY = Game.freeSpace + numericConstants[2];
         this.height -= numericConstants[2];
         this.width = Game.panelWidth;
         // Integer division leaves any remainder pixels at the right and bottom edges outside
         // every cell.
         this.cellWidth = this.width / numericConstants[2];
         this.cellHeight = this.height / numericConstants[4];
         this.originXAlt = this.originX;
         this.originYAlt = this.originY;
         this.cellHeightAlt = this.height / numericConstants[5];
         this.cellWidthAlt = this.width / numericConstants[2];
         this.columnCount = numericConstants[2];
         this.rowCount = numericConstants[4];
         this.columnCountAlt = numericConstants[2];
         this.rowCountAlt = numericConstants[5];
         // Slot order differs from the other branch because the grid here has different row and
         // column counts, so the same keys land in different cells.
         this.keyLabels = new String[numericConstants[8]];
         this.keyLabels[numericConstants[1]] = "-";
         this.keyLabels[numericConstants[3]] = firstIconKey;
         this.keyLabels[numericConstants[4]] = modeKey;
         this.keyLabels[numericConstants[5]] = "-";
         this.keyLabels[numericConstants[2]] = thirdIconKey;
         this.keyLabels[numericConstants[9]] = secondIconKey;
         this.keyLabels[numericConstants[7]] = fourthIconKey;
         this.keyLabels[numericConstants[6]] = "";
         this.labelsPlain = new String[numericConstants[10]];
         this.labelsPlain[numericConstants[1]] = key1Label;
         this.labelsPlain[numericConstants[3]] = key2Label;
         this.labelsPlain[numericConstants[4]] = key3Label;
         this.labelsPlain[numericConstants[5]] = StringTable.labelSelect;
         this.labelsPlain[numericConstants[2]] = key4Label;
         this.labelsPlain[numericConstants[9]] = key5Label;
         this.labelsPlain[numericConstants[7]] = key6Label;
         this.labelsPlain[numericConstants[6]] = StringTable.labelAlt;
         this.labelsPlain[numericConstants[8]] = key7Label;
         this.labelsPlain[numericConstants[11]] = key8Label;
         this.labelsPlain[numericConstants[12]] = key9Label;
         this.labelsPlain[numericConstants[13]] = "0";
         this.labelsUpper = new String[numericConstants[10]];

         // The loop upper-cases every slot, and the next line puts the select label back so it
         // keeps its original text in the upper-case set.
         for (int i = numericConstants[1]; i < numericConstants[10]; ++i) {
            this.labelsUpper[i] = this.labelsPlain[i].toUpperCase();
         }

         this.labelsUpper[numericConstants[5]] = this.labelsPlain[numericConstants[5]];
         this.digitLabels = new String[numericConstants[10]];
         this.digitLabels[numericConstants[1]] = "1";
         this.digitLabels[numericConstants[3]] = "2";
         this.digitLabels[numericConstants[4]] = "3";
         this.digitLabels[numericConstants[5]] = StringTable.labelSelect;
         this.digitLabels[numericConstants[2]] = "4";
         this.digitLabels[numericConstants[9]] = "5";
         this.digitLabels[numericConstants[7]] = "6";
         this.digitLabels[numericConstants[6]] = StringTable.labelAlt;
         this.digitLabels[numericConstants[8]] = "7";
         this.digitLabels[numericConstants[11]] = "8";
         this.digitLabels[numericConstants[12]] = "9";
         this.digitLabels[numericConstants[13]] = "0";
         // Slot i here must stay aligned with keyLabels[i], because a press on cell i sends
         // keyCodes[i].
         this.keyCodes = new byte[numericConstants[8]];
         this.keyCodes[numericConstants[1]] = (byte)numericConstants[14];
         this.keyCodes[numericConstants[3]] = (byte)numericConstants[0];
         this.keyCodes[numericConstants[4]] = (byte)numericConstants[1];
         this.keyCodes[numericConstants[5]] = (byte)numericConstants[15];
         this.keyCodes[numericConstants[2]] = (byte)numericConstants[16];
         this.keyCodes[numericConstants[9]] = (byte)numericConstants[17];
         this.keyCodes[numericConstants[7]] = (byte)numericConstants[18];
         this.keyCodes[numericConstants[6]] = (byte)numericConstants[19];
      } else {
         Game.mirrored = numericConstants[3] != 0;
         // Same precedence as the other branch: (panelWidth / c[7]) << c[3]; the extra c[3]
         // removed from panelWidth below leaves a gap beside the panel.
         this.width = Game.panelWidth / numericConstants[7] << numericConstants[3];
         Game.panelWidth -= this.width + numericConstants[3];
         this.originY = numericConstants[3];
         this.height = Game.canvas.getHeight();
         // The c[2] offset leaves the gap left of the pad where paint draws its vertical bar.
         this.originX = Game.panelWidth + numericConstants[2];
         this.width -= numericConstants[2];
         this.cellWidth = this.width / numericConstants[4];
         this.cellHeight = this.height / numericConstants[2];
         this.originXAlt = this.originX;
         this.originYAlt = this.originY;
         this.cellHeightAlt = this.height / numericConstants[2];
         this.cellWidthAlt = this.width / numericConstants[5];
         this.columnCount = numericConstants[4];
         this.rowCount = numericConstants[2];
         this.columnCountAlt = numericConstants[5];
         this.rowCountAlt = numericConstants[2];
         this.keyLabels = new String[numericConstants[8]];
         this.keyLabels[numericConstants[1]] = "-";
         this.keyLabels[numericConstants[3]] = "";
         this.keyLabels[numericConstants[4]] = modeKey;
         this.keyLabels[numericConstants[5]] = firstIconKey;
         this.keyLabels[numericConstants[2]] = thirdIconKey;
         this.keyLabels[numericConstants[9]] = fourthIconKey;
         this.keyLabels[numericConstants[7]] = "-";
         this.keyLabels[numericConstants[6]] = secondIconKey;
         this.labelsPlain = new String[numericConstants[10]];
         this.labelsPlain[numericConstants[1]] = key1Label;
         this.labelsPlain[numericConstants[3]] = key2Label;
         this.labelsPlain[numericConstants[4]] = key3Label;
         this.labelsPlain[numericConstants[5]] = key4Label;
         this.labelsPlain[numericConstants[2]] = key5Label;
         this.labelsPlain[numericConstants[9]] = key6Label;
         this.labelsPlain[numericConstants[7]] = key7Label;
         this.labelsPlain[numericConstants[6]] = key8Label;
         this.labelsPlain[numericConstants[8]] = key9Label;
         this.labelsPlain[numericConstants[11]] = StringTable.labelAlt;
         this.labelsPlain[numericConstants[12]] = "0";
         this.labelsPlain[numericConstants[13]] = StringTable.labelSelect;
         this.labelsUpper = new String[numericConstants[10]];

         // Here the select label is the last slot, so the loop stops before it and the next line
         // copies it across unchanged.
         for (int i = numericConstants[1]; i < numericConstants[13]; ++i) {
            this.labelsUpper[i] = this.labelsPlain[i].toUpperCase();
         }

         this.labelsUpper[numericConstants[13]] = this.labelsPlain[numericConstants[13]];
         this.digitLabels = new String[numericConstants[10]];
         this.digitLabels[numericConstants[1]] = "1";
         this.digitLabels[numericConstants[3]] = "2";
         this.digitLabels[numericConstants[4]] = "3";
         this.digitLabels[numericConstants[5]] = "4";
         this.digitLabels[numericConstants[2]] = "5";
         this.digitLabels[numericConstants[9]] = "6";
         this.digitLabels[numericConstants[7]] = "7";
         this.digitLabels[numericConstants[6]] = "8";
         this.digitLabels[numericConstants[8]] = "9";
         this.digitLabels[numericConstants[11]] = StringTable.labelAlt;
         this.digitLabels[numericConstants[12]] = "0";
         this.digitLabels[numericConstants[13]] = StringTable.labelSelect;
         this.keyCodes = new byte[numericConstants[8]];
         this.keyCodes[numericConstants[1]] = (byte)numericConstants[15];
         this.keyCodes[numericConstants[3]] = (byte)numericConstants[19];
         this.keyCodes[numericConstants[4]] = (byte)numericConstants[1];
         this.keyCodes[numericConstants[5]] = (byte)numericConstants[0];
         this.keyCodes[numericConstants[2]] = (byte)numericConstants[16];
         this.keyCodes[numericConstants[9]] = (byte)numericConstants[18];
         this.keyCodes[numericConstants[7]] = (byte)numericConstants[14];
         this.keyCodes[numericConstants[6]] = (byte)numericConstants[17];
      }

      this.lastTapTime = -1L;
      // Picks activeLabels for the current case mode before the first paint; the letter panel
      // reads activeLabels and nothing else sets it.
      this.applyLabelSet();
   }

   public final void paint(Graphics g) {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // Resets the translation so that drawing uses the absolute coordinates stored in originX and
      // originY.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(
         this.originX - numericConstants[2],
         this.originY - numericConstants[2],
         this.width + numericConstants[2],
         this.height + numericConstants[2]
      );
      int coord;
      int i;
      if (this.shifted) {
         g.setClip(this.originX, this.originY, this.width, this.height);
         // Letter panel: background, outline, then grid lines and labels, each label clipped to
         // its own cell.
         ListPanel.fillRectColor(this.originXAlt, this.originYAlt, this.width, this.height, numericConstants[22], g);
         g.setColor(numericConstants[3]);
         g.drawRect(this.originXAlt, this.originYAlt, this.width - numericConstants[3], this.height - numericConstants[3]);

         // The fillRect sits in the loop's update clause, so a vertical line is drawn for each i
         // from c[3] up to columnCountAlt - 1 before i is incremented.
         for (i = numericConstants[3]; i < this.columnCountAlt; g.fillRect(
            this.originXAlt + i * this.cellWidthAlt, this.originYAlt, numericConstants[3], this.height
         ), ++i) {
         }

         i = numericConstants[3];

         while (true) {
            if (i >= this.rowCountAlt) {
               i = numericConstants[1];

               while (true) {
                  if (i >= this.labelsUpper.length) {
                     break;
                  }

                  // Row top of cell i; for example, in a 4-column grid cell 6 is at row 1, column
                  // 2.
                  coord = this.originYAlt + i / this.columnCountAlt * this.cellHeightAlt;
                  // The clip stops at the cell's sides and extends c[9] upward, because the label
                  // is drawn c[9] above the cell's midpoint.
                  g.setClip(
                     this.originXAlt + i % this.columnCountAlt * this.cellWidthAlt,
                     coord - numericConstants[9],
                     this.cellWidthAlt,
                     this.cellHeightAlt + numericConstants[9]
                  );
                  // The highlight is inset c[3] on each side so it does not cover the grid lines.
                  if (this.selectedIndex == i) {
                     g.setColor(numericConstants[23]);
                     g.fillRect(
                        this.originXAlt + i % this.columnCountAlt * this.cellWidthAlt + numericConstants[3],
                        coord + numericConstants[3],
                        this.cellWidthAlt - numericConstants[4],
                        this.cellHeightAlt - numericConstants[4]
                     );
                  }

                  Game.textRenderer
                     .drawText(
                        g,
                        this.activeLabels[i],
                        this.originXAlt + i % this.columnCountAlt * this.cellWidthAlt + this.cellWidthAlt / numericConstants[4],
                        coord - numericConstants[9] + this.cellHeightAlt / numericConstants[4],
                        numericConstants[4]
                     );
                  ++i;
               }
               break;
            }

            g.fillRect(this.originXAlt, this.originYAlt + i * this.cellHeightAlt, this.width, numericConstants[3]);
            ++i;
         }
      } else {
         g.setClip(
            this.originX - numericConstants[2],
            this.originY - numericConstants[2],
            this.width + numericConstants[2],
            this.height + numericConstants[2]
         );
         ListPanel.fillRectColor(this.originX, this.originY, this.width, this.height, numericConstants[22], g);
         g.setColor(numericConstants[1]);
         g.drawRect(this.originX, this.originY, this.width - numericConstants[3], this.height - numericConstants[3]);

         // Runs one step past columnCount, unlike the letter panel's loop, so a line is also drawn
         // at x = originX + columnCount * cellWidth.
         for (i = numericConstants[3]; i < this.columnCount + numericConstants[3]; g.fillRect(
            this.originX + i * this.cellWidth, this.originY, numericConstants[3], this.height
         ), ++i) {
         }

         i = numericConstants[3];

         while (true) {
            if (i >= this.rowCount) {
               i = numericConstants[1];

               while (true) {
                  if (i >= this.keyLabels.length) {
                     break;
                  }

                  if (this.selectedIndex == i) {
                     g.setColor(numericConstants[23]);
                     g.fillRect(
                        this.originX + i % this.columnCount * this.cellWidth + numericConstants[3],
                        this.originY + i / this.columnCount * this.cellHeight + numericConstants[3],
                        this.cellWidth - numericConstants[4],
                        this.cellHeight - numericConstants[4]
                     );
                  }

                  // Centre of cell i, where its mode name or icon is drawn.
                  coord = this.originX + i % this.columnCount * this.cellWidth + this.cellWidth / numericConstants[4];
                  int textY = this.originY + i / this.columnCount * this.cellHeight + this.cellHeight / numericConstants[4];
                  // The mode key shows the name of the active case mode instead of an icon, so it
                  // changes whenever cycleCaseMode runs.
                  if (this.keyLabels[i].equals(modeKey)) {
                     Game.textRenderer.drawText(g, TextInputField.modeNames[TextInputField.caseMode], coord, textY - numericConstants[9], numericConstants[4]);
                  } else {
                     // Scans every keyValues entry and draws the icon of each match.
                     for (int j = numericConstants[1]; j < numericConstants[2]; ++j) {
                        if (this.keyLabels[i].equals(this.keyValues[j])) {
                           ListPanel.panelStyle.drawCell(numericConstants[1], this.iconIds[j], coord, textY, numericConstants[5], g);
                        }
                     }
                  }

                  ++i;
               }
               break;
            }

            g.fillRect(this.originX, this.originY + i * this.cellHeight, this.width, numericConstants[3]);
            ++i;
         }
      }

      // Widens the clip again to cover the c[2] gap the constructor left, then draws a bar there:
      // vertical and left of the pad when Game.mirrored is set, horizontal and above it otherwise.
      // The bar is an outline with two inner fills.
      g.setClip(
         this.originX - numericConstants[2],
         this.originY - numericConstants[2],
         this.width + numericConstants[2],
         this.height + numericConstants[2]
      );
      g.setColor(numericConstants[24]);
      if (Game.mirrored) {
         g.drawRect(this.originX - numericConstants[2], this.originY, numericConstants[2], this.height);
         g.setColor(numericConstants[25]);
         g.fillRect(
            this.originX - numericConstants[2] + numericConstants[3],
            this.originY + numericConstants[3],
            numericConstants[5],
            this.height - numericConstants[4]
         );
         g.setColor(numericConstants[26]);
         g.fillRect(
            this.originX - numericConstants[2] + numericConstants[5],
            this.originY + numericConstants[3],
            numericConstants[3],
            this.height - numericConstants[3]
         );
      } else {
         g.drawRect(this.originX, this.originY - numericConstants[2], this.width, numericConstants[2]);
         g.setColor(numericConstants[25]);
         g.fillRect(
            this.originX + numericConstants[3],
            this.originY - numericConstants[2] + numericConstants[3],
            this.width - numericConstants[4],
            numericConstants[5]
         );
         g.setColor(numericConstants[26]);
         g.fillRect(
            this.originX + numericConstants[3],
            this.originY - numericConstants[2] + numericConstants[5],
            this.width - numericConstants[3],
            numericConstants[3]
         );
      }
   }

   private static String decodeText(byte[] encoded) {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      // The input holds the encoded text followed by a two-byte checksum, so only the first length
      // bytes are decoded.
      int length = encoded.length - 2;
      byte[] decoded = new byte[length];
      byte[] key = {};

      for (int i = 0; i < length; ++i) {
         decoded[i] = (byte)(
            (encoded[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff)
               - (key[i & 0xf] & 0xff)
            & 0xff
         );
      }

      int hash = 0;

      for (int i = 0; i < length; ++i) {
         // A 16-bit rolling hash over the decoded bytes; for example, bytes 1 then 2 give 1 * 31 +
         // 2 = 33.
         hash = hash * 31 + (decoded[i] & 0xff) & 0xffff;
      }

      // the last two bytes hold a checksum of the decoded text
      if (hash != ((encoded[length] & 0xff) << 8 | encoded[length + 1] & 0xff)) {
         return "";
      } else {
         // If the bytes are not valid UTF-8 text, or the checksum fails, the result is an empty
         // string, so callers never see partial text.
         try {
            return new String(decoded, 0, length, "UTF-8");
         } catch (Exception e) {
            return "";
         }
      }
   }

   /**
    * Caseمode values 0 and 1 share the plain labels, 2 uses upper case and 3 uses digits; any
    * other value leaves activeLabels unchanged.
    */
   private void applyLabelSet() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      switch (TextInputField.caseMode) {
         case 0:
         case 1:
            this.activeLabels = this.labelsPlain;
            break;
         case 2:
            this.activeLabels = this.labelsUpper;
            break;
         case 3:
            this.activeLabels = this.digitLabels;
      }
   }

   /**
    * Fills every static label string; encodedNumericTable is set last and must be set before
    * initNumericConstants reads it.
    */
   private static void initLabels() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      firstIconKey = decodeText(new byte[]{});
      secondIconKey = decodeText(new byte[]{});
      byte[] thirdIconKeyData = new byte[6];
      thirdIconKeyData[0] = -73;
      thirdIconKeyData[1] = -42;
      thirdIconKeyData[3] = 66;
      thirdIconKeyData[4] = 20;
      thirdIconKeyData[5] = 39;
      thirdIconKey = decodeText(thirdIconKeyData);
      fourthIconKey = decodeText(new byte[]{});
      modeKey = decodeText(new byte[]{});
      key1Label = decodeText(new byte[]{});
      byte[] key2LabelData = new byte[6];
      key2LabelData[0] = -102;
      key2LabelData[1] = -45;
      key2LabelData[2] = 3;
      key2LabelData[4] = -108;
      key2LabelData[5] = 16;
      key2Label = decodeText(key2LabelData);
      byte[] key3LabelData = new byte[6];
      key3LabelData[0] = -97;
      key3LabelData[1] = -42;
      key3LabelData[3] = 3;
      key3LabelData[4] = -4;
      key3LabelData[5] = -50;
      key3Label = decodeText(key3LabelData);
      key4Label = decodeText(new byte[]{});
      key5Label = decodeText(new byte[]{});
      key6Label = decodeText(new byte[]{});
      key7Label = decodeText(new byte[]{});
      key8Label = decodeText(new byte[]{});
      key9Label = decodeText(new byte[]{});
      encodedNumericTable = decodeText(new byte[]{});
   }

   /**
    * Only the first matching target runs: an open modal's painter, then the main screen's pause
    * screen, then the current screen's pause screen if its text is the select label. If none
    * matches, nothing happens.
    */
   private static void activateSelected() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      if (Game.modalDepth > 0) {
         TextInputField.lastPainter.run2();
      } else if (MainScreen.active2) {
         MainScreen.getInstance().pauseScreen.execute();
      } else if (Game.currentScreen.pauseScreen != null
         && Game.currentScreen.pauseScreen.text.equals(StringTable.labelSelect)) {
         Game.currentScreen.pauseScreen.action.run2();
      }
   }

   private static void initNumericConstants() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      String table = encodedNumericTable;
      // Trailing chars beyond a multiple of four are ignored; a 10-char table gives 2 ints.
      int count = table.length() / 4;
      numericConstants = new int[count];

      // every four chars form one big-endian int
      for (int i = 0; i < count; ++i) {
         // For example, chars 0, 0, 1, 0x2C give 0x0000012C = 300.
         numericConstants[i] = table.charAt(i * 4) << 24
            | table.charAt(i * 4 + 1) << 16
            | table.charAt(i * 4 + 2) << 8
            | table.charAt(i * 4 + 3);
      }
   }

   /**
    * Must run after Game's pointer fields are updated for the frame; it overwrites pointerPressed
    * and pointerReleased after acting on them.
    */
   public final void handlePointer() {
      if (opaqueGuard != opaqueGuard) {
         int guard = opaqueGuard;
      }

      int cell;
      int row;
      if (!this.shifted) {
         // The release ending a mode-key press is handled here, even when it happens outside the
         // pad.
         if (this.awaitingRelease && Game.pointerReleased) {
            this.awaitingRelease = numericConstants[1] != 0;
            // a second tap within 400 ms opens the letter panel, a slower one cycles the case mode
            if (System.currentTimeMillis() / 10L - this.lastTapTime > 40L) {
               TextInputField.cycleCaseMode();
               this.applyLabelSet();
            } else {
               this.selectedIndex = numericConstants[0];
               this.shifted = numericConstants[3] != 0;
            }
         }

         if (Game.pointerInside(this.originX, this.originY, this.width, this.height)) {
            if (Game.pointerPressed) {
               // Maps the pointer to a cell number, row * columnCount + column; for example, with
               // 3 columns, row 1 and column 2 give cell 5.
               cell = (Game.pointerX - this.originX) / this.cellWidth;
               row = (Game.pointerY - this.originY) / this.cellHeight;
               this.selectedIndex = row * this.columnCount + cell;
               // Cell c[4] holds modeKey in both layouts; pressing it records the time and waits
               // for release instead of sending a key code.
               if ((cell = this.selectedIndex) == numericConstants[4]) {
                  this.lastTapTime = System.currentTimeMillis() / 10L;
                  this.awaitingRelease = numericConstants[3] != 0;
               } else if (cell < this.keyCodes.length) {
                  Game.canvas.keyPressed(this.keyCodes[cell]);
               }

               Game.pointerPressed = numericConstants[1] != 0;
            }

            // The release goes to the cell that was pressed, so the canvas always gets matching
            // press and release codes; the mode key is skipped because it never sent a press.
            if (Game.pointerReleased && this.selectedIndex != numericConstants[0]) {
               if ((cell = this.selectedIndex) != numericConstants[4] && cell < this.keyCodes.length) {
                  Game.canvas.keyReleased(this.keyCodes[cell]);
               }

               this.selectedIndex = numericConstants[0];
               Game.pointerReleased = numericConstants[1] != 0;
            }
         }
      } else if (Game.pointerInside(this.originXAlt, this.originYAlt, this.width, this.height)) {
         if (Game.pointerPressed) {
            cell = (Game.pointerX - this.originXAlt) / this.cellWidthAlt;
            row = (Game.pointerY - this.originYAlt) / this.cellHeightAlt;
            this.selectedIndex = row * this.columnCountAlt + cell;
            cell = this.selectedIndex;
            // When mirrored, cells below c[11] send consecutive codes starting at c[20]; the other
            // cells fall to the switch.
            if (Game.mirrored && cell < numericConstants[11]) {
               Game.canvas.keyPressed(cell + numericConstants[20]);
            } else if (!Game.mirrored && cell % numericConstants[2] != numericConstants[5]) {
               // Otherwise column c[5] is skipped, and subtracting the row, cell / c[2], closes
               // the gap it leaves. For example, with 4 columns and column 3 skipped, cell 4 sends
               // base + 3, right after cell 2's base + 2.
               Game.canvas.keyPressed(cell + numericConstants[20] - cell / numericConstants[2]);
            } else {
               switch (cell) {
                  case 3:
                     activateSelected();
                     break;
                  case 7:
                  case 9:
                     this.shifted = numericConstants[1] != 0;
                     break;
                  case 11:
                     // When not mirrored, the missing break lets cell 11 fall through to cell 10
                     // and send c[21].
                     if (Game.mirrored) {
                        activateSelected();
                        break;
                     }
                  case 10:
                     Game.canvas.keyPressed(numericConstants[21]);
                     break;
                  default:
                     break;
               }
            }

            Game.pointerPressed = numericConstants[1] != 0;
         }

         // In this panel a release only clears the selection; no keyReleased is sent, even though
         // the press sent keyPressed.
         if (Game.pointerReleased && this.selectedIndex != numericConstants[0]) {
            this.selectedIndex = numericConstants[0];
            Game.pointerReleased = numericConstants[1] != 0;
         }
      }
   }

   static {
      // Order matters: initNumericConstants unpacks encodedNumericTable, which initLabels sets.
      initLabels();
      initNumericConstants();
   }
}

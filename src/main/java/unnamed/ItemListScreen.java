/*
 * Runs one scrolling list screen, reached through getInstance, that shows either TextBundle
 * entries with an icon or fixed page-button labels, with listMode chosen from WorldMap.levelId.
 * attachChild and setItems feed it. prepareView loads the icon and picks the title, computeLayout
 * sizes the list, and layoutItems hands those sizes to the shared Game.cursor, so layout has to be
 * computed before the cursor is configured. Each frame, onHide advances the marquee of a wide
 * selected label and picks the back and next commands. paint draws either rows or a status page,
 * depending on mode3, and onCommand turns the selection into a rename popup, a network message or
 * a numeric input. Most constants and indices come from numberTable2, which the static block fills
 * before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class ItemListScreen extends GameScreen3 {

   private Image iconImage2;
   /**
    * Elements are cast to TextBundle when painted or selected; this stays null until setItems, and
    * layoutItems skips cursor setup while it is null.
    */
   private Vector items;
   /**
    * Screen drawn behind the list and shown again by action 0; onHide forwards to it first.
    */
   private GameScreen3 child;
   private   int viewX;
   private   int viewY;
   private   int listWidth;
   private   int viewHeight;
   private   int rowHeight;
   /**
    * Horizontal shift added to the selected label's x; onHide moves it by scrollStep and flips the
    * step at either end.
    */
   private   int scrollOffset;
   private   int scrollStep;
   /**
    * Single cached instance, created on demand by getInstance.
    */
   static ItemListScreen instance;
   /**
    * Compared with table entries to choose between the row list and the player status page;
    * updateStatus toggles it.
    */
   private   int mode3;
   /**
    * Zero means rows come from items and are drawn with the icon; any other value paints the fixed
    * page-button labels, and confirming opens a numeric input.
    */
   private   int listMode;
   /**
    * These are rebuilt in onShow; onHide then moves firstCommand and secondCommand in and out of
    * backScreen and nextScreen.
    */
   private   MenuItem firstCommand;
   private   MenuItem secondCommand;
   private   MenuItem thirdCommand;
   
   /**
    * Ints unpacked from encodedTable that supply the indices, offsets, counts and colour used
    * throughout the class.
    */
   private static int[] numberTable2;
   private static int opaqueGuard;
   private static String iconPath;
   private static String delimiterA;
   private static String delimiterB;
   private static String encodedTable;
   
   
   static {
		// The strings must be set first, because initNumberTable reads encodedTable.
		initStrings();
            initNumberTable();
	}

	public ItemListScreen() {
       this.listMode = numberTable2[0];
		this.mode3 = numberTable2[0];
		new Point3(numberTable2[0], numberTable2[2]);
		this.scrollOffset = numberTable2[0];
		this.scrollStep = numberTable2[5];
	}

	@Override
	public final void onHide() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
            if (this.child != null) {
			this.child.onHide();
		}
		// The width of the selected label is the TextBundle path in list mode zero, otherwise the
		// page-button label at the current state.
		int textWidth;
            if (this.listMode == 0) {
			TextBundle item = (TextBundle) this.items.elementAt(super.state);
			textWidth = Game.font.stringWidth(item.path);
		} else {
			textWidth = Game.font.stringWidth(StringTable.pageButtonLabels[super.state]);
		}
		// Scroll the selected label back and forth while it is wider than the list.
		if (textWidth > this.listWidth - numberTable2[17]) {
			this.scrollOffset += this.scrollStep;
			if (this.scrollOffset <= -(textWidth - (this.listWidth - numberTable2[18]))) {
				this.scrollStep = numberTable2[2];
			}
			if (this.scrollOffset > 0) {
				this.scrollStep = numberTable2[5];
			}
		} else {
			this.scrollOffset = numberTable2[0];
		}
		// In mode zero, a level other than entry 1 offers only the back command and that level
		// only the next command; in status mode both are cleared, so setState has nothing to run.
		if (this.mode3 == 0) {
			if (WorldMap.levelId != numberTable2[1]) {
				this.backScreen = this.firstCommand;
				super.nextScreen = null;
			} else {
				this.backScreen = null;
				super.nextScreen = this.secondCommand;
			}
		} else {
			this.backScreen = null;
			super.nextScreen = null;
		}
	}

       public final void attachChild(GameScreen3 child) {
            if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		// prepareView has to run before onShow so that the title, layout and cursor match the
		// current level; the selection and mode are then reset to entry 0.
		this.prepareView();
		this.mode3 = numberTable2[0];
		this.state = numberTable2[0];
		this.child = child;

		this.onShow();
		super.show();
	}

     public final void prepareView() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		String title;
		// The icon is loaded once and the pack is released right away; action 0 nulls it so it is
		// reloaded on the next prepare.
		if (this.iconImage2 == null) {
			PackedResources.open(StringTable.packName);
			this.iconImage2 = PackedResources.getImage(iconPath);
			PackedResources.release();
		}
		// On the level held in entry 1, the list switches to page-button mode, takes the alternate
		// title and sends a sendCommandW request.
		if (WorldMap.levelId == numberTable2[1]) {
			this.listMode = numberTable2[2];
			title = StringTable.optionLabels[numberTable2[2]];
			NetSender.getInstance().sendCommandW(numberTable2[0], numberTable2[0]);
                        Game.repaintAll();
		} else {
			title = StringTable.optionLabels[numberTable2[0]];
			this.listMode = numberTable2[0];
		}
		this.computeLayout();
		ListPanel.getInstance().setup(title, this.listWidth, this.viewHeight, numberTable2[3]);
		// The ready layout overrides the panel's y, and viewY is read afterwards so the rows
		// follow that override.
		if (LevelSelectScreen.ready) {
			ListPanel.getInstance().y = numberTable2[1] + GameScreen3.marginX + numberTable2[2];
		}
		this.viewY = ListPanel.getInstance().y;
		this.layoutItems();
	}

	@Override
               public final void setState(int state, boolean refresh) {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
            // Re-selecting the current row with refresh acts as a confirm, running the next
            // command if one is set, otherwise the back command.
            if (refresh && super.state == state) {
			if (super.nextScreen != null) {
				super.nextScreen.execute();
			} else if (this.backScreen != null) {
				this.backScreen.execute();
			}
		}
		super.setState(state, refresh);
	}

       public final void setItems(Vector items) {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		// Sizes are recomputed before the cursor is configured, and the scroll is reset so the new
		// selection's label starts unshifted.
		this.computeLayout();
		this.items = items;
		this.layoutItems();
		this.scrollOffset = numberTable2[0];
	}

   // Unpacks the table: every four chars form one big-endian int.
   private static void initNumberTable() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
	    String text = encodedTable;
		int count = (text.length()) / 4;
		numberTable2 = new int[count];
		for (int i = 0; i < count; ++i) {
			numberTable2[i] = text.charAt(i * 4) << 24 | text.charAt(i * 4 + 1) << 16 | text.charAt(i * 4 + 2) << 8 | text.charAt(i * 4 + 3);
		}
	}
   
	private void layoutItems() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
            if (this.items != null) {
			this.items.size();
			int contentHeight = this.items.size() * this.rowHeight;
			int rowCount = this.items.size();
			// On the special level, the content height and row count come from table entries
			// rather than from items, matching the fixed labels painted by paintItems.
			if (WorldMap.levelId == numberTable2[1]) {
				contentHeight = this.rowHeight << numberTable2[2];
				rowCount = numberTable2[3];
			}
			GridCursor cursor = Game.cursor;
			int x = this.viewX;
			int y = this.viewY;
			// Outside the ready layout, the cursor starts below the panel header, pad plus score.
			int offset = !LevelSelectScreen.ready ? ListPanel.pad + ScreenBase.score : numberTable2[0];
			// The visible height handed to the cursor is viewHeight minus the panel pad and the
			// score margins, the same area that paint clips to.
			cursor.configure(x, y + offset, this.listWidth, this.rowHeight, this.listWidth, contentHeight, this.listWidth, this.viewHeight - (ListPanel.pad + numberTable2[3] * ScreenBase.score) - ScreenBase.score, rowCount);
		}
	}

	private void paintItems(Graphics g) {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		// Only the selected row is highlighted, and only while the screen is not active; it alone
		// is shifted by scrollOffset.
		for (int row = numberTable2[0]; row < numberTable2[3]; ++row) {
			if (!super.active && row == super.state) {
				Game.painter.drawHighlight(g, this.viewX + numberTable2[12] * ScreenBase.cellSize, row * this.rowHeight + numberTable2[10], this.listWidth - numberTable2[11] * ScreenBase.cellSize, this.rowHeight);
			}
			// Text is vertically centred by dividing rowHeight and ScreenBase.stateC by entry 3.
			Game.font.drawText(g, StringTable.pageButtonLabels[row], this.viewX + numberTable2[8] + (super.state == row ? this.scrollOffset : numberTable2[0]), row * this.rowHeight + numberTable2[10] + this.rowHeight / numberTable2[3] - ScreenBase.stateC / numberTable2[3], numberTable2[0]);
		}
	}

       public static ItemListScreen getInstance() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		if (instance == null) {
			instance = new ItemListScreen();
		}
		return instance;
	}

   private void computeLayout() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		// The ready layout derives its size from the screen dimensions and margins; otherwise the
		// list copies the AccountScreen panel size.
		if (LevelSelectScreen.ready) {
			this.listWidth = Game.screenWidth + numberTable2[13];
			this.viewHeight = Game.screenHeight - numberTable2[1] - GameScreen3.marginX + (ScreenBase.score << numberTable2[2]);
		} else {
			this.listWidth = AccountScreen.getInstance().panelWidth;
			this.viewHeight = AccountScreen.getInstance().panelHeight;
		}
		this.rowHeight = GameScreen3.frameCount;
		// The list is centred on Game.centerX by subtracting listWidth divided by entry 3.
		this.viewX = Game.centerX - this.listWidth / numberTable2[3];
	}

    @Override
      public final void onShow() {
        if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		// New MenuItems are made on every show; back and next both start set, and onHide narrows
		// them each frame.
		this.firstCommand = new MenuItem(StringTable.optionLabels[numberTable2[0]], numberTable2[2]);
		this.backScreen = this.firstCommand;
		this.secondCommand = new MenuItem(StringTable.secondCommandLabel, numberTable2[3]);
		super.nextScreen = this.secondCommand;
		this.thirdCommand = new MenuItem(StringTable.thirdCommandLabel, numberTable2[0]);
		super.pauseScreen = this.thirdCommand;
	}

	private void updateStatus() {
              if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		String text;
		// Leaving mode zero enters the status page, clears back and shows option label 3;
		// returning picks the title by listMode and resets to entry 0.
		if (this.mode3 == 0) {
			this.mode3 = numberTable2[2];
			this.backScreen = null;
			text = StringTable.optionLabels[numberTable2[3]];
		} else {
			if (this.listMode == numberTable2[2]) {
				text = StringTable.optionLabels[numberTable2[2]];
			} else {
				text = StringTable.optionLabels[numberTable2[0]];
			}
			this.mode3 = numberTable2[0];
		}
		ListPanel.getInstance().setItemText(text, this.mode3);
	}

	@Override
	public final void update() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		super.update();
		// The toggle works only outside the ready layout, through either of two keys or a press
		// inside the panel's header strip, and the press is consumed so it does not also reach the
		// rows.
		if (!LevelSelectScreen.ready) {
			if (Game.keyStates[numberTable2[16]] || Game.keyStates[numberTable2[11]]) {
				this.updateStatus();
			}
			if (Game.pointerPressed && Game.pointerInside(numberTable2[0], ListPanel.getInstance().y, Game.screenWidth, ListPanel.pad)) {
				Game.pointerPressed = numberTable2[0] != 0;
				this.updateStatus();
			}
		}
	}

       private static void initStrings() {
           if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		iconPath = decodeString13(new byte[]{});
		delimiterA = decodeString13(new byte[]{});
		delimiterB = decodeString13(new byte[]{});
		encodedTable = decodeString13(new byte[]{});
	}

	// Decodes an obfuscated string; the last two bytes hold a checksum, and an empty string is returned when it does not match.
	private static String decodeString13(byte[] data) {
              if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
		// For example, decoded bytes 65 and 66 hash to 65*31+66 = 2081, so the two trailing bytes
		// must be 0x08 and 0x21.
		int length = data.length - 2;
		byte[] out = new byte[length];
		byte[] key = new byte[]{}; 
                for (int i = 0; i < length; ++i) {
			out[i] = (byte)(((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255)) & 255);
		}
		int hash = 0;
		for (int i = 0; i < length; ++i) {
			hash = (hash * 31 + (out[i] & 255)) & 65535;
		}
		// The trailing two bytes are read big-endian.
		if (hash != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
			return "";
		}
		try {
			return new String(out, 0, length, "UTF-8");
		}
		catch (Exception e) {
			return "";
		}

	}

	@Override
	public final void paint(Graphics g) {
                if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
                Game.drawBackground(g);
		// The ready layout draws its own header with the player origin values; otherwise the
		// child's content forms the backdrop.
		if (LevelSelectScreen.ready) {
			Game.painter.drawBackground(g);
			Game.painter.drawList(g, StringTable.headerTitle.toUpperCase(), GameMidlet.player.origin[numberTable2[0]] + StringTable.defaultValue, GameMidlet.player.origin[numberTable2[3]] + StringTable.pageTableCaption);
		} else if (this.child != null) {
			this.child.drawContent(g);
		}
		// While the ItemListScreen2 popup is up, nothing of the list, its commands or the overlays
		// is drawn over it.
		if (ItemListScreen2.instance != null && Game.popup == ItemListScreen2.instance) {
			return;
		}
		if (!LevelSelectScreen.ready) {
			ListPanel.getInstance().paintPanel(g);
			// The origin moves to the list top below the panel header, and the clip keeps drawing
			// inside the panel body.
			g.translate(numberTable2[0], this.viewY + ListPanel.pad + ScreenBase.score);
			g.setClip(this.viewX + numberTable2[10], numberTable2[0], this.listWidth - numberTable2[8], ListPanel.getInstance().heightPx - ListPanel.pad - numberTable2[3] * ScreenBase.score);
		} else {
			g.translate(numberTable2[0], this.viewY);
			g.setClip(this.viewX + numberTable2[10], numberTable2[0], this.listWidth - numberTable2[8], this.viewHeight);
		}
		if (this.mode3 == numberTable2[2]) {
			// Status lines are spaced lineHeight apart and centred on the list; the sound flag
			// decides whether the name line or the status line is shown.
			int lineHeight = (this.viewHeight - ListPanel.pad + (ScreenBase.score << numberTable2[2])) / numberTable2[11];
			Game.textFont.drawText(g, StringTable.pageSeparatorText + GameMidlet.player.label, this.viewX + this.listWidth / numberTable2[3], lineHeight / numberTable2[3], numberTable2[3]);
			if (!GameScreen.soundEnabled) {
				Game.textFont.drawText(g, StringTable.nameLabel + ": " + GameMidlet.player.label, this.viewX + this.listWidth / numberTable2[3], lineHeight / numberTable2[3] + lineHeight, numberTable2[3]);
			}
			Game.textFont.drawText(g, GameMidlet.player.origin[numberTable2[3]] + StringTable.pageTableCaption, this.viewX + this.listWidth / numberTable2[3], lineHeight / numberTable2[3] + (lineHeight << numberTable2[2]), numberTable2[3]);
			if (GameScreen.soundEnabled) {
				Game.textFont.drawText(g, GameWorldScreen.describeStatus(), this.viewX + this.listWidth / numberTable2[3], lineHeight / numberTable2[3] + lineHeight * numberTable2[12], numberTable2[3]);
			}
		} else {
			// Shifting by GridCursor.displayX scrolls the rows with the cursor.
			g.translate(numberTable2[0], -GridCursor.displayX);
			if (this.listMode == 0) {
				this.paintRows(g);
			} else {
				this.paintItems(g);
			}
		}
		// The command bar is skipped only when a dialog is open and GameScreen4.active4 is set.
		if (Game.activeDialog == null || !GameScreen4.active4) {
			super.paint(g);
		}
		Game.paintOverlays(g);
	}

       @Override
         public final void onKeyPressed(int key) {
     if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
           }

	private void paintRows(Graphics g) {
                 if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
    		// The icon column is the icon width plus padding, and the text starts after it.
    		int iconSlot = iconImage2.getWidth() + numberTable2[14];
		int count = this.items.size();
		// The first pass draws highlights and icons; the second sets a clip per row, so each path
		// is cut before the right edge and never covers the icon column.
		for (int row = numberTable2[0]; row < count; ++row) {
			if (row == super.state && !super.active) {
				// The ready layout fills a solid colour rectangle, while the panel layout uses the
				// painter's highlight.
				if (LevelSelectScreen.ready) {
					g.setColor(numberTable2[15]);
					g.fillRect(this.viewX, row * this.rowHeight, this.listWidth - numberTable2[12] * ScreenBase.cellSize, this.rowHeight);
				} else {
					Game.painter.drawHighlight(g, this.viewX + numberTable2[11], row * this.rowHeight, this.listWidth - numberTable2[11] * ScreenBase.cellSize, this.rowHeight);
				}
			}
			g.drawImage(iconImage2, this.viewX + iconSlot / numberTable2[3], row * this.rowHeight + this.rowHeight / numberTable2[3], numberTable2[12]);
		}
		for (int row = numberTable2[0]; row < count; ++row) {
			TextBundle item = (TextBundle) this.items.elementAt(row);
			g.setClip(this.viewX + iconSlot - numberTable2[12], GridCursor.displayX, this.listWidth - iconSlot - numberTable2[3], this.viewHeight - (!LevelSelectScreen.ready ? ListPanel.pad + numberTable2[3] * ScreenBase.score : numberTable2[0]));
			Game.font.drawText(g, item.path, this.viewX + iconSlot, row * this.rowHeight + this.rowHeight / numberTable2[3] - ScreenBase.stateC / numberTable2[3], numberTable2[0]);
		}
	}

	@Override
          public final void onCommand(int actionId, int buttonIndex) {
  if (opaqueGuard != (opaqueGuard)) {
              opaqueGuard = opaqueGuard;
           }
        switch (actionId) {
			case 0: {
				// Action 0 sets cursor wrapping from entry 0, returns to the child and drops the
				// icon, so prepareView loads it again.
				Game.cursor.wrapping = numberTable2[0] != 0;
				this.child.show();
				this.iconImage2 = null;
				break;
			}
			case 1:
			case 2: {
				// In page mode the input dialog opens instead of acting on an entry.
				if (this.listMode != 0) {
					Game.inputDialog.showText(StringTable.promptText, numberTable2[4], numberTable2[2]);
					break;
				}
				TextBundle entry = (TextBundle) this.items.elementAt(super.state);
				// A host containing delimiterA opens a rename popup built from the host prefix up
				// to the delimiter plus entry 6 chars, with two text fields that are handed to
				// RenameAction.
				if (entry.host.indexOf(delimiterA) != numberTable2[5]) {
					String text = entry.host.substring(numberTable2[0], entry.host.indexOf(delimiterA) + numberTable2[6]);
					text = Game.font.formatText(entry.host, text, "");
					String title = entry.path;
					int fieldCount = numberTable2[3];
					TextInputField[] fields = new TextInputField[fieldCount];
					fields[numberTable2[0]] = new TextInputField();
					fields[numberTable2[2]] = new TextInputField();
					fields[numberTable2[0]].setInputMode(numberTable2[0]);
					fields[numberTable2[2]].setInputMode(numberTable2[2]);
					ItemListScreen2.getInstance().load(fields, title, StringTable.secondaryStrings, new MenuItem(StringTable.renameLabel, new RenameAction(this, text, fields)));
					Game.popup = ItemListScreen2.getInstance();
					break;
				}
				// A host containing delimiterB sends its formatted prefix over NetworkCommands in
				// one connect, write and disconnect sequence.
				if (entry.host.indexOf(delimiterB) != numberTable2[5]) {
					String command = entry.host.substring(numberTable2[0], entry.host.indexOf(delimiterB) + numberTable2[8]);
					command = Game.font.formatText(entry.host, command, "");
					NetworkCommands commands = NetworkCommands.getInstance();
					commands.connect((byte)numberTable2[9]);
					commands.writeString(command);
					commands.disconnect();
					Game.repaintAll();
					break;
				}
				// Any other entry sends its name through ProtocolSender.
				Game.repaintAll();
				ProtocolSender sender = ProtocolSender.getInstance();
				String name = entry.name;
                                sender.connect((byte)numberTable2[7]);
				sender.writeString(name);
				sender.disconnect();
				break;
			}
			case 100: {
				try {
					// Empty text is ignored, and non-numeric text throws inside the try, so
					// nothing is sent; the second argument depends on whether state 0 is selected.
					if (Game.inputDialog.getText().equals("")) {
						return;
					}
					int amount = Integer.parseInt(Game.inputDialog.getText());
					NetSender.getInstance().sendCommandW(amount, (super.state == 0 ? numberTable2[2] : numberTable2[0]));
                                        Game.repaintAll();
					break;
				}
				catch (Exception e) {
					break;
				}
			}
		}
	}
}

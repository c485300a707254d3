/*
 * Shows a grid menu of MenuItem cells drawn over whichever screen was current when it opened, and
 * turns taps and key presses into menu actions. loadMainItems, loadMenuItems and the list commands
 * each build a Vector of items and pass it to setItems, which lays out the grid and shows the
 * menu. paint and update then share the layout fields (items, itemOffsets, itemStride, columns,
 * offsetX, offsetY), so setItems must run before either. A chosen item either runs its own action
 * or routes its kind and style through onListCommand. Layout sizes, key codes and flag values come
 * from the static constants table that the static initializer unpacks before any instance exists.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * Single shared menu screen, reached through getInstance; it records the screen underneath in
 * previousScreen2 and returns to it through resetSelection.
 */
public final class CarouselMenu extends GameScreen3 {

    /**
     * MenuItem cells in display order; replaced as a whole by setItems, and selectedIndex and
     * itemOffsets are indexed in step with it.
     */
    private Vector items;
    private int selectedIndex;
    /**
     * Horizontal pixel offset of each cell relative to offsetX; setItems starts every entry at
     * constants[31] and onHide eases each toward its column position i % columns * itemStride.
     */
    private short[] itemOffsets;
    /**
     * Cell size plus gap; used for both the column spacing and the row spacing, so the grid pitch
     * is square.
     */
    private int itemStride;
    private int offsetX;
    private int offsetY;
    private int itemSize;
    /**
     * Cells per row, computed in setItems as screenWidth / itemStride; index i sits in row i /
     * columns and column i % columns.
     */
    private int columns;
    /**
     * While false, paint draws the selected cell with highlight style constants[4] instead of
     * constants[0].
     */
    private boolean selecting;
    /**
     * Set by a press that lands on a cell and cleared on release; update only looks for a release
     * while it is set.
     */
    private boolean touchActive;

    public boolean musicEnabled;
    public Point3 currentMenu;
    /**
     * Screen under the menu, drawn first by paint and re-shown by resetSelection; show assigns it
     * only when another screen is current.
     */
    private GameScreen3 previousScreen2;

    private boolean dirty;
    private MenuItem backButton;

    private int scrollSpeed;
    public static CarouselMenu instance;

    /** Encoded source of the constant table. */
    private static String encodedConstants;
    /** Decoded constant table. */
    private static int[] constants;
    /** Time of the last touch press, in tenths of a second. */
    private long touchStartTime;

    /**
     * Index 0 only closes the menu, and index 1 closes it and then activates the selected item;
     * any other index does nothing.
     */
    @Override
    public void onCommand(int index, int touchY) {
        switch (index) {
            case 0:
                this.resetSelection();
                break;
            case 1:
                this.resetSelection();
                // resetSelection changes neither items nor selectedIndex, so this is still the
                // cell the user chose.
                MenuItem item = (MenuItem) this.items.elementAt(this.selectedIndex);
                if (item.action != null) {
                    item.action.run2();
                } else {
                    this.onListCommand(item.kind, item.style);
                }
                break;
        }
    }

    /**
     * Closes the menu by re-showing the screen underneath, then sets the hovered unit's blocked
     * flag, dirty and touchActive from constants[0] and drops pauseScreen. It needs
     * previousScreen2 to have been set by an earlier show.
     */
    private void resetSelection() {
        this.previousScreen2.show();
        if (GameWorldScreen.hoveredUnit != null) {
            GameWorldScreen.hoveredUnit.blocked = constants[0] != 0;
        }
        this.dirty = constants[0] != 0;
        this.pauseScreen = null;
        this.touchActive = constants[0] != 0;
    }

    /**
     * Flag fields are set from constants[0], so the static initializer must already have filled
     * the table.
     */
    public CarouselMenu() {
        this.selecting = constants[0] != 0;
        this.musicEnabled = constants[0] != 0;
        this.touchStartTime = 0L;
        this.dirty = constants[0] != 0;
        // Scroll speed is kept in pixels, as constants[2] multiplied by the font height.
        this.scrollSpeed = constants[2] * Drawable.fontHeight;
    }

    /**
     * Wraps the task in a DelegatingAction so that the TextItem reports back to this menu.
     */
    public MenuItem createItem(String cursor, Task action, int cellSize) {
        return new TextItem(this, cursor, new DelegatingAction(this, action), cellSize);
    }

    /**
     * Creates the menu on the first call and returns the same object afterwards.
     */
    public static CarouselMenu getInstance() {
        if (instance == null) {
            instance = new CarouselMenu();
        }
        return instance;
    }

    /**
     * Builds the main action menu. Nothing happens when the player's state2 is neither 0 nor
     * constants[17], or while a SlidingSprite is active. A targeted FlyingItem sends its command
     * instead, and a specific actor target opens a dialog.
     */
    public void loadMainItems() {
        if (GameMidlet.player.state2 != 0 && GameMidlet.player.state2 != constants[17] || SlidingSprite.active) {
            return;
        }
        if (WorldMap.targetEntity != null && WorldMap.targetEntity.alpha == constants[5]) {
            PacketSender.getInstance().sendCommandId(((FlyingItem) WorldMap.targetEntity).delay);
        } else if (WorldMap.targetEntity != null && WorldMap.targetEntity.alpha == 0
                && ((Actor3) WorldMap.targetEntity).id == constants[25]) {
            Game.showDialog(StringTable.unitInfoTitle,
                    new OpenMenuCommand(this));
        } else {
            // Local list that shadows the field; it reaches the field only through setItems.
            Vector items = new Vector();

            MenuItem surrenderItem = createLabel(StringTable.pageDivEnd, constants[1], constants[1]);
            MenuItem infoItem = createLabel(StringTable.cacheHitMarker, constants[6], constants[0]);
            MenuItem subMenuItem = createLabel(StringTable.boundaryPrefixText, constants[8], constants[26]);
            MenuItem tasksStatsItem = createLabel(StringTable.pageImageLabel, constants[26], constants[18]);
            MenuItem retreatItem = createLabel(StringTable.pageTextAreaEnd, constants[5], constants[27]);

            // The sub-menu item and the world screen's back command appear only when viewMode is
            // 0. Because cell position follows Vector order, the order of these additions fixes
            // where each item sits in the grid.
            if (Game.viewMode == 0) {
                items.addElement(subMenuItem);
            }
            items.addElement(tasksStatsItem);
            items.addElement(infoItem);
            if (Game.viewMode == 0) {
                items.addElement(GameWorldScreen.getInstance().backCommand);
            }
            // The surrender item is left out while the player's sprite state equals constants[19].
            if (((Sprite) GameMidlet.player).state != constants[19]) {
                items.addElement(surrenderItem);
            }
            items.addElement(retreatItem);

            // In view modes above zero, each queued building becomes a TextButton that carries its
            // index in buildQueue.
            if (Game.viewMode > 0 && GameWorldScreen.buildQueue != null
                    && GameWorldScreen.buildQueue.size() > 0) {
                for (int i = constants[0]; i < GameWorldScreen.buildQueue.size(); i++) {
                    Counter building = (Counter) GameWorldScreen.buildQueue.elementAt(i);
                    items.addElement(new TextButton(this, building.text, constants[18], i, building));
                }
            }
            // Only pending events whose kind is 0 become IconButtons, each keeping its index i in
            // pendingEvents, not its position in this menu.
            if (GameWorldScreen.pendingEvents.size() > 0) {
                for (int i = constants[0]; i < GameWorldScreen.pendingEvents.size(); i++) {
                    Counter evt = (Counter) GameWorldScreen.pendingEvents.elementAt(i);
                    if (evt.kind == 0) {
                        items.addElement(new IconButton(this, evt.text, constants[27], i, evt));
                    }
                }
            }

            // When the tabbed Behavior screen is on top, the list is built but not shown.
            if (Game.currentScreen != Behavior.getInstance()) {
                this.currentMenu = null;
                getInstance().setItems(items);
            }
        }
    }

    @Override
    public void show() {
        // Guards against the menu recording itself as its own background when it is shown again
        // while already current.
        if (Game.currentScreen != this) {
            this.previousScreen2 = Game.currentScreen;
        }
        this.onShow();
        super.show();
    }

    /**
     * Forwards onHide, then moves each cell offset 1/constants[8] of the remaining distance toward
     * its column. Because the division is on integers, the step becomes 0 once the remaining gap
     * is smaller than the divisor, so the offset can stop short of its target.
     */
    @Override
    public void onHide() {
        this.previousScreen2.onHide();
        for (int i = constants[0]; i < this.itemOffsets.length; i++) {
            if (this.itemOffsets[i] != i % this.columns * this.itemStride) {
                this.itemOffsets[i] += (i % this.columns * this.itemStride - this.itemOffsets[i])
                        / constants[8];
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // Order is background content, then HUD, then player overlay, then the menu, so the menu
        // paints on top.
        this.previousScreen2.drawContent(g);
        Game.drawHud(g);

        if (((Sprite) GameMidlet.player).state != constants[19]) {
            GameMidlet.player.drawOverlay(g, ((Drawable) GameMidlet.player).posX * Drawable.fontHeight - Camera.getInstance().cameraX, ((Drawable) GameMidlet.player).posY * Drawable.fontHeight - Camera.getInstance().cameraY, constants[0] != 0);
        }

        MenuItem currentItem = (MenuItem) this.items.elementAt(this.selectedIndex);
        // The selected item's text is drawn centred above the grid, constants[21] pixels above
        // offsetY.
        Game.font.drawText(g, currentItem.text, Game.centerX, this.offsetY - constants[21], constants[6]);
        // After the translate, cell coordinates are relative to (offsetX, offsetY); update adds
        // the same origin by hand when it hit-tests.
        g.translate(this.offsetX, this.offsetY);
        // Cells are drawn from the last to the first. Row y is (i / columns) * itemStride and x is
        // itemOffsets[i]; the item content is inset by itemStride / constants[6].
        for (int i = this.items.size() - constants[1]; i >= 0; i--) {
            int style = constants[0];
            MenuItem menuItem = (MenuItem) this.items.elementAt(i);
            if (i == this.selectedIndex && !this.selecting) {
                style = constants[4];
            }
            Game.painter.drawSlot(g, this.itemOffsets[i], i / this.columns
                    * this.itemStride, this.itemSize, this.itemSize, style);
            menuItem.draw(g, this.itemStride / constants[6] + this.itemOffsets[i], this.itemStride / constants[6] + i
                    / this.columns * this.itemStride);
        }
        super.paint(g);
    }

    /**
     * Lays out the grid for a new list and shows the menu. The cell size depends on landscape
     * mode, and on viewMode and a width threshold.
     */
    public void setItems(Vector itemsList) {
        this.items = itemsList;
        if (Game.landscape) {
            this.itemSize = constants[28] * Drawable.fontHeight + (Drawable.fontHeight - constants[1]) * constants[26];
            if (Game.viewMode == constants[1] && Game.screenWidth > constants[29]) {
                this.itemSize += constants[26];
            }
        } else {
            this.itemSize = constants[30];
        }
        this.itemStride = this.itemSize + constants[6] * Drawable.fontHeight;
        this.offsetY = ScreenBase.cellSize << constants[1];
        this.offsetX = constants[0];
        // itemStride must not exceed screenWidth, because columns is used as a divisor in paint,
        // update and the offsetY formula.
        this.columns = Game.screenWidth / this.itemStride;
        // Centres the grid horizontally. With a stride of 50 on a 240-pixel screen, 3 items leave
        // 90 spare pixels and offsetX is 90 / constants[6]. With 10 items, columns is 4 and the
        // spare width is 240 - 200 = 40.
        if (itemsList.size() * this.itemStride < Game.screenWidth) {
            this.offsetX = (Game.screenWidth - itemsList.size() * this.itemStride) / constants[6];
        } else {
            this.offsetX = (Game.screenWidth - this.columns * this.itemStride) / constants[6];
        }
        // A fresh offsets array for each list, so every cell starts at constants[31] and onHide
        // eases it into place.
        this.itemOffsets = new short[itemsList.size()];
        for (int i = constants[0]; i < this.itemOffsets.length; i++) {
            this.itemOffsets[i] = (short) constants[31];
        }
        // Keeps the previous selection when the new list is long enough and otherwise falls back
        // to constants[0], so indexing into items stays in range.
        if (this.selectedIndex >= itemsList.size()) {
            this.selectedIndex = constants[0];
        }
        this.dirty = constants[0] != 0;

        if (GameWorldScreen.hoveredUnit != null && Game.viewMode > 0) {
            GameWorldScreen.hoveredUnit.blocked = constants[1] != 0;
        }
        if (Game.viewMode > 0) {
            // In view modes above zero the grid is anchored near the bottom: (size / columns +
            // constants[1]) rows, multiplied by itemSize and divided by constants[6], are taken
            // off the screen height.
            this.offsetY = Game.screenHeight - (itemsList.size() / this.columns + constants[1]) * this.itemSize / constants[6];
        }
        // show calls onShow, which creates backButton, so pauseScreen can take backButton only
        // after this call.
        this.show();
        if (Game.viewMode == 0) {
            this.pauseScreen = this.backButton;
        }
    }

    /**
     * Every label cell is a GridCellSprite carrying a command kind and a grid cell index.
     */
    private MenuItem createLabel(String label, int kind, int cellIndex) {
        return new GridCellSprite(this, label, kind, cellIndex);
    }

    /**
	 * Load menu items.
	 */
    public void loadMenuItems() {
        if (GameWorldScreen.hoveredUnit != null) {
            this.dirty = constants[0] != 0;

			Vector items = new Vector();

			items.addElement(createLabel(StringTable.upgradeLabel, constants[3], constants[22]));
			items.addElement(createLabel(StringTable.pageBodyWrapperStart, constants[13], constants[6]));
			items.addElement(createLabel(StringTable.musicLabel, constants[9], constants[12]));
			items.addElement(createLabel(StringTable.shopLabel, constants[10], constants[13]));
			items.addElement(createLabel(StringTable.settingsLabel, constants[11], constants[20]));
			items.addElement(createLabel(StringTable.helpLabel, constants[12], constants[14]));
			items.addElement(createLabel(StringTable.pageNotFoundText, constants[22], constants[23]));

			if (GameWorldScreen.pendingEvents.size() > 0) {
				for (int i = constants[0]; i < GameWorldScreen.pendingEvents.size(); i++) {
					Counter evt = (Counter) GameWorldScreen.pendingEvents.elementAt(i);
					if (evt.kind == constants[1]) {
						items.addElement(new LabelButton(this, evt.text, constants[24], i, evt));
					}
				}
			}
			this.setItems(items);
        }
    }

    @Override
    public void update() {
        // On a press, cells are tested from the last to the first with the same geometry that
        // paint uses, plus the translate origin. The first cell hit becomes selected and starts
        // the touch timer, and a press on no cell closes the menu.
        if (Game.pointerPressed) {
			// Do a hit-test based on the current touch location
            int clicked = constants[0];
            for (int i = this.items.size() - constants[1]; i >= 0; i--) {
                if (Game.pointerInside(this.itemOffsets[i] + this.offsetX, this.offsetY
                        + i / this.columns * this.itemStride, this.itemSize, this.itemSize)) {
                    this.selectedIndex = i;

                    this.touchActive = constants[1] != 0;
                    this.selecting = constants[0] != 0;
                    clicked = constants[1];
                    // Time is kept in tenths of a second, so the 10 on the hold check below means
                    // one second.
                    this.touchStartTime = System.currentTimeMillis() / 100L;
                    break;
                }
            }

			// if pointer didnt hit anything deselect all
            if (clicked == 0) {
                this.resetSelection();
            }
        }

        if (this.touchActive) {
			// Touch held for more than a second
            if (System.currentTimeMillis() / 100L - this.touchStartTime > 10L) {
                this.selecting = constants[0] != 0;
            }

			// Check game for touch releases
            if (Game.pointerReleased) {
				// we're no longer doing a touch event
                this.touchActive = constants[0] != 0;
                this.selecting = constants[1] != 0;

				// loop over the items and find out if the release was over one
                for (int i = this.items.size() - constants[1]; i >= 0; i--) {
                    if (Game.pointerInside(this.itemOffsets[i] + this.offsetX, this.offsetY
                            + i / this.columns * this.itemStride, this.itemSize, this.itemSize)) {
						// if the release is over the item that was selected
                        if (i == this.selectedIndex) {
							// fire the on-click event
                            this.resetSelection();
                            // onCommand reaches the item action only when constants[1] equals 1,
                            // which is its activate index.
                            this.onCommand(constants[1], constants[16]);
                        }
                        break;
                    }
                }
				// consume the release
                Game.pointerReleased = constants[0] != 0;
            }
        }

        // Keyboard navigation
        if (Game.isKeyDown(constants[4])) {
            this.selectedIndex -= constants[1];
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - constants[1];
            }
        } else if (Game.isKeyDown(constants[7])) {
            this.selectedIndex += constants[1];
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = constants[0];
            }
        } else if (Game.isKeyDown(constants[6])) {
            // Moving up from the first row jumps to the same column in the last row when that cell
            // exists. With 7 items and 3 columns, index 0 gives -3 + 6 + 3 = 6, which is selected.
            // Index 1 gives 7, which is out of range, so the selection stays.
            int next = this.selectedIndex - this.columns;
            if (next < 0) {
                next += this.items.size() / this.columns * this.columns + this.columns;
                if (next < this.items.size()) {
                    this.selectedIndex = next;
                }
            } else {
                this.selectedIndex = next;
            }
        } else if (Game.isKeyDown(constants[10])) {
            // Moving down past the end wraps to the same column in the first row. With 7 items and
            // 3 columns, index 5 gives 8, and 8 % 3 = 2.
            this.selectedIndex += this.columns;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex %= this.columns;
            }
        }
        super.update();
    }

    /**
     * Dispatches a list item's kind, with value as its argument. Kinds that are not listed, such
     * as 14, do nothing. Kinds 16 and 18 act only when the event's kind matches and otherwise
     * leave the switch without effect.
     */
    @Override
    public void onListCommand(int command, int value) {
		switch (command) {
			case 1:
				GameWorldScreen.getInstance().showQuickMenu();
				return;

			// Fills a byte array of length constants[3] at positions taken from other constants,
			// leaving unset positions at 0. Each entry becomes a SpritePairItem that holds the
			// array and its own index.
			case 2: {
				byte[] vect1 = new byte[constants[3]];
				vect1[constants[0]] = (byte) constants[4];
				vect1[constants[1]] = (byte) constants[5];
				vect1[constants[6]] = (byte) constants[7];
				vect1[constants[8]] = (byte) constants[9];
				vect1[constants[4]] = (byte) constants[10];
				vect1[constants[5]] = (byte) constants[3];
				vect1[constants[7]] = (byte) constants[11];
				vect1[constants[9]] = (byte) constants[12];
				vect1[constants[10]] = (byte) constants[13];

				Vector menuItems = new Vector();
				for (int index = constants[0]; index < vect1.length; index++) {
					menuItems.addElement(new SpritePairItem(this, "", constants[14], index, vect1, index));
				}

				this.currentMenu = null;
				this.setItems(menuItems);
				return;
			}

			case 3:
				this.loadMenuItems();
				return;

			case 4:
				GameWorldScreen.pendingAction = constants[1] != 0;
				PacketSender.getInstance().sendInt(GameMidlet.player.id);
				return;

			case 5:
				ItemListScreen3.getInstance().reset(constants[0] != 0);
				return;

			case 6:
				this.musicEnabled = constants[0] != 0;
				ProtocolSender.getInstance().sendSlotSelect(GameMidlet.player.id);
				return;

			case 7:
				GameWorldScreen.getInstance();
				GameWorldScreen.sendRequest(GameWorldScreen.hoveredUnit);
				return;

			case 8:
				ProtocolSender.getInstance().sendCount(constants[15]);
				Game.showWaiting();
				return;

			case 9:
				GameWorldScreen.getInstance().openChatWithTarget();
				return;

			case 10:
				GameWorldScreen.getInstance();
				GameWorldScreen.inviteTarget();
				return;

			case 11:
				GameWorldScreen.pendingAction = constants[1] != 0;
				GameWorldScreen.getInstance();
				GameWorldScreen.instance.inspectTarget();
				return;

			case 12:
				GameWorldScreen.getInstance().showBagMenu();
				return;

			case 13:
				GameWorldScreen.getInstance();
				GameWorldScreen.sendDuelRequest();
				return;

			case 15:
				GameWorldScreen.getInstance().showProfile(GameMidlet.player);
				return;

			case 16: {
				// value indexes pendingEvents, so it must be within the vector's current size or
				// elementAt throws. The target id falls back to constants[16] when no unit is
				// hovered.
				Counter pendingCounter = (Counter) GameWorldScreen.pendingEvents.elementAt(value);
				if (pendingCounter.kind == constants[1]) {
					ProtocolSender.getInstance().sendCoordinates(pendingCounter.speed,
							GameWorldScreen.hoveredUnit != null ? GameWorldScreen.hoveredUnit.id : constants[16]);
					return;
				}
				break;
			}

			case 17:
				ProtocolSender.getInstance().sendStatus(value);
				return;

			case 18: {
				Counter event = (Counter) GameWorldScreen.pendingEvents.elementAt(value);
				if (event.kind == 0) {
					ProtocolSender.getInstance().sendCoordinates(event.speed,
							GameWorldScreen.hoveredUnit != null ? GameWorldScreen.hoveredUnit.id : constants[16]);
					return;
				}
				break;
			}

			case 19: {
				// Builds the same table as kind 2, where value is the index of the chosen cell.
				// Value 0 focuses constants[4] directly, and any other value must be below
				// constants[3].
				byte[] commands = new byte[constants[3]];
				commands[constants[0]] = (byte) constants[4];
				commands[constants[1]] = (byte) constants[5];
				commands[constants[6]] = (byte) constants[7];
				commands[constants[8]] = (byte) constants[9];
				commands[constants[4]] = (byte) constants[10];
				commands[constants[5]] = (byte) constants[3];
				commands[constants[7]] = (byte) constants[11];
				commands[constants[9]] = (byte) constants[12];
				commands[constants[10]] = (byte) constants[13];

				if (value == 0) {
					GameWorldScreen.getInstance();
					GameWorldScreen.focusUnit(constants[4]);
					return;
				}
				GameWorldScreen.getInstance();
				GameWorldScreen.focusUnit(commands[value]);
				return;
			}

			case 20: {
				// Uses the same early-out guards as loadMainItems, then shows a four-item list
				// unless the tabbed Behavior screen is on top.
				if (GameMidlet.player.state2 != 0 && GameMidlet.player.state2 != constants[17] || SlidingSprite.active) {
					return;
				}
				if (WorldMap.targetEntity != null && WorldMap.targetEntity.alpha == constants[5]) {
					PacketSender.getInstance().sendCommandId(((FlyingItem) WorldMap.targetEntity).delay);
					return;
				}
				Vector listItems = new Vector();
				MenuItem subMenuItem = createLabel(StringTable.mapLabel, constants[4], constants[18]);
				MenuItem menuSurrender = createLabel(StringTable.exitLabel, constants[7], constants[19]);
				MenuItem settingsItem = createLabel(StringTable.optionsLabel, constants[20], constants[19]);
				MenuItem activateItem = createLabel(StringTable.clearedLabel, constants[21], constants[18]);
				listItems.addElement(subMenuItem);
				listItems.addElement(activateItem);
				listItems.addElement(settingsItem);
				listItems.addElement(menuSurrender);
				if (Game.currentScreen != Behavior.getInstance()) {
					getInstance().setItems(listItems);
				}
				return;
			}

			// Unlike kind 6, this sets musicEnabled from constants[1] after sending the slot
			// selection.
			case 21:
				ProtocolSender.getInstance().sendSlotSelect(GameMidlet.player.id);
				this.musicEnabled = constants[1] != 0;
				break;

			default:
				return;
		}
    }

    /** Initialize constants. */
    private static void initConstants() {
        // Packs four characters into each int, with the first character in the high byte, so
        // characters 0, 0, 1, 2 give 258. Each character has to fit in 8 bits or it overlaps the
        // neighbouring byte, and characters left over after the last full group of four are
        // ignored.
        final String name = encodedConstants;
        final int len = name.length() / 4;
        constants = new int[len];
        for (int i = 0; i < len; i++) {
            constants[i] = ((name.charAt(i * 4) << 24) | (name.charAt(i * 4 + 1) << 16)
                    | (name.charAt(i * 4 + 2) << 8) | (name.charAt(i * 4 + 3)));
        }
    }

    /** Initialize encoded strings. */
    private static void initEncodedStrings() {
        // Must run before initConstants, which reads this string.
        encodedConstants = decodeBytes(new byte[] {});
    }

    @Override
    public void onShow() {
        if (Game.viewMode == 0) {
            this.backScreen = new MenuItem(StringTable.titleLabel, constants[0]);
        } else {
            this.selecting = constants[1] != 0;
        }
        this.backButton = new MenuItem(StringTable.backLabel, constants[1]);
    }

    /**
     * Decodes an encoded byte array and verifies its trailing checksum.
     * 
     * @param data
     *            the encoded data followed by a two-byte checksum
     * @return the decoded string, or an empty string if the checksum fails
     */
    private static String decodeBytes(byte[] data) {
        final int length = data.length - 2;
        byte[] dec = new byte[length];
        byte[] key = new byte[] {};
        for (int i = 0; i < length; i++) {
            // Each byte is XORed with (i * 13) & 0xff and with one key byte, then a second key
            // byte is subtracted, with both key bytes picked by position.
            dec[i] = (byte)(((data[i] & 0xff) ^ ((i * 13) & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff));
        }
        int sum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling checksum, sum * 31 + byte, kept to 16 bits; decoded bytes 1 and 2 give 1 and
            // then 33. It is compared with the last two input bytes read high byte first.
            sum = (sum * 31 + ((dec[i]) & 0xff)) & 0xffff;
        }
        int expected = ((data[length] & 0xff) << 8) | (data[length + 1] & 0xff);
        if (sum != expected) {
            return "";
        }
        try {
            return new String(dec, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unless this menu is current, configures the Behavior tab screen with two tabs: the player's
     * equipment list and the trade items list. Each tab gets its own item command, and the tab
     * screen is shown if it is not already on top.
     */
    public static void setupMenus() {
        final Actor3 followCursor = GameMidlet.player;
        if (Game.currentScreen != instance) {
            Behavior.getInstance().wrapEnabled = constants[1] != 0;
            Behavior tabs = Behavior.getInstance();
            String[] titles = new String[constants[6]];
            titles[constants[0]] = StringTable.optionsLabel;
            titles[constants[1]] = StringTable.inventoryTitle;
            Vector[] lists = new Vector[constants[6]];
            lists[constants[0]] = GameWorldScreen.getInstance().buildEquipList(followCursor, constants[0]);
            lists[constants[1]] = GameWorldScreen.getInstance().buildItemList(GameMidlet.tradeItems,
                    followCursor.id, constants[1]);
            tabs.setTabs(titles, lists, null);
            Behavior.getInstance().setCommand(
                    GameWorldScreen.getInstance().createItemCommand(followCursor.items, constants[0], constants[0], constants[0] != 0), constants[0]);
            Behavior.getInstance().setCommand(
                    GameWorldScreen.getInstance().createItemCommand(GameMidlet.tradeItems, constants[1], constants[0], constants[1] != 0), constants[1]);
            if (Game.currentScreen != Behavior.getInstance()) {
                Behavior.getInstance().show();
            }
        }
    }

    static {
        // The call order matters, because initConstants decodes the string this first call
        // produces, and every constructor and method reads constants.
        initEncodedStrings();
        initConstants();
    }
}

/*
 * Lets the player assemble a look from catalogue parts and then send it off. show() empties the
 * player's part list and calls rebuildLists(), which sorts every eligible TileMapLayer in
 * ItemStore into three buckets keyed by its offsetX. It then seeds the player with one random
 * entry from each bucket plus two fixed parts. navigate() either flips the phase, which rebuilds
 * the buckets, or moves a single selectedIndex that updateSlots() applies to every bucket at once.
 * Class initialisation must decode packedText before filling intTable, since every constant read
 * here comes from that table.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

// Screen that builds the player's look from item lists filtered by the current variant.
public final class PlayScreen extends GameScreen3 {
    /**
     * Bucket of parts whose offsetX equals intTable[7]; the second and third buckets use
     * intTable[8] and intTable[9], and parts matching none of them are left out.
     */
    private Vector itemsFirst;
    private Vector itemsSecond;
    private Vector itemsThird;
    /**
     * Variant filter, copied to the player's variant; navigate() toggles it between intTable[0]
     * and intTable[5].
     */
    private byte phase;
    /**
     * One index shared by all three buckets, so a bucket shorter than it keeps the player's
     * current part.
     */
    private int selectedIndex;
    private static PlayScreen instance;
    public int cursor;
    private int tickCounter;
    public int offsetX;
    public int offsetY;

    public PlayScreen() {
        // The static block runs before any constructor, so intTable is already filled here.
        this.phase = (byte)intTable[0];
        this.cursor = intTable[1];
        this.tickCounter = intTable[1];
    }

    public static void finish(boolean proceed) {
        Game.closePopup();
        if (proceed) {
            MainMenus.openMain();
            return;
        }
        Game.showMessage(StringTable.cancelNotice);
    }

    public final void setCursor(int newCursor) {
        this.cursor = newCursor;
        // Negatives become intTable[0] and anything above intTable[0] becomes intTable[1], so
        // intTable[0] is the upper bound of the cursor.
        if (this.cursor < 0) {
            this.cursor = intTable[0];
        }

        if (this.cursor > intTable[0]) {
            this.cursor = intTable[1];
        }

    }

    @Override
    public final void paint(Graphics graphics) {
        Game.world.renderWorld(graphics);
        Game.world.paintEntities(graphics);
        Game.painter.drawStatus(graphics);
        ListPanel.getInstance().paintPanel(graphics);
        // The translation is not undone, so both drawCell and super.paint draw relative to the
        // list panel's origin.
        graphics.translate(ListPanel.getInstance().x, ListPanel.getInstance().y);
        Game.painter.drawCell(graphics, this.cursor, this.phase, this.offsetX, this.offsetY);
        super.paint(graphics);
    }

    @Override
    public final void onHide() {
        // Positive offsets step toward zero by intTable[0] per call; if the step is larger than
        // the remainder, the value ends below zero and then stays put.
        if (this.offsetX > 0) {
            this.offsetX -= intTable[0];
        }

        if (this.offsetY > 0) {
            this.offsetY -= intTable[0];
        }

        this.tickCounter += intTable[0];
        // Once the counter passes intTable[7] it restarts, and nextInt(intTable[10]) gives 0 with
        // a chance of 1 in intTable[10], the only case that picks face intTable[0]; the roll is
        // ignored while the player's state equals intTable[9].
        if (this.tickCounter > intTable[7]) {
            this.tickCounter = intTable[1];
            int roll = MathUtil.random.nextInt(intTable[10]);
            if (((Sprite) GameMidlet.player).state != intTable[9]) {
                if (roll == 0) {
                    GameMidlet.player.setFace((byte)intTable[0]);
                } else {
                    GameMidlet.player.setFace((byte)intTable[1]);
                }
            }
        }

        GameMidlet.player.advance();
    }

    public final void navigate(int delta) {
        this.selectedIndex += delta;
        if (this.selectedIndex < 0) {
            this.selectedIndex = intTable[0];
        }

        // Same bound rule as setCursor: below zero gives intTable[0], above intTable[0] gives
        // intTable[1].
        if (this.selectedIndex > intTable[0]) {
            this.selectedIndex = intTable[1];
        }

        // Cursor 0 flips the phase and rebuilds, and rebuildLists() resets selectedIndex, so the
        // delta just added is dropped on this path.
        if (this.cursor == 0) {
            if (this.phase == intTable[0]) {
                this.phase = (byte)intTable[5];
            } else {
                this.phase = (byte)intTable[0];
            }

            this.rebuildLists();
        } else {
            this.updateSlots();
        }
    }

    public static PlayScreen getInstance() {
        if (instance == null) {
            instance = new PlayScreen();
        }

        return instance;
    }

    private static void openMainScreen() {
        // The waiting flag and text are set before the send call, so the wait screen is already up
        // when sendInventory() runs.
        Game.waiting = intTable[0] != 0;
        Game.showWaiting(StringTable.playTitle + suffixText);
        ProtocolSender.getInstance().sendInventory();
    }

    @Override
    public final void onKeyReleased(int code) {
        switch(code) {
            case 0: openMainScreen(); break;
            case 1: openMainScreen(); break;
        }

    }

    @Override
    public final void onCommand(int code, int arg) {
        switch(code) {
            case 0: {
                Vector options = new Vector();
                // Both menu items report back to this screen, the yes item carrying intTable[1]
                // and the no item intTable[0].
                options.addElement(new MenuItem(StringTable.yesLabel, intTable[1], this));
                options.addElement(new MenuItem(StringTable.noLabel, intTable[0], this));
                Game.showMenu(StringTable.confirmQuestion, options);
            }
        }

    }

    @Override
    public final void update() {
        Game.painter.reset();
        super.update();
    }

    private void updateSlots() {
        // Starts at index intTable[1]. Each part's bucket is decided by its ItemStore entry
        // fetched before any reassignment, and the part then takes the state of that bucket's
        // entry at selectedIndex; an empty bucket or an index past its end leaves the part as it
        // was.
        for(int index = intTable[1]; index < GameMidlet.player.items.size(); ++index) {
            ItemData part = (ItemData) GameMidlet.player.items.elementAt(index);
            TileMapLayer item = (TileMapLayer) ItemStore.getItem(part.priority);
            if (item.offsetX == intTable[7] && itemsFirst.size() != 0 && this.selectedIndex < itemsFirst.size()) {
                part.priority = ((TileMapLayer)itemsFirst.elementAt(this.selectedIndex)).state;
            }

            if (item.offsetX == intTable[8] && itemsSecond.size() != 0 && this.selectedIndex < itemsSecond.size()) {
                part.priority = ((TileMapLayer)itemsSecond.elementAt(this.selectedIndex)).state;
            }

            if (item.offsetX == intTable[9] && itemsThird.size() != 0 && this.selectedIndex < itemsThird.size()) {
                part.priority = ((TileMapLayer)itemsThird.elementAt(this.selectedIndex)).state;
            }
        }

        // Priorities may have changed above, so the list is re-sorted.
        GameMidlet.player.sortItems();
    }

    private void rebuildLists() {
        GameMidlet.player.variant = this.phase;
        // The old vectors are emptied before being replaced, so any holder of the previous buckets
        // sees them empty; the null check covers the first call.
        if (this.itemsFirst != null) {
            this.itemsFirst.removeAllElements();
            this.itemsSecond.removeAllElements();
            this.itemsThird.removeAllElements();
        }

        this.itemsFirst = new Vector();
        this.itemsSecond = new Vector();
        this.itemsThird = new Vector();
        TileMapLayer item;

        for(int index = intTable[1]; index < ItemStore.items.length; ++index) {
            // A part qualifies when its mode equals the phase or is 0 and its flags are 0; for
            // example with phase 2, parts of mode 0 or 2 qualify and mode 1 does not.
            if (ItemStore.items[index] instanceof TileMapLayer && (item = (TileMapLayer)ItemStore.items[index]) != null && (item.mode == this.phase || item.mode == 0) && item.flags == 0) {
                if (item.offsetX == intTable[7]) {
                    itemsFirst.addElement(item);
                } else if (item.offsetX == intTable[8]) {
                    itemsSecond.addElement(item);
                } else if (item.offsetX == intTable[9]) {
                    itemsThird.addElement(item);
                }
            }
        }

        // updateSlots() then uses this reset index, so each player part that falls in a bucket
        // takes that bucket's entry at intTable[1].
        this.selectedIndex = intTable[1];
        this.updateSlots();
        if (((Sprite) GameMidlet.player).state != intTable[9]) {
            GameMidlet.player.setFace((byte)intTable[0]);
        }

        GameMidlet.player.sortItems();
    }

    @Override
    public final void show() {
        ((Sprite) GameMidlet.player).previousState = (byte)intTable[1];
        // With a fresh empty part list, the updateSlots() pass inside rebuildLists() below has
        // nothing to walk.
        GameMidlet.player.items = new Vector();
        this.rebuildLists();
        this.nextScreen = new MenuItem(StringTable.playCommand, intTable[1]);
        ItemData part = new ItemData();
        // nextInt needs a positive bound, so each of the three buckets must be non-empty here.
        // Parts are added in the order third bucket, second bucket, fixed intTable[2], first
        // bucket, fixed intTable[1], and sortItems() then sets the final order.
        TileMapLayer item = (TileMapLayer)itemsThird.elementAt(MathUtil.random.nextInt(itemsThird.size()));
        part.priority = item.state;
        GameMidlet.player.addItem(part);
        part = new ItemData();
        item = (TileMapLayer)itemsSecond.elementAt(MathUtil.random.nextInt(itemsSecond.size()));
        part.priority = item.state;
        GameMidlet.player.addItem(part);
        part = new ItemData();
        part.priority = (short)intTable[2];
        GameMidlet.player.addItem(part);
        part = new ItemData();
        item = (TileMapLayer)itemsFirst.elementAt(MathUtil.random.nextInt(itemsFirst.size()));
        part.priority = item.state;
        GameMidlet.player.addItem(part);
        GameMidlet.player.addItem(new ItemData((short)intTable[1]));
        GameMidlet.player.sortItems();
        // Panel width is intTable[3] cells; the height gains intTable[6] only when the cell size
        // equals intTable[5].
        ListPanel.getInstance().setup(StringTable.playTitle, intTable[3] * ScreenBase.cellSize, intTable[4] + (ScreenBase.cellSize == intTable[5] ? intTable[6] : intTable[1]), intTable[0]);
        super.show();
    }

    private static String packedText;
    private static int[] intTable;
    private static String suffixText;

    private static int opaqueGuard;

    static {
        initPackedText();
        initIntTable();
    }

    private static void initPackedText() {
        suffixText = decodeString(new byte[] {0, -21, -58, -78, 110});
        packedText = decodeString(new byte[] {86, -103, -8, -71, -67, -27, -29, -85, 46, 97, -32, 58, -39, 88, 78, 61,
                56, 73, 8, 110, 79, -37, -77, -37, 126, 83, 48, -42, 41, 0, 126, -81, -10, 79, 88, 94, 93, 81, 67, 11,
                78, 59, 64, -90, 121, -65, -74, 38});
    }

    // Packs four chars of packedText into each int.
    private static void initIntTable() {
        String packed = packedText;
        // Integer division drops one to three trailing chars; for example, 10 decoded chars fill
        // two ints and ignore the last two.
        intTable = new int[packed.length() / 4];
        for (int i = 0; i < intTable.length; ++i) {
            intTable[i] = ((packed.charAt(i * 4) << 24) | (packed.charAt(i * 4 + 1) << 16) | (packed.charAt(i * 4 + 2) << 8) | packed.charAt(i * 4 + 3));
        }
    }

    private static String decodeString(byte[] payload) {
        // Always false; never runs.
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        byte[] key = new byte[] {};
        // The last two bytes form a big-endian 16-bit check value, and the bytes before them are
        // the encoded text.
        int len = payload.length - 2;
        byte[] data = new byte[len];
        for (int idx = 0; idx < len; ++idx) {
            int encKey = key[(idx * 7 + 3) & 15] & 0xFF;
            int encoded = payload[idx] & 0xFF;
            // Each byte is XORed with the low byte of idx*13 and with one key byte, then has
            // another key byte subtracted, keeping only the low 8 bits.
            encoded ^= (idx * 13) & 0xFF;
            encoded ^= encKey;
            encoded -= (key[idx & 15] & 0xFF);
            data[idx] = (byte) (encoded & 0xFF);
        }
        int check = 0;
        for (int idx = 0; idx < len; ++idx) {
            // Rolling hash over the decoded bytes, kept to 16 bits; for bytes 1 and 2 it gives 1
            // and then 1*31+2 = 33.
            check = (check * 31 + (data[idx] & 0xFF)) & 0xFFFF;
        }
        int expected = ((payload[len] & 0xFF) << 8) | (payload[len + 1] & 0xFF);
        // A check mismatch or a failed UTF-8 conversion returns the empty string instead of
        // throwing.
        if (check != expected) return "";
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

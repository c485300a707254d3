/*
 * Lays out and drives a framed, titled panel that stacks text-input fields vertically, each with
 * label text from a per-row cell table drawn to its left. Layout and key constants come from the
 * static config array, which is decoded from packed text when the class loads. load, or open which
 * builds a table for it, must run before paint, update or key handling, because it assigns the
 * fields, cells and geometry they read. Two keys move a wrapping selection, refreshSelection
 * refocuses the chosen field and exposes its item as pauseScreen, and key presses reach only
 * focused fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen2 extends BaseScreen {
    public static ItemListScreen2 instance;
    private TextInputField[] items;
    private String[][] cells;
    private String title;
    private int selected;
    private int originX;
    private int originY;
    private int width;
    private int titleWidth;
    private int viewHeight;
    private static int[] config;
    private static int opaque;
    private static String encodedText;
    static {
        // initText must run first, because initConfig unpacks the string it stores.
        initText();
        initConfig();
    }

    public ItemListScreen2() {
        // The panel width is fixed per instance from config and cellSize, and originX divides the
        // spare screen width by config[2]. originY waits for load, which knows the row count.
        this.width = config[0] + ScreenBase.cellSize * config[1];
        this.originX = (Game.screenWidth - this.width) / config[2];
    }

    private static void initText() {
        if (opaque != opaque) {
            int value = opaque;
        }
        byte[] data = new byte[] {
        };
        // On a checksum mismatch encodedText becomes empty, which leaves config as a zero-length
        // array.
        encodedText = decodeText(data);
    }

    private static void initConfig() {
        if (opaque != opaque) {
            int value = opaque;
        }
        String text = encodedText;
        // Integer division drops trailing chars that do not fill a group of four, so ten chars
        // yield two values.
        int count = text.length() / 4;
        config = new int[count];
        // Each value is packed into four chars, most significant first.
        for (int index = 0; index < count; index++) {
            config[index] = text.charAt(index * 4) << 24 | text.charAt(index * 4 + 1) << 16 | text.charAt(index * 4 + 2) << 8 | text.charAt(index * 4 + 3);
        }
    }

    private static String decodeText(byte[] data) {
        if (opaque != opaque) {
            int value = opaque;
        }
        byte[] key = {};
        int length = data.length - 2;
        byte[] plain = new byte[length];
        for (int index = 0; index < length; index++) {
            // Each byte is XORed with the low byte of index * 13 and with one key byte, then has a
            // second key byte subtracted modulo 256. At index 2 this mixes in 26 and key[17 & 15],
            // then subtracts key[2].
            plain[index] = (byte) ((data[index] & 0xFF ^ (index * 13 & 0xFF) ^ key[index * 7 + 3 & 15] & 0xFF) - (key[index & 15] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int index = 0; index < length; index++) {
            // The checksum is a rolling 16-bit hash with multiplier 31. Decoded bytes 65 then 66
            // give 65, then (65 * 31 + 66) & 0xFFFF = 2081.
            checksum = checksum * 31 + (plain[index] & 255) & 0xFFFF;
        }
        // The last two bytes carry the checksum of the decoded text.
        int expected = (data[length] & 0xFF) << 8 | data[length + 1] & 0xFF;
        if (checksum != expected) {
            return "";
        }
        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static ItemListScreen2 getInstance() {
        if (opaque != opaque) {
            int value = opaque;
        }
        if (instance == null) {
            instance = new ItemListScreen2();
        }
        return instance;
    }

    @Override
    public final void paint(Graphics graphics) {
        if (opaque != opaque) {
            int value = opaque;
        }
        Game.drawBackground(graphics);
        Game.painter.drawElement(graphics, this.originX, this.originY, this.viewHeight, this.width, config[3], config[3], Skin.getInstance().frameColor, this.titleWidth, Skin.titleHeight, config[4], config[4], Skin.getInstance().titleColor, Skin.getInstance().titleBackground, this.title);
        for (int index = config[3]; index < this.items.length; index++) {
            graphics.setClip(this.originX + config[10] * ScreenBase.padding, this.originY, this.width - config[9] * ScreenBase.padding, this.viewHeight);
            int textX;
            // The label ends config[11] left of its field, but if that start lies right of the
            // panel's inner left edge plus config[11], it is pulled back to that edge. For
            // example, a field at 120 with a 40-wide label and an inner edge of 20 gives min(120 -
            // 40 - config[11], 20 + config[11]).
            if ((textX = this.items[index].originX - Game.font.stringWidth(this.cells[index][config[3]]) - config[11]) > this.originX + config[10] * ScreenBase.padding + config[11]) {
                textX = this.originX + config[10] * ScreenBase.padding + config[11];
            }
            int lineCount = config[2];
            if (this.cells[index][config[4]].equals("")) {
                lineCount = config[4];
            }
            for (int line = config[3]; line < lineCount; line++) {
                // The block of lines is centred on the field. It starts at the field height /
                // config[2] less the block height / config[2], then steps down one lineHeight per
                // line.
                Game.font.drawText(graphics, this.cells[index][line], textX, this.items[index].originY + this.items[index].viewHeight / config[2] - ScreenBase.lineHeight * lineCount / config[2] + ScreenBase.lineHeight * line, config[3]);
            }
            this.items[index].paint(graphics);
        }
        // Base-screen drawing runs last, so it sits on top of the form.
        super.paint(graphics);
    }

    public final void load(TextInputField[] widgets, String text, String[][] table, MenuItem key) {
        if (opaque != opaque) {
            int value = opaque;
        }
        super.backScreen = new MenuItem(StringTable.keyLabel, config[3]);
        this.nextScreen = key;
        this.title = text;
        this.items = widgets;
        this.cells = table;
        // Each row is sized from the height of widgets[config[3]], shifted left by config[4], so
        // widgets must have an entry at that index. Title, spacing, one label line and config[5]
        // cells are added on top.
        this.viewHeight = Skin.titleHeight + ScreenBase.spacing + ScreenBase.lineHeight + (widgets[config[3]].viewHeight << config[4]) * widgets.length + ScreenBase.cellSize * config[5];
        this.originY = (Game.screenHeight - Game.barHeight - this.viewHeight) / config[2];
        for (int index = config[3]; index < this.items.length; index++) {
            // Every field gets the same width, and the width of the single label
            // table[config[3]][config[3]] sets the label column for all rows.
            this.items[index].viewWidth = this.width - config[6] * (ScreenBase.cellSize + config[4]) - Game.font.stringWidth(table[config[3]][config[3]]);
            this.items[index].originX = this.originX + this.width - this.items[index].viewWidth - config[7] * (ScreenBase.cellSize + config[4]);
            // The shift binds after the multiply, so index times row height is shifted as a whole,
            // matching the row step used in viewHeight.
            this.items[index].originY = this.originY + Skin.titleHeight + ScreenBase.spacing + ScreenBase.lineHeight + (this.items[config[3]].viewHeight * index << config[4]);
        }
        this.titleWidth = Game.font.stringWidth(text) + config[8] * ScreenBase.padding;
        if (this.titleWidth < config[6] + config[8] * ScreenBase.padding) {
            this.titleWidth = config[6] + config[8] * ScreenBase.padding;
        }
        this.selected = config[3];
        this.refreshSelection();
    }

    @Override
    public final void update() {
        if (opaque != opaque) {
            int value = opaque;
        }
        for (int index = config[3]; index < this.items.length; index++) {
            this.items[index].tick();
        }
        int changed = config[3];
        // This key steps back. Moving before 0 wraps to items.length - config[4], and the other
        // key wraps forward to config[3].
        if (Game.isKeyPressed(config[2])) {
            this.selected -= config[4];
            if (this.selected < 0) {
                this.selected = this.items.length - config[4];
            }
            changed = config[4];
        } else if (Game.isKeyPressed(config[9])) {
            this.selected += config[4];
            if (this.selected > this.items.length - config[4]) {
                this.selected = config[3];
            }
            changed = config[4];
        }
        if (changed != 0) {
            this.refreshSelection();
        }
        super.update();
    }

    private void refreshSelection() {
        if (opaque != opaque) {
            int value = opaque;
        }
        for (int index = config[3]; index < this.items.length; index++) {
            // Every field first gets config[3] != 0, then only the selected one gets config[4] !=
            // 0, so the selection's flag is written last.
            this.items[index].setFocus(config[3] != 0);
        }
        this.items[this.selected].setFocus(config[4] != 0);
        pauseScreen = this.items[this.selected].getItem();
    }

    /** Opens the form with one hint line beside the first field instead of a label per field. */
    public final void open(TextInputField[] fields, String title, String hint, MenuItem key) {
        String[][] table = new String[fields.length][2];
        for (int index = 0; index < fields.length; index++) {
            // Only row 0 carries the hint. The other cells are empty strings rather than null,
            // because paint measures them and calls equals on them.
            table[index][0] = index == 0 ? hint : "";
            table[index][1] = "";
        }
        load(fields, title, table, key);
    }

    /** Selects the given field if this form holds it. */
    public final void select(TextInputField field) {
        // A null items array (before any load) or an absent field leaves the selection unchanged.
        // Matching is by reference, and with no break a field listed twice ends on its last
        // position.
        for (int index = 0; this.items != null && index < this.items.length; index++) {
            if (this.items[index] == field) {
                this.selected = index;
                this.refreshSelection();
            }
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        if (opaque != opaque) {
            int value = opaque;
        }
        for (int index = config[3]; index < this.items.length; index++) {
            if (this.items[index].isFocused()) {
                this.items[index].handleKeyPress(keyCode);
            }
        }
        super.onKeyPressed(keyCode);
    }

    @Override
    public final void onCommand(int action, int argument) {
        if (opaque != opaque) {
            int value = opaque;
        }
        switch(action) {
        // Action 0 only clears the popup and stops. Any other action goes to Game.currentScreen
        // with its argument unchanged.
        case 0:
            Game.popup = null;
            return;
        default:
            Game.currentScreen.onCommand(action, argument);
        }
    }
}

/*
 * Modal scrolling list popup that shows a message, a title with an icon, and a bordered list of
 * MenuItem rows. setItems installs the rows and makes this the active Game.popup. update reads
 * keys and pointer drags, sets the selection, and sets targetScroll and scrollVelocity. onHide
 * then turns velocity and target into scrollOffset each call, and paint draws rows shifted by
 * scrollOffset. Every size, colour and key code comes from the constants table, so the static
 * block must finish before any instance exists.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableList extends BaseScene
{
    private String[] messageLines;
    private Vector items = new Vector();
    private int dragStartScroll = ScrollableList.constants[0];
    private int listWidth;
    private int scrollRemainder;
    private int listHeight;
    private static String borderImageName;
    private int flingStartY;
    /**
     * Read-only table unpacked from packedConstants, indexed throughout for cell counts, divisors,
     * colours, key codes and tile indices.
     */
    private static int[] constants;
    private int panelHeight;
    private static String packedConstants;
    private long flingStartTime;
    private long dragStartTime;
    private int lastPointerY;
    /**
     * Shared instance created lazily by getInstance.
     */
    private static ScrollableList instance;
    private int listX;
    private int listY;
    /**
     * Position the view is heading for; scrollOffset is the position actually drawn, and onHide
     * moves it toward this value.
     */
    private int targetScroll;
    private int selectedIndex;
    private int activateDelay;
    private int panelX;
    /**
     * Fling speed set on pointer release, decayed in onHide; zero means no fling is running.
     */
    private int scrollVelocity;
    private int scrollOffset;
    private long frameCount;
    private int panelWidth;
    private int panelY;
    /**
     * Fixed-point easing step; scrollRemainder keeps the fractional part between calls so slow
     * approaches still advance.
     */
    private int scrollDelta;
    public static TileSheet borderTiles;
    private String title;
    /**
     * Set when a touch lands while a fling runs, so that touch stops the list without choosing a
     * row.
     */
    private boolean touchStoppedScroll;
    private boolean dragging = ScrollableList.constants[0] != 0;
    private boolean[] selectionFlags;
    private int iconIndex;
    private int maxScroll;
    private int rowHeight;

    static {
        initStrings();
        initConstants();
        try {
            borderTiles = new TileSheet(Image.createImage(StringTable.getEntry() + borderImageName), constants[9] * ScreenBase.cellSize, constants[9] * ScreenBase.cellSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ScrollableList() {
        this.touchStoppedScroll = constants[0] != 0;
        this.panelWidth = constants[1] * ScreenBase.cellSize;
        this.panelHeight = constants[2] * ScreenBase.cellSize;
        this.panelX = (Game.screenWidth - this.panelWidth) / constants[3];
        this.panelY = (Game.screenHeight - this.panelHeight) / constants[3];
        this.listY = constants[4] * ScreenBase.cellSize;
        this.listWidth = constants[5] * ScreenBase.cellSize;
        // Measured from the panel's left edge, so the list sits against the panel's right side,
        // inset by constants[6] cells.
        this.listX = this.panelWidth - this.listWidth - constants[6] * ScreenBase.cellSize;
        this.rowHeight = constants[7] * ScreenBase.cellSize;
        // Room for constants[8] rows plus a border margin of constants[9] cells.
        this.listHeight = this.rowHeight * constants[8] + constants[9] * ScreenBase.cellSize;
        this.backScreen = new MenuItem(StringTable.select, constants[0], this);
        this.nextScreen = new MenuItem(StringTable.closeIcon, constants[10], this);
    }
    
    /**
     * When the selected row's flag is false, the popup is closed before the item runs; otherwise
     * the popup stays and input is reset. selectionFlags must have an entry for selectedIndex.
     */
    private void activateSelected() {
        if (!this.selectionFlags[this.selectedIndex]) {
            Game.popup = null;
        }
        else {
            Game.resetInput();
        }
        ((MenuItem) this.items.elementAt(this.selectedIndex)).execute();
    }
    
    /**
     * Replaces the rows without resetting selectedIndex or scroll position, then shows this popup.
     */
    public final void setItems(final Vector items, final int iconIndex, final String title, final String message, final boolean[] selectionFlags) {
        this.items = items;
        this.selectionFlags = selectionFlags;
        this.iconIndex = iconIndex;
        // Total row height minus the visible list area, clamped to 0 below. For example, 10 rows
        // of 20 pixels with a visible area of 100 give a maxScroll of 100.
        this.maxScroll = items.size() * this.rowHeight - (this.listHeight - constants[9] * ScreenBase.cellSize);
        if (this.maxScroll < 0) {
            this.maxScroll = constants[0];
        }
        this.title = title;
        // Wraps the message to the panel width less a margin; paint draws these lines.
        this.messageLines = Game.textWrapper.splitLines(message, this.panelWidth - constants[11] * ScreenBase.cellSize);
        Game.popup = this;
    }
    
    @Override
    public final void update() {
        super.update();
        this.frameCount += 1L;
        // Becomes non-zero when a key changed the selection, which triggers the recentring at the
        // end of the method.
        int moved = constants[0];
        if (Game.isKeyDown(constants[3])) {
            this.selectedIndex -= constants[10];
            // Moving up past the first row wraps to the other end of the list.
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.items.size() - constants[10];
            }
            moved = constants[10];
        }
        else if (Game.isKeyDown(constants[15])) {
            this.selectedIndex += constants[10];
            // Moving down past the last row wraps to the start.
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = constants[0];
            }
            moved = constants[10];
        }
        // A press inside the list consumes the press and records the drag start. If a fling was
        // moving, touchStoppedScroll is set so the press only halts it.
        if (Game.pointerHeld) {
            this.lastPointerY = Game.pressY;
            this.touchStoppedScroll = constants[0] != 0;
            if (Game.pointerInside(this.panelX + this.listX, this.panelY + this.listY, this.listWidth, this.listHeight)) {
                if (this.scrollVelocity != 0) {
                    this.touchStoppedScroll = constants[10] != 0;
                }
                Game.pointerHeld = constants[0] != 0;
                this.dragStartScroll = this.targetScroll;
                this.dragStartTime = this.frameCount;
                this.dragging = constants[10] != 0;
            }
        }
        if (this.dragging) {
            // Pointer movement since the previous frame; it is positive when the pointer moves up,
            // which scrolls further down the list.
            final int deltaY = this.lastPointerY - Game.pointerY;
            this.lastPointerY = Game.pointerY;
            final long heldFrames = this.frameCount - this.dragStartTime;
            if (Game.pointerDragged) {
                // Samples the fling start every second frame, so the release speed reflects recent
                // movement.
                if (this.frameCount % 2L == 0L) {
                    this.flingStartY = Game.pointerY;
                    this.flingStartTime = this.frameCount;
                }
                this.scrollVelocity = constants[0];
                // During slow movement the row under the pointer is selected. Example:
                // targetScroll 40, pointerY 130, listTop 110 and rowHeight 20 give (40 + 20 - 110
                // + 110 - 110) → (40 + 130 - 110) / 20 = 3.
                if (Math.abs(deltaY) < constants[13] * ScreenBase.cellSize) {
                    final int listTop = this.panelY + this.listY + constants[13] * ScreenBase.cellSize;
                    final int row;
                    if ((row = (this.targetScroll + Game.pointerY - listTop) / this.rowHeight) >= 0 && row < this.items.size()) {
                        this.selectedIndex = row;
                    }
                }
                // A long total drag sets active, which hides the row highlight in paint.
                if (MathUtil.abs(Game.dragDistanceY()) >= constants[13] * ScreenBase.cellSize) {
                    this.active = constants[10] != 0;
                }
                else if (heldFrames > 3L && heldFrames < 8L) {
                    final int listTop = this.panelY + this.listY + constants[13] * ScreenBase.cellSize;
                    final int row;
                    if ((row = (this.targetScroll + Game.pointerY - listTop) / this.rowHeight) >= 0 && row < this.items.size() && !this.touchStoppedScroll) {
                        this.active = constants[0] != 0;
                    }
                }
                // Past either end, the drag moves by only a fraction of deltaY, so the list
                // resists being pulled out of range.
                if (this.targetScroll < 0 || this.targetScroll > this.maxScroll) {
                    this.targetScroll = this.dragStartScroll + deltaY / constants[3];
                    this.dragStartScroll = this.targetScroll;
                }
                else {
                    this.targetScroll = this.dragStartScroll + deltaY;
                    this.dragStartScroll = this.targetScroll;
                }
                // While dragging, the drawn offset follows the target directly, without easing.
                this.scrollOffset = this.targetScroll;
            }
            if (Game.pointerReleased && Game.pointerInside(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
                this.touchStoppedScroll = constants[0] != 0;
                final int elapsed = (int)(this.frameCount - this.flingStartTime);
                final int distance;
                // A fling starts only for a fast, recent swipe made while the list is strictly
                // inside its range. Integer division happens before the multiply.
                if (MathUtil.abs(distance = this.flingStartY - Game.pointerY) > constants[16] && elapsed < constants[13] && this.targetScroll > 0 && this.targetScroll < this.maxScroll) {
                    this.scrollVelocity = distance / elapsed * constants[13];
                }
                this.flingStartTime = -1L;
                // A tap with little movement: a very short press clears active and delays
                // activation until onHide counts activateDelay down. A longer press activates at
                // once unless active is set.
                if (Math.abs(deltaY) < constants[13] * ScreenBase.cellSize) {
                    if (heldFrames <= 4L) {
                        this.active = constants[0] != 0;
                        this.activateDelay = constants[17];
                    }
                    else if (!this.active) {
                        this.activateSelected();
                    }
                }
                // Ends the drag and consumes the release so later code does not see it again.
                this.dragging = constants[0] != 0;
                Game.pointerReleased = constants[0] != 0;
            }
        }
        else if (Game.pointerReleased && !Game.pointerInside(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
            Game.pointerReleased = constants[0] != 0;
            Game.popup = null;
        }
        if (moved != 0) {
            // Places the selected row near the middle of the list, then clamps to [0, maxScroll].
            // The early return is safe because maxScroll is never negative.
            this.targetScroll = this.selectedIndex * this.rowHeight - this.listHeight / constants[3] + this.rowHeight / constants[3];
            if (this.targetScroll > this.maxScroll) {
                this.targetScroll = this.maxScroll;
                return;
            }
            if (this.targetScroll < 0) {
                this.targetScroll = constants[0];
            }
        }
    }
    
    /**
     * Fills borderImageName and packedConstants by passing byte tables through decode.
     */
    private static void initStrings() {
        borderImageName = decode(new byte[] {});
        final byte[] bs = new byte[] {
            -48, -122, -25, -50, 123, 47, -20, 24, 83, -30,
            99, 5, 88, -19, 120, 20, 0, 84, 23, 30,
            75, 57, -68, -75, -117, 74, -77, -43, 106, -113,
            72, 68, 112, 72, 71, 46, -101, -116, 76, 101,
            -69, -74, -61, -91, 58, 74, -104, -76, -96, -92,
            119, 126, -21, -37, 28, 85, 107, 124, 19, 117,
            10, -20, -24, -28, -112, -66, -89, -114, 59, -121,
            44, 5, 27, 39, 35, 75, 24, -128, 6, -77,
            -64, -106, -41, 54, 11, -4, 124, 40, 20, 85,
            -85, 21, -86, -69, -36, 4, 48, 102, 28, -18,
            91, 79, -73, -91, -5, -62, -119, -27, 63, -56,
            36, 75, -27, 54, 117, 94, 110, 125, 34, 83,
            -121, -126
        };
        packedConstants = decode(bs);
    }
    
    /**
     * Command 0 runs the selected item; command 1 closes the popup; any other command is ignored.
     */
    @Override
    public final void onKeyReleased(final int command) {
        switch (command) {
            case 0:
                this.activateSelected();
                return;
            case 1:
                Game.popup = null;
                break;
            default:
                break;
        }
    }
    
    /**
     * Created on the first call and reused afterwards.
     */
    public static ScrollableList getInstance() {
        if (ScrollableList.instance == null) {
            return ScrollableList.instance = new ScrollableList();
        }
        return ScrollableList.instance;
    }
    
    // Unpacks four chars per int, big-endian.
    private static void initConstants() {
        final String s = packedConstants;
        // Leftover chars past a multiple of four are ignored. Example: the chars 0, 0, 1, 2 give 1
        // << 8 | 2 = 258.
        final int count = s.length() / 4;
        constants = new int[count];
        for (int i = 0; i < count; i++) {
            constants[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
    }
    
    // The last two bytes hold a checksum of the decoded text; on mismatch an empty string is returned.
    private static String decode(final byte[] data) {
        final int length = data.length - 2;
        final byte[] plain = new byte[length];
        final byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Each output byte mixes the input byte, i * 13 and two key bytes whose positions are
            // masked into the range 0..15.
            plain[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            // Rolling hash kept to 16 bits. Example: the bytes 1 and 2 give 1 * 31 + 2 = 33.
            checksum = checksum * 31 + (plain[i] & 0xff) & 0xffff;
        }
        // The stored checksum is big-endian in the final two bytes.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(plain, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    /**
     * Draws, in order: the background, the panel slot, two header bars, the message, the title and
     * icon, the tiled list border, its fill, and finally the clipped, scrolled rows.
     */
    @Override
    public final void paint(final Graphics graphics) {
        Game.drawBackground(graphics);
        Game.painter.drawSlot(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, constants[0]);
        // Translations add up, so everything after this line is positioned relative to the panel.
        graphics.translate(this.panelX, this.panelY);
        graphics.setColor(constants[18]);
        graphics.fillRect(constants[6] * ScreenBase.cellSize, constants[6] * ScreenBase.cellSize, this.panelWidth - constants[19] * ScreenBase.cellSize, constants[11] * ScreenBase.cellSize);
        graphics.setColor(constants[20]);
        graphics.fillRect(constants[14] * ScreenBase.cellSize, constants[14] * ScreenBase.cellSize, this.panelWidth - constants[7] * ScreenBase.cellSize, constants[21] * ScreenBase.cellSize);
        for (int i = constants[0]; i < this.messageLines.length; ++i) {
            // Line positions depend on the line count, so a longer message starts higher and the
            // block stays around one vertical point.
            Game.bodyFont.drawText(graphics, this.messageLines[i], constants[9] * ScreenBase.cellSize, constants[6] * ScreenBase.cellSize + constants[22] * ScreenBase.cellSize - this.messageLines.length * ScreenBase.lineHeight / constants[3] + i * ScreenBase.lineHeight, constants[0]);
        }
        final Sprite icon = WorldMap.findEntityById(this.iconIndex);
        Game.textFont.drawText(graphics, this.title, this.listX / constants[3], this.listY + this.listHeight / constants[3] - ScreenBase.fontAscent - constants[9] * ScreenBase.cellSize, constants[3]);
        // Icon is looked up by iconIndex and drawn below the title, offset by its own posX.
        icon.drawOverlay(graphics, this.listX / constants[3], this.listY + this.listHeight / constants[3] + icon.posX, constants[10] != 0);
        final TileSheet tiles = ScrollableList.borderTiles;
        final int height = this.listHeight;
        final int width = this.listWidth;
        final int top = this.listY;
        final int left = this.listX;
        // Corner tiles first, then repeated edge tiles between them.
        tiles.drawRow(constants[0], left, top, constants[0], graphics);
        tiles.drawRow(constants[3], left + width - tiles.cellWidth, top, constants[0], graphics);
        tiles.drawRow(constants[17], left, top + height - tiles.cellHeight, constants[0], graphics);
        tiles.drawRow(constants[23], left + width - tiles.cellWidth, top + height - tiles.cellHeight, constants[0], graphics);
        // Counts the whole edge tiles that fit between the corners. The extra tile placed after
        // the loop sits flush against the far corner, covering any remainder when the width is not
        // a multiple of the tile width.
        for (int j = constants[0]; j < (width - (tiles.cellWidth << constants[10])) / tiles.cellWidth; ++j) {
            tiles.drawRow(constants[10], left + (j + constants[10]) * tiles.cellWidth, top, constants[0], graphics);
            tiles.drawRow(constants[24], left + (j + constants[10]) * tiles.cellWidth, top + height - tiles.cellHeight, constants[0], graphics);
        }
        tiles.drawRow(constants[10], left + width - (tiles.cellWidth << constants[10]), top, constants[0], graphics);
        tiles.drawRow(constants[24], left + width - (tiles.cellWidth << constants[10]), top + height - tiles.cellHeight, constants[0], graphics);
        for (int k = constants[0]; k < (height - (tiles.cellHeight << constants[10])) / tiles.cellHeight; ++k) {
            tiles.drawRow(constants[8], left, top + (k + constants[10]) * tiles.cellHeight, constants[0], graphics);
            tiles.drawRow(constants[12], left + width - tiles.cellWidth, top + (k + constants[10]) * tiles.cellHeight, constants[0], graphics);
        }
        tiles.drawRow(constants[8], left, top + height - (tiles.cellHeight << constants[10]), constants[0], graphics);
        tiles.drawRow(constants[12], left + width - tiles.cellWidth, top + height - (tiles.cellHeight << constants[10]), constants[0], graphics);
        graphics.setColor(constants[25]);
        // Fills the interior inside the one-tile border.
        graphics.fillRect(left + tiles.cellWidth, top + tiles.cellHeight, width - (tiles.cellWidth << constants[10]), height - (tiles.cellHeight << constants[10]));
        graphics.translate(this.listX, this.listY);
        graphics.setClip(constants[0], constants[0], this.listWidth, this.listHeight);
        // Rows are drawn at l * rowHeight and shifted up by scrollOffset, and the clip hides rows
        // outside the list.
        graphics.translate(constants[0], -this.scrollOffset);
        for (int l = constants[0]; l < this.items.size(); ++l) {
            final MenuItem item = (MenuItem) this.items.elementAt(l);
            // The highlight is shown only while active is false, so it disappears during long
            // drags.
            if (l == this.selectedIndex && !this.active) {
                graphics.setColor(constants[26]);
                graphics.fillRect(constants[12] * ScreenBase.cellSize, constants[13] * ScreenBase.cellSize + l * this.rowHeight, this.listWidth - constants[15] * ScreenBase.cellSize, this.rowHeight);
            }
            Game.textFont.drawText(graphics, item.text, constants[13] * ScreenBase.cellSize, constants[13] * ScreenBase.cellSize + l * this.rowHeight + this.rowHeight / constants[3] - ScreenBase.fontAscent / constants[3], constants[0]);
        }
        // super.paint runs with the panel, list and scroll translation and the list clip still
        // applied.
        super.paint(graphics);
    }
    
    @Override
    public final void onHide() {
        if (this.activateDelay > 0) {
            this.activateDelay -= constants[10];
            if (this.activateDelay == 0) {
                this.activateSelected();
            }
        }
        if (this.scrollVelocity != 0) {
            // Out of range, the velocity decays faster and moves the offset by a different
            // divisor; it is dropped once small.
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.scrollVelocity -= this.scrollVelocity / constants[12];
                this.scrollOffset += this.scrollVelocity / constants[9];
                if (this.scrollVelocity / constants[13] <= constants[10]) {
                    this.scrollVelocity = constants[0];
                }
            }
            if (this.scrollOffset < 0) {
                // Overshoot is capped at listHeight / constants[3] past either end; there the
                // fling stops and the target becomes that end.
                if (this.scrollOffset < -this.listHeight / constants[3]) {
                    this.scrollOffset = -this.listHeight / constants[3];
                    this.targetScroll = constants[0];
                    this.scrollVelocity = constants[0];
                }
            }
            else if (this.scrollOffset > this.maxScroll) {
                if (this.scrollOffset > this.maxScroll + this.listHeight / constants[3]) {
                    this.scrollOffset = this.maxScroll + this.listHeight / constants[3];
                    this.targetScroll = this.maxScroll;
                    this.scrollVelocity = constants[0];
                }
            }
            else {
                this.scrollOffset += this.scrollVelocity / constants[13];
            }
            // While flinging, the target tracks the offset, so the easing below does nothing until
            // the velocity reaches zero.
            this.targetScroll = this.scrollOffset;
            this.scrollVelocity -= this.scrollVelocity / constants[13];
            if (this.scrollVelocity / constants[13] == 0) {
                this.scrollVelocity = constants[0];
            }
        }
        else if (this.scrollOffset < 0) {
            this.targetScroll = constants[0];
        }
        else if (this.scrollOffset > this.maxScroll) {
            this.targetScroll = this.maxScroll;
        }
        if (this.scrollOffset != this.targetScroll) {
            // Scales the gap up, adds it to the running remainder, applies the whole part, and
            // keeps the fraction in scrollRemainder for the next call.
            this.scrollDelta = this.targetScroll - this.scrollOffset << constants[3];
            this.scrollRemainder += this.scrollDelta;
            this.scrollOffset += this.scrollRemainder >> constants[12];
            this.scrollRemainder &= constants[14];
        }
    }
}

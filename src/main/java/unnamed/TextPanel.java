/*
 * A popup that draws a slot frame and a list of text lines. showLines() installs it as Game.popup
 * only when there are lines to draw. Key code 0 or reset() takes it down, and code 0 also drops
 * the shared instance so the next getInstance() builds a fresh one. decodeString and initIntTable
 * decode and pack the constant table the same way as PlayScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends BaseScreen {
    private boolean visible;
    public String title;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public Vector lines;
    public int anchor;
    private static TextPanel instance;

    public TextPanel() {
        // visible and originY both start from intTable[0], which the static block has already set.
        this.visible = intTable[0] != 0;
        this.backScreen = new MenuItem(StringTable.closeLabel, intTable[0]);
        this.originY = intTable[0];
        this.title = "";
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onKeyReleased(int code) {
        switch(code) {
            case 0:
                Game.closePopup();
                // Clearing instance means the next getInstance() returns a new panel with default
                // fields, not this one.
                instance = null;
        }

    }

    /** Width of the title tab above the lines. */
    public int messageWidth;

    /** Takes the panel down and forgets its lines. */
    public final void reset() {
        // Only closes the popup when this panel is the one showing, so any other popup is left
        // alone.
        if (Game.popup == this) {
            Game.closePopup();
        }
        this.lines = null;
    }

    public final void showLines() {
        // A null or empty list leaves Game.popup unchanged.
        if (this.lines != null && this.lines.size() > 0) {
            Game.popup = this;
        }

    }

    public static TextPanel getInstance() {
        if (instance == null) {
            instance = new TextPanel();
        }

       return instance;
    }

    @Override
    public final void paint(Graphics graphics) {
        Game.painter.drawSlot(graphics, this.originX, this.originY, this.width, this.height, intTable[0]);
        // The first baseline sits below originY by the panel padding plus an offset built from
        // ScreenBase.score and stateC divided by intTable[2].
        int lineY = this.originY + ListPanel.pad + (intTable[1] + ScreenBase.score - ScreenBase.stateC / intTable[2]);

        String line;
        for(int index = intTable[0]; index < this.lines.size(); ++index) {
            line = (String)this.lines.elementAt(index);
            // Lines starting with "0" are drawn centred with the rest of the text.
            if (line.substring(intTable[0], intTable[3]).equals("0")) {
                // The prefix of length intTable[3] is cut off, x is originX + width / intTable[2],
                // and y gets a further shift from stateC and stateD.
                Game.titleFont.drawText(graphics, line.substring(intTable[3]), this.originX + this.width / intTable[2], lineY + intTable[4] + ScreenBase.stateC / intTable[2] - ScreenBase.stateD / intTable[2], intTable[2]);
            } else {
                Game.bodyFont.drawText(graphics, line, this.originX + intTable[5], lineY + intTable[4], intTable[0]);
            }

            // Each line, centred or not, moves the baseline down by ScreenBase.stateC.
            lineY += ScreenBase.stateC;
        }

        super.paint(graphics);
    }

    private static int[] intTable;

    private static int opaqueGuard;

    // Packs four chars of packedText into each int.
    private static void initIntTable() {
        String packed = packedText;
        intTable = new int[packed.length() / 4];
        for (int i = 0; i < intTable.length; ++i) {
            // Chars are shifted by 24, 16, 8 and 0 and ORed together, so codes 0, 0, 1, 2 give
            // 1*256+2 = 258.
            intTable[i] = ((packed.charAt(i * 4) << 24) | (packed.charAt(i * 4 + 1) << 16) | (packed.charAt(i * 4 + 2) << 8) | packed.charAt(i * 4 + 3));
        }
    }
    private static String packedText;
    private static void initPackedText() {
        packedText = decodeString(new byte[] {});
    }
    static { initPackedText(); initIntTable(); }
    private static String decodeString(byte[] payload) {
        // Always false; never runs.
        if (opaqueGuard != opaqueGuard) {
            int guardCopy = opaqueGuard;
        }
        byte[] key = new byte[] {};
        int len = payload.length - 2;
        byte[] data = new byte[len];
        for (int idx = 0; idx < len; ++idx) {
            int encKey = key[(idx * 7 + 3) & 15] & 0xFF;
            int encoded = payload[idx] & 0xFF;
            encoded ^= (idx * 13) & 0xFF;
            encoded ^= encKey;
            encoded -= (key[idx & 15] & 0xFF);
            data[idx] = (byte) (encoded & 0xFF);
        }
        int check = 0;
        for (int idx = 0; idx < len; ++idx) {
            check = (check * 31 + (data[idx] & 0xFF)) & 0xFFFF;
        }
        int expected = ((payload[len] & 0xFF) << 8) | (payload[len + 1] & 0xFF);
        if (check != expected) return "";
        try {
            return new String(data, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Menu entry for a buildable sprite definition: it draws its icon and, when selected, a row of
 * requirement icons, each with the required amount and a "+" between entries. onTick writes the
 * info lines, ending with StringTable.requirementsLabel, and draw later looks that line up with
 * Behavior.findInfoLine to place the row beside it. Requirement codes come from yOffsets and the
 * amounts needed from xOffsets at the same index, so both arrays must be at least as long as
 * yOffsets. Each code's range decides whether it is drawn as an item frame, a quest icon or a
 * sprite icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RequirementListItem extends MenuItem{

    private static int[] consts;

    private static String numberData;

    /**
     * Definition shown by this entry; originX names the renderer for its icon.
     */
    private final SpriteData spriteDefAlt;
    
    /**
     * Selection index this entry answers to in Behavior.selectedIndex.
     */
    private final int spriteIdx;
    
    /**
     * Decoded text put before frameCount on the first info line.
     */
    private static String prefix;

    RequirementListItem(final GameScreen gameScreen, final String name, final Task runnable, final SpriteData spriteDefAlt, final int spriteIdx) {
        super(name, runnable);
        this.spriteDefAlt = spriteDefAlt;
        this.spriteIdx = spriteIdx;
    }

    
    @Override
    public final void draw(final Graphics graphics, final int x, final int y) {
        GameState.drawIcon(graphics, (GameScreen.findSpriteById(this.spriteDefAlt.originX)).regionId, x + Behavior.cellSize / consts[0], y + Behavior.cellSize / consts[0], consts[1]);
        // The vertical shift by GridCursor.displayX is undone by the matching translate at the
        // end, so later drawing is not offset.
        graphics.translate(consts[2], GridCursor.displayX);
        graphics.setClip(consts[2], consts[2], Behavior.columns * Behavior.cellSize,Behavior.viewHeight);
        if (this.spriteIdx == Behavior.selectedIndex) {
            // Default placement: x is centred on the screen width for this many entries, and
            // length2 is a fixed vertical position built from cell size and ScreenBase.stateA.
            final int requirements = this.spriteDefAlt.yOffsets.length;
            int question = Game.screenWidth/consts[0] - requirements * consts[3] * ScreenBase.cellSize / consts[0] + consts[4] * (ScreenBase.cellSize - consts[5]);
            int length2 =  (Behavior.cellSize << consts[5]) + consts[6] * ScreenBase.cellSize +  (ScreenBase.stateA << consts[0]) + consts[7] * (ScreenBase.cellSize - consts[5]);

            // Place the requirement row beside its label line when that line is visible.
            if(Behavior.visibleRows > consts[0]) {
                // A negative index means the label line is absent, and the default placement is
                // kept.
                final int index = Behavior.findInfoLine(StringTable.requirementsLabel);

                if (index >= 0) {


                    // Starts the row just right of the label text's width.
                    question = consts[0]+
                               Game.normalFont.stringWidth(StringTable.requirementsLabel)
                               + consts[4] * ScreenBase.cellSize;

                    // Vertical middle of the label line: rows above the info area, plus index
                    // lines, plus half a line.
                    length2 = Behavior.visibleRows * Behavior.cellSize + index * Behavior.lineHeight()
                              + Behavior.lineHeight()/consts[0];
                }
            }
            for (int j = consts[2]; j < requirements; ++j) {
                final int itemX = question + j * consts[3] * ScreenBase.cellSize;

                ItemRecord itemRecord;
                // Codes below consts[8] are items, codes below consts[10] are quests, and all
                // higher codes are sprites looked up by id.
                if (this.spriteDefAlt.yOffsets[j] < consts[8]) {
                    itemRecord = GameScreen.findRecordByCode(this.spriteDefAlt.yOffsets[j]);
                    GameState.findItem(this.spriteDefAlt.yOffsets[j]).drawFrame(graphics, consts[9], itemX, length2, consts[1]);

                } else if (this.spriteDefAlt.yOffsets[j] < consts[10]) {
                    itemRecord = GameScreen.findRecordByCode(this.spriteDefAlt.yOffsets[j]);

                    ItemStore.drawCachedImage(graphics, GameState.findQuest(this.spriteDefAlt.yOffsets[j]).icon, itemX, length2, consts[1]);
                } else {
                    itemRecord = GameScreen.findItemRecordById(this.spriteDefAlt.yOffsets[j]);

                    GameState.drawIcon(graphics, (GameScreen.findSpriteById(this.spriteDefAlt.yOffsets[j])).regionId, itemX, length2, consts[1]);
                }
                // Amounts not yet met are drawn with the alert font.
                Font font = Game.normalFont;
                // A missing record counts as zero owned, so that entry also uses the alert font.
                if (itemRecord == null || itemRecord.count < this.spriteDefAlt.xOffsets[j]) {
                    font = Game.alertFont;
                }

                font.drawText(graphics, String.valueOf(this.spriteDefAlt.xOffsets[j]), itemX - consts[5], length2 + consts[11] * ScreenBase.cellSize, consts[0]);

                // The "+" is left out after the last entry, so three requirements draw two
                // separators.
                if (j != requirements - consts[5]) {
                    Game.normalFont.drawText(graphics, "+", itemX + consts[4] * ScreenBase.cellSize, length2, consts[0]);
                }
            }
        }


        // Restore the clipping region and the graphics context translation
        graphics.setClip(consts[2], consts[2], Behavior.columns * Behavior.cellSize,(Behavior.visibleRows * Behavior.cellSize) - Behavior.bottomMargin);
        graphics.translate(consts[2],-GridCursor.displayX);
    }
    
    
    @Override
    public final void onTick() {
        // Runs only for the selected entry, clearing earlier info lines before adding its own.
        if (this.spriteIdx == Behavior.selectedIndex) {
            Behavior.reset();
            Behavior.addLine(prefix + this.spriteDefAlt.frameCount);
            Behavior.addLine(this.spriteDefAlt.name);
            Behavior.addLine(StringTable.quantityLabel + this.spriteDefAlt.originY + "");
            final SpriteRenderer renderer;
            // colorValue takes priority; colorIndex is shown only when colorValue is zero or less,
            // and no value line appears when both are.
            if ((renderer = GameScreen.findSpriteById(this.spriteDefAlt.originX)).colorValue > 0) {
                Behavior.addLine(StringTable.valuePrefix + Game.formatNumber(renderer.colorValue) + StringTable.valueSuffix);
            } else if (renderer.colorIndex > 0) {
                Behavior.addLine(StringTable.valuePrefix + Game.formatNumber(renderer.colorIndex) + StringTable.valueSuffix);
            }
            // Must stay the last line added, because draw searches for this exact text to place
            // the requirement row.
            Behavior.addLine(StringTable.requirementsLabel);
        }
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decode(byte[] data) {
        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = {};
        for (int i = 0; i < length; i++) {
            // Position-dependent XOR and subtraction, byte by byte, reverse the stored encoding.
            out[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff)
                    & 0xff);
        }
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum = checksum * 31 + (out[i] & 0xff) & 0xffff;
        }
        // Checksum mismatches yield an empty string.
        if (checksum != ((data[length] & 0xff) << 8 | data[length + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // Each group of four chars in numberData packs one int.
    private static void initNumbers() {
        String s = numberData;
        int count = s.length() / 4;
        consts = new int[count];
        for (int i = 0; i < count; i++) {
            // Four chars per int, high byte first.
            consts[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8
                    | s.charAt(i * 4 + 3);
        }
    }


    private static void initStrings() {
        RequirementListItem.prefix = decode(new byte[] {});
        RequirementListItem.numberData = decode(new byte[] {});
    }

    static {
        // numberData must be set before initNumbers unpacks it.
        initStrings();
        initNumbers();
    }
}

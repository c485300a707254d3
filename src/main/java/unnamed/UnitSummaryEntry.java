package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class UnitSummaryEntry extends MenuItem {
    private final Actor3 entity;
    private final Counter info;
    private final Wanderer icon;

    private static int[] ints;
    private static String separator;
    private static String packed;
    private static int guard;

    UnitSummaryEntry(String title, Task action, Actor3 entity, Wanderer icon, Counter info) {
        super(null, null);
        this.entity = entity;
        this.icon = icon;
        this.info = info;
    }

    @Override
    public final void draw(Graphics graphics, int x, int y) {
        // never true
        if (guard != guard) {
            int current = guard;
        }

        this.entity.drawOverlay(graphics, Game.screenWidth / ints[0], ints[1] * ScreenBase.cellSize, ints[2] != 0);
        if (this.icon != null) {
            this.icon.drawSprite(graphics, Game.screenWidth / ints[0] + ints[3] * ScreenBase.cellSize, ints[1] * ScreenBase.cellSize, this.entity.frameIndex);
        }

        int lineY = ints[4] * ScreenBase.cellSize;
        int lineHeight = ints[3] * ScreenBase.cellSize;
        Game.font.drawText(graphics, StringTable.pageSeparatorText + ((Sprite) this.entity).label, ints[5], lineY, ints[5]);
        Font font;
        Graphics target;
        StringBuffer buffer;
        String suffix;
        if (this.entity.kind == GameMidlet.player.kind) {
            if (GameMidlet.hitBox.tileIndex > 0 || GameMidlet.hitBox.spriteRow > 0) {
                font = Game.font;
                target = graphics;
                buffer = (new StringBuffer(String.valueOf(StringTable.statLabels[ints[5]]))).append(GameMidlet.hitBox.tileIndex).append(separator).append(GameMidlet.hitBox.spriteRow);
                suffix = "%";
                font.drawText(target, buffer.append(suffix).toString(), ints[5], lineY += lineHeight, ints[5]);
            }
        } else if (this.entity.bonus > 0 || this.entity.bonusPercent > 0) {
            font = Game.font;
            target = graphics;
            buffer = (new StringBuffer(String.valueOf(StringTable.statLabels[ints[5]]))).append(this.entity.bonus).append(separator);
            suffix = this.entity.bonusPercent > 0 ? this.entity.bonusPercent + "%" : "";
            font.drawText(target, buffer.append(suffix).toString(), ints[5], lineY += lineHeight, ints[5]);
        }

        if (this.entity.count > 0 || this.entity.hitTimer > 0) {
            Game.font.drawText(graphics, StringTable.statLabels[ints[2]] + this.entity.count + separator + (this.entity.hitTimer > 0 ? this.entity.hitTimer + "%" : ""), ints[5], lineY += lineHeight, ints[5]);
        }

        int scrollOffset = ints[5];
        if (this.info.width > ints[6] * ScreenBase.cellSize) {
            this.info.advance(ints[7] * ScreenBase.cellSize);
            if (this.info.frame >= 0) {
                scrollOffset = this.info.frame;
            }
        }

        Game.font.drawText(graphics, this.info.text, ints[5] - scrollOffset, lineY += lineHeight, ints[5]);
        if (GameWorldScreen.paused) {
            Game.font.drawText(graphics, StringTable.httpMethodPost + this.entity.stats[ints[8]] + StringTable.getDisplayName(), ints[5], lineY + lineHeight, ints[5]);
        }

    }

    private static void initPacked() {
        if (guard != guard) {
            int current = guard;
        }

        byte[] packedData = new byte[0];
        byte[] separatorData = new byte[0];
        separator = decode(separatorData);
        packed = decode(packedData);
    }

    // Every four chars of the packed string form one int.
    private static void unpackInts() {
        if (guard != guard) {
            int current = guard;
        }

        String source = packed;
        int count = source.length() / 4;
        ints = new int[count];

        for (int i = 0; i < count; ++i) {
            ints[i] = source.charAt(i * 4) << 24 | source.charAt(i * 4 + 1) << 16 | source.charAt(i * 4 + 2) << 8 | source.charAt(i * 4 + 3);
        }

    }

    // Decodes the data bytes; the last two bytes hold a checksum, a mismatch yields "".
    private static String decode(byte[] data) {
        if (guard != guard) {
            int current = guard;
        }

        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = new byte[]{};

        int i;
        for (i = 0; i < length; ++i) {
            decoded[i] = (byte) ((data[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255);
        }

        int hash = 0;

        for (i = 0; i < length; ++i) {
            hash = (hash * 31 + (decoded[i] & 255)) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(decoded, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static {
        initPacked();
        unpackInts();
    }
}

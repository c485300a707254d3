/*
 * Prepares the map editor for a placement. It syncs the cursor and, unless the last X equals the
 * first decoded constant, restores the last saved position and moves the player and camera there.
 * It then sets both editor mode flags and selects the page's type. Finally it installs a
 * next-screen item running RestoreStateAction and clears the back and pause screens.
 */
package unnamed;

import main.GameMidlet;

final class StartLevelAction implements Task {
    private final String pageName;
    private final int pageIndex;
    /**
     * Package-visible so RestoreStateAction can work on the same editor.
     */
    final MapEditor cache;

    StartLevelAction(MapEditor cache, int pageIndex, String pageName) {
        this.cache = cache;
        this.pageIndex = pageIndex;
        this.pageName = pageName;
    }

    @Override
    public final void run2() {
        MapEditor.syncCursor(this.cache);
        // When the last X equals the first constant, the cursor, player and camera are left where
        // they are.
        if (MapEditor.getLastX(this.cache) != intTable[0]) {
            MapEditor.setCursorX(this.cache, MapEditor.getLastX(this.cache));
            MapEditor.setCursorY(this.cache, MapEditor.getLastY(this.cache));
            // The saved grid position is scaled by the second constant into player coordinates,
            // then by cellSize for the camera target; with last X 3 and a factor of 2, posX is 6
            // and the camera x is 6*cellSize.
            GameMidlet.player.posX = MapEditor.getLastX(this.cache) * intTable[1];
            GameMidlet.player.posY = MapEditor.getLastY(this.cache) * intTable[1];
            Camera.getInstance().setTargetFromPoint(GameMidlet.player.posX * ScreenBase.cellSize, GameMidlet.player.posY * ScreenBase.cellSize);
        }
        // Both mode flags always take the same value, from the third constant.
        MapEditor.previewMode = intTable[2] != 0;
        MapEditor.editMode = intTable[2] != 0;
        MapEditor.setSelectedType(this.cache, this.pageIndex);
        // The next-screen action later copies the cursor back into the last-position fields, the
        // reverse of the restore above, then buys the object.
        this.cache.nextScreen = new MenuItem(StringTable.startLevelLabel, new RestoreStateAction(this, this.pageIndex, this.pageName));
        this.cache.backScreen = null;
        this.cache.pauseScreen = null;
    }

    // Decodes the encoded bytes; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            // Each output byte is the input XOR a position mask, then mixed with two of 16 key
            // slots.
            out[i] = (byte) ((i * 13 & 0xFF) ^ (data[i] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) - (key[i & 0xF] & 0xFF));
            i++;
        }
        int checksum = 0;
        for (i = 0; i < len; i++) {
            // A 16-bit hash of the decoded bytes, stepping by times 31 plus the next byte.
            checksum = ((checksum * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] intTable;
    private static String decodedText;

    private static void initDecodedText() {
        byte[] data = new byte[]{};
        decodedText = decodeText(data);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initIntTable() {
        String s = decodedText;
        // The table length is the text length divided by four, rounded down.
        intTable = new int[s.length() / 4];
        for (int i = 0; i < intTable.length; i++) {
            intTable[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
        // decodedText has to exist before the int table is packed from it.
        initDecodedText();
        initIntTable();
    }
}

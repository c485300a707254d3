package unnamed;

/**
 * For the item it was given, this clears the ItemListScreen3 cache when one exists and sends the
 * item id with a flag derived from keys[0]. It then switches to the home screen and shows a status
 * line naming the item. keys is filled in the static initializer from keyString, which initStrings
 * decodes before initKeys reads it. The GameWorldScreen argument is discarded and only the Actor3
 * is kept.
 */
final class ReturnToMenuTask
implements Task {
    private final Actor3 item;
    private static int[] keys;
    private static int guard;
    private static String keyString;

    static {
        ReturnToMenuTask.initStrings();
        ReturnToMenuTask.initKeys();
    }

    ReturnToMenuTask(GameWorldScreen gameWorldScreen, Actor3 actor3) {
        this.item = actor3;
    }

    // Decodes an obfuscated string; the last two bytes hold a 16-bit checksum.
    private static String decryptString(byte[] data) {
        if (guard != guard) {
            int n = guard;
        }
        int total = data.length;
        // The last two input bytes are the checksum, not payload.
        int length = total - 2;
        byte[] result = new byte[length];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < length) {
            byte mixed = (byte)(((data[i] & 255) ^ (13 * i & 255)) ^ (key[15 & (i * 7 + 3)] & 255));
            result[i] = (byte)(mixed - (key[15 & i] & 255) & 255);
            ++i;
        }
        int checksum = 0;
        int j = 0;
        while (j < length) {
            checksum = checksum * 31 + (result[j] & 255) & 65535;
            ++j;
        }
        // A failed checksum returns the empty string, which initKeys turns into an empty keys
        // array.
        if (checksum != ((data[length] & 255) << 8 | data[length + 1] & 255)) {
            return "";
        }
        try {
            String decoded = new String(result, 0, length, "UTF-8");
            return decoded;
        }
        catch (Exception exception) {
            return "";
        }
    }

    @Override
    public final void run2() {
        if (guard != guard) {
            int n = guard;
        }
        // The home screen is looked up before anything is sent and shown only after the packet
        // goes out.
        ScrollingLog scrollingLog = GameApp.getInstance().findScreen(GameApp.getInstance().homeScreenId);
        // The cache is cleared only when allItems has been set. getInstance is called first and
        // its result is unused, ahead of the static clearCache.
        if (ItemListScreen3.allItems != null) {
            ItemListScreen3.getInstance();
            ItemListScreen3.clearCache();
        }
        // The flag is true for any nonzero keys[0].
        PacketSender.getInstance().sendIntFlag(this.item.itemId, ReturnToMenuTask.keys[0] != 0);
        GameApp.getInstance().showScreen(scrollingLog);
        // The item is cast to Sprite to read its label. The text is statusPrefix, then
        // dirIndexFileName, then the label and a full stop.
        Game.showStatusText(StringTable.statusPrefix + StringTable.dirIndexFileName + ((Sprite) this.item).label + ".");
    }

    // Packs every four characters of the decoded string into one int.
    private static void initKeys() {
        if (guard != guard) {
            int n = guard;
        }
        String s = keyString;
        // Leftover characters beyond a multiple of four are ignored.
        int count = s.length() / 4;
        ReturnToMenuTask.keys = new int[count];
        int index = 0;
        while (index < count) {
            int[] target = ReturnToMenuTask.keys;
            int slot = index++;
            int high = s.charAt(slot * 4) << 8 | s.charAt((index - 1) * 4 + 1);
            target[slot] = (high << 8 | s.charAt((index - 1) * 4 + 2)) << 8 | s.charAt((index - 1) * 4 + 3);
        }
        return;
    }

    private static void initStrings() {
        if (guard != guard) {
            int n = guard;
        }
        byte[] data = new byte[6];
        data[0] = 36;
        data[1] = -4;
        data[2] = 76;
        data[3] = 3;
        data[5] = 1;
        ReturnToMenuTask.keyString = ReturnToMenuTask.decryptString(data);
    }
}

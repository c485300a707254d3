package unnamed;

/**
 * Bound to a screen, a sprite renderer and a slot index, this task first sets state on the screen
 * and then sends a command over the network. run2 passes the renderer's id to
 * GameScreen.setStateFromOf with keys[0] narrowed to a byte. It then sends currentPlayerId, the
 * slot index and the same id through NetSender. keys is built in the static initializer, with
 * initStrings decoding keyString before initKeys packs it.
 */
final class SendEventTask
implements Task {
    private final int slotIndex;
    private final SpriteRenderer renderer;
    /**
     * Not final, unlike the other instance fields, but only the constructor assigns it.
     */
    private GameScreen screen;
    private static String keyString;
    private static int guard;
    private static int[] keys;

    static {
        SendEventTask.initStrings();
        SendEventTask.initKeys();
    }

    SendEventTask(GameScreen gameScreen, SpriteRenderer spriteRenderer, int n) {
        this.screen = gameScreen;
        this.renderer = spriteRenderer;
        this.slotIndex = n;
    }

    private static void initStrings() {
        if (guard != guard) {
            int n = guard;
        }
        byte[] data = new byte[6];
        data[0] = -18;
        data[1] = 30;
        data[2] = 39;
        data[3] = -110;
        data[5] = 3;
        SendEventTask.keyString = SendEventTask.decryptString(data);
    }

    // Decodes an obfuscated string; the last two bytes hold a 16-bit checksum.
    private static String decryptString(byte[] data) {
        if (guard != guard) {
            int n = guard;
        }
        int total = data.length;
        // With six input bytes, four are decoded and the last two are the stored checksum.
        int length = total - 2;
        byte[] result = new byte[length];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < length) {
            // This XORs with 13*i and the key byte at (7i+3) mod 16, then subtracts the key byte
            // at i mod 16, wrapping modulo 256.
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
        // The stored checksum is read with data[length] as the high byte.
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

    // Packs every four characters of the decoded string into one int.
    private static void initKeys() {
        if (guard != guard) {
            int n = guard;
        }
        String s = keyString;
        // A decoded string shorter than four characters gives an empty keys array.
        int count = s.length() / 4;
        SendEventTask.keys = new int[count];
        int index = 0;
        while (index < count) {
            int[] target = SendEventTask.keys;
            int slot = index++;
            int high = s.charAt(slot * 4) << 8 | s.charAt((index - 1) * 4 + 1);
            target[slot] = (high << 8 | s.charAt((index - 1) * 4 + 2)) << 8 | s.charAt((index - 1) * 4 + 3);
        }
        return;
    }

    @Override
    public final void run2() {
        if (guard != guard) {
            int n = guard;
        }
        // The byte cast keeps only the low 8 bits of keys[0]; for example 0x00000105 would become
        // 5.
        GameScreen.setStateFromOf(this.screen, (byte)SendEventTask.keys[0], this.renderer.id);
        // Uses the static GameScreen.currentPlayerId, not a field of this.screen, and sends after
        // the local state change.
        NetSender.getInstance().sendCommandN(GameScreen.currentPlayerId, this.slotIndex, this.renderer.id);
    }
}

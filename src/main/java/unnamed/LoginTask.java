package unnamed;

import main.GameMidlet;

/**
 * Compares the session's count with keys[0] when run. On a mismatch it sends the count and flushes
 * pending game work. On a match it opens the session's link with its author, but only when the
 * title is null or empty. keys is built in the static initializer from keyString, which
 * initStrings must fill before initKeys reads it. The WorldMap constructor argument is dropped and
 * only the SessionInfo is kept.
 */
final class LoginTask
implements Task {
    private final SessionInfo model;
    private static int[] keys;
    private static String keyString;
    private static int guard;

    static {
        LoginTask.initStrings();
        LoginTask.initKeys();
    }

    LoginTask(WorldMap worldMap, SessionInfo sessionInfo) {
        this.model = sessionInfo;
    }

    // Decodes an obfuscated string; the last two bytes hold a 16-bit checksum.
    private static String decryptString(byte[] data) {
        if (guard != guard) {
            int n = guard;
        }
        int total = data.length;
        // length leaves out the two trailing checksum bytes, which are compared big-endian after
        // decoding.
        int length = total - 2;
        byte[] result = new byte[length];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < length) {
            // This XORs with 13*i and the key byte at (7i+3) mod 16, then subtracts the key byte
            // at i mod 16. The & 255 makes the subtraction wrap instead of going negative.
            byte mixed = (byte)(((data[i] & 255) ^ (13 * i & 255)) ^ (key[15 & (i * 7 + 3)] & 255));
            result[i] = (byte)(mixed - (key[15 & i] & 255) & 255);
            ++i;
        }
        int checksum = 0;
        int j = 0;
        while (j < length) {
            // The running value is cut to 16 bits each step, so it can be compared with the two
            // stored bytes.
            checksum = checksum * 31 + (result[j] & 255) & 65535;
            ++j;
        }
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
        // The count is sent before the flush, so it is queued ahead of what flushPending pushes
        // out. Returning here skips the link step.
        if (this.model.count != LoginTask.keys[0]) {
            ProtocolSender.getInstance().sendCount(this.model.count);
            Game.flushPending();
            return;
        }
        // Null is tested first so equals is never called on a null title.
        if (this.model.title == null || this.model.title.equals("")) {
            GameMidlet.openLink(this.model.author, this.model.link);
        }
    }

    private static void initStrings() {
        if (guard != guard) {
            int n = guard;
        }
        byte[] data = new byte[]{};
        LoginTask.keyString = LoginTask.decryptString(data);
    }

    // Packs every four characters of the decoded string into one int.
    private static void initKeys() {
        if (guard != guard) {
            int n = guard;
        }
        String s = keyString;
        // Four characters make one int, and any leftover under four is dropped.
        int count = s.length() / 4;
        LoginTask.keys = new int[count];
        int index = 0;
        while (index < count) {
            int[] target = LoginTask.keys;
            int slot = index++;
            int high = s.charAt(slot * 4) << 8 | s.charAt((index - 1) * 4 + 1);
            target[slot] = (high << 8 | s.charAt((index - 1) * 4 + 2)) << 8 | s.charAt((index - 1) * 4 + 3);
        }
        return;
    }
}

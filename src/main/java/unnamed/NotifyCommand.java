/*
 * Runs as a Task that saves a level number through LevelSelectScreen2 and then calls the wrapped
 * Task. The level number comes from a static int table built when the class loads: initTextTable
 * decodes a byte array into textTable, and initIntTable packs that text into ints. The static
 * block keeps that order, so run2 always finds intTable filled.
 */
package unnamed;

final class NotifyCommand implements Task {
    /**
     * Called right after the save in run2; a null value would fail there.
     */
    private final Task next;
    private static String textTable;
    private static int guardToken;
    private static int[] intTable;

    NotifyCommand(AudioPlayer owner, Task next) {
        this.next = next;
    }

    @Override
    public final void run2() {
        if (NotifyCommand.guardToken != NotifyCommand.guardToken) {
            int g = NotifyCommand.guardToken;
        }
        LevelSelectScreen2 screen = LevelSelectScreen2.getInstance();
        // Stores the level before delegating, so whatever the next Task does can rely on it.
        screen.saveLevel(NotifyCommand.intTable[0]);
        this.next.run2();
    }

    private static String decryptString(byte[] data) {
        if (NotifyCommand.guardToken != NotifyCommand.guardToken) {
            int g = NotifyCommand.guardToken;
        }
        // Treats everything except the final two bytes as payload; those two bytes carry the
        // expected checksum.
        int _len = data.length - 2;
        byte[] _res = new byte[_len];
        byte[] _k = {};

        for (int _i = 0; _i < _len; _i++) {
            // Undoes the encoding one byte at a time: XOR with (i*13)&0xFF (for example 39 at
            // i=3), XOR with a key byte, then subtract a key byte, and keep the result to eight
            // bits.
            int _ch = (data[_i] & 0xFF) ^ ((_i * 13) & 0xFF);
            _ch ^= (_k[(_i * 7 + 3) & 0x0F] & 0xFF);
            _ch = _ch - (_k[_i & 0x0F] & 0xFF);
            _res[_i] = (byte) (_ch & 0xFF);
        }

        int _hash = 0;
        for (int _i = 0; _i < _len; _i++) {
            // Folds each decoded byte into hash*31+b, kept to 16 bits; bytes {1,2} give 33.
            _hash = (_hash * 31 + (_res[_i] & 0xFF)) & 0xFFFF;
        }

        int _base = _len;
        int _expected = ((data[_base] & 0xFF) << 8) | (data[_base + 1] & 0xFF);

        // A payload that fails the checksum becomes an empty string, as does one that fails UTF-8
        // decoding below.
        if (_hash != _expected) {
            return "";
        }

        try {
            String _final = new String(_res, 0, _len, "UTF-8");
            return _final;
        } catch (Exception _e) {
            return "";
        }
    }
    static {
        // The order matters: initIntTable reads the textTable that initTextTable sets.
        initTextTable();
        initIntTable();
    }
    private static void initIntTable() {
        if (NotifyCommand.guardToken != NotifyCommand.guardToken) {
            int g = NotifyCommand.guardToken;
        }

        String text = NotifyCommand.textTable;
        NotifyCommand.intTable = new int[text.length() / 4];

        for (int i = 0; i < NotifyCommand.intTable.length; i++) {
            // Big-endian packing: the first character of each group of four lands in the top byte,
            // so chars 0,0,1,2 give 258.
            NotifyCommand.intTable[i] = text.charAt(i * 4) << 24
                    | text.charAt(i * 4 + 1) << 16
                    | text.charAt(i * 4 + 2) << 8
                    | text.charAt(i * 4 + 3);
        }
    }
    private static void initTextTable() {
        if (NotifyCommand.guardToken != NotifyCommand.guardToken) {
            int g = NotifyCommand.guardToken;
        }

        // Four payload bytes plus two checksum bytes; the one element left unassigned is zero by
        // default.
        byte[] data = new byte[6];
        data[0] = -3;
        data[1] = -50;
        data[2] = 89;
        data[3] = 34;
        data[5] = 50;

        NotifyCommand.textTable = decryptString(data);
    }
}

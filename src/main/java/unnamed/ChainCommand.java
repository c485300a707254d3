/*
 * Runs as a Task that stores a level number through the LevelSelectScreen2 singleton and then
 * hands control to the Task it wraps. The level number is the first entry of a static int table
 * built once when the class loads. decryptString turns a byte array into text, and initIntTable
 * packs that text into ints four characters at a time. The text must be set before the int table
 * is built, and both are ready before run2 can be called.
 */
package unnamed;

final class ChainCommand implements Task {
    private static int guardToken;
    private static String textTable;
    private static int[] intTable;
    /**
     * The Task run after the save; run2 calls it unconditionally, so it has to be non-null.
     */
    private final Task next;

    ChainCommand(AudioPlayer owner,
                 Task next) {
        this.next = next;
    }

    @Override
    public final void run2() {
        if (ChainCommand.guardToken != ChainCommand.guardToken) {
            int g = ChainCommand.guardToken;
        }
        LevelSelectScreen2 screen = LevelSelectScreen2.getInstance();
        // The save happens before delegating, so the next Task runs with the level already stored.
        screen.saveLevel(ChainCommand.intTable[0]);
        this.next.run2();
    }

    private static String decryptString(byte[] data) {
        if (ChainCommand.guardToken != ChainCommand.guardToken) {
            int g = ChainCommand.guardToken;
        }
        // The last two bytes of data hold the check value, so only the bytes before them are
        // decoded; data needs at least two bytes.
        int _len = data.length - 2;
        byte[] _res = new byte[_len];
        byte[] _k = {};

        for (int _i = 0; _i < _len; _i++) {
            // Each byte is XORed with a mask taken from its position ((i*13)&0xFF, e.g. 26 at i=2)
            // and with a key byte, then another key byte is subtracted, and only the low eight
            // bits are kept.
            int _ch = (data[_i] & 0xFF) ^ ((_i * 13) & 0xFF);
            _ch ^= (_k[(_i * 7 + 3) & 0x0F] & 0xFF);
            _ch = _ch - (_k[_i & 0x0F] & 0xFF);
            _res[_i] = (byte) (_ch & 0xFF);
        }

        int _hash = 0;
        for (int _i = 0; _i < _len; _i++) {
            // A 16-bit rolling hash of the decoded bytes: bytes {1,2} give 1, then 1*31+2 = 33.
            _hash = (_hash * 31 + (_res[_i] & 0xFF)) & 0xFFFF;
        }

        int _base = _len;
        // The trailing two bytes are read big-endian as the expected hash; on a mismatch the
        // method returns an empty string instead of text that failed the check.
        int _expected = ((data[_base] & 0xFF) << 8) | (data[_base + 1] & 0xFF);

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
        // initTextTable has to run first, because initIntTable reads textTable.
        initTextTable();
        initIntTable();
    }

    private static void initIntTable() {
        if (ChainCommand.guardToken != ChainCommand.guardToken) {
            int g = ChainCommand.guardToken;
        }

        String text = ChainCommand.textTable;
        ChainCommand.intTable = new int[text.length() / 4];

        for (int i = 0; i < ChainCommand.intTable.length; i++) {
            // Packs four characters big-endian into each int; chars 0,0,1,2 give 258. If the
            // length is not a multiple of four, the trailing characters are dropped.
            ChainCommand.intTable[i] = text.charAt(i * 4) << 24
                    | text.charAt(i * 4 + 1) << 16
                    | text.charAt(i * 4 + 2) << 8
                    | text.charAt(i * 4 + 3);
        }
    }

    private static void initTextTable() {
        if (ChainCommand.guardToken != ChainCommand.guardToken) {
            int g = ChainCommand.guardToken;
        }

        // Six bytes: four to decode plus the two-byte check value; the element not assigned below
        // keeps Java's default of zero.
        byte[] data = new byte[6];
        data[0] = 84;
        data[1] = 127;
        data[2] = -77;
        data[3] = 51;
        data[5] = 100;

        ChainCommand.textTable = decryptString(data);
    }
}

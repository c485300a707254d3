/*
 * Task that scans GameScreen's shared inventory for the first record whose id equals a table
 * value. It queues a spawn from that record's sprite toward the stored monster. When no match
 * changes the result code, it shows a failure message and sends a command to the GameScreen
 * singleton. The table supplies the start index, the id to match, the result code and the command
 * arguments, and it is packed once per class from a checksummed string in the static initializer.
 */
package unnamed;

final class LookupAndApplyStep implements Task {
    private static int opaqueFlag;

    private static String decodedString;

    private static int[] intTable;

    private GameScreen session;

    private final Monster target;

    static {
        // The decode must come first because initIntTable reads decodedString; reversed, it would
        // call length() on null.
        initDecodedString();
        initIntTable();
    }

    LookupAndApplyStep(GameScreen session1, Monster target) {
        this.session = session1;
        this.target = target;
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        if (opaqueFlag != opaqueFlag) {
        }

        String source = decodedString;
        // Integer division drops leftover chars: 10 chars give 2 ints.
        int count = source.length() / 4;
        intTable = new int[count];
        for (int index = 0; index < count; index++) {
            // Chars are 16 bits wide, so a char above 0xFF overlaps the next lane in the OR. Chars
            // 0, 0, 1, 2 give 0x0102 = 258.
            intTable[index] = source.charAt(index * 4) << 24
                    | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8
                    | source.charAt(index * 4 + 3);
        }
    }

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {
        }

        // step starts at the first table value and is replaced only by a match; the check after
        // the loop tests it against zero.
        int step = intTable[0];

        for (int index = intTable[0]; index < GameScreen.inventoryItems.size(); index++) {
            ItemRecord record;
            // The sprite is looked up for every record visited, before the id test, so records
            // that don't match are looked up too.
            SpriteRenderer sprite = GameScreen.findSpriteById((record = (ItemRecord) GameScreen.inventoryItems.elementAt(index)).id);

            if (record.id == intTable[1]) {
                GameScreen.queueSpawnFrom(this.session, sprite, record.id, this.target);
                step = intTable[2];
                // break keeps only the first match, so later records with the same id are never
                // queued.
                break;
            }
        }

        // Runs when step is zero after the loop: either nothing matched and the starting value was
        // zero, or the match wrote a zero.
        if (step == 0) {
            Game.showMessage(StringTable.lookupFailedText);
            GameScreen.getInstance().onCommand(intTable[3], intTable[4]);
        }
    }

    // Decodes the bytes; the last two bytes hold a checksum, "" when it does not match.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) {
        }

        // The payload length leaves out the two trailing checksum bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];

        byte[] key = {};

        for (int index = 0; index < length; index++) {
            // & binds tighter than ^, so each byte is XORed with (index*13)&0xFF and with a key
            // byte, then another key byte is subtracted.
            decoded[index] = (byte) ((((data[index] & 0xFF) ^ (index * 13) & 0xFF) ^ (key[((index * 7) + 3) & 0xF] & 0xFF)) - ((key[index & 0xF]) & 0xFF));
        }

        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // A 16-bit rolling hash: bytes 1, 2 give 1, then 33.
            checksum = ((checksum * 31) + (decoded[j] & 0xFF)) & 0xffff;
        }

        // Reads the stored checksum big-endian from the last two bytes.
        int expected = ((data[length] & 0xFF) << 8) | (data[length + 1] & 0xFF);

        if (checksum != expected) {
            return "";
        }

        try {
            return new String(decoded, 0, length, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static void initDecodedString() {
        if (opaqueFlag != opaqueFlag) {
        }

        decodedString = decodeString(new byte[] {});
    }
}

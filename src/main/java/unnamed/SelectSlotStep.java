/*
 * Task that finds the first inventory item the stored monster can use and applies it. An item
 * qualifies when its sprite's target type equals the category of the quest found by the monster's
 * type id, its effect type equals a table value, and its count is positive. On success it marks
 * the monster, calls tryUseItem and sends a command to the session. Otherwise it shows a message
 * and sends a different command. The indices, effect type and command codes come from an int table
 * packed once per class from a checksummed string in the static initializer.
 */
package unnamed;

final class SelectSlotStep implements Task {
    private GameScreen session;
    private static int[] intTable;
    private final Monster target;
    private static int opaqueFlag;
    private static String decodedString;

    static {
        // initIntTable reads decodedString, so the decode must run first; reversed, length() would
        // be called on null.
        initDecodedString();
        initIntTable();
    }

    SelectSlotStep(GameScreen session, Monster target) {
        this.session = session;
        this.target = target;
    }

    // Packs every four chars of the decoded string into one int.
    private static void initIntTable() {
        if (opaqueFlag != opaqueFlag) {

        }

        String source = decodedString;
        // Integer division drops trailing chars: 10 chars yield 2 ints.
        int count = source.length() / 4;
        intTable = new int[count];
        for (int index = 0; index < count; index++) {
            // Chars are 16 bits, so a char above 0xFF overlaps the next lane. For example, 0, 0,
            // 1, 2 gives 258.
            intTable[index] = source.charAt(index * 4) << 24
                    | source.charAt(index * 4 + 1) << 16
                    | source.charAt(index * 4 + 2) << 8
                    | source.charAt(index * 4 + 3);
        }
    }

    private static void initDecodedString() {
        if (opaqueFlag != opaqueFlag) {
        }

        decodedString = decodeString(new byte[]{});
    }

    // Decodes the bytes; the last two bytes hold a checksum, "" when it does not match.
    private static String decodeString(byte[] data) {
        if (opaqueFlag != opaqueFlag) {

        }

        // The payload excludes the two trailing checksum bytes.
        int length = data.length - 2;
        byte[] decoded = new byte[length];
        byte[] key = {};

        for (int index = 0; index < length; index++) {
            // & binds tighter than ^, so each byte is XORed with (index*13)&0xFF and with a key
            // byte, then reduced by another key byte.
            decoded[index] = (byte) ((((data[index] & 0xFF) ^ (index * 13) & 0xFF) ^ (key[((index * 7) + 3) & 0xF] & 0xFF)) - ((key[index & 0xF]) & 0xFF));
        }

        int checksum = 0;
        for (int j = 0; j < length; j++) {
            // A 16-bit rolling hash: bytes 1, 2 give 1, then 33.
            checksum = ((checksum * 31) + (decoded[j] & 0xFF)) & 0xffff;
        }

        // The stored checksum is read big-endian from the last two bytes.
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

    @Override
    public final void run2() {
        if (opaqueFlag != opaqueFlag) {
        }

        int step = intTable[0];
        // The quest is looked up once, before the loop, and its category is compared against every
        // item's sprite.
        GameConfig config = GameState.findQuest(this.target.typeId);

        for (int index = intTable[0]; index < GameScreen.inventoryItems.size(); index++) {
            SpriteRenderer sprite;
            ItemRecord record;

            // The sprite is fetched for every visited record. The count check comes last in the &&
            // chain, so an item with count 0 is skipped even when type and effect match.
            if ((sprite = GameScreen.findSpriteById((record = (ItemRecord) GameScreen.inventoryItems.elementAt(index)).id)).targetType == config.category && sprite.effectType == intTable[1] && record.count > 0) {
                step = intTable[2];
                // alive becomes true only when the first table value is nonzero.
                this.target.alive = intTable[0] != 0;
                GameScreen.getInstance();
                GameScreen.tryUseItem(sprite.id, this.target.id);
                // The success command uses the fourth and fifth table values, and break stops the
                // scan at the first usable item.
                this.session.onCommand(intTable[3], intTable[4]);
                break;
            }
        }

        // Taken when step is still zero after the loop, meaning no usable item was found and the
        // start value was zero, or the match wrote zero.
        if (step == 0) {
            Game.showMessage(StringTable.noUsableItemText);
            // The failure command differs from the success one only in its first argument, which
            // is the sixth table value.
            this.session.onCommand(intTable[5], intTable[4]);
        }
    }
}

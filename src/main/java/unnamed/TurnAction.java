/*
 * Moves the selection on the TileMapScreen according to which of four keys is held. The key codes
 * are tested in a fixed order, constants[0], then [6], [5] and [3], so only the first held key
 * applies. Each key has its own chain of current-index to new-index cases taken from the same
 * constant table, which also supplies the key codes. Any of the four keys sets the screen's dirty
 * flag to constants[2] != 0, and the new index is written back only when that flag is set.
 */
package unnamed;

final class TurnAction implements Task {

    private static String packedConstants;
    private static int[] constants;
    private static int opaqueFlagA;

    static {
        initPackedConstants();
        initConstants();
    }

    TurnAction(GameWorldScreen unused) {
    }

    @Override
    public final void run2() {
        // The working copy starts at the current selection; an index not listed in the held key's
        // chain stays as it is.
        int turn_choice = TileMapScreen.getInstance().selectedIndex;
        if (Game.isKeyDown(constants[0])) {
            // Cases are tested top to bottom and the first match wins, so if two constants held
            // the same value, the later case would never be reached.
            if (turn_choice == 0) {
                turn_choice = constants[1];
            } else if (turn_choice == constants[2]) {
                turn_choice = constants[3];
            } else if (turn_choice == constants[4]) {
                turn_choice = constants[5];
            } else if (turn_choice == constants[6]) {
                turn_choice = constants[7];
            } else if (turn_choice == constants[3]) {
                turn_choice = constants[7];
            }
            // The flag is set even when no case matched, in which case the unchanged index is
            // written back.
            TileMapScreen.getInstance().dirty = constants[2] != 0;
        } else if (Game.isKeyDown(constants[6])) {
            if (turn_choice == constants[3]) {
                turn_choice = constants[2];
            } else if (turn_choice == constants[1]) {
                turn_choice = constants[8];
            } else if (turn_choice == constants[5]) {
                turn_choice = constants[4];
            } else if (turn_choice == constants[7]) {
                turn_choice = constants[3];
            } else if (turn_choice == constants[4]) {
                // This case is reached only when the index matched none of constants[3], [1], [5]
                // or [7] above.
                turn_choice = constants[8];
            }
            TileMapScreen.getInstance().dirty = constants[2] != 0;
        } else if (Game.isKeyDown(constants[5])) {
            // For example, with the key constants[5] held and the selection at 0, the new
            // selection is constants[4].
            if (turn_choice == 0) {
                turn_choice = constants[4];
            } else if (turn_choice == constants[2]) {
                turn_choice = constants[6];
            } else if (turn_choice == constants[4]) {
                turn_choice = constants[3];
            } else if (turn_choice == constants[3]) {
                turn_choice = constants[6];
            } else if (turn_choice == constants[5]) {
                turn_choice = constants[7];
            } else if (turn_choice == constants[1]) {
                turn_choice = constants[4];
            }
            TileMapScreen.getInstance().dirty = constants[2] != 0;
        } else if (Game.isKeyDown(constants[3])) {
            // Here the index constants[3] moves to constants[4]; in the chain for constants[5]
            // above, the same index moves to constants[6].
            if (turn_choice == constants[2]) {
                turn_choice = constants[4];
            } else if (turn_choice == constants[6]) {
                turn_choice = constants[2];
            } else if (turn_choice == constants[4]) {
                turn_choice = constants[8];
            } else if (turn_choice == constants[5]) {
                turn_choice = constants[1];
            } else if (turn_choice == constants[7]) {
                turn_choice = constants[5];
            } else if (turn_choice == constants[3]) {
                turn_choice = constants[4];
            }
            TileMapScreen.getInstance().dirty = constants[2] != 0;
        }
        // When no key is held, dirty keeps whatever value it had before, and if that value is true
        // the unchanged index is written back.
        if (TileMapScreen.getInstance().dirty) {
            TileMapScreen.getInstance().selectedIndex = turn_choice;
        }
    }

    // unpacks four chars into each int
    private static void initConstants() {
        String encoded_ints = packedConstants;
        constants = new int[encoded_ints.length() / 4];
        for (int b = 0; b < constants.length; ++b) {
            // Chars are joined four at a time into one int, with the first of the four in the top
            // byte.
            constants[b] = encoded_ints.charAt(b * 4) << 24 | encoded_ints.charAt(b * 4 + 1) << 16 | encoded_ints.charAt(b * 4 + 2) << 8 | encoded_ints.charAt(b * 4 + 3);
        }
    }

    private static void initPackedConstants() {
        byte[] encrypted_bytes = new byte[]{};
        packedConstants = decodeString(encrypted_bytes);
    }

    // decodes the payload and verifies its trailing 16-bit checksum
    private static String decodeString(byte[] encrypted) {
        // Two bytes at the end carry the checksum and are excluded from the payload.
        int payload_length = encrypted.length - 2;
        byte[] result = new byte[payload_length];
        byte[] key = new byte[]{};
        for (int b = 0; b < payload_length; ++b) {
            result[b] = (byte) (((encrypted[b] & 0xFF) ^ (b * 13 & 0xFF) ^ (key[b * 7 + 3 & 0xF] & 0xFF)) - (key[b & 0xF] & 0xFF) & 0xFF);
        }
        int checksum = 0;
        for (int b = 0; b < payload_length; ++b) {
            // A 31-multiplier hash over the decoded bytes, kept to 16 bits on every step.
            checksum = checksum * 31 + (result[b] & 0xFF) & 0xFFFF;
        }
        if (checksum != ((encrypted[payload_length] & 0xFF) << 8 | encrypted[payload_length + 1] & 0xFF)) {
            return "";
        }
        try {
            String text = new String(result, 0, payload_length, "UTF-8");
            return text;
        } catch (Exception err) {
            return "";
        }
    }
}

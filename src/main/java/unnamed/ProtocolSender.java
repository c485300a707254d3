/*
 * Encodes client requests as opcode-tagged messages, using the connect, write and disconnect
 * helpers inherited from PacketBase. A static initializer decodes log prefixes and a number pool
 * string, then packs that pool into the numbers table, whose entries serve as opcodes and small
 * constants. Each send method calls connect with one opcode from numbers, writes its fields in a
 * fixed order to the output of the shared connection, then calls disconnect, so field order must
 * match what the receiver reads. getInstance creates one instance lazily and hands it out, and
 * sendClientInfo also measures record store capacity.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStore;

import main.GameMidlet;

public final class ProtocolSender extends PacketBase {
    // Compared with itself, so the guarded branches never run.
    private static int guard;

    /**
     * Each of these is set once from decryptString during class initialization; one whose checksum
     * does not match becomes the empty string rather than null.
     */
    private static java.lang.String propertyKey;
    private static java.lang.String propertyFallback;
    private static java.lang.String clientInfoText;
    private static java.lang.String versionLogPrefix;
    private static java.lang.String logSeparator;
    private static java.lang.String probeStoreName;
    private static java.lang.String reportLogPrefix;
    private static java.lang.String countLogPrefix;
    private static java.lang.String statusLogPrefix;
    private static java.lang.String coordinatesLogPrefix;
    private static java.lang.String stringsLogPrefix;
    private static java.lang.String stringsLogSeparator;
    private static java.lang.String numberPoolData;

    // Opcodes and small constants, unpacked from numberPoolData.
    private static int[] numbers;

    static {
        // initStrings must run first, because initOpcodeTable reads numberPoolData, which stays
        // null until initStrings assigns it; in the other order class loading would throw
        // NullPointerException.
        initStrings();
        initOpcodeTable();
    }

    private static void initStrings() {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        propertyKey = decryptString(new byte[]{});
        propertyFallback = decryptString(new byte[]{});
        clientInfoText = decryptString(new byte[]{});
        versionLogPrefix = decryptString(new byte[]{});
        logSeparator = decryptString(new byte[]{-128, 75, -108, 87, 8, 0});
        probeStoreName = decryptString(new byte[]{});
        reportLogPrefix = decryptString(new byte[]{});
        countLogPrefix = decryptString(new byte[]{});
        statusLogPrefix = decryptString(new byte[]{});
        coordinatesLogPrefix = decryptString(new byte[]{});
        stringsLogPrefix = decryptString(new byte[]{});
        stringsLogSeparator = decryptString(new byte[]{});
        numberPoolData = decryptString(new byte[]{
                45, -86, 49, 54, 51, 19, -39, -100, 27, -116, 119, 64, -74, -3, 43, 125,
                -3, 122, -63, -26, 3, 67, -119, -58, -122, -3, -30, 82, 70, 45, 27, 45,
                -115, 10, -110, 40, -98, 112, -76, -123, 123, -20, -41, -32, 22, 29, -53, -34,
                -112, 27, -28, 4, -93, -29, 41, 86, -85, 28, 7, 59, 38, 77, -69, -115,
                109, -22, 113, -108, 62, 16, -44, -57, -37, 76, 55, 0, -10, -67, 107, -40,
                61, -70, 1, 38, 67, 3, -55, -92, 11, 124, 103, 80, -122, -19, 91, 28,
                -51, 74, -47, 22, 19, 115, -71, -8, 59, -84, -105, -96, 86, -35, 11, 109,
                -99, 26, -31, -58, -29, -93, 105, -53, 107, -36, -57, -16, 102, 13, -5, -71,
                -83, 42, -79, -74, -77, -109, 89, 0, -101, 12, -9, -64, 54, 125, -85, -128,
                125, -6, 65, 102, -125, -61, 9, 114, -53, 60, 39, 16, -58, -83, -101, -44,
                13, -118, 17, 86, 83, 51, -7, -91, -5, 108, 87, 96, -106, -99, 75, 28,
                -35, 90, 33, 6, 35, 99, -86, -33, 43, -100, -121, -80, -90, -51, 58, 29,
                -19, 106, -15, -10, -13, 83, -102, -8, 91, -52, -73, -128, 118, 61, -21, 70,
                -67, 58, -127, -90, -61, -125, 74, 15, -117, -4, -25, -48, 6, 109, -38, -10,
                77, -54, 81, -106, -109, -13, 58, 94, -69, 44, 23, 32, -42, 93, -118, -128,
                29, -102, 97, 70, 99, 35, -22, 117, -21, 92, 71, 112, -26, -115, 122, 83,
                45, -86, 49, 54, 51, 19, -38, -90, 27, -116, 119, 64, -74, -3, 42, 30,
                -3, 122, -63, -26, 3, 67, -118, -40, -122, -3, -30, 86, 5, 108, 88, -46,
                -115, 10, -111, -42, -45, -77, 122, 13, 123, -20, -41, -32, 22, 29, -54, -74,
                93, -38, -95, -122, -93, -29, 42, 0, -85, 28, 7, 48, 38, 77, -69, -107,
                -106, 11});
    }

    // Packs each group of four chars into one int.
    private static void initOpcodeTable() {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        java.lang.String data = numberPoolData;
        // Integer division drops a trailing partial group: a 10-char pool yields 2 ints, and its
        // last 2 chars are ignored.
        int count = data.length() / 4;
        numbers = new int[count];
        for (int i = 0; i < count; i++) {
            // Chars go in big-endian order, so chars 0, 0, 1, 44 give 1 << 8 | 44 = 300; a char
            // above 255 is a 16-bit value, and its high bits are ORed into the neighbouring byte's
            // position.
            numbers[i] = data.charAt(i * 4) << 24 | data.charAt(i * 4 + 1) << 16 | data.charAt(i * 4 + 2) << 8
                    | data.charAt(i * 4 + 3);
        }
    }

    // Opens a temporary record store to measure the storage space in KB, then deletes it.
    private static int getStoreSize() {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        int total = 0;
        RecordStore store = null;
        try {
            // Whether the store may be created depends on numbers[3] being nonzero; if opening
            // fails, the catch leaves total at 0.
            store = RecordStore.openRecordStore(
                    probeStoreName, numbers[3] != 0);
            // Available bytes plus used bytes gives the capacity in bytes as seen from this store.
            total = store.getSizeAvailable() + store.getSize();
        } catch (Exception e) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                // Deletion runs whether or not the open succeeded, so the probe leaves no store
                // behind; a failure here, such as the store not existing, is ignored.
                RecordStore.deleteRecordStore(probeStoreName);
            } catch (Exception e) {
            }
        }
        // Only positive totals are scaled: 2,097,152 bytes becomes 2048, while a failed probe
        // returns 0 unchanged.
        if (total > 0) {
            total /= 1024;
        }
        return total;
    }

    public final void sendClientInfo() {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // The first message carries only the client id, under the same opcode that sendAck uses.
        connect((byte) numbers[1]);
        writeByte2(GameMidlet.clientId);
        disconnect();

        // The second message holds the device profile, and the receiver must read it in exactly
        // this order: platform byte, heap KB, property text, store KB, width, height, pointer
        // flag, cell byte, then four strings.
        connect((byte) numbers[2]);
        try {
            connection.getOutput().writeByte(GameMidlet.platformType);

            Runtime rt = Runtime.getRuntime();
            connection.getOutput().writeInt((int) (rt.totalMemory() / 1024)); // heap size in KB
            java.lang.String osArch = java.lang.System.getProperty(propertyKey);
            // System.getProperty returns null for an undefined key, and writeUTF throws
            // NullPointerException on null, so the fallback keeps the stream going.
            if (osArch == null) {
                osArch = propertyFallback;
            }
            connection.getOutput().writeUTF(osArch);

            // Each call creates and then deletes a record store, so every client-info send adds
            // storage I/O.
            int storeSize = getStoreSize();
            connection.getOutput().writeInt(storeSize);
            connection.getOutput().writeInt(Game.screenWidth);
            connection.getOutput().writeInt(Game.screenHeight);
            connection.getOutput().writeBoolean(Game.hasPointer);

            // The cell size goes out offset by numbers[3], and writeByte keeps only its low 8
            // bits.
            connection.getOutput().writeByte(
                    ScreenBase.cellSize - numbers[3]);
            connection.getOutput().writeUTF(clientInfoText);

            // Logs the same three version strings that are written next, separated by
            // logSeparator.
            java.lang.System.out.println(new StringBuilder(versionLogPrefix).append(Behavior.info)
                    .append(logSeparator).append(TileMapScreen.info).append(logSeparator)
                    .append(GameWorldScreen.title).toString());
            connection.getOutput().writeUTF(Behavior.info);
            connection.getOutput().writeUTF(TileMapScreen.info);
            connection.getOutput().writeUTF(GameWorldScreen.title);
        } catch (IOException e) {
        }
        // An IOException anywhere above skips the remaining fields, but disconnect still runs with
        // whatever was already written.
        disconnect();

        // The third message carries the distribution tag; unlike the block above, an IOException
        // here has its trace printed.
        connect((byte) numbers[4]);
        try {
            connection.getOutput().writeUTF(GameMidlet.distributionTag);
        } catch (IOException e) {
            e.printStackTrace();
        }
        disconnect();
    }

    public final void sendSlotSelect(final int slot) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[12]);
        writeInt2(slot);
        disconnect();
    }

    public final void sendItemUse(final int midxCoord) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[5]);
        writeInt2(midxCoord);
        disconnect();
    }

    public final void sendTarget(final int targetIndex) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[7]);
        writeByte2(targetIndex);
        disconnect();
    }

    public final void sendTextMessage(final byte effect, String text) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // writeUTF throws NullPointerException on a null String, so null is sent as an empty
        // string instead.
        if (text == null) {
            text = "";
        }

        connect((byte) numbers[0]);
        try {
            // The effect byte comes before the text; a text whose modified UTF-8 form exceeds
            // 65535 bytes fails with an IOException, which is printed, and disconnect still runs.
            connection.getOutput().writeByte(effect);
            connection.getOutput().writeUTF(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        disconnect();
    }

    public final void sendLoginDetails(
            final java.lang.String username, final java.lang.String password,
            final java.lang.String location) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // Only IOException is caught, so a null argument raises NullPointerException out of
        // writeUTF and leaves the method before disconnect; callers must pass non-null strings.
        connect((byte) numbers[21]);
        try {
            connection.getOutput().writeUTF(username);
            connection.getOutput().writeUTF(password);
            connection.getOutput().writeUTF(location);
        } catch (IOException e) {
        }
        disconnect();
    }

    // Decodes a string whose last two bytes hold a checksum; returns "" when it does not match.
    private static String decryptString(final byte[] encrypted) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }
        // The last two bytes hold the checksum, so the payload is two bytes shorter than the
        // array.
        int len = encrypted.length - 2;
        final byte[] result = new byte[len];
        final byte[] key = {};
        for (int i = 0; i < len; i++) {
            // Each output byte is the input byte XORed with (i * 13) & 0xFF and with key byte (i *
            // 7 + 3) & 15, then reduced by key byte i & 15, with the result kept to 0..255.
            result[i] = (byte) (((encrypted[i] & 0xFF) ^ i * 13 & 0xFF
                    ^ key[i * 7 + 3 & 15] & 0xFF)
                    - (key[i & 15] & 0xFF) & 0xFF);
        }
        int cs = 0;
        for (int i = 0; i < len; i++) {
            // Rolling hash kept to 16 bits: decoded bytes 1 and 2 give cs = 1, then 1 * 31 + 2 =
            // 33.
            cs = cs * 31 + (result[i] & 0xFF) & 0xFFFF;
        }
        // The checksum bytes are read big-endian, so 0 followed by 33 encodes 33 and would match
        // the example above.
        final int cmp = (encrypted[len] & 0xFF) << 8 | encrypted[len + 1] & 0xFF;
        if (cs != cmp) {
            return "";
        }
        try {
            // The decoded bytes are read as UTF-8; an unsupported-encoding failure also yields the
            // empty string.
            return new java.lang.String(result, 0, len, "UTF-8");
        } catch (final Exception ignored) {
            return "";
        }
    }

    public final void sendNamedValue(final int idx, final java.lang.String value) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[8]);
        try {
            // Writes an int index, then a UTF string; a null value escapes as NullPointerException
            // before disconnect, since only IOException is caught.
            connection.getOutput().writeInt(idx);
            connection.getOutput().writeUTF(value);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendFlag(final byte flag) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[27]);
        writeByte2(flag);
        disconnect();
    }

    public final void sendTimer(final int timer) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[29]);
        writeByte2(timer);
        disconnect();
    }

    public final void sendMode(final byte type) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[32]);
        writeByte2(type);
        disconnect();
    }

    public final void sendLevel(final int level) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[38]);
        writeByte2(level);
        disconnect();
    }

    public final void sendScore(final int score) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[40]);
        writeByte2(score);
        disconnect();
    }

    public final void sendRecord(final int x, final byte y, final java.lang.String name) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[19]);
        try {
            connection.getOutput().writeInt(x);
            // y is written as one byte; name must be non-null, for the same reason as in
            // sendLoginDetails.
            connection.getOutput().writeByte(y);
            connection.getOutput().writeUTF(name);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendShortCode(final short sCode) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[33]);
        try {
            // The client type byte and numbers[10] come before the code; every Exception,
            // including NullPointerException, is swallowed, so disconnect still runs.
            connection.getOutput().writeByte(GameWorldScreen.CLIENT_TYPE_US);
            connection.getOutput().writeByte(numbers[10]);
            connection.getOutput().writeShort(sCode);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    public final void sendSyncRequest(final int value) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // Game.beforeRequest runs before the message is opened, the same order sendPairWithSync
        // uses.
        Game.beforeRequest();

        connect((byte) numbers[36]);
        writeByte2(value);
        disconnect();
    }

    public final void sendPosition(final int pos, final int x, final short y) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[30]);
        try {
            // pos goes out as its low 8 bits and x as its low 16 bits, so x = 70000 arrives as
            // 4464; y is already a short.
            connection.getOutput().writeByte(pos);
            connection.getOutput().writeShort(x);
            connection.getOutput().writeShort(y);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    public final void sendIdentity(final int ID, final java.lang.String name) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[24]);
        try {
            // Any Exception, including NullPointerException from a null name, is swallowed, so
            // disconnect still runs.
            connection.getOutput().writeInt(ID);
            connection.getOutput().writeUTF(name);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    /**
     * The shared instance returned by getInstance; it stays null until the first call.
     */
    private static ProtocolSender instance;

    public static ProtocolSender getInstance() {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // Creates the instance on the first call and returns that same one on every later call.
        if (instance == null) {
            instance = new ProtocolSender();
        }
        return instance;
    }

    public final void sendInventory() {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // Writes the player's variant byte and the item count byte, then one short priority per
        // item from index numbers[10] up to count - 1; elements are cast to ItemData, and the
        // ClassCastException a different element type would raise is not caught.
        connect((byte) numbers[9]);
        try {
            final int inventory = (GameMidlet.player
                    .variant);
            connection.getOutput().writeByte(inventory);
            final int count = (GameMidlet.player.items)
                    .size();
            // writeByte keeps only the low 8 bits of the count, so 256 items would be announced as
            // 0.
            connection.getOutput().writeByte(count);
            for (int i = numbers[10]; i < count; i++) {
                final ItemData item = (ItemData) (GameMidlet.player.items)
                        .elementAt(i);
                connection.getOutput().writeShort(item.priority);
            }
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendNameAndType(final java.lang.String w, final byte newType) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[28]);
        try {
            // The leading byte numbers[10] shares opcode numbers[28] with sendCredentials, which
            // leads with numbers[3] and adds a second string, so that first byte tells the two
            // layouts apart.
            connection.getOutput().writeByte(numbers[10]);
            connection.getOutput().writeUTF(w);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    public final void sendPair(final int cmapIndex, final int graphic2) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[11]);
        try {
            // cmapIndex goes out as a short and graphic2 as a byte, each truncated to that width.
            connection.getOutput().writeShort(cmapIndex);
            connection.getOutput().writeByte(graphic2);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendCredentials(final java.lang.String w, final java.lang.String p) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[28]);
        try {
            // numbers[3] here, in place of sendNameAndType's numbers[10], marks the two-string
            // form.
            connection.getOutput().writeByte(numbers[3]);
            connection.getOutput().writeUTF(w);
            connection.getOutput().writeUTF(p);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    public final void sendOptionByte(final byte targePid) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[14]);
        writeByte2(targePid);
        disconnect();
    }

    public final void sendCommandShort(final short command) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[34]);
        writeShort2(command);
        disconnect();
    }

    public final void sendAck(final int ackID) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // Uses the same opcode as the first sendClientInfo message, and that opcode number is also
        // the value sendOptionalByte compares against.
        connect((byte) numbers[1]);
        writeByte2(ackID);
        disconnect();
    }

    public final void sendByteShort(final byte flag, final short shortVal) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[41]);
        try {
            // disconnect sits inside the try, so it runs only when both writes succeed; on a
            // failure the trace is printed and disconnect is skipped.
            connection.getOutput().writeByte(flag);
            connection.getOutput().writeShort(shortVal);
            disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void sendCoordinates(final int bankID, final int offset) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // The log line is printed before connect builds the message.
        java.lang.System.out.println(
                coordinatesLogPrefix.concat(java.lang.String.valueOf(bankID)));
        connect((byte) numbers[26]);
        try {
            connection.getOutput().writeShort(bankID);
            connection.getOutput().writeInt(offset);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendQuad(final int col, final byte row, final int pack, final byte guildID) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[25]);
        try {
            // Field widths are int, byte, short, byte; writeShort cuts pack to its low 16 bits.
            connection.getOutput().writeInt(col);
            connection.getOutput().writeByte(row);
            connection.getOutput().writeShort(pack);
            connection.getOutput().writeByte(guildID);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    public final void sendShortByte(final short sValue, final byte bVal) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[13]);
        // The payload goes into a new DataBuffer for the same opcode, replacing whatever connect
        // had assigned to connection.
        connection = new DataBuffer((byte) numbers[13]);
        try {
            connection.getOutput().writeShort(sValue);
            connection.getOutput().writeByte(bVal);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendOptionShort(final short slotID) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[35]);
        writeShort2(slotID);
        disconnect();
    }

    public final void sendCount(final int cnt) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[15]);
        // Unlike sendStatus, this method prints its log after connect.
        java.lang.System.out.println(
                countLogPrefix.concat(java.lang.String.valueOf(cnt)));
        writeByte2(cnt);
        disconnect();
    }

    public final void sendOptionalByte(final byte newType) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[31]);
        // When newType equals numbers[1], disconnect is reached without any payload, so only the
        // opcode is present.
        if (newType != numbers[1]) {
            writeByte2(newType);
        }
        disconnect();
    }

    public final void sendIndex(final int index) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[39]);
        writeInt2(index);
        disconnect();
    }

    public final void sendAmount(final int cnt) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[17]);
        writeByte2(cnt);
        disconnect();
    }

    public final void sendStatus(final int status) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        java.lang.System.out.println(
                statusLogPrefix.concat(java.lang.String.valueOf(status)));
        connect((byte) numbers[20]);
        writeInt2(status);
        disconnect();
    }

    public final void sendReport(final java.lang.String name, final java.lang.String reason, final java.lang.String cmt) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[6]);
        try {
            // Only name and reason are logged; cmt is written but not printed.
            java.lang.System.out.println(
                    new StringBuilder(reportLogPrefix).append(name).append(logSeparator).append(reason).toString());
            connection.getOutput().writeUTF(name);
            connection.getOutput().writeUTF(reason);
            connection.getOutput().writeUTF(cmt);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendShortInt(final short sVal, final int iVal) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[23]);
        try {
            connection.getOutput().writeShort(sVal);
            // iVal is written with writeShort, so only its low 16 bits go out: 65537 arrives as 1.
            connection.getOutput().writeShort(iVal);
        } catch (java.lang.Exception e) {
        }
        disconnect();
    }

    public final void sendStringPair(final java.lang.String recipient, final java.lang.String message) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[22]);
        try {
            connection.getOutput().writeUTF(recipient);
            connection.getOutput().writeUTF(message);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendSize(final int size) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[16]);
        writeInt2(size);
        disconnect();
    }

    public final void sendIntByteInt(
            final int pcrid, final byte pcrCrap, final int pcrType) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        connect((byte) numbers[18]);
        try {
            connection.getOutput().writeInt(pcrid);
            connection.getOutput().writeByte(pcrCrap);
            // pcrType keeps only its low 8 bits, so 300 arrives as 44.
            connection.getOutput().writeByte(pcrType);
        } catch (IOException e) {
        }
        disconnect();
    }

    public final void sendPairWithSync(final int pkg_curr, final int grp_curr) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // As in sendSyncRequest, Game.beforeRequest comes before connect; the byte and then the
        // int are written through the base helpers.
        Game.beforeRequest();

        connect((byte) numbers[37]);
        writeByte2(pkg_curr);
        writeInt2(grp_curr);
        disconnect();
    }

    public final void sendThreeStrings(
            final java.lang.String i_as_win32, final java.lang.String i_as_sig, final java.lang.String i_as_jar) {
        int cx = guard;
        if (cx != guard) {
            cx = guard;
        }

        // Logs all three strings, joined by stringsLogSeparator, before connecting.
        java.lang.System.out.println(
                new StringBuilder(stringsLogPrefix).append(i_as_win32).append(stringsLogSeparator).append(
                        i_as_sig).append(stringsLogSeparator).append(i_as_jar).toString());

        connect((byte) numbers[42]);
        try {
            writeString(i_as_win32);
            writeString(i_as_sig);
            writeString(i_as_jar);
            // numbers[10] closes the payload as a trailing byte; disconnect is inside the try, so
            // an exception from any write prints the trace and skips disconnect.
            writeByte2(numbers[10]);
            disconnect();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}

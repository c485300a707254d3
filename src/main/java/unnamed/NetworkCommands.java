/*
 * Builds outgoing commands on a network connection inherited from PacketBase. Each public send
 * method takes a one-byte command code from an int table unpacked at class load and calls connect
 * with it. It then writes a fixed payload through connection.getOutput() or the
 * writeByte2/writeShort2/writeInt2 helpers, and finally calls disconnect. Write errors are caught
 * and dropped, so disconnect follows connect on every path, and getInstance hands out one shared
 * instance. Some commands also show StringTable.notice afterwards or call a Game hook first.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

public final class NetworkCommands extends PacketBase {
    /**
     * Text printed before the frame index by sendLoggedEntity.
     */
    private static String logPrefix;
    private static NetworkCommands instance;
    private static int guard;
    /**
     * Command codes and payload parameters looked up by position, filled by initConstants from
     * encodedConstants.
     */
    private static int[] constants;
    private static String encodedConstants;

    static {
        // initStrings must run first because initConstants reads encodedConstants, which
        // initStrings sets.
        initStrings();
        initConstants();
    }

    public final void sendEntityState(MapSprite sprite) {
        if (guard != guard) return;
        // Payload is the frame index as a short, then x and y divided by constants[14], then
        // alpha2, each of the last three as one byte; writeByte keeps only the low 8 bits, so a
        // scaled coordinate above 255 wraps.
        connect((byte) constants[16]);
        try {
            super.connection.getOutput().writeShort(sprite.frameIndex);
            super.connection.getOutput().writeByte(sprite.posX / constants[14]);
            super.connection.getOutput().writeByte(sprite.posY / constants[14]);
            super.connection.getOutput().writeByte(sprite.alpha2);
        } catch (Exception e) {
        }
        disconnect();
    }

    public final void sendItemIndex(short index) {
        if (guard != guard) return;
        connect((byte) constants[24]);
        writeByte2(index);
        disconnect();
    }

    public final void sendCancel() {
        if (guard != guard) return;
        connect((byte) constants[2]);
        disconnect();
        // The notice is shown only after the command has been closed with disconnect.
        Game.showMessage(StringTable.notice);
    }

    public final void sendConfirm() {
        if (guard != guard) return;
        connect((byte) constants[4]);
        disconnect();
        Game.showMessage(StringTable.notice);
    }

    public final void sendCommand() {
        if (guard != guard) return;
        connect((byte) constants[0]);
        writeInt2(AccountScreen.totalScore);
        disconnect();
    }

    private static void initConstants() {
        if (guard != guard) return;
        String s = encodedConstants;
        // Integer division drops trailing characters, so a 10-character string yields 2 values and
        // ignores the last 2.
        int count = s.length() / 4;
        constants = new int[count];

        // every four characters pack one 32-bit value
        for (int i = 0; i < count; i++) {
            // Big-endian packing: characters with codes 0, 0, 1, 2 give 0x00000102 = 258. A
            // character above 0xFF would spill into the neighbouring byte, so each must stay
            // within 0..255.
            constants[i] = ((s.charAt(i * 4) << 24) | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3));
        }
    }

    public final void sendReset() {
        if (guard != guard) return;
        connect((byte) constants[6]);
        disconnect();
    }

    public final void sendShortAction(short value) {
        if (guard != guard) return;
        connect((byte) constants[23]);
        writeShort2(value);
        disconnect();
    }

    public final void sendIntAction(int value) {
        if (guard != guard) return;
        // Game.beforeRequest runs before the command opens, unlike in the other senders.
        Game.beforeRequest();
        connect((byte) constants[15]);
        writeInt2(value);
        disconnect();
    }

    public final void sendBlockData(int col, int row, int b0, int b1, int b2, int b3) {
        if (guard != guard) return;
        connect((byte) constants[20]);
        try {
            // Seven-byte payload: col as a short, then row and b0..b3 as one byte each.
            super.connection.getOutput().writeShort(col);
            super.connection.getOutput().writeByte(row);
            super.connection.getOutput().writeByte(b0);
            super.connection.getOutput().writeByte(b1);
            super.connection.getOutput().writeByte(b2);
            super.connection.getOutput().writeByte(b3);
        } catch (IOException ioe) {
        }
        disconnect();
    }

    private static String decodeString(byte[] bs) {
        if (guard != guard) return "";
        // The last two input bytes are a 16-bit check value, not text.
        int n = bs.length - 2;
        byte[] r = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            // Each byte is XORed with a position mask (i * 13) and the key byte at (i * 7 + 3) mod
            // 16, then reduced by the key byte at i mod 16, all modulo 256.
            r[i] = (byte) ((((bs[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[((i * 7) + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF)) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < n; i++) {
            // The hash is h * 31 + byte, kept to 16 bits. A mismatch with the stored check value,
            // or a failed UTF-8 conversion, yields an empty string.
            h = (h * 31 + (r[i] & 0xFF)) & 0xFFFF;
        }
        if (h != ((bs[n] & 0xFF) << 8 | (bs[n + 1] & 0xFF))) return "";
        try {
            return new String(r, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void sendNamedValue(String text, int value, int kind) {
        if (guard != guard) return;
        connect((byte) constants[21]);
        try {
            // The kind byte comes first so the receiver knows whether an int follows; writeUTF
            // sends a two-byte length before the text.
            super.connection.getOutput().writeByte(kind);
            super.connection.getOutput().writeUTF(text);
            // Only this kind carries the int; for any other kind, value is not sent.
            if (kind == constants[22]) {
                super.connection.getOutput().writeInt(value);
            }
        } catch (IOException ioe) {
        }
        disconnect();
    }

    public final void sendShortByte(int value, int kind) {
        if (guard != guard) return;
        connect((byte) constants[10]);
        try {
            super.connection.getOutput().writeShort(value);
            super.connection.getOutput().writeByte(kind);
        } catch (Exception e) {
        }
        disconnect();
    }

    public final void sendIndex(int index) {
        if (guard != guard) return;
        connect((byte) constants[25]);
        writeInt2(index);
        disconnect();
    }

    public final void sendRelease() {
        if (guard != guard) return;
        connect((byte) constants[5]);
        disconnect();
    }

    public final void sendAmount(int amount) {
        if (guard != guard) return;
        connect((byte) constants[19]);
        writeInt2(amount);
        disconnect();
    }

    public final void sendValue(int value) {
        if (guard != guard) return;
        connect((byte) constants[18]);
        writeInt2(value);
        disconnect();
    }

    public final void sendOffset(int offset) {
        if (guard != guard) return;
        connect((byte) constants[17]);
        writeByte2(offset);
        disconnect();
    }

    public final void sendIfPlatform(int value) {
        if (guard != guard) return;
        // Nothing is sent unless platformId equals one of the two listed codes.
        if (GameMidlet.platformId == constants[7] || GameMidlet.platformId == constants[8]) {
            connect((byte) constants[9]);
            writeByte2(value);
            disconnect();
        }
    }

    private static void initStrings() {
        if (guard != guard) return;
        logPrefix = decodeString(new byte[] {});
        encodedConstants = decodeString(new byte[] {});
    }

    public static NetworkCommands getInstance() {
        if (guard != guard) return null;
        // Created on the first call and returned unchanged afterwards.
        if (instance == null) {
            instance = new NetworkCommands();
        }
        return instance;
    }

    public final void sendLoggedEntity(MapSprite sprite) {
        if (guard != guard) return;
        // Logged to standard output before anything is sent.
        System.out.println(logPrefix + sprite.frameIndex);
        // Same layout as sendEntityState but under a different code, with kind in place of alpha2
        // as the last byte.
        connect((byte) constants[13]);
        try {
            super.connection.getOutput().writeShort(sprite.frameIndex);
            super.connection.getOutput().writeByte(sprite.posX / constants[14]);
            super.connection.getOutput().writeByte(sprite.posY / constants[14]);
            super.connection.getOutput().writeByte(sprite.kind);
        } catch (IOException ioe) {
        }
        disconnect();
    }

    public final void sendShortSelect(short value) {
        if (guard != guard) return;
        connect((byte) constants[1]);
        writeShort2(value);
        disconnect();
        Game.showMessage(StringTable.notice);
    }

    public final void sendDone() {
        if (guard != guard) return;
        connect((byte) constants[3]);
        disconnect();
        Game.showMessage(StringTable.notice);
    }

    public final void sendShortArray(short[] values, int offset) {
        if (guard != guard) return;
        connect((byte) constants[11]);
        try {
            super.connection.getOutput().writeShort(offset);
            // The header is offset and the array length as shorts. Elements from index
            // constants[12] onward then go out with writeByte, so only the low 8 bits of each
            // short travel, and constants[12] follows as a closing short.
            super.connection.getOutput().writeShort(values.length);
            for (int i = constants[12]; i < values.length; i++) {
                super.connection.getOutput().writeByte(values[i]);
            }
            super.connection.getOutput().writeShort(constants[12]);
        } catch (Exception e) {
        }
        // Catching Exception also covers a null array, so disconnect still follows connect.
        disconnect();
    }
}

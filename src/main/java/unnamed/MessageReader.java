/*
 * Runs on its own thread as the reader loop of a SocketClient. While the connection reports it is
 * connected, it reads one frame at a time: a type byte, a two-byte length, then that many body
 * bytes, passing every byte through the connection's cipher once encryption is on. Each frame
 * becomes a DataBuffer. Frames of the key type are consumed here and all others go to the
 * connection's listener. When the loop ends, the listener is told whether the connection was lost
 * or failed, and the socket is closed.
 */
package unnamed;

import java.io.IOException;

final class MessageReader implements Runnable {
    private static String stringConstants;
    /**
     * The client whose input stream, cipher key, encryption flag, counters and listener this
     * reader both reads and updates from the reader thread.
     */
    private SocketClient connection;
    private static int opaqueCheck;
    private static int[] intConstants;

    static {
        initStringConstants();
        initIntConstants();
    }

    MessageReader(SocketClient connection) {
        this.connection = connection;
    }

    private static void initIntConstants() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        String s = stringConstants;
        // Every four chars form one int, with the first char in the top byte; for example chars 0,
        // 0, 1, 44 give 300. Chars past the last multiple of four are dropped.
        int count = s.length() / 4;
        intConstants = new int[count];
        for (int k = 0; k < count; k++) {
            intConstants[k] = s.charAt(k * 4) << 24 | s.charAt(k * 4 + 1) << 16 | s.charAt(k * 4 + 2) << 8
                    | s.charAt(k * 4 + 3);
        }
    }

    @Override
    public final void run() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        try {
            while (connection.isConnected()) {
                MessageReader reader = this;
                // Once encryption is on, each byte of a frame, the type included, goes through
                // cipherByteOf exactly once, in the order it arrives.
                byte type = connection.input.readByte();
                if (connection.encrypted) {
                    type = SocketClient.cipherByteOf(connection, type);
                }
                int length;
                if (connection.encrypted) {
                    byte lengthHigh = connection.input.readByte();
                    byte lengthLow = connection.input.readByte();
                    // In encrypted mode the two length bytes are read raw, deciphered one by one,
                    // masked and recombined with the high byte first.
                    length = (SocketClient.cipherByteOf(connection, lengthHigh) & MessageReader.intConstants[0]) << MessageReader.intConstants[1] | SocketClient.cipherByteOf(connection, lengthLow) & MessageReader.intConstants[0];
                } else {
                    length = connection.input.readUnsignedShort();
                }
                // A zero length gives an empty body and skips the read loop.
                byte[] body = new byte[length];
                int received = MessageReader.intConstants[2];
                int offset = MessageReader.intConstants[2];
                // read may return fewer bytes than asked for, so this repeats until the body is
                // full or read returns intConstants[3]; a return of zero just loops again.
                while (received != MessageReader.intConstants[3] && offset < length) {
                    if ((received = reader.connection.input.read(body, offset, length - offset)) > 0) {
                        offset += received;
                        reader.connection.retryCount += offset + MessageReader.intConstants[4];
                        // After each chunk, message is rebuilt from the singleton's retryCount
                        // plus bytesSent as time / intConstants[5], a dot, then (time %
                        // intConstants[5]) / intConstants[6].
                        int time = SocketClient.getInstance().retryCount + SocketClient.getInstance().bytesSent;
                        reader.connection.message = time / MessageReader.intConstants[5] + "." + time % MessageReader.intConstants[5] / MessageReader.intConstants[6] + "";
                    }
                }
                if (reader.connection.encrypted) {
                    for (int k = MessageReader.intConstants[2]; k < body.length; k++) {
                        body[k] = SocketClient.cipherByteOf(reader.connection, body[k]);
                    }
                }
                DataBuffer packet = new DataBuffer(type, body);
                try {
                    // Key frames are handled here and skipped with continue, so the listener never
                    // receives them.
                    if (packet.type == MessageReader.intConstants[7]) {
                        readKeyPacket(packet);
                        continue;
                    }
                    connection.listener.handleMessage(packet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {}
        if (connection.connected) {
            if (connection.listener != null) {
                // If more than 500 ms have passed since lastActivity, this is reported as a lost
                // connection; anything sooner is reported as a failure.
                if (System.currentTimeMillis() - connection.lastActivity > 500L) {
                    connection.listener.onConnectionLost();
                } else {
                    connection.listener.onConnectionFailed();
                }
            }
            if (SocketClient.getSocketOf(connection) != null) {
                SocketClient.closeOf(connection);
            }
        }
    }

    private static void initStringConstants() {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        stringConstants = decryptString(new byte[]{});
    }

    // Reads the cipher key sent by the server and switches the connection to encrypted mode.
    private void readKeyPacket(DataBuffer packet) throws IOException {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        // The length is a signed byte, so only values from 0 to 127 allocate a key; the key bytes
        // follow it in the packet.
        byte keyLength = packet.getInput().readByte();
        connection.cipherKey = new byte[keyLength];
        for (int k = MessageReader.intConstants[2]; k < keyLength; k++) {
            connection.cipherKey[k] = packet.getInput().readByte();
        }
        // Ascending order chains the XOR, because each updated byte feeds later ones; with a step
        // of 1, key a, b, c becomes a, a^b, a^b^c.
        for (int k = MessageReader.intConstants[2]; k < connection.cipherKey.length - MessageReader.intConstants[8]; k++) {
            connection.cipherKey[k + MessageReader.intConstants[8]] ^= connection.cipherKey[k];
        }
        // The flag is set only after the key is complete, so the next frame run reads is the first
        // one deciphered.
        connection.encrypted = MessageReader.intConstants[8] != 0;
    }

    private static String decryptString(byte[] data) {
        if (opaqueCheck != opaqueCheck) {
            int dummy = opaqueCheck;
        }
        // The last two bytes of data hold a 16-bit checksum; all bytes before them are unmixed
        // with the key and a position mask.
        int len = data.length - 2;
        byte[] plain = new byte[len];
        byte[] key = {};
        for (int i = 0; i < len; i++) {
            plain[i] = (byte) ((data[i] & 0xff ^ i * 13 & 0xff ^ key[i * 7 + 3 & 0xf] & 0xff) - (key[i & 0xf] & 0xff) & 0xff);
        }
        int checksum = 0;
        for (int j = 0; j < len; j++) {
            // A hash times 31, kept to 16 bits; bytes 1, 2 give 1, then 1*31+2 = 33.
            checksum = checksum * 31 + (plain[j] & 0xff) & 0xffff;
        }
        // A checksum mismatch or a failed UTF-8 decode both give an empty string instead of
        // throwing.
        if (checksum != ((data[len] & 0xff) << 8 | data[len + 1] & 0xff)) {
            return "";
        }
        try {
            return new String(plain, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Sends framed packets over a SocketConnection and can XOR each byte with a key. connect starts a
 * ConnectTask2 thread, handle queues DataBuffers on a TaskPump, and writePacket writes each frame
 * through the write cipher position. cipherByteOf keeps a separate read position for incoming
 * bytes. The package-level static helpers (closeOf, writeOf, setOutputOf, setSocketOf and others)
 * reach private state from other classes. closeStreams resets the cipher state and flags and
 * closes the socket and streams, and the static block creates one shared instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

public final class SocketClient implements PacketSink {

    private static SocketClient instance;
    public static String address;
    /**
     * Integers unpacked from encodedKey by initTable; frame sizes and cipher steps read from them.
     */
    private static int[] keyTable;
    private static int guard;
    boolean encrypted;
    public Thread readerThread;
    private DataOutputStream output;
    private SocketConnection socket;
    public DataInputStream input;
    private static String encodedKey;
    private Thread connectThread;
    /**
     * Must be set before encrypted frames are written or read, and is cleared by closeStreams.
     */
    public byte[] cipherKey;
    private final TaskPump sendQueue;
    /**
     * The read and write positions are kept apart so each direction walks the key on its own.
     */
    private byte readCipherPos;
    private byte writeCipherPos;
    public int retryCount;
    public int bytesSent;
    long lastActivity;
    public ConnectionListener listener;
    public String message;
    public static boolean logging;
    public boolean connected;
    public boolean closing;

    static {
        // The key table must exist before the instance is created and before any frame is written.
        initEncodedKey();
        initTable();
        SocketClient.instance = new SocketClient();
        SocketClient.address = "";
    }

    public SocketClient() {
        this.sendQueue = new TaskPump(this);
        this.cipherKey = null;
        this.message = "";
    }

    /**
     * Resets both cipher positions, clears connected and closing, then closes socket, output and
     * input in that order, nulling each; an exception is printed.
     */
    private void closeStreams() {
        if (SocketClient.guard != SocketClient.guard) return;
        this.cipherKey = null;
        this.readCipherPos = (byte) SocketClient.keyTable[0];
        this.writeCipherPos = (byte) SocketClient.keyTable[0];
        try {
            this.connected = (SocketClient.keyTable[0] != 0);
            this.closing = (SocketClient.keyTable[0] != 0);
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.readerThread = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void handle(DataBuffer buffer) {
        if (SocketClient.guard != SocketClient.guard) return;
        this.sendQueue.enqueue(buffer);
    }

    static void closeOf(SocketClient client) {
        if (SocketClient.guard != SocketClient.guard) return;
        client.closeStreams();
    }

    static void writeOf(SocketClient client, DataBuffer buffer) {
        if (SocketClient.guard != SocketClient.guard) return;
        client.writePacket(buffer);
    }

    static TaskPump getQueueOf(SocketClient client) {
        if (SocketClient.guard != SocketClient.guard) return null;
        return client.sendQueue;
    }

    public final boolean isConnected() {
        if (SocketClient.guard != SocketClient.guard) return false;
        return this.connected;
    }

    // Writes type, length and payload, ciphering each byte when encryption is on.
    private synchronized void writePacket(DataBuffer buffer) {
        if (SocketClient.guard != SocketClient.guard) return;
        // Frame layout is one type byte, a 16-bit length high byte first, then the payload;
        // bytesSent counts keyTable[2] header bytes plus the payload. The method is synchronized
        // so frames from different threads do not interleave.
        final byte[] bytes = buffer.toBytes();
        try {
            if (this.encrypted) {
                byte type = this.cipherByte(buffer.type);
                this.output.writeByte(type);
            }
            else {
                this.output.writeByte(buffer.type);
            }
            if (bytes != null) {
                final int length = bytes.length;
                if (this.encrypted) {
                    // Ciphering advances the key position once per byte, in the order type, length
                    // high, length low, payload; a reader must decipher in the same order.
                    byte lengthHigh = this.cipherByte((byte) (length >> SocketClient.keyTable[1]));
                    this.output.writeByte(lengthHigh);
                    byte lengthLow = this.cipherByte((byte) length);
                    this.output.writeByte(lengthLow);
                }
                else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    for (int i = SocketClient.keyTable[0]; i < bytes.length; ++i) {
                        // Ciphers in place, overwriting the elements of the array returned by
                        // toBytes.
                        bytes[i] = this.cipherByte(bytes[i]);
                    }
                }
                this.output.write(bytes);
                this.bytesSent += SocketClient.keyTable[2] + bytes.length;
            }
            else {
                // A null payload writes keyTable[0] as the length field.
                this.output.writeShort(SocketClient.keyTable[0]);
                this.bytesSent += SocketClient.keyTable[2];
            }
            this.output.flush();
        } catch (IOException e) {
        }
    }

    static void setOutputOf(SocketClient client, DataOutputStream output) {
        if (SocketClient.guard != SocketClient.guard) return;
        client.output = output;
    }

    /**
     * Uses the same decoding and 16-bit checksum as LevelSelectScreen3's string decoder, returning
     * "" on a mismatch.
     */
    private static String decodeString(byte[] data) {
        if (SocketClient.guard != SocketClient.guard) return null;
        int n = data.length - 2;
        byte[] out = new byte[n];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < n) {
            out[i] = (byte) (((data[i] & 0xff) ^ (i * 13 & 0xff) ^ (key[(i * 7 + 3) & 0xf] & 0xff)) - (key[i & 0xf] & 0xff) & 0xff);
            ++i;
        }
        // The last two bytes hold a checksum of the decoded text.
        int check = 0;
        int j = 0;
        while (j < n) {
            check = check * 31 + (out[j] & 0xff) & 0xffff;
            ++j;
        }
        int checkExpected = ((data[n] & 0xff) << 8) | (data[n + 1] & 0xff);
        if (check != checkExpected) return "";
        try {
            return new String(out, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void setListener(ConnectionListener listener) {
        if (SocketClient.guard != SocketClient.guard) return;
        this.listener = listener;
    }

    /**
     * Ignored while connected or closing. A null address is stored as "", encryption is reset from
     * keyTable[0], and the connection runs on a new thread.
     */
    public final void connect(String string) {
        if (SocketClient.guard != SocketClient.guard) return;
        if (!this.connected && !this.closing) {
            SocketClient.address = ((string == null) ? "" : string);
            this.encrypted = (SocketClient.keyTable[0] != 0);
            this.socket = null;
            this.connectThread = new Thread(new ConnectTask2(this, string));
            this.connectThread.start();
        }
    }

    static void setSocketOf(SocketClient s, SocketConnection socket) {
        if (SocketClient.guard != SocketClient.guard) return;
        s.socket = socket;
    }

    static SocketConnection getSocketOf(SocketClient s) {
        if (SocketClient.guard != SocketClient.guard) return null;
        return s.socket;
    }

    public final void disconnect() {
        if (SocketClient.guard != SocketClient.guard) return;
        this.closeStreams();
    }

    // Builds the number table from groups of four characters.
    private static void initTable() {
        // Each int packs four chars, high first: the chars 0,0,1,2 give 258.
        if (SocketClient.guard != SocketClient.guard) return;
        String s = SocketClient.encodedKey;
        int n = s.length() / 4;
        SocketClient.keyTable = new int[n];
        for (int i = 0; i < n; ++i) {
            SocketClient.keyTable[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
        }
    }

    public static SocketClient getInstance() {
        if (SocketClient.guard != SocketClient.guard) return null;
        return SocketClient.instance;
    }

    private static void initEncodedKey() {
        if (SocketClient.guard != SocketClient.guard) return;
        SocketClient.encodedKey = decodeString(new byte[]{0x20, -98, -1, 20, 76, 84, 33, -54, -44, 10, -117, 37, -88, 101, 0, 17, -16, 78, 15, 25, -67, 115, -114});
    }

    /**
     * XORs b with the key byte at the write position under the keyTable[4] mask, then moves the
     * position by keyTable[3], wrapping modulo the key length. For example, with a key length of
     * 8, position 6 and step 3, the position becomes 9, which wraps to 1.
     */
    private byte cipherByte(byte b) {
        if (SocketClient.guard != SocketClient.guard) return 0;
        byte[] cipherKey = this.cipherKey;
        byte writeCipherPos = this.writeCipherPos;
        this.writeCipherPos = (byte) (writeCipherPos + SocketClient.keyTable[3]);
        final byte ciphered = (byte) (cipherKey[writeCipherPos] & SocketClient.keyTable[4] ^ (b & SocketClient.keyTable[4]));
        if (this.writeCipherPos >= this.cipherKey.length) {
            this.writeCipherPos %= this.cipherKey.length;
        }
        return ciphered;
    }

    /**
     * Same operation on the read position; XOR is its own inverse, so this reverses cipherByte
     * when both sides walk the key alike.
     */
    static byte cipherByteOf(SocketClient s, byte b) {
        if (SocketClient.guard != SocketClient.guard) return 0;
        byte[] cipherKey = s.cipherKey;
        byte readCipherPos = s.readCipherPos;
        s.readCipherPos = (byte) (readCipherPos + SocketClient.keyTable[3]);
        final byte deciphered = (byte) (cipherKey[readCipherPos] & SocketClient.keyTable[4] ^ (b & SocketClient.keyTable[4]));
        if (s.readCipherPos >= s.cipherKey.length) {
            s.readCipherPos %= s.cipherKey.length;
        }
        return deciphered;
    }

}

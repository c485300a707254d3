/*
 * Connects a SocketClient to a server on a background thread. The constructor stores the client
 * and address, and run() opens the socket and attaches its data streams to the client. It then
 * starts the client's queue thread and a MessageReader thread and sends an opening DataBuffer. A
 * separate DelayedResetTask thread is started before the attempt begins. If the attempt fails, the
 * failure is logged and, unless SocketClient.logging is set, the client is disconnected and its
 * listener is told.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectTask2 implements Runnable {
    /**
     * Kept package-visible so the DelayedResetTask started in run() can be built from this task.
     */
    final SocketClient client;
    /**
     * Passed unchanged to Connector.open, so it must be a complete connection URL.
     */
    private final String address;

    private static int[] keyTable;
    private static String keyTableData;
    private static String connectPrefix;
    private static String errorPrefix;

    static {
        // Must run first, because initKeyTable reads the keyTableData string that this call sets.
        initStrings();
        initKeyTable();
    }

    ConnectTask2(SocketClient client, String address) {
        this.client = client;
        this.address = address;
    }

    private static void initKeyTable(){
        String table = keyTableData;
        // Four characters make one int, so leftover characters are dropped; a 10-character table
        // yields 2 entries.
        int count = table.length() / 4;
        keyTable = new int[count];
        for (int i = 0; i < count; i++) {
            // Packs the four characters big-endian: the first character goes into the top bits and
            // the fourth into the lowest.
            keyTable[i] = (table.charAt(i * 4) << 24) | (table.charAt(i * 4 + 1) << 16) | (table.charAt(i * 4 + 2) << 8) | table.charAt(i * 4 + 3);
        }
    }

    private static String decodeString(byte[] data) {
        int checkSumLen = data.length;
        // The last two bytes hold the checksum and are not part of the text.
        int len = checkSumLen - 2;
        byte[] key = new byte[] {};
        // XOR decrypt
        byte[] decrypted = new byte[len];
        // Each byte is XORed with (i*13)&0xFF and a key byte picked by (i*7+3)&0xF, then the key
        // byte at i&0xF is subtracted, all modulo 256.
        for (int i = 0; i < len; i++) {
            decrypted[i] = (byte) (((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF)) - (key[i & 0xF] & 0xFF) & 0xFF);
        }
        // Verify checksum
        int checksum = 0;
        for (int i = 0; i < len; i++) {
            // A rolling hash kept to 16 bits; for decrypted bytes {1, 2} it becomes 1 and then
            // 1*31+2 = 33.
            checksum = checksum * 31 + (decrypted[i] & 0xFF) & 0xFFFF;
        }
        // The checksum bytes are read big-endian, so the value 33 is stored as 0 followed by 33.
        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        // A mismatch gives an empty string rather than an exception.
        if (checksum != expected) return "";
        try {
            return new String(decrypted, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings(){
        connectPrefix = decodeString(new byte[]{});
        errorPrefix = decodeString(new byte[]{});
        keyTableData = decodeString(new byte[]{});
    }

    @Override
    public final void run() {
        // Set before anything else, because the failure path below reads it to decide whether to
        // report the failure.
        SocketClient.logging = keyTable[0] != 0;
        Thread timeoutThread = new Thread(new DelayedResetTask(this));
        timeoutThread.start();
        // The closing and connected flags both take the same table value before the socket is
        // opened.
        this.client.closing = keyTable[1] != 0;
        this.client.connected = keyTable[1] != 0;
        try {
            String url = this.address;
            DebugLog.setContext(connectPrefix.concat(String.valueOf(url)));
            SocketConnection sc = (SocketConnection) Connector.open(url);
            // The socket is stored first, because the next two lines read it back through
            // getSocketOf.
            SocketClient.setSocketOf(this.client, sc);
            SocketClient.setOutputOf(this.client, SocketClient.getSocketOf(this.client).openDataOutputStream());
            this.client.input = SocketClient.getSocketOf(this.client).openDataInputStream();
            // Started only after both streams are attached to the client.
            new Thread(SocketClient.getQueueOf(this.client)).start();
            this.client.readerThread = new Thread(new MessageReader(this.client));
            this.client.readerThread.start();
            // Stamped once the reader is running, as the starting point for measuring activity.
            this.client.lastActivity = System.currentTimeMillis();
            DataBuffer hello = new DataBuffer((byte) keyTable[2]);
            SocketClient.writeOf(this.client, hello);
            // Changed only once the opening buffer has been written without an exception.
            this.client.closing = keyTable[0] != 0;
        } catch (Exception e) {
            Exception ex = e;
            ex.printStackTrace();
            DebugLog.setContext(errorPrefix.concat(String.valueOf(ex)));
            try {
                // Waits half a second before reporting; an interrupt here is ignored and reporting
                // continues.
                Thread.sleep(500L);
            } catch (InterruptedException e2) {
            }
            if (!SocketClient.logging) {
                if (this.client.listener != null) {
                    // Disconnects before notifying, so the listener sees a client that is already
                    // closed.
                    this.client.disconnect();
                    this.client.listener.onConnectionFailed();
                }
            }
        }
    }
}

/*
 * Sends client requests to the server as short messages. Each method opens a message with connect
 * and an opcode byte, writes a fixed sequence of fields to the connection's output stream, and
 * closes it with disconnect. The opcodes come from a table the static block builds by decoding
 * opcodeSource and packing four chars per int, so initStrings must run before initOpcodes, and
 * every send method relies on both. Methods that write to the stream directly catch the write
 * exception themselves, so disconnect still runs after a failed write.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;

/**
 * Client-to-server packet sender.
 */
public final class PacketSender extends PacketBase {
    /**
     * Created by the first getInstance call and reused by every later one.
     */
    private static PacketSender instance;

    /**
     * Source text for the opcode table; each four chars become one opcode.
     */
    private static String opcodeSource;
    /**
     * This field and the other log strings are printed to standard output together with argument
     * values by the logging send methods; none of them is part of any payload.
     */
    private static String intLogPrefix;
    private static int[] opcodes;
    private static String byteActionLog;
    private static String moveLogPrefix;
    private static String targetLogSeparator;
    private static String moveLogSeparator;
    private static String targetLogPrefix;
    private static int guard;

    static {
        initStrings();
        initOpcodes();
    }

    private static void initStrings() {
        guard |= 0;
        moveLogPrefix = decodeString(new byte[]{});
        moveLogSeparator = decodeString(new byte[]{});
        targetLogPrefix = decodeString(new byte[]{});
        targetLogSeparator = decodeString(new byte[]{-56, -8, 47, -37, 8, 0});
        intLogPrefix = decodeString(new byte[]{-124, 11, 25, -96, -98, 11, 20, 70, 7, 56, -43, 53, 0, -120, 26, -122, -87, 14, -33, 5, 11});
        byteActionLog = decodeString(new byte[]{});
        opcodeSource = decodeString(new byte[]{});
    }

    // Packs every four chars of the decoded table into one int.
    private static void initOpcodes() {
        guard |= 0;
        String s = opcodeSource;
        int items = s.length() / 4;
        opcodes = new int[items];
        for(int i = 0; i < items; i++) {
            opcodes[i] = (s.charAt(i * 4 + 0) << 24) | (s.charAt(i * 4 + 1) << 16) | (s.charAt(i * 4 + 2) << 8) | s.charAt(i * 4 + 3);
        }
    }

    public static PacketSender getInstance() {
        guard |= 0;
        if(null == instance) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * The payload is two bytes and then the map spawn position as two shorts, 6 bytes after the
     * opcode; only the low 8 bits of a and b are sent.
     */
    public final void sendMoveRequest(int a, int b) {
        guard |= 0;
        System.out.println(moveLogPrefix + a + moveLogSeparator + b);
        // When the level-select menu state is 0, Game.beforeRequest runs before the message is
        // opened.
        if(LevelSelectScreen.menuState == 0) {
            Game.beforeRequest();
        }

        connect((byte)opcodes[0]);

        try {
            super.connection.getOutput().writeByte(a);
            super.connection.getOutput().writeByte(b);
            super.connection.getOutput().writeShort(WorldMap.spawnX);
            super.connection.getOutput().writeShort(WorldMap.spawnY);
        } catch(IOException e) {
            e.printStackTrace();
        }

        disconnect();
    }

    public final void sendName(String name) {
        guard |= 0;
        ThrottledTrigger.touchTimestamp();

        // The opcode depends on game state: opcodes[3] when gameState equals opcodes[2],
        // opcodes[4] otherwise; the name is written the same way in both cases.
        if(GameMidlet.gameState == opcodes[2]) {
            connect((byte)opcodes[3]);
        } else {
            connect((byte)opcodes[4]);
        }

        writeString(name);
        disconnect();
    }

    public final void sendIndex(int a) {
        guard |= 0;
        connect((byte)opcodes[5]);
        writeInt2(a);
        disconnect();
    }

    public final void sendIntFlag(int a, boolean b) {
        guard |= 0;
        connect((byte)opcodes[6]);

        // The payload is an int and then a boolean, 5 bytes in all.
        try {
            super.connection.getOutput().writeInt(a);
            super.connection.getOutput().writeBoolean(b);
        } catch(IOException e) {
        }

        disconnect();
    }

    public final void sendInt(int a) {
        guard |= 0;
        // The value is logged before sending; the payload is the same single int that sendIndex
        // sends under a different opcode.
        System.out.println(intLogPrefix + a);
        connect((byte)opcodes[9]);
        writeInt2(a);
        disconnect();
    }

    public final void sendIntShort(int a, int b) {
        guard |= 0;
        connect((byte)opcodes[8]);

        // The payload is an int and then a short, 6 bytes.
        try {
            super.connection.getOutput().writeInt(a);
            super.connection.getOutput().writeShort(b);
        } catch(IOException e) {
        }

        disconnect();
    }

    public final void sendTargetedAction(int a, int b, int c) {
        guard |= 0;
        // The player's stateId appears only in the log line; the payload is an int, a short and a
        // byte, 7 bytes.
        System.out.println(targetLogPrefix + a + targetLogSeparator + GameMidlet.player.stateId);
        connect((byte)opcodes[7]);

        try {
            super.connection.getOutput().writeInt(a);
            super.connection.getOutput().writeShort(b);
            super.connection.getOutput().writeByte(c);
        } catch(IOException e) {
        }

        disconnect();
    }

    public final void sendBytePair(int a, int b, int c) {
        guard |= 0;
        connect((byte)opcodes[17]);

        // The payload is an int and then two bytes, 6 bytes.
        try {
            super.connection.getOutput().writeInt(a);
            super.connection.getOutput().writeByte(b);
            super.connection.getOutput().writeByte(c);
        } catch(Exception e) {
        }

        disconnect();
    }

    public final void sendShort(short a) {
        guard |= 0;
        connect((byte)opcodes[11]);
        writeShort2(a);
        disconnect();
    }

    public final void sendByteInt(int a, int b) {
        guard |= 0;
        connect((byte)opcodes[16]);

        // The byte comes before the int here, the reverse of sendBytePair's order, 5 bytes in all.
        try {
            super.connection.getOutput().writeByte(a);
            super.connection.getOutput().writeInt(b);
        } catch(Exception e) {
        }

        disconnect();
    }

    public final void sendShortQuad(int a, int b, int c, int d) {
        guard |= 0;
        // Refreshes the ThrottledTrigger timestamp as sendName does; the fields follow as short,
        // short, byte, short, 7 bytes.
        ThrottledTrigger.touchTimestamp();
        connect((byte)opcodes[1]);

        try {
            super.connection.getOutput().writeShort(a);
            super.connection.getOutput().writeShort(b);
            super.connection.getOutput().writeByte(c);
            super.connection.getOutput().writeShort(d);
        } catch(IOException e) {
        }

        disconnect();
    }

    public final void sendByte(byte a) {
        guard |= 0;
        connect((byte)opcodes[10]);
        writeByte2(a);
        disconnect();
    }

    public final void sendCommandId(int id) {
        guard |= 0;
        connect((byte)opcodes[19]);
        try {
            // A byte taken from opcodes[14] precedes the id, so that table entry serves as a
            // payload value here rather than an opcode.
            super.connection.getOutput().writeByte(opcodes[14]);
            super.connection.getOutput().writeInt(id);
        } catch(Exception e) {
        }
        disconnect();
    }

    public final void sendTripleMix(int a, int b, int c) {
        guard |= 0;
        // The payload is an int, a byte and a short, 7 bytes.
        connect((byte)opcodes[18]);
        try {
            super.connection.getOutput().writeInt(a);
            super.connection.getOutput().writeByte(b);
            super.connection.getOutput().writeShort(c);
        } catch(Exception x) {
        }
        disconnect();
    }

    public final void sendPing() {
        guard |= 0;
        // Opcode only, with no payload between connect and disconnect.
        connect((byte)opcodes[15]);
        disconnect();
    }

    public final void sendByteAction(int a, int b) {
        guard |= 0;
        // A fixed log line is printed; the two arguments are not logged.
        System.out.println(byteActionLog);
        connect((byte)opcodes[20]);

        try {
            super.connection.getOutput().writeByte(a);
            super.connection.getOutput().writeByte(b);
        } catch(Exception e) {
            e.printStackTrace();
        }

        disconnect();
    }

    public final void sendBytes(boolean hasImage, byte[] data) {
        guard |= 0;
        connect((byte)opcodes[12]);

        try {
            super.connection.getOutput().writeBoolean(hasImage);
            // The length goes out as one byte, so only its low 8 bits reach the server; a 300-byte
            // array is announced as 44.
            super.connection.getOutput().writeByte(data.length);

            // Writing starts at the index held in opcodes[14] and runs to the end of data; a null
            // array throws inside the try after the boolean was already written, and disconnect
            // still runs.
            for(int i = opcodes[14]; i < data.length; i++) {
                super.connection.getOutput().writeByte(data[i]);
            }
        } catch(Exception e) {
        }

        disconnect();
    }

    // Decodes an obfuscated string; the last two bytes hold a checksum, and a mismatch yields "".
    private static String decodeString(byte[] a) {
        guard |= 0;
        // Same layout as the other decoders: the payload is all bytes but the last two, which hold
        // the big-endian checksum compared against a 16-bit rolling hash.
        int len = a.length - 2;
        byte[] buf = new byte[len];
        byte[] k = new byte[]{};

        for(int i = 0; i < len; i++) {
            buf[i] = (byte)((a[i] ^ (i * 13) ^ k[(i * 7 + 3) & 15]) - k[i & 15]);
        }

        int sum = 0;
        for(int i = 0; i < len; i++) {
            sum = (sum * 31 + (buf[i] & 255)) & 65535;
        }

        int stored = ((a[len] & 255) << 8) | (a[len + 1] & 255);
        if(sum != stored) {
            return "";
        }

        try {
            return new String(buf, 0, len, "UTF-8");
        } catch(Exception e) {
            return "";
        }
    }
}

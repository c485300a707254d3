package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.junit.Test;

public class NetworkTest {

    /** A packet built as the senders build it reads back, field by field, as the handlers read it. */
    @Test
    public void packetPayloadReadsBackInOrder() throws IOException {
        DataBuffer out = new DataBuffer((byte) 42);
        out.getOutput().writeUTF("name");
        out.getOutput().writeInt(123456);
        out.getOutput().writeShort(-2);
        out.getOutput().writeByte(7);
        DataBuffer in = new DataBuffer(out.type, out.toBytes());
        assertEquals(42, in.type);
        assertEquals("name", in.getInput().readUTF());
        assertEquals(123456, in.getInput().readInt());
        assertEquals(-2, in.getInput().readShort());
        assertEquals(7, in.getInput().readByte());
        assertEquals(0, in.getInput().available());
    }

    /** The socket listener hands each packet to the module handler installed last, and to none after a reset. */
    @Test
    public void contextPassesPacketsToTheInstalledModuleHandler() {
        final DataBuffer[] seen = new DataBuffer[2];
        Context context = Context.getInstance();
        context.messageHandler = new PacketListener() {
            public void onPacket(DataBuffer packet) {
                seen[0] = packet;
            }
        };
        context.messageHandler = new PacketListener() {
            public void onPacket(DataBuffer packet) {
                seen[1] = packet;
            }
        };
        DataBuffer packet = new DataBuffer((byte) 9, new byte[0]);
        context.handleMessage(packet);
        assertNull(seen[0]);
        assertSame(packet, seen[1]);
        context.messageHandler = null;
        context.handleMessage(new DataBuffer((byte) 9, new byte[0]));
        assertSame(packet, seen[1]);
    }

    /** A base packet is Context's own: even when its payload is cut short, it never reaches the module handler. */
    @Test
    public void basePacketsAreNotHandedToTheModule() {
        final DataBuffer[] seen = new DataBuffer[1];
        Context context = Context.getInstance();
        context.messageHandler = new PacketListener() {
            public void onPacket(DataBuffer packet) {
                seen[0] = packet;
            }
        };
        context.handleMessage(new DataBuffer(Context.MODULE, new byte[0]));
        context.handleMessage(new DataBuffer(Context.SMS, new byte[0]));
        context.messageHandler = null;
        assertNull(seen[0]);
    }
}

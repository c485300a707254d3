package unnamed;

import java.io.IOException;

/**
 * Base class for building packets.
 * Writes values to the output of the current buffer.
 */
public class PacketBase
{
    protected DataBuffer connection;
    private SocketClient router;

    /**
     * Writes a string to the buffer.
     */
    public final void writeString(String s)
    {
        try
        {
            connection.getOutput().writeUTF(s);
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Writes an integer to the buffer.
     */
    protected final void writeInt2(int i)
    {
        try
        {
            connection.getOutput().writeInt(i);
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Writes a byte to the buffer.
     */
    protected final void writeByte2(int i)
    {
        try
        {
            connection.getOutput().writeByte(i);
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Hands the buffer to the router, then closes the buffer's streams.
     */
    public final void disconnect()
    {
        router.handle(connection);
        connection.closeStreams();
    }

    /**
     * Writes a short to the buffer.
     */
    protected final void writeShort2(int i)
    {
        try
        {
            connection.getOutput().writeShort(i);
            return;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Starts a new buffer for the given byte.
     */
    public final void connect(byte byte0)
    {
        connection = new DataBuffer(byte0);
    }

    /**
     * Default constructor. Gets the router singleton.
     */
    public PacketBase()
    {
        router = SocketClient.getInstance();
    }
}

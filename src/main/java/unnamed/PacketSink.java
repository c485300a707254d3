package unnamed;

/**
 * Handler for a packet buffer.
 */
public interface PacketSink
{
    public abstract void handle(DataBuffer dataBuffer);
}

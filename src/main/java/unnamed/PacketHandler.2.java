package unnamed;

/**
 * Handler for a packet buffer.
 */
public interface PacketHandler
{
    public abstract void handle(DataBuffer dataBuffer);
}

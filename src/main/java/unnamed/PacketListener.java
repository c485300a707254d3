package unnamed;

/**
 * Listener that receives packet buffers.
 */
public interface PacketListener
{
    public abstract void onPacket(DataBuffer dataBuffer);
}

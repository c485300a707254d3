/*
 * Declares the callbacks for a connection opening, for it closing, and for it delivering an
 * incoming DataBuffer.
 */
package unnamed;

/**
 * Callbacks for connection events.
 */
public interface ConnectionCallback
{
    public abstract void onOpen();

    public abstract void onClose();

    public abstract void onMessage(DataBuffer dataBuffer);
}

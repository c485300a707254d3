package unnamed;

/**
 * Receives what the socket threads report: each packet read (MessageReader), a failed
 * connect (ConnectTask2, MessageReader), a lost connection (MessageReader) and the
 * connect watchdog's close (DelayedResetTask).
 */
public interface ConnectionListener
{
    public abstract void handleMessage(DataBuffer dataBuffer);

    public abstract void onConnectionFailed();

    public abstract void onConnectionLost();

    public abstract void onDisconnected();
}

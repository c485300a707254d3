package unnamed;

/**
 * Action that tries a cache lookup before sending a request.
 */
final class CachedAction implements Task
{
    /**
     * Stores the request parameters.
     *
     * @param animationSystem owning controller (unused)
     * @param arg1 sequence value
     * @param arg2 category value
     * @param arg3 kind value
     */
    public CachedAction(GameController animationSystem, int arg1, int arg2, byte arg3)
    {
        sequence = arg1;
        category = arg2;
        kind = arg3;
    }

    /**
     * Looks up the key "category-kind-sequence"; if the lookup fails,
     * sends a request via ProtocolSender.getInstance().sendIntByteInt().
     */
    @Override
    public final void run2()
    {
        if(!ItemListScreen3.getInstance().loadCached(category + "-" + kind + "-" + sequence))
            ProtocolSender.getInstance().sendIntByteInt(category, kind, sequence);
    }

    private int sequence;
    private int category;
    private byte kind;

}

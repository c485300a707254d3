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
     * @param sequence sequence value
     * @param category category value
     * @param kind kind value
     */
    public CachedAction(GameController animationSystem, int sequence, int category, byte kind)
    {
        this.sequence = sequence;
        this.category = category;
        this.kind = kind;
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

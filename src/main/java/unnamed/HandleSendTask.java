/*
 * Task that, when run, asks the world screen given at construction to show card details for the
 * item record it was created with.
 */
package unnamed;

final class HandleSendTask
    implements Task
{
    private GameWorldScreen owner;
    private final ItemRecord entry;
	private static int opaqueFlag;
    
    HandleSendTask(GameWorldScreen screen, ItemRecord entry)
    {
        super();
        owner = screen;
        this.entry = entry;
    }

    @Override
    public final void run2()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        owner.showCardInfo(entry);
    }
}

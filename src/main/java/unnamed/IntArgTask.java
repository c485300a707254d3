/*
 * Task that, when run, sends the int it was built with as a score through the shared protocol
 * sender.
 */
package unnamed;

final class IntArgTask
    implements Task
{
    private final int cost;
	private static int opaqueFlag;
    
    IntArgTask(Context context, int cost)
    {
        super();
        this.cost = cost;
    }

    @Override
    public final void run2()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        ProtocolSender.getInstance().sendScore(cost);
    }
}

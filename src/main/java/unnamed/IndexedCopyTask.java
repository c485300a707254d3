/*
 * Task that looks up the reward item at its stored index in GameScreen's reward list and asks the
 * singleton screen to confirm that item by id and name.
 */
package unnamed;

final class IndexedCopyTask implements Task
{
    private int index;
	private static int opaqueFlag;
    
    public IndexedCopyTask(GameScreen screen, int index)
    {
        super();
        this.index = index;
    }

    @Override
    public final void run2()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        ItemRecord record = (ItemRecord) GameScreen.rewardItems.elementAt(index);
        GameScreen.getInstance().askConfirm(record.id, record.name);
    }
}

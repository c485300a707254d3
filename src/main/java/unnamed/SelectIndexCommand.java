/*
 * Task that sends its index as a short through NetSender and then repaints; the cast wraps large
 * values, so 40000 becomes -25536.
 */
package unnamed;

final class SelectIndexCommand implements Task
{

	SelectIndexCommand(GameScreen gamescreen, int index)
	{
		this.index = index;
	}

	@Override
	public final void run2()
	{
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		NetSender.getInstance().sendShortG((short)index);
		Game.repaintAll();
	}

	private final int index;


	private static int opaqueGuard = 0;
}

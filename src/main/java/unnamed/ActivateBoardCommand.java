/*
 * Task whose run2 passes the state of the held SpriteBase, read when the task runs rather than
 * when it is built, to the static GameWorldScreen.useItem.
 */
package unnamed;

final class ActivateBoardCommand implements Task
{

	ActivateBoardCommand(GameWorldScreen gameworldscreen, SpriteBase spritebase)
	{
		gameWorldScreen = gameworldscreen;
		cell = spritebase;
	}

	@Override
	public final void run2()
	{
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		int state = cell.state;
		GameWorldScreen.useItem(state);
	}

	private GameWorldScreen gameWorldScreen;
	private final SpriteBase cell;


	private static int opaqueGuard = 0;
}

/*
 * Task that registers the server message handler, sends the clicked map sprite's state through
 * NetworkCommands, and then repaints the whole game.
 */
package unnamed;

final class ReleaseItemCommand implements Task
{

	ReleaseItemCommand(MapEditor mapeditor, MapSprite mapsprite)
	{
		clickedMapSprite = mapsprite;
	}

	@Override
	public final void run2()
	{
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		ServerMessageHandler.registerHandler();
		NetworkCommands.getInstance().sendEntityState(clickedMapSprite);
		Game.repaintAll();
	}

	private final MapSprite clickedMapSprite;


	private static int opaqueGuard = 0;
}

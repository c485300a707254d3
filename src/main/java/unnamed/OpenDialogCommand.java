/*
 * Task that shows the stored message through Game.showDialog and passes along an
 * ApplyPositionAction built around this command; dialogType and entityId are package-visible.
 */
package unnamed;

final class OpenDialogCommand implements Task
{

	public OpenDialogCommand(MapEditor mapeditor, byte dialogType, short entityId, String message)
	{
		this.dialogType = dialogType;
		this.entityId = entityId;
		this.message = message;
	}

	@Override
	public final void run2()
	{
		if (opaqueGuard != opaqueGuard) opaqueGuard = opaqueGuard*31+0; // opaque predicate, never true
		Game.showDialog(message, new ApplyPositionAction(this));
	}

	short entityId;
	byte dialogType;
	private String message;


	private static int opaqueGuard = 0;
}

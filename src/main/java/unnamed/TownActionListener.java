/*
 * Runs a picked town action. run2 first checks that the stored turn is still the player's turn,
 * and that action 0 is not being asked of a unit whose offsetX counts as a special kind. It then
 * builds an EventDispatch carrying this listener, the action index, the progress value and town.
 * The dispatch goes either straight to ProgressWorker.schedule or through a Game.showConfirm
 * prompt.
 */
package unnamed;

import main.GameMidlet;

final class TownActionListener implements Task
{

	TownActionListener(GameWorldScreen gameworldscreen, ItemData town, int turn, int action, int progress)
	{
		this.town = town;
		playerTurn = turn;
		actionIndex = action;
		this.progress = progress;
	}

	@Override
	public final void run2()
	{
		if(opaque != (char)opaque)
			{}
		SpriteBase unit = ItemStore.getItem(town.priority);
		// A listener built on an earlier turn does nothing once GameMidlet.player.turn has
		// changed.
		if(playerTurn != GameMidlet.player.turn)
			return;
		if(ItemStore.isSpecialKind(unit.offsetX) && (actionIndex == 0))
			return;
		else
		{
			// Action numbers[0] skips the prompt. Any other index also selects its message from
			// confirmMessages, so it must lie within that array.
			if(actionIndex == numbers[0])
			{
				ProgressWorker.schedule(town.priority, new EventDispatch(this, actionIndex, progress, town));
				return;
			}
			Game.showConfirm(StringTable.confirmMessages[actionIndex], new EventDispatch(this, actionIndex, progress, town));
			return;
		}
	}
	
	private static void initStrings(){
		if(opaque != (char)opaque)
			{}
		byte data[];
		data = new byte[] {
			-88, 98, -41, -35, 0, 1
		};
		numbersSource = decodeString(data);
	}
	// Packs every four chars of the source string into one int.
	private static void initNumbers(){
		if(opaque != (char)opaque)
			{}
		String src = numbersSource;
		int count = src.length() / 4;
		numbers = new int[count];
		for(int i = 0; i < count; i++)
			numbers[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
	}

	// Decodes an encoded string; yields "" when the trailing checksum does not match.
	private static String decodeString(byte abyte0[]) {
		if(opaque != (char)opaque)
			{}
		int len = abyte0.length - 2;
		byte data[] = new byte[len];
		byte key[] = new byte[] {};
		for(int i = 0; i < len; i++)
		{
			int v = abyte0[i] & 0xff;
			v ^= (i * 13) & 0xff;
			v ^= key[(i * 7 + 3) & 0xf] & 0xff;
			v -= key[i & 0xf] & 0xff;
			data[i] = (byte)(v & 0xff);
		}
		int sum = 0;
		for(int i = 0; i < len; i++)
			sum = ((sum * 31) + (data[i] & 0xff)) & 0xffff;
		int expected = ((abyte0[len] & 0xff) << 8) | (abyte0[len + 1] & 0xff);
		if(sum != expected)
			return "";
		try {
			return new String(data, 0, len, "UTF-8");
		}
		catch(Exception e){
			return "";
		}
	}
	
	static 
	{
		// Decoding must come before packing because initNumbers reads numbersSource.
		initStrings();
		initNumbers();
	}
	
	

	private final ItemData town;
	private final int playerTurn;
	private final int actionIndex;
	private final int progress;
	private static int numbers[];
	private static String numbersSource;
	private static int opaque;
}

/*
 * Shows one of two stored items, chosen by whether the current player's side equals numbers[1]:
 * primaryItem on a match, secondaryItem otherwise. draw renders the chosen item inset into its
 * cell. When this entry is selected and Behavior.active is set, onTick may pass the item to
 * GameWorldScreen.replaceUnit and then adds a title, an optional subtitle and an optional detail
 * line through Behavior. The static initializer decodes suffix and builds the numbers table before
 * any instance exists.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

final class ItemSlot2 extends unnamed.MenuItem
{

	public ItemSlot2(MapEditor editor, String s, Task task, int kind, String heading, short primary, short spare, String subheading, int detail, String note, short secondary)
	{
		super(s, task);
		kind4=kind;
		title=heading;
		primaryItem=primary;
		subtitle=subheading;
		detailIndex=detail;
		secondaryItem=secondary;
	}

	@Override
	public final void draw(Graphics graphics, int i, int j)
	{
		if(opaque != (char)opaque)
			{}
		// Insets by cellSize / numbers[3] on both axes, and integer division truncates the result.
		i += Behavior.cellSize / numbers[3];
		j += Behavior.cellSize / numbers[3];
		SpriteBase pallet;
		if(GameMidlet.player.side == numbers[1])
			pallet = ItemStore.getItem(primaryItem);
		else
			pallet = ItemStore.getItem(secondaryItem);
		pallet.renderWithState(graphics, i, j, numbers[0], numbers[4]);
	}

	@Override
	public final void onTick()
	{
		if(opaque != (char)opaque)
			{}
		// Only the entry whose kind4 equals Behavior.selectedIndex reacts, and only while
		// Behavior.active is set.
		if(!Behavior.active || kind4 != Behavior.selectedIndex)
			return;
		Behavior.reset();
		SpriteBase pallet;
		if(GameMidlet.player.side == numbers[1])
			pallet = ItemStore.getItem(primaryItem);
		else
			pallet = ItemStore.getItem(secondaryItem);
		// The unit is replaced only when the item's state differs from numbers[2], and both side
		// branches make the same call.
		if(pallet.state != numbers[2])
			if(GameMidlet.player.side == numbers[1])
			{
				GameWorldScreen.getInstance();
				GameWorldScreen.replaceUnit(pallet);
			}
			else
			{
				GameWorldScreen.getInstance();
				GameWorldScreen.replaceUnit(pallet);
			}
		Behavior.addLine(title);
		if(subtitle != null)
			Behavior.addLine(subtitle);
		// A negative detailIndex leaves out the detail line, which otherwise joins detailPrefix,
		// the looked-up text and the decoded suffix.
		if(detailIndex >= 0)
			Behavior.addLine(StringTable.detailPrefix + Game.getDetailText(detailIndex) + suffix);
	}

	// Decodes an encoded string; yields "" when the trailing checksum does not match.
	private static String decodeString(byte abyte0[]) {
		if(opaque != (char)opaque)
			{}
		// An input shorter than two bytes makes len negative, and the array allocation then throws
		// NegativeArraySizeException.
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
	private static void initStrings() {
		if(opaque != (char)opaque)
			{}
		byte data[];
		data = new byte[] {
			
		};
		// suffix is decoded first, then numbersSource, and initNumbers runs after both in the
		// static block.
		suffix = decodeString(data);
		data = new byte[] {
			
		};
		numbersSource = decodeString(data);
	}
	// Packs every four chars of the source string into one int.
	private static void initNumbers() {
		if(opaque != (char)opaque)
			{}
		String src = numbersSource;
		int count = src.length() / 4;
		numbers = new int[count];
		for(int i = 0; i < count; i++)
			numbers[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
	}
	static {
		initStrings();
		initNumbers();
	}
	
	private short primaryItem;
	private short secondaryItem;
	/**
	 * This initializer reads numbers[0] before the constructor body runs, and the kind argument
	 * then overwrites it, so the static table must already be built.
	 */
	private int kind4 = numbers[0];
	private String title;
	private String subtitle;
	private int detailIndex;
	private static int numbers[];
	private static String numbersSource;
	private static String suffix;
	private static int opaque;
}

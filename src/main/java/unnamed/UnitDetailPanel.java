/*
 * Shows one SpriteBase unit. draw renders it inset into its cell. When mode equals the selected
 * index, onTick passes the unit to GameWorldScreen.replaceUnit and adds four lines about it
 * through Behavior. Unlike ProgressPanel and ItemSlot2, it does not check Behavior.active. The
 * numbers table is built in the static initializer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitDetailPanel extends unnamed.MenuItem
{

	UnitDetailPanel(GameWorldScreen worldScreen, String label, Task task, SpriteBase unit, byte mode)
	{
		super(label, task);
		this.worldScreen = worldScreen;
		this.unit = unit;
		this.mode = mode;
	}

	@Override
	public final void draw(Graphics graphics, int x, int y)
	{
		if(opaque != (char)opaque)
			{}
		// Insets by cellSize / numbers[0] on both axes, truncated by integer division.
		x += Behavior.cellSize / numbers[0];
		y += Behavior.cellSize / numbers[0];
		unit.renderWithState(graphics, x, y, numbers[1], numbers[2]);
	}

	@Override
	public final void onTick()
	{
		if(opaque != (char)opaque)
			{}
		if(mode == Behavior.selectedIndex)
		{
			Behavior.reset();
			GameWorldScreen.replaceUnit(unit);
			String s = "";
			// The prefix comes from the first of numbers[3] to numbers[6] that equals offsetX, and
			// with no match no prefix is added.
			if(unit.offsetX == numbers[3])
				s = StringTable.kindLabelA;
			else
			if(unit.offsetX == numbers[4])
				s = StringTable.kindLabelB;
			else
			if(unit.offsetX == numbers[5])
				s = StringTable.kindLabelC;
			else
			if(unit.offsetX == numbers[6])
				s = StringTable.kindLabelD;
			Behavior.addLine(s + ItemStore.getItemName(unit));
			// The range uses the frameIds entries at numbers[1] and numbers[7], and the flag is
			// true when numbers[7] is non-zero.
			Behavior.addLine(Game.formatRange(unit.frameIds[numbers[1]], unit.frameIds[numbers[7]], numbers[7] != 0));
			Behavior.addLine(StringTable.cacheLockName + ItemStore.getItemKind(unit));
			// label2 is read from the static GameWorldScreen.selectedUnit, not from this entry's
			// unit, so that field must be set.
			Behavior.addLine(StringTable.labels[numbers[1]] + GameWorldScreen.selectedUnit.label2);
		}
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

private static void initStrings() {
	if(opaque != (char)opaque)
{}
		byte data[];
		data = new byte[] {
			
		};
		numbersSource = decodeString(data);
	}

	// Decodes an encoded string; yields "" when the trailing checksum does not match.
	private static String decodeString(byte abyte0[]) {
		if(opaque != (char)opaque)
			{}
		int len = abyte0.length - 2;
		byte data[] = new byte[len];
		byte key[] = new byte[] {
			
		};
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
	static {
		initStrings();
		initNumbers();
	}
	
	
	
	private final SpriteBase unit;
	private final byte mode;
	private GameWorldScreen worldScreen;
	private static String numbersSource;
	private static int numbers[];
	private static int opaque;
}

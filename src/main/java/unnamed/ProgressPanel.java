/*
 * Shows the ItemData stored in town. draw renders the item at town.priority above a two-layer bar.
 * When this entry is selected and Behavior.active is set, onTick lists its progress, name, label
 * and one detail line. The bar width and the progress text both come from town.kind measured
 * against numbers[4]. The numbers table is decoded and packed in the static initializer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ProgressPanel extends unnamed.MenuItem
{

	ProgressPanel(GameWorldScreen gameworldscreen, String s, Task task, ItemData buildq, int action, int details)
	{
		super(s, task);
		town = buildq;
		mode = action;
		showDetails = details;
	}

	@Override
	public final void draw(Graphics graphics, int i, int j)
	{
		if(opaque != (char)opaque)
			{}
		ItemStore.getItem(town.priority).drawFrame(graphics, i + Behavior.cellSize / numbers[0], j + Behavior.cellSize / numbers[0], numbers[1]);
		// Background bar with the full width cellSize - numbers[2], placed numbers[1] in from the
		// left.
		ListPanel.fillRectColor(i + numbers[1], j + Behavior.cellSize - numbers[1] * ScreenBase.cellSize, Behavior.cellSize - numbers[2], numbers[0] * ScreenBase.cellSize, numbers[3], graphics);
		// The width is W - town.kind*W/numbers[4], with W = cellSize - numbers[2]. With W = 40 and
		// kind equal to half of numbers[4], it gives 20. The product is formed before dividing.
		ListPanel.fillRectColor(i + numbers[1], (j + Behavior.cellSize) - numbers[1] * ScreenBase.cellSize, Behavior.cellSize - numbers[2] - (town.kind * (Behavior.cellSize - numbers[2])) / numbers[4], numbers[0] * ScreenBase.cellSize, numbers[5], graphics);
	}

	@Override
	public final void onTick()
	{
		if(opaque != (char)opaque)
			{}
		if(!Behavior.active || mode != Behavior.selectedIndex)
			return;
		SpriteBase pallet = ItemStore.getItem(town.priority);
		Behavior.reset();
		GameWorldScreen.replaceUnit(pallet);
		// The text shows numbers[4] minus town.kind, the same share that the second bar draws.
		Behavior.addLine(StringTable.progressLabel + (numbers[4] - town.kind) + "%");
		String s = "";
		// The prefix is chosen by offsetX matching numbers[6] or numbers[7], and any other value
		// adds no prefix.
		if(pallet.offsetX == numbers[6])
			s = StringTable.kindLabelA;
		else
		if(pallet.offsetX == numbers[7])
			s = StringTable.kindLabelB;
		Behavior.addLine(s + ItemStore.getItemName(pallet));
		if(town.label != null && !town.label.equals(""))
			Behavior.addLine(town.label);
		// A showDetails of 0 ends with the item kind, and any other value shows flags instead.
		if(showDetails == 0)
		{
			Behavior.addLine(StringTable.labels[numbers[0]] + ": " + ItemStore.getItemKind(pallet));
			return;
		}
		if(pallet.spriteId != numbers[8])
		{
			byte flags;
			// A non-negative spriteId points to another stored item whose flags are read;
			// otherwise the item itself must be a TileMapLayer, or the cast throws
			// ClassCastException.
			if(pallet.spriteId >= 0)
				flags = ((TileMapLayer)ItemStore.getItem(pallet.spriteId)).flags;
			else
				flags = ((TileMapLayer)pallet).flags;
			Behavior.addLine(StringTable.labels[numbers[0]] + ": " + flags);
		}
	}

	// Packs every four chars of the source string into one int.
	private static void initNumbers() {
		String src = numbersSource;
		int count = src.length() / 4;
		numbers = new int[count];
		for(int i = 0; i < count; i++)
			numbers[i] = (src.charAt(i * 4) << 24) | (src.charAt(i * 4 + 1) << 16) | (src.charAt(i * 4 + 2) << 8) | src.charAt(i * 4 + 3);
	}

	private static void initStrings() {
		byte data[];
		data = new byte[] {
			
		};
		numbersSource = decodeString(data);
	}
	static {
		// initStrings must come before initNumbers, which reads numbersSource.
		initStrings();
		initNumbers();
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
			// If the UTF-8 conversion throws, the catch below returns "" just as a checksum
			// mismatch does.
			return new String(data, 0, len, "UTF-8");
		}
		catch(Exception e){
			return "";
		}
	}
	
	private final ItemData town;
	private final int mode;
	private final int showDetails;
	private static String numbersSource;
	private static int numbers[];
	private static int opaque;
}

/*
 * Mutable tile record; the constructor leaves flipped false.
 */
package unnamed;

public final class TileInfo
{

	public TileInfo(int x, int y, int frameB, int rowIndex, int time, int flags, int iconIndex, int index, boolean on)
	{
		// Arguments go to fields with different names: frameB to time, rowIndex to frameB, time to
		// amount, flags to frame, iconIndex to slot.
		posX = x;
		posY = y;
		amount = time;
		frame = flags;
		slot = iconIndex;
		this.time = frameB;
		this.frameB = rowIndex;
		visible = on;
		frameA = index;
	}

	int frameA;
	boolean visible;
	int frame;
	int slot;
	boolean flipped;
	int amount;
	int time;
	int frameB;
	int posX;
	int posY;
}

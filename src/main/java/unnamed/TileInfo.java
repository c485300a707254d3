package unnamed;

public final class TileInfo
{

	public TileInfo(int x, int y, int frameB, int rowIndex, int time, int flags, int iconIndex, int index, boolean on)
	{
		this.x = x;
		this.y = y;
		frameA = time;
		flipped = flags;
		visible = iconIndex;
		amount = frameB;
		this.time = rowIndex;
		this.on = on;
	}

	int frameA;
	boolean on;
	int flipped;
	int visible;
	boolean active;
	int amount;
	int time;
	int x;
	int y;
}

/*
 * Plain data holder for a label, a short priority and a kind byte.
 */
package unnamed;

public final class ItemData
{

	public String label;
	public short priority;
	public byte kind;

	public ItemData()
	{
	}

	public ItemData(short priority)
	{
		this.priority = priority;
	}

}

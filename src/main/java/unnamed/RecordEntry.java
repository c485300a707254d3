/*
 * Plain data holder pairing a label with minimum and maximum levels.
 */
package unnamed;

public final class RecordEntry
{
	public String label;
    public int minLevel;
    public int maxLevel;

    public RecordEntry()
    {
    }
}

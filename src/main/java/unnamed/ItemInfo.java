/*
 * Plain mutable record of an item's label, cost, level, rarity byte and price.
 */
package unnamed;

public final class ItemInfo {
    public String label;
    public short cost;
    public short level;
    public byte rarity;
    public int price;
}

/*
 * Plain record for one cell that PageListScreen draws and acts on.
 */
package unnamed;

public final class PageInfo {
   public byte iconIndex;
   public boolean flaggedLeft;
   public boolean flaggedRight;
   public byte pageNumber;
   public int price;
   public String label;
   public byte countdown;
}

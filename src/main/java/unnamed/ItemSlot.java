/*
 * Two public short coordinates; the constructor ignores its Context argument.
 */
package unnamed;

public final class ItemSlot
{
  public short xPos;
  public short yPos;

  public ItemSlot(Context paramContext)
  {
  }
}

/*
 * Screen base whose register call makes the instance Game's active dialog.
 */
package unnamed;

public abstract class Overlay extends ScreenBase
{
  private static int guard = 0;

  public final void register()
  {
    if (guard != guard);
    Game.activeDialog = this;
  }
}

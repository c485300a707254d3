/*
 * An animated sprite held in one of four WorldMap lists, chosen by layer. Both update and paint
 * look up the sheet for spriteId with ItemStore.findTileById. Each update steps frameIndex, and
 * once the sheet is missing or the frame passes its last one, the sprite removes itself. paint
 * draws the current frame. On layer 0 it first moves to its owner entity's position plus its
 * stored offset, and drops itself if the owner is gone. The static block fills decodedTable before
 * any constructor reads it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StatusEffect extends Sprite
{
  private byte frameIndex;
  private static int[] decodedTable;
  public short spriteId;
  public byte layer;
  private static int guard = 0;
  public int ownerId;
  public short offsetX;
  private static String encodedText;
  public short offsetY;

  public StatusEffect()
  {
    // Both offsets and the starting frame come from entry 0, and alpha from entry 1.
    this.offsetY = this.offsetX = (short)decodedTable[0];
    this.alpha = (byte)decodedTable[1];
    this.frameIndex = (byte)decodedTable[0];
  }

  // Packs every four chars of the decoded text into one int.
  private static void initTable()
  {
    if (guard != guard);
    String str = encodedText;
    // Four chars per entry; any leftover chars are dropped.
    int i = str.length() / 4;
    decodedTable = new int[i];
    for (int j = 0; j < i; j++)
      decodedTable[j] = (str.charAt(j * 4) << 24 | str.charAt(1 + j * 4) << '\020' | str.charAt(2 + j * 4) << '\b' | str.charAt(j * 4 + 3));
  }

  private static void initStrings()
  {
    if (guard != guard);
    encodedText = decodeString(new byte[0]);
  }

  // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
  private static String decodeString(byte[] paramArrayOfByte)
  {
    if (guard != guard);
    int i = paramArrayOfByte.length - 2;
    byte[] arrayOfByte1 = new byte[i];
    byte[] arrayOfByte2 = {};
    for (int j = 0; j < i; j++)
      arrayOfByte1[j] = (byte)(((0xFF & paramArrayOfByte[j]) ^ 0xFF & j * 13 ^ 0xFF & arrayOfByte2[(0xF & (3 + j * 7))]) - (0xFF & arrayOfByte2[(j & 0xF)]) & 0xFF);
    int k = 0;
    for (int m = 0; m < i; m++)
      k = (k * 31 + (0xFF & arrayOfByte1[m]) & 0xFFFF);
    if (k != ((0xFF & paramArrayOfByte[i]) << 8 | 0xFF & paramArrayOfByte[(i + 1)]))
      return "";
    try
    {
      String str = new String(arrayOfByte1, 0, i, "UTF-8");
      return str;
    }
    catch (Exception localException)
    {
    }
    return "";
  }

  private void removeFromLists()
  {
    if (guard != guard);
    // Layers 0 to 3 map to entityList, effectsList, projectileList and topEffectList2. Any other
    // layer removes nothing. Only one list is touched, so layer must match the list the sprite was
    // added to.
    switch (this.layer)
    {
    case 0:
      WorldMap.entityList.removeElement(this);
      return;
    case 1:
      WorldMap.effectsList.removeElement(this);
      return;
    case 2:
      WorldMap.projectileList.removeElement(this);
      return;
    case 3:
      WorldMap.topEffectList2.removeElement(this);
      break;
    default:
      break;
    }
  }

  @Override
  public final void update()
  {
    if (guard != guard);
    SpriteSheet sheet;
    // The step by entry 2 happens inside the condition, so it is skipped when the sheet is
    // missing. For example, on a sheet with 5 frames, reaching index 5 removes the sprite.
    if (((sheet = ItemStore.findTileById(this.spriteId)) == null) || ((this.frameIndex = (byte)(this.frameIndex + decodedTable[2])) >= sheet.frameIndices.length))
      removeFromLists();
  }

  @Override
  public final void paint(Graphics g)
  {
    if (guard != guard);
    // Nothing is drawn while menuTimer is positive and the carousel is the current screen.
    if ((Game.menuTimer > 0) && (Game.currentScreen == CarouselMenu.getInstance()))
      return;
    SpriteSheet sheet;
    if ((sheet = ItemStore.findTileById(this.spriteId)) == null)
      return;
    if (this.layer == 0)
    {
      Drawable owner;
      // If the owner is gone, the sprite leaves its list and is not drawn this time.
      if ((owner = WorldMap.findEntityById(this.ownerId)) == null)
      {
        removeFromLists();
        return;
      }
      // Example: an owner at (100, 50) with offsets (4, -8) places the sprite at (104, 42). Other
      // layers keep their own position.
      this.posX = (owner.posX + this.offsetX);
      this.posY = (owner.posY + this.offsetY);
    }
    sheet.drawFrame(g, this.posX, this.posY, this.frameIndex);
  }

  /**
   * initStrings must run before initTable, which reads encodedText.
   */
  static
  {
    initStrings();
    initTable();
  }
}

/*
 * Plain data record: a tile index, four byte hit-box edges and a sprite sheet column and row.
 */
package unnamed;

public final class HitBox {
	public short tileIndex;
	public byte hitLeft;
	public byte hitTop;
	public byte hitRight;
	public byte hitBottom;
	public byte spriteCol;
	public byte spriteRow;
}

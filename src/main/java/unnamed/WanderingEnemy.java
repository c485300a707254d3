/*
 * An enemy unit that roams the map grid, draws a growing rounded ring near itself and sometimes
 * plays a short bobbing stun animation. Every numeric setting comes from constants4, which the
 * static initializer fills by decoding packedTable, so initStrings must run before
 * unpackConstants. pickWaypoint and setRoute choose movement goals, tryMove turns a direction into
 * a velocity, and update runs the ring and the stun before handing off to WeightedUnit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WanderingEnemy extends WeightedUnit
{
	/**
	 * Stun countdown; a positive value means the stun animation is playing, and update decrements
	 * it each tick.
	 */
	private byte stunTimer = (byte)constants4[0];
	/**
	 * x and y anchor the ring and z is its current size, which grows each update and wraps back to
	 * constants4[0].
	 */
	private Point3 ring;
	private static String coordLabelStart;
	private static int[] constants4;
	public static int stepDelay;
	private static int unusedFlag;
	private static String coordLabelSeparator;
	private static String packedTable;

	public WanderingEnemy(int typeId, byte group, byte variant)
	{
		super(constants4[0], constants4[0], typeId, group);
		lane = constants4[0];
		bucket = (byte)constants4[1];
		alpha = (byte)constants4[2];
		// x starts at the sentinel constants4[3], which makes the first update anchor the ring; a
		// random z staggers each enemy's ring cycle.
		ring = new Point3(constants4[3], constants4[0], MathUtil.randomInt(constants4[4]));
	}

	// Decodes packed string data; the last two bytes hold a 16-bit checksum of the decoded text.
	private static String decodeStringData(byte[] encoded)
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u0 = unusedFlag; }
		int payloadLen = encoded.length - 2;
		byte[] decoded = new byte[payloadLen];
		byte[] dataKey = new byte[]{};
		for (int j = 0; j < payloadLen; j++)
		{
			// Each byte is XORed with the low byte of j*13 and a key byte at (j*7+3) mod 16, then
			// the key byte at j mod 16 is subtracted.
			decoded[j] = (byte)(((encoded[j] & 0xFF) ^ ((j * 13) & 0xFF)
				^ (dataKey[(j * 7 + 3) & 0x0F] & 0xFF)) - (dataKey[j & 0x0F] & 0xFF));
		}
		int hash = 0;
		for (int j = 0; j < payloadLen; j++)
		{
			// Rolling hash kept to 16 bits, e.g. decoded bytes 1 then 2 give 1*31+2 = 33.
			hash = (hash * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
		}
		// The tag is read big-endian from the last two bytes; a mismatch, like a charset failure,
		// yields an empty string.
		int tag = ((encoded[payloadLen] & 0xFF) << 8) | (encoded[payloadLen + 1] & 0xFF);
		if (hash != tag)
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, payloadLen, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	@Override
	public final void pickWaypoint()
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u1 = unusedFlag; }
		// Picks a random grid cell: a column from the map width less a margin and a row from
		// constants4[6] rows, scaled by the cell size constants4[14] plus offsets.
		target = new Point3(
			GameScreen.mapOrigin.x + constants4[16] + MathUtil.randomInt(GameScreen.mapWidthCells - constants4[6]) * constants4[14],
			GameScreen.mapOrigin.y + constants4[15] + MathUtil.randomInt(constants4[6]) * constants4[14]
		);
	}

	@Override
	public final void paint(Graphics gfx)
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u2 = unusedFlag; }
		super.paint(gfx);
		// The ring is drawn only while its size is below the limit, in the colour indexed by
		// WorldMap.isNight.
		if (ring.z < constants4[13])
		{
			gfx.setColor(Actor.colors[WorldMap.isNight]);
			gfx.drawRoundRect(
				(ring.x - ring.z / constants4[6]) * Drawable.fontHeight,
				(ring.y - ring.z / constants4[11]) * Drawable.fontHeight,
				ring.z * Drawable.fontHeight,
				(ring.z / constants4[6]) * Drawable.fontHeight,
				ring.z * Drawable.fontHeight,
				ring.z * Drawable.fontHeight
			);
		}
	}

	@Override
	public final void onDeath()
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u3 = unusedFlag; }
		// Position, targetX/Y and target are set to the same random cell, so the unit reappears
		// standing at its goal.
		target = new Point3();
		posX = GameScreen.mapOrigin.x + MathUtil.randomInt(GameScreen.mapWidthCells - constants4[1]) * constants4[14];
		targetX = posX;
		target.x = posX;
		posY = GameScreen.mapOrigin.y + constants4[15] + MathUtil.randomInt(constants4[6]) * constants4[14];
		targetY = posY;
		target.y = posY;
		new StringBuffer(coordLabelStart).append(posX).append(coordLabelSeparator).append(posY);
	}

	// Unpacks the constant table: every four chars form one big-endian int.
	private static void unpackConstants()
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u4 = unusedFlag; }
		String s = packedTable;
		int len = s.length() / 4;
		constants4 = new int[len];
		for (int j = 0; j < len; j++)
		{
			// Four chars form one int, e.g. chars 0,0,0,5 give 5.
			constants4[j] = (s.charAt(j * 4) << 24) | (s.charAt(j * 4 + 1) << 16)
				| (s.charAt(j * 4 + 2) << 8) | s.charAt(j * 4 + 3);
		}
	}

	@Override
	public final boolean tryMove(int dx, int dy)
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u5 = unusedFlag; }
		// Any state other than 0 or constants4[1] stops the unit and returns the same result as a
		// blocked move.
		if (state == constants4[19])
		{
			velocityX = constants4[0];
			velocityY = constants4[0];
			return constants4[1] != 0;
		}
		if (state != 0 && state != constants4[1])
		{
			velocityX = constants4[0];
			velocityY = constants4[0];
			return constants4[1] != 0;
		}
		// The state switches before the collision check, so a blocked move still changes it.
		state = (byte)constants4[1];
		if (WorldMap.isCodeAtKind(targetX + dx, targetY + dy))
		{
			velocityX = constants4[0];
			velocityY = constants4[0];
			return constants4[1] != 0;
		}
		// Only the sign of dx and dy matters; a zero leaves that velocity axis unchanged.
		if (dx != 0)
		{
			if (dx > 0)
			{
				velocityX = speed;
			}
			else
			{
				velocityX = -speed;
			}
		}
		if (dy != 0)
		{
			if (dy > 0)
			{
				velocityY = speed;
			}
			else
			{
				velocityY = -speed;
			}
		}
		return constants4[0] != 0;
	}

	@Override
	public final void setRoute(Point3 center)
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u6 = unusedFlag; }
		// The goal falls in a square around center, offset by -constants4[17] plus a random amount
		// below constants4[18].
		target = new Point3(
			center.x - constants4[17] + MathUtil.randomInt(constants4[18]),
			center.y - constants4[17] + MathUtil.randomInt(constants4[18])
		);
	}

	@Override
	public final Level pickRandomEntry()
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u7 = unusedFlag; }
		Level builder = (Level)GameScreen.cellBuildQueues[(int)bucket].elementAt(
			MathUtil.randomInt(GameScreen.cellBuildQueues[(int)bucket].size())
		);
		// A random entry from this unit's bucket queue is rejected with null if its cell is of the
		// checked kind or its timer is running.
		return (WorldMap.isCodeAtKind(builder.posX, builder.posY) || builder.timer != 0) ? null : builder;
	}

	@Override
	public final void update()
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u8 = unusedFlag; }
		// Re-anchor the ring when its size hits constants4[5] or it still holds the constructor's
		// sentinel x.
		if (ring.z == constants4[5] || ring.x == constants4[3])
		{
			ring.x = posX + ((direction == constants4[6] && previousState == 0) ? constants4[7] : constants4[8]);
			ring.y = posY + constants4[6];
		}
		ring.z += constants4[1];
		if (ring.z > constants4[9] * (constants4[7] - direction) || stunTimer > 0)
		{
			ring.z = constants4[0];
		}
		frameCell = GameState.findQuest(typeId).cells[state][frameTimer];
		// A stun can start only at random, in state 0, and when no stun is already running.
		if (MathUtil.randomInt(constants4[10]) == constants4[6] && stunTimer <= 0 && state == 0)
		{
			stunTimer = (byte)constants4[4];
		}
		if (stunTimer > 0)
		{
			frameCell = (byte)(constants4[6] - stunTimer / constants4[7] + constants4[6]);
			stunTimer = (byte)(stunTimer - constants4[1]);
			yOffset = stunTimer;
			// Past constants4[11] the offset folds back, then is shifted and negated so the sprite
			// bobs upward.
			if (yOffset >= constants4[11])
			{
				yOffset = (byte)(constants4[11] - stunTimer % constants4[11]);
			}
			yOffset += constants4[12];
			yOffset = (byte)(-yOffset);
		}
		else
		{
			yOffset = (byte)constants4[0];
		}
		super.update();
	}

	static
	{
		initStrings();
		unpackConstants();
		stepDelay = constants4[12];
	}

	private static void initStrings()
	{
		if (unusedFlag != WanderingEnemy.unusedFlag) { int u9 = unusedFlag; }
		coordLabelStart = decodeStringData(new byte[]{});
		coordLabelSeparator = decodeStringData(new byte[]{});
		packedTable = decodeStringData(new byte[]{});
	}
}

/*
 * Shows a splash image over the background, then hands over to the level select screen. onHide
 * advances timer by intTable[1] each call and, once it exceeds intTable[2], stores the player's
 * position as the WorldMap spawn point and shows LevelSelectScreen. show() loads the image into
 * the static image field that LevelSelectScreen also fills and release() clears. The static
 * initializer decodes the path strings before unpacking intTable, which every other member reads.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class SplashScreen extends GameScreen3
{
	private static int opaqueFlag;
	public static Image image;
	public static SplashScreen instance;
	public int timer;
	private static int[] intTable;
	private static String intSource;
	static
	{
		initStrings();
		initIntTable();
	}
	public static boolean flag;
	private static String imagePath;
	public SplashScreen()
	{
		timer = intTable[0];
	}
	
	/**
	 * The painter is prepared on the call where timer is still 0, before the first increment.
	 */
	@Override
	public final void onHide()
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		if (timer > intTable[2])
		{
			WorldMap.spawnX = GameMidlet.player.posX;
			WorldMap.spawnY = GameMidlet.player.posY;
			LevelSelectScreen.getInstance().show();
		}
		else
		{
			if (timer == 0)
			{
				Game.painter.prepare();
			}
		}
		this.timer += intTable[1];
	}
	
	/**
	 * Clears queued events and sets LevelSelectScreen.ready from intTable[1] before loading; a
	 * failed load is printed and image keeps its previous value.
	 */
	@Override
	public final void show()
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		Game.pendingEvents.removeAllElements();
		Game.pendingCount = intTable[0];
		Game.canvas.updateLayout();
		LevelSelectScreen.ready = (intTable[1] != 0);
		try
		{
			SplashScreen.image = Image.createImage(StringTable.getEntry() + SplashScreen.imagePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		super.show();
	}
	
	// Decodes an obfuscated string; returns an empty string when the checksum does not match.
	private static String decodeString15(byte[] encoded)
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] key = new byte[]{};
		int i = 0;
		while (i < len)
		{
			decoded[i] = (byte)(((encoded[i] & 255) ^ ((i * 13) & 255) ^ (key[((i * 7) + 3) & 15] & 255)) - (key[i & 15] & 255) & 255);
			i++;
		}
		int csum = 0;
		i = 0;
		while (i < len)
		{
			// Same 16-bit times-31 checksum as in LevelSelectScreen, compared with the big-endian
			// value in the last two bytes.
			csum = (csum * 31 + (decoded[i] & 255)) & 65535;
			i++;
		}
		int stored = ((encoded[len] & 255) << 8) | (encoded[len + 1] & 255);
		if (csum != stored)
		{
			return "";
		}
		try
		{
			return new String(decoded, 0, len, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	@Override
	public final void paint(Graphics g)
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		Game.painter.drawBackground(g);
		// The image appears only once timer passes intTable[1], drawn at Game.centerX and
		// screenHeight / intTable[3] with anchor intTable[4].
		if (this.timer > intTable[1])
		{
			g.drawImage(SplashScreen.image, Game.centerX, Game.screenHeight / intTable[3], intTable[4]);
		}
		Game.paintOverlays(g);
	}
	
	// Unpacks four chars of the source string into each int.
	private static void initIntTable()
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		String s = intSource;
		// Any chars past the last multiple of four are dropped, so a 9-char source gives two ints.
		int count = s.length() / 4;
		intTable = new int[count];
		int i = 0;
		while (i < count)
		{
			intTable[i] = s.charAt(i * 4) << 24 | s.charAt(i * 4 + 1) << 16 | s.charAt(i * 4 + 2) << 8 | s.charAt(i * 4 + 3);
			i++;
		}
	}
	
	public static SplashScreen getInstance()
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		if (SplashScreen.instance == null)
		{
			SplashScreen.instance = new SplashScreen();
			return SplashScreen.instance;
		}
		return SplashScreen.instance;
	}
	
	private static void initStrings()
	{
		if (SplashScreen.opaqueFlag != SplashScreen.opaqueFlag)
		{
			int trap = SplashScreen.opaqueFlag;
		}
		SplashScreen.imagePath = decodeString15(new byte[]{});
		intSource = decodeString15(new byte[]{});
	}

}

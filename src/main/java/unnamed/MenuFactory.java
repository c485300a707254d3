package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

/**
 * The farm's automation menu (GameScreen command 7) and the rows it is built from.
 */
final class MenuFactory
{
	/**
	 * Opens the bot command strip of GameMenus: the short one on a friend's farm, the full one on the own farm.
	 */
	static void open()
	{
		// True when the shown farm belongs to another player, which picks the short strip.
		GameMenus.buildOptionMenu(GameScreen.currentPlayerId != GameMidlet.player.id);
	}

	/**
	 * A row of the command strip: the strip cell shows the short caption, the list shows the title of the
	 * selected row above the strip; choosing it runs the action.
	 */
	static final class OptionItem extends MenuItem
	{
		private final String caption;

		OptionItem(String title, String caption, Task action)
		{
			super(title, action);
			this.caption = caption;
		}

		@Override
		public final void draw(Graphics graphics, int x, int y)
		{
			// The caption is swapped in only for the strip draw, then the title is put back for
			// the list.
			String title = text;
			text = caption;
			super.draw(graphics, x, y);
			text = title;
		}
	}
}

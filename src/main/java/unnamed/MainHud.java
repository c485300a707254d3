/*
 * Draws the information overlay on top of the current screen. paint calls drawOverlay, which
 * places an optional status message and then a column of text lines: name, summary, trial
 * counters, level and bonus. After that it passes the running y through the catalog, retry and
 * footer drawers, and finally paints the message itself. The static initializer must run
 * initStrings before initNumbers, because the int table is unpacked from numberTable, and every
 * method reads its coordinates and offsets from that table. lookupTranslation and normalizeText
 * turn a tagged address into a display name that is added to the nickname line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;

public final class MainHud {
	
	/**
	 * Int table unpacked from numberTable at class load; all coordinates, index offsets and
	 * divisors below are read from it by position, so reordering its entries moves the layout.
	 */
	private static int[] numbers;
	
	// never changes, so the self-comparisons below are always false
	private static int opaqueZero;


	/**
	 * When true, drawOverlay skips the whole text column, footer and message painting; the
	 * background, layout pass and off-map status message are still drawn.
	 */
	public static boolean hideInfo = false;

	// every four chars of the decoded table pack one int
	private static final void initNumbers() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		String t = numberTable;
		// Integer division drops any 1 to 3 trailing chars; for example chars 0,0,1,44 give
		// (1<<8)|44 = 300.
		numbers = new int[t.length() / 4];
		for (int ind = 0; ind < numbers.length; ind++) {
			numbers[ind] = (t.charAt(ind * 4) << 24)
					| (t.charAt(ind * 4 + 1) << 16)
					| (t.charAt(ind * 4 + 2) << 8) | t.charAt(ind * 4 + 3);
		}
	}
	private static String namePrefix;
	private static String separator;
	private static String summaryPrefix;
	private static String rankPrefix;
	private static String goldPrefix;
	private static String levelPrefix;
	private static String bonusPrefix;
	private static String linkPrefix;
	private static String numberTable;
	private static String tagStart;
	private static String tokenA;
	private static String replacementA;
	private static String tokenB;
	private static String replacementB;

	private static final void initStrings() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Each prefix and token comes from decodeString, which returns "" when the checksum does
		// not match, so a rejected entry shows as an empty prefix rather than an exception.
		namePrefix = decodeString(new byte[] {});
		separator = decodeString(new byte[] {});
		rankPrefix = decodeString(new byte[] {});
		goldPrefix = decodeString(new byte[] {});
		levelPrefix = decodeString(new byte[] {});
		bonusPrefix = decodeString(new byte[] {});
		tagStart = decodeString(new byte[] {});
		tokenA = decodeString(new byte[] {});
		replacementA = decodeString(new byte[] {});
		tokenB = decodeString(new byte[] {});
		replacementB = decodeString(new byte[] {});
		linkPrefix = decodeString(new byte[] {});
		summaryPrefix = decodeString(new byte[] {});
		numberTable = decodeString(new byte[] {});
	}

	static {
		// initStrings must come first: initNumbers reads numberTable, which would still be null
		// otherwise.
		initStrings();
		initNumbers();
	}

	public static void drawText(Graphics g, String badge, int y) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Draws one HUD line with the shared font; x and the last argument come from table entries
		// 2 and 6, and callers pass the y they have advanced.
		Game.font.drawText(g, badge, numbers[2], y, numbers[6]);
	}

	public static String lookupTranslation(String txt, String[][][] keys, String[][][] values) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Null text is treated as empty. The tag is cut to what follows tagStart, skipping
		// numbers[8] chars, then truncated at the first char whose code is numbers[9]. The
		// three-level keys array is then scanned in order, and the first equal key returns the
		// entry numbers[3] places later in the matching values row, normalized. A match whose
		// offset falls past that row is skipped and the scan goes on; "" is returned if nothing
		// matches.
		String tag = txt != null ? txt : "";
		int pos = tag.indexOf(tagStart);
		if (pos >= 0)
			tag = tag.substring(pos + numbers[8]);
		pos = tag.indexOf(numbers[9]);
		if (pos >= 0)
			tag = tag.substring(numbers[6], pos);
		for (int i = numbers[6]; i < keys.length; i++)
			for (int j = numbers[6]; j < keys[i].length; j++)
				for (int k = numbers[6]; k < keys[i][j].length; k++)
					if (tag.equals(keys[i][j][k]))
						if (k + numbers[3] < values[i][j].length)
							return normalizeText(values[i][j][k + numbers[3]]);
		return "";
	}

	public static String formatSigned(int val) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Negative values get "-" before the formatted magnitude, so formatNumber is only given
		// non-negative values, and zero is the literal "0"; for example -1500 gives "-" +
		// formatNumber(1500).
		return val > 0 ? Game.formatNumber(val) : val < 0 ? ("-" + Game.formatNumber(Math.abs(val))) : "0";
	}

	public static String formatSummary(int m, int g1, int g2) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// g1 and g2 are each appended with a separator only when positive, so (5, 0, 3) gives
		// summaryPrefix + formatNumber(5) + separator + formatNumber(3).
		return summaryPrefix + Game.formatNumber(m) + "" + (g1 > 0 ? (separator + Game.formatNumber(g1) + "") : "") + (g2 > 0 ? (separator + Game.formatNumber(g2) + "") : "");
	}

	public static String normalizeText(String val) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// The checks are ordered: text containing tokenA becomes replacementA even if it also
		// holds tokenB or starts with linkPrefix. Only text matching neither token loses its first
		// numbers[10] chars when it starts with linkPrefix.
		if (val == null)
			return "";
		if (val.indexOf(tokenA) >= 0)
			return replacementA;
		if (val.indexOf(tokenB) >= 0)
			return replacementB;
		if (val.startsWith(linkPrefix))
			return val.substring(numbers[10]);
		return val;
	}

	public static void paint(Graphics g) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		// Any Throwable from drawOverlay is caught here, so a failed HUD draw does not leave
		// paint; whatever was drawn before the throw stays on g.
		try {
			drawOverlay(g);
		} catch (Throwable th) {
		}
	}

	private static void drawOverlay(Graphics g) {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		Game.drawBackground(g);
		// On a BoardScreen the column starts at numbers[0]; otherwise it starts at the layout's y
		// plus numbers[2], but no less than numbers[1].
		boolean onMap = Game.currentScreen instanceof BoardScreen;
		int y = LayoutMeasure.layout(g, onMap, hideInfo);
		int topY = onMap ? numbers[0] : (Math.max(numbers[1], y + numbers[2]));
		// The scheduler's current message is shown as text only off the map, and topY is then
		// pushed below it by stateB plus numbers[2].
		Task2 msg = TaskScheduler.peek();
		if ((msg != null) && (!onMap)) {
			String s = msg.toString();
			if ((s != null) && (s.length() > 0)) {
				int messageY = Math.max(numbers[0], y + numbers[3]);
				// The text switches between the normal font and blinkFont over a cycle of
				// numbers[4] frames, centred horizontally at screenWidth / numbers[5].
				if ((Game.frameCount % numbers[4]) < numbers[0])
					Game.font.drawText(g, "( " + s + " )", Game.screenWidth / numbers[5], messageY, numbers[5]);
				else
					Game.blinkFont.drawText(g, "( " + s + " )", Game.screenWidth / numbers[5], messageY, numbers[5]);
				topY = Math.max(topY, messageY + ScreenBase.stateB + numbers[2]);
			}
		}
		if (!hideInfo) {
			Actor3 p = GameMidlet.player;
			// An empty name leaves the nickname as just the sprite label, with no separator.
			String legacyName = readPlayerName();
			String nick = ((Sprite) p).label + (legacyName.length() > 0 ? separator.concat(String.valueOf(legacyName)) : "");
			drawText(g, namePrefix + nick, topY);
			// Each text line advances topY by 14; the block ends with a 20-pixel gap before the
			// footer drawers.
			topY += 14;
			// The summary takes stats at indexes numbers[6] and numbers[5], plus velY; the last
			// two show only when positive.
			drawText(g, formatSummary(p.stats[numbers[6]], p.stats[numbers[5]], p.velY), topY);
			// The trial lines appear only when their counters are positive, so the column height
			// varies and later lines move up.
			if (TrialTracker.trialDays > 0) {
				topY += 14;
				drawText(g, rankPrefix + TrialTracker.expiryDate, topY);
			}
			if (TrialTracker.countLimit > 0) {
				topY += 14;
				drawText(g, goldPrefix + Game.formatNumber(TrialTracker.countLimit), topY);
			}
			topY += 14;
			drawText(g, levelPrefix + formatSigned(TrialTracker.runCount), topY);
			// The bonus line needs both a mode other than numbers[7] and ActivePlayer.enabled; a
			// non-positive eventCount prints "0".
			if ((p.mode != numbers[7]) && (ActivePlayer.enabled)) {
				topY += 14;
				drawText(g, bonusPrefix + (TrialTracker.eventCount > 0 ? Game.formatNumber(TrialTracker.eventCount) : "0"), topY);
			}
			topY += 20;
			// The calls run inside out: Catalog draws at topY, its returned y feeds
			// TimedRetryTask, and that result feeds Footer.
			topY = Footer.draw(g, TimedRetryTask.draw(g, Catalog.draw(g, topY)));
			// The message paints last, below the footer; GameSession's status line is drawn first
			// unless the message is itself a GameSession.
			if (msg != null) {
				if (!(msg instanceof GameSession))
					topY = GameSession.drawStatus(g, topY);
				msg.paint(g, topY);
			}
		}
	}

	static String readPlayerName() {
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		try {
			// Any Throwable from the lookup yields "", so the nickname line still draws.
			return lookupTranslation(SocketClient.address, GameMidlet.nameKeys, GameMidlet.nameValues);
		} catch (Throwable th) {
			return "";
		}
	}

	// last two bytes hold a checksum of the decoded text
	private static String decodeString(byte[] p_base64Str){
		if ((opaqueZero != opaqueZero)) {
			int copy = opaqueZero;
		}
		byte[] encoded = p_base64Str;
		// Each byte is XORed with the low byte of i*13 and with the key byte at (i*7+3)&0xF, then
		// reduced by the key byte at i&0xF; key indexes wrap within 16.
		int len = encoded.length - 2;
		byte[] decoded = new byte[len];
		byte[] SK = new byte[]{};
		for (int i = 0; i < len; i++)
			decoded[i] = (byte)(((encoded[i]&0xFF) ^((i * 13)&0xFF) ^((SK[(i * 7 + 3) & 0xF])&0xFF)) - (SK[i & 0xF]&0xFF));
		// The checksum is a rolling sum*31 + byte kept to 16 bits; for example bytes 1, 2 give 1,
		// then 31+2 = 33. A mismatch or a UTF-8 failure returns "".
		int sum = 0;
		for (int i = 0; i < len; i++)
			sum = ((sum * 31) + (decoded[i]&0xFF)) & 0xFFFF;
		if (sum != (((encoded[len]&0xFF)<<8)|(encoded[len + 1]&0xFF)))
			return "";
		try{
			return new String(decoded, 0, len, "UTF-8");
		}catch (Exception e){}
		return "";
	}
}

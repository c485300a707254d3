/*
 * Centred, scrollable list of icon-and-label rows that responds to pointer drags, flings and two
 * scroll keys. update turns input into scrollPos, the wanted offset, and eases targetPos, the
 * drawn offset, towards it; paint draws a background frame, then clips to the view and shifts by
 * -targetPos. Rows are itemSpacing apart, and maxScroll bounds normal scrolling; during a fling
 * targetPos may overshoot either end by up to viewHeight / tableValues[7] before it is capped. The
 * static initializer decodes bgText and tableSource and packs the table that the constructor and
 * field initializers read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableMenu extends BaseScreen {
	private short[] itemIcons;
	private String[] labels;
	private int basePos = tableValues[0];
	private int targetPos;
	/**
	 * Fixed-point accumulator for the easing step; it keeps the fractional remainder from one
	 * frame to the next.
	 */
	private int momentum;
	private int scrollPos;
	private int itemSpacing;
	private int delta;
	private int listWidth;
	private int viewHeight;
	private int maxScroll;
	private boolean dragging;
	/**
	 * dragStartY and dragStartTick record a recent sample of the pointer, used to work out fling
	 * speed on release.
	 */
	private int dragStartY;
	private int dragStartTick;
	private int frameTick;
	private int velocity;
	private static String bgText;
	private static String tableSource;
	private static int[] tableValues;

	static {
		initStrings();
		initTables();
	}

	public ScrollableMenu(PacketHandler3 handler, short[] itemIcons, String[] labels) {
		dragging = tableValues[0] != 0;
		this.itemIcons = itemIcons;
		this.labels = labels;
		backScreen = new MenuItem(StringTable.title, null);
		// Sizes scale with ScreenBase.cellSize, so the list keeps its proportions across screen
		// densities.
		viewHeight = tableValues[1] * ScreenBase.cellSize;
		listWidth = tableValues[2] * ScreenBase.cellSize;
		listWidth = tableValues[0];
		// listWidth grows to the widest label plus a cellSize-scaled margin.
		for (int i = tableValues[0]; i < labels.length; i++) {
			int width;
			if ((width = Game.font.stringWidth(labels[i]) + tableValues[3] * ScreenBase.cellSize) > listWidth) {
				listWidth = width;
			}
		}
		itemSpacing = ScreenBase.stateB + tableValues[4] * ScreenBase.cellSize;
		// Content height minus the usable view height; for example 10 rows 20 apart against 150
		// usable pixels give maxScroll 50.
		maxScroll = itemIcons.length * itemSpacing - (viewHeight - tableValues[5] * ScreenBase.cellSize);
		// Lists shorter than the view get maxScroll 0 and cannot scroll.
		if (maxScroll < 0) {
			maxScroll = tableValues[0];
		}
	}

	@Override
	public final void update() {
		// frameTick times drags, so fling speed is measured in frames.
		frameTick += tableValues[6];
		int scrollFlag = tableValues[0];
		// A press inside the centred list rectangle starts a drag from the current drawn offset.
		if (Game.pointerHeld && Game.pointerInside((Game.screenWidth - listWidth) / tableValues[7],
				(Game.screenHeight - viewHeight) / tableValues[7], listWidth, viewHeight) && !dragging) {
			basePos = targetPos;
			dragging = tableValues[6] != 0;
			velocity = tableValues[0];
		}
		if (dragging) {
			int dragDelta = Game.dragDistanceY();
			if (Game.pointerDragged) {
				// The pointer is sampled every tableValues[8] frames, so the release speed
				// reflects only recent motion.
				if (Game.frameCount % tableValues[8] == 0) {
					dragStartY = Game.pointerY;
					dragStartTick = frameTick;
				}
				scrollPos = basePos + dragDelta;
				velocity = tableValues[0];
				// Past either end, only a fraction of the drag distance is applied, which makes
				// the list resist dragging.
				if (scrollPos < 0 || scrollPos > maxScroll) {
					scrollPos = basePos + dragDelta / tableValues[7];
				}
				targetPos = scrollPos;
			}
			if (Game.pointerReleased) {
				dragging = tableValues[0] != 0;
				int elapsed = frameTick - dragStartTick;
				int dy;
				// A fling starts only after a long enough move within a short time while the list
				// is inside its range.
				if (MathUtil.abs(dy = dragStartY - Game.pointerY) > tableValues[3] && elapsed < tableValues[5]
						&& scrollPos > 0 && scrollPos < maxScroll) {
					// The integer division comes first: dy 30 over 4 frames gives 7, then it is
					// scaled by tableValues[5].
					velocity = dy / elapsed * tableValues[5];
				}
				dragStartTick = tableValues[9];
				if (Math.abs(dragDelta) < tableValues[5]) {
					scrollPos = basePos + dragDelta;
				}
			}
		}
		// Key scrolling moves by one stateB step and is clamped to the range straight away, unlike
		// dragging.
		if (Game.keyStates[tableValues[7]]) {
			scrollPos -= ScreenBase.stateB;
			scrollFlag = tableValues[6];
		} else if (Game.keyStates[tableValues[10]]) {
			scrollFlag = tableValues[6];
			scrollPos += ScreenBase.stateB;
		}
		if (scrollFlag != 0) {
			if (scrollPos < 0) {
				scrollPos = tableValues[0];
			}
			if (scrollPos > maxScroll) {
				scrollPos = maxScroll;
			}
		}
		if (velocity != 0) {
			// Beyond either end the velocity decays by an extra fraction and still moves
			// targetPos, so the overshoot slows down.
			if (targetPos < 0 || targetPos > maxScroll) {
				velocity -= velocity / tableValues[11];
				targetPos += velocity / tableValues[12];
				if (velocity / tableValues[5] <= tableValues[6]) {
					velocity = tableValues[0];
				}
			}
			// Overshoot is capped at viewHeight / tableValues[7]; reaching the cap pins scrollPos
			// to that end and stops the fling.
			if (targetPos < 0) {
				if (targetPos < -viewHeight / tableValues[7]) {
					targetPos = -viewHeight / tableValues[7];
					scrollPos = tableValues[0];
					velocity = tableValues[0];
				}
			} else if (targetPos > maxScroll) {
				if (targetPos > maxScroll + viewHeight / tableValues[7]) {
					targetPos = maxScroll + viewHeight / tableValues[7];
					scrollPos = maxScroll;
					velocity = tableValues[0];
				}
			} else {
				targetPos += velocity / tableValues[5];
			}
			// During a fling scrollPos follows targetPos directly, so the easing step below does
			// nothing.
			scrollPos = targetPos;
			velocity -= velocity / tableValues[5];
			if (velocity / tableValues[5] == 0) {
				velocity = tableValues[0];
			}
		} else if (targetPos < 0) {
			scrollPos = tableValues[0];
		} else if (targetPos > maxScroll) {
			scrollPos = maxScroll;
		}
		// Ease the drawn position towards the scroll position in fixed point.
		if (targetPos != scrollPos) {
			// The gap is shifted up into fixed point and added to momentum; the integer part moves
			// targetPos, and the mask keeps the remainder.
			delta = scrollPos - targetPos << tableValues[7];
			momentum += delta;
			targetPos += momentum >> tableValues[11];
			momentum &= tableValues[13];
		}
		super.update();
	}

	@Override
	public final void paint(Graphics graphics) {
		// The background frame is centred and extends above the list by the panel padding plus a
		// cellSize margin.
		Game.painter.drawElement(graphics, (Game.screenWidth - listWidth) / tableValues[7],
				(Game.viewHeight - viewHeight) / tableValues[7]
						- (ListPanel.pad + tableValues[8] * ScreenBase.cellSize),
				viewHeight + ListPanel.pad + tableValues[8] * ScreenBase.cellSize, listWidth, tableValues[0],
				tableValues[0], ListPanel.getInstance().rowHeight, ListPanel.getInstance().textWidth, ListPanel.pad,
				tableValues[6], tableValues[6], ListPanel.getInstance().itemStates,
				ListPanel.getInstance().itemValues, bgText);
		Game.paintOverlays(graphics);
		// The origin moves to the list's top-left corner, so row coordinates below are relative to
		// the list.
		graphics.translate((Game.screenWidth - listWidth) / tableValues[7],
				(Game.viewHeight - viewHeight) / tableValues[7]);
		// The clip leaves margins at top and bottom, so rows scrolled past the edges are cut off.
		graphics.setClip(tableValues[0], tableValues[4] * ScreenBase.cellSize, listWidth,
				viewHeight - tableValues[5] * ScreenBase.cellSize);
		// Shifting by -targetPos scrolls every row at once; row i then sits i*itemSpacing lower.
		graphics.translate(tableValues[0], -targetPos);
		for (int i = tableValues[0]; i < itemIcons.length; i++) {
			ItemStore.drawCachedImage(graphics, itemIcons[i],
					tableValues[13] * ScreenBase.cellSize, tableValues[13] * ScreenBase.cellSize + i * itemSpacing,
					tableValues[8]);
			// Each label sits to the right of its icon and is raised by stateB / tableValues[7].
			Game.font.drawText(graphics, labels[i], tableValues[14] * ScreenBase.cellSize,
					tableValues[13] * ScreenBase.cellSize + i * itemSpacing - ScreenBase.stateB / tableValues[7],
					tableValues[0]);
		}
		super.paint(graphics);
	}

	// Packs every four chars of the source string into one int.
	private static void initTables() {
		String str = tableSource;
		int length = str.length() / 4;
		tableValues = new int[length];
		for (int i = 0; i < length; i++) {
			tableValues[i] = str.charAt(i * 4) << 24
					| str.charAt(i * 4 + 1) << 16
					| str.charAt(i * 4 + 2) << 8
					| str.charAt(i * 4 + 3);
		}
	}

	private static void initStrings() {
		String bg = decodeString(new byte[] {});
		bgText = bg;
		// tableSource must be set here before initTables runs in the static block.
		tableSource = decodeString(new byte[] {});
	}

	// The last two bytes hold a checksum; a mismatch yields an empty string.
	private static String decodeString(byte[] x) {
		// len excludes the two trailing bytes that hold a big-endian 16-bit checksum.
		int len = x.length - 2;
		byte[] res = new byte[len];
		byte[] k = new byte[] {};
		for (int i = 0; i < len; i++) {
			res[i] = (byte) ((((x[i] & 0xFF) ^ ((i * 13) & 0xFF)
					^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF)) & 0xFF);
		}
		int h1 = 0;
		for (int i = 0; i < len; i++) {
			// The same base-31, 16-bit hash as the other decoders; any mismatch leaves the strings
			// empty and the table without entries.
			h1 = (h1 * 31 + (res[i] & 0xFF)) & 0xFFFF;
		}
		int h2 = ((x[len] & 0xFF) << 8) | (x[len + 1] & 0xFF);
		if (h1 != h2)
			return "";
		try {
			return new String(res, 0, len, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the bot tasks that work through the farm cells (GameScreen.tileUnits) one at a
 * time: processEntries() acts on the first cell the subclass accepts (handleCell) and
 * counts it; the task ends when the count reaches its limit (scoreLimit, 0 = none).
 */
public abstract class AbstractTaskProcessor extends Task2 {

    /** Options a subclass sets for its run. */
    protected boolean canStretch;
    protected boolean checkFirst;
    protected boolean allowPrefix;
    protected boolean checkSecond;
    protected boolean canFill;

    protected int scoreLimit;
    protected int score;

    /** The slot to act on for the cell at this index, or -1 to leave it. */
    protected int fixTargetId(int index) {
        return index;
    }

    /** Whether the cell is to be acted on. */
    protected abstract boolean handleCell(TimedTile cell);

    /** Acts on the first accepted cell; true when one was acted on. */
    protected boolean processEntries() {
        TimedTile[] cells = GameFacade5.instance.getTimedTileArray();
        for (int i = 0; i < cells.length; i++) {
            TimedTile cell = cells[i];
            int slot;
            // fixTargetId is asked only for cells handleCell accepts; a slot of -1 skips the cell
            // and the search goes on with the next one.
            if (cell != null && handleCell(cell) && (slot = fixTargetId(i)) >= 0) {
                // The count is read before the action is sent, so a change caused by the answer
                // cannot be missed.
                int seen = TimerBank.idleTimer.getCount();
                GameFacade5.instance.sendAction(slot, cell.seedId);
                // The cell counts towards the score only when the idle timer changes within 15
                // seconds. On a timeout the call still returns true, but the score stays.
                if (TimerBank.idleTimer.waitUntilChanged(seen, 15000L)) {
                    this.score++;
                    pauseTimer();
                }
                return true;
            }
        }
        return false;
    }

    protected boolean isScoreLimitReached() {
        // A scoreLimit of 0 or less never ends the task.
        return this.scoreLimit > 0 && this.score >= this.scoreLimit;
    }

    /** The count against the limit, e.g. "3/10". */
    protected String formatScoreText() {
        // Without a limit only the count is shown, e.g. "3".
        return this.scoreLimit > 0 ? this.score + "/" + this.scoreLimit : String.valueOf(this.score);
    }

    protected String describeProgress() {
        return formatScoreText();
    }

    /** The task is no longer the running one (popped or the stack cleared). */
    protected boolean isCancelled() {
        return TaskScheduler.peek() != this;
    }

    protected boolean isDebugMode() {
        return DebugLog.enabled;
    }

    public void paint(Graphics g, int y) {
        MainHud.drawText(g, describeProgress(), y);
    }
}

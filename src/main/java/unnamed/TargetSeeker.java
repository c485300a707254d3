package unnamed;

import java.util.Vector;

import main.GameMidlet;

/**
 * Base of the bot tasks that hunt one target on one map (getLevel()): the task travels to
 * the map, then every few seconds goes for the target (homeX, an entity id) or, while it
 * cannot, moves a step to get unstuck. score counts the targets finished.
 */
public abstract class TargetSeeker extends Task2 {

    protected final int homeX;
    protected int score;
    protected long lastMoveTime;
    protected long lastHitTime;
    protected long lastActionTime;
    private boolean stepRight;

    protected TargetSeeker(int target) {
        this.homeX = target;
    }

    /** The map the task works on. */
    abstract int getLevel();

    static boolean isValidHome(int target) {
        return target >= 0;
    }

    /** The player's own id cannot be a target. */
    static boolean isBlockedId(int target) {
        return GameMidlet.player != null && target == GameMidlet.player.id;
    }

    protected void doStep() {
        GameFacade game = GameFacade.instance;
        if (game.getLevel() != getLevel()) {
            if (canAct(game) && SessionJoiner.refreshAndJoin(getLevel())) {
                this.lastMoveTime = System.currentTimeMillis();
                CountLatch.pause(1000L);
            }
            return;
        }
        processState(game);
    }

    /** One turn on the map; subclasses choose between attacking and getting unstuck. */
    void processState(GameFacade game) {
        if (System.currentTimeMillis() - this.lastActionTime > 2000L) {
            this.lastActionTime = System.currentTimeMillis();
            attackTarget(game);
        }
    }

    /** No dialog waits and the last action is a second old. */
    boolean canAct(GameFacade game) {
        return !game.hasPending() && System.currentTimeMillis() - this.lastHitTime > 1000L;
    }

    /** Ordinary world maps: no battle runs there. */
    boolean isProtectedLevel(int level) {
        return SessionJoiner.isMainSlot(level);
    }

    /** Walks up to the target and acts on it. */
    void attackTarget(GameFacade game) {
        Vector entries = game.copyEntries();
        for (int i = 0; i < entries.size(); i++) {
            Object entry = entries.elementAt(i);
            if (entry instanceof Actor3 && ((Actor3) entry).id == this.homeX) {
                Actor3 target = (Actor3) entry;
                game.setScreen(target);
                game.notifySize(target.posX, target.posY);
                GameFacade4.instance.sendAction(target.id, 0);
                this.lastHitTime = System.currentTimeMillis();
                return;
            }
        }
    }

    /** Steps aside, one way then the other. */
    void recoverStuck(GameFacade game) {
        int step = this.stepRight ? 1 : -1;
        this.stepRight = !this.stepRight;
        game.notifySize(game.getCanvasHeight() + step, game.getCanvasWidth());
        this.lastMoveTime = System.currentTimeMillis();
    }

    /** The target is finished: count it and wait for the next. */
    void clearCurrent() {
        this.score++;
        pauseTimer();
    }

    /** Messages the game's filter blanks out are swallowed. */
    static boolean hasBlockedPrefix(String message) {
        return MessageFilter.censor(message) != message;
    }

    /** Waits until the player stands on the channel. */
    static boolean waitForPosition(GameFacade game, int channel, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (game.getCounter() != channel) {
            if (System.currentTimeMillis() >= end || TaskScheduler.peek() == null) {
                return false;
            }
            CountLatch.pause(100L);
        }
        return true;
    }
}

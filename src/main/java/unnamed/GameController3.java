package unnamed;

import main.GameMidlet;

/**
 * Screen-state probe of the auto-play task: what the world screen shows, the player's health,
 * the map's entities by id, and the channel list the server sends (PacketHandler2).
 */
public final class GameController3 {

    public static final GameController3 INSTANCE = new GameController3();

    /** The replies to channel list requests; a request waits on it. */
    public static final Replies handler = new Replies();

    /** The last channel list received: one load value per channel, or null. */
    public static int[] channelLoads;

    private GameController3() {
    }

    public static void setChannelLoads(int[] data) {
        // Stored before the count moves, so a waiter woken by the change reads this list.
        channelLoads = data;
        handler.received.increment();
    }

    /** Requests the channel list of a map. */
    public void requestChannelList(int level) {
        GameFacade.instance.setMode(level);
    }

    /** The world map is on screen. */
    public boolean isGameScreen() {
        return GameWorldScreen.instance != null && Game.currentScreen == GameWorldScreen.instance;
    }

    /** A battle runs on the world map. */
    public boolean isPlayingScreen() {
        return Game.currentScreen instanceof GameScreen2;
    }

    /** A dialog waits for an answer. */
    public boolean isDialogOpen() {
        return Game.activeDialog != null;
    }

    public void closeDialog() {
        Game.activeDialog = null;
    }

    /** A scripted scene plays. */
    public boolean isIntroScreen() {
        return Game.tutorial != null;
    }

    public void endIntro() {
        Game.tutorial = null;
    }

    /** The player is down: no energy left. */
    public boolean isGameOverScreen() {
        // The null check runs first because getEnergy reads the player without one.
        return GameMidlet.player != null && getEnergy() <= 0;
    }

    /** The player's energy: the main stat (Actor3.getStat). */
    public int getEnergy() {
        // The player must be set before this is called.
        return GameMidlet.player.getStat();
    }

    /** The label of the map entity with this id, or null. */
    public String getLabel(int id) {
        Actor3 entity = WorldMap.findEntityById(id);
        return entity == null ? null : entity.label;
    }

    /** {x, y} of the map entity with this id, or null. */
    public int[] getTilePosition(int id) {
        Actor3 entity = WorldMap.findEntityById(id);
        // A new array on each call, so changing it does not move the entity.
        return entity == null ? null : new int[] {entity.posX, entity.posY};
    }

    /** Sends an action on the map entity with this id. */
    public void sendEntityAction(int id, int action) {
        GameFacade4.instance.sendAction(id, action);
    }

    /** Counts the channel lists received: a request takes the count, then waits for it to move. */
    public static final class Replies {
        final CountLatch received = new CountLatch();

        /**
         * Take this before sending the request: a reply that comes in between would still move the
         * count past it.
         */
        public int nextRequestId() {
            return received.getCount();
        }

        public boolean awaitResponse(int requestId, long timeoutMs) {
            // Returns when the count differs from requestId or the time runs out. A reply to any
            // request ends the wait, not only the reply to this one.
            return received.waitUntilChanged(requestId, timeoutMs);
        }
    }
}

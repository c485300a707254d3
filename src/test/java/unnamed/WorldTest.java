package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The online world's screens, map and actors (GameWorldScreen, WorldMap, Actor3, ...) fill their
 * tables from hidden constants, so their static initializers fail outside the real build: only
 * the rules the world leans on that load on their own are tested here.
 */
public class WorldTest {

    @After
    public void reset() {
        GameState2.active = false;
        GuideRules.allowedCode = -1;
    }

    /** WorldMap adds the player to the map and draws its special tiles only while the world session runs. */
    @Test
    public void theMapIsLiveOnlyWhileTheWorldSessionRuns() {
        assertFalse(Ent.getInstance().isActive());
        GameState2.active = true; // GameWorldScreen.startLevel
        assertTrue(Ent.getInstance().isActive());
        GameState2.active = false; // GameWorldScreen.resetGame on logout
        assertFalse(Ent.getInstance().isActive());
    }

    /** While a guide leads the player, WorldMap.handleTileAction runs only the tile the guide points at. */
    @Test
    public void aGuideAllowsOnlyItsOwnTile() {
        assertFalse(GuideRules.isAllowed(24));
        GuideRules.allowedCode = 24;
        assertTrue(GuideRules.isAllowed(24));
        assertFalse(GuideRules.isAllowed(25));
    }
}

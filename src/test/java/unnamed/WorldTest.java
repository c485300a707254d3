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
        GuideRules.allowedCode = -1;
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

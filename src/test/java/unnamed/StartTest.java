package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Start, shell and login: only the new holders load in a plain JVM. The screens (SplashScreen2,
 * AccountScreen, LevelSelectScreen3, TileMapScreen, ItemManagerScreen), GameController, GameBootstrap,
 * ScreenNavigator and the stores they write through (RecordStoreUtil, MathUtil) fill their tables from
 * decodeString in their static initializers and cannot load here.
 */
public class StartTest {

    /** A server option menu is shown unless an automation step waits for it; then it is taken once. */
    @Test
    public void optionMenuIsTakenOnlyWhileAStepWaits() {
        String[] labels = {"x", "y"};
        PlaylistState.active = false;
        assertFalse(PlaylistState.setStateIfActive(7, (byte) 2, labels));
        PlaylistState.active = true;
        assertTrue(PlaylistState.setStateIfActive(7, (byte) 2, labels));
        assertEquals(7, PlaylistState.menuId);
        assertSame(labels, PlaylistState.labels);
        assertFalse(PlaylistState.setStateIfActive(8, (byte) 2, labels));
    }
}

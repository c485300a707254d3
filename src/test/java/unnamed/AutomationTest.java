package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The automation classes whose static initializers run without the hidden tables. The task
 * stack, the tasks and the facades (Task2, TaskScheduler, CountLatch, GameFacade*, ...) fill
 * their tables from decodeString in their static initializers and cannot load here.
 */
public class AutomationTest {

    /** After a bot reset the tasks arm the timed re-login: it then counts down and the account screen shows the time left. */
    @Test
    public void armedReloginCountsDownFromItsDelay() {
        CountdownTimer.arm(90000L);
        assertTrue(CountdownTimer.running);
        assertFalse(CountdownTimer.confirmed);
        String left = CountdownTimer.remainingTimeText();
        assertTrue(left, "1:30".equals(left) || "1:29".equals(left));
    }

    @Test
    public void timeTextPadsSecondsAndStopsAtZero() {
        assertEquals("0:00", CountdownTimer.formatTime(-5));
        assertEquals("0:09", CountdownTimer.formatTime(9));
        assertEquals("15:00", CountdownTimer.formatTime(900));
    }

    /** The option menu chooses one catalogue entry; choosing it again clears the choice, choosing another moves it. */
    @Test
    public void catalogueChoiceTogglesAndMoves() {
        Catalog.selectItem(2);
        assertEquals(2, Catalog.currentItem());
        Catalog.selectItem(1);
        assertEquals(1, Catalog.currentItem());
        Catalog.selectItem(1);
        assertEquals(-1, Catalog.currentItem());
    }
}

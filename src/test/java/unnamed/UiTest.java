package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * UI framework tests. Only classes whose static initializer runs can be tested here: the screens,
 * widgets, fonts, tile sheets and the text field all fill hidden constant tables in their static
 * initializers and fail there outside the device, so the menu-row plumbing is what is left.
 */
public class UiTest
{
    /** A carousel row's command is a DelegatingAction: running the row runs the wrapped command, each time. */
    @Test
    public void delegatingActionRunsTheWrappedCommandEachTime()
    {
        final int[] runs = new int[1];
        Task command = new Task()
        {
            public void run2()
            {
                runs[0]++;
            }
        };
        Task row = new DelegatingAction(null, command);
        row.run2();
        row.run2();
        assertEquals(2, runs[0]);
    }
}

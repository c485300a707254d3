/*
 * Runs a wrapped Task in place of doing any work of its own. The CarouselMenu given to the
 * constructor is not kept, so only the task matters.
 */
package unnamed;

/**
 * Action that delegates to another Task.
 */
final class DelegatingAction implements Task
{
    DelegatingAction(CarouselMenu carouselMenu, Task task)
    {
        inner = task;
    }

    @Override
    public final void run2()
    {
        int i = guard;
        inner.run2();
    }

    private static int guard;
    private final Task inner;
}

package unnamed;

/** Runs a step of a town action (the priority is the item the step is for). */
public final class ProgressWorker {

    private ProgressWorker() {
    }

    public static void schedule(int priority, Task step) {
        // Runs the step at once on the calling thread.
        step.run2();
    }
}

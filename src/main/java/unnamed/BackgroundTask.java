package unnamed;

/** Starts a job for an entry: its label is shown in the status line while the job runs. */
public final class BackgroundTask {

    private BackgroundTask() {
    }

    public static void startJob(int index, String label, Task job) {
        // The label is shown first; the job then runs on the calling thread before this returns.
        Game.showStatusText(label);
        job.run2();
    }
}

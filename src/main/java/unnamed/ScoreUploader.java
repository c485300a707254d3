package unnamed;

/** Writes the usage counters (TrialTracker) to the record store in the background. */
public final class ScoreUploader implements Runnable {

    private ScoreUploader() {
    }

    public static void submitAsync() {
        // A new thread per call, so the record store writes do not hold up the caller.
        new Thread(new ScoreUploader()).start();
    }

    public void run() {
        TrialTracker.saveCounters();
        TrialTracker.saveState();
    }
}

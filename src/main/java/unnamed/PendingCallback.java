package unnamed;

/** Work a task leaves to be done once (Task2.pending, run by Task2.clearPending). */
public interface PendingCallback {
    void upload();
}

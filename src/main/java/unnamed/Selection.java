package unnamed;

/**
 * The server's setting prompts (GameController.handleAction) go first to the running
 * automation task, which may answer them itself (Task2.onKey).
 */
final class Selection {

    private Selection() {
    }

    /** True when the running task took the prompt, so it is not shown. */
    static boolean tryHandle(byte settingId, byte choice, String message) {
        Task2 top = TaskScheduler.peek();
        // No running task means the prompt is shown.
        return top != null && top.onKey(settingId, choice, message);
    }
}

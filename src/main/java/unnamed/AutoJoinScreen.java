package unnamed;

/**
 * Bot task that picks the chosen entries (SettingsMenu.items, chosen in SelectionList) as the
 * server offers them: while it runs, SettingsMenu.startSearch hands it each option list the
 * server shows (and openSearchResult a dialog's default entry); it answers with the option
 * matching the next entry, then goes on to the following one.
 */
public final class AutoJoinScreen extends Task2 {

    private final int[] selected;
    private int next;

    public AutoJoinScreen(int[] selected) {
        // A null list behaves as an empty one: the first step ends the task.
        this.selected = selected != null ? selected : new int[0];
    }

    protected void doStep() {
        if (this.next >= this.selected.length) {
            TaskScheduler.popTask();
            return;
        }
        String label = SettingsMenu.getItemLabel(this.selected[this.next]);
        if (label == null) {
            // An entry without a label is skipped, not waited for.
            this.next++;
            return;
        }
        SettingsMenu.SearchHit hit = SettingsMenu.findMatch(SettingsMenu.runSearch(5000L), label);
        if (hit == null) {
            // With no match in the option list, the dialog's default entry is used. It is cleared
            // below, so each one is used once.
            hit = SettingsMenu.pendingHit;
        }
        SettingsMenu.pendingHit = null;
        if (hit != null) {
            hit.jump();
            // The task moves on only when the chosen label matches the entry; otherwise the same
            // entry is tried again on the next step.
            if (hit.matchesPrefix(label)) {
                this.next++;
            }
            pauseTimer();
            CountLatch.pause(1000L);
        } else if (isTimeoutExpired(60000L)) {
            TaskScheduler.popTask();
            MessageFilter.notify(label);
        }
    }

    public String toString() {
        return this.next < this.selected.length ? SettingsMenu.getItemLabel(this.selected[this.next]) : "";
    }
}

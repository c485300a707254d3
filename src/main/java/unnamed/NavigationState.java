package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Bot task for the match-three board (BoardScreen). While it runs, each settled board
 * (loadBoard) is searched for a swap of two neighbouring cells that lines up three of a kind;
 * the board screen marks that swap (drawOffset). Swaps the board took back (addPending) are
 * not offered again on that board. The task ends when the opponent leaves (requestCancel).
 */
public final class NavigationState extends Task2 {

    /**
     * The running task; the static calls from the board screen act only while it is set.
     */
    private static NavigationState instance;
    private static Level[][] board;
    /**
     * volatile: set from the board screen and read by the task step, which may run on another
     * thread.
     */
    private static volatile boolean reloadPending;
    private static volatile boolean cancelRequested;
    /**
     * Cell indexes (row * columns + column) of the offered swap; -1 for none.
     */
    private static int hintFrom = -1;
    private static int hintTo = -1;
    /**
     * Pairs are kept as {smaller, larger} so either order of a swap matches.
     */
    private static final Vector rejected = new Vector();

    private long deadline;
    private int moves;

    public NavigationState() {
        instance = this;
        // Drops a cancel left over from an earlier task.
        cancelRequested = false;
        extendTimeout();
    }

    /** A settled board with a move on it. */
    public static void loadBoard(Level[][] cells) {
        // Cleared before the checks, so an old request never loads a later board.
        reloadPending = false;
        if (instance == null || cells == null) {
            return;
        }
        board = cells;
        findHint();
    }

    /** Loads the board when a reload was asked for (after a move or a taken-back swap). */
    public static void loadBoardIfReady(Level[][] cells) {
        if (reloadPending) {
            loadBoard(cells);
        }
    }

    /** A move was made and the board falls: the mark waits for the settled board. */
    public static void requestStop() {
        // The old mark no longer fits the falling board.
        hintFrom = -1;
        hintTo = -1;
        reloadPending = true;
        NavigationState state = instance;
        if (state != null) {
            state.moves++;
            // Every move gives another 180 s.
            state.extendTimeout();
        }
    }

    /** The board took the swap back. */
    public static void addPending(int from, int to) {
        // e.g. a swap of 9 and 8 is kept as {8, 9}.
        rejected.addElement(new int[] {Math.min(from, to), Math.max(from, to)});
        requestStop();
    }

    public static void onBoardClosed() {
        // Taken-back swaps belong to one board, so they go with it.
        board = null;
        hintFrom = -1;
        hintTo = -1;
        rejected.removeAllElements();
    }

    /** The opponent left the board. */
    public static void requestCancel() {
        cancelRequested = true;
    }

    public void extendTimeout() {
        // 180000 ms: three minutes with no move before getStatus reports 1.
        this.deadline = System.currentTimeMillis() + 180000L;
    }

    /** For the task above: 0 go on, 2 come back (a board is open), 1 hand over (none for too long). */
    public int getStatus() {
        if (board != null) {
            return 2;
        }
        return System.currentTimeMillis() > this.deadline ? 1 : 0;
    }

    protected void doStep() {
        // Also leaves when a newer task has taken over the instance.
        if (instance != this || cancelRequested) {
            cancelRequested = false;
            onBoardClosed();
            TaskScheduler.popTask();
        }
    }

    protected void onDetach() {
        // Only the current task clears the shared state, so an older one leaving does not wipe a
        // newer one's board.
        if (instance == this) {
            instance = null;
            onBoardClosed();
        }
    }

    public String toString() {
        return String.valueOf(this.moves);
    }

    /** Frames the two cells of the offered swap. */
    public static void drawOffset(Graphics g, int originX, int originY, int cellSize) {
        Level[][] cells = board;
        int from = hintFrom;
        int to = hintTo;
        if (cells == null || from < 0 || to < 0) {
            return;
        }
        // Every row is taken to have the first row's width.
        int columns = cells[0].length;
        g.setColor(0xFFFFFF);
        // e.g. with 8 columns and cellSize 20, index 10 is column 2, row 1, framed at origin +
        // (40, 20); the frame is cellSize - 1 so it stays inside the cell.
        g.drawRect(originX + from % columns * cellSize, originY + from / columns * cellSize, cellSize - 1, cellSize - 1);
        g.drawRect(originX + to % columns * cellSize, originY + to / columns * cellSize, cellSize - 1, cellSize - 1);
    }

    /** The task's line over the board. */
    public static void drawLabels(Graphics g) {
        NavigationState state = instance;
        if (state != null) {
            MainHud.drawText(g, state.toString(), 0);
        }
    }

    // Finds the first swap of neighbours (right or down) that lines up three.
    private static void findHint() {
        // Cleared first, so a board with no swap shows no mark.
        hintFrom = -1;
        hintTo = -1;
        Level[][] cells = board;
        int rows = cells.length;
        // An empty board gives zero cells and no swap.
        int columns = rows > 0 ? cells[0].length : 0;
        for (int i = 0; i < rows * columns; i++) {
            // Only right and lower neighbours; left and upper swaps are the same pairs seen from
            // the other cell. e.g. with 8 columns, index 7 has no right neighbour.
            int[] neighbours = {i % columns + 1 < columns ? i + 1 : -1, i / columns + 1 < rows ? i + columns : -1};
            for (int k = 0; k < neighbours.length; k++) {
                int j = neighbours[k];
                if (j >= 0 && !isRejected(i, j) && swapMatches(cells, columns, i, j)) {
                    hintFrom = i;
                    hintTo = j;
                    return;
                }
            }
        }
    }

    private static boolean isRejected(int from, int to) {
        for (int i = 0; i < rejected.size(); i++) {
            int[] pair = (int[]) rejected.elementAt(i);
            if (pair[0] == from && pair[1] == to) {
                return true;
            }
        }
        return false;
    }

    // Whether swapping cells a and b lines up three at either of them.
    private static boolean swapMatches(Level[][] cells, int columns, int a, int b) {
        // A flat copy, so the board itself is never swapped.
        int[] kinds = new int[cells.length * columns];
        for (int i = 0; i < kinds.length; i++) {
            Level cell = cells[i / columns][i % columns];
            // Empty cells get -1 and never line up.
            kinds[i] = cell == null ? -1 : cell.depth2;
        }
        int kind = kinds[a];
        kinds[a] = kinds[b];
        kinds[b] = kind;
        // Only lines through the two moved cells count; lines already on the board do not.
        return linesUp(kinds, cells.length, columns, a) || linesUp(kinds, cells.length, columns, b);
    }

    private static boolean linesUp(int[] kinds, int rows, int columns, int index) {
        int kind = kinds[index];
        if (kind < 0) {
            return false;
        }
        int row = index / columns;
        int column = index % columns;
        int across = 1;
        for (int c = column - 1; c >= 0 && kinds[row * columns + c] == kind; c--) {
            across++;
        }
        for (int c = column + 1; c < columns && kinds[row * columns + c] == kind; c++) {
            across++;
        }
        int down = 1;
        for (int r = row - 1; r >= 0 && kinds[r * columns + column] == kind; r--) {
            down++;
        }
        for (int r = row + 1; r < rows && kinds[r * columns + column] == kind; r++) {
            down++;
        }
        // Counts the run through the cell, the cell included; e.g. two of the kind to its left and
        // one to its right make 4 across.
        return across >= 3 || down >= 3;
    }
}

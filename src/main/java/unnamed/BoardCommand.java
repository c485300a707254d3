package unnamed;

import java.util.Vector;

/**
 * A command chosen in the farm bot menus (GameMenus): its code, a range and an item, or a
 * code with a yes/no choice. The menus put the commands on one queue, in the order chosen.
 */
public final class BoardCommand {

    /** The commands chosen and not yet taken, oldest first. */
    static final Vector queue = new Vector();

    public final int code;
    public final int from;
    public final int to;
    public final int itemId;
    public boolean choice;

    public BoardCommand(int code) {
        this(code, 0, 0, 0);
    }

    public BoardCommand(int code, int from, int to, int itemId) {
        this.code = code;
        this.from = from;
        this.to = to;
        this.itemId = itemId;
    }

    public static BoardCommand create(int code, boolean choice) {
        BoardCommand command = new BoardCommand(code);
        command.choice = choice;
        return command;
    }

    public static void enqueue(BoardCommand command) {
        queue.addElement(command);
    }
}

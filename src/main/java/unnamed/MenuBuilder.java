package unnamed;

import java.util.Vector;

/**
 * Builds the item menu of the tabbed panel (ShowMenuAction): the row the panel has selected for the
 * chosen item goes into the menu, with its own command.
 */
final class MenuBuilder
{
    private MenuBuilder()
    {
    }

    /** Adds the panel's row for choices[selected] to menu. */
    static void addChoices(Vector menu, Vector choices, int selected)
    {
        // Missing or out-of-range choices add nothing.
        if (choices == null || selected < 0 || selected >= choices.size())
            return;
        // The row comes from the panel's current tab; choices only bounds the index.
        Vector rows = Behavior.getInstance().tabs == null ? null : Behavior.getInstance().tabs[Behavior.tabIndex];
        if (rows != null && selected < rows.size())
            menu.addElement(rows.elementAt(selected));
    }
}

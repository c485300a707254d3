package unnamed;

/**
 * Hands the input focus to a text field that was tapped: the form that holds it selects it.
 */
public final class FocusManager
{
    private FocusManager()
    {
    }

    public static void setFocused(TextInputField field)
    {
        if (ItemListScreen2.instance != null)
            ItemListScreen2.instance.select(field);
    }
}

package unnamed;

/**
 * Hands the input focus to a text field that was tapped: the form that holds it selects it, and the
 * device's own text editor (TextEditScreen, a TextBox) takes the text; it logs the tap position.
 */
public final class FocusManager
{
    private FocusManager()
    {
    }

    public static void setFocused(TextInputField field)
    {
        // The form is selected only while it exists; the text editor opens either way.
        if (ItemListScreen2.instance != null)
            ItemListScreen2.instance.select(field);
        TextEditScreen.show(field);
    }
}

/*
 * Task that deletes one character from its owner text field, only while that field's focus flag is
 * set.
 */
package unnamed;

final class ConditionalCommand implements Task {

    private TextInputField owner;

    ConditionalCommand(TextInputField owner) {
        this.owner = owner;
    }

    @Override
    public final void run2() {
        if (TextInputField.getFocusFlag(owner))
            owner.deleteChar();
    }
}

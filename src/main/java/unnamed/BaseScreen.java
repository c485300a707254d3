/*
 * Abstract screen type that adds nothing to ScreenBase; subclasses inherit ScreenBase unchanged.
 */
package unnamed;

public abstract class BaseScreen extends ScreenBase {}

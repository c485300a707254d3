package unnamed;

/** The player confirmed the look made on the avatar screen (PlayScreen). */
public final class ClassChoice {
    public static boolean confirmed;

    private ClassChoice() {
    }
}

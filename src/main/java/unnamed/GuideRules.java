package unnamed;

/** While a guide leads the player, only the tile it points at may be used. */
public final class GuideRules {
    /** The tile code the active guide leads to (-1: none). */
    public static int allowedCode = -1;

    private GuideRules() {
    }

    public static boolean isAllowed(int code) {
        return code == allowedCode;
    }
}

package unnamed;

/**
 * The gate of the bot menu features (MenuActions.checkAccess): a feature code is run only
 * while a usage key is active and not expired (TrialTracker); with no stored grant the answer
 * is "not granted". A granted code goes to the feature commands (ScreenCommand); the answer
 * tells whether one of them took it.
 */
public final class FeatureGate2 {

    private FeatureGate2() {
    }

    public static boolean isFeatureOn(int code) {
        if (TrialTracker.currentKey == null || TrialTracker.isExpired(System.currentTimeMillis())) {
            return false;
        }
        return ScreenCommand.handleCommand(code);
    }
}

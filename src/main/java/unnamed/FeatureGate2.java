package unnamed;

/**
 * The gate of the bot menu features (MenuActions.checkAccess): a feature code is run only
 * while a usage key is active and not expired (TrialTracker); with no stored grant the answer
 * is "not granted". A granted code goes to the feature commands (ScreenCommand), then to the
 * features without a handler of their own, each under one code below; the answer tells
 * whether one of them took it.
 */
public final class FeatureGate2 {

    // Codes of the features without a handler of their own (no case of ScreenCommand,
    // MenuActions.MenuAction, MainMenu or OptionMenu uses 40..65).
    public static final int SESSION_MENU = 40;
    public static final int OPTION_MENU = 41;
    public static final int OPTION_FULL_MENU = 42;
    public static final int KEY_MACRO_MENU = 43;
    public static final int STATUS_MENU = 44;
    public static final int GOAL_LOOP = 45;
    public static final int AUTO_BOT_FIRST = 46;
    public static final int AUTO_BOT_SECOND = 47;
    public static final int REPEAT_ACTION = 48;
    public static final int BATCH_MENU = 49;
    public static final int COLLECT_ALL = 50;
    public static final int HARVEST_ALL = 51;
    public static final int DEFEND_ALL = 52;
    public static final int FEED_ALL = 53;
    public static final int REPAIR_ALL = 54;
    public static final int HEAL_ALL = 55;
    public static final int UPGRADE_ALL = 56;
    public static final int SCOUT_ALL = 57;
    public static final int ATTACK_ALL = 58;
    public static final int ITEM_LIST = 59;
    public static final int EXPORT_ITEMS = 60;
    public static final int SAVE_ACCOUNTS = 61;
    public static final int LOAD_ACCOUNTS = 62;
    public static final int CHANNEL_SCAN = 63;
    public static final int TIMEOUT_SETTING = 64;
    public static final int AUTO_BOT_RESET = 65;

    // RepeatingAction.startRepeat's action kind and count for REPEAT_ACTION.
    public static final int REPEAT_KIND = 0;
    /**
     * RepeatingAction.startRepeat runs action kind 0, 100 times.
     */
    public static final int REPEAT_LIMIT = 100;

    private FeatureGate2() {
    }

    /**
     * Returns false with nothing run when there is no key or it has expired. The current time is
     * passed to isExpired on each call, so expiry is checked at every use.
     */
    public static boolean isFeatureOn(int code) {
        if (TrialTracker.currentKey == null || TrialTracker.isExpired(System.currentTimeMillis())) {
            return false;
        }
        // ScreenCommand gets the code first. startFeature runs only when it declines, so a code
        // known to both goes to ScreenCommand.
        return ScreenCommand.handleCommand(code) || startFeature(code);
    }

    private static boolean startFeature(int code) {
        switch (code) {
        case SESSION_MENU:
            GameFacade4.instance.showMainMenu();
            return true;
        case OPTION_MENU:
            OptionMenu.showMainMenu();
            return true;
        case OPTION_FULL_MENU:
            OptionMenu.showFullMenu();
            return true;
        case KEY_MACRO_MENU:
            ScheduleRunner.showMenu();
            return true;
        case STATUS_MENU:
            StatusScreen.showMenu();
            return true;
        case GOAL_LOOP:
            GameHost.openMenu();
            return true;
        case AUTO_BOT_FIRST:
            // 0 and 1 are the two bot slots AutoBot.launch takes.
            AutoBot.launch(0);
            return true;
        case AUTO_BOT_SECOND:
            AutoBot.launch(1);
            return true;
        case REPEAT_ACTION:
            RepeatingAction.startRepeat(REPEAT_KIND, REPEAT_LIMIT);
            return true;
        case BATCH_MENU:
            AutoTask.showSelectionMenu();
            return true;
        case COLLECT_ALL:
            AutoTask.startCollectAll();
            return true;
        case HARVEST_ALL:
            AutoTask.startHarvestAll();
            return true;
        case DEFEND_ALL:
            AutoTask.startDefendAll();
            return true;
        case FEED_ALL:
            AutoTask.startFeedAll();
            return true;
        case REPAIR_ALL:
            AutoTask.startRepairAll();
            return true;
        case HEAL_ALL:
            AutoTask.startHealAll();
            return true;
        case UPGRADE_ALL:
            AutoTask.startUpgradeAll();
            return true;
        case SCOUT_ALL:
            AutoTask.startScoutAll();
            return true;
        case ATTACK_ALL:
            AutoTask.startAttackAll();
            return true;
        case ITEM_LIST:
            SettingsMenu.showSelectionList();
            return true;
        case EXPORT_ITEMS:
            SettingsMenu.exportItems();
            return true;
        case SAVE_ACCOUNTS:
            // A new form each time: true saves the accounts, false loads them.
            new SaveLoadForm(true).show();
            return true;
        case LOAD_ACCOUNTS:
            new SaveLoadForm(false).show();
            return true;
        case CHANNEL_SCAN:
            ChannelController.launch();
            return true;
        case TIMEOUT_SETTING:
            SettingsMenu.registerTimeout();
            return true;
        case AUTO_BOT_RESET:
            AutoBot.reset();
            return true;
        // Unknown codes run nothing and report false.
        default:
            return false;
        }
    }
}

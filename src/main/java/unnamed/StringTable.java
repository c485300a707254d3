package unnamed;

/**
 * The program's texts: labels, messages, resource names and the tutorial scripts.
 * The texts themselves are hidden, so every entry here is empty; the arrays have
 * the sizes their callers index.
 */
public final class StringTable {

    public static String ACCEPT = "";
    public static String CONTINUE = "";
    public static String SELECT_ITEM = "";
    public static String abortText = "";
    public static String acceptLabel = "";
    public static String actionLabel = "";
    public static String allAnimalsFine = "";
    public static String alreadyGrowing = "";
    public static String amountLabel = "";
    public static String amountTitle = "";
    public static String applyText = "";
    public static String archiveName = "";
    public static String[] areaNames = texts(1);
    public static String back = "";
    public static String backLabel = "";
    public static String backText = "";
    public static String backgroundResources = "";
    public static String bagTab = "";
    public static String betLabel = "";
    public static String blockedText = "";
    public static String boundaryPrefixText = "";
    public static String buildingsTab = "";
    public static String byproductOf = "";
    public static String cacheControlValue = "";
    public static String cacheFlushMarker = "";
    public static String cacheHitMarker = "";
    public static String cacheLockName = "";
    public static String cacheMissesLabel = "";
    public static String cancelLabel = "";
    public static String cancelMessage = "";
    public static String cancelNotice = "";
    public static String cancelText = "";
    public static String cannotRemove = "";
    public static String cannotSelect = "";
    public static String[] categoryNames = texts(1);
    public static String checkboxText = "";
    public static String choiceA = "";
    public static String choiceB = "";
    public static String clearedLabel = "";
    public static String close = "";
    public static String closeIcon = "";
    public static String closeLabel = "";
    public static String closeText = "";
    public static String closingText = "";
    public static String cmdBack = "";
    public static String cmdCancel = "";
    public static String cmdClose = "";
    public static String cmdDefault = "";
    public static String cmdEdit = "";
    public static String cmdFirst = "";
    public static String cmdLoad = "";
    public static String cmdMore = "";
    public static String cmdOk = "";
    public static String cmdRename = "";
    public static String cmdSaveAs = "";
    public static String cmdSecond = "";
    public static String cmdSecondary = "";
    public static String cmdThird = "";
    public static String cmdUnitInfo = "";
    public static String cmdUseItem = "";
    public static String coins = "";
    public static String coinsLabel = "";
    public static String collect = "";
    public static String commonText = "";
    public static String confirmBuy = "";
    public static String confirmClear = "";
    public static String confirmLabel = "";
    public static String[] confirmMessages = texts(1);
    public static String confirmPrompt = "";
    public static String confirmQuestion = "";
    public static String confirmReset = "";
    public static String confirmText = "";
    public static String confirmTitle = "";
    public static String confirmUseText = "";
    public static String cookieDomainSuffix = "";
    public static String costLabel = "";
    public static String countLabel = "";
    public static String cursorTitle = "";
    public static String declineLabel = "";
    public static String defaultValue = "";
    public static String detailPrefix = "";
    public static String dirIndexFileName = "";
    public static String[] duelIntro = texts(3);
    public static String[] duelRules = texts(4);
    public static String effectsPack = "";
    public static String effectsPackName = "";
    public static String emailLabel = "";
    public static String emptyLabel = "";
    public static String emptySelectionText = "";
    public static String equipLabel = "";
    public static String equipmentTab = "";
    public static String errorMessage = "";
    public static String exit = "";
    public static String exitLabel = "";
    public static String exitLabelText = "";
    public static String exitMenuLabel = "";
    public static String exitPrompt = "";
    public static String extraLabel = "";
    public static String failureMessage = "";
    public static String[] fallbackLabels = texts(6);
    public static String farmResources = "";
    public static String feed = "";
    public static String firstGradeLabel = "";
    public static String firstMagicTab = "";
    public static String firstSkillTab = "";
    public static String floatMessage = "";
    public static String[][] footerStrings = {};
    public static String[] formErrors = texts(1);
    public static String giveLabel = "";
    public static String goldLabel = "";
    public static String goldSuffix = "";
    public static String[] gradeNames = texts(1);
    public static String greeting = "";
    public static String headerTitle = "";
    public static String heal = "";
    public static String helpLabel = "";
    public static String hideExtraLabel = "";
    public static String hostHeaderName = "";
    public static String hoverStatus = "";
    public static String httpMethodGet = "";
    public static String httpMethodPost = "";
    public static String hungry = "";
    public static String iconDir = "";
    public static String idleStatus = "";
    public static String imagePackName = "";
    public static String increaseLabel = "";
    public static String info = "";
    public static String infoLabel = "";
    public static String infoTitle = "";
    public static String inputTitle = "";
    public static String interactLabel = "";
    public static String inventoryTitle = "";
    public static String itemLabel = "";
    public static String itemTitlePrefix = "";
    public static String itemsTab = "";
    public static String joinTeamLabel = "";
    public static String joinText = "";
    public static String keyLabel = "";
    public static String kindLabelA = "";
    public static String kindLabelB = "";
    public static String kindLabelC = "";
    public static String kindLabelD = "";
    public static String labelAlt = "";
    public static String labelSelect = "";
    public static String[] labels = texts(7);
    public static String leaveBetPrompt = "";
    public static String leaveWatchPrompt = "";
    public static String levelLabel = "";
    public static String levelListTitle = "";
    public static String levelPrefix = "";
    public static String limitText = "";
    public static String loadingText = "";
    public static String loginMessage = "";
    public static String lookupFailedText = "";
    public static String loserStatus = "";
    public static String mainMenu = "";
    public static String mainMenuLabel = "";
    public static String map = "";
    public static String mapErrorText = "";
    public static String mapLabel = "";
    public static String matchFailedText = "";
    public static String menu = "";
    public static String menuLabel = "";
    public static String menuPack = "";
    public static String missedText = "";
    public static String missingPrefix = "";
    public static String msgCannotPlace = "";
    public static String msgNoTarget = "";
    public static String msgNoUnits = "";
    public static String msgNotOnTile = "";
    public static String msgOccupied = "";
    public static String msgPress = "";
    public static String musicLabel = "";
    public static String nameLabel = "";
    public static String newGameLabel = "";
    public static String next = "";
    public static String no = "";
    public static String noFertilizer = "";
    public static String noLabel = "";
    public static String noMatchText = "";
    public static String noSeeds = "";
    public static String noTimeLabel = "";
    public static String noTool = "";
    public static String noUsableItemText = "";
    public static String notConnected = "";
    public static String notConnectedText = "";
    public static String notEnoughItems = "";
    public static String notSelectingText = "";
    public static String notYourFarm = "";
    public static String nothingToHarvest = "";
    public static String notice = "";
    public static String numberSuffix = "";
    public static String offerTab = "";
    public static String ok = "";
    public static String okLabel = "";
    public static String okText = "";
    public static String onText = "";
    public static String[] optionLabels = texts(3);
    public static String optionsLabel = "";
    public static String outOf = "";
    public static String ownerLabel = "";
    public static String packName = "";
    public static String pageBodyWrapperEnd = "";
    public static String pageBodyWrapperStart = "";
    public static String pageBoldEnd = "";
    public static String[] pageButtonLabels = texts(2);
    public static String pageButtonStart = "";
    public static String pageDisplayName = "";
    public static String pageDivEnd = "";
    public static String pageDivStart = "";
    public static String pageImageLabel = "";
    public static String pageItalicStart = "";
    public static String pageNotFoundText = "";
    public static String pageRowEnd = "";
    public static String pageSeparatorText = "";
    public static String pageSpanStart = "";
    public static String pageTableCaption = "";
    public static String pageTableHeadMarker = "";
    public static String pageTextAreaEnd = "";
    public static String passwordHint = "";
    public static String passwordTitle = "";
    public static String pauseLabel = "";
    public static String percentLabel = "";
    public static String pet = "";
    public static String placeBetLabel = "";
    public static String playCommand = "";
    public static String playLabel = "";
    public static String playTitle = "";
    public static String playerLabel = "";
    public static String primaryCommandStyle = "";
    public static String[] primaryLabels = texts(4);
    public static String productOf = "";
    public static String progress = "";
    public static String progressLabel = "";
    public static String promptLabel = "";
    public static String promptRemove = "";
    public static String promptText = "";
    public static String quantityLabel = "";
    public static String[] quickMenuLabels = texts(1);
    public static String rangeHeaderName = "";
    public static String rankSuffix = "";
    public static String rareText = "";
    public static String refreshText = "";
    public static String refusedText = "";
    public static String[] registerErrors = texts(4);
    public static String registerInfo = "";
    public static String remove = "";
    public static String renameLabel = "";
    public static String repair = "";
    public static String requestText = "";
    public static String requestTitle = "";
    public static String requirementsLabel = "";
    public static String research = "";
    public static String resetLabel = "";
    public static String resetWarningPrefix = "";
    public static String resetWarningSuffix = "";
    public static String resourcePath = "";
    public static String restartLabelText = "";
    public static String[] retryReasonLabels = texts(5);
    public static String returnPrompt = "";
    public static String rightLabel = "";
    public static String scoreLabel = "";
    public static String secondCommandLabel = "";
    public static String secondGradeLabel = "";
    public static String secondMagicTab = "";
    public static String secondSkillTab = "";
    public static String secondaryCommandStyle = "";
    public static String[][] secondaryStrings = {};
    public static String secondaryText = "";
    public static String seedsTab = "";
    public static String select = "";
    public static String selectLabel = "";
    public static String selectText = "";
    public static String selectedStatus = "";
    public static String sell = "";
    public static String sendFailed = "";
    public static String sendText = "";
    public static String serverTarget = "";
    public static String serviceTitle = "";
    public static String settingsLabel = "";
    public static String shopLabel = "";
    public static String shopTab = "";
    public static String showExtraLabel = "";
    public static String sick = "";
    public static String skillsTab = "";
    public static String slidePackName = "";
    public static String soldFor = "";
    public static String specialProductOf = "";
    public static String speedUp = "";
    public static String startLevelLabel = "";
    public static String startResearch = "";
    public static String[] statLabels = texts(3);
    public static String statsLabel = "";
    public static String[] statusLabels = texts(8);
    public static String statusPrefix = "";
    public static String storageHint = "";
    public static String storageTab = "";
    public static String storageTitle = "";
    public static String tabObjects = "";
    public static String thirdCommandLabel = "";
    public static String thirsty = "";
    public static String title = "";
    public static String titleLabel = "";
    public static String titleText = "";
    public static String[] toggleLabels = texts(2);
    public static String tooManyText = "";
    public static String tradeLabel = "";
    public static String tradeQuestionText = "";
    public static String tradeRequestText = "";
    public static String trailerLabelText = "";
    public static String unhappy = "";
    public static String unitInfoTitle = "";
    public static String upgrade = "";
    public static String upgradeLabel = "";
    public static String useLabel = "";
    public static String usedText = "";
    public static String userInfoSeparator = "";
    public static String userRealmName = "";
    public static String[] validationMessages = texts(2);
    public static String valueLabel = "";
    public static String valuePrefix = "";
    public static String valueSuffix = "";
    public static String viewLabel = "";
    public static String viewTeamLabel = "";
    public static String visit = "";
    public static String warningText = "";
    public static String warpPrompt = "";
    public static String winnerStatus = "";
    public static String worldMenuText = "";
    public static String worldResources = "";
    public static String yes = "";
    public static String yesLabel = "";
    public static String zeroTimeText = "";

    /** Choices of the bot settings form (ConfigStore.labels). */
    public static String[] configLabels = texts(2);
    /** Separator between digit groups of a formatted number. */
    public static String thousandsSeparator = "";
    /** Detail lines of the map editor's item slots. */
    public static String[] detailTexts = texts(1);

    /** Client-info text of the item panel (Behavior.info). */
    public static String panelInfo = "";

    /** Record store of the saved accounts (KeyValueStore). */
    public static String savedAccountsStore = "";
    /** TileMapScreen: client info and record suffix. */
    public static String hubInfo = "";
    public static String hubRecordSuffix = "";
    /** TileMapScreen: its pack names, the name form's title, field label, hint, OK and cancel, and its
     * menu labels bc, dp_2, dq, ay. */
    public static String tileSheetPackName = "";
    public static String tileImagePackName = "";
    public static String nameFormTitle = "";
    public static String nameFieldLabel = "";
    public static String nameFormHint = "";
    public static String nameOkLabel = "";
    public static String nameCancelLabel = "";
    public static String bc = "";
    public static String dp_2 = "";
    public static String dq = "";
    public static String ay = "";
    /** RingScreen: pack name, command labels, stat units. */
    public static String ringPack = "";
    public static String idleCommandLabel = "";
    public static String aimCommandLabel = "";
    public static String fireCommandLabel = "";
    public static String firstStatUnit = "";
    public static String thirdStatUnit = "";
    /** Bot forms and HUD. */
    public static String[] catalogTitles = texts(0);
    public static String[] intervalFormLabels = texts(11);
    public static String[] syncFormLabels = texts(12);
    public static String[] scheduleFormLabels = texts(3);
    public static String[] cooldownFormLabels = texts(5);

    /** Folder of the images and packs, put in front of a resource name. */
    public static String imagePath = "";
    /** Unit name shown after a points or price value. */
    public static String pointsName = "";
    /** Text shown after a player's name on a board (the level). */
    public static String levelName = "";
    /** Tutorial scripts: each step is a list of lines. */
    public static String[][] levelTexts = script(1);
    public static String[][] mapTexts = script(1);
    public static String[][] phaseITexts = script(1);
    public static String[][] phaseHTexts = script(1);
    public static String[][] phaseETexts = script(1);
    public static String[][] sceneTexts = script(1);
    public static String[][] setupTexts = script(1);
    public static String[][] startTexts = script(1);
    public static String[] messageLines = texts(1);

    private StringTable() {
    }

    private static String[] texts(int count) {
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = "";
        }
        return texts;
    }

    private static String[][] script(int steps) {
        String[][] script = new String[steps][];
        for (int i = 0; i < steps; i++) {
            script[i] = texts(1);
        }
        return script;
    }

    public static String getEntry() {
        return imagePath;
    }

    public static String getDisplayName() {
        return pointsName;
    }

    public static String levelText() {
        return levelName;
    }

    public static String[][] loadLevelTexts() {
        return levelTexts;
    }

    public static String[][] loadMapTexts() {
        return mapTexts;
    }

    public static String[][] loadPhaseITexts() {
        return phaseITexts;
    }

    public static String[][] loadPhaseHTexts() {
        return phaseHTexts;
    }

    public static String[][] loadPhaseETexts() {
        return phaseETexts;
    }

    public static String[][] loadSceneTexts() {
        return sceneTexts;
    }

    public static String[][] loadSetupTexts() {
        return setupTexts;
    }

    public static String[][] loadStartTexts() {
        return startTexts;
    }

    public static String[] loadMessageLines() {
        return messageLines;
    }
}

/*
 * Holds the shared item list and the state for a blocking search against the game, and exports,
 * refreshes and checks item names. The static block decodes the strings and then the numeric
 * table, sets the size fields, and fills items in a fixed order, so list positions double as
 * identifiers. runSearch marks searching and waits on the store counter. startSearch and
 * openSearchResult publish results into matches or pendingHit, clear searching and increment store
 * to wake the waiter. Other classes read and change the public static fields directly.
 */
package unnamed;

import java.util.Vector;

public final class SettingsMenu {
    private static String encodedText1;
    private static String emptyMarker;

    private static String itemPrefix;
    private static String itemSeparator;

    private static String encodedText3;
    private static String suffix;

    private static String encodedText5;
    private static String encodedText6;
    private static String encodedText7;
    private static String encodedText8;
    private static String encodedText9;
    private static String encodedText10;
    private static String encodedText11;

    private static String encodedText12;
    private static String encodedTable;
    private static String encodedText13;
    private static String encodedText14;
    private static String encodedText15;
    private static String encodedText16;

    /**
     * Key passed with the timeout value to updateProfile in registerTimeout.
     */
    private static String storeKey;
    private static String defaultEntryName;
    private static String encodedText17;
    private static String keywordOne;
    private static String keywordTwo;
    private static String encodedText19;
    /**
     * Filled once in the static block. The order of addItem calls defines the indexes used by
     * getItemLabel and the SelectionList rows.
     */
    public static final Vector items = new Vector();

    private static int[] numericTable;

    public static int minWidth;
    public static int maxWidth;
    public static int defaultSize;
    public static long timeoutMillis;
    private static String[] knownNames;
    /**
     * Set by openSearchResult in place of matches when a single entry is opened.
     */
    static SearchHit pendingHit;
    /**
     * Raised only while runSearch waits. The producers act only while it is set, and clear it as
     * they publish.
     */
    static boolean searching;
    /**
     * Counter that producers increment and runSearch waits on to notice a new result.
     */
    static final CountLatch store = new CountLatch();
    /**
     * Replaced by startSearch and reset to null at the start of each runSearch.
     */
    static Vector matches;

    public static String stripSuffix(String text) {
        // Cuts the text from index table[0] up to length minus table[2], so the stripped length
        // depends on table entry 2.
        return text.endsWith(suffix) ? text.substring(numericTable[0], text.length() - numericTable[2]) : text;
    }

    static {
        // initStrings must run first, since initKeys reads encodedTable and everything below reads
        // both tables.
        initStrings();
        initKeys();
        minWidth = numericTable[5];
        maxWidth = numericTable[6];
        defaultSize = numericTable[7];
        addItem(numericTable[8], encodedText7);
        addItem(numericTable[9], encodedText17);
        addItem(numericTable[10], encodedText3);
        addItem(numericTable[11], encodedText15);
        addItem(numericTable[12], encodedText11);
        addItem(numericTable[13], encodedText1);
        addItem(numericTable[14], encodedText10);
        addItem(numericTable[15], encodedText13);
        addItem(numericTable[16], encodedText5);
        addItem(numericTable[17], encodedText9);
        addItem(numericTable[18], encodedText6);
        addItem(numericTable[19], encodedText16);
        addItem(numericTable[20], encodedText14);
        addItem(numericTable[21], encodedText8);

        // Table entry 22 sets the array size. Only the slots at table[0] and table[1] are filled
        // here.
        String[] names = new String[numericTable[22]];
        names[numericTable[0]] = encodedText19;
        names[numericTable[1]] = encodedText12;
        knownNames = names;
    }

    private static void initKeys() {
        String encoded = encodedTable;
        int keyCount = encoded.length() / 4;
        numericTable = new int[keyCount];

        for (int i = 0; i < keyCount; ++i) {
            numericTable[i] = encoded.charAt(i * 4) << 24 | encoded.charAt(i * 4 + 1) << 16 | encoded.charAt(i * 4 + 2) << 8 | encoded.charAt(i * 4 + 3);
        }
    }

    public static void exportItems() {
        // Refreshes first so the exported labels reflect the current names from the game.
        refreshLabels();
        StringBuffer buffer = new StringBuffer();

        for (int i = numericTable[0]; i < items.size(); ++i) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (i > 0) {
                // The separator character is the int at table entry 3, written before every item
                // except the first.
                buffer.append((char) numericTable[3]);
            }

            // Each entry is prefix, then the textId (or "?" when it is not positive), then the
            // separator and the label.
            buffer.append(itemPrefix).append(item.textId > 0 ? String.valueOf(item.textId) : "?").append(itemSeparator).append(item.label);
        }

        MessageFilter.sendToServer(buffer.toString());
    }

    /**
     * Returns the first hit whose text starts with the keyword, ignoring case and surrounding
     * spaces, or null when results is null or nothing matches.
     */
    static SearchHit findMatch(Vector results, String keyword) {
        if (results != null) {
            for (int i = numericTable[0]; i < results.size(); ++i) {
                SearchHit hit;
                if ((hit = (SearchHit) results.elementAt(i)).matchesPrefix(keyword)) {
                    return hit;
                }
            }
        }

        return null;
    }

    /**
     * Same scheme as the string decoder in SelectionList: two trailing checksum bytes, a per-byte
     * XOR and subtract, and an empty string on a mismatch or a decode failure.
     */
    private static String decodeUtf8Checked(byte[] encoded) {
        int valueLength = encoded.length - 2;
        byte[] decoded = new byte[valueLength];
        byte[] key = {};

        for (int i = 0; i < valueLength; decoded[i] = (byte)((encoded[i] & 255 ^ i * 13 & 255 ^ key[i * 7 + 3 & 15] & 255) - (key[i & 15] & 255) & 255), ++i) { // empty statement
        }

        int checksum = 0;

        for (int i = 0; i < valueLength; ++i) {
            checksum = checksum * 31 + (decoded[i] & 255) & '\uffff';
        }

        int storedChecksum = (encoded[valueLength] & 255) << 8 | encoded[valueLength + 1] & 255;
        if (checksum != storedChecksum) {
            return "";
        } else {
            try {
                return new String(decoded, 0, valueLength, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    static void applySelection(int[] selectedIndexes) {
        // The chosen indexes are handed to a new AutoJoinScreen task, and the work is done there.
        TaskScheduler.pushTask(new AutoJoinScreen(selectedIndexes));
    }

    public static String getItemLabel(int itemId) {
        // Returns null for any index outside the items vector rather than throwing.
        return itemId >= 0 && itemId < items.size() ? ((MenuItem) items.elementAt(itemId)).label : null;
    }

    /**
     * Compares without case against every item label first, then against knownNames, and returns
     * the flag from table entry 1 on the first match.
     */
    public static boolean hasItemNamed(String name) {
        for (int i = numericTable[0]; i < items.size(); ++i) {
            if (((MenuItem) items.elementAt(i)).label.equalsIgnoreCase(name)) {
                return numericTable[1] != 0;
            }
        }

        for (int i = numericTable[0]; i < knownNames.length; ++i) {
            if (knownNames[i].equalsIgnoreCase(name)) {
                return numericTable[1] != 0;
            }
        }

        return numericTable[0] != 0;
    }

    /**
     * Clears matches before raising searching, so a stale result cannot be returned. The count is
     * read before the flag goes up and passed to the wait. The result is null if nothing was
     * published, or if openSearchResult answered, since that fills pendingHit instead.
     */
    static Vector runSearch(long timeoutMillis) {
        int beforeCount = store.getCount();
        matches = null;
        searching = numericTable[1] != 0;
        store.waitUntilChanged(beforeCount, timeoutMillis);
        searching = numericTable[0] != 0;
        return matches;
    }

    public static void showSelectionList() {
        ScreenNavigator.showScreen((new SelectionList()).getList());
    }

    /**
     * Only items with a positive textId are looked up. A null, empty or emptyMarker name leaves
     * the old label, and any other name is stored without its suffix.
     */
    public static void refreshLabels() {
        for (int i = numericTable[0]; i < items.size(); ++i) {
            MenuItem item;
            String currentName;
            if ((item = (MenuItem) items.elementAt(i)).textId > 0 && (currentName = GameFacade4.instance.getItemName(item.textId)) != null && currentName.length() > 0 && !currentName.equals(emptyMarker)) {
                currentName = stripSuffix(currentName);
                if (!item.label.equals(currentName)) {
                    item.label = currentName;
                }
            }
        }
    }

    public static boolean startSearch(int itemID, int objectID, String[] options) {
        // Results are accepted only while a search is waiting, an AutoJoinScreen is the top task,
        // the game level equals table entry 4 and options is not null.
        if (searching && TaskScheduler.isTopInstanceOf(AutoJoinScreen.class) && GameFacade.instance.getLevel() == numericTable[4] && options != null) {
            Vector results = new Vector();

            for (int i = numericTable[0]; i < options.length; ++i) {
                // One hit per option, with the option position as its index and the direction flag
                // from table entry 0.
                results.addElement(new SearchHit(options[i], itemID, objectID, i, numericTable[0] != 0));
            }

            matches = results;
            searching = numericTable[0] != 0;
            // Incremented after matches and searching are set, so the waiter wakes to a complete
            // result.
            store.increment();
            return numericTable[1] != 0;
        } else {
            return numericTable[0] != 0;
        }
    }

    private static void addItem(int textId, String label) {
        items.addElement(new MenuItem(textId, label));
    }

    public static void registerTimeout() {
        GameFacade2.instance.updateProfile(storeKey, new TimeoutLoader(), String.valueOf(timeoutMillis));
    }

    private static void initStrings() {
        suffix = decodeUtf8Checked(new byte[]{});
        emptyMarker = decodeUtf8Checked(new byte[]{});
        itemPrefix = decodeUtf8Checked(new byte[]{});
        itemSeparator = decodeUtf8Checked(new byte[]{});
        storeKey = decodeUtf8Checked(new byte[]{});
        defaultEntryName = decodeUtf8Checked(new byte[]{});
        keywordOne = decodeUtf8Checked(new byte[]{});
        keywordTwo = decodeUtf8Checked(new byte[]{});
        encodedText7 = decodeUtf8Checked(new byte[]{});
        encodedText17 = decodeUtf8Checked(new byte[]{});
        encodedText3 = decodeUtf8Checked(new byte[]{});
        byte[] encodedText15Bytes = new byte[]{113, 125, -62, -97, -83, 61, 112, 109, 69, 116, 0, (byte)138, (byte)197};
        encodedText15 = decodeUtf8Checked(encodedText15Bytes);
        byte[] encodedText11Bytes = new byte[]{113, 125, -62, -97, -83, 61, 112, 109, 69, 116, 0, 113, 22, (byte)169, 81, (byte)150, 29, (byte)168, 76, 121, (byte)130, (byte)130, 93, (byte)130, 66, 103, (byte)157};
        encodedText11 = decodeUtf8Checked(encodedText11Bytes);
        encodedText1 = decodeUtf8Checked(new byte[]{});
        encodedText10 = decodeUtf8Checked(new byte[]{});
        encodedText13 = decodeUtf8Checked(new byte[]{});
        encodedText5 = decodeUtf8Checked(new byte[]{});
        encodedText9 = decodeUtf8Checked(new byte[]{});
        encodedText6 = decodeUtf8Checked(new byte[]{});
        encodedText16 = decodeUtf8Checked(new byte[]{});
        encodedText14 = decodeUtf8Checked(new byte[]{});
        encodedText8 = decodeUtf8Checked(new byte[]{});
        encodedText19 = decodeUtf8Checked(new byte[]{});
        encodedText12 = decodeUtf8Checked(new byte[]{});
        encodedTable = decodeUtf8Checked(new byte[]{});
    }

    /**
     * Returns the first option whose lowercased, trimmed text equals keywordOne, keywordTwo or the
     * empty string. If none match or options is null, it returns the table entry 0 value.
     */
    public static int findKeywordIndex(String[] options) {
        if (options != null) {
            for (int i = numericTable[0]; i < options.length; ++i) {
                String key;
                if ((key = options[i].toLowerCase().trim()).equals(keywordOne) || key.equals(keywordTwo) || key.equals("")) {
                    return i;
                }
            }
        }

        return numericTable[0];
    }

    public static boolean openSearchResult(int itemID, int objectID, String text, String[] options) {
        if (searching && TaskScheduler.isTopInstanceOf(AutoJoinScreen.class)) {
            // Unlike startSearch, this does not check the level. It records a single hit named
            // defaultEntryName, with the direction flag from table entry 1.
            pendingHit = new SearchHit(defaultEntryName, itemID, objectID, findKeywordIndex(options), numericTable[1] != 0);
            searching = numericTable[0] != 0;
            store.increment();
            return numericTable[1] != 0;
        } else {
            return numericTable[0] != 0;
        }
    }

    public static final class MenuItem {
        public final int textId;
        public String label;

        MenuItem(int textId, String label) {
            this.textId = textId;
            this.label = label;
        }
    }

    /**
     * Reads the player name as a whole number of milliseconds. A null, blank, non-numeric or
     * non-positive value gives 0, and the About screen then opens.
     */
    static final class TimeoutLoader implements Task {
        @Override
        public final void run2() {
            long resolvedTimeout = 0L;
            String playerName;
            if ((playerName = GameFacade2.instance.getPlayerName()) != null && playerName.trim().length() > 0) {
                try {
                    resolvedTimeout = (long) Integer.parseInt(playerName.trim());
                } catch (NumberFormatException e) {
                    resolvedTimeout = 0L;
                }
            }

            SettingsMenu.timeoutMillis = resolvedTimeout > 0L ? resolvedTimeout : 0L;
            MenuActions.openAbout();
        }
    }

    public static final class SearchHit {
        private boolean forward;
        private int index;
        private String text;
        private int column;
        private int row;

        SearchHit(String text, int row, int column, int index, boolean forward) {
            this.text = text;
            this.row = row;
            this.column = column;
            this.index = index;
            this.forward = forward;
        }

        /**
         * The forward flag picks between posting an event and sending a request, with the same
         * row, column and index.
         */
        void jump() {
            if (this.forward) {
                GameFacade2.instance.postEvent(this.row, this.column, this.index);
            } else {
                GameFacade2.instance.sendRequest(this.row, this.column, this.index);
            }
        }

        boolean matchesPrefix(String keyword) {
            String prefix = keyword.toLowerCase().trim();
            return this.text.toLowerCase().trim().startsWith(prefix);
        }
    }
}

package unnamed;

import java.util.Vector;

/**
 * The saved accounts: name/password pairs kept in one record store as text,
 * one "name=password" line per entry (the same text is exported and imported
 * as a file by SaveLoadForm). Every change is written back at once, since the
 * list screen reloads the store each time it is shown.
 */
public final class KeyValueStore {

    /**
     * One separator pair for both reading and writing, so export and import share a format.
     */
    private static final String LINE_SEPARATOR = "\n";
    private static final String PAIR_SEPARATOR = "=";

    /**
     * keys and values are parallel: entry i is keys[i]=values[i], and every change must touch
     * both.
     */
    private static Vector keys = new Vector();
    private static Vector values = new Vector();

    public static void load() {
        // Cleared first so the lists match the store; with no stored text (null) they stay empty.
        keys.removeAllElements();
        values.removeAllElements();
        String text = RecordStoreUtil.readText(StringTable.savedAccountsStore);
        if (text != null) {
            parse(text);
        }
    }

    public static int size() {
        return keys.size();
    }

    public static String getKey(int index) {
        return (String) keys.elementAt(index);
    }

    public static String getValue(int index) {
        return (String) values.elementAt(index);
    }

    public static int indexOfKey(String key) {
        return keys.indexOf(key);
    }

    /**
     * The index must be in range; the new name is not checked against other entries.
     */
    public static void setEntry(int index, String key, String value) {
        keys.setElementAt(key, index);
        values.setElementAt(value, index);
        save();
    }

    public static void addIfAbsent(String key, String value) {
        // A name already present keeps its old value and nothing is written.
        if (keys.indexOf(key) < 0) {
            keys.addElement(key);
            values.addElement(value);
            save();
        }
    }

    public static void remove(String key) {
        int index = keys.indexOf(key);
        // An unknown name changes nothing and writes nothing.
        if (index >= 0) {
            keys.removeElementAt(index);
            values.removeElementAt(index);
            save();
        }
    }

    /** Adds the entries of an exported text; an entry whose name is already stored takes the new value. */
    public static void importText(String text) {
        parse(text);
        save();
    }

    public static String toText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            // e.g. entries a/1 and b/2 give "a=1\na=2\n" with their own names: "a=1\nb=2\n".
            text.append(keys.elementAt(i)).append(PAIR_SEPARATOR).append(values.elementAt(i)).append(LINE_SEPARATOR);
        }
        return text.toString();
    }

    /** Splits text at every occurrence of separator; empty parts (also a trailing one) are kept. */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int pos;
        // e.g. splitting "a\n\nb\n" at "\n" gives "a", "", "b", "".
        while ((pos = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, pos));
            start = pos + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static void parse(String text) {
        String[] lines = split(text, LINE_SEPARATOR);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            int pos = line.indexOf(PAIR_SEPARATOR);
            // Skips lines with no '=' and lines starting with '=' (an empty name).
            if (pos <= 0) {
                continue;
            }
            String key = line.substring(0, pos).trim();
            // Only the first '=' splits, so a password may itself contain '='.
            String value = line.substring(pos + PAIR_SEPARATOR.length()).trim();
            int index = keys.indexOf(key);
            // A repeated name overwrites the earlier value instead of adding a second entry.
            if (index >= 0) {
                values.setElementAt(value, index);
            } else {
                keys.addElement(key);
                values.addElement(value);
            }
        }
    }

    private static void save() {
        RecordStoreUtil.writeText(StringTable.savedAccountsStore, toText());
    }
}

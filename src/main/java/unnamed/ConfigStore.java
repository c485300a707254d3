package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The bot configuration that SettingsForm edits: three numbers, two switches and the
 * index of the chosen label. It is kept per version through RecordStoreUtil.
 */
public final class ConfigStore {

    private static final String RECORD = "config.";

    public static int minBuild;
    public static int maxBuild;
    public static int minCount;
    public static boolean enabledA;
    public static boolean enabledB;
    public static int selectedIndex;
    public static String[] labels = StringTable.configLabels;

    private ConfigStore() {
    }

    /** Reads the values saved for this version; keeps the current ones when there are none. */
    public static void load(String version) {
        byte[] data = RecordStoreUtil.readRecord(RECORD + version);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            minBuild = in.readInt();
            maxBuild = in.readInt();
            minCount = in.readInt();
            enabledA = in.readBoolean();
            enabledB = in.readBoolean();
            selectedIndex = in.readInt();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveConfig(String version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(minBuild);
            out.writeInt(maxBuild);
            out.writeInt(minCount);
            out.writeBoolean(enabledA);
            out.writeBoolean(enabledB);
            out.writeInt(selectedIndex);
            out.close();
            RecordStoreUtil.writeRecord(RECORD + version, bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The number in the text, or 0 when it holds none. */
    public static int parseIntOrDefault(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Returns the first of the three texts that is not a number of zero or more, or null. */
    public static String validateTriple(String first, String second, String third) {
        String[] texts = {first, second, third};
        for (int i = 0; i < texts.length; i++) {
            try {
                if (Integer.parseInt(texts[i].trim()) < 0) {
                    return texts[i];
                }
            } catch (Exception e) {
                return texts[i];
            }
        }
        return null;
    }
}

package unnamed;

import java.util.Vector;

public final class SettingsIdList
{
    private static int[] intTable;
    private static int opaqueFlag;

    private static String primaryKey;
    private static String secondaryKey;
    private static String tableData;

    public static final Vector primaryIds;
    public static final Vector secondaryIds;


    // Decodes an encrypted UTF-8 string; the last two bytes hold a checksum of the decoded bytes.
    private static String decodeText(byte[] data) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        int length;
        byte[] plain = new byte[length = data.length - 2];
        byte[] key = new byte[]{};

        int index;
        for(index = 0; index < length; ++index) {
            plain[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[(index * 7 + 3 & 15)] & 255) - (key[(index & 15)] & 255) & 255);
        }

        int hash = 0;

        for(index = 0; index < length; ++index) {
            hash = hash * 31 + (plain[index] & 255) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(plain, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static boolean containsId(Vector ids, int id) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        int found = intTable[0];

        for(int index = intTable[0]; index < ids.size(); ++index) {
            if ((Short)ids.elementAt(index) == (short)id) {
                found = intTable[1];
                break;
            }
        }

        return found != 0;
    }


    // Unpacks the decoded table text into ints, four chars per value.
    private static void initIntTable() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        String data = tableData;
        int count;
        intTable = new int[count = data.length() / 4];

        for (int index = 0; index < count; ++index) {
            intTable[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
        }

    }

    public static void loadIds(Vector ids, String text) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        if (!ids.isEmpty()) {
            ids.removeAllElements();
        }

        if ((text = StringListUtil.dedupeIntList(text)) != null && text.length() > 0) {
            String[] parts = StringListUtil.splitCsv(text);

            for(int index = intTable[0]; index < parts.length; ++index) {
                try {
                    ids.addElement(new Short(Short.parseShort(parts[index].trim())));
                } catch (NumberFormatException e) {
                    ids.addElement((short)intTable[2]);
                }
            }

        }
    }

    public static void savePrimaryIds() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        saveIds(primaryIds, primaryKey);
    }

    public static void saveSecondaryIds() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        saveIds(secondaryIds, secondaryKey);
    }

    // Stores the non-negative ids as a comma-separated list, or "-1" when there are none.
    public static void saveIds(Vector ids, String recordName) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        String text = "";

        for(int index = intTable[0]; index < ids.size(); ++index) {
            short id;
            if ((id = (Short)ids.elementAt(index)) >= 0) {
                if (!text.equals("")) {
                    text = text + ",";
                }

                text = text + id;
            }
        }

        RecordStoreUtil.writeText(recordName, text.equals("") ? "-1" : text);
    }


    private static void initStrings() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        primaryKey = decodeText(new byte[]{});
        secondaryKey = decodeText(new byte[]{});
        byte[] encoded = new byte[34];
        encoded[0] = -59;
        encoded[1] = 50;
        encoded[3] = -7;
        encoded[4] = -35;
        encoded[5] = 56;
        encoded[6] = -110;
        encoded[7] = 27;
        encoded[8] = 42;
        encoded[9] = 97;
        encoded[10] = 51;
        encoded[11] = -44;
        encoded[12] = -63;
        encoded[13] = 96;
        encoded[14] = -26;
        encoded[15] = 48;
        encoded[16] = 21;
        encoded[17] = -30;
        encoded[18] = -63;
        encoded[19] = -33;
        encoded[20] = -19;
        encoded[21] = 104;
        encoded[22] = -44;
        encoded[23] = 100;
        encoded[24] = -73;
        encoded[25] = 18;
        encoded[26] = 95;
        encoded[27] = -74;
        encoded[28] = -12;
        encoded[29] = -15;
        encoded[30] = -126;
        encoded[31] = 23;
        encoded[32] = 103;
        encoded[33] = -93;
        tableData = decodeText(encoded);
    }

    static {
        initStrings();
        initIntTable();
        primaryIds = new Vector();
        secondaryIds = new Vector();
        String stored;
        if ((stored = RecordStoreUtil.readText(primaryKey)) != null && stored.length() > 0) {
            if (!stored.equals("-1")) {
                loadIds(primaryIds, stored);
            }
        } else {
            primaryIds.addElement((short)intTable[3]);
            primaryIds.addElement((short)intTable[4]);
        }

        if ((stored = RecordStoreUtil.readText(secondaryKey)) != null && stored.length() > 0) {
            if (!stored.equals("-1")) {
                loadIds(secondaryIds, stored);
            }
        } else {
            for(int id = intTable[5]; id <= intTable[6]; ++id) {
                secondaryIds.addElement(new Short((short)id));
            }
        }

    }

}

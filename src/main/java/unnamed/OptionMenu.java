/*
 * Builds two option lists as Vectors of MenuItem entries, each pairing a label with a Task, and
 * passes them to ListScene for layout. The static initializer sets up the labels and an integer
 * table once. initLabels must run first, because initIntTable unpacks the table from one of the
 * labels. ItemSelect tasks pass an item index to Catalog.selectItem. MenuCommand tasks dispatch on
 * a small code to open a settings form, rebuild the main menu or start a score upload.
 */
package unnamed;

import java.util.Vector;

/**
 * 选项管理器
 * 处理各种选项设置
 */
public final class OptionMenu {

    // 静态字符串
    private static String firstLabel;
    private static String secondLabel;
    private static String thirdLabel;
    private static String fourthLabel;
    private static String selectedLabel;
    private static String unselectedLabel;
    private static String activeMark;
    private static String inactiveMark;
    private static String packedTable;

    // 整数表
    private static int[] intTable;
    private static int opaqueSeed;

    static {
        // Order matters: initIntTable reads packedTable, which only initLabels assigns.
        initLabels();
        initIntTable();
    }

    /**
     * 显示完整菜单
     */
    public static void showFullMenu() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        Vector items = new Vector();

        // These three fixed rows always come before the catalog rows.
        items.addElement(new MenuItem(firstLabel, new MenuCommand(intTable[0])));
        items.addElement(new MenuItem(secondLabel, new MenuCommand(intTable[1])));
        items.addElement(new MenuItem(thirdLabel, new ItemSelect(intTable[2])));

        // Walks Catalog.itemIds and Catalog.itemTitles in parallel from the index held in
        // intTable[0], so itemTitles must be at least as long as itemIds. A slot with an empty
        // title gets no row.
        for (int idx = intTable[0]; idx < Catalog.itemIds.length; idx++) {
            int itemIdx = Catalog.itemIds[idx];
            if (Catalog.itemTitles[idx].length() > 0) {
                items.addElement(new MenuItem(labelFor(itemIdx), new ItemSelect(itemIdx)));
            }
        }

        // This extra command row exists only while DebugLog.enabled is set when the list is built.
        if (DebugLog.enabled) {
            items.addElement(new MenuItem(fourthLabel, new MenuCommand(intTable[3])));
        }

        // The second argument is the same table entry that starts the catalog loop.
        ListScene.getInstance().layoutList(items, intTable[0]);
    }

    /**
     * 显示主菜单
     */
    public static void showMainMenu() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }
        Vector items = new Vector();

        // The status row shows one of two labels depending on whether the current catalog item
        // equals intTable[4], the same index that selecting the row chooses.
        String status = Catalog.currentItem() == intTable[4] ? selectedLabel : unselectedLabel;
        items.addElement(new MenuItem(status, new ItemSelect(intTable[4])));
        items.addElement(new MenuItem(firstLabel, new MenuCommand(intTable[5])));

        ListScene.getInstance().layoutList(items, intTable[0]);
    }

    public static String labelFor(int index) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Mark first, then title. If the current item is 3, labelFor(3) gives activeMark plus
        // title 3 and labelFor(4) gives inactiveMark plus title 4.
        return (Catalog.currentItem() == index ? activeMark : inactiveMark) + Catalog.itemTitle(index);
    }

    /**
     * Row action that makes its stored index the current catalog item when run.
     */
    static final class ItemSelect implements Task {
        private static int opaqueSeed;
        private final int itemIndex;

        ItemSelect(int itemIndex) {
            this.itemIndex = itemIndex;
        }

        @Override
        public final void run2() {
            if (opaqueSeed != opaqueSeed) {
                int seed = opaqueSeed;
            }

            Catalog.selectItem(itemIndex);
        }
    }

    /**
     * Row action that maps a code to a screen or action; codes other than 0 to 3 do nothing.
     */
    static final class MenuCommand implements Task {
        private static int opaqueSeed;
        private final int index;

        MenuCommand(int index) {
            this.index = index;
        }

        @Override
        public final void run2() {
            if (opaqueSeed != opaqueSeed) {
                int seed = opaqueSeed;
            }

            switch (index) {
                case 0:
                    SettingsForm6.openFullForm();
                    break;
                case 1:
                    SettingsForm6.openCompactForm();
                    break;
                case 2:
                    OptionMenu.showMainMenu();
                    break;
                case 3:
                    ScoreUploader.submitAsync();
                    break;
            }
        }
    }

    private static void initLabels() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        firstLabel = decodeText(new byte[] {});
        secondLabel = decodeText(new byte[] {});
        thirdLabel = decodeText(new byte[] {});
        fourthLabel = decodeText(new byte[] {});
        selectedLabel = decodeText(new byte[] {});
        unselectedLabel = decodeText(new byte[] {});
        activeMark = decodeText(new byte[] {});
        inactiveMark = decodeText(new byte[] {});
        packedTable = decodeText(new byte[] {});
    }

    /**
     * The last two bytes of data are a big-endian 16-bit checksum. Each body byte is XORed with
     * idx*13 and with a key byte picked by (idx*7+3)&15, then another key byte picked by idx&15 is
     * subtracted mod 256.
     */
    private static String decodeText(byte[] data) {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        int length = data.length - 2;
        byte[] out = new byte[length];
        byte[] key = new byte[] {};

        for (int idx = 0; idx < length; idx++) {
            int mixed = data[idx] & 255
                    ^ (idx * 13 & 255)
                    ^ (key[idx * 7 + 3 & 15] & 255);
            out[idx] = (byte) ((mixed - (key[idx & 15] & 255)) & 255);
        }

        // Rolling hash kept in 16 bits. For output bytes 65 and 66 it goes 65, then 65*31+66 =
        // 2081.
        int hash = 0;
        for (int k = 0; k < length; k++) {
            hash = (hash * 31 + (out[k] & 255)) & 65535;
        }

        int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
        // A checksum mismatch or a UTF-8 failure yields the empty string, not an exception.
        if (hash != expected) {
            return "";
        }

        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initIntTable() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        String packed = packedTable;
        int count = packed.length() / 4;
        intTable = new int[count];

        for (int idx = 0; idx < count; idx++) {
            // Each int is built from four consecutive chars shifted by 24, 16, 8 and 0, so chars
            // 0,0,1,2 give 258. Chars left over when the length is not a multiple of four are
            // ignored.
            intTable[idx] = (packed.charAt(idx * 4) << 24)
                    | (packed.charAt(idx * 4 + 1) << 16)
                    | (packed.charAt(idx * 4 + 2) << 8)
                    | packed.charAt(idx * 4 + 3);
        }
    }
}

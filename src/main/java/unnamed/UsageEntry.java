/*
 * Records how many times a named item has been used against a limit and formats that as text. The
 * constructor turns a null name, label or tag into an empty string, so the formatting methods can
 * call length() on them safely. used and limit are public and mutable, so isFull and remaining
 * reflect later changes. The separator and integer table are prepared once at class load, strings
 * first.
 */
package unnamed;

/**
 * 使用记录条目
 * 记录每个内容的使用次数和限制
 */
public final class UsageEntry {

    public final String name;      // 内容名称
    public final String label;     // 标签后缀
    public int used;               // 已使用次数
    public int limit;              // 使用限制次数
    private int rank;
    private String tag;            // 内容标签（为空时显示 "-"）

    // 静态编码字符串
    private static String separator;   // 分隔符
    private static String packedTable;
    private static int[] intTable;
    private static int opaqueSeed;

    static {
        initStrings();
        initIntTable();
    }

    public UsageEntry(String name, String label, int rank, String tag, int used, int limit) {
        this.name = name == null ? "" : name;
        this.label = label == null ? "" : label;
        this.rank = rank;
        this.tag = tag == null ? "" : tag;
        this.used = used;
        this.limit = limit;
    }

    /**
     * 是否已用完
     */
    public boolean isFull() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Returns the truth of intTable[0] once used reaches limit, and of intTable[1] before
        // that.
        return used >= limit ? intTable[0] != 0 : intTable[1] != 0;
    }

    /**
     * 剩余次数
     */
    public int remaining() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // With limit 5 and used 2 this gives 3; with used 7, left is -2 and intTable[1] is
        // returned instead.
        int left = limit - used;
        return left > 0 ? left : intTable[1];
    }

    /**
     * 描述
     */
    public String describe() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Name "a", used 2, limit 5 and label "x" give "a: 2/5 x"; an empty label adds no trailing
        // space.
        return name + ": " + used + "/" + limit + (label.length() > 0 ? " " + label : "");
    }

    /**
     * 转字符串
     */
    @Override
    public String toString() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        // Name "a", rank 1, label "x", empty tag, used 2 and limit 5 give "a 1 x (-", then the
        // separator, then "2/5]".
        return name + " " + rank + " " + label + " (" + (tag.length() > 0 ? tag : "-") + separator + used + "/" + limit + "]";
    }

    private static void initStrings() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        separator = decodeBytes(new byte[] {});
        packedTable = decodeBytes(new byte[] {});
    }

    /**
     * The last two bytes are a 16-bit checksum over the decoded bytes; a mismatch or a UTF-8
     * failure returns "".
     */
    private static String decodeBytes(byte[] data) {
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

        int hash = 0;
        for (int k = 0; k < length; k++) {
            hash = (hash * 31 + (out[k] & 255)) & 65535;
        }

        int expected = ((data[length] & 255) << 8) | (data[length + 1] & 255);
        if (hash != expected) {
            return "";
        }

        try {
            return new String(out, 0, length, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds each int from four chars, high byte first; initStrings must run first to set
     * packedTable.
     */
    private static void initIntTable() {
        if (opaqueSeed != opaqueSeed) {
            int seed = opaqueSeed;
        }

        String packed = packedTable;
        int count = packed.length() / 4;
        intTable = new int[count];

        for (int idx = 0; idx < count; idx++) {
            intTable[idx] = (packed.charAt(idx * 4) << 24)
                    | (packed.charAt(idx * 4 + 1) << 16)
                    | (packed.charAt(idx * 4 + 2) << 8)
                    | packed.charAt(idx * 4 + 3);
        }
    }
}

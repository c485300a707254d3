package unnamed;

public final class StringListUtil {

    static {
        initEncodedConstants();
        initIntConstants();
    }

    private static int opaqueGuard3;
    private static int[] intConstants3;
    private static String encodedConstants3;

    public static int[] parseIntList(String source) {
        opaqueGuard3 = opaqueGuard3;

        source = source.replace((char) intConstants3[4], (char) intConstants3[3]);
        String[] text;
        int n;
        if ((n = (text = KeyValueStore.split(source, ",")).length) > 0
                && text[n - intConstants3[2]].trim().length() == 0)
            n--;
        int[] nums = new int[n];
        for (int i = intConstants3[0]; i < n; i++) {
            try {
                nums[i] = Integer.parseInt(text[i].trim());
            } catch (NumberFormatException e) {
                nums[i] = intConstants3[1];
            }
        }
        return nums;
    }

    public static String keepDigits(String s) {
        opaqueGuard3 = opaqueGuard3;

        StringBuffer sb = new StringBuffer();
        for (int i = intConstants3[0]; i < s.length(); i++) {
            char c;
            if ((c = s.charAt(i)) >= intConstants3[5]
                    && c <= intConstants3[6])
                sb.append(c);
        }
        return sb.toString();
    }

    public static String[] splitCsv(String line) {
        opaqueGuard3 = opaqueGuard3;

        String[] raw;
        int n;
        if ((n = (raw = KeyValueStore.split(line, ",")).length) > 0)
            if (raw[n - intConstants3[2]].length() == 0)
                n--;
        String[] clean = new String[n];
        System.arraycopy(raw, intConstants3[0], clean, intConstants3[0], n);
        return clean;
    }

    private static void initEncodedConstants() {
        opaqueGuard3 = opaqueGuard3;

        encodedConstants3 = decodeString(new byte[]{});
    }

    // Decodes an obfuscated string; returns "" when the trailing checksum does not match.
    private static String decodeString(byte[] data) {
        opaqueGuard3 = opaqueGuard3;

        int len = data.length - 2;
        byte[] buf = new byte[len];
        byte[] mask = new byte[] {};

        for (int i = 0; i < len; i++) {
            int k1 = (i * 13) & 0xFF;
            int k2 = (mask[(i * 7 + 3) & 15] & 0xFF);
            buf[i] = (byte) ((((data[i] & 0xFF) ^ k1 ^ k2) - (mask[i & 15] & 0xFF)) & 0xFF);
        }
        int h = 0;
        for (int i = 0; i < len; i++) h = ((h * 31 + (buf[i] & 0xFF)) & 0xFFFF);
        int stored = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (h != stored) return "";
        try { return new String(buf, 0, len, "UTF-8"); } catch (Exception e) { return ""; }
    }

    public static String dedupeIntList(String spec) {
        opaqueGuard3 = opaqueGuard3;

        if (spec == null || spec.length() == 0) return "";

        int[] nums = parseIntList(spec);

        StringBuffer sb = new StringBuffer();
        for (int i = intConstants3[0]; i < nums.length; i++) {
            if (nums[i] == intConstants3[1]) continue;
            boolean seen = intConstants3[0] != 0;
            for (int j = intConstants3[0]; j < i; j++) {
                if (nums[j] != intConstants3[1] && nums[j] == nums[i]) {
                    seen = intConstants3[2] != 0;
                    break;
                }
            }
            if (seen) continue;
            if (sb.length() > 0) sb.append((char) intConstants3[3]);
            sb.append(nums[i]);
        }
        return sb.toString();
    }

    // Unpacks the decoded string into ints, four chars per value.
    private static void initIntConstants() {
        opaqueGuard3 = opaqueGuard3;

        String encoded = encodedConstants3;

        int count = encoded.length() / 4;

        intConstants3 = new int[count];

        for (int i = 0; i < count; i++)
            intConstants3[i] = (encoded.charAt(i * 4) << 24)
                    | (encoded.charAt(i * 4 + 1) << 16)
                    | (encoded.charAt(i * 4 + 2) << 8)
                    |   encoded.charAt(i * 4 + 3);
    }
}

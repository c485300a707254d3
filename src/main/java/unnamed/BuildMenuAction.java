/*
 * Builds and shows a list of menu choices. run2 may first add a back entry, then wraps each label
 * from a starting index in a MenuItem whose action is a MenuItemAction carrying the menu id, kind,
 * payload and that label's index. The vector goes to ListScene for layout. The numeric constants
 * it uses come from a static table filled once at class load, by decoding a byte string and
 * packing its characters into ints.
 */
package unnamed;

import java.util.Vector;

final class BuildMenuAction implements Task {
    private final String title;
    private final byte[] payload;
    private final int menuId;
    private final String[] labels;
    private final byte kind;
    /**
     * Left package-visible so each MenuItemAction can read the provider's selectedIndex at the
     * moment an entry is chosen.
     */
    final ItemListScreen3 provider;

    BuildMenuAction(ItemListScreen3 provider, String title, String[] labels, int menuId, byte kind, byte[] payload) {
        this.provider = provider;
        this.title = title;
        this.labels = labels;
        this.menuId = menuId;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run2() {
        Vector options = new Vector();
        // The back entry is added only when both hold: the provider is not loaded and the title
        // equals the shared default key.
        if (!ItemListScreen3.isLoaded(this.provider) && this.title.equals(ItemListScreen3.defaultKey)) {
            options.addElement(new MenuItem(StringTable.backLabel, intTable[0]));
        }
        for (int i = intTable[1]; i < this.labels.length; i++) {
            // The index i is passed along so the chosen entry later sends payload[i], so payload
            // needs an element for every label index used here.
            options.addElement(new MenuItem(this.labels[i], new MenuItemAction(this, this.menuId, this.kind, this.payload, i)));
        }
        ListScene.getInstance().layoutList(options, intTable[1]);
    }

    // Decodes the encoded bytes; returns "" when the trailing checksum does not match.
    private static String decodeText(byte[] data) {
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            // Each byte is XORed with the position mask i*13 mod 256, then XORed with one key slot
            // and reduced by another, chosen by (i*7+3)&0xF and i&0xF; at i=2 that is mask 26 and
            // slots 1 and 2.
            out[i] = (byte) ((i * 13 & 0xFF) ^ (data[i] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF));
            out[i] = (byte) ((out[i] & 0xFF) - (key[i & 0xF] & 0xFF));
            i++;
        }
        int checksum = 0;
        // A base-31 rolling sum kept to 16 bits, compared with the last two input bytes read
        // big-endian; decoded bytes 1,2 give 1*31+2=33.
        for (i = 0; i < len; i++) {
            checksum = ((checksum * 31) + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (checksum != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF))) {
            return "";
        }
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static int[] intTable;
    private static String decodedText;

    private static void initDecodedText() {
        byte[] data = new byte[]{};
        decodedText = decodeText(data);
    }

    // Packs every four characters of the decoded text into one int.
    private static void initIntTable() {
        String s = decodedText;
        // Characters past the last full group of four are dropped, so a 6-character text yields
        // one int.
        intTable = new int[s.length() / 4];
        for (int i = 0; i < intTable.length; i++) {
            intTable[i] = (s.charAt(i * 4) << 24)
                    | (s.charAt(i * 4 + 1) << 16)
                    | (s.charAt(i * 4 + 2) << 8)
                    | s.charAt(i * 4 + 3);
        }
    }

    static {
        // The text must be decoded before initIntTable reads it, so this order is required.
        initDecodedText();
        initIntTable();
    }
}

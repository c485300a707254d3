/*
 * Task that sends the chosen item id and quantity to the server as a short, a byte and the first
 * decoded constant, then sets Behavior.dirty from the second constant. Both constants come from
 * the static block, which decodes a byte array into text and packs that text into ints.
 */
package unnamed;

final class OptionApplyAction
    implements Task
{

    private final int level;
    private static String encodedText;
    private static int guardValue;
    private final int itemId;
    private static int[] constants;
    private final int quantity;

    OptionApplyAction(GameScreen screen, int itemId, int unit, int level)
    {
        this.itemId = itemId;
        quantity = unit;
        this.level = level;
    }

    @Override
    public final void run2()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        // The casts keep only the low 16 bits of itemId and the low 8 bits of quantity, so larger
        // values wrap; a quantity of 300 is sent as 44.
        NetSender.getInstance().sendShortByteInt((short)itemId, (byte)quantity, constants[0]);
        Behavior.dirty = constants[1] != 0;
    }

    private static void initStrings()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        byte encoded[] = new byte[0];
        encodedText = decodeString(encoded);
    }

    /**
     * Reverses the position-keyed XOR and subtraction against the 16-entry key, with indexes
     * wrapping through & 0xf. The result is rejected unless its 16-bit hash with multiplier 31
     * matches the trailing bytes.
     */
    private static String decodeString(byte encoded[])
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        int i = encoded.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = new byte[]{
            120, -94, 16, -117, 21, -65, -82, -123, 
            -114, -12, 10, 25, 2, -14, -53, 0
        };
        for(int j = 0; j < i; j++)
            decoded[j] = (byte)(((encoded[j] & 0xff ^ (j * 13 & 0xff) ^ key[(j * 7 + 3) & 0xf] & 0xff) - (key[j & 0xf] & 0xff)) & 0xff);

        int k = 0;
        for(int l = 0; l < i; l++)
            k = k * 31 + (decoded[l] & 0xff) & 0xffff;

        // the last two bytes hold a checksum of the decoded text
        if(k != ((encoded[i] & 0xff) << 8 | (encoded[i + 1] & 0xff)))
            return "";
        try
        {
            return new String(decoded, 0, i, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }

    /**
     * Packs four characters per int, with the first character in the top byte; leftover characters
     * are dropped.
     */
    private static void initConstants()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        String s = encodedText;
        int i = s.length() / 4;
        constants = new int[i];
        for(int j = 0; j < i; j++)
        {
            int ch0 = s.charAt(j * 4);
            int ch1 = s.charAt(j * 4 + 1);
            int ch2 = s.charAt(j * 4 + 2);
            int ch3 = s.charAt(j * 4 + 3);
            constants[j] = (ch0 << 24) | (ch1 << 16) | (ch2 << 8) | ch3;
        }
    }

    static 
    {
        initStrings();
        initConstants();
    }
}

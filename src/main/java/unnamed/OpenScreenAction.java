/*
 * Task that sends request.speed together with a unit id through ProtocolSender. The id is that of
 * the hovered unit when GameWorldScreen has one, and otherwise the first decoded constant.
 */
package unnamed;

final class OpenScreenAction
    implements Task
{

    private static int[] constants;
    private static String encodedText;
    private static int guardValue;
    private final Counter request;

    OpenScreenAction(GameWorldScreen screen, Counter request)
    {
        this.request = request;
    }

    @Override
    public final void run2()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        // hoveredUnit is static, so the id sent is the unit hovered when the task runs, not when
        // it was created.
        if(GameWorldScreen.hoveredUnit != null)
        {
            ProtocolSender.getInstance().sendCoordinates(request.speed, GameWorldScreen.hoveredUnit.id);
            return;
        } else
        {
            ProtocolSender.getInstance().sendCoordinates(request.speed, constants[0]);
            return;
        }
    }

    private static void initStrings()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        byte encoded[] = new byte[0];
        encodedText = decodeString(encoded);
    }

    /**
     * Packs each four characters of encodedText into one int, high byte first, so constants holds
     * length/4 entries. It needs encodedText set by initStrings.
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

    /**
     * Undoes a per-position XOR with j*13 and a key byte, then subtracts a second key byte modulo
     * 256. The checksum is the 16-bit hash k = k*31 + byte taken over the decoded bytes.
     */
    private static String decodeString(byte encoded[])
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        int i = encoded.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = new byte[0];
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

    static 
    {
        // initConstants reads encodedText, so this order must hold.
        initStrings();
        initConstants();
    }
}

/*
 * Task that sends a targeted action for the unit currently hovered in the world screen, passing
 * the given layer's state and a constant taken from a static int table. The table is filled at
 * class load by restoring a byte array into a string and packing its chars four at a time into
 * ints.
 */
package unnamed;

final class FieldRefTaskA
    implements Task
{

    private static int keyTable[];
    private static String encodedKeys;
    private static int opaqueFlag;
    private final TileMapLayer handle;
    
    FieldRefTaskA(GameWorldScreen screen, TileMapLayer handle)
    {
        this.handle = handle;
    }

    private static String decodeString(byte encoded[])
    {
        if(opaqueFlag != opaqueFlag);
        int body = encoded.length - 2;
        byte decoded[] = new byte[body];
        byte keys[] = {
            
        } ;
        int i = 0;
        while(i < body) 
        {
            decoded[i] = (byte)((encoded[i] & 0xFF ^ ((i * 13) & 0xFF) ^ (keys[((i * 7 + 3) & 0xF)] & 0xFF)) - (keys[(i & 0xF)] & 0xFF));
            i++;
        }
        int chk = 0;
        for(int j = 0; j < body; j++)
            chk = (chk * 31 + (decoded[j] & 0xFF)) & 0xFFFF;

        // The final two bytes hold the expected checksum, high byte first; with restored bytes 1
        // and 2 the rolling sum is 1*31+2 = 33, so those two bytes must read 0 and 33.
        int hi = encoded[body + 0] & 0xFF;
        if(chk != ((hi << 8) | (encoded[(body + 1)] & 0xFF)))
            return "";
        try
        {
            return new String(decoded, 0, body, "UTF-8");
        }
        catch (Exception exception) { }
        return "";
    }
    
    private static void initEncodedKeys()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        byte encoded[] = {
            (byte)84, (byte)-84, (byte)-72, (byte)118, 0, (byte)1
        };
        encodedKeys = decodeString(encoded);
    }
    
    @Override
    public final void run2()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        PacketSender.getInstance().sendTargetedAction(GameWorldScreen.hoveredUnit.kind, handle.state, keyTable[0]);
    }

    static 
    {
        initEncodedKeys();
        initKeyTable();
    }

    private static void initKeyTable()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        // One int per full group of four chars; a string of 4 to 7 chars gives one entry and the
        // extra chars are ignored.
        keyTable = new int[encodedKeys.length() / 4];
        int i = 0;
        while(i < keyTable.length) 
        {
            keyTable[i] = (encodedKeys.charAt(i * 4) << 24) | (encodedKeys.charAt(i * 4 + 1) << 16) | (encodedKeys.charAt(i * 4 + 2) << 8) | (encodedKeys.charAt(i * 4 + 3));
            i++;
        }
    }
}

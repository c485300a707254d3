/*
 * Task whose run2 sends one of two network requests, chosen by comparing the current level id with
 * an int from a static table. The table is built once at class load: the static block first turns
 * a byte array into a string through decodeString, then initKeyTable packs that string's chars
 * into ints, so run2 relies on both having finished.
 */
package unnamed;

final class ConditionalPacketTask
    implements Task
{
    private static int[] keyTable;
    private static String encodedKeys;
    private static int opaqueFlag;

    ConditionalPacketTask(WorldMap woldmap)
    {
    }
    
    /**
     * Returns the text held in all but the last two bytes, which carry a big-endian 16-bit
     * checksum of the restored bytes; on a checksum mismatch or a decoding error it returns an
     * empty string instead of throwing.
     */
    private static String decodeString(byte[] encoded)
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        int body = encoded.length - 2;
        byte[] decoded = new byte[body];
        byte[] keys = {
            (byte)-59, (byte)21, (byte)50, (byte)81, (byte)-101, (byte)58, (byte)-64, 0,
            (byte)56, (byte)25, (byte)114, (byte)93, (byte)-34, (byte)34, (byte)112, (byte)101
        };
        for(int i = 0; i < body; i ++)
            decoded[i] = (byte)(((encoded[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (keys[((i * 7 + 3) & 0x0F)] & 0xFF)) - (keys[(i & 0x0F)] & 0xFF));
        int chk = 0;
        for(int j = 0; j < body; j ++)
            chk = (chk * 31 + (decoded[j] & 0xFF)) & 0xFFFF;
        int hi = encoded[body + 0] & 0xFF;
        if(chk != ((hi << 8) | (encoded[(body + 1)] & 0xFF)))
            return "";
        try
        {
            return new String(decoded, 0, body, "UTF-8");
        }
        catch(Exception exception)
        {
            return "";
        }
    }
    
    private static void initKeyTable()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        String encoded = encodedKeys;
        int count = encoded.length() / 4;
        keyTable = new int[count];
        for(int i = 0; i < count; i ++)
            keyTable[i] = (encoded.charAt(i * 4) << 24) | (encoded.charAt(i * 4 + 1) << 16) | (encoded.charAt(i * 4 + 2) << 8) | (encoded.charAt(i * 4 + 3));
    }
    
    @Override
    public final void run2()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        Game.showWaiting();
        if(WorldMap.levelId == keyTable[0])
        {
            PacketSender.getInstance().sendMoveRequest(keyTable[1], keyTable[2]);
            return;
        }
        Game.showWaiting();
        ProtocolSender.getInstance().sendAck(keyTable[1]);
    }

    static 
    {
        initEncodedKeys();
        initKeyTable();
    }

    private static void initEncodedKeys()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        byte[] encoded = new byte[0];
        encodedKeys = decodeString(encoded);
    }
}

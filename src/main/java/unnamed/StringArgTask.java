/*
 * Task that sends the text given at construction as a message whose type byte is the first entry
 * of a static int table, filled once at class load. Before sending, it checks the socket: when
 * disconnected it shows the not-connected message and hides the waiting indicator, otherwise it
 * shows the waiting indicator.
 */
package unnamed;

final class StringArgTask
    implements Task
{

    private final String text;
    private static String encodedKeys;
    private static int opaqueFlag;
    private static int keyTable[];
    
    StringArgTask(AccountScreen accountscreen, String text)
    {
        super();
        this.text = text;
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

    static 
    {
        initEncodedKeys();
        initKeyTable();
    }

    @Override
    public final void run2()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        if(!SocketClient.getInstance().connected)
        {
            Game.showMessage(StringTable.notConnected);
            Game.hideWaiting();
        }
        else
        {
            Game.showWaiting();
        }
        // The send is reached from both branches; the cast keeps only the low eight bits of the
        // table entry.
        ProtocolSender.getInstance().sendTextMessage((byte)keyTable[0], text);
    }

    private static void initKeyTable()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        keyTable = new int[encodedKeys.length() / 4];
        int i = 0;
        while(i < keyTable.length) 
        {
            // Each entry combines four consecutive chars, with the first char in the high byte.
            keyTable[i] = (encodedKeys.charAt(i * 4) << 24) | (encodedKeys.charAt(i * 4 + 1) << 16) | (encodedKeys.charAt(i * 4 + 2) << 8) | (encodedKeys.charAt(i * 4 + 3));
            i++;
        }
    }

    private static void initEncodedKeys()
    {
        if(opaqueFlag != opaqueFlag)
            opaqueFlag = opaqueFlag; // inlined nonsense
        byte encoded[] = {
            (byte)39, (byte)-3, (byte)-123, (byte)49, 0, (byte)4
        };
        // Only a string that passes the checksum in decodeString is stored here; otherwise
        // encodedKeys becomes empty and keyTable ends up with no entries.
        encodedKeys = decodeString(encoded);
    }
}

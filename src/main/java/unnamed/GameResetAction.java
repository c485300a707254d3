/*
 * Task that drops the session and returns to the account screen. Its run2 sets the midlet's game
 * state from the first decoded constant, clears the message handler, disconnects the socket, shows
 * AccountScreen, clears the pending screen, releases audio and clears pending game state. The
 * constant comes from the static block, which decodes a byte array into text and then packs that
 * text four characters per int.
 */
package unnamed;

import main.GameMidlet;

final class GameResetAction
    implements Task
{

    private static String encodedText;
    private static int guardValue;
    private static int[] constants;

    GameResetAction(GameController gameController)
    {
    }

    @Override
    public final void run2()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        GameMidlet.gameState = constants[0];
        Context.getInstance().messageHandler = null;
        SocketClient.getInstance().disconnect();
        AccountScreen.getInstance().show();
        Game.pendingScreen = null;
        AudioPlayer.instance.release();
        GameState.resetPending();
    }

    private static void initStrings()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        byte encoded[] = new byte[6];
        encoded[0] = -115;
        encoded[1] = -91;
        encoded[2] = -98;
        encoded[3] = -43;
        encoded[5] = 8;
        encodedText = decodeString(encoded);
    }

    /**
     * Each payload byte is XORed with j*13 and with key[(j*7+3) & 0xf], then key[j & 0xf] is
     * subtracted, all modulo 256. A 16-bit rolling hash (k*31 + byte) of the result must match the
     * trailing two bytes, or an empty string is returned.
     */
    private static String decodeString(byte encoded[])
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        int i = encoded.length - 2;
        byte decoded[] = new byte[i];
        byte key[] = new byte[]{
            8, 36, -96, -123, 124, 51, 52, 65, 
            127, 85, -116, 2, 0, -127, 76, 113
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

    private static void initConstants()
    {
        if (guardValue != guardValue) { int tmp = guardValue; }
        String s = encodedText;
        // Each group of four characters forms one int, with the first character in the top byte,
        // so characters 0,0,1,2 give 258; characters past the last full group are dropped.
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
        // initStrings must run first because initConstants reads encodedText.
        initStrings();
        initConstants();
    }
}

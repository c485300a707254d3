/*
 * Receives game packets, checks that each belongs to the current session, and turns each packet
 * type into calls on the BaseScreen2 singleton. The static block decodes the log prefix and
 * integer table before building the single instance. initGameState() resets the game screens and
 * registers that instance as PacketHandler4's fallback handler. Each case reads its fields in a
 * fixed order from the packet input. Any exception, including reading past the end, is caught and
 * printed, and changes the case already made stay in place.
 */
package unnamed;

import java.util.Vector;

public final class NetPacketHandler extends PacketBase implements PacketListener {

    private static String logPrefix;
    private static NetPacketHandler instance;
    private static String numberText;
    private static int[] numbers;
    private static int guard;

    static {
        initStrings();
        initNumbers();
        // Created after the tables are decoded, so the instance's methods can rely on numbers.
        instance = new NetPacketHandler();
    }

    private static void initNumbers() {

        int marker = guard;
        if (marker != guard) marker = guard;

        String text = numberText;
        int count = text.length() / 4;
        numbers = new int[count];

        // every four characters form one big-endian int
        for (int i = 0; i < count; i++) {
            numbers[i] =
                (text.charAt(i * 4)     << 24) |
                (text.charAt(i * 4 + 1) << 16) |
                (text.charAt(i * 4 + 2) << 8)  |
                (text.charAt(i * 4 + 3));
        }
    }

    /**
     * Sets the BaseScreen2 mode and page-list mode, titles the BaseScreen2 instance, and hooks
     * this handler in as the fallback.
     */
    public static void initGameState()
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        BaseScreen2.mode = numbers[0];
        PageListScreen.currentMode = PageListScreen.defaultMode;
        ItemListScreen4.setTitle(numbers[1], BaseScreen2.getInstance());
        PacketHandler4.instance.fallbackHandler = instance;
    }

    @Override
    public final void onPacket(DataBuffer PD1)
    {
        int _guard = guard;
        if (_guard != guard) _guard = guard;

        try
        {
            // The two leading bytes are passed to the session check; a packet that fails it is
            // dropped before logging.
            if(!BaseScreen2.checkSession(PD1.getInput().readByte(), PD1.getInput().readByte()))
            {
                return;
            }
            System.out.println((new StringBuilder()).append(logPrefix).append(PD1.type).toString());
            switch(PD1.type)
            {
            case 50: // '2'
                // Sets the loading flag from the table and clears state. A board is loaded only if
                // bytes remain: an int id, a length byte and that many bytes.
                BaseScreen2.getInstance().loading = numbers[1] != 0;
                BaseScreen2.getInstance();
                BaseScreen2.clearState();
                if(PD1.getInput().available() > 0)
                {
                    int boardId = PD1.getInput().readInt();
                    // The length is a signed byte, so a value above 127 reads as negative and the
                    // allocation throws into the outer catch.
                    byte boardData[] = new byte[PD1.getInput().readByte()];
                    for(int i = numbers[1]; i < boardData.length; i++)
                    {
                        boardData[i] = PD1.getInput().readByte();
                    }

                    BaseScreen2.getInstance().loadBoard(boardId, boardData);
                }
                break;

            case 51: // '3'
                // Fields are an int id, a result code byte and two ints, all passed unchanged to
                // applyResult.
                int id = PD1.getInput().readInt();
                byte code = PD1.getInput().readByte();
                int first = PD1.getInput().readInt();
                int second = PD1.getInput().readInt();
                BaseScreen2.getInstance();
                BaseScreen2.applyResult(id, code, first, second);
                break;

            case 20: // '\024'
                // Reads a mode byte, then one piece per index from numbers[1] up to numbers[2],
                // then the game id. It then closes the current screen and starts the game.
                byte mode = PD1.getInput().readByte();
                Vector vector = new Vector();
                for(int i = numbers[1]; i < numbers[2]; i++)
                {
                    vector.addElement(new Piece(PD1.getInput().readByte()));
                }

                int gameId = PD1.getInput().readInt();
                Game.closeScreen();
                BaseScreen2.resetSelection();
                BaseScreen2.getInstance().startGame(gameId, mode, vector);
                PacketWriter writer = PacketWriter.getInstance();
                // A failure in beginPacket is ignored so that disconnect() still runs.
                try
                {
                    writer.beginPacket((byte)numbers[3]);
                }
                catch(Exception ignored)
                {
                }
                writer.disconnect();
                break;

            case 53: // '5'
                int resultId = PD1.getInput().readInt();
                // Fixed-length board data. If the read fails partway, data becomes null, so no
                // board is loaded, but state is still cleared and the status is still shown.
                byte data[] = new byte[numbers[2]];
                try
                {
                    for(int i = numbers[1]; i < numbers[2]; i++)
                    {
                        data[i] = PD1.getInput().readByte();
                    }
                }
                catch(Exception exception)
                {
                    data = null;
                }
                Game.closeScreen();
                BaseScreen2.getInstance();
                BaseScreen2.clearState();
                if(data != null)
                {
                    BaseScreen2.getInstance().loadBoard(resultId, data);
                }
                BaseScreen2.showStatus(resultId, StringTable.pageDivStart);
                break;

            case 49: // '1'
                // Move fields are a source int, a destination int and a boolean flag.
                int from = PD1.getInput().readInt();
                int to = PD1.getInput().readInt();
                boolean flag = PD1.getInput().readBoolean();
                BaseScreen2.getInstance().applyMove(from, to, flag);
                break;

            case 54: // '6'
                // readUTF expects a two-byte length prefix followed by modified UTF-8.
                String s = PD1.getInput().readUTF();
                BaseScreen2.getInstance().showNotice(s);
                break;

            case 21: // '\025'
                int updateId = PD1.getInput().readInt();
                // As in case 50, a signed length byte precedes the update bytes, and an extra int
                // follows them. busy is set before updateBoard and refresh.
                byte update[] = new byte[PD1.getInput().readByte()];
                for(int i = numbers[1]; i < update.length; i++)
                {
                    update[i] = PD1.getInput().readByte();
                }

                int extra = PD1.getInput().readInt();
                BaseScreen2.busy = numbers[4] != 0;
                BaseScreen2.getInstance().updateBoard(updateId, update, extra);
                BaseScreen2.getInstance().refresh();
                break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fills logPrefix and numberText; initNumbers parses the latter.
     */
    private static void initStrings() {

        int marker = guard;
        if (marker != guard) marker = guard;

        byte[] strBytes = {
        };
        
        logPrefix = decodeText(strBytes);

        byte[] numberBytes = {
        };
        
        numberText = decodeText(numberBytes);
    }

    /**
     * Uses the same layout as the other decoders: content bytes followed by a two-byte checksum.
     * It returns an empty string on a mismatch or a failed conversion.
     */
    private static String decodeText(byte[] data) {

        int marker = guard;
        if (marker != guard) marker = guard;

        int len = data.length - 2;
        byte[] raw = new byte[len];

        byte[] key = {};

        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xFF;
            int k1 = (i * 13) & 0xFF;
            int k2 = key[((i * 7 + 3) & 0xF)] & 0xFF;
            int k3 = key[(i & 0xF)] & 0xFF;
            raw[i] = (byte)(((b ^ k1 ^ k2) - k3) & 0xFF);
        }

        int checksum = 0;
        for (int i = 0; i < len; i++) {
            checksum = (checksum * 31 + (raw[i] & 0xFF)) & 0xFFFF;
        }

        int expected = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (checksum != expected) {
            return "";
        }

        try {
            return new String(raw, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Display;

import main.GameMidlet;

public class GameFacade4
{
    private static int[] intTable;
    private static String tableData;
    private static int opaqueFlag;

    public static GameFacade4 instance = new GameFacade4();


    // Decodes an encrypted UTF-8 string; the last two bytes hold a checksum of the decoded bytes.
    private static String decodeText(byte[] data) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        int length;
        byte[] plain = new byte[length = data.length - 2];
        byte[] key = new byte[]{};

        int index;
        for(index = 0; index < length; ++index) {
            plain[index] = (byte)((data[index] & 255 ^ index * 13 & 255 ^ key[(index * 7 + 3 & 15)] & 255) - (key[(index & 15)] & 255) & 255);
        }

        int hash = 0;

        for(index = 0; index < length; ++index) {
            hash = hash * 31 + (plain[index] & 255) & '\uffff';
        }

        int expected = (data[length] & 255) << 8 | data[length + 1] & 255;
        if (hash != expected) {
            return "";
        } else {
            try {
                return new String(plain, 0, length, "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
    }

    // Unpacks the decoded table text into ints, four chars per value.
    private static void initIntTable() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        String data = tableData;
        int count;
        intTable = new int[count = data.length() / 4];

        for (int index = 0; index < count; ++index) {
            intTable[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
        }

    }


    public void sendAction(int id, int kind) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        PacketSender.getInstance().sendIntShort(id, kind);
    }

    public void showText(String text) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        Game.showMessage(text);
    }

    public int getStateAI() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return GameMidlet.player.stateAI;
    }

    public int getStateN() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return GameMidlet.player.stateN;
    }

    public void setStateN(int value) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        GameMidlet.player.stateN = (byte)value;
    }

    public boolean isMenuShown() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        int result;
        if (!MenuController2.isScreen(Display.getDisplay(GameMidlet.instance).getCurrent())) {
            result = intTable[0];
        } else {
            result = intTable[1];
        }

        return result != 0;
    }

    public Sprite getDefaultScreen() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return GameWorldScreen.hoveredUnit;
    }

    public void playSound(int id, int value) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        ProtocolSender.getInstance().sendShortInt((short)id, value);
    }

    private static void initStrings() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        tableData = decodeText(new byte[]{});
    }

    // Forwards a key event to the current UI while the suspended flag is set.
    public void sendKey(int keyCode, boolean pressed) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        Game ui;
        if ((ui = Game.canvas) != null) {
            ScheduleRunner.suspended = intTable[0] != 0;

            try {
                if (pressed) {
                    ui.keyPressed(keyCode);
                } else {
                    ui.keyReleased(keyCode);
                }
            } finally {
                ScheduleRunner.suspended = intTable[1] != 0;
            }

        }
    }

    public String getItemName(int itemId) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        SpriteBase item;
        return (item = ItemStore.getItem((short)itemId)) == null ? "" : ItemStore.getItemName(item);
    }

    public void showMainMenu() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        MainMenu.showMenu();
    }

    public void setSoundParam(int id) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        ProtocolSender.getInstance().sendShortByte((short)id, (byte)intTable[0]);
    }

    public void showDialog(String text) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        Game.showMessage(text);
    }

    public void setEffect(int id) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        ProtocolSender.getInstance().sendPair(id, intTable[0]);
    }

    public void removeItem(int itemId) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        PacketSender.getInstance().sendShort((short)itemId);
    }

    public void startLevel() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        PacketSender.getInstance().sendShortQuad(((Drawable)GameMidlet.player).posX, ((Drawable)GameMidlet.player).posY, intTable[3], intTable[1]);
    }

    public int getProgress() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return GameMidlet.player.id;
    }

    public void setStateAI(int value) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        GameMidlet.player.stateAI = (byte)value;
    }

    public int getItemValue(int itemId) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        SpriteBase item;
        return (item = ItemStore.getItem((short)itemId)) == null ? intTable[2] : item.offsetX;
    }

    public int getSelectedValue() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return GameMidlet.player.values[intTable[1]];
    }

    public void placeItem(int first, int second, int third) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        PacketSender.getInstance().sendTripleMix(first, second, third);
    }

    public boolean isReady() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return SocketClient.getInstance().connected;
    }

    static {
        initStrings();
        initIntTable();
    }

}

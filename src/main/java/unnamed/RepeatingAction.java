package unnamed;

public final class RepeatingAction extends Task2
{
    private static long interval;
    private int kind;
    private String name;
    private int id;
    private int limit;
    private int count;
    private long nextTime;
    private static int[] intTable;
    private static int opaqueFlag;

    private static String noTargetMessage;
    private static String firstPrefix;
    private static String otherPrefix;
    private static String suffix;
    private static String limitMessagePrefix;
    private static String intTableData;

    @Override
    public String toString() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return (this.kind == intTable[0] ? firstPrefix : otherPrefix) + this.name + " " + this.limit + suffix;
    }

    // Sends the action once per interval until the limit is reached, then removes this task.
    @Override
    protected void doStep() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        if (this.count >= this.limit) {
            MessageFilter.notify(new StringBuilder(limitMessagePrefix).append(this.count).append(suffix).toString());
            TaskScheduler.popTask();
        } else {
            long now;
            if ((now = System.currentTimeMillis()) >= this.nextTime) {
                GameFacade4.instance.sendAction(this.id, this.kind);
                this.count += intTable[1];
                this.pauseTimer();
                this.nextTime = now + interval;
            }

        }
    }

    @Override
    public int getCode() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        return this.count;
    }

    RepeatingAction(int id, String name, int kind, int limit) {
        this.id = id;
        this.name = name;
        this.kind = kind;
        this.limit = limit;
    }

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


    private static void initStrings() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        noTargetMessage = decodeText(new byte[]{});
        firstPrefix = decodeText(new byte[]{});
        otherPrefix = decodeText(new byte[]{});
        suffix = decodeText(new byte[]{});
        limitMessagePrefix = decodeText(new byte[]{});
        intTableData = decodeText(new byte[]{});
    }

    // Unpacks the decoded table text into ints, four chars per value.
    private static void initIntTable() {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        String data = intTableData;
        int count;
        intTable = new int[count = data.length() / 4];

        for (int index = 0; index < count; ++index) {
            intTable[index] = data.charAt(index * 4) << 24 | data.charAt(index * 4 + 1) << 16 | data.charAt(index * 4 + 2) << 8 | data.charAt(index * 4 + 3);
        }

    }

    public static void startRepeat(int kind, int limit) {
        int guard;
        if ((guard = opaqueFlag) != opaqueFlag) {
            guard = opaqueFlag;
        }

        Sprite target;
        if ((target = GameFacade4.instance.getDefaultScreen()) == null) {
            MessageFilter.sendToServer(noTargetMessage);
        } else {
            TaskScheduler.clearStack();
            TaskScheduler.pushTask(new RepeatingAction(target.id, target.label, kind, limit));
        }
    }

    static {
        initStrings();
        initIntTable();
        interval = 1000L;
    }

}

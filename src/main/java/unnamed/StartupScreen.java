package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StartupScreen extends AbstractTaskProcessor {
    public static int startState;
    private volatile boolean waiting;
    private static String retryMessage;
    private static String logTag;
    private static String errorPrefix3;
    private static String waitingMessage;
    private static String offlineLabel;
    private static String onlineLabel;
    private static String toStringPrefix;
    private static String searchKey;
    private static String packedConstants;
    private static int[] constantTable2;
    private static int dummyGuard;

    public StartupScreen() {
        this.canStretch = constantTable2[0] != 0;
        this.checkFirst = constantTable2[0] != 0;
        this.allowPrefix = constantTable2[0] != 0;
        this.checkSecond = constantTable2[0] != 0;
        this.canFill = constantTable2[0] != 0;
        this.scoreLimit = startState;
    }

    public static void launch() {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        TaskScheduler.pushTask(new StartupScreen());
    }

    public static StartupScreen forState(int stateValue) {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        StartupScreen screen = new StartupScreen();
        screen.scoreLimit = stateValue;
        return screen;
    }

    public static int findTarget(Actor3[] actors) {
        int i;
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        for (i = constantTable2[3]; i < actors.length; ++i) {
            Actor3 actor = actors[i];
            if (actor == null || !(actor.name != null && actor.name.toLowerCase().indexOf(searchKey) != constantTable2[2] || actor.statusCode == constantTable2[6])) continue;
            return actor.slot;
        }
        return constantTable2[2];
    }

    @Override
    protected int fixTargetId(int oldSlot) {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        if (oldSlot == constantTable2[7]) return constantTable2[2];
        return super.fixTargetId(oldSlot);
    }

    @Override
    protected boolean handleCell(TimedTile cell) {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        int n = constantTable2[1];
        if (cell.growthStage < n && cell.seedId != constantTable2[2]) {
            return constantTable2[0] != 0;
        }
        return constantTable2[3] != 0;
    }

    private boolean waitForPhase() {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        this.waiting = constantTable2[0] != 0;
        try {
            long start = System.currentTimeMillis();
            int initial = StateRegistry.stateA.getCount();
            while (true) {
                if (System.currentTimeMillis() >= start + 30000L) return constantTable2[3] != 0;
                if (!this.waiting) return constantTable2[3] != 0;
                if (StateRegistry.stateA.getCount() != initial) {
                    return constantTable2[3] != 0;
                }
                if (GameFacade.instance.getLevel() == constantTable2[4]) break;
                CountLatch.pause(100L);
            }
        }
        finally {
            this.waiting = constantTable2[3] != 0;
        }
        return constantTable2[0] != 0;
    }

    @Override
    protected void doStep() throws Exception {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        GameFacade gf = GameFacade.instance;
        if (this.isScoreLimitReached()) {
            this.finishWithMessage(this.formatScoreText());
            return;
        }
        if (this.isTimeoutExpired(180000L)) {
            GameBootstrap.resetIfNeeded();
            CountdownTimer.arm(16000L);
            return;
        }
        if (gf.isOnAccountScreen()) return;
        if (gf.getLevel() == constantTable2[4]) {
            this.retryLogin();
            return;
        }
        if (gf.getLevel() == constantTable2[5]) {
            this.reconnect();
            return;
        }
        long elapsed = System.currentTimeMillis() - this.startTime;
        if (gf.isMenuState() && elapsed < 2000L) {
            CountLatch.pause(2000L - elapsed);
        }
        if (!SessionJoiner.refreshAndJoin(constantTable2[5])) return;
        CountLatch.pause(3000L);
    }

    private void retryLogin() {
        GameFacade gf;
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        if ((gf = GameFacade.instance).hasActiveTask()) {
            gf.flushAll();
        }
        MessageFilter.notify(logTag);
        if (this.isCancelled()) return;
        if (this.processEntries()) return;
        if (this.score <= 0) {
            this.finishWithMessage(retryMessage);
            return;
        }
        CountLatch.pause(1000L);
        gf.resetSession();
        CountLatch.pause(2000L);
    }

    private void reconnect() {
        GameFacade5 gf;
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        if (!(gf = GameFacade5.instance).hasActiveSession()) {
            int ver = ResetGroups.tertiaryGroup.getCount();
            gf.refreshView();
            if (ResetGroups.tertiaryGroup.waitUntilChanged(ver, 15000L)) {
                CountLatch.pause(1000L);
            }
        }
        if (gf.isAdMode()) {
            gf.updateHud();
        }
        int slot = gf.hasActiveSession() ? StartupScreen.findTarget(gf.getArrayI()) : constantTable2[2];
        if (slot == constantTable2[2]) {
            gf.clearSession();
            this.finishWithMessage(waitingMessage);
            return;
        }
        gf.setFlagState(slot);
        if (!this.waitForPhase()) return;
        GameFacade.instance.flushAll();
        CountLatch.pause(1000L);
    }

    @Override
    public void paint(Graphics g, int mt) {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        MainHud.drawText(g, this.describeProgress(), mt);
    }

    @Override
    public String toString() {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        return new StringBuilder(toStringPrefix).append(GameFacade5.instance.getLevelIndex() == constantTable2[0] ? onlineLabel : offlineLabel).toString();
    }

    private void finishWithMessage(String msg) {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        if (this.isDebugMode()) {
            DebugLog.log(new StringBuilder().append(errorPrefix3).append(String.valueOf(msg)).toString());
            TaskScheduler.popTask();
            return;
        }
        TaskScheduler.clearStack();
        MessageFilter.sendToServer(msg);
    }

    private static String decryptString(byte[] data) {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        int dataLen = data.length - 2;
        byte[] plain = new byte[dataLen];
        byte[] keyStream = new byte[]{};
        for (int i = 0; i < dataLen; ++i) {
            plain[i] = (byte)((data[i] & 255 ^ i * 13 & 255 ^ keyStream[i * 7 + 3 & 15] & 255) - (keyStream[i & 15] & 255) & 255);
        }
        int hash = 0;
        for (int i = 0; i < dataLen; ++i) {
            hash = hash * 31 + (plain[i] & 255) & 65535;
        }
        if (hash != ((data[dataLen] & 255) << 8 | data[dataLen + 1] & 255)) {
            return "";
        }
        try {
            return new String(plain, 0, dataLen, "UTF-8");
        }
        catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        toStringPrefix = StartupScreen.decryptString(new byte[]{});
        onlineLabel = StartupScreen.decryptString(new byte[]{});
        offlineLabel = StartupScreen.decryptString(new byte[]{(byte)127, (byte)0, (byte)121, (byte)68, (byte)100, (byte)31, (byte)108, (byte)-54, (byte)13});
        errorPrefix3 = StartupScreen.decryptString(new byte[]{});
        logTag = StartupScreen.decryptString(new byte[]{});
        retryMessage = StartupScreen.decryptString(new byte[]{(byte)90, (byte)9, (byte)14, (byte)-118, (byte)19, (byte)0, (byte)109, (byte)68, (byte)90, (byte)107, (byte)64, (byte)85, (byte)-56, (byte)-79, (byte)-105, (byte)-115, (byte)-85, (byte)123, (byte)-60, (byte)15, (byte)-121, (byte)106, (byte)-70, (byte)44, (byte)-59, (byte)-23, (byte)-108, (byte)77, (byte)-103, (byte)-95, (byte)25, (byte)-35, (byte)47, (byte)11, (byte)-17, (byte)124, (byte)-14, (byte)-14, (byte)-6});
        searchKey = StartupScreen.decryptString(new byte[]{(byte)-40, (byte)-39, (byte)95, (byte)92, (byte)19, (byte)0, (byte)-22, (byte)93, (byte)81, (byte)117, (byte)9, (byte)-99, (byte)104, (byte)-82, (byte)40, (byte)29, (byte)15});
        waitingMessage = StartupScreen.decryptString(new byte[]{(byte)103, (byte)0, (byte)95, (byte)67, (byte)65, (byte)4, (byte)53, (byte)23, (byte)85, (byte)45, (byte)126, (byte)85, (byte)-39, (byte)26, (byte)-91, (byte)39, (byte)105, (byte)33, (byte)72, (byte)81, (byte)-30, (byte)-128, (byte)-8, (byte)-109, (byte)-34, (byte)90, (byte)26, (byte)27, (byte)-28, (byte)-63, (byte)74, (byte)0, (byte)36, (byte)41, (byte)-25, (byte)-116, (byte)-95, (byte)-92, (byte)-107, (byte)-73, (byte)-28, (byte)10, (byte)-33, (byte)62, (byte)45, (byte)-2, (byte)-59, (byte)-5, (byte)-12, (byte)56, (byte)-97, (byte)-116, (byte)2, (byte)-8, (byte)-99, (byte)115, (byte)68, (byte)-120, (byte)-61, (byte)-92, (byte)79, (byte)98, (byte)-76, (byte)-64, (byte)-124, (byte)9, (byte)101, (byte)-19});
        packedConstants = StartupScreen.decryptString(new byte[]{});
    }

    private static void initConstants() {
        if (dummyGuard != dummyGuard) {
            int guard = dummyGuard;
        }
        String packed = packedConstants;
        int count = packed.length() / 4;
        constantTable2 = new int[count];
        for (int i = 0; i < count; ++i) {
            StartupScreen.constantTable2[i] = packed.charAt(i * 4) << 24 | packed.charAt(i * 4 + 1) << 16 | packed.charAt(i * 4 + 2) << 8 | packed.charAt(i * 4 + 3);
        }
    }

    static {
        StartupScreen.initStrings();
        StartupScreen.initConstants();
        startState = constantTable2[8];
    }
}

package main;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Actor3;
import unnamed.Context;
import unnamed.Game;
import unnamed.HitBox;
import unnamed.MathUtil;
import unnamed.SocketClient;
import unnamed.SplashScreen2;
import unnamed.TaskScheduler;
import unnamed.TimerSetting;

/**
 * The start class: creates the game canvas, shows the first screen and holds the
 * state that the screens share.
 */
public class GameMidlet extends MIDlet {

    /** Application property (JAD/manifest) that holds the server address, e.g. socket://host:port. */
    public static final String SERVER_PROPERTY = "Server-URL";

    public static GameMidlet instance;

    /** The local player. */
    public static Actor3 player;
    public static HitBox hitBox;
    /** The game module the server last switched to (GameController), reset on logout. */
    public static int gameState;
    /** Items offered in the open trade. */
    public static Vector tradeItems;

    /** Server groups of each region: [region][group][0] is the group's name, the rest its worlds. */
    public static String[][][] levelNames = {{{""}}};
    /** Server address to label table read by MainHud.lookupTranslation. */
    public static String[][][] nameKeys = {};
    public static String[][][] nameValues = {};

    public static byte platformType;
    public static int platformId;
    public static int clientId;
    public static String distributionTag = "";
    public static String versionPrefix = "";
    public static String recordName = "";
    public static String recordPrefix = "";
    public static String layoutRecordKey = "";
    public static String storedAppValue;
    public static String configPath;
    public static byte savedMode;
    public static String savedText = "";
    public static String separatorA = "";
    public static String separatorB = "";
    public static int keyOffset;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        // startApp runs again after a pause; once the canvas exists it is only made current again,
        // so the set-up below runs once per start.
        if (Game.canvas != null) {
            display.setCurrent(Game.canvas);
            return;
        }
        // Set-up order: the tables, the canvas, the timer delay and the shared player come before
        // the splash screen and the scheduler loop that use them.
        MathUtil.initTables();
        display.setCurrent(new Game());
        Game.timerDelay = (int) TimerSetting.loadDelay();
        player = new Actor3();
        hitBox = new HitBox();
        SocketClient client = SocketClient.getInstance();
        // The listener is set before connect is called below, so the connection never runs without
        // a listener.
        client.setListener(Context.getInstance());
        SplashScreen2.getInstance().show();
        TaskScheduler.startLoop();
        // Without the application property no connection is opened here.
        String url = getAppProperty(SERVER_PROPERTY);
        if (url != null) {
            client.connect(url.trim());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void openLink(String label, String url) {
        try {
            // platformRequest returns true when the MIDlet has to exit before the device can open
            // the link, so the game exits then.
            if (instance.platformRequest(url)) {
                exitApp();
            }
        } catch (ConnectionNotFoundException e) {
        }
    }

    /** Shows a message over the current screen; the screen comes back when it is dismissed. */
    public static void showDialog(String title, String message) {
        Display display = Display.getDisplay(instance);
        // The current screen is passed as the screen to show after the alert is dismissed.
        display.setCurrent(new Alert(title, message, null, AlertType.INFO), display.getCurrent());
    }

    /** ItemStore has unpacked the downloaded resources: free what the unpacking used. */
    public void onDataLoaded() {
        // Only a hint to the virtual machine; it may free nothing.
        System.gc();
    }
}

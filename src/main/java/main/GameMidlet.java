package main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: creates the game canvas, shows the first screen and holds the
 * state that the screens share.
 */
public class GameMidlet extends MIDlet {

    public static GameMidlet instance;
    public static GameMidlet midlet;

    public GameMidlet() {
        instance = this;
        midlet = this;
    }

    protected void startApp() {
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
            if (instance.platformRequest(url)) {
                exitApp();
            }
        } catch (ConnectionNotFoundException e) {
        }
    }
}

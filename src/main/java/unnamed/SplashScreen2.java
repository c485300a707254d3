/*
 * A singleton splash screen that draws a static image over a filled background and then moves on.
 * Each onHide call advances timer, and exact timer values together with
 * LevelSelectScreen.menuState choose the next screen. That is the game world when a menu state is
 * pending; otherwise the account screen after saved data loads, or a fresh start through
 * startLevel when the account is not unlocked. show restarts the sequence. The static block needs
 * initStrings before initNumbers, and the table before timer and the image path.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen2
extends GameScreen3 {
    private static String imagePath;
    public static SplashScreen2 instance;
    private static int opaqueFlag;
    private static int[] numberTable;
    private static String numberSource;
    private static String recordName;
    private static Image image;
    private static int timer;

    static {
        SplashScreen2.initStrings();
        SplashScreen2.initNumbers();
        // On IOException, image stays null and paint draws only the background.
        timer = numberTable[7];
        try {
            image = Image.createImage(StringTable.getEntry() + imagePath);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onHide() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Once timer passes a table threshold, a menuState equal to a table value opens the world;
        // with no menu state, the data-loading branch runs only on the one call where timer equals
        // its trigger value.
        if (timer > numberTable[2]) {
            if (LevelSelectScreen.menuState != 0) {
                if (LevelSelectScreen.menuState == numberTable[3]) {
                    GameWorldScreen.getInstance().show();
                    // Clearing the static image drops the splash picture for good; only show with
                    // a nonzero menuState sets it again, to GameScreen3.iconImage.
                    image = null;
                    LevelSelectScreen.menuState = numberTable[0];
                    Game.hud.reset();
                }
            } else if (timer == numberTable[4]) {
                AccountScreen.getInstance().loadData();
                LevelSelectScreen2.getInstance().load();
                // When AccountScreen.unlocked is false, it is set, the record store named by
                // recordName is deleted, and startLevel runs with the first option.
                if (!AccountScreen.unlocked) {
                    AccountScreen.unlocked = numberTable[1] != 0;
                    ItemStore.deleteRecordStore(recordName);
                    SplashScreen2.startLevel(numberTable[0]);
                } else {
                    AccountScreen.getInstance().loadAssets();
                    // The assets always load, but the account screen is not shown while
                    // LevelSelectScreen3 is the current screen.
                    if (LevelSelectScreen3.getInstance() != Game.currentScreen) {
                        AccountScreen.getInstance().show();
                    }
                    image = null;
                }
            }
        } else if (LevelSelectScreen.menuState != 0 && timer == 0) {
            GameWorldScreen.getInstance().show();
            image = null;
            LevelSelectScreen.menuState = numberTable[0];
            Game.hud.reset();
        }
        // Incremented after the checks, so each branch sees the value from before this call.
        timer += numberTable[1];
    }

    @Override
    public final void onCommand(int action, int subAction) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        switch (action) {
            // Actions 50 and 51 pass the two table options to startLevel; any other action is
            // ignored.
            case 50: {
                SplashScreen2.startLevel(numberTable[0]);
                break;
            }
            case 51: {
                SplashScreen2.startLevel(numberTable[1]);
            }
        }
    }

    @Override
    public final void show() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Clearing ready and restarting timer replays the onHide sequence from the start each time
        // the screen is shown.
        LevelSelectScreen.ready = numberTable[0] != 0;
        timer = numberTable[0];
        if (LevelSelectScreen.menuState != 0) {
            image = GameScreen3.iconImage;
        }
        super.show();
    }

    @Override
    public final void paint(Graphics g) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        ListPanel.fillRectColor(numberTable[0], numberTable[0], Game.screenWidth, Game.canvas.getHeight(), numberTable[0], g);
        // The image is drawn only after timer passes a table value, and never once it has been
        // cleared.
        if (timer > numberTable[1] && image != null) {
            g.drawImage(image, Game.screenWidth >> numberTable[1], Game.screenHeight >> numberTable[1], numberTable[6]);
        }
        Game.paintOverlays(g);
    }

    // Decodes an encoded string; the last two bytes hold a checksum, "" on mismatch.
    private static String decodeString(byte[] blob) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        int len = blob.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[]{};
        int i = 0;
        while (i < len) {
            int n = blob[i] & 255;
            n ^= i * 13 & 255;
            n ^= key[(i * 7 + 3 & 15)] & 255;
            out[i] = (byte)((byte)(n - (key[(i & 15)] & 255)) & 255);
            ++i;
        }
        int cs = 0;
        int j = 0;
        while (j < len) {
            cs = cs * 31 + (out[j] & 255) & 65535;
            ++j;
        }
        // The checksum is read big-endian from the last two bytes.
        int expected = (blob[len] & 255) << 8 | blob[(len + 1)] & 255;
        if (cs != expected) return "";
        try {
            return new String(out, 0, len, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }

    // Packs every four chars of the source string into one int.
    private static void initNumbers() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        String src = numberSource;
        int count = src.length() / 4;
        numberTable = new int[count];
        int i = 0;
        while (i < count) {
            // Builds the same big-endian int as the other classes, one byte per OR step.
            SplashScreen2.numberTable[i] = src.charAt(i * 4) << 24;
            int[] table = SplashScreen2.numberTable;
            table[i] |= src.charAt(i * 4 + 1) << 16;
            table = SplashScreen2.numberTable;
            table[i] |= src.charAt(i * 4 + 2) << 8;
            table = SplashScreen2.numberTable;
            table[i] |= src.charAt(i * 4 + 3);
            ++i;
        }
    }

    private static void initStrings() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        byte[] bytes = new byte[]{};
        recordName = SplashScreen2.decodeString(bytes);
        bytes = new byte[]{};
        imagePath = SplashScreen2.decodeString(bytes);
        bytes = new byte[]{};
        numberSource = SplashScreen2.decodeString(bytes);
    }

    public static SplashScreen2 getInstance() {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        // Created on the first call and reused afterwards.
        if (instance != null) return instance;
        instance = new SplashScreen2();
        return instance;
    }

    private static void startLevel(int optionValue) {
        if (opaqueFlag != opaqueFlag) {
            int flag = opaqueFlag;
        }
        Game.dispatchEvents();
        // The option is written into a table-given slot of LevelSelectScreen2's values before
        // saveLevel is called.
        LevelSelectScreen2.getInstance().values[numberTable[5]] = optionValue;
        LevelSelectScreen2.getInstance().saveLevel(numberTable[0]);
        AccountScreen.getInstance().loadAssets();
        AccountScreen.getInstance().show();
        // Drops the splash image so later paints skip it.
        image = null;
    }
}

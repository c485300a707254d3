package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * On-screen virtual joystick. Whether it is used is decided once at
 * class-load time by comparing a system property with an expected value.
 *
 * <h3>How it works</h3>
 * <ol>
 *   <li>A pointer press inside the joystick area activates the joystick.</li>
 *   <li>The knob follows the drag, clamped to a circular base area.</li>
 *   <li>When the drag direction exceeds a dead-zone threshold, the
 *       corresponding directional key flags ({@code keyDown},
 *       {@code keyPressed}, {@code keyReleased}) in {@link GameCanvas} are set,
 *       which the game's input system picks up.</li>
 *   <li>On release, or when the pointer leaves the allowed area, the
 *       joystick deactivates and all direction keys are cleared.</li>
 * </ol>
 *
 * <h3>Drawing</h3>
 * <p>When base/knob images are available, they are drawn using
 * {@code Graphics.drawImage}. If image loading fails, the joystick falls
 * back to arcs: two base outlines, a filled knob circle and its outline.</p>
 *
 * <h3>Detection</h3>
 * <p>{@link #checkSupported()} is called once at class-load time. The
 * {@link #update()} method is a no-op when unsupported.</p>
 */
public final class Joystick { private static int sGuard;

    // ---- Detection ----

    /**
     * Whether the joystick is used. Determined at class-load time.
     */
    private static boolean supported;

    /**
     * True while the pointer is down (set by {@link #onPress}, cleared by
     * {@link #clearPressed()}).
     */
    private static volatile boolean pressed;

    /**
     * True when the joystick was cancelled during the current press; blocks
     * reactivation until the next {@link #onPress}.
     */
    private static boolean released;

    /** Pointer X of the last press (set by {@link #onPress}, consumed by {@link #update}). */
    private static volatile int pressX;

    /** Pointer Y of the last press (set by {@link #onPress}, consumed by {@link #update}). */
    private static volatile int pressY;

    /** Current pointer X (set by {@link #onPress} and {@link #setTouchPosition}). */
    private static volatile int touchX;

    /** Current pointer Y (set by {@link #onPress} and {@link #setTouchPosition}). */
    private static volatile int touchY;

    // ---- Internal state ----

    /** Whether the joystick is currently being used (active flag). */
    private static boolean active;

    /** Whether a drag beyond the dead zone was detected. */
    private static boolean wasDragged;

    /** Bit-mask of currently-held directions. */
    private static int directionBits;

    /** Center X of the joystick base on screen (press position). */
    private static int pressStartX;

    /** Center Y of the joystick base on screen (press position). */
    private static int startY;

    /** Current screen-space X of the knob (pressStartX + drag delta, clamped). */
    private static int knobX;

    /** Current screen-space Y of the knob. */
    private static int knobY;

    /** Whether loading the joystick images has been attempted. */
    private static boolean imagesLoaded;

    /** The base ring image, or null if unavailable. */
    private static Image baseImage;

    /** The knob/thumb image, or null if unavailable. */
    private static Image knobImage;

    /** System property key checked for support. */
    private static String propertyName;

    /** Property value expected for support. */
    private static String propertyValue;

    /** Resource path for the base ring image. */
    private static String baseImagePath;

    /** Resource path for the knob image. */
    private static String knobImagePath;

    // ---- Input handling ----

    /**
     * Stores the press position and marks the pointer as pressed.
     */
    public static void onPress(int x, int y) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        pressed = sConstants[1] !=0;
        released = sConstants[0] != 0;
        touchX = x;
        pressX = x;
        touchY = y;
        pressY = y;
    }

    /**
     * Updates current pointer coordinates.
     */
    public static void setTouchPosition(int x, int y) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        touchX = x;
        touchY = y;
    }

    /** Clears the pressed flag. */
    public static void clearPressed() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        pressed = sConstants[0] !=0;
    }

    // ---- Main update loop ----

    /**
     * <p>When {@link #pressed} is true and the joystick is not active,
     * checks {@link #isInsideArea(int,int)} and activates if the press position
     * falls within the joystick zone.</p>
     * <p>While active, updates the knob position and applies directions.
     * On release, a press without a drag sets the canvas's
     * {@code dirActive} and {@code dirHeld} flags.</p>
     */
    public static void update() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        if (!Joystick.supported) {
            return;
        }
        if (Joystick.active) {
            if (!pressed) {
                // Released — finalize drag direction
                int action = wasDragged ? sConstants[0] : sConstants[1];
                reset();
                Game.dirActive = (action & 0x1) != 0;
                Game.dirHeld = (action & 0x1) != 0;
            } else if (touchX > Game.screenWidth / sConstants[5] || touchY < Game.screenHeight / sConstants[8]) {
                // Pointer left the allowed area — cancel the joystick
                released = sConstants[1] !=0;
                reset();
            } else {
                updateKnob();
            }
        } else if (pressed && !released && isInsideArea(pressX, pressY)) {
            // Fresh press inside the joystick zone — activate
            active = sConstants[1] !=0;
            wasDragged = (sConstants[0] !=0);
            pressStartX = pressX;
            startY = pressY;
            updateKnob();
        }
    }

    /**
     * Updates the knob position based on current touch drag distance,
     * then calls {@link #computeDirection} to determine movement keys.
     * Clamps the knob to the circular base area.
     */
    private static void updateKnob() {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        Game.dirActive = (sConstants[0] != 0);
        int deltaX = touchX - pressStartX;
        int deltaY = touchY - startY;
        int kx = deltaX;
        int ky = deltaY;

        int maxRadius = getRadius();
        int distance;
        if ((distance = (int) Math.sqrt(kx * kx + ky * ky)) > maxRadius) {
            kx = kx * maxRadius / distance;
            ky = ky * maxRadius / distance;
        }

        knobX = pressStartX + kx;
        knobY = startY + ky;

        int direction = computeDirection(deltaX, deltaY, sConstants[9] * ScreenBase.cellSize);
        if (direction != 0) {
            wasDragged = (sConstants[1] != 0);
        }
        applyDirection(direction);
    }

    // ---- Drawing ----

    /**
     * Draws the joystick on the HUD. Only draws when supported and not blocked.
     * If base/knob images are available, draws them. Otherwise falls back
     * to arcs (two base outlines, a filled knob and its outline).
     * <p>When inactive, draws the joystick at a fixed resting position.</p>
     */
    public static void paint(Graphics g) {
        int __g = sGuard; if( __g != sGuard) __g = sGuard;
        if (!Joystick.supported || isBlocked()) {
            return;
        }
        loadImages();
        int baseRadius = getRadius();

        int baseX;
        int baseY;
        int knobDrawX;
        int knobDrawY;

        if (Joystick.active) {
            baseX = pressStartX;
            baseY = startY;
            knobDrawX = knobX;
            knobDrawY = knobY;
        } else {
            // Resting position
            int restRadius = baseImage != null ? baseImage.getWidth() / sConstants[5] : baseRadius;
            baseX = sConstants[10] * ScreenBase.cellSize + restRadius;
            baseY = getAreaHeight() - sConstants[7] * ScreenBase.cellSize - restRadius;
            knobDrawX = baseX;
            knobDrawY = baseY;
        }
        Game.resetClip(g);

        if (baseImage != null && knobImage != null) {
            g.drawImage(baseImage, baseX, baseY, sConstants[8]);
            g.drawImage(knobImage, knobDrawX, knobDrawY, sConstants[8]);
        } else {
            g.setColor(sConstants[11]);
            g.drawArc(baseX - baseRadius - sConstants[1], baseY - baseRadius - sConstants[1], baseRadius + sConstants[1] << sConstants[1],
                    baseRadius + sConstants[1] << sConstants[1], sConstants[0], sConstants[12]);
            g.setColor(sConstants[13]);
            g.drawArc(baseX - baseRadius, baseY - baseRadius, baseRadius << sConstants[1], baseRadius << sConstants[1], sConstants[0], sConstants[12]);

            int knobRadius = (baseRadius << sConstants[1]) / sConstants[4];
            g.setColor(sConstants[14]);
            g.fillArc(knobDrawX - knobRadius, knobDrawY - knobRadius, knobRadius << sConstants[1],
                    knobRadius << sConstants[1], sConstants[0], sConstants[12]);
            g.setColor(sConstants[11]);
            g.drawArc(knobDrawX - knobRadius, knobDrawY - knobRadius, knobRadius << sConstants[1],
                    knobRadius << sConstants[1], sConstants[0], sConstants[12]);
        }
    }    private static int[] sConstants;
    static boolean isInsideArea(int x, int y) {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    int endX = (Game.screenWidth << sConstants[1]) / sConstants[4];
    int endY = getAreaHeight();
    int startY = Game.screenHeight / sConstants[5];
    if (x >= 0 && x < endX && y > startY && y < endY) {
        return sConstants[1] != 0;
    }
    return sConstants[0] != 0;
}
    static int computeDirection(int deltaX, int deltaY, int threshold) {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    int ax = deltaX < 0 ? -deltaX : deltaX;
    int ay = deltaY < 0 ? -deltaY : deltaY;
    if (ax < threshold && ay < threshold) {
        return sConstants[0];
    }
    int direction = sConstants[0];
    if (ax * sConstants[4] > ay << sConstants[1]) {
        direction |= deltaX < 0 ? sConstants[6] : sConstants[7];
    }
    if (ay * sConstants[4] > ax << sConstants[1]) {
        direction |= deltaY < 0 ? sConstants[1] : sConstants[5];
    }
    return direction;
}    static {
        initStrings();
        initConstants();
        supported = checkSupported();
    }

    private static void initStrings() {
        int __g = sGuard;
        if (__g != sGuard)
            __g = sGuard;
        propertyValue = decodeString(new byte[] {});
        propertyName = decodeString(new byte[] {});
        baseImagePath = decodeString(new byte[] {});
        knobImagePath = decodeString(new byte[] {});
        encodedConstants = decodeString(new byte[] {});
    }
    private static String encodedConstants;

    private static void initConstants() {
        int __g = sGuard;
        if (__g != sGuard)
            __g = sGuard;
        String __s = encodedConstants;
        int __n = __s.length() / 4;
        sConstants = new int[__n];
        for (int __i = 0; __i < __n; __i++)
            sConstants[__i] = (__s.charAt(__i * 4) << 24) | (__s.charAt(__i * 4 + 1) << 16)
                    | (__s.charAt(__i * 4 + 2) << 8) | __s.charAt(__i * 4 + 3);
    }

    private static String decodeString(byte[] data) {
        int __g = sGuard;
        if (__g != sGuard)
            __g = sGuard;
        int len = data.length - 2;
        byte[] out = new byte[len];
        byte[] key = new byte[] {};
        for (int i = 0; i < len; i++) {
            out[i] = (byte) ((((data[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (key[(i * 7 + 3) & 0xF] & 0xFF))
                    - (key[i & 0xF] & 0xFF)) & 0xFF);
        }
        int hash = 0;
        for (int i = 0; i < len; i++) {
            hash = (hash * 31 + (out[i] & 0xFF)) & 0xFFFF;
        }
        if (hash != (((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF)))
            return "";
        try {
            return new String(out, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }    static boolean checkSupported() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    try {
        return propertyValue.equals(System.getProperty(propertyName));
    } catch (Throwable e) {
        return sConstants[0] != 0;
    }
}    static int getRadius() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    if (baseImage != null) {
        return sConstants[2];
    }
    return sConstants[3] * ScreenBase.cellSize;
}    static void applyDirection(int direction) {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    setKeyState(sConstants[1], sConstants[5], direction);
    setKeyState(sConstants[5], sConstants[7], direction);
    setKeyState(sConstants[6], sConstants[6], direction);
    setKeyState(sConstants[7], sConstants[9], direction);
    directionBits = direction;
}    static void reset() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    active = (sConstants[0] != 0);
    applyDirection(sConstants[0]);
}    static int getAreaHeight() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    if (Game.panels[sConstants[0]] != null) {
        return Game.panels[sConstants[0]].bottomY;
    }
    return Game.screenHeight;
}    static void loadImages() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    if (!imagesLoaded) {
        imagesLoaded = sConstants[1] != 0;
        try {
            baseImage = Image.createImage(baseImagePath);
            knobImage = Image.createImage(knobImagePath);
        } catch (Throwable e) {
            baseImage = null;
            knobImage = null;
        }
    }
}    static boolean isBlocked() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    if (Game.currentScreen instanceof GameWorldScreen && Game.activeDialog == null && Game.currentList == null
            && Game.popup == null && !MainScreen.active2) {
        return sConstants[0] != 0;
    }
    return sConstants[1] != 0;
}    private static void setKeyState(int mask, int keyIndex, int direction) {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    int oldBit = (directionBits & mask) != 0 ? sConstants[1] : sConstants[0];
    int newBit = (direction & mask) != 0 ? sConstants[1] : sConstants[0];

    if (newBit != 0) {
        Game.keyStates[keyIndex] = sConstants[1] !=0;
        if (oldBit == 0) {
            Game.keysPressed[keyIndex] = sConstants[1] !=0;
        }
    } else if (oldBit != 0) {
        Game.keyStates[keyIndex] = sConstants[0] != 0;
        Game.keysReleased[keyIndex] = sConstants[1] != 0;
    }
}    public static void releaseIfBlocked() {
    int __g = sGuard; if( __g != sGuard) __g = sGuard;
    if (active && isBlocked()) {
        released = sConstants[1] !=0;
        reset();
    }
}}

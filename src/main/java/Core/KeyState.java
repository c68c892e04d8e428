package Core;

import javax.microedition.lcdui.Canvas;

/**
 * The keys held, by internal code: 0-9 digits, 12 up, 13 down, 14 left, 15 right, 17 back/clear, 18 fire/OK,
 * 19 left soft key, 20 right soft key. Typed characters keep their own code (32 and over). The keypad's 5 also
 * holds fire, as on MIDP phones.
 */
public final class KeyState {

    /**
     * Indexed by internal codes 0..20; typed characters above 20 are not tracked.
     */
    private static final int[] holdTicks = new int[21];

    /** The internal code of a MIDP key code, or -1. */
    static int toCode(int keyCode, int gameAction) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // KEY_NUM0..KEY_NUM9 are consecutive, so the digit is the offset from KEY_NUM0.
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            // Raw codes are checked before game actions, so a soft key that a phone also maps to a
            // game action still counts as a soft key.
            case -6:
                return 19;
            case -7:
                return 20;
            case -8:
            case 8:
                return 17;
        }
        switch (gameAction) {
            case Canvas.UP:
                return 12;
            case Canvas.DOWN:
                return 13;
            case Canvas.LEFT:
                return 14;
            case Canvas.RIGHT:
                return 15;
            case Canvas.FIRE:
                return 18;
        }
        // Any other code below 32 has no meaning here.
        return keyCode >= 32 ? keyCode : -1;
    }

    public static boolean isPressed(short code) {
        // code must be under 21, since there is no bounds check.
        return holdTicks[code] > 0;
    }

    /** How many frames the key has been held. */
    public static int getHoldTicks(short code) {
        // press sets 1 and each frame's tick adds 1 before update. A key pressed since the last
        // frame reads 1 in update, and reads 0 in handleKey.
        return holdTicks[code] > 0 ? holdTicks[code] - 1 : 0;
    }

    static void press(int code) {
        // keyPressed already filters out -1, so only the upper bound is checked.
        if (code < holdTicks.length) {
            holdTicks[code] = 1;
        }
        if (code == 5) {
            holdTicks[18] = 1;
        }
    }

    static void release(int code) {
        if (code >= 0 && code < holdTicks.length) {
            holdTicks[code] = 0;
        }
        if (code == 5) {
            holdTicks[18] = 0;
        }
    }

    static void tick() {
        for (int i = 0; i < holdTicks.length; i++) {
            if (holdTicks[i] > 0) {
                holdTicks[i]++;
            }
        }
    }

    static void clear() {
        for (int i = 0; i < holdTicks.length; i++) {
            holdTicks[i] = 0;
        }
    }
}

package Core;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator (headless, in the test JVM, once per JVM) and stops its game loop, so that
 * a test steps the frames itself and sends keys and taps as the phone does.
 */
public final class Harness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    public static Display start() throws Exception {
        // This runs once per JVM. Later calls only stop the loop again.
        if (Display.instance == null) {
            // The screen is 240 x 320, and the tests' tap coordinates rest on that size.
            Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "Core.GMain"});
            // Waits up to 200 x 50 ms = 10 s for the game loop to start running.
            for (int i = 0; i < 200 && (Display.instance == null || !Display.instance.running); i++) {
                Thread.sleep(50);
            }
        }
        // With the loop stopped, frames() steps the game alone. The pause gives the loop's last
        // frame time to end.
        Display.instance.running = false;
        Thread.sleep(200);
        return Display.instance;
    }

    public static void frames(int count) {
        for (int i = 0; i < count; i++) {
            Display.instance.step();
        }
    }

    /** Presses and releases a key, by its MIDP key code. */
    public static void key(int keyCode) {
        Display.instance.keyPressed(keyCode);
        // The key is pressed and released at once. Holding a key takes keyPressed alone.
        Display.instance.keyReleased(keyCode);
    }

    public static void tap(int x, int y) {
        Display.instance.pointerPressed(x, y);
        Display.instance.pointerReleased(x, y);
    }

    /** A field of an object (or of a class, for a static one), read for a test. */
    public static Object field(Object owner, String name) throws Exception {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A static field is read with a null owner.
        return field.get(owner instanceof Class ? null : owner);
    }

    /** Shows screen id as the game does, and returns it. */
    public static BaseScreen show(int id) {
        BaseScreen.changeScreen((short) id);
        return Display.instance.screen;
    }
}

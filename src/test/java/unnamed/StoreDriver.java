package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import Core.Display;
import Core.Harness;

/** For the store tests: waits for the server's answers while the frames run, and reads the store's private state. */
final class StoreDriver {

    /** Steps frames until the condition holds (the server answers on threads of their own). */
    static void until(BooleanSupplier done) throws Exception {
        // At most 300 rounds of one frame and a 15 ms sleep, about 4.5 s plus frame time; the
        // final assert fails if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Harness.frames(1);
            Thread.sleep(15);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Shows the store afresh, as "Game khác" does, once its first page and the icons are in. */
    static StoreScreen open() throws Exception {
        if (Display.instance.screen instanceof StoreScreen) { // its answers still on their way come in first
            StoreScreen left = (StoreScreen) Display.instance.screen;
            until(() -> idle(left.listLoaders) && idle(left.detailLoaders));
        }
        // show(9) builds a new store. It is ready once the first page is listed, list loader 0 has
        // stopped and no detail loader is busy.
        StoreScreen store = (StoreScreen) Harness.show(9);
        until(() -> StoreScreen.getMainItems(store).size() > 0 && !store.listLoaders[0].running
                && idle(store.detailLoaders));
        Harness.frames(12);
        return store;
    }

    /**
     * A loader counts as busy while running, or while its slot 0 still holds a URL; an empty
     * string marks an empty slot.
     */
    private static boolean idle(ScoreUploader[] loaders) {
        for (int i = 0; i < loaders.length; i++) {
            if (loaders[i].running || ScoreUploader.getUrls(loaders[i])[0].length() > 0) {
                return false;
            }
        }
        return true;
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at fields inherited from a
        // superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The text of the message box while it shows, or null. */
    static String message(StoreScreen store) throws Exception {
        // A timer of 0 means the box is hidden. Any other value, including the -1 of a box kept
        // until OK, means it shows.
        return store.messageBox.timer != 0 ? (String) get(store.messageBox, "text") : null;
    }

    static StoreItem item(StoreScreen store, int index) {
        return (StoreItem) StoreScreen.getMainItems(store).elementAt(index);
    }
}

/*
 * When run, cancels each list loader of the store screen, then each detail loader, reading both
 * arrays from the screen at that time.
 */
package unnamed;

final class LoadThread extends Thread {

    private final StoreScreen screen;

    LoadThread(StoreScreen screen) {
        this.screen = screen;
    }

    /** The store is left: its loaders stop. */
    public final void run() {
        for (int i = 0; i < screen.listLoaders.length; i++) {
            screen.listLoaders[i].cancel();
        }
        for (int i = 0; i < screen.detailLoaders.length; i++) {
            screen.detailLoaders[i].cancel();
        }
    }
}

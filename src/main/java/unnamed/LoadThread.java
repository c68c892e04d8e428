package unnamed;

final class LoadThread extends Thread {

    private final StoreScreen screen;

    LoadThread(StoreScreen screen) {
        this.screen = screen;
    }

    public final void run() {
    }
}

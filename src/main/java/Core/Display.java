package Core;

import javax.microedition.lcdui.Graphics;

import teldetec.microedition.lcdui.antijoy;
import unnamed.GameScene;
import unnamed.HelpScreen;
import unnamed.HighScoreScreen;
import unnamed.LevelSelectScreen;
import unnamed.MainMenu;
import unnamed.SplashScreen;
import unnamed.StoreScreen;

/**
 * The engine's canvas: runs the game loop, switches the screens by id, hands keys and taps to the current
 * screen and holds what the screens share (fonts, saved data, screen size).
 */
public final class Display extends antijoy implements Runnable {

    public static Display instance;
    public static int width;
    public static int height;
    // Sound effects are left out on platforms 21, 48 and 51
    public static int platformId = 0;
    public static boolean hasPointer;

    public BaseScreen screen;
    public BaseScreen menuScreen;
    public BaseScreen gameScreen;
    public TextFont font;
    public TextFont boldFont;
    public SaveData saveData;
    public String version = "1.0";
    public boolean running;
    private int pointerX;
    private int pointerY;
    private long pointerTime;
    private boolean dragged;

    Display() {
        super(false);
        setFullScreenMode(true);
        instance = this;
        width = getWidth();
        height = getHeight();
        hasPointer = hasPointerEvents();
    }

    void start() {
        menuScreen = new MainMenu();
        gameScreen = new GameScene();
        show((short) 0);
        running = true;
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            long started = System.currentTimeMillis();
            step();
            long rest = 50 - (System.currentTimeMillis() - started);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: the current screen updates and paints. */
    public synchronized void step() {
        KeyState.tick();
        screen.update();
        Graphics g = getGraphics();
        BaseScreen.resetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        screen.paint(g);
        flushGraphics();
    }

    synchronized void show(short id) {
        while (screen != null) {
            screen.unload();
            screen = screen.below;
        }
        BaseScreen next;
        switch (id) {
            case 0:
                next = new SplashScreen();
                break;
            case 1:
                next = menuScreen;
                break;
            case 2:
                next = new LevelSelectScreen();
                break;
            case 8:
                next = new HighScoreScreen();
                break;
            case 9:
                next = new StoreScreen();
                break;
            case 10:
                next = new HelpScreen();
                break;
            default: // 14, the game
                next = gameScreen;
                break;
        }
        next.screenId = id;
        open(next);
    }

    /** Shows a screen over the current one; its close() returns to the one beneath. */
    public synchronized void open(BaseScreen next) {
        next.below = screen;
        screen = next;
        next.layoutBounds(width, height, 0);
        next.load();
        SoftKeyPainter.clearAreas();
        next.updateSoftKeys();
    }

    synchronized void close(BaseScreen closed) {
        closed.unload();
        screen = closed.below;
        closed.below = null;
        SoftKeyPainter.clearAreas();
        screen.updateSoftKeys();
    }

    public void resetKeys() {
        KeyState.clear();
    }

    public synchronized void keyPressed(int keyCode) {
        int code = KeyState.toCode(keyCode, getGameAction(keyCode));
        if (code >= 0) {
            KeyState.press(code);
            screen.handleKey(code);
        }
    }

    public synchronized void keyReleased(int keyCode) {
        KeyState.release(KeyState.toCode(keyCode, getGameAction(keyCode)));
    }

    public synchronized void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        pointerTime = System.currentTimeMillis();
        dragged = false;
        SoftKeyPainter.pressedId = SoftKeyPainter.areaAt(x, y);
        SoftKeyPainter.pressed = SoftKeyPainter.pressedId >= 0;
        screen.onPointerPressed(SoftKeyPainter.pressedId, x, y);
    }

    public synchronized void pointerDragged(int x, int y) {
        if (Math.abs(x - pointerX) > 5 || Math.abs(y - pointerY) > 5) {
            dragged = true;
        }
        if (dragged) {
            screen.onPointerDragged(x, y);
        }
    }

    public synchronized void pointerReleased(int x, int y) {
        int id = SoftKeyPainter.pressedId;
        BaseScreen pressedScreen = screen;
        screen.onPointerReleased(x, y);
        screen.updateListDrag(id, pointerX, pointerY, x, y, (int) (System.currentTimeMillis() - pointerTime));
        if (!dragged && screen == pressedScreen) {
            screen.handlePointer(id, x, y);
        }
        SoftKeyPainter.pressed = false;
    }

    protected synchronized void sizeChanged(int w, int h) {
        width = w;
        height = h;
        if (screen != null) {
            screen.layoutBounds(w, h, 0);
            screen.layout();
        }
    }
}

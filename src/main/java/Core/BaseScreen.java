package Core;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. The engine calls the hooks below; each screen overrides the ones it needs.
 */
public abstract class BaseScreen {

    public short screenId;
    public int panelX;
    public int panelY;
    public int panelWidth = Display.width;
    public int panelHeight = Display.height;
    protected SoundPlayer sound = SoundPlayer.instance;
    /**
     * The screen this one was opened over, or null for the bottom screen. Display.open sets it;
     * close and show walk it back down.
     */
    BaseScreen below;

    public void load() {
    }

    public void unload() {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    /** A key, as an internal code (see KeyState). */
    public void handleKey(int key) {
    }

    /** A tap: the id of the touch area hit, or -1. */
    public void handlePointer(int id, int x, int y) {
    }

    /** Registers the touch areas; called after load. */
    public void updateSoftKeys() {
    }

    /** The screen size changed. */
    public void layout() {
    }

    public void onPointerPressed(int id, int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    /** A drag or fling, given on release. */
    public void updateListDrag(int id, int startX, int startY, int endX, int endY, int duration) {
    }

    /**
     * The panel always covers the whole screen from the origin; flag is not read here.
     */
    public final void layoutBounds(int w, int h, int flag) {
        panelX = 0;
        panelY = 0;
        panelWidth = w;
        panelHeight = h;
    }

    public static void changeScreen(short id) {
        Display.instance.show(id);
    }

    /** Returns from a screen opened over another to the one beneath, without reloading it. */
    public final void close() {
        Display.instance.close(this);
    }

    public static void drawText(Graphics g, String text, int x, int y, int align, int color) {
        drawString(g, Display.instance.font, text, x, y, align, color);
    }

    public static void drawBoldText(Graphics g, String text, int x, int y, int align, int color) {
        drawString(g, Display.instance.boldFont, text, x, y, align, color);
    }

    public static void drawShadowText(Graphics g, String text, int x, int y, int align, int color) {
        // The white copy one pixel down and right is drawn first, so the coloured text ends up on
        // top of its shadow.
        drawString(g, Display.instance.boldFont, text, x + 1, y + 1, align, 0xFFFFFF);
        drawString(g, Display.instance.boldFont, text, x, y, align, color);
    }

    private static void drawString(Graphics g, TextFont font, String text, int x, int y, int align, int color) {
        g.setFont(font.font);
        g.setColor(color);
        // align 0 is left, 1 is right and any other value centres on x. y is always the top of the
        // text.
        g.drawString(text, x, y, Graphics.TOP | (align == 0 ? Graphics.LEFT : (align == 1 ? Graphics.RIGHT : Graphics.HCENTER)));
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, Display.width, Display.height);
    }

    public final void drawFrame(Graphics g) {
        // The frame ignores whatever clip the screen left set.
        resetClip(g);
        g.setColor(0x3D3A58);
        // drawRect covers w + 1 pixels, hence the -3 and -5. On a 240 wide panel the rects span x
        // 1..238 and 2..237, two pixels inside each edge.
        g.drawRect(panelX + 1, panelY + 1, panelWidth - 3, panelHeight - 3);
        g.drawRect(panelX + 2, panelY + 2, panelWidth - 5, panelHeight - 5);
    }
}

/*
 * offset is the one scroll position, and every change passes through clamp, which keeps it between
 * 0 and contentHeight - viewHeight. Drags move it at once, while onRelease sets a fling speed that
 * update applies and decays on each call. update runs the command only after a move that reaches
 * the content's end, and never while loadingMore is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The store's scrolling view: content of contentHeight drawn from getScrollY(), moved by keys, drags and flings.
 * When the player scrolls it to its end, it runs its command (load the next page).
 */
final class ScrollList {

    int contentWidth;
    int contentHeight;
    int footerHeight = 30;
    /** How far the content is scrolled up. */
    int offset;
    boolean touching;
    boolean loadingMore;
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private final int step;
    private int speed;
    private int lastY;
    private boolean moved;
    private Core.Command command;

    /**
     * The second argument is ignored; each scrollUp or scrollDown call moves by five steps.
     */
    ScrollList(int width, int unused, int step) {
        this.contentWidth = width;
        this.step = step;
    }

    void setCommand(Core.Command command) {
        this.command = command;
    }

    void setBounds(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
    }

    void onPress(int x, int y) {
        touching = true;
        speed = 0;
        lastY = y;
    }

    void onDrag(int x, int y) {
        if (touching) {
            scroll(lastY - y);
            lastY = y;
        }
    }

    /** A quick stroke flings the content on. */
    void onRelease(int startX, int startY, int endX, int endY, int duration) {
        if (touching && duration > 0 && duration < 400 && Math.abs(endY - startY) > 20) {
            // Speed is pixels per update: a 100-pixel upward swipe in 200 ms gives 100 * 50 / 200
            // = 25, which moves the content up.
            speed = (startY - endY) * 50 / duration;
        }
        touching = false;
    }

    boolean isVisible(int y, int h) {
        return y + h >= viewY && y < viewY + viewHeight;
    }

    int toContentY(int y) {
        return y - getScrollY();
    }

    /** Where the top of the content is drawn. */
    int getScrollY() {
        return viewY - offset;
    }

    void setScrollY(int y) {
        offset = viewY - y;
        clamp();
    }

    int getViewTop() {
        return viewY;
    }

    void scrollTo(int x, int y) {
        speed = 0;
        offset = y;
        clamp();
    }

    /**
     * y and h are content coordinates; the view scrolls just far enough to bring that band's top
     * or bottom to the matching edge.
     */
    void ensureVisible(int y, int h) {
        if (y < offset) {
            scroll(y - offset);
        } else if (y + h > offset + viewHeight) {
            scroll(y + h - offset - viewHeight);
        }
    }

    void scrollDown() {
        scroll(step * 5);
    }

    void scrollUp() {
        scroll(-step * 5);
    }

    void update() {
        if (speed != 0 && !touching) {
            int before = offset;
            scroll(speed);
            // A blocked fling stops at once; otherwise speed drops to nine tenths, so 25 goes to
            // 22, then 19, then 17, and 1 becomes 0.
            speed = offset == before ? 0 : speed * 9 / 10;
        }
        clamp();
        if (moved && command != null && !loadingMore && offset + viewHeight >= contentHeight) {
            command.execute();
        }
        moved = false;
    }

    void applyClip(Graphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
    }

    void clipRect(Graphics g, int x, int y, int w, int h) {
        applyClip(g);
        g.clipRect(x, y, w, h);
    }

    void showLoadingMore() {
        if (!loadingMore) {
            loadingMore = true;
            // The footer adds scrollable height so the loading row can come into view.
            contentHeight += footerHeight;
        }
        clamp();
    }

    void hideLoadingMore() {
        if (loadingMore) {
            loadingMore = false;
            contentHeight = Math.max(0, contentHeight - footerHeight);
        }
    }

    void dispose() {
        command = null;
    }

    /** Scrolls by the player's move. */
    private void scroll(int by) {
        offset += by;
        moved = true;
        clamp();
    }

    private void clamp() {
        if (offset > contentHeight - viewHeight) {
            // Content shorter than the view gives a negative offset here, which the next check
            // raises to 0, so the top stays shown.
            offset = contentHeight - viewHeight;
        }
        if (offset < 0) {
            offset = 0;
        }
    }
}

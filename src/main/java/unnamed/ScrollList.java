package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScrollList {

    int contentWidth;
    int contentHeight;
    int footerHeight = 30;
    int offset;
    boolean touching;
    boolean loadingMore;

    ScrollList(int width, int unused, int step) {
    }

    void setCommand(Core.Command command) {
    }

    void setBounds(int x, int y, int w, int h) {
    }

    void onPress(int x, int y) {
    }

    void onDrag(int x, int y) {
    }

    void onRelease(int startX, int startY, int endX, int endY, int duration) {
    }

    boolean isVisible(int y, int h) {
        return true;
    }

    int toContentY(int y) {
        return y;
    }

    int getScrollY() {
        return 0;
    }

    void setScrollY(int y) {
    }

    int getViewTop() {
        return 0;
    }

    void scrollTo(int x, int y) {
    }

    void ensureVisible(int y, int h) {
    }

    void scrollDown() {
    }

    void scrollUp() {
    }

    void update() {
    }

    void applyClip(Graphics g) {
    }

    void clipRect(Graphics g, int x, int y, int w, int h) {
    }

    void showLoadingMore() {
    }

    void hideLoadingMore() {
    }

    void dispose() {
    }
}

package Core;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar {

    public void setLabels(String left, String middle, String right) {
    }

    public void setCommands(Command left, Command right) {
    }

    public void setLayout(int x, int y, int w, int height, byte style) {
    }

    public void show(int x, int y, boolean flag) {
    }

    public void hide() {
    }

    public boolean isVisible() {
        return false;
    }

    public boolean handlePointer(int x, int y) {
        return false;
    }

    public void onRelease() {
    }

    public void clear() {
    }

    public void paint(Graphics g) {
    }
}

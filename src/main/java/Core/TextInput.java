package Core;

import javax.microedition.lcdui.Graphics;

public final class TextInput {

    public boolean editing;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    private String text;

    public TextInput(String text, int maxLength, int mode) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBounds(int x, int y, int w, int h, int color) {
    }

    public void beginEdit() {
    }

    public void endEdit() {
    }

    public void handleKey(int key) {
    }

    public void onPointer(int x, int y) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }
}

package Core;

import javax.microedition.lcdui.Graphics;

/**
 * The on-screen keyboard of touch phones: rows of keys, '<' deleting, and a last row of three labelled keys
 * (left command, space, right command); style 3 is a number pad without them. A key is pressed by the pointer
 * and runs on release: a character goes to the current screen's handleKey as its code, '<' as back/clear (17).
 */
public final class SoftKeyBar {

    // \u0001 and \u0003 are the keys of the left and right commands
    private static final String[] LETTER_ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm<", "\u0001 \u0003"};
    private static final String[] DIGIT_ROWS = {"123", "456", "789", "0<"};
    private static final int LEFT = -2;
    private static final int RIGHT = -3;

    private final String[] labels = new String[3];
    private Command left;
    private Command right;
    private int height;
    private byte style;
    private int top;
    private boolean visible;
    private int pressed = -1;

    public void setLabels(String left, String middle, String right) {
        labels[0] = left;
        labels[1] = middle;
        labels[2] = right;
    }

    public void setCommands(Command left, Command right) {
        this.left = left;
        this.right = right;
    }

    /** The keyboard spans the screen's width (x, y and w are -1 at every caller). */
    public void setLayout(int x, int y, int w, int height, byte style) {
        this.height = height;
        this.style = style;
    }

    /** Shows the keyboard, on touch phones only, above the bottom of the screen by -y - 1 pixels. */
    public void show(int x, int y, boolean flag) {
        visible = Display.hasPointer;
        top = Display.height + y + 1 - height;
    }

    public void hide() {
        visible = false;
        pressed = -1;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Presses the key under the pointer; true when the pointer is on the keyboard. */
    public boolean handlePointer(int x, int y) {
        boolean on = visible && y >= top && y < top + height;
        pressed = on ? keyAt(x, y) : -1;
        return on;
    }

    public void onRelease() {
        int key = pressed;
        pressed = -1;
        if (key == LEFT && left != null) {
            left.execute();
        } else if (key == RIGHT && right != null) {
            right.execute();
        } else if (key >= 0) {
            Display.instance.screen.handleKey(key);
        }
    }

    /** Done with: the keyboard goes. */
    public void clear() {
        hide();
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        g.setColor(0x2E2E3A);
        g.fillRect(0, top, Display.width, height);
        String[] rows = rows();
        int rowHeight = height / rows.length;
        for (int row = 0; row < rows.length; row++) {
            for (int i = 0; i < rows[row].length(); i++) {
                int[] key = keyBounds(rows, row, i);
                char c = rows[row].charAt(i);
                g.setColor(code(c) == pressed ? 0xB4F925 : 0xDDDDDD);
                g.fillRoundRect(key[0] + 1, top + row * rowHeight + 1, key[1] - 2, rowHeight - 2, 6, 6);
                String label = c < 32 ? labels[c - 1] : (c == ' ' ? labels[1] : String.valueOf(c));
                BaseScreen.drawText(g, label, key[0] + (key[1] >> 1), top + row * rowHeight
                        + (rowHeight - Display.instance.font.height >> 1), 2, 0x222222);
            }
        }
    }

    private String[] rows() {
        return style == 3 ? DIGIT_ROWS : LETTER_ROWS;
    }

    private static int code(char c) {
        return c == '<' ? 17 : (c == 1 ? LEFT : (c == 3 ? RIGHT : c));
    }

    /** The x and width of a key: a row shares the width as the top row does; the labelled row is 1/4, 1/2, 1/4. */
    private static int[] keyBounds(String[] rows, int row, int i) {
        if (rows[row].charAt(0) == 1) {
            int quarter = Display.width >> 2;
            return new int[]{i == 0 ? 0 : (i == 1 ? quarter : 3 * quarter), i == 1 ? 2 * quarter : quarter};
        }
        int keyWidth = Display.width / rows[0].length();
        return new int[]{(Display.width - rows[row].length() * keyWidth >> 1) + i * keyWidth, keyWidth};
    }

    private int keyAt(int x, int y) {
        String[] rows = rows();
        int row = Math.min((y - top) / (height / rows.length), rows.length - 1);
        for (int i = 0; i < rows[row].length(); i++) {
            int[] key = keyBounds(rows, row, i);
            if (x >= key[0] && x < key[0] + key[1]) {
                return code(rows[row].charAt(i));
            }
        }
        return -1;
    }
}

package Core;

import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field. Keypad keys enter text by multi-tap (pressing a key again soon takes its next letter),
 * or digits only in mode 1; typed characters (32 and over) go in as they are; back/clear or the right soft key
 * deletes the last one.
 */
public final class TextInput {

    /**
     * Indexed by keypad digit; each key's own digit is its last letter.
     */
    private static final String[] LETTERS = {" 0", ".,?!-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    /** Frames within which the same key takes the next letter. */
    private static final int TAP_FRAMES = 15;

    public boolean editing;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    private final StringBuffer text = new StringBuffer();
    private final int maxLength;
    private final int mode;
    private int color;
    /**
     * -1 means the next keypad press starts a new character.
     */
    private int lastKey = -1;
    private int letter;
    private int tapFrames;
    private int blink;

    public TextInput(String text, int maxLength, int mode) {
        this.text.append(text);
        this.maxLength = maxLength;
        this.mode = mode;
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String text) {
        this.text.setLength(0);
        this.text.append(text);
        // Without this, a quick tap would overwrite the last character of the new text.
        lastKey = -1;
    }

    public void setBounds(int x, int y, int w, int h, int color) {
        boxX = x;
        boxY = y;
        boxWidth = w;
        boxHeight = h;
        this.color = color;
    }

    public void beginEdit() {
        editing = true;
    }

    public void endEdit() {
        editing = false;
        lastKey = -1;
    }

    public void handleKey(int key) {
        if (key == 17 || key == 20) { // back/clear, or the right soft key ("Xóa" on keypad phones)
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
        } else if (key >= 0 && key <= 9 && mode == 0) {
            String letters = LETTERS[key];
            // Replaces the last character instead of adding one. Pressing 2 gives a, b, c, 2, then
            // a again.
            if (key == lastKey && tapFrames > 0) {
                letter = (letter + 1) % letters.length();
                text.setCharAt(text.length() - 1, letters.charAt(letter));
                tapFrames = TAP_FRAMES;
                return;
            }
            // When the text is full, add fails and the code falls through to end multi-tap, so
            // nothing is entered.
            if (add(letters.charAt(0))) {
                lastKey = key;
                letter = 0;
                tapFrames = TAP_FRAMES;
                return;
            }
        } else if (key >= 0 && key <= 9) {
            add((char) ('0' + key));
        } else if (key >= 32 && (mode == 0 || key >= '0' && key <= '9')) {
            add((char) key);
        }
        // Any other key, deletion included, ends multi-tap, so the same key next starts a new
        // letter.
        lastKey = -1;
    }

    private boolean add(char c) {
        if (text.length() >= maxLength) {
            return false;
        }
        text.append(c);
        return true;
    }

    /** A tap in the box begins editing. */
    public void onPointer(int x, int y) {
        if (x >= boxX && y >= boxY && x < boxX + boxWidth && y < boxY + boxHeight) {
            beginEdit();
        }
    }

    public void update() {
        blink++;
        // Needs one call per frame, both for the tap window to run out and for the cursor to
        // blink.
        if (tapFrames > 0 && --tapFrames == 0) {
            lastKey = -1;
        }
    }

    public void paint(Graphics g) {
        TextFont font = Display.instance.font;
        String shown = text.toString();
        // Leading characters are dropped so the end, where the cursor is, stays visible. The 8 is
        // 4 px of padding on each side.
        while (font.stringWidth(shown) > boxWidth - 8) {
            shown = shown.substring(1);
        }
        int textY = boxY + (boxHeight - font.height >> 1);
        g.setClip(boxX, boxY, boxWidth, boxHeight);
        BaseScreen.drawText(g, shown, boxX + 4, textY, 0, color);
        // The cursor shows 5 frames out of every 10, drawn in the text colour that drawText set.
        if (editing && blink % 10 < 5) {
            int cursorX = boxX + 4 + font.stringWidth(shown);
            g.drawLine(cursorX, textY, cursorX, textY + font.height - 1);
        }
        // Clears the box clip back to the full screen, not to any clip set before.
        BaseScreen.resetClip(g);
    }
}

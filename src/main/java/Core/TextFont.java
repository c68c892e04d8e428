package Core;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** A font of the game, with the text measuring the screens need. */
public final class TextFont {

    final Font font;
    public final int height;

    TextFont(int style) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL);
        height = font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /** How many leading characters of the text fit in the width. */
    public int fitLength(String text, int width) {
        int length = 0;
        // Measures growing prefixes and stops at the first that does not fit. A width of 0 or less
        // gives 0.
        while (length < text.length() && font.substringWidth(text, 0, length + 1) <= width) {
            length++;
        }
        return length;
    }

    /** The text, cut with "..." where it is wider than the width. */
    public String truncate(String text, int width) {
        if (font.stringWidth(text) <= width) {
            return text;
        }
        // When the width is narrower than "...", nothing of the text fits and the result is just
        // "...", which may be wider than the width.
        return text.substring(0, fitLength(text, width - font.stringWidth("..."))) + "...";
    }

    /** The text broken into lines no wider than the width, at spaces and at '\n'. */
    public String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        // <= runs once more at the end of the text, so a trailing space or '\n' gives an empty
        // last word. Empty text gives no lines.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            // A word wider than the width is not split; it gets a line of its own.
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            // Consecutive spaces give empty words, which add extra spaces.
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            // '\n' ends the line even when it is empty, so "\n\n" keeps a blank line.
            if (end < text.length() && text.charAt(end) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        // A trailing empty line is dropped.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

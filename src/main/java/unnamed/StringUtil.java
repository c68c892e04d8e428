/*
 * Splits text at each literal match of the separator and keeps empty pieces.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {

    /** The parts of the text between the separators. */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        // The tail is always added, so "a,,b" on "," gives a, "", b, and text without the
        // separator comes back alone.
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}

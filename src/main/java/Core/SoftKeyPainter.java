package Core;

import java.util.Vector;

/**
 * The touch areas of the current screen: each has an id that the screen's handlePointer receives when it is hit.
 */
public final class SoftKeyPainter {

    public static boolean pressed;
    /**
     * -1 when the press hit no area.
     */
    public static int pressedId = -1;
    /**
     * Each entry is {id, x, y, w, h}. Display clears them on every screen change.
     */
    private static final Vector areas = new Vector();

    public static void addArea(int id, int x, int y, int w, int h) {
        areas.addElement(new int[]{id, x, y, w, h});
    }

    public static void clearAreas() {
        areas.removeAllElements();
    }

    /** The id of the last area added that holds the point, or -1. */
    static int areaAt(int x, int y) {
        // Searched from the last, so an area added later wins where areas overlap.
        for (int i = areas.size() - 1; i >= 0; i--) {
            int[] area = (int[]) areas.elementAt(i);
            // Right and bottom edges are exclusive.
            if (x >= area[1] && y >= area[2] && x < area[1] + area[3] && y < area[2] + area[4]) {
                return area[0];
            }
        }
        return -1;
    }
}

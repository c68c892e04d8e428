package unnamed;

/** A tile of the map, placed by its top. */
public final class Block {

    int posX;
    int posY;

    public Block(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    /** Whether two rectangles (x, y, width, height) overlap. */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that only touch do not overlap: a rectangle ending at x2 does not meet one that
        // starts at x2.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}

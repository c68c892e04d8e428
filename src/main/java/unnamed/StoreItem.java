/*
 * Holds one store game's name, URLs, rating, download count, icon and text. Its private fields are
 * reached from other classes only through static accessors that take the item. The counters
 * scrollOffset and scrollPause only drop by one per stepScroll or tickScrollPause call, unless
 * they are set again.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** A game of the store's list, from the server. */
final class StoreItem {

    String name;
    String detailUrl;
    String downloadUrl;
    String highScoreUrl;
    String description;
    int rating;
    int downloadCount;
    Image icon;
    private String imageUrl;
    private String[] descriptionLines;
    private int nameWidth;
    private int scrollOffset;
    private int scrollPause;

    /**
     * owner is not kept.
     */
    StoreItem(StoreScreen owner) {
    }

    static String getImageUrl(StoreItem item) {
        return item.imageUrl;
    }

    static void setImageUrl(StoreItem item, String url) {
        item.imageUrl = url;
    }

    static String[] getDescriptionLines(StoreItem item) {
        return item.descriptionLines;
    }

    static void setDescriptionLines(StoreItem item, String[] lines) {
        item.descriptionLines = lines;
    }

    static int getNameWidth(StoreItem item) {
        return item.nameWidth;
    }

    static void setNameWidth(StoreItem item, int width) {
        item.nameWidth = width;
    }

    static int getScrollOffset(StoreItem item) {
        return item.scrollOffset;
    }

    static void setScrollOffset(StoreItem item, int offset) {
        item.scrollOffset = offset;
    }

    /**
     * Nothing here stops scrollOffset from going below zero; setScrollOffset is the only other
     * writer.
     */
    static void stepScroll(StoreItem item) {
        item.scrollOffset--;
    }

    static int getScrollPause(StoreItem item) {
        return item.scrollPause;
    }

    static void setScrollPause(StoreItem item, int pause) {
        item.scrollPause = pause;
    }

    /**
     * Like stepScroll, lowers the pause by one with no lower bound.
     */
    static void tickScrollPause(StoreItem item) {
        item.scrollPause--;
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/** The detail of a store item: its description, title lines and screenshots. */
final class DetailPanel {

    int itemIndex = -1;
    StoreItem item;
    String description;
    String categoryLabel;
    String titleLabel;
    Image[] screenshots;
    private String[] descriptionLines;
    private String[] titleLines;
    private String[] screenshotUrls;
    private int tabWidth;

    /** The item whose detail was last asked for. */
    StoreItem loadedItem;
    private final StoreScreen owner;

    DetailPanel(StoreScreen owner) {
        this.owner = owner;
    }

    /** Forgets the last detail, and the high scores and download SMS asked for with it, before item's detail loads. */
    void reset() {
        // Taken before anything is cleared, so loadedItem names the item whose detail is now
        // awaited.
        loadedItem = item;
        // A -1 in the first score marks the high scores and the download SMS as not loaded yet.
        owner.listLoaders[2].scores[0] = -1;
        owner.listLoaders[3].scores[0] = -1;
        description = "";
        // An empty array rather than null, so the lines can be walked before the detail arrives.
        descriptionLines = new String[0];
        // Unlike the description lines, the screenshots stay null until they are known.
        screenshotUrls = null;
        screenshots = null;
    }

    static String[] getDescriptionLines(DetailPanel panel) {
        return panel.descriptionLines;
    }

    static void setDescriptionLines(DetailPanel panel, String[] lines) {
        panel.descriptionLines = lines;
    }

    static String[] getTitleLines(DetailPanel panel) {
        return panel.titleLines;
    }

    static void setTitleLines(DetailPanel panel, String[] lines) {
        panel.titleLines = lines;
    }

    static String[] getScreenshotUrls(DetailPanel panel) {
        return panel.screenshotUrls;
    }

    static void setScreenshotUrls(DetailPanel panel, String[] urls) {
        panel.screenshotUrls = urls;
    }

    static int getTabWidth(DetailPanel panel) {
        return panel.tabWidth;
    }

    static void setTabWidth(DetailPanel panel, int width) {
        panel.tabWidth = width;
    }
}

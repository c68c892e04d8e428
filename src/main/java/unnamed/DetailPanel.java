package unnamed;

import javax.microedition.lcdui.Image;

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

    DetailPanel(StoreScreen owner) {
    }

    void reset() {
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

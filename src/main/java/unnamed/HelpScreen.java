/*
 * Shows a help and credits panel whose text scrolls slowly upward and loops. load fetches the
 * images and wraps each entry's body once into wrappedLines, so load must run before paint. paint
 * uses scrollY as the top of the whole text block, draws titles and wrapped lines inside a clipped
 * band, then moves scrollY up by 1.5 px unless paused. When the last line has left the top, the
 * block restarts from the bottom. Keys 17 and 20 or touch zone 2 go back to the settings menu, and
 * key 18 or pointer event -1 toggles the pause.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.Display;
import Core.SoftKeyPainter;

public final class HelpScreen extends BaseScreen {

    private Image presentImage = null;
    private Image backIcon = null;
    /**
     * Starting value near the panel bottom; load replaces it with the panel's vertical middle.
     */
    private float scrollY = panelY + panelHeight - 30;
    private boolean paused = false;
    /**
     * Row i holds the wrapped lines of helpText[i][1], built by wrapText and read by paint.
     */
    private String[][] wrappedLines = null;
    /**
     * Eased toward 0x96 (150) by update.
     */
    private int fadeAlpha = 0;
    private Image background;
    private Image helpImage;
    /**
     * Each row is {title, body}; paint draws the title once, then the body's wrapped lines; the
     * first body embeds the version when the screen is constructed.
     */
    private String[][] helpText = new String[][]{
        {
            "Trốn Thoát",
            new StringBuffer()
                    .append("Phiên bản ")
                    .append(Display.instance.version)
                    .toString()
        },
        {"Tổng đài CSKH", "1900000000"},
        {
            "Chuẩn bị chơi", "Trong tương lai, khoa học ngày càng phát triển. Con người bây giờ có thể bầu bạn với cả những chú robot đáng yêu. Bambo vốn là 1 chú robot ngoan ngoãn và biết nghe lời chủ nhân của mình, nhưng vì 1 lần vô ý chạm tay vào máy tính bị virut nên đã bị nhiễm virut và bị gia đình chủ vứt đi. Phép màu đã đến, Bambo đã lành lặn trở lại và không bị hư hỏng gì hết và cũng đã hết bị nhiễm virut. Nhưng Bambo phát hiện nơi mình đang ở không còn là nhà nữa mà là Hành tinh chết, nơi mà người ta tiêu hủy những rác thải công nghiệp và máy móc. Người chơi sẽ vào vai Bambo và thực hiện chuyến hành trình thoát hành tinh chết này."
        },
        {
            "Cách chơi", "Nhân vật chính sẽ tự động chạy. Quãng đường robot chạy là đi thẳng lên cao và robot có thể di chuyển qua 2 quãng đường TRÁI -PHẢI. Với điện thoại bàn phím người chơi sử dụng phím trái/phải, hay phím 5 hoặc ok để di chuyển từ làn đường này sang làn đường kia. Với điện thoại cảm ứng, người chơi chạm trực tiếp lên màn hình để nhân vật di chuyển từ làn đường này sang làn đường kia. Mỗi lần di chuyển thì nhân vật robot sẽ ở tư thế tấn công, nếu có kẻ địch hay chướng ngại vật bay ngang qua và đụng trúng robot thì chướng ngại vật (quái vật) đó bị tiêu diệt. Cứ hể tiêu diệt được 3 chướng ngại vật (kẻ địch) liên tiếp nhau thì người chơi sẽ được sử dụng tuyệt chiêu tương ứng với đòn tấn công của chướng ngại vật(kẻ địch)."
        },
        {"Lập trình", "Trần Văn An"},
        {"Đồ họa", "Lê Thị Bình"},
        {"Bản quyền", "Sample Games"},
        {
            "Giới thiệu chung", "Được thành lập từ năm 2010 từ một bộ phận của Tập đoàn Ví Dụ, Sample Games ra đời với mục tiêu cung cấp những sản phẩm game và ứng dụng trên điện thoại di động, game trên nền Flash, wap phục vụ nhu cầu giải trí của người Việt. Với đội ngũ không ngừng phát triển về chất lượng cũng như số lượng, Sample Games chọn cho mình hướng đi riêng trước việc ngày càng nhiều đơn vị nhảy vào thị trường game, đó là xây dựng game gắn với truyền thống văn hóa, lịch sử, xã hội của người Việt. Cho đến nay, Sample Games đã vươn lên thành một trong những nhà cung cấp game và ứng dụng hàng đầu cho các Công ty viễn thông tại Việt Nam như Telco Alpha, Telco Beta...."
        }
    };

    public final void load() {
        // Starting mid-panel puts text on screen at once instead of waiting for it to climb in
        // from the bottom.
        scrollY = panelY + (panelHeight >> 1);
        try {
            presentImage = Image.createImage("/menu/Present.png");
            backIcon = Image.createImage("/main_splash/iconback.png");
            background = Image.createImage("/main_splash/background.png");
            helpImage = Image.createImage("/help/khunghelp.png");
        } catch (IOException e) {

        }
        // Wrapping once here keeps paint from re-wrapping every frame.
        wrapText();
    }

    public final void wrapText() {
        wrappedLines = new String[helpText.length][];
        for (int i = 0; i < wrappedLines.length; i++) {
            // Bodies wrap to panelWidth - 80, leaving 80 px of horizontal slack inside the panel.
            wrappedLines[i] = Display.instance.font.wrapText(helpText[i][1], panelWidth - 80);
        }
    }

    public final void unload() {
        presentImage = null;
        backIcon = null;
        // Only the rows are dropped; load rebuilds the whole array, so unload followed by load is
        // the order that makes paint usable again.
        for (int i = 0; i < wrappedLines.length; i++) {
            wrappedLines[i] = null;
        }
        background = null;
        helpImage = null;
    }

    public final void updateSoftKeys() {
        // Registers a 50x50 touch zone with id 2 in the bottom-right corner, where paint draws
        // backIcon; handlePointer maps zone 2 to the back action.
        SoftKeyPainter.addArea(2, Display.width - 50, Display.height - 50, 50, 50);
    }

    public final void handleKey(int key) {
        switch (key) {
            case 17:
            case 20:
                // The cast below expects changeScreen to have already made the MainMenu current.
                changeScreen((short) 1);
                ((MainMenu) Display.instance.screen).loadSettingsMenu();
                MainMenu.screenState = 3;
                break;
            case 18:
                paused = !paused;
                break;
        }
    }

    public final void handlePointer(int eventType, int x, int y) {
        // A pointer event of -1 behaves like key 18 and flips the pause.
        if (eventType == -1) {
            paused = !paused;
        } else if (eventType == 2) {
            // Zone 2 is the back button registered in updateSoftKeys
            handleKey(17);
        }
    }

    public final void update() {
        if (fadeAlpha < 0x96) {
            // Adds a quarter of the remaining gap, rounded up by the +4 (shift binds after the
            // additions): 0 -> 38 -> 67 -> 88 ...; near the end a gap of 1 still steps by 1, and
            // no step exceeds the gap, so it stops exactly at 150.
            fadeAlpha += 0x96 - fadeAlpha + 4 >> 2;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Display.width, Display.height);
        g.drawImage(background, Display.width / 2, Display.height / 2, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(helpImage, panelX + (panelWidth >> 1), panelY + 30, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(presentImage, Display.width / 2, panelY + presentImage.getHeight() / 2 + 10, Graphics.VCENTER | Graphics.HCENTER);
        // Screens 240 px tall or less get a clip ending 100 px above the panel bottom; taller
        // screens cut 190 px.
        if (Display.height <= 240) {
            g.setClip(panelX, panelY + 50, panelWidth + 25, panelHeight - 100);
        } else {
            g.setClip(panelX, panelY + 50, panelWidth + 25, panelHeight - 190);
        }
        // The walk uses a local copy, so scrollY changes only through the explicit update below;
        // after the loop the copy marks the bottom of the whole text block.
        float scroll = this.scrollY;
        for (int i = 0; i < helpText.length; i++) {
            // Text is drawn only between panelY + 20 and panelY + panelHeight - 40, on top of the
            // clip, so lines vanish before reaching the panel edges.
            if (scroll > panelY + 20 && scroll < panelY + panelHeight - 40) {
                drawShadowText(g, helpText[i][0], panelX + (panelWidth >> 1), (int) scroll, 2, 0x000000);
            }
            // Each title advances by the bold font height plus 10, each wrapped line by one font
            // height, and an extra font height separates entries.
            scroll += Display.instance.boldFont.height + 10;
            for (int j = 0; j < wrappedLines[i].length; j++) {
                if (scroll > panelY + 20 && scroll < panelY + panelHeight - 40) {
                    drawText(g, wrappedLines[i][j], panelX + (panelWidth >> 1), (int) scroll, 2, 0xFFFFFF);
                }
                scroll += Display.instance.font.height;
            }
            scroll += Display.instance.font.height;
        }
        if (!paused) {
            // Restart from the bottom once all text has scrolled past the top
            if (scroll < panelY + 20) {
                // The block's bottom is above panelY + 20, so every line has scrolled out.
                // Resetting to panelHeight - 20 places the top below the drawing band, which ends
                // at -40, so the text re-enters from below.
                scrollY = panelY + panelHeight - 20;
            } else {
                // A float is used so the 1.5 px step per paint accumulates without truncation.
                scrollY -= 1.5f;
            }
        }
        drawFrame(g);
        // Drawn at the same bottom-right corner as the 50x50 zone registered in updateSoftKeys.
        g.drawImage(backIcon, Display.width - 10, Display.height - 5, Graphics.RIGHT | Graphics.BOTTOM);
    }
}

/*
 * In-game menu with three image items: continue, sound toggle and quit. Up and down keys or taps
 * move the selection. Activating the selection resumes play and restarts music, flips the sound
 * enabled flag, or ends the GameSession and returns to the main menu. Music is stopped on load and
 * on every update, so it stays silent while the menu is shown.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.Display;

public final class MainMenuScreen extends BaseScreen {

    /**
     * Vertical offsets from menuTop for each item's image. paint also uses them to place the focus
     * marker at the selected item.
     */
    private static final int[] MENU_OFFSETS = {0, 30, 55, 80, 105};
    /**
     * Each key names an image under /menu/. The array length sets the item count, the tap-test
     * band and the selection bounds.
     */
    private String[] menuKeys = {"m_choitiep", "m_amthanh", "m_thoat"};
    private Image background = null;
    private Image onImage;
    private Image offImage;
    private Image focusImage;
    private Image[] menuImages = new Image[menuKeys.length];
    private int selected = 0;
    private int itemHeight = 25;
    private int menuTop = 0;
    private int blinkCounter;

    public final void load() {
        try {
            // Images load only while background or focusImage is null, so a repeat load after
            // unload fetches them again.
            if (background == null || focusImage == null) {


                background = Image.createImage("/bgingame.png");
                onImage = Image.createImage("/on.png");
                offImage = Image.createImage("/off.png");

                blinkCounter = 2;
                focusImage = Image.createImage("/focus_menu0.png");
                menuImages = new Image[menuKeys.length];
                for (int i = 0; i < menuKeys.length; i++) {
                    menuImages[i] = Image.createImage("/menu/" + menuKeys[i] + ".png");
                }
            }
            menuImages[0].getWidth();

            // Every load returns the selection to the first item.
            this.selected = 0;
            sound.stop();
            this.layout();
        } catch (IOException ex) {
        }
    }

    public final void unload() {
        this.background = null;
        this.onImage = null;
        this.focusImage = null;
        for (int i = 0; i < this.menuKeys.length; i++) {
            if (this.menuImages[i] != null) {
                this.menuImages[i] = null;
            }
        }
        this.menuImages = null;
        this.offImage = null;
    }

    // <editor-fold defaultstate="collapsed" desc=" handlePointer(type, x, y) ">
    public final void handlePointer(final int type, final int x, final int y) {
        // Xác định có trùng vào menu hay không.
        if (x < (Display.width - background.getWidth()) >> 1
                || x > (Display.width + background.getWidth()) >> 1
                || y < menuTop
                || y > menuTop + this.menuKeys.length * itemHeight) {
            // Taps outside the background image's horizontal span, or above or below the band of
            // items, are ignored.
            return;
        }

        // Xác định vị trí trùng.
        final int index = (y - menuTop) / itemHeight;

        // Nếu đang chọn chính, thì gọi bấm vào chính.
        if (index == this.selected) {
            // Row index example: with menuTop 124 and itemHeight 25, y 160 gives (36 / 25) = 1. A
            // tap on the row that is already selected activates it, while the first tap on another
            // row only selects it.
            this.handleKey(18);
            return;
        }

        // Nếu chọn vị trí khác, ghi nhớ vị trí chọn.
        if (index < this.menuKeys.length) {
            // A tap exactly on the band's bottom edge yields index 3, which this check rejects.
            this.selected = index;
        }
    }
    // </editor-fold>

    public final void layout() {
        // Centres the items using itemHeight - 1 per row: for a height of 320, 160 - (3 * 24) / 2
        // = 124.
        menuTop = (Display.height / 2) - ((menuKeys.length * (itemHeight - 1)) / 2);
    }

    public final void paint(Graphics g) {

        // The background is centred 10px below the screen's vertical middle.
        g.drawImage(background, Display.width >> 1, (Display.height + 20) >> 1, Graphics.HCENTER | Graphics.VCENTER);

        for (int i = 0; i < menuKeys.length; i++) {
            g.drawImage(menuImages[i], Display.width >> 1, menuTop + MENU_OFFSETS[i], Graphics.HCENTER | Graphics.TOP);
        }
        if (!sound.isEnabled()) {
            // The icon is placed from item 2's offset moved up 27px. With 24px item images this is
            // menuTop + 55 + 12 - 27 = menuTop + 40, which is inside the sound row at offset 30.
            g.drawImage(offImage, (Display.width >> 1) + 75, menuTop + MENU_OFFSETS[2] + menuImages[2].getHeight() / 2 - 30 + 3, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            g.drawImage(onImage, (Display.width >> 1) + 75, menuTop + MENU_OFFSETS[2] + menuImages[2].getHeight() / 2 - 30 + 3, Graphics.HCENTER | Graphics.VCENTER);
        }


        // The focus marker sits 80px left of centre, level with the top of the selected item.
        g.drawImage(focusImage, (Display.width >> 1) - 80, menuTop + MENU_OFFSETS[this.selected], Graphics.HCENTER | Graphics.TOP);

    }

    // <editor-fold defaultstate="collapsed" desc=" update ">
    public final void update() {
        sound.stop();

        if (--blinkCounter <= 0) {
            blinkCounter = 2;

        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" handleKey(keyCode) ">
    public final void handleKey(final int keyCode) {
        switch (keyCode) {
            case 12:
                // Up and down stop at the ends of the list without wrapping.
                if (this.selected > 0) {
                    this.selected--;
                }
                break;
            case 13:
                if (this.selected < this.menuKeys.length - 1) {
                    this.selected++;
                }
                break;
            case 17:
                // Key 17 always resumes, whatever item is selected.
                this.selected = 0;
                this.activateSelected();
                break;
            case 18:
                // Nếu đang chọn là gì thì kích hoạt vào đó.
                if (this.selected >= 0) {
                    this.activateSelected();
                    return;
                }
                break;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" activateSelected() ">
    private void activateSelected() {

        switch (this.selected) {
            case 0: // Chơi tiếp
                // Music is resumed here because both load and update stop it.
                close();
                // Chơi nhạc.
                sound.play();
                break;
            case 1: // Âm thanh
                // paint reads this flag to choose between the on and off icons.
                sound.setEnabled(!sound.isEnabled());
                break;
            case 3:
                close();
                sound.play();
                break;
            case 2: // Thoát

                // Quitting ends the session, switches to screen 1 and loads the main menu in state
                // 2.
                GameSession.end();
                BaseScreen.changeScreen((short) 1);
                ((MainMenu) Display.instance.menuScreen).loadMenu();
                MainMenu.screenState = 2;
                return;
        }
    }
    // </editor-fold>
}

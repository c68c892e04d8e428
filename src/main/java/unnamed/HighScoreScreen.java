/*
 * Screen that loads seven saved scores and shows the nonzero ones as numbered rows over a
 * background and frame. load reads the scores from SaveData and then calls layout, which limits
 * how many rows fit the panel. A tap on soft-key area 2 is turned into key 17, and keys 17 or 20
 * switch to screen 1 with the settings menu loaded.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.Display;
import Core.SaveData;
import Core.SoftKeyPainter;

public final class HighScoreScreen extends BaseScreen {

    private Image highScoreTitle = null;
    private Image backIcon = null;
    private int[] scores = new int[7];
    private int visibleRows = 7;
    private int slideOffset = 0;
    private Image background;
    private Image frameImage;

    public final void load() {
        try {
            frameImage = Image.createImage("/help/khunghelp.png");
            backIcon = Image.createImage("/main_splash/iconback.png");
            highScoreTitle = Image.createImage("/menu/HighScore.png");
            background = Image.createImage("/main_splash/background.png");
            SaveData saveData = Display.instance.saveData;
            // If the save store cannot be opened, every score stays zero and paint draws no rows.
            if (saveData.open(false)) {
                saveData.seek(1, (byte) 7);
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = saveData.readInt();
                    // A stored -1 becomes 0, so paint treats that slot as empty and skips it.
                    if (scores[i] == -1) {
                        scores[i] = 0;
                    }
                }
            }
            layout();
        } catch (IOException ex) {
        }
    }

    public final void unload() {
        highScoreTitle = null;
        // paint reads scores by index, so load must run again before this screen is painted after
        // unload.
        scores = null;
        backIcon = null;
        background = null;
        frameImage    = null;
    }

    public final void updateSoftKeys() {
        // Area id 2 is the bottom-right 50x50 corner under the back icon, the id that
        // handlePointer checks.
        SoftKeyPainter.addArea(2, Display.width - 50, Display.height - 50, 50, 50);
    }

    public final void handlePointer(final int id, final int x, final int y) {
        if (id == 2) {
            // A tap in that area is treated exactly like the back key.
            handleKey(17);
        }
    }

    public final void handleKey(final int keyCode) {

        switch (keyCode) {
            case 17:
            case 20:
                changeScreen((short) 1);
                ((MainMenu) Display.instance.menuScreen).loadSettingsMenu();
                MainMenu.screenState = 3;
                break;
        }
    }

    public final void layout() {
        // Rows are 30px apart after a 50px header: panelHeight 290 gives 8, clamped to 7;
        // panelHeight 170 gives 4. The clamp keeps the row index inside the seven-entry scores
        // array.
        visibleRows = (panelHeight - 50) / 30;
        if (visibleRows > 7) {
            visibleRows = 7;
        }
    }

    public final void update() {

        if (slideOffset < 160) {
            // Eases toward 160 by a quarter of the gap plus one: 0 becomes 41, then 71, and so on.
            // The +4 keeps each step at least 1, so a gap of 1 still reaches exactly 160.
            slideOffset += ((160 - slideOffset) + 4) >> 2;
        }
    }

    public final void paint(Graphics g) {

        g.setColor(0x000000);
        g.fillRect(0, 0, Display.width, Display.height);

       g.drawImage(background, Display.width / 2 , Display.height / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(frameImage, Display.width / 2, panelY + 30, Graphics.HCENTER | Graphics.TOP);

        g.drawImage(highScoreTitle, Display.width / 2, panelY + highScoreTitle.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(backIcon, Display.width - 10, Display.height - 5, Graphics.BOTTOM | Graphics.RIGHT);

        for (int i = 0; i < visibleRows; i++) {
            if (scores[i] > 0) {

                // Rank is index plus one. The score is right-aligned 40px inside the panel's right
                // edge, 2px lower than the rank.
                drawText(g, i + 1 + "", panelX + 40, panelY + 50 + i * 30, 0, 0);
                NumberRenderer.drawNumber(g, scores[i], panelX + panelWidth - 40, panelY + 52 + i * 30, (Graphics.RIGHT | Graphics.TOP), false);
            }
        }
    }
}

/*
 * Lays fifteen level cells out in a three-column grid under a title and keeps one selected cell,
 * moved by keys or taps. Fire starts the selected level on screen 14, or opens the activation
 * screen when that level is locked. load reads the images and the saved flags, and must run before
 * layout, which measures the title image. updateSoftKeys registers tap areas whose ids are the
 * cell indexes.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.BaseScreen;
import Core.Display;
import Core.SoftKeyPainter;

/** Screen 2: the levels, in rows of three. An open level starts the game, a locked one asks to activate it. */
public final class LevelSelectScreen extends BaseScreen {

    private Image titleImage;
    private Image levelImage;
    private Image background;
    private Image backIcon;
    private boolean[] open = new boolean[GameSession.levelCount];
    private int selected;
    private int cellWidth;
    private int cellHeight;
    private int gridTop;

    public final void load() {
        try {
            titleImage = Image.createImage("/chonman/textchonman.png");
            levelImage = Image.createImage("/chonman/man.png");
            background = Image.createImage("/main_splash/background.png");
            backIcon = Image.createImage("/main_splash/iconback.png");
        } catch (IOException ex) {
        }
        GameSession.load();
        for (int i = 0; i < open.length; i++) {
            // Level 1 is always open, and level i + 1 opens when flags[i] is set; completeLevel on
            // level n sets flags[n], so finishing level 1 opens level 2.
            open[i] = i == 0 || GameSession.flags[i] != 0;
        }
        // GameSession.level counts from 1, the cell index from 0.
        selected = GameSession.level - 1;
        layout();
    }

    public final void unload() {
        titleImage = null;
        levelImage = null;
        background = null;
        backIcon = null;
    }

    public final void layout() {
        gridTop = panelY + titleImage.getHeight() + 20;
        cellWidth = panelWidth / 3;
        // Five rows of cells (15 levels in rows of three) share the height left above a 50-pixel
        // bottom band.
        cellHeight = (panelHeight - gridTop - 50) / 5;
    }

    public final void updateSoftKeys() {
        for (int i = 0; i < open.length; i++) {
            SoftKeyPainter.addArea(i, panelX + i % 3 * cellWidth, gridTop + i / 3 * cellHeight, cellWidth, cellHeight);
        }
        // Id 15, one past the last cell, is the 50 by 50 back area in the bottom-right corner.
        SoftKeyPainter.addArea(open.length, Display.width - 50, Display.height - 50, 50, 50);
    }

    public final void handlePointer(int id, int x, int y) {
        if (id == open.length) {
            handleKey(17);
        } else if (id >= 0) {
            selected = id;
            // A tap selects the cell and then acts as the fire key.
            handleKey(18);
        }
    }

    public final void handleKey(int key) {
        switch (key) {
            case 12:
                // Codes 12 and 13 move a row of three up or down; 14 and 15 step one index, so
                // they pass from a row's end to the next row.
                if (selected >= 3) {
                    selected -= 3;
                }
                break;
            case 13:
                if (selected + 3 < open.length) {
                    selected += 3;
                }
                break;
            case 14:
                if (selected > 0) {
                    selected--;
                }
                break;
            case 15:
                if (selected < open.length - 1) {
                    selected++;
                }
                break;
            case 18:
                // The level is stored even when it is locked.
                GameSession.level = selected + 1;
                if (open[selected]) {
                    changeScreen((short) 14);
                } else {
                    Display.instance.open(new ActivationScreen());
                }
                break;
            case 17:
            case 20:
                changeScreen((short) 1);
                break;
        }
    }

    public final void paint(Graphics g) {
        g.drawImage(background, Display.width / 2, Display.height / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(titleImage, Display.width / 2, panelY + 10, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < open.length; i++) {
            int x = panelX + i % 3 * cellWidth;
            int y = gridTop + i / 3 * cellHeight;
            if (i == selected) {
                g.setColor(0xFFCC00);
                g.drawRect(x + 2, y + 1, cellWidth - 5, cellHeight - 3);
            }
            // The level's number is drawn just right of the level image.
            g.drawImage(levelImage, x + 6, y + cellHeight / 2, Graphics.LEFT | Graphics.VCENTER);
            NumberRenderer.drawNumber(g, i + 1, x + levelImage.getWidth() + 10, y + cellHeight / 2, 6, false);
            if (!open[i]) {
                drawText(g, "Khóa", x + cellWidth - 6, y + cellHeight / 2 - 6, 1, 0xAAAAAA);
            }
        }
        g.drawImage(backIcon, Display.width - 10, Display.height - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }
}

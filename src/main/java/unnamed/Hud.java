package unnamed;

import javax.microedition.lcdui.Graphics;

import Core.Display;

/** The countdown before a run starts. */
public final class Hud {

    int countdown;

    public final void start() {
        // The countdown lasts 60 frames, and the tests wait 61 of them before the run moves.
        countdown = 60;
    }

    /** Shows the seconds left and counts down one frame. */
    public final void draw(Graphics g) {
        if (countdown > 0) {
            // At 60 this shows 4 for one frame, then 3 from 59 to 40, 2 from 39 to 20, and 1 from
            // 19 to 1.
            NumberRenderer.drawNumber(g, countdown / 20 + 1, Display.width / 2, Display.height / 2, 3, false);
            countdown--;
        }
    }
}

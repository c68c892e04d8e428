/*
 * Steps a frame index through a slice of an image array: play() sets and restarts it, update()
 * advances it, the draw methods paint the current frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Plays a sequence of frames in a loop. */
public final class Animator {

    private Image[] frames;
    private int first;
    private int last;
    private int delay;
    private int frame;
    private int ticks;

    /** Loops the frames first..last, each shown for delay updates. */
    public final void play(Image[] frames, int first, int last, int delay) {
        this.frames = frames;
        this.first = first;
        this.last = last;
        this.delay = delay;
        this.frame = first;
        this.ticks = 0;
    }

    public final void update() {
        // With delay 3 and frames 2..4, frame 2 shows for three updates, then 3, 4, and back to 2;
        // delay 0 or 1 advances every update.
        if (++ticks >= delay) {
            ticks = 0;
            if (++frame > last) {
                frame = first;
            }
        }
    }

    public final void draw(Graphics g, int x, int y, int anchor) {
        g.drawImage(frames[frame], x, y, anchor);
    }

    public final void drawMirrored(Graphics g, int x, int y, int anchor) {
        Image image = frames[frame];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
    }
}

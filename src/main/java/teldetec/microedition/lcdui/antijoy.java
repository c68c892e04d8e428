/*
 * Abstract GameCanvas base whose constructor only passes the key-event suppression flag upward.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class antijoy extends GameCanvas {

    protected antijoy(boolean flag) {
        super(flag);
    }
}

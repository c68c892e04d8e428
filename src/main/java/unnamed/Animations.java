/*
 * Only static fields, null until assigned, so the images exist once for the whole game and code
 * indexing them before they are set hits a null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/** The frames of the game's sprites; GameScene loads them. */
public final class Animations {

    public static Image[][] playerFrames;
    public static Image[][] enemyFrames;
    public static Image[][] bulletFrames;
    public static Image[] hitFrames;
    public static Image[] deathFrames;
    public static Image[] coinFrames;
    public static Image[] ringItem;
    public static Image[] effectFrames;
    public static Image[] bigEffectFrames;
    public static Image ropeImage;
}

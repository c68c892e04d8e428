/*
 * MIDlet entry: startApp builds and wires the canvas, fonts, saved data and sound, then starts the
 * loop.
 */
package Core;

import javax.microedition.midlet.MIDlet;

import unnamed.MainMenu;
import unnamed.NumberRenderer;

public final class GMain extends MIDlet {

    public static GMain gMidlet;

    protected void startApp() {
        // startApp can run again after a pause; gMidlet keeps setup to once.
        if (gMidlet != null) {
            return;
        }
        gMidlet = this;
        Display display = new Display();
        display.font = new TextFont(javax.microedition.lcdui.Font.STYLE_PLAIN);
        display.boldFont = new TextFont(javax.microedition.lcdui.Font.STYLE_BOLD);
        display.saveData = new SaveData("TronThoat");
        SoundPlayer.instance = new SoundPlayer();
        NumberRenderer.loadResources();
        MainMenu.screenState = 0;
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(display);
        display.start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // The loop stops after its current step.
        Display.instance.running = false;
        SoundPlayer.instance.stopAll();
        notifyDestroyed();
    }
}

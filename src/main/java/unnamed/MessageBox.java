/*
 * Popup text box drawn inside a StoreScreen's panel. timer controls visibility: a positive value
 * counts down to hiding, -1 keeps the box shown until hide, and 0 hides it. setText wraps the text
 * to the panel width, and paint draws a rounded frame with centred lines.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

import Core.Decoder;
import Core.Display;

public class MessageBox {

    public int timer;
    private int left;
    private int top;
    private int width;
    private int height;
    private String text;
    private String lines[];
    private StoreScreen owner;

    public MessageBox() {
    }

    /**
     * Returns the Decoder output of a fixed encoded string read as UTF-8, or null if the UTF-8
     * charset is unsupported.
     */
    public static String decodeText() {
        String encoded = "AAAAEXWTnHIxINZ1TeVxQOnakttX4+txpyWViA==";
        try {
            byte encryptedData[] = new Decoder().decode(encoded.getBytes("UTF-8"));
            String decrypted = new String(encryptedData, "UTF-8");

            return decrypted;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    MessageBox(StoreScreen owner) {
        super();
        this.owner = owner;
        // The box starts hidden.
        timer = 0;
    }


    public void setText(String s) {
        text = s;
        // The timer must be nonzero before layout, because layout does nothing while the timer is
        // 0.
        timer = 50;
        layout();

    }

    public void show(String s) {
        setText(s);
        // -1 is never decremented by countDown, so the message stays shown until hide is called.
        timer = -1;
    }

    public void hide() {
        timer = 0;
    }

    public void countDown() {
        // After 50 calls following setText, the timer reaches 0 and paint stops drawing.
        if (timer > 0) {
            timer--;
        }
    }

    public void paint(Graphics g) {

        if (timer == 0 || lines == null) {
            return;
        }

        // Drawing is clipped to the owner's panel.
        g.setClip(owner.panelX, owner.panelY, owner.panelWidth, owner.panelHeight);
        StoreScreen.drawRoundedFrame(owner, g,
                left,
                top,
                width,
                height,
                StoreScreen.getFrameImage(owner), 18, 16, 11, 9, 20, 70, 16, 20, true);


        for (int i = 0; i < lines.length; i++) {
            // Lines are centred horizontally, 18px apart, starting 13px below the box top.
            StoreScreen.drawCenteredText(owner,
                    g,
                    lines[i],
                    Display.width >> 1,
                    top + 13 + i * 18,
                    2,
                    0x3300);
        }

    }

    public void layout() {
        if (timer == 0 || text == null || text.length() == 0) {
            return;
        }
        // Example: panelWidth 240 gives width 190 and wraps at 180px. Three lines give height 74.
        // With a display height of 320 and panelY 20, top is 320 - 20 - 74 - 70 = 156.
        width = owner.panelWidth - 50;
        lines = Display.instance.font.wrapText(text, width - 10);
        height = lines.length * 18 + 20;
        left = (Display.width - width) >> 1;
        top = Display.height - owner.panelY - height - 70;
    }
}

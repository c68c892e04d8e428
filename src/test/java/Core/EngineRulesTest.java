/*
 * Checks engine pieces on the MIDlet that Harness starts: Decoder output, font wrapping and
 * truncation, a save record's round trip and its bounds, and how raw key codes map to internal
 * codes and hold counts.
 */
package Core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the engine's jobs rest on. */
class EngineRulesTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start();
    }

    @Test
    void decoderReadsBase64OfBothEncodedStrings() {
        assertArrayEquals(new byte[]{0, 0, 0, 6, 0x27, (byte) 0xA2, (byte) 0x83, 0x3E, 0x68, (byte) 0x9B, (byte) 0xE9, (byte) 0x83},
                new Decoder().decode("AAAABieigz5om+mD".getBytes()));
        // Padded input: 40 characters with two pad signs give 40 / 4 * 3 - 2 = 28 bytes, and only
        // the length and two bytes are checked.
        byte[] padded = new Decoder().decode("AAAAEXWTnHIxINZ1TeVxQOnakttX4+txpyWViA==".getBytes());
        assertEquals(28, padded.length);
        assertEquals(0x11, padded[3]);
        assertEquals((byte) 0x88, padded[27]);
    }

    @Test
    void wrapBreaksAtSpacesAndNewlinesWithinTheWidth() {
        TextFont font = Display.instance.font;
        String text = "Số điện thoại không đúng!\nPhải 10 hoặc 11 số";
        String[] lines = font.wrapText(text, 80);
        assertTrue(lines.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            // A line may pass 80 pixels only when it has no space to break at.
            assertTrue(font.stringWidth(lines[i]) <= 80 || lines[i].indexOf(' ') < 0, lines[i]);
            joined.append(i > 0 ? " " : "").append(lines[i]);
        }
        // Joining with single spaces gives back the text, with its newline as a space, so each
        // break drops exactly one separator and no characters.
        assertEquals(text.replace('\n', ' '), joined.toString());
        // The newline breaks the line even when the width would fit it all.
        assertEquals("Số điện thoại không đúng!", font.wrapText(text, 1000)[0]);
        assertTrue(font.stringWidth(font.truncate(text, 60)) <= 60);
        assertTrue(font.truncate(text, 60).endsWith("..."));
    }

    @Test
    void savedDataRoundTripsWithItsTagAndReadsMinusOnePastTheEnd() {
        SaveData saveData = Display.instance.saveData;
        assertTrue(saveData.open(true));
        // 13 bytes is 1 plus three 4-byte ints, the size formula GameSession.save uses; 7 is the
        // record tag.
        saveData.writeHeader(13, (byte) 7);
        saveData.writeInt(350);
        saveData.writeInt(1);
        saveData.writeInt(4);
        saveData.close();
        assertTrue(saveData.open(false));
        saveData.seek(1, (byte) 7);
        assertEquals(350, saveData.readInt());
        saveData.rewind();
        assertEquals(350, saveData.readInt());
        assertEquals(1, saveData.readInt());
        assertEquals(4, saveData.readInt());
        // Reads past the end give -1, which GameSession.load turns into 0 with Math.max.
        assertEquals(-1, saveData.readInt());
        assertEquals(4, saveData.getLevel());
        assertTrue(saveData.isCompleted());
        saveData.seek(1, (byte) 8);
        // A seek with a different tag also leaves reads at -1.
        assertEquals(-1, saveData.readInt());
    }

    @Test
    void keyCodesMapToTheInternalCodes() {
        assertEquals(5, KeyState.toCode(Canvas.KEY_NUM5, 0));
        // Soft and clear keys map by raw code, and arrows and fire by the game action passed
        // second; printable characters pass through, and unknown codes give -1.
        assertEquals(19, KeyState.toCode(-6, 0));
        assertEquals(20, KeyState.toCode(-7, 0));
        assertEquals(17, KeyState.toCode(-8, 0));
        assertEquals(12, KeyState.toCode(-1, Canvas.UP));
        assertEquals(15, KeyState.toCode(-4, Canvas.RIGHT));
        assertEquals(18, KeyState.toCode(-5, Canvas.FIRE));
        assertEquals('a', KeyState.toCode('a', 0));
        assertEquals(-1, KeyState.toCode(-20, 0));
        Display.instance.keyPressed(-4);
        assertTrue(KeyState.isPressed((short) 15));
        // Each stepped frame while the key is held adds one hold tick.
        Harness.frames(3);
        assertEquals(3, KeyState.getHoldTicks((short) 15));
        Display.instance.keyReleased(-4);
        assertFalse(KeyState.isPressed((short) 15));
    }
}

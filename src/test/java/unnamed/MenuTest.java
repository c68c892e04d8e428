/*
 * Drives the start screen and menus through Harness, which sends key codes, taps and frame steps
 * to the shared Display, then checks the screen id, MainMenu.screenState and SoundPlayer. The
 * tests run in @Order order and share static state: the first expects the splash still showing
 * right after Harness.start, and later ones keep the sound setting and saved scores left by
 * earlier ones. optionsMenu reaches the options menu from the main menu, and optionsButtonKey
 * reads the menu's private key list by reflection.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

import Core.Display;
import Core.GMain;
import Core.Harness;
import Core.SoundPlayer;

/** The start and the menus, as a player goes through them: keys by their MIDP codes, taps by position. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {

    @BeforeAll
    static void start() throws Exception {
        // Runs once for the class, so every test works on the same running app, Display and static
        // game state.
        Harness.start();
    }

    /**
     * Shows screen 1 and forces state 2, the main menu, where RIGHT_SOFT leads to state 3; the two
     * frames let that change settle before a test goes on.
     */
    static void optionsMenu() {
        Harness.show(1);
        MainMenu.screenState = 2;
        Harness.key(Harness.RIGHT_SOFT);
        Harness.frames(2);
    }

    @Test
    @Order(1)
    void splashReadsTheCodeFileGoesOnWithoutServerAndAsksForSound() throws Exception {
        // Screen 0 is checked before any wait, so this test has to run first, straight after
        // Harness.start.
        assertEquals(0, Display.instance.screen.screenId);
        // No GameServer is started in this class, and the test expects TT01 and moreGamesEnabled
        // false; StoreTest starts one and expects TT02 and true.
        assertEquals("TRONTHOAT", Config.serverName);
        assertEquals("TT01", Config.serverCode);
        assertFalse(MainMenu.moreGamesEnabled);
        // The 1100 ms sleep lets the splash's wall-clock delay pass, and three frames then let it
        // switch to screen 1, whose state 0 is the sound prompt.
        Thread.sleep(1100);
        Harness.frames(3);
        assertEquals(1, Display.instance.screen.screenId);
        assertEquals(0, MainMenu.screenState);
    }

    @Test
    @Order(2)
    void soundPromptLeftTurnsSoundOffRightOrOkTurnsItOnThenTheMenu() {
        // The tap at y 93 lands where the first options row would be; the last check, after ten
        // frames, proves the prompt did not act on it.
        Harness.tap(100, 81 + 12); // on the prompt, where the options list's first row would be
        Harness.key(Harness.FIRE);
        assertTrue(SoundPlayer.instance.isEnabled());
        // screenState goes back to 0 before each key so the prompt is showing again: LEFT_SOFT
        // turns sound off, RIGHT_SOFT turns it on.
        MainMenu.screenState = 0;
        Harness.key(Harness.LEFT_SOFT);
        assertFalse(SoundPlayer.instance.isEnabled());
        MainMenu.screenState = 0;
        Harness.key(Harness.RIGHT_SOFT);
        assertTrue(SoundPlayer.instance.isEnabled());
        // RIGHT_SOFT leaves the prompt in state 1, and two frames later the main menu is in state
        // 2.
        assertEquals(1, MainMenu.screenState);
        Harness.frames(2);
        assertEquals(2, MainMenu.screenState);
        Harness.frames(10);
        assertEquals(1, Display.instance.screen.screenId); // the tap started nothing
    }

    @Test
    @Order(3)
    void mainMenuPlayOpensLevelSelectByKeyAndByTouch() throws Exception {
        Harness.show(1);
        MainMenu.screenState = 2;
        Harness.key(Harness.FIRE);
        assertEquals(2, Display.instance.screen.screenId);
        Harness.show(1);
        // y 213 (81 + 12 + 120) at mid-width is the touch target that must open screen 2, like
        // FIRE above; the frames let the tap be handled.
        Harness.tap(Display.width / 2, 81 + 12 + 120);
        Harness.frames(10);
        assertEquals(2, Display.instance.screen.screenId);

        // Both checks expect the same key, so the index 1 + hiddenItemCount has to follow the list
        // whether the hidden item is in it or not.
        GameSession.reset(); // no level reached: the menu holds a hidden item
        Harness.show(1);
        assertEquals("m_tuychon", optionsButtonKey());
        GameSession.level = 1;
        GameSession.end(); // level 1 reached: the menu loads again without it
        // Showing screen 2 first makes screen 1 be built anew from the saved level.
        Harness.show(2);
        Harness.show(1);
        assertEquals("m_tuychon", optionsButtonKey());
    }

    static String optionsButtonKey() throws Exception {
        MainMenu menu = (MainMenu) Display.instance.screen;
        // The options key sits one place after however many hidden items follow the first entry:
        // with one hidden item it is index 2, with none index 1.
        return ((String[]) Harness.field(menu, "mainMenuKeys"))[1 + ((Integer) Harness.field(menu, "hiddenItemCount")).intValue()];
    }

    @Test
    @Order(4)
    void optionsMenuTogglesSoundAndGoesBackByKeysAndTouch() {
        optionsMenu();
        assertEquals(3, MainMenu.screenState);
        boolean sound = SoundPlayer.instance.isEnabled();
        // FIRE on the first row flips sound, and the tap at y 73 on that same row flips it back.
        Harness.key(Harness.FIRE);
        assertEquals(!sound, SoundPlayer.instance.isEnabled());
        Harness.tap(100, 73);
        Harness.frames(10);
        assertEquals(sound, SoundPlayer.instance.isEnabled());
        // UP then FIRE picks the entry that leaves options for the main menu, state 2.
        Harness.key(Harness.UP);
        Harness.key(Harness.FIRE);
        assertEquals(2, MainMenu.screenState);
        // A tap 20 pixels in from the bottom-right corner acts as the right soft key, which opens
        // options again, state 3.
        Harness.tap(Display.width - 20, Display.height - 20);
        Harness.frames(10);
        assertEquals(3, MainMenu.screenState);
    }

    @Test
    @Order(5)
    void helpScrollsByItselfOkStopsItAndBackReturnsToOptions() throws Exception {
        optionsMenu();
        // One DOWN from the first options row selects help, screen 10.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        HelpScreen help = (HelpScreen) Display.instance.screen;
        assertEquals(10, help.screenId);
        // Help scrolls by lowering scrollY, so after ten frames it must be below its first value.
        float top = ((Float) Harness.field(help, "scrollY")).floatValue();
        Harness.frames(10);
        float scrolled = ((Float) Harness.field(help, "scrollY")).floatValue();
        assertTrue(scrolled < top);
        // After FIRE, ten more frames leave scrollY exactly where it stopped.
        Harness.key(Harness.FIRE);
        Harness.frames(10);
        assertEquals(scrolled, ((Float) Harness.field(help, "scrollY")).floatValue());
        // After the tap a single frame is enough for scrollY to drop again.
        Harness.tap(100, 150);
        Harness.frames(1);
        assertTrue(((Float) Harness.field(help, "scrollY")).floatValue() < scrolled);
        Harness.key(Harness.CLEAR);
        assertEquals(1, Display.instance.screen.screenId);
        assertEquals(3, MainMenu.screenState);
        // y 118 (73 + 45) is the help row, so touch opens help just as DOWN and FIRE do.
        Harness.tap(Display.width / 2, 73 + 45);
        Harness.frames(10);
        assertEquals(10, Display.instance.screen.screenId);
        Harness.tap(Display.width - 20, Display.height - 20);
        assertEquals(1, Display.instance.screen.screenId);
    }

    @Test
    @Order(6)
    void highScoresShowTheSavedScoresAndBackReturnsToOptions() throws Exception {
        // Score 420 is saved by GameSession.end before the high-score screen, id 8, is built, and
        // must come back as its first entry.
        GameSession.reset();
        GameSession.score = 420;
        GameSession.end();
        optionsMenu();
        // Two DOWNs from the first options row select high scores.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(8, Display.instance.screen.screenId);
        assertEquals(420, ((int[]) Harness.field(Display.instance.screen, "scores"))[0]);
        Harness.frames(2);
        Harness.tap(Display.width - 20, Display.height - 20);
        assertEquals(1, Display.instance.screen.screenId);
        assertEquals(3, MainMenu.screenState);
    }

    @Test
    @Order(7)
    void mainMenuLeftExitsTheApp() {
        // From the main menu LEFT_SOFT exits; once the app is gone the bridge no longer reports
        // GMain.gMidlet as current, which is why this test is last.
        Harness.show(1);
        MainMenu.screenState = 2;
        Harness.key(Harness.LEFT_SOFT);
        assertNotSame(GMain.gMidlet, MIDletBridge.getCurrentMIDlet());
    }
}

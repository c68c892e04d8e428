/*
 * Buys a level activation and diamonds by SMS through the real screens, with Connection recording
 * the last address and text and answering paid only after setPaid(true). Each test starts from
 * GameplayTest.noProgress with no recorded text, and setPaid(false) after each keeps the next test
 * unpaid. sent() waits for the message and its answer, while activateLevelTwo and smsMenu bring
 * the game to the screen where each purchase starts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.cldc.sms.Connection;

import Core.Display;
import Core.Harness;
import Core.Network;

/** Level activation and diamonds, bought by SMS: the phone's SMS stand-in answers unpaid unless a test pays. */
class SmsPurchaseTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start();
    }

    @BeforeEach
    void fresh() {
        // Clearing lastText makes sent() wait for this test's own message and not one left by an
        // earlier test.
        GameplayTest.noProgress();
        Connection.lastText = null;
    }

    @AfterEach
    void unpaid() {
        Connection.setPaid(false);
    }

    /** Waits until the SMS is sent and its answer has run. */
    static void sent() throws Exception {
        // Polls up to 100 times every 20 ms, about two seconds, until a text has been recorded and
        // Network.busy has cleared.
        for (int i = 0; i < 100 && (Connection.lastText == null || Network.busy); i++) {
            Thread.sleep(20);
        }
        // If the two seconds ran out with the request still busy, this assertion fails the test.
        synchronized (Display.instance) {
            assertFalse(Network.busy);
        }
    }

    static ActivationScreen activateLevelTwo() {
        // With no progress saved, RIGHT then FIRE on level 2 opens its activation screen, as the
        // cast expects.
        Harness.show(2);
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.FIRE);
        return (ActivationScreen) Display.instance.screen;
    }

    @Test
    void activationUnpaidSendsTheCodeThenFailsBackToLevelSelect() throws Exception {
        activateLevelTwo();
        Harness.key(Harness.RIGHT_SOFT);
        sent();
        assertEquals("sms://8777", Connection.lastAddress);
        assertEquals("ON " + Config.smsSyntax + " ", Connection.lastText);
        // Fifty frames let the failure play out and return to level select, screen 2; the reload
        // below checks that level 2's saved flag is still 0.
        Harness.frames(50);
        assertEquals(2, Display.instance.screen.screenId);
        GameSession.load();
        assertEquals(0, GameSession.flags[1]);
    }

    @Test
    void activationCancelReturnsToTheSameLevelSelect() {
        // show returns the screen it built, so the tap near the bottom-left must bring back that
        // very object, with no SMS sent.
        LevelSelectScreen levels = (LevelSelectScreen) Harness.show(2);
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.FIRE);
        Harness.tap(10, Display.height - 10);
        assertSame(levels, Display.instance.screen);
        assertEquals(null, Connection.lastText);
    }

    @Test
    void activationPaidOpensTheLevelKeepsTheScoresAndStartsIt() throws Exception {
        // Score 300 is saved first so the last check proves that buying a level leaves the saved
        // scores alone.
        GameSession.score = 300;
        GameSession.end();
        activateLevelTwo();
        Connection.setPaid(true);
        // The bottom-right tap confirms, as RIGHT_SOFT does in the unpaid test.
        Harness.tap(Display.width - 10, Display.height - 10);
        sent();
        Harness.frames(50);
        // Once paid, level 2 starts on screen 14 and its flag is saved as 1.
        assertEquals(14, Display.instance.screen.screenId);
        assertEquals(2, GameSession.level);
        GameSession.load();
        assertEquals(1, GameSession.flags[1]);
        assertEquals(300, GameSession.scores[0]);
    }

    /** Dies with no diamond and says yes to the revive: the SMS menu opens. */
    static GameScene smsMenu() {
        // run starts a level and die kills the player with no diamond; LEFT_SOFT on the revive
        // prompt opens the SMS menu, which the static smsMenuOpen reports.
        GameScene scene = GameplayTest.run();
        GameplayTest.die();
        Harness.key(Harness.LEFT_SOFT);
        Harness.frames(30);
        assertTrue(GameScene.smsMenuOpen);
        return scene;
    }

    @Test
    void diamondsUnpaidShowTheFailureAndTheReviveGoesOn() throws Exception {
        GameScene scene = smsMenu();
        // DOWN then FIRE picks the second option, whose SMS goes to 8577 with the server name, KH
        // and the server code.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        Harness.frames(10);
        sent();
        assertEquals("sms://8577", Connection.lastAddress);
        assertEquals(Config.serverName + " KH " + Config.serverCode, Connection.lastText);
        // Unpaid, the pending flag clears, the failure message shows, no diamond is added and the
        // revive prompt stays.
        assertFalse(scene.purchasePending);
        assertEquals("Mua không thành công!", Harness.field(scene, "message"));
        assertEquals(0, GameScene.diamondCount);
        assertTrue(GameScene.reviveShown);
    }

    @Test
    void diamondsPaidCreditTheOptionChosenByTouch() throws Exception {
        GameScene scene = smsMenu();
        Connection.setPaid(true);
        // y works out to Display.height / 2 + 60 (-50 + 90 - 20 + 30 + 10), 220 on a 320-high
        // screen; after two taps there, the option under it is sent to 8777 and credits 15
        // diamonds.
        int y = Display.height / 2 - 50 + 3 * 30 - 20 + 30 + 10;
        Harness.tap(Display.width / 2, y);
        Harness.tap(Display.width / 2, y);
        Harness.frames(10);
        sent();
        assertEquals("sms://8777", Connection.lastAddress);
        assertEquals("Mua thành công!", Harness.field(scene, "message"));
        assertEquals(15, GameScene.diamondCount);
    }
}

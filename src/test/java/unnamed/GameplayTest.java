/*
 * Walks the game as a player does, with Harness keys, taps and stepped frames, and asserts on
 * GameScene's static state and GameSession's saved data. run and die are helpers that
 * GameRulesTest shares. Each test starts from wiped progress through noProgress.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Core.Display;
import Core.Harness;
import Core.SoundPlayer;

/** Level select, the run, revive, level end, the in-game menu and the saved progress, as a player goes. */
class GameplayTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start();
    }

    @BeforeEach
    void fresh() {
        noProgress();
    }

    /**
     * Also runs before each GameRulesTest test; GameSession.reset writes the zeroed progress to
     * the save.
     */
    static void noProgress() {
        GameSession.reset();
        GameSession.level = 1;
        GameScene.diamondCount = 0;
    }

    /** Starts level 1 from the level select and lets the countdown run out; a popup left by a test is closed. */
    static GameScene run() {
        GameScene.reviveShown = false;
        GameScene.smsMenuOpen = false;
        Harness.show(2);
        Harness.key(Harness.FIRE);
        // Hud starts the countdown at 60 and lowers it once per drawn frame, so 61 frames carry
        // play past it.
        Harness.frames(61);
        return (GameScene) Display.instance.screen;
    }

    static void die() {
        GameScene.player.startDying();
        for (int i = 0; i < 100 && !GameScene.reviveShown; i++) {
            Harness.frames(1);
        }
        assertTrue(GameScene.reviveShown);
    }

    @Test
    void levelSelectStartsOpenLevelsAsksToActivateLockedOnesAndGoesBack() {
        Harness.show(2);
        Harness.key(Harness.FIRE);
        assertEquals(14, Display.instance.screen.screenId);
        assertEquals(1, GameSession.level);
        Harness.show(2);
        // Level 2 is locked on fresh progress, so fire opens the activation screen, with level 2
        // already stored.
        Harness.key(Harness.RIGHT);
        Harness.key(Harness.FIRE);
        assertTrue(Display.instance.screen instanceof ActivationScreen);
        assertEquals(2, GameSession.level);
        Harness.key(Harness.LEFT_SOFT);
        assertEquals(2, Display.instance.screen.screenId);
        GameSession.level = 1;
        // Completing level 1 opens level 2, whose cell the tap at (120, 100) hits on the
        // 240-pixel-wide emulator.
        GameSession.completeLevel();
        Harness.show(2);
        Harness.tap(120, 100);
        assertEquals(14, Display.instance.screen.screenId);
        assertEquals(2, GameSession.level);
        Harness.show(2);
        // A tap inside the 50 by 50 bottom-right area goes back to screen 1.
        Harness.tap(Display.width - 20, Display.height - 20);
        assertEquals(1, Display.instance.screen.screenId);
    }

    @Test
    void runCountsDownThenClimbsAndChangesLanesByKeyAndTap() {
        Harness.show(2);
        Harness.key(Harness.FIRE);
        int start = GameScene.player.posY;
        // The runner does not climb during the countdown; after it, posY falls as the runner
        // climbs toward smaller y.
        Harness.frames(30);
        assertEquals(start, GameScene.player.posY);
        Harness.frames(31);
        assertTrue(GameScene.player.posY < start);
        // The lanes sit at x = 25 and x = width - 60; the right arrow, a tap on the left, fire and
        // key 5 each move the runner, and each move gets 30 frames.
        Harness.key(Harness.RIGHT);
        Harness.frames(30);
        assertEquals(Display.width - 60, GameScene.player.posX);
        Harness.tap(10, 200);
        Harness.frames(30);
        assertEquals(25, GameScene.player.posX);
        Harness.key(Harness.FIRE);
        Harness.frames(30);
        assertEquals(Display.width - 60, GameScene.player.posX);
        Harness.key(javax.microedition.lcdui.Canvas.KEY_NUM5);
        Harness.frames(30);
        assertEquals(25, GameScene.player.posX);
    }

    @Test
    void deathCostsOneDiamondThenTwoThenOffersSmsAndNoRestartsTheLevel() throws Exception {
        GameScene scene = run();
        GameScene.diamondCount = 1;
        die();
        Harness.key(Harness.LEFT_SOFT);
        Harness.frames(10);
        assertFalse(GameScene.reviveShown);
        assertFalse(GameScene.player.dead);
        assertEquals(0, GameScene.diamondCount);
        Harness.frames(120);
        GameScene.diamondCount = 1;
        die();
        // The second death raises the tier to 2, where one diamond falls short, so the left soft
        // key opens the SMS menu and keeps the diamond.
        assertEquals(2, GameScene.reviveTier);
        Harness.key(Harness.LEFT_SOFT);
        Harness.frames(30);
        assertTrue(GameScene.smsMenuOpen);
        assertEquals(1, GameScene.diamondCount);
        // Right soft closes the SMS menu back to the revive popup; pressed again, it declines and
        // restarts the level in the same scene with tier 0 and a fresh countdown, and 90 is filed
        // as the best score and then cleared.
        Harness.key(Harness.RIGHT_SOFT);
        Harness.frames(10);
        assertFalse(GameScene.smsMenuOpen);
        assertTrue(GameScene.reviveShown);
        GameSession.score = 90;
        Harness.key(Harness.RIGHT_SOFT);
        Harness.frames(4);
        assertSame(scene, Display.instance.screen);
        assertFalse(GameScene.reviveShown);
        assertEquals(0, GameScene.reviveTier);
        assertEquals(60, GameScene.hud.countdown + 1);
        assertEquals(90, GameSession.scores[0]);
        assertEquals(0, GameSession.score);
    }

    @Test
    void reachingTheLevelDistanceOpensTheNextLevelAndReturnsToLevelSelect() {
        run();
        GameSession.score = 400;
        // The runner is placed near the level's end, so 20 frames of climbing finish it.
        GameScene.player.posY = -19950;
        Harness.frames(20);
        assertEquals(2, Display.instance.screen.screenId);
        GameSession.load();
        assertEquals(1, GameSession.flags[1]);
        // The recorded score passes 400, so climbing added points before the run was filed.
        assertTrue(GameSession.scores[0] > 400);
        assertEquals(1, GameSession.levelReached);
    }

    @Test
    void inGameMenuPausesContinuesTogglesSoundAndExits() {
        GameScene scene = run();
        Player player = GameScene.player;
        // Right soft opens the in-game menu over the run, which stays frozen until fire continues
        // it with the same scene and player.
        Harness.key(Harness.RIGHT_SOFT);
        assertTrue(Display.instance.screen instanceof MainMenuScreen);
        MainMenuScreen menu = (MainMenuScreen) Display.instance.screen;
        int posY = player.posY;
        Harness.frames(20);
        assertEquals(posY, player.posY);
        Harness.key(Harness.FIRE);
        assertSame(scene, Display.instance.screen);
        assertSame(player, GameScene.player);
        menu.load(); // the closed menu loads again
        Harness.frames(1);
        assertTrue(player.posY < posY);
        Harness.key(Harness.RIGHT_SOFT);
        boolean sound = SoundPlayer.instance.isEnabled();
        // Two taps on the row at y = 154 flip the sound setting.
        Harness.tap(Display.width / 2, 124 + 30);
        Harness.tap(Display.width / 2, 124 + 30);
        assertNotEquals(sound, SoundPlayer.instance.isEnabled());
        GameSession.score = 77;
        // Down then fire exits to screen 1 in menu state 2, filing the score 77.
        Harness.key(Harness.DOWN);
        Harness.key(Harness.FIRE);
        assertEquals(1, Display.instance.screen.screenId);
        assertEquals(2, MainMenu.screenState);
        assertEquals(77, GameSession.scores[0]);
    }

    @Test
    void clearDataPopupWipesTheProgressAndStartsLevelOne() throws Exception {
        GameSession.score = 500;
        GameSession.end();
        GameSession.level = 3;
        GameSession.completeLevel();
        Harness.show(1);
        MainMenu.screenState = 2;
        // Right soft, four downs and fire open the clear-data popup; right soft dismisses it, and
        // fire opens it again before the confirming tap.
        Harness.key(Harness.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            Harness.key(Harness.DOWN);
        }
        Harness.key(Harness.FIRE);
        MainMenu menu = (MainMenu) Display.instance.screen;
        assertTrue(((Boolean) Harness.field(menu, "popupVisible")).booleanValue());
        Harness.key(Harness.RIGHT_SOFT);
        assertFalse(((Boolean) Harness.field(menu, "popupVisible")).booleanValue());
        Harness.key(Harness.FIRE);
        Harness.tap(Display.width / 2 - 85, Display.height / 2 + 80);
        Harness.frames(10);
        // After the wipe the game starts at level 1, and the saved score, flag and level reached
        // are all 0.
        assertEquals(14, Display.instance.screen.screenId);
        assertEquals(1, GameSession.level);
        GameSession.load();
        assertEquals(0, GameSession.scores[0]);
        assertEquals(0, GameSession.flags[3]);
        assertEquals(0, GameSession.levelReached);
    }
}

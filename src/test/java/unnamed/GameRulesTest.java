/*
 * Plays short runs in GameScene through Harness frames, and checks the kill rules, revive costs,
 * high scores and level flags that GameSession saves. Each test starts from wiped progress.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Core.Display;
import Core.Harness;

/** The rules the run rests on: who kills whom, the revive cost, the high scores and the level flags. */
class GameRulesTest {

    @BeforeAll
    static void start() throws Exception {
        Harness.start();
    }

    @BeforeEach
    void fresh() {
        GameplayTest.noProgress();
    }

    /** Puts an enemy of the kind on the player and plays one frame; true when the enemy is hit. */
    static boolean meet(GameScene scene, int kind) throws Exception {
        Player player = GameScene.player;
        Enemy enemy = new Enemy();
        enemy.setKind(kind);
        enemy.active = true;
        enemy.projectiles = new Projectile[0];
        // The enemy sits on the player with a 30 by 30 box and no bullets, so the outcome comes
        // from contact alone.
        enemy.posX = player.posX;
        enemy.posY = player.posY;
        enemy.hitWidth = 30;
        enemy.hitHeight = 30;
        ((Enemy[]) Harness.field(scene, "enemies"))[0] = enemy;
        // Slot 0 of the scene's private enemies array was replaced through reflection just before
        // this frame.
        Harness.frames(1);
        return enemy.state == GameConstants.ENEMY_HIT;
    }

    @Test
    void enemiesKillTheRunnerButNotTheAttackerOfTheirKindTheBoostsOrTheShield() throws Exception {
        GameScene scene = GameplayTest.run();
        Player player = GameScene.player;
        for (int state = 0; state <= GameConstants.STATE_PROTECTED; state++) {
            for (int kind = 0; kind <= GameConstants.ENEMY_SHOOTER; kind++) {
                player.reset();
                player.setState(state);
                // Running (state 0) always loses, the attack state beats only kind 0 and
                // ENEMY_JUMPER, and states 2 to 4 beat every kind; for example, state 1 meeting
                // ENEMY_FALLING expects a dying player.
                boolean killed = state != 0 && (state != GameConstants.STATE_ATTACKING || kind < GameConstants.ENEMY_FALLING);
                assertEquals(killed, meet(scene, kind), "state " + state + " kind " + kind);
                // The player dies exactly when the enemy is not hit.
                assertEquals(killed, player.state != GameConstants.STATE_DYING, "state " + state + " kind " + kind);
            }
        }
        assertEquals(0, player.state);
        player.reset();
        player.shielded = true;
        // The shield lets a running player beat even a shooter.
        assertTrue(meet(scene, GameConstants.ENEMY_SHOOTER));
        player.shielded = false;
        player.reset();
        // Three kills in a row in the attack state leave the player boosting.
        for (int i = 0; i < 3; i++) {
            player.setState(GameConstants.STATE_ATTACKING);
            assertTrue(meet(scene, 0));
        }
        assertEquals(GameConstants.STATE_BOOST, player.state);
    }

    @Test
    void fromTheThirdDeathTheReviveCostDoubles() {
        GameplayTest.run();
        // At tier 2, a revive with 4 diamonds takes all 4.
        GameScene.reviveTier = 2;
        GameScene.diamondCount = 4;
        GameplayTest.die();
        Harness.key(Harness.LEFT_SOFT);
        Harness.frames(10);
        assertFalse(GameScene.reviveShown);
        assertEquals(0, GameScene.diamondCount);
        // The revived run plays on before the next death, whose doubled cost of 8 is more than the
        // 7 held, so the SMS menu opens and no diamonds are taken.
        Harness.frames(120);
        GameScene.diamondCount = 7;
        GameplayTest.die();
        Harness.key(Harness.LEFT_SOFT);
        Harness.frames(30);
        assertTrue(GameScene.smsMenuOpen);
        assertEquals(7, GameScene.diamondCount);
    }

    @Test
    void highScoresKeepTheSevenBestInOrder() {
        // Nine runs over levels 1 to 3: the two lowest scores, 0 and 10, fall off, the rest stay
        // highest first, and levelReached keeps the maximum, 3.
        int[] played = {30, 0, 80, 10, 50, 20, 70, 60, 40};
        for (int i = 0; i < played.length; i++) {
            GameSession.score = played[i];
            GameSession.level = i % 3 + 1;
            GameSession.end();
        }
        GameSession.load();
        assertArrayEquals(new int[]{80, 70, 60, 50, 40, 30, 20}, GameSession.scores);
        assertEquals(3, GameSession.levelReached);
    }

    @Test
    void completingALevelOpensTheNextAndTheLastOneCompletesTheGame() {
        // flags[4] opens level 5 on the select screen, and flags[5] stays unset.
        GameSession.level = 4;
        GameSession.completeLevel();
        GameSession.load();
        assertEquals(1, GameSession.flags[4]);
        assertEquals(0, GameSession.flags[5]);
        assertFalse(Display.instance.saveData.isCompleted());
        // Completing level 15 sets flags[levelCount], which isCompleted reports after a fresh
        // open.
        GameSession.level = GameSession.levelCount;
        GameSession.completeLevel();
        assertTrue(Display.instance.saveData.open(false));
        assertTrue(Display.instance.saveData.isCompleted());
    }
}

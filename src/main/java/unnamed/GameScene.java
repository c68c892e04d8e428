/*
 * Runs one vertical-climb session: load builds the shared sprite tables, the player, a trailing
 * camera, the recycled wall tiles and the HUD, then update and paint run once per frame. update
 * advances the player, spawns and moves one enemy and one pickup slot on fixed frame timers,
 * resolves collisions and height scoring, and, while no revive prompt is up, eases the camera
 * toward a fixed gap behind the player. paint turns world positions into screen positions through
 * cameraY, draws everything back to front and advances several animation counters. Much
 * cross-frame state is static (player, diamondCount, reviveTier, reviveShown, smsMenuOpen, timer)
 * and is shared with GameSession, Player, Hud and the purchase callbacks. Popup choices made
 * through input only set okSelected or noSelected plus a countdown in timer, and update carries
 * out the choice when that countdown reaches zero.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * update, paint, handlePointer and handleKey all dereference player, camera, enemies, blocks,
 * coins and hud, so load has to run before any of them; unload only drops image references, so the
 * game objects and the static counters stay in place.
 */
public final class GameScene extends Core.BaseScreen {
    /**
     * Shared generator used for enemy kinds and directions, pickup placement and kind, and the
     * random scatter of boost effect sprites drawn in paint.
     */
    public static Random random = new Random();
    private Image[] bgImages;
    private Image[] mapImages;
    private Image manImage;
    private Image textImage;
    /**
     * The climber. Its posY falls as it rises, so height above the start is derived from negative
     * posY values. load replaces it with a new instance on every run.
     */
    public static Player player;
    /**
     * A second Player used only as a scroll anchor: it starts 80 above the player, gets its own
     * update each frame, is pulled toward a fixed gap from the player, and paint derives cameraY
     * from its posY.
     */
    private static Player camera;
    private Enemy[] enemies;
    /**
     * World-to-screen vertical offset, recomputed at the start of every paint; each sprite is
     * drawn at posY - cameraY. It stays 0 until the camera has climbed above half a screen height.
     */
    public static int cameraY = 0;
    private int screenWidth = Core.Display.width;
    /**
     * Grows by two screen heights whenever scrollLimit + player.posY <= 2 * height; e.g. with a
     * height of 320 it starts at 640, first grows once posY reaches 0, then again at -640.
     */
    private int scrollLimit = 2 * Core.Display.height;
    /**
     * A single pickup slot that is replaced wholesale every 360 frames, so at most one pickup
     * exists at a time.
     */
    private HitBox[] coins;
    /**
     * Target value of player.posY - camera.posY. It is fixed in load, where the camera starts 80
     * above the player, so it equals 80.
     */
    private int cameraLag;
    /**
     * Height in steps of 100 posY above the start line. It is static so the HUD drawing can read
     * it, and load resets it to 0.
     */
    private static int heightReached = 0;
    /**
     * Height before this frame's recomputation; a difference between the two awards points.
     */
    private int previousHeight = 0;
    /**
     * Set to 2, added to the score and cleared again within the same step, so it is 0 between
     * frames.
     */
    private int scoreDelta = 0;
    /**
     * Target height per level, indexed by level - 1: level 1 must reach 200 and level 15 must
     * reach 900, so the level must lie in 1..15 wherever this table is read.
     */
    private int[] levelLimits = {200, 250, 300, 350, 400, 450, 500, 550, 600, 650, 700, 750, 800, 850, 900};
    /**
     * Static so that it outlives a scene instance; loadMapImages creates it only when it is null,
     * and unload clears it.
     */
    static Image popupImage = null;
    private Image okImage = null;
    private Image noImage = null;
    /**
     * True while the revive prompt is up. While it is set, update skips gameplay and only resolves
     * popup choices. Cancelling the SMS menu sets it back to true.
     */
    public static boolean reviveShown = false;
    /**
     * okSelected and noSelected hold the pending popup choice recorded by input; update acts on
     * them only when timer counts down to zero.
     */
    private boolean okSelected = false;
    private boolean noSelected = false;
    /**
     * Frames before a pending popup choice takes effect: 10 for confirm and 3 for most cancels.
     * Zero means nothing is pending, which is why update tests it before decrementing.
     */
    private static int timer = 0;
    /**
     * Sets the revive price: tier 1 costs one diamond, tier 2 costs two, and tier 3 and above cost
     * 2^(tier-1). load resets it to 0.
     */
    public static int reviveTier = 0;
    /**
     * Currency spent on revives and credited by setBusy after a paid purchase. It is static and
     * load does not reset it, so it carries across runs.
     */
    public static int diamondCount = 0;
    private int spareCounter = 0;
    /**
     * Row 0..3 highlighted in the SMS menu. It indexes smsCodes and PURCHASE_DIAMONDS, and the key
     * handler clamps it to that range.
     */
    private int selectedOption = 0;
    private Image goldIcon;
    private Image smsImage;
    /**
     * True while the purchase menu is shown. It takes priority over the revive prompt both in
     * paint and in choice resolution.
     */
    public static boolean smsMenuOpen = false;
    /**
     * Frames left before the SMS menu opens after a revive fails for lack of diamonds: 20 when
     * armed, 0 when idle.
     */
    private int smsDelay = 0;
    private Image distanceImage;
    /**
     * Created and started by load. While its countdown is positive, update does nothing, taps are
     * ignored and the revive prompt is not painted.
     */
    public static Hud hud;
    /**
     * Wall tiles that paint recycles upward as the camera climbs; their number is chosen in load
     * to span two screen heights.
     */
    private Block[] blocks;
    /**
     * Per-row tap counts for the SMS menu, used so that a row confirms only on a repeated tap.
     * load starts row 0 at 1, so the first tap on row 0 confirms at once.
     */
    private int[] selectionCounts;
    /**
     * Frame counters for the enemy and pickup spawns, which fire at 160 and 360 frames. load
     * resets only the enemy counter.
     */
    private int enemySpawnTimer = 0;
    private int coinSpawnTimer = 0;
    /**
     * Kind of the most recently spawned enemy, -1 until the first spawn.
     */
    public static int lastSpawnType = -1;
    /**
     * Send codes passed to requestPurchase, one per menu row and indexed by selectedOption.
     */
    private int[] smsCodes = {8377, 8577, 8677, 8777};
    /**
     * Set while a purchase request is out. It blocks taps and hides the revive prompt until
     * setBusy clears it.
     */
    boolean purchasePending = false;
    /**
     * Tells paint whether the ok and no images still need loading for the revive prompt; it is
     * cleared whenever resetSmsState drops them.
     */
    public static boolean reviveImagesLoaded = false;
    /**
     * Cache of the tier-3-and-up price shown in the prompt. It is cleared whenever a choice is
     * resolved, so the next prompt recomputes the price.
     */
    private boolean reviveCostComputed = false;
    private int reviveCost = 0;
    /**
     * bounceOffset goes back and forth between 0 and 5, one step per paint, and bounceUp records
     * the current direction; together they bob the selected row's icon.
     */
    private int bounceOffset = 0;
    private boolean bounceUp = false;
    /**
     * Diamonds credited for each menu row; they match the 3, 5, 10 and 15 labels paint writes next
     * to the gold icon.
     */
    private static final int[] PURCHASE_DIAMONDS = {3, 5, 10, 15};
    /**
     * Text shown by showMessage and the number of paints it remains on screen.
     */
    private String message;
    private int messageTimer = 0;

    /**
     * Picks the background by GameSession.level: level 5 or lower uses the first image, 6 through
     * 10 the second, and above 10 the third. It then loads the two wall tiles and the HUD art. An
     * IOException ends loading at the failing image and leaves later fields unset.
     */
    public final void loadMapImages() {
        try {
            this.bgImages = new Image[1];
            if (GameSession.level <= 5) {
                this.bgImages[0] = Image.createImage("/map/bgplay1.png");
            } else if (GameSession.level >= 6 && GameSession.level <= 10) {
                this.bgImages[0] = Image.createImage("/map/bgplay2.png");
            } else if (GameSession.level >= 10) {
                this.bgImages[0] = Image.createImage("/map/bgplay3.png");
            }
            // mapImages[0] is the left wall tile and its height also sets the block spacing;
            // mapImages[1] is drawn flush against the right edge.
            this.mapImages = new Image[2];
            for (int i = 0; i < 2; ++i) {
                this.mapImages[i] = Image.createImage("/map/map" + (i + 1) + ".png");
            }
            this.manImage = Image.createImage("/chonman/man.png");
            this.textImage = Image.createImage("/chonman/textchonman.png");
            this.goldIcon = Image.createImage("/doitien/icon-gold.png");
            this.distanceImage = Image.createImage("/khoangcach.png");
            // The popup image is shared by every instance and may already be loaded from an
            // earlier run.
            if (GameScene.popupImage == null) {
                GameScene.popupImage = Image.createImage("/popup.png");
            }
        }
        catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }


    /**
     * Fills the static Animations tables and then builds a fresh run; setState reuses it as a
     * restart. Each table's length sets how many numbered images are read, e.g. row 1 reads six.
     * Any exception skips the rest of the sprite loading, but the run is still set up afterwards.
     */
    public final void load() {
        try {
            // Within this class, paint reads row 1 as the boost overlay, cycling it 0..5, and row
            // 4 as the shield ring, cycling it 0..4. Those lengths have to stay 6 and 5 to match
            // the hard-coded wrap points.
            Animations.playerFrames = new Image[6][];
            Animations.playerFrames[0] = new Image[4];
            int i;
            for (i = 0; i < Animations.playerFrames[0].length; ++i) {
                Animations.playerFrames[0][i] = Image.createImage("/chara/chara"+ (i + 1) +".png");
            }
            Animations.playerFrames[1] = new Image[6];
            for (i = 0; i < Animations.playerFrames[1].length; ++i) {
                Animations.playerFrames[1][i] = Image.createImage("/chara/nhay"+ (i + 1) +".png");
            }
            Animations.playerFrames[2] = new Image[8];
            for (i = 0; i < Animations.playerFrames[2].length; ++i) {
                Animations.playerFrames[2][i] = Image.createImage("/chara/charabayngang"+ (i + 1) +".png");
            }
            Animations.playerFrames[3] = new Image[4];
            for (i = 0; i < Animations.playerFrames[3].length; ++i) {
                Animations.playerFrames[3][i] = Image.createImage("/chara/charabayxeo"+ (i + 1) +".png");
            }
            Animations.playerFrames[4] = new Image[5];
            for (i = 0; i < Animations.playerFrames[4].length; ++i) {
                Animations.playerFrames[4][i] = Image.createImage("/chara/vongbaove"+ (i + 1) +".png");
            }
            Animations.playerFrames[5] = new Image[5];
            for (i = 0; i < Animations.playerFrames[5].length; ++i) {
                Animations.playerFrames[5][i] = Image.createImage("/chara/daibang"+ (i + 1) +".png");
            }
            // One row per enemy kind 0..3, matching the range of kinds drawn at spawn.
            Animations.enemyFrames = new Image[4][];
            Animations.enemyFrames[0] = new Image[5];
            for (i = 0; i < Animations.enemyFrames[0].length; ++i) {
                Animations.enemyFrames[0][i] = Image.createImage("/quaivat/quaivatngang"+ (i + 1) +".png");
            }
            Animations.enemyFrames[1] = new Image[5];
            for (i = 0; i < Animations.enemyFrames[1].length; ++i) {
                Animations.enemyFrames[1][i] = Image.createImage("/quaivat/quaivatnhay"+ (i + 1) +".png");
            }
            Animations.enemyFrames[2] = new Image[3];
            for (i = 0; i < Animations.enemyFrames[2].length; ++i) {
                Animations.enemyFrames[2][i] = Image.createImage("/quaivat/quaivatluoicua"+ (i + 1) +".png");
            }
            Animations.enemyFrames[3] = new Image[2];
            for (i = 0; i < Animations.enemyFrames[3].length; ++i) {
                Animations.enemyFrames[3][i] = Image.createImage("/quaivat/robotbansung"+ (i + 1) +".png");
            }
            Animations.bulletFrames = new Image[1][];
            Animations.bulletFrames[0] = new Image[2];
            for (i = 0; i < Animations.bulletFrames[0].length; ++i) {
                Animations.bulletFrames[0][i] = Image.createImage("/quaivat/dan"+ (i + 1) +".png");
            }
            // paint wraps both the player's and the enemies' hit frame at 6, so this table must
            // keep six entries.
            Animations.hitFrames = new Image[6];
            for (i = 0; i < Animations.hitFrames.length; ++i) {
                Animations.hitFrames[i] = Image.createImage("/chara/vacham"+ (i + 1) +".png");
            }
            Animations.deathFrames = new Image[4];
            for (i = 0; i < Animations.deathFrames.length; ++i) {
                Animations.deathFrames[i] = Image.createImage("/quaivat/quaivatchet"+ (i + 1) +".png");
            }
            // The coin animation wraps on this table's length, so this count can change freely.
            Animations.coinFrames = new Image[4];
            for (i = 0; i < Animations.coinFrames.length; ++i) {
                Animations.coinFrames[i] = Image.createImage("/iteam/kimcuong"+ (i + 1) +".png");
            }
            Animations.ringItem = new Image[1];
            for (i = 0; i < Animations.ringItem.length; ++i) {
                Animations.ringItem[i] = Image.createImage("/iteam/vongbaove.png");
            }
            // Both effect tables are indexed by speedUp, which paint wraps at 3, so each must keep
            // three entries.
            Animations.effectFrames = new Image[3];
            for (i = 0; i < Animations.effectFrames.length; ++i) {
                Animations.effectFrames[i] = Image.createImage("/chara/hieuung"+ (i + 1) +".png");
            }
            Animations.bigEffectFrames = new Image[3];
            for (i = 0; i < Animations.bigEffectFrames.length; ++i) {
                Animations.bigEffectFrames[i] = Image.createImage("/chara/hieuungdaibang"+ (i + 1) +".png");
            }


            Animations.ropeImage = Image.createImage("/quaivat/daycap.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The map images must be loaded before the blocks are built, because the block count and
        // spacing come from mapImages[0]'s height.
        this.loadMapImages();
        // The camera is created 80 units above the player; cameraLag below records that gap.
        GameScene.player = new Player();
        (GameScene.camera = new Player()).posY = GameScene.player.posY - 80;
        this.enemies = new Enemy[1];
        int y = Core.Display.height;
        // Enough tiles to cover two screen heights: e.g. a height of 320 and a 64-tall tile give
        // 10 blocks, stacked upward from posY 320 to -256. A tile taller than two screen heights
        // gives no blocks at all.
        this.blocks = new Block[(Core.Display.height << 1) / this.mapImages[0].getHeight()];
        for (int i = 0; i < this.blocks.length; ++i) {
            this.blocks[i] = new Block(0, y);
            y -= this.mapImages[0].getHeight();
        }
        this.coins = new HitBox[1];
        this.cameraLag = GameScene.player.posY - GameScene.camera.posY;
        GameScene.heightReached = 0;
        this.previousHeight = 0;
        this.scoreDelta = 0;
        this.reviveCostComputed = false;
        this.reviveCost = 0;
        this.enemySpawnTimer = 0;
        // reviveTier is reset here, but diamondCount is not, so diamonds survive a restart.
        GameScene.reviveTier = 0;
        (GameScene.hud = new Hud()).start();
        // Only row 0 is pre-counted, so a single tap on the first SMS row confirms it.
        this.selectionCounts = new int[4];
        for (int i = 0; i < 4; ++i) {
            if (i == 0) {
                this.selectionCounts[0] = 1;
            }
            else {
                this.selectionCounts[i] = 0;
            }
        }
    }


    /**
     * Advances one frame. Session checks run first. Then, only while hud.countdown is zero or
     * less, gameplay runs (unless the revive prompt is up), followed by resolution of pending
     * popup choices and the SMS-menu delay.
     */
    public final void update() {
        // limitReached is raised by the height check below and consumed here at the start of the
        // next frame, so the frame that reached the target finishes before the screen changes to
        // 2.
        if (GameSession.limitReached) {
            GameSession.limitReached = false;
            GameSession.completeLevel();
            GameSession.end();
            changeScreen((short) 2);
            return;
        }
        // A cancel on the revive prompt sets restartRequested. The run is ended and rebuilt
        // through setState, and this frame carries on with the fresh state instead of returning.
        if (GameSession.restartRequested) {
            GameSession.restartRequested = false;
            GameSession.end();
            this.setState((short) 0);
        }
        if (GameScene.hud.countdown <= 0) {
            if (!GameScene.reviveShown) {
                // Only the growth is computed here; paint's own tile recycling is what keeps the
                // walls covering the view.
                if (this.scrollLimit + GameScene.player.posY <= Core.Display.height * 2) {
                    this.scrollLimit += Core.Display.height * 2;
                }
                GameScene.player.update();
                GameScene.camera.update();
                // The three airborne power states climb 3 extra units per frame on top of
                // Player.update, and the camera moves by the same amount so the gap between them
                // is unchanged.
                if (GameScene.player.state == GameConstants.STATE_FLYING || GameScene.player.state == GameConstants.STATE_BOOST || GameScene.player.state == GameConstants.STATE_SUPER_BOOST) {
                    GameScene.player.posY = GameScene.player.posY - 3;
                    GameScene.camera.posY = GameScene.camera.posY - 3;
                }
                // Height is not counted for level 0, for a dead player, or while posY is still at
                // or below the start line.
                if (!GameScene.player.dead && GameSession.level != 0 && GameScene.player.posY < 0) {
                    if (!GameSession.endless) {
                        if (GameScene.heightReached < this.levelLimits[GameSession.level - 1]) {
                            this.previousHeight = GameScene.heightReached;
                            // posY / 100 truncates toward zero, e.g. posY -250 gives -2 and a
                            // height of 2. Each change of that value adds 2 to the score, even
                            // when it jumps by more than one step.
                            GameScene.heightReached = Math.abs(GameScene.player.posY / 100);
                            if (GameScene.heightReached != this.previousHeight) {
                                this.scoreDelta = 2;
                                GameSession.score += this.scoreDelta;
                                this.scoreDelta = 0;
                            }
                        }
                        else if (!GameSession.limitReached) {
                            // Once the level's target height is reached, height stops updating and
                            // the flag makes the next update complete the level.
                            GameSession.limitReached = true;
                        }
                    }
                    else {
                        this.previousHeight = GameScene.heightReached;
                        GameScene.heightReached = Math.abs(GameScene.player.posY / 100);
                        if (GameScene.heightReached != this.previousHeight) {
                            this.scoreDelta = 2;
                            GameSession.score += this.scoreDelta;
                            this.scoreDelta = 0;
                        }
                    }
                }
                // Enemies spawn every 160 frames of unpaused gameplay.
                ++this.enemySpawnTimer;
                if (this.enemySpawnTimer >= 160) {
                    this.enemySpawnTimer = 0;
                    // Every slot is overwritten with a new enemy, discarding any enemy still alive
                    // in it. With one slot, at most one enemy exists at a time.
                    for (int i = 0; i < this.enemies.length; ++i) {
                        this.enemies[i] = new Enemy();
                        this.enemies[i].active = true;
                        // The kind is 0..3. The branches below give each kind its speed, hit size,
                        // trigger distance and horizontal bounds, and the random direction picks
                        // which bound it starts at. Fields not set here keep Enemy's own defaults.
                        this.enemies[i].setKind(GameScene.random.nextInt(4));
                        if (this.enemies[i].kind == 0) {
                            this.enemies[i].speedX = 5;
                            this.enemies[i].speedY = 0;
                            this.enemies[i].hitWidth = 30;
                            this.enemies[i].hitHeight = 30;
                            this.enemies[i].triggerRange = 190;
                            this.enemies[i].minX = 20;
                            // maxX sits further in for wider sprites, so each kind's patrol span
                            // ends before its image reaches the right edge.
                            this.enemies[i].maxX = Core.Display.width - 50;
                            this.enemies[i].direction = GameScene.random.nextInt(2);
                            if (this.enemies[i].direction == GameConstants.DIRECTION_RIGHT) {
                                this.enemies[i].posX = this.enemies[i].minX;
                            }
                            else {
                                this.enemies[i].posX = this.enemies[i].maxX;
                            }
                        }
                        else if (this.enemies[i].kind == GameConstants.ENEMY_JUMPER) {
                            // Screens 240 tall or smaller get a faster jumper, 12 instead of 7 per
                            // frame, so it crosses in fewer frames.
                            if (Core.Display.height <= 240) {
                                this.enemies[i].speedX = 12;
                            }
                            else {
                                this.enemies[i].speedX = 7;
                            }
                            this.enemies[i].speedY = 4;
                            this.enemies[i].hitWidth = 40;
                            this.enemies[i].hitHeight = 40;
                            this.enemies[i].triggerRange = 170;
                            this.enemies[i].minX = 30;
                            this.enemies[i].maxX = Core.Display.width - 90;
                            this.enemies[i].direction = GameScene.random.nextInt(2);
                            if (this.enemies[i].direction == GameConstants.DIRECTION_RIGHT) {
                                this.enemies[i].posX = this.enemies[i].minX;
                            }
                            else {
                                this.enemies[i].posX = this.enemies[i].maxX;
                            }
                        }
                        else if (this.enemies[i].kind == GameConstants.ENEMY_FALLING) {
                            this.enemies[i].speedX = 0;
                            this.enemies[i].speedY = 4;
                            this.enemies[i].hitWidth = 30;
                            this.enemies[i].hitHeight = 60;
                            this.enemies[i].triggerRange = 170;
                            this.enemies[i].minX = 30;
                            this.enemies[i].maxX = Core.Display.width - 65;
                            this.enemies[i].direction = GameScene.random.nextInt(2);
                            if (this.enemies[i].direction == GameConstants.DIRECTION_RIGHT) {
                                this.enemies[i].posX = this.enemies[i].minX;
                            }
                            else {
                                this.enemies[i].posX = this.enemies[i].maxX;
                                // offsetX is subtracted from posX in the collision test, so -10
                                // moves the hitbox of a falling enemy that starts at the right
                                // bound 10 units to the right.
                                this.enemies[i].offsetX = -10;
                                this.enemies[i].offsetY = 0;
                            }
                        }
                        else if (this.enemies[i].kind == GameConstants.ENEMY_SHOOTER) {
                            // Only shooters get projectile slots, and the update and paint code
                            // for shooters reads them without a null check on the array.
                            this.enemies[i].projectiles = new Projectile[2];
                            for (int j = 0; j < this.enemies[i].projectiles.length; ++j) {
                                this.enemies[i].projectiles[j] = new Projectile();
                            }
                            this.enemies[i].speedX = 0;
                            this.enemies[i].speedY = 0;
                            this.enemies[i].hitWidth = 40;
                            this.enemies[i].hitHeight = 50;
                            this.enemies[i].triggerRange = 170;
                            this.enemies[i].minX = 0;
                            this.enemies[i].maxX = Core.Display.width - 80;
                            this.enemies[i].direction = GameScene.random.nextInt(2);
                            if (this.enemies[i].direction == GameConstants.DIRECTION_RIGHT) {
                                this.enemies[i].posX = this.enemies[i].minX;
                            }
                            else {
                                this.enemies[i].posX = this.enemies[i].maxX;
                                // As with the falling enemy, -40 moves the collision box of a
                                // shooter that starts at the right bound 40 units to the right.
                                this.enemies[i].offsetX = -40;
                                this.enemies[i].offsetY = 0;
                            }
                        }
                        GameScene.lastSpawnType = this.enemies[i].kind;
                        // Spawns one screen height above the player, out of view until the climb
                        // brings it down into the screen.
                        this.enemies[i].posY = GameScene.player.posY - Core.Display.height;
                    }
                }
                // Removed enemies stay in their slot, skipped here and in paint, until the next
                // spawn replaces them.
                for (int i = 0; i < this.enemies.length; ++i) {
                    if (this.enemies[i] != null) {
                        final Enemy enemy = this.enemies[i];
                        if (!enemy.removed) {
                            // Each kind waits in state 0 until the player is within triggerRange
                            // vertically; e.g. a patroller spawned 320 above with a range of 190
                            // starts moving once the gap shrinks to 190.
                            enemy.animator.update();
                            if (enemy.kind == 0) {
                                final Enemy enemy2 = enemy;
                                if (enemy.active) {
                                    if (enemy2.state == 0) {
                                        if (Math.abs(GameScene.player.posY - enemy2.posY) <= enemy2.triggerRange) {
                                            enemy2.state = GameConstants.ENEMY_TRIGGERED;
                                        }
                                    }
                                    else if (enemy2.state == GameConstants.ENEMY_TRIGGERED) {
                                        // The patroller goes back and forth between minX and maxX.
                                        // flipped reverses the heading chosen by direction, so
                                        // both starting sides patrol the same span.
                                        if (enemy2.direction == GameConstants.DIRECTION_RIGHT) {
                                            if (!enemy2.flipped) {
                                                enemy2.posX += enemy2.speedX;
                                                if (enemy2.posX >= enemy2.maxX) {
                                                    enemy2.flipped = true;
                                                }
                                            }
                                            else {
                                                enemy2.posX -= enemy2.speedX;
                                                if (enemy2.posX <= enemy2.minX) {
                                                    enemy2.flipped = false;
                                                }
                                            }
                                        }
                                        else if (!enemy2.flipped) {
                                            enemy2.posX -= enemy2.speedX;
                                            if (enemy2.posX <= enemy2.minX) {
                                                enemy2.flipped = true;
                                            }
                                        }
                                        else {
                                            enemy2.posX += enemy2.speedX;
                                            if (enemy2.posX >= enemy2.maxX) {
                                                enemy2.flipped = false;
                                            }
                                        }
                                    }
                                }
                            }
                            else if (enemy.kind == GameConstants.ENEMY_JUMPER) {
                                final Enemy enemy2 = enemy;
                                if (enemy.active) {
                                    if (enemy2.state == 0) {
                                        if (Math.abs(GameScene.player.posY - enemy2.posY) <= enemy2.triggerRange) {
                                            enemy2.state = GameConstants.ENEMY_TRIGGERED;
                                        }
                                    }
                                    else if (enemy2.state == GameConstants.ENEMY_TRIGGERED) {
                                        // The jumper moves diagonally downward toward its far
                                        // bound and stops once it has passed it; it never turns
                                        // back.
                                        if (enemy2.direction == GameConstants.DIRECTION_RIGHT) {
                                            if (enemy2.posX <= enemy2.maxX) {
                                                enemy2.posX += enemy2.speedX;
                                                enemy2.posY += enemy2.speedY;
                                            }
                                        }
                                        else if (enemy2.direction == 0 && enemy2.posX >= enemy2.minX) {
                                            // Only direction 0 is handled on this side, so any
                                            // other direction that is not DIRECTION_RIGHT leaves
                                            // the jumper still.
                                            enemy2.posX -= enemy2.speedX;
                                            enemy2.posY += enemy2.speedY;
                                        }
                                    }
                                }
                            }
                            else if (enemy.kind == GameConstants.ENEMY_FALLING) {
                                final Enemy enemy2 = enemy;
                                if (enemy.active) {
                                    if (enemy2.state == 0) {
                                        if (Math.abs(GameScene.player.posY - enemy2.posY) <= enemy2.triggerRange) {
                                            enemy2.state = GameConstants.ENEMY_TRIGGERED;
                                        }
                                    }
                                    else if (enemy2.state == GameConstants.ENEMY_TRIGGERED) {
                                        // Once triggered, the falling enemy descends speedY per
                                        // frame for as long as it exists.
                                        enemy2.posY += enemy2.speedY;
                                    }
                                }
                            }
                            else if (enemy.kind == GameConstants.ENEMY_SHOOTER) {
                                final Enemy enemy2 = enemy;
                                if (enemy.active) {
                                    if (enemy2.state == 0) {
                                        if (Math.abs(GameScene.player.posY - enemy2.posY) <= enemy2.triggerRange) {
                                            enemy2.state = GameConstants.ENEMY_TRIGGERED;
                                        }
                                    }
                                    else if (enemy2.state == GameConstants.ENEMY_TRIGGERED) {
                                        // Dropping back to state 0 makes the shooter check the
                                        // range again next frame, so while the player is in range
                                        // it fires into every free projectile slot every other
                                        // frame. The slot index j is passed to launch.
                                        enemy2.state = 0;
                                        for (int j = 0; j < enemy2.projectiles.length; ++j) {
                                            if (enemy2.projectiles[j] != null && !enemy2.projectiles[j].active) {
                                                if (enemy2.direction == GameConstants.DIRECTION_RIGHT) {
                                                    // A shot to the right starts 60 in from the
                                                    // shooter's x and a shot to the left starts 20 in,
                                                    // both 20 below its top.
                                                    enemy2.projectiles[j].launch(enemy2.posX + 60, enemy2.posY + 20, j, enemy2.direction);
                                                }
                                                else {
                                                    enemy2.projectiles[j].launch(enemy2.posX + 20, enemy2.posY + 20, j, enemy2.direction);
                                                }
                                            }
                                        }
                                    }
                                    // Projectiles advance every frame while the shooter is active,
                                    // including after it has stopped firing.
                                    for (int j = 0; j < enemy2.projectiles.length; ++j) {
                                        if (enemy2.projectiles[j] != null) {
                                            enemy2.projectiles[j].update();
                                        }
                                    }
                                }
                            }
                            // Collision is tested only while removeTimer is 0; a hit enemy keeps a
                            // positive removeTimer until it disappears, so it cannot be hit twice.
                            if (enemy.removeTimer == 0) {
                                final Enemy enemy2 = enemy;
                                final Player player2 = GameScene.player;
                                if (enemy2.state != GameConstants.ENEMY_HIT) {
                                    // With a shield, any touch destroys the enemy. Patroller kills
                                    // add to phase and jumper kills add to counter, each clearing
                                    // the other tally. Three kills of the same kind in a row drop
                                    // the shield and start BOOST or SUPER_BOOST with timer 120.
                                    if (player2.shielded) {
                                        if (Block.intersects(player2.posX, player2.posY, player2.bodyWidth, player2.bodyHeight, enemy2.posX - enemy2.offsetX, enemy2.posY, enemy2.hitWidth, enemy2.hitHeight)) {
                                            if (enemy2.kind == 0) {
                                                // Sound effect 3 is skipped on platform ids 51, 48
                                                // and 21; the same guard repeats at every kill
                                                // below.
                                                if (Core.Display.platformId != 51) {
                                                    if (Core.Display.platformId != 48) {
                                                        if (Core.Display.platformId != 21) {
                                                            Core.SoundPlayer.instance.play(3);
                                                        }
                                                    }
                                                }
                                                enemy2.state = GameConstants.ENEMY_HIT;
                                                enemy2.removeTimer = 10;
                                                player2.counter = 0;
                                                player2.counterMax = 0;
                                                ++player2.phase;
                                                if (player2.phase >= 3) {
                                                    player2.shielded = false;
                                                    player2.phase = 0;
                                                    player2.setState(GameConstants.STATE_BOOST);
                                                    player2.timer = 120;
                                                }
                                                // Each enemy destroyed adds 10 to the score.
                                                GameSession.score += 10;
                                            }
                                            else if (enemy2.kind == GameConstants.ENEMY_JUMPER) {
                                                if (Core.Display.platformId != 51) {
                                                    if (Core.Display.platformId != 48) {
                                                        if (Core.Display.platformId != 21) {
                                                            Core.SoundPlayer.instance.play(3);
                                                        }
                                                    }
                                                }
                                                enemy2.state = GameConstants.ENEMY_HIT;
                                                enemy2.removeTimer = 10;
                                                player2.phase = 0;
                                                player2.counterMax = 0;
                                                ++player2.counter;
                                                if (player2.counter >= 3) {
                                                    player2.shielded = false;
                                                    player2.counter = 0;
                                                    player2.setState(GameConstants.STATE_SUPER_BOOST);
                                                    player2.timer = 120;
                                                }
                                                GameSession.score += 10;
                                            }
                                            else {
                                                if (Core.Display.platformId != 51) {
                                                    if (Core.Display.platformId != 48) {
                                                        if (Core.Display.platformId != 21) {
                                                            Core.SoundPlayer.instance.play(3);
                                                        }
                                                    }
                                                }
                                                enemy2.state = GameConstants.ENEMY_HIT;
                                                enemy2.removeTimer = 10;
                                                GameSession.score += 10;
                                            }
                                        }
                                    }
                                    else if (player2.state == GameConstants.STATE_FLYING) {
                                        // While FLYING no overlap is tested: any enemy whose posY
                                        // is above the player's is destroyed, wherever it is
                                        // across the screen.
                                        if (enemy2.posY < player2.posY) {
                                            if (Core.Display.platformId != 51) {
                                                if (Core.Display.platformId != 48) {
                                                    if (Core.Display.platformId != 21) {
                                                        Core.SoundPlayer.instance.play(3);
                                                    }
                                                }
                                            }
                                            enemy2.state = GameConstants.ENEMY_HIT;
                                            enemy2.removeTimer = 10;
                                            GameSession.score += 10;
                                        }
                                    }
                                    else if (Block.intersects(player2.posX, player2.posY, player2.bodyWidth, player2.bodyHeight, enemy2.posX - enemy2.offsetX, enemy2.posY, enemy2.hitWidth, enemy2.hitHeight)) {
                                        // State 0 gives no protection, so touching any enemy
                                        // starts the death sequence.
                                        if (player2.state == 0) {
                                            player2.startDying();
                                        }
                                        else if (player2.state == GameConstants.STATE_ATTACKING) {
                                            // Attacking defeats patrollers and jumpers with the
                                            // same streak rules as the shield, except that
                                            // counterMax is not cleared. Falling and shooter
                                            // enemies still kill the player.
                                            if (enemy2.kind == 0) {
                                                if (Core.Display.platformId != 51) {
                                                    if (Core.Display.platformId != 48) {
                                                        if (Core.Display.platformId != 21) {
                                                            Core.SoundPlayer.instance.play(3);
                                                        }
                                                    }
                                                }
                                                enemy2.state = GameConstants.ENEMY_HIT;
                                                enemy2.removeTimer = 10;
                                                player2.counter = 0;
                                                ++player2.phase;
                                                if (player2.phase >= 3) {
                                                    player2.shielded = false;
                                                    player2.phase = 0;
                                                    player2.setState(GameConstants.STATE_BOOST);
                                                    player2.timer = 120;
                                                }
                                                GameSession.score += 10;
                                            }
                                            else if (enemy2.kind == GameConstants.ENEMY_JUMPER) {
                                                if (Core.Display.platformId != 51) {
                                                    if (Core.Display.platformId != 48) {
                                                        if (Core.Display.platformId != 21) {
                                                            Core.SoundPlayer.instance.play(3);
                                                        }
                                                    }
                                                }
                                                enemy2.state = GameConstants.ENEMY_HIT;
                                                enemy2.removeTimer = 10;
                                                player2.phase = 0;
                                                ++player2.counter;
                                                if (player2.counter >= 3) {
                                                    player2.shielded = false;
                                                    player2.counter = 0;
                                                    player2.setState(GameConstants.STATE_SUPER_BOOST);
                                                    player2.timer = 120;
                                                }
                                                GameSession.score += 10;
                                            }
                                            else if (enemy2.kind == GameConstants.ENEMY_FALLING || enemy2.kind == GameConstants.ENEMY_SHOOTER) {
                                                player2.startDying();
                                            }
                                        }
                                        else if (player2.state == GameConstants.STATE_BOOST || player2.state == GameConstants.STATE_SUPER_BOOST) {
                                            // Both boost states destroy whatever they touch,
                                            // without changing any streak.
                                            if (Core.Display.platformId != 51) {
                                                if (Core.Display.platformId != 48) {
                                                    if (Core.Display.platformId != 21) {
                                                        Core.SoundPlayer.instance.play(3);
                                                    }
                                                }
                                            }
                                            enemy2.state = GameConstants.ENEMY_HIT;
                                            enemy2.removeTimer = 10;
                                            GameSession.score += 10;
                                        }
                                        else if (player2.state == GameConstants.STATE_PROTECTED) {
                                            // Protection is used up by one touch: the enemy dies
                                            // and the player returns to state 0, so the next touch
                                            // kills.
                                            if (Core.Display.platformId != 51) {
                                                if (Core.Display.platformId != 48) {
                                                    if (Core.Display.platformId != 21) {
                                                        Core.SoundPlayer.instance.play(3);
                                                    }
                                                }
                                            }
                                            enemy2.state = GameConstants.ENEMY_HIT;
                                            enemy2.removeTimer = 10;
                                            player2.setState(0);
                                            GameSession.score += 10;
                                        }
                                    }
                                }
                            }
                            // Counts down the 10 set at the hit. The first decrement happens in
                            // the same frame as the hit, so the enemy is marked removed ten
                            // updates after it, and paint shows hit frames in the meantime.
                            if (enemy.state == GameConstants.ENEMY_HIT && enemy.removeTimer != 0) {
                                if (--enemy.removeTimer <= 0) {
                                    enemy.removed = true;
                                }
                            }
                        }
                    }
                }
                // A new pickup replaces the old one every 360 frames, whether or not it was
                // collected.
                ++this.coinSpawnTimer;
                if (this.coinSpawnTimer >= 360) {
                    this.coinSpawnTimer = 0;
                    for (int i = 0; i < this.coins.length; ++i) {
                        this.coins[i] = new HitBox();
                        this.coins[i].posX = 0;
                        this.coins[i].posY = 0;
                        this.coins[i].offsetX = 0;
                        this.coins[i].offsetY = 0;
                        this.coins[i].kind = 0;
                        this.coins[i].width = 20;
                        this.coins[i].height = 20;
                        this.coins[i].collected = false;
                        // x lies in 25 .. width - 76, e.g. 25..164 on a 240-wide screen. nextInt
                        // needs a positive bound, so the screen must be wider than 100.
                        this.coins[i].posX = 25 + GameScene.random.nextInt(Core.Display.width - 100);
                        // Kind 0 or 1: kind 0 keeps the 20x20 box, and the shield item gets a
                        // 35x35 box with offsets of 40.
                        this.coins[i].kind = GameScene.random.nextInt(2);
                        this.coins[i].posY = GameScene.player.posY - Core.Display.height;
                        final HitBox hitBox = this.coins[i];
                        if (hitBox.kind == 0) {
                            hitBox.width = 20;
                            hitBox.height = 20;
                        }
                        else if (hitBox.kind == GameConstants.ITEM_SHIELD) {
                            hitBox.offsetX = 40;
                            hitBox.offsetY = 40;
                            hitBox.width = 35;
                            hitBox.height = 35;
                        }
                    }
                }
                for (int i = 0; i < this.coins.length; ++i) {
                    if (this.coins[i] != null) {
                        // checkHit runs on collected pickups too; whatever it does with them,
                        // paint skips drawing them.
                        this.coins[i].checkHit();
                    }
                }
                // Outside BOOST and ATTACKING, the camera eases toward a gap of cameraLag: 3 units
                // per frame while the player is invincible, 1 otherwise. E.g. a gap of 92 against
                // 80 would close in 12 frames normally, or 4 while invincible, if the player stood
                // still.
                if (GameScene.player.state != GameConstants.STATE_BOOST && GameScene.player.state != GameConstants.STATE_ATTACKING && GameScene.player.posY - GameScene.camera.posY != this.cameraLag) {
                    if (GameScene.player.invincibleTimer > 0) {
                        if (GameScene.player.posY - GameScene.camera.posY > this.cameraLag) {
                            GameScene.camera.posY += 3;
                        }
                        else if (GameScene.player.posY - GameScene.camera.posY < this.cameraLag) {
                            GameScene.camera.posY -= 3;
                        }
                    }
                    else if (GameScene.player.posY - GameScene.camera.posY > this.cameraLag) {
                        ++GameScene.camera.posY;
                    }
                    else if (GameScene.player.posY - GameScene.camera.posY < this.cameraLag) {
                        --GameScene.camera.posY;
                    }
                }
            }
            // A choice runs only when timer counts from nonzero down to zero, so each choice fires
            // once; timer 0 means nothing is pending.
            if (GameScene.smsMenuOpen) {
                // Cancelling the purchase menu returns to the revive prompt. The button images are
                // dropped and reviveImagesLoaded is cleared so that paint reloads them.
                if (this.noSelected) {
                    if (GameScene.timer != 0 && --GameScene.timer <= 0) {
                        this.reviveCostComputed = false;
                        GameScene.smsMenuOpen = false;
                        this.resetSmsState();
                        GameScene.reviveShown = true;
                        this.noSelected = false;
                        GameScene.reviveImagesLoaded = false;
                    }
                }
                else if (GameScene.timer != 0 && --GameScene.timer <= 0) {
                    // Sends the request for the highlighted row. The menu closes at once, and
                    // purchasePending keeps the revive prompt hidden until setBusy runs.
                    this.requestPurchase(Config.serverName, "" + this.smsCodes[this.selectedOption]);
                    this.reviveCostComputed = false;
                    this.okSelected = false;
                    GameScene.smsMenuOpen = false;
                    this.resetSmsState();
                    GameScene.reviveImagesLoaded = false;
                }
            }
            else if (GameScene.reviveShown) {
                // Cancelling the revive leads to a restart through the restartRequested check at
                // the top of the next update.
                if (this.noSelected) {
                    if (GameScene.timer != 0 && --GameScene.timer <= 0) {
                        GameScene.reviveShown = false;
                        GameSession.restartRequested = true;
                        this.noSelected = false;
                    }
                }
                else if (GameScene.timer != 0 && --GameScene.timer <= 0) {
                    // Tier 1 costs 1 and tier 2 costs 2. Without enough diamonds nothing is spent
                    // and smsDelay schedules the purchase menu 20 frames later. A tier below 1
                    // matches no branch, so confirming only clears the choice.
                    if (GameScene.reviveTier == 1 && GameScene.reviveTier < 2) {
                        if (GameScene.diamondCount > 0) {
                            GameScene.diamondCount--;
                            // reset revives the player in place. The 120 invincibility frames,
                            // counted down in paint, make the player blink and the camera follow
                            // faster.
                            GameScene.player.reset();
                            GameScene.player.invincibleTimer = 120;
                            GameScene.reviveShown = false;
                        }
                        else {
                            this.smsDelay = 20;
                        }
                    }
                    else if (GameScene.reviveTier >= 2 && GameScene.reviveTier < 3) {
                        if (GameScene.diamondCount >= 2) {
                            GameScene.diamondCount -= 2;
                            GameScene.player.reset();
                            GameScene.player.invincibleTimer = 120;
                            GameScene.reviveShown = false;
                        }
                        else {
                            this.smsDelay = 20;
                        }
                    }
                    else if (GameScene.reviveTier >= 3) {
                        // from the third revive on, the cost doubles each time
                        int cost = 1;
                        // E.g. tier 3 shifts twice for a cost of 4, and tier 4 costs 8.
                        for (int j = 0; j < GameScene.reviveTier - 1; ++j) {
                            cost <<= 1;
                        }
                        if (GameScene.diamondCount >= cost) {
                            GameScene.diamondCount -= cost;
                            GameScene.player.reset();
                            GameScene.player.invincibleTimer = 120;
                            GameScene.reviveShown = false;
                        }
                        else {
                            this.smsDelay = 20;
                        }
                    }
                    // Cleared for every tier, so the price is recomputed when the prompt shows
                    // again.
                    this.reviveCostComputed = false;
                    this.okSelected = false;
                }
            }
            // When the delay runs out the purchase icon is loaded, with failures ignored, and the
            // menu opens. reviveShown stays set, but the menu takes priority from then on.
            if (this.smsDelay > 0) {
                --this.smsDelay;
                if (this.smsDelay <= 0) {
                    this.smsDelay = 0;
                    try {
                        this.smsImage = Image.createImage("/doitien/sms.png");
                    }
                    catch (Exception ex3) {}
                    GameScene.smsMenuOpen = true;
                }
            }
        }
    }


    /**
     * Draws from back to front: background, wall tiles, player and effects, enemies, pickups, HUD
     * numbers, then at most one popup and the message. It also advances several animation counters
     * and the invincibility timer, so those run at the paint rate.
     */
    public final void paint(final Graphics graphics) {
        final Player camera = GameScene.camera;
        // E.g. with a height of 320 and camera.posY -500, cameraY is -660, so a sprite at the
        // camera's posY lands at screen y 160, the vertical centre.
        if (camera.posY >= Core.Display.height / 2) {
            GameScene.cameraY = 0;
        }
        else {
            GameScene.cameraY = camera.posY - Core.Display.height / 2;
        }
        // Anchor 3 is HCENTER|VCENTER, so the background is centred on the screen; anchor 20 below
        // is TOP|LEFT.
        graphics.drawImage(this.bgImages[0], Core.Display.width / 2, Core.Display.height / 2, 3);
        for (int i = 0; i < this.blocks.length; ++i) {
            // A tile that has scrolled below the bottom edge is moved one tile height above the
            // current topmost tile, so the stack climbs with the camera without any allocation.
            if (this.blocks[i].posY - GameScene.cameraY > Core.Display.height) {
                final Block block = this.blocks[i];
                int blockY = this.blocks[0].posY;
                for (int j = 0; j < this.blocks.length; ++j) {
                    if (this.blocks[j].posY < blockY) {
                        blockY = this.blocks[j].posY;
                    }
                }
                block.posY = blockY - this.mapImages[0].getHeight();
            }
            // Each block draws both walls at the same height: the left tile at x 0 and the right
            // tile against the right edge.
            graphics.drawImage(this.mapImages[0], 0, this.blocks[i].posY - GameScene.cameraY, 20);
            graphics.drawImage(this.mapImages[1], Core.Display.width - this.mapImages[1].getWidth(), this.blocks[i].posY - GameScene.cameraY, 20);
        }
        final Player player = GameScene.player;
        Graphics graphics2 = graphics;
        // Invincibility counts down here, once per paint, rather than in update.
        if (player.invincibleTimer > 0) {
            --player.invincibleTimer;
        }
        final Player player3 = player;
        // Each power state draws its overlay here. The player sprite itself is drawn in the shared
        // block further down, except while FLYING.
        if (player.state == GameConstants.STATE_BOOST) {
            graphics2.drawImage(Animations.playerFrames[1][player3.effectFrame], player3.posX + 15, player3.posY + 10 - GameScene.cameraY, 20);
            for (int j = 0; j < 2; ++j) {
                // Two pairs of effect sprites are scattered at random on each paint: x in width/2
                // - 100 .. width/2 + 79, and y up to 99 below or above the player.
                graphics2.drawImage(Animations.effectFrames[player3.speedUp], Core.Display.width / 2 + GameScene.random.nextInt(180) - 100, player3.posY + GameScene.random.nextInt(100) - GameScene.cameraY, 20);
                graphics2.drawImage(Animations.effectFrames[player3.speedUp], Core.Display.width / 2 + GameScene.random.nextInt(180) - 100, player3.posY - GameScene.random.nextInt(100) - GameScene.cameraY, 20);
            }
            // effectFrame cycles 0..5 over playerFrames[1]. The shield ring below shares the
            // counter and wraps it at 5.
            ++player3.effectFrame;
            if (player3.effectFrame >= 6) {
                player3.effectFrame = 0;
            }
            ++player3.speedUp;
            if (player3.speedUp >= 3) {
                player3.speedUp = 0;
            }
        }
        else if (player.state == GameConstants.STATE_SUPER_BOOST) {
            graphics2.drawImage(Animations.playerFrames[1][player3.effectFrame], player3.posX + 30, player3.posY + 30 - GameScene.cameraY, 20);
            ++player3.effectFrame;
            if (player3.effectFrame >= 6) {
                player3.effectFrame = 0;
            }
            for (int j = 0; j < 2; ++j) {
                graphics2.drawImage(Animations.bigEffectFrames[player3.speedUp], Core.Display.width / 2 + GameScene.random.nextInt(180) - 100, player3.posY + GameScene.random.nextInt(100) - GameScene.cameraY, 20);
                graphics2.drawImage(Animations.bigEffectFrames[player3.speedUp], Core.Display.width / 2 + GameScene.random.nextInt(180) - 100, player3.posY - GameScene.random.nextInt(100) - GameScene.cameraY, 20);
            }
            ++player3.speedUp;
            if (player3.speedUp >= 3) {
                player3.speedUp = 0;
            }
        }
        else if (player.state == GameConstants.STATE_PROTECTED) {
            graphics2.drawImage(Animations.playerFrames[1][player3.effectFrame], player3.posX + 30, player3.posY + 30 - GameScene.cameraY, 20);
            ++player3.effectFrame;
            if (player3.effectFrame >= 6) {
                player3.effectFrame = 0;
            }
        }
        else if (player.state == GameConstants.STATE_FLYING) {
            // FLYING draws the player sprite here, lifted by waveOffset, which is why the general
            // draw below excludes that state.
            if (player3.direction == 0) {
                player3.animator.draw(graphics2, player3.posX, player3.posY - GameScene.cameraY - (int)player3.waveOffset, 20);
            }
            else if (player3.direction == GameConstants.FACING_MIRRORED) {
                player3.animator.drawMirrored(graphics2, player3.posX, player3.posY - GameScene.cameraY - (int)player3.waveOffset, 20);
            }
            for (int j = 0; j < 2; ++j) {
                graphics2.drawImage(Animations.bigEffectFrames[player3.speedUp], Core.Display.width / 2 + GameScene.random.nextInt(180) - 100, player3.posY + GameScene.random.nextInt(100) - GameScene.cameraY, 20);
                graphics2.drawImage(Animations.bigEffectFrames[player3.speedUp], Core.Display.width / 2 + GameScene.random.nextInt(180) - 100, player3.posY - GameScene.random.nextInt(100) - GameScene.cameraY, 20);
            }
            ++player3.speedUp;
            if (player3.speedUp >= 3) {
                player3.speedUp = 0;
            }
        }
        // While invincible, the sprite is drawn only on even timer values, giving a one-paint
        // blink.
        if (player.state != GameConstants.STATE_FLYING) {
            if (player.invincibleTimer > 0) {
                if (player.invincibleTimer % 2 == 0) {
                    if (player.direction == 0) {
                        player.animator.draw(graphics2, player.posX, player.posY - GameScene.cameraY, 20);
                    }
                    else if (player.direction == GameConstants.FACING_MIRRORED) {
                        player.animator.drawMirrored(graphics2, player.posX, player.posY - GameScene.cameraY, 20);
                    }
                }
            }
            else if (player.direction == 0) {
                player.animator.draw(graphics2, player.posX, player.posY - GameScene.cameraY, 20);
            }
            else if (player.direction == GameConstants.FACING_MIRRORED) {
                player.animator.drawMirrored(graphics2, player.posX, player.posY - GameScene.cameraY, 20);
            }
        }
        // The hit overlay is drawn over the player sprite and cycles six frames.
        if (player.state == GameConstants.STATE_HIT) {
            graphics2.drawImage(Animations.hitFrames[player.hitFrame], player.posX, player.posY - GameScene.cameraY, 20);
            ++player.hitFrame;
            if (player.hitFrame >= 6) {
                player.hitFrame = 0;
            }
        }
        // The shield ring is centred (anchor 3) at posX + 20, posY + 20 over whatever state is
        // drawn.
        if (player.shielded) {
            graphics2.drawImage(Animations.playerFrames[4][player.effectFrame], player.posX + 20, player.posY + 20 - GameScene.cameraY, 3);
            ++player.effectFrame;
            if (player.effectFrame >= 5) {
                player.effectFrame = 0;
            }
        }
        // Only live enemies are drawn, each mirrored by screen half rather than by direction.
        for (int j = 0; j < this.enemies.length; ++j) {
            if (this.enemies[j] != null) {
                final Enemy enemy = this.enemies[j];
                graphics2 = graphics;
                final Enemy enemy2 = enemy;
                if (!enemy.removed) {
                    if (enemy2.kind == 0) {
                        enemy2.animator.draw(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        // The clip limits the rope image to a 10-tall strip, 30 in from each side,
                        // at the patroller's height. Restoring the full-screen clip afterwards is
                        // required, or every later draw would be cut to that strip.
                        graphics2.setColor(16777215);
                        graphics2.setClip(30, enemy2.posY + 30 - GameScene.cameraY, Core.Display.width - 60, 10);
                        graphics2.drawImage(Animations.ropeImage, 0, enemy2.posY + 30 - GameScene.cameraY, 20);
                        graphics2.setClip(0, 0, Core.Display.width, Core.Display.height);
                    }
                    else if (enemy2.kind == GameConstants.ENEMY_JUMPER) {
                        // Enemies on the right half of the screen are drawn mirrored so that they
                        // face inward.
                        if (enemy2.posX < Core.Display.width / 2) {
                            enemy2.animator.draw(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        }
                        else {
                            enemy2.animator.drawMirrored(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        }
                    }
                    else if (enemy2.kind == GameConstants.ENEMY_FALLING) {
                        if (enemy2.posX < Core.Display.width / 2) {
                            enemy2.animator.draw(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        }
                        else {
                            enemy2.animator.drawMirrored(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        }
                    }
                    else if (enemy2.kind == GameConstants.ENEMY_SHOOTER) {
                        if (enemy2.posX < Core.Display.width / 2) {
                            enemy2.animator.draw(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        }
                        else {
                            enemy2.animator.drawMirrored(graphics2, enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        }
                        for (int k = 0; k < enemy2.projectiles.length; ++k) {
                            if (enemy2.projectiles[k] != null) {
                                final Projectile projectile = enemy2.projectiles[k];
                                if (projectile.active) {
                                    projectile.animator.draw(graphics2, projectile.posX, projectile.posY - GameScene.cameraY, 20);
                                    graphics2.setColor(0);
                                    graphics2.fillRect(projectile.posX, projectile.posY - GameScene.cameraY, projectile.width, projectile.height);
                                }
                            }
                        }
                    }
                    // A hit enemy shows hit frames for its remaining removeTimer frames, wrapping
                    // at 6.
                    if (enemy2.state == GameConstants.ENEMY_HIT) {
                        graphics2.drawImage(Animations.hitFrames[enemy2.frame], enemy2.posX, enemy2.posY - GameScene.cameraY, 20);
                        ++enemy2.frame;
                        if (enemy2.frame >= 6) {
                            enemy2.frame = 0;
                        }
                    }
                }
            }
        }
        // Collected pickups are skipped. Coins animate through all coinFrames, while the shield
        // item is a single still image.
        for (int j = 0; j < this.coins.length; ++j) {
            if (this.coins[j] != null) {
                final HitBox hitBox = this.coins[j];
                if (!hitBox.collected) {
                    if (hitBox.kind == 0) {
                        graphics2.drawImage(Animations.coinFrames[hitBox.frame], hitBox.posX, hitBox.posY - GameScene.cameraY, 20);
                        ++hitBox.frame;
                        if (hitBox.frame >= Animations.coinFrames.length) {
                            hitBox.frame = 0;
                        }
                    }
                    else if (hitBox.kind == GameConstants.ITEM_SHIELD) {
                        graphics2.drawImage(Animations.ringItem[0], hitBox.posX, hitBox.posY - GameScene.cameraY, 20);
                    }
                }
            }
        }
        // Anchor 33 is HCENTER|BOTTOM, so this image's bottom edge sits at y 50.
        graphics.drawImage(this.textImage, Core.Display.width / 2, 50, 33);
        // In endless mode the score is drawn 10 higher because no level row shares the top-left
        // area.
        if (!GameSession.endless) {
            NumberRenderer.drawNumber(graphics, GameSession.score, 10, 32, 6, false);
        }
        else {
            NumberRenderer.drawNumber(graphics, GameSession.score, 10, 22, 6, false);
        }
        graphics.drawImage(this.goldIcon, Core.Display.width - 70, 10, 20);
        NumberRenderer.drawNumber(graphics, GameScene.diamondCount, Core.Display.width - 50, 16, 6, false);
        if (!GameSession.endless) {
            graphics.drawImage(this.manImage, 10, 5, 20);
            NumberRenderer.drawNumber(graphics, GameSession.level, 55, 16, 6, false);
            // The height number moves left as digits are added, e.g. 7 at width - 85, 42 at width
            // - 95 and 150 at width - 100, so it stays clear of the distance image at width - 70.
            if (GameScene.heightReached < 10) {
                NumberRenderer.drawNumber(graphics, GameScene.heightReached, Core.Display.width - 85, 32, 6, false);
            }
            else if (GameScene.heightReached >= 10 && GameScene.heightReached <= 99) {
                NumberRenderer.drawNumber(graphics, GameScene.heightReached, Core.Display.width - 95, 32, 6, false);
            }
            else if (GameScene.heightReached >= 100) {
                NumberRenderer.drawNumber(graphics, GameScene.heightReached, Core.Display.width - 100, 32, 6, false);
            }
            graphics.drawImage(this.distanceImage, Core.Display.width - 70, 27, 20);
            // The level's target height is drawn beside the current height.
            NumberRenderer.drawNumber(graphics, this.levelLimits[GameSession.level - 1], Core.Display.width - 55, 32, 6, false);
        }
        else {
            NumberRenderer.drawNumber(graphics, GameScene.heightReached, Core.Display.width - 50, 32, 6, false);
        }
        // The purchase menu is drawn instead of the revive prompt whenever both flags are set.
        if (GameScene.smsMenuOpen) {
            graphics.drawImage(GameScene.popupImage, Core.Display.width / 2, Core.Display.height / 2 + 20, 3);
            final Graphics graphics7 = graphics;
            // bounceOffset steps 0..5 and back, one step per paint, moving the selected row's icon
            // up and down.
            if (!this.bounceUp) {
                ++this.bounceOffset;
                if (this.bounceOffset >= 5) {
                    this.bounceOffset = 5;
                    this.bounceUp = true;
                }
            }
            else {
                --this.bounceOffset;
                if (this.bounceOffset <= 0) {
                    this.bounceOffset = 0;
                    this.bounceUp = false;
                }
            }
            // Price labels sit 30 apart, starting at height/2 - 35. The gold icons are centred at
            // height/2 - 28 + 30j and the purchase icons at height/2 - 30 + 30j.
            drawText(graphics7, "3", Core.Display.width / 2 + 65, Core.Display.height / 2 - 55 - 10 + 30, 2, 1379060);
            drawText(graphics7, "5", Core.Display.width / 2 + 65, Core.Display.height / 2 - 55 + 30 - 10 + 30, 2, 1379060);
            drawText(graphics7, "10", Core.Display.width / 2 + 65, Core.Display.height / 2 - 55 + 60 - 10 + 30, 2, 1379060);
            drawText(graphics7, "15", Core.Display.width / 2 + 65, Core.Display.height / 2 - 55 + 90 - 10 + 30, 2, 1379060);
            for (int j = 0; j < 4; ++j) {
                graphics7.drawImage(this.goldIcon, Core.Display.width / 2 + 85, Core.Display.height / 2 - 50 + j * 30 - 8 + 30, 3);
                // Unselected rows get a still icon. The selected row's icon is drawn once, below,
                // with the bounce added.
                if (j != this.selectedOption) {
                    graphics7.drawImage(this.smsImage, Core.Display.width / 2 - 80, Core.Display.height / 2 - 50 + j * 30 - 10 + 30, 3);
                }
            }
            drawText(graphics7, "Tin nh\u1eafn 3.000\u0110", Core.Display.width / 2 - 10, Core.Display.height / 2 - 55 - 10 + 30, 2, 1379060);
            drawText(graphics7, "Tin nh\u1eafn 5.000\u0110", Core.Display.width / 2 - 10, Core.Display.height / 2 - 55 + 30 - 10 + 30, 2, 1379060);
            drawText(graphics7, "Tin nh\u1eafn 10.000\u0110", Core.Display.width / 2 - 10, Core.Display.height / 2 - 55 + 60 - 10 + 30, 2, 1379060);
            drawText(graphics7, "Tin nh\u1eafn 15.000\u0110", Core.Display.width / 2 - 10, Core.Display.height / 2 - 55 + 90 - 10 + 30, 2, 1379060);
            graphics7.drawImage(this.smsImage, Core.Display.width / 2 - 80, Core.Display.height / 2 - 50 + this.selectedOption * 30 - 10 + this.bounceOffset + 30, 3);
            drawText(graphics, "SMS", Core.Display.width / 2, Core.Display.height / 2 - 100 + 30, 2, 1379060);
            // This menu shows only the cancel button; a row is confirmed by tapping it or by key
            // 18.
            graphics.drawImage(this.noImage, Core.Display.width / 2 + 80, Core.Display.height / 2 + 60 + 30, 3);
        }
        else if (GameScene.reviveShown && !this.purchasePending && GameScene.hud.countdown <= 0) {
            // The revive prompt is hidden while a purchase is pending or the countdown runs. The
            // ok and no images are loaded on the first paint that shows it.
            final Graphics graphics7 = graphics;
            if (GameScene.reviveShown) {
                if (!GameScene.reviveImagesLoaded) {
                    this.loadReviveImages();
                    GameScene.reviveImagesLoaded = true;
                }
                graphics7.drawImage(GameScene.popupImage, Core.Display.width / 2, Core.Display.height / 2 + 20, 3);
                if (GameScene.reviveTier == 1 && GameScene.reviveTier < 2) {
                    drawText(graphics7, "B\u1ea1n c\u1ea7n 1 kim c\u01b0\u01a1ng", Core.Display.width >> 1, Core.Display.height - 40 >> 1, 2, 1379060);
                    drawText(graphics7, "\u0111\u1ec3 h\u1ed3i sinh nh\u00e2n v\u1eadt.", Core.Display.width >> 1, Core.Display.height >> 1, 2, 1379060);
                    drawText(graphics7, "B\u1ea1n c\u00f3 mu\u1ed1n h\u1ed3i sinh", Core.Display.width >> 1, Core.Display.height + 40 >> 1, 2, 1379060);
                    drawText(graphics7, "kh\u00f4ng?", Core.Display.width >> 1, Core.Display.height + 80 >> 1, 2, 1379060);
                }
                else if (GameScene.reviveTier >= 2 && GameScene.reviveTier < 3) {
                    drawText(graphics7, "B\u1ea1n c\u1ea7n 2 kim c\u01b0\u01a1ng", Core.Display.width >> 1, Core.Display.height - 40 >> 1, 2, 1379060);
                    drawText(graphics7, "\u0111\u1ec3 h\u1ed3i sinh nh\u00e2n v\u1eadt.", Core.Display.width >> 1, Core.Display.height >> 1, 2, 1379060);
                    drawText(graphics7, "B\u1ea1n c\u00f3 mu\u1ed1n h\u1ed3i sinh", Core.Display.width >> 1, Core.Display.height + 40 >> 1, 2, 1379060);
                    drawText(graphics7, "kh\u00f4ng?", Core.Display.width >> 1, Core.Display.height + 80 >> 1, 2, 1379060);
                }
                else if (GameScene.reviveTier >= 3) {
                    // Computed once per prompt and cached, because paint runs every frame. The
                    // four text lines carry the price only in the first line.
                    if (!this.reviveCostComputed) {
                        this.reviveCostComputed = true;
                        int cost = 1;
                        for (int j = 0; j < GameScene.reviveTier - 1; ++j) {
                            cost <<= 1;
                        }
                        this.reviveCost = cost;
                    }
                    drawText(graphics7, "B\u1ea1n c\u1ea7n " + this.reviveCost + " kim c\u01b0\u01a1ng", Core.Display.width >> 1, Core.Display.height - 40 >> 1, 2, 1379060);
                    drawText(graphics7, "\u0111\u1ec3 h\u1ed3i sinh nh\u00e2n v\u1eadt", Core.Display.width >> 1, Core.Display.height >> 1, 2, 1379060);
                    drawText(graphics7, "B\u1ea1n c\u00f3 mu\u1ed1n h\u1ed3i sinh", Core.Display.width >> 1, Core.Display.height + 40 >> 1, 2, 1379060);
                    drawText(graphics7, "kh\u00f4ng?", Core.Display.width >> 1, Core.Display.height + 80 >> 1, 2, 1379060);
                }
                // The buttons are centred at width/2 ∓ 80, height/2 + 80. The tap boxes in
                // handlePointer are 40x40 near those points.
                graphics7.drawImage(this.okImage, Core.Display.width / 2 - 80, Core.Display.height / 2 + 80, 3);
                graphics7.drawImage(this.noImage, Core.Display.width / 2 + 80, Core.Display.height / 2 + 80, 3);
            }
        }
        // Each paint shortens the message's remaining life by one, so showMessage's 50 lasts 50
        // paints.
        if (this.messageTimer > 0) {
            --this.messageTimer;
            drawText(graphics, this.message, Core.Display.width / 2, Core.Display.height / 2 - 80, 2, 1379060);
        }
        // The HUD is drawn last so that it sits above every popup.
        GameScene.hud.draw(graphics);
    }

    /**
     * Marks the purchase as pending and hands the send to Core.Network, with success and failure
     * callbacks bound to this scene. The message text is command, " KH " and Config.serverCode,
     * and code is the destination.
     */
    private void requestPurchase(final String command, final String code) {
        this.purchasePending = true;
        try {
            Core.Network.sendSms(command + " KH " + Config.serverCode, code, new PurchaseSuccessCallback(this), new PurchaseFailedCallback(this));
        }
        catch (Exception ex) {}
    }


    /**
     * Every accepted tap is first passed to the player: key 3 when it lands left of player.posX,
     * key 2 otherwise. This happens even while a popup is open, before the popup hit tests run.
     */
    public final void handlePointer(final int event, final int x, final int y) {
        if (this.purchasePending || GameScene.hud.countdown > 0) {
            return;
        }
        if (x < GameScene.player.posX) {
            GameScene.player.handleKey(3);
        }
        else {
            GameScene.player.handleKey(2);
        }
        if (GameScene.smsMenuOpen) {
            final int previousOption = this.selectedOption;
            // Tests each row's 200x30 box at x width/2 - 105 and y height/2 - 40 + 30i.
            // selectedOption is set tentatively and restored on a miss, so it changes only when a
            // row is hit.
            for (int i = 0; i < 4; ++i) {
                this.selectedOption = i;
                if (Block.intersects(Core.Display.width / 2 - 95 - 10, Core.Display.height / 2 - 50 + i * 30 - 20 + 30, 200, 30, x, y, 1, 1)) {
                    // a second tap on the same option confirms it
                    final int chosen = this.selectedOption;
                    // E.g. after load, row 0 holds 1, so one tap on row 0 confirms at once. A
                    // first tap on row 2 sets it to 1 and clears the others, and a second tap
                    // makes 2 and confirms, after which row 2 is left at 1.
                    for (int j = 0; j < 4; ++j) {
                        if (j == chosen) {
                            ++this.selectionCounts[j];
                            if (this.selectionCounts[j] >= 2) {
                                for (int k = 0; k < 4; ++k) {
                                    if (k == j) {
                                        this.selectionCounts[k] = 1;
                                    }
                                    else {
                                        this.selectionCounts[k] = 0;
                                    }
                                }
                                this.okSelected = true;
                                GameScene.timer = 10;
                            }
                        }
                        else {
                            this.selectionCounts[j] = 0;
                        }
                    }
                    break;
                }
                this.selectedOption = previousOption;
            }
            // The cancel box is 40x40 at width/2 + 65, height/2 + 70, and any tap inside it
            // cancels the menu 3 frames later.
            if (Block.intersects(Core.Display.width / 2 + 80 - 15, Core.Display.height / 2 + 60 - 15 + 25, 40, 40, x, y, 1, 1)) {
                this.noSelected = true;
                GameScene.timer = 3;
            }
            return;
        }
        if (GameScene.reviveShown) {
            // On the revive prompt, confirm waits 10 frames and cancel waits 3.
            if (Block.intersects(Core.Display.width / 2 - 85 - 15, Core.Display.height / 2 + 60 - 15 + 25, 40, 40, x, y, 1, 1)) {
                this.okSelected = true;
                GameScene.timer = 10;
                return;
            }
            if (Block.intersects(Core.Display.width / 2 + 80 - 15, Core.Display.height / 2 + 60 - 15 + 25, 40, 40, x, y, 1, 1)) {
                this.noSelected = true;
                GameScene.timer = 3;
            }
        }
    }


    /**
     * Reads key state from Core.KeyState instead of keyCode. Codes 15 and 14 go straight to the
     * player, while 12 and 13 move the menu highlight or go to the player. After that, at most one
     * of 19, 20 and 18 is acted on.
     */
    public final void handleKey(final int keyCode) {
        if (Core.KeyState.isPressed((short)15) || Core.KeyState.isPressed((short)14)) {
            GameScene.player.handleInput();
        }
        else if (Core.KeyState.isPressed((short)12)) {
            if (GameScene.smsMenuOpen) {
                --this.selectedOption;
                // The highlight is clamped to rows 0..3 in both directions.
                if (this.selectedOption <= 0) {
                    this.selectedOption = 0;
                }
            }
            else {
                GameScene.player.handleInput();
            }
        }
        else if (Core.KeyState.isPressed((short)13)) {
            if (GameScene.smsMenuOpen) {
                ++this.selectedOption;
                if (this.selectedOption >= 3) {
                    this.selectedOption = 3;
                }
            }
            else {
                GameScene.player.handleInput();
            }
        }
        // Code 19 confirms only on the revive prompt; on the purchase menu, code 18 confirms
        // instead.
        if (Core.KeyState.isPressed((short)19)) {
            if (!GameScene.smsMenuOpen && GameScene.reviveShown) {
                this.okSelected = true;
                GameScene.timer = 10;
            }
        }
        else if (Core.KeyState.isPressed((short)20)) {
            // Code 20 cancels the purchase menu after 10 frames and the revive prompt after 3,
            // matching the delays set by taps.
            if (GameScene.smsMenuOpen) {
                this.noSelected = true;
                GameScene.timer = 10;
            }
            else if (GameScene.reviveShown) {
                this.noSelected = true;
                GameScene.timer = 3;
            }
            else {
                // Outside any popup, code 20 opens a new MainMenuScreen; the session is not ended
                // here.
                Core.Display.instance.open(new MainMenuScreen());
            }
        }
        else if (Core.KeyState.isPressed((short)18)) {
            if (GameScene.smsMenuOpen) {
                this.okSelected = true;
                GameScene.timer = 10;
            }
            else {
                GameScene.player.handleInput();
            }
        }
    }


    /**
     * Drops only image references, including the shared popupImage. The Animations tables, the
     * game objects and static counters such as diamondCount remain.
     */
    public final void unload() {
        this.bgImages = null;
        this.mapImages = null;
        this.manImage = null;
        this.textImage = null;
        GameScene.popupImage = null;
        this.okImage = null;
        this.noImage = null;
        this.goldIcon = null;
        this.smsImage = null;
        this.distanceImage = null;
    }

    /**
     * Loads each button only when it is missing. A failure is ignored and leaves that field null.
     */
    private void loadReviveImages() {
        try {
            if (this.okImage == null) {
                this.okImage = Image.createImage("/ok.png");
            }
            if (this.noImage == null) {
                this.noImage = Image.createImage("/no.png");
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Drops the button and purchase-icon images so they are reloaded the next time a popup needs
     * them.
     */
    private void resetSmsState() {
        this.okImage = null;
        this.noImage = null;
        this.smsImage = null;
    }

    /**
     * setBusy reads the highlighted row through this accessor.
     */
    static int getSelectedOption(final GameScene gameScene) {
        return gameScene.selectedOption;
    }

    /** Starts a new run of GameSession.level, as the screen's load does. */
    public final void setState(final short state) {
        // The state argument is not read: every call rebuilds the run through load.
        this.load();
    }

    /** The purchase is over; when paid, the diamonds of the option chosen are credited. */
    static void setBusy(final GameScene gameScene, final boolean paid) {
        // Cleared first, so taps and the revive prompt resume whether or not the purchase was
        // paid.
        gameScene.purchasePending = false;
        if (paid) {
            // E.g. a paid purchase with row 2 selected adds 10 diamonds.
            GameScene.diamondCount += PURCHASE_DIAMONDS[GameScene.getSelectedOption(gameScene)];
        }
    }

    /**
     * Shows text for 50 paints; a new call replaces any message still showing and restarts the
     * count.
     */
    static void showMessage(final GameScene gameScene, final String text) {
        gameScene.message = text;
        gameScene.messageTimer = 50;
    }
}

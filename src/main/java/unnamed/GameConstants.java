package unnamed;

/** The states, directions and kinds the game's classes share. */
public final class GameConstants {

    // Player states: 0 runs up its lane
    public static final int STATE_JUMP = 1;
    /**
     * Several names share one value, and the class reading the state decides which meaning holds.
     */
    public static final int STATE_ATTACKING = 1;
    public static final int STATE_BOUNCE = 1;
    public static final int STATE_BOOST = 2;
    public static final int STATE_SWING = 2;
    public static final int STATE_SUPER_BOOST = 3;
    public static final int STATE_DIVE = 3;
    public static final int STATE_PROTECTED = 4;
    public static final int STATE_HURT = 5;
    public static final int STATE_SPIN = 5;
    public static final int STATE_FLYING = 5;
    public static final int STATE_DYING = 6;
    public static final int STATE_HIT = 6;

    /**
     * Three names for the same value, 1.
     */
    public static final int DIR_RIGHT = 1;
    public static final int DIRECTION_RIGHT = 1;
    public static final int FACING_MIRRORED = 1;

    // Enemy kinds: 0 moves across the screen
    public static final int ENEMY_JUMPER = 1;
    public static final int ENEMY_FALLING = 2;
    public static final int ENEMY_SHOOTER = 3;

    // Enemy states: 0 waits for the player
    public static final int ENEMY_TRIGGERED = 1;
    public static final int ENEMY_HIT = 2;

    // Items: 0 is a diamond
    public static final int ITEM_SHIELD = 1;
}

/*
 * Holds one enemy's position, hit box, patrol bounds, state flags and bullets; setKind picks the
 * kind and starts its frames.
 */
package unnamed;

/** An enemy: 0 moves across, ENEMY_JUMPER leaps, ENEMY_FALLING drops, ENEMY_SHOOTER fires bullets. */
public final class Enemy {

    int kind;
    int state;
    int posX;
    int posY;
    int offsetX;
    int offsetY;
    int speedX;
    int speedY;
    int hitWidth;
    int hitHeight;
    int triggerRange;
    int minX;
    int maxX;
    int direction;
    boolean active;
    boolean flipped;
    boolean removed;
    int removeTimer;
    int frame;
    Projectile[] projectiles;
    Animator animator = new Animator();

    /**
     * kind must index Animations.enemyFrames; the animation spans that kind's first to last frame.
     */
    public final void setKind(int kind) {
        this.kind = kind;
        animator.play(Animations.enemyFrames[kind], 0, Animations.enemyFrames[kind].length - 1, 3);
    }
}

/*
 * A bullet that moves 4 px sideways and 1 px vertically per update, upward when spread is 0 and
 * downward otherwise, in the launch direction. Each update also tests it against the player. A
 * shielded or bouncing player absorbs the hit, which deactivates the bullet and raises counterMax;
 * the third absorbed hit removes the shield and puts the player in the hurt state for timer 120. A
 * player in state 0 who is hit starts dying.
 */
package unnamed;

public final class Projectile {
    int posX = 0;
    int posY = 0;
    int width = 10;
    int height = 10;
    private int startX = 0;
    private int spread = 0;
    boolean active = false;
    private int direction = GameConstants.DIRECTION_RIGHT;
    Animator animator = new Animator();

    public final void launch(int posX, int posY, int spread, int direction) {
        this.posX = posX;
        this.posY = posY;
        this.spread = spread;
        this.direction = direction;
        this.active = true;
        // Restarts the bullet animation at every launch, so a reused projectile does not continue
        // its old frames.
        animator.play(Animations.bulletFrames[0], 0, 1, 2);
    }

    public final void update() {
        if (active) {
            animator.update();
            if (direction == GameConstants.DIRECTION_RIGHT) {
                if (spread == 0) {
                    posX += 4;
                    posY--;
                } else {
                    posX += 4;
                    posY++;
                }
            } else {
                if (spread == 0) {
                    posX -= 4;
                    posY--;
                } else {
                    posX -= 4;
                    posY++;
                }
            }
            Player player = GameScene.player;
            if (Block.intersects(player.posX, player.posY, player.bodyWidth, player.bodyHeight,
                    posX, posY, width, height)) {
                if (player.shielded) {
                    active = false;
                    player.counter = 0;
                    player.phase = 0;
                    player.counterMax++;
                    // Example: counterMax goes 0 -> 1 -> 2 -> 3 over three absorbed hits; at 3 it
                    // resets to 0 and the shield is lost.
                    if (player.counterMax >= 3) {
                        player.shielded = false;
                        player.counterMax = 0;
                        player.setState(GameConstants.STATE_HURT);
                        player.timer = 120;
                    }
                } else if (player.state == 0) {
                    player.startDying();
                } else if (active && player.state == GameConstants.STATE_BOUNCE) {
                    active = false;
                    player.counter = 0;
                    player.phase = 0;
                    player.counterMax++;
                    if (player.counterMax >= 3) {
                        player.shielded = false;
                        player.counterMax = 0;
                        player.setState(GameConstants.STATE_HURT);
                        player.timer = 120;
                    }
                }
            }
        }
    }
}

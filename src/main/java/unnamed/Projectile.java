package unnamed;

public final class Projectile {
    int posX = 0;
    int posY = 0;
    int width = 10;
    int height = 10;
    private int startX = 0;
    private int direction = 0;
    boolean active = false;
    private int mode = GameConstants.MODE_NORMAL;
    Animator animator = new Animator();

    public final void launch(int posX, int posY, int direction, int mode) {
        this.posX = posX;
        this.posY = posY;
        this.direction = direction;
        this.mode = mode;
        this.active = true;
        animator.play(Animations.bulletFrames[0], 0, 1, 2);
    }

    public final void update() {
        if (active) {
            animator.update();
            if (mode == GameConstants.MODE_NORMAL) {
                if (direction == 0) {
                    posX += 4;
                    posY--;
                } else {
                    posX += 4;
                    posY++;
                }
            } else {
                if (direction == 0) {
                    posX -= 4;
                    posY--;
                } else {
                    posX -= 4;
                    posY++;
                }
            }
            Projectile projectile = this;
            Player player = GameScene.player;
            projectile.active = true;
            if (Block.intersects(player.posX, player.posY, player.bodyWidth, player.bodyHeight,
                    projectile.posX, projectile.posY, projectile.width, projectile.height)) {
                if (player.blinking) {
                    projectile.active = false;
                    player.counter = 0;
                    player.phase = 0;
                    player.counterMax++;
                    if (player.counterMax >= 3) {
                        player.blinking = false;
                        player.counterMax = 0;
                        player.setState(GameConstants.STATE_HURT);
                        player.timer = 120;
                    }
                } else if (player.state == 0) {
                    player.startDying();
                } else if (projectile.active && player.state == GameConstants.STATE_BOUNCE) {
                    projectile.active = false;
                    player.counter = 0;
                    player.phase = 0;
                    player.counterMax++;
                    if (player.counterMax >= 3) {
                        player.blinking = false;
                        player.counterMax = 0;
                        player.setState(GameConstants.STATE_HURT);
                        player.timer = 120;
                    }
                }
            }
        }
    }
}

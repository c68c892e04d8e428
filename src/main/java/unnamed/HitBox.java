package unnamed;

public final class HitBox {

    int posX;
    int posY;
    int offsetX;
    int offsetY;
    int kind;
    int width;
    int height;
    boolean hit;
    int counter = 0;

    public final void checkHit() {
        if (!hit) {
            HitBox hitBox = this;
            Player player = GameScene.player;
            if (Block.intersects(player.posX, player.posY, player.bodyWidth, player.bodyHeight,
                    hitBox.posX + hitBox.offsetX, hitBox.posY + hitBox.offsetY, hitBox.width, hitBox.height)) {
                if (hitBox.kind == 0) {
                    GameScene.diamondCount++;
                } else if (player.state == 0 || player.state == GameConstants.STATE_BOUNCE) {
                    player.blinking = true;
                    player.timer = 200;
                }
                hitBox.hit = true;
            }
        }
    }
}

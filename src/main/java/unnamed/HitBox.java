/*
 * A pickup that acts on its first overlap with the player. Kind 0 adds to the diamond count. Any
 * other kind shields the player with timer 200, but only in state 0 or the bounce state. It is
 * marked collected either way, so it acts once.
 */
package unnamed;

public final class HitBox {

    int posX;
    int posY;
    int offsetX;
    int offsetY;
    int kind;
    int width;
    int height;
    boolean collected;
    int frame = 0;

    public final void checkHit() {
        if (!collected) {
            Player player = GameScene.player;
            if (Block.intersects(player.posX, player.posY, player.bodyWidth, player.bodyHeight,
                    posX + offsetX, posY + offsetY, width, height)) {
                if (kind == 0) {
                    GameScene.diamondCount++;
                } else if (player.state == 0 || player.state == GameConstants.STATE_BOUNCE) {
                    player.shielded = true;
                    player.timer = 200;
                }
                collected = true;
            }
        }
    }
}

/*
 * When executed, clears the scene's busy flag and then shows the failed-purchase message on that
 * scene.
 */
package unnamed;

final class PurchaseFailedCallback
   implements Core.Command
{
   private final GameScene screen;

   PurchaseFailedCallback(GameScene screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      GameScene.setBusy(this.screen, false);
      GameScene.showMessage(this.screen, "Mua không thành công!");
   }
}

/*
 * Command run after a successful purchase: unless Core.Network.busy is set, it marks the game
 * scene busy and shows the purchase-success message.
 */
package unnamed;

final class PurchaseSuccessCallback
   implements Core.Command
{
   private final GameScene screen;

   PurchaseSuccessCallback(GameScene screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      if (Core.Network.busy)
         return;
      GameScene.setBusy(this.screen, true);
      GameScene.showMessage(this.screen, "Mua thành công!");
   }
}

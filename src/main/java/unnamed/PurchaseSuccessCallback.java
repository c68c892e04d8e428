package unnamed;

final class PurchaseSuccessCallback
   implements Core.Command
{
   private final PurchaseScreen screen;

   PurchaseSuccessCallback(PurchaseScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      if (Core.Network.busy)
         return;
      PurchaseScreen.setBusy(this.screen, true);
      PurchaseScreen.showMessage(this.screen, "Mua thành công!");
   }
}

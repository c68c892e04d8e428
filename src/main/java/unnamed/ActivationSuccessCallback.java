/*
 * Command run when the activation SMS is sent; it shows the success message on the screen it
 * holds.
 */
package unnamed;

final class ActivationSuccessCallback
   implements Core.Command
{
   private final ActivationScreen screen;

   ActivationSuccessCallback(ActivationScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      ActivationScreen.showResult(this.screen, "Bạn đã kích hoạt thành công!");
   }
}

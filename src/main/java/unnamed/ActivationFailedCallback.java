/*
 * Command run when the activation SMS fails to send; it shows the failure text on the screen it
 * holds.
 */
package unnamed;

final class ActivationFailedCallback
   implements Core.Command
{
   private final ActivationScreen screen;

   ActivationFailedCallback(ActivationScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      ActivationScreen.showError(this.screen, "Gửi kích hoạt không thành công");
   }
}

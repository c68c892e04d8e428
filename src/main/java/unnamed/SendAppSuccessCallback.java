/*
 * Command run after the app is sent; it shows a success text naming the trimmed number from
 * phoneField in the store screen's message box.
 */
package unnamed;

final class SendAppSuccessCallback
   implements Core.Command
{
   private final StoreScreen screen;

   SendAppSuccessCallback(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      this.screen.messageBox.setText(new StringBuffer().append("Gửi ứng dụng đến thuê bao ").append(this.screen.phoneField.getText().trim()).append(" thành công.").toString());
   }
}

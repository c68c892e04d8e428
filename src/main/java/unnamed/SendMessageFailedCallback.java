/*
 * Command run when a message fails to send; it asks the user to check and shows this in the store
 * screen's message box.
 */
package unnamed;

final class SendMessageFailedCallback
   implements Core.Command
{
   private final StoreScreen screen;

   SendMessageFailedCallback(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      this.screen.messageBox.setText("Không gửi được tin nhắn. Vui lòng kiểm tra lại.");
   }
}

/*
 * Command run after a message is sent; it shows a success text naming serverInfo.smsNumber in the
 * store screen's message box.
 */
package unnamed;

final class SendMessageSuccessCallback
   implements Core.Command
{
   private final StoreScreen screen;

   SendMessageSuccessCallback(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      this.screen.messageBox.setText(new StringBuffer().append("Bạn đã gửi tin nhắn đến ").append(this.screen.serverInfo.smsNumber).append(" thành công.").toString());
   }
}

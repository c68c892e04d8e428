/*
 * Command run when the download SMS fails to send; it puts the failure text in the store screen's
 * message box.
 */
package unnamed;

final class DownloadSmsFailedCallback
   implements Core.Command
{
   private final StoreScreen screen;

   DownloadSmsFailedCallback(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      this.screen.messageBox.setText("Gửi tin nhắn để download game không thành công.");
   }
}

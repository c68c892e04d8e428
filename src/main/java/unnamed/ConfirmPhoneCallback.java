/*
 * Command that acts only when the store screen's search field holds non-blank text. It then
 * switches the screen to search mode, clears earlier results, scroll position and soft keys, and
 * shows a waiting text. It then calls StoreScreen.reloadList with 0 and 1 and starts a slide
 * transition from half the panel width minus 5.
 */
package unnamed;

final class ConfirmPhoneCallback
   implements Core.Command
{
   private final StoreScreen screen;

   ConfirmPhoneCallback(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
      if (this.screen.searchField.getText().trim().length() == 0)
         return;
      StoreScreen.showSearch(this.screen, true);
      StoreScreen.getSearchItems(this.screen).removeAllElements();
      this.screen.scrollList.offset = 0;
      this.screen.scrollList.scrollTo(0, 0);
      this.screen.softKeyBar.clear();
      this.screen.updateSoftKeys();
      this.screen.countText = "... vui lòng đợi ...";
      StoreScreen.reloadList(this.screen, (short)0, 1);
      this.screen.transitionState = 2;
      this.screen.slideOffset = ((this.screen.panelWidth >> 1) - 5);
   }
}

package unnamed;

import java.util.Vector;

final class LeftCommandAction
   implements Core.Command
{
   private final StoreScreen screen;

   LeftCommandAction(StoreScreen screen)
   {
      this.screen = screen;
   }

   // The list reached its end: load the next page while the total is not reached
   public final void execute()
   {
      // The tab on show, search or main, picks both the list and its total.
      Vector items = this.screen.inSearchTab ? StoreScreen.getSearchItems(this.screen) : StoreScreen.getMainItems(this.screen);
      int total = this.screen.inSearchTab ? StoreScreen.getSearchTotal(this.screen) : StoreScreen.getMainTotal(this.screen);
      // Once the list holds the total, scrolling to the end asks for nothing more.
      if (items.size() < total)
         StoreScreen.reloadList(this.screen, (short)0, 1);
   }
}

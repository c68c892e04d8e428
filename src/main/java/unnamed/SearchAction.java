package unnamed;

final class SearchAction
   implements Core.Command
{
   private final StoreScreen screen;

   SearchAction(StoreScreen screen)
   {
      this.screen = screen;
   }

   // The keyboard's Cancel leaves the search
   public final void execute()
   {
      // It passes false to hideSearch; what the flag does is up to StoreScreen.
      StoreScreen.hideSearch(this.screen, false);
   }
}

package unnamed;

final class SearchAction
   implements Core.Command
{
   private final StoreScreen screen;

   SearchAction(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
   }
}

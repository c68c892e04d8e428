package unnamed;

final class LeftCommandAction
   implements Core.Command
{
   private final StoreScreen screen;

   LeftCommandAction(StoreScreen screen)
   {
      this.screen = screen;
   }

   public final void execute()
   {
   }
}

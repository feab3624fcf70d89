/*
 * Worker thread that reads one help topic's text from the resources off the caller's thread, then
 * shows it as a text dialog for the given handler.
 */
package unnamed;

final class LoaderThread extends Thread {
   private final KeyHandler screen;
   private final HelpMenu owner;

   LoaderThread(HelpMenu owner, KeyHandler screen) {
      this.owner = owner;
      this.screen = screen;
   }

   public final void run() {
      String text = HelpMenu.getResources(this.owner).readText(HelpMenu.getPath(this.owner), HelpMenu.getIndex(this.owner));
      this.owner.showDialog(this.screen, (byte)0, HelpMenu.getTitle(this.owner), text);
   }
}

/*
 * Shows a two-item popup menu, Play again (id 0) and Exit (id 1), built in onEnter and dropped in
 * release. Keys go to the menu first. Keys it does not use, if they are 5 or 22, act on the
 * selection: id 0 resets to the "demosplash" screen and id 1 pushes "demooverpaused". tick always
 * returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuDemoScreen extends Screen {
   private PopupDialog menu;

   public final void onEnter(Object arg) {
      this.menu = new PopupDialog("basic", "", 1);
      MenuItem item = new MenuItem(0, Strings.strings[Strings.playAgainLabel]);
      this.menu.addItem(item);
      item = new MenuItem(1, Strings.strings[Strings.exitLabel]);
      this.menu.addItem(item);
      this.menu.layout();
      AppController.gameCanvas.redraw = true;
   }

   public final void onStop() {
   }

   public final void release() {
      this.menu = null;
   }

   public final void onShow() {
      this.menu.redraw();
      AppController.requestRedraw();
   }

   public final void render(Graphics g, boolean full) {
      this.menu.paint(g);
      // After a partial render another redraw is requested, so a full paint follows.
      if (!full) {
         AppController.requestRedraw();
      }

   }

   public final boolean handleKey(int key) {
      // A key the menu uses, such as moving the selection, only triggers a repaint.
      if (this.menu.handleKey(key)) {
         AppController.repaintAll();
         return true;
      } else {
         if (key == 5 || key == 22) {
            switch(this.menu.getSelectedId()) {
            case 0:
               AppController.resetToScreen("demosplash", (Object)null);
               break;
            case 1:
               AppController.pushScreen("demooverpaused", (Object)null);
            }
         }

         return true;
      }
   }

   public final boolean tick() {
      return true;
   }
}

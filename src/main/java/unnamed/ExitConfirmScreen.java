/*
 * Asks whether to exit with a two-item popup, id 0 for no and 1 for yes, built on each onEnter and
 * dropped in release. Key code 5 or 22 acts on the selection: id 1 exits the app, any other pops
 * this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExitConfirmScreen extends Screen {
    private static int unusedCount = 0;
    public static int difficulty = 1;
    private PopupDialog menu;

    public ExitConfirmScreen() {
    }

    public ExitConfirmScreen(int difficulty) {
    }

    public final void onEnter(Object param) {
        menu = new PopupDialog("basic", Strings.strings[Strings.exitLabel]);
        menu.addItem(new MenuItem(0, Strings.strings[Strings.noLabel]));
        menu.addItem(new MenuItem(1, Strings.strings[Strings.yesLabel]));
        menu.layout();
    }

    public final void release() {
        menu = null;
    }

    public final void render(Graphics graphics, boolean dirty) {
        menu.paint(graphics);
    }

    public final boolean handleKey(int keyCode) {
        // Keys the popup handles itself only trigger a full repaint; every key is reported as
        // handled.
        if (menu.handleKey(keyCode)) {
            AppController.repaintAll();
            return true;
        } else {
            if (keyCode == 5 || keyCode == 22) {
                if (menu.getSelectedId() == 1) {
                    AppController.exitApp();
                } else {
                    AppController.popScreen();
                }
            }
            return true;
        }
    }
}

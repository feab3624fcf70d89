/*
 * Abstract base for screens that are also key handlers; its key, item-event and paint hooks are
 * empty defaults for subclasses to override.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

abstract class BaseScreen extends Unit implements KeyHandler {
    public static int backgroundColor = -1;
    protected static HelpMenu helpMenu;

    BaseScreen() {
        // Every new screen rebinds the shared static help menu.
        helpMenu = HelpMenu.getInstance();
        // -1 marks the shared colour as unset, so any non-negative value already stored is kept.
        if (backgroundColor < 0) {
            backgroundColor = 16777215;
        }
    }

    public abstract Displayable getDisplayable();

    protected final int getHeight() {
        return height;
    }

    public void onKey(byte key) {
    }

    public void onItemEvent(byte event, int index) {
    }

    public void paint(Graphics g) {
    }
}

/*
 * Shows a popup menu of the three game modes, each with a description wrapped to the menu width,
 * and preselects the stored mode. Confirming stores the chosen mode, saves preferences and pops
 * back. While AppController.enabled is set and the chosen id is above 0, confirming pushes the
 * "unavail" screen instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameSelectScreen extends Screen {
    private PopupDialog menu;

    public final void onEnter(final Object param) {

        // Starting unloaded keeps pushScreen from painting this screen's background. loaded is set
        // only when a mode is confirmed, so popScreen then repaints the back buffer from the
        // screen below.
        this.loaded = false;
        this.menu = new PopupDialog("basic", Strings.strings[Strings.gameTypeTitle]);
        final BitmapFont labelFont = this.menu.style.itemFont;
        final BitmapFont detailFont = this.menu.style.valueFont;
        // Turns the label column's pixel width into a character count for the detail font: for
        // example, 20 chars × 8 px = 160 px, and 160 / 6 = 26 detail characters.
        final int width = this.menu.maxChars * labelFont.glyphAdvance;
        final int maxDetailChars = width / detailFont.glyphAdvance;
        final MenuItem first = new MenuItem(0, Strings.strings[Strings.classicLabel]);
        addWrappedText(first, Strings.strings[Strings.classicDescription], maxDetailChars);
        this.menu.addItem(first);
        final MenuItem second = new MenuItem(1, Strings.strings[Strings.timedLabel]);
        addWrappedText(second, Strings.strings[Strings.timedDescription], maxDetailChars);
        this.menu.addItem(second);
        final MenuItem third = new MenuItem(2, Strings.strings[Strings.fortyLinesLabel]);
        addWrappedText(third, Strings.strings[Strings.fortyLinesDescription], maxDetailChars);
        this.menu.addItem(third);
        this.menu.layout();
        final PopupDialog menu = this.menu;
        // Mode -1 leaves nothing selected. Otherwise the item whose id equals the stored mode is
        // selected, and with no match selected is left as it was.
        switch (GameMidlet.gameMode) {
            case -1:
                menu.selected = -1;
                return;
            default:
                for (int i = 0; i < menu.count; ++i) {
                    if (menu.items[i].id == GameMidlet.gameMode) {
                        menu.selected = i;
                    }
                }
        }
    }

    /**
     * Produces at most 4 lines, each broken at the last space within maxChars, or at maxChars when
     * there is none. Text beyond the fourth line is dropped.
     */
    private static void addWrappedText(final MenuItem item, String text, final int maxChars) {
        for (int line = 0; line < 4; ++line) {
            final int length = text.length();
            int lastSpace = 0;
            int i = 0;

            // Scans up to maxChars characters, remembering the last space; a space at index 0
            // counts as none. With maxChars 10, "one two three" stops at i = 10 with lastSpace 7.
            // It adds "one two" and continues with "three", which fits and ends the loop.
            while (i < length && i < maxChars) {
                if (text.charAt(i) == ' ') {
                    lastSpace = i;
                }
                ++i;
            }

            // Text that fits, including an empty string, is added whole as the final line.
            if (i == length) {
                item.addLine(text);
                break;
            }

            final int end = (lastSpace > 0) ? lastSpace : i;
            item.addLine(text.substring(0, end));
            text = text.substring((lastSpace > 0) ? end + 1 : end);
        }
    }

    public final void release() {
        this.menu = null;
    }

    public final void render(final Graphics graphics, final boolean full) {
        this.menu.paint(graphics);
    }

    /**
     * The menu gets the key first. If the menu does not take it, key 5 or 22 confirms. Every key
     * is reported as handled.
     */
    public final boolean handleKey(final int key) {
        if (this.menu.handleKey(key)) {

            AppController.repaintAll();
            return true;
        } else {
            if (key == 5 || key == 22) {

                if (AppController.enabled && (byte) this.menu.getSelectedId() > 0) {

                    AppController.pushScreen("unavail", null);
                } else {

                    GameMidlet.gameMode = (byte) this.menu.getSelectedId();
                    AppController.savePrefs();
                    this.loaded = true;
                    AppController.popScreen();
                }
            }
            return true;
        }
    }
}

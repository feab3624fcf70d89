/*
 * Yes/no dialog for clearing records. A confirm zeroes the bests for the current game mode and
 * saves them; either choice closes the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResetScoresScreen extends Screen {
    private PopupDialog menu;

    public final void onEnter(Object arg) {
        menu = new PopupDialog("basic", Strings.strings[Strings.clearScoresLabel]);
        // "No" is id 0 and comes first, so it is selected by default.
        MenuItem resetOption = new MenuItem(0, Strings.strings[Strings.noLabel]);
        menu.addItem(resetOption);
        MenuItem confirmOption = new MenuItem(1, Strings.strings[Strings.yesLabel]);
        menu.addItem(confirmOption);
        menu.layout();
    }

    public final void release() {
        menu = null;
    }

    public final void render(Graphics g, boolean ignore) {
        menu.paint(g);
    }

    public final boolean handleKey(int key) {
        // The dialog used the key, which here means navigation, so only a repaint is needed.
        if (menu.handleKey(key)) {
            AppController.repaintAll();
            return true;
        }
        // The dialog closes for either choice, and only id 1 clears records.
        if (key == 5 || key == 22) {
            int selected = menu.getSelectedId();
            if (selected == 1) {
                // For any mode other than 0, 1 or 2, nothing is cleared, but preferences are still
                // saved.
                switch (GameMidlet.gameMode) {
                    case 0:
                        GameMidlet.classicScore = 0;
                        GameMidlet.classicLines = 0;
                        GameMidlet.classicEfficiency = 0;
                        GameMidlet.classicLevel = 0;
                        GameMidlet.classicPower = 0;
                        break;
                    case 1:
                        GameMidlet.timedScore = 0;
                        GameMidlet.timedLines = 0;
                        GameMidlet.timedLevel = 0;
                        break;
                    case 2:
                        GameMidlet.fortyLinesScore = 0;
                        // This mode resets the best time to 9999, not to 0, since lower is better.
                        GameMidlet.fortyLinesTime = 9999;
                        break;
                }
                AppController.savePrefs();
            }
            AppController.popScreen();
        }
        // All keys are consumed.
        return true;
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResetScoresScreen extends Screen {
    private PopupDialog menu;

    public final void onEnter(Object arg) {
        menu = new PopupDialog("basic", Strings.strings[Strings.textIndex3]);
        MenuItem resetOption = new MenuItem(0, Strings.strings[Strings.textIndex4]);
        menu.addItem(resetOption);
        MenuItem confirmOption = new MenuItem(1, Strings.strings[Strings.textIndex5]);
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
        // While the dialog consumes the key, nothing is reset.
        if (menu.handleKey(key)) {
            Game2.redraw();
            return true;
        }
        // startNewGame runs for either choice, so cancelling also returns to a new game and only
        // id 1 clears records.
        if (key == 5 || key == 22) {
            int selected = menu.getSelectedId();
            if (selected == 1) {
                switch (Settings.resetMode) {
                    case 0:
                        Settings.bestScore = 0;
                        Settings.bestLines = 0;
                        Settings.bestTime = 0;
                        Settings.bestLevel = 0;
                        Settings.bestCombo = 0;
                        break;
                    case 1:
                        Settings.fastestTime = 0;
                        Settings.fastestLines = 0;
                        Settings.fastestLevel = 0;
                        break;
                    case 2:
                        Settings.longestStreak = 0;
                        // This mode resets the high score to 9999, not to 0.
                        Settings.highestScore = 9999;
                        break;
                }
                Game2.resumeGame();
            }
            Game2.startNewGame();
        }
        return true;
    }
}

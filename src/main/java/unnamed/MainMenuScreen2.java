/*
 * Pause dialog with three items: resume (id 0), sound (id 1) and end game (id 2). onEnter builds
 * the dialog and seeds the sound toggle from the mute state, with 1 meaning on. handleKey applies
 * toggles immediately and acts on the chosen item. onStop writes the toggle's final value back to
 * the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen2 extends Screen {
    private PopupDialog menu;

    public final void onEnter(Object arg) {
        menu = new PopupDialog("basic", Strings.strings[Strings.pausedTitle], 1);
        MenuItem resumeItem = new MenuItem(0, Strings.strings[Strings.resumeLabel]);
        menu.addItem(resumeItem);
        MenuItem soundItem = new MenuItem(1, Strings.strings[Strings.soundLabel]);
        // The toggle's value 1 means sound on and 0 means muted; every getValue(1) == 0 check
        // below relies on this.
        soundItem.setMode(3);
        int soundMode = MusicPlayer.muted ? 0 : 1;
        soundItem.value = soundMode;
        menu.addItem(soundItem);
        MenuItem endGameItem = new MenuItem(2, Strings.strings[Strings.endGameLabel]);
        menu.addItem(endGameItem);
        menu.layout();
        // Forces a full stack repaint so the dialog draws over the screen beneath it.
        AppController.gameCanvas.redraw = true;
        System.gc();
    }

    public final void onStart() {
        MusicPlayer.stopPlayer();
    }

    public final void onStop() {
        MusicPlayer.setMuted(menu.getValue(1) == 0);
    }

    public final void release() {
        menu = null;
    }

    public final void onShow() {
        menu.redraw();
    }

    public final void render(Graphics g, boolean full) {
        menu.paint(g);
        // A partial render asks for another frame.
        if (!full) {
            AppController.requestRedraw();
        }
    }

    public final boolean handleKey(int key) {
        // The dialog consumed the key. If the sound item is selected and the key is 5, 22, 3 or 4,
        // the new mute state is applied, saved and previewed with a sample.
        if (menu.handleKey(key)) {
            int item = menu.getSelectedId();
            if (item == 1 && (key == 5 || key == 22 || key == 3 || key == 4)) {
                MusicPlayer.setMuted(menu.getValue(1) == 0);
                AppController.savePrefs();
                MusicPlayer.play("clear");
            }
            AppController.repaintAll();
            return true;
        }
        // Keys 5 and 22 activate the selected item.
        if (key == 5 || key == 22) {
            int item = menu.getSelectedId();
            switch (item) {
                case 0:
                    // Resume pops this dialog before saving preferences.
                    AppController.popScreen();
                    AppController.savePrefs();
                    break;
                case 2:
                    AppController.replaceScreen("endgameconfirm", null);
                    break;
                case 3:
                    AppController.resetToScreen("demosplash", null);
                    break;
            }
        }
        AppController.requestRedraw();
        // Returns true even for ignored keys, so screens below never receive them.
        return true;
    }

    /**
     * Returning true stops the timer tick from reaching screens below.
     */
    public final boolean tick() {
        return true;
    }
}

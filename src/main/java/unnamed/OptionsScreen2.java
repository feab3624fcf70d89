/*
 * Shows an options popup that edits global settings: a start-level slider, ghost and sound
 * toggles, and actions for back, clearing scores and a website screen. onEnter fills the dialog
 * from GameMidlet and MusicPlayer values. handleKey sends each key to the dialog first and only
 * acts on the selected item's id when the dialog does not consume it. onStop writes the dialog
 * values back to the globals. Items are read back by the ids given to MenuItem, so the ids used in
 * onStop and handleKey must match those assigned in onEnter. release drops the dialog, so render
 * and handleKey need onEnter to run again before they are used.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import shell.core.AppHost;

public final class OptionsScreen2 extends Screen {
    private PopupDialog menu;

    /**
     * Registers the clip under the key "clear" that handleKey plays; if registration fails, the
     * exception is swallowed so the screen still opens.
     */
    public OptionsScreen2() {
        try {
            MusicPlayer.register("resource:clr.mid", "clear");
        } catch (Exception e) {
        }

    }

    public final void onEnter(Object arg) {
        this.menu = new PopupDialog("basic", Strings.strings[Strings.optionsLabel], 3);
        MenuItem menuitem = new MenuItem(0, Strings.strings[Strings.backLabel]);
        this.menu.addItem(menuitem);
        MenuItem menuitem1 = new MenuItem(1, Strings.strings[Strings.startLevelLabel]);
        menuitem1.setMode(1);
        // The slider starts from the stored level; for example, a stored 0 is raised to 1 and a
        // stored 20 is lowered to 15 by the checks below.
        byte val = GameMidlet.startLevel;
        menuitem1.value = val;
        MenuItem menuitem16 = menuitem1;
        // minValue and maxValue serve as the slider's lower and upper bounds.
        menuitem1.minValue = 1;
        menuitem16.maxValue = 15;
        // clamp the start level into the 1..15 range
        if (menuitem16.value < menuitem16.minValue) {
            menuitem16.value = menuitem16.minValue;
        }

        if (menuitem16.value > menuitem16.maxValue) {
            menuitem16.value = menuitem16.maxValue;
        }

        this.menu.addItem(menuitem1);
        MenuItem menuitem2 = new MenuItem(2, Strings.strings[Strings.ghostLabel]);
        // Toggle items hold 1 for on and 0 for off, and onStop turns them back into booleans with
        // == 1.
        menuitem2.setMode(3);
        boolean flag = GameMidlet.ghostOn;
        menuitem2.value = flag ? 1 : 0;
        this.menu.addItem(menuitem2);
        MenuItem menuitem3 = new MenuItem(3, Strings.strings[Strings.soundLabel]);
        menuitem3.setMode(3);
        // The sound toggle shows the inverse of muted, so a value of 1 means sound is on.
        boolean flag2 = MusicPlayer.muted ? false : true;
        menuitem3.value = flag2 ? 1 : 0;
        this.menu.addItem(menuitem3);
        MenuItem menuitem4 = new MenuItem(4, Strings.strings[Strings.clearScoresLabel]);
        this.menu.addItem(menuitem4);
        String websiteUrl = "www.publisher.example";
        if ("www.publisher.example".charAt(0) == 'D') {
            AppController.registerScreen(new CreditsScreen(), "website");
        }

        MenuItem menuitem6 = new MenuItem(5, Strings.strings[Strings.websiteLabel]);
        this.menu.addItem(menuitem6);

        this.menu.layout();
    }

    public final void onStop() {
        // Values are read back by item id; the start level is narrowed to a byte, which holds the
        // whole 1..15 slider range.
        GameMidlet.startLevel = (byte)this.menu.getValue(1);
        GameMidlet.ghostOn = this.menu.getValue(2) == 1;
        // A sound value of 0 means off, so the player is muted exactly when the toggle reads 0.
        MusicPlayer.setMuted(this.menu.getValue(3) == 0);
    }

    public final void release() {
        this.menu = null;
    }

    public final void render(Graphics graphics, boolean full) {
        this.menu.paint(graphics);
    }

    /**
     * Both branches return true, so every key counts as handled whether or not the dialog used it.
     */
    public final boolean handleKey(int keyCode) {
        if (this.menu.handleKey(keyCode)) {
            // When the dialog consumed the key, the sound item is selected and it now reads on,
            // and the key is 5, 22, 3 or 4, sound is unmuted at once and the "clear" clip plays
            // without waiting for onStop.
            if (this.menu.getSelectedId() == 3 && this.menu.getValue(3) == 1 && (keyCode == 5 || keyCode == 22 || keyCode == 3 || keyCode == 4)) {
                MusicPlayer.setMuted(this.menu.getValue(3) == 0);
                MusicPlayer.play("clear");
            }

            AppController.repaintAll();
            return true;
        } else {
            // Keys 5 and 22 confirm the selected item, but only when the dialog did not consume
            // them.
            if (keyCode == 5 || keyCode == 22) {
                switch(this.menu.getSelectedId()) {
                case 0:
                    // Back pops this screen first and then saves preferences.
                    AppController.popScreen();
                    AppController.savePrefs();
                    break;
                case 4:
                    // Clear scores opens "clearscores" only while AppController.enabled is false;
                    // otherwise it opens "unavail".
                    if (!AppController.enabled) {
                        AppController.pushScreen("clearscores", (Object)null);
                    } else {
                        AppController.pushScreen("unavail", (Object)null);
                    }
                    break;
                case 5:
                    AppController.pushScreen("website", (Object)null);
                    break;
                case 6:
                    String buyUri;
                    AppController.openLink(buyUri = AppHost.getAppProperty("Buy-URI"));
                }
            }

            return true;
        }
    }
}

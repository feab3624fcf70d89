/*
 * Acts on a menu index: 1 opens the link from an application property and ends the MIDlet, 4
 * switches to scene 1.
 */
package unnamed;

import shell.core.Main;
import shell.core.ShellCanvas;

final class MainMenuHandler implements KeyHandler {

	MainMenuHandler(SaveData save) {
	}

	public final void onKey(byte idx) {
		if (idx == 1) {
			String url = ShellCanvas.getAppProperty("bejeweled.link");
			ShellCanvas.openUrl(url);
			Main.midlet.notifyDestroyed();
		} else if (idx == 4)
			Unit.game.switchScene((byte)1);
	}
}

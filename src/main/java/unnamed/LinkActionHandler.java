/*
 * Handles key bytes for an options screen: 1 opens the URL from the bejeweled.link app property,
 * and 4 switches the game scene to 3.
 */
package unnamed;

final class LinkActionHandler implements KeyHandler {
	LinkActionHandler(OptionsScreen screen) {
	}

	public final void onKey(byte key) {
		switch (key) {
		case 1:
			String url = shell.core.ShellCanvas.getAppProperty("bejeweled.link");
			shell.core.ShellCanvas.openUrl(url);
			break;
		case 4:
			Unit.game.switchScene((byte) 3);
		}
	}
}

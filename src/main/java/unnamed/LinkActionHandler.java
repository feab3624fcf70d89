package unnamed;

final class LinkActionHandler implements KeyHandler {
	LinkActionHandler(OptionsScreen paramImitatingClass) {
	}

	public final void onKey(byte paramByte) {
		// Only codes 1 and 4 act. Every other code is ignored.
		switch (paramByte) {
		case 1:
			String ShellCanvasLink = shell.core.ShellCanvas.getAppProperty("bejeweled.link");
			shell.core.ShellCanvas.openUrl(ShellCanvasLink);
			break;
		case 4:
			Unit.game.switchScene((byte) 3);
		}
	}
}

/*
 * Top-level menu screen that builds a five-row option list and turns key events into scene
 * switches, dialogs, help or credits, or exit. Key event 3 opens an exit confirmation dialog and
 * sets the shared static confirming flag. While that flag is set, the next key either cancels or
 * exits. Event 1 acts on the selected row. Choosing the first row can set state 2, and
 * getDisplayable then exits instead of returning the menu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

final class MainMenu extends BaseScreen {
	private MenuCanvas menu;
	private int highScore;
	public static boolean exitConfirmed = false;
	public static boolean confirming = false;

	public MainMenu() {
		this.menu = new MenuCanvas(
				HelpMenu.getInstance(), 2, "");
		this.menu.layoutOptions(new String[] { LanguageStrings.playMenuItem,
				LanguageStrings.modeMenuItem, LanguageStrings.settingsMenuItem, LanguageStrings.helpMenuItem, LanguageStrings.creditsTitle }, null,
				88);
	}

	public final Displayable getDisplayable() {
		// State 2 is set only by the first row's action when the game reports ready, so showing
		// this screen afterwards exits the game.
		if (this.getState() == 2) {
			System.out.println("Exiting from main menu");
			Unit.game.exit();
			return null;
		}
		BaseScreen.helpMenu.showDialog(this, (byte) 4, "", "");
		return menu;
	}

	public final void onStart() {
		final Command command = new Command(" ", Command.OK, 0);
		final Command command2 = new Command(LanguageStrings.primaryCommandLabel, Command.SCREEN, 0);
		final Command command3 = new Command(LanguageStrings.secondaryCommandLabel, Command.SCREEN, 0);
		final Command command4 = new Command(LanguageStrings.cancelCommandLabel, Command.CANCEL, 0);
	}

	public final void setHighScore(final int highScore) {
		// Once the game reports ready, later calls are ignored and the stored value stays as it
		// was.
		if (!Unit.game.isReady()) {
			this.highScore = highScore;
		}
	}

	public final int getHighScore() {
		return this.highScore;
	}

	public final void onKey(final byte eventType) {
		if (confirming) {
			// Event 3 in the confirmation dialog clears the flag and returns to scene 0; any other
			// event exits straight away.
			if (eventType == 3) {
				confirming = false;
				Unit.game.switchScene((byte) 0);
			} else {
				Unit.game.exit();
			}
			return;
		}
		if (eventType == 3) {
			BaseScreen.helpMenu.showDialog(this,
					(byte) 2, LanguageStrings.exitConfirmTitle,
					LanguageStrings.exitConfirmMessage);
			confirming = true;
			return;
		}
		if (eventType == 1) {
			System.out.println("CMD_OK event triggered");
			int selection = menu.getSelectedIndex();
			// Incrementing before the switch shifts every row up by one case. With the
			// constructor's option order, index 0 (play) runs case 1, index 2 (settings) runs case
			// 3 and switches to scene 1, and index 4 (credits) runs case 5.
			switch (++selection) {
			case 0: {
				Launcher.exit(Unit.game);
				return;
			}
			case 1: {
				Unit.game.switchScene((byte) 2);
				if (Unit.game.isReady()) {
					this.setState((byte) 2);
					return;
				}
				break;
			}
			case 2: {
				Unit.game.switchScene((byte) 3);
				return;
			}
			case 3: {
				Unit.game.switchScene((byte) 1);
				return;
			}
			case 4: {
				BaseScreen.helpMenu.showScreen(new MenuListener(
						this));
				return;
			}
			case 5: {
				System.out.println("opening credits");
				BaseScreen.helpMenu.loadHelpAsync(
						new OptionHandler(this), LanguageStrings.creditsTitle,
						"credits.txt", 0);
				break;
			}
			}
		}
	}
}

/*
 * Any key index returns the game to scene 0.
 */
package unnamed;

final class OptionHandler implements KeyHandler {
	OptionHandler(MainMenu menu) {
	}

	public final void onKey(byte idx) {
		Unit.game.switchScene((byte)0);
	}
}

/*
 * Routes menu keys: key 1 switches the game to scene 2, and key 4 exits.
 */
package unnamed;

final class MenuEventHandler implements KeyHandler {

    public final void onKey(final byte key) {

        if (key == 1) {
            Unit.game.switchScene((byte) 2);
        } else if (key == 4) {

            Unit.game.exit();
        }
    }

    MenuEventHandler(final MainMenuScreen menuScreen) {
    }
}

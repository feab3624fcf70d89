/*
 * Switches the game to scene 0 on key code 3; other keys do nothing.
 */
package unnamed;

final class MenuListener implements KeyHandler
{
    MenuListener(final MainMenu screen) {
    }

    @Override
    public final void onKey(final byte key) {
        if (key == 3) {
            Unit.game.switchScene((byte)0);
        }
    }
}

package unnamed;

final class MenuListener implements KeyHandler
{
    MenuListener(final MainMenu screen) {
    }

    @Override
    public final void onKey(final byte b) {
        // Only key code 3 is handled; it returns to scene 0.
        if (b == 3) {
            Unit.game.switchScene((byte)0);
        }
    }
}

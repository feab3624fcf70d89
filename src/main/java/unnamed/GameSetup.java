package unnamed;

public final class GameSetup extends GameScene {
    /**
     * These screen ids are also looked up by syncState, so they must stay in step with it.
     */
    protected final void initScreens() {
        super.screens.registerScreen((byte) 0, new MainMenu());
        super.screens.registerScreen((byte) 1, new SaveData());
        super.screens.registerScreen((byte) 2, new ScreenStateC());
        super.screens.registerScreen((byte) 3, new OptionsScreen());
    }

    protected final void syncState() {
        ((MainMenu) super.screens.getScreen((byte) 0)).setSelection(((SaveData) super.screens.getScreen((byte) 1)).getScore());
    }
}

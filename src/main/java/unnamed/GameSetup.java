package unnamed;

public final class GameSetup extends GameScene {
    /**
     * These screen ids are also looked up by onStart, so they must stay in step with it.
     */
    protected final void initHook() {
        super.engine.setScene((byte) 0, new MainMenu());
        super.engine.setScene((byte) 1, new SaveData());
        super.engine.setScene((byte) 2, new ScreenStateC());
        super.engine.setScene((byte) 3, new OptionsScreen());
    }

    protected final void onStart() {
        ((MainMenu) super.engine.getScene((byte) 0)).setHighScore(((SaveData) super.engine.getScene((byte) 1)).getScore());
    }
}

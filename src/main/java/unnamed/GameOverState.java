/*
 * Ends a game: entering pauses the stats, and one step plays the game-over music, flashes the last
 * piece, then, while the game screen still shows, stops the loop and opens the demo end screen or
 * the records screen.
 */
package unnamed;

final class GameOverState extends Transition {

    private final GameContext game;

    GameOverState(GameContext game) {
        super(game);
        this.game = game;
    }

    public final void enter(GameContext game) {
        this.game.started = false;
        game.stats.pause();
    }

    public final void step(GameContext game) {
        GameMidlet.running = false;

        MusicPlayer.play("gameover");

        // Flash the last piece
        ActivePiece piece;
        if ((piece = game.activePiece) != null) {
            // 15 rounds of 100 ms shown and 100 ms hidden last 3000 ms, the same as the wait used
            // when there is no piece, and the piece ends hidden.
            for (int i = 0; i < 15; i++) {
                game.activePiece = piece;
                AppController.repaintAll();
                game.waitFor(100L);
                game.activePiece = null;
                AppController.repaintAll();
                game.waitFor(100L);
            }
        } else {
            game.waitFor(3000L);
        }

        if (AppController.isCurrentScreen("tetris")) {
            game.running = false;

            // With AppController.enabled set, the demo end screen opens in place of the records
            // screen and no summary is built.
            if (AppController.enabled) {
                AppController.replaceScreen("demooverend", null);
                return;
            }

            AppController.replaceScreen("records", game.stats.createSummary());
        }
    }
}

package unnamed;

final class GameOverState extends Transition {

    private final Game game;

    GameOverState(Game game) {
        super(game);
        this.game = game;
    }

    public final void enter(Game game) {
        // The field is cleared on this state's stored game, which may be a different object from
        // the parameter.
        this.game.gameOver = false;
        game.scoreCounter.pause();
    }

    public final void leave(Game game) {
        GameMidlet.gameActive = false;

        MusicPlayer.play("gameover");

        // Flash the last piece
        ActivePiece piece;
        if ((piece = game.activePiece) != null) {
            // Fifteen on and off cycles of 200 ms each blink the last piece for three seconds,
            // matching the three second wait used when there is no piece.
            for (int i = 0; i < 15; i++) {
                game.activePiece = piece;
                Game2.refresh();
                game.sleep(100L);
                game.activePiece = null;
                Game2.refresh();
                game.sleep(100L);
            }
        } else {
            game.sleep(3000L);
        }

        if (Game2.isAvailable("tetris")) {
            game.playing = false;

            // In trial mode the game ends here and the records screen is not shown.
            if (Game2.trialMode) {
                Game2.endTrial();
                return;
            }

            Game2.showScreen("records", game.scoreCounter.createSummary());
        }
    }
}

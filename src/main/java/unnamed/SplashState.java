package unnamed;

final class SplashState extends Transition {

    private final Game owner;

    SplashState(Game game) {
        super(game);
        owner = game;
    }

    /**
     * In trial mode the run counter is decremented on each entry, and going below zero ends the
     * game instead of starting a round.
     */
    public final void enter(Game game) {
        if (Game2.trialMode) {
            if(--owner.running < 0){
                game.transitionTo(game.failState);
                return;
            }

        }
        game.paused = false;
        game.dirty = true;

        System.gc();

        ScoreCounter counter = game.scoreCounter;
        // Arms the bonus timer only once, three seconds from now, so re-entering this state does
        // not push it further out.
        if (!counter.bonusPending) {
            counter.totalElapsed = System.currentTimeMillis() + 3000L;
            counter.bonusPending = true;
        }

        counter = game.scoreCounter;
        Game current = game;
        // After a level-up the layout is rebuilt for the new level and every panel is marked dirty
        // so all of them repaint.
        if (counter.levelUp) {
            counter.levelUp = false;
            GameRenderer.relayout(counter.level);
            LevelData levelData;
            (levelData = current.levelData).dirty = true;
            current.updateLevel();
            Grid grid;
            (grid = current.grid).dirty = true;
            ScoreCounter counter1 = counter;
            counter.dirty = true;
        }

    }

    public final void leave(Game game) {
        Grid grid;
        (grid = game.grid).dirty = true;
        Game2.refresh();
        owner.sleep(500L);
        // The new piece is spawned before the play state starts; if it cannot sit at its start
        // position the game goes to the fail state.
        game.activePiece = game.levelData.nextPiece(game.grid);

        if (!game.activePiece.canMove(0, 0, -1)) {
            game.transitionTo(game.failState);
            return;
        }

        game.transitionTo(game.playState);
    }
}

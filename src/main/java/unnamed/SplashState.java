/*
 * Prepares each new piece: entering allows hold again and applies a pending level change, and a
 * step pauses half a second, takes the next piece from the queue and moves to the falling state,
 * or to game over when that piece does not fit.
 */
package unnamed;

final class SplashState extends Transition {

    private final GameContext owner;

    SplashState(GameContext game) {
        super(game);
        owner = game;
    }

    public final void enter(GameContext game) {
        if (AppController.enabled) {
            // While AppController.enabled is set, owner.level counts down on each entry and the
            // game ends once it drops below zero.
            if(--owner.level < 0){
                game.setState(game.gameOverState);
                return;
            }

        }
        game.holdAllowed = true;
        game.markHoldDirty();

        System.gc();

        ScoreCounter counter = game.stats;
        // Arms the goal change timer only once, three seconds from now, so re-entering this state does
        // not push it further out.
        if (!counter.goalDeltaTimed) {
            counter.goalDeltaHideTime = System.currentTimeMillis() + 3000L;
            counter.goalDeltaTimed = true;
        }

        if (counter.levelUp) {
            counter.levelUp = false;
            // The layout is rebuilt for the new level, so every part drawn with it is marked
            // dirty.
            GameRenderer.relayout(counter.level);
            game.pieceQueue.dirty = true;
            game.markHoldDirty();
            game.board.dirty = true;
            counter.dirty = true;
        }

    }

    public final void step(GameContext game) {
        game.board.dirty = true;
        AppController.repaintAll();
        owner.waitFor(500L);
        game.activePiece = game.pieceQueue.nextPiece(game.board);

        // A new piece that fails this canMove check ends the game at once.
        if (!game.activePiece.canMove(0, 0, -1)) {
            game.setState(game.gameOverState);
            return;
        }

        game.setState(game.fallingState);
    }
}

package unnamed;

final class DropSpeedController extends Transition {
    private long delay;
    private final GameContext owner;

    DropSpeedController(GameContext game) {
        super(game);
        this.owner =  game;
    }

    /**
     * Row delay falls with level: 1000 ms at level 1, 200 at 9, 100 at 10, 40 at 14, and 25 from
     * 15 on. Clearing fastDrop starts each piece at normal speed.
     */
    public final void enter(GameContext game) {
        game.fastDrop = false;
        int level;
        if ((level = game.stats.level) >= 15) {
            this.delay = 25L;
        } else if (level < 10) {
            this.delay = 1000 - (level - 1) * 100;
        } else {
            this.delay = 100 - (level - 10) * 15;
        }
    }

    public final void step(GameContext game) {
        boolean fastDrop;
        // While fastDrop is set, the piece drops every 40 ms and earns 1 point per row.
        if (game.waitFor((fastDrop = game.fastDrop) ? 40L : this.delay) && game.activePiece != null) {
            this.owner.busy = true;
            ActivePiece piece = game.activePiece;
            int moved;
            if (piece.piece.canFall(piece.board, piece.x, piece.y, piece.rotation)) {
                ++piece.y;
                if (fastDrop) {
                    game.stats.addPoints(1);
                }

                moved = !piece.piece.canFall(piece.board, piece.x, piece.y, piece.rotation) ? 0 : 1;
            } else {
                moved = 0;
            }

            // A piece that cannot go further down passes to lockingState.
            if (moved == 0) {
                game.setState(this.owner.lockingState);
            }

            this.owner.busy = false;
        }

    }
}

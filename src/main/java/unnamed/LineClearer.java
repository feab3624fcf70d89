/*
 * Transition step run after a piece settles on the 30-row, 10-column board: it counts full rows,
 * updates lines, goal and score in the shared stats, flashes and removes the rows, advances the
 * level while the goal is used up, and hands control to the spawn state. With no full row it only
 * plays the lock sound before that hand-off.
 */
package unnamed;

final class LineClearer extends Transition {
    LineClearer(GameContext game) {
        super(game);
    }

    public final void enter(GameContext game) {
    }

    /**
     * Counts full rows among the 30 and scores them: 1, 3, 5 or 8 points for 1 to 4 lines, and 12
     * for back-to-back 4-line clears. The rows flash, are removed, and then one level is advanced
     * per exhausted goal, except in game mode 2.
     */
    public final void step(GameContext game) {
        int cleared = 0;
        for (int i = 0; i < 30; i++) {
            if (game.board.rows[i].isFull()) cleared++;
        }

        if (cleared <= 0) {
            MusicPlayer.play("lock");
            game.setState(game.spawnState);
            return;
        }

        ScoreCounter sc2 = game.stats;
        int lines = cleared;
        String sound = "clear";
        sc2.lines += lines;

        // An armed timer zeroes the goal change before the points are subtracted.
        if (sc2.goalDeltaTimed) {
            sc2.goalDelta = 0;
            sc2.goalDeltaTimed = false;
        }

        switch (lines) {
            case 1:
                sc2.goal -= 1;
                sc2.goalDelta -= 1;
                sc2.addScaledPoints(1);
                sc2.lastClearWasFour = false;
                break;
            case 2:
                sc2.goal -= 3;
                sc2.goalDelta -= 3;
                sc2.addScaledPoints(3);
                sc2.lastClearWasFour = false;
                break;
            case 3:
                sc2.goal -= 5;
                sc2.goalDelta -= 5;
                sc2.addScaledPoints(5);
                sc2.lastClearWasFour = false;
                break;
            case 4:
                // 1 to 3 line clears reset lastClearWasFour and a 4-line clear sets it, so
                // consecutive 4-line clears score 8, then 12, and 12 for each further one.
                if (sc2.lastClearWasFour) {
                    sc2.goal -= 12;
                    sc2.goalDelta -= 12;
                    sc2.addScaledPoints(12);
                    sound = "tetrisx2";
                } else {
                    sc2.goal -= 8;
                    sc2.goalDelta -= 8;
                    sc2.addScaledPoints(8);
                    sc2.lastClearWasFour = true;
                    sound = "tetris";
                }
                break;
        }
        // The level-up sound replaces the clear sound whenever the goal reaches zero; for example
        // goal 3 minus 8 leaves -5.
        if (sc2.goal <= 0) sound = "levelup";
        MusicPlayer.play(sound);
        sc2.dirty = true;

        // flash the full rows before removing them
        game.board.setFlashShade(255);
        AppController.repaintAll();
        game.board.setFlashShade(0);
        AppController.repaintAll();
        game.board.setFlashShade(255);
        AppController.repaintAll();
        game.board.setFlashShade(192);
        AppController.repaintAll();
        game.board.setFlashShade(128);
        AppController.repaintAll();
        game.board.setFlashShade(64);
        AppController.repaintAll();
        game.board.setFlashShade(0);

        Grid g = game.board;
        int linesCleared = 0;
        // Scanning top down needs no rescan: after row k is removed it holds the former row above,
        // which was already checked and found not full.
        for (int k = 0; k < 30; k++) {
            if (g.rows[k].isFull()) {
                int rowIdx = k;
                for (int i = rowIdx; i > 0; i--) {
                    RowBuffer current = g.rows[i];
                    RowBuffer above = g.rows[i - 1];
                    current.rowMask = above.rowMask;
                    for (int c = 0; c < 10; c++) {
                        current.colors[c] = above.colors[c];
                        current.flags[c] = above.flags[c];
                    }
                }
                g.rows[0].reset();
                // clearFlag gets 2 on the row now at the removed index and 8 on the row below it,
                // the latter only when the index is under 29 so that row exists.
                g.rows[rowIdx].clearFlag((byte) 2);
                if (rowIdx < 29) g.rows[rowIdx + 1].clearFlag((byte) 8);
                g.dirty = true;
                linesCleared++;
            }
        }

        AppController.repaintAll();

        // advanceLevel is called again for as long as the goal stays at or below zero; in game
        // mode 2 it is never called.
        while (game.stats.goal <= 0 && GameMidlet.gameMode != 2) {
            game.stats.advanceLevel(game);
        }

        game.setState(game.spawnState);
    }
}

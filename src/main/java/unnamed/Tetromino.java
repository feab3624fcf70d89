package unnamed;

// The square (O) piece
public final class Tetromino extends Tetromino2 {

    // Pivot offsets per rotation, in half cells
    private static final int[] offsetX = new int[]{-2, -2, -2, -2};
    /**
     * Both tables are zero or constant, so the pivot does not move with rotation.
     */
    private static final int[] offsetY = new int[]{0, 0, 0, 0};

    Tetromino() {
        super();

        blocks[0].setPosition(0, 0);
        blocks[1].setPosition(1, 0);
        blocks[2].setPosition(0, -1);
        blocks[3].setPosition(1, -1);
        // This value is passed to setCell as the stored cell value when the piece is placed.
        this.tileSet = 6;
        // maxRotation 0 is the highest rotation index, so rotateLeft and rotateRight always keep
        // rotation at 0.
        this.maxRotation = 0;

        for (int piece = 0; piece <= 3; ++piece) {
            for (int rotation = 0; rotation <= 4; ++rotation) {
                this.kickX[piece][rotation] = 0;
                this.kickY[piece][rotation] = 0;
            }
        }

        updateLayout();
    }

    /**
     * The square is two columns wide: x runs 0 to 8 so that mask 3 << x covers columns x and x+1
     * inside ten columns.
     */
    public final boolean canMove(Grid grid, int x, int y, int rotation) {
        if (x < 0) {
            return false;
        } else if (x > 8) {
            return false;
        } else if (y > 29) {
            return false;
        } else if (grid.hasMask(3 << x, y - 1)) {
            return false;
        } else {
            return !grid.hasMask(3 << x, y);
        }
    }

    /**
     * Despite its name this tests whether the piece can drop one row; ActivePiece uses it for
     * falling and for the ghost.
     */
    public final boolean canFall(Grid grid, int x, int y, int rotation) {
        if (y >= 29) {
            return false;
        } else {
            return !grid.hasMask(3 << x, y + 1);
        }
    }

    public final int getPivotX(int rotation) {
        // Offsets are in half cells, so -2 with a 16-pixel cell gives -16 pixels.
        return offsetX[rotation] * (GameRenderer.cellSize) / 2;
    }

    public final int getPivotY(int rotation) {
        return offsetY[rotation] * (GameRenderer.cellSize) / 2;
    }
}

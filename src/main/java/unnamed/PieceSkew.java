/*
 * Collision tests for this piece on a Grid addressed by column and row; the masks shift 3 so that
 * bits x and x + 1 stand for those two columns. canMove checks that all four cells lie within
 * columns 0 to 9 and above row 30 and are free, for a given rotation. canFall checks only the
 * cells the piece would newly enter one row lower. getPivotX and getPivotY turn per-rotation
 * half-cell offsets into pixels.
 */
package unnamed;

/**
 * An S/Z-shaped piece of four blocks around the pivot block at (0, 0). It draws with tile set 3.
 */
public final class PieceSkew extends Tetromino2 {
    /**
     * Offsets in half cells, indexed by rotation 0 to 3.
     */
    private static int[] rotOffsetX = { -1, -2, -1, 0 };
    private static int[] rotOffsetY = { 0, -1, -2, -1 };

    /**
     * Rotation 0 cells relative to the pivot: (0,-1) and (1,-1) on the row above, and (-1,0) and
     * (0,0) on the pivot row.
     */
    PieceSkew() {
        this.blocks[0].setPosition(0, 0);
        this.blocks[1].setPosition(0, -1);
        this.blocks[2].setPosition(-1, 0);
        this.blocks[3].setPosition(1, -1);
        this.tileSet = 3;
        this.maxRotation = 3;
        this.initKicks();
        this.updateLayout();
    }

    /**
     * In rotation 0, row y - 1 holds columns x and x + 1 (mask 3 << x), and row y holds x - 1 and
     * x (mask 3 << (x - 1)). So x must be 1 to 8 to keep the columns within 0 to 9, and y at most
     * 29. A rot outside 0 to 3 passes every test.
     */
    public final boolean canMove(final Grid board, final int x, final int y, final int rot) {
        switch (rot) {
            case 0:
                if (x < 1) {
                    return false;
                } else if (x > 8) {
                    return false;
                } else if (y > 29) {
                    return false;
                } else if (board.hasMask((3 << x), y - 1)) {
                    return false;
                } else if (board.hasMask((3 << (x - 1)), y)) {
                    return false;
                }
                break;
            // Rotation 1 stands upright: (x, y - 1), (x, y), (x + 1, y) and (x + 1, y + 1). Its
            // lowest cell is on row y + 1, so y is at most 28.
            case 1:
                if (x < 0) {
                    return false;
                } else if (x > 8) {
                    return false;
                } else if (y > 28) {
                    return false;
                } else if (board.isBitSet(x, y - 1)) {
                    return false;
                } else if (board.hasMask((3 << x), y)) {
                    return false;
                } else if (board.isBitSet(x + 1, y + 1)) {
                    return false;
                }
                break;
            // Rotation 2 is rotation 0 moved down a row: row y holds x and x + 1, and row y + 1
            // holds x - 1 and x.
            case 2:
                if (x < 1) {
                    return false;
                } else if (x > 8) {
                    return false;
                } else if (y > 28) {
                    return false;
                } else if (board.hasMask((3 << x), y)) {
                    return false;
                } else if (board.hasMask((3 << (x - 1)), y + 1)) {
                    return false;
                }
                break;
            // Rotation 3 is rotation 1 moved one column left: (x - 1, y - 1), (x - 1, y), (x, y)
            // and (x, y + 1), so x runs 1 to 9.
            case 3:
                if (x < 1) {
                    return false;
                } else if (x > 9) {
                    return false;
                } else if (y > 28) {
                    return false;
                } else if (board.isBitSet(x - 1, y - 1)) {
                    return false;
                } else if (board.hasMask((3 << (x - 1)), y)) {
                    return false;
                } else if (board.isBitSet(x, y + 1)) {
                    return false;
                }
        }

        return true;
    }

    /**
     * Tests only the cells that would be newly covered after dropping one row, skipping cells the
     * piece itself still covers. For rotation 0 these are (x + 1, y) and columns x - 1 and x on
     * row y + 1. Columns are not range-checked here, so x must already be valid.
     */
    public final boolean canFall(final Grid board, final int x, final int y, final int rot) {
        switch (rot) {
            case 0:
                // Rotation 0's lowest row is y, so 29 is the floor. The other rotations reach row
                // y + 1 and stop at 28.
                if (y >= 29) {
                    return false;
                } else if (board.isBitSet(x + 1, y)) {
                    return false;
                } else if (board.hasMask((3 << (x - 1)), y + 1)) {
                    return false;
                }
                break;
            case 1:
                if (y >= 28) {
                    return false;
                } else if (board.isBitSet(x, y + 1)) {
                    return false;
                } else if (board.isBitSet(x + 1, y + 2)) {
                    return false;
                }
                break;
            case 2:
                if (y >= 28) {
                    return false;
                } else if (board.isBitSet(x + 1, y + 1)) {
                    return false;
                } else if (board.hasMask((3 << (x - 1)), y + 2)) {
                    return false;
                }
                break;
            case 3:
                if (y >= 28) {
                    return false;
                } else if (board.isBitSet(x - 1, y + 1)) {
                    return false;
                } else if (board.isBitSet(x, y + 2)) {
                    return false;
                }
        }

        return true;
    }

    /**
     * Multiplies the half-cell offset by cellSize and halves it with truncation toward zero. With
     * cellSize 9, rotation 1 gives -2 * 9 / 2 = -9, and rotation 0 gives -1 * 9 / 2 = -4.
     */
    public final int getPivotX(final int rot) {
        return rotOffsetX[rot] * GameRenderer.cellSize / 2;
    }

    public final int getPivotY(final int rot) {
        return rotOffsetY[rot] * GameRenderer.cellSize / 2;
    }
}

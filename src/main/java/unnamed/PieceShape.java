package unnamed;

/**
 * Tetromino with four blocks at (0,0), (-1,0), (1,0) and (-1,-1), drawn with tile set 1 and turning
 * through rotations 0 to 3; the movement and rotation checks below are written for this layout only.
 */
public final class PieceShape extends Tetromino2 {
    /**
     * Per-rotation pivot offsets in cells, indexed by rotation 0 to 3 and halved by getPivotX and
     * getPivotY.
     */
    private static int[] xOffsets = { -1, -2, -1, 0 };
    private static int[] yOffsets = { 0, 0, -2, -1 };

    PieceShape() {
        blocks[0].setPosition(0, 0);
        blocks[1].setPosition(-1, 0);
        blocks[2].setPosition(1, 0);
        blocks[3].setPosition(-1, -1);

        tileSet = 1;
        maxRotation = 3;

        initKicks();
        updateLayout();
    }

    /**
     * Checks the cells this piece would cover at (row, col) in the given rotation; any rotation
     * outside 0 to 3 is always allowed.
     */
    public final boolean canMove(Grid grid, int row, int col, int pieceType) {
        switch (pieceType) {
        case 0:
            // Rotation 0 reaches one row below the anchor, so row 0 would index off the grid.
            if (row < 1) {
                return false;
            }

            if (row > 8) {
                return false;
            }

            if (col > 29) {
                return false;
            }

            if (grid.isBitSet(row - 1, col - 1)) {
                return false;
            }

            // 7 shifted by row - 1 is a mask for three adjacent rows starting one row before the
            // anchor, tested in a single grid column.
            if (grid.hasMask(7 << row - 1, col)) {
                return false;
            }

            return true;
        case 1:
            if (row < 0) {
                return false;
            }

            if (row > 8) {
                return false;
            }

            if (col > 28) {
                return false;
            }

            // 3 shifted by row covers rows row and row + 1 in column col - 1.
            if (grid.hasMask(3 << row, col - 1)) {
                return false;
            }

            if (grid.isBitSet(row, col)) {
                return false;
            }

            if (grid.isBitSet(row, col + 1)) {
                return false;
            }

            return true;
        case 2:
            if (row < 1) {
                return false;
            }

            if (row > 8) {
                return false;
            }

            if (col > 28) {
                return false;
            }

            if (grid.hasMask(7 << row - 1, col)) {
                return false;
            }

            if (grid.isBitSet(row + 1, col + 1)) {
                return false;
            }

            return true;
        case 3:
            if (row < 1) {
                return false;
            }

            // This rotation allows row 9 where the others stop at 8, because it never reaches row
            // + 1.
            if (row > 9) {
                return false;
            }

            if (col > 28) {
                return false;
            }

            if (grid.isBitSet(row, col - 1)) {
                return false;
            }

            if (grid.isBitSet(row, col)) {
                return false;
            }

            if (grid.hasMask(3 << row - 1, col + 1)) {
                return false;
            }

            return true;
        default:
            return true;
        }
    }

    /**
     * Checks only the cells the piece newly enters when it moves down a row in the given rotation; cells
     * it already holds are not tested again.
     */
    public final boolean canFall(Grid grid, int row, int col, int pieceType) {
        switch (pieceType) {
        case 0:
            // Moving down in rotation 0 uses column col + 1, so col 29 is rejected before that
            // column is read.
            if (col >= 29) {
                return false;
            }

            if (grid.hasMask(7 << row - 1, col + 1)) {
                return false;
            }

            return true;
        case 1:
            if (col >= 28) {
                return false;
            }

            if (grid.isBitSet(row + 1, col)) {
                return false;
            }

            if (grid.isBitSet(row, col + 2)) {
                return false;
            }

            return true;
        case 2:
            if (col >= 28) {
                return false;
            }

            if (grid.hasMask(7 << row - 1, col + 1)) {
                return false;
            }

            if (grid.isBitSet(row + 1, col + 2)) {
                return false;
            }

            return true;
        case 3:
            if (col >= 28) {
                return false;
            }

            if (grid.hasMask(3 << row - 1, col + 2)) {
                return false;
            }

            return true;
        default:
            return true;
        }
    }

    /**
     * The argument is the rotation index, not a grid row. Example with cellSize 16 at rotation 1:
     * -2 * 16 / 2 = -16 pixels.
     */
    public final int getPivotX(int row) {
        return xOffsets[row] * GameRenderer.cellSize / 2;
    }

    public final int getPivotY(int row) {
        return yOffsets[row] * GameRenderer.cellSize / 2;
    }
}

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
     * Checks the cells this piece would cover at (x, y) in the given rotation; any rotation
     * outside 0 to 3 is always allowed.
     */
    public final boolean canMove(Grid grid, int x, int y, int rotation) {
        switch (rotation) {
        case 0:
            // Rotation 0 reaches one column left of the anchor, so column 0 is rejected.
            if (x < 1) {
                return false;
            }

            if (x > 8) {
                return false;
            }

            if (y > 29) {
                return false;
            }

            if (grid.isBitSet(x - 1, y - 1)) {
                return false;
            }

            // 7 shifted by x - 1 is a mask for three adjacent columns starting one column before the
            // anchor, tested in a single grid row.
            if (grid.hasMask(7 << x - 1, y)) {
                return false;
            }

            return true;
        case 1:
            if (x < 0) {
                return false;
            }

            if (x > 8) {
                return false;
            }

            if (y > 28) {
                return false;
            }

            // 3 shifted by x covers columns x and x + 1 in row y - 1.
            if (grid.hasMask(3 << x, y - 1)) {
                return false;
            }

            if (grid.isBitSet(x, y)) {
                return false;
            }

            if (grid.isBitSet(x, y + 1)) {
                return false;
            }

            return true;
        case 2:
            if (x < 1) {
                return false;
            }

            if (x > 8) {
                return false;
            }

            if (y > 28) {
                return false;
            }

            if (grid.hasMask(7 << x - 1, y)) {
                return false;
            }

            if (grid.isBitSet(x + 1, y + 1)) {
                return false;
            }

            return true;
        case 3:
            if (x < 1) {
                return false;
            }

            // This rotation allows column 9 where the others stop at 8, because it never reaches column
            // x + 1.
            if (x > 9) {
                return false;
            }

            if (y > 28) {
                return false;
            }

            if (grid.isBitSet(x, y - 1)) {
                return false;
            }

            if (grid.isBitSet(x, y)) {
                return false;
            }

            if (grid.hasMask(3 << x - 1, y + 1)) {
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
    public final boolean canFall(Grid grid, int x, int y, int rotation) {
        switch (rotation) {
        case 0:
            // Moving down in rotation 0 uses row y + 1, so row 29 is rejected before that
            // row is read.
            if (y >= 29) {
                return false;
            }

            if (grid.hasMask(7 << x - 1, y + 1)) {
                return false;
            }

            return true;
        case 1:
            if (y >= 28) {
                return false;
            }

            if (grid.isBitSet(x + 1, y)) {
                return false;
            }

            if (grid.isBitSet(x, y + 2)) {
                return false;
            }

            return true;
        case 2:
            if (y >= 28) {
                return false;
            }

            if (grid.hasMask(7 << x - 1, y + 1)) {
                return false;
            }

            if (grid.isBitSet(x + 1, y + 2)) {
                return false;
            }

            return true;
        case 3:
            if (y >= 28) {
                return false;
            }

            if (grid.hasMask(3 << x - 1, y + 2)) {
                return false;
            }

            return true;
        default:
            return true;
        }
    }

    /**
     * Example with cellSize 16 at rotation 1:
     * -2 * 16 / 2 = -16 pixels.
     */
    public final int getPivotX(int rotation) {
        return xOffsets[rotation] * GameRenderer.cellSize / 2;
    }

    public final int getPivotY(int rotation) {
        return yOffsets[rotation] * GameRenderer.cellSize / 2;
    }
}

package unnamed;

/**
 * Piece of three blocks in a row with one more block above the right end.
 */
public final class SkewPiece extends Tetromino2 {
								// Precomputes 2D pixel offset to adjust graphics position to the display center for rotation.
	/** Piece X offset array. */		private static int[] offsetsX;
	/** Piece Y offset array. */		private static int[] offsetsY;

	static {
		// These are half-cell units per rotation; getPivotX and getPivotY multiply them by
		// cellSize / 2.
		offsetsX = new int[]{-1, -2, -1, 0};
		offsetsY = new int[]{0, -1, -2, -1};
	}

	/**
	 * Default constructor. 
	 */
	SkewPiece()
	{
		// Defines zero-based block coordinates.
		blocks[0].setPosition(0, 0);
		blocks[1].setPosition(1, 0);
		blocks[2].setPosition(-1, 0);
		blocks[3].setPosition(1, -1);
		
		// The piece draws with tile set 2.
		tileSet = 2;
		maxRotation = 3;
		initKicks();
		updateLayout();
	}

	/**
	 * Checks for collision with landed bricks and the playfield bounds for the given position and rotation.
	 * 
	 * @param		grid	specifies virtual playfield.
	 * @param		x		column position within the playfield.
	 * @param		y		row position within the playfield.
	 * @param		rotate	rotation.
	 * 
	 * @return		true if no collision was found.
	 */
	public final boolean canMove(Grid grid, int x, int y, int rotate)
	{
		// Columns run from 0 to 9 and rows up to 29; each case checks the piece's own extent for
		// that rotation, with a 3-wide mask shifted to the leftmost column.
		switch (rotate) {
		case 0:
			if (x < 1) {
				return false;
			}
			if (x > 8) {
				return false;
			}
			if (y > 29) {
				return false;
			}
			// Row y - 1 holds only the raised right-end block, one column to the right of the
			// pivot.
			if (grid.isBitSet(x + 1, y - 1)) {
				return false;
			}
			if (grid.hasMask(0x07 << (x - 1), y)) {
				return false;
			}
			break;
		case 1:
			if ((x < 0) || (x > 8)) {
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
			if (grid.hasMask(0x03 << x, y + 1)) {
				return false;
			}
			break;
		case 2:
			if ((x < 1) || (x > 8)) {
				return false;
			}
			if (y > 28) {
				return false;
			}
			if (grid.hasMask(0x07 << (x - 1), y)) {
				return false;
			}
			if (grid.isBitSet(x - 1, y + 1)) {
				return false;
			}
			break;
		case 3:
			if ((x < 1) || (x > 9)) {
				return false;
			}
			if (y > 28) {
				return false;
			}
			if (grid.hasMask(0x03 << (x - 1), y - 1)) {
				return false;
			}
			if (grid.isBitSet(x, y)) {
				return false;
			}
			if (grid.isBitSet(x, y + 1)) {
				return false;
			}
			break;
		}
		return true;
	}

	/**
	 * Checks for collision with blocks below the shape.
	 * 
	 * @param		grid		specifies virtual playfield.
	 * @param		xPos		column position.
	 * @param		yPos		row position.
	 * @param		rotate		rotation.
	 * 
	 * @return		true if no collision was found.
	 */
	public final boolean canFall(Grid grid, int xPos, int yPos, int rotate)
	{
		switch (rotate) {
		case 0:
			// Every rotation tests whether the cells directly below the shape are free in row yPos
			// + 1 or yPos + 2; the bottom row ends the test early.
			if (yPos >= 29) {
				return false;
			}
			if (grid.hasMask(0x07 << (xPos - 1), yPos + 1)) {
				return false;
			}
			break;
		case 1:
			if (yPos >= 28) {
				return false;
			}
			if (grid.hasMask(0x03 << xPos, yPos + 2)) {
				return false;
			}
			break;
		case 2:
			if (yPos >= 28) {
				return false;
			}
			if (grid.hasMask(0x07 << (xPos - 1), yPos + 1)) {
				return false;
			}
			if (grid.isBitSet(xPos - 1, yPos + 2)) {
				return false;
			}
			break;
		case 3:
			if (yPos >= 28) {
				return false;
			}
			if (grid.isBitSet(xPos - 1, yPos)) {
				return false;
			}
			if (grid.isBitSet(xPos, yPos + 2)) {
				return false;
			}
			break;
		}

		return true;
	}

	/**
	 * Returns center of field rotation, in pixels.
	 * 
	 * @param		rotate		rotation.
	 * 
	 * @return		pixel X position.
	 */
	public final int getPivotX(int rotate)
	{
		// Example: cellSize 8 in rotation 1 gives -2 * 8 / 2 = -8 px.
		return (offsetsX[rotate] * GameRenderer.cellSize) / 2;
	}

	/**
	 * Returns center of field rotation, in pixels.
	 * 
	 * @param		rotate		rotation.
	 * 
	 * @return		pixel Y position.
	 */
	public final int getPivotY(int rotate)
	{
		return (offsetsY[rotate] * GameRenderer.cellSize) / 2;
	}
}

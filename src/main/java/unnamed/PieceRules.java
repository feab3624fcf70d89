/*
 * Describes one four-block tetromino and its collision checks on a Grid. The constructor sets
 * block offsets (0,0), (0,-1), (1,0) and (-1,-1), tile set 4 and rotations 0..3, then builds kicks
 * and layout. canMove tests, for each rotation, the column range, the lowest allowed row and every
 * occupied cell. canFall tests only the cells just below the piece's lower edge. The two pivot
 * methods return per-rotation half-cell offsets from the two static tables.
 */
package unnamed;

public final class PieceRules extends Tetromino2
{
	private static int[] dxOffsets = {-1, -2, -1, 0};
	private static int[] dyOffsets = {0, -1, -2, -1};
	
	PieceRules()
	{
		super.blocks[0].setPosition(0, 0);
	    super.blocks[1].setPosition(0, -1);
	    super.blocks[2].setPosition(1, 0);
	    super.blocks[3].setPosition(-1, -1);
	    super.tileSet = 4;
	    super.maxRotation = 3;
	    super.initKicks();
	    super.updateLayout();
	}

	public final boolean canMove(Grid grid, int x, int y, int rotation) {
	    switch (rotation) {
	      case 0:
	        if (x < 1) return false;
	        if (x > 8) return false;
	        if (y > 29) return false;
	        // Shift binds looser than minus, so this is 3 << (x-1), covering columns x-1 and x.
	        // For x=4 the mask is 24, bits 3 and 4 of row y-1.
	        if (grid.hasMask(3 << x - 1, y - 1)) return false;
	        if (grid.hasMask(3 << x, y)) return false;
	        break;
	      
	      case 1:
	        if (x < 0) return false;
	        if (x > 8) return false;
	        if (y > 28) return false;
	        if (grid.isBitSet(x + 1, y - 1)) return false;
	        if (grid.hasMask(3 << x, y)) return false;
	        if (grid.isBitSet(x, y + 1)) return false;
	        break;
	      
	      case 2:
	        if (x < 1) return false;
	        if (x > 8) return false;
	        if (y > 28) return false;
	        if (grid.hasMask(3 << x - 1, y)) return false;
	        if (grid.hasMask(3 << x, y + 1)) return false;
	        break;
	      
	      case 3:
	        if (x < 1) return false;
	        if (x > 9) return false;  
	        if (y > 28) return false;
	        if (grid.isBitSet(x, y - 1)) return false;
	        if (grid.hasMask(3 << x - 1, y)) return false;
	        if (grid.isBitSet(x - 1, y + 1)) return false;
	        break;
	    }
	    return true;
	}

	public final boolean canFall(Grid grid, int x, int y, int rotation) {
	    switch (rotation) {
	      case 0:
	        // Rotation 0 occupies only rows y-1 and y, so it may fall while y is below 29. The
	        // other rotations reach row y+1 and stop at 28.
	        if (y >= 29) return false;
	        if (grid.isBitSet(x - 1, y)) return false;
	        if (grid.hasMask(3 << x, y + 1)) return false;
	        break;
	      
	      case 1:
	        if (y >= 28) return false;
	        if (grid.isBitSet(x + 1, y + 1)) return false;
	        if (grid.isBitSet(x, y + 2)) return false;
	        break;
	      
	      case 2:
	        if (y >= 28) return false;
	        if (grid.isBitSet(x - 1, y + 1)) return false;
	        if (grid.hasMask(3 << x, y + 2)) return false;
	        break;
	      
	      case 3:
	        if (y >= 28) return false;
	        if (grid.isBitSet(x, y + 1)) return false;
	        if (grid.isBitSet(x - 1, y + 2)) return false;
	        break;
	    }
	    return true;
	  }
	
	  /**
	   * Multiplies before dividing, so with a cell size of 16, rotation 1 gives -2*16/2 = -16. An
	   * odd product truncates toward zero: -1*15/2 is -7.
	   */
	  public final int getPivotX(int rotation)
	  {
	    return dxOffsets[rotation] * GameRenderer.cellSize / 2;
	  }
	  
	  public final int getPivotY(int rotation)
	  {
	    return dyOffsets[rotation] * GameRenderer.cellSize / 2;
	  }
}

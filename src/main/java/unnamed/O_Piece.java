/*
 * Collision and landing tests for a four-block piece: three blocks in a row with a fourth beside
 * the centre, in four rotations around (toX, toY). The grid is addressed by column bit and row;
 * the bounds keep every block in columns 0 to 9 and rows up to 29. canMove checks whether the
 * piece fits at a spot, and canFall checks whether the cells under its lowest blocks are free.
 */
package unnamed;

//   --^--
//   --x --
public final class O_Piece extends Tetromino2 {

    private static int[] offsetX = {-1, -2, -1, 0};
    private static int[] offsetY = {0, -1, -2, -1};

    O_Piece() {

        // Block offsets from the centre: the centre, one above, one left and one right.
        blocks[0].setPosition(0, 0);
        blocks[1].setPosition(0, -1);
        blocks[2].setPosition(-1, 0);
        blocks[3].setPosition(1, 0);
        tileSet = 7;
	maxRotation = 3;
        initKicks();
	updateLayout();
	
    }
    
    @Override
    public final boolean canMove(Grid grid, int toX, int toY, int rotation) {
        // Rotation 0 holds toX-1 to toX+1 in row toY (7 shifted by toX-1) with a block above.
        // Rotation 1 keeps centre and right, with blocks above and below. Rotation 2 is the row of
        // three with a block below. Rotation 3 keeps left and centre, with blocks above and below.
        // Any other rotation passes.
        switch(rotation) {
            case 0: if(toX < 1)    return false;
                    if(toX > 8)    return false;
                    if(toY > 29)   return false;
                    if(grid.isBitSet(toX,toY-1)) return false;
                    if(grid.hasMask(7<<(toX-1),toY)) return false;
                    break;
			
            case 1: if(toX < 0)  return false;
                    if(toX > 8) 	return false;
                    if(toY > 28) 	return false;
                    if(grid.isBitSet(toX, toY-1)) return false;
                    if(grid.hasMask(3<<toX,toY)) return false;
                    if(grid.isBitSet(toX, toY+1)) return false;
                    break;
			
            case 2: if(toX < 1)   return false;
                    if(toX > 8)   return false;
                    if(toY > 28)  return false;
                    if(grid.hasMask(7<<(toX-1),toY)) return false;
                    if(grid.isBitSet(toX,toY+1)) return false;
                    break;
			
            case 3: if(toX < 1)   return false;
                    if(toX > 9)   return false;
                    if(toY > 28)  return false;
                    if(grid.isBitSet(toX,toY-1)) return false;
                    if(grid.hasMask(3<<(toX-1),toY)) return false;
                    if(grid.isBitSet(toX,toY+1)) return false;
                    break;
        }
		
    return true;
    }

    @Override
    public final boolean canFall(Grid grid, int toX, int toY, int rotation) {
        // Tests the cell under each column's lowest block: the side column at toY+1 and the centre
        // at toY+2 for rotations 1 and 3. The row limits stop the lowest block at row 29.
        switch (rotation) {
            case 0: if(toY >= 29)return false;
                    if(grid.hasMask(7<<(toX-1), toY+1)) return false;
                    break;
                
            case 1: if(toY >= 28)	return false;
                    if(grid.isBitSet(toX+1, toY+1)) return false;
                    if(grid.isBitSet(toX, toY+2))  return false;
                    break;
                
            case 2: if(toY >= 28) return false;
                    if(grid.hasMask(7<<(toX-1), toY+1)) return false;
                    if(grid.isBitSet(toX, toY+2))  return false;
                    break;
                
            case 3: if(toY >= 28) return false;
                    if(grid.isBitSet(toX-1, toY+1)) return false;
                    if(grid.isBitSet(toX, toY+2))  return false;
                    break;
            }
    return true;
    }

    @Override
    public final int getPivotX(int i) {
        // Index 0 to 3 picks a half-cell offset; the multiply comes before the divide, so -1 with
        // cellSize 9 gives -9 divided by 2, which truncates to -4.
        return offsetX[i] * GameRenderer.cellSize / 2;
    }

    @Override
    public final int getPivotY(int i) {
        return offsetY[i] * GameRenderer.cellSize / 2;
    }
    
}

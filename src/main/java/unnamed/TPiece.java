/*
 * Defines a piece of four blocks in one row, at x -1 to 2, with tile set 5 and rotations 0 to 3.
 * Collision tests read the Grid as bit rows on a 10-column board with rows up to 29. Horizontal
 * rotations test a shifted 4-bit mask, and vertical rotations test four single cells. canFall
 * checks only the cells just below the piece's lowest blocks. The pivot getters turn half-cell
 * offsets into pixels.
 */
package unnamed;

public final class TPiece extends Tetromino2 {
   /**
    * Half-cell offsets for each rotation, read by getPivotX and getPivotY.
    */
   private static int[] rotDx = new int[]{-2, -1, 0, -1};
   private static int[] rotDy = new int[]{-1, -2, 0, 0};

   TPiece() {
      super.blocks[0].setPosition(0, 0);
      super.blocks[1].setPosition(1, 0);
      super.blocks[2].setPosition(2, 0);
      super.blocks[3].setPosition(-1, 0);
      super.tileSet = 5;
      super.maxRotation = 3;
      // kickX and kickY are filled as four rows of five offset pairs.
      super.kickX[0][0] = 0;
      super.kickY[0][0] = 0;
      super.kickX[0][1] = -1;
      super.kickY[0][1] = 0;
      super.kickX[0][2] = 2;
      super.kickY[0][2] = 0;
      super.kickX[0][3] = -1;
      super.kickY[0][3] = 0;
      super.kickX[0][4] = 2;
      super.kickY[0][4] = 0;
      super.kickX[1][0] = -1;
      super.kickY[1][0] = 0;
      super.kickX[1][1] = 0;
      super.kickY[1][1] = 0;
      super.kickX[1][2] = 0;
      super.kickY[1][2] = 0;
      super.kickX[1][3] = 0;
      super.kickY[1][3] = -1;
      super.kickX[1][4] = 0;
      super.kickY[1][4] = 2;
      super.kickX[2][0] = -1;
      super.kickY[2][0] = -1;
      super.kickX[2][1] = 1;
      super.kickY[2][1] = -1;
      super.kickX[2][2] = -2;
      super.kickY[2][2] = -1;
      super.kickX[2][3] = 1;
      super.kickY[2][3] = 0;
      super.kickX[2][4] = -2;
      super.kickY[2][4] = 0;
      super.kickX[3][0] = 0;
      super.kickY[3][0] = -1;
      super.kickX[3][1] = 0;
      super.kickY[3][1] = -1;
      super.kickX[3][2] = 0;
      super.kickY[3][2] = -1;
      super.kickX[3][3] = 0;
      super.kickY[3][3] = 1;
      super.kickX[3][4] = 0;
      super.kickY[3][4] = -2;
      super.updateLayout();
   }

   /**
    * Rotation 0 covers columns x-1 to x+2, so x runs 1 to 7. For example, x 3 gives mask 15 << 2,
    * which is columns 2 to 5. Rotation 2 covers x-2 to x+1, so x runs 2 to 8. Rotation 1 covers
    * rows y-1 to y+2, so y is at most 27. Rotation 3 covers rows y-2 to y+1, so y is at most 28.
    */
   public final boolean canMove(Grid board, int x, int y, int rotation) {
      switch(rotation) {
      case 0:
         if (x < 1) {
            return false;
         }

         if (x > 7) {
            return false;
         }

         if (y > 29) {
            return false;
         }

         if (board.hasMask(15 << x - 1, y)) {
            return false;
         }
         break;
      case 1:
         if (x < 0) {
            return false;
         }

         if (x > 9) {
            return false;
         }

         if (y > 27) {
            return false;
         }

         if (board.isBitSet(x, y - 1)) {
            return false;
         }

         if (board.isBitSet(x, y)) {
            return false;
         }

         if (board.isBitSet(x, y + 1)) {
            return false;
         }

         if (board.isBitSet(x, y + 2)) {
            return false;
         }
         break;
      case 2:
         if (x < 2) {
            return false;
         }

         if (x > 8) {
            return false;
         }

         if (y > 29) {
            return false;
         }

         if (board.hasMask(15 << x - 2, y)) {
            return false;
         }
         break;
      case 3:
         if (x < 0) {
            return false;
         }

         if (x > 9) {
            return false;
         }

         if (y > 28) {
            return false;
         }

         if (board.isBitSet(x, y - 2)) {
            return false;
         }

         if (board.isBitSet(x, y - 1)) {
            return false;
         }

         if (board.isBitSet(x, y)) {
            return false;
         }

         if (board.isBitSet(x, y + 1)) {
            return false;
         }
      }

      return true;
   }

   /**
    * A horizontal piece tests the whole mask one row down. Rotation 1 tests only the cell below
    * its bottom at y+3, and rotation 3 only the cell at y+2.
    */
   public final boolean canFall(Grid board, int x, int y, int rotation) {
      switch(rotation) {
      case 0:
         if (y >= 29) {
            return false;
         }

         if (board.hasMask(15 << x - 1, y + 1)) {
            return false;
         }
         break;
      case 1:
         if (y >= 27) {
            return false;
         }

         if (board.isBitSet(x, y + 3)) {
            return false;
         }
         break;
      case 2:
         if (y >= 29) {
            return false;
         }

         if (board.hasMask(15 << x - 2, y + 1)) {
            return false;
         }
         break;
      case 3:
         if (y >= 28) {
            return false;
         }

         if (board.isBitSet(x, y + 2)) {
            return false;
         }
      }

      return true;
   }

   /**
    * Multiplies before halving, so cellSize 12 at rotation 0 gives -2*12/2 = -12 px.
    */
   public final int getPivotX(int rotation) {
      return rotDx[rotation] * GameRenderer.cellSize / 2;
   }

   public final int getPivotY(int rotation) {
      return rotDy[rotation] * GameRenderer.cellSize / 2;
   }
}

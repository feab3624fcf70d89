/*
 * Holds the board as 30 row buffers, each with a rowMask that has one bit per column. Collision
 * queries test those bits, and the two setters mark the board dirty so it is repainted.
 */
package unnamed;

public final class Grid {
   int flashShade;
   RowBuffer[] rows;
   boolean dirty;
   boolean paused;

   Grid() {
      this.paused = false;
      this.flashShade = 0;
      this.rows = new RowBuffer[30]; // Fixed 30-row grid height

      // Pre-allocate all row buffers
      for(int i = 0; i < 30; ++i) {
         this.rows[i] = new RowBuffer(this);
      }

      this.dirty = true;
   }

   /**
    * bitPos is the column. Rows above the board, which are negative, read as empty.
    */
   public final boolean isBitSet(int bitPos, int row) {
      if (row < 0) {
         return false;
      }

      RowBuffer r = this.rows[row];

      return (r.rowMask & (1 << bitPos)) != 0;
   }

   /**
    * True if any column in mask is filled on that row. For example, 3 << 4 tests columns 4 and 5.
    */
   public final boolean hasMask(int mask, int row) {
      if (row < 0) {
         return false;
      }

      RowBuffer r = this.rows[row];

      return (r.rowMask & mask) != 0;
   }

   public final void setFlashShade(int shade) {
      this.flashShade = shade;
      this.dirty = true;
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
      this.dirty = true;
   }
}

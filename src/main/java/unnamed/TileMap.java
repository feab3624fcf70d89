/*
 * Builds a tiled playfield from a packed resource and answers per-cell queries about it. The
 * constructor parses the tile grid, where each tile holds four index bytes for its 2x2 cells, then
 * pattern tables, trimmed side and map byte lists, and packed entry coordinates. tileSource
 * supplies the images, per-entry frames, border numbering and flag bits. cellIndexAt, cellMaskAt4
 * and isSolid read the grid, and lookupCell keeps its last answer in cachedKey and cachedValue,
 * which every query through it shares.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class TileMap extends TiledScene {
   private SpriteData tileSource;
   private int tilesWide;
   /**
    * Cell counts are twice the tile counts, since each tile covers 2x2 cells.
    */
   private int cellsWide;
   private int tilesHigh;
   private int cellsHigh;
   /**
    * Four bytes per tile in row order; byte q covers the cell with quadrant q = (x & 1) + 2 * (y &
    * 1). Stored values are one above the index, and 0 means none.
    */
   private byte[] tileIndices;
   private int sideCount;
   private int mapCount;
   private int mapSize;
   private int mapBytes;
   private byte[][] tilePatterns;
   private byte[][] leftPatterns;
   private byte[][] rightPatterns;
   /**
    * Unpacking parameters for entries: the low shiftBits bits hold one coordinate, and the bits in
    * maskHigh hold the other.
    */
   private int shiftBits;
   private int maskHigh;
   private int maskLow;
   private short[] entries;
   private int cachedKey;
   private int cachedValue;

   // Rotates the vector by 90 degrees (bit 0) and/or 180 degrees (bit 1).
   public static void applyTransform(int[] vector, int transform) {
      // Example: transform 3 on (2, 5): bit 0 gives (5, -2), then bit 1 gives (-5, 2). Bits above
      // bit 1 are ignored.
      int x;
      int y;
      if ((transform & 1) == 1) {
         x = vector[1];
         y = -vector[0];
      } else {
         x = vector[0];
         y = vector[1];
      }

      if ((transform & 2) == 2) {
         x = -x;
         y = -y;
      }

      vector[0] = x;
      vector[1] = y;
   }

   /**
    * Layout: a two-byte width and height in tiles, four index bytes per tile, then a
    * DataInputStream section with sizes, patterns, trimmed lists and entries, read in that order.
    */
   public TileMap(int resourceId, SpriteData source, int reserved) {
      byte[] data = null;

      try {
         data = GameUtils.loadGlobalData(resourceId);
      } catch (Exception e) {
      }

      this.tileSource = source;
      this.tilesA = source.getImage();
      this.tilesB = source.getMaskImage();

      try {
         this.tilesWide = GameUtils.readOrWriteInt(0, data, 0, 2, false);
         this.cellsWide = this.tilesWide << 1;
         this.tilesHigh = GameUtils.readOrWriteInt(0, data, 2, 2, false);
         this.cellsHigh = this.tilesHigh << 1;
         // Example: 8 by 6 tiles give 192 index bytes, so the stream section starts at offset 196.
         int indexBytes = this.tilesWide * this.tilesHigh << 2;
         this.tileIndices = new byte[indexBytes];
         System.arraycopy(data, 4, this.tileIndices, 0, indexBytes);
         int offset = indexBytes + 4;
         byte[] rest = new byte[data.length - offset];
         System.arraycopy(data, offset, rest, 0, rest.length);
         ByteArrayInputStream byteStream = new ByteArrayInputStream(rest);
         DataInputStream input;
         short columnCount = (input = new DataInputStream(byteStream)).readShort();
         short rowCount = input.readShort();
         this.sideCount = input.readByte();
         this.mapCount = input.readByte();
         this.mapSize = input.readByte();
         this.mapBytes = input.readByte();
         // number of significant bits in each count, used to pack entry coordinates
         int columnBits = 16;

         // Counts significant bits by shifting left until bit 15 is set. Example: 10 needs 4 bits
         // and 5 needs 3, while a count of 0 gives 0.
         for(int bits = columnCount; columnBits > 0 && (bits & 0x8000) == 0; --columnBits) {
            bits <<= 1;
         }

         int rowBits = 16;

         for(int bits = rowCount; rowBits > 0 && (bits & 0x8000) == 0; --rowBits) {
            bits <<= 1;
         }

         // Example: with 4 and 3 bits, maskLow is 7 and maskHigh is 127 - 7 = 120, the four bits
         // above the low three.
         this.shiftBits = rowBits;
         this.maskLow = (1 << rowBits) - 1;
         this.maskHigh = (1 << columnBits + rowBits) - 1;
         this.maskHigh -= this.maskLow;
         this.tilePatterns = new byte[rowCount][columnCount];

         for(int row = 0; row < rowCount; ++row) {
            input.read(this.tilePatterns[row]);
         }

         this.leftPatterns = new byte[this.sideCount][this.mapBytes];

         // Each list is read at the fixed length mapBytes and then replaced by a shorter array, so
         // lengths vary per pattern.
         for(int pattern = 0; pattern < this.sideCount; ++pattern) {
            input.read(this.leftPatterns[pattern]);
            byte[] raw = this.leftPatterns[pattern];
            int used = 0;

            for(int pos = 0; pos < raw.length; ++pos) {
               if (raw[pos] != -1) {
                  ++used;
               }
            }

            // drop the -1 padding bytes
            byte[] packed = new byte[used];
            int target = 0;

            for(int pos = 0; pos < raw.length; ++pos) {
               if (raw[pos] != -1) {
                  packed[target++] = raw[pos];
               }
            }

            this.leftPatterns[pattern] = packed;
         }

         // Map lists are read the same way, at the fixed length mapSize.
         this.rightPatterns = new byte[this.mapCount][this.mapSize];

         for(int pattern = 0; pattern < this.mapCount; ++pattern) {
            input.read(this.rightPatterns[pattern]);
            int used = 0;

            for(int pos = 0; pos < this.mapSize; ++pos) {
               if (this.rightPatterns[pattern][pos] != -1) {
                  ++used;
               }
            }

            byte[] packed = new byte[used];
            int target = 0;

            for(int pos = 0; pos < this.mapSize; ++pos) {
               if (this.rightPatterns[pattern][pos] != -1) {
                  packed[target++] = this.rightPatterns[pattern][pos];
               }
            }

            this.rightPatterns[pattern] = packed;
         }

         this.entries = new short[this.mapCount];

         for(int entry = 0; entry < this.mapCount; ++entry) {
            this.entries[entry] = input.readShort();
         }
      } catch (IOException e) {
      }

      // A key that no in-range cell produces, so the first lookupCell call computes its value.
      this.cachedKey = Integer.MIN_VALUE;
      this.cachedValue = -1;
   }

   /**
    * Layer 0 gives the cell's base image from the tile's first byte. Layer 1 first tries a border
    * piece on the grid's outer ring of tiles. Layers 1 and above then fall back to the cell's
    * entry, answering only for its top layer, count - 1, and only if the byte after its frame
    * values is nonzero. Negative layers and every miss give -1, except layer 0, which gives 0.
    */
   public final int cellIndexAt(int x, int y, int layer) {
      int result;
      if (layer > 0) {
         if (layer == 1) {
            // Border cells are offset by one, so cell (1, 1) is the top-left cell of tile (0, 0).
            int cellY = y - 1;
            int cellX = x - 1;
            int tileX = cellX >> 1;
            int tileY = cellY >> 1;
            int border;
            if ((cellX | cellY) >= 0 && cellX < this.cellsWide && cellY < this.cellsHigh) {
               if (tileX != 0 && tileY != 0 && tileX != this.tilesWide - 1 && tileY != this.tilesHigh - 1) {
                  border = -1;
               } else {
                  // which of the eight border pieces this tile is
                  int edge = 0;
                  // Columns score 0, 1 or 2 for first, middle and last; rows add 0, 3 or 6. The
                  // interior value 4 never reaches here and is closed up, leaving 0 to 7. Example:
                  // last column and last row make 8, which becomes 7.
                  if (tileX != 0) {
                     if (tileX == this.tilesWide - 1) {
                        edge += 2;
                     } else {
                        ++edge;
                     }
                  }

                  if (tileY != 0) {
                     if (tileY == this.tilesHigh - 1) {
                        edge += 6;
                     } else {
                        edge += 3;
                     }
                  }

                  if (edge >= 4) {
                     --edge;
                  }

                  // Four cells per piece. Example: edge 2 (top-right) with cellX odd and cellY
                  // even gives borderBase + 8 + 1.
                  border = this.tileSource.getBorderBase() + (edge << 2) + ((cellX & 1) + ((cellY & 1) << 1));
               }
            } else {
               border = -1;
            }

            result = border;
         } else {
            result = -1;
         }

         if (result != -1) {
            return result;
         }

         int cell;
         if ((cell = this.lookupCell(x, y)) == -1) {
            return -1;
         }

         byte count = this.tileSource.sizeAt(cell);
         if (layer != count - 1) {
            return -1;
         }

         byte[] entry;
         // This byte follows count frames of four bytes each; 0 there means no index.
         if ((result = (entry = this.tileSource.getFrame(cell))[count << 2] & 255) != 0) {
            return result;
         }
      } else if (layer == 0) {
         if ((x | y) >= 0 && x < this.cellsWide && y < this.cellsHigh) {
            // Shifting the even-rounded coordinates gives four times the tile number, which is the
            // tile's first byte. Example: with tilesWide 8, cell (5, 2) gives (4 + 2 * 8) << 1 =
            // 40, which is tile 10.
            int offset = (x & ~1) + (y & ~1) * this.tilesWide << 1;
            int tile = this.tileIndices[offset] & 255;
            if (--tile != -1) {
               // Example: a stored 3 means tile 2, and quadrant 1 then reads indexAt(9).
               return this.tileSource.indexAt((tile << 2) + ((x & 1) + ((y & 1) << 1))) & 255;
            }

            return 0;
         }

         return 0;
      }

      result = -1;
      return result;
   }

   public final boolean isSolid(int x, int y) {
      if (x >= 0 && y >= 0 && x < this.tilesWide && y < this.tilesHigh) {
         int offset = y * this.tilesWide + x << 2;
         // Takes tile coordinates, not cells; solid means the first byte is set and the other
         // three are zero.
         return this.tileIndices[offset++] != 0 && this.tileIndices[offset++] == 0 && this.tileIndices[offset++] == 0 && this.tileIndices[offset] == 0;
      } else {
         return false;
      }
   }

   public final int cellMaskAt4(int x, int y, int layer, int flip) {
      if (layer >= 0) {
         int cell;
         if ((cell = this.lookupCell(x, y)) == -1) {
            return -1;
         }

         int count = this.tileSource.sizeAt(cell) & 255;
         if (layer < count) {
            byte[] entry = this.tileSource.getFrame(cell);
            // flipped values follow the first count values
            int pos = ((flip != 0 ? count : 0) + layer) << 1;
            int value = (entry[pos] & 255) << 8 | entry[pos + 1] & 255;
            return value - 1;
         }
      }

      return -1;
   }

   /**
    * Thresholds from tileSource are checked in order, so a tile below the origin gives 1 even if
    * it is also below the column count.
    */
   public final int tileMaskA(int tile) {
      if (tile < 0) {
         return 0;
      } else if (tile < this.tileSource.getOriginX()) {
         return 1;
      } else {
         return tile < this.tileSource.getColumnCount() ? 15 : 14;
      }
   }

   public final int tileMaskB(int tile) {
      boolean flagged;
      if (tile < 0) {
         flagged = true;
      } else {
         int byteIndex = tile >> 3;
         // Tests bit tile mod 8 of byte tile / 8; for example, tile 11 tests bit 3 of byte 1. A
         // set bit, or a negative tile, gives 0.
         flagged = (this.tileSource.bitAt(byteIndex) & 1 << tile - (byteIndex << 3)) != 0;
      }

      return flagged ? 0 : this.tileMaskA(tile);
   }

   public final int tileMaskC(int tile) {
      int mask = 0;
      // Gives 15 for numbers below the first border piece, and 0 for border pieces and above.
      if (tile < this.tileSource.getBorderBase()) {
         mask = 15;
      }

      return mask;
   }

   // Returns the entry index stored for the cell, or -1; the last lookup is cached.
   private int lookupCell(int x, int y) {
      // The key is exact only while y stays within 0 to 255, since y fills the low eight bits.
      int key = x << 8 | y;
      if (this.cachedKey != key) {
         this.cachedKey = key;
         int bits;
         // Besides the bounds check, a cell with both coordinates even gives -1.
         if ((bits = x | y) >= 0 && x < this.cellsWide && y < this.cellsHigh && (bits & 1) != 0) {
            int base = (x >> 1) + (y >> 1) * this.tilesWide << 2;
            int index = base + ((x & 1) + ((y & 1) << 1));
            this.cachedValue = this.tileIndices[index] & 255;
            --this.cachedValue;
         } else {
            this.cachedValue = -1;
         }
      }

      return this.cachedValue;
   }

   public final byte[] getRightPattern(byte index) {
      return this.rightPatterns[index];
   }

   /**
    * Example with the masks 7 and 120: entry 43 gives low 3 and high (43 & 120) >> 3 = 5, returned
    * as {5, 3}.
    */
   public final int[] getEntryCoords(byte index) {
      short entry = this.entries[index];
      int low = entry & this.maskLow;
      int high = (entry & this.maskHigh) >> this.shiftBits;
      return new int[]{high, low};
   }

   /**
    * The array is indexed row first, while the arguments come column first.
    */
   public final byte getTileByte(int column, int row) {
      return this.tilePatterns[row][column];
   }

   public final byte[] getLeftPattern(byte index) {
      return this.leftPatterns[index];
   }

   /**
    * Takes tile coordinates, not cell coordinates.
    */
   public final boolean inBounds(int x, int y) {
      boolean inside = false;
      if (x >= 0 && y >= 0 && x < this.tilesWide && y < this.tilesHigh) {
         inside = true;
      }

      return inside;
   }
}

/*
 * Base for four-block pieces whose block offsets are measured from a pivot cell. A subclass sets
 * the offsets in blocks, calls updateLayout to cache pixel offsets and per-block neighbour masks,
 * and may call initKicks to fill the kick tables read through getKickX and getKickY. Drawing
 * rotates the cached offsets by quarter turns and picks each block's tile image from its neighbour
 * mask shifted by the rotation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class Tetromino2
{
    public Position[] blocks;
    public int[] blockPixelX;
    public int[] blockPixelY;
    public byte tileSet;
    public int maxRotation;
    private byte[] neighborMask;
    public byte[][] kickX;
    public byte[][] kickY;
    
    Tetromino2() {
        // Kick tables are 4 rotations by 5 tests and stay all zero until initKicks runs; masks
        // stay zero until updateLayout.
        this.blocks = new Position[4];
        this.blockPixelX = new int[4];
        this.blockPixelY = new int[4];
        this.neighborMask = new byte[4];
        this.kickX = new byte[4][5];
        this.kickY = new byte[4][5];
        for (int i = 0; i < 4; ++i) {
            this.blocks[i] = new Position(this);
        }
    }
    
    public abstract int getPivotX(final int rotation);
    
    public abstract int getPivotY(final int rotation);
    
    public abstract boolean canMove(final Grid grid, final int column, final int row, final int rotation);
    
    public abstract boolean canFall(final Grid grid, final int column, final int row, final int rotation);
    
    protected final void updateLayout() {
        for (int i = 0; i < 4; ++i) {
            // Pixel offsets must be recomputed by calling this again whenever blocks or
            // GameRenderer.cellSize change.
            this.blockPixelX[i] = this.blocks[i].posX * GameRenderer.cellSize;
            this.blockPixelY[i] = this.blocks[i].posY * GameRenderer.cellSize;
        }
        // A 7 by 7 grid centred on offset (0, 0) through the +3 shift; since neighbour lookups
        // reach one cell further out, every offset must lie in -2..2 on both axes or the array
        // access throws.
        final boolean[][] occupied = new boolean[7][7];
        for (int j = 0; j < 4; ++j) {
            occupied[this.blocks[j].posX + 3][this.blocks[j].posY + 3] = true;
        }
        // Each mask nibble holds the up/right/down/left neighbours, repeated so a shift by rotation rotates them.
        for (int j = 0; j < 4; ++j) {
            final int gridX = this.blocks[j].posX + 3;
            final int gridY = this.blocks[j].posY + 3;
            byte b = 0;
            if (occupied[gridX][gridY - 1]) {
                // -120 is 0x88 as a signed byte, the up bits in both nibbles.
                b |= -120;
            }
            if (occupied[gridX + 1][gridY]) {
                b |= 0x44;
            }
            if (occupied[gridX][gridY + 1]) {
                b |= 0x22;
            }
            if (occupied[gridX - 1][gridY]) {
                b |= 0x11;
            }
            this.neighborMask[j] = b;
        }
    }
    
    /**
     * tileSet is 1-based. Each rotation maps (x, y) offsets to (-y, x), (-x, -y) or (y, -x) about
     * the pivot.
     */
    public final void drawSprites(final Graphics g, final int tileSet, final int x, final int y, final int rotation) {
        // The tile set row needs at least 16 images, one per 4-bit mask value.
        final int tileSetIndex = tileSet - 1;
        // Rotations outside 0..3 match no case and draw nothing.
        switch (rotation) {
            case 0: {
                for (int i = 0; i < 4; ++i) {
                    g.drawImage(GameRenderer.tileImages[tileSetIndex][this.getNeighborMask(i, rotation)], x + this.blockPixelX[i], y + this.blockPixelY[i], Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 1: {
                // Rotation 1 maps a block at (1, 0) to (0, 1): with cellSize 10 it is drawn at (x,
                // y + 10).
                for (int j = 0; j < 4; ++j) {
                    g.drawImage(GameRenderer.tileImages[tileSetIndex][this.getNeighborMask(j, rotation)], x - this.blockPixelY[j], y + this.blockPixelX[j], Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 2: {
                for (int k = 0; k < 4; ++k) {
                    g.drawImage(GameRenderer.tileImages[tileSetIndex][this.getNeighborMask(k, rotation)], x - this.blockPixelX[k], y - this.blockPixelY[k], Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
            case 3: {
                for (int l = 0; l < 4; ++l) {
                    g.drawImage(GameRenderer.tileImages[tileSetIndex][this.getNeighborMask(l, rotation)], x + this.blockPixelY[l], y - this.blockPixelX[l], Graphics.TOP | Graphics.LEFT);
                }
                break;
            }
        }
    }
    
    public final void drawOutline(final Graphics graphics, final int x, final int y, final int rotation) {
        final int cellSize = GameRenderer.cellSize;
        // The colour set here stays on the Graphics after the call.
        graphics.setColor(0, 0, 0);
        // Each case uses the same offset mapping as drawSprites, shifted one pixel up and left.
        switch (rotation) {
            case 0: {
                for (int i = 0; i < 4; ++i) {
                    graphics.drawRect(x + this.blockPixelX[i] - 1, y + this.blockPixelY[i] - 1, cellSize, cellSize);
                }
                break;
            }
            case 1: {
                for (int j = 0; j < 4; ++j) {
                    graphics.drawRect(x - this.blockPixelY[j] - 1, y + this.blockPixelX[j] - 1, cellSize, cellSize);
                }
                break;
            }
            case 2: {
                for (int k = 0; k < 4; ++k) {
                    graphics.drawRect(x - this.blockPixelX[k] - 1, y - this.blockPixelY[k] - 1, cellSize, cellSize);
                }
                break;
            }
            case 3: {
                for (int l = 0; l < 4; ++l) {
                    graphics.drawRect(x + this.blockPixelY[l] - 1, y - this.blockPixelX[l] - 1, cellSize, cellSize);
                }
                break;
            }
        }
    }
    
    /**
     * Arguments are test then rotation, the reverse of the array's index order; e.g. getKickY(3,
     * 1) reads kickY[1][3], which is -2 after initKicks.
     */
    public final int getKickX(final int test, final int rotation) {
        return this.kickX[rotation][test];
    }
    
    public final int getKickY(final int test, final int rotation) {
        return this.kickY[rotation][test];
    }
    
    protected final void initKicks() {
        // Test 0 is (0, 0) for every rotation, and rotations 0 and 2 have no shift in any test;
        // rotations 1 and 3 mirror each other in x, e.g. test 4 is (1, -2) for 1 and (-1, -2) for
        // 3.
        this.kickX[0][0] = 0;
        this.kickY[0][0] = 0;
        this.kickX[0][1] = 0;
        this.kickY[0][1] = 0;
        this.kickX[0][2] = 0;
        this.kickY[0][2] = 0;
        this.kickX[0][3] = 0;
        this.kickY[0][3] = 0;
        this.kickX[0][4] = 0;
        this.kickY[0][4] = 0;
        this.kickX[1][0] = 0;
        this.kickY[1][0] = 0;
        this.kickX[1][1] = 1;
        this.kickY[1][1] = 0;
        this.kickX[1][2] = 1;
        this.kickY[1][2] = 1;
        this.kickX[1][3] = 0;
        this.kickY[1][3] = -2;
        this.kickX[1][4] = 1;
        this.kickY[1][4] = -2;
        this.kickX[2][0] = 0;
        this.kickY[2][0] = 0;
        this.kickX[2][1] = 0;
        this.kickY[2][1] = 0;
        this.kickX[2][2] = 0;
        this.kickY[2][2] = 0;
        this.kickX[2][3] = 0;
        this.kickY[2][3] = 0;
        this.kickX[2][4] = 0;
        this.kickY[2][4] = 0;
        this.kickX[3][0] = 0;
        this.kickY[3][0] = 0;
        this.kickX[3][1] = -1;
        this.kickY[3][1] = 0;
        this.kickX[3][2] = -1;
        this.kickY[3][2] = 1;
        this.kickX[3][3] = 0;
        this.kickY[3][3] = -2;
        this.kickX[3][4] = -1;
        this.kickY[3][4] = -2;
    }
    
    public final byte getNeighborMask(final int block, final int rotation) {
        // The byte is sign-extended before the shift, but & 0xF keeps only bits
        // rotation..rotation+3, which all lie in the original 8 bits. Example: up and right
        // neighbours give 0xCC; rotation 0 yields 12, rotation 1 yields 6, the right and down
        // bits, matching how rotation 1 turns an up offset into a right one.
        return (byte)(this.neighborMask[block] >> rotation & 0xF);
    }
}

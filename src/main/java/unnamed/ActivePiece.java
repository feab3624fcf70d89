/*
 * Tracks one falling piece on a Grid: its column x, row y, rotation and ghostY, the row where it
 * would land. Each move and rotation first asks the piece's collision test through canMove,
 * changes state only if that test passes, and then recomputes ghostY, so the ghost always matches
 * the current position. Rotations try up to five kick offsets. place writes the piece's four
 * blocks into the grid rows and marks the grid for redraw.
 */
package unnamed;

public final class ActivePiece {
    Tetromino2 piece;

    Grid board;

    int x;

    int y;

    int rotation;

    /**
     * Landing row for the current x and rotation. updateGhost recomputes it after every change
     * that succeeds.
     */
    int ghostY;

    ActivePiece(Tetromino2 piece, Grid grid) {
        this.piece = piece;
        this.board = grid;
        // A new piece starts at column 4, row 10, rotation 0.
        this.x = 4;
        this.y = 10;
        this.rotation = 0;
        // The ghost must be valid before the piece is first drawn.
        this.updateGhost();
    }

    public final boolean moveLeft() {
        if (this.canMove(-1, 0, this.rotation)) {
            this.x--;
            this.updateGhost();
            return true;
        }
        return false;
    }

    public final boolean moveRight() {
        if (this.canMove(1, 0, this.rotation)) {
            this.x++;
            this.updateGhost();
            return true;
        }
        return false;
    }

    public final boolean rotateRight() {
        // maxRotation is the highest rotation index, so rotation wraps from it back to 0.
        int nextRot = this.rotation >= this.piece.maxRotation ? 0 : this.rotation + 1;
        return this.tryRotate(nextRot);
    }

    public final boolean rotateLeft() {
        // Wraps from 0 to maxRotation. With maxRotation 3, rotation 0 becomes 3. With maxRotation
        // 0, the target stays 0.
        int nextRot = this.rotation <= 0 ? this.piece.maxRotation : this.rotation - 1;
        return this.tryRotate(nextRot);
    }

    /**
     * Tries kick tests 0 to 4 in order. Each test shifts the piece by the difference between its
     * kick at the current rotation and its kick at the target rotation. For example, a from-kick
     * of (0,0) and a to-kick of (1,0) give a shift of (-1,0). The first shift that fits is applied
     * with the new rotation. If none fits, nothing changes and the method returns false.
     */
    private boolean tryRotate(int targetRotation) {
        for (int i = 0; i < 5; ++i) {
            int fromKickX = this.piece.getKickX(i, this.rotation);
            int fromKickY = this.piece.getKickY(i, this.rotation);
            int toKickX = this.piece.getKickX(i, targetRotation);
            int toKickY = this.piece.getKickY(i, targetRotation);
            int deltaX = fromKickX - toKickX;
            int deltaY = fromKickY - toKickY;
            if (this.canMove(deltaX, deltaY, targetRotation)) {
                this.rotation = targetRotation;
                this.x += deltaX;
                this.y += deltaY;
                this.updateGhost();
                return true;
            }
        }
        return false;
    }

    /**
     * dx and dy are relative to the current position. A rot of -1 stands for the current rotation.
     */
    public final boolean canMove(int dx, int dy, int rot) {
        int newX = this.x + dx;
        int newY = this.y + dy;
        if (rot == -1) {
            rot = this.rotation;
        }
        return this.piece.canMove(this.board, newX, newY, rot);
    }

    public final boolean canFall() {
        return this.piece.canFall(this.board, this.x, this.y, this.rotation);
    }

    /**
     * Maps each block offset (bx,by) through the rotation and writes it to the grid. Rotation 0
     * gives (x+bx, y+by), 1 gives (x-by, y+bx), 2 gives (x-bx, y-by) and 3 gives (x+by, y-bx).
     * Blocks on negative rows are skipped. Returns false if any written block lands on row 10 or
     * greater, otherwise true.
     */
    public final boolean place() {
        boolean success = true;
        Tetromino2 tetro = this.piece;
        Grid grid = this.board;
        int posX = this.x;
        int posY = this.y;
        int rotation = this.rotation;
        int blockIdx;
        int blockY;
        byte neighbors;
        int posX2;
        switch (rotation) {
            case 0:
                for (blockIdx = 0; blockIdx < 4; ++blockIdx) {
                    blockY = posY + tetro.blocks[blockIdx].posY;
                    // The stored mask comes from getNeighborMask for this block at this rotation,
                    // so it varies with rotation.
                    neighbors = tetro.getNeighborMask(blockIdx, rotation);
                    if (blockY >= 0) {
                        posX2 = posX + tetro.blocks[blockIdx].posX;
                        grid.rows[blockY].setCell(posX2, tetro.tileSet, neighbors);
                        if (blockY >= 10) {
                            success = false;
                        }
                    }
                }
                break;
            case 1:
                for (blockIdx = 0; blockIdx < 4; ++blockIdx) {
                    blockY = posY + tetro.blocks[blockIdx].posX;
                    neighbors = tetro.getNeighborMask(blockIdx, rotation);
                    if (blockY >= 0) {
                        posX2 = posX - tetro.blocks[blockIdx].posY;
                        grid.rows[blockY].setCell(posX2, tetro.tileSet, neighbors);
                        if (blockY >= 10) {
                            success = false;
                        }
                    }
                }
                break;
            case 2:
                for (blockIdx = 0; blockIdx < 4; ++blockIdx) {
                    blockY = posY - tetro.blocks[blockIdx].posY;
                    neighbors = tetro.getNeighborMask(blockIdx, rotation);
                    if (blockY >= 0) {
                        posX2 = posX - tetro.blocks[blockIdx].posX;
                        grid.rows[blockY].setCell(posX2, tetro.tileSet, neighbors);
                        if (blockY >= 10) {
                            success = false;
                        }
                    }
                }
                break;
            case 3:
                for (blockIdx = 0; blockIdx < 4; ++blockIdx) {
                    blockY = posY - tetro.blocks[blockIdx].posX;
                    neighbors = tetro.getNeighborMask(blockIdx, rotation);
                    if (blockY >= 0) {
                        posX2 = posX + tetro.blocks[blockIdx].posY;
                        grid.rows[blockY].setCell(posX2, tetro.tileSet, neighbors);
                        if (blockY >= 10) {
                            success = false;
                        }
                    }
                }
        }

        // Set after the writes so the board is redrawn with the placed blocks.
        grid.dirty = true;
        return success;
    }

    /**
     * Drops the ghost until it can no longer fall; canFall fails from row 29, so the loop always
     * stops.
     */
    final void updateGhost() {
        // The search starts at the piece's own row and moves downward one row at a time.
        this.ghostY = this.y;

        while (this.piece.canFall(this.board, this.x, this.ghostY, this.rotation)) {
            ++this.ghostY;
        }
    }
}

/*
 * Keeps a fixed-length queue of upcoming pieces: nextPiece takes the head as an ActivePiece on the
 * grid and appends a new piece from PieceBag, fed a fresh random int. dirty marks any change to
 * the queue or pause state.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class PieceQueue
{
    Random random;
    PieceBag pieceBag;
    Vector nextPieces;
    boolean dirty;
    boolean paused;
    boolean active;
    
    PieceQueue() {
        this.random = new Random();
        this.pieceBag = new PieceBag(this);
        this.nextPieces = new Vector(4);
        this.paused = false;
        this.dirty = true;
        this.active = true;
    }
    
    /**
     * Needs at least one queued piece, since elementAt(0) throws on an empty vector.
     */
    public final ActivePiece nextPiece(final Grid grid) {
        final Tetromino2 piece = (Tetromino2)this.nextPieces.elementAt(0);
        this.nextPieces.removeElementAt(0);
        this.nextPieces.addElement(this.pieceBag.nextPiece(this.random.nextInt()));
        this.dirty = true;
        return new ActivePiece(piece, grid);
    }
    
    public final void setPaused(final boolean paused) {
        this.paused = paused;
        this.dirty = true;
    }
}

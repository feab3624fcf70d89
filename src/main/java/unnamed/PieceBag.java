/*
 * Deals pieces like a bag: each refill holds all seven pieces, and each call removes one, so no
 * piece repeats until the bag is empty. The seed only chooses an index among the pieces left.
 */
package unnamed;

import java.util.Vector;

final class PieceBag {
    private Vector pieces = new Vector(7);
    /**
     * Filled outside this class; a refill copies all seven slots as they stand.
     */
    Tetromino2[] allPieces = new Tetromino2[7];

    PieceBag(PieceQueue queue) {
    }

    public final Tetromino2 nextPiece(int randomSeed) {
        int pieceCount;
        if ((pieceCount = this.pieces.size()) == 0) {
            for (int i = 0; i < 7; ++i) {
                this.pieces.addElement(this.allPieces[i]);
            }
            pieceCount = this.pieces.size();
        }

        // Example: seed -9 with 7 pieces left gives index 9 % 7 = 2, so the third remaining piece
        // is removed.
        int seed = randomSeed < 0 ? -randomSeed : randomSeed;
        int index = seed % pieceCount;
        Tetromino2 selected = (Tetromino2)this.pieces.elementAt(index);
        this.pieces.removeElementAt(index);
        return selected;
    }
}

/*
 * Mutable x/y pair; the constructor ignores its piece argument.
 */
package unnamed;

public final class Position {
    public int posX;
    public int posY;

    public Position(Tetromino2 piece) {
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}

package unnamed;

abstract class Transition {
	/**
	 * Subclasses receive the game both on construction and on each enter and leave.
	 */
	Transition(final Game game) {
	}
	
	public abstract void enter(final Game game);
	public abstract void leave(final Game game);
}

package unnamed;

abstract class Transition {
	/**
	 * Subclasses receive the game both on construction and on each enter and leave.
	 */
	Transition(final GameContext game) {
	}
	
	public abstract void enter(final GameContext game);
	public abstract void leave(final GameContext game);
}

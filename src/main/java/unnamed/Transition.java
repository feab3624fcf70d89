package unnamed;

abstract class Transition {
	/**
	 * Subclasses receive the game both on construction and on each enter and step.
	 */
	Transition(final GameContext game) {
	}
	
	public abstract void enter(final GameContext game);
	public abstract void step(final GameContext game);
}

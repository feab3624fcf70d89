/*
 * Holds a fixed list of three game names in one shared array.
 */
package shell.core;

public interface GameNames {
	public static final String[] gameNames = { "tetris", "sims2", "bejeweled", };
}

package unnamed;

/**
 * Fixed screen rows: the top of the soft-key labels, and the focused object's name in play.
 */
public final class Layout {
	/**
	 * Fixed y coordinates in pixels, not derived from the screen height.
	 */
	public static final int softKeyY = 304;
	public static final int titleY = 28;
}

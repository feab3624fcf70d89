/*
 * Holds two constant four-integer bound arrays, one for a loading bar and one for a layout area.
 */
package unnamed;

final class Palette
{
	public static final int[] loadingBarBounds = new int[] {
		30, 253, 179, 9
	};
	
	public static final int[] layoutBounds = new int[] {
		12, 50, 220, 243
	};
}

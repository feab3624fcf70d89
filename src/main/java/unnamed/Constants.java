/*
 * Holds one global integer version value as a mutable static field.
 */
package unnamed;

public final class Constants {
	public static int version = 299;
}

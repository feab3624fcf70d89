/*
 * Holds a 256-entry table of longs and a flag that starts false.
 */
package unnamed;

public final class Crc32 {
    long[] values = new long[256];
    boolean initialized = false;
}

package unnamed;

public final class Config {
    /**
     * Static, so one setting is shared by all code; mirrored images start out drawn column by
     * column.
     */
    public static boolean manualTransforms = true;
}

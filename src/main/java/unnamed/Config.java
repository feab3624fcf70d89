package unnamed;

public final class Config {
    /**
     * Static, so one setting is shared by all code; music starts on.
     */
    public static boolean musicEnabled = true;
}

package unnamed;

public final class Launcher {
	public static boolean loaded = false;
	public static boolean paused = false;
	public static boolean muted = false;
	public static String logoImagePath = "/tetris/ealogo.png";
	public static String waterImagePath = "/shell/voda.png";
	public static String bejeweledFolderPath = "/bejeweled/";

	/**
	 * This entry point does not start anything: it marks the app as exiting and closes the canvas.
	 */
	public static void start(final GameCanvas2 game) {
		MainMenu.exitConfirmed = true;
		game.exit();
	}
}

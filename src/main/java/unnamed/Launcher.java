/*
 * Keeps app-wide static state: pause, mute and loaded flags, image and folder paths, and an exit
 * helper. The helper sets the main menu's exitConfirmed flag, then closes the given canvas.
 */
package unnamed;

public final class Launcher {
	public static boolean loaded = false;
	public static boolean paused = false;
	public static boolean muted = false;
	public static String logoImagePath = "/tetris/ealogo.png";
	public static String waterImagePath = "/shell/voda.png";
	public static String bejeweledFolderPath = "/bejeweled/";

	/**
	 * Marks the app as exiting and closes the canvas.
	 */
	public static void exit(final GameCanvas2 game) {
		MainMenu.exitConfirmed = true;
		game.exit();
	}
}

package unnamed;

import javax.microedition.lcdui.Display;

import shell.core.Main;
import shell.core.ShellCanvas;

/** Starts the real MIDlet headless, hands it game 1 as the shell does, and presses the game's keys. */
public class Game1Harness {
	/**
	 * FIRE is 53, the code of the '5' key; ZERO is 48, the code of '0'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = 53, LEFT_SOFT = -6, RIGHT_SOFT = -7, ZERO = 48;

	public static Game3 start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
				"--usesystemclassloader", "shell.core.Main" });
		// English is set before the game is created.
		GameView.setLanguage("en");
		Game3 game = new Game3();
		Main.setEngine(game, null);
		// State 5 is the main menu; booting can take up to 12 s.
		waitState(game, 5, 12000);
		return game;
	}

	/** From the main menu through the intro and character creation into play, with the tutorial popups closed. */
	public static Game3 startPlay() throws Exception {
		Game3 game = start();
		key(FIRE);
		waitState(game, 6, 3000);
		key(FIRE);
		waitState(game, 7, 3000);
		key(FIRE);
		// State 9 is play, with the tutorial popups still to close.
		waitState(game, 9, 8000);
		closePopups();
		return game;
	}

	public static void closePopups() throws Exception {
		// At most 20 presses, so a popup that keeps reopening cannot hang the test.
		for (int i = 0; i < 20 && Popup.active; i++)
			key(FIRE);
	}

	public static void key(int code) throws InterruptedException {
		GameView.instance.keyPressed(code);
		// Held for 200 ms, with 200 ms after the release.
		Thread.sleep(200);
		GameView.instance.keyReleased(code);
		Thread.sleep(200);
	}

	public static void waitState(Game3 game, int state, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (game.state != state && System.currentTimeMillis() < end)
			Thread.sleep(20);
		if (game.state != state)
			throw new AssertionError("state " + state + " not reached, current: " + game.state);
		// A 300 ms pause after the state is reached, before the next key.
		Thread.sleep(300);
	}

	public static Object get(Object o, String name) {
		return Game2Harness.get(o, name);
	}

	public static void set(Object o, String name, Object value) {
		Game2Harness.set(o, name, value);
	}

	/** The game is gone, its loop has ended and the shell's canvas is shown again. */
	public static void assertHandedBack(Thread loop) throws Exception {
		if (Game3.instance != null)
			throw new AssertionError("game 1 still running");
		// The loop must end within 2 s of the game being gone.
		loop.join(2000);
		if (loop.isAlive())
			throw new AssertionError("game loop still running");
		// The shell canvas must return within 60 × 50 ms = 3 s.
		for (int i = 0; i < 60 && Display.getDisplay(Main.midlet).getCurrent() != ShellCanvas.instance; i++)
			Thread.sleep(50);
		if (Display.getDisplay(Main.midlet).getCurrent() != ShellCanvas.instance)
			throw new AssertionError("the shell is not shown");
	}
}

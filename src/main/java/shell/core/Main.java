/*
 * MIDlet entry point: each lifecycle call goes to the AppHost set through setEngine when there is
 * one, otherwise to ShellCanvas as a state request. takeInitialScreen supplies the canvas with its
 * first scene.
 */
package shell.core;

import javax.microedition.midlet.MIDlet;

import unnamed.LanguageScreen;

public class Main extends MIDlet {
	private static AppHost engine;
	public static MIDlet midlet;

	private static Scene screen = null;

	public static void startCanvas() {
		engine = null;
		ShellCanvas.setState(ShellCanvas.STATE_RUNNING);
	}

	/**
	 * With a host, clears the canvas's pending scene, marks it ready and starts the host; with
	 * null it requests the canvas running instead.
	 */
	public static void setEngine(AppHost loader, Scene scene) {
		engine = loader;
		screen = scene;
		if (engine != null) {
			ShellCanvas.setNextScreen(null);
			ShellCanvas.ready = true;
			engine.update();
		} else {
			ShellCanvas.setState(ShellCanvas.STATE_RUNNING);
		}
	}

	public Main() {
		AppHost.midlet = this;
		midlet = this;
		engine = null;
	}

	protected void startApp() {
		if (engine != null)
			engine.update();
		else
			ShellCanvas.setState(ShellCanvas.STATE_RUNNING);
	}

	protected void pauseApp() {
		if (engine != null)
			engine.pause();
		else
			ShellCanvas.setState(ShellCanvas.STATE_PAUSED);
	}

	protected void destroyApp(boolean unconditional) {
		if (engine != null)
			engine.destroy(unconditional);
		else
			ShellCanvas.setState(ShellCanvas.STATE_DESTROYED);
	}

	/**
	 * Hands out the scene from setEngine only once; later calls build a new LanguageScreen.
	 */
	public static Scene takeInitialScreen() {
		Scene out = null;
		if (screen != null) {
			out = screen;
			screen = null;
		} else {
			out = new LanguageScreen();
		}
		return out;
	}
}

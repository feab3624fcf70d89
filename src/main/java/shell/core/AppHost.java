package shell.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppHost {

	public abstract void update();
	public abstract void destroy();
	public abstract void pause(boolean pauseFlag);

	/**
	 * Both helpers need app to be set first; with app null they fail.
	 */
	public static String getAppProperty(String key) {
		return app.getAppProperty(key);
	}

	public static Display getDisplay() {
		return Display.getDisplay(app);
	}

	static MIDlet app;
}

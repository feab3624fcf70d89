package shell.core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppHost {

	public abstract void update();
	public abstract void pause();
	public abstract void destroy(boolean unconditional);

	/**
	 * Both helpers need midlet to be set first; with midlet null they fail.
	 */
	public static String getAppProperty(String key) {
		return midlet.getAppProperty(key);
	}

	public static Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	public static MIDlet midlet;
}
